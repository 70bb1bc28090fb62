/*
 * Drives the main window's IDS exclusions panel through its two pages. The signature table, index
 * 0, excludes signatures through its check boxes. In the auto-block table, index 1, entries are
 * added, edited and deleted through AddAddressDialog. After each change the tables are rebuilt
 * with refreshTable, so the assertions see what the panel keeps rather than what the cells still
 * show. The robot is stored in ZonePanelTest.robot, which every fixture here is built on and which
 * is cleaned up after all tests.
 */
package fre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.assertj.swing.data.TableCell.row;

import javax.swing.JButton;
import javax.swing.JTable;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.JPanelFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The IDS Exclusions tab of the main window, driven as a user does. */
public class IdsExclusionsPanelTest
{
	static FreApplet applet;
	static JPanelFixture panel;
	static ResourceBundleHelper res = ResourceBundleHelper.getInstance();

	@BeforeAll
	static void start() throws Exception {
		applet = FreTestApp.start();
		ZonePanelTest.robot = BasicRobot.robotWithCurrentAwtHierarchy();
		// Slows the robot to a 10 ms pause between events.
		ZonePanelTest.robot.settings().delayBetweenEvents(10);
		panel = new JPanelFixture(ZonePanelTest.robot, applet.idsPanel);
		GuiActionRunner.execute(() -> applet.mainTabbedPane.setSelectedComponent(applet.idsPanel));
	}

	@AfterAll
	static void stop() {
		ZonePanelTest.robot.cleanUp();
	}

	/** Rebuilds the tables from the panel's signatures and exclusion list. */
	static JTableFixture reload(int index) {
		GuiActionRunner.execute(() -> applet.idsPanel.refreshTable());
		return new JTableFixture(ZonePanelTest.robot, StartTest.find(applet.idsPanel, JTable.class, index));
	}

	/** Shows a page of the panel; robot clicks on a tab can miss on a loaded machine. */
	static void selectTab(String title) {
		javax.swing.JTabbedPane tabs = panel.tabbedPane().target();
		GuiActionRunner.execute(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
		ZonePanelTest.robot.waitForIdle();
	}

	static JButton button(String key) {
		// andShowing limits the match to the page that selectTab made visible, so a button with
		// the same text on a hidden page is not picked.
		return panel.button(JButtonMatcher.withText(res.getString(key)).andShowing()).target();
	}

	@Test
	void signaturesAreListedByNameAndExcludedWithTheirCheckBoxes() {
		selectTab(res.getString("IdsExclusionsPanelSignatureExclusions"));
		JTableFixture sigs = reload(0);
		// The copied install data gives six signatures, with each name in column 1.
		sigs.requireRowCount(6);
		assertEquals("Land Attack", sigs.valueAt(row(0).column(1)));
		// The dirty bit is cleared after reading, so the click below is what makes the panel
		// dirty.
		GuiActionRunner.execute(() -> applet.idsPanel.clearDirtyBit());

		// Rows are found by name rather than by a fixed index.
		int portScan = sigs.cell("Port Scan").row();
		sigs.cell(row(portScan).column(0)).click();
		assertTrue(applet.idsPanel.isDirty());
		// Kept in the signature itself, so a rebuilt table still shows it.
		sigs = reload(0);
		sigs.requireCellValue(row(sigs.cell("Port Scan").row()).column(0), "true");
		sigs.requireCellValue(row(sigs.cell("SYN Flood").row()).column(0), "false");

		// A second click on the same box undoes the exclusion.
		sigs.cell(row(sigs.cell("Port Scan").row()).column(0)).click();
		sigs = reload(0);
		sigs.requireCellValue(row(sigs.cell("Port Scan").row()).column(0), "false");
	}

	@Test
	void autoBlockExclusionsAreAddedEditedAndDeleted() {
		selectTab(res.getString("IdsExclusionsPanelAutoblockExclusions"));
		GuiActionRunner.execute(() -> applet.idsPanel.clearDirtyBit());
		// One dotted address and one domain name; the second row's type column must then show the
		// domain-name label.
		ZonePanelTest.fill(ZonePanelTest.dialog(button("IdsExclusionsPanelAdd")), "10.1.1.1");
		ZonePanelTest.fill(ZonePanelTest.dialog(button("IdsExclusionsPanelAdd")), "nohost.invalid");
		assertTrue(applet.idsPanel.isDirty());
		JTableFixture t = reload(1);
		assertEquals(2, t.rowCount());
		assertEquals(res.getString("IdsExclusionsPanelDomainName"), t.valueAt(row(1).column(0)));
		assertEquals("nohost.invalid", t.valueAt(row(1).column(1)));

		ZonePanelTest.select(t.target(), 0);
		AddAddressDialog d = ZonePanelTest.dialog(button("IdsExclusionsPanelModify"));
		// The Modify dialog opens showing the selected entry's text.
		assertEquals("10.1.1.1", ZonePanelTest.shown(d));
		ZonePanelTest.fill(d, "10.1.0.0:255.255.0.0");
		t = reload(1);
		// The edited entry goes to the end of the list.
		assertEquals("nohost.invalid", t.valueAt(row(0).column(1)));
		assertEquals(res.getString("IdsExclusionsPanelNetworkAddress"), t.valueAt(row(1).column(0)));
		assertEquals("10.1.0.0:255.255.0.0", t.valueAt(row(1).column(1)));

		ZonePanelTest.select(t.target(), 0);
		// Row 0 is now nohost.invalid, so the network entry is the one left.
		FreTestApp.click(button("IdsExclusionsPanelDelete"));
		t = reload(1);
		assertEquals(1, t.rowCount());
		assertEquals("10.1.0.0:255.255.0.0", t.valueAt(row(0).column(1)));
	}
}
