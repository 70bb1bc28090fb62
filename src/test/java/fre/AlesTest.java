/*
 * Drives the ALE model through its XML load and write calls and through the file-date, ALE edit
 * and version-data dialogs, checking that dates, rules and criteria come back as they went in. The
 * helpers build the inputs: load parses XML text into a fresh Ales, writeThenLoad writes under a
 * new FirewallData root and loads the first child back, and openDateDialog shows a file-date
 * dialog off the test thread and waits until it is showing. Each dialog is created with
 * invokeLater and found by its class through the one robot made in setUp, which tearDown releases.
 * Each test closes every dialog it opens, with OK or Cancel. The default time zone is set once for
 * the whole class.
 */
package fre;

import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.Robot;
import org.assertj.swing.data.TableCell;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The ALEs of a policy written and read back, as saving and opening a policy does. */
public class AlesTest
{
	/**
	 * Shared by every test; made with a new AWT hierarchy, so it sees only the windows opened
	 * after setUp.
	 */
	static Robot robot;

	/**
	 * Runs once before all tests; the time zone it sets is not restored by tearDown.
	 */
	@BeforeAll
	static void setUp() {
		// East of GMT, a local midnight falls on the day before in GMT.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		robot = BasicRobot.robotWithNewAwtHierarchy();
	}

	@AfterAll
	static void tearDown() {
		robot.cleanUp();
	}

