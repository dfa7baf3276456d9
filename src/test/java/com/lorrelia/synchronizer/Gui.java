package com.lorrelia.synchronizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Does what a person does with the windows under test: answers every option pane with the set
 * answer (its message is kept), finds components and clicks them.
 */
public final class Gui {
	public static final List<String> MESSAGES = new CopyOnWriteArrayList<>();
	public static volatile int answer = JOptionPane.YES_OPTION;
	private static final Set<JOptionPane> SEEN = Collections.newSetFromMap(new WeakHashMap<>());

	static {
		// MouseEvent's class is set up before any window shows: set up on the event thread by a
		// click while X hands a window its first mouse event, the two threads wait for each other
		MouseEvent.getMouseModifiersText(0);
		new Timer(100, e -> answerAll()).start();
	}

	/**
	 * A pane is answered a tick after it shows, as a person would: a modal dialog shown from a
	 * worker thread and hidden at once can leave that thread waiting for good.
	 */
	private static void answerAll() {
		for (Window window : Window.getWindows()) {
			JOptionPane pane = window instanceof JDialog && window.isShowing() ? find(window, JOptionPane.class, p -> true) : null;
			if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE && !SEEN.add(pane)) {
				String message = String.valueOf(pane.getMessage());
				MESSAGES.add(message);
				System.out.println("DIALOG: " + message);
				pane.setValue(answer);
			}
		}
	}

	/** Starts answering. */
	public static void start() {
	}

	public static void await(BooleanSupplier condition, String what) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("Waited in vain for " + what + "; dialogs: " + MESSAGES);
		}
	}

	public static void awaitDialog(String message) throws InterruptedException {
		await(() -> MESSAGES.contains(message), "a dialog saying \"" + message + "\"");
	}

	/** The first component of the type that passes the test, shown or not. */
	public static <T> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A mouse click, on the event thread. */
	public static void click(Component component) throws Exception {
		SwingUtilities.invokeAndWait(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 1, 1, 1, false)));
	}

	public static void onEventThread(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}
}
