/*
 * Cycles the main frame's slides with crossfades. It polls the frame's ready flag every 50 ms and
 * shows slide 0. Then, until the frame's stopped flag is set, it waits 10 s per slide and fades to
 * the next one in 79 steps of 16 ms. A slide whose image failed to load is removed from the shared
 * list during the fade, and slide 0 takes its place.
 */
package unnamed;

final class SlideshowThread extends Thread
{
    private MainFrame window;
    
    SlideshowThread(final MainFrame window) {
        super();
        this.window = window;
    }
    
    @Override
    public final void run() {
        while (!this.window.ready) {
            try {
                Thread.sleep(50L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        int visibleIndex = 0;
        this.window.slides.get(0).setVisible(true);
        while (!this.window.stopped) {
            try {
                Thread.sleep(10000L);
            }
            catch (InterruptedException ex2) {
                ex2.printStackTrace();
            }
            // Wraps to 0 after the last slide; e.g. 3 slides and index 2 give 0.
            final int index = (visibleIndex + 1) % this.window.slides.size();
            final SlideView slide = this.window.slides.get(visibleIndex);
            SlideView nextSlide = this.window.slides.get(index);
            visibleIndex = index;
            nextSlide.setAlpha(0.0f);
            nextSlide.setVisible(true);
            final float delayTicks = 80.0f;
            // i runs from 1 to 79, so alpha goes from 1/80 = 0.0125 to 79/80 = 0.9875, about 1.3 s
            // in all.
            for (float i = 1.0f; i < delayTicks; i += 1.0f) {
                final float alpha = i / delayTicks;
                slide.setAlpha(1.0f - alpha);
                nextSlide.setAlpha(alpha);
                // Checked on every step, because the loader can report a failure at any time
                // during the fade.
                if (nextSlide.isLoadFailed()) {
                    // drop the slide whose image could not be loaded and fade in the first one instead
                    final float currentAlpha = nextSlide.getAlpha();
                    this.window.slides.remove(nextSlide);
                    visibleIndex = 0;
                    nextSlide = this.window.slides.get(0);
                    // Slide 0 continues from the alpha that the removed slide had reached.
                    nextSlide.setAlpha(currentAlpha);
                    nextSlide.setVisible(true);
                }
                try {
                    Thread.sleep(16L);
                }
                catch (InterruptedException ex3) {
                    ex3.printStackTrace();
                }
            }
        }
    }
}