	/**
	 * A fresh, empty DOM document, so the tag lookups a test makes after writeThenLoad see only
	 * what write produced.
	 */
	static Document newDocument() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/** The ALEs of an ALEs element given as text. */
	static Ales load(String xml) throws Exception {
		Ales ales = new Ales();
		// The parsed root element, ALEs, is passed to load as a whole.
		ales.load(DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
		return ales;
	}

	static Ales writeThenLoad(Ales ales, Document doc) throws Exception {
		// The FirewallData root is the document's only child, so a test can search the whole
		// document for written tags.
		Element root = (Element) doc.appendChild(doc.createElement("FirewallData"));
		ales.write(doc, root);
		Ales loaded = new Ales();
		// The ALEs element must be the first child that write puts under root, since only that
		// child is loaded back.
		loaded.load((Element) root.getFirstChild());
		return loaded;
	}

	/** A rule that permits outbound TCP. */
	static AleRule webRule() {
		AleRule rule = new AleRule();
		rule.setDescription("Web");
		rule.setAction(2);
		rule.setProtocol(6);
		rule.setDirection(1);
		return rule;
	}

	/** Opens the file-date dialog on the dates given and returns it once it shows. */
	static DialogFixture openDateDialog(Vector dates) {
		// The dialog is built on the event thread. The third argument is true exactly when dates
		// is not empty.
		SwingUtilities.invokeLater(() -> new AleFileDateMatchDialog(null, dates, dates.size() > 0));
		// findDialog waits until a dialog of this class is showing and returns its fixture.
		return WindowFinder.findDialog(AleFileDateMatchDialog.class).using(robot);
	}

	@Test
	void aDateEnteredWithoutTimeComesBackTheSameDay() throws Exception {
		// The list starts empty, so Add appends the one date typed below as a new row.
		DialogFixture add = openDateDialog(new Vector());
		AleFileDateMatchDialog addDlg = (AleFileDateMatchDialog) add.target();
		// A two-digit year and no time of day.
		GuiActionRunner.execute(() -> addDlg.singleDateField.setText("3/7/24"));
		FreTestApp.click(add.button(withText("Add")).target());
		FreTestApp.click(add.button(withText("OK")).target());

		AleMatch match = new AleMatch();
		match.setDisplayName("dated-0");
		match.setDescription("Dated");
		// After OK, each date the dialog holds is copied into the match's criteria.
		for (Enumeration e = addDlg.enumDates(); e.hasMoreElements(); )
			match.getCriteria().addFileDate((AleMatch.FileDateBase) e.nextElement());
		Ale ale = new Ale();
		ale.setFileName("dated.ale");
		ale.addMatch(match);
		Ales ales = new Ales();
		ales.addAle(ale);

		Document doc = newDocument();
		Ale loaded = (Ale) writeThenLoad(ales, doc).getAleIterator().next();
		// 3/7/24 is written as 03/07/2024, with month and day padded to two digits and the year at
		// four. Under the Tokyo default zone, any shift through GMT would write 03/06 instead.
		assertEquals("03/07/2024", doc.getElementsByTagName("FileDate").item(0).getTextContent());

		Vector dates = new Vector();
		for (Iterator i = loaded.getMatch(0).getCriteria().getFileDatesIterator(); i.hasNext(); )
			dates.add(i.next());
		// Reopened on the loaded dates, the dialog must show the same short form with no time, so
		// load kept the same day.
		DialogFixture edit = openDateDialog(dates);
		edit.table().requireContents(new String[][] { { "Single date", "3/7/24" } });
		FreTestApp.click(edit.button(withText("Cancel")).target());
	}

	@Test
	void theCriteriaListAndTheDateDialogShowTheSameDatesAndUpdateDropsNoTime() throws Exception {
		// Four entries, separated by commas: a range, a date with a time, a date without one, and
		// a range with times. A hyphen joins the two ends of a range.
		String xml = "<ALEs><AleDB Name=\"dated.ale\"><Match><DisplayName>dated-0</DisplayName><FileDate>"
			+ "01/31/2005-02/01/2005,03/15/2006 02:15:00 PM,04/01/2006,01/01/2007 08:00:00 AM-01/02/2007 06:30:00 PM"
			+ "</FileDate></Match></AleDB></ALEs>";
		Ales ales = load(xml);
		Ale ale = (Ale) ales.getAleIterator().next();
		SwingUtilities.invokeLater(() -> new AleEditDialog(null, ale, true));
		DialogFixture aleDlg = WindowFinder.findDialog(AleEditDialog.class).using(robot);
		JTableFixture criteria = new JTableFixture(robot, ((AleEditDialog) aleDlg.target()).criteriaTable);
		// The criteria table's file-date row lists the same four entries in short form, joined by
		// comma and space, with the seconds dropped.
		criteria.requireCellValue(TableCell.row(criteria.cell("File date").row()).column(1),
			"1/31/05 - 2/1/05, 3/15/06 2:15 PM, 4/1/06, 1/1/07 8:00 AM - 1/2/07 6:30 PM");
		FreTestApp.click(aleDlg.button(withText("Cancel")).target());

		Vector dates = new Vector();
		for (Iterator i = ale.getMatch(0).getCriteria().getFileDatesIterator(); i.hasNext(); )
			dates.add(i.next());
		DialogFixture edit = openDateDialog(dates);
		AleFileDateMatchDialog dlg = (AleFileDateMatchDialog) edit.target();
		edit.table().requireContents(new String[][] { { "Date range", "1/31/05 - 2/1/05" },
			{ "Single date", "3/15/06 2:15 PM" }, { "Single date", "4/1/06" },
			{ "Date range", "1/1/07 8:00 AM - 1/2/07 6:30 PM" } });
		// The selection moves through rows with times and ends on row 0, a range without times.
		// The single time field must then be empty, with nothing carried over from 2:15 PM or the
		// times of row 3.
		for (int row : new int[] { 1, 2, 3, 0 })
			GuiActionRunner.execute(() -> dlg.dateEntryTable.setRowSelectionInterval(row, row));
		assertEquals("", dlg.singleTimeField.getText());
		// Only the end date is changed. Update must keep the start date and add no time: 1/31/05 -
		// 2/28/05.
		GuiActionRunner.execute(() -> dlg.endDateField.setText("2/28/05"));
		FreTestApp.click(edit.button(withText("Update")).target());
		edit.table().requireCellValue(TableCell.row(0).column(1), "1/31/05 - 2/28/05");
		FreTestApp.click(edit.button(withText("Cancel")).target());
	}

	@Test
	void aRuleOfTwoMatchesIsWrittenOnceAndSharedAgainAfterLoad() throws Exception {
		AleRule rule = webRule();
		Ale ale = new Ale();
		ale.setFileName("tool.ale,tool.alc");
		for (int i = 0; i < 2; i++) {
			AleMatch match = new AleMatch();
			match.setDisplayName("tool-" + i);
			// The same rule object goes into match 0's admin rules and into match 1's user rules.
			match.getRules(i == 0 ? AleMatch.RULETYPE_ADMIN : AleMatch.RULETYPE_USER).add(rule);
			ale.addMatch(match);
		}
		Ales ales = new Ales();
		ales.addAle(ale);

		Document doc = newDocument();
		Ale loaded = (Ale) writeThenLoad(ales, doc).getAleIterator().next();
		// The shared rule is written as a single Rule element, which both matches refer to.
		assertEquals(1, doc.getElementsByTagName("Rule").getLength());
		RuleBase admin = loaded.getMatch(0).getRules(AleMatch.RULETYPE_ADMIN).elementAt(0);
		// After load, both matches hold the very same object, not two equal copies.
		assertSame(admin, loaded.getMatch(1).getRules(AleMatch.RULETYPE_USER).elementAt(0));
		// The rule appears only in the list each match wrote it under, so match 0 has no user
		// rules.
		assertEquals(0, loaded.getMatch(0).getRules(AleMatch.RULETYPE_USER).size());
		assertEquals("Web", admin.getDescription());
	}

	@Test
	void anEmptyVersionDataValueIsListedEmpty() throws Exception {
		// A VersionData element that has a Name but no text.
		String xml = "<ALEs><AleDB Name=\"tool.ale\"><Match><DisplayName>tool-0</DisplayName>"
			+ "<VersionData Name=\"CompanyName\"/></Match></AleDB></ALEs>";
		Ales ales = load(xml);
		Vector data = new Vector();
		for (Iterator i = ((Ale) ales.getAleIterator().next()).getMatch(0).getCriteria().getVersionDatasIterator(); i.hasNext(); )
			data.add(i.next());
		SwingUtilities.invokeLater(() -> new AleVersionDataMatchDialog(null, data, true));
		DialogFixture dlg = WindowFinder.findDialog(AleVersionDataMatchDialog.class).using(robot);
		// The missing value is shown as an empty string in the value column.
		dlg.table().requireContents(new String[][] { { "CompanyName", "" } });
		FreTestApp.click(dlg.button(withText("Cancel")).target());
	}

	@Test
	void listsOfStringsAndNumbersCloneToEqualLists() {
		// A mixed list of a String and an Integer. The clone of each list type must compare equal
		// to its original.
		CloneableArrayList list = new CloneableArrayList(java.util.Arrays.asList("a", 1));
		assertEquals(list, list.clone());
		CloneableVector vector = new CloneableVector(list);
		assertEquals(vector, vector.clone());
	}

	@Test
	void aDigestThatIsNot40HexCharactersIsRefused() throws Exception {
		// The digest is 39 characters long, one short of 40. Load must refuse it and give the
		// length in its message.
		String xml = "<ALEs><AleDB Name=\"tool.ale\"><Match><DisplayName>tool-0</DisplayName>"
			+ "<RequiredDigest>" + "0123456789abcdef0123456789abcdef0123456" + "</RequiredDigest>"
			+ "</Match></AleDB></ALEs>";
		Element elem = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		IllegalXmlData err = assertThrows(IllegalXmlData.class, () -> new Ales().load(elem));
		assertTrue(err.getMessage().contains("39"), err.getMessage());

		// Adding a leading 0 and turning the last character into g gives 40 characters, one of
		// them not hexadecimal, which load must also refuse.
		String bad = xml.replace("0123456</", "012345g</").replace("<RequiredDigest>", "<RequiredDigest>0");
		Element badElem = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(bad.getBytes("UTF-8"))).getDocumentElement();
		assertThrows(IllegalXmlData.class, () -> new Ales().load(badElem));
	}

