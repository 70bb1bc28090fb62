package fre;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * An AleMatch is one of the "match sections" in an ALE.
 * The AleMatch describes 2 things:
 * <ol>
 * <li>The file matching criteria for this AleMatch (e.g., the file size,
 * digest, etc.)
 * <li>The rules that belong to this AleMatch.
 * </ol>
 */
class AleMatch implements java.lang.Cloneable
{
    /**
     * An iterator that iterates over no elements.
     */
    static class EmptyIterator implements java.util.Iterator
    {
        /**
         * Returned for lists that were never created, so callers can loop without a null check.
         */
        public EmptyIterator() { }

        public boolean hasNext()
        {
          return false;
        }

        public Object next()
        {
          throw new NoSuchElementException();
        }

        public void remove()
        {
          throw new UnsupportedOperationException();
        }
    } // end internal EmptyIterator class

    /**
     * The maximum number of characters allowed in the application description
     * portion of an ALE.
     */
    public static final int nMaxNumDescriptionChars = 109;

    /** The type of rule passed to getRules, getRulesStringReference and
        setRulesStringReference */
    public static final int RULETYPE_ADMIN = 1;
    public static final int RULETYPE_USER = 2;
    public static final int RULETYPE_NEITHER = 3;

    /** Type of digest: required or optional */
    public static final int DIGESTTYPE_REQUIRED = 5;
    public static final int DIGESTTYPE_OPTIONAL = 6;


    private String displayName;
    protected String description;

    private RuleList adminRules; // lazily created list of admin rules
    private String strAdminRules;
    private RuleList userRules; // lazily created list of non-admin rules
    private String strUserRules;
    private RuleList rules; // lazily created list of rules appointed to neither
    private String strRules; // rules not appointed to either user or admin

    /**
     * Special class that should be subclassed when writing generic date
     * routines.  The subclasses are used to represent FileDate instances
     * in an ALE.
     */
    public static abstract class FileDateBase implements Cloneable
    {
        /**
         * Selects whether the date is written with its time of day. addFileDate sets it from the
         * text that was read.
         */
        boolean showHourMinSecs = false;

        void setShowHourMinSecs(boolean tf)
        {
            showHourMinSecs = tf;
        }

        boolean getShowHourMinSecs()
        {
            return showHourMinSecs;
        }

        /** A date as the file-date dialog shows it: in GMT, with its time of day if it has one. */
        String format(Date date)
        {
            String strTime = showHourMinSecs ? AleFileDateMatchDialog.formatTime(date) : "";
            return AleFileDateMatchDialog.formatDate(date) + (strTime.length() > 0 ? " " + strTime : "");
        }

        public Object clone()
        {
            try {
                // The clone shares the Date objects with the original, so they must not be changed
                // in place.
                FileDateBase newFileDateBase = (FileDateBase)super.clone();
                // No need for a deep copy.
                return newFileDateBase;
            }
                // This should never occur since the class is cloneable
                catch (CloneNotSupportedException e) {
                    System.err.println("Translate java.lang.CloneNotSupportedException to InternalError since it should never occur.");
                    throw new InternalError(e.toString());
                }
        }

        /** The following method will return one of TYPE_SINGLE or TYPE_RANGE */
        public abstract int getType();
        /**
         * The type codes differ between the date, version and size families, so a code identifies
         * its family as well as single or range.
         */
        public static int TYPE_SINGLE = 8;
        public static int TYPE_RANGE = 9;
    } // end static internal FileDateBase class

    /**
     * A FileDate
     */
    public static class FileDate extends FileDateBase
    {
        Date value;

        public FileDate() { }
        public FileDate(Date value) { this.value = value; }
        public int getType() { return TYPE_SINGLE; }
        public String toString() { return format(value); }
        public Date getValue() { return value; }
    } // end static inner FileDate class

    /**
     * A FileDate Range MIN-MAX
     */
    public static class FileDateRange extends FileDateBase
    {
        Date first;
        Date last;

        public FileDateRange() { }
        public FileDateRange(Date first, Date last)
        { this.first = first; this.last = last; }
        public int getType() { return TYPE_RANGE; }
        public String toString()
        { return format(first) + " - " + format(last); }
        public Date getFirst() { return first; }
        public Date getLast() { return last; }
    } // end static inner FileDateRange class

    public static abstract class FileVersionBase implements Cloneable
    {
        /** The following method will return one of TYPE_SINGLE or TYPE_RANGE */
        public abstract int getType();
        public static int TYPE_SINGLE = 10;
        public static int TYPE_RANGE = 11;

        public Object clone()
        {
            try {
                FileVersionBase newFileVersion = (FileVersionBase)super.clone();
                // No need for a deep copy.
                return newFileVersion;
            }
                // This should never occur since the class is cloneable
                catch (CloneNotSupportedException e) {
                    System.err.println("Translate java.lang.CloneNotSupportedException to InternalError since it should never occur.");
                    throw new InternalError(e.toString());
                }
        }

    } // end static internal FileVersionBase class

    /**
     * A FileVersion
     */
    public static class FileVersion extends FileVersionBase
    {
        String value;

        public FileVersion() { }
        public FileVersion(String value) { this.value = value; }
        public String getValue() { return value; }
        public int getType() { return TYPE_SINGLE; }
        public String toString() { return value; }
    } // end static internal FileVersion class

    /**
     * A FileVersion Range MIN-MAX
     */
    public static class FileVersionRange extends FileVersionBase
    {
        String first;
        String last;

