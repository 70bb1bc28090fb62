/*
 * An IOException that can also carry the name of the missing directory; getDirectoryName returns
 * null when a constructor without that name was used.
 */
package fre;

import java.io.IOException;

class DirectoryNotFoundException extends IOException
{
    private String strDir;

    public DirectoryNotFoundException()
    {
    }

    public DirectoryNotFoundException(String msg)
    {
        super(msg);
    }

    public DirectoryNotFoundException(String strDir, String msg)
    {
        super(msg);

        this.strDir = strDir;
    }

    public String getDirectoryName()
    {
        return strDir;
    }
}
