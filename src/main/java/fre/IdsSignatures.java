package fre;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The list of IDS signatures.
 * 
 */
class IdsSignatures {

	/** This class sorts an IdsSignature by its id field. */
	public static class IdComparator implements Comparator {
		/**
		 * Orders signatures by ascending id. get() depends on sigs being kept in this order for
		 * its binary search.
		 */
		public int compare(Object o1, Object o2) {
			IdsSignature sig1 = (IdsSignature) o1;
			IdsSignature sig2 = (IdsSignature) o2;
			return sig1.getId() - sig2.getId();
		}

		/**
		 * Compares comparators by identity.
		 * 
		 * @param that
		 *            The object to compare to.
		 * @return Returns true only if it is the same object. Returns false otherwise.
		 */
		public boolean equals(Object that) {
			return this == that;
		}
	}

	public IdsSignatures() {
	}

	/**
	 * This method gets a new object that can be used to iterate through the collection of
	 * signatures.
	 * 
	 * @return Returns a new iterator.
	 */
	public Iterator iterator() {
		// The iterator runs over the internal list, so a removal or replacement through it changes
		// this collection and must keep the id order.
		return sigs.listIterator();
	}

	/**
	 * This loads a new set of IDS signatures from the directory named by strDir.
	 * 
	 * @param strDir
	 *            The directory name to load IDS signatures from.
	 * @throws IOException
	 *             if a problem occurs reading an input stream.
	 */
	public void read(String strDir) throws IOException {
		// Reads strSigsFileName from inside strDir.
		String fileName = strDir + File.separator + strSigsFileName;
		InputStream in = new FileInputStream(fileName);
		try {
			read(in);
		} finally {
			in.close();
		}
	}

	/**
	 * This loads a new set of IDS signatures from the input stream.
	 * 
	 * @param in
	 *            The input stream to read from. It is not closed by this method.
	 * @throws IOException
	 *             if a problem occurs reading an input stream.
	 */
	public void read(InputStream in) throws IOException {
		// Each line holds the fields of one signature separated by colons. Column 0 is the
		// id, column 1 the display name and column 7 the NIS flag.
		StreamTokenizer inTok = new StreamTokenizer(new InputStreamReader(in, "UTF-8"));
		// First, reset the settings.
		inTok.resetSyntax();
		// Every character from space upward is a word character, so a display name may contain
		// spaces. Control characters and colons separate tokens, and line ends are reported as
		// TT_EOL.
		inTok.wordChars(' ', '\uffff');
		inTok.eolIsSignificant(true);
		inTok.whitespaceChars(0, 31);
		// Because colons count as whitespace, consecutive colons collapse into one. An empty field
		// therefore takes no column, and later fields move down one column.
		inTok.whitespaceChars(':', ':');

		// The first line is a header and is skipped up to its first line end.
		boolean bOnFirstLine = true;
		int sigId = -1;
		String displayName = null;
		boolean bHasNisFlag = false;
		int column = 0;
		while (inTok.nextToken() != StreamTokenizer.TT_EOF) {
			if (bOnFirstLine) {
				// Skip over the first line.
				if (inTok.ttype == StreamTokenizer.TT_EOL) {
					bOnFirstLine = false;
				}
				continue;
			}

			if (inTok.ttype == StreamTokenizer.TT_WORD) {
				if (column == 0) {
					// A non-numeric id throws NumberFormatException and ends the load. Rows
					// already added stay in the list, but it is not re-sorted.
					sigId = Integer.parseInt(inTok.sval);
				} else if (column == 1) {
					displayName = inTok.sval;
				} else if (column == 7) {
					bHasNisFlag = inTok.sval.equalsIgnoreCase("NIS");
				}
				column++;
			} else if (inTok.ttype == StreamTokenizer.TT_EOL) {
				// Only rows whose column 7 reads NIS, in any case, are kept. The per-row state is
				// reset at every line end whether or not the row was kept.
				if (bHasNisFlag) {
					IdsSignature sig = new IdsSignature(sigId, displayName);
					sigs.add(sig);
				}
				column = 0;
				sigId = -1;
				displayName = null;
				bHasNisFlag = false;
			}
		}
		// A last line without a line end is kept the same way.
		if (bHasNisFlag) {
			sigs.add(new IdsSignature(sigId, displayName));
		}
		// New rows are appended to any already loaded, so the whole list is re-sorted for get().
		sortById();
	}

	/**
	 * This method gets the number of signatures in the current set.
	 * 
	 * @return Returns the size.
	 */
	public int size() {
		return sigs.size();
	}

