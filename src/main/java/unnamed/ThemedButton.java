/*
 * A flat two-tone button. The constructor stores a face colour and an accent colour in
 * package-visible fields, and ThemedButtonUI reads those fields to paint the face and a 3-pixel
 * bottom strip. setEnabled swaps both fields to one grey while disabled and restores the
 * constructor colours when enabled again. The text colour is set to white at construction.
 */
package unnamed;

import com.lorrelia.synchronizer.utils.SynchUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingConstants;

public class ThemedButton  extends JButton
{

    private Color enabledForeground;
    private Color enabledBackground;
    /**
     * Package-visible so ThemedButtonUI can read the current colours. These are separate from the
     * Swing foreground and background properties; foreground here is the bottom-strip colour.
     */
    Color foreground;
    Color background;
    /**
     * One font shared by every instance, built once when the class loads.
     */
    private static Font buttonFont = new Font( SynchUtil.semiboldFontName, Font.PLAIN, 16 );

    public ThemedButton(String text, Color foreground, Color background) 
    {
        super(text);
        this.foreground = foreground;
        this.background = background;
        this.enabledForeground = foreground;
        this.enabledBackground = background;
        setFont( buttonFont );
        setForeground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder());
        setMargin( new Insets( 13, 16, 16, 16 ));
        setUI(new ThemedButtonUI(this));
        setVerticalTextPosition(SwingConstants.CENTER);
    }

    public ThemedButton(String text) 
    {
        // The text-only form uses a default colour pair and pads the preferred size by 64 pixels
        // in width and 21 in height over the size computed for the text.
        this(text, Color.decode("0x009EB3"), Color.decode("0x00BDD6"));
        setBorderPainted( false );
        setBorder( null );
        setPreferredSize( new Dimension( ( int )( getPreferredSize().getWidth() + 64 ), 
                ( int )( getPreferredSize().getHeight() + 18 + 3 ) ) );
    }

    @Override
    public void setEnabled(boolean enabled) 
    {
        if ( enabled == false ) {
            background = Color.decode("#d3d3d3" );
            foreground = Color.decode("#d3d3d3" );
        } else {
            background = enabledBackground;
            foreground = enabledForeground;
        }
        super.setEnabled(enabled);
    }

    @Override
    protected void paintComponent( Graphics graphics )
    {
        // Clears the whole area to the graphics background colour before normal button painting.
        graphics.clearRect( 0, 0, getWidth(), getHeight() );
        super.paintComponent(graphics);
    }
}
