/*
 * Paints ThemedButton faces using the colours of the button this UI was built for. The face is
 * filled in the button's background colour, with a 3-pixel strip of its foreground colour along
 * the bottom, and then the standard text and icon are drawn. When pressed, the face is redrawn 3
 * pixels lower. The text is always lifted by 2 pixels.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicButtonUI;

final class ThemedButtonUI extends BasicButtonUI
{
    /**
     * Set at construction. Painting reads this button's size and colours, not those of the
     * component passed in.
     */
    private ThemedButton button;

    ThemedButtonUI( ThemedButton button )
    {
        this.button = button;
    }

    @Override
    public final void update( Graphics graphics, JComponent component )
    {
        AbstractButton button = ( AbstractButton )component;
        
        // The custom face is drawn only when the background is still a look-and-feel default and
        // content filling is on; otherwise the standard update runs.
        if ( component.getBackground() instanceof UIResource && button.isContentAreaFilled() )
        {
            Graphics2D graphics2D = ( Graphics2D )graphics.create();
            Color bottomColor = this.button.foreground;
            Color backgroundColor = this.button.background;
            
            int buttonHeight = this.button.getHeight();
            int buttonWidth = this.button.getWidth();

            graphics2D.setColor( backgroundColor );
            // The face fills all but the bottom 3 rows. For example, a 40-pixel-high button gets
            // 37 rows of background, and rows 37 to 39 get the accent colour.
            graphics2D.fillRect( 0, 0 , buttonWidth, buttonHeight - 3 );

            graphics2D.setColor( bottomColor );
            graphics2D.fillRect( 0, buttonHeight - 3, buttonWidth, 3 ); 
            // Only the copy is disposed; paint then draws on the caller's graphics.
            graphics2D.dispose();

            this.paint( graphics, component );
        } 
        else 
        {
            super.update( graphics, component );
        }
    }

    @Override
    protected final void paintButtonPressed( Graphics graphics, AbstractButton button  )
    {
        // Clears the top 3 rows and shifts drawing down by 3. The face then covers rows 3 to the
        // bottom edge, painting over the accent strip so the button looks pushed in.
        graphics.clearRect( 0, 0, this.button.getWidth(), 3 );
        graphics.translate( 0, 3 );

        int buttonHeight = this.button.getHeight();
        int buttonWidth = this.button.getWidth();
        Color backgroundColor = this.button.background;


        graphics.setColor( backgroundColor );
        graphics.fillRect( 0, 0 , buttonWidth, buttonHeight - 3 );

        super.paintButtonPressed( graphics, button );
    }

    @Override
    protected final void paintText( Graphics graphics, AbstractButton button, Rectangle textRectangle, String text )
    {
        // Lifts the text rectangle by 2 pixels, in place, before the standard text painting.
        textRectangle.y -= 2;
        super.paintText( graphics, button, textRectangle, text );
    }
}
