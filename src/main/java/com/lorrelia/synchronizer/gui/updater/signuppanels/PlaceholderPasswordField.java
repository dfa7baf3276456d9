/*
 * A password field that paints a hint string over itself while it holds no characters and has no
 * focus. Its focus listener requests repaints on focus changes so the hint appears or disappears.
 */
package com.lorrelia.synchronizer.gui.updater.signuppanels;

import java.awt.Graphics;

import javax.swing.JPasswordField;

final class PlaceholderPasswordField extends JPasswordField {
   
    private final String hint;

    public PlaceholderPasswordField(final String hint) {
        this.hint = hint;
        addFocusListener(new PlaceholderPasswordFocusListener(this));
    }

    @Override protected final void paintComponent(final Graphics pG) {
        // The superclass paints into a disposed copy, so changes it makes to the graphics do not
        // carry into the hint drawing.
        Graphics copy = pG.create();
        super.paintComponent(copy);
        copy.dispose();

        if (isEmpty() && !hasFocus()) {
            Graphics g = pG.create();
            g.setFont(getFont());
            g.setColor(getForeground().brighter());

            int h = getHeight();

            int fontHeight = g.getFontMetrics().getHeight();
            int topInset = (h - fontHeight) / 2;
            // The baseline centres the font height in the field and then lifts it 4 pixels. For
            // example, a height of 32 and a font height of 16 give a topInset of 8 and a baseline
            // at 20.
            int top = topInset + fontHeight - 4;
            int left = getMargin().left;

            g.drawString(this.hint, left, top);
            g.dispose();
        }
    }
    
    final boolean isEmpty(){
    	  if (this.getPassword().length == 0)
            return true;
    	  
    	  return false;
    }
}
