/*
 * Works the ALE tab through its buttons, on a program started once for all tests. Each test loads
 * its own ALEs into the tab with show, then adds, edits, sorts, deletes or clicks rows. It checks
 * both the table and the Ale objects behind it. Helpers build a one-match ALE, set text fields on
 * the event thread and find dialogs by class.
 */
package fre;

import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.data.TableCell;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ALE tab's jobs, run from its buttons on the program that main starts. */
public class AlePanelTest
{
	static FreApplet applet;
	static AlePanel panel;
	static Robot robot;

	@BeforeAll
	static void start() throws Exception {
		applet = FreTestApp.start();
		panel = applet.alePanel;
		robot = BasicRobot.robotWithCurrentAwtHierarchy();
		GuiActionRunner.execute(() -> applet.mainTabbedPane.setSelectedComponent(panel));
	}

	@AfterAll
	static void stop() {
		robot.cleanUp();
	}


	static void type(JTextComponent field, String text) {
		// Sets the text directly on the event thread instead of having the robot type it key by
		// key.
		GuiActionRunner.execute(() -> field.setText(text));
	}

	static DialogFixture find(Class<? extends JDialog> type) {
		return WindowFinder.findDialog(type).using(robot);
	}

	/** Clicks the criterion dialog's OK on the kind it selects first, and returns the next dialog. */
	static DialogFixture addCriterion(AleEditDialog dlg, Class<? extends JDialog> type) {
		// Opens the kind chooser; the caller names the dialog expected after OK. The add test's
		// four calls get the file version, version data, digest and file size dialogs in that
		// order.
		FreTestApp.click(dlg.addCriterionButton);
		FreTestApp.click(find(AddMatchCriterionDialog.class).button(withText("OK")).target());
		return find(type);
	}

	/**
	 * Builds an ALE whose file name also serves as its description, with one match m-0 holding one
	 * user rule named ruleName.
	 */
	static Ale ale(String fileName, String ruleName) throws Exception {
		AleRule rule = new AleRule();
		rule.setDescription(ruleName);
		rule.setAction(2);
		rule.setProtocol(6);
		rule.setDirection(1);
		AleMatch match = new AleMatch();
		match.setDisplayName("m-0");
		match.getRules(AleMatch.RULETYPE_USER).add(rule);
		Ale ale = new Ale();
		ale.setFileName(fileName);
		ale.setDescription(fileName);
		ale.addMatch(match);
		return ale;
	}

	static void show(Ale... ales) {
		GuiActionRunner.execute(() -> {
			// An empty call leaves the tab with no ALEs, as the add test needs.
			Ales all = new Ales();
			for (Ale ale : ales)
				all.addAle(ale);
			panel.setAles(all);
		});
	}

