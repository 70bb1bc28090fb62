package fre;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Settings come from two files in the install directory. settings.properties is only ever read and
 * must supply DataDir and IdsDir. settings-cache.properties holds remembered state such as dialog
 * sizes, last folders and the MRU list, and save() rewrites it.
 */
class FreSettings {

    public static class MissingSettingException extends Exception {
        public MissingSettingException() {
            super();
        }

        public MissingSettingException(String msg) {
            super(msg);
        }

        public static String formatErrorMsg(String settingName, String settingFileName) {
            // In the resource pattern, {0} is the setting name and {1} is the settings file name.
            MessageFormat msgFmt = new MessageFormat(ResourceBundleHelper.getInstance().getString("MissingFreSetting"));
            Object[] msgArgs = new Object[2];
            msgArgs[0] = settingName;
            msgArgs[1] = settingFileName;
            return msgFmt.format(msgArgs);
        }

    }



    /**
     * @postcondition
     *   if (s_settings == null) s_settings = new FreSettings();
     *   return s_settings
     */
    public static FreSettings getInstance() {
        // Created lazily on the first call. Every later call returns the same instance, so one
        // load() serves the whole program.
        if (s_settings == null) {
            s_settings = new FreSettings();
        }
        return s_settings;
    }


    protected FreSettings() {

        propsRo = new Properties();
        propsRw = new Properties();
    }


