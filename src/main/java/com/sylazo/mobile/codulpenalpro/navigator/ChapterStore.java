package com.sylazo.mobile.codulpenalpro.navigator;

/**
 * Saved chapter view state pushed onto the navigator's chapter queues.
 */
public class ChapterStore {
	public int bookId;
	public int selStart;
	public int selEnd;
	public int scrollPosition;
	public String searchedWord;
	public String ruleCode;
	
	/**
	 * Argument order differs from field order: scroll position comes second, selection bounds
	 * fifth and sixth.
	 */
	public ChapterStore(int book, int pos, String rule, int sels, int sele, String search) {
		super();
		bookId = book;
		selStart = sels;
		selEnd = sele;
		scrollPosition = pos;
		ruleCode = rule;
		searchedWord = search;
	}
}
