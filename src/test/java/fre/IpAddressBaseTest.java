package fre;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** The conflict checks that the zone tabs run between entries of the two zones. */
public class IpAddressBaseTest
{
	static IpAddressBase host(String a) {
		return new IpAddress(a);
	}

	static IpAddressBase net(String a, String m) {
		return new IpMaskedAddress(a, m);
	}

	static IpAddressBase range(String a, String b) {
		return new IpAddressRange(a, b);
	}

	static boolean conflict(IpAddressBase a1, IpAddressBase a2) {
		return IpAddressBase.isAddressConflict(a1, a2);
	}

	@Test
	void rangeWhoseLastAddressIsInTheNetworkConflictsBothWays() {
		IpAddressBase r = range("10.0.0.255", "10.0.1.0");
		IpAddressBase n = net("10.0.1.0", "255.255.255.0");
		assertTrue(conflict(r, n));
		assertTrue(conflict(n, r));
		assertFalse(conflict(range("10.0.0.200", "10.0.0.255"), n));
		assertFalse(conflict(n, range("10.0.0.200", "10.0.0.255")));
	}

	@Test
	void rangeEndingAtTheTopOfThePositiveAddressesStops() {
		IpAddressBase r = range("127.255.255.0", "127.255.255.255");
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			assertFalse(conflict(r, net("10.0.0.0", "255.0.0.0")));
			assertTrue(conflict(net("128.0.0.0", "255.0.0.0"), range("127.255.255.255", "128.0.0.0")));
			// A range wider than half of all addresses is scanned from its start.
			assertTrue(conflict(range("10.1.0.0", "200.0.0.0"), net("10.1.0.0", "255.255.0.0")));
			assertTrue(conflict(net("10.1.0.0", "255.255.0.0"), range("10.1.0.0", "200.0.0.0")));
		});
	}

	@Test
	void hostAgainstHostRangeAndNetwork() {
		assertTrue(conflict(host("10.0.0.5"), host("10.0.0.5")));
		assertFalse(conflict(host("10.0.0.5"), host("10.0.0.6")));
		// Both ends of a range are inside it.
		assertTrue(conflict(host("10.0.0.20"), range("10.0.0.9", "10.0.0.20")));
		assertTrue(conflict(range("10.0.0.9", "10.0.0.20"), host("10.0.0.9")));
		assertFalse(conflict(host("10.0.0.21"), range("10.0.0.9", "10.0.0.20")));
		assertTrue(conflict(host("10.0.1.77"), net("10.0.1.0", "255.255.255.0")));
		assertFalse(conflict(net("10.0.1.0", "255.255.255.0"), host("10.0.2.77")));
	}

	@Test
	void rangesOverlapWhenOneHoldsAnEndOfTheOther() {
		assertTrue(conflict(range("10.0.0.1", "10.0.0.10"), range("10.0.0.10", "10.0.0.20")));
		assertTrue(conflict(range("10.0.0.1", "10.0.0.30"), range("10.0.0.10", "10.0.0.20")));
		assertFalse(conflict(range("10.0.0.1", "10.0.0.9"), range("10.0.0.10", "10.0.0.20")));
		// Compared unsigned: addresses from 128.0.0.0 up sort above 127.x.
		assertFalse(conflict(range("127.0.0.1", "127.0.0.9"), range("128.0.0.1", "200.0.0.1")));
	}

	@Test
	void networksConflictUnderTheNarrowerOfTheirMasks() {
		assertTrue(conflict(net("10.0.0.0", "255.0.0.0"), net("10.5.1.0", "255.255.255.0")));
		assertFalse(conflict(net("10.0.1.0", "255.255.255.0"), net("10.0.2.0", "255.255.255.0")));
	}

	@Test
	void domainNamesNeverConflict() {
		assertFalse(conflict(new IpDomainName("host.invalid"), new IpDomainName("host.invalid")));
		assertFalse(conflict(host("127.0.0.1"), new IpDomainName("localhost")));
	}

	@Test
	void malformedAddressesAreRefused() {
		// assertThrows accepts subclasses, so these first two cases also pass when a
		// NumberFormatException is thrown.
		assertThrows(IllegalArgumentException.class, () -> IpAddress.parse("10.0.0.256"));
		assertThrows(IllegalArgumentException.class, () -> IpAddress.parse("10.-1.0.0"));
		assertThrows(NumberFormatException.class, () -> IpAddress.parse("10.0.0.1.2"));
		assertThrows(StringIndexOutOfBoundsException.class, () -> IpAddress.parse("10.0.0"));
	}
}