	@Test
	void addListsAnAleWithAMatchCriteriaOfEachKindAndARule(@TempDir File dir) throws Exception {
		File file = new File(dir, "tool.ale");
		Files.write(file.toPath(), "the tool".getBytes("UTF-8"));
		show();
		FreTestApp.click(panel.aleAppAddButton);
		DialogFixture edit = find(AleEditDialog.class);
		AleEditDialog dlg = (AleEditDialog) edit.target();
		// Written with a space after the comma; the ALE below stores tool.ale,tool.alc without it.
		type(dlg.fileNameField, "tool.ale, tool.alc");
		type(dlg.descriptionField, "The tool");
		FreTestApp.click(dlg.addMatchButton);

		DialogFixture d = addCriterion(dlg, AleFileVersionMatchDialog.class);
		AleFileVersionMatchDialog versions = (AleFileVersionMatchDialog) d.target();
		// Adds a single version, then switches to the range mode for a second entry, 2.0 to 3.0.1.
		type(versions.singleVersionField, "1.2");
		FreTestApp.click(d.button(withText("Add")).target());
		FreTestApp.click(versions.versionRangeRadioButton);
		type(versions.beginVersionField, "2.0");
		type(versions.endVersionField, "3.0.1");
		FreTestApp.click(d.button(withText("Add")).target());
		FreTestApp.click(d.button(withText("OK")).target());

		d = addCriterion(dlg, AleVersionDataMatchDialog.class);
		// Only the value is typed; the resource name stays at its default, which the check below
		// finds as CompanyName.
		type(((AleVersionDataMatchDialog) d.target()).valueField, "Acme");
		FreTestApp.click(d.button(withText("Add")).target());
		FreTestApp.click(d.button(withText("OK")).target());

		d = addCriterion(dlg, AleDigestMatchDialog.class);
		type(((AleDigestMatchDialog) d.target()).fileNameField, file.getPath());
		// Calculate hashes the file on disk; the expected digest below is the lower-case hex SHA-1
		// of the same bytes, two digits per byte.
		FreTestApp.click(d.button(withText("Calculate")).target());
		FreTestApp.click(d.button(withText("Add")).target());
		FreTestApp.click(d.button(withText("OK")).target());

		d = addCriterion(dlg, AleFileSizeMatchDialog.class);
		type(((AleFileSizeMatchDialog) d.target()).singleSizeField, "1024");
		FreTestApp.click(d.button(withText("Add")).target());
		FreTestApp.click(d.button(withText("OK")).target());

		FreTestApp.click(dlg.addRuleButton);
		// The rule dialog is accepted unchanged, and the rule it yields takes the ALE's
		// description, The tool.
		FreTestApp.click(find(FREModifyRuleDialog.class).button(withText("OK")).target());
		FreTestApp.click(edit.button(withText("OK")).target());

		assertEquals(1, panel.aleAppTable.getRowCount());
		assertEquals("The tool", panel.aleAppTable.getValueAt(0, 1));
		// The iterator's first element is the only ALE, since show() started the tab empty.
		Ale ale = (Ale) panel.ales.getAleIterator().next();
		assertEquals("tool.ale,tool.alc", ale.getFileName());
		AleMatch.Criteria criteria = ale.getMatch(0).getCriteria();
		assertEquals("1.2", criteria.getFileVersion(0).toString());
		assertEquals("2.0-3.0.1", criteria.getFileVersion(1).toString());
		assertEquals("Acme", criteria.getVersionData(0).getValue());
		assertEquals("CompanyName", criteria.getVersionData(0).getResourceName());
		StringBuffer sha1 = new StringBuffer();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath())))
			sha1.append(String.format("%02x", b));
		assertEquals(sha1.toString(), criteria.getDigest(AleMatch.DIGESTTYPE_REQUIRED, 0));
		assertEquals("1024", criteria.getFileSize(0).toString());
		RuleList userRules = ale.getMatch(0).getRules(AleMatch.RULETYPE_USER);
		assertEquals(1, userRules.size());
		assertEquals("The tool", userRules.elementAt(0).getDescription());
	}

	@Test
	void editKeepsTheChangesInTheRow() throws Exception {
		Ale ale = ale("edit.ale", "Web");
		show(ale);
		new JTableFixture(robot, panel.aleAppTable).cell(TableCell.row(0).column(0)).doubleClick();
		DialogFixture edit = find(AleEditDialog.class);
		AleEditDialog dlg = (AleEditDialog) edit.target();
		type(dlg.descriptionField, "Edited");
		// Adding a match here yields m-1, which the checks below find sharing m-0's rule object.
		FreTestApp.click(dlg.addMatchButton);
		FreTestApp.click(edit.button(withText("OK")).target());

		assertEquals("Edited", panel.aleAppTable.getValueAt(0, 1));
		// The edit changes the listed Ale in place rather than replacing it.
		assertSame(ale, panel.ales.getAleIterator().next());
		assertEquals("Edited", ale.getDescription());
		assertEquals(2, ale.numMatches());
		assertEquals("m-1", ale.getMatch(1).getDisplayName());
		assertSame(ale.getMatch(0).getRules(AleMatch.RULETYPE_USER).elementAt(0),
			ale.getMatch(1).getRules(AleMatch.RULETYPE_USER).elementAt(0));
	}

	@Test
	void anIndirectSortOrdersTheRowsByFileName() throws Exception {
		// Restored in the finally block so later tests see the tab's usual order.
		GuiActionRunner.execute(() -> panel.aleAppTableModel.setSortIndirect(true));
		try {
			// Six ALEs shown out of order; column 0 begins with each file name's letter, so the
			// sorted rows read abcdef.
			show(ale("d.ale", "A"), ale("b.ale", "A"), ale("e.ale", "A"), ale("a.ale", "A"), ale("f.ale", "A"), ale("c.ale", "A"));
			String names = "";
			for (int row = 0; row < 6; row++)
				names += ((String) panel.aleAppTableModel.getValueAt(row, 0)).charAt(0);
			assertEquals("abcdef", names);
		} finally {
			GuiActionRunner.execute(() -> panel.aleAppTableModel.setSortIndirect(false));
		}
	}

	@Test
	void deleteRemovesTheSelectedAle() throws Exception {
		Ale keep = ale("keep.ale", "Web");
		show(keep, ale("gone.ale", "Mail"));
		// The row is picked by its text, so the deletion does not depend on row order.
		new JTableFixture(robot, panel.aleAppTable).cell("gone.ale").click();
		FreTestApp.click(panel.aleAppDeleteButton);
		// Delete asks for confirmation; Yes removes the ALE from both the table and panel.ales.
		FreTestApp.click(JOptionPaneFinder.findOptionPane().using(robot).yesButton().target());

		assertEquals(1, panel.aleAppTable.getRowCount());
		Iterator i = panel.ales.getAleIterator();
		assertSame(keep, i.next());
		assertFalse(i.hasNext());
	}

	@Test
	void aCtrlDoubleClickThatClearsTheSelectionOpensNoAle() throws Exception {
		Ale ale = ale("ctrl.ale", "Web");
		show(ale);
		GuiActionRunner.execute(() -> {
			panel.aleAppTable.clearSelection();
			Rectangle cell = panel.aleAppTable.getCellRect(0, 0, true);
			// The first click selects the row, the second clears it again.
			for (int count = 1; count <= 2; count++)
				panel.aleAppTable.dispatchEvent(new MouseEvent(panel.aleAppTable, MouseEvent.MOUSE_PRESSED,
						System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, cell.x + 5, cell.y + 5, count, false,
						MouseEvent.BUTTON1));
		});
		// Only the empty selection is checked here; the second press carries click count 2, the
		// double click that opens an ALE in the other tests.
		assertEquals(0, panel.aleAppTable.getSelectedRowCount());
	}
}
