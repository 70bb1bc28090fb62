/*
 * Drives the Zones tab of the running application: each test empties the zones, adds, edits and
 * deletes trusted and restricted entries through the address dialog, and checks both the table and
 * the FWZones model. use points the instance fields at one zone's table and buttons, so it must be
 * called before the helpers that read those fields. fill picks the dialog's address kind from the
 * form of the text, and typeKey applies the same rule to expected values, so an entry written as
 * a:m, a-b, a name or a plain address comes back unchanged in the table. Conflicts between the
 * zones are answered through a message box whose text is rebuilt from the resource bundle.
 */
package fre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JButtonFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The Zones tab of the main window, driven as a user does. */
public class ZonePanelTest
{
	static FreApplet applet;
	static ZonePanel zp;
	static Robot robot;
	/**
	 * Expected texts come from the same resources as the panel's, so the checks hold in any
	 * language.
	 */
	static ResourceBundleHelper res = ResourceBundleHelper.getInstance();

	/**
	 * The zone key, table and buttons of the zone that use last chose.
	 */
	String zone;
	JTable table;
	JButton add, edit, delete;

	@BeforeAll
	static void start() throws Exception {
		applet = FreTestApp.start();
		robot = BasicRobot.robotWithCurrentAwtHierarchy();
		// A 10 ms pause between robot events gives the dialogs time to react.
		robot.settings().delayBetweenEvents(10);
		zp = applet.zonePanel;
		GuiActionRunner.execute(() -> applet.mainTabbedPane.setSelectedComponent(zp));
	}

	@AfterAll
	static void stop() {
		robot.cleanUp();
	}

	@BeforeEach
	void emptyZones() {
		GuiActionRunner.execute(() -> {
			zp.fwZones.clear();
			// The cleared zones are loaded again so that both tables start empty.
			zp.setZoneData(zp.fwZones);
		});
	}

	/** Shows the trusted or the restricted zone's page and picks its table and buttons. */
	void use(boolean trusted) {
		zone = trusted ? "NISTrusted" : "NISRestricted";
		table = trusted ? zp.trustedZoneTable : zp.restrictedZoneTable;
		add = trusted ? zp.trustedZoneAddAddressButton : zp.restrictedZoneAddAddressButton;
		edit = trusted ? zp.trustedZoneModifyAddressButton : zp.restrictedZoneModifyAddressButton;
		delete = trusted ? zp.trustedZoneDeleteAddressButton : zp.restrictedZoneDeleteAddressButton;
		String title = res.getString(trusted ? "ZonePanelTrustedZone" : "ZonePanelRestrictedZone");
		// The page is found by its translated title.
		GuiActionRunner.execute(() -> zp.jTabbedPane2.setSelectedIndex(zp.jTabbedPane2.indexOfTab(title)));
		robot.waitForIdle();
	}

	/** Clicks the button and returns the address dialog it opens. */
	static AddAddressDialog dialog(JButton button) {
		FreTestApp.click(button);
		return (AddAddressDialog) WindowFinder.findDialog(AddAddressDialog.class).using(robot).target();
	}


	/** Selects a row; two quick robot clicks on one row would be a double click, which edits. */
	static void select(javax.swing.JTable table, int row) {
		GuiActionRunner.execute(() -> table.setRowSelectionInterval(row, row));
	}

	static void enter(JTextField field, String text) {
		GuiActionRunner.execute(() -> field.setText(text));
	}

	/**
	 * Enters an address in the form its toString shows (a:m for a network, a-b for a range), with
	 * the kind chosen from that form, and clicks OK. A domain name gets the no-DNS warning.
	 */
	static void fill(AddAddressDialog d, String text) {
		int colon = text.indexOf(':'), dash = text.indexOf('-');
		boolean domain = Character.isLetter(text.charAt(0));
		if (colon > 0) {
			FreTestApp.click(d.networkAddressButton);
			enter(d.networkAddressField, text.substring(0, colon));
			enter(d.networkMaskField, text.substring(colon + 1));
		} else if (dash > 0) {
			FreTestApp.click(d.addressRangeButton);
			enter(d.firstAddressField, text.substring(0, dash));
			enter(d.lastAddressField, text.substring(dash + 1));
		} else if (domain) {
			FreTestApp.click(d.domainNameButton);
			enter(d.domainNameField, text);
		} else {
			FreTestApp.click(d.singleAddressButton);
			enter(d.singleAddressField, text);
		}
		FreTestApp.click(d.okButton);
		// A name gets an extra warning after OK; the finder waits up to 30 seconds for it.
		if (domain) {
			DialogFixture warn = WindowFinder.findDialog(ShowAgainMessageDialog.class)
					.withTimeout(30, TimeUnit.SECONDS).using(robot);
			warn.textBox().requireText(res.getString("ValidateIPDomainNameNoDnsEntryMsg"));
			FreTestApp.click(warn.button().target());
		}
	}

	/** The entry the dialog opened with, in the same form. */
	static String shown(AddAddressDialog d) {
		// Reads the field set of the selected kind and joins it back into the form that fill
		// takes.
		return GuiActionRunner.execute(() -> {
			if (d.networkAddressButton.isSelected())
				return d.networkAddressField.getText() + ":" + d.networkMaskField.getText();
			if (d.addressRangeButton.isSelected())
				return d.firstAddressField.getText() + "-" + d.lastAddressField.getText();
			return d.domainNameButton.isSelected() ? d.domainNameField.getText() : d.singleAddressField.getText();
		});
	}

	static String typeKey(String text) {
		// Uses the same order of checks as fill, so both agree on the kind of any entry.
		return text.indexOf(':') > 0 ? "NetworkAddress" : text.indexOf('-') > 0 ? "AddressRange"
				: Character.isLetter(text.charAt(0)) ? "DomainName" : "SingleAddress";
	}

