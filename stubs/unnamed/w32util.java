/*
 * STUB: stand-in for the Windows native wrapper library (w32util), which cannot be had here.
 * It keeps a registry of keys and values in memory and computes application digests in plain
 * Java, with only the members that the program calls.
 *
 * Registry: handles are ints. 0x80000000 to 0x80000004 are the roots HKEY_CLASSES_ROOT,
 * HKEY_CURRENT_USER, HKEY_LOCAL_MACHINE, HKEY_USERS and HKEY_PERFORMANCE_DATA; -1 is failure.
 * Paths are separated by backslashes and names match without regard to case. Value types are
 * 1 String, 3 Vector of Byte and 4 Integer. Results are 0 on success, else a Windows error code.
 *
 * The registry starts empty. init() seeds it once from the UTF-8 text file that the system
 * property "w32util.registry" names, if set. Each line is
 *   ROOT\path\to\key<TAB>valueName<TAB>string data
 * which creates the key and sets a string value, or just "ROOT\path\to\key", which creates the
 * key. Blank lines and lines starting with '#' are skipped.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class w32util
{
	public static class RegValue
	{
		String name;
		int type = -1;
		Object data;

		public RegValue() {
		}

		public String getName() {
			return name;
		}

		public int getType() {
			return type;
		}

		public Object getData() {
			return data;
		}
	}

	static class Key
	{
		String name;
		Vector keys = new Vector();
		Vector values = new Vector();

		Key(String name) {
			this.name = name;
		}
	}

	static final String[] ROOTS = { "HKEY_CLASSES_ROOT", "HKEY_CURRENT_USER",
		"HKEY_LOCAL_MACHINE", "HKEY_USERS", "HKEY_PERFORMANCE_DATA" };
	static final int ERROR_FILE_NOT_FOUND = 2;
	static final int ERROR_INVALID_HANDLE = 6;
	static final int ERROR_NO_MORE_ITEMS = 259;

	static Hashtable handles = new Hashtable();
	static int nextHandle = 1;
	static boolean seeded = false;

	static {
		for (int i = 0; i < ROOTS.length; i++) {
			handles.put(new Integer(0x80000000 + i), new Key(ROOTS[i]));
		}
	}

	public static synchronized void init() {
		if (seeded) {
			return;
		}
		seeded = true;
		String path = System.getProperty("w32util.registry");
		if (path == null) {
			return;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t", 3);
				int i = f[0].indexOf('\\');
				int hSeed = RegCreateKey(rootKey(i < 0 ? f[0] : f[0].substring(0, i)), i < 0 ? "" : f[0].substring(i+1));
				if (hSeed != -1 && f.length == 3) {
					RegSetValue(hSeed, f[1], 1, f[2]);
				}
				RegCloseKey(hSeed);
			}
			in.close();
		} catch (IOException err) {
			System.err.println("w32util: cannot read " + path + ": " + err.getMessage());
		}
	}

	static int rootKey(String name) {
		for (int i = 0; i < ROOTS.length; i++) {
			if (ROOTS[i].equalsIgnoreCase(name)) {
				return 0x80000000 + i;
			}
		}
		return -1;
	}

	static Key key(int hKey) {
		return (Key)handles.get(new Integer(hKey));
	}

	static Key child(Key key, String name) {
		for (int i = 0; i < key.keys.size(); i++) {
			Key sub = (Key)key.keys.elementAt(i);
			if (sub.name.equalsIgnoreCase(name)) {
				return sub;
			}
		}
		return null;
	}

	static RegValue value(Key key, String name) {
		for (int i = 0; i < key.values.size(); i++) {
			RegValue value = (RegValue)key.values.elementAt(i);
			if (value.name.equalsIgnoreCase(name)) {
				return value;
			}
		}
		return null;
	}

	static Key find(Key key, String path, boolean create) {
		StringTokenizer tok = new StringTokenizer(path, "\\");
		while (key != null && tok.hasMoreTokens()) {
			String name = tok.nextToken();
			Key sub = child(key, name);
			if (sub == null && create) {
				sub = new Key(name);
				key.keys.add(sub);
			}
			key = sub;
		}
		return key;
	}

	static int open(Key key) {
		if (key == null) {
			return -1;
		}
		handles.put(new Integer(nextHandle), key);
		return nextHandle++;
	}

	public static synchronized int RegOpenKey(int hKey, String path) {
		return open(find(key(hKey), path, false));
	}

	public static synchronized int RegCreateKey(int hKey, String path) {
		return open(find(key(hKey), path, true));
	}

	public static synchronized int RegCloseKey(int hKey) {
		if (key(hKey) == null) {
			return ERROR_INVALID_HANDLE;
		}
		if (hKey > 0) {
			handles.remove(new Integer(hKey));
		}
		return 0;
	}

	/**
	 * Removes the key with all its subkeys and values.
	 */
	public static synchronized int RegDeleteKey(int hKey, String path) {
		int i = path.lastIndexOf('\\');
		Key parent = find(key(hKey), (i < 0) ? "" : path.substring(0, i), false);
		Key sub = (parent == null) ? null : child(parent, path.substring(i+1));
		if (sub == null) {
			return ERROR_FILE_NOT_FOUND;
		}
		parent.keys.remove(sub);
		return 0;
	}

	public static synchronized int RegDeleteValue(int hKey, String name) {
		Key key = key(hKey);
		RegValue value = (key == null) ? null : value(key, name);
		if (value == null) {
			return ERROR_FILE_NOT_FOUND;
		}
		key.values.remove(value);
		return 0;
	}

	public static synchronized int RegSetValue(int hKey, String name, int type, Object data) {
		Key key = key(hKey);
		if (key == null) {
			return ERROR_INVALID_HANDLE;
		}
		RegValue value = value(key, name);
		if (value == null) {
			value = new RegValue();
			key.values.add(value);
		}
		value.name = name;
		value.type = type;
		value.data = data;
		return 0;
	}

	static int copy(RegValue from, RegValue to) {
		to.name = from.name;
		to.type = from.type;
		to.data = from.data;
		return 0;
	}

	public static synchronized int RegQueryValue(int hKey, String name, RegValue out) {
		Key key = key(hKey);
		if (key == null) {
			return ERROR_INVALID_HANDLE;
		}
		RegValue value = value(key, name);
		return (value == null) ? ERROR_FILE_NOT_FOUND : copy(value, out);
	}

	public static synchronized int RegEnumValue(int hKey, int index, RegValue out) {
		Key key = key(hKey);
		if (key == null) {
			return ERROR_INVALID_HANDLE;
		}
		if (index < 0 || index >= key.values.size()) {
			return ERROR_NO_MORE_ITEMS;
		}
		return copy((RegValue)key.values.elementAt(index), out);
	}

	/**
	 * Gives null past the last subkey or for an unknown handle.
	 */
	public static synchronized String RegEnumKey(int hKey, int index) {
		Key key = key(hKey);
		if (key == null || index < 0 || index >= key.keys.size()) {
			return null;
		}
		return ((Key)key.keys.elementAt(index)).name;
	}

	/**
	 * Lower-case hex SHA-1 of the file's bytes.
	 */
	public static String CalcApplicationDigest(String path) throws HResultException {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(Paths.get(path)));
		} catch (NoSuchFileException err) {
			throw new HResultException("file not found: " + path, 0x80070002L);
		} catch (Exception err) {
			throw new HResultException("cannot read " + path + ": " + err.getMessage(), 0x80004005L);
		}
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
		}
		return hex.toString();
	}
}