        public FileVersionRange() { }
        public FileVersionRange(String first, String last)
        { this.first = first; this.last = last; }
        public String getFirst() { return first; }
        public String getLast() { return last; }
        public int getType() { return TYPE_RANGE; }
        public String toString() { return first + "-" + last; }
    } // end static internal FileVersionRange class

    public static abstract class FileSizeBase implements Cloneable
    {
        /** The following method will return one of TYPE_SINGLE or TYPE_RANGE */
        public abstract int getType();
        public static int TYPE_SINGLE = 20;
        public static int TYPE_RANGE = 21;

        public Object clone()
        {
            try {
                FileSizeBase newFileSize = (FileSizeBase)super.clone();
                // class has only primitive types.
                // No need for a deep copy.
                return newFileSize;
            }
                // This should never occur since the class is cloneable
                catch (CloneNotSupportedException e) {
                    System.err.println("Translate java.lang.CloneNotSupportedException to InternalError since it should never occur.");
                    throw new InternalError(e.toString());
                }
        }

    } // end static internal FileSizeBase class

    /**
     * A FileSize
     */
    public static class FileSize extends FileSizeBase
    {
        long value;

        public FileSize() { }
        public FileSize(long lvalue) { this.value = lvalue; }
        public int getType() { return TYPE_SINGLE; }
        public long getValue() { return value; }
        public String toString() { return Long.toString(value); }
    } // end static internal FileSize class

    /**
     * A FileSize Range MIN-MAX
     */
    public static class FileSizeRange extends FileSizeBase
    {
        long first;
        long last;

        public FileSizeRange() { }
        public FileSizeRange(long first, long last)
        { this.first = first; this.last = last; }
        public long getFirst() { return first; }
        public long getLast() { return last; }
        public int getType() { return TYPE_RANGE; }
        public String toString()
        { return Long.toString(first) + " - " + Long.toString(last); }
    } // end static internal FileSizeRange class

    /**
     * A named version resource value of a file.
     */
    public static class VersionData implements Cloneable
    {
        String resourceName;
        String value;

        public VersionData() { }
        public VersionData(String resourceName, String value)
        { this.resourceName = resourceName; this.value = value; }

        public Object clone()
        {
            try {
                VersionData newVersionData = (VersionData)super.clone();
                // No need for a deep copy.
                return newVersionData;
            }
                // This should never occur since the class is cloneable
                catch (CloneNotSupportedException e) {
                    System.err.println("Translate java.lang.CloneNotSupportedException to InternalError since it should never occur.");
                    throw new InternalError(e.toString());
                }
        }

        public String getValue() { return value; }
        public String getResourceName() { return resourceName; }
    } // end static internal VersionData class

    /**
     * Thrown when adding a digest to an AleMatch object
     * and there are already too many digests.
     * The maximum number of digests in one AleMatch of an ALE is
     * Criteria.maxNumDigests.
     */
    public static class TooManyDigestsException extends java.lang.Exception
    {
        public TooManyDigestsException() { }
        public TooManyDigestsException(String s) { super(s); }
    }

    /**
     * Thrown when adding a digest to an AleMatch object
     * if the digest does not conform to the correct form:
     * 40 hex characters : digit [0-9] or letter [a-f]
     */
    public static class IllegalDigestException extends java.lang.Exception
    {
        public IllegalDigestException() { }
        public IllegalDigestException(String s) { super(s); }
    } // end static internal IllegalDigestException class

    /**
     * Information about a file which might be used to help determine when
     * a certain AleMatch is applicable.
     */
    public static class Criteria implements Cloneable
    {
        public Object clone()
        {
            try {
                Criteria newCriteria = (Criteria)super.clone();
                // Copy the date, size, version, version data and digest lists
                // because the default super.clone() is a bitwise copy.
                // For all other fields the default bitwise copy is used.
                if (dates != null)
                    newCriteria.dates = (CloneableArrayList)dates.clone();
                if (fileSizes != null)
                    newCriteria.fileSizes =
                        (CloneableArrayList)fileSizes.clone();
                if (fileVersions != null)
                    newCriteria.fileVersions =
                        (CloneableArrayList)fileVersions.clone();
                if (versionDatas != null)
                    newCriteria.versionDatas =
                        (CloneableArrayList)versionDatas.clone();
                if (requiredDigests != null)
                    newCriteria.requiredDigests = (ArrayList)requiredDigests.clone();
                if (optionalDigests != null)
                    newCriteria.optionalDigests = (ArrayList)optionalDigests.clone();
                return newCriteria;
            }
                // This should never occur since the class is cloneable
                catch (CloneNotSupportedException e) {
                    System.err.println("Translate java.lang.CloneNotSupportedException to InternalError since it should never occur.");
                    throw new InternalError(e.toString());
                }
        }

        public void setFileName(String name)
        {
            this.fileName = name;
        }

        public String getFileName()
        {
            return fileName;
        }

        public void addDigest(int type, String digest)
            throws IllegalDigestException, TooManyDigestsException
        {
            if (digest==null) {
                throw new IllegalDigestException("<null>");
            } else if (validDigest(digest)==false) {
                throw new IllegalDigestException(digest);
            }
            // The limit is counted per type, so a match can hold up to 6 required and another 6
            // optional digests. numDigests rejects an unknown type here, after the digest text has
            // already passed validation.
            boolean bTooMany = (numDigests(type)>=getMaxDigests());
            if (bTooMany) {
                throw new TooManyDigestsException();
            }
            if (type==DIGESTTYPE_REQUIRED) {
                if (requiredDigests==null) {
                    requiredDigests=new ArrayList();
                }
                requiredDigests.add(digest); // add it in
            } else if (type==DIGESTTYPE_OPTIONAL) {
                if (optionalDigests==null) {
                    optionalDigests=new ArrayList();
                }
                optionalDigests.add(digest); // add it in
            } else {
                throw new IllegalArgumentException("invalid type: "+type);
            }
        } // end of addDigest

