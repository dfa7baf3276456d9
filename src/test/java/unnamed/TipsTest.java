package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelia.synchronizer.Gui;
import com.lorrelia.synchronizer.TestPortal;
import com.lorrelia.synchronizer.gui.updater.signuppanels.WelcomeFinalPanel;
import com.lorrelia.synchronizer.utils.SynchUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class TipsTest {

	@Test
	void theWelcomePanelShowsTipsThatCrossFadeAndDropSlidesThatFail() throws Exception {
		TestPortal.start();
		Gui.start();
		SynchUtil.setLocale();
		MainFrame frame = new MainFrame(false);
		SignupContainer signup = Gui.find(frame.getContentPane(), SignupContainer.class, panel -> true);
		Gui.onEventThread(() -> signup.loginAs("Ana"));
		WelcomeFinalPanel welcome = Gui.find(signup, WelcomeFinalPanel.class, panel -> true);
		assertTrue(welcome.isVisible());
		assertNotNull(Gui.find(welcome, JLabel.class, label -> "ANA".equals(label.getText())));
		assertNotNull(Gui.find(welcome, JLabel.class, label -> ("localhost:" + TestPortal.PORT + "/profile/Ana").equals(label.getText())));

		// the first slide, the fifth, which the site answers with a page that is no image, and the
		// tenth, which the site does not have
		Files.write(new File(TestPortal.CONTENT, "images/premium/slides-synchronizer/slide-synchronizer-05-pt_BR.jpg").toPath(),
				"<html><body>Not found</body></html>".getBytes());
		SlideView first = frame.slides.get(0);
		SlideView noImage = frame.slides.get(4);
		SlideView missing = frame.slides.get(9);
		frame.slides.retainAll(Arrays.asList(first, noImage, missing));
		Gui.onEventThread(Gui.find(welcome, JButton.class, button -> "Show tips".equals(button.getText()))::doClick);
		assertFalse(signup.isVisible());
		Gui.await(() -> first.isVisible() && first.image != null, "the first slide");
		// every ten seconds the show fades to the next slide; one that fails to load is dropped
		Gui.await(() -> frame.slides.size() == 2, "the slide that is no image to be dropped");
		Gui.await(() -> frame.slides.size() == 1, "the missing slide to be dropped");
		assertTrue(noImage.isLoadFailed() && missing.isLoadFailed() && first.isVisible());
		frame.cleanUp();
	}
}
