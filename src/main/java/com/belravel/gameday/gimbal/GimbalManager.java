/*
 * Connects the app to the Qualcomm context SDK for geofences and location content, all through
 * static state shared by every method. init creates the connectors and listeners, then posts
 * checkContextConnectorStatus. That check either starts the service and geofence listening right
 * away or goes through enableContextConnector, which may show an opt-in dialog first. Each content
 * event is saved to gimbal_messages.ser, the same serialized ArrayList<Message> file that
 * MessageCenterActivity reads and rewrites, and is shown in a popup if it is new. A lifecycle
 * extension keeps currentActivity and the connector pointed at the activity in the foreground.
 */
package com.belravel.gameday.gimbal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.qualcommlabs.usercontext.Callback;
import com.qualcommlabs.usercontext.ContentListener;
import com.qualcommlabs.usercontext.ContextCoreConnector;
import com.qualcommlabs.usercontext.ContextCoreConnectorFactory;
import com.qualcommlabs.usercontext.ContextPlaceConnector;
import com.qualcommlabs.usercontext.ContextPlaceConnectorFactory;
import com.qualcommlabs.usercontext.PlaceEventListener;
import com.qualcommlabs.usercontext.protocol.ContentDescriptor;
import com.qualcommlabs.usercontext.protocol.ContentEvent;
import com.qualcommlabs.usercontext.protocol.PlaceEvent;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FileSystemUtils;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.YCUrl;
import com.belravel.gameday.util.YCUrlResolver;
import com.belravel.nba.allstar.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;

public class GimbalManager {
	public static ContextCoreConnector contextCoreConnector;
	public static ContextPlaceConnector contextPlaceConnector;
	/**
	 * This is the activity used for dialogs, popups and starting the service. It is set by init
	 * and then replaced on every resume by the lifecycle extension.
	 */
	public static Activity currentActivity;
	public static ContentListener contentListener;
	
	public static PlaceEventListener placeEventListener;
	/**
	 * When this is true, enableContextConnector enables the connector directly and skips the
	 * opt-in dialog.
	 */
	public static boolean HIDE_OPT_IN_MESSAGE = false;
	
	public static boolean GIMBAL_ENABLED;
	
	public static void init(final Activity c){
		currentActivity = c;
		DLog.v("Init GimbalManager");
		contextCoreConnector = ContextCoreConnectorFactory.get(c);
		
		// Place events are only logged; geofence entry has no other effect here.
		placeEventListener = new PlaceEventListener() {
            public void placeEvent(PlaceEvent placeEvent) {
                String placeNameAndId = "id: " + placeEvent.getPlace().getId() + " name: " + placeEvent.getPlace().getPlaceName();
                
                DLog.v("found place "+placeNameAndId);
            }
        };
        		
		contentListener = new ContentListener() {
			public void contentEvent(ContentEvent contentEvent){
				// Only the first descriptor of a content event is used.
				ContentDescriptor desc = (ContentDescriptor) contentEvent.getContent().get(0);
				String description = desc.getContentDescription();
				
		      	if (desc.getContentAttributes().getStringAttribute("description_extension") != null) {
		      		description = description + desc.getContentAttributes().getStringAttribute("description_extension");
		      	}
		      	
				final String title = desc.getTitle();
				final String url = desc.getContentUrl();
		      	final Message newMessage = new Message(title,description, url);
			    DLog.v("New Message received - title = "+title+", description = "+description+", url = "+url);
		      	
		      	//Load the stored messages
	      		ArrayList<Message> m = new ArrayList<Message>();
	      		FileInputStream fileIn = null;
	      		ObjectInputStream in = null;
	      		try
		         {
		            fileIn = c.openFileInput("gimbal_messages.ser");
		 
		            in = new ObjectInputStream(fileIn);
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
		         }catch(ClassNotFoundException e){
		            DLog.v("Message class not found!");
		         }finally{
		            FileSystemUtils.closeQuietly(in);
		            FileSystemUtils.closeQuietly(fileIn);
		         }
	      		
		      	DLog.v("Opened file successfully - items found = "+m.size());
		      	
		      	// Duplicates are matched on description alone. A message whose description equals
		      	// a stored one is dropped even if its title or URL differ, and no popup is shown
		      	// for it.
		      	boolean dontAdd = false;
		      	//check if the message is already in the list
		      	for (Message tempMessage : m) {
		      		if (tempMessage.description.equals(newMessage.description)){
		      			dontAdd = true;
		      		}
		      	}
		      	
		      	if (!dontAdd){
		      		//We need to access this from within a new inner class
		      		final String clickUrl = url;
		      		// The popup's click handler resolves the URL against the activity that was
		      		// current when the event arrived, not when the button is pressed.
		      		final Context clickContext = currentActivity;
		      		m.add(newMessage);
		      	
			      	FileOutputStream fileOut = null;
			      	ObjectOutputStream out = null;
			      	try
			         {
			            // the whole list is rewritten, so the file is replaced rather than appended to
			            fileOut = c.openFileOutput("gimbal_messages.ser", Context.MODE_PRIVATE);
			            
			            out = new ObjectOutputStream(fileOut);
			            out.writeObject(m);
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
			            FileSystemUtils.closeQuietly(out);
			            FileSystemUtils.closeQuietly(fileOut);
			         }
				    
			        // The "View" button resolves the content URL; "Ok" does nothing but dismiss
			        // the popup.
			        Popup.actionPopup(currentActivity, title, description, new Runnable() {public void run() { YCUrlResolver.resolveUrl(new YCUrl(clickUrl), clickContext); } }, 
			        		"View", new Runnable() {public void run(){} }, "Ok");			 
			      	
		      	}
		      	
			}
		};
		
        contextCoreConnector.addContentListener(contentListener);
        contextPlaceConnector = ContextPlaceConnectorFactory.get(c); 
        
        
        // A Handler made this way posts to the calling thread's Looper, so the status check runs
        // after init returns and needs init to be called on a Looper thread such as the UI thread.
        Handler handler = new Handler();
        handler.post(new Runnable(){
        	@Override
        	public void run(){
        		DLog.v("Gimbal handler woke up");
        		checkContextConnectorStatus(c);
        	}
        });
	}
	
