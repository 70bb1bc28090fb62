package fre;

import java.util.StringTokenizer;

/**
 * @todo: cache more information about languages/code pages:
 * + is it an Asian language? (DBCS)
 * + is it I18N compatible? (isIme())
 * + is it bidirectional? (both text direction modifiers must be disables, right: both true, right: default?)
 * + is it RTL by default?
 *
 */
class CodePage implements Cloneable
{

    // Data members
    private byte primaryLangId;
    private byte secondaryLangId;

    // Construction
    public CodePage()
    {
    }
    /**
     * Parses "primary:secondary" the same way setLanguage(String) does, so invalid text throws
     * IllegalArgumentException.
     */
    public CodePage(String strCodePage)
    {
        setLanguage(strCodePage);
    }

    // Operations
    public Object clone()
    {
        CodePage newObj = null;
        // A shallow copy is enough because the only state is two primitive bytes.
        try
        {
            // Super's clone does a byte-for-byte copy (shallow)
            newObj = (CodePage)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace();
            System.err.println("Translate java.lang.CloneNotSupportedException to " +
                      "InternalError since it should never occur.");
            // This cannot happen while the class implements Cloneable; InternalError keeps clone()
            // free of a checked exception.
            throw new InternalError(e.toString());
        }
        return newObj;
    }

    public void setLanguage(byte primary, byte secondary)
    {
        primaryLangId = primary;
        secondaryLangId = secondary;
    }

    /**
     * Accepts "p" or "p:s" in decimal, and a missing secondary part leaves it 0: "9" gives 9:0 and
     * "9:1" gives 9:1.
     */
    public void setLanguage(String strCodePage)
    {
        if (!validate(strCodePage))
        {
            throw new IllegalArgumentException("Invalid code page specified, \"" + strCodePage + "\"");
        }

        // validate() allows at most one colon, so there are at most two tokens and sec is assigned
        // at most once.
        StringTokenizer tok = new StringTokenizer(strCodePage.trim(), ":");
        byte prim = 0, sec = 0;
        boolean firstPass = true;
        while (tok.hasMoreTokens())
        {
            if (firstPass)
            {
                prim = Byte.parseByte(tok.nextToken());
                firstPass = false;
            }
            else
            {
                sec = Byte.parseByte(tok.nextToken());
            }
        }

        primaryLangId = prim;
        secondaryLangId = sec;
    }

    public byte getPrimaryLangId()
    {
        return primaryLangId;
    }

    public byte getSecondaryLangId()
    {
        return secondaryLangId;
    }

    public String toString()
    {
        // Prints in the form setLanguage(String) reads; negative ids print a minus sign, which
        // validate() rejects.
        return "" + Byte.toString(primaryLangId) + ":" + Byte.toString(secondaryLangId);
    }

    /**
     * Accepts only digits and at most one colon, with each part at most 127 as a decimal integer,
     * so that it fits the byte setLanguage stores; a blank string is accepted. A leading or
     * trailing colon fails because the empty part does not parse.
     */
    static boolean validate(String strCodePage)
    {

        boolean bColonSeen = false;
        String strPart = "";

        if (strCodePage.trim().length() == 0)
        {
            return true;
        }

        for (int i=0; i < strCodePage.length(); i++)
        {
            if (Character.isDigit(strCodePage.charAt(i)))
            {
                strPart += strCodePage.charAt(i);
            }
            else
            {
                if (strCodePage.charAt(i) != ':')
                {
                    return false;
                }
                else if (bColonSeen)
                {
                    return false;
                }
                else
                {
                    bColonSeen = true;
                    try
                    {
                        if (Integer.parseInt(strPart) > Byte.MAX_VALUE)
                        {
                            return false;
                        }
                        strPart = "";
                    }
                    catch (Exception e)
                    {
                        return false;
                    }
                }
            }
        }

        try
        {
            return Integer.parseInt(strPart) <= Byte.MAX_VALUE;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
