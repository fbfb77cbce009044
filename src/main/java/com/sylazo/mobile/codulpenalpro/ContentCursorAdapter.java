/*
 * Shows a table of contents: rows of article code and title copied from a cursor, optionally
 * broken up by section headers added through addSection. Section positions are list positions, so
 * once any section exists the list is longer than the rule arrays. Each row position is then
 * shifted back by the number of headers before it to find its array index. Rows get a top, center
 * or bottom background depending on whether they sit first or last in a run between headers.
 */
package com.sylazo.mobile.codulpenalpro;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ContentCursorAdapter extends BaseAdapter {

	private final int TYPE_HEADER_SECTION = 0;
    private final int TYPE_ROW = 1;
    private final int TYPE_TOP_ROW = 2;
    private final int TYPE_CENTER_ROW = 3;
	private final int TYPE_BOTTOM_ROW = 4;
    
    private ArrayList<Section> sections = new ArrayList<Section>();
    private String[] rule_codes;
    private String[] titles;
    
    private int item_view_type_count = 1;
    private LayoutInflater inflater;
    
    class Section { 
    	int position; 
    	String sectionName; 
    	public Section(String name, int pos) { 
    		position = pos; 
    		sectionName = name; 
    	} 
    } 
    
    static class RuleItem { 
    	String rule;
    	String title; 
    }
    
    static class TitleHolder {
    	TextView ruleCode;
    	TextView title;
    }
    
    /**
     * Copies columns 1 and 2 of every row into arrays and closes the cursor, so the adapter no
     * longer depends on it; the do-while reads before it moves, so the cursor must hold at least
     * one row.
     */
    public ContentCursorAdapter(Context ctx, Cursor c) {
    	super();
    	inflater = LayoutInflater.from(ctx);
    	c.moveToFirst();
    	rule_codes = new String[c.getCount()];
    	titles = new String[c.getCount()];
    	
    	int i=0;
    	do {
    		rule_codes[i] = c.getString(1);
    		titles[i] = c.getString(2);
    		i++;
    	} while(c.moveToNext());
    	
    	c.close();
    }
    
    @Override
    public int getCount() { 
    	// Headers are counted only after addSection has switched the view type count to 2.
    	if(item_view_type_count == 2) {
    		return rule_codes.length + sections.size(); 
    	} else { 
    		return rule_codes.length;
    	} 
    }

	@Override
	public Object getItem(int position) { 
		if(item_view_type_count == 2) {
			if(getItemViewType(position) == TYPE_HEADER_SECTION) {
				return getSectionName(position);	
			} else {
				// Turns the list position into an array index; with headers at 0 and 5, position 7
				// becomes 7 - 2 = 5.
				position = position - getSectionNumberOffset(position); 				
			}
		}
		RuleItem obj = new RuleItem();
		obj.rule = rule_codes[position];
		obj.title = titles[position];
		return obj;
	}
    
	 private String getSectionName(int position) { 
		 for(Section s: sections) { 
			 if(s.position == position) 
				 return s.sectionName;
		 } 
		 return null; 
	 }
	 
    /** Counts the section titles placed before the given position, so the
     * list position can be turned into an index of the rule arrays. */ 
    private int getSectionNumberOffset(int position) { 
    	int count = 0; 
    	for(int i = 0; i < sections.size(); i++) { 
    		if(position > sections.get(i).position) 
    			++count; 
    		} 
    	return count; 
    } 
    
    @Override
	public long getItemId(int position) { 
		return position; 
	} 

	/**
	 * The position is a list position that counts earlier headers, and any call switches the
	 * adapter to two view types.
	 */
	public void addSection(int position, String sectionName) { 
		sections.add(new Section(sectionName, position)); 
		item_view_type_count = 2; 
	} 

	@Override
	public int getViewTypeCount() {
		return item_view_type_count;
	}

	@Override
	public int getItemViewType(int position) {
		if(item_view_type_count == 1) {
			return TYPE_ROW;
		} else { 
			if(isSectionPosition(position)) { 
				return TYPE_HEADER_SECTION; 
			} else 
				return TYPE_ROW; 
		} 
	}

	private boolean isSectionPosition(int position) { 
		for(Section s: sections) { 
			if(s.position == position) 
				return true; 
		} 
		return false; 
	}
	
	private boolean isTopRow(int position) { 
		if(position == 0) return true;
		for(Section s: sections) { 
			// A row directly after a header opens a run, as does the first list position.
			if(s.position + 1 == position) 
				return true; 
		} 
		return false; 
	}
	
	private boolean isBottomRow(int position) { 
		if(position == getCount()-1) return true;
		for(Section s: sections) { 
			if(s.position - 1 == position) 
				return true;  
		} 
		return false; 
	}

	@Override
	public boolean isEnabled(int position) { 
		return getItemViewType(position) != TYPE_HEADER_SECTION; 
	}
	
	private int getRowType(int position) {
		// Top is tested first, so a lone row between two headers gets the top background.
		if(isTopRow(position)) return TYPE_TOP_ROW;
		if(isBottomRow(position)) return TYPE_BOTTOM_ROW;
		return TYPE_CENTER_ROW;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Headers and rows inflate different layouts; only rows get a holder, and a header's root
		// view is itself the TextView.
		if(convertView == null) {
			if(type == TYPE_HEADER_SECTION) {
				convertView = inflater.inflate(R.layout.header_list_textview, parent, false);	
			} else {
				convertView = inflater.inflate(R.layout.adaptor_content, parent, false);
				TitleHolder titleHolder = new TitleHolder();
				titleHolder.ruleCode = (TextView) convertView.findViewById(R.id.adapter_number);
				titleHolder.title = (TextView) convertView.findViewById(R.id.adapter_title);
				convertView.setTag(titleHolder); 
			}
					
		}
		if(type == TYPE_HEADER_SECTION){
			((TextView) convertView).setText((String) getItem(position));
		} else {
			TitleHolder titleHolder = (TitleHolder) convertView.getTag();
			RuleItem obj = (RuleItem) getItem(position);
			titleHolder.ruleCode.setText("Art. " + obj.rule);
			titleHolder.title.setText(obj.title);
			if(getRowType(position) == TYPE_TOP_ROW) {
				convertView.setBackgroundResource(R.drawable.top_menu_bkg_selector);
			} else {
				if(getRowType(position) == TYPE_BOTTOM_ROW) {
					convertView.setBackgroundResource(R.drawable.bottom_menu_bkg_selector);
				} else
					convertView.setBackgroundResource(R.drawable.center_menu_bkg_selector);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Expects a row position; at a header position getItem returns the section name instead of a
	 * RuleItem.
	 */
	public String getRuleCode(int position) {
		return ((RuleItem) getItem(position)).rule;
	}

}