        public void setDigest(int type, int pos, String digest)
            throws IllegalDigestException
        {
            if (digest==null) {
                throw new IllegalDigestException("<null>");
            } else if (validDigest(digest)==false) {
                throw new IllegalDigestException(digest);
            }
            if (type==DIGESTTYPE_REQUIRED) {
                // Replacing an entry never changes the count, so no limit check is needed. pos
                // must be an existing index in a list that addDigest has already filled for this
                // type.
                requiredDigests.set(pos, digest); // set it in
            } else if (type==DIGESTTYPE_OPTIONAL) {
                optionalDigests.set(pos, digest); // set it in
            } else {
                throw new IllegalArgumentException("invalid type: "+type);
            }
        } // end of Set Digest
        public void clearDigests(int type)
        {
            if (type==DIGESTTYPE_REQUIRED) {
                if (requiredDigests != null)
                    requiredDigests.clear();
            } else if (type==DIGESTTYPE_OPTIONAL) {
                if (optionalDigests != null)
                    optionalDigests.clear();
            } else {
                throw new IllegalArgumentException("invalid type: "+type);
            }
        } // end of clear Digests
        public int numDigests(int type)
        {
            if (type==DIGESTTYPE_REQUIRED) {
                if (requiredDigests==null) {
                    return 0;
                }
                return requiredDigests.size();
            } else if (type==DIGESTTYPE_OPTIONAL) {
                if (optionalDigests==null) {
                    return 0;
                }
                return optionalDigests.size();
            } else {
                throw new IllegalArgumentException("invalid type: "+type);
            }
        } // numDigests
        public Iterator getDigestIterator(int type)
        {
            if (type==DIGESTTYPE_REQUIRED) {
                if (this.requiredDigests==null) {
                    return new EmptyIterator();
                }
                // The iterator runs over the stored list, so a remove through it changes this
                // Criteria. The empty iterator rejects remove.
                return requiredDigests.listIterator();
            } else if (type==DIGESTTYPE_OPTIONAL) {
                if (this.optionalDigests==null) {
                    return new EmptyIterator();
                }
                return optionalDigests.listIterator();
            } else {
                throw new IllegalArgumentException("invalid type: "+type);
            }
        }
        public String getDigest(int type, int pos)
        {
            if (type==DIGESTTYPE_REQUIRED) {
                // pos must refer to a digest already added. The list for a type is created by the
                // first addDigest of that type.
                return (String)requiredDigests.get(pos);
            } else if (type==DIGESTTYPE_OPTIONAL) {
                return (String)optionalDigests.get(pos);
            } else {
                throw new IllegalArgumentException("invalid type: "+type);
            }
        }

        private boolean validDigest(String digest)
            throws IllegalDigestException
        {
            // A wrong length throws, with a formatted message that includes the actual length. A
            // bad character only returns false, and the caller then throws with the raw digest. A
            // 39-character digest, for example, is reported together with the number 39.
            if (digest==null) {
                return false;
            } else if (digest.length() != 40) {
                ResourceBundleHelper resBundle =
                    ResourceBundleHelper.getInstance();
                MessageFormat msgFmt =
                    new MessageFormat(resBundle.getString("DigestError40Chars"));
                Object [] msgArgs = { digest, new Integer(digest.length()) };
                throw new IllegalDigestException(msgFmt.format(msgArgs));
            }
            // Only the check ignores case. addDigest stores the digest exactly as given, so "ABC…"
            // and "abc…" become two separate entries, and each is written back in its own case.
            digest = digest.toLowerCase();
            for (int xx=0; xx<digest.length(); xx++) {
                // Valid character is a hex letter or digit
                char chr = digest.charAt(xx);
                boolean chrGood =
                    (((chr>='a' && chr<='f') || (chr>='0' && chr<='9')));
                if (chrGood==false) {
                    return false;
                }
            }
            return true; // is valid if you got here without failing
        } // end of validDigest

        public void addFileVersion(FileVersionBase value)
        {
            if (fileVersions == null) {
                fileVersions = new CloneableArrayList();
            }
            fileVersions.add(value);
        }

        public void setFileVersion(int pos, FileVersionBase value)
        {
            // User should have called addFileVersion() to create the array.
            fileVersions.set(pos, value);
        }

        public void clearFileVersions()
        {
            if (fileVersions != null)
                fileVersions.clear();
        }

        public int numFileVersions()
        {
            if (fileVersions == null)
                return 0;
            else
                return fileVersions.size();
        }

        public FileVersionBase getFileVersion(int pos)
        {
            return (FileVersionBase)fileVersions.get(pos);
        }

        public Iterator getFileVersionsIterator()
        {
            if (fileVersions == null) {
                return new EmptyIterator();
            }
            return fileVersions.listIterator();
        }

        public void addFileDate(FileDateBase value)
        {
            if (dates == null) {
                dates = new CloneableArrayList();
            }
            dates.add(value);
        }

        public void setFileDate(int pos, FileDateBase value)
        {
            // User should have called addFileDate() to create the array.
            dates.set(pos, value);
        }

        public void clearFileDates()
        {
            if (dates != null)
                dates.clear();
        }

        public int numFileDates()
        {
            if (this.dates == null)
                return 0;
            else
                return dates.size();
        }

        public FileDateBase getFileDate(int pos)
        {
            return (FileDateBase)dates.get(pos);
        }

