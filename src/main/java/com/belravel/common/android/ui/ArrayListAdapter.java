package com.belravel.common.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * General <code>ArrayListAdapter</code>.
 *
 * @param <T> type of the items in the list	
 */
public abstract class ArrayListAdapter<T> extends ArrayAdapter<T>
{
	protected ArrayList<T> items;
	protected ViewFormatter format;
	protected Context context;
	protected LayoutInflater inflate;
	
	/**
	 * Constructor.
	 * 
	 * @param context the parent <code>Context</code>
	 * @param objects the list of items
	 */
	public ArrayListAdapter(Context context, ArrayList<T> objects)
	{
		// Resource 0 and no objects are passed to ArrayAdapter, so its own list stays empty. Every
		// count and lookup goes through items instead.
		super(context,0);

		this.items = objects;
		this.context = context;
		
		inflate = LayoutInflater.from(context);
		format = new ViewFormatter();
	}
	
	/**
	 * Standard constructor. Starts with an empty list.
	 * 
	 * @param context the parent <code>Context</code>
	 */
	public ArrayListAdapter(Context context)
	{
		this(context, new ArrayList<T>());
	}
	
	public T itemAtIndex(int index)
	{
		// Returns null when there is no list. An index outside the list throws
		// IndexOutOfBoundsException.
		return (items == null) ? null : items.get(index);
	}
	
	/**
	 * Per-item hook behind isEnabled(int); subclasses override it to disable rows.
	 */
	public boolean isEnabled(T t)
	{
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getView(convertView, getItem(position), position);
	}
	
	/**
	 * Implement to return the <code>View</code> for the current row.
	 * 
	 * @param v the view passed from Android - <code>null</code> for the first call. 
	 * @param item the item for the current row
	 * @param position the position in the list (of <code>items</code>)
	 * @return the <code>View</code> for the current row
	 */
	abstract protected View getView(View v, T item, int position);
	
	/**
	 * Replaces the list and tells the registered observers, so attached views show the new rows.
	 */
	public void setItems(ArrayList<T> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public boolean areAllItemsEnabled() 
	{
		return false;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		// Expects items to be non-null.
		return isEnabled(items.get(position));
	}
	
	@Override
	public int getCount()
	{
		return (items == null) ? 0 : items.size();
	}
	
	@Override
	public T getItem(int position) 
	{
		return (items == null) ? null : items.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, consistent with hasStableIds returning false.
		return 0;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		return getItemViewType(items == null ? null : items.get(position));
	}
	
	/**
	 * Subclasses returning types other than 0 must also raise getViewTypeCount. Each type must lie
	 * between 0 and that count minus 1.
	 */
	public int getItemViewType(T item)
	{
		return 0;
	}

	@Override
	public int getViewTypeCount() 
	{
		return 1;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isEmpty() 
	{
		return (items == null) ? true : items.isEmpty();
	}
}
