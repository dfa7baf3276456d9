/*
 * Paints a classpath image centred in the component and rotated about its own centre. The angle
 * field grows on every paint, and each paint asks for another repaint, so the spin keeps itself
 * going with no timer for as long as the component is shown.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class LoadingSpinner extends JComponent
{
    private BufferedImage image;
    /**
     * Rotation in degrees. It is converted to radians at paint time and advances by 0.1 per paint,
     * so a full turn takes 3600 paints.
     */
    private float angle = 0.1F;

    public LoadingSpinner(  )
    {
        image = loadSpinnerImage();
    }

    /**
     * Reads the image through the class loader. On an IOException it prints the trace and returns
     * null.
     */
    public static BufferedImage loadSpinnerImage()
    {
        String imagePath = "com/lorrelia/synchronizer/gui/resources/synchronizer/ico_loading.png";

        try {
            return ImageIO.read(LoadingSpinner.class.getClassLoader().getResource(imagePath));
        }
        catch ( IOException e ) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D graphics2D = (Graphics2D)graphics;
        Rectangle rectangle = getBounds();
        AffineTransform affineTransform = new AffineTransform();
        affineTransform.setToTranslation(
                (rectangle.width - image.getWidth()) / 2,
                (rectangle.height - image.getHeight()) / 2);
        // The pivot is the image centre, applied after the centring translation, so the image
        // spins in place. For example, a 32-pixel image in a 100 x 100 component is shifted by 34
        // and turned about its point 16,16.
        affineTransform.rotate(Math.toRadians(angle), image.getWidth() / 2, image.getHeight() / 2);
        graphics2D.drawImage(image, affineTransform, this);
        angle += .1f;
        repaint();
    }

}