        public Iterator getFileDatesIterator()
        {
            if (this.dates == null) {
                return new EmptyIterator();
            }
            return dates.listIterator();
        }

        public void addFileSize(FileSizeBase value)
        {
            if (fileSizes == null) {
                fileSizes = new CloneableArrayList();
            }
            fileSizes.add(value);
        }

        public void setFileSize(int pos, FileSizeBase value)
        {
            // User should have called addFileSize() to create the array.
            fileSizes.set(pos, value);
        }

        public void clearFileSizes()
        {
            if (fileSizes != null)
                fileSizes.clear();
        }

        public int numFileSizes()
        {
            if (fileSizes == null)
                return 0;
            else
                return fileSizes.size();
        }

        public FileSizeBase getFileSize(int pos)
        {
            return (FileSizeBase)fileSizes.get(pos);
        }

        public Iterator getFileSizesIterator()
        {
            if (fileSizes == null) {
                return new EmptyIterator();
            }
            return fileSizes.listIterator();
        }

        public void addVersionData(VersionData value)
        {
            // writeVersionData reads the fields of every entry, so a null entry is refused here.
            if (value == null) {
                throw new IllegalArgumentException(
                    "<null> is not a valid VersionData value.");
            }
            if (versionDatas == null) {
                versionDatas = new CloneableArrayList();
            }
            versionDatas.add(value);
        }

        public void setVersionData(int pos, VersionData value)
        {
            if (value == null) {
                throw new IllegalArgumentException(
                    "<null> is not a valid VersionData value.");
            }
            // User should have called addVersionData() to create the array.
            versionDatas.set(pos, value);
        }

        public void clearVersionDatas()
        {
            if (versionDatas != null)
                versionDatas.clear();
        }

        public int numVersionDatas()
        {
            if (versionDatas == null)
                return 0;
            else
                return versionDatas.size();
        }

        public VersionData getVersionData(int pos)
        {
            return (VersionData)versionDatas.get(pos);
        }

        public Iterator getVersionDatasIterator()
        {
            if (versionDatas == null) {
                return new EmptyIterator();
            }
            return versionDatas.listIterator();
        }

        public int getMaxDigests()
        {
            return maxNumDigests;
        }

        /**
         * The limit applies to each digest type separately.
         */
        private static final int maxNumDigests = 6;  // maximum 6 digests in 1
        // AleMatchSection
        private CloneableArrayList fileVersions; // may be null
        private CloneableArrayList dates; // may be null
        private CloneableArrayList fileSizes; // may be null
        private CloneableArrayList versionDatas; // may be null

        private String fileName; // may be null

        /** each element is a String of 40 chars (no duplicate checking) */
        private ArrayList requiredDigests; // may be null
        /** same as above */
        private ArrayList optionalDigests; // May be null
    } // end Criteria

    // Implement java.lang.Clonable
    // This makes our AleMatch class cloneable.
    public Object clone()
    {
        try {
            // super.clone copies field references. criteria and the RuleLists are cloned below so
            // that the copy can be edited without changing the original. The String fields can
            // stay shared because Strings cannot change.
            AleMatch newAleMatch = (AleMatch)super.clone();
            // criteria cannot be null.  We don't have to check for null.
            newAleMatch.criteria = (AleMatch.Criteria)criteria.clone();
            if (adminRules != null)
                newAleMatch.adminRules = (RuleList)adminRules.clone();
            if (userRules != null)
                newAleMatch.userRules = (RuleList)userRules.clone();
            if (rules != null)
                newAleMatch.rules = (RuleList)rules.clone();
            return newAleMatch;
        }
        // This should never occur since the class is cloneable
        catch (CloneNotSupportedException e) {
            System.err.println("Translate java.lang.CloneNotSupportedException to InternalError since it should never occur.");
            throw new InternalError(e.toString());
        }
    }

    public String getDisplayName() { return this.displayName; }
    public void setDisplayName(String value) { this.displayName = value; }

    public String getDescription() { return this.description; }
    public void setDescription(String value)
    {
        // Longer descriptions are truncated to nMaxNumDescriptionChars.
        if (value != null && value.length()>nMaxNumDescriptionChars) {
            // Example: a 150-character value keeps characters 0 through 108. null is stored as is,
            // and load later replaces it with a placeholder.
            this.description = value.substring(0,nMaxNumDescriptionChars);
        } else {
            this.description = value;
        }
    }

    /**
     * Return either the current user rules (RULETYPE_USER),
     * the current admin rules (RULETYPE_ADMIN) or the rules appointed to neither (RULETYPE_NEITHER).
     * The caller could add new rules or delete existing rules from the RuleList.
     */
    public RuleList getRules(int type)
    {
        // Note: RuleList objects are lazily created only when needed.
        if (type==RULETYPE_ADMIN) {
            // The list returned is the one stored in this match, and copyRules may share it with
            // another match.
            if (adminRules==null) {
                adminRules=new RuleList();
            }
            return adminRules;
        } else if (type==RULETYPE_USER) {
            if (userRules==null) {
                userRules=new RuleList();
            }
            return userRules;
        } else if (type==RULETYPE_NEITHER) {
            if (rules==null) {
                rules=new RuleList();
            }
            return rules;
        } else {
            throw new java.lang.IllegalArgumentException("invalid type: "+type);
        }
    }

    public String getRulesStringReference(int type)
    {
        // Don't modify the String that's returned.
        if (type==RULETYPE_ADMIN) {
            // Returns null when the string was never set. These strings are stored separately from
            // the RuleList objects returned by getRules.
            return this.strAdminRules;
        } else if (type==RULETYPE_USER) {
            return this.strUserRules;
        } else if (type==RULETYPE_NEITHER) {
            return this.strRules;
        } else {
            throw new java.lang.IllegalArgumentException("invalid type: "+type);
        }
    }