	private void sortById() {
		Collections.sort(sigs, new IdComparator());
	}

	/**
	 * This method checks if any of the signatures in the current list have their excluded
	 * flags set.
	 * 
	 * @return Returns true if at least one signature is excluded. Returns false otherwise.
	 */
	public boolean hasExclusions() {
		for (int xx = 0; xx < sigs.size(); xx++) {
			IdsSignature sig = (IdsSignature) sigs.get(xx);
			if (sig.isExcluded()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method loads the set of exclusions to the current signature list from the
	 * parsed XML data. A side effect of this method is that if no IdsExclusions element is
	 * found, this method will clear the exclusion flag on each IDS signatures.
	 * 
	 * @param idsElem
	 *            The IDS element that is a child of scfa, but a parent of IdsExclusions.
	 *            Each of the signatures that is included in this exclusion list will have
	 *            its excluded flag set in this object.
	 * @throws IllegalXmlData
	 *             On failure to find a matching signature to apply to the exclusion set.
	 */
	public void loadExclusions(Element idsElem) throws IllegalXmlData {
		// Reset any exclusions that are set
		setAllExclusions(false);

		for (Node child = idsElem.getFirstChild(); child != null; child = child
				.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element childElem = (Element) child;
			if (childElem.getNodeName().equals("IdsExclusions")) {
				for (Node grandchild = childElem.getFirstChild(); grandchild != null; grandchild = grandchild
						.getNextSibling()) {
					if (grandchild.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					Element grandchildElem = (Element) grandchild;
					if (grandchildElem.getNodeName().equals("IdsExclusion")) {
						int sigId = Integer.parseInt(grandchildElem.getAttribute("ID"));
						IdsSignature sig = get(sigId);
						// An unknown id throws, and the exclusions flagged before it stay set.
						if (sig == null) {
							MessageFormat msgFmt = new MessageFormat(resBundle
									.getString("IdsExclusionUnknownSigIdentifier"));
							Object[] msgArgs = { new Integer(sigId) };
							throw new IllegalXmlData(msgFmt.format(msgArgs));
						}
						sig.setExcluded(true);
					}
				}
			}
		}
	}

	/**
	 * This method writes the set of IDS exclusions to the document.
	 * 
	 * @param doc
	 *            The document to create the elements within.
	 * @param parent
	 *            The parent element to create the IdsExclusions element within.
	 */
	public void writeExclusions(Document doc, Element parent) {
		// The IdsExclusions element is always appended, even when it ends up empty.
		Element idsExclusionsElem = doc.createElement("IdsExclusions");
		for (int xx = 0; xx < sigs.size(); xx++) {
			IdsSignature sig = (IdsSignature) sigs.get(xx);
			if (sig.isExcluded()) {
				Element elem = doc.createElement("IdsExclusion");
				elem.setAttribute("ID", Integer.toString(sig.getId()));
				idsExclusionsElem.appendChild(elem);
			}
		}
		parent.appendChild(idsExclusionsElem);
	}

	/**
	 * This method is used to clear or set all of the signature's exclusion flags.
	 * 
	 * @param newValue
	 *            True if excluded, false if not.
	 */
	public void setAllExclusions(boolean newValue) {
		for (int xx = 0; xx < sigs.size(); xx++) {
			IdsSignature sig = (IdsSignature) sigs.get(xx);
			sig.setExcluded(newValue);
		}
	}

	/**
	 * This methods searches for and returns the signature with the corresponding id.
	 * 
	 * @param sigId
	 *            The signature's id field.
	 * @return Returns the signature object if found. Returns null otherwise. Note that if
	 *         a signature is found, this object contains a reference to the actual
	 *         internal object. If it is to be modified in the list, then a deep copy
	 *         needs to be made first and the copy modified instead.
	 */
	public IdsSignature get(int sigId) {
		// The binary search needs sigs sorted by IdComparator, and only the probe's id matters. If
		// ids repeat, which match is returned is not defined.
		int foundIdx = Collections.binarySearch(sigs, new IdsSignature(sigId, ""),
				new IdComparator());
		IdsSignature sig = null;
		if (foundIdx >= 0) {
			sig = (IdsSignature) sigs.get(foundIdx);
		}
		return sig;
	}

	/** The collection of IDS signatures */
	private ArrayList sigs = new ArrayList();
	/** The resource string bundle offering locale specific messages */
	private static ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();
	/**
	 * The file name of the formatted group of signatures that we will be loading.
	 */
	private final static String strSigsFileName = "sigs.cnf";
}
