/*
 * A Swing program, run as an applet or as a desktop window, for editing policy data in five tabs:
 * rules, ALEs, zones, IDS exclusions and client settings. All five tabs are backed by one shared
 * PolicyPackage. The File menu opens, imports and saves .xml or .cfp files, and exchanges data
 * with the active configuration by running fio.exe. Which data types an operation touches travels
 * as a PolicyPackage bitmask through every read, write, restart, dirty-bit and refresh step. Long
 * operations run a Runnable on a worker thread while a modal WorkDialog blocks the event thread;
 * the caller then reads the worker's exit exception, where null means success.
 */
package fre;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.xml.sax.SAXParseException;

import unnamed.w32util;

/* Applet and main entry point: */
public class FreApplet
    extends JApplet
{
    /**
     * Frame that hosts the applet when main launches it. main sets it only after init, so it is
     * null while init runs, and updateTitle and shutdown dereference it.
     */
    JFrame mainFrame = null;
    /**
     * True only when main creates the applet; it switches getParameter from applet parameters to
     * system properties.
     */
    boolean isStandalone = false;
    BorderLayout borderLayout1 = new BorderLayout();
    JTabbedPane mainTabbedPane = new JTabbedPane();
    /**
     * Source of all user-visible text, mnemonics, accelerator codes and default sizes; several
     * keys are built by adding suffixes to a base name, such as "FileMenuOpen" plus "Mnemonic".
     */
    ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();
    RulesPanel rulesPanel;
    AlePanel alePanel;
    ZonePanel zonePanel;
    IdsExclusionsPanel idsPanel;
    ClientSettingsPanel clientSettingsPanel;
    /**
     * In-memory policy data behind every panel. Worker threads read and write it off the event
     * thread while the modal work dialog blocks input.
     */
    private PolicyPackage curPolicy = null;
    /**
     * Directory expected to hold fio.exe; it stays null when the lookup in setupScfInstallDir
     * fails, and updateMenus then disables active import and export.
     */
    String scfInstallDir = null;

    /**
     * One model shared by the rules, ALE and settings panels, so all three see the same group
     * choices.
     */
    DefaultComboBoxModel groupComboBoxModel = new DefaultComboBoxModel();

    JMenuBar menuBar = new JMenuBar();
    JMenu menuFile = new JMenu();
    JMenuItem menuItemFileNew = new JMenuItem();
    JMenuItem menuItemFileOpen = new JMenuItem();
    JMenuItem menuItemFileImport = new JMenuItem();
    JMenuItem menuItemFileSave = new JMenuItem();
    JMenuItem menuItemFileSaveAs = new JMenuItem();
    JMenuItem menuItemFileClose = new JMenuItem();
    JMenuItem menuItemFileImportActive = new JMenuItem();
    JMenuItem menuItemFileExportActive = new JMenuItem();
    /**
     * jbInit replaces this with a fresh separator before anything is added to the menu.
     */
    JSeparator menuItemMruSeparator = new JSeparator();
    /**
     * Fixed set of MRU menu items, created hidden in jbInit and filled in order by updateMruMenus.
     */
    ArrayList menuItemMruEntries = new ArrayList();
    JMenuItem menuItemFileExit = new JMenuItem();
    JMenu menuDebug = new JMenu();
    JMenuItem menuItemDebugDirty = new JMenuItem();
    JMenu menuHelp = new JMenu();
    JMenuItem menuItemHelpIndex = new JMenuItem();
    JMenuItem menuItemHelpAbout = new JMenuItem();

    /**
     * Canonical file that Save writes to and whose name the title shows; null at start and after
     * New or Close, which disables Save.
     */
    private File curFile = null;
    /**
     * Bitmask preselected in the save dialog. restartData sets it to -1, Open sets all data bits,
     * Import and Import Active OR their bits in, and getSaveWhat stores the user's last choice;
     * note -1 OR any mask stays -1.
     */
    private int nextSaveWhat = -1;

    /**
     * Shared settings object: fetched in the static initializer, loaded in init and saved in
     * shutdown.
     */
    static FreSettings freSettings;

    public static final String FreVersion = "5.1.1.306";
    private static final String resBaseKey = "MainDialog";


    static {
        // Set Look & Feel
        try {
            // Runs once at class initialization, before any instance field creates a Swing
            // component, so every menu and panel uses the cross-platform look and feel; on failure
            // the stack trace is printed and the default look stays.
            UIManager.setLookAndFeel( UIManager.getCrossPlatformLookAndFeelClassName() );
        } catch( Exception e ) {
            e.printStackTrace();
        }

        // Read settings:
        freSettings = FreSettings.getInstance();
    }


    /**
     * Standalone runs read a system property (set with -Dkey=value); applet runs read the applet
     * parameter. Either way def is returned when the key is absent.
     */
    public String getParameter( String key, String def )
    {
        return isStandalone
            ? System.getProperty( key, def )
            : (getParameter( key ) != null ? getParameter( key ) : def);
    }


    /**
     * Startup order matters: settings first, then the install directory (updateMenus reads it),
     * then the policy data, and only then jbInit, which builds panels from that data.
     */
    public void init()
    {
        try {
            // A MissingSettingException gets an error dialog and other failures are only printed;
            // in both cases startup continues with whatever settings were read.
            freSettings.load();
        } catch( FreSettings.MissingSettingException err ) {
            err.printStackTrace();
            JOptionPane.showMessageDialog( this, err.getMessage(), resBundle.getString( "MissingFreSettingTitle" ), JOptionPane.ERROR_MESSAGE );
        } catch( Exception err ) {
            err.printStackTrace();
        }

        setupScfInstallDir();
        
        try {
            // If construction fails, a message is shown and curPolicy stays null, so jbInit's
            // first use of it throws and the catch below only prints it.
            curPolicy = new PolicyPackage();
        } catch( DirectoryNotFoundException err ) {
            // The pattern's argument 0 is the directory named by the exception.
            MessageFormat msgFmt = new MessageFormat( resBundle.getString( "DirNotFoundError" ) );
            Object[] msgArgs = { err.getDirectoryName() };
            JOptionPane.showMessageDialog( this, msgFmt.format( msgArgs ), resBundle.getString( "DirNotFoundErrorTitle" ), JOptionPane.ERROR_MESSAGE );
        } catch( IOException err ) {
            MessageFormat msgFmt = new MessageFormat( resBundle.getString( "FileReadError" ) );
            Object[] msgArgs = { err.getMessage() };
            JOptionPane.showMessageDialog( this, msgFmt.format( msgArgs ), resBundle.getString( "FileReadErrorTitle" ), JOptionPane.ERROR_MESSAGE );
        }
        try	{
            jbInit();
        } catch( Exception  e ) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the panels from curPolicy, then the menus and their listeners, and ends with a full
     * restartData. The panels must exist first, because updateMenus and restartData dereference
     * all of them.
     */
    private void jbInit()
        throws Exception
    {
        // The rules, ALE and settings panels receive the same groupComboBoxModel.
        rulesPanel = new RulesPanel( this, curPolicy.getRules(), groupComboBoxModel );
        alePanel = new AlePanel( this, groupComboBoxModel, curPolicy.getAles() );
        zonePanel = new ZonePanel( this, curPolicy.getZones() );
        idsPanel = new IdsExclusionsPanel( this, curPolicy.getIdsSignatures(), curPolicy.getIdsAutoblockExclusions() );
        clientSettingsPanel = new ClientSettingsPanel( this, groupComboBoxModel );
        // Passes the settings panel to curPolicy before restartData clears and reloads the policy
        // data.
        curPolicy.setSettingsPanel( clientSettingsPanel );

        getContentPane().setLayout( borderLayout1 );

        // Each call sets the item's text and, where the bundle has keys for them, its mnemonic and
        // accelerator.
        setMenuViaResourceBundle( menuFile, "FileMenu" );
        setMenuViaResourceBundle( menuItemFileNew, "FileMenuNew" );
        setMenuViaResourceBundle( menuItemFileOpen, "FileMenuOpen" );
        setMenuViaResourceBundle( menuItemFileImport, "FileMenuImport" );
        setMenuViaResourceBundle( menuItemFileSave, "FileMenuSave" );
        setMenuViaResourceBundle( menuItemFileSaveAs, "FileMenuSaveAs" );
        setMenuViaResourceBundle( menuItemFileClose, "FileMenuClose" );
        setMenuViaResourceBundle( menuItemFileImportActive, "FileMenuImportActive" );
        setMenuViaResourceBundle( menuItemFileExportActive, "FileMenuExportActive" );
        setMenuViaResourceBundle( menuItemFileExit, "FileMenuExit" );
        setMenuViaResourceBundle( menuDebug, "DebugMenu" );
        setMenuViaResourceBundle( menuItemDebugDirty, "DebugMenuDirty" );
        setMenuViaResourceBundle( menuHelp, "HelpMenu" );
        setMenuViaResourceBundle( menuItemHelpIndex, "HelpMenuIndex" );
        setMenuViaResourceBundle( menuItemHelpAbout, "HelpMenuAbout" );

        
        getContentPane().add( mainTabbedPane, BorderLayout.CENTER );

        // Tabs appear in the order they are added; the titles come from the bundle.
        mainTabbedPane.add( rulesPanel, resBundle.getString("RulesPanelName") );
        mainTabbedPane.add( alePanel, resBundle.getString("AlePanelName") );
        mainTabbedPane.add( zonePanel, resBundle.getString("ZonesPanelName") );
        mainTabbedPane.add( idsPanel, resBundle.getString("IdsExclusionsPanelName") );
        mainTabbedPane.add( clientSettingsPanel, resBundle.getString("SettingsPanelName") );

        menuFile.add( menuItemFileNew );
        menuFile.add( menuItemFileOpen );

        menuFile.add( menuItemFileImport );
        menuFile.add( menuItemFileSave );
        menuFile.add( menuItemFileSaveAs );
        menuFile.add( menuItemFileClose );

        menuFile.addSeparator();
        menuFile.add( menuItemFileImportActive );
        menuFile.add( menuItemFileExportActive );

        // The separator stays hidden until updateMruMenus shows at least one file entry.
        menuItemMruSeparator = new JSeparator();
        menuItemMruSeparator.setVisible( false );
        menuFile.add( menuItemMruSeparator );
        // The number of MRU slots is fixed here at startup; a later change to the setting does not
        // add or remove items.
        int maxMruSize = freSettings.getMruListMaxSize();
        for( int xx = 0 ; xx < maxMruSize ; xx++ )
        {
            JMenuItem menuItem = new JMenuItem();
            menuItem.setVisible( false );
            // The mnemonic is the first character of the 1-based position, so slot 10 gets '1',
            // the same as slot 1, because "10".charAt(0) is '1'.
            menuItem.setMnemonic( Integer.toString( xx+1 ).charAt( 0 ) );
            menuItemMruEntries.add( menuItem );
            menuFile.add( menuItem );
        }
        
        menuFile.addSeparator();
        menuFile.add( menuItemFileExit );

        menuDebug.add( menuItemDebugDirty );

        menuHelp.add( menuItemHelpIndex );
        menuHelp.addSeparator();
        menuHelp.add( menuItemHelpAbout );

        menuBar.add( menuFile );
        // The debug menu is added to the bar only when debug helpers are enabled; its item still
        // gets a listener below.
        if( freSettings.isDebugHelpersEnabled() ) {
            menuBar.add( menuDebug );
        }
        menuBar.add( menuHelp );

        // Each anonymous listener only forwards the event to the matching handler method further
        // down.
        menuItemFileExit.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemFileExit_actionPerformed(e);
            }
        });
        menuItemFileOpen.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemFileOpen_actionPerformed(e);
            }
        });
        menuItemFileImport.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemFileImport_actionPerformed(e);
            }
        });
        menuItemFileNew.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemFileNew_actionPerformed(e);
            }
        });
        menuItemFileSave.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemFileSave_actionPerformed(e);
            }
        });
        menuItemFileSaveAs.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemFileSaveAs_actionPerformed(e);
            }
        });
        menuItemFileClose.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemFileClose_actionPerformed(e);
            }
        });
        menuItemFileImportActive.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemFileImportActive_actionPerformed(e);
            }
        });
        menuItemFileExportActive.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemFileExportActive_actionPerformed(e);
            }
        });
        menuItemDebugDirty.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemDebugDirty_actionPerformed(e);
            }
        });
        menuItemHelpIndex.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemHelpIndex_actionPerformed(e);
            }
        });
        menuItemHelpAbout.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuItemHelpAbout_actionPerformed(e);
            }
        });

        // Both update methods need the menu items and panels created above.
        setJMenuBar( menuBar );
        updateMruMenus();
        updateMenus();

        // Select the rules panel initially.
        mainTabbedPane.setSelectedComponent( rulesPanel );
        // Clears every data type and reads the default policy package if one exists. mainFrame is
        // still null here, so the work dialog this opens has no owner frame.
        restartData();
    }


    public void start()
    {
    }


    public void stop()
    {
    }


    public void destroy()
    {
    }

    
    /**
     * Pairs MRU paths with slots in order and stops at whichever list runs out first. With 3 files
     * and 5 slots, items read "1 a.cfp", "2 …", "3 …" and the last two are hidden; files beyond
     * the slot count are not shown.
     */
    void updateMruMenus()
    {
        LinkedList mruList = freSettings.getMruList();
        Iterator mruIter = mruList.iterator();
        Iterator menuIter = menuItemMruEntries.iterator();
        boolean bEnableSeparator = false;
        int mnemonicNum = 1;

        while( mruIter.hasNext() && menuIter.hasNext() )
        {
            final String fileName = (String)mruIter.next();
            File file = new File( fileName );
            JMenuItem menuItem = (JMenuItem)menuIter.next();
            // Only the file name is shown, not its directory; the leading number matches the
            // mnemonic set in jbInit for slots 1 to 9.
            menuItem.setText( Integer.toString( mnemonicNum++ ) + " " + file.getName() );
            menuItem.setVisible( true );

            // Unregister all previous action listeners.
            ActionListener listeners[] = menuItem.getListeners( ActionListener.class );
            for( int xx = 0 ; xx < listeners.length ; xx++ )
            {
                menuItem.removeActionListener( listeners[ xx ] );
            }
            
            menuItem.addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent e )
                {
                    // fileName is a final local, so each slot's listener keeps its own path.
                    FileOpen( fileName );
                }
            });
            bEnableSeparator = true;
        }

        // Hide any remaining menu items.
        while( menuIter.hasNext() )
        {
            JMenuItem menuItem = (JMenuItem)menuIter.next();
            menuItem.setVisible( false );
        }
        // The separator is shown only when at least one entry is visible.
        menuItemMruSeparator.setVisible( bEnableSeparator );
    }

    
    /**
     * Save, Save As and Close depend only on the rules, ALE and settings panels; data in zones or
     * IDS alone leaves them disabled. Save also needs curFile, so a new, unsaved policy with rules
     * enables Save As but not Save.
     */
    void updateMenus()
    {
        boolean bEnableSave = alePanel.hasData() || rulesPanel.hasData() || clientSettingsPanel.hasData();
        menuItemFileSave.setEnabled( bEnableSave && curFile != null );
        menuItemFileSaveAs.setEnabled( bEnableSave );
        menuItemFileClose.setEnabled( bEnableSave );

        // Active import and export need the directory found by setupScfInstallDir.
        boolean bScfInstalled = scfInstallDir != null;
        menuItemFileImportActive.setEnabled( bScfInstalled );
        menuItemFileExportActive.setEnabled( bScfInstalled );
    }

    /**
     * The text key is always read. The mnemonic (base + "Mnemonic") and the accelerator (base +
     * "AccelKeyCode" and base + "AccelModifier") are optional: a MissingResourceException is
     * swallowed, so an item without those keys simply has no mnemonic or shortcut.
     */
    private void setMenuViaResourceBundle( JMenuItem item, String resBaseName )
    {
        item.setText( resBundle.getString( resBaseName ) );

        try {
            item.setMnemonic( resBundle.getChar( resBaseName + "Mnemonic" ) );
        } catch( MissingResourceException err ) {
        }

        try {
            // Both integer keys must exist, or no accelerator is set; false makes the shortcut
            // fire on key press.
            item.setAccelerator(
                KeyStroke.getKeyStroke( resBundle.getInteger( resBaseName + "AccelKeyCode" ),
                                        resBundle.getInteger( resBaseName + "AccelModifier" ),
                                        false ) );
        } catch( MissingResourceException err ) {
        }
    }


    //Get Applet information
    public String getAppletInfo()
    {
        return resBundle.getString( "AppletInfo" );
    }


    //Get parameter info
    public String[][] getParameterInfo()
    {
        // The applet declares no parameters.
        return null;
    }


    //Main method
    public static void main( String[] args )
    {
        // Show the launching frame first, then (only) the main frame later.
        final LaunchingFrame launchingFrame = new LaunchingFrame();

        // The whole frame is built on the event thread, and main blocks until that finishes. Any
        // failure is printed and rethrown as an InternalError.
        try {
            final String[] finalArgs = args;
            SwingUtilities.invokeAndWait( new Runnable()
            {
                public void run()
                {
                    FreApplet applet = new FreApplet();
                    applet.isStandalone = true;
                    final JFrame frame = new JFrame();
                    frame.getContentPane().add( applet, BorderLayout.CENTER );
                    // Closing the window does nothing by itself; MyWindowListener calls shutdown,
                    // which may keep the window open if the user keeps unsaved changes.
                    frame.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
                    frame.addWindowListener( new MyWindowListener( applet ) );

                    // Init() calls JbInit() which sets up the applet
                    // interface, including the menus.
                    applet.init();
                    applet.start();
                    // This is set only after init has run, so updateTitle and FileOpen below,
                    // which use mainFrame, must come after it.
                    applet.setMainFrame( frame );

                    // The last saved size is used if there is one; otherwise the default width and
                    // height come from the bundle.
                    Dimension frameSize = freSettings.getLastMainDialogSize();
                    if (frameSize == null) {
                        frameSize = new Dimension( applet.resBundle.getInteger( "MainDialogWidth" ), applet.resBundle.getInteger( "MainDialogHeight" ) );
                    }
                    frame.setSize( frameSize );

                    // Center the frame, restoring the previous location, if any.
                    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                    Point frameLoc = freSettings.getLastMainDialogLocation();
                    if (frameLoc == null) {
                        // Centering example: a 1280x1024 screen and an 800x600 frame give
                        // ((1280-800)/2, (1024-600)/2) = (240, 212).
                        frameLoc = new Point( (d.width - frame.getSize().width)/2, (d.height - frame.getSize().height)/2 );
                    }
                    frame.setLocation (frameLoc);

                    FreUtils.setAppIcon( applet.getClass(), frame );

                    // The first command-line argument is opened through FileOpen, just like an MRU
                    // click, so it is also added to the MRU list; later arguments are ignored.
                    if (finalArgs.length > 0) {
                        applet.FileOpen( finalArgs[0] );
                    }

                    // The title is set after the optional open, so it can show that file's name.
                    applet.updateTitle();

                    // The launching frame is hidden just before the main frame appears, so only
                    // one of them is visible at a time.
                    launchingFrame.setVisible(false);
                    frame.setVisible( true );
                }
            } );
        } catch( Exception err2 ) {
            err2.printStackTrace();
            throw new InternalError( "Error displaying SaxParsingError." );
        }
    }


    void setMainFrame( JFrame frame )
    {
        mainFrame = frame;
    }
    

    /***** Menu Item Handlers *****/
    void menuItemFileExit_actionPerformed(ActionEvent e)
    {
        // Exit goes through shutdown, including its unsaved-changes prompt.
        shutdown();
    }


    void menuItemFileOpen_actionPerformed(ActionEvent e)
    {
        // null makes FileOpen ask for the file with the chooser.
        FileOpen( null );
    }
    

    /**
     * Used by File > Open, MRU items and the command line. It discards any dirty data only after
     * confirmation, replaces all data types from the file, makes that file current and records it
     * in the MRU list.
     */
    void FileOpen( String fileName )
    {
        String strMsg = resBundle.getString( "ConfirmAbandonChanges" );
        String strTitle = resBundle.getString( "ConfirmAbandonChangesTitle" );

        // Thanks to &&, the dialog appears only when something is dirty; any answer but Yes,
        // including closing the dialog, cancels.
        if( isDirty() && JOptionPane.showConfirmDialog( this, strMsg, strTitle, JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
            return;

        if( fileName == null ) {
            fileName = getPolicyFileName( "FileOpen" );
        }
        if( fileName == null )
            return;

        /*
         * Assume that a specific file with Open means the user wants
         * to edit that file's entire content.
         */
        boolean bResult = importFile( fileName, PolicyPackage.ALL_DATA_BITS, true );
        // importFile was called with true, so on success curFile already holds the canonical path
        // used below.
        if( bResult ) {
            // Assume that everything read is now loaded into memory, so
            // clear dirty bits.
            clearDirtyBit( PolicyPackage.ALL_DATA_BITS );

            // Set the initial save-able what to be everything.
            nextSaveWhat = PolicyPackage.ALL_DATA_BITS;

            // If the user selected an XML file, by default, skip the IDS
            // exclusions, since these are likely not to be desired.
            if (curFile.getName().toLowerCase().endsWith( ".xml" )) {
                // Example: opening "Policy.XML" lowercases to a name ending in ".xml", so the
                // default save mask becomes all data bits minus ALL_IDS_DATA_BITS; a ".cfp" file
                // keeps all bits.
                nextSaveWhat &= ~PolicyPackage.ALL_IDS_DATA_BITS;
            }

            // The MRU list gets the canonical path, and the menu is rebuilt so the new entry
            // appears at once.
            freSettings.addMruFile( curFile.getPath() );
            updateMruMenus();
        }
    }


    /**
     * Merges the chosen data types from a file into the current data without changing curFile,
     * then widens the default save mask.
     */
    void menuItemFileImport_actionPerformed(ActionEvent e)
    {
        String strMsg = resBundle.getString( "ConfirmAbandonChanges" );
        String strTitle = resBundle.getString( "ConfirmAbandonChangesTitle" );

        if( isDirty() && JOptionPane.showConfirmDialog( this, strMsg, strTitle, JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
            return;

        /*
         * Present a has-data picker dialog so that the user can pick
         * which data types to import from the file.
         */
        SaveDataTypesDialog dlg = new SaveDataTypesDialog( mainFrame, "Import",
                                                           PolicyPackage.ALL_DATA_BITS,
                                                           PolicyPackage.ALL_DATA_BITS,
                                                           "FileImport" );
        // Cancelling the type dialog returns before any file chooser is shown.
        if( !dlg.doModal() )
            return;

        int importWhat = dlg.includeWhat();
        // Choosing IDS exclusions pulls in every IDS bit, because exclusions are read together
        // with the related IDS data.
        if( (importWhat & PolicyPackage.IDS_EXCLUSIONS_DATA_BIT) != 0 ) {
            // Importing IDS exclusions also brings in the related IDS data.
            importWhat |= PolicyPackage.ALL_IDS_DATA_BITS;
        }

        // Bring up a file-open dialog.
        String fileName = getPolicyFileName( "FileImport" );
        if( fileName == null )
            return;

        // false keeps curFile and the title unchanged, so a later Save still writes to the
        // previously opened file.
        importFile( fileName, importWhat, false );

        // The user has possibly toggled the import setting for a data
        // type in the dialog, so set these bits believing the user would
        // want them included in any subsequent save defaulted from this.
        nextSaveWhat |= importWhat;
    }

    

    /**
     * Prompt the user for a XML or policy package filename.
     * 
     * @param resBaseName Used to scan the resource file for all the strings
     * and messages to be shown by the file chooser.
     * @return Returns the filename, or null if the user cancelled the operation.
     */
    private String getPolicyFileName( String resBaseName )
    {
        // The starting directory is replaced below by the last-used directory from the settings.
        String strCurrentDir = (new File( "." )).getAbsolutePath();
        JFileChooser fileChooser = new JFileChooser( strCurrentDir );
        ExampleFileFilter xmlFilter = new ExampleFileFilter();
        ExampleFileFilter cfpFilter = new ExampleFileFilter();

        xmlFilter.addExtension( "xml" );
        xmlFilter.setDescription( resBundle.getString( "FileChooserXmlFileDescription" ) );
        fileChooser.addChoosableFileFilter( xmlFilter );

        cfpFilter.addExtension( "cfp" );
        cfpFilter.setDescription( resBundle.getString( "FileChooserPolicyPkgDescription" ) );
        fileChooser.addChoosableFileFilter( cfpFilter );
        // Both filters are offered, and .cfp is preselected.
        fileChooser.setFileFilter( cfpFilter );

        // Set the current working directory according to our registry
        // settings, then let the user navigate around from there.
        fileChooser.setCurrentDirectory( new File( freSettings.getLastXmlDir() ) );

        fileChooser.setDialogTitle( resBundle.getString( resBaseName + "Title" ) );
        // Keys are built from resBaseName; "FileOpen" reads "FileOpenTitle",
        // "FileOpenApproveButtonMnemonic", "FileOpenApproveButtonToolTip" and
        // "FileOpenApproveButtonText".
        fileChooser.setApproveButtonMnemonic( resBundle.getChar( resBaseName + "ApproveButtonMnemonic" ) );
        fileChooser.setApproveButtonToolTipText( resBundle.getString( resBaseName + "ApproveButtonToolTip" ) );
        // On cancel or close the method returns null, and the last-used directory is not updated.
        if( fileChooser.showDialog( mainFrame, resBundle.getString( resBaseName + "ApproveButtonText" ) ) != JFileChooser.APPROVE_OPTION )
            return null;

        // Save the newly-selected current working directory to the
        // settings.
        freSettings.setLastXmlDir( fileChooser.getCurrentDirectory().getPath() );

        String fileName = fileChooser.getSelectedFile().getPath();
        File file = new File( fileName );
        // Any path that is not an existing file gets the extension of the active filter: typing
        // "policy" with the XML filter gives "policy.xml". The result is not checked again here;
        // readFile reports a missing file.
        if( !file.isFile() ) {
            // Has the user forgotten to add the extension?
            if( fileChooser.getFileFilter() == xmlFilter ) {
                // Yes, tack on .xml.
                fileName += ".xml";
            } else {
                // Presumably the user accepted the default extensions
                // of .cfp.
                fileName += ".cfp";
            }
        }
        return fileName;
    }


    /**
     * Import the specified data into the data structures.
     * 
     * @param fileName The name of the file to be imported.
     * @param importWhat Which data types to import.
     * @param recordFileAsCurrent Whether this file is to be the new
     * current working file.
     * 
     * @return Returns true if successful, false if the user wishes
     * to do something else.
     */
    private boolean importFile( String fileName, int importWhat, boolean recordFileAsCurrent )
    {
        // Open and Import both use the "FileOpen" work-dialog key.
        boolean bResult = readFile( fileName, importWhat, "FileOpen" );

        if( bResult ) {
            if( recordFileAsCurrent ) {
                // Make the file the new default for future saves.
                try {
                    // The canonical form makes the same file reached by different relative paths
                    // give the same title and MRU entry; if it cannot be resolved, the path is
                    // kept as given.
                    curFile = new File( (new File( fileName )).getCanonicalPath() );
                } catch( IOException err ) {
                    curFile = new File( fileName );
                }
                // Save depends on curFile, so menus and title are refreshed only when the current
                // file changes.
                updateMenus();
                updateTitle();
            }
        }
        
        return bResult;
    }


    /**
     * Reads the specified filename, importing whatever data types
     * exist in that file and that have been specified.  Works
     * for either XML or policy-package files.
     * 
     * @param fileName Filename to read.
     * @param readWhat Which data types to read from the file.
     * 
     * @return Returns true if successful, false if the user wishes
     * to do something else.
     */
    private boolean readFile( String fileName, int readWhat, String workPostKey )
    {
        // The test ignores case, so "A.XML" counts as standalone XML; any other name, .cfp
        // included, is read as a policy package.
        boolean isStandaloneXmlFile = fileName.toLowerCase().endsWith( ".xml" );

        // A missing or non-regular file gets an error naming the path, and false is returned
        // without starting a worker.
        if( !(new File( fileName )).isFile() ) {
            MessageFormat msgFmt = new MessageFormat( resBundle.getString( "FileNotFoundError" ) );
            Object[] msgArgs = { fileName };
            JOptionPane.showMessageDialog( this, msgFmt.format( msgArgs ),
                                           resBundle.getString( "FileNotFoundErrorTitle" ),
                                           JOptionPane.ERROR_MESSAGE );
            return false;
        }

        /*
         * If user is attempting to import IDS Exclusions data from an
         * XML file that is not part of a policy package, warn the user
         * that IDS Exclusions will not be imported.
         */
        if( isStandaloneXmlFile && (readWhat & PolicyPackage.IDS_EXCLUSIONS_DATA_BIT) != 0 ) {
            // Only the exclusions bit is removed; other IDS bits in readWhat still go to the
            // importer.
            ShowAgainMessageDialog.show( mainFrame, "ReadIdsExclusionsXmlWarning",
                                         resBundle.getString("ReadIdsExclusionsXmlWarning"),
                                         resBundle.getString("ReadIdsExclusionsXmlWarningTitle"),
                                         JOptionPane.WARNING_MESSAGE );
            // Zap the IDS exclusions flag; the IDS files and signatures still come from the IDS
            // folder, and a read without IDS bits leaves the loaded IDS data alone.
            readWhat &= ~PolicyPackage.IDS_EXCLUSIONS_DATA_BIT;
        }

        // Create a thread and import it.
        WorkDialog workDialog = new WorkDialog( mainFrame, workPostKey );
        // The importer reads into curPolicy on the worker thread and refreshes the panels through
        // refreshData.
        PolicyFileImporter importer = new PolicyFileImporter(
            fileName, readWhat, workDialog );
        Thread importerThread = new Thread( importer );

        // Raise this thread's priority while the worker runs.
        int oldPriority = Thread.currentThread().getPriority();
        // The old priority is saved so it can be restored once the dialog closes.
        Thread.currentThread().setPriority( Thread.MAX_PRIORITY );

        // The worker starts before the dialog is shown. Callers run on the event thread, so the
        // worker's invokeAndWait calls, such as the refresh, the error messages and hiding the
        // dialog, run inside the modal dialog's event loop.
        importerThread.start();

        // Show the blocking modal window.
        workDialog.setVisible( true );

        // setVisible(true) returns only after the worker hides the dialog from its finally block.
        Thread.currentThread().setPriority( oldPriority );
        
        // getExitResult is synchronized like run, so this call waits until run has released the
        // monitor; null means the read succeeded.
        return (importer.getExitResult() == null);
    }

    /**
     * After confirmation (with its own message), all data is reset to the default package and the
     * current file is forgotten, so Save is disabled and the title drops the file name.
     */
    void menuItemFileNew_actionPerformed( ActionEvent event )
    {
        String strMsg = resBundle.getString( "FileMenuNewConfirm" );
        String strTitle = resBundle.getString( "FileMenuNewConfirmTitle" );

        if( isDirty() && JOptionPane.showConfirmDialog( this, strMsg, strTitle, JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
            return;

        restartData();
        // Forget the current file.
        curFile = null;
        updateMenus();
        updateTitle();
    }
    

    public void restartData()
    {
        restartData( PolicyPackage.ALL_DATA_BITS );
    }


    /**
     * Clears only the data types in restartWhat, from the panels and from curPolicy, then reloads
     * those same types from the default policy package if one exists. Dirty bits and nextSaveWhat
     * are reset for the next save.
     */
    public void restartData( int restartWhat )
    {
        if( (restartWhat & PolicyPackage.ALES_DATA_BIT) != 0 ) {
            alePanel.clear();
        }
        if( (restartWhat & PolicyPackage.RULES_DATA_BIT) != 0 ) {
            rulesPanel.clear();
        }
        if( (restartWhat & PolicyPackage.ZONES_DATA_BIT) != 0 ) {
            zonePanel.clear();
        }
        // The settings panel is reset through setSettingsDB rather than a clear method.
        if( (restartWhat & PolicyPackage.SETTINGS_DATA_BIT) != 0 ) {
            clientSettingsPanel.setSettingsDB();
        }

        // A failure here is shown to the user, and the restart carries on with the steps below.
        try {
            curPolicy.clear( restartWhat );
        } catch( DirectoryNotFoundException err ) {
            err.printStackTrace();
            MessageFormat msgFmt = new MessageFormat( resBundle.getString( "DirNotFoundError" ) );
            // Unlike init, this message names the configured IDS directory, not the directory
            // carried by the exception.
            Object[] msgArgs = { freSettings.getIdsDir() };
            JOptionPane.showMessageDialog( this, msgFmt.format( msgArgs ), resBundle.getString( "DirNotFoundErrorTitle" ), JOptionPane.ERROR_MESSAGE );
        } catch( IOException err ) {
            err.printStackTrace();
            MessageFormat msgFmt = new MessageFormat( resBundle.getString( "FileReadError" ) );
            Object[] msgArgs = { err.getMessage() };
            JOptionPane.showMessageDialog( this, msgFmt.format( msgArgs ), resBundle.getString( "FileReadErrorTitle" ), JOptionPane.ERROR_MESSAGE );
        }
        
        // Either IDS bit refreshes the IDS panel from the just-cleared policy data.
        if( (restartWhat & PolicyPackage.IDS_EXCLUSIONS_DATA_BIT) != 0 ||
            (restartWhat & PolicyPackage.IDS_SIGNATURES_DATA_BIT) != 0 ) {
            idsPanel.setData( curPolicy.getIdsSignatures(), curPolicy.getIdsAutoblockExclusions() );
        }

        // Import the default policy package, if there is one.
        String strDefaultPolicy = freSettings.getDataDir();
        // The path is the data directory, a separator, then the DefaultPolicyPackageName from the
        // bundle.
        strDefaultPolicy += File.separator;
        strDefaultPolicy += resBundle.getString( "DefaultPolicyPackageName" );
        // Only an existing file is read, and restartWhat is the read mask, so a partial restart
        // reloads just those types from the default package.
        if( (new File( strDefaultPolicy )).isFile() ) {
            readFile( strDefaultPolicy, restartWhat, "ReadDefaultPolicy" );
        }
        
        // Only a full restart clears every dirty bit, making the freshly loaded default the clean
        // baseline; a partial restart leaves them as they are.
        if( restartWhat == PolicyPackage.ALL_DATA_BITS ) {
            clearDirtyBit( PolicyPackage.ALL_DATA_BITS );
        }
        // -1 is the value every restartData leaves in the default save mask.
        nextSaveWhat = -1;
        updateMenus();
    }


    /* Return - if any - what to save. */
    private int getSaveWhat()
    {
        // Builds the types the save dialog may offer, shows it with nextSaveWhat as the defaults,
        // and returns the chosen mask, or -1 if the user cancels. Example: with rules data only,
        // the offer is RULES | IDS_EXCLUSIONS | ZONES.
        int allowWhat = 0;

        if( rulesPanel.hasData() ) {
            allowWhat |= PolicyPackage.RULES_DATA_BIT;
        }
        if( alePanel.hasData() ) {
            allowWhat |= PolicyPackage.ALES_DATA_BIT;
        }
        if( clientSettingsPanel.hasData() ) {
            allowWhat |= PolicyPackage.SETTINGS_DATA_BIT;
        }
        // We'll always allow these.
        allowWhat |= PolicyPackage.IDS_EXCLUSIONS_DATA_BIT | PolicyPackage.ZONES_DATA_BIT;

        // Both Save and Save As use the "FileSaveAs" resource key.
        SaveDataTypesDialog dlg = new SaveDataTypesDialog( mainFrame, "Save", allowWhat, nextSaveWhat, "FileSaveAs" );
        // Cancelling returns -1 and leaves nextSaveWhat unchanged.
        if( !dlg.doModal() )
            return -1;

        // The choice becomes the default for the next save.
        nextSaveWhat = dlg.includeWhat();

        return nextSaveWhat;
    }
    

    /**
     * Writes the chosen types to curFile without an overwrite prompt and clears the dirty bits of
     * what was written.
     */
    void menuItemFileSave_actionPerformed( ActionEvent event )
    {
        int saveWhat = getSaveWhat();
        if( saveWhat == -1 )
            return;

        // Only selected types are validated, rules before settings; the first failing panel's tab
        // is selected and nothing is written.
        if( (saveWhat & PolicyPackage.RULES_DATA_BIT) != 0 && !rulesPanel.validateSave() ) {
            mainTabbedPane.setSelectedComponent( rulesPanel );
            return;
        }
        if( (saveWhat & PolicyPackage.SETTINGS_DATA_BIT) != 0 && !clientSettingsPanel.validateSave() ) {
            mainTabbedPane.setSelectedComponent( clientSettingsPanel );
            return;
        }

        // Save is enabled only when curFile is set, so curFile is non-null here.
        boolean bResult = writeFile( curFile.getPath(), saveWhat,
                                     false, "FileSave" );
        // The dirty bits cleared are the user's mask; writeFile's own additions to its local copy
        // do not affect this.
        if( bResult ) {
            // Assume that everything saved is now outside of memory, so
            // clear dirty bits.
            clearDirtyBit( saveWhat );
        }
    }

    
    /**
     * Same selection and validation as Save, then asks for a target file, writes it with an
     * overwrite prompt and, on success, makes it the current file.
     */
    void menuItemFileSaveAs_actionPerformed( ActionEvent event )
    {
        int saveWhat = getSaveWhat();
        if( saveWhat == -1 )
            return;

        if( (saveWhat & PolicyPackage.RULES_DATA_BIT) != 0 && !rulesPanel.validateSave() ) {
            mainTabbedPane.setSelectedComponent( rulesPanel );
            return;
        }
        if( (saveWhat & PolicyPackage.SETTINGS_DATA_BIT) != 0 && !clientSettingsPanel.validateSave() ) {
            mainTabbedPane.setSelectedComponent( clientSettingsPanel );
            return;
        }

        // This chooser is set up like getPolicyFileName's but uses the standard save dialog
        // without the resource-key texts.
        String strCurrentDir = (new File( "." )).getAbsolutePath();
        JFileChooser fileChooser = new JFileChooser( strCurrentDir );
        ExampleFileFilter xmlFilter = new ExampleFileFilter();
        ExampleFileFilter cfpFilter = new ExampleFileFilter();

        xmlFilter.addExtension( "xml" );
        xmlFilter.setDescription( resBundle.getString( "FileChooserXmlFileDescription" ) );
        fileChooser.addChoosableFileFilter( xmlFilter );

        cfpFilter.addExtension( "cfp" );
        cfpFilter.setDescription( resBundle.getString( "FileChooserPolicyPkgDescription" ) );
        fileChooser.addChoosableFileFilter( cfpFilter );
        fileChooser.setFileFilter( cfpFilter );

        // Set the current working directory according to our registry
        // settings, then let the user navigate around from there.
        fileChooser.setCurrentDirectory( new File( freSettings.getLastXmlDir() ) );

        // Cancelling leaves the last-used directory unchanged.
        if( fileChooser.showSaveDialog( this ) != JFileChooser.APPROVE_OPTION )
            return;

        // Save the newly-selected current working directory to the
        // settings.
        freSettings.setLastXmlDir( fileChooser.getCurrentDirectory().getPath() );

        String fileName = fileChooser.getSelectedFile().getPath();
        // Examples: "out" with the XML filter becomes "out.xml"; "out.XML" is kept because the
        // test ignores case; "out.txt" with the .cfp filter becomes "out.txt.cfp".
        boolean isXmlFile = fileName.toLowerCase().endsWith( ".xml" );
        boolean isCfpFile = fileName.toLowerCase().endsWith( ".cfp" );
        if( !isXmlFile && !isCfpFile ) {
            // Has the user forgotten to add the extension?  If so,
            // tack it on here.
            if( fileChooser.getFileFilter() == xmlFilter ) {
                fileName += ".xml";
            } else {
                // Default to a policy package.
                fileName += ".cfp";
            }
        }
        
        // true asks before replacing an existing file.
        boolean bResult = writeFile( fileName, saveWhat, true, "FileSaveAs" );
        if( bResult ) {
            // Assume that everything saved is now outside of memory, so
            // clear dirty bits.
            clearDirtyBit( saveWhat );

            // Make the file the new default for future saves.
            try {
                // The canonical path becomes curFile, so Save, the title and the MRU entry all
                // refer to the same file.
                curFile = new File( (new File( fileName )).getCanonicalPath() );
            } catch( IOException except ) {
                curFile = new File( fileName );
            }
            freSettings.addMruFile( curFile.getPath() );
            updateMruMenus();
            updateMenus();
            updateTitle();
        }
    }


    /**
     * Write out the specified data from the data structures.
     * 
     * @param fileName The name of the file to be written.
     * @param writeWhat Which data types to export.
     * @param bShowOverwriteWarning If true, then an overwrite prompt
     * will be shown if the file already exists.
     * 
     * @return Returns true if successful, false if the user wishes
     * to do something else.
     */
    private boolean writeFile( String fileName, int writeWhat,
                               boolean bShowOverwriteWarning, String workPostKey )
    {
        // Confirms an overwrite when asked, adjusts the IDS bits to suit the file type, then runs
        // PolicyFileWriter on a worker thread behind a modal dialog. Returns true only when the
        // writer ends with no exception.
        boolean isStandaloneXmlFile = fileName.toLowerCase().endsWith( ".xml" );

        // The prompt appears only when requested and the file exists; No or closing returns false
        // with nothing written.
        if( bShowOverwriteWarning && (new File( fileName )).isFile() ) {
            MessageFormat msgFmt = new MessageFormat( resBundle.getString( "FileOverwriteConfirm" ) );
            Object[] msgArgs = { fileName };
            int result = JOptionPane.showConfirmDialog( this,
                    msgFmt.format( msgArgs ),
                    resBundle.getString( "FileOverwriteConfirmTitle" ), JOptionPane.YES_NO_OPTION );
            if( result != JOptionPane.YES_OPTION )
                return false;
        }

        // If this is to be a real policy package, force the IDS data
        // to always be saved.
        if( !isStandaloneXmlFile ) {
            // Any name not ending in ".xml" gets the IDS signature and IDS file bits added, even
            // when the user did not select them.
            writeWhat |= PolicyPackage.IDS_SIGNATURES_DATA_BIT | PolicyPackage.IDS_FILES_DATA_BIT;
        }

        /*
         * If user is attempting to export IDS Exclusions data to an
         * XML file that is not part of a policy package, warn the user
         * that IDS Exclusions will not be exported.
         */
        if( isStandaloneXmlFile && (writeWhat & PolicyPackage.IDS_EXCLUSIONS_DATA_BIT) != 0 ) {
            // An XML target with IDS exclusions selected shows the warning and drops every IDS
            // bit; without the exclusions bit, IDS bits pass through as chosen.
            ShowAgainMessageDialog.show( mainFrame, "SaveIdsExclusionsXmlWarning",
                                         resBundle.getString("SaveIdsExclusionsXmlWarning"),
                                         resBundle.getString("SaveIdsExclusionsXmlWarningTitle"),
                                         JOptionPane.WARNING_MESSAGE );
            // Zap the IDS data bits.
            writeWhat &= ~PolicyPackage.ALL_IDS_DATA_BITS;
        }

        // Create a thread and save it.
        WorkDialog workDialog = new WorkDialog( mainFrame, workPostKey );
        PolicyFileWriter writer = new PolicyFileWriter(
            fileName, writeWhat, workDialog );
        Thread writerThread = new Thread( writer );

        // Raise this thread's priority while the worker runs.
        int oldPriority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority( Thread.MAX_PRIORITY );

        writerThread.start();

        // Show the blocking modal window.
        workDialog.setVisible( true );

        // The dialog has closed, which happens in the writer's finally block, so the priority can
        // go back.
        Thread.currentThread().setPriority( oldPriority );

        // This waits for the synchronized run to finish; null means the write succeeded.
        return (writer.getExitResult() == null);
    }
    

    /**
     * Close shares New's prompt and reset.
     */
    void menuItemFileClose_actionPerformed( ActionEvent event )
    {
        menuItemFileNew_actionPerformed( event );
    }
    

    /**
     * Has fio.exe export the active configuration to a temp XML file, reads the chosen types from
     * it, then deletes it. nextSaveWhat is widened, but curFile stays the same.
     */
    void menuItemFileImportActive_actionPerformed( ActionEvent event )
    {
        int getWhat = 199;

        // Ask which data types to import from SCF.
        SaveDataTypesDialog dlg = new SaveDataTypesDialog( mainFrame, "ImportActive",
                                                           getWhat, getWhat, getWhat, "FileImportActive" );
        // Cancelling the dialog ends the operation before fio.exe is run.
        if( !dlg.doModal() )
            return;

        getWhat = dlg.includeWhat();

        // Run fio in a separate thread while the modal work dialog
        // is shown.
        WorkDialog workDialog = new WorkDialog( mainFrame, "ImportActive0" );
        // FioO creates the temp file itself and runs fio.exe in "o" mode on it.
        FioO fioo = new FioO( getWhat, workDialog );
        Thread fioThread = new Thread( fioo );

        // Raise this thread's priority while the worker runs.
        int oldPriority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority( Thread.MAX_PRIORITY );

        fioThread.start();

        // Show the modal dialog.
        workDialog.setVisible( true );

        boolean bResult = false;
        // On failure the worker has already shown its message; the temp file is deleted if it was
        // created, and the method returns without updateMenus.
        if( fioo.getExitResult() != null ) {
            // The worker has already reported the error.
            Thread.currentThread().setPriority( oldPriority );
            if( fioo.getTempFile() != null ) {
                fioo.getTempFile().delete();
            }
            return;
        }

        if( freSettings.isDebugOutput() ) {
            // Any exception in FioO.run sets its exit result, so a null result here means
            // createTempFile succeeded and getTempFile is non-null.
            System.out.println( "Importing policy package: " + fioo.getTempFile().getPath() );
        }
        // The temp file ends in ".xml", so readFile treats it as standalone XML: if IDS exclusions
        // were chosen, it warns and drops that bit.
        bResult = readFile( fioo.getTempFile().getPath(), getWhat, "ImportActive1" );
        if( bResult ) {
            // Bits are added only after a successful read.
            nextSaveWhat |= getWhat;
        }
        // The temp file is deleted whether or not the read succeeded.
        fioo.getTempFile().delete();

        Thread.currentThread().setPriority( oldPriority );
        
        updateMenus();
    }
    

    /**
     * Writes the chosen types to a temp .cfp file, has fio.exe import it into the active
     * configuration, and always deletes the temp file. Nothing in the editor's own data or current
     * file changes.
     */
    void menuItemFileExportActive_actionPerformed( ActionEvent ae )
    {
        /*
         * Offer every data type that has data; there is no current
         * working file to provide the defaults of what to export.
         */
        int exportWhat = 0;

        if( rulesPanel.hasData() ) {
            exportWhat |= PolicyPackage.RULES_DATA_BIT;
        }
        if( alePanel.hasData() ) {
            exportWhat |= PolicyPackage.ALES_DATA_BIT;
        }
        if( clientSettingsPanel.hasData() ) {
            exportWhat |= PolicyPackage.SETTINGS_DATA_BIT;
        }
        // We'll always allow these.
        exportWhat |= PolicyPackage.IDS_EXCLUSIONS_DATA_BIT | PolicyPackage.ZONES_DATA_BIT;

        // Pop up a verification dialog with all panels checked,
        // grouped by panel.
        SaveDataTypesDialog dlg = new SaveDataTypesDialog( mainFrame, "ExportActive", exportWhat, exportWhat, "FileExportActive" );
        // Cancelling returns before any temp file exists.
        if( !dlg.doModal() )
            return;

        exportWhat = dlg.includeWhat();

        // Declared outside the try so finally can delete the file on every path, including the
        // early returns.
        File tempFile = null;

        try {
            /*
             * Export to a temp file.
             */
            try {
                // createTempFile already creates an empty file in the default temp directory,
                // which is why writeFile below is called with the overwrite prompt off: the prompt
                // would otherwise always appear.
                tempFile = File.createTempFile( "ScfaExportActive", ".cfp" );
            } catch( IOException e ) {
                e.printStackTrace();
                JOptionPane.showMessageDialog( mainFrame,
                                               resBundle.getString( "ExportActiveErrorIo" ),
                                               resBundle.getString( "ExportActiveErrorTitle" ),
                                               JOptionPane.ERROR_MESSAGE );
                // Returning inside try still runs finally, with tempFile null here, but skips
                // updateMenus.
                return;
            }

            if( freSettings.isDebugOutput() ) {
                System.out.println( "Exporting policy package: " + tempFile.getPath() );
            }
            // The .cfp name makes writeFile add the 0x18 IDS bits before the file is handed to
            // fio. A failed write has shown its message, and fio is not run on the file.
            if( !writeFile( tempFile.getPath(), exportWhat, false, "ExportActive0" ) )
                return;

            /*
             * Run and wait on the fio process.
             */
            WorkDialog workDialog = new WorkDialog( mainFrame, "ExportActive1" );
            // FioI's exit result is not read here; the worker reports its own failures in a
            // dialog.
            FioI fioi = new FioI( tempFile, exportWhat, workDialog );
            Thread fioThread = new Thread( fioi );

            // Raise this thread's priority while the worker runs.
            int oldPriority = Thread.currentThread().getPriority();
            Thread.currentThread().setPriority( Thread.MAX_PRIORITY );

            fioThread.start();

            // Show the modal dialog.
            workDialog.setVisible( true );

            // setVisible returns only after the worker has waited for fio.exe and hidden the
            // dialog, so the finally block deletes the file after fio.exe has exited.
            Thread.currentThread().setPriority( oldPriority );
        } finally {
            if( tempFile != null )
                tempFile.delete();
        }

        updateMenus();
    }
    

    /**
     * Prints each panel's dirty state and the overall state to standard output, then offers to
     * clear every dirty bit.
     */
    void menuItemDebugDirty_actionPerformed( ActionEvent e )
    {
        System.out.println( "-----------------------------" );
        System.out.println( "Rules    Panel: " + (rulesPanel.isDirty() ? "dirty" : "clean") );
        System.out.println( "Ales     Panel: " + (alePanel.isDirty() ? "dirty" : "clean") );
        System.out.println( "Zones    Panel: " + (zonePanel.isDirty() ? "dirty" : "clean") );
        System.out.println( "IDS      Panel: " + (idsPanel.isDirty() ? "dirty" : "clean") );
        System.out.println( "Settings Panel: " + (clientSettingsPanel.isDirty() ? "dirty" : "clean") );
        System.out.println( "Overall:        " + (isDirty() ? "dirty" : "clean") );
        // isDirty is evaluated again here rather than reusing the printed value.
        if( isDirty() ) {
            if( JOptionPane.showConfirmDialog( this,
                                              "Clear the dirty bit for all panels?",
                                              "Dirty bit",
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION ) {
                clearDirtyBit( PolicyPackage.ALL_DATA_BITS );
            }
        }
    }
    

    void menuItemHelpIndex_actionPerformed( ActionEvent e )
    {
        FreUtils.launchHelpLink( "Index" );
    }


    void menuItemHelpAbout_actionPerformed( ActionEvent e )
    {
        AboutDialog dlg = new AboutDialog( mainFrame, FreVersion );
    }


    /**
     * Looks up the directory that holds fio.exe through w32util's Reg calls. A key handle of -1, a
     * non-zero query result or a value type other than 1 each leave scfInstallDir null.
     */
    private void setupScfInstallDir()
    {
        // Reset first, so that any early return leaves null.
        scfInstallDir = null;

        // Called before any Reg call below.
        w32util.init();

        // -1 also tells finally that no key was opened, so there is nothing to close.
        int key = -1;

        try {
            // 0x80000002 is HKEY_LOCAL_MACHINE.
            key = w32util.RegOpenKey( 0x80000002, "Software\\Symantec\\InstalledApps" );
            if( key == -1 ) {
                return;
            }

            w32util.RegValue regValue = new w32util.RegValue();
            // Any non-zero result is treated as failure.
            int retVal = w32util.RegQueryValue( key, "Norton Internet Security", regValue );
            if( retVal != 0 ) {
                return;
            }

            // Only a plain string value is usable.
            if( regValue.getType() != 1 ) {
                return;
            }
            
            // The type check above comes before this cast.
            scfInstallDir = (String)regValue.getData();
        } finally {
            if( key != -1 ) {
                // The key is closed on every path once it was opened, including the early returns.
                w32util.RegCloseKey( key );
            }
        }

        return;
    }


    /**
     * Sensibly shutdown the app.
     */
    public void shutdown()
    {
        // Exits only after confirmation when something is dirty. It clears the policy data, saves
        // the rules panel settings and the frame geometry, then ends the JVM.
        String strMsg = resBundle.getString( "ConfirmExit" );
        String strTitle = resBundle.getString( "ConfirmExitTitle" );

        // Declining returns with the app still running; because the frame uses
        // DO_NOTHING_ON_CLOSE, the window stays open too.
        if( isDirty() && JOptionPane.showConfirmDialog( this, strMsg, strTitle, JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION )
            return;

        try {
            // A failure while clearing is only printed; shutdown continues.
            curPolicy.clear();
        } catch( IOException e ) {
            e.printStackTrace();
        }
        rulesPanel.saveReadWriteSettings();

        // Save misc. settings.
        freSettings.setLastMainDialogLocation( mainFrame.getLocation() );
        // main reads this location and size back on the next start.
        freSettings.setLastMainDialogSize( mainFrame.getSize() );
        freSettings.save(this);

        // Ends the process with status 0 after the settings have been saved.
        System.exit( 0 );
    }


    /**
     * Check all panels to see if the user has made changes.
     * 
     * @return Returns the cumulative dirty state.
     */
    private boolean isDirty()
    {
        // |= on booleans does not short-circuit, so every panel's isDirty is called.
        boolean bDirty = rulesPanel.isDirty();
        bDirty |= alePanel.isDirty();
        bDirty |= zonePanel.isDirty();
        bDirty |= idsPanel.isDirty();
        bDirty |= clientSettingsPanel.isDirty();

        return bDirty;
    }


    /**
     * Clear the dirty bit of only those panels specified.
     * 
     * @param clearWhat Which panels to clear.
     */
    private void clearDirtyBit( int clearWhat )
    {
        // Each bit clears one panel. The IDS panel is tied only to IDS_EXCLUSIONS_DATA_BIT, so a
        // mask holding just IDS_SIGNATURES_DATA_BIT clears nothing.
        if( (clearWhat & PolicyPackage.RULES_DATA_BIT) != 0 ) {
            rulesPanel.clearDirtyBit();
        }
        if( (clearWhat & PolicyPackage.ALES_DATA_BIT) != 0 ) {
            alePanel.clearDirtyBit();
        }
        if( (clearWhat & PolicyPackage.ZONES_DATA_BIT) != 0 ) {
            zonePanel.clearDirtyBit();
        }
        if( (clearWhat & PolicyPackage.IDS_EXCLUSIONS_DATA_BIT) != 0 ) {
            idsPanel.clearDirtyBit();
        }
        if( (clearWhat & PolicyPackage.SETTINGS_DATA_BIT) != 0 ) {
            clientSettingsPanel.clearDirtyBit();
        }
    }


    /**
     * Refresh the data in the various classes with the latest data
     * from the PolicyPackage
     * 
     * @param whatChanged
     *            Boolean flags identifying which data was imported.
     */
    final void refreshData( int whatChanged )
    {
        // Called on the event thread by PolicyFileImporter, with the mask that
        // curPolicy.importFile returned; each set bit pushes the matching policy data into its
        // panel.
        if( (whatChanged & PolicyPackage.RULES_DATA_BIT) != 0 ) {
            rulesPanel.setRules( curPolicy.getRules() );
        }
        if( (whatChanged & PolicyPackage.ALES_DATA_BIT) != 0 ) {
            alePanel.setAles( curPolicy.getAles() );
        }
        if( (whatChanged & PolicyPackage.ZONES_DATA_BIT) != 0 ) {
            zonePanel.setZoneData( curPolicy.getZones() );
        }
        // Any IDS bit triggers the IDS version check and the panel refresh.
        if( (whatChanged & PolicyPackage.ALL_IDS_DATA_BITS) != 0 )
        {
            // Version check:
            if( !curPolicy.isCurIdsFilesBest() ) {
                // The user is asked before curPolicy's IDS files are upgraded; declining keeps the
                // current files.
                String strMsg = resBundle.getString( "UpgradeIdsFilesQuestion" );
                String strTitle = resBundle.getString( "UpgradeIdsFilesQuestionTitle" );
                if( JOptionPane.showConfirmDialog( mainFrame, strMsg, strTitle,
                                                   JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
                {
                    try {
                        // An upgrade failure is shown with the FileOpenError pattern, and the IDS
                        // panel is refreshed with whatever data is left.
                        curPolicy.upgradeIdsFiles();
                    } catch( Exception err ) {
                        err.printStackTrace();
                        MessageFormat msgFmt = new MessageFormat( resBundle.getString( "FileOpenError" ) );
                        Object[] msgArgs = { err.getMessage() };
                        JOptionPane.showMessageDialog( mainFrame, msgFmt.format( msgArgs ), resBundle.getString( "FileOpenErrorTitle" ), JOptionPane.ERROR_MESSAGE );
                    }
                }
            }
            // This runs whether or not an upgrade was offered or succeeded.
            idsPanel.setData( curPolicy.getIdsSignatures(), curPolicy.getIdsAutoblockExclusions() );
        }
        // Menus are refreshed because the panels' data may have changed which save items are
        // enabled.
        updateMenus();
    }


    public void updateTitle()
    {
        // With no current file the plain title is used; otherwise the file's name, without its
        // directory, is argument 0 of the title pattern.
        if( curFile == null ) {
            mainFrame.setTitle( resBundle.getString( "MainDialogTitle" ) );
        } else {
            MessageFormat msgFmt = new MessageFormat( resBundle.getString( "MainDialogTitleWithFile" ) );
            Object[] msgArgs = { curFile.getName() };
            mainFrame.setTitle( msgFmt.format( msgArgs ) );
        }
    }


    /**
     * Runs fio.exe in another thread to import the given policy
     * package into the active SCF configuration.
     */
    class FioI
        implements Runnable
    {
        /**
         * Callers construct it, start it on a new thread, show the work dialog, and read
         * getExitResult after the dialog returns. Used by Export Active, so its messages use the
         * ExportActive keys.
         */
        public FioI( File importFile, int importWhat, WorkDialog workDialog )
        {
            this.importFile = importFile;
            this.importWhat = importWhat;
            this.workDialog = workDialog;
        }
    
        /**
         * Synchronized like run, so a call blocks until run has finished.
         */
        public synchronized Exception getExitResult()
        {
            return m_ExitException;
        }

        /**
         * run holds the object's monitor for its whole duration, including the wait for fio.exe.
         */
        public synchronized void run()
        {
            try {
                /*
                 * Build the fio command line.
                 */
                String[] cmds = new String[ 3 ];
                // The array form of exec passes each element as one argument, so spaces in the
                // install path or temp path are not split.
                cmds[ 0 ] = scfInstallDir + File.separator + "fio.exe";
                cmds[ 1 ] = "i";
                cmds[ 2 ] = importFile.getPath();

                // Debug output prints the command as one quoted, space-joined line.
                if( freSettings.isDebugOutput() ) {
                    System.out.print( "Calling \"" );
                    String sep = "";
                    for( int xx = 0 ; xx < cmds.length ; xx++ )
                    {
                        System.out.print( sep + cmds[ xx ] );
                        sep = " ";
                    }
                    System.out.println( "\"" );
                }
                Process proc = Runtime.getRuntime().exec( cmds );

                /*
                 * Wait until fio finishes.
                 */
                int ret = 0;
                boolean bLoop = true;
                // waitFor is retried after an interrupt until the exit value is obtained.
                while( bLoop )
                {
                    try {
                        ret = proc.waitFor();
                        bLoop = false;
                    } catch( InterruptedException e ) {
                    }
                }

                // A non-zero exit becomes a FioException carrying the value; invokeAndWait makes
                // the worker wait until the user dismisses the message.
                if( ret != 0 ) {
                    final int savedReturnValue = ret;
                    m_ExitException = new FioException( ret );
                    try {
                        SwingUtilities.invokeAndWait( new Runnable()
                        {
                            public void run()
                            {
                                m_ExitException.printStackTrace();
                                MessageFormat msgFmt = new MessageFormat( resBundle.getString( "ExportActiveErrorFioExitValue" ) );
                                // Argument 0 of the pattern is the exit value.
                                Object[] msgArgs = { new Integer( savedReturnValue ) };
                                JOptionPane.showMessageDialog( mainFrame,
                                                               msgFmt.format( msgArgs ),
                                                               resBundle.getString("ExportActiveErrorTitle"),
                                                               JOptionPane.ERROR_MESSAGE );
                            }
                        });
                    } catch( Exception err2 ) {
                        err2.printStackTrace();
                        throw new InternalError( "Error displaying ExportActiveErrorFioExitValue." );
                    }
                }
            } catch( IOException err ) {
                // exec failing to start the program lands here.
                m_ExitException = err;
                try {
                    SwingUtilities.invokeAndWait( new Runnable()
                    {
                        public void run()
                        {
                            m_ExitException.printStackTrace();
                            JOptionPane.showMessageDialog( mainFrame,
                                                           resBundle.getString("ExportActiveErrorIo"),
                                                           resBundle.getString("ExportActiveErrorTitle"),
                                                           JOptionPane.ERROR_MESSAGE );
                        }
                    });
                } catch( Exception err2 ) {
                    err2.printStackTrace();
                    throw new InternalError( "Error displaying ExportActiveErrorIo." );
                }
            } catch( Exception err ) {
                // Any other exception is recorded and shown with the general fio message.
                m_ExitException = err;
                try {
                    SwingUtilities.invokeAndWait( new Runnable()
                    {
                        public void run()
                        {
                            m_ExitException.printStackTrace();
                            JOptionPane.showMessageDialog( mainFrame,
                                                           resBundle.getString("ExportActiveErrorFioGeneral"),
                                                           resBundle.getString("ExportActiveErrorTitle"),
                                                           JOptionPane.ERROR_MESSAGE );
                        }
                    });
                } catch( Exception err2 ) {
                    err2.printStackTrace();
                    throw new InternalError( "Error displaying ExportActiveErrorFioGeneral." );
                }
            } finally {
                // Hiding the dialog is what lets the caller's setVisible(true) return; it runs on
                // every path.
                try {
                    SwingUtilities.invokeAndWait( new Runnable()
                    {
                        public void run()
                        {
                            if( workDialog != null ) {
                                workDialog.setVisible( false );
                            }
                        }
                    });
                } catch( Exception err ) {
                    err.printStackTrace();
                    throw new InternalError( "Error removing WorkDialog." );
                }
            }
        }

        private File importFile = null;
        private int importWhat = 0;

        /**
         * Set by run on failure; null after run means success.
         */
        Exception m_ExitException = null;
        WorkDialog workDialog = null;
    }


    /**
     * Runs fio.exe in another thread to export the active SCF
     * configuration into a temp file.  The caller is responsible for
     * deleting the temp file afterwards, even if the run failed.
     */
    class FioO
        implements Runnable
    {
        /**
         * Same protocol as FioI, but the worker creates the temp file itself; the caller reads it
         * through getTempFile and deletes it.
         */
        public FioO( int exportWhat, WorkDialog workDialog )
        {
            this.exportWhat = exportWhat;
            this.workDialog = workDialog;
        }
    
        /**
         * Synchronized, so it waits for run to finish; null if createTempFile failed.
         */
        public synchronized File getTempFile()
        {
            return tempFile;
        }
    
        public synchronized Exception getExitResult()
        {
            return m_ExitException;
        }

        public synchronized void run()
        {
            try {
                /*
                 * Prepare a temp file for fio to write data to.
                 */
                String[] cmds = new String[ 3 ];
                // The temp file is created before the command is built; if creation throws,
                // tempFile stays null and the IOException branch reports it.
                tempFile = File.createTempFile( "ScfaImportActive", ".xml" );
                cmds[ 0 ] = scfInstallDir + File.separator + "fio.exe";
                cmds[ 1 ] = "o";
                cmds[ 2 ] = tempFile.getPath();

                if( freSettings.isDebugOutput() ) {
                    System.out.print( "Calling \"" );
                    String sep = "";
                    for( int xx = 0 ; xx < cmds.length ; xx++ )
                    {
                        System.out.print( sep + cmds[ xx ] );
                        sep = " ";
                    }
                    System.out.println( "\"" );
                }
                Process proc = Runtime.getRuntime().exec( cmds );

                /*
                 * Wait until fio finishes.
                 */
                int ret = 0;
                boolean bLoop = true;
                while( bLoop )
                {
                    try {
                        ret = proc.waitFor();
                        bLoop = false;
                    } catch( InterruptedException e ) {
                    }
                }

                // Same exit-value handling as FioI, but with the ImportActive messages.
                if( ret != 0 ) {
                    final int savedReturnValue = ret;
                    m_ExitException = new FioException( ret );
                    try {
                        SwingUtilities.invokeAndWait( new Runnable()
                        {
                            public void run()
                            {
                                m_ExitException.printStackTrace();
                                MessageFormat msgFmt = new MessageFormat( resBundle.getString( "ImportActiveErrorFioExitValue" ) );
                                Object[] msgArgs = { new Integer( savedReturnValue ) };
                                JOptionPane.showMessageDialog( mainFrame,
                                                               msgFmt.format( msgArgs ),
                                                               resBundle.getString("ImportActiveErrorTitle"),
                                                               JOptionPane.ERROR_MESSAGE );
                            }
                        });
                    } catch( Exception err2 ) {
                        err2.printStackTrace();
                        throw new InternalError( "Error displaying ImportActiveErrorFioExitValue." );
                    }
                }
            } catch( IOException err ) {
                // A failure to create the temp file or to start fio.exe is reported with the
                // ImportActive I/O message.
                m_ExitException = err;
                try {
                    SwingUtilities.invokeAndWait( new Runnable()
                    {
                        public void run()
                        {
                            m_ExitException.printStackTrace();
                            JOptionPane.showMessageDialog( mainFrame,
                                                           resBundle.getString("ImportActiveErrorIo"),
                                                           resBundle.getString("ImportActiveErrorTitle"),
                                                           JOptionPane.ERROR_MESSAGE );
                        }
                    });
                } catch( Exception err2 ) {
                    err2.printStackTrace();
                    throw new InternalError( "Error displaying ImportActiveErrorIo." );
                }
            } catch( Exception err ) {
                m_ExitException = err;
                try {
                    SwingUtilities.invokeAndWait( new Runnable()
                    {
                        public void run()
                        {
                            m_ExitException.printStackTrace();
                            JOptionPane.showMessageDialog( mainFrame,
                                                           resBundle.getString("ImportActiveErrorFioGeneral"),
                                                           resBundle.getString("ImportActiveErrorTitle"),
                                                           JOptionPane.ERROR_MESSAGE );
                        }
                    });
                } catch( Exception err2 ) {
                    err2.printStackTrace();
                    throw new InternalError( "Error displaying ImportActiveErrorFioGeneral." );
                }
            } finally {
                // Always hides the dialog so that menuItemFileImportActive can continue.
                try {
                    SwingUtilities.invokeAndWait( new Runnable()
                    {
                        public void run()
                        {
                            if( workDialog != null ) {
                                workDialog.setVisible( false );
                            }
                        }
                    });
                } catch( Exception err ) {
                    err.printStackTrace();
                    throw new InternalError( "Error removing WorkDialog." );
                }
            }
        }

        private int exportWhat = 0;

        Exception m_ExitException = null;
        WorkDialog workDialog = null;
        /**
         * Set inside run; after run it belongs to the caller, which deletes it.
         */
        private File tempFile = null;
    }

    
    /**
     * Signals a failed fio run, optionally carrying its exit value.
     */
    private class FioException extends Exception
    {
        /**
         * No message and no exit value; isErrorNumSet stays false.
         */
        public FioException()
        {
            super();
        }

        public FioException( int fioErrorNum )
        {
            // Example: exit value 3 gives the message "3", errorNum 3 and isErrorNumSet true.
            super( Integer.toString( fioErrorNum ) );
            errorNum = fioErrorNum;
            bErrorNumSet = true;
        }

        public FioException( String str )
        {
            super( str );
        }

        public int getErrorNum()
        {
            return errorNum;
        }
        
        /**
         * Tells an exception that carries an exit value apart from one built with no number or a
         * text message.
         */
        public boolean isErrorNumSet()
        {
            return bErrorNumSet;
        }
        
        private int errorNum = 0;
        private boolean bErrorNumSet = false;
    }
    
    /**
     * Writes to (export/save) the specified file, and when completed
     * dismisses the modal workDialog if specified.
     */
    class PolicyFileWriter
        implements Runnable
    {
        /**
         * Runs curPolicy.save off the event thread; the caller reads getExitResult after the work
         * dialog closes.
         */
        public PolicyFileWriter( String fileName, int writeWhat,
                                 WorkDialog workDialog )
        {
            this.fileName = fileName;
            this.writeWhat = writeWhat;
            this.workDialog = workDialog;
        }

        public synchronized Exception getExitResult()
        {
            return m_ExitException;
        }

        /**
         * Holds the monitor until the save and the dialog hiding are done, so getExitResult cannot
         * return early.
         */
        public synchronized void run()
        {
            try {
                // All writing is done here.
                curPolicy.save( fileName, writeWhat );
            } catch( Exception err ) {
                // The exception is kept so the caller sees the failure; the message is shown on
                // the event thread.
                err.printStackTrace();
                m_ExitException = err;
                try {
                    SwingUtilities.invokeAndWait( new Runnable()
                    {
                        public void run()
                        {
                            MessageFormat msgFmt = new MessageFormat( resBundle.getString( "FileSaveError" ) );
                            // Argument 0 of the FileSaveError pattern is the exception's message.
                            Object[] msgArgs = { m_ExitException.getMessage() };
                            JOptionPane.showMessageDialog( mainFrame, msgFmt.format( msgArgs ), resBundle.getString( "FileSaveErrorTitle" ), JOptionPane.ERROR_MESSAGE );
                        }
                    });
                } catch( Exception err2 ) {
                    err2.printStackTrace();
                    throw new InternalError( "Error displaying FileSaveError." );
                }
            } finally {
                // Hides the dialog on success and on failure.
                try {
                    SwingUtilities.invokeAndWait( new Runnable()
                    {
                        public void run()
                        {
                            if( workDialog != null ) {
                                workDialog.setVisible( false );
                            }
                        }
                    });
                } catch( Exception err ) {
                    err.printStackTrace();
                    throw new InternalError( "Error removing WorkDialog." );
                }
            }
        }

        private String fileName = null;
        private int writeWhat = 0;

        Exception m_ExitException = null;
        WorkDialog workDialog = null;
    }
    

    /**
     * Reads from (import/open) the specified file, and when completed
     * dismisses the modal workDialog if specified.
     */
    class PolicyFileImporter
        implements Runnable
    {
        /**
         * Runs curPolicy.importFile off the event thread, then refreshes the panels on the event
         * thread; the caller reads getExitResult afterwards.
         */
        public PolicyFileImporter( String fileName, int importWhat,
                                   WorkDialog workDialog )
        {
            this.fileName = fileName;
            this.importWhat = importWhat;
            this.workDialog = workDialog;
        }

        public synchronized Exception getExitResult()
        {
            return m_ExitException;
        }

        /**
         * Synchronized, so the caller's getExitResult waits for the whole read, refresh and dialog
         * hiding.
         */
        public synchronized void run()
        {
            try {
                // All reading is done here.
                final int whatChanged = curPolicy.importFile( fileName, importWhat );

                // Refresh the panels on the event thread.
                SwingUtilities.invokeAndWait( new Runnable()
                {
                    public void run()
                    {
                        // An exception thrown in refreshData reaches the worker wrapped in an
                        // InvocationTargetException and is handled by the general catch below.
                        refreshData( whatChanged );
                    }
                } );

            } catch( SAXParseException err ) {
                // SAXParseException is caught before Exception because it is a subclass; only here
                // does the message include a line number.
                m_ExitException = err;
                try {
                    SwingUtilities.invokeAndWait( new Runnable()
                    {
                        public void run()
                        {
                            m_ExitException.printStackTrace();
                            MessageFormat msgFmt = new MessageFormat( resBundle.getString( "SaxParsingError" ) );
                            // Argument 0 is the parse error's line number and argument 1 its
                            // message.
                            Object[] msgArgs = { new Integer( ((SAXParseException)m_ExitException).getLineNumber() ), m_ExitException.getMessage() };
                            JOptionPane.showMessageDialog( mainFrame, msgFmt.format( msgArgs ), resBundle.getString( "SaxParsingErrorTitle" ), JOptionPane.ERROR_MESSAGE );
                        }
                    });
                } catch( Exception err2 ) {
                    err2.printStackTrace();
                    throw new InternalError( "Error displaying SaxParsingError." );
                }
            } catch( Exception err ) {
                // Any other read failure is shown with the FileOpenError pattern.
                m_ExitException = err;
                try {
                    SwingUtilities.invokeAndWait( new Runnable()
                    {
                        public void run()
                        {
                            m_ExitException.printStackTrace();
                            MessageFormat msgFmt = new MessageFormat( resBundle.getString( "FileOpenError" ) );
                            Object[] msgArgs = { m_ExitException.getMessage() };
                            JOptionPane.showMessageDialog( mainFrame, msgFmt.format( msgArgs ), resBundle.getString( "FileOpenErrorTitle" ), JOptionPane.ERROR_MESSAGE );
                        }
                    });
                } catch( Exception err2 ) {
                    err2.printStackTrace();
                    throw new InternalError( "Error displaying FileOpenError." );
                }
            } finally {
                // Always hides the dialog, which returns readFile's setVisible(true).
                try {
                    SwingUtilities.invokeAndWait( new Runnable()
                    {
                        public void run()
                        {
                            if( workDialog != null ) {
                                workDialog.setVisible( false );
                            }
                        }
                    });
                } catch( Exception err ) {
                    err.printStackTrace();
                    throw new InternalError( "Error removing WorkDialog." );
                }
            }
        }

        private String fileName = null;
        private int importWhat = 0;

        // Set when the worker fails; read by the caller afterwards.
        Exception m_ExitException = null;
        WorkDialog workDialog = null;
    }
}
