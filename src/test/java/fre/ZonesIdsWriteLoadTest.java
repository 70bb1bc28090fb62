/*
 * Checks that zones and IDS exclusions survive a save to a policy file and an import back into a
 * fresh PolicyPackage. Each test builds its data, writes it into a per-test temporary directory
 * and reads it with chosen data bits. The tests then compare what came back. One test writes a zip
 * package by hand to check which IDS parts an import takes. Another checks that the import leaves
 * no file handle open.
 */
package fre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/** Zones and IDS exclusions written into a policy file and read back, as Save and Open do. */
public class ZonesIdsWriteLoadTest
{
	/** What Save writes for zones and IDS exclusions into a policy package. */
	static final int SAVED = PolicyPackage.ZONES_DATA_BIT | PolicyPackage.ALL_IDS_DATA_BITS;
	/**
	 * Every data kind except settings, so the import asks for more than SAVED wrote.
	 */
	static final int READ = PolicyPackage.ALL_DATA_BITS & ~PolicyPackage.SETTINGS_DATA_BIT;

	/**
	 * JUnit injects a fresh empty directory for each test method.
	 */
	@TempDir
	File dir;

	/**
	 * Runs once before any test; the install directory and settings must exist before any
	 * PolicyPackage is built.
	 */
	@BeforeAll
	static void install() throws Exception {
		FreTestApp.makeInstallDir();
		FreSettings.getInstance().load();
	}

	/**
	 * Builds new objects on each call, one of each address kind. List equality then rests on the
	 * address classes' equals and on keeping this order.
	 */
	static List entries() {
		return Arrays.asList(new IpAddressBase[] { new IpAddress("10.0.0.5"), new IpDomainName("nohost.invalid"),
				new IpMaskedAddress("10.0.1.0", "255.255.255.0"), new IpAddressRange("10.0.2.9", "10.0.2.20") });
	}

	/**
	 * The four entries go to both the NISTrusted zone and the autoblock exclusions. One extra
	 * address goes to NISRestricted, and signature 1003 is marked excluded, so each kind of saved
	 * data is non-empty.
	 */
	static PolicyPackage filled() throws Exception {
		PolicyPackage p = new PolicyPackage();
		for (Object a : entries()) {
			p.getZones().addAddress("NISTrusted", (IpAddressBase) a);
			p.getIdsAutoblockExclusions().addAddress((IpAddressBase) a);
		}
		p.getZones().addAddress("NISRestricted", new IpAddress("10.9.9.9"));
		p.getIdsSignatures().get(1003).setExcluded(true);
		return p;
	}

	@Test
	void zonesAndIdsExclusionsComeBackFromAPolicyPackage() throws Exception {
		String file = new File(dir, "p.cfp").getPath();
		filled().save(file, SAVED);

		PolicyPackage q = new PolicyPackage();
		q.importFile(file, READ);
		assertEquals(entries(), Collections.list(q.getZones().enumAddresses("NISTrusted")));
		assertEquals(Arrays.asList(new IpAddress("10.9.9.9")), Collections.list(q.getZones().enumAddresses("NISRestricted")));
		assertEquals(entries(), Collections.list(q.getIdsAutoblockExclusions().enumAddresses()));
		assertTrue(q.getIdsSignatures().get(1003).isExcluded());
		// An unmarked signature staying unmarked shows that only the saved exclusion was applied.
		assertFalse(q.getIdsSignatures().get(1001).isExcluded());
		assertEquals(6, q.getIdsSignatures().size());
	}

	@Test
	void idsPartsOfAPackageAreTakenOnlyAsAskedAndTheFileIsClosed() throws Exception {
		// A package with two signatures of its own and no exclusions.
		File file = new File(dir, "ids.cfp");
		// The package holds a signatures file with a header line and two signatures, 2001 and
		// 2002, plus an empty exclusion list.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("IDS/sigs.cnf"));
			zip.write(("ID:Name:Protocol:Direction:Severity:Category:Action:Product\n"
					+ "2001:A:TCP:IN:Low:X:Log:NIS\n2002:B:TCP:IN:Low:X:Log:NIS\n").getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("policy.xml"));
			zip.write("<FirewallData><IDS><IdsExclusions/></IDS></FirewallData>".getBytes("UTF-8"));
		}
		PolicyPackage p = new PolicyPackage();
		// Asking for exclusions only must leave the six signatures in place and keep the current
		// IDS files marked best.
		p.importFile(file.getPath(), PolicyPackage.IDS_EXCLUSIONS_DATA_BIT);
		assertEquals(6, p.getIdsSignatures().size());
		assertTrue(p.isCurIdsFilesBest());

		int sigsAndFiles = PolicyPackage.IDS_SIGNATURES_DATA_BIT | PolicyPackage.IDS_FILES_DATA_BIT;
		// importFile returns the bits it loaded. Here the package's two signatures replace the
		// six.
		assertEquals(sigsAndFiles, p.importFile(file.getPath(), sigsAndFiles));
		assertEquals(2, p.getIdsSignatures().size());
		assertFalse(p.isCurIdsFilesBest());
		assertFalse(isOpen(file));
	}

	/** Whether this process holds the file open, as /proc/self/fd shows. */
	static boolean isOpen(File file) throws IOException {
		// Descriptor links point at resolved paths, so the file path is made canonical before
		// comparing.
		Path path = file.getCanonicalFile().toPath();
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					// A descriptor closed between listing and reading throws, and is skipped as
					// not this file.
					if (Files.readSymbolicLink(fd).equals(path))
						return true;
				} catch (IOException closedMeanwhile) {
				}
			}
		}
		return false;
	}

	@Test
	void aPlainXmlFileHoldsZonesButNoIdsExclusions() throws Exception {
		String file = new File(dir, "p.xml").getPath();
		PolicyPackage p = filled();
		// A plain XML file cannot carry IDS exclusions, so saving with those bits throws. Saving
		// zones alone succeeds.
		assertThrows(IllegalArgumentException.class, () -> p.save(file, SAVED));
		p.save(file, PolicyPackage.ZONES_DATA_BIT);
		assertFalse(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8").contains("<IDS"));

		PolicyPackage q = new PolicyPackage();
		q.importFile(file, PolicyPackage.ZONES_DATA_BIT);
		assertEquals(entries(), Collections.list(q.getZones().enumAddresses("NISTrusted")));
	}

	@Test
	void anExclusionOfAnUnknownSignatureIsRefused() throws Exception {
		// One exclusion names signature 1002 and the other names 9999, an ID the default signature
		// set does not contain.
		Element ids = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<IDS><IdsExclusions><IdsExclusion ID=\"1002\"/>"
						+ "<IdsExclusion ID=\"9999\"/></IdsExclusions></IDS>")))
				.getDocumentElement();
		IdsSignatures sigs = new PolicyPackage().getIdsSignatures();
		// The single unknown ID makes the whole load fail, even though 1002 is valid.
		assertThrows(IllegalXmlData.class, () -> sigs.loadExclusions(ids));
	}
}