    public void setRulesStringReference(int type, String value)
    {
        // The length of the string is not checked here.
        if (type==RULETYPE_ADMIN) {
            this.strAdminRules = value;
        } else if (type==RULETYPE_USER) {
            this.strUserRules = value;
        } else if (type==RULETYPE_NEITHER) {
            this.strRules = value;
        } else {
            throw new java.lang.IllegalArgumentException("invalid type: "+type);
        }
    }

    public Criteria getCriteria() { return criteria; }

    /**
     * Sets the values of this AleMatch from the children of matchElem.
     * baseFileName is the base file name of the ALE; it is used to build
     * a FileName match ("baseFileName.*") if no FileName is specified.
     * noDisplayNameNum is used to create a DisplayName
     * ("baseFileName-noDisplayNameNum") if no DisplayName is specified.
     */
    public void load(org.w3c.dom.Element matchElem, String baseFileName, int noDisplayNameNum)
        throws IllegalXmlData
    {
        String value; // to hold the String Node Value
        String curValue; // used for error handling
        for (org.w3c.dom.Node child = matchElem.getFirstChild();
             child!=null; child = child.getNextSibling()) {
            if (child.getNodeType()==org.w3c.dom.Node.ELEMENT_NODE) {
                org.w3c.dom.Element childElem = (org.w3c.dom.Element)child;
                value = null;
                // Only the first child node is read. An empty element leaves value null, and if
                // the text is split by a comment or a CDATA section, only the first node's value
                // is taken.
                if (childElem.getFirstChild()!=null) {
                    value = childElem.getFirstChild().getNodeValue();
                }
                // A repeated DisplayName, description, rules or FileName element replaces the
                // earlier value. Digests, versions, dates, sizes and version data accumulate
                // instead.
                if (childElem.getNodeName().equals("DisplayName")) {
                    this.displayName = value;
                } else if (childElem.getNodeName().equals("ApplicationDescription")) {
                    // Only the application description without a CodePage
                    // attribute is used.
                    if (childElem.getAttribute("CodePage")==null ||
                        childElem.getAttribute("CodePage").equals("")) {
                        // getAttribute returns an empty string for a missing attribute, so the
                        // empty test is the one that admits an element without CodePage.
                        // setDescription truncates to 109 characters.
                        setDescription(value);
                    }
                } else if (childElem.getNodeName().equals("Rules")) {
                    // The rule strings are kept as raw text and are not turned into RuleList
                    // entries here.
                    strRules = value; // w/o checking length
                } else if (childElem.getNodeName().equals("UserRules")) {
                    strUserRules = value; // w/o checking length
                } else if (childElem.getNodeName().equals("AdministratorRules")) {
                    strAdminRules = value; // w/o checking length
                } else if (childElem.getNodeName().equals("RequiredDigest")) {
                    // Tokens are split on commas only and are not trimmed. "a…, b…" gives a second
                    // token with a leading space, which is 41 characters long and is rejected.
                    // Digests from several RequiredDigest elements accumulate, and the limit of 6
                    // applies to their total.
                    StringTokenizer tok = new StringTokenizer(value, ",");
                    while (tok.hasMoreElements()) {
                        curValue = (String)tok.nextElement();
                        try {
                            criteria.addDigest(DIGESTTYPE_REQUIRED, curValue);
                        } catch (IllegalDigestException e) {
                            ResourceBundleHelper resBundle =
                                ResourceBundleHelper.getInstance();
                            MessageFormat msgFmt =
                                new MessageFormat(resBundle.getString("XmlErrorIllegalRequiredDigest"));
                            Object [] msgArgs = { e.getMessage() };
                            // The validation message, which may already be the formatted length
                            // error, becomes the argument of the XML error. For too many digests,
                            // the rejected token itself is reported.
                            throw new IllegalXmlData(msgFmt.format(msgArgs));
                        }
                        catch (TooManyDigestsException e) {
                            ResourceBundleHelper resBundle =
                                ResourceBundleHelper.getInstance();
                            MessageFormat msgFmt =
                                new MessageFormat(resBundle.getString("XmlErrorTooManyRequiredDigests"));
                            Object [] msgArgs = { curValue };
                            throw new IllegalXmlData(msgFmt.format(msgArgs));
                        }
                    }
                }
                else if (childElem.getNodeName().equals("OptionalDigest")) {
                    StringTokenizer tok = new StringTokenizer(value, ",");
                    while (tok.hasMoreElements()) {
                        curValue = (String)tok.nextElement();
                        try {
                            criteria.addDigest(DIGESTTYPE_OPTIONAL, curValue);
                        }
                        catch (IllegalDigestException e) {
                            ResourceBundleHelper resBundle =
                                ResourceBundleHelper.getInstance();
                            MessageFormat msgFmt =
                                new MessageFormat(resBundle.getString("XmlErrorIllegalOptionalDigest"));
                            Object [] msgArgs = { e.getMessage() };
                            throw new IllegalXmlData(msgFmt.format(msgArgs));
                        }
                        catch (TooManyDigestsException e) {
                            ResourceBundleHelper resBundle =
                                ResourceBundleHelper.getInstance();
                            MessageFormat msgFmt =
                                new MessageFormat(resBundle.getString("XmlErrorTooManyOptionalDigests"));
                            Object [] msgArgs = { curValue };
                            throw new IllegalXmlData(msgFmt.format(msgArgs));
                        }
                    }
                } else if (childElem.getNodeName().equals("FileVersion")) {
                    // One FileVersion or FileSize element may hold several comma-separated
                    // entries.
                    addFileVersion(value);
                } else if (childElem.getNodeName().equals("FileDate")) {
                    try {
                        // A ParseException stops the whole load. Entries already added, including
                        // earlier ones from the same element, stay in criteria.
                        addFileDate(value);
                    } catch (ParseException e) {
                        ResourceBundleHelper resBundle =
                            ResourceBundleHelper.getInstance();
                        MessageFormat msgFmt =
                            new MessageFormat(resBundle.getString("XmlErrorIllegalFileDate"));
                        Object [] msgArgs = { value };
                        throw new IllegalXmlData(msgFmt.format(msgArgs));
                    }
                } else if (childElem.getNodeName().equals("FileSize")) {
                    addFileSize(value);
                } else if (childElem.getNodeName().equals("FileName")) {
                    criteria.setFileName(value);
                } else if (childElem.getNodeName().equals("VersionData")) {
                    // A missing Name attribute gives an empty resource name, not null.
                    String verResName = childElem.getAttribute("Name");
                    VersionData vdata = new VersionData();
                    vdata.resourceName = verResName;
                    vdata.value = value;
                    criteria.addVersionData(vdata);
                }

            } // if (child.getNodeType()==Node.ELEMENT_NODE) {...
        } // end for each child
        // Defaults are filled in only after all children are read, so a FileName or DisplayName
        // anywhere in the match takes precedence. Example: base "setup" gives the file name
        // "setup.*".
        if (criteria.fileName==null) {
            criteria.fileName = baseFileName+".*";
            System.out.println("Warning: no file name for match section ... assuming: "+
                               criteria.fileName+". Fix this!");
        }
        if (displayName==null) {
            // Example: base "setup" with number 3 gives "setup-3".
            displayName=baseFileName+"-"+noDisplayNameNum;
            System.out.println("Warning: no DisplayName for file name: "+
                               criteria.fileName+". Fix this!");
        }
        if (description==null) {
            // This placeholder is set directly rather than through setDescription. It is well
            // under nMaxNumDescriptionChars.
            description="<null - Fix this ALE>";
            System.out.println("Warning: no description for file name: "+
                               criteria.fileName+". Fix this!");
        }
    } // end of load

