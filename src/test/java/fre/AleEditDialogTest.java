/*
 * Drives the ALE edit dialog through the ALE tab of the started program. Each test loads one ALE
 * into the tab and opens it by a double click or the add button. It then checks a refusal, that
 * Cancel or Escape leaves the ALE objects untouched, or that OK keeps shared rule objects shared.
 * The last test opens the version data dialog on its own.
 */
package fre;

import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.data.TableCell;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The ALE dialog as the ALE tab opens it: what it refuses and what Cancel leaves. */
public class AleEditDialogTest
{
	static AlePanel panel;
	static Robot robot;

	@BeforeAll
	static void start() throws Exception {
		// One program and robot serve every test, so each test replaces the tab's ALEs rather than
		// relying on what an earlier test left.
		FreApplet applet = FreTestApp.start();
		panel = applet.alePanel;
		robot = BasicRobot.robotWithCurrentAwtHierarchy();
		GuiActionRunner.execute(() -> applet.mainTabbedPane.setSelectedComponent(panel));
	}

	@AfterAll
	static void stop() {
		robot.cleanUp();
	}


	/** Shows the ALE alone on the tab and opens it with a double click. */
	static DialogFixture open(Ale ale) {
		GuiActionRunner.execute(() -> {
			Ales ales = new Ales();
			ales.addAle(ale);
			// Replacing the whole list makes this ALE row 0, the cell the double click below hits.
			panel.setAles(ales);
		});
		new JTableFixture(robot, panel.aleAppTable).cell(TableCell.row(0).column(0)).doubleClick();
		return WindowFinder.findDialog(AleEditDialog.class).using(robot);
	}

	@Test
	void fileNamesWithDifferentBaseNamesAreRefused() {
		int rows = panel.aleAppTable.getRowCount();
		// The add button opens an empty dialog for a new ALE.
		FreTestApp.click(panel.aleAppAddButton);
		DialogFixture edit = WindowFinder.findDialog(AleEditDialog.class).using(robot);
		AleEditDialog dlg = (AleEditDialog) edit.target();
		GuiActionRunner.execute(() -> {
			// The base names tool and other differ, which OK must refuse.
			dlg.fileNameField.setText("tool.ale,other.alc");
			dlg.descriptionField.setText("Tool");
		});
		FreTestApp.click(edit.button(withText("OK")).target());
		JOptionPaneFixture pane = JOptionPaneFinder.findOptionPane().using(robot);
		pane.requireErrorMessage();
		assertTrue(pane.target().getMessage().toString().contains("same base name"));
		FreTestApp.click(pane.okButton().target());
		// The refusal leaves the dialog open; only Cancel closes it, with no result and no new
		// row.
		edit.requireVisible();
		FreTestApp.click(edit.button(withText("Cancel")).target());
		edit.requireNotVisible();
		assertFalse(dlg.getResult());
		assertEquals(rows, panel.aleAppTable.getRowCount());
	}

	@Test
	void escapeAfterChangesLeavesTheAleAsItWas() throws Exception {
		AleRule rule = AlesTest.webRule();
		AleMatch match = new AleMatch();
		match.setDisplayName("tool-0");
		match.getCriteria().addDigest(AleMatch.DIGESTTYPE_REQUIRED, "0123456789abcdef0123456789abcdef01234567");
		match.getRules(AleMatch.RULETYPE_USER).add(rule);
		Ale ale = new Ale();
		ale.setFileName("tool.ale");
		ale.setDescription("Tool");
		ale.addMatch(match);

		DialogFixture edit = open(ale);
		AleEditDialog dlg = (AleEditDialog) edit.target();
		new JTableFixture(robot, dlg.criteriaTable).cell("Required digest").click();
		FreTestApp.click(dlg.deleteCriterionButton);
		// Column 2 of the first rule row opens the rule dialog, where the field holding Web is
		// found by its text.
		new JTableFixture(robot, dlg.rulesTable).cell(TableCell.row(0).column(2)).doubleClick();
		DialogFixture ruleDlg = WindowFinder.findDialog(FREModifyRuleDialog.class).using(robot);
		ruleDlg.textBox(new GenericTypeMatcher<JTextField>(JTextField.class) {
			protected boolean isMatching(JTextField f) { return "Web".equals(f.getText()); }
		}).setText("Changed");
		FreTestApp.click(ruleDlg.button(withText("OK")).target());
		// Clicking the table gives it focus, so the Escape key reaches the dialog.
		robot.click(dlg.criteriaTable);
		robot.pressAndReleaseKeys(KeyEvent.VK_ESCAPE);
		edit.requireNotVisible();

		// Escape must leave the digest, the rule object with its description, and the match object
		// as built above, so the dialog's edits never reached them.
		assertEquals(1, match.getCriteria().numDigests(AleMatch.DIGESTTYPE_REQUIRED));
		assertSame(rule, match.getRules(AleMatch.RULETYPE_USER).elementAt(0));
		assertEquals("Web", rule.getDescription());
		assertSame(match, ale.getMatch(0));
	}

