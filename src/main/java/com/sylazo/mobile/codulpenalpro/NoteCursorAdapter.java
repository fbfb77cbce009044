/*
 * Turns one book's notes, filtered by a search word, into a flat list for a ListView, with a
 * section header row placed before each run of consecutive notes that share a rule. loadData fills
 * parallel arrays indexed by list position, and every other method reads those arrays by that
 * position; itemTypes tells header rows from note rows. Deleting a note also strips the links to
 * it from its rule's stored HTML and then rebuilds the arrays. refresh rebuilds them after
 * setSearchedWord or other changes.
 */
package com.sylazo.mobile.codulpenalpro;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylazo.mobile.codulpenalpro.database.DatabaseAdapter;
import com.sylazo.mobile.codulpenalpro.widgets.WebTextView;

public class NoteCursorAdapter extends BaseAdapter {

	private static final short SECTION_TYPE=0;
	private static final short ITEM_TYPE=1;
	
	/**
	 * Parallel arrays indexed by list position. Header rows leave ruleIDs, noteIDs and dates at
	 * their defaults, and slots from count onward are unused.
	 */
	private int[] ruleIDs;   //rule id of each note row
	private String[] titles;
	private String[] dates;
	private int[] noteIDs;
	private short[] itemTypes;
	private int count=0;
	
	private Context context;
	private DatabaseAdapter dbAdapter;
	private int current_book;
	private String searchedWord;
	
	private WebTextView auxTextView;
	private LayoutInflater inflater;
	
	public NoteCursorAdapter(Context ctx, int book_id,String searchWord){
		context=ctx;
		searchedWord=searchWord;
		current_book=book_id;
		dbAdapter=new DatabaseAdapter(context);
		inflater=LayoutInflater.from(ctx);
		auxTextView=new WebTextView(context);
		loadData();
	}
	
	/**
	 * Only stores the word; the list changes on the next refresh.
	 */
	public void setSearchedWord(String word){
		searchedWord=word;
	}
	
	private void loadData(){
		dbAdapter.openDataBase();
		Cursor c=dbAdapter.getNotes(current_book,searchedWord);
		if(c.getCount()==0)
			count=0;
		// Each note adds at most one header plus itself, so twice the row count always suffices;
		// e.g. 3 notes on 3 different rules fill all 6 slots.
		titles=new String[c.getCount()*2];
		dates=new String[c.getCount()*2];
		itemTypes=new short[c.getCount()*2];
		noteIDs=new int[c.getCount()*2];
		ruleIDs=new int[c.getCount()*2];
		if(c.moveToFirst()){
			int i=0;
			int prevRuleId,currentRuleId;
			String date,title;
			itemTypes[i]=SECTION_TYPE;
			prevRuleId=c.getInt(1);
			date=c.getString(4);
			title=c.getString(2);
			// Header text is the rule's first two columns joined by " - ", which
			// getRuleCodeForPosition later splits.
			Cursor ruleCursor=dbAdapter.getSingleRule(prevRuleId, current_book);
			ruleCursor.moveToFirst();
			titles[i]=ruleCursor.getString(0)+" - "+ruleCursor.getString(1);
			i++;
			
			ruleIDs[i]=prevRuleId;
			dates[i]=date;
			titles[i]=title;
			if(titles[i]==null||titles[i].equals(""))
				titles[i]="Empty Note";
			itemTypes[i]=ITEM_TYPE;
			noteIDs[i]=c.getInt(0);
			while(c.moveToNext()){
				i++;
				currentRuleId=c.getInt(1);
				date=c.getString(4);
				title=c.getString(2);
				// A header is added whenever the rule id differs from the previous row's, so two
				// separated runs of the same rule each get their own header.
				if(prevRuleId!=currentRuleId){
					ruleCursor.close();
					ruleCursor=dbAdapter.getSingleRule(currentRuleId, current_book);
					ruleCursor.moveToFirst();
					titles[i]=ruleCursor.getString(0)+" - "+ruleCursor.getString(1);
					itemTypes[i]=SECTION_TYPE;
					i++;
					prevRuleId=currentRuleId;
				}
				ruleIDs[i]=currentRuleId;
				noteIDs[i]=c.getInt(0);
				titles[i]=title;
				if(titles[i]==null||titles[i].equals(""))
					titles[i]="Empty Note";
				dates[i]=date;
				itemTypes[i]=ITEM_TYPE;
			}
			// i is the last filled index, so the row count is one more.
			count=i+1;
			c.close();
			ruleCursor.close();
		}else
			c.close();
		dbAdapter.closeDataBase();
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		//always null
		return null;
	}

	@Override
	public long getItemId(int position) {
		//the same as position
		return position;
	}

	/**
	 * Two view types let the ListView recycle header and note views separately, so a convertView
	 * in getView always comes from the matching layout.
	 */
	public int getItemViewType(int position){
		return itemTypes[position];
	}
	
	public int getViewTypeCount(){
		return 2;
	}
	
	/**
	 * Header rows cannot be clicked or selected.
	 */
	public boolean isEnabled(int position){
		return (itemTypes[position]!=SECTION_TYPE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			if(itemTypes[position]==SECTION_TYPE)
				convertView=inflater.inflate(R.layout.note_section_layout, parent,false);
			else
				convertView=inflater.inflate(R.layout.note_item_layout,parent,false);
		}
		if(itemTypes[position]==SECTION_TYPE){
			// The section layout's root view is itself the TextView.
			TextView titleSectionTW=(TextView)convertView;
			titleSectionTW.setText("Art. "+titles[position]);
		}else{
			TextView titleTW=(TextView)convertView.findViewById(R.id.note_title_tw);
			TextView dateTW=(TextView)convertView.findViewById(R.id.note_date_tw);
			dateTW.setText(dates[position]);
			titleTW.setText(titles[position]);
		}
		return convertView;
	}
	
	public void deletePosition(int position){
		dbAdapter.openDataBase();
		dbAdapter.deleteNote(noteIDs[position]);
		
		//remove the deleted note's links from the rule html
		String html=dbAdapter.getHtmlById(ruleIDs[position]);
		// Parsing the HTML into spans lets the note's links be found as URLSpans and removed while
		// their text stays.
		auxTextView.setText(Html.fromHtml(html));
		URLSpan[] spans=auxTextView.getUrls();
		// The trailing slash in the prefix keeps note 1 from matching the links of note 12.
		for(URLSpan s:spans)
			if(s.getURL().startsWith("note://"+noteIDs[position]+"/"))
				auxTextView.getText().removeSpan(s);
		dbAdapter.updateHtml(ruleIDs[position],current_book, Html.toHtml(auxTextView.getText()));
		dbAdapter.closeDataBase();
		
		// Positions shift after a deletion, so the arrays are rebuilt and the list notified.
		loadData();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the internal array itself, including header slots and unused slots past count.
	 */
	public int[] getRules(){
		return ruleIDs;
	}
	
	public void refresh(){
		loadData();
		this.notifyDataSetChanged();
	}
	
	public int getIdByPosition(int position){
		return noteIDs[position];
	}
	
	
	public int getRuleByPosition(int position){
		return ruleIDs[position];
	}
	
	public String getRuleCodeForPosition(int position){
		// Walks back to the nearest header; e.g. header "12 - Title" yields "12". A position with
		// no header above it returns an empty string.
		for(int i=position-1;i>=0;i--){ //look for the section. that is the current rule
			if(itemTypes[i]==SECTION_TYPE){
				return titles[i].substring(0, titles[i].indexOf(" - "));
			}
		}
		return "";
	}
	
	public String getSearchedWord() {
		return searchedWord;
	}

	
}
