/*
 * Runs the File menu end to end on one program, started with a policy package that is built in a
 * temporary directory from the installed signature file and the policy.xml resource. The tests run
 * in Order 1 to 5, and each relies on the files written and the policy left loaded by the one
 * before, so none can run alone. Each test clicks a menu item; helpers then answer the data-types
 * dialog, fill in the file chooser, dismiss show-again warnings and wait for the window title with
 * no work dialog showing. summary reads the tables of each tab into one string, which the tests
 * compare with ALL and with variants of it. The last test loads the settings cache that exit
 * writes, as the next start would.
 */
package fre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JFileChooserFinder;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.security.NoExitSecurityManagerInstaller;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The File menu as a user runs it, on one program started with a policy package on the command
 * line. The tests run in order and each starts from what the one before left loaded.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class FileMenuTest
{
	/**
	 * The starting package as summary prints it: system-wide, application and trojan rule rows,
	 * the ALE count, trusted and restricted zone rows, excluded signatures, AutoBlock rows and the
	 * firewall setting.
	 */
	static final String ALL = "rules=2/1/1 ales=1 zones=2/2 excluded=[SYN Flood] autoblock=1 firewall=Off";
	static File dir;
	static FreApplet applet;
	static Robot robot;

	@BeforeAll
	static void start() throws Exception {
		// The install directory must exist first, because its signature file goes into the
		// package.
		FreTestApp.makeInstallDir();
		dir = Files.createTempDirectory("frefiles").toFile();
		File cfp = new File(dir, "policy.cfp");
		// The .cfp is a zip holding the signature file under IDS/ and the policy as policy.xml.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cfp))) {
			zip.putNextEntry(new ZipEntry("IDS/sigs.cnf"));
			zip.write(Files.readAllBytes(new File(FreTestApp.installDir, "IDS/sigs.cnf").toPath()));
			zip.putNextEntry(new ZipEntry("policy.xml"));
			zip.write(resource("policy.xml"));
		}
		applet = FreTestApp.start(cfp.getPath());
		// Made with the current hierarchy, so it also sees the frame that was just started.
		robot = BasicRobot.robotWithCurrentAwtHierarchy();
	}

	@Test
	@Order(1)
	void cfpSaveAsNewAndReopenKeepEveryDataType() throws Exception {
		// Opened from the command line: every tab shows the package, nothing is unsaved.
		assertEquals("policy.cfp - Firewall Rule Editor", title());
		assertEquals(ALL, summary());
		assertFalse(dirty());

		// Save As to a bare name with the .cfp filter chosen.
		FreTestApp.click(applet.menuItemFileSaveAs);
		// null leaves the data-type boxes as they are.
		okDataTypes(null);
		// A bare name under the Policy filter. The title below shows saved.cfp, so the extension
		// is added.
		chooseFile("saved", false);
		waitForTitle("saved.cfp - Firewall Rule Editor");
		File saved = new File(dir, "saved.cfp");
		String xml;
		try (ZipFile zip = new ZipFile(saved)) {
			assertTrue(zip.getEntry("IDS/sigs.cnf") != null);
			xml = new String(read(zip.getInputStream(zip.getEntry("policy.xml"))), StandardCharsets.UTF_8);
		}
		assertTrue(xml.contains("<Categories>"));
		// Both rules are listed for administrators and one for users.
		assertTrue(xml.contains("<AdministratorRules>Rule1,Rule2</AdministratorRules>"));
		assertTrue(xml.contains("<UserRules>Rule1</UserRules>"));
		// Rule1 is defined only once, though both lists use it: its first and last index are
		// equal.
		assertEquals(xml.indexOf("<Rule Name=\"Rule1\">"), xml.lastIndexOf("<Rule Name=\"Rule1\">"));

		// New clears everything without asking, since nothing is unsaved.
		FreTestApp.click(applet.menuItemFileNew);
		assertEquals("Firewall Rule Editor", title());
		// Every count drops to zero and nothing is excluded.
		assertTrue(summary().startsWith("rules=0/0/0 ales=0 zones=0/0 excluded=[] autoblock=0"));

		// The newest recent file reopens it.
		assertEquals("1 saved.cfp", GuiActionRunner.execute(() -> ((javax.swing.JMenuItem) applet.menuItemMruEntries.get(0)).getText()));
		// The saved file heads the recent list as entry 1, and clicking it reopens the package.
		FreTestApp.click((javax.swing.JMenuItem) applet.menuItemMruEntries.get(0));
		waitForTitle("saved.cfp - Firewall Rule Editor");
		assertEquals(ALL, summary());
		assertFalse(dirty());
		Ale ale = (Ale) applet.alePanel.ales.getAleIterator().next();
		// Load shares one rule object between the admin list of match 0 and the user list of match
		// 1.
		assertSame(ale.getMatch(0).getRules(AleMatch.RULETYPE_ADMIN).elementAt(0),
				ale.getMatch(1).getRules(AleMatch.RULETYPE_USER).elementAt(0));

		// Save writes the same file again, with no overwrite question.
		long before = saved.lastModified();
		// The pause lets a rewrite get a modification time that differs from before.
		Thread.sleep(20);
		FreTestApp.click(applet.menuItemFileSave);
		okDataTypes(null);
		// Waits up to 20 seconds for the file to change and for the work dialog to close.
		Pause.pause(new Condition("saved again") {
			public boolean test() {
				return saved.lastModified() != before && !workDialogShowing();
			}
		}, 20000);
		try (ZipFile zip = new ZipFile(saved)) {
			// Save writes exactly the same policy.xml as Save As did.
			assertEquals(xml, new String(read(zip.getInputStream(zip.getEntry("policy.xml"))), StandardCharsets.UTF_8));
		}
	}

	@Test
	@Order(2)
	void importOfOneTypeLeavesTheRestAndTheFile() throws Exception {
		File zones = new File(dir, "zones.xml");
		// One trusted zone and an empty Rules element.
		Files.write(zones.toPath(), ("<FirewallData><Rules/><Zones><Zone><ZoneName>NISTrusted</ZoneName>"
				+ "<Address>1.2.3.4</Address></Zone></Zones></FirewallData>").getBytes(StandardCharsets.UTF_8));
		FreTestApp.click(applet.menuItemFileImport);
		// Only the zones box, bit 4, is checked.
		okDataTypes(new int[] { 4 });
		chooseFile(zones.getPath(), true);
		// Waits until the trusted table holds the one imported row.
		Pause.pause(new Condition("zones imported") {
			public boolean test() {
				return GuiActionRunner.execute(() -> applet.zonePanel.trustedZoneTableModel.getRowCount() == 1);
			}
		}, 20000);
		assertEquals("saved.cfp - Firewall Rule Editor", title());
		// Import keeps the title on saved.cfp and changes only the zones, from 2/2 to 1/0.
		assertEquals(ALL.replace("zones=2/2", "zones=1/0"), summary());
	}

	@Test
	@Order(3)
	void xmlSaveAsWarnsAndLeavesIdsOutThenOpensTheSame() throws Exception {
		FreTestApp.click(applet.menuItemFileSaveAs);
		okDataTypes(null);
		// plain under the XML filter becomes plain.xml.
		chooseFile("plain", true);
		// IDS exclusions were chosen: the warning says they are not saved in XML.
		okShowAgain();
		waitForTitle("plain.xml - Firewall Rule Editor");
		String xml = new String(Files.readAllBytes(new File(dir, "plain.xml").toPath()), StandardCharsets.UTF_8);
		// No IDS element is written to XML.
		assertFalse(xml.contains("<IDS>"));

		// Save As to the same name asks first; No writes nothing.
		FreTestApp.click(applet.menuItemFileSaveAs);
		okDataTypes(null);
		chooseFile("plain.xml", true);
		JOptionPaneFixture ask = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
		ask.requireMessage("The file " + new File(dir, "plain.xml").getPath() + " already exists. Replace it?");
		FreTestApp.click(ask.noButton().target());

		// Close empties the program, and the title loses the file name.
		FreTestApp.click(applet.menuItemFileClose);
		assertEquals("Firewall Rule Editor", title());
		FreTestApp.click(applet.menuItemFileOpen);
		chooseFile("plain.xml", true);
		// Opening XML shows the show-again warning first.
		okShowAgain();
		waitForTitle("plain.xml - Firewall Rule Editor");
		// Zones are as imported, while exclusions and AutoBlock rows come back empty from XML.
		assertEquals("rules=2/1/1 ales=1 zones=1/0 excluded=[] autoblock=0 firewall=Off", summary());
		assertFalse(dirty());
	}

	@Test
	@Order(4)
	void missingMalformedAndPolicylessFilesAreReportedAndChangeNothing() throws Exception {
		// The summary before the three failed opens, which must leave it unchanged.
		String loaded = summary();
		File bad = new File(dir, "bad.xml");
		Files.write(bad.toPath(), "<FirewallData>\n<Rules>\n</FirewallData>\n".getBytes(StandardCharsets.UTF_8));
		File nopolicy = new File(dir, "nopolicy.cfp");
		// A zip with the signature file but no policy.xml.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(nopolicy))) {
			zip.putNextEntry(new ZipEntry("IDS/sigs.cnf"));
			zip.write(Files.readAllBytes(new File(FreTestApp.installDir, "IDS/sigs.cnf").toPath()));
		}
		// No file is ever created for missing.cfp.
		open(new File(dir, "missing.cfp"), "The file " + new File(dir, "missing.cfp").getPath() + " does not exist.");
		open(bad, "Error in the XML file at line 3:.*");
		open(nopolicy, "Could not open the file:\nThe policy package has no file policy.xml.");
		assertEquals("plain.xml - Firewall Rule Editor", title());
		assertEquals(loaded, summary());
	}

	@Test
	@Order(5)
	void exitAsksWhenUnsavedThenWritesTheCacheTheNextStartReads() throws Exception {
		// Table 0 of the IDS tab holds the signatures. Checking row 0 makes the program dirty.
		JTable sigs = StartTest.find(applet.idsPanel, JTable.class, 0);
		GuiActionRunner.execute(() -> sigs.setValueAt(Boolean.TRUE, 0, 0));
		// With exit blocked, Exit can run to its end inside the test JVM.
		NoExitSecurityManagerInstaller noExit = NoExitSecurityManagerInstaller.installNoExitSecurityManager();
		try {
			assertTrue(dirty());
			FreTestApp.click(applet.menuItemFileExit);
			// Answering No leaves the frame showing.
			FreTestApp.click(JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot).noButton().target());
			assertTrue(applet.mainFrame.isVisible());
			FreTestApp.click(applet.menuItemFileExit);
			FreTestApp.click(JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot).yesButton().target());
			// Exit goes on after the answer, writing the cache before it exits.
			robot.waitForIdle();
			// Waits up to 10 seconds for the cache file in the install directory.
			File cache = new File(FreTestApp.installDir, "settings-cache.properties");
			Pause.pause(new Condition("cache written") {
				public boolean test() {
					return cache.isFile();
				}
			}, 10000);
		} finally {
			noExit.uninstall();
		}
		// A fresh FreSettings loads the cache as the next start would.
		FreSettings next = new FreSettings();
		next.load();
		// Recent files, newest first: plain.xml, saved.cfp, then policy.cfp from the command line.
		// The failed opens of test 4 are not in the list.
		assertEquals(Arrays.asList(new File(dir, "plain.xml").getCanonicalPath(), new File(dir, "saved.cfp").getCanonicalPath(),
				new File(dir, "policy.cfp").getCanonicalPath()), next.getMruList());
		// Frame size, location and the last XML directory come back as they were written.
		assertEquals(applet.mainFrame.getSize(), next.getLastMainDialogSize());
		assertEquals(applet.mainFrame.getLocation(), next.getLastMainDialogLocation());
		assertEquals(dir.getPath(), next.getLastXmlDir());
	}

	/** Opens a file as the command line does and checks the error it reports. */
	private void open(File file, String messagePattern) {
		// FileOpen blocks on its dialogs, so it is queued on the event thread.
		SwingUtilities.invokeLater(() -> applet.FileOpen(file.getPath()));
		// An XML file shows its show-again warning before the error.
		if (file.getName().endsWith(".xml"))
			okShowAgain();
		JOptionPaneFixture error = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
		// DOTALL lets .* match across the line breaks in the message.
		error.requireMessage(java.util.regex.Pattern.compile(messagePattern, java.util.regex.Pattern.DOTALL));
		FreTestApp.click(error.okButton().target());
	}



	/** OKs the data-types dialog, leaving only the given bits checked when they are given. */
	private void okDataTypes(int[] only) {
		DialogFixture dlg = WindowFinder.findDialog(SaveDataTypesDialog.class).withTimeout(10000).using(robot);
		SaveDataTypesDialog d = (SaveDataTypesDialog) dlg.target();
		if (only != null)
			GuiActionRunner.execute(() -> {
				// Boxes and bits pair by index. only must be sorted in ascending order for
				// binarySearch to find its bits.
				javax.swing.JCheckBox[] boxes = { d.firewallRulesCheckbox, d.aleDatabaseCheckbox, d.zonesCheckbox, d.idsExclusionsCheckbox, d.clientSettingsCheckbox };
				int[] bits = { 1, 2, 4, 0x20, 0x40 };
				for (int i = 0; i < boxes.length; i++)
					boxes[i].setSelected(Arrays.binarySearch(only, bits[i]) >= 0);
			});
		// OK is pressed on the event thread, without the robot.
		GuiActionRunner.execute(() -> d.okButton.doClick());
	}

	/** Types a name into the file chooser under the chosen filter and approves it. */
	private void chooseFile(String name, boolean xmlFilter) {
		JFileChooserFixture fc = JFileChooserFinder.findFileChooser().withTimeout(10000).using(robot);
		GuiActionRunner.execute(() -> {
			fc.target().setCurrentDirectory(dir);
			for (FileFilter f : fc.target().getChoosableFileFilters())
				if (f.getDescription().startsWith(xmlFilter ? "XML" : "Policy"))
					fc.target().setFileFilter(f);
		});
		GuiActionRunner.execute(() -> {
			// A relative name is resolved against dir. approveSelection acts as the approve button
			// would.
			fc.target().setSelectedFile(new File(name).isAbsolute() ? new File(name) : new File(dir, name));
			fc.target().approveSelection();
		});
	}

	private void okShowAgain() {
		// Waits up to 10 seconds for the warning dialog.
		DialogFixture warn = WindowFinder.findDialog(ShowAgainMessageDialog.class).withTimeout(10000).using(robot);
		FreTestApp.click(warn.button(org.assertj.swing.core.matcher.JButtonMatcher.withText("OK")).target());
	}

	private void waitForTitle(String expected) {
		Pause.pause(new Condition("title " + expected) {
			public boolean test() {
				// The title alone is not enough: the work dialog must also be gone, so the load or
				// save has finished.
				return expected.equals(title()) && !workDialogShowing();
			}
		}, 20000);
	}

	static boolean workDialogShowing() {
		return GuiActionRunner.execute(() -> {
			// getWindows lists hidden windows too, so only a WorkDialog that is showing counts.
			for (Window w : Window.getWindows())
				if (w instanceof WorkDialog && w.isShowing())
					return true;
			return false;
		});
	}

	static String title() {
		return GuiActionRunner.execute(() -> applet.mainFrame.getTitle());
	}

	static boolean dirty() {
		// True when any of the five tabs is dirty.
		return GuiActionRunner.execute(() -> applet.rulesPanel.isDirty() || applet.alePanel.isDirty()
				|| applet.zonePanel.isDirty() || applet.idsPanel.isDirty() || applet.clientSettingsPanel.isDirty());
	}

	/** What each tab shows: rule rows, ALEs, zone rows, excluded signatures, AutoBlock rows, one setting. */
	static String summary() {
		return GuiActionRunner.execute(() -> {
			RulesPanel r = applet.rulesPanel;
			// Column 0 of the signature table is the exclusion check and column 1 the name. Table
			// 1 holds the AutoBlock rows.
			JTable sigs = StartTest.find(applet.idsPanel, JTable.class, 0);
			java.util.List<String> excluded = new java.util.ArrayList<String>();
			for (int row = 0; row < sigs.getRowCount(); row++)
				if (Boolean.TRUE.equals(sigs.getValueAt(row, 0)))
					excluded.add(String.valueOf(sigs.getValueAt(row, 1)));
			ClientSettingsTableModel cs = applet.clientSettingsPanel.clientSettingsTableModel;
			return "rules=" + r.sysWideRulesTableModel.getRowCount() + "/" + r.applicationTableModel.getRowCount() + "/"
					+ r.trojanRulesTableModel.getRowCount() + " ales=" + applet.alePanel.aleAppTableModel.getRowCount()
					+ " zones=" + applet.zonePanel.trustedZoneTableModel.getRowCount() + "/"
					+ applet.zonePanel.restrictedZoneTableModel.getRowCount() + " excluded=" + excluded
					+ " autoblock=" + StartTest.find(applet.idsPanel, JTable.class, 1).getRowCount()
					+ " firewall=" + cs.getValueAt(cs.getSettingRow("FirewallStatus"), 1);
		});
	}

	static byte[] resource(String name) throws Exception {
		// The resource is looked up beside this class, in the fre package.
		try (InputStream in = FileMenuTest.class.getResourceAsStream(name)) {
			return read(in);
		}
	}

	static byte[] read(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies 4096-byte chunks until read stops returning a positive count, which at end of
		// stream means -1.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
