/*
 * Gives access to the Windows registry through the w32util native calls, using int key handles
 * where -1 means none or failed. The outer object is the registry root. It resolves a
 * "ROOT\sub\path" string to a root handle and opens, creates or deletes keys beneath it. Opened
 * keys become RegKey objects that own their handle until closeKey() or finalization. RegKey lists
 * its subkeys and values through two lazy enumerations that read one entry ahead. The constructor
 * loads the native library and shows an error dialog if that fails.
 */
package fre;

import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.JOptionPane;

import unnamed.w32util;

public class NativeWinReg implements IRegKey
{
	/**
	 * Reads subkey names by index, keeping the next name ready so that hasMoreElements() needs no
	 * native call.
	 */
	class KeyEnumeration implements Enumeration
	{
		int hKey;
		int idx;
		String strNextKey;
		boolean moreElements;

		KeyEnumeration(int hKey) {
			this.hKey = hKey;
			this.idx = 0;
			strNextKey = null;
			try {
				// An exception from RegEnumKey ends the listing, so a key with no subkeys yields
				// an empty enumeration.
				strNextKey = w32util.RegEnumKey(hKey, idx);
			} catch (Exception err) {
				strNextKey = null;
			}
		}

		public boolean hasMoreElements() {
			return strNextKey != null;
		}

		/**
		 * Opens the prefetched subkey and then fetches the following name. If the open fails, this
		 * element is null and enumeration still moves on. Each RegKey returned owns its own open
		 * handle.
		 */
		public Object nextElement() {
			RegKey key;
			if (strNextKey == null) {
				return null;
			}
			int hSubKey = w32util.RegOpenKey(hKey, strNextKey);
			if (hSubKey == -1) {
				key = null;
			} else {
				key = new RegKey(hSubKey, strNextKey);
			}
			try {
				// The index is advanced only after the current name is used, so index 0 is read by
				// the constructor and 1, 2, ... are read here.
				strNextKey = w32util.RegEnumKey(hKey, ++idx);
			} catch (Exception err) {
				strNextKey = null;
			}
			return key;
		}
	}

	/**
	 * Reads values by index and prefetches one, the same way as the key enumeration. A
	 * RegEnumValue result of 0 means an entry was read, and any other result ends the listing.
	 */
	protected class ValueEnumeration implements Enumeration
	{
		int hKey;
		int idx;
		NativeWinReg.RegValue nextValue;
		
		ValueEnumeration(int hKey) {
			w32util.RegValue value;
			
			this.hKey = hKey;
			this.idx = 0;
			value = new w32util.RegValue();
			if (w32util.RegEnumValue(hKey, idx, value) == 0) {
				nextValue = new RegValue(value);
			} else {
				nextValue = null;
			}
		}

		public boolean hasMoreElements() {
			return nextValue != null;
		}

		public Object nextElement() {
			RegValue retValue = nextValue;
			w32util.RegValue value;
			
			// Once the end is reached, further calls return null and make no native call.
			if (nextValue != null) {
				value = new w32util.RegValue();
				if (w32util.RegEnumValue(hKey, ++idx, value) == 0) {
					nextValue = new RegValue(value);
				} else {
					nextValue = null;
				}
			}
			return retValue;
		}
	}

	/**
	 * A registry key opened from a handle. Calls on it pass the handle to w32util, so it must stay
	 * open until closeKey().
	 */
	class RegKey implements IRegKey
	{
		int hKey;
		String strName;

		/**
		 * closeKey() sets the handle to -1, so a key that was already closed is not closed a
		 * second time here.
		 */
		protected void finalize() {
			if (hKey != -1) {
				w32util.RegCloseKey(hKey);
			}
		}

		public RegKey(int hKey, String strName) {
			this.hKey = hKey;
			this.strName = strName;
		}

		public RegKey() {
			hKey = -1;
		}

