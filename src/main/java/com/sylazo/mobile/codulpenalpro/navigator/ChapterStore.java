/*
 * Plain record of one saved chapter view (book id, scroll position, selection bounds, searched
 * word and rule code), whose constructor takes scroll and rule code before the selection.
 */
package com.sylazo.mobile.codulpenalpro.navigator;

public class ChapterStore {
	public int bookId;
	public int selStart;
	public int selEnd;
	public int scrollPosition;
	public String searchedWord;
	public String ruleCode;
	
	public ChapterStore(int bookId, int scrollPosition, String ruleCode, int selStart, int selEnd, String searchedWord) {
		super();
		this.bookId = bookId;
		this.selStart = selStart;
		this.selEnd = selEnd;
		this.scrollPosition = scrollPosition;
		this.ruleCode = ruleCode;
		this.searchedWord = searchedWord;
	}
}
