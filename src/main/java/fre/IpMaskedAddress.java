package fre;

/**
 * This is an IP address and a subnet mask whose bits are set for the network address
 * portion of the IP address. This is used to define a network segment of addresses.
 */
class IpMaskedAddress extends IpAddressBase {
	/**
	 * This creates a new masked IP address object and initializes all members to zero.
	 */
	public IpMaskedAddress() {
	}

	/**
	 * This creates a new masked IP address object and initializes the members to the
	 * values of the parameters.
	 * 
	 * @param addr
	 *            The IP address portion.
	 * @param mask
	 *            The IP mask portion.
	 */
	public IpMaskedAddress(int addr, int mask) { 
		// The mask is not checked for contiguous bits; any int is stored.
		ipAddress = addr;
		ipMask = mask;
	}

	public IpMaskedAddress(String strAddress, String strMask) { 
		set(strAddress, strMask);
	}

	/**
	 * This returns what type of address this object is.
	 * 
	 * @return Always IPADDRTYPE_NETWORK for this class.
	 */
	int getType() {
		return IPADDRTYPE_NETWORK;
	}

	/**
	 * This converts an IP address and mask in int form to a string for display.
	 * 
	 * @return Returns the string equivalent.
	 */
	static String toString(int addr, int mask) {
		return (IpAddress.toString(addr) + ":" + IpAddress.toString(mask));
	}

	/**
	 * This converts this masked IP address to a string for display.
	 * 
	 * @return Returns the string equivalent.
	 */
	public String toString() {
		return (toString(ipAddress, ipMask));
	}

	public int getAddress() {
		return ipAddress;
	}

	public int getMask() {
		return ipMask;
	}

	public void setAddress(int addr) {
		ipAddress = addr;
	}

	public void setMask(int mask) {
		ipMask = mask;
	}

	public void set(int addr, int mask) {
		ipAddress = addr;
		ipMask = mask;
	}

	public void set(String strAddress, String strMask) {
		// If the mask fails to parse, ipAddress has already been replaced.
		ipAddress = IpAddress.parse(strAddress);
		ipMask = IpAddress.parse(strMask);
	}

	public void clear() {
		ipAddress = 0;
		ipMask = 0;
	}

	public boolean equals(Object that) {
		if (that instanceof IpMaskedAddress) {
			IpMaskedAddress otherAddr = (IpMaskedAddress) that;
			return (ipAddress == otherAddr.ipAddress && ipMask == otherAddr.ipMask);
		} else {
			return false;
		}
	}

	private int ipAddress;
	private int ipMask;
}
