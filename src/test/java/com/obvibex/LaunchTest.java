/*
 * Runs each memory launcher's own main on a background thread and answers its launch dialog from
 * the test thread. It reads the child JVM's command line from this process's descendants, then
 * closes the abnormal-exit notice. showing and find locate the dialog, its combo box and its OK
 * button by title, type and text. launch returns the captured arguments, which each test compares
 * with the expected -Xmx, classpath and main class.
 */
package com.obvibex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Each memory launcher through its own main: the entry picked in its dialog becomes the child JVM's
 * -Xmx. Surefire runs in the project root, where no launcher jar is, so the child exits abnormally
 * and the launcher's notice must appear.
 */
class LaunchTest {

	/**
	 * Returns the first showing JDialog with exactly this title, or null, so callers can poll for
	 * it.
	 */
	static JDialog showing(String title) {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
				return (JDialog) w;
			}
		}
		return null;
	}

	/**
	 * Depth-first search; when text is non-null the match must also be an AbstractButton with that
	 * exact text.
	 */
	static Component find(Container c, Class<?> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return child;
			}
			Component found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Picks the entry in the launch dialog, presses OK, and returns the child's arguments with the notice. */
	static List<String> launch(Consumer<String[]> main, String name, Object memory) throws Exception {
		// main runs off the test thread so the test stays free to poll for and answer the
		// launcher's dialogs.
		Thread t = new Thread(() -> main.accept(new String[0]));
		t.start();
		List<String> child = null;
		JDialog notice = null;
		// Polls up to 2000 times, 5 ms apart, and stops once the notice shows; the dialog is
		// answered on every pass that still finds it.
		for (int i = 0; i < 2000 && notice == null; i++) {
			JDialog d = showing("Launch " + name);
			if (d != null) {
				SwingUtilities.invokeAndWait(() -> {
					((JComboBox<?>) find(d, JComboBox.class, null)).setSelectedItem(memory);
					((AbstractButton) find(d, AbstractButton.class, "OK")).doClick();
				});
			}
			// A descendant whose arguments contain -classpath is taken as the child; the last one
			// seen is kept.
			for (ProcessHandle p : ProcessHandle.current().descendants().toList()) {
				List<String> args = Arrays.asList(p.info().arguments().orElse(new String[0]));
				if (args.contains("-classpath")) {
					child = args;
				}
			}
			notice = showing(name + ": Abnormal Exit");
			Thread.sleep(5);
		}
		assertNotNull(notice);
		SwingUtilities.invokeAndWait(((AbstractButton) find(notice, AbstractButton.class, "OK"))::doClick);
		t.join(5000);
		return child;
	}

	@Test
	void hexographer() throws Exception {
		assertEquals(List.of("-Xmx1500m", "-classpath", "hexographer-pb.jar", "com.obvibex.mapgen.Hexographer"),
				launch(HexographerPB::main, "Hexographer", HexographerPB.Setting.MB1500));
	}

	@Test
	void dungeonographer() throws Exception {
		assertEquals(List.of("-Xmx750m", "-classpath", "dungeonographer-pb.jar", "com.obvibex.mapgen.Dungeonographer"),
				launch(DungeonographerPB::main, "Dungeonographer", DungeonographerPB.Setting.MB0750));
	}

	@Test
	void cityographer() throws Exception {
		assertEquals(List.of("-Xmx1000m", "-classpath", "cityographer-memcheck.jar", "com.obvibex.mapgen.Cityographer"),
				launch(CityographerPB::main, "Cityographer", CityographerPB.Setting.MB1000));
	}
}
