package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelia.synchronizer.Gui;
import com.lorrelia.synchronizer.TestPortal;
import com.lorrelia.synchronizer.gui.updater.signuppanels.WelcomeFinalPanel;
import com.lorrelia.synchronizer.utils.SynchUtil;

import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class TipsTest {

	@Test
	void theWelcomePanelShowsTipsThatCrossFadeAndDropSlidesThatFail() throws Exception {
		TestPortal.start();
		SynchUtil.setLocale();
		MainFrame frame = new MainFrame(false);
		SignupContainer signup = Gui.find(frame.getContentPane(), SignupContainer.class, panel -> true);
		Gui.onEventThread(() -> signup.loginAs("Ana"));
		WelcomeFinalPanel welcome = Gui.find(signup, WelcomeFinalPanel.class, panel -> true);
		assertTrue(welcome.isVisible());
		assertNotNull(Gui.find(welcome, JLabel.class, label -> "ANA".equals(label.getText())));
		assertNotNull(Gui.find(welcome, JLabel.class, label -> ("localhost:" + TestPortal.PORT + "/profile/Ana").equals(label.getText())));

		// the first slide, and the tenth, which the site does not have
		SlideView first = (SlideView) frame.slides.get(0);
		SlideView missing = (SlideView) frame.slides.get(9);
		frame.slides.retainAll(Arrays.asList(first, missing));
		Gui.onEventThread(Gui.find(welcome, JButton.class, button -> "Show tips".equals(button.getText()))::doClick);
		assertFalse(signup.isVisible());
		Gui.await(() -> first.isVisible() && first.image != null, "the first slide");
		// ten seconds on, the show fades to the next slide, which fails to load and is dropped
		Gui.await(() -> frame.slides.size() == 1, "the failed slide to be dropped");
		assertTrue(missing.isLoadFailed() && first.isVisible());
		frame.cleanUp();
	}
}
