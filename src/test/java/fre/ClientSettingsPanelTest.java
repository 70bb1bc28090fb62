/*
 * Drives the client settings tab of a started program through its table, its list and port cell
 * editors, its reset dialog and policy save and import, reading results back from the table model.
 * The program starts once for the class with the settings tab selected, and each test begins from
 * restartData, so the tests share the frame but not their edits. Helpers find a row by setting
 * name, read or set its value column through the model on the event thread, or click the value
 * cell to open its combo box editor. Calls that block on a modal dialog are queued with
 * invokeLater so the test thread can answer the dialog.
 */
package fre;

import static org.assertj.swing.data.TableCell.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JComboBoxFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The client settings tab, driven with the mouse and keys as a user does. */
public class ClientSettingsPanelTest
{
	/**
	 * Set once in startProgram and shared by every test.
	 */
	static FreApplet applet;
	static FrameFixture window;
	static ClientSettingsPanel panel;

	@BeforeAll
	static void startProgram() throws Exception {
		applet = FreTestApp.start();
		panel = applet.clientSettingsPanel;
		window = new FrameFixture(applet.mainFrame);
		// The tab must be showing for clicks on its table to reach it.
		GuiActionRunner.execute(() -> applet.mainTabbedPane.setSelectedComponent(panel));
	}

	@AfterAll
	static void stop() {
		window.cleanUp();
	}

	/** As File > New: the default settings, nothing changed. */
	@BeforeEach
	void newPolicy() {
		// Runs on the event thread and puts every setting back to its default before each test.
		GuiActionRunner.execute(() -> applet.restartData());
	}

	static int rowOf(String name) {
		// The model row of the named setting. Clicks and selection checks also use it as a view
		// row, so model and view order must match.
		return GuiActionRunner.execute(() -> panel.clientSettingsTableModel.getSettingRow(name));
	}

	static String value(String name) {
		int row = rowOf(name);
		// Column 1 holds the display string of the setting's value.
		return GuiActionRunner.execute(() -> panel.clientSettingsTableModel.getValueAt(row, 1).toString());
	}

	static void setValue(String name, String display) {
		int row = rowOf(name);
		// Sets a display string directly through the model, with no editor and no validation.
		GuiActionRunner.execute(() -> panel.clientSettingsTableModel.setValueAt(display, row, 1));
	}

	/** Clicks the value cell of a setting, which opens its list, and returns the list. */
	static JComboBoxFixture openList(String name) {
		// The click starts editing. The combo box is the table's editor component only while that
		// edit lasts.
		window.table().cell(row(rowOf(name)).column(1)).click();
		return new JComboBoxFixture(window.robot(), (JComboBox) panel.clientSettingsTable.getEditorComponent());
	}

	static void choose(String name, String item) {
		openList(name).selectItem(item);
	}

	static void typePorts(String ports) {
		JComboBoxFixture combo = openList("HTTPPortList");
		// Replaces the editable text. Enter then ends the edit, which makes the editor check the
		// ports.
		combo.replaceText(ports);
		window.robot().pressAndReleaseKey(KeyEvent.VK_ENTER);
	}

	@Test
	void aSelectedRowShowsItsDescriptionAndSeparatorsSpanBothColumns() {
		// Clicks column 0, the name, so that no editor opens.
		window.table().cell(row(rowOf("StartupMode")).column(0)).click();
		assertEquals("Whether the product starts with the computer or by hand.", panel.descText.getText());
		GuiActionRunner.execute(() -> {
			MultiSpanCellTable table = panel.clientSettingsTable;
			// Row 0 is a separator. Both columns give one rectangle, and a point inside it belongs
			// to column 0.
			assertEquals(table.getCellRect(0, 0, true), table.getCellRect(0, 1, true));
			assertEquals(0, table.columnAtPoint(table.getCellRect(0, 1, false).getLocation()));
		});
	}

	@Test
	void aValueChosenFromItsListIsKeptAndMarksThePanelChanged() {
		choose("FirewallStatus", "Off");
		assertEquals("Off", value("FirewallStatus"));
		// A value chosen through the list marks the panel dirty.
		assertTrue(panel.isDirty());
	}

	@Test
	void theSecurityLevelSetsTheThreeCustomSecurityRows() {
		// The two levels set the custom rows the opposite way. High sets Prompt off and the two
		// controls on; Medium does the reverse.
		choose("SecurityLevel", "High");
		assertEquals("Off", value("CustomSecurityPrompt"));
		assertEquals("On", value("CustomSecurityJavaApplet"));
		assertEquals("On", value("CustomSecurityActivexControl"));
		choose("SecurityLevel", "Medium");
		assertEquals("On", value("CustomSecurityPrompt"));
		assertEquals("Off", value("CustomSecurityJavaApplet"));
		assertEquals("Off", value("CustomSecurityActivexControl"));
	}