	/**
	 * Attempts to enable the contextCoreConnector
	 */
	protected static void enableContextConnector(){
		// In both branches a successful enable starts the service and then geofence listening. A
		// failure is only logged, and Cancel in the dialog leaves the connector disabled until the
		// next check.
		if (HIDE_OPT_IN_MESSAGE) {
		    contextCoreConnector.enable(currentActivity, new Callback<Void>() {
		    	@Override
		    	public void success(Void responseObject) {
		    		DLog.v("GIMBAL", "on success method of enableContextConnector onClick");
                    startGimbalService();
                    startListeningForGeofences();
		    	}
		    	@Override
		    	public void failure(int httpStatusCode, String message) {
		    		DLog.v("GIMBAL", "on failure method of enableContextConnector onClick");
		    		DLog.v("failed to enable");
		    	}
		    });
		} else {
		    new AlertDialog.Builder(currentActivity)
		        .setTitle(R.string.gimbal_opt_in_title)
		        .setMessage(R.string.gimbal_opt_in_description)
		        .setPositiveButton("Enable", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	DLog.v("GIMBAL","Clicked Accept, enabling contextCoreConnector...");
		            	contextCoreConnector.enable(currentActivity, new Callback<Void>() {
		                    @Override
		                    public void success(Void responseObject) {
		                        DLog.v("GIMBAL","on success method of enableContextConnector onClick");
		                        startGimbalService();
			                    startListeningForGeofences();
		                    }

		                    @Override
		                    public void failure(int httpStatusCode, String message) {
		                        DLog.v("GIMBAL","on failure method of enableContextConnector onClick");
		                        DLog.v("failed to enable");
		                    }
		                });
		            }
		         }) 
		        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	DLog.v("GIMBAL","Clicked Deny");
		            }
		        })
		        .show();
		    
		}
	}
	
	/**
	 * Starts the gimbal location and geofence detection service
	 */
	protected static void startGimbalService(){
		DLog.v("GIMBAL","In startGimbalService");
		 // The service is started with an explicit class, and the action string is also set on the
		 // intent.
		 Intent gimbalServiceIntent = new Intent(currentActivity, GimbalService.class);
         gimbalServiceIntent.setAction("com.belravel.nba.mobile.gimbal.GIMBAL_SERVICE");
         currentActivity.startService(gimbalServiceIntent);
	}
	
	private static void checkContextConnectorStatus(Context c){
		// If permission is already granted, listening and the service start at once, without any
		// dialog.
		if (contextCoreConnector.isPermissionEnabled()) {
			startListeningForGeofences();
			startGimbalService();
		} else {
			enableContextConnector();
		}
		
		    YinzActivity.ActivityLifecycleExtension alce = null;
        
		    // alce is always null at this point, so each call builds and registers a new
		    // extension.
		    if (alce == null) {
            alce = new YinzActivity.ActivityLifecycleExtension() {
                public void onActivityCreated(Activity a)
                {
                	
                }
                public void onActivityStarted(Activity a)
                {
                    	
                }
                public void onActivityResumed(Activity a)
                {
                	// On resume both the connector and currentActivity follow the foreground
                	// activity. On pause only the connector is cleared, so currentActivity keeps
                	// the last activity that resumed.
                	contextCoreConnector.setCurrentActivity(a);
                	currentActivity = a;
                }
                public void onActivityPaused(Activity a)
                {
                	contextCoreConnector.setCurrentActivity(null);
                }
                public void onActivityStopped(Activity a)
                {

                }
                public void onActivityDestroyed(Activity a)
                {

                }
            };
		    }

		    YinzActivity.registerLifecycleExtension(alce);
	}

	
	/**
	 * Enables the PlaceEventListener to start detecting geofences
	 */
	static void startListeningForGeofences()
	{
		DLog.v("GimbalManager listening for GeoFences");
		// The single placeEventListener created in init is registered; it must exist first, so
		// this depends on init having run.
		contextPlaceConnector.addPlaceEventListener(placeEventListener);
        
	}
}