	/** OK keeps a rule that a match's Rules text shares with its user rules as one rule. */
	@Test
	void okKeepsARuleSharedByTheRulesTextAndTheUserRulesAsOne() throws Exception {
		Ale ale = AlePanelTest.ale("shared.ale", "Web");
		// The same rule object now sits in both the neither list and the user list of the one
		// match.
		ale.getMatch(0).getRules(AleMatch.RULETYPE_NEITHER).add(ale.getMatch(0).getRules(AleMatch.RULETYPE_USER).elementAt(0));
		DialogFixture edit = open(ale);
		FreTestApp.click(edit.button(withText("OK")).target());
		edit.requireNotVisible();
		AleMatch match = ale.getMatch(0);
		// Same object, not an equal copy: OK must not split the rule in two.
		assertSame(match.getRules(AleMatch.RULETYPE_USER).elementAt(0), match.getRules(AleMatch.RULETYPE_NEITHER).elementAt(0));
	}

	@Test
	void withEveryMatchDeletedNoRuleMovesAndADoubleClickOnTheEmptyListRenamesNothing() throws Exception {
		AleRule mail = AlesTest.webRule();
		mail.setDescription("Mail");
		Ale ale = AlePanelTest.ale("moves.ale", "Web");
		ale.getMatch(0).getRules(AleMatch.RULETYPE_USER).add(mail);
		DialogFixture edit = open(ale);
		AleEditDialog dlg = (AleEditDialog) edit.target();
		FreTestApp.click(dlg.deleteMatchButton);

		// With the match deleted the table still has two rows, yet row 1 must not move up nor row
		// 0 down.
		GuiActionRunner.execute(() -> dlg.rulesTable.setRowSelectionInterval(1, 1));
		assertFalse(dlg.moveRuleUpButton.isEnabled());
		GuiActionRunner.execute(() -> dlg.rulesTable.setRowSelectionInterval(0, 0));
		assertFalse(dlg.moveRuleDownButton.isEnabled());
		// A raw double press at 20,20 on the now empty match list; Cancel below must still be able
		// to close the dialog.
		GuiActionRunner.execute(() -> dlg.matchList.dispatchEvent(new MouseEvent(dlg.matchList,
				MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 20, 20, 2, false, MouseEvent.BUTTON1)));
		FreTestApp.click(edit.button(withText("Cancel")).target());
		edit.requireNotVisible();
	}

	@Test
	void updateToTheResourceNameOfAnotherRowIsRefused() {
		Vector data = new Vector();
		// Two rows with distinct resource names; the update tries to give row 1 the name row 0
		// already has.
		data.add(new AleMatch.VersionData("CompanyName", "Acme"));
		data.add(new AleMatch.VersionData("ProductName", "Tool"));
		SwingUtilities.invokeLater(() -> new AleVersionDataMatchDialog(null, data, true));
		DialogFixture d = WindowFinder.findDialog(AleVersionDataMatchDialog.class).using(robot);
		AleVersionDataMatchDialog dlg = (AleVersionDataMatchDialog) d.target();
		GuiActionRunner.execute(() -> {
			dlg.versionDataTable.setRowSelectionInterval(1, 1);
			dlg.resourceNameField.setSelectedItem("CompanyName");
		});
		FreTestApp.click(dlg.updateButton);
		JOptionPaneFixture pane = JOptionPaneFinder.findOptionPane().using(robot);
		pane.requireMessage("This resource name is already in the list.");
		FreTestApp.click(pane.okButton().target());
		// The refusal leaves both rows unchanged.
		d.table().requireContents(new String[][] { { "CompanyName", "Acme" }, { "ProductName", "Tool" } });
		FreTestApp.click(d.button(withText("Cancel")).target());
	}
}
