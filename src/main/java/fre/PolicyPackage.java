package fre;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.soap.util.xml.DOM2Writer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class PolicyPackage
{
    public final static int RULES_DATA_BIT                  = 0x000001;
    public final static int ALES_DATA_BIT                   = 0x000002;
    public final static int ZONES_DATA_BIT                  = 0x000004;
    public final static int IDS_SIGNATURES_DATA_BIT         = 0x000008;
    public final static int IDS_FILES_DATA_BIT              = 0x000010;
    public final static int IDS_EXCLUSIONS_DATA_BIT         = 0x000020;
    public final static int SETTINGS_DATA_BIT               = 0x000040;

    public static final int ALL_DATA_BITS                   = 0x0000FF;
    public final static int ALL_IDS_DATA_BITS               = 0x000038;

    // The data bits that are stored in the policy XML file.
    public final static int POLICY_FILE_DATA_BITS           = 0x000067;

    //-----------------------------------------------------------------------
    //
    //
    //-----------------------------------------------------------------------
    public PolicyPackage() throws IOException, DirectoryNotFoundException
    {
        File idsDir = new File(freSettings.getIdsDir());

        bestIdsFiles.loadDir(idsDir);
        curIdsFiles.loadDir(idsDir);

        curIdsSigs.read(idsDir.getPath());
    }

    //-----------------------------------------------------------------------
    //
    // Return the rules for this object.
    //
    //-----------------------------------------------------------------------
    public FWRules getRules()
    {
        return rules;
    }

    //-----------------------------------------------------------------------
    //
    // Return the ALEs for this object.
    //
    //-----------------------------------------------------------------------
    public Ales getAles()
    {
        return ales;
    }

    //-----------------------------------------------------------------------
    //
    // Return the zones for this object.
    //
    //-----------------------------------------------------------------------
    public FWZones getZones()
    {
        return zones;
    }

    //-----------------------------------------------------------------------
    //
    // Return the IDS signatures for this object.
    //
    //-----------------------------------------------------------------------
    public IdsSignatures getIdsSignatures()
    {
        return curIdsSigs;
    }

    //-----------------------------------------------------------------------
    //
    // Return the IDS autoblock exclusions for this object.
    //
    //-----------------------------------------------------------------------
    public IdsAutoblockExclusions getIdsAutoblockExclusions()
    {
        return curIdsAuto;
    }

    //---------------------------------------------------------------------
    // Hookup the UI settings panel so we can access its settings databases.
    //---------------------------------------------------------------------
    public void setSettingsPanel(ClientSettingsPanel panel)
    {
       settingsPanel = panel;
    }

    //-----------------------------------------------------------------------
    //
    // Read data from the given file and takes into account whether it is
    // a flat XML file or a zipped up (package) file. The data read from the
    // file replaces the existing policy objects.
    //
    // Parameters:
    //   - fileName: The file to read the info from.
    //   * "*.xml" - A flat XML file.
    //   * any other name - A zip file containing the policy file and the IDS files.
    //   - readWhat: A bit field indicating what you want to read.
    //   Use the *_DATA_BIT defines. For flat XML files the IDS files and
    //   signatures are loaded from the IDS directory on disk instead.
    //
    // Return: 
    //   Returns the data bits that *actually* got changed during the read. Note 
    //   that this value may be different than what was requested via readWhat.
    //   If the read fails, the previous data remains.
    //
    // Exceptions:
    //       ZipException - If the zip file (or zip format) is invalid.
    //       IllegalXmlData - If the XML data is invalid.
    //       IOException - If reading from disk failed or a required file
    //       is missing from the package.
    //       FileNotFoundException - If the file doesn't exist (or you don't
    //       have permissions).
    //
    //-----------------------------------------------------------------------
    public int importFile(String fileName, int readWhat) throws
                                IllegalXmlData, SAXException, SAXParseException,
                                ParserConfigurationException,
                                IOException, FileNotFoundException
    {
        int                    whatChanged               = 0x0 ;
        InputStream            in = null;
        ZipFile                zipFile = null;

        try {                
            boolean isStandaloneXmlFile =
                     fileName.toLowerCase().endsWith(".xml");

            in = new BufferedInputStream(new FileInputStream(fileName));

            DocumentBuilderFactory docBuilderFactory =
                         DocumentBuilderFactory.newInstance();

            DocumentBuilder        docBuilder;
            docBuilder        = docBuilderFactory.newDocumentBuilder();
        
//
// Create temporary objects which will get filled in as we read the XML
// We will copy the objects into their final destination ONLY if we
// were actually successful.
//

            IdsFiles newIdsFiles = new IdsFiles();
            IdsSignatures newIdsSigs = new IdsSignatures();

            if (isStandaloneXmlFile && (readWhat & ALL_IDS_DATA_BITS) != 0) {
                newIdsFiles.loadDir(new File(freSettings.getIdsDir()));
                newIdsSigs.read(freSettings.getIdsDir());
                whatChanged |= ALL_IDS_DATA_BITS;
                readWhat |= IDS_SIGNATURES_DATA_BIT | IDS_FILES_DATA_BIT;
            }
            else if (!isStandaloneXmlFile) {
                ZipEntry   sigsEntry = null;
                ZipInputStream zipIn = new ZipInputStream(in);

                ZipEntry entry = zipIn.getNextEntry();

                while (entry != null) {
                    int nSlash = entry.getName().indexOf("\\");

                    if (nSlash == -1)
                        nSlash = entry.getName().indexOf("/");

                    if ((nSlash != -1) && (!entry.isDirectory())) {
                        String dirPart = entry.getName().substring(0, nSlash);
                        String filePart = entry.getName().substring(nSlash+1);

                        if (((readWhat & IDS_FILES_DATA_BIT) != 0)
                                  && (dirPart.equalsIgnoreCase("IDS"))) {
                            whatChanged |= IDS_FILES_DATA_BIT;
                            newIdsFiles.addFile(filePart, zipIn);
                        }

                        if (((readWhat & IDS_SIGNATURES_DATA_BIT) != 0)
                                  && (filePart.equalsIgnoreCase(sigsFileName)))
                            sigsEntry = entry;
                        }

                    zipIn.closeEntry();
                    entry = zipIn.getNextEntry();
                }

                // The sigs file and the policy file are read through a
                // separate ZipFile as an explicit step after the loop.
                zipFile = new ZipFile(fileName);

                if ((readWhat & IDS_SIGNATURES_DATA_BIT) != 0) {
                    if (sigsEntry == null) {
                        MessageFormat msgFmt = new MessageFormat(resBundle.getString(
											"MissingPolicyPackageFileError"));
                        Object[] msgArgs = { sigsFileName };

                        throw new IOException(msgFmt.format(msgArgs));
                    }

                    InputStream inSigs;
                    inSigs = zipFile.getInputStream(sigsEntry);
                    newIdsSigs.read(inSigs);
                    inSigs.close();
                }

                if ((readWhat & POLICY_FILE_DATA_BITS) != 0) {
                    ZipEntry policyEntry = zipFile.getEntry(policyFileName);

                    if (policyEntry == null) {
                        MessageFormat msgFmt = new MessageFormat(resBundle.getString(
										"MissingPolicyPackageFileError"));
                        Object[] msgArgs = { policyFileName };

                        throw new IOException(msgFmt.format(msgArgs));
                    }
                
                    in.close();
                    in = zipFile.getInputStream(policyEntry);
                }
			}

            if ((readWhat & POLICY_FILE_DATA_BITS) != 0) {
                Document document = docBuilder.parse(in);

                document.getDocumentElement().normalize();
                whatChanged |= loadFromDom(document, newIdsSigs, readWhat);
            }

            // The IDS files and signatures are not in the policy file: each is copied over
            // only if it was asked for, once everything else has been read.
            if ((readWhat & IDS_FILES_DATA_BIT) != 0) {
                curIdsFiles.clear();
                curIdsFiles = newIdsFiles;
            }
            if ((readWhat & IDS_SIGNATURES_DATA_BIT) != 0)
                curIdsSigs = newIdsSigs;
            whatChanged |= readWhat & (IDS_SIGNATURES_DATA_BIT | IDS_FILES_DATA_BIT);
        }
        finally {
            // No matter what happens, close the incoming file.
            if (in != null)
                in.close();
            if (zipFile != null)
                zipFile.close();
        }

        return(whatChanged);
    }

    //-----------------------------------------------------------------------
    //
    //-----------------------------------------------------------------------
    private int loadFromDom(Document document,
                             IdsSignatures newIdsSigs,
                             int readWhat) throws IllegalXmlData, IOException
    {
        try {
            Element root          = document.getDocumentElement();
            int whatChanged = 0;


//
// Create temporary objects which will get filled in as we read the XML
// We will copy the objects into their final destination ONLY if we
// were actually successful. 
//

            FWRules newRules = new FWRules();
            Ales newAles = new Ales();
            FWZones newZones = new FWZones();
            IdsAutoblockExclusions newIdsAuto = new IdsAutoblockExclusions();

            for(Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if(node.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element)node;

                    if(((readWhat & RULES_DATA_BIT) != 0) && e.getNodeName().equals("Rules")) {
                        newRules.load(e);
                    }
                    else if(((readWhat & ALES_DATA_BIT) != 0) && e.getNodeName().equals("ALEs")) {
                        newAles.load(e);
                    }
                    else if(((readWhat & ZONES_DATA_BIT) != 0) && e.getNodeName().equals("Zones")) {
                        newZones.load(e);
                    }
                    else if(((readWhat & IDS_EXCLUSIONS_DATA_BIT) != 0) && e.getNodeName().equals("IDS")) {
                        newIdsSigs.loadExclusions(e);
                        newIdsAuto.loadExclusions(e);
                    }
                }
            }

            if (((readWhat & SETTINGS_DATA_BIT) != 0 )) {
                settingsPanel.readSettingsDB(document);
                whatChanged |= SETTINGS_DATA_BIT;
            }
//... then if we are here, we know that it all parsed properly, so copy the
// objects over so that they actually get used.
            if ((readWhat & RULES_DATA_BIT) != 0) {
                rules = newRules;
                whatChanged |= RULES_DATA_BIT;
            }

            if ((readWhat & ALES_DATA_BIT) != 0) {
                ales = newAles;
                whatChanged |= ALES_DATA_BIT;
            }

            if ((readWhat & ZONES_DATA_BIT) != 0) {
                zones = newZones;
                whatChanged |= ZONES_DATA_BIT;
            }

            if ((readWhat & ALL_IDS_DATA_BITS) != 0) {
                curIdsAuto = newIdsAuto;
                whatChanged |= IDS_EXCLUSIONS_DATA_BIT;
            }

            return(whatChanged);
        }

        catch(Ale.MultiFileNameException e) {
            MessageFormat msgFmt = new MessageFormat(resBundle.getString(
											"XmlErrorAleMultiFileNameException"));
            Object[] msgArgs = { e.getMessage() };

            throw new IllegalXmlData(msgFmt.format(msgArgs));
        }
    }

    //-----------------------------------------------------------------------
    //
    // Save all the data in this PolicyPackage to the given fileName. The file
    // can be flat XML or zipped up IDS data plus flat XML. This method
    // takes into account if the user wants an XML file or not.
    //
    // Parameters:
    //   - fileName: The file to save the info to.
    //   * "*.xml" - A flat XML file.
    //   * any other name - A zip file containing the policy file and the IDS files.
    //   - saveWhat: A bit field indicating what should be saved. Use the
    //   *_DATA_BIT defines to set this. If you try to save IDS data and you
    //   also are saving via *.xml, an exception will be thrown.
    //
    //-----------------------------------------------------------------------
    public void save(String fileName, int saveWhat) throws IOException,
                                                         FileNotFoundException,
                                                         ParserConfigurationException
    {
        boolean isStandaloneXmlFile = fileName.toLowerCase().endsWith(".xml");

        if (isStandaloneXmlFile && (saveWhat & ALL_IDS_DATA_BITS) != 0)
            throw new IllegalArgumentException(NO_IDS_SAVED_TO_XML_EXCEPTION_STR);

        DocumentBuilderFactory docBuilderFactory =
                                   DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        Document document = docBuilder.newDocument();

        // So we have something to add everything to.
        Element root = document.createElement("FirewallData");
        root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("xsi:noNamespaceSchemaLocation", freSettings.getXmlSchemaPath());

        if ((saveWhat & RULES_DATA_BIT) != 0) {
            rules.write(document, root);
            Categories.write(document, root);
        }

        if ((saveWhat & ZONES_DATA_BIT) != 0)
            zones.write(document, root);

        if ((saveWhat & ALES_DATA_BIT) != 0)
            ales.write(document, root);

        if ((saveWhat & SETTINGS_DATA_BIT) != 0)
            settingsPanel.updateSettingsDB(document, root);

        if ((saveWhat & IDS_EXCLUSIONS_DATA_BIT) != 0) {
            /* Only output the IDS element if it has children */
            Element idsRoot = document.createElement("IDS");
            curIdsSigs.writeExclusions(document, idsRoot);
            curIdsAuto.write(document, idsRoot);
 
            if (idsRoot.hasChildNodes()) 
                root.appendChild(idsRoot);
            
        }

        document.appendChild(root);

        FileOutputStream fileOut = new FileOutputStream(fileName);
        OutputStream outStream  = new BufferedOutputStream(fileOut);
        ZipOutputStream zipOut  = null;

        try {
            if (!isStandaloneXmlFile) {
                zipOut  = new ZipOutputStream(outStream);
                curIdsFiles.write(zipOut);
                // The policy XML is written straight into this zip entry.
                zipOut.putNextEntry(new ZipEntry(policyFileName));
                outStream = zipOut;
            }

            OutputStreamWriter outWriter = new OutputStreamWriter(outStream, "UTF-8");

            DOM2Writer writer = new DOM2Writer();
            writer.serializeAsXML(document, outWriter);
            outWriter.flush();

            if (zipOut != null) {
                zipOut.closeEntry();
            }

            outWriter.close();
        }
        finally {
            // Closed here too when writing fails part way.
            fileOut.close();
        }
    }

    //-----------------------------------------------------------------------
    //
    // Clear all the data being managed by this PolicyPackage.
    //
    //-----------------------------------------------------------------------
    public void clear() throws IOException, DirectoryNotFoundException
    {
        clear(ALL_DATA_BITS);
    }

    //-----------------------------------------------------------------------
    //
    // Clear the data whose bits are set in the given parameter.
    //
    // Exceptions:
    //   Clearing IDS signatures reloads the best files from disk. If that
    //   fails, the exception is passed on to the caller.
    //
    //-----------------------------------------------------------------------
    public void clear(int clearWhat) throws IOException, DirectoryNotFoundException
    {
            if( (clearWhat & SETTINGS_DATA_BIT) != 0 )
              settingsPanel.setSettingsDB();   
            if ((clearWhat & RULES_DATA_BIT) != 0 )
                rules.clear();

            if ((clearWhat & ALES_DATA_BIT) != 0 )
                ales.clear();

            if ((clearWhat & ZONES_DATA_BIT) != 0 )
                zones.clear();

            if ((clearWhat & IDS_EXCLUSIONS_DATA_BIT) != 0 )
                curIdsAuto.clear();

            if ((clearWhat & IDS_SIGNATURES_DATA_BIT) != 0 ) {
                curIdsSigs = new IdsSignatures();
                curIdsSigs.read(freSettings.getIdsDir());
                curIdsFiles.clear();
                curIdsFiles = new IdsFiles();
                curIdsFiles.loadDir(new File(freSettings.getIdsDir()));
            }
    }

    //-----------------------------------------------------------------------
    //
    // Are the IDS files, that we are managing, the best files that are
    // currently installed?
    //
    //-----------------------------------------------------------------------
    public boolean isCurIdsFilesBest()
    {
        return(curIdsFiles.equals(bestIdsFiles));
    }

    //-----------------------------------------------------------------------
    //
    // Reload the IDS files and signatures from the IDS directory, keeping
    // the exclusion state of signatures that still exist.
    //
    //-----------------------------------------------------------------------
    public void upgradeIdsFiles() throws IOException, DirectoryNotFoundException
    {
        File bestIdsDir = new File(freSettings.getIdsDir());    
        curIdsFiles = new IdsFiles();
        curIdsFiles.loadDir(bestIdsDir);

        IdsSignatures oldSigs = curIdsSigs;
        curIdsSigs = new IdsSignatures();
        curIdsSigs.read(bestIdsDir.getPath());
       
        Iterator sigIter = oldSigs.iterator(); 

        while (sigIter.hasNext()) {
            IdsSignature oldSig = (IdsSignature)(sigIter.next());

            if (oldSig.isExcluded()) {
                IdsSignature newSig = curIdsSigs.get(oldSig.getId());
                if (newSig != null)
                    newSig.setExcluded(true);
            }
        }
    }


/*******************************************************************************
*
* PRIVATE
*
*******************************************************************************/
    //---------------------------------------------------------------------
    // A reference to the UI settings panel so we can access its settings
    // databases.
    //---------------------------------------------------------------------
    private ClientSettingsPanel settingsPanel = null;

    // The data that we manage
    private FWRules rules = new FWRules();
    private Ales ales = new Ales();
    private FWZones zones = new FWZones();
    private IdsSignatures curIdsSigs = new IdsSignatures();
    private IdsAutoblockExclusions curIdsAuto = new IdsAutoblockExclusions();
    private IdsFiles curIdsFiles = new IdsFiles();

    private static IdsFiles bestIdsFiles = new IdsFiles();

    private static FreSettings freSettings = FreSettings.getInstance();
    private static ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

    private static final String policyFileName = "policy.xml";
    private static final String sigsFileName = "sigs.cnf";
    
    // This is not translatable!
    private static final String NO_IDS_SAVED_TO_XML_EXCEPTION_STR =
        "One or more IDS_*_DATA_BITs were set when saving a standalone policy file (XML file). "
            + "This is illegal.";
	}