    /** Add fileVersion MIN-MAX,MIN-MAX, ... values to current fileVersion list. */
    private void addFileVersion(String value)
    {
        String first, last;
        // Each comma entry is split on '-'. "1.0-2.0" becomes a range and "1.0" a single version.
        // Only the first two dash parts are used, so "1-2-3" gives the range 1 to 2. A leading
        // dash is dropped, so "-5" becomes the single version 5. An entry made only of dashes
        // makes nextElement throw NoSuchElementException. A version that itself contains '-'
        // cannot be kept as one value.
        StringTokenizer commaTok = new StringTokenizer(value, ",");
        while (commaTok.hasMoreElements()) {
            StringTokenizer dashTok =
                new StringTokenizer((String)commaTok.nextElement(), "-");
            first = (String)dashTok.nextElement();
            last = null;
            if (dashTok.hasMoreElements()) {
                last = (String)dashTok.nextElement();
            }
            if (last==null) {
                FileVersion ver = new FileVersion();
                ver.value = first;
                criteria.addFileVersion(ver);
            } else {
                FileVersionRange ver = new FileVersionRange();
                ver.first = first;
                ver.last = last;
                criteria.addFileVersion(ver);
            }
        } // While
    } // end of addFileVersion

    /** Add fileDate MM/DD/YYYY-MM/DD/YYYY, ... values to current date list. */
    private void addFileDate(String value)
        throws java.text.ParseException
    {
        String first, last;
        StringTokenizer commaTok = new StringTokenizer(value, ",");
        while (commaTok.hasMoreElements()) {
            StringTokenizer dashTok =
                new StringTokenizer((String)commaTok.nextElement(), "-");
            first = (String)dashTok.nextElement();
            last = null;
            if (dashTok.hasMoreElements()) {
                last = (String)dashTok.nextElement();
            }
            // The pattern is chosen from the first date alone: a space in it selects the time
            // pattern. The last date of a range must then use the same pattern, or parse throws.
            // For example, "01/31/2005 02:15:00 PM-02/01/2005 03:00:00 PM" parses both ends with
            // "MM/dd/yyyy hh:mm:ss a". Because '-' and ',' are separators, dates must use '/'.
            boolean hasHourMinSec = first.indexOf(" ")!=-1;
            String strDateFmt = "MM/dd/yyyy";
            if (hasHourMinSec) {
                strDateFmt += " hh:mm:ss a";
            }
            SimpleDateFormat datefmt =
                new SimpleDateFormat(strDateFmt, Locale.getDefault());
            // Dates are read and written in GMT
            datefmt.setTimeZone(TimeZone.getTimeZone("GMT"));

            // showHourMinSecs records which pattern was used, so writeFileDate can format the date
            // in the same GMT pattern. "1/5/2005" reads back out as "01/05/2005".
            if (last==null) {
                FileDate date = new FileDate();
                date.value = datefmt.parse(first);
                date.showHourMinSecs = hasHourMinSec;
                criteria.addFileDate(date);
            } else {
                FileDateRange date = new FileDateRange();
                date.first = datefmt.parse(first);
                date.last = datefmt.parse(last);
                date.showHourMinSecs = hasHourMinSec;
                criteria.addFileDate(date);
            }
        } // While
    } // end of addFileDate

