package fre;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A class to temporarily hold the uploaded files that this particular settings
 * configuration needs while this class is active.
 * 
 */
class IdsFiles {
	public IdsFiles() {
	}

	/**
	 * Adopts an existing directory without owning it: dirCreated stays false, so clear() never
	 * deletes the caller's files. Only regular files directly inside dir are hashed, and any
	 * hashes from an earlier load are dropped first, along with a directory that addFile created.
	 */
	public void loadDir(File dir) throws IOException, DirectoryNotFoundException {
		// Clear any status from a previous load
		if (dir.exists() && dir.isDirectory()) {
			clear();
			filesDir = dir;
			addDirToHashes(dir);
		} else {
			throw new DirectoryNotFoundException(dir.getPath(), dir.getPath());
		}
	}

	/**
	 * Add the specified file to this object's temporary directory.
	 * 
	 * @param fileName
	 *            The name of the file to be added.
	 * @param in
	 *            The open stream giving the contents of this file. The stream will not be
	 *            closed by this method.
	 * @throws IOException
	 *             On failure
	 */
	public void addFile(String fileName, InputStream in) throws IOException {
		if (filesDir == null) {
			// createTempFile reserves a unique name, which is then deleted and recreated as a
			// directory. dirCreated marks it as owned, so clear() removes it and its files later.
			File newFile = File.createTempFile("ScfaIdsTemp", "");
			newFile.delete();
			newFile.mkdir();
			dirCreated = true;
			filesDir = newFile;
		}

		// Will write the file's contents to the file system sequentially, using a buffer for
		// efficiency.
		byte[] buf = new byte[ioBufferSize];
		FileOutputStream out = null;
		File file = new File(filesDir + File.separator + fileName);
		// Checked before the stream is opened, so a name such as "../x" that resolves outside
		// filesDir is rejected before anything is written.
		checkInsideDir(filesDir, file);
		try {
			out = new FileOutputStream(file);
			// numRead starts at 1 only to enter the loop. read returns -1 at end of stream, which
			// ends it; the non-empty buffer means a read never returns 0.
			for (int numRead = 1; numRead > 0;) {
				numRead = in.read(buf);
				if (numRead > 0) {
					out.write(buf, 0, numRead);
				}
			}
		} finally {
			if (out != null) {
				// If we are returning due to an exception, then closing 'out' is needed
				// to make sure that any lock on the channel is released.
				out.close();
			}
		}
		// Hashed only after the output is closed, so the digest covers the complete file. Adding
		// the same name again overwrites its earlier hash.
		addFileToHashes(file);
	}

	/**
	 * This method writes all current files to the zip file with the IDS file names.
	 * 
	 * @param out
	 *            The zip output stream to be written to.
	 * @throws IOException
	 *             On failure to read one of the temp files or on failure to write to the
	 *             zip file.
	 */
	public void write(ZipOutputStream out) throws IOException {
		if (filesDir == null) {
			return;
		}
		// listFiles returns null if the directory cannot be read, and then nothing is written.
		File[] files = filesDir.listFiles();
		if (files == null) {
			return;
		}
		byte[] buf = new byte[ioBufferSize];
		for (int xx = 0; xx < files.length; xx++) {
			File file = files[xx];
			// Subdirectories are skipped; each regular file goes under the zipOutDir prefix.
			if (file.isFile()) {
				ZipEntry entry = new ZipEntry(zipOutDir + file.getName());
				out.putNextEntry(entry);
				InputStream in = null;
				try {
					in = new FileInputStream(filesDir.getCanonicalPath() + File.separator
							+ file.getName());
					for (int numRead = 1; numRead > 0;) {
						numRead = in.read(buf);
						if (numRead > 0) {
							out.write(buf, 0, numRead);
						}
					}
				} finally {
					if (in != null) {
						// If we are returning due to an exception, then closing 'in' is
						// needed
						// to make sure that any lock on the channel is released.
						in.close();
					}
				}
				out.closeEntry();
			}
		}
	}

