/*
 * Lists the stored location messages from gimbal_messages.ser and lets the user open or delete
 * them. populateViews reads the file and shows either a placeholder layout or a list. A tap
 * resolves the message's URL. A long press reveals the row's delete button, which removes that
 * message, rewrites the whole file and falls back to the placeholder once the list is empty. The
 * file holds a serialized ArrayList<Message>, the same format GimbalManager writes.
 */
package com.belravel.gameday.gimbal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FileSystemUtils;
import com.belravel.common.android.util.YCUrl;
import com.belravel.gameday.util.YCUrlResolver;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.nba.allstar.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class MessageCenterActivity extends YinzUniversalActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	private ArrayList<Message> messages;
	private ListView list;
	private GimbalMessageAdapter listAdapter;
	private Message selectedMessage;
	private View deleteButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	}
	
	private ArrayList<Message> readFromFile()
	{
		// Any failure to read the file, including a missing file, leaves this empty list as the
		// result, so the screen shows the placeholder instead of an error.
		ArrayList<Message> m = new ArrayList<Message>();
		FileInputStream fileIn = null;
     		try
	         {
	            fileIn = openFileInput("gimbal_messages.ser");
	 
	            ObjectInputStream in = new ObjectInputStream(fileIn);
	            m = (ArrayList<Message>) in.readObject();
	            in.close();
	            fileIn.close();
	         }catch(FileNotFoundException i)
	         {
	        	 DLog.v("gimbal_messages.ser not found!");
	         }catch(StreamCorruptedException i)
	         {
	            DLog.v("StreamCorruptedException!");
	         }catch(IOException i)
	         {
	            DLog.v("IOException!");
	         }catch(ClassNotFoundException c){
	            DLog.v("Message class not found!");
	         }finally{
	            FileSystemUtils.closeQuietly(fileIn);
	         }
		         
     		DLog.v("Opened file successfully - items found = "+m.size());
     		
     		return m;
	}
	
	@Override
	protected void populateViews() 
	{
	    // The file is read again on every call, so messages saved by GimbalManager since the last
	    // call appear here.
	    messages = readFromFile();
	    
	    if (messages.isEmpty()) {
	    	setContentView(R.layout.no_content_plain);
	        TextView tv = (TextView) findViewById(R.id.no_content_text);
	        tv.setText("You have no stored messages at this time.");
	    } else {
		    setContentView(R.layout.gimbal_messages_activity);
		    listAdapter = new GimbalMessageAdapter(this);
			list = (ListView) findViewById(R.id.list);
			list.setAdapter(listAdapter);
			list.setOnItemClickListener(this);
			list.setOnItemLongClickListener(this);
			
			listAdapter.setItems(messages);
			list.invalidate();
	    }
	}


	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Message m = listAdapter.itemAtIndex(position);
				
		// The stored yc_url is resolved and launched just as the popup's View button would open
		// it.
		YCUrl y = new YCUrl(m.yc_url);
		YCUrlResolver.resolveUrl(y,this);
	
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Also kept in a field; the delete click removes the row captured here.
		final Message pressed = listAdapter.itemAtIndex(position);
		selectedMessage = pressed;
		// The delete button is revealed only on the pressed row; other rows keep their delete
		// buttons as they were.
		view.setSelected(true);
		view.setBackgroundColor(getResources().getColor(R.color.text_light_gray));
		view.findViewById(R.id.gimbal_delete_button).setVisibility(View.VISIBLE);
		view.findViewById(R.id.gimbal_delete_button).setOnClickListener(
				new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// Message does not override equals, so this removes the list entry that is
						// the same object as pressed.
						messages.remove(pressed);
						selectedMessage = null;
						list.postInvalidate();
						// The adapter is set again and given the shortened list so the removed row
						// disappears.
						list.setAdapter(listAdapter);
						listAdapter.setItems(messages);
						list.postInvalidate();
						// The whole remaining list is rewritten, replacing the file, so the
						// deletion persists and GimbalManager's next read sees it.
						writeToFile();
						if (messages.isEmpty()) {
							// populateViews reads back the file just written with an empty list,
							// so it switches to the placeholder layout.
							populateViews();
						}
					}
					
				}
		);
		return true;
	}
	
	/**
	 * This writes the same file name and object type that readFromFile and GimbalManager expect;
	 * changing either would break the other readers.
	 */
	private void writeToFile(){
		FileOutputStream fileOut = null;
		try
        {
           fileOut = openFileOutput("gimbal_messages.ser", Context.MODE_PRIVATE);
           
           ObjectOutputStream out = new ObjectOutputStream(fileOut);
           out.writeObject(messages);
           out.close();
           fileOut.close();
           DLog.v("Serialized messages and wrote to file");
        }catch(FileNotFoundException i)
        {
       	 DLog.v("FileNotFoundException when trying to write!");
        }catch(IOException i)
        {
           DLog.v("IOException when trying to write!");
        }finally{
           FileSystemUtils.closeQuietly(fileOut);
        }
	}
	
	@Override
	public int getAnalyticsMajorResource() 
	{
		return R.string.analytics_res_major_gimbal_message_center;
	}
}