	@Test
	void aTypedPortListIsCheckedAndKept() {
		typePorts("81 82");
		assertEquals("81 82", value("HTTPPortList"));
		// A non-number is refused with a message. After OK the cell keeps 81 82, the last good
		// list.
		typePorts("81 x");
		JOptionPaneFixture error = window.optionPane();
		error.requireMessage("Enter port numbers from 1 to 65535.");
		FreTestApp.click(error.okButton().target());
		assertEquals("81 82", value("HTTPPortList"));
	}

	@Test
	void aBadPortListFromAFileIsRefusedAtSaveWithItsRowSelected() throws Exception {
		// The file holds port 0, which is outside 1 to 65535. Import takes it, but validateSave
		// must refuse it.
		File file = File.createTempFile("badports", ".xml");
		try (FileWriter out = new FileWriter(file)) {
			out.write("<FirewallData><Settings><OptionsAdvanced><HTTPPortList><Port>80</Port><Port>0</Port>"
				+ "</HTTPPortList></OptionsAdvanced></Settings></FirewallData>");
		}
		open(file);
		boolean[] saved = { true };
		// validateSave blocks on its message, so it is queued on the event thread and its result
		// is read after OK. saved starts as true, so a false can only come from the call.
		SwingUtilities.invokeLater(() -> saved[0] = panel.validateSave());
		JOptionPaneFixture error = window.optionPane();
		error.requireMessage("0 is not a valid port number. Enter numbers from 1 to 65535.");
		FreTestApp.click(error.okButton().target());
		assertFalse(saved[0]);
		// After the refusal, the bad row is the selected one.
		assertEquals(rowOf("HTTPPortList"), (int) GuiActionRunner.execute(() -> panel.clientSettingsTable.getSelectedRow()));
	}

	@Test
	void resetCancelKeepAndDefaults() {
		choose("FirewallStatus", "Off");
		// Cancel changes nothing, so the Off just chosen stays.
		reset(null, "Cancel");
		assertEquals("Off", value("FirewallStatus"));
		// Keep sets the list row and the port list row alike to Keep user's setting.
		reset("Keep the user's own choices", "OK");
		assertEquals("Keep user's setting", value("FirewallStatus"));
		assertEquals("Keep user's setting", value("HTTPPortList"));
		// Default values brings back On and the ports 80 8080.
		reset("Default values", "OK");
		assertEquals("On", value("FirewallStatus"));
		assertEquals("80 8080", value("HTTPPortList"));
	}

	static void reset(String choice, String button) {
		javax.swing.JButton resetButton = window.button(JButtonMatcher.withText("Reset...")).target();
		// doClick opens a modal dialog, so it is queued on the event thread while the test thread
		// waits for the dialog.
		SwingUtilities.invokeLater(resetButton::doClick);
		DialogFixture dialog = window.dialog();
		if (choice != null)
			FreTestApp.click(dialog.radioButton(new GenericTypeMatcher<JRadioButton>(JRadioButton.class) {
				protected boolean isMatching(JRadioButton b) {
					// A radio button is picked by its exact text.
					return choice.equals(b.getText());
				}
			}).target());
		FreTestApp.click(dialog.button(JButtonMatcher.withText(button)).target());
	}


	static void open(File file) throws Exception {
		PolicyPackage policy = new PolicyPackage();
		// The package loads settings into the panel given here, so the panel must be set before
		// importFile.
		policy.setSettingsPanel(panel);
		// Only the settings data bit is imported.
		GuiActionRunner.execute(() -> policy.importFile(file.getPath(), PolicyPackage.SETTINGS_DATA_BIT));
	}

	/**
	 * Every setting gets a value other than its default (the security level and its custom rows
	 * included), is saved with the policy, and comes back on open after File > New.
	 */
	@Test
	void aSavedPolicyOpensWithEveryRowAsSaved() throws Exception {
		List<String> saved = GuiActionRunner.execute(() -> {
			ClientSettingsTableModel model = panel.clientSettingsTableModel;
			List<String> values = new ArrayList<String>();
			for (int i = 0; i < model.getRowCount(); i++) {
				ClientSettingsTableModel.Setting s = (ClientSettingsTableModel.Setting) model.getExtendedRowData(i);
				if (s.type == ClientSettingsTableModel.TYPE_ENUM) {
					// Picks the value after the default, wrapping within the first size minus one
					// values. With three values, default 0 gives 1 and default 1 gives 0, so the
					// last listed value is never chosen.
					int value = (Integer.parseInt((String) s.defaultValue) + 1) % (s.enumDisplayValues.size() - 1);
					model.setValueAt(s.getDisplayStringFromValue(Integer.valueOf(value)), i, 1);
				} else if (s.type == ClientSettingsTableModel.TYPE_PORTLIST)
					model.setValueAt("81 82 8081", i, 1);
				values.add(model.getValueAt(i, 1).toString());
			}
			return values;
		});
		File file = File.createTempFile("settings", ".xml");
		PolicyPackage policy = new PolicyPackage();
		policy.setSettingsPanel(panel);
		// Only the settings data is saved.
		GuiActionRunner.execute(() -> policy.save(file.getPath(), PolicyPackage.SETTINGS_DATA_BIT));
		newPolicy();
		// After New the level is back to Medium, so the comparison below can't pass on values that
		// were never changed.
		assertEquals("Medium", value("SecurityLevel"));
		open(file);
		List<String> opened = GuiActionRunner.execute(() -> {
			List<String> values = new ArrayList<String>();
			for (int i = 0; i < panel.clientSettingsTableModel.getRowCount(); i++)
				values.add(panel.clientSettingsTableModel.getValueAt(i, 1).toString());
			return values;
		});
		// Every row's display string must match, in order, what was saved.
		assertEquals(saved, opened);
	}

