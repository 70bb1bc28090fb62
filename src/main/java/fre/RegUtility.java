package fre;

import java.util.Enumeration;

/* A utility class that does various operations on RegKey 
 * objects:
 * duplicate a key tree
 */
public class RegUtility
{
    /** Copy the values and subkeys of sourceRoot, recursively,
     * into the node targetRoot, and return targetRoot. */
    public static IRegKey duplicateTree(IRegKey sourceRoot, IRegKey targetRoot)
    {
        // copy values first.
        Enumeration e = sourceRoot.enumValues();
        while(e.hasMoreElements()) {
            IRegValue value = (IRegValue)e.nextElement();
            targetRoot.setValue(value.getName(), value.getType(), value.getData());
        }
		
        // copy subkeys
        e = sourceRoot.enumKeys();
        while(e.hasMoreElements()) {
            IRegKey subKey = (IRegKey)e.nextElement();
            // create subkey
            IRegKey newSubKey = targetRoot.createKey(subKey.getName());
            // populate it:
            duplicateTree(subKey, newSubKey); 
        }

        return targetRoot;
    }
}