    public void load() throws MissingSettingException {

        // Both settings files are resolved directly under the FreInstallDir system property, and
        // save() writes back to the same place. The property must therefore be set before load.
        m_installDir = System.getProperty("FreInstallDir");

        File settingsRoFile = new File(m_installDir + File.separator + settingsRoFileName);
        File settingsRwFile = new File(m_installDir + File.separator + settingsRwFileName);


        // Attempt to load "settings.properties". If this file does not exist or cannot
        // be otherwise read, we assume application defaults. We do not generate an
        // error if this file does not exist.

        if (settingsRoFile.isFile())  {
            // Any failure here is ignored, so an unreadable file is treated like a missing one.
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(settingsRoFile));
                try {
                    propsRo.load(in);
                }
                finally {
                    in.close();
                }
            }
            catch (Exception err) {
                // NOP
            }
        }


        // Attempt to load "settings-cache.properties". If this file does not exist or cannot
        // be otherwise read, we assume application defaults. We do not generate an
        // error if this file does not exist.

        if (settingsRwFile.isFile())  {
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(settingsRwFile));
                try {
                    propsRw.load(in);
                }
                finally {
                    in.close();
                }
            }
            catch (Exception err) {
                // NOP
            }
        }


        // Attempt to read 'DataDir' and 'IdsDir' settings.
        // If these settings are not found, then there is no reason to continue.

        String prop = propsRo.getProperty(dataDirName);
        // DataDir and IdsDir are checked only in the read-only file. Passing these checks is what
        // makes getDataDir and getIdsDir non-null afterwards.
        if (prop == null) {
            throw new MissingSettingException(MissingSettingException.formatErrorMsg("DataDir", settingsRoFileName));
        }


        prop = propsRo.getProperty(idsDirName);
        if (prop == null) {
            throw new MissingSettingException(MissingSettingException.formatErrorMsg("IdsDir", settingsRoFileName));
        }


        // Read the number of MRU entries.
        // If no such setting exists, set it to zero.

        mruListMaxSize = 0;
        // A non-numeric value leaves the size at 0, and the result is clamped to 0..9. For example
        // "12" gives 9 and "-3" gives 0, which disables MRU.
        prop = propsRo.getProperty(numMruEntries);
        if (prop != null) {

            try {
                mruListMaxSize = Integer.parseInt(prop);
            }
            catch (Exception err) {
                // NOP
            }

            // No more than 9 MRU entries are supported.
            if (mruListMaxSize > 9) mruListMaxSize = 9;

            // Zero means no MRU support: MruEntries is not read and addMruFile returns at once.
            if (mruListMaxSize <= 0) {
                mruListMaxSize = 0;
            }
            else {
                // If we have MRU entries, then their values (files names) are kept in the
                // read/write settings file. The file names themselves are delimited by a vertical-bar.

                prop = propsRw.getProperty(mruEntries);
                if (prop != null) {

                    // StringTokenizer skips empty tokens, so "a.xml||b.xml" yields two entries.
                    // Entries beyond the maximum are dropped, keeping the first ones, which are
                    // the newest because save() writes the list front to back.
                    StringTokenizer t = new StringTokenizer(prop, "|");
                    while (t.hasMoreTokens()) {
                        String entry = t.nextToken();
                        if (mruList.size() < mruListMaxSize) {
                            mruList.add(entry);
                        }
                    } // while (more tokens exist)
                } // Read most-recently used files list.
            }
        }
    }


    /**
     * Only the cache file is written; settings.properties is never modified. Write failures are
     * shown as a warning dialog over errorParentWindow rather than thrown.
     */
    public void save(Component errorParentWindow) {

        File settingsRwFile = new File(m_installDir + File.separator + settingsRwFileName);

        // Save the MRU list with vertical-bar delimiters ...

        StringBuffer newValue = new StringBuffer(1024);
        String sep = "";
        Iterator iter = mruList.iterator();
        while (iter.hasNext()) {
            newValue.append(sep).append((String) iter.next());
            sep = "|";
        }
        // The MRU list is copied into the properties just before storing, so the file reflects the
        // current list. An empty list stores an empty value.
        propsRw.setProperty(mruEntries, newValue.toString());



        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(settingsRwFile));
            try {
                propsRw.store(out, null);
            }
            finally {
                out.close();
            }
        }
        catch (IOException err) {

            MessageFormat msgFmt = new MessageFormat(resBundle.getString("SettingsSaveWarning"));
            Object[] msgArgs = {settingsRwFile.getPath(), err.getMessage()};

            JOptionPane.showMessageDialog(
                    errorParentWindow,
                    msgFmt.format(msgArgs),
                    resBundle.getString("SettingsSaveWarningTitle"),
                    JOptionPane.WARNING_MESSAGE);
        }

    }


    public final String getInstallDir() {
        return m_installDir;
    }



    /**
     * Returns the postKey portion of an online help URL.
     * Returns null if no such setting exists.
     *
     * @pre
     *   (postKey != null) && (postKey.length() > 0)
     */
    public final String getHelpLink(String postKey) {
        // The key is postKey with "Help" prepended. For example, postKey "UrlPrefix" reads the
        // setting "HelpUrlPrefix".
        return propsRo.getProperty(baseHelp + postKey);
    }



    /**
     * The configured data directory.
     *
     * @post
     *   ret != null
     */
    public final String getDataDir() {
        // Non-null only after load() has returned without throwing.
        return propsRo.getProperty(dataDirName);
    }



    /**
     * The configured IDs directory.
     *
     * @post
     *   ret != null
     */
    public final String getIdsDir() {
        return propsRo.getProperty(idsDirName);
    }



    public final boolean isDebugOutput() {
        String debug = propsRo.getProperty(debugOutput);
        if (debug == null) {
            return false;
        }

        // Only the exact value "1" turns debug output on; "true" or "yes" count as off.
        return debug.equals("1");
    }



    /**
     * Indicates whether the debug helpers are enabled.
     *
     * (Default = false)
     */
    public final boolean isDebugHelpersEnabled() {
        String value = propsRo.getProperty(debugHelpers);
        if (value == null) return false;
        return value.equals("1");
    }




    /**
     * The path (or filename) of the XML schema file.
     *
     * @post
     *   ret != null
     */
    public final String getXmlSchemaPath() {
        String path = propsRo.getProperty(xmlSchemaPath);
        // Without a configured value, the fixed schema file name below is used, so the result is
        // never null.
        if (path == null) return "SCFPolicySchema-1.0.xdr";
        return path;
    }




    /**
     * The last directory where an XML file was loaded from.
     *
     * @post
     *   ret != null
     */
    public final String getLastXmlDir() {
        String prop = propsRw.getProperty(lastXmlDir);
        if (prop != null) return prop;
        // Without a saved value, this falls back to the folder under the install directory named
        // by the resource string InstallDirDataDir.
        return getInstallDir() + File.separator + resBundle.getString("InstallDirDataDir");
    }


    /**
     * Sets the last directory where an XML file was loaded from.
     *
     * @pre
     *   dir != null
     */
    public final void setLastXmlDir(String dir) {
        propsRw.setProperty(lastXmlDir, dir);
    }




    /**
     * The last directory where an APP file was loaded from.
     *
     * @post
     *   ret != null
     */
    public final String getLastAppDir() {
        // Defaults to the file separator, the file-system root, when nothing has been saved.
        return propsRw.getProperty(lastAppDir, File.separator);
    }
    public void setLastAppDir(String dir) {
        propsRw.setProperty(lastAppDir, dir);
    }





    /**
     * The last location the main dialog was in before the last close.
     *
     * Returns null if no saved setting exists.
     */
    public final java.awt.Point getLastMainDialogLocation() {
        String strX = propsRw.getProperty(lastMainDialogX);
        String strY = propsRw.getProperty(lastMainDialogY);

        // Both coordinates must be present. A non-numeric stored value makes Integer.parseInt
        // throw NumberFormatException.
        if ((strX != null) && (strY != null)) {
            return new java.awt.Point(
                Integer.parseInt(strX), Integer.parseInt(strY));
        }
        return null;
    }
    public void setLastMainDialogLocation(java.awt.Point loc) {
        propsRw.setProperty(lastMainDialogX, Integer.toString(loc.x));
        propsRw.setProperty(lastMainDialogY, Integer.toString(loc.y));
    }





    /**
     * The last size the main dialog was in before the last close.
     *
     * Returns null if no saved setting exists.
     */
    public final Dimension getLastMainDialogSize() {
        String strWidth = propsRw.getProperty(lastMainDialogWidth);
        String strHeight = propsRw.getProperty(lastMainDialogHeight);

        // Width and height must both be present. A non-numeric stored value throws
        // NumberFormatException.
        if ((strWidth != null) && (strHeight != null)) {
            return new Dimension(
                Integer.parseInt(strWidth), Integer.parseInt(strHeight));
        }
        return null;
    }
    public final void setLastMainDialogSize(Dimension size) {
        propsRw.setProperty(lastMainDialogWidth, Integer.toString(size.width));
        propsRw.setProperty(lastMainDialogHeight, Integer.toString(size.height));
    }



    /**
     * The last size the AddApplication dialog was in before the last close.
     *
     * Returns null if no saved setting exists.
     */
    public final Dimension getLastAddApplicationDialogSize() {
        String strWidth = propsRw.getProperty(lastAddApplicationDialogWidth);
        String strHeight = propsRw.getProperty(lastAddApplicationDialogHeight);

        if ((strWidth != null) && (strHeight != null)) {
            return new Dimension(
                Integer.parseInt(strWidth), Integer.parseInt(strHeight));
        }
        return null;
    }
    public final void setLastAddApplicationDialogSize(Dimension size) {
        propsRw.setProperty(lastAddApplicationDialogWidth, Integer.toString(size.width));
        propsRw.setProperty(lastAddApplicationDialogHeight, Integer.toString(size.height));
    }



    /**
     * The last size the AleAppEdit.App dialog was in before the last save.
     *
     * Returns null if no saved setting exists.
     */
    public final Dimension getLastAleAppEditDialogAppSize() {
        String strWidth = propsRw.getProperty(lastAleAppEditDialogAppWidth);
        String strHeight = propsRw.getProperty(lastAleAppEditDialogAppHeight);

        if ((strWidth != null) && (strHeight != null)) {
            return new Dimension(
                Integer.parseInt(strWidth), Integer.parseInt(strHeight));
        }
        return null;
    }
    public final void setLastAleAppEditDialogAppSize(Dimension size) {
        propsRw.setProperty(lastAleAppEditDialogAppWidth, Integer.toString(size.width));
        propsRw.setProperty(lastAleAppEditDialogAppHeight, Integer.toString(size.height));
    }



    /**
     * The last size the AleAppEdit.Common dialog was in before the last save.
     *
     * Returns null if no saved setting exists.
     */
    public final Dimension getLastAleAppEditDialogCommonSize() {
        String strWidth = propsRw.getProperty(lastAleAppEditDialogCommonWidth);
        String strHeight = propsRw.getProperty(lastAleAppEditDialogCommonHeight);

        if ((strWidth != null) && (strHeight != null)) {
            return new Dimension(
                Integer.parseInt(strWidth), Integer.parseInt(strHeight));
        }
        return null;
    }
    public final void setLastAleAppEditDialogCommonSize(Dimension size) {
        propsRw.setProperty(lastAleAppEditDialogCommonWidth, Integer.toString(size.width));
        propsRw.setProperty(lastAleAppEditDialogCommonHeight, Integer.toString(size.height));
    }




    /**
     * The last size the Modify Rule dialog was in before the last close.
     *
     * Returns null if no saved setting exists.
     */
    public final Dimension getLastModifyRuleDialogSize() {
        String strWidth = propsRw.getProperty(lastModifyRuleDialogWidth);
        String strHeight = propsRw.getProperty(lastModifyRuleDialogHeight);

        if ((strWidth != null) && (strHeight != null)) {
            return new Dimension(
                Integer.parseInt(strWidth), Integer.parseInt(strHeight));
        }
        return null;
    }

    public final void setLastModifyRuleDialogSize(Dimension size) {
        propsRw.setProperty(lastModifyRuleDialogWidth, Integer.toString(size.width));
        propsRw.setProperty(lastModifyRuleDialogHeight, Integer.toString(size.height));
    }




    /**
     * Returns the column upon which the rules were sorted during the
     * previous session of the tool.
     *
     * (Default = 0)
     */
    public int getLastAppRuleSortColumn() {
        String str = propsRw.getProperty(lastAppRuleSortColumn);
        if (str == null) return 0;
        // A non-numeric stored value makes parseInt throw rather than fall back to 0.
        return Integer.parseInt(str);
    }
    public void setLastAppRuleSortColumn(int column) {
        propsRw.setProperty(lastAppRuleSortColumn, Integer.toString(column));
    }


    /**
     * Indicates whether the rules were sorted in ascending (versus descending)
     * order during the previous session of the tool.
     *
     * @return
     *   <ul>
     *     <li>(ret == true) ==> Ascending
     *     <li>(ret == false) ==> Descending
     *   </ul>
     */
    public boolean getLastAppRuleSortAscending() {
        String str = propsRw.getProperty(lastAppRuleSortAscending);
        // Absent, or any value other than "0", means ascending. The setter only ever writes "1" or
        // "0".
        if (str == null) return true;
        if (str.equals("0")) {
            return false;
        }
        return true;
    }
    public void setLastAppRuleSortAscending(boolean ascending) {
        propsRw.setProperty(lastAppRuleSortAscending, ascending ? "1" : "0");
    }




    /**
     * Indicates the state of the 'do not show again' for a particular type
     * of prompt.
     *
     * @param id
     *   A unique string identifying the "alert" condition for which 'do not show again'
     *   is being utilized.
     */
    public boolean getShowAgain(String id) {
        // Each prompt id has its own key, e.g. id "Overwrite" uses "ShowAgainOverwrite". A prompt
        // is shown unless its key holds exactly "0".
        String str = propsRw.getProperty(showAgainBase + id);
        if (str == null) return true;
        if (str.equals("0")) {
            return false;
        }
        return true;
    }
    public void setShowAgain(String id, boolean value) {
        propsRw.setProperty(showAgainBase + id, value ? "1" : "0");
    }




    /**
     * Returns the live list, not a copy. Changes made through it are what save() writes.
     */
    public LinkedList getMruList() {
        return mruList;
    }



    public int getMruListMaxSize() {
        return mruListMaxSize;
    }



    public void addMruFile(String newFileName) {

        // With MRU disabled nothing is recorded. Otherwise a name already in the list moves to the
        // front, and a full list drops its oldest (last) entry first. With a maximum of 3, adding
        // d to [c, b, a] gives [d, c, b].
        if (mruListMaxSize == 0) return; // No MRU support


        // Is the file name to add already somewhere in the list?
        // If so, then remove it so it can be made first in the list.

        Iterator iter = mruList.iterator();
        boolean bFound = false;
        // The loop stops as soon as a match is removed, so the iterator is never advanced after
        // the list changes. Matching ignores case, so "A.xml" replaces "a.xml".
        while ((bFound == false) && (iter.hasNext() == true)) {
            String curFileName = (String) iter.next();
            bFound = curFileName.equalsIgnoreCase(newFileName);
            if (bFound) {
                mruList.remove(curFileName);
            }
        }


        // The MRU is at its limit?
        if (mruList.size() == mruListMaxSize) {

            // Remove oldest entry from MRU list.
            mruList.removeLast();
        }

        // Make the specified file the newest in the MRU ...

        mruList.addFirst(newFileName);
    }




    private ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();
    private String m_installDir;
    private java.util.Properties propsRo;
    private java.util.Properties propsRw;
    private LinkedList mruList = new LinkedList();
    private int mruListMaxSize;

    private static final String baseHelp    = "Help";
    private static final String dataDirName = "DataDir";
    private static final String idsDirName  = "IdsDir";

    private static final String debugOutput      = "DebugOutput";
    private static final String debugHelpers     = "DebugHelpers";
    private static final String debugAleDateMatch = "DebugAleFileDateMatch";
    private static final String xmlSchemaPath   = "XmlSchemaPath";
    private static final String numMruEntries = "NumMruEntries";

    private static final String lastXmlDir           = "LastXmlDir";
    private static final String lastAppDir           = "LastAppDir";
    private static final String lastMainDialogX      = "LastMainDialogX";
    private static final String lastMainDialogY      = "LastMainDialogY";
    private static final String lastMainDialogWidth  = "LastMainDialogWidth";
    private static final String lastMainDialogHeight = "LastMainDialogHeight";

    private static final String lastAddApplicationDialogWidth  = "LastAddApplicationDialogWidth";
    private static final String lastAddApplicationDialogHeight = "LastAddApplicationDialogHeight";

    private static final String lastAleAppEditDialogAppWidth  = "LastAleAppEditDialogAppWidth";
    private static final String lastAleAppEditDialogAppHeight = "LastAleAppEditDialogAppHeight";
    private static final String lastAleAppEditDialogCommonWidth  = "LastAleAppEditDialogCommonWidth";
    private static final String lastAleAppEditDialogCommonHeight = "LastAleAppEditDialogCommonHeight";

    private static final String lastModifyRuleDialogWidth  = "LastModifyRuleDialogWidth";
    private static final String lastModifyRuleDialogHeight = "LastModifyRuleDialogHeight";

    private static final String lastAppRuleSortColumn    = "LastAppRuleSortColumn";
    private static final String lastAppRuleSortAscending = "LastAppRuleSortAscending";

    private static final String mruEntries = "MruEntries";

    private static final String showAgainBase = "ShowAgain";

    private static FreSettings s_settings;

    private static final String settingsRoFileName = "settings.properties";
    private static final String settingsRwFileName = "settings-cache.properties";

}
