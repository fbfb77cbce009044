/*
 * Keeps one shared, eagerly created instance holding navigation state for two tracks, bank and
 * local, each with an Intent queue and a ChapterStore queue, plus three-slot scroll and search
 * arrays for notes.
 */
package com.sylazo.mobile.codulpenalpro.navigator;

import android.content.Intent;

import java.util.LinkedList;

public class ActivityNavigator {
	
	private static final ActivityNavigator instance = new ActivityNavigator();
	
	public LinkedList<Intent> bankQueue = new LinkedList<Intent>();
	public LinkedList<Intent> localQueue = new LinkedList<Intent>();
	
	public LinkedList<ChapterStore> bankChapterQueue = new LinkedList<ChapterStore>();
	public LinkedList<ChapterStore> localChapterQueue = new LinkedList<ChapterStore>();
	
	
	public int[] scrollsForNotes = new int[3];
	public String[] searchForNotes =  new String[3];
	
	private ActivityNavigator() {
	}
	
	public static ActivityNavigator getInstance() {
		return instance;
	}
	
	/**
	 * Empties both bank queues together, so neither keeps entries left from an earlier task.
	 */
	public void clearBankTask() {
		bankQueue.clear();
		bankChapterQueue.clear();
	}
	
	public void clearLocalTask() {
		localQueue.clear();
		localChapterQueue.clear();
	}
}
