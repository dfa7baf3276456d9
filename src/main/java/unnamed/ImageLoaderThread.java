package unnamed;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Reads a slide's image from its URL. It scales the image to the slide width, and height -1 keeps
 * the aspect ratio.
 */
final class ImageLoaderThread extends Thread
{
    private SlideView slide;
    
    ImageLoaderThread(final SlideView slide) {
        super();
        this.slide = slide;
    }
    
    @Override
    public final void run() {
        try {
            final BufferedImage image = ImageIO.read(new URL(this.slide.imageUrl));
            if (image == null) {
                // no image reader knows the data, e.g. an error page
                throw new IOException("Not an image: " + this.slide.imageUrl);
            }
            this.slide.image = image.getScaledInstance(this.slide.getWidth(), -1, Image.SCALE_SMOOTH);
        }
        catch (MalformedURLException ex) {
            ex.printStackTrace();
            this.slide.loadFailed = true;
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
            this.slide.loadFailed = true;
        }
        System.out.println("SynchronizerMegaTip.loadImg().new Thread() {...}.run()" + this.slide.imageUrl + "end");
    }
}