	/**
	 * This method clears out the current state of this object.
	 */
	public void clear() {
		// Only a directory created by addFile is deleted; one adopted through loadDir is only
		// forgotten.
		if (dirCreated) {
			File[] files = filesDir.listFiles();
			for (int xx = 0; xx < files.length; xx++) {
				files[xx].delete();
			}

			filesDir.delete();
		}
		filesDir = null;
		dirCreated = false;
		fileHashes.clear();
	}

	/**
	 * Lets an owned temporary directory be removed when this object is garbage collected.
	 */
	protected void finalize() {
		clear();
	}

	private static void checkInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as "/tmp/abc2/f" from matching the prefix
		// "/tmp/abc".
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(dirPath)) {
			throw new IOException("File name is outside of the files directory: "
					+ file.getName());
		}
	}

	private void addDirToHashes(File dir) throws IOException, DirectoryNotFoundException {
		if (!dir.exists() && !dir.isDirectory()) {
			throw new DirectoryNotFoundException(dir.getPath(), dir.getPath());
		}

		File[] files = dir.listFiles();
		for (int xx = 0; xx < files.length; xx++) {
			File file = files[xx];
			if (!file.isDirectory()) {
				addFileToHashes(file);
			}
		}
	}

	private void addFileToHashes(File file) throws IOException {
		String digestValue = null;
		try {
			digestValue = FreUtils.calcFileDigest(file.getCanonicalPath(), "MD5");
		} catch (NoSuchAlgorithmException err) {
			err.printStackTrace();
			System.err.println("Translating java.security.NoSuchAlgorithmException to "
					+ "InternalError.");
			throw new InternalError(
					"java.security.NoSuchAlgorithmException should never occur, but it did. "
							+ "Msg: " + err.getMessage());
		}

		// Keys are lower-cased, so names that differ only by case share one entry, and the last
		// one hashed wins.
		String key = file.getName().toLowerCase();
		fileHashes.put(key, digestValue);

		// Debugging code
		if (FreSettings.getInstance().isDebugOutput()) {
			StringBuffer strBuf = new StringBuffer(64);
			strBuf.append("IDS File: ").append(file.getCanonicalPath());
			strBuf.append(" has a MD5 of ").append(digestValue);
			System.out.println(strBuf.toString());
		}
	}

	/**
	 * Two sets are equal when they hold the same file names (ignoring case) with the same MD5
	 * digests. The directory each set lives in is not compared.
	 */
	public boolean equals(Object objThat) {
		// Handle a comparison with itself
		if (this == objThat) {
			return true;
		}
		// We can only compare with objects of exactly this class.
		if (objThat == null || objThat.getClass() != IdsFiles.class) {
			return false;
		}
		IdsFiles that = (IdsFiles) objThat;

		// 1. Compare: The set of ids in each collection is equal.
		Set thisKeys = fileHashes.keySet();
		Set thatKeys = that.fileHashes.keySet();
		// Comparing the key sets first guarantees the later get on that.fileHashes finds every
		// key.
		if (!thisKeys.equals(thatKeys)) {
			return false;
		}

		// 2. Compare: The MD5 for each item is equal for each id in both collections
		for (Iterator keyIter = thisKeys.iterator(); keyIter.hasNext();) {
			String key = (String) keyIter.next();
			String thisDigest = (String) fileHashes.get(key);
			String thatDigest = (String) that.fileHashes.get(key);
			if (!thisDigest.equals(thatDigest)) {
				return false;
			}
		}

		// 3. Success
		return true;
	}

	private File filesDir;
	private boolean dirCreated = false;
	/** Key: file name, Value: MD5 digest value */
	private HashMap fileHashes = new HashMap();

	/** The prefix directory for all of the IDS files; zip entry names use forward slashes */
	private final static String zipOutDir = "IDS/";
	/** The buffer size for I/O */
	private final static int ioBufferSize = 100 * 1024;
}