    /** Add fileSize MIN-MAX,MIN-MAX, ... values to current fileSize list. */
    private void addFileSize(String value)
    {
        String first, last;
        // Same splitting as for versions. Each part goes to Long.parseLong, which throws
        // NumberFormatException for text that is not a decimal number. A negative size cannot be
        // given, because "-5" is read as the size 5.
        StringTokenizer commaTok = new StringTokenizer(value, ",");
        while (commaTok.hasMoreElements()) {
            StringTokenizer dashTok =
                new StringTokenizer((String)commaTok.nextElement(), "-");
            first = (String)dashTok.nextElement();
            last = null;
            if (dashTok.hasMoreElements()) {
                last = (String)dashTok.nextElement();
            }
            if (last==null) {
                FileSize size = new FileSize();
                size.value = Long.parseLong(first);
                criteria.addFileSize(size);
            } else {
                FileSizeRange size = new FileSizeRange();
                size.first = Long.parseLong(first);
                size.last = Long.parseLong(last);
                criteria.addFileSize(size);
            }
        } // While
    } // end of addFileSize


    /**
     * write will write this AleMatch object into the 'parent' Node as a node.
     * aleBaseFileName is the base file name of the ALE
     *   (truncated to 8 characters for the match name)
     * matchNum is the match number
     */
    public void write(org.w3c.dom.Document doc, org.w3c.dom.Element parent,
                      String aleBaseFileName, int matchNum)
    {
        // Create the next match element
        org.w3c.dom.Element matchElem = doc.createElement("Match");
        // create a unique name based on the aleBaseFileName and the matchNum
        String matchName; // unique matchName
        // Take at most 8 characters of the base filename and
        // append the match number padded to at least 3 digits.
        int maxLength = (aleBaseFileName.length()>8) ? 8 : aleBaseFileName.length();
        // Example: base "installer" gives "installe007" for matchNum 7, "installe042" for 42 and
        // "installe1234" for 1234. Names stay distinct only while matches whose base names share
        // their first 8 characters have different matchNum values.
        matchName = aleBaseFileName.substring(0, maxLength);
        String strMatchNum = Integer.toString(matchNum);
        if (strMatchNum.length()==1) {
            matchName += "00"+String.valueOf(strMatchNum);
        } else if (strMatchNum.length()==2) {
            matchName += "0"+String.valueOf(strMatchNum);
        } else {
            matchName += String.valueOf(strMatchNum);
        }
        matchElem.setAttribute("Name", matchName);

        // Create the display name element for the match and
        // append it as a child of the match
        org.w3c.dom.Element elem;
        // DisplayName is always written, left empty if unset. The elements below are left out when
        // their value is empty.
        elem = doc.createElement("DisplayName");
        if (displayName!=null && displayName.length()>0) {
            // Only append the value if someone set it to a non-empty value;
            // otherwise the node stays blank.
            elem.appendChild(doc.createTextNode(displayName));
        }
        matchElem.appendChild(elem);

        // A description left out here comes back through load as the placeholder text.
        if (description!=null && !description.equals("")) {
            elem = doc.createElement("ApplicationDescription");
            elem.appendChild(doc.createTextNode(description));
            matchElem.appendChild(elem);
        }

        if (strAdminRules!=null && !strAdminRules.equals("")) {
            elem = doc.createElement("AdministratorRules");
            elem.appendChild(doc.createTextNode(strAdminRules));
            matchElem.appendChild(elem);
        }
        if (strUserRules!=null && !strUserRules.equals("")) {
            elem = doc.createElement("UserRules");
            elem.appendChild(doc.createTextNode(strUserRules));
            matchElem.appendChild(elem);
        }
        if (strRules!=null && !strRules.equals("")) {
            elem = doc.createElement("Rules");
            elem.appendChild(doc.createTextNode(strRules));
            matchElem.appendChild(elem);
        }

        // These calls fix the order of the remaining child elements: digests, versions, dates,
        // sizes, FileName, then VersionData.
        writeDigest(doc, matchElem, DIGESTTYPE_REQUIRED);
        writeDigest(doc, matchElem, DIGESTTYPE_OPTIONAL);
        writeFileVersion(doc, matchElem);
        writeFileDate(doc, matchElem);
        writeFileSize(doc, matchElem);
        if (criteria.fileName!=null && !criteria.fileName.equals("")) {
            elem = doc.createElement("FileName");
            elem.appendChild(doc.createTextNode(criteria.fileName));
            matchElem.appendChild(elem);
        }
        writeVersionData(doc, matchElem);
        parent.appendChild(matchElem);
    }

    /**
     * write all digests as a single XML node.
     * If there is not at least 1 digest, don't write the node
     * type must be REQUIRED or OPTIONAL.
     */
    public void writeDigest(org.w3c.dom.Document doc,
                            org.w3c.dom.Element parent,  int type)
    {
        // Digests are joined with commas, the form load splits on; two digests give "d1,d2". A
        // type other than required or optional throws from getDigestIterator before anything is
        // written.
        Iterator iter = criteria.getDigestIterator(type);
        String strDigest = "";
        String strSeparator = "";
        while (iter.hasNext()) {
            strDigest += strSeparator + (String)iter.next();
            strSeparator = ",";
        }
        if (strDigest.length()>0) {
            // There is at least 1 digest in the list
            org.w3c.dom.Element elem;
            if (type==DIGESTTYPE_REQUIRED) {
                elem = doc.createElement("RequiredDigest");
            } else {
                elem = doc.createElement("OptionalDigest");
            }
            elem.appendChild(doc.createTextNode(strDigest));
            parent.appendChild(elem);
        }
    }

