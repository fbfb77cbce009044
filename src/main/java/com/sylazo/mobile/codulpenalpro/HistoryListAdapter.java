/*
 * Lists a book's search history as a flat sequence of date headers and entry titles, which
 * loadData builds from the database into two parallel arrays. Each run of consecutive rows with
 * the same date (column 2) gets one header, followed by the titles (column 1). Headers are
 * disabled and use their own layout. deleteAll clears the history, rebuilds the arrays and
 * redraws.
 */
package com.sylazo.mobile.codulpenalpro;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylazo.mobile.codulpenalpro.database.DatabaseAdapter;

public class HistoryListAdapter extends BaseAdapter {

	private static final short SECTION_TYPE = 0;
	private static final short ITEM_TYPE = 1;
	private String[] titles;
	private short[] itemTypes;
	private int count=0;
	private LayoutInflater inflater;
	private DatabaseAdapter dbAdapter;
	
	private int book_id;
	
	public HistoryListAdapter(Context ctx, int book_id) {
		super();
		inflater = LayoutInflater.from(ctx);
		this.book_id = book_id;
		dbAdapter = new DatabaseAdapter(ctx);
		loadData();
	}
	
	public void loadData() {
    	dbAdapter.openDataBase();
	    Cursor cursor = dbAdapter.getHistory(book_id);
	    if(cursor == null) {
	    	count =0;
	    } else {
	    	if (cursor.moveToFirst()) {
	    		// Twice the row count covers the case where every row starts a new date.
	    		titles = new String[cursor.getCount()*2];
	    		itemTypes = new short[cursor.getCount()*2];
	    		int i=0;
	    		titles[i] = cursor.getString(2); 
	    		String prevDate = titles[i];
	    		String date;
	    		itemTypes[i] = SECTION_TYPE;
	    		i++;
	    		titles[i] = cursor.getString(1);
	    		itemTypes[i] = ITEM_TYPE;
	    		
	    		while (cursor.moveToNext()) {
	    			date = cursor.getString(2);
	    			String title = cursor.getString(1);
	    			// Only consecutive equal dates share a header, e.g. rows (A,d1),(B,d1),(C,d2)
	    			// give [d1, A, B, d2, C].
	    			if(!date.equals(prevDate)) {
	    		 		i++;
	    		 		titles[i] = date;
	    		 		itemTypes[i] = SECTION_TYPE;
	    		 		prevDate = date;
	    		 	}
	    		 	i++;
	    		 	titles[i] = title;
	    		 	itemTypes[i] = ITEM_TYPE;
	    		 	
	    		 }
	    		 // i is the index of the last filled slot, so the count is one more: 5 in the
	    		 // example above.
	    		 count = i+1;
	    		 cursor.close();
	    	} else {
	            titles = null;
	            count=0;
	            cursor.close();
	        }
	    }
	   
    	dbAdapter.closeDataBase();
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return itemTypes[position];
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return itemTypes[position]!=SECTION_TYPE;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both layouts have a TextView as their root, which the cast below relies on; the two view
		// types keep recycled headers and items apart.
		if (convertView == null) {
			if(itemTypes[position] == SECTION_TYPE)
				convertView = inflater.inflate(R.layout.history_adapter_section_layout, parent, false);
			else 
				convertView = inflater.inflate(R.layout.history_adapter_item_layout, parent, false);
		}
		
		((TextView) convertView).setText(titles[position]);
		
		return convertView;
	}
	
	public void deleteAll() {
		dbAdapter.openDataBase();
		dbAdapter.deleteHistory(book_id);
		dbAdapter.closeDataBase();
		
		loadData();
		notifyDataSetChanged();
		
	}
	

}
