/*
 * One slide of the slideshow, with an image fetched in the background and drawn at an adjustable
 * opacity. The image URL is built from the slide number and the default locale. Showing the slide
 * while no image is loaded starts an ImageLoaderThread, which fills image or sets loadFailed.
 * Until the image arrives, paintComponent draws a rotating spinner and keeps requesting repaints.
 */
package unnamed;

import com.lorrelia.synchronizer.utils.SynchUtil;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Locale;

import javax.swing.JComponent;

public final class SlideView extends JComponent
{
    private long startTime;
    /**
     * Written by ImageLoaderThread; it stays null after a failed load, so the spinner keeps
     * showing.
     */
    Image image;
    private float alpha;
    final String imageUrl;
    boolean loadFailed;
    
    public SlideView(final int width, final int height, int number) {
        super();
        this.startTime = System.currentTimeMillis();
        this.alpha = 1.0f;
        this.loadFailed = false;
        ++number;
        // The slide number is 1-based and zero-padded to two digits: 0 gives "01", 9 gives "10".
        final String padded = (number >= 10) ? String.valueOf(number) : ("0" + number);
        // String.replace swaps every "www" in the site URL; the locale part is Locale.toString,
        // e.g. en_US.
        this.imageUrl = SynchUtil.getSiteUrl().replace("www", "imgmulti") + "images/premium/slides-synchronizer/slide-synchronizer-" + padded + "-" + Locale.getDefault().toString() + ".jpg";
        this.setBounds(4, 128, width - 4, height - 128);
        this.setVisible(false);
    }
    
    @Override
    public final void setVisible(final boolean aFlag) {
        super.setVisible(aFlag);
        if (aFlag && this.image == null) {
            // Each show while image is still null starts another loader, so a failed or unfinished
            // load is tried again.
            new ImageLoaderThread(this).start();
        }
    }
    
    public final boolean isLoadFailed() {
        return this.loadFailed;
    }
    
    @Override
    protected final void paintComponent(final Graphics graphics) {
        super.paintComponent(graphics);
        // Draws on a copy of the Graphics, so the composite and rotation do not reach the caller;
        // the copy is disposed at the end.
        final Graphics2D graphics2D = (Graphics2D)graphics.create();
        // Alpha is clamped to 0..1 before use.
        graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.min(1.0f, Math.max(0.0f, this.alpha))));
        if (this.image == null) {
            // image still loading: draw a rotating spinner
            final int width = this.getWidth();
            final int height = this.getHeight();
            Image spinner = LoadingSpinner.loadSpinnerImage();
            // Integer steps of 9 degrees per 33 ms, wrapped at 360; e.g. 330 ms elapsed gives 10
            // steps, which is 90 degrees.
            final double angle = Math.toRadians((System.currentTimeMillis() - this.startTime) / 33L * 9L % 360L);
            graphics2D.rotate(angle, width / 2, height / 2);
            graphics2D.drawImage(spinner, (width - spinner.getWidth(null)) / 2, (height - spinner.getHeight(null)) / 2, null);
            graphics2D.rotate(-angle, width / 2, height / 2);
            // Requests another paint, so the spinner keeps turning until the image arrives.
            this.repaint();
        }
        else {
            graphics2D.drawImage(this.image, 0, 0, null);
        }
        graphics2D.dispose();
    }
    
    public final void setAlpha(final float alpha) {
        this.alpha = alpha;
        // A hidden slide stores the alpha without repainting.
        if (this.isVisible()) {
            this.repaint();
        }
    }
    
    public final float getAlpha() {
        return this.alpha;
    }
}
