/*
 * Text field that paints its current selection with a light blue background span and changes two
 * context menu actions. Each selection change removes the one shared span and sets it again over
 * the ordered range. Copy puts the selected text on the clipboard with a toast. Other actions go
 * to EditText, and a started selection that grows past its old bounds is widened to
 * space-delimited words.
 */
package com.sylazo.mobile.codulpenalpro.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.Toast;

public class WebTextView extends EditText {
	
	private BackgroundColorSpan span = new BackgroundColorSpan(Color.parseColor("#AED0E6"));
	public InputConnection ic;
	
	public WebTextView(Context context) {
		super(context);
	}
	
	public WebTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WebTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		getText().removeSpan(span);
		// Skips empty selections and the -1 of no selection; a range from 12 to 5 is painted from
		// 5 to 12.
		if(selStart != -1 && selEnd != -1 && selStart != selEnd) {
			getText().setSpan(span, (selStart>selEnd)?selEnd:selStart, (selStart>=selEnd)?selStart:selEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean result;
		if (id == android.R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager)
                    getContext().getSystemService(Context.CLIPBOARD_SERVICE);  
            // Start and end are ordered, as for the highlight, so a backward selection copies too.
            clipboard.setText(getText().toString().substring(Math.min(getSelectionStart(), getSelectionEnd()),
                    Math.max(getSelectionStart(), getSelectionEnd())));
            Toast.makeText(getContext(), "Copied to Clipboard", Toast.LENGTH_SHORT).show();
            result = true;
        } else {
        	int selStart = getSelectionStart();
        	int selEnd = getSelectionEnd();
        	result = super.onTextContextMenuItem(id);
        	// If the new selection reaches past the old one, snap it to whole words
        	if(id == android.R.id.startSelectingText && (selStart < getSelectionStart() || selEnd > getSelectionEnd())) {
        		// The old bounds, read before the action, set the word edges: the start is one
        		// past the last space before selStart, or 0 when there is none.
        		String firstPortion = getText().toString().substring(0, selStart);
        		String secondPortion = getText().toString().substring(selEnd);
        		int startPosition = firstPortion.lastIndexOf(" ") + 1;
        		int endOffset = secondPortion.indexOf(" ");
        		// With no space after the old end the selection runs to the end of the text;
        		// otherwise the tail offset is shifted by selEnd, so a space 3 characters past
        		// selEnd 10 ends it at 13.
        		if (endOffset == -1) {
        			endOffset = getText().toString().length();
        		} else {
        			endOffset += selEnd;
        		}
        		setSelection(startPosition, endOffset);
        	}
        }
        return result;
	}
}
