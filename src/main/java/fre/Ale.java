package fre;

import java.text.MessageFormat;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * The representation of an .ale file, it consists of a filename
 * and associated matches.
 */
class Ale implements Cloneable
{
    /**
     * Carries the whole input string when an entry in a comma-separated list has no extension or
     * has a different base name.
     */
    public static class MultiFileNameException extends java.lang.Exception
    {
        public MultiFileNameException()
        {
            super();
        }
        public MultiFileNameException(String msg)
        {
            super(msg);
        }
    }

    /**
     * The default constructor
     *
     */
    public Ale()
    {
    }

    /**
     * Sets the internal name associated with this ALE.
     *
     * @param internalName The internal name
     */
    public void setInternalName(String internalName)
    {
        this.internalName = internalName;
    }

    /**
     * Returns the internal name associated with this ALE.
     *
     * @return The internal name
     */
    public String getInternalName()
    {
        return internalName;
    }

    /**
     * Returns a copy of this object with its own match list.
     * <p>
     * Note: This does NOT clone the AleMatch elements contained within.
     *       The same AleMatch references will appear in both objects.
     *
     * @return The cloned object.
     */
    public Object clone()
    {
        Ale  newAle;
        try
        {
            newAle = (Ale) super.clone();
            // A null list stays null, so numMatches on the copy still returns 0.
            if  ( matches != null )
                newAle.matches = (CloneableArrayList)matches.clone();
            else
                newAle.matches = null;
        }
        catch ( java.lang.CloneNotSupportedException e )
        {
            e.printStackTrace();
            System.err.println(
                "Translate java.lang.CloneNotSupportedException to " +
                "InternalError since it should never occur."
                );
            // Cannot occur because this class implements Cloneable.
            throw new InternalError(e.toString());
        }
        return  newAle;
    }

    /**
     * Set the filename that represents the ALE file (e.g. "example.ale") that
     * is described
     *
     * @param fileName The name of the ALE file that is represented by this Ale
     */
    public void setFileName(String fileName)
        throws MultiFileNameException
    {
        this.fileName = getNormalizedFileName(fileName);
    }

    /**
     * A single name is trimmed and returned, and null returns null. In a comma-separated list,
     * every entry must share the first entry's base name (the text before its first period,
     * compared ignoring case), and entries are trimmed. For example, " ex.ale , EX.alc" gives
     * "ex.ale,EX.alc", while "ex.ale,other.alc" throws. A trailing comma is dropped, and an empty
     * entry between commas fails the base name check and throws.
     */
    static public String getNormalizedFileName(String fileName)
        throws MultiFileNameException
    {
        String baseName;

        String newFileName = (fileName != null) ? fileName.trim() : null;
        if (fileName != null)
        {
            int comma = fileName.indexOf(",");
            if (comma != -1)
            {
                // It's a multi-file ALE
                String firstFile = fileName.substring(0,comma).trim();
                int period = firstFile.indexOf(".");
                newFileName = firstFile;
                if (period == -1)
                {
                    // No filename extension, not legal
                    throw new MultiFileNameException( fileName );
                }
                baseName = firstFile.substring(0,period);
                String remainder = fileName.substring(comma+1).trim();
                while (remainder.length() > 0)
                {
                    comma = remainder.indexOf(",");
                    period = remainder.indexOf(".");
                    if (period == -1)
                    {
                        // No filename extension, not legal
                        throw new MultiFileNameException( fileName );
                    }
                    newFileName = newFileName + ",";
                    if (comma != -1)
                        newFileName =
                            newFileName +
                            remainder.substring(0,comma).trim();
                    else
                        newFileName = newFileName + remainder;
                    String nextBaseName = remainder.substring(0,period);
                    if (nextBaseName.equalsIgnoreCase(baseName))
                    {
                        if (comma == -1)
                            remainder = "";
                        else
                            remainder = remainder.substring(comma+1).trim();
                    }
                    else
                    {
                        throw new MultiFileNameException( fileName );
                    }
                }
            }
        }
        return newFileName;
    }

    /**
     * Only comma-separated lists are reduced: "ex.ale,ex.alc" gives "ex". A single name such as
     * "ex.ale" comes back unchanged, extension included.
     */
    static public String getBaseFileName(String fileName)
    {
        int comma = fileName.indexOf(",");
        if (comma == -1)
            return fileName;
        int period = fileName.indexOf(".");
        if (period == -1)
            return fileName;
        return fileName.substring(0,period).trim();
    }