	/** The Rules text names its rule by the number the rule gets when written, and shares it. */
	@Test
	void aRuleNameWithACodePageAndAMatchsRulesTextAreKeptThroughLoadAndWrite() throws Exception {
		// The body shared by both rules; it also holds the closing Rule tag.
		String body = "<Category>0</Category><Action>ALLOW</Action><EventLogging>0</EventLogging><Protocol>TCP</Protocol>"
			+ "<Direction>OUTBOUND</Direction></Rule>";
		// Rule1 (Mail) is never referred to. Rule2 (Web) has a CodePage attribute on its name and
		// is named by both the Rules and the UserRules lists of the match.
		String xml = "<ALEs><AleDB Name=\"tool.ale\"><Rule Name=\"Rule1\"><RuleName>Mail</RuleName>" + body
			+ "<Rule Name=\"Rule2\"><RuleName CodePage=\"9:1\">Web</RuleName>" + body
			+ "<Match><DisplayName>tool-0</DisplayName><Rules>Rule2</Rules>"
			+ "<UserRules>Rule2</UserRules></Match></AleDB></ALEs>";
		Ales ales = load(xml);
		Document doc = newDocument();
		AleMatch loaded = ((Ale) writeThenLoad(ales, doc).getAleIterator().next()).getMatch(0);
		// On write the Web rule becomes Rule1, so the Rules text reads Rule1 and no longer the
		// Rule2 it was loaded with.
		assertEquals("Rule1", doc.getElementsByTagName("Rules").item(0).getTextContent());
		// The CodePage attribute does not stop the name from loading as the description Web.
		assertEquals("Web", loaded.getRules(AleMatch.RULETYPE_USER).elementAt(0).getDescription());
		// The Rules text fills the RULETYPE_NEITHER list, which holds the same object as the user
		// list.
		assertSame(loaded.getRules(AleMatch.RULETYPE_USER).elementAt(0), loaded.getRules(AleMatch.RULETYPE_NEITHER).elementAt(0));
	}
}
