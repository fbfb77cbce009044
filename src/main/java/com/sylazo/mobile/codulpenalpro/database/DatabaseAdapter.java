/*
 * Wraps a SQLite database of books, rules, search history, bookmarks and notes that DatabaseLoader
 * prepares in the app's files directory. The constructor asks the loader to create the database,
 * openDataBase must then be called before any query, and closeDataBase releases it. Rules belong
 * to a book through their chapter_id column, while bookmarks and notes use book_id. A Cursor that
 * is returned and not null is left for the caller to close. Methods returning a String read the
 * first column of the first row and close their own cursor.
 */
package com.sylazo.mobile.codulpenalpro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;

public class DatabaseAdapter {

	// Used for copying the database in the internal memory and for connecting with
	// the application
	private final String DB_PATH ;

	// The name of database
	private final String DB_NAME = "books";

	// Reference to database loader
	private DatabaseLoader loader;

	// Reference to database
	private SQLiteDatabase myDataBase;

	// Reference to application context
	private Context context;

	/**
	 * Public constructor of DatabaseAdapter class used for copying the
	 * database in the internal memory, if it is not yet there
	 * 
	 * @param ctxt
	 *            application context
	 */
	public DatabaseAdapter(Context ctxt) {
		this.context = ctxt;
		this.DB_PATH = ctxt.getFilesDir().getPath() + "/";
		loader = new DatabaseLoader(context, DB_NAME, DB_PATH);
		try {
			// A failed copy is only printed; the adapter is still constructed.
			loader.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void openDataBase() {
		// Query methods all use myDataBase, which stays null until this runs.
		myDataBase = loader.openDataBase();
	}

	public void closeDataBase() {
		myDataBase.close();
	}
	
	public ArrayList<String> getBooksTitle(){
		// This returns null, not an empty list, when the books table has no rows.
		ArrayList<String> books = null;
		ArrayList<String> titles = new ArrayList<String>();
		// No ORDER BY is given, so the titles come in whatever order SQLite returns the rows.
		Cursor cursor = myDataBase.query("books", new String[]{"title"}, null,null,null,null,null);
		if (cursor.moveToFirst()) {
			do {
				titles.add(cursor.getString(0));
			} while (cursor.moveToNext());

			books = titles;
		}
		cursor.close();
		return books;
	}

	/**
	 * Lists one book's rules in page order; the rule_code column is what getRuleHtml and
	 * insertBookmark take as input.
	 */
	public Cursor getRulesTitle(int bookid) {
		Cursor cursor = myDataBase.rawQuery("SELECT _id"
				+ ",rule_code,"
				+ "title from rules"
				+ " where chapter_id=" + bookid
				+ " order by page_no;", null);
		return cursor;
	}
	

	/**
	 * The code is bound as a parameter, and chapter_id tells apart the same code in different
	 * books.
	 */
	public Cursor getRuleHtml(String rule_code, int book_id) {
		Cursor cursor = myDataBase
				.rawQuery("SELECT _id,"
						+ "title,html,page_no FROM rules WHERE rule_code=?"
						+ " and chapter_id"
						+ "=" + book_id + ";", new String[] { String.valueOf(rule_code) });
		return cursor;
	}

	/**
	 * Also returns rule_code, so a caller paging by number can show which rule it landed on.
	 */
	public Cursor getRuleHtmlbyPage(int page_no, int book_id) {
		Cursor cursor = myDataBase
				.rawQuery("SELECT _id,"
						+ "title,html,page_no,rule_code FROM rules WHERE page_no="
						+ page_no + " and chapter_id"
						+ "=" + book_id + ";",null);
		return cursor;
	}
	
	
	public String getBookName(int book_id){
		String name;
		
		// An unknown id leaves the cursor empty, and getString then throws.
		Cursor c = myDataBase.rawQuery("SELECT title from books where _id="+book_id+";",null);
		c.moveToFirst();
		name = c.getString(0);
		c.close();
		return name;
	}


	
	/**
	 * A rule matches when its code equals the text exactly or its title or HTML contains it. For
	 * example, "12" becomes "%12%", so any rule with "12" in its body is returned too.
	 */
	public Cursor getSearchResult(int chapter_id,String text){
		String query = "SELECT rule_code,title"
				+ ",html FROM rules"
				+ " WHERE chapter_id=" + chapter_id
				+ " and (rule_code=? or "
				+ "title LIKE ? or "
				+ "html LIKE ?)";
		String pattern = "%" + text + "%";
		Cursor c = myDataBase.rawQuery(query, new String[] { String.valueOf(text), pattern, pattern });
		
		return c;
	}

	/* Standard Search Operations */

	public long insertHistory(String searchText, int chapter_id, String date) {

		// The new id is one past the current maximum. MAX without GROUP BY always yields one row,
		// so the -1 branch of getMaxIdSearches is not reached through it.
		ContentValues initialValues = new ContentValues();
		initialValues.put("_id",
				getMaxIdSearches() + 1);
		initialValues.put("query", searchText);
		initialValues.put("chapter_id", chapter_id);
		initialValues.put("date", date);
		return myDataBase.insert("searches", null, initialValues);
	}

	public boolean insertBookmark(int book_id, String rule_code) {
		boolean result = false;
		// Resolves the rule's internal id from its code within the book; an unknown code leaves
		// the cursor empty, and getInt then throws.
		Cursor c = myDataBase.rawQuery("Select _id from rules"
										+" where rule_code=?"
										+" and chapter_id="+book_id+";", new String[] { String.valueOf(rule_code) });
		
		c.moveToFirst();
		int rule_id=c.getInt(0);
		c.close();
		
		int nextID=0;
		c = myDataBase.rawQuery("Select MAX(_id) from bookmarks ;", null);
		if(c !=null && c.moveToFirst()){
			nextID = c.getInt(0)+1;
		}
		c.close();
		// The count prevents duplicates: a row is inserted, and true returned, only when this rule
		// is not yet bookmarked in this book. With a current maximum id of 4, the new bookmark
		// gets 5.
		c = myDataBase.rawQuery("Select count(*) from bookmarks where rule_id="+rule_id+" and book_id="+book_id+";", null);
		c.moveToFirst();

		if(c.getInt(0)<=0){
			ContentValues initialValues = new ContentValues();
			initialValues.put("_id", nextID);
			initialValues.put("rule_id",rule_id);
			initialValues.put("book_id", book_id);
			myDataBase.insert("bookmarks", null,initialValues);
			result=true;
		}
		c.close();
		return result;
	}	

	public void deleteHistory(int book_id) {
		myDataBase.delete("searches", "chapter_id="
				+ book_id, null);
	}

	public int getMaxIdSearches() {
		int retId;
		String sqlQuery = "SELECT MAX(_id) FROM searches;";
		Cursor c = myDataBase.rawQuery(sqlQuery, null);
		if (c.moveToFirst() == false) {
			retId = -1;
		} else {
			retId = c.getInt(0);
			c.close();
		}
		return retId;
	}
	
	/**
	 * Returns all the researches made in a specific book 
	 * 
	 * @param book_id id of book
	 * @return all researches made, or null if there are none
	 */
	public Cursor getHistory(int book_id) {
		// Newest searches come first, since each insert takes the next higher id.
		Cursor cursor = myDataBase.rawQuery("SELECT _id,"
												+"query,"
												+"date FROM "
												+"searches WHERE "
												+"chapter_id="
												+book_id+" order by _id DESC",null);
		if (cursor.moveToFirst() == false) {
			cursor.close();
			cursor = null;
		}
		return cursor;

	}

	/* Bookmarks */
	public Cursor getBookmarks(int book_id) {
		// Joins bookmarks to rules so that each entry carries the rule's code and title, sorted by
		// code.
		return myDataBase
				.rawQuery("select r.rule_code,r.title,"
						+"b.rule_id from rules as r, bookmarks as b where r._id=b.rule_id"
						+ " and b.book_id="
						+ book_id + " order by r.rule_code;",
						null);
	}

	public void deleteBookmark(int typeBook, int id) {
		// id is matched against rule_id, not the bookmark's own _id, so this removes the bookmark
		// of one rule in one book.
		myDataBase.delete("bookmarks", "rule_id=" + id
				+ " and book_id=" + typeBook, null);
	}

	/**
	 * Deletes all bookmarks in a specific book
	 * 
	 * @param book_id
	 *            id of book
	 */
	public void deleteAllBookmarks(int book_id) {
		myDataBase.delete("bookmarks", "book_id=" + book_id, null);
	}
	
	public void updateHtml(int id,int book_id,String html){
		ContentValues initialValues = new ContentValues();
		initialValues.put("html", html);
		myDataBase.update("rules", initialValues, "_id"
				+ "=" + id + " and chapter_id="+book_id, null);
	}
	
	/* Notes */
	
	public void insertNote(int _id, int rule_id, String note, int book_id,
			String date, String url) {
		// The id comes from the caller rather than being generated here. The url argument is
		// stored in the style column, which getNoteUrl reads back.
		ContentValues initialValues = new ContentValues();
		initialValues.put("_id", _id);
		initialValues.put("rule_id", rule_id);
		initialValues.put("note", note);
		initialValues.put("book_id", book_id);
		initialValues.put("date", date);
		initialValues.put("style", url);
		myDataBase.insert("notes", null, initialValues);
	}

	public int getMaxIdNote() {
		int retId;
		String sqlQuery = "SELECT MAX(_id) FROM notes";
		Cursor c = myDataBase.rawQuery(sqlQuery, null);
		if (c.moveToFirst() == false) {
			retId = -1;
		} else {
			retId = c.getInt(0);
			c.close();
		}
		return retId;
	}
	
	public void deleteNote(int type_book, int rule_id, int id_note) {
		String query = "book_id=" + type_book + " and "
				+ "rule_id=" + rule_id + " and "
				+ "_id=" + id_note;
		myDataBase.delete("notes", query, null);

	}
	
	/**
	 * Matches on rule and note id only, without book_id, and rewrites both the text and the style.
	 */
	public void updateNoteText(String note, int rule_id, int id_note,
			String style) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("note", note);
		contentValues.put("style", style);
		String query = "rule_id=" + rule_id + " and "
				+ "_id=" + id_note;
		myDataBase.update("notes", contentValues, query, null);
	}
	
	/**
	 * A null searchWord lists every note of the book; otherwise only notes containing the word are
	 * returned, with the word bound as a parameter.
	 */
	public Cursor getNotes(int book_id, String searchWord) {
		if (searchWord == null)
			return myDataBase.rawQuery("select _id,rule_id,"+
					"note,book_id,date"+
					" from notes where book_id=" + book_id
							+ " order by rule_id;", null);

		else
			return myDataBase.rawQuery("select _id,rule_id,"+
					"note,book_id,"+
					"date from notes where book_id=" + book_id
							+ " and note LIKE ?"
							+ " order by rule_id;", new String[] { "%" + searchWord + "%" });
	}
	
	/**
	 * Gets rule_code and title of a rule by its id
	 * 
	 * @param rule_id
	 *            id of rule
	 * @param book_id
	 *            id of book
	 * @return Cursor
	 */

	public Cursor getSingleRule(int rule_id, int book_id) {
		String query = "select rule_code,title from rules where chapter_id="
				+ book_id + " and _id=" + rule_id + ";";
		return myDataBase.rawQuery(query, null);
	}
	
	/**
	 * Unlike the three-argument overload, this deletes by note id alone, whatever its book or
	 * rule.
	 */
	public void deleteNote(int id_note) {
		
		String query = "_id=" + id_note;
		myDataBase.delete("notes", query, null);
	}

	public void deleteAllNotes(int book_id) {
		String query = "book_id=" + book_id;
		myDataBase.delete("notes", query, null);
	}
	
	public String getHtmlById(int id){
		String html;
		Cursor c = myDataBase.rawQuery("select html from rules where _id="+id+";", null);
		c.moveToFirst();
		html = c.getString(0);
		c.close();
		return html;
	}
	
	public String getNoteTitleById(int id){
		String title;
		Cursor c = myDataBase.rawQuery("select note from notes where _id="+id+";", null);
		c.moveToFirst();
		title = c.getString(0);
		c.close();
		return title;
	}
	
	public Cursor getNote(int id){
		
		// Returns every column of the note, including style.
		Cursor c = myDataBase.rawQuery("select * from notes where _id="+id+";", null);
		return c;
	}
	
	public String getNoteTitle(int id){
		String note;
		// Same query as getNoteTitleById; a missing id makes getString throw.
		Cursor c = myDataBase.rawQuery("select note from notes where _id="+id+";", null);
		c.moveToFirst();
		note = c.getString(0);
		c.close();
		return note;
	}
	
	public String getNoteUrl(int id){
		String url;
		Cursor c = myDataBase.rawQuery("select style from notes where _id="+id+";", null);
		c.moveToFirst();
		url = c.getString(0);
		c.close();
		return url;	
	}
}
