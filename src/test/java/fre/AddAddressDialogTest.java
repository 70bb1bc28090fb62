/*
 * Opens a fresh address dialog before each test and types input into one of its modes. Two helpers
 * then check one of two outcomes. Either OK is refused with a given resource message and the
 * dialog stays open, or OK closes the dialog with the parsed address object.
 */
package fre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The input that the address dialog of the zone and IDS tabs refuses, and what it accepts. */
public class AddAddressDialogTest
{
	Robot robot;
	JFrame owner;
	AddAddressDialog dlg;
	ResourceBundleHelper res = ResourceBundleHelper.getInstance();

	@BeforeEach
	void open() throws Exception {
		FreTestApp.makeInstallDir();
		// A new AWT hierarchy per test; the robot is also put into ZonePanelTest's static, whose
		// enter helper fills the fields below.
		robot = ZonePanelTest.robot = BasicRobot.robotWithNewAwtHierarchy();
		// Pauses only 10 ms between robot events to keep the many clicks fast.
		robot.settings().delayBetweenEvents(10);
		owner = GuiActionRunner.execute(() -> new JFrame());
		// The constructor shows the modal dialog and returns when it closes.
		SwingUtilities.invokeLater(() -> new AddAddressDialog(null, owner, "TrustedZoneAddComputer"));
		// Waits for the dialog that the invokeLater above shows, so its fields can be used below.
		dlg = (AddAddressDialog) WindowFinder.findDialog(AddAddressDialog.class).using(robot).target();
	}

	@AfterEach
	void close() {
		robot.cleanUp();
	}

	void choose(JRadioButton button) {
		FreTestApp.click(button);
	}

	/** Clicks OK and checks that the given message refuses the input, leaving the dialog open. */
	void okIsRefusedWith(String msgKey) {
		FreTestApp.click(dlg.okButton);
		JOptionPaneFixture msg = JOptionPaneFinder.findOptionPane().using(robot);
		msg.requireErrorMessage().requireMessage(res.getString(msgKey));
		FreTestApp.click(msg.okButton().target());
		// After the error is dismissed the dialog must still be open, with no result and no
		// address.
		assertTrue(GuiActionRunner.execute(() -> dlg.isShowing()));
		assertFalse(dlg.getResult());
		assertNull(dlg.getAddressObj());
	}

	void okIsAccepted() {
		FreTestApp.click(dlg.okButton);
		assertFalse(GuiActionRunner.execute(() -> dlg.isShowing()));
		assertTrue(dlg.getResult());
	}

	@Test
	void malformedAddressIsRefused() {
		ZonePanelTest.enter(dlg.singleAddressField, "10.0.0.256");
		okIsRefusedWith("ValidateIPMsg");
		// Surrounding spaces are accepted, and the stored address equals the unspaced one.
		ZonePanelTest.enter(dlg.singleAddressField, " 10.0.0.255 ");
		okIsAccepted();
		assertEquals(new IpAddress("10.0.0.255"), dlg.getAddressObj());
	}

	@Test
	void malformedMaskIsRefused() {
		choose(dlg.networkAddressButton);
		ZonePanelTest.enter(dlg.networkAddressField, "10.0.1.0");
		// A three-part mask fails the same address check as a bad address.
		ZonePanelTest.enter(dlg.networkMaskField, "255.255.255");
		okIsRefusedWith("ValidateIPMsg");
		ZonePanelTest.enter(dlg.networkMaskField, "255.255.255.0");
		okIsAccepted();
		assertEquals(new IpMaskedAddress("10.0.1.0", "255.255.255.0"), dlg.getAddressObj());
	}

	@Test
	void rangeWithLastBelowFirstIsRefused() {
		choose(dlg.addressRangeButton);
		ZonePanelTest.enter(dlg.firstAddressField, "10.0.2.9");
		ZonePanelTest.enter(dlg.lastAddressField, "10.0.2.1");
		okIsRefusedWith("ValidateIPRangeMsg");
		ZonePanelTest.enter(dlg.lastAddressField, "10.0.2.20");
		okIsAccepted();
		assertEquals(new IpAddressRange("10.0.2.9", "10.0.2.20"), dlg.getAddressObj());
	}

	@Test
	void badDomainNameIsRefusedAndLocalhostIsTheLoopbackAddress() {
		choose(dlg.domainNameButton);
		ZonePanelTest.enter(dlg.domainNameField, "bad_name.invalid");
		okIsRefusedWith("ValidateIPDomainNameMsg");
		// A mixed-case LocalHost still yields the loopback IpAddress.
		ZonePanelTest.enter(dlg.domainNameField, "LocalHost");
		okIsAccepted();
		assertEquals(new IpAddress("127.0.0.1"), dlg.getAddressObj());
	}
}
