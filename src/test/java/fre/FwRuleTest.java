/*
 * Round-trips firewall rules through the XML that FWRules.write produces. The first test writes a
 * system-wide list, a trojan list and an application into a DOM, turns it into text, parses it
 * again, and checks every field that FWRules.load reads back. The other two tests check the
 * one-line text that RulesPanel.formatRule gives an ICMP rule after its protocol changes, and that
 * clone gives a rule its own ICMP command list.
 */
package fre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class FwRuleTest
{
	/** Each rule list and application is written as the policy file holds it and read back. */
	@Test
	void everyFieldComesBackFromTheWrittenRules() throws Exception {
		FwRule sys = new FwRule();
		sys.setDescription("Web");
		sys.setLookupKey("Look");
		sys.setSummaryKey("Sum");
		sys.setDetailsKey("Det");
		sys.setInUse(false);
		sys.setAction(3);
		sys.setProtocol(17);
		sys.setDirection(2);
		// Every logging bit is set: 1|2|4|8 is 15, the value asserted after loading.
		sys.setLogging(1 | 2 | 4 | 8);
		sys.setLoggingThreshold(5);
		sys.setCategory(262);
		// Side 1 holds a list of ports and side 2 a range, so both service forms are written and
		// read back.
		sys.setServiceType(1, 1);
		sys.addService(1, 21);
		sys.addService(1, 22);
		sys.setServiceType(2, 2);
		sys.setServiceRange(2, 1000, 2000);
		sys.addIpAddress(2, new IpAddress("10.0.0.1"));
		sys.addIpAddress(2, new IpAddressRange("10.0.0.5", "10.0.0.9"));
		// One address of each form, listed back in the order added: a host, a range shown as
		// first-last, a masked network shown as address:mask, and a domain name.
		sys.addIpAddress(2, new IpMaskedAddress("192.168.0.0", "255.255.0.0"));
		sys.addIpAddress(2, new IpDomainName("example.com"));
		sys.addIpAddress(1, new IpAddress("127.0.0.1"));

		// ICMP commands travel in the port slot of the rule's far side: local for inbound rules.
		FwRule ping = new FwRule();
		ping.setDescription("Ping");
		ping.setProtocol(1);
		ping.setDirection(2);
		ping.setIcmpCmdType(24);
		ping.addIcmpCmd(0);
		ping.addIcmpCmd(8);

		FwApplication app = new FwApplication();
		app.setDescription("Mail");
		app.setFileName("C:\\Mail\\mail.exe");
		// The fingerprint is given in mixed case and comes back all lower case.
		app.setFingerprint("0123456789ABCDEF0123456789abcdef01234567");
		FwRule permit = new FwRule();
		permit.setDescription("Mail");
		permit.setProtocol(0);
		permit.setDirection(3);
		app.getRuleList().add(permit);
		// Updates the application's access from its rule list; after loading, that access reads as
		// permit.
		app.getAccess().update();

		FWRules rules = new FWRules();
		rules.getSysWideRuleList().add(sys);
		rules.getTrojanRuleList().add(ping);
		rules.addApplication(app);
		FWRules loaded = new FWRules();
		// load is handed the first Rules element of the reparsed document, so the test covers what
		// survives as text and not just the in-memory tree.
		loaded.load((Element) writeAndParse(rules).getElementsByTagName("Rules").item(0));

		FwRule s = (FwRule) loaded.getSysWideRuleList().elementAt(0);
		assertEquals("Web", s.getDescription());
		assertEquals("Look", s.getLookupKey());
		assertEquals("Sum", s.getSummaryKey());
		assertEquals("Det", s.getDetailsKey());
		assertFalse(s.isInUse());
		assertEquals(3, s.getAction());
		assertEquals(17, s.getProtocol());
		assertEquals(2, s.getDirection());
		assertEquals(15, s.getLogging());
		assertEquals(5, s.getLoggingThreshold());
		assertEquals(262, s.getCategory());
		assertEquals("[21, 22]", list(s.getServiceListElements(1)));
		assertEquals(1000, s.getServiceRangeFirst(2));
		assertEquals(2000, s.getServiceRangeLast(2));
		assertEquals("[10.0.0.1, 10.0.0.5-10.0.0.9, 192.168.0.0:255.255.0.0, example.com]", list(s.getIpAddressesElements(2)));
		assertEquals("[127.0.0.1]", list(s.getIpAddressesElements(1)));

		FwRule p = (FwRule) loaded.getTrojanRuleList().elementAt(0);
		assertEquals(24, p.getIcmpCmdType());
		assertEquals("[0, 8]", list(p.getIcmpCmdListElements()));
		// After loading, the commands sit only in the command list, and neither port slot of the
		// loaded rule has a service type.
		assertEquals(0, p.getServiceType(1));
		assertEquals(0, p.getServiceType(2));
		// Writing leaves the ICMP rule's own port slots empty.
		assertEquals(0, ping.getServiceType(1));

		FwApplication a = (FwApplication) loaded.enumApplications().nextElement();
		assertEquals("Mail", a.getDescription());
		assertEquals("C:\\Mail\\mail.exe", a.getFileName());
		assertEquals("0123456789abcdef0123456789abcdef01234567", a.getFingerprint());
		assertTrue(a.getAccess().isPermit());
		assertEquals(1, a.getRuleList().size());
	}

	/** The rule text shows ICMP commands only while the rule's protocol is ICMP. */
	@Test
	void ruleTextDropsTheCommandsOfARuleNoLongerIcmp() {
		FwRule rule = new FwRule();
		rule.setDescription("Ping");
		rule.setProtocol(1);
		rule.setIcmpCmdType(25);
		rule.setIcmpCmdRange(0, 8);
		// A rule with no action or direction set prints as Permit outbound, and the command range
		// 0 to 8 prints as 0-8.
		assertEquals("Ping: Permit outbound ICMP; ICMP commands 0-8; any remote address", RulesPanel.formatRule(rule));
		rule.setProtocol(6);
		assertEquals("Ping: Permit outbound TCP; any remote address", RulesPanel.formatRule(rule));
	}

	/** A copy of an ICMP rule gets its own command list: editing the copy leaves the original alone. */
	@Test
	void copyOfAnIcmpRuleKeepsItsOwnCommands() {
		FwRule rule = new FwRule();
		rule.setIcmpCmdType(24);
		rule.addIcmpCmd(8);
		// Adding to the copy's list and then clearing it must both leave the original's single
		// command 8 in place.
		FwRule copy = (FwRule) rule.clone();
		copy.addIcmpCmd(0);
		assertEquals("[8]", list(rule.getIcmpCmdListElements()));
		copy.clearIcmpCmds();
		assertEquals("[8]", list(rule.getIcmpCmdListElements()));
	}

	/**
	 * write appends under a FirewallData root. An identity Transformer turns the tree into text
	 * before it is parsed again.
	 */
	static Document writeAndParse(FWRules rules) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("FirewallData");
		doc.appendChild(root);
		rules.write(doc, root);
		StringWriter text = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(text));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text.toString())));
	}

	/**
	 * Collections.list copies the enumeration into an ArrayList, whose toString gives the "[a, b]"
	 * form that the assertions compare against.
	 */
	static String list(Enumeration e) {
		return java.util.Collections.list(e).toString();
	}
}
