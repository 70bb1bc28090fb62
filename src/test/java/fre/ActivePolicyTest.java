package fre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * File > Import Active and Export Active through the stand-ins: the registry is seeded from
 * stubs/registry.txt as the README's start command does, and stubs/fio.exe keeps the active
 * configuration (in the folder that pom.xml gives the tests).
 */
public class ActivePolicyTest
{
	static final String POLICY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FirewallData>"
		+ "<Rules><SystemRules><AdminRules><Rule><Description>Block telnet</Description>"
		+ "<InUse>enabled</InUse><Action>block</Action><Protocol>tcp</Protocol><Direction>in</Direction>"
		+ "<Logging>logging</Logging><RemotePorts><Port>23</Port></RemotePorts></Rule>"
		+ "</AdminRules></SystemRules></Rules>"
		+ "<Zones><Zone><ZoneName>NISTrusted</ZoneName><Address>10.1.2.3</Address></Zone></Zones></FirewallData>";

	static FreApplet applet;
	static Robot robot;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("w32util.registry", "stubs/registry.txt");
		File install = FreTestApp.makeInstallDir();
		// The policy is opened as .xml: skip the warning that its IDS exclusions are not read.
		Files.write(new File(install, "settings-cache.properties").toPath(),
			"ShowAgainReadIdsExclusionsXmlWarning=0\n".getBytes(StandardCharsets.UTF_8));
		File policy = File.createTempFile("policy", ".xml");
		policy.deleteOnExit();
		Files.write(policy.toPath(), POLICY.getBytes(StandardCharsets.UTF_8));
		applet = FreTestApp.start(policy.getPath());
		robot = BasicRobot.robotWithCurrentAwtHierarchy();
	}

	@AfterAll
	static void stop() {
		robot.cleanUp();
	}

	@Test
	void exportActiveThenNewThenImportActiveGivesTheRulesAndZonesBack() throws Exception {
		GuiActionRunner.execute(() -> {
			assertTrue(applet.menuItemFileImportActive.isEnabled());
			assertTrue(applet.menuItemFileExportActive.isEnabled());
		});
		assertRulesAndZones(1, 1);

		runWithRulesAndZones(applet.menuItemFileExportActive);
		GuiActionRunner.execute(() -> applet.menuItemFileNew_actionPerformed(null));
		assertRulesAndZones(0, 0);

		runWithRulesAndZones(applet.menuItemFileImportActive);
		assertRulesAndZones(1, 1);
		GuiActionRunner.execute(() -> {
			assertTrue(applet.rulesPanel.sysWideRulesTable.getValueAt(0, 1).toString().startsWith("Block telnet"));
			assertEquals("10.1.2.3", applet.zonePanel.trustedZoneTableModel.getValueAt(0, 1).toString());
		});
	}

	@Test
	void fioExitingNonZeroIsReportedAndNothingIsImported() throws Exception {
		// A fio that writes an empty configuration but fails: a read of it would clear the rules.
		File dir = fioDir("echo '<FirewallData/>' > \"$2\"\nexit 3\n");
		String installDir = applet.scfInstallDir;
		applet.scfInstallDir = dir.getPath();
		try {
			assertRulesAndZones(1, 1);
			click(applet.menuItemFileImportActive);
			chooseRulesAndZones();
			JOptionPaneFixture pane = JOptionPaneFinder.findOptionPane().withTimeout(20000).using(robot);
			pane.requireErrorMessage();
			pane.requireMessage(".* 3\\..*");
			click(pane.okButton().target());
			waitForWork();
			assertRulesAndZones(1, 1);
		} finally {
			applet.scfInstallDir = installDir;
		}
	}

	@Test
	void exportWhosePackageCannotBeWrittenIsReportedAndFioIsNotRun() throws Exception {
		// An IDS file that cannot be read makes writing the temporary package fail.
		File broken = new File(FreTestApp.installDir, "IDS/broken");
		Files.createSymbolicLink(broken.toPath(), Paths.get("/proc/self/clear_refs"));
		File dir = fioDir("touch \"$(dirname \"$0\")/ran\"\n");
		File ran = new File(dir, "ran");
		String installDir = applet.scfInstallDir;
		applet.scfInstallDir = dir.getPath();
		try {
			click(applet.menuItemFileExportActive);
			chooseRulesAndZones();
			JOptionPaneFixture pane = JOptionPaneFinder.findOptionPane().withTimeout(20000).using(robot);
			pane.requireErrorMessage();
			click(pane.okButton().target());
			waitForWork();
			assertFalse(ran.exists());
		} finally {
			applet.scfInstallDir = installDir;
			broken.delete();
		}
	}

	/** A folder holding a fio.exe that runs the given shell lines. */
	static File fioDir(String lines) throws Exception {
		File dir = Files.createTempDirectory("fio").toFile();
		File fio = new File(dir, "fio.exe");
		Files.write(fio.toPath(), ("#!/bin/sh\n" + lines).getBytes(StandardCharsets.UTF_8));
		fio.setExecutable(true);
		return dir;
	}

	/** Clicks the menu item, keeps rules and zones in its data-type dialog and waits for the work. */
	static void runWithRulesAndZones(AbstractButton item) {
		click(item);
		chooseRulesAndZones();
		waitForWork();
	}

	/** Clicks the button later on the event thread, since what it opens is modal. */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	static void chooseRulesAndZones() {
		DialogFixture d = WindowFinder.findDialog(SaveDataTypesDialog.class).withTimeout(10000).using(robot);
		SaveDataTypesDialog dlg = (SaveDataTypesDialog) d.target();
		GuiActionRunner.execute(() -> {
			assertTrue(dlg.firewallRulesCheckbox.isSelected() && dlg.zonesCheckbox.isSelected());
			for (JCheckBox box : new JCheckBox[] { dlg.aleDatabaseCheckbox, dlg.idsExclusionsCheckbox, dlg.clientSettingsCheckbox }) {
				if (box.isSelected())
					box.doClick();
			}
		});
		click(dlg.okButton);
	}

	/** Waits until the handler has returned: the event thread shows no work dialog any more. */
	static void waitForWork() {
		Pause.pause(new Condition("the work dialogs to close") {
			public boolean test() {
				return GuiActionRunner.execute(() -> {
					for (Window w : Window.getWindows()) {
						if (w instanceof WorkDialog && w.isShowing())
							return false;
					}
					return true;
				});
			}
		}, 30000);
	}

	static void assertRulesAndZones(int rules, int trusted) {
		GuiActionRunner.execute(() -> {
			assertEquals(rules, applet.rulesPanel.sysWideRulesTable.getRowCount());
			assertEquals(trusted, applet.zonePanel.trustedZoneTableModel.getRowCount());
		});
	}
}