    /** Write the FileVersion (in the format MIN-MAX,MIN-MAX, ..). */
    public void writeFileVersion(org.w3c.dom.Document doc,
                                 org.w3c.dom.Element parent)
    {
        Iterator iter = criteria.getFileVersionsIterator();
        String strValue = "";
        String strSeparator = "";
        while (iter.hasNext()) {
            FileVersionBase fileVerBase = (FileVersionBase)iter.next();
            if (fileVerBase instanceof FileVersion) {
                FileVersion fileVer = (FileVersion)fileVerBase;
                strValue += strSeparator + fileVer.value;
            } else if (fileVerBase instanceof FileVersionRange) {
                FileVersionRange fileVer = (FileVersionRange)fileVerBase;
                strValue += strSeparator + fileVer.first + "-" + fileVer.last;
            } else {
                // Should never reach this point
                throw new InternalError("Illegal FileVersion object.");
            }
            strSeparator = ",";
        }
        if (strValue.length()>0) {
            // There is at least 1 version in the list
            org.w3c.dom.Element elem = doc.createElement("FileVersion");
            elem.appendChild(doc.createTextNode(strValue));
            parent.appendChild(elem);
        }
    }

    /** Write the Date (in the format MIN-MAX,MIN-MAX, .. of MM/dd/yyyy dates). */
    public void writeFileDate(org.w3c.dom.Document doc,
                              org.w3c.dom.Element parent)
    {
        Iterator iter = criteria.getFileDatesIterator();
        String strValue = "";
        String strSeparator = "";
        while (iter.hasNext()) {
            FileDateBase fileDateBase = (FileDateBase)iter.next();
            // The pattern is chosen per entry from showHourMinSecs, so each date is written in the
            // pattern it was read with.
            String strDateFmt = "MM/dd/yyyy";
            if (fileDateBase.showHourMinSecs) {
                strDateFmt += " hh:mm:ss a";
            }
            SimpleDateFormat datefmt =
                new SimpleDateFormat(strDateFmt, Locale.getDefault());
            // Dates are read and written in GMT
            datefmt.setTimeZone(TimeZone.getTimeZone("GMT"));

            if (fileDateBase instanceof FileDate) {
                FileDate fileDate = (FileDate)fileDateBase;
                strValue += strSeparator + datefmt.format(fileDate.value);
            } else if (fileDateBase instanceof FileDateRange) {
                FileDateRange fileDate = (FileDateRange)fileDateBase;
                strValue += strSeparator + datefmt.format(fileDate.first) +
                    "-" + datefmt.format(fileDate.last);
            } else {
                // Should never reach this point
                throw new InternalError("Illegal FileDate object.");
            }
            strSeparator = ",";
        }
        if (strValue.length()>0) {
            // There is at least 1 date in the list
            org.w3c.dom.Element elem = doc.createElement("FileDate");
            elem.appendChild(doc.createTextNode(strValue));
            parent.appendChild(elem);
        }
    }

    /** Write the FileSize (in the format MIN-MAX,MIN-MAX, ..). */
    public void writeFileSize(org.w3c.dom.Document doc,
                                 org.w3c.dom.Element parent)
    {
        Iterator iter = criteria.getFileSizesIterator();
        String strValue = "";
        String strSeparator = "";
        while (iter.hasNext()) {
            FileSizeBase fileSizeBase = (FileSizeBase)iter.next();
            if (fileSizeBase instanceof FileSize) {
                FileSize fileSize = (FileSize)fileSizeBase;
                strValue += strSeparator + Long.toString(fileSize.value);
            } else if (fileSizeBase instanceof FileSizeRange) {
                FileSizeRange fileSize = (FileSizeRange)fileSizeBase;
                strValue += strSeparator + Long.toString(fileSize.first) +
                   "-" + Long.toString(fileSize.last);
            } else {
                // Should never reach this point
                throw new InternalError("Illegal FileSize object.");
            }
            strSeparator = ",";
        }
        if (strValue.length()>0) {
            // There is at least 1 size in the list
            org.w3c.dom.Element elem = doc.createElement("FileSize");
            elem.appendChild(doc.createTextNode(strValue));
            parent.appendChild(elem);
        }
    }

    /** Write the VersionData of the match. */
    public void writeVersionData(org.w3c.dom.Document doc,
                                 org.w3c.dom.Element parent)
    {
        // Each entry becomes its own VersionData element with a Name attribute, the same
        // one-element-per-entry form that load reads.
        Iterator iter = criteria.getVersionDatasIterator();
        while (iter.hasNext()) {
            VersionData verData = (VersionData)iter.next();

            org.w3c.dom.Element elem = doc.createElement("VersionData");
            elem.setAttribute("Name", verData.resourceName);
            elem.appendChild(doc.createTextNode(verData.value));
            parent.appendChild(elem);
        }
    }

    /**
     * Share the RuleLists of 'aleMatch' with the current aleMatch structure.
     */
    public void copyRules(AleMatch aleMatch)
    {
        // Afterwards both matches reference the same RuleList objects, so a rule added through
        // getRules on either one shows up in both. The rule strings and criteria are not copied.
        // If aleMatch had not yet created a list, this field becomes null, and the next getRules
        // call here creates a list of its own that is not shared.
        this.userRules = aleMatch.userRules;
        this.adminRules = aleMatch.adminRules;
        // description isn't part of rules
    }

    /**
     * Returns the application description.
     */
    public String toString()
    {
        // Returns null if no description was set and load was not called.
        return description;
    }

    // the Criteria object is created together with the AleMatch
    private Criteria criteria = new Criteria();
} // end class AleMatch
