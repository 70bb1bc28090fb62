package fre;

import java.util.Enumeration;

/**
 * Interface to be implemented by all of the returned registry key objects.
 */
public interface IRegKey {

    /**
     * Create a reg key given the name of the given subkey.  If successful,
     * the subkey is returned on OPEN and is closed in the same manner it's
     * opened.
     * @param name The name of the subkey. 
     * @return    An IRegKey interface representing the key given by the first
     * arg under the key represented by the class implementing this routine.
     */
    public IRegKey createKey(String name);

    /**
     * Delete the specified key.  Fails if the key isn't a sub key of this
     * one.
     * @param name The name of the subkey to be deleted.
     */
    public void deleteKey(String name);

    /**
     * Turns the string name parameter into a RegKey object for the actual key.
     * @param name The name of the subkey to be opened.
     * @return    An IRegKey interface representing the key given by the first
     * argument or NULL if the key doesn't exist.
     */
    public IRegKey openKey(String name);

    /**
     * Close the specified reg key.  Throws an IllegalState exception if the 
     * given key isn't open or if the key is the root key object.
     */
    public void closeKey();

    /**
     * Create a reg value object based on the given passed in 
     * name/type/value.  This object is added to the current key object.
     * @param name The name of the value to add to the current key object.
     * @param type The type of the value.
     * @param data The value's data
     * @return    An IRegValue object representing the value.
     */
    public IRegValue setValue(String name, int type, Object data);

    /**
     * Enum a series of subkeys based on the specified key object.  The object
     * enum'd over should be the IRegKey interface.
     * @return Enumeration An enum of all the sub keys held by this key.
     */
    public Enumeration enumKeys();

    /**
     * Enum a series of values based on the specified key object.
     * @return Enumeration An enum of all the values maintained by this key.
     */
    public Enumeration enumValues();

    /**
     * Given a name to a value object for the given key, return the object to the
     * caller.  If not found returns NULL.
     * @param valueName The name of the value to query.
     * @return IRegValue The registry value found by querying or NULL if not found.
     */
    public IRegValue queryValue(String valueName);

    /**
     * Returns the name of the reg key.  If called on the root key, return NULL.
     * @return String The name of the key.
     */
    public String getName();

    /**
     * Delete the value with the matching name under the specified key object.
     * @param valueName Lookup the name of the value to delete.
     */
    public void deleteValue(String valueName);
}
