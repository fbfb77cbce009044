package com.sylazo.mobile.codulpenalpro.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sylazo.mobile.codulpenalpro.R;
import com.sylazo.mobile.codulpenalpro.database.DatabaseAdapter;
import com.sylazo.mobile.codulpenalpro.widgets.CustomNoteLayout;
import com.sylazo.mobile.codulpenalpro.widgets.WebTextView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditNoteActivity extends Activity{
	/**
	 * Result codes reported to the caller: cancel sends 1 and each save path sends 2.
	 */
	public static int RESULT_CODE_CANCEL = 1;
	public static int RESULT_CODE_CREATED = 2;
	private DatabaseAdapter dbAdapter;
	private WebTextView spanEditText;
	private EditText noteEditText;
	/**
	 * Colour token written into the note link, one of red, blue, yellow or clear, and changed only
	 * by the colour click handlers.
	 */
	private String color = "red";
	/**
	 * Underline flag written into the link as true or false; it stays true unless normalClicked
	 * takes effect.
	 */
	private boolean under = true;
	private Button normal;
	private Button underline;
	private Button red;
	private Button blue;
	private Button yellow;
	private Button clear;
	private String html;
	/**
	 * Character offsets of the selection in the rule text, -1 when the intent omits them;
	 * createNote clamps end to the text length.
	 */
	private int start;
	private int end;
	private int currentBook;
	/**
	 * When true, the html produced from the spanned text begins with a title paragraph that is cut
	 * off before saving.
	 */
	private boolean existTitle;
	// mode in which this activity run: 1-create note, 2-edit
	// note from current rule activity, 3-edit note from my notes activity
	private int mode;
	private String urlString;
	private CustomNoteLayout mainLayout;
	private int rule_id;
	
	/**
	 * Static, so the last id chosen by createNote is shared by every instance of this activity.
	 */
	private static int id = 0;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_layout);
		
		mainLayout = (CustomNoteLayout) findViewById(R.id.mainNoteLayout);
		mainLayout.setActivity(this);
		
		red = (Button) findViewById(R.id.redButton);
    	yellow = (Button) findViewById(R.id.yellowButton);
    	blue = (Button) findViewById(R.id.blueButton);
    	clear = (Button) findViewById(R.id.clearButton);
    	
    	underline = (Button) findViewById(R.id.underButton);
    	normal = (Button) findViewById(R.id.normalButton);
    	
    	noteEditText = (EditText) findViewById(R.id.nameNote); 
    	
    	dbAdapter = new DatabaseAdapter(this);
    	initData();
	}
	
	/**
	 * init activity data
	 */
	private void initData(){
		Intent startIntent = getIntent();
		currentBook = startIntent.getIntExtra("bookid", 0);
		html = startIntent.getStringExtra("html");
		start = startIntent.getIntExtra("positionStart", -1);
		end = startIntent.getIntExtra("positionEnd", -1);
		mode = startIntent.getIntExtra("note_mode",-1);
		rule_id = startIntent.getIntExtra("rule_id",-1);
		existTitle = startIntent.getBooleanExtra("titlepositionend", true);
        
		/** if is true then we edit a note */
        if(mode != ChapterDisplayActivity.MODE_CREATE_NOTE && mode != -1) {
        	urlString = getIntent().getStringExtra("note_id");
        	// The style is set before the colour. normalClicked only acts while clear is enabled,
        	// and clearClicked only acts while normal is enabled, so a link holding both false and
        	// clear keeps the plain style and the clear click then does nothing.
        	if(urlString.indexOf("false") != -1){
        		normalClicked(normal);
        	} else {
        		underClicked(underline);
        	}
        	// Colour tokens are checked in the order blue, red, clear, yellow, and the first one
        	// found in the link wins.
        	if(urlString.indexOf("blue") != -1){
        		blueClicked(blue);
        	} else if (urlString.indexOf("red") != -1){
        		redClicked(red);
        	} else if (urlString.indexOf("clear") != -1){
        		clearClicked(clear);
        	} else if (urlString.indexOf("yellow") != -1){
        		yellowClicked(yellow);
        	}
        
        	String aux = urlString.replace("note://", "");
        	int noteId = Integer.parseInt(aux.substring(0, aux.indexOf("/")));
        	dbAdapter.openDataBase();
        	noteEditText.setText(dbAdapter.getNoteTitle(noteId));
        	dbAdapter.closeDataBase();
        	// Places the cursor after the loaded title so that typing appends to it.
        	noteEditText.setSelection(noteEditText.getText().length(), noteEditText.getText().length());
        }
        
        // Holds the rule html as spanned text; createNote adds the note span to it, and both
        // createNote and editNote turn it back into html.
        spanEditText = new WebTextView(this);
        // Replaces the view's filters with a single length limit of 10,000,000 characters.
        InputFilter filter = new InputFilter.LengthFilter(10000000);
		spanEditText.setFilters(new InputFilter[] {filter});
        spanEditText.setText(Html.fromHtml(html));
    }
	/**
	 * Handles click on save button
	 * @param v
	 */
	public void onSaveClicked(View v){
		// A mode that matches none of the three saves nothing and sets no result, but the activity
		// still finishes.
		if( mode == ChapterDisplayActivity.MODE_CREATE_NOTE ){
			createNote();
		}else if( mode == ChapterDisplayActivity.MODE_EDIT_NOTE_FROM_CHAPTER ){
			editNote();
		} else if(mode == ChapterDisplayActivity.MODE_EDIT_NOTE_FROM_MYNOTES) {
			editNoteFromMyNotes();
		}
		finish();
	}
	
	/**
	 * Edit note from My Notes activity
	 */
	private void editNoteFromMyNotes() {
		// Keeps the old link so it can still be matched in the html and have its id parsed after
		// urlString is rewritten.
		String oldUrl = urlString;
		if(under){
			urlString = urlString.replace("false", "true");
		}else{
			urlString = urlString.replace("true", "false");
		}
		urlString = urlString.replace("blue", color);
		urlString = urlString.replace("yellow", color);
		urlString = urlString.replace("red", color);
		urlString = urlString.replace("clear", color);
		
		// Uses the html received in the intent as it is, unlike editNote, which first rebuilds it
		// from the spanned text.
		html = html.replaceAll(oldUrl, urlString);
		
		oldUrl = oldUrl.replace("note://", "");
		int noteId = Integer.parseInt(oldUrl.substring(0, oldUrl.indexOf("/")));
		dbAdapter.openDataBase();
		// Stores the new title and link for the note, then the rewritten rule html, within one
		// open and close of the database.
		dbAdapter.updateNoteText(noteEditText.getText().toString(), rule_id, noteId, urlString);
		dbAdapter.updateHtml(rule_id, currentBook, html);
		dbAdapter.closeDataBase();
		Intent intent = new Intent();
		setResult(RESULT_CODE_CREATED, intent);
		
	}
	/**
	 * edit note 
	 */
	private void editNote(){
		 /** Update on html */
		String oldUrl = urlString;
		if(under){
			urlString = urlString.replace("false", "true");
		}else{
			urlString = urlString.replace("true", "false");
		}
		urlString = urlString.replace("blue", color);
		urlString = urlString.replace("yellow", color);
		urlString = urlString.replace("red", color);
		urlString = urlString.replace("clear", color);
		
		// Rebuilds the html from the spanned copy. With existTitle, everything up to and including
		// the first </p> (4 characters) is dropped, leaving only the rule body.
		html = Html.toHtml(spanEditText.getText());
		if( existTitle ){
			// drop the title paragraph
			html = html.substring(html.indexOf("</p>")+4);
		}
		
		html = html.replaceAll(oldUrl, urlString);
		
		oldUrl = oldUrl.replace("note://", "");
		int noteId = Integer.parseInt(oldUrl.substring(0, oldUrl.indexOf("/")));
		dbAdapter.openDataBase();
		dbAdapter.updateNoteText(noteEditText.getText().toString(), rule_id, noteId, urlString);
		dbAdapter.updateHtml(rule_id, currentBook, html);
		dbAdapter.closeDataBase();
		Intent intent = new Intent();
		setResult(RESULT_CODE_CREATED, intent);
	}
	
	/**
	 * 	create note by selected text
	 */
	private void createNote(){
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("note://");
		dbAdapter.openDataBase();
		// The new id is one above the largest stored note id; the database stays open until the
		// html update at the end of the method.
		id  = dbAdapter.getMaxIdNote()+1;
		String text = spanEditText.getText().toString();
		// Clamps end to the text length so setSpan gets an in-range end; start is used as
		// received.
		if(end>=text.length()){
			end = text.length();
		}
		
		urlBuilder.append(id + "/")
					.append(color+"/")
				  .append(under);
		urlBuilder.append("/start:"+start)
				  .append("/end:"+end);
		// The URL span marks the selected range, so Html.toHtml writes it out as an anchor
		// carrying the note link.
		spanEditText.getText()
					.setSpan( new URLSpan(urlBuilder.toString()), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		html = Html.toHtml(spanEditText.getText());
		if( existTitle ){
			// drop the title paragraph
			html = html.substring(html.indexOf("</p>")+4);
		}
		
		// The date is formatted with colons and the colons are then turned into hyphens, giving
		// yyyy-MM-dd.
		Format formatter = new SimpleDateFormat("yyyy:MM:dd");
		String titleNote = noteEditText.getText().toString();
		// An empty title falls back to a fixed default title.
		if(titleNote==null || titleNote.equals("")){ titleNote = "Not\u0103 nou\u0103" ;}
		dbAdapter.insertNote(id, rule_id, titleNote, currentBook, 
				formatter.format(new Date()).replace(":", "-"), urlBuilder.toString());
		Intent intent = new Intent();
		setResult(RESULT_CODE_CREATED,intent);
		/** end create note */
		dbAdapter.updateHtml(rule_id, currentBook, html);
		dbAdapter.closeDataBase();
	}
	/**
	 * Handles click on cancel button
	 * @param v
	 */
	public void onCancelClicked(View v){
		Intent intent = new Intent();
		setResult(RESULT_CODE_CANCEL, intent);
		finish();
	}
	
	public void redClicked(View v){
			color = "red";
			v.setEnabled(false);
			yellow.setEnabled(true);
			blue.setEnabled(true);
			clear.setEnabled(true);
	}
	
	public void blueClicked(View v){
			color = "blue";
			v.setEnabled(false);
			yellow.setEnabled(true);
			red.setEnabled(true);
			clear.setEnabled(true);
	}
	
	public void yellowClicked(View v){
			color = "yellow";
			v.setEnabled(false);
			red.setEnabled(true);
			blue.setEnabled(true);
			clear.setEnabled(true);		
	}
	/**
	 * Clear can only be chosen while normal is enabled, that is, while the underlined style is
	 * active; otherwise the click is ignored.
	 */
	public void clearClicked(View v){
		if(normal.isEnabled()){
			color = "clear";
			v.setEnabled(false);
			yellow.setEnabled(true);
			blue.setEnabled(true);
			red.setEnabled(true);
		}
	}
	
	/**
	 * The plain style can only be chosen while clear is enabled, that is, while another colour is
	 * selected, so these handlers keep clear and plain apart.
	 */
	public void normalClicked(View v){
		if(clear.isEnabled()){
			under = false;
			normal.setEnabled(false);
			underline.setEnabled(true);
		}
	}
	
	/**
	 * Underline is always allowed and re-enables normal, which in turn makes clear selectable
	 * again.
	 */
	public void underClicked(View v){
		under = true;
		underline.setEnabled(false);
		normal.setEnabled(true);
	}
	
	/**
    *
    * @return screen orientation
    */
   public int getScreenOrientation() {
       // Compares the default display's width and height: equal gives square, narrower than tall
       // gives portrait, and anything else gives landscape.
       Display display = getWindowManager().getDefaultDisplay();
       int orientation = Configuration.ORIENTATION_UNDEFINED;
       if (display.getWidth() == display.getHeight()) {
           orientation = Configuration.ORIENTATION_SQUARE;
       } else if (display.getWidth() < display.getHeight()) {
           orientation = Configuration.ORIENTATION_PORTRAIT;
       } else {
           orientation = Configuration.ORIENTATION_LANDSCAPE;
       }
       return orientation;
   }
}
