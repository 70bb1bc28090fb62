/*
 * Checks that help reaches the right page. Help > Index and a dialog's Help button must each
 * append a file URL to the log named by XDG_OPEN_LOG, and the page that URL names must hold an
 * element whose id is the URL's anchor. A scan of the main sources collects every help key and
 * checks each one against install/settings.properties and its page. About must show
 * FreApplet.FreVersion and close on its button. Debug > Dirty, with DebugHelpers set to 1, must
 * clear the IDS panel's unsaved state.
 */
package fre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Help > Index, Help buttons, Help > About and Debug > Dirty. The pom puts stubs/ first on PATH and
 * names the stand-in browser's log in XDG_OPEN_LOG, so the opened URLs can be read back.
 */
public class HelpTest
{
	static FreApplet applet;
	static Robot robot;

	@BeforeAll
	static void start() throws Exception {
		// makeInstallDir is called here, not through FreTestApp.start, so the DebugHelpers edit
		// below is in place before the program reads the settings. start then sees installDir
		// already set and keeps this copy.
		File settings = new File(FreTestApp.makeInstallDir(), "settings.properties");
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(settings)) {
			props.load(in);
		}
		props.setProperty("DebugHelpers", "1");
		try (FileOutputStream out = new FileOutputStream(settings)) {
			props.store(out, null);
		}
		applet = FreTestApp.start();
		robot = BasicRobot.robotWithCurrentAwtHierarchy();
	}

	@AfterAll
	static void stop() {
		robot.cleanUp();
	}

	@Test
	void helpIndexAndModifyRuleHelpOpenTheirTopics() throws Exception {
		// The log length is taken before the click, so only lines written by this action are read.
		long from = logLength();
		GuiActionRunner.execute(() -> applet.menuItemHelpIndex.doClick());
		assertEquals("Index", openedTopic(from));

		// The Modify Rule dialog hands its key to CBJampHandlerInterface.
		SwingUtilities.invokeLater(applet.rulesPanel.addSysWideRuleButton::doClick);
		DialogFixture dlg = WindowFinder.findDialog(FREModifyRuleDialog.class).using(robot);
		from = logLength();
		FreTestApp.click(dlg.button(JButtonMatcher.withText(ResourceBundleHelper.getInstance().getString("HelpButton"))).target());
		assertEquals("AddSysWideRule", openedTopic(from));
		dlg.close();
	}

	@Test
	void aboutShowsTheVersion() {
		SwingUtilities.invokeLater(applet.menuItemHelpAbout::doClick);
		DialogFixture dlg = WindowFinder.findDialog(AboutDialog.class).using(robot);
		dlg.label(new GenericTypeMatcher<JLabel>(JLabel.class) {
			protected boolean isMatching(JLabel l) {
				return l.getText().contains(FreApplet.FreVersion);
			}
		});
		FreTestApp.click(dlg.button().target());
		// click waits for the event thread, so the dialog is already hidden when this is checked.
		assertFalse(dlg.target().isShowing());
	}

	@Test
	void debugDirtyClearsTheUnsavedState() {
		assertTrue(GuiActionRunner.execute(() -> applet.menuDebug.isShowing()));
		assertTrue(GuiActionRunner.execute(() -> {
			// Editing the first cell of the panel's table marks the panel dirty, which the Debug >
			// Dirty answer must then undo.
			StartTest.find(applet.idsPanel, JTable.class, 0).setValueAt(Boolean.TRUE, 0, 0);
			return applet.idsPanel.isDirty();
		}));
		SwingUtilities.invokeLater(applet.menuItemDebugDirty::doClick);
		// Debug > Dirty asks a yes/no question, and the yes answer is the one expected to clear
		// the flag.
		FreTestApp.click(JOptionPaneFinder.findOptionPane().using(robot).yesButton().target());
		assertFalse(GuiActionRunner.execute(() -> applet.idsPanel.isDirty()));
	}

	/** Every key that the code hands to launchHelpLink, directly or through a dialog. */
	@Test
	void everyHelpKeyNamesAnExistingTopic() throws Exception {
		// Group 2 is set for the three dialog constructors and is null for launchHelpLink. Group 3
		// is the argument text up to a closing parenthesis followed by a semicolon, with no
		// semicolon inside. For example, FreUtils.launchHelpLink("Index"); yields the key Index,
		// looked up as HelpIndex.
		Pattern call = Pattern.compile("(FreUtils\\.launchHelpLink|new (FREModifyRuleDialog|AddAddressDialog|SaveDataTypesDialog))\\s*\\(([^;]*)\\)\\s*;");
		Pattern literal = Pattern.compile("\"(\\w+)\"");
		Set<String> keys = new TreeSet<String>();
		for (File f : new File("src/main/java/fre").listFiles()) {
			String src = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			Matcher m = call.matcher(src);
			while (m.find()) {
				String args = m.group(3);
				// When a launchHelpLink call's whole argument is one name, the first assignment to
				// that name in the file replaces it. If there is no such assignment, the argument
				// becomes an empty string and gives no key.
				if (m.group(2) == null && args.trim().matches("\\w+")) {
					// A variable: the literals it is set to in the same file.
					Matcher set = Pattern.compile("\\b" + args.trim() + "\\s*=([^;]*);").matcher(src);
					args = set.find() ? set.group(1) : "";
				}
				String last = null;
				Matcher l = literal.matcher(args);
				while (l.find()) {
					last = l.group(1);
					// For launchHelpLink, every word-character literal in the arguments counts as
					// a key; for a dialog, only the last one counts, and it is added after the
					// loop.
					if (m.group(2) == null)
						keys.add(last);
				}
				if (m.group(2) != null)
					keys.add(last);
			}
		}
		// A floor on the count, so a pattern that stopped matching the sources cannot pass by
		// finding nothing.
		assertTrue(keys.size() > 40, keys.toString());
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream("install/settings.properties")) {
			props.load(in);
		}
		for (String key : keys) {
			String page = props.getProperty("Help" + key);
			assertNotNull(page, "Help" + key);
			// The settings give a path relative to install/, and the key itself must be an id on
			// that page.
			assertTopic("file://" + new File("install", page).getAbsolutePath(), key);
		}
	}

	static long logLength() {
		return new File(System.getenv("XDG_OPEN_LOG")).length();
	}

	/** Waits for the stand-in browser to log a URL, checks its page and returns its anchor. */
	static String openedTopic(long from) throws Exception {
		File log = new File(System.getenv("XDG_OPEN_LOG"));
		// Polls up to 100 times with 100 ms sleeps, about ten seconds, until the log grows past
		// from.
		for (int i = 0; i < 100 && log.length() <= from; i++)
			Thread.sleep(100);
		String url;
		try (RandomAccessFile in = new RandomAccessFile(log, "r")) {
			in.seek(from);
			url = in.readLine();
		}
		assertNotNull(url, "no URL opened");
		// Without a '#', indexOf gives -1 and the whole URL is taken as the anchor.
		String anchor = url.substring(url.indexOf('#') + 1);
		assertTopic(url, anchor);
		return anchor;
	}

	static void assertTopic(String url, String anchor) throws Exception {
		assertTrue(url.startsWith("file:///"), url);
		File page = new File(url.substring(7).replaceFirst("#.*", ""));
		assertTrue(page.isFile(), url);
		assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("id=\"" + anchor + "\""), url);
	}
}
