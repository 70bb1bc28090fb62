package fre;

/**
 * A master class representing a single IP address.
 * 
 */
class IpAddress extends IpAddressBase {
	/**
	 * This creates a new single IP address object and initializes it to zero.
	 */
	public IpAddress() {
	}

	/**
	 * This creates a new single IP address object and initializes it to the value of the
	 * parameter.
	 * 
	 * @param addr
	 *            The initial address.
	 */
	public IpAddress(int addr) {
		ipAddress = addr;
	}

	/**
	 * Throws whatever parse throws for a malformed string.
	 */
	public IpAddress(String strAddress) {
		set(strAddress);
	}

	/**
	 * This returns what type of address this object is.
	 * 
	 * @return Always IPADDRTYPE_HOST for this class.
	 */
	int getType() {
		return IPADDRTYPE_HOST;
	}

	/**
	 * This converts an IP address in int form to a string for display.
	 * 
	 * @param addr
	 *            The int representing the value of the address.
	 * @return Returns the string equivalent.
	 */
	static String toString(int addr) {
		StringBuffer strBuf = new StringBuffer(32);
		strBuf.append(addr >>> 24);
		strBuf.append(".");
		strBuf.append((addr >>> 16) & 0xff);
		strBuf.append(".");
		strBuf.append((addr >>> 8) & 0xff);
		strBuf.append(".");
		strBuf.append(addr & 0xff);
		return strBuf.toString();
	}

	/**
	 * This returns a string representation of the ip address.
	 * 
	 * @return Returns the string representation of the address.
	 */
	public String toString() {
		return toString(ipAddress);
	}

	/**
	 * This method parses an IP address and returns a 32bit value for the address or
	 * throws IllegalArgumentException on error. The parsed string must be in the format
	 * nn.nn.nn.nn.
	 * 
	 * @param strAddress
	 *            The IP address in string form
	 * @return An int representing the value of the IP address.
	 */
	public static int parse(String strAddress) {
		// Parse into 4 subparts representing the bytes of the address.
		int i = strAddress.indexOf('.');
		// If a dot is missing, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException. A non-numeric part throws NumberFormatException, and a
		// part outside 0..255 throws IllegalArgumentException.
		String strByte = strAddress.substring(0, i);
		strAddress = strAddress.substring(i + 1);
		int L4 = Integer.parseInt(strByte);
		if (L4 < 0 || L4 > 255) {
			throw new IllegalArgumentException();
		}

		i = strAddress.indexOf('.');
		strByte = strAddress.substring(0, i);
		strAddress = strAddress.substring(i + 1);
		int L3 = Integer.parseInt(strByte);
		if (L3 < 0 || L3 > 255) {
			throw new IllegalArgumentException();
		}

		i = strAddress.indexOf('.');
		strByte = strAddress.substring(0, i);
		strAddress = strAddress.substring(i + 1);
		int L2 = Integer.parseInt(strByte);
		if (L2 < 0 || L2 > 255) {
			throw new IllegalArgumentException();
		}

		// The remainder after the third dot must be a single number, so a fifth part fails
		// parseInt.
		int L1 = Integer.parseInt(strAddress);
		if (L1 < 0 || L1 > 255) {
			throw new IllegalArgumentException();
		}

		return L4 << 24 | L3 << 16 | L2 << 8 | L1;
	}

	public int get() {
		return ipAddress;
	}

	public void set(int addr) {
		ipAddress = addr;
	}

	public void set(String strAddress) {
		ipAddress = parse(strAddress);
	}

	public void clear() {
		ipAddress = 0;
	}

	/**
	 * This method performs an unsigned\positive only comparison of addresses.
	 * 
	 * @param addr1
	 *            One of the addresses to compare.
	 * @param addr2
	 *            The second address to compare to.
	 * @return Returns numbers less then zero if addr1 is less than addr2. Values greater
	 *         then zero are returned if addr1 greater than addr2. Zero if they are equal.
	 *         Note that it also returns the difference between the two numbers as its
	 *         long value.
	 */
	public static long compare(int addr1, int addr2) {
		// Masking into a long compares addresses as unsigned, so 0x80000000 sorts after
		// 0x7FFFFFFF. The difference lies within ±(2^32 - 1) and cannot overflow.
		long lAddr1 = addr1 & 0xffffffffL;
		long lAddr2 = addr2 & 0xffffffffL;
		return (lAddr1 - lAddr2);
	}

	/**
	 * Only another IpAddress holding the same value is equal.
	 */
	public boolean equals(Object that) {
		if (that instanceof IpAddress) {
			return (compareTo((IpAddress) that) == 0);
		} else {
			return false;
		}
	}

	/**
	 * This method performs a comparison with another address.
	 * 
	 * @param otherAddr
	 *            The address to compare to.
	 * @return Returns values less than zero if this address is less than otherAddr.
	 *         Values greater then zero are returned if this address is greater than
	 *         otherAddr. Zero if they are equal. Note that it returns the difference as a
	 *         long value.
	 */
	public long compareTo(int otherAddr) {
		return compare(ipAddress, otherAddr);
	}

	/**
	 * This method performs a comparison with another address.
	 * 
	 * @param otherAddr
	 *            The address to compare to.
	 * @return Returns numbers less then zero if this address is less than otherAddr.
	 *         Values greater then zero are returned if this address is greater than
	 *         otherAddr. Zero if they are equal.
	 */
	public long compareTo(IpAddress otherAddr) {
		return compare(ipAddress, otherAddr.ipAddress);
	}

	private int ipAddress;
}