		/**
		 * Paths with backslashes are created one level at a time. For "a\b\c", the loop creates a
		 * under this key and then b under a, closing a. After the loop, c is created under b and b
		 * is closed. Only the deepest key is returned and left open. If any level fails, the
		 * result is null.
		 */
		public IRegKey createKey(String strKey) {
			IRegKey parentKey = this;
			IRegKey childKey = null;
			int i, hSubKey;

			// create the intermediate keys one level at a time, closing each once its child is made
			while ((i = strKey.indexOf('\\')) >= 0) {
				String strParent = strKey.substring(0, i);
				strKey = strKey.substring(i+1);
				childKey = parentKey.createKey(strParent);
				if (parentKey != this) {
					parentKey.closeKey();
				}
				if ((parentKey = childKey) == null) {
					return null;
				}
			}
			if (parentKey != this) {
				childKey = parentKey.createKey(strKey);
				parentKey.closeKey();
				return childKey;
			}
			// This is reached only for a single name with no backslash, so it is created directly
			// under this key's handle.
			hSubKey = w32util.RegCreateKey(hKey, strKey);
			if (hSubKey == -1) {
				return null;
			}
			return new RegKey(hSubKey, strKey);
		}
	
		public void deleteKey(String strKey) {
			w32util.RegDeleteKey(hKey, strKey);
		}
	
		public IRegKey openKey(String strKey) {
			int hSubKey;
			
			// A closed key returns null here instead of passing the -1 handle to the native call.
			if (hKey == -1) {
				return null;
			}
			hSubKey = w32util.RegOpenKey(hKey, strKey);
			if (hSubKey == -1) {
				return null;
			}
			return new RegKey(hSubKey, strKey);
		}

		public void closeKey() {
			if (hKey != -1) {
				w32util.RegCloseKey(hKey);
				hKey = -1;
			}
		}

		public IRegValue setValue(String strValue, int type, Object data) {
			// A native result of 0 means success. The returned value repeats the arguments and is
			// not read back from the registry.
			if (w32util.RegSetValue(hKey, strValue, type, data) == 0) {
				return new RegValue(strValue, type, data);
			}
			return null;
		}

		public void deleteValue(String strValue) {
			w32util.RegDeleteValue(hKey, strValue);
		}
	
		public Enumeration enumKeys() {
			return new KeyEnumeration(hKey);
		}
	
		public Enumeration enumValues() {
			return new ValueEnumeration(hKey);
		}
	
		public IRegValue queryValue(String strValue) {
			w32util.RegValue w32utilValue = new w32util.RegValue();
			
			if (w32util.RegQueryValue(hKey, strValue, w32utilValue) == 0) {
				return new RegValue(w32utilValue);
			}
			return null;
		}

		public String getName() {
			return strName;
		}
	}

	class RegValue implements IRegValue
	{
		String name;
		int type;
		Object data;
	
		RegValue(String name, int type, Object data) {
			this.name = name;
			this.type = type;
			this.data = data;
		}

		/**
		 * Copies the name, data and type that the native query or enumeration filled in.
		 */
		RegValue(w32util.RegValue w32utilValue) {
			name = w32utilValue.getName();
			data = w32utilValue.getData();
			type = w32utilValue.getType();
		}

	    RegValue() {
			name = null;
			type = -1; // no type
			data = null;
	    }

		public int getType() {
			return type;
		}

		public Object getData() {
			return data;
		}
	
		public String getName() {
			return name;
		}
	}

