/*
 * Lists one book's bookmarks from the database, showing each as an article code and title, and
 * deletes them one at a time or all at once. The adapter owns one cursor, which load() replaces
 * after every deletion and closeCursor() closes. Each database call is wrapped in its own
 * open/close pair. Rows are read by position: column 0 holds the code, 1 the title and 2 the rule
 * id.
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

public class BookmarksCursorAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private DatabaseAdapter dbAdapter;
	private Cursor cursor;
	private int currentBook;
	private static final int DELETE_MODE = 0;
	private static final int NORMAL_MODE = 1;
	private int mMode;

	static class ViewHolder {
		TextView code;
		TextView title;
	}

	public BookmarksCursorAdapter(Context ctxt, int book_id) {
		super();
		inflater = LayoutInflater.from(ctxt);
		currentBook = book_id;
		dbAdapter = new DatabaseAdapter(ctxt);
		load();
		mMode = NORMAL_MODE;
	}

	/**
	 * Flips between the two mode values and asks the list to redraw.
	 */
	public void changeMode() {
		mMode = mMode == NORMAL_MODE ? DELETE_MODE : NORMAL_MODE;
		notifyDataSetChanged();
	}

	private void load() {
		// Closes the previous cursor so that a reload does not leave it open.
		if (cursor != null)
			cursor.close();

		dbAdapter.openDataBase();
		cursor = dbAdapter.getBookmarks(currentBook);
		cursor.moveToFirst();
		dbAdapter.closeDataBase();
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void closeCursor() {
		cursor.close();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates the row once and caches its two text views in a holder; recycled rows get the
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.bookmarks_adapter_layout_delete, parent, false);
			holder.code = (TextView) convertView.findViewById(R.id.bookmark_adapter_code);
			holder.title = (TextView) convertView.findViewById(R.id.bookmark_adapter_title);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.code.setText("Art. " + getRuleCode(position));
		holder.title.setText(getTitle(position));

		return convertView;
	}

	public String getRuleCode(int position) {
		cursor.moveToPosition(position);
		return cursor.getString(0);
	}

	public String getTitle(int position) {
		cursor.moveToPosition(position);
		return cursor.getString(1);
	}

	public int getRuleID(int position) {
		cursor.moveToPosition(position);
		return cursor.getInt(2);
	}

	public void deletePosition(int position) {
		dbAdapter.openDataBase();
		// The rule id is read from the current cursor before refresh() replaces it.
		dbAdapter.deleteBookmark(currentBook, getRuleID(position));
		dbAdapter.closeDataBase();
		refresh();
	}

	public void refresh() {
		load();
		notifyDataSetChanged();
	}

	public void deleteAll() {
		dbAdapter.openDataBase();
		dbAdapter.deleteAllBookmarks(currentBook);
		dbAdapter.closeDataBase();
		refresh();
	}
}
