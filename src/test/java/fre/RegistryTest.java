/*
 * Runs the same fill-and-check steps against two IRegKey implementations, XMLReg over a DOM
 * document and NativeWinReg, and copies trees between them with RegUtility.duplicateTree. Key
 * paths and value names are looked up without regard to case. The XML test also serializes a copy
 * to text and parses it back into a new XMLReg. The native test writes under
 * HKEY_CURRENT_USER\Software and deletes its keys at the end.
 */
package fre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

public class RegistryTest
{
	/**
	 * Builds a fresh Vector on each call; Vector.equals compares elements, so expected and read
	 * data match by content. (byte)0xf0 is -16.
	 */
	static Vector bytes() {
		Vector v = new Vector();
		v.add(new Byte((byte)1));
		v.add(new Byte((byte)0xf0));
		return v;
	}

	/** Sets one value of each type and a subkey under key. */
	static void fill(IRegKey key) {
		// Type 1 takes a String, type 3 a Vector of Byte and type 4 an Integer; the value -1
		// checks that a negative Integer comes back unchanged.
		key.setValue("Dir", 1, "C:\\Apps\\Fw");
		key.setValue("Bin", 3, bytes());
		key.setValue("Count", 4, new Integer(-1));
		key.createKey("Sub").setValue("Flag", 4, new Integer(7));
	}

	/** name -> [type, data] of the values that the key enumerates */
	static Hashtable values(IRegKey key) {
		Hashtable t = new Hashtable();
		for (Enumeration e = key.enumValues(); e.hasMoreElements(); ) {
			IRegValue v = (IRegValue)e.nextElement();
			// Arrays.asList gives a list with element-wise equals, so whole tables can be compared
			// with assertEquals.
			t.put(v.getName(), Arrays.asList(new Object[] { new Integer(v.getType()), v.getData() }));
		}
		return t;
	}

	/** Checks what fill wrote, through enumeration, query and the subkeys. */
	static void check(IRegKey key) {
		Hashtable expected = new Hashtable();
		expected.put("Dir", Arrays.asList(new Object[] { new Integer(1), "C:\\Apps\\Fw" }));
		expected.put("Bin", Arrays.asList(new Object[] { new Integer(3), bytes() }));
		expected.put("Count", Arrays.asList(new Object[] { new Integer(4), new Integer(-1) }));
		// The key must hold exactly these three values, so the subkey's Flag must not show among
		// its parent's values.
		assertEquals(expected, values(key));
		// The lower-case name "dir" still finds Dir.
		assertEquals("C:\\Apps\\Fw", key.queryValue("dir").getData());
		Enumeration e = key.enumKeys();
		assertEquals("Sub", ((IRegKey)e.nextElement()).getName());
		// Sub must be the only subkey.
		assertEquals(false, e.hasMoreElements());
		assertEquals(new Integer(7), key.openKey("Sub").queryValue("Flag").getData());
	}

	@Test
	public void xmlRegistryCopiedWrittenAndReadBack() throws Exception {
		XMLReg reg = new XMLReg();
		fill(reg.createKey("Software\\Fre\\Settings"));
		check(reg.openKey("software\\FRE\\settings"));

		XMLReg copy = new XMLReg();
		RegUtility.duplicateTree(reg.openKey("Software"), copy.createKey("Software"));
		StringWriter out = new StringWriter();
		// An identity transform writes the copy's document as text, so the parse below reads only
		// what survives serialization.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(copy.doc), new StreamResult(out));
		XMLReg back = new XMLReg(DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new InputSource(new StringReader(out.toString()))));
		check(back.openKey("Software\\Fre\\Settings"));

		IRegKey key = reg.openKey("Software\\Fre\\Settings");
		// Deleting by "BIN" removes Bin, another case-insensitive match.
		key.deleteValue("BIN");
		assertNull(key.queryValue("Bin"));
		assertEquals(2, values(key).size());
		// a type that is kept with no text, such as 2 (expandable string), reads as null
		assertNull(key.setValue("Path", 2, "%TEMP%").getData());
		// Deleting Software\Fre removes the whole subtree below it but leaves Software in place.
		reg.deleteKey("Software\\Fre");
		assertNull(reg.openKey("Software\\Fre\\Settings"));
		assertNotNull(reg.openKey("Software"));
		// the copy is independent of the source
		check(copy.openKey("Software\\Fre\\Settings"));
	}

	@Test
	public void nativeRegistryCopiedToXmlAndBack() throws Exception {
		NativeWinReg reg = new NativeWinReg();
		// Fails early if a key from an earlier run is still there.
		assertNull(reg.openKey("HKEY_CURRENT_USER\\Software\\RegistryTest"));
		// only the root names that NativeWinReg knows
		assertNull(reg.createKey("HKEY_NOWHERE\\Software\\RegistryTest"));
		// getName gives only the last path segment.
		IRegKey key = reg.createKey("HKEY_CURRENT_USER\\Software\\RegistryTest\\Settings");
		assertEquals("Settings", key.getName());
		fill(key);
		check(reg.openKey("hkey_current_user\\Software\\RegistryTest\\Settings"));

		XMLReg xml = new XMLReg();
		RegUtility.duplicateTree(reg.openKey("HKEY_CURRENT_USER\\Software\\RegistryTest"), xml.createKey("Copy"));
		check(xml.openKey("Copy\\Settings"));
		// The data goes back from XML into a second native key, so it passes from native to XML to
		// native.
		RegUtility.duplicateTree(xml.openKey("Copy"), reg.createKey("HKEY_CURRENT_USER\\Software\\RegistryTest2"));
		check(reg.openKey("HKEY_CURRENT_USER\\Software\\RegistryTest2\\Settings"));

		key.deleteValue("Bin");
		assertNull(key.queryValue("Bin"));
		assertEquals(2, values(key).size());
		// Both test keys are removed along with their subkeys, while Software itself stays.
		reg.deleteKey("HKEY_CURRENT_USER\\Software\\RegistryTest");
		reg.deleteKey("HKEY_CURRENT_USER\\Software\\RegistryTest2");
		assertNull(reg.openKey("HKEY_CURRENT_USER\\Software\\RegistryTest"));
		assertNull(reg.openKey("HKEY_CURRENT_USER\\Software\\RegistryTest2\\Settings"));
		assertNotNull(reg.openKey("HKEY_CURRENT_USER\\Software"));
	}
}
