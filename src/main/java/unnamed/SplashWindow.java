/*
 * Builds and shows a splash frame centred on the default screen. It holds a composed splash image
 * (background, logo and a locale-specific name image), a status label, and a progress bar that
 * stays hidden until the first progress value arrives. The constructor does all of this and ends
 * by making the frame visible, so setStatus, setProgress and resetProgress are for later updates.
 * The static size fields feed the image build and are then overwritten with the finished image's
 * size.
 */
package unnamed;

import com.lorrelia.synchronizer.utils.SynchUtil;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class SplashWindow extends JFrame
{

    /**
     * Shared by every instance. The translucent path of createSplashImage reads these as its
     * canvas size, and the constructor then overwrites them with the resulting image's size, so a
     * later instance starts from the previous one's values.
     */
    private static int splashWidth = 630;
    private static int splashHeight = 357;

    private JLabel statusLabel;
    private final ProgressBar progressBar;

    public SplashWindow()
    {
        // Closing the splash exits the whole application.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        try {
            String iconPath = "com/lorrelia/synchronizer/gui/resources/splashscreen/mj-mini-logo.png";
            BufferedImage icon = ImageIO.read(getClass().getClassLoader().getResource(iconPath));
            // When the OS name contains "mac", the dock icon is set through a platform class found
            // by reflection, so this compiles and runs where that class is absent. Any failure in
            // this block, including a missing icon resource, is printed and ignored, leaving the
            // frame without an icon.
            if (System.getProperty("os.name").toLowerCase().contains("mac")) {
                ClassLoader classLoader = getClass().getClassLoader();
                Class<?> applicationClass = classLoader.loadClass("com.apple.eawt.Application");
                Method getApplicationMethod = applicationClass.getMethod("getApplication");

                Object applicationInstance = getApplicationMethod.invoke(classLoader);

                Class<?> applicationInstanceClass = applicationInstance.getClass();
                Method setDockIconImageMethod = applicationInstanceClass.getDeclaredMethod("setDockIconImage", Image.class);

                setDockIconImageMethod.invoke(applicationInstance, icon);
            }
            else {
                setIconImage(icon);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        String title = SynchUtil.getResourceBundle().getString("brand");

        // The name image suffix comes from the default locale's string form; for example, en_US
        // gives "_en_US.png".
        BufferedImage splashImage = createSplashImage("_" + Locale.getDefault() + ".png");

        // The frame size follows the composed image, replacing the starting 630 x 357.
        splashWidth = splashImage.getWidth();
        splashHeight = splashImage.getHeight();


        DisplayMode displayMode = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode();
        // Centres the frame on the default screen's display mode. A 630 x 357 splash on 1920 x
        // 1080 gets x = 960 - 315 = 645 and y = 540 - 178 = 362.
        setBounds( displayMode.getWidth() / 2 - splashWidth / 2, displayMode.getHeight() / 2 - splashHeight / 2,
                splashWidth, splashHeight );

        // Centres the 250-pixel bar horizontally; a 630-pixel-wide frame gives x = 190. The bar
        // sits at y 265 and is 30 pixels high.
        int progressX = (splashWidth - 250 ) / 2;

        // Adding progress bar
        progressBar = new ProgressBar();
        progressBar.setBounds(progressX, 265, 250, 30);
        // The bar stays hidden until setProgress first runs.
        progressBar.setVisible( false );
        add( progressBar );

        // Adding icon
        ImageIcon imageIcon = new ImageIcon( splashImage );
        JLabel imageLabel = new JLabel( imageIcon );

        // Adding initializing text
        String initializingText = SynchUtil.getResourceBundle().getString( "initializing" );

        statusLabel = new JLabel();
        statusLabel.setForeground( Color.WHITE );

        Graphics graphics = statusLabel.getGraphics();

        if (graphics instanceof Graphics2D) {
            Graphics2D labelGraphics2D = (Graphics2D) graphics;
            labelGraphics2D.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            labelGraphics2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            labelGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
            labelGraphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            labelGraphics2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            labelGraphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            labelGraphics2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        }

        this.getContentPane().add( statusLabel );

        // This call has to come after statusLabel exists, and after setBounds, because setStatus
        // centres the text on the frame width.
        setStatus( initializingText );
        getContentPane().add(imageLabel);

        SynchUtil.configureTranslucency(this);

        this.setAlwaysOnTop(true);
        this.requestFocus();

        setTitle(title);
        setVisible(true);
    }

    /**
     * Measures the text in a 16-point bold font with an identity transform to centre it
     * horizontally. In a 630-pixel frame, a 200-pixel string starts at x = 215 plus 2, and its top
     * sits at the measured height plus 224. The label spans the full frame width from that x, with
     * 3 pixels of extra height.
     */
    public final void setStatus( String status ) 
    {
        Font font = new Font( "DejaVu Sans", Font.BOLD, 16 );
        Rectangle2D bounds = font.getStringBounds( status, new FontRenderContext( new AffineTransform(), true, false ) );
        int x = ( int )( getWidth() - bounds.getWidth() ) / 2;
        int fontHeight = (int)bounds.getHeight();
        statusLabel.setBounds( x + 2  , fontHeight + 205 + 19, getWidth(), (int)bounds.getHeight() + 3 );
        statusLabel.setFont( font );
        statusLabel.setText( status );
    }

    /**
     * Draws the background, the logo centred near the top, and the localized name below the logo.
     * Returns null if the background cannot be read.
     */
    private BufferedImage createSplashImage( String extension )
    {
        URL background = SplashWindow.class.getClassLoader().getResource(
                "com/lorrelia/synchronizer/gui/resources/splashscreen/corpo.png" );
        URL logo = SplashWindow.class.getClassLoader().getResource(
                "com/lorrelia/synchronizer/gui/resources/splashscreen/mj-mini-logo.png" );

        try {
            // This canvas is splashWidth by splashHeight as they stand before the constructor
            // overwrites them. It is cleared to fully transparent pixels so that areas the images
            // leave uncovered stay see-through.
            if ( SynchUtil.isTranslucencyCapable(this) )
            {
                BufferedImage splashImage = GraphicsEnvironment.getLocalGraphicsEnvironment()
                        .getDefaultScreenDevice().getDefaultConfiguration()
                        .createCompatibleImage( splashWidth, splashHeight, Transparency.TRANSLUCENT );

                Graphics splashImageGraphics = splashImage.createGraphics();

                splashImageGraphics.setColor(new Color(0, 0, 0, 0));
                splashImageGraphics.fillRect(0, 0, splashWidth, splashHeight);
                splashImageGraphics.drawImage( ImageIO.read(background), 0, 0, null );

                try {
                    BufferedImage logoImage = ImageIO.read(logo);
                    // The logo is centred horizontally, 30 pixels from the top. The name image
                    // goes 40 pixels below the top plus the logo height, so a 100-pixel logo puts
                    // the name at y 140.
                    splashImageGraphics.drawImage(logoImage, splashWidth / 2 - logoImage.getWidth() / 2, 30, null);

                    // Reuses the logo variable to hold the URL of the locale-specific name image.
                    logo = SplashWindow.class.getClassLoader().getResource(
                            "com/lorrelia/synchronizer/gui/resources/splashscreen/splashName" + extension);

                    BufferedImage splashNameImage = ImageIO.read(logo);
                    splashImageGraphics.drawImage( splashNameImage, splashWidth / 2 - splashNameImage.getWidth() / 2, 40 +
                            logoImage.getHeight()  , null );
                } catch (Throwable t) {
                    // If the logo or name image is missing or unreadable, the error is printed and
                    // the image is returned with whatever was already drawn.
                    t.printStackTrace();
                }


                splashImageGraphics.dispose();
                return splashImage;
            }
            else
            {
                BufferedImage backgroundImage = ImageIO.read(background);
                // The opaque path uses the background's own size with BITMASK transparency. As on
                // the translucent path, a missing logo or name leaves the splash without them.
                BufferedImage image = GraphicsEnvironment.getLocalGraphicsEnvironment().
                        getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage( backgroundImage.getWidth(),
                                backgroundImage.getHeight(), Transparency.BITMASK);
                Graphics graphics = image.getGraphics();
                graphics.drawImage( backgroundImage, 0, 0, null );

                try {
                    BufferedImage logoImage = ImageIO.read( logo );
                    // The logo is centred on the background width, 24 pixels from the top. The
                    // name below is centred on splashWidth and placed 40 pixels plus the logo
                    // height down, as on the translucent path.
                    graphics.drawImage(logoImage, backgroundImage.getWidth() / 2 - logoImage.getWidth() / 2, 24, null);

                    logo = SplashWindow.class.getClassLoader().getResource(
                            "com/lorrelia/synchronizer/gui/resources/splashscreen/splashName" + extension );
                    BufferedImage splashNameImage = ImageIO.read( logo );
                    graphics.drawImage( splashNameImage, splashWidth / 2 - splashNameImage.getWidth() / 2, 40 + logoImage.getHeight(), null );
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                graphics.dispose();
                return image;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Passes the value to the bar, which clamps it, and shows the bar on the first call after
     * construction or after resetProgress.
     */
    public final void setProgress( float progress )
    {
        progressBar.setProgress(progress);
        if ( progressBar.isVisible() == false ) {
            progressBar.setVisible( true );
        }

    }

    /**
     * Hides the bar and returns it to 0, so the next setProgress shows it again starting from that
     * value.
     */
    public final void resetProgress()
    {
        progressBar.setVisible( false );
        progressBar.setProgress( 0.0F );
    }

}
