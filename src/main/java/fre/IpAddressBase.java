package fre;

/**
 * A master class representing an IP address. We do not directly use this class, since
 * instead, we use one of the following subclasses that represent one of the types of IP
 * addresses allowed by the ips.
 */
public abstract class IpAddressBase implements Cloneable {
	/**
	 * These are the values returned by the subclasses' getType.
	 */
	public static final int IPADDRTYPE_ANY = 0;
	public static final int IPADDRTYPE_HOST = 1;
	public static final int IPADDRTYPE_RANGE = 2;
	public static final int IPADDRTYPE_NETWORK = 3;
	public static final int IPADDRTYPE_DOMAIN = 4;

	abstract int getType();

	/**
	 * This creates a copy of the IP object.
	 * 
	 * @return Returns the new Object; which is a clone that is type IpAddressBase.
	 */
	public Object clone() {
		// This is a shallow copy. The int fields need nothing more, and a subclass holding objects
		// copies them itself, as IpDomainName does.
		IpAddressBase newAddr = null;
		try {
			newAddr = (IpAddressBase) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			System.err.println("Translate java.lang.CloneNotSupportedException to "
					+ "InternalError since it should never occur.");
			throw new InternalError(e.toString());
		}
		return newAddr;
	}

	/**
	 * Returns true when a1 and a2 can match a common address. A domain name never conflicts, and
	 * any pairing not handled below returns false.
	 */
	public static boolean isAddressConflict(IpAddressBase a1, IpAddressBase a2) {
		boolean isConflict = false;
		if (a1 instanceof IpDomainName || a2 instanceof IpDomainName) {
			isConflict = false;
		} else if (a1 instanceof IpAddress) { // A1 is single IP address
			if (a2 instanceof IpAddress) {
				isConflict = (((IpAddress) a1).compareTo((IpAddress) a2) == 0);
			} else if (a2 instanceof IpAddressRange) {
				isConflict = ((IpAddressRange) a2).isInRange(((IpAddress) a1).get());
			} else if (a2 instanceof IpMaskedAddress) {
				// A host conflicts with a network when it has the same network bits under the
				// network's mask.
				isConflict = ((((IpAddress) a1).get() & ((IpMaskedAddress) a2).getMask()) == (((IpMaskedAddress) a2)
						.getAddress() & ((IpMaskedAddress) a2).getMask()));
			}
		} else if (a1 instanceof IpAddressRange) { // A1 is a range
			IpAddressRange r1 = (IpAddressRange) a1;
			if (a2 instanceof IpAddress) { // A2 is single IP address
				isConflict = r1.isInRange(((IpAddress) a2).get());
			} else if (a2 instanceof IpAddressRange) { // A2 is a range
				IpAddressRange r2 = (IpAddressRange) a2;
				// Two ranges overlap exactly when one of them contains an endpoint of the other.
				isConflict = (r1.isInRange(r2.getFirstAddress())
						|| r1.isInRange(r2.getLastAddress())
						|| r2.isInRange(r1.getFirstAddress()) || r2.isInRange(r1
						.getLastAddress()));
			} else if (a2 instanceof IpMaskedAddress) { // A2 is a masked address
				// The span is taken unsigned, so a range wider than half of all addresses is scanned too.
				int size = (int) Math.min((r1.getLastAddress() & 0xffffffffL) - (r1.getFirstAddress() & 0xffffffffL),
						0x00010000);
				int startAddr = r1.getFirstAddress();
				IpMaskedAddress m2 = (IpMaskedAddress) a2;
				int mask = m2.getMask();
				int maskedAddr = m2.getAddress() & mask;
				for (int addr = startAddr; addr - startAddr <= size; addr++) {
					if ((addr & mask) == maskedAddr) {
						// We found a conflict, no need to scan through the rest of them.
						isConflict = true;
						break;
					}
				}
			}
		} else if (a1 instanceof IpMaskedAddress) { // A1 is a masked address
			IpMaskedAddress m1 = (IpMaskedAddress) a1;
			if (a2 instanceof IpAddress) { // A2 is single IP address
				IpAddress addr2 = (IpAddress) a2;
				isConflict = ((addr2.get() & m1.getMask()) == (m1.getAddress() & m1
						.getMask()));
			} else if (a2 instanceof IpMaskedAddress) { // A2 is a masked address
				IpMaskedAddress m2 = (IpMaskedAddress) a2;
				isConflict = ((m1.getMask() & m2.getMask() & m1.getAddress()) == (m1
						.getMask()
						& m2.getMask() & m2.getAddress()));
			} else if (a2 instanceof IpAddressRange) { // A2 is an address range
				IpAddressRange r2 = (IpAddressRange) a2;
				int size = (int) Math.min((r2.getLastAddress() & 0xffffffffL) - (r2.getFirstAddress() & 0xffffffffL),
						0x00010000);
				int startAddr = r2.getFirstAddress();
				int mask = m1.getMask();
				int maskedAddr = m1.getAddress() & mask;
				for (int addr = startAddr; addr - startAddr <= size; addr++) {
					if ((addr & mask) == maskedAddr) {
						// We found a conflict, no need to scan through the rest of them.
						isConflict = true;
						break;
					}
				}
			}
		}
		return isConflict;
	}

	public abstract String toString();

	public abstract boolean equals(Object that);
}
