/*
 * Drives the rules tab of the running application as a user would, and checks both the FWRules
 * model and the table cells the panel shows for it. The applet, panel and robot are set up once
 * and shared. Before each test the rule set is cleared and reloaded with setRules, and after each
 * test any open dialog is disposed. Presses go through invokeLater followed by waiting for idle,
 * so a modal dialog that a press opens does not block the test thread, which then finds that
 * dialog and fills its fields. The exit test carries the highest order, so it runs after the
 * others.
 */
package fre;

import static org.assertj.swing.data.TableCell.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JFileChooserFinder;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The rules tab of the main window as main builds it, driven through its buttons, fields and tables. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class RulesPanelTest
{
	/**
	 * Shared by all tests: the application starts only once, so anything a test leaves in the
	 * panel carries over unless emptyRules clears it.
	 */
	static FreApplet applet;
	static RulesPanel panel;
	static Robot robot;

	@BeforeAll
	static void start() throws Exception {
		// Starts the application through the test launcher and keeps its rules panel; the robot is
		// built afterwards so that it sees the windows already open.
		applet = FreTestApp.start();
		panel = applet.rulesPanel;
		robot = BasicRobot.robotWithCurrentAwtHierarchy();
	}

	@AfterAll
	static void stop() {
		robot.cleanUp();
	}

	@BeforeEach
	void emptyRules() {
		// Clearing the model alone would leave stale rows, so the tables are reloaded from it in
		// the same event-thread task.
		GuiActionRunner.execute(() -> {
			panel.fwRules.clear();
			panel.setRules(panel.fwRules);
		});
	}

	/** A failed test leaves no dialog open for the next one. */
	@AfterEach
	void closeDialogs() {
		// Any showing dialog is disposed, for example a modal one left open by a failed assertion,
		// so the finders of the next test cannot pick it up.
		GuiActionRunner.execute(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof Dialog && w.isShowing())
					w.dispose();
		});
	}

	@Test
	void addApplicationChosenWithBrowseTakesTheDigestOfItsFile() throws Exception {
		// A temporary file with known bytes lets the test compute the expected SHA-1 itself.
		File prog = File.createTempFile("editor", ".exe");
		prog.deleteOnExit();
		Files.write(prog.toPath(), "program bytes".getBytes("UTF-8"));
		showTab(panel.applicationRulesPanel);
		press(panel.addApplicationButton);
		AddApplicationDialog dlg = dialog(AddApplicationDialog.class);
		type(dlg.descripField, "Editor");
		press(dlg.fileNameBrowseButton);
		// The chooser is modal, but the browse press returned at once through invokeLater, so the
		// finder can wait up to five seconds for the chooser to appear.
		JFileChooser chooser = JFileChooserFinder.findFileChooser().withTimeout(5000).using(robot).target();
		// Selecting and approving on the event thread closes the chooser as a user's choice would,
		// and the dialog then takes the chosen path.
		later(() -> {
			chooser.setSelectedFile(prog);
			chooser.approveSelection();
		});
		press(dlg.okButton);
		// The new fingerprint is announced.
		press(WindowFinder.findDialog(ShowAgainMessageDialog.class).withTimeout(5000).using(robot)
			.button(JButtonMatcher.withText("OK").andShowing()).target());

		// After emptyRules the cleared set holds only this new application.
		FwApplication app = (FwApplication) panel.fwRules.enumApplications().nextElement();
		assertEquals("Editor", app.getDescription());
		assertEquals(prog.getAbsolutePath(), app.getFileName());
		// Expected fingerprint: the lowercase hex of the SHA-1 of the file, two digits per byte
		// and so 40 characters; for example the byte 0x0a becomes "0a".
		StringBuffer hex = new StringBuffer();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(prog.toPath())))
			hex.append(String.format("%02x", b));
		assertEquals(hex.toString(), app.getFingerprint());
		assertEquals("Editor", cell(panel.applicationTable, 0, 0));
		// With no rules of its own yet, the application's access is shown as Custom.
		assertEquals("Custom", cell(panel.applicationTable, 0, 1));
	}

	@Test
	void addSystemRuleWithSecureWebAndLocalAddress() throws Exception {
		showTab(panel.sysWideRulesPanel);
		press(panel.addSysWideRuleButton);
		// The rule dialog keeps its fields private, so part reads them by name through reflection.
		FREModifyRuleDialog dlg = dialog(FREModifyRuleDialog.class);
		type(part(dlg, "descriptionField"), "Web");
		choose(part(dlg, "actionCombo"), "Block");
		press(part(dlg, "httpsRuleCheckbox"));
		press(part(dlg, "remoteSingleServiceButton"));
		type(part(dlg, "remoteServicePort"), "443");
		paneTab(dlg, "Addresses");
		press(part(dlg, "localAddressListButton"));
		press(part(dlg, "localAddressListAddButton"));
		AddAddressDialog addr = dialog(AddAddressDialog.class);
		type(addr.singleAddressField, "10.1.2.3");
		press(addr.okButton);
		ok(dlg);

		FwRule rule = (FwRule) panel.fwRules.getSysWideRuleList().elementAt(0);
		assertEquals(262, rule.getCategory());
		// Index 1 yields the local address list, which holds the one address entered here.
		assertEquals("10.1.2.3", rule.getIpAddressesElements(1).nextElement().toString());
		// The summary text names the remote port and the remote address only; the local address
		// does not appear in it.
		assertEquals("Web: Block outbound TCP; remote port 443; any remote address", cell(panel.sysWideRulesTable, 0, 1));
	}

	@Test
	void addApplicationRuleWithPortRangeAndNetwork() throws Exception {
		// The application is selected in its table, so the rule added next goes to it.
		FwApplication app = application("Mail", 0);
		showTab(panel.applicationRulesPanel);
		press(panel.addApplicationRuleButton);
		FREModifyRuleDialog dlg = dialog(FREModifyRuleDialog.class);
		choose(part(dlg, "directionCombo"), "Both");
		press(part(dlg, "remoteServiceRangeButton"));
		type(part(dlg, "remoteServiceRangeFirstPort"), "1000");
		type(part(dlg, "remoteServiceRangeLastPort"), "2000");
		paneTab(dlg, "Addresses");
		press(part(dlg, "remoteAddressListButton"));
		press(part(dlg, "remoteAddressListAddButton"));
		AddAddressDialog addr = dialog(AddAddressDialog.class);
		press(addr.networkAddressButton);
		type(addr.networkAddressField, "192.168.0.0");
		type(addr.networkMaskField, "255.255.0.0");
		press(addr.okButton);
		ok(dlg);

		// The new rule is kept in the selected application's own rule list.
		assertEquals(1, app.getRuleList().size());
		assertEquals("Mail: Permit inbound and outbound TCP; remote ports 1000-2000; remote address 192.168.0.0:255.255.0.0",
			cell(panel.applicationRulesTable, 0, 1));
		assertEquals("Custom", cell(panel.applicationTable, 0, 1));
	}

	@Test
	void addTrojanRuleWithIcmpCommandList() throws Exception {
		showTab(panel.trojanRulesPanel);
		press(panel.addTrojanRuleButton);
		FREModifyRuleDialog dlg = dialog(FREModifyRuleDialog.class);
		type(part(dlg, "descriptionField"), "Ping");
		choose(part(dlg, "protocolCombo"), "ICMP");
		paneTab(dlg, "ICMP Commands");
		press(part(dlg, "icmpCmdListButton"));
		// Each command opens its own add dialog, which is found and confirmed in turn, so the list
		// holds 0 and then 8.
		for (String cmd : new String[] { "0", "8" }) {
			press(part(dlg, "icmpCmdListAddButton"));
			AddServiceDialog add = dialog(AddServiceDialog.class);
			type(part(add, "serviceField"), cmd);
			press(part(add, "okButton"));
		}
		ok(dlg);

		FwRule rule = (FwRule) panel.fwRules.getTrojanRuleList().elementAt(0);
		assertEquals(24, rule.getIcmpCmdType());
		assertEquals("Ping: Permit outbound ICMP; ICMP commands 0, 8; any remote address", cell(panel.trojanRulesTable, 0, 1));
	}

	@Test
	void moveDownTwoRulesKeepsTheirOrderAndSelection() {
		RuleList list = panel.fwRules.getSysWideRuleList();
		FwRule a = rule("A"), b = rule("B"), c = rule("C");
		load(list, a, b, c);
		showTab(panel.sysWideRulesPanel);
		// Selects rules A and B, the first two rows.
		new JTableFixture(robot, panel.sysWideRulesTable).selectRows(0, 1);
		press(panel.moveDownSysWideRuleButton);

		// Moving the block A, B down by one takes it past C: A, B, C becomes C, A, B, and the
		// selection follows to rows 1 and 2.
		assertEquals(c, list.elementAt(0));
		assertEquals(a, list.elementAt(1));
		assertEquals(b, list.elementAt(2));
		assertTrue(cell(panel.sysWideRulesTable, 0, 1).startsWith("C:"));
		assertEquals("[1, 2]", java.util.Arrays.toString(GuiActionRunner.execute(() -> panel.sysWideRulesTable.getSelectedRows())));
		// Down is disabled once the selection includes the last row.
		assertFalse(GuiActionRunner.execute(() -> panel.moveDownSysWideRuleButton.isEnabled()));
	}

	/** A rule whose text wraps to several lines in the rule column. */
	static final String LONG = String.join(" ", java.util.Collections.nCopies(60, "words"));

	/** Row heights are read as the rows change, before a resize of the table measures them all again. */
	@Test
	void rowsAreSizedToTheirTextAndBlocksOfRulesMoveInOrder() {
		RuleList list = panel.fwRules.getTrojanRuleList();
		showTab(panel.trojanRulesPanel);
		// Loading and measuring in one event-thread task reads the heights that the load set,
		// before any queued resize measures the rows again; only the third row, the long rule, is
		// tall.
		assertEquals("ssTs", GuiActionRunner.execute(() -> {
			for (FwRule rule : new FwRule[] { rule("A"), rule("B"), rule(LONG), rule("D") })
				list.add(rule);
			panel.setRules(panel.fwRules);
			return tall(panel.trojanRulesTable);
		}));
		ExtendedTableModel model = (ExtendedTableModel) panel.trojanRulesTable.getModel();
		// The model keeps one extra data entry per row, so four rules give four entries.
		assertEquals(4, model.extendedRowData.size());

		// B and the long rule up by one.
		assertEquals("sTss", GuiActionRunner.execute(() -> {
			// Moves rows 1 to 2 so that they start at row 0: A, B, long, D becomes B, long, A, D,
			// and the tall row moves along with its rule.
			model.moveRow(1, 2, 0);
			return tall(panel.trojanRulesTable);
		}));
		// Both down by two, so that B lands at row 2.
		GuiActionRunner.execute(() -> model.moveRow(0, 1, 2));
		// After the second move the order is A, D, B and then the long rule, whose text begins
		// with "w", so the first letters read ADBw.
		String first = "";
		for (int row = 0; row < 4; row++)
			first += cell(panel.trojanRulesTable, row, 1).charAt(0);
		assertEquals("ADBw", first);
	}

	@Test
	void rowHeightsWithAnEmptyCellAHiddenColumnOrATooNarrowColumn() throws Exception {
		load(panel.fwRules.getTrojanRuleList(), rule("A"), rule("B"));
		DynamicRowHeightTable table = panel.trojanRulesTable;
		// An empty rule cell, then all rows measured with the Active column hidden, throw nothing.
		GuiActionRunner.execute(() -> {
			// Leaves row 0 with no text in the rule column.
			table.getModel().setValueAt(null, 0, 1);
			javax.swing.table.TableColumn active = table.getColumnModel().getColumn(0);
			table.removeColumn(active);
			table.resizeAllRowHeights();
			// addColumn appends the column at the end, so moving it from view index 1 to 0 puts
			// Active back in front of the rule column.
			table.addColumn(active);
			table.moveColumn(1, 0);
		});
		// Each glyph wider than the column takes a line of its own.
		java.awt.Component text = GuiActionRunner.execute(() -> table.prepareRenderer(table.getCellRenderer(1, 1), 1, 1));
		// At a width of 1 each "W" needs a line of its own, so "WW" gives 2; the preemptive
		// timeout ends the test after five seconds should the count not return.
		assertEquals(2, (int) org.junit.jupiter.api.Assertions.assertTimeoutPreemptively(java.time.Duration.ofSeconds(5),
			() -> DynamicRowHeightTable.getNumLines("WW", text, 1)));
	}

	@Test
	void deleteTwoRulesAfterConfirmation() {
		RuleList list = panel.fwRules.getTrojanRuleList();
		FwRule a = rule("A"), b = rule("B"), c = rule("C");
		load(list, a, b, c);
		showTab(panel.trojanRulesPanel);
		// Selects rows 0 and 2, rules A and C, leaving B between them.
		new JTableFixture(robot, panel.trojanRulesTable).selectRows(0, 2);
		press(panel.deleteTrojanRuleButton);
		answer("Delete the selected rules?", "Yes");

		assertEquals(1, list.size());
		assertEquals(b, list.elementAt(0));
		assertEquals(1, (int) GuiActionRunner.execute(() -> panel.trojanRulesTable.getRowCount()));
		// After the deletion the selection moves to the one remaining row.
		assertEquals(0, (int) GuiActionRunner.execute(() -> panel.trojanRulesTable.getSelectedRow()));
	}

	@Test
	void modifyRuleDialogRefusesBadInputAndCancelAddsNothing() throws Exception {
		showTab(panel.sysWideRulesPanel);
		press(panel.addSysWideRuleButton);
		FREModifyRuleDialog dlg = dialog(FREModifyRuleDialog.class);
		// An OK with an empty description is refused first, before any port is checked.
		refused(dlg, "Enter a description for the rule.");
		type(part(dlg, "descriptionField"), "X");
		press(part(dlg, "remoteSingleServiceButton"));
		// A single remote port chosen but left empty is refused.
		refused(dlg, "Enter port numbers from 1 to 65535.");
		press(part(dlg, "remoteServiceRangeButton"));
		type(part(dlg, "remoteServiceRangeFirstPort"), "2000");
		type(part(dlg, "remoteServiceRangeLastPort"), "1000");
		// The range 2000 to 1000 is reversed.
		refused(dlg, "The first port must be lower than the last port.");
		press(part(dlg, "remoteListOfServicesButton"));
		refused(dlg, "Add at least one remote port to the list.");
		press(part(dlg, "remoteServiceListAddButton"));
		AddServiceDialog add = dialog(AddServiceDialog.class);
		// 65536 is one above the highest port number.
		type(part(add, "serviceField"), "65536");
		press(part(add, "okButton"));
		// After the message the add dialog stays open, so it is then closed with Cancel.
		answer("Enter port numbers from 1 to 65535.", "OK");
		press(part(add, "cancelButton"));
		// Going back to any port lets the remaining checks get past the port fields.
		press(part(dlg, "remoteAnyServiceButton"));

		paneTab(dlg, "Addresses");
		press(part(dlg, "remoteAddressListButton"));
		refused(dlg, "Add at least one remote address to the list.");
		press(part(dlg, "remoteAddressListAddButton"));
		AddAddressDialog addr = dialog(AddAddressDialog.class);
		// Only three parts, so it is not a valid address.
		type(addr.singleAddressField, "10.1.2");
		press(addr.okButton);
		answer("Enter a valid IP address: four numbers from 0 to 255 separated by dots.", "OK");
		press(addr.addressRangeButton);
		// This range runs backwards, from .9 down to .1.
		type(addr.firstAddressField, "10.0.0.9");
		type(addr.lastAddressField, "10.0.0.1");
		press(addr.okButton);
		answer("The first address must be lower than the last address.", "OK");
		press(addr.cancelButton);
		// Neither refused address was added to the list.
		assertEquals(0, GuiActionRunner.execute(() -> ((javax.swing.ListModel) part(dlg, "remoteAddressListModel")).getSize()));
		press(part(dlg, "remoteAnyAddressButton"));

		paneTab(dlg, "Logging");
		press(part(dlg, "writeLogEntryCheck"));
		type(part(dlg, "numEventMatchesField"), "0");
		// Zero matches is refused once logging is turned on.
		refused(dlg, "Enter a number of matches of at least 1.");
		press(new DialogFixture(robot, dlg).button(JButtonMatcher.withText("Cancel").andShowing()).target());

		// Cancel after all the refusals adds nothing to the model or to the table.
		assertEquals(0, panel.fwRules.getSysWideRuleList().size());
		assertEquals(0, (int) GuiActionRunner.execute(() -> panel.sysWideRulesTable.getRowCount()));
	}

	@Test
	void accessChoiceAsksBeforeReplacingCustomRules() {
		// Two rules give the application the Custom access shown in row 0.
		FwApplication app = application("Mail", 2);
		showTab(panel.applicationRulesPanel);
		JTableFixture table = new JTableFixture(robot, panel.applicationTable);

		// The access is changed through the panel's combo after a click on row 0's access cell.
		table.cell(row(0).column(1)).click();
		choose(panel.internetAccessComboBox, "Block all");
		// Answering No keeps both custom rules and the Custom label.
		answer("The custom rules of this application will be deleted. Continue?", "No");
		assertEquals(2, app.getRuleList().size());
		assertEquals("Custom", cell(panel.applicationTable, 0, 1));

		table.cell(row(0).column(1)).click();
		choose(panel.internetAccessComboBox, "Block all");
		// The second question is answered Yes without checking its text, since the first pass
		// already checked it.
		answer(null, "Yes");
		// Block all replaces the custom rules with one rule of the same shape that allTraffic(1)
		// builds: action 1, protocol 0, direction 3.
		assertEquals(1, app.getRuleList().size());
		FwRule rule = (FwRule) app.getRuleList().elementAt(0);
		assertEquals(1, rule.getAction());
		assertEquals(0, rule.getProtocol());
		assertEquals(3, rule.getDirection());
		assertTrue(app.getAccess().isBlock());
		assertEquals("Block all", cell(panel.applicationTable, 0, 1));
		assertEquals(1, (int) GuiActionRunner.execute(() -> panel.applicationRulesTable.getRowCount()));
	}

	@Test
	void clickingTheAccessOfAnotherApplicationLeavesTheSelectedOneAlone() {
		// Alpha keeps one permit rule and so shows Custom, while Beta gets the all-traffic block
		// rule.
		FwApplication alpha = application("Alpha", 1);
		FwApplication beta = application("Beta", 0);
		beta.getRuleList().add(allTraffic(1));
		GuiActionRunner.execute(() -> {
			beta.getAccess().update();
			panel.setRules(panel.fwRules);
			// The editor's combo shows another value than Beta's before the click.
			panel.internetAccessComboBox.setSelectedIndex(0);
			// Row 0, Alpha, is selected while the combo shows index 0, a value that differs from
			// Beta's.
			panel.applicationTable.setRowSelectionInterval(0, 0);
		});
		showTab(panel.applicationRulesPanel);

		// Clicks Beta's access cell in row 1 while Alpha is still the selected application.
		new JTableFixture(robot, panel.applicationTable).cell(row(1).column(1)).click();
		// Answer yes should the program ask about Alpha's rules.
		if (!robot.finder().findAll(new GenericTypeMatcher<JOptionPane>(JOptionPane.class) {
			protected boolean isMatching(JOptionPane pane) {
				return true;
			}
		}).isEmpty())
			answer(null, "Yes");

		// Alpha still holds its one permit rule with action 2, and the selection has moved to
		// Beta's row.
		assertEquals(1, alpha.getRuleList().size());
		assertEquals(2, ((FwRule) alpha.getRuleList().elementAt(0)).getAction());
		assertEquals("Custom", cell(panel.applicationTable, 0, 1));
		assertEquals(1, (int) GuiActionRunner.execute(() -> panel.applicationTable.getSelectedRow()));
	}

	@Test
	void editingOnlyTheDescriptionKeepsTheFingerprint() {
		FwApplication app = application("Old", 0);
		// No file exists at this path, so a kept fingerprint shows that editing the description
		// alone does not read the file again.
		app.setFileName("/no/such/folder/old.exe");
		app.setFingerprint("0123456789abcdef0123456789abcdef01234567");
		showTab(panel.applicationRulesPanel);
		press(panel.modifyApplicationButton);
		AddApplicationDialog dlg = dialog(AddApplicationDialog.class);
		type(dlg.descripField, "New");
		press(dlg.okButton);

		// No error or fingerprint message is left showing after OK.
		assertTrue(robot.finder().findAll(new GenericTypeMatcher<Dialog>(Dialog.class) {
			protected boolean isMatching(Dialog d) {
				return d.isShowing();
			}
		}).isEmpty());
		assertEquals("New", app.getDescription());
		assertEquals("0123456789abcdef0123456789abcdef01234567", app.getFingerprint());
		assertEquals("New", cell(panel.applicationTable, 0, 0));
	}

	/** A panel without rules offers no Add, and the Delete key in a rule table does nothing. */
	@Test
	void aPanelWithoutRulesOffersNoAdd() {
		// A panel built with no rules at all.
		RulesPanel none = GuiActionRunner.execute(() -> new RulesPanel(applet, null, new javax.swing.DefaultComboBoxModel()));
		GuiActionRunner.execute(() -> {
			assertFalse(none.addSysWideRuleButton.isEnabled());
			assertFalse(none.addApplicationButton.isEnabled());
			assertFalse(none.addTrojanRuleButton.isEnabled());
			KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
			// The Delete key binding is run directly with a null event; with no rules it must
			// return without throwing.
			none.sysWideRulesTable.getActionForKeyStroke(delete).actionPerformed(null);
			none.trojanRulesTable.getActionForKeyStroke(delete).actionPerformed(null);
		});
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void sortIsKeptAtExitAndUsedByTheNextPanel() throws Exception {
		// Alpha's all-traffic permit rule gives it Permit all, while Beta, with no rules, shows
		// Custom.
		FwApplication alpha = application("Alpha", 0);
		alpha.getRuleList().add(allTraffic(2));
		alpha.getAccess().update();
		application("Beta", 0);
		showTab(panel.applicationRulesPanel);
		// By access: Beta (Custom) comes before Alpha (Permit all).
		new JTableFixture(robot, panel.applicationTable).tableHeader().clickColumn(1);
		assertEquals("Beta", cell(panel.applicationTable, 0, 0));

		// Exit clears the policy; the next panel gets the same applications.
		FWRules rules = new FWRules();
		for (Enumeration e = panel.fwRules.enumApplications(); e.hasMoreElements(); )
			rules.addApplication((FwApplication) e.nextElement());
		// Exit asks about the unsaved rules and ends in System.exit, which the manager turns into
		// an exception.
		Thread answer = new Thread(() -> answer("There are unsaved changes. Exit anyway?", "Yes"));
		answer.start();
		FreTestApp.exit(applet);
		answer.join();
		Properties cache = new Properties();
		// Exit writes the sort to the settings cache in the install folder.
		try (FileInputStream in = new FileInputStream(new File(FreTestApp.installDir, "settings-cache.properties"))) {
			cache.load(in);
		}
		// The cache holds column 1 and ascending as "1".
		assertEquals("1", cache.getProperty("LastAppRuleSortColumn"));
		assertEquals("1", cache.getProperty("LastAppRuleSortAscending"));

		// A new panel reads the cached sort, so Beta comes first again.
		RulesPanel next = GuiActionRunner.execute(() -> new RulesPanel(applet, rules, new javax.swing.DefaultComboBoxModel()));
		assertEquals("Beta", cell(next.applicationTable, 0, 0));
	}

	/** An application with the given number of permit rules, loaded into the panel and selected. */
	static FwApplication application(String name, int ruleCount) {
		FwApplication app = new FwApplication();
		app.setDescription(name);
		// A file name is derived from the description, for example Mail.exe.
		app.setFileName(name + ".exe");
		for (int i = 0; i < ruleCount; i++)
			app.getRuleList().add(rule(name + i));
		GuiActionRunner.execute(() -> {
			// update derives the access shown in the table from the rule list, so it must run
			// after the rules are added.
			app.getAccess().update();
			panel.fwRules.addApplication(app);
			panel.setRules(panel.fwRules);
			// Selects row 0, which later presses of the application buttons act on.
			panel.applicationTable.setRowSelectionInterval(0, 0);
		});
		return app;
	}

	/** Adds the rules to the list and loads the panel again, as opening a policy does. */
	static void load(RuleList list, FwRule... rules) {
		GuiActionRunner.execute(() -> {
			for (FwRule rule : rules)
				list.add(rule);
			panel.setRules(panel.fwRules);
		});
	}

	static FwRule rule(String name) {
		FwRule rule = new FwRule();
		rule.setDescription(name);
		// 6 is the IP protocol number of TCP.
		rule.setProtocol(6);
		return rule;
	}

	/** The one rule of the access choices: action 1 blocks all traffic, 2 permits it. */
	static FwRule allTraffic(int action) {
		FwRule rule = rule("All");
		rule.setAction(action);
		rule.setProtocol(0);
		rule.setDirection(3);
		return rule;
	}

	static void showTab(Component tab) {
		GuiActionRunner.execute(() -> panel.rulesSubPane.setSelectedComponent(tab));
	}

	static void paneTab(FREModifyRuleDialog dlg, String title) throws Exception {
		JTabbedPane tabs = part(dlg, "tabbedPane");
		// The tab is found by its title, so a renamed tab gives index -1 here.
		GuiActionRunner.execute(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
	}

	/** Runs a user action on the event thread without waiting for a dialog it opens to close. */
	static void later(Runnable action) {
		// waitForIdle lets the action run, along with any modal dialog it opens, before the next
		// step goes looking for that dialog.
		SwingUtilities.invokeLater(action);
		robot.waitForIdle();
	}

	static void press(Object button) {
		// doClick fires the button's listeners on the event thread, as a mouse click would.
		later(((AbstractButton) button)::doClick);
	}

	static void choose(Object combo, String item) {
		// setSelectedItem fires the combo's listeners as a user's choice does.
		later(() -> ((JComboBox) combo).setSelectedItem(item));
	}

	/** Answers the message box that shows msg (any message when null) with a button. */
	static void answer(String msg, String button) {
		// Waits up to five seconds for a message box to appear; requireMessage fails the test when
		// the text differs.
		JOptionPaneFixture pane = JOptionPaneFinder.findOptionPane().withTimeout(5000).using(robot);
		if (msg != null)
			pane.requireMessage(msg);
		press(pane.buttonWithText(button).target());
	}

	static <T extends Dialog> T dialog(Class<T> cls) {
		return cls.cast(WindowFinder.findDialog(cls).withTimeout(5000).using(robot).target());
	}

	static void ok(FREModifyRuleDialog dlg) {
		// Matches only a showing button whose text is OK, so buttons of hidden tabs are not
		// picked.
		press(new DialogFixture(robot, dlg).button(JButtonMatcher.withText("OK").andShowing()).target());
	}

	/** OK on the dialog shows the message and leaves the dialog open. */
	static void refused(FREModifyRuleDialog dlg, String msg) {
		ok(dlg);
		answer(msg, "OK");
		// The dialog is still open after the refused OK.
		assertTrue(dlg.isShowing());
	}

	static void type(Object field, String text) {
		// setText sends no key events, so only the listeners of the document react.
		GuiActionRunner.execute(() -> ((JTextComponent) field).setText(text));
	}

	static String cell(JTable table, int row, int col) {
		// String.valueOf turns an empty cell into the text "null" rather than throwing.
		return GuiActionRunner.execute(() -> String.valueOf(table.getValueAt(row, col)));
	}

	/** Marks each row T when its height holds two lines of text or more, else s; on the event thread. */
	static String tall(JTable table) {
		// A row counts as tall at twice the font's line height; for example, with a line of 16
		// pixels, rows of 32 or more are marked T.
		int line = table.getFontMetrics(table.getFont()).getHeight();
		String rows = "";
		for (int row = 0; row < table.getRowCount(); row++)
			rows += table.getRowHeight(row) >= 2 * line ? "T" : "s";
		return rows;
	}

	/** The component that a dialog keeps in a private field. */
	@SuppressWarnings("unchecked")
	static <T> T part(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the class itself, so the field must be declared on the
		// dialog's own class, not on a superclass.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}
}
