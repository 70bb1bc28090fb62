/*
 * Table model that maps three access types (permit all, block all, custom) to localized display
 * strings and back, using the constants as array indexes.
 */
package fre;

public class ApplicationTableModel extends ExtendedTableModel
{
  public ApplicationTableModel() {
    ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();
    accessStrings = new String[NumAccessStrings];
    accessStrings[AccessPermit] = resBundle.getString("AppTableModelPermitAll");
    accessStrings[AccessBlock] = resBundle.getString("AppTableModelBlockAll");
    accessStrings[AccessCustom] = resBundle.getString("AppTableModelCustom");
  }
  /**
   * Indexes the array directly, so a type outside 0 to 2 throws ArrayIndexOutOfBoundsException.
   */
  public String getAccessString(int accessType) {
    return accessStrings[accessType];
  }

  /**
   * Case-insensitive reverse lookup. The block-all string gives 1, an unknown string gives -1, and
   * if two strings match, the lower index wins.
   */
  public int getAccessType(String strAccess) {
    for (int i = 0; i < accessStrings.length; i++) {
      if ( accessStrings[i].equalsIgnoreCase(strAccess))
      {
        return i;
      }
    }
    return -1;
  }

  String[] accessStrings = null;

  static final int AccessPermit = 0;
  static final int AccessBlock = 1;
  static final int AccessCustom = 2;
  static final int NumAccessStrings = 3;

}
