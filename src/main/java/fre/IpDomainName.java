package fre;

import java.net.URL;

/**
 * This represents an host domain name.
 * 
 */
class IpDomainName extends IpAddressBase {
	/**
	 * This creates a new IP address object without initializing its name value.
	 */
	public IpDomainName() {
	}

	/**
	 * This creates a new IP address object and initializes it to the value of the
	 * parameter.
	 * 
	 * @param strName
	 *            The initial address name.
	 */
	public IpDomainName(String strName) {
		name = strName;
	}

	/**
	 * This returns what type of address this object is.
	 * 
	 * @return Always IPADDRTYPE_DOMAIN for this class.
	 */
	int getType() {
		return IPADDRTYPE_DOMAIN;
	}

	/**
	 * A null argument throws inside the try and yields false, like any other exception here.
	 */
	public static boolean isValidDomain(String strDomain) {
		try {
			// Cannot be empty string
			if (strDomain.length() == 0) {
				return false;
			}

			// Valid characters
			if (validDomainNameChars(strDomain) == false) {
				return false;
			}

			// Create a url from it and see if an exception is thrown
			new URL("http://" + strDomain);
			return true;
		} catch (Exception e) {
			// If exception is thrown string is not a valid domain name
			return false;
		}
	}

	/**
	 * This method scans through the characters of the string to see if they are all valid
	 * ones to be in a domain name.
	 * 
	 * @param strName
	 *            The name to check.
	 * @return Returns true if all characters are valid. If any characters are found that
	 *         are invalid to be part of a domain name, false is returned.
	 */
	private static boolean validDomainNameChars(String strName) {
		// Only ASCII letters, digits, hyphen and dot are allowed, so underscores and non-ASCII
		// names fail.
		String validChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-.";

		int len = strName.length();
		for (int xx = 0; xx < len; xx++) {
			char chr = strName.charAt(xx);
			if (validChars.indexOf(chr) == -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This returns a string representation of the domain name. This method cannot throw
	 * NullPointerException for calling toString() on a null name.
	 * 
	 * @return Returns "" if the name is null. Otherwise it returns the string of the
	 *         name.
	 */
	public final String toString() {
		return (name == null) ? "" : name;
	}

	public String get() {
		return name;
	}

	public void set(String newName) {
		name = newName;
	}

	public void clear() {
		name = null;
	}

	/**
	 * This creates a copy of the IP object.
	 * 
	 * @return Returns the new Object; which is a clone that is type IpAddressBase.
	 */
	public Object clone() {
		IpDomainName newObj = (IpDomainName) super.clone();
		// The name is copied, so the clone shares no String with the original.
		newObj.name = (this.name == null) ? null : new String(this.name);
		return newObj;
	}

	public boolean equals(Object that) {
		if (that instanceof IpDomainName) {
			IpDomainName otherDomain = (IpDomainName) that;
			// Two null names are equal. The comparison is case-sensitive, so "Example.com" and
			// "example.com" differ.
			if (name == null && otherDomain.name == null) {
				return true;
			} else if (name != null) {
				return name.equals(otherDomain.name);
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private String name;
}
