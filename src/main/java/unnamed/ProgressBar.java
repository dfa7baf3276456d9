/*
 * Draws a horizontal bar in one of two modes. While not running, it fills a rounded bar in
 * proportion to progress (0 to 1) and writes the percentage over it. After start, it draws a
 * 20-pixel block that sweeps back and forth, moving progress by 0.001 on each paint and calling
 * repaint itself so the sweep keeps moving. setProgress clamps its input and repaints, and nothing
 * here switches running back off.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

public final class ProgressBar extends JComponent 
{

    /**
     * A fraction from 0 to 1. When not running it is the filled share of the width and the printed
     * percentage; when running it is the block's position along the sweep.
     */
    private float progress;
    private boolean running;
    /**
     * Sweep direction in running mode; true while the block moves right.
     */
    private boolean forward;
    
    public ProgressBar() 
    {
        progress = 0.0F;
        running = false;
        forward = true;
        setForeground( Color.decode("#00bfd8") );
        setBackground( Color.decode("#bddee3") );
    }
    
    public final void start()
    {
        running = true;
        repaint();
    }

    @Override
    protected final void paintComponent(Graphics graphics) 
    {
        Color usedForeground = getForeground();
        Color usedBackground = getBackground();
        // Works on a copy of the graphics so the hints and paint set here stay off the caller's
        // graphics; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D)graphics.create();
        
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        
        // Nearest-neighbour interpolation is chosen only when the default screen is 16-bit; every
        // other pixel depth gets bilinear.
        if ( GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().
                getColorModel().getPixelSize() != 16 )
            g2d.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
        else
            g2d.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR );
        
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        
        g2d.setColor( Color.decode("#cbcbcb") );
        g2d.fillRect( 0, 0, getWidth(), getHeight() );
        g2d.setColor( Color.decode("0xb5bbbb"));
        
        Paint oldPaint = g2d.getPaint();
        
        Color newColor = Color.decode( "#00d1ed" );
        // A vertical gradient from the bottom edge to the top, used by both modes for the bar
        // fill.
        g2d.setPaint( new GradientPaint( 0.0F, getHeight(), newColor, 0.0F, 0.0F, usedBackground, false ) );
        
        // The insets are all zero, so the bar uses the full component height.
        Insets insets = new Insets( 0, 0, 0, 0 );
        int barHeight = getHeight() - insets.bottom - insets.top;
        
        if ( running == true )
        {
            // Adding 20 to the left inset and then subtracting 20 keeps the 20-pixel block inside
            // the width. With width 260 and progress 0.5, x = 20 + 120 - 20 = 120. At progress 1
            // the block ends at the right edge, and at 0 it starts at x 0.
            insets.left += 20;
            g2d.fillRoundRect( insets.left + (int)((getWidth() - insets.left - insets.right) * progress) - 20, insets.top,
                    20, barHeight, 5, 5 );
            // Reverses once progress reaches 1, then steps down until progress is at or below 0,
            // which sets forward true again. At 0.001 per paint, each direction takes about 1000
            // paints.
            if ( ( progress >= 1.0F ) || ( forward == false ) )
            {
                progress -= 0.001;
                forward = progress <= 0.0F;
            } 
            else 
                progress += 0.001;
            
            Thread.yield();
            // Repainting from inside paint keeps the sweep animating without a timer.
            repaint();
        } 
        else 
        {
            // The filled width is progress times the full width; for example, 0.25 of 250 pixels
            // gives 62.
            g2d.fillRoundRect(insets.left, insets.top, (int) ((getWidth() - insets.left - insets.right) * progress),
                    barHeight, 5, 5);

            // The percentage is truncated, so 0.999 shows 99%.
            String text = String.valueOf((int) (progress * 100)) + "%";
            int x = insets.left + 15;
            int y = getHeight() / 2;

            // The font size is 60% of the bar height, e.g. 18 points on a 30-pixel bar.
            Font font = new Font( "SansSerif", Font.BOLD, (int) (getHeight() * 0.6f));
            Color color = usedForeground;

            // Vertically center the text around y
            int textY = (int) (y - font.getStringBounds( text, g2d.getFontRenderContext() ).getHeight() / 2.0);
            Color oldColor = g2d.getColor();
            Font oldFont = g2d.getFont();
            if ( color != null )
                g2d.setColor( color );
            g2d.setFont( font );

            Font usedFont = g2d.getFont();
            text.replaceAll( "\r\n", "\n" );
            // Ascent is line height minus descent, measured on a fixed sample string. Adding it to
            // textY places the baseline that far below the computed top.
            LineMetrics lineMetrics = usedFont.getLineMetrics( "\u00c1p",
                    new FontRenderContext( new AffineTransform(), true, false ) );
            float descent = lineMetrics.getDescent();
            float ascent = lineMetrics.getHeight() - descent;

            // Speed-oriented hints replace the quality hints just before the text is drawn, with
            // text antialiasing left on.
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
            g2d.drawString( text, x, textY + ascent );

            // Restores the saved colour, font and paint on the copy before it is disposed.
            g2d.setColor( oldColor );
            g2d.setFont( oldFont );
            g2d.setPaint( oldPaint );
        }
        g2d.dispose();
    }
    
    public final void setProgress(float progress) 
    {
        // Clamps to 0..1, so -0.5 becomes 0 and 1.7 becomes 1.
        this.progress = Math.min( 1.0F, Math.max( 0.0F, progress ) );
        repaint();
    }

    public final float getProgress() 
    {
        return progress;
    }
    
}
