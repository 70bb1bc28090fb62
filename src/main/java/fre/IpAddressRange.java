package fre;

/**
 * This is a range of IP addresses given by two address values. It doesn't mean that all
 * values in that range actually are valid addresses, although most of them would be. This
 * class exists to allow direct mapping to the GUI concept of an IP address range.
 * 
 */
class IpAddressRange extends IpAddressBase {
	/**
	 * This creates a new range with both values initialized to zero.
	 */
	public IpAddressRange() {
	}

	/**
	 * This creates a new object with the initial values set.
	 * 
	 * @param firstAddr
	 *            The first address value.
	 * @param lastAddr
	 *            The second address value.
	 */
	public IpAddressRange(int firstAddr, int lastAddr) {
		// No order between the two ends is enforced. If first is above last when compared
		// unsigned, isInRange is always false.
		ipFirst = firstAddr;
		ipLast = lastAddr;
	}

	/**
	 * This creates a new object with the initial values set.
	 * 
	 * @param strFirstAddr
	 *            The first IP address in string form.
	 * @param strLastAddr
	 *            The last IP address in string form.
	 */
	public IpAddressRange(String strFirstAddr, String strLastAddr) {
		set(strFirstAddr, strLastAddr);
	}

	/**
	 * This returns what type of address this object is.
	 * 
	 * @return This always returns IPADDRTYPE_RANGE for this class.
	 */
	int getType() {
		return IPADDRTYPE_RANGE;
	}

	/**
	 * This converts an IP address range value in int form to a string for display.
	 * 
	 * @return Returns the string equivalent.
	 */
	static String toString(int firstAddr, int lastAddr) {
		return (IpAddress.toString(firstAddr) + "-" + IpAddress.toString(lastAddr));
	}

	/**
	 * This converts this IP address range to a string for display.
	 * 
	 * @return Returns the string equivalent.
	 */
	public String toString() {
		return (toString(ipFirst, ipLast));
	}

	public int getFirstAddress() {
		return ipFirst;
	}

	public int getLastAddress() {
		return ipLast;
	}

	public void setFirstAddress(int addr) {
		ipFirst = addr;
	}

	public void setLastAddress(int addr) {
		ipLast = addr;
	}

	public void set(int firstAddr, int lastAddr) {
		ipFirst = firstAddr;
		ipLast = lastAddr;
	}

	/**
	 * This sets the address range.
	 * 
	 * @param strFirstAddr
	 *            The first IP address in string form.
	 * @param strLastAddr
	 *            The last IP address in string form.
	 */
	public void set(String strFirstAddr, String strLastAddr) {
		// If the second string fails to parse, ipFirst has already been replaced.
		ipFirst = IpAddress.parse(strFirstAddr);
		ipLast = IpAddress.parse(strLastAddr);
	}

	public void clear() {
		ipFirst = 0;
		ipLast = 0;
	}

	public boolean isInRange(int addr) {
		long lAddr = addr & 0x00000000ffffffffL;
		long lFirst = ipFirst & 0x00000000ffffffffL;
		long lLast = ipLast & 0x00000000ffffffffL;
		// Both ends are inclusive.
		return (lAddr >= lFirst && lAddr <= lLast);
	}

	public boolean isInRange(IpAddress addr) {
		return isInRange(addr.get());
	}

	public boolean equals(Object that) {
		if (that instanceof IpAddressRange) {
			IpAddressRange otherRange = (IpAddressRange) that;
			// Ranges are equal only when both ends match exactly.
			return (ipFirst == otherRange.ipFirst && ipLast == otherRange.ipLast);
		} else {
			return false;
		}
	}

	private int ipFirst;
	private int ipLast;
}
