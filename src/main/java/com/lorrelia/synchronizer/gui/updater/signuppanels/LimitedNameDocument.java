/*
 * Plain text document capped at 12 characters that, while holding panel.lock, re-runs the panel's
 * validateNick and refreshNickStatus on panel.nickField's text after every removal and after any
 * insertion that changes that text's length.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class LimitedNameDocument extends PlainDocument{
	private TemporaryNickPanel panel;
	private final int maxLength = 12;
	LimitedNameDocument(TemporaryNickPanel panel){
	    this.panel = panel;
	}
	
	@Override
	public final void remove(int offs, int len) throws BadLocationException{		
		synchronized(this.panel.lock){
			super.remove(offs,len);
			this.panel.validateNick(this.panel,panel.nickField.getText());
			this.panel.refreshNickStatus(this.panel, panel.nickField.getText());
		}
	}
	
	@Override
	public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException{
		synchronized(this.panel.lock){
		    if(str != null) {
		    	    String before = panel.nickField.getText();
		    	    // Example: with 10 characters present, pasting 'abcd' gives allowed 14 and
		    	    // excess 2, so only 'ab' is inserted.
		    	    int allowed = getLength() + str.length();
		        if(allowed <= maxLength)
		            super.insertString(offs, str, a);
		        else{
		        	    int excess = allowed - maxLength;
		        	    str = str.substring(0, str.length() - excess);
		            super.insertString(offs, str, a);
		        }
		        String now = panel.nickField.getText();
		        
		        // An insert into a full field is cut to nothing, which leaves the length unchanged
		        // and so triggers no revalidation.
		        if(before.length() != now.length()){
		        		this.panel.validateNick(panel,now);
					this.panel.refreshNickStatus(this.panel, now);
		        }
		    }
		}
	}
	
}
