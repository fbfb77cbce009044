/*
 * Turns a search-result cursor into list rows of rule code, title and a short excerpt around the
 * first match of the search word. The constructor reads every row into parallel arrays and closes
 * the cursor, so getView and getRuleCode only index those arrays by position.
 */
package com.sylazo.mobile.codulpenalpro;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class SearchCursorAdapter extends BaseAdapter {

	private String[] rule_codes;
	private String[] text;
	private String[] title;
	private LayoutInflater inflater;
	
	public SearchCursorAdapter(Context ctx,Cursor c,String search_w){
		rule_codes=new String[c.getCount()];
		text=new String[c.getCount()];
		title=new String[c.getCount()];
		c.moveToFirst();
		int i=0;
		String str;
		int index,first,last;
		int moreSize=40;
		// The do-while reads a row before testing, so the cursor is expected to hold at least one
		// row.
		do{
			rule_codes[i]=c.getString(0);
			title[i]=c.getString(1);
			// Tags are stripped before matching, so the index and excerpt come from the visible
			// text only.
			str=c.getString(2).replaceAll("<[^>]*>", "");
			index=str.toLowerCase().indexOf(search_w.toLowerCase());
			// A row whose text lacks the word gets an empty excerpt.
			if(index!=-1){
				// Keeps up to 40 characters on each side of the match; e.g. index 100 in a
				// 300-character text gives substring(60,140).
				boolean cutEnd=index+moreSize<str.length();
				str=str.substring(index-moreSize>0?index-moreSize:0, cutEnd?(index+moreSize):str.length());
				// With no space in the window, first becomes 0 and last -1 at a cut end, so the
				// guard below keeps the window whole.
				first=index-moreSize>0?str.indexOf(" ")+1:0;
				last=cutEnd?str.lastIndexOf(" "):str.length();
				// Trimming past the first and to the last space removes the partial words, only at
				// an end where the text was cut.
				text[i]=(first<=last)?str.substring(first, last):str;
			}else
				text[i]="";
			i++;
		}while(c.moveToNext());
		
		inflater=LayoutInflater.from(ctx);
		c.close();
	}
	
	@Override
	public int getCount() {
		return rule_codes.length;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TitleHolder titleHolder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.search_result_adapter_layout, parent,false);
			titleHolder=new TitleHolder();
			titleHolder.ruleCodeTW=(TextView) convertView.findViewById(R.id.search_rulecode_adapter);
			titleHolder.titleTW=(TextView) convertView.findViewById(R.id.search_title_adapter);
			titleHolder.htmlTW=(TextView) convertView.findViewById(R.id.search_text_adapter);
			convertView.setTag(titleHolder);
		}else
			titleHolder=(TitleHolder) convertView.getTag();
		titleHolder.ruleCodeTW.setText("Art. "+rule_codes[position]);
		titleHolder.titleTW.setText(title[position]);
		titleHolder.htmlTW.setText(text[position]);
		
		return convertView;
	}
	
	public String getRuleCode(int position){
		return rule_codes[position];
	}
	
	/**
	 * Caches the three row views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	static class TitleHolder{
		TextView ruleCodeTW;
		TextView titleTW;
		TextView htmlTW;
	}
	
	static class RuleItem{
		String rule;
		String title;
		String html;
	}
}
