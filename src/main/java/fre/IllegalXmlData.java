package fre;

/**
 * This is thrown when an illegal or invalid set of data is read from XML.
 * 
 */
class IllegalXmlData extends Exception {
	/**
	 * Checked exception, thrown by IdsSignatures.loadExclusions when an exclusion names an unknown
	 * signature id.
	 */
	public IllegalXmlData() {
		super();
	}

	public IllegalXmlData(String err) {
		super(err);
	}
}
