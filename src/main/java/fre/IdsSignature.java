package fre;

/**
 * An IPS/IDS signature.
 * 
 */
class IdsSignature {

	/**
	 * An unset signature has id -1 and is not excluded.
	 */
	public IdsSignature() {
	}

	public IdsSignature(int id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public void setId(int value) {
		id = value;
	}

	public int getId() {
		return id;
	}

	public void setDisplayName(String value) {
		displayName = value;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * This method sets whether this signature is excluded by the user from creating a
	 * blocking filter for.
	 * 
	 * @param value
	 *            True if excluded, false if included.
	 */
	public void setExcluded(boolean value) {
		bExcluded = value;
	}

	/**
	 * This method gets whether this signature is excluded by the user from creating a
	 * blocking filter for.
	 * 
	 * @return Returns true if excluded, false if included.
	 */
	public boolean isExcluded() {
		return bExcluded;
	}

	/** The ID number */
	private int id = -1;

	/** The readable name */
	private String displayName = null;

	/** True if excluded, false if not */
	private boolean bExcluded = false;
}
