/*
 * Opens a digest dialog already holding six digests, for an ALE that lists two file names. Each
 * test drives the Calculate button with a file on disk and checks the message its refusal shows.
 */
package fre;

import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The digest dialog's refusals, on the dialog that an ALE named tool.ale,tool.alc opens. */
public class AleDigestMatchDialogTest
{
	Robot robot;
	DialogFixture dialog;
	AleDigestMatchDialog dlg;

	@BeforeEach
	void open() {
		robot = BasicRobot.robotWithNewAwtHierarchy();
		Vector digests = new Vector();
		// Six 40-character digests that differ only in the last character, so the list starts at
		// the six-digest limit named in the refusal below.
		for (int i = 0; i < 6; i++)
			digests.add("0123456789abcdef0123456789abcdef0123456" + i);
		// The dialog is modal, so it is built later on the event thread and found by the robot
		// instead.
		SwingUtilities.invokeLater(() -> {
			try {
				new AleDigestMatchDialog(null, digests, 6, "tool.ale,tool.alc", false);
			} catch (Ale.MultiFileNameException e) {
				throw new RuntimeException(e);
			}
		});
		dialog = WindowFinder.findDialog(AleDigestMatchDialog.class).using(robot);
		dlg = (AleDigestMatchDialog) dialog.target();
	}

	@AfterEach
	void close() {
		robot.cleanUp();
	}

	/**
	 * Enters the file path, clicks Calculate and, when a button label is given, that button too,
	 * then waits for the option pane.
	 */
	JOptionPaneFixture calculate(File file, String button) {
		GuiActionRunner.execute(() -> dlg.fileNameField.setText(file.getPath()));
		FreTestApp.click(dialog.button(withText("Calculate")).target());
		if (button != null)
			FreTestApp.click(dialog.button(withText(button)).target());
		return JOptionPaneFinder.findOptionPane().using(robot);
	}

	@Test
	void aSeventhDigestIsRefused(@TempDir File dir) throws Exception {
		// Upper case: the expected refusal is about the count, not the name, so the name check
		// passes this file.
		File file = new File(dir, "TOOL.ALC");
		Files.write(file.toPath(), "tool".getBytes("UTF-8"));
		JOptionPaneFixture pane = calculate(file, "Add");
		pane.requireMessage("A match can hold at most 6 digests.");
		FreTestApp.click(pane.okButton().target());
		assertEquals(6, dlg.digestListModel.size());
	}

	@Test
	void aFileWithAnotherNameIsRefused(@TempDir File dir) throws Exception {
		File file = new File(dir, "other.exe");
		Files.write(file.toPath(), "other".getBytes("UTF-8"));
		JOptionPaneFixture pane = calculate(file, null);
		pane.requireErrorMessage();
		FreTestApp.click(pane.okButton().target());
		// A refused file leaves the digest field empty.
		assertEquals("", GuiActionRunner.execute(() -> dlg.digestField.getText()));
	}
}
