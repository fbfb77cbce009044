/*
 * Builds a fixed navigation menu of 15 entries: two section headers, a logo row and twelve menu
 * items in three groups. Three parallel arrays indexed by list position hold the labels, icons and
 * tags. Changing the menu therefore means editing all three arrays together with the hard-coded
 * positions in getItemViewType and getMenuItemPosition. Only menu items are enabled, and headers
 * use a font loaded from assets once in the constructor.
 */
package com.sylazo.mobile.codulpenalpro;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuListAdapter extends BaseAdapter {

	private final int ITEM_TYPE_COUNT=3;
	private final int ITEM_TYPE_SECTION=0;
	private final int ITEM_TYPE_IMAGE=1;
	private final int ITEM_TYPE_MENU_ITEM=2;
	private final int MENU_ITEM_TOP=0;
	private final int MENU_ITEM_BOTTOM=1;
	private final int MENU_ITEM_CENTER=2;
	
	private LayoutInflater inflater;
	
	private final int[] icons;
	/**
	 * Position 10 is the logo row and has no label.
	 */
	private final String[] menuList = {"Codul Penal", "Cuprins", "Favorite", "Note", "Istoric căutări", "Codul de Procedură Penală", "Cuprins" , "Favorite", "Note", "Istoric căutări", null, 
		 								"Setări", "Ajutor", "Despre noi", "Contact"};
	
	private Context context;
	
	private Typeface customTypeFace;
	/**
	 * Non-item positions carry -1; items carry the group in the tens digit and the entry in the
	 * units, e.g. position 7 gives 11.
	 */
	private final int[] tags = {-1,0,1,2,3,-1,10,11,12,13,-1,20,21,22,23};
	
	static class ItemViewHolder {
		ImageView icon;
		TextView text;
	}
	
	public int getTag(int position) {
		return tags[position];
	}
	
	public MenuListAdapter(Context context) {
		super();
		inflater = LayoutInflater.from(context);
		this.context = context;
		// The -1 entries sit at header and logo positions and are never read, since getView loads
		// icons only for menu items.
		icons = new int[] {-1, R.drawable.content_icon, R.drawable.favorite_icon, R.drawable.notes_icon, R.drawable.history_icon, -1, R.drawable.content_icon, R.drawable.favorite_icon, R.drawable.notes_icon, R.drawable.history_icon, -1, R.drawable.settings_icon, R.drawable.help_icon, R.drawable.about_icon, R.drawable.contact_icon };
    	Log.i("","constr");
    	
    	customTypeFace = Typeface.createFromAsset(context.getAssets(), "fonts/samantha_upright_diacritice.ttf");
	}
	
	@Override
	public int getCount() {
		return menuList.length;
	}

	@Override
	public Object getItem(int position) {
		return menuList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		switch(position) {
			case 0:
			case 5:return ITEM_TYPE_SECTION;
			case 10:return ITEM_TYPE_IMAGE;
			default: return ITEM_TYPE_MENU_ITEM;
		}
	}
	
	private int getMenuItemPosition(int position) {
		// The first item of each group is the top and the last is the bottom, so each group is
		// drawn as one block with top, center and bottom backgrounds.
		switch(position) {
			case 1: 
			case 6:
			case 11:return MENU_ITEM_TOP;
			case 4:
			case 9:
			case 14:return MENU_ITEM_BOTTOM;
			default: return MENU_ITEM_CENTER;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// New views are inflated per type and only menu items get a holder; the view-type count of
		// 3 keeps a recycled view of one type from being reused for another.
		if (convertView == null) {
			
			switch(type) {
				case ITEM_TYPE_SECTION:convertView = inflater.inflate(R.layout.menu_section_layout, parent, false);
										break;
				case ITEM_TYPE_IMAGE:convertView = inflater.inflate(R.layout.logo_layout, parent, false);
										break;
				case ITEM_TYPE_MENU_ITEM: convertView = inflater.inflate(R.layout.menu_item_layout, parent, false);
											ItemViewHolder itemHolder  = new ItemViewHolder();
											itemHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
											itemHolder.text = (TextView) convertView.findViewById(R.id.titleItemTW);
											convertView.setTag(itemHolder);
										break;
			}
		}
			
		switch(type) {
			case ITEM_TYPE_SECTION: TextView section = (TextView) convertView.findViewById(R.id.titleSection);
			 						section.setTypeface(customTypeFace);
			 						section.setText((String) getItem(position));
			 						break;
			// The logo layout needs no data.
			case ITEM_TYPE_IMAGE: break;
			// Backgrounds are set on every bind because a recycled item view may come from a
			// different spot in a group.
			case ITEM_TYPE_MENU_ITEM: if (getMenuItemPosition(position) == MENU_ITEM_TOP) {
										convertView.setBackgroundResource(R.drawable.top_menu_bkg_selector);
									} else {
										if (getMenuItemPosition(position) == MENU_ITEM_BOTTOM) {
											convertView.setBackgroundResource(R.drawable.bottom_menu_bkg_selector);
									} else {
											convertView.setBackgroundResource(R.drawable.center_menu_bkg_selector);
										}
									}
									ItemViewHolder itemHolder = (ItemViewHolder) convertView.getTag();
									itemHolder.icon.setBackgroundDrawable(context.getResources().getDrawable(icons[position]));
									itemHolder.text.setText(menuList[position]);
									break;
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position)==ITEM_TYPE_MENU_ITEM;
	}
	
}