    /**
     * Return the filename (e.g. "example.ale") that is represented by this Ale
     *
     * @return The filename
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Set the description associated with the match; longer descriptions
     * are truncated to 109 characters.
     *
     * @param description The description of what the matches are for
     */
    public void setDescription(String description)
    {
	if  (  description != null &&
	       description.length() > AleMatch.nMaxNumDescriptionChars
	    )
	{
	    this.description =
		description.substring(0, AleMatch.nMaxNumDescriptionChars);
	}
	else
            this.description = description;
    }

    /**
     * Return the description associated with the match
     *
     * @return String The description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Add an AleMatch to this object
     *
     * @param match The match to add to this object
     */
    public void addMatch(AleMatch match)
    {
        if(matches == null)
            matches = new CloneableArrayList();

        matches.add(match);
    }

    /**
     * Set an AleMatch to this object
     *
     * @param pos   Position of the match to set
     * @param match The match to set
     */
    public void setMatch(int pos, AleMatch match)
    {
    	// setMatch, getMatch, removeMatch and getMatchesIterator need the list to exist. It is
    	// created on the first addMatch, or taken over through clone or shallowCopy from an Ale
    	// that has one.
    	matches.set(pos, match);
    }

    /**
     * Get the number of matches associated with this Ale
     *
     * @return Number of matches added
     */
    public int numMatches()
    {
        return (matches == null) ? 0 : matches.size();
    }

    /**
     * Return a match associated with this Ale
     *
     * @param pos Position of the match to search for
     *
     * @return AleMatch The match
     *
     */
    public AleMatch getMatch(int pos)
    {
        return (AleMatch)matches.get(pos);
    }

    /**
     * Remove the specified match from the match list.
     *
     * @param m The match to remove from the list.
     */
    public void removeMatch(AleMatch m)
    {
        int idx;

        if((idx = matches.indexOf(m)) >= 0)
            matches.remove(idx);
    }

    /**
     * Return an Iterator over all the matches in this Ale
     *
     * @return An iterator over the list of matches
     */
    public Iterator getMatchesIterator()
    {
        return matches.listIterator();
    }

    /**
     * Clears all the matches on this Ale object
     *
     */
    public void clearMatches()
    {
        if(matches != null)
            matches.clear();
    }

    /**
     * Does a shallow copy from the passed in Ale object to this object
     *
     * @param ale The object to copy to this object
     */
    public void shallowCopy(Ale ale)
    {
        description = ale.description;
        fileName = ale.fileName;
        internalName = ale.internalName;
        // The list itself is shared rather than copied, so later adds or removals through either
        // object show in both. Use clone to get a separate list.
        matches = ale.matches;
    }

    /**
     * The internal name associated with this ALE.
     */
    private String internalName = "";

    /**
     * The description
     */
    private String description = "";

    /**
     * The list of matches associated with the ALE
     */
    private CloneableArrayList matches;

    /**
     * The name of the ALE file
     */
    private String fileName = "";

    /** Validates an element in an XML document to make sure it conforms to the
     * AleDB specification, throws IllegalXmlData if the Ale element does not
     * conform, returns otherwise
     *
     *
     * @param elem The element to validate
     *
     * @exception IllegalXmlData
     */
    static public void validateAleDbElement(Element elem)
	throws IllegalXmlData
    {
	ResourceBundleHelper  resBundle =
	    ResourceBundleHelper.getInstance();

	// The node name must match exactly, including case.
	if  ( !elem.getNodeName().equals("AleDB") )
	{
	    MessageFormat  msgFmt =
		new MessageFormat(
		    resBundle.getString(
			"XmlErrorAleDbElementRequired"
			));
	    Object  msgArgs[] = {elem.getNodeName() };
	    throw( new IllegalXmlData(msgFmt.format(msgArgs)));
	}

	// Has required attributes
        String  aleFullName =
            elem.getAttribute("Name");
        // getAttribute gives an empty string for a missing attribute.
        if  ( aleFullName == null || aleFullName.length() == 0 )
            throw(
		new IllegalXmlData(
		    resBundle.getString(
			"XmlErrorAleDbNameRequired"
			)));
        // Lowercasing makes the extension check case-insensitive, so "Example.ALE" passes. Only
        // names ending in .ale or .alc are accepted.
        String aleLowerFullName = aleFullName.toLowerCase();
        boolean  isAle = aleLowerFullName.endsWith(".ale");
        boolean  isAlc = aleLowerFullName.endsWith(".alc");
        if  (  !isAle &&
               !isAlc

  	    )
	{
            MessageFormat  msgFmt =
                new MessageFormat(
		    resBundle.getString(
			"XmlErrorAleDbIllegalName"
			));
            Object  msgArgs[] = {aleFullName };
            throw( new IllegalXmlData(msgFmt.format(msgArgs)));
        }
    }

}