	/**
	 * If loading the native library fails, the error is logged and shown in a dialog, but the
	 * object is still constructed.
	 */
	public NativeWinReg() {
		ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();
		try {
			w32util.init();
		}
		catch (Throwable err) {
			System.err.println("w32util.init() failed: " + err.getMessage());
			err.printStackTrace();
			MessageFormat msgFmt = new MessageFormat(resBundle.getString("NativeLoadError"));
			Object[] msgArgs = new Object[] { "w32util", err.getMessage() };
			JOptionPane.showMessageDialog(null, msgFmt.format(msgArgs), resBundle.getString("NativeLoadErrorTitle"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The path must start with a root name and a backslash, as in "HKEY_CURRENT_USER\Software\X".
	 * Without a backslash it returns null. Everything after the root is created in one native
	 * call. The RegKey is named after the last segment, so this example gives "X".
	 */
	public IRegKey createKey(String strKey) {
		int i, hKey;

		if ((i = strKey.indexOf('\\')) < 0) {
			return null;
		}
		String strParent = strKey.substring(0, i);
		strKey = strKey.substring(i+1);
		// getRootKey returns -1 for names it does not list, and that value is passed straight on
		// to the native call.
		int hRootKey = getRootKey(strParent);
		hKey = w32util.RegCreateKey(hRootKey, strKey);
		if (hKey != -1) {
			if ((i = strKey.lastIndexOf('\\')) >= 0) {
				strKey = strKey.substring(i+1);
			}
			return new RegKey(hKey, strKey);
		}
		return null;
	}

	public void deleteKey(String strKey) {
		int i;
		
		if ((i = strKey.indexOf('\\')) < 0) {
			return;
		}
		String strParent = strKey.substring(0, i);
		strKey = strKey.substring(i+1);
		int hRootKey = getRootKey(strParent);
		w32util.RegDeleteKey(hRootKey, strKey);
	}

	/**
	 * Matches the five predefined root names without regard to case and returns their handle
	 * constants. Any other name gives -1.
	 */
	static int getRootKey(String strRootKey) {
		if (strRootKey.equalsIgnoreCase("HKEY_LOCAL_MACHINE")) {
			return 0x80000002;
		}
		if (strRootKey.equalsIgnoreCase("HKEY_CLASSES_ROOT")) {
			return 0x80000000;
		}
		if (strRootKey.equalsIgnoreCase("HKEY_CURRENT_USER")) {
			return 0x80000001;
		}
		if (strRootKey.equalsIgnoreCase("HKEY_USERS")) {
			return 0x80000003;
		}
		if (strRootKey.equalsIgnoreCase("HKEY_PERFORMANCE_DATA")) {
			return 0x80000004;
		}
		return -1;
	}

	/**
	 * Splits the path the same way as createKey. The result is null if there is no backslash or if
	 * the open fails.
	 */
	public IRegKey openKey(String strKey) {
		int i, hKey;

		if ((i = strKey.indexOf('\\')) < 0) {
			return null;
		}
		String strParent = strKey.substring(0, i);
		strKey = strKey.substring(i+1);
		int hRootKey = getRootKey(strParent);
		hKey = w32util.RegOpenKey(hRootKey, strKey);
		if (hKey != -1) {
			if ((i = strKey.lastIndexOf('\\')) >= 0) {
				strKey = strKey.substring(i+1);
			}
			return new RegKey(hKey, strKey);
		}
		return null;
	}

	/**
	 * The root has no handle of its own, so there is nothing to close. The remaining methods below
	 * are not available on the root and throw.
	 */
	public void closeKey() {
	}

	public IRegValue setValue(String strValue, int type, Object data) {
		throw new UnsupportedOperationException("Method setValue() not supported for the Registry Root.");
	}

	public Enumeration enumKeys() {
		throw new UnsupportedOperationException("Method enumKeys() not supported for the Registry Root.");
	}

	public Enumeration enumValues() {
		throw new UnsupportedOperationException("Method enumValues() not supported for the Registry Root.");
	}

	public IRegValue queryValue(String strValue) {
		throw new UnsupportedOperationException("Method queryValue() not supported for the Registry Root.");
	}

	public String getName() {
		throw new UnsupportedOperationException("Method getName() not supported for the Registry Root.");
	}

	public void deleteValue(String strValue) {
		throw new UnsupportedOperationException("Method deleteValue() not supported for the Registry Root.");
	}
}