	/** The table shows the entries with their kinds, and the zone holds the same entries. */
	void requireEntries(String... expected) {
		// Column 0 must show the translated kind that typeKey gives for the text in column 1.
		GuiActionRunner.execute(() -> {
			List rows = new ArrayList();
			for (int i = 0; i < table.getRowCount(); i++) {
				String text = table.getValueAt(i, 1).toString();
				assertEquals(res.getString("ZonePanel" + typeKey(text)), table.getValueAt(i, 0));
				rows.add(text);
			}
			assertEquals(Arrays.asList(expected), rows);
			List held = new ArrayList();
			// The model's entries of the zone must match the rows in the same order.
			for (Object a : Collections.list(zp.fwZones.enumAddresses(zone)))
				held.add(a.toString());
			assertEquals(Arrays.asList(expected), held);
		});
	}

	@ParameterizedTest
	@ValueSource(booleans = { true, false })
	void entriesOfEachKindAreAddedEditedAndDeleted(boolean trusted) {
		use(trusted);
		String[] added = { "10.0.0.5", "nohost.invalid", "10.0.1.0:255.255.255.0", "10.0.2.9-10.0.2.20" };
		String[] edited = { "10.0.0.6", "other.invalid", "10.0.3.0:255.255.255.128", "10.0.4.1-10.0.4.2" };
		for (String a : added)
			fill(dialog(add), a);
		requireEntries(added);

		JTableFixture t = new JTableFixture(robot, table);
		// Each row is edited in place; the dialog first shows the entry as it was added.
		for (int i = 0; i < added.length; i++) {
			select(t.target(), i);
			AddAddressDialog d = dialog(edit);
			assertEquals(added[i], shown(d));
			fill(d, edited[i]);
		}
		requireEntries(edited);

		// Deletes the second row, the name entry.
		select(t.target(), 1);
		FreTestApp.click(delete);
		requireEntries(edited[0], edited[2], edited[3]);
		// The loop relies on a row staying selected after each deletion.
		while (t.rowCount() > 0)
			FreTestApp.click(delete);
		requireEntries();
		new JButtonFixture(robot, delete).requireDisabled();
		new JButtonFixture(robot, edit).requireDisabled();
		// The edits mark the panel dirty.
		assertTrue(zp.isDirty());
	}

	/** A panel built on zones that already hold entries shows them in both tables. */
	@Test
	void aPanelBuiltOnFilledZonesShowsTheirEntries() {
		FWZones zones = new FWZones();
		zones.addAddress("NISTrusted", new IpAddress("10.0.0.5"));
		zones.addAddress("NISRestricted", new IpMaskedAddress("10.0.1.0", "255.255.255.0"));
		// A panel built directly on filled zones, apart from the shared one.
		ZonePanel panel = GuiActionRunner.execute(() -> new ZonePanel(applet, zones));
		GuiActionRunner.execute(() -> {
			assertEquals(1, panel.trustedZoneTable.getRowCount());
			assertEquals("10.0.0.5", panel.trustedZoneTable.getValueAt(0, 1).toString());
			assertEquals(res.getString("ZonePanelNetworkAddress"), panel.restrictedZoneTable.getValueAt(0, 0));
			assertEquals("10.0.1.0:255.255.255.0", panel.restrictedZoneTable.getValueAt(0, 1).toString());
		});
	}

	/** Asserts the conflict question naming the entry of the other zone, and answers it. */
	static void answerConflict(String formatKey, String entry, String zoneKey, boolean yes) {
		JOptionPaneFixture ask = JOptionPaneFinder.findOptionPane().using(robot);
		// The message arguments are the translated kind, the entry text and the translated zone
		// name.
		Object[] args = { res.getString("ZonePanel" + typeKey(entry)), entry, res.getString(zoneKey) };
		ask.requireErrorMessage().requireTitle(res.getString("ZonePanelAddressConflict"))
				.requireMessage(new MessageFormat(res.getString(formatKey)).format(args));
		if (yes)
			FreTestApp.click(ask.yesButton().target());
		else
			FreTestApp.click(ask.noButton().target());
	}

	@Test
	void anEntryOverlappingTheOtherZoneIsAskedAbout() {
		String net = "10.0.1.0:255.255.255.0";
		GuiActionRunner.execute(() -> zp.fwZones.addAddress("NISTrusted", new IpMaskedAddress("10.0.1.0", "255.255.255.0")));
		GuiActionRunner.execute(() -> zp.setZoneData(zp.fwZones));

		// Only the range's last address, 10.0.1.0, lies in the trusted network.
		use(false);
		fill(dialog(add), "10.0.0.255-10.0.1.0");
		// No discards the range.
		answerConflict("ZonePanelAddAddressConflictFormat", net, "ZonePanelTrustedZone", false);
		requireEntries();
		fill(dialog(add), "10.0.0.255-10.0.1.0");
		// Yes adds the range despite the overlap.
		answerConflict("ZonePanelAddAddressConflictFormat", net, "ZonePanelTrustedZone", true);
		requireEntries("10.0.0.255-10.0.1.0");

		select(table, 0);
		fill(dialog(edit), "10.0.1.200");
		answerConflict("ZonePanelEditAddressConflictFormat", net, "ZonePanelTrustedZone", false);
		requireEntries("10.0.0.255-10.0.1.0");
		fill(dialog(edit), "10.0.0.250-10.0.0.255");
		requireEntries("10.0.0.250-10.0.0.255");

		use(true);
		fill(dialog(add), "10.0.0.252");
		answerConflict("ZonePanelAddAddressConflictFormat", "10.0.0.250-10.0.0.255", "ZonePanelRestrictedZone", true);
		requireEntries(net, "10.0.0.252");
	}
}