	/** Opening a list and cancelling it changes nothing, also with the security level on low. */
	@Test
	void openingAndCancellingAListChangesNothing() {
		choose("SecurityLevel", "Low");
		// Low is chosen with the prompt then set to On by hand. The dirty bit is cleared so that
		// any later change would show.
		setValue("CustomSecurityPrompt", "On");
		GuiActionRunner.execute(() -> panel.clearDirtyBit());
		openList("SecurityLevel");
		// Two Escape presses close the list and end the edit without choosing a value.
		window.robot().pressAndReleaseKey(KeyEvent.VK_ESCAPE);
		window.robot().pressAndReleaseKey(KeyEvent.VK_ESCAPE);
		// The prompt row keeps its On and the panel stays clean.
		assertEquals("On", value("CustomSecurityPrompt"));
		assertFalse(panel.isDirty());
	}

	/** With the cell on keep, as after every open, typed ports are checked and kept. */
	@Test
	void portsTypedOverKeepAreCheckedAndKept() {
		// The edit starts from the keep value rather than from a port list.
		setValue("HTTPPortList", "Keep user's setting");
		// 99999 is above 65535, so the list is refused and the cell stays on keep.
		typePorts("81 99999");
		JOptionPaneFixture error = window.optionPane();
		error.requireMessage("99999 is not a valid port number. Enter numbers from 1 to 65535.");
		FreTestApp.click(error.okButton().target());
		assertEquals("Keep user's setting", value("HTTPPortList"));
		typePorts("81 82");
		assertEquals("81 82", value("HTTPPortList"));
	}

	/** A first bad entry in the port list editor brings back the ports that the cell had. */
	@Test
	void aFirstBadPortEntryRestoresTheCellsPorts() {
		// An editor made directly on the table, outside the table's own editing.
		PortListCellEditor editor = GuiActionRunner.execute(() -> new PortListCellEditor(panel.clientSettingsTable));
		GuiActionRunner.execute(() -> {
			// The editor is seeded with the cell's 81 82, then its text is replaced with a bad
			// entry.
			editor.setSettingObject((ClientSettingsTableModel.Setting) panel.clientSettingsTableModel.getExtendedRowData(rowOf("HTTPPortList")), "81 82");
			((JComboBox) editor.getComponent()).getEditor().setItem("81 x");
		});
		// stopCellEditing shows a modal error, so it is queued on the event thread.
		SwingUtilities.invokeLater(editor::stopCellEditing);
		FreTestApp.click(window.optionPane().okButton().target());
		// After the error, the editor's value is the seeded 81 82, not the bad text.
		assertEquals("81 82", GuiActionRunner.execute(() -> editor.getCellEditorValue()));
	}

	/**
	 * A list value with no file value of its own (two sharing an empty one) and a port list with
	 * no list values are saved, and a reset to the user's choices leaves them.
	 */
	@Test
	void valuesWithoutFileValuesSaveAndReset() throws Exception {
		ClientSettingsTableModel model = new ClientSettingsTableModel();
		// Two settings: a list setting whose two values both have an empty file value, and a port
		// list with default 80 81 and no list values.
		model.parseFile(new ByteArrayInputStream(("<clientsettings><settingslist>"
			+ "<setting type=\"ENUM\" name=\"Mode\" filesection=\"General\" defvalue=\"0\"><enumvalues>"
			+ "<enumvalue displayname=\"Unset\" filevalue=\"\" value=\"0\"/><enumvalue displayname=\"None\" filevalue=\"\" value=\"1\"/>"
			+ "</enumvalues></setting><setting type=\"PORTLIST\" name=\"Ports\" filesection=\"General\" defvalue=\"80 81\"/>"
			+ "</settingslist></clientsettings>").getBytes()));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("FirewallData");
		// Saving must get past the empty file values, and it writes the two default ports.
		model.saveData(doc, root);
		assertEquals(2, root.getElementsByTagName("Port").getLength());
		// A reset with true leaves the list row on Unset and the ports on 80 81.
		model.refreshData(true);
		assertEquals("Unset", model.getValueAt(0, 1));
		assertEquals("80 81", model.getValueAt(1, 1));
	}
}
