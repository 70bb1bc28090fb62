/*
 * Holds a two-column settings table (display name, value) whose rows come from an XML settings
 * list and whose edited values can be written back into a DOM document. parseFile builds one
 * Setting for each element of each settingslist, then hands the vector to addSettings, which fills
 * the rows from each Setting's default, records name-to-row lookups and styles separator rows.
 * Every TableModel call, listener handling included, is forwarded to an AttributiveCellTableModel
 * delegate, which also keeps each row's Setting as extended row data. saveData, refreshData and
 * getSettingRow read state that addSettings creates, so they must run after a list has been
 * loaded, and they assume row i matches element i of settings.
 */
package fre;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Keeps no table data of its own: the AbstractTableModel methods are overridden below to forward
 * to attributiveCellTableModel.
 */
public class ClientSettingsTableModel
   extends AbstractTableModel
   implements AttributiveCellTableModelInterface 
{
   // type names, indexed by the TYPE_ constants
   static String typeStrings[] = {
      "SEPARATOR", "ENUM", "INT", "DATE", "TIME", "BOOLEAN", "STRING", "BUTTON", "PORTLIST",
   };
   
   
   // special string types
   public static final String SCFA_INTERNAL_KEEP_USER_SELECTION 
      = "scfa_internal_keep";
   
   
   // Nested class to keep the settings of the FRE.
   public static class Setting
   {      
      /**
       * Leaves type at 0, which is TYPE_SEPARATOR, and starts with empty enum maps.
       */
      public Setting()
      {
      }
   
      /**
       * curValue and defaultValue are stored as given; parseFile passes the same defvalue string
       * for both.
       */
      public Setting(
         String fileSection,   
         String name,
         String displayName,
         String description,
         String key,
         String type,
         String regType,
         int    access,
         Object curValue,
         Object rangeFirst,
         Object rangeLast,
         Object defaultValue,
         OrderedHashtable enumDisplayValues,
         Hashtable enumFileValues)
      {
         this.fileSection    = fileSection;  
         this.name           = name;
         this.displayName    = displayName;
         this.description    = description;
         this.key            = key;
         // Matching ignores case, so "enum" gives 1. If nothing matches, type keeps its default 0
         // and the setting is handled as a separator. A null type throws NullPointerException
         // here.
         for(int i = 0; i < typeStrings.length; i++)
            if(type.equalsIgnoreCase(typeStrings[i]))
            {
               this.type = i;
               break;
            }
         this.curValue       = curValue;
         this.rangeFirst     = rangeFirst;
         this.rangeLast      = rangeLast;
         this.defaultValue   = defaultValue;
         this.enumDisplayValues = enumDisplayValues;
         this.enumFileValues    = enumFileValues;
         this.regType = regType;
      }
   
      /**
       * Reverse lookup by linear scan: returns a display key whose integer equals value, or null
       * when none matches or the type is neither ENUM nor PORTLIST.
       */
      public String getDisplayStringFromValue(Object value)
      {
         if(type != TYPE_ENUM && type != TYPE_PORTLIST)
            return null;
         String    key;
         Object v;
         for(Enumeration e = enumDisplayValues.keys(); e.hasMoreElements();)
         {
            key = (String)e.nextElement();
            v = enumDisplayValues.get(key);
            if(v.equals(value))
               return key.toString();
         }
         return null;
      }
      
      /**
       * Direct map lookup; null for an unknown display string or for other types.
       */
      public Object getValueFromDisplayString(String strDisplay)
      {
         if(type != TYPE_ENUM && type != TYPE_PORTLIST)
            return null;
         return enumDisplayValues.get(strDisplay);
      }
      
      /**
       * Same scan as getDisplayStringFromValue, but over the file-value map. saveData and
       * refreshData use it to test for the keep marker.
       */
      public String getFileValueStringFromValue(Object value)
      {
         if(type != TYPE_ENUM && type != TYPE_PORTLIST)
            return null;
         String    key;
         Object v;
         for(Enumeration e = enumFileValues.keys(); e.hasMoreElements();)
         {
            key = (String)e.nextElement();
            v = enumFileValues.get(key);
            if(v.equals(value))
               return key.toString();
         }
         return null;
      }
      
      /**
       * Two lookups: display string to integer, then integer to file string. For example, "High"
       * mapped to 2 and "hi" mapped to 2 gives "hi". The result is null if either step misses, and
       * also for non-enum types, because the second step returns null for them.
       */
      public String getFileValueFromDisplayString(String strDisplay)
      {
         Object value = enumDisplayValues.get(strDisplay);
         if(value == null)
            return null;
         
         return getFileValueStringFromValue(value);
      }
      
      public Object getValueFromFileValueString(String strFileValue)
      {
         if(type != TYPE_ENUM && type != TYPE_PORTLIST)
            return null;
         return enumFileValues.get(strFileValue);
      }
      
      /**
       * Renames a display entry while keeping its integer value. It finds the current key by value
       * and throws InternalError when no key holds that value, so callers must pass a value that
       * is already in the map.
       */
      public void setValueDisplayString(Object value, String strDisplay)
      {
         if(type != TYPE_ENUM && type != TYPE_PORTLIST)
            return;
         
         String strOldDisplay = null;
         for(Enumeration enumeration = enumDisplayValues.keys(); 
            enumeration.hasMoreElements();)
         {
            String key = (String)enumeration.nextElement();
            Object valueFound = enumDisplayValues.get(key); 
            if(valueFound != null && valueFound.equals(value))
            {
               strOldDisplay = key;
               break;
            }
         }
         if(strOldDisplay == null)
            throw new InternalError(
               "Error: could not find old display string for " + value + " value.");
         enumDisplayValues.replaceKey(strOldDisplay, strDisplay); 
      }   
   
      
      // file section name
      String fileSection;
      
      // config file key
      String name;
      
      // human typeable Setting name
      String displayName;
   
      // description of the setting
      String description;
      
      /**
       * Taken from the element's key attribute by parseFile.
       */
      String key;
      
      // Setting type, one of the TYPE_ constants
      int type;     
     
      /**
       * Taken from the regType attribute, whose name is matched case-sensitively.
       */
      String regType;   
      
      // What type of access the user has.
      int access;
      
      // Current setting of the key.
      Object curValue;      
      
      // If Setting is integer, this is the low limit of the allowed range.
      Object rangeFirst;
      
      // If Setting is integer, this is the high limit of the allowed range.
      Object rangeLast;
      
      // Default value, used when the user restores defaults.
      Object defaultValue;
      
      // Enum display values key = display value, object = integer value 
      // for the key
      OrderedHashtable enumDisplayValues = new OrderedHashtable();
      
      // Enum file values key = file value, object = integer value for the key
      Hashtable enumFileValues           = new Hashtable();
   }

   // Element Types
   final static int TYPE_SEPARATOR = 0;
   /**
    * Each value must equal the position of its name in typeStrings, because the Setting
    * constructor stores the matched index.
    */
   final static int TYPE_ENUM      = 1;
   final static int TYPE_INT       = 2;
   final static int TYPE_DATE      = 3;
   final static int TYPE_TIME      = 4;
   final static int TYPE_BOOLEAN   = 5;
   final static int TYPE_STRING    = 6;
   final static int TYPE_BUTTON    = 7;
   final static int TYPE_PORTLIST  = 8;  // List of ports
   
   // Access Types
   final static int ACCESS_UNLOCKED  = 0;
   /**
    * parseFile gives every setting ACCESS_UNLOCKED.
    */
   final static int ACCESS_LOCKED    = 1;
   final static int ACCESS_INVISIBLE = 2;
   
   //List of Access Levels.
   Vector accessList;
   /**
    * Holds the row data, cell attributes and listeners. It is created in the constructor, so it is
    * never null for the methods below.
    */
   AttributiveCellTableModel attributiveCellTableModel = null;
   
   // List of Settings.
   Vector settings;
   /**
    * Maps Setting.name to its row as an Integer. It is rebuilt by each addSettings call and stays
    * null before the first one; with duplicate names, the later row wins.
    */
   Hashtable settingRowLookupTable;
   
   // Column names
   private String columnNames[];

   /**
    * resBundle is an instance field with an initializer, so it is already set when this body runs,
    * even though it is declared at the end of the class.
    */
   public ClientSettingsTableModel() 
   {
      attributiveCellTableModel = new AttributiveCellTableModel();
      columnNames = new String[2];
      columnNames[0] = 
         resBundle.getString("ClientSettingsTableCol0Name");
      columnNames[1] =
         resBundle.getString("ClientSettingsTableCol1Name");
   }   
   
   /**
    * Stores the reference as given.
    */
   public void setAccessList(Vector list)
   {
      this.accessList = list;
   }
  
   /**
    * addSettings stores each row's Setting here, so this returns the Setting behind a row.
    */
   public Object getExtendedRowData(int row)
   {
      return attributiveCellTableModel.getExtendedRowData(row);
   }
   
   // Generates a Settings model from a XML file containing the values.
   public void parseFile(InputStream in)
      throws ParserConfigurationException, SAXException, IOException
   {
      // Makes the display-name column read-only before any rows exist.
      setColReadOnly(0);
     
      DocumentBuilderFactory docBuilderFactory = 
         DocumentBuilderFactory.newInstance();
      // external entities are not resolved
      docBuilderFactory.setFeature(
         "http://xml.org/sax/features/external-general-entities", false);
      docBuilderFactory.setFeature(
         "http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
      // Parse errors propagate to the caller as SAXException or IOException before any table state
      // changes.
      Document doc = docBuilder.parse(in);
   
      // normalize text representation
      doc.getDocumentElement().normalize();
      
      // Top-level elements other than settingslist are ignored.
      Element docElement = doc.getDocumentElement();
      // Shadows the field; the field changes only when addSettings is called.
      Vector settings = null;

      // Each settingslist element triggers its own addSettings call, and addSettings replaces the
      // data each time, so with two lists only the last one stays in the table.
      for (Node child = docElement.getFirstChild();
      child != null;
      child = child.getNextSibling()) 
      {
         //parse <settingslist>
         if(child.getNodeType() == Node.ELEMENT_NODE &&
            child.getNodeName().equals("settingslist"))
         {            
            // A fresh vector per list, so rows from an earlier list are not carried over.
            settings = new Vector();
            for (Node item = child.getFirstChild();
            item != null;
            item = item.getNextSibling()) 
            {
               // Skips text and comment nodes, such as the whitespace between elements.
               if(item.getNodeType() != Node.ELEMENT_NODE)
                  continue;
                  
               // parse the Setting attributes for each setting
               String fileSection = ((Element)item).getAttribute("filesection");                  
               String name = ((Element)item).getAttribute("name");   
               String displayName = ((Element)item).getAttribute("displayname");
               // Turns the two-character sequence backslash-n in the desc attribute into real line
               // breaks.
               String description = translateNewLine(((Element)item).getAttribute("desc"));
               String key  = ((Element)item).getAttribute("key");
               String type = ((Element)item).getAttribute("type");
          
               int access = ACCESS_UNLOCKED;
              
               // Range limits stay as strings; no numeric parsing happens here.
               String rangeFirst = ((Element)item).getAttribute("rangefirst");
               String rangeLast  = ((Element)item).getAttribute("rangelast");
               String defaultValue  = ((Element)item).getAttribute("defvalue");
               String regType = ((Element)item).getAttribute("regType");
               // Settings without an enumvalues child keep these empty maps, so lookups on them
               // return null instead of failing.
               OrderedHashtable enumDisplayValues = new OrderedHashtable();
               Hashtable enumFileValues           = new Hashtable();
               
               // <enumvalues> found. 
               for(Node subitem = item.getFirstChild();
               subitem != null;
               subitem = subitem.getNextSibling())
               {
                  if(subitem.getNodeType() == Node.ELEMENT_NODE
                     && subitem.getNodeName().equals("enumvalues"))
                  {
                     // A second enumvalues element replaces the maps from the first instead of
                     // adding to them.
                     enumDisplayValues = new OrderedHashtable();
                     enumFileValues    = new Hashtable();
                        
                     for(Node enumValue = subitem.getFirstChild();
                     enumValue != null;
                     enumValue = enumValue.getNextSibling())
                     {
                        if(enumValue.getNodeType() != Node.ELEMENT_NODE)
                           continue;
                        String strDisplayValue = ((Element)enumValue).getAttribute("displayname");
                        String strFileValue    = ((Element)enumValue).getAttribute("filevalue");
                        String strIntValue     = ((Element)enumValue).getAttribute("value");
                        // A missing or non-numeric value attribute, for example value="", throws
                        // NumberFormatException. That unchecked exception leaves parseFile, so
                        // addSettings is never reached for this list.
                        Integer objValue       = new Integer(Integer.parseInt(strIntValue));
                        // A repeated display name overwrites the earlier entry's value.
                        enumDisplayValues.put(strDisplayValue, objValue);
                        // getAttribute never returns null here, so an entry without filevalue is
                        // stored under the empty string.
                        if(strFileValue != null)
                           enumFileValues.put(strFileValue, objValue);
                     } //enum values for current setting
                  }  //if any subcomponents for [i]
               } //for each subitem for setting[i]
               // defaultValue is passed both as the current value and as the default.
               settings.addElement(
                  new Setting(fileSection, name, displayName, 
                     description, key, type, regType, access, defaultValue, 
                     rangeFirst, rangeLast, defaultValue, 
                     enumDisplayValues, enumFileValues));
            }//for each setting
            // Called once per settingslist, after all of its settings are built.
            addSettings(settings);
         }//if <settingslist> was found
      }//for each child of the document element
   }
   
   /** writes the current table values into the document under a Settings element */
   public void saveData(Document doc, Element root)
   {
         // Used only to decide whether to print trace lines.
         FreSettings freSettings = FreSettings.getInstance();
   
         Element itemPort = null;
         // Built separately and attached to root only at the end, and only if it has children.
         Element settingRoot = doc.createElement("Settings");
   
         // set the table values for the settings
         Vector dataVector = this.getDataVector();
   
         // var to track all entries in each section
         // key: section name (String)
         // value: ArrayList of Elements
         HashMap sectionMap = new HashMap();
   
         // Throws NullPointerException if no list has been loaded, because settings is still null.
         for(int i = 0; i < settings.size(); i++)
         {
            Setting setting = (Setting)settings.elementAt(i);
            Vector rowVector = ((Vector)dataVector.elementAt(i));
   
            // separators do not get saved
            if(setting.type == TYPE_SEPARATOR) 
               continue;
   
            // fetch array list for section entries
            ArrayList sectionEntries = 
               (ArrayList)sectionMap.get(setting.fileSection);
            // Groups output by file section. The first setting seen for a section creates its
            // list, and later ones append in table order.
            if(sectionEntries == null)
            {
               // init array list and put new section in the map
               sectionEntries = new ArrayList(10);
               sectionMap.put(setting.fileSection, sectionEntries);
            }
   
            // For enum rows, the displayed string in column 1 is turned back into a file value. If
            // no display key matches, nothing is written for the setting. A file value equal to
            // the keep marker is also left out, so the file keeps whatever the user already had,
            // and so is a value that no file value maps to.
            if(setting.type == TYPE_ENUM)
            {
               for(Enumeration e = setting.enumDisplayValues.keys(); e.hasMoreElements();)
               {
                  String entry = (String)e.nextElement();
                  // Compares the display key with the cell text, which for enum rows is a display
                  // string set by addSettings or refreshData.
                  if(!entry.equals(rowVector.elementAt(1)))
                     continue;
   
                  Object value = setting.enumDisplayValues.get(entry);
                  String strOut = setting.getFileValueStringFromValue(value);
                  if(strOut == null || strOut.equals(SCFA_INTERNAL_KEEP_USER_SELECTION))
                  {
                     if(freSettings.isDebugOutput())
                        System.out.println("setting.fileSection=" + setting.fileSection +
                           " name=" + setting.name + " set to " + strOut + " ... not outputing");
                     continue;
                  }
                  if(freSettings.isDebugOutput())
                     System.out.println("setting.fileSection=" + setting.fileSection +
                        " name=" + setting.name + " enumFileValueToString=" + strOut);
                  
                  Element item = doc.createElement(setting.name);
                  item.appendChild(doc.createTextNode(strOut));
                  sectionEntries.add(item);
                  
                  // Stops after the first matching display key.
                  break; // there should be only one match found
               }
            }
            else
            {
               // Covers every type other than SEPARATOR and ENUM. The cell's text is split on
               // spaces into Port children; for example, "80 443" becomes one element holding two
               // Port elements, and an INT cell of 5 gives a single Port holding "5". A null cell
               // throws NullPointerException at toString.
               Element item = doc.createElement(setting.name);
               String ports = rowVector.elementAt(1).toString();
               if(setting.type == TYPE_PORTLIST)
               {
                  // The cell text is treated as a display string. If it maps to the keep marker,
                  // the element built above is dropped. If it maps to nothing, strOut is null and
                  // the raw text is written as ports.
                  String strOut = setting.getFileValueFromDisplayString(ports);
                  if(strOut != null && strOut.equals(SCFA_INTERNAL_KEEP_USER_SELECTION))
                  {
                     if(freSettings.isDebugOutput())
                        System.out.println("setting.fileSection=" + setting.fileSection +
                           " name=" + setting.name + " set to " + ports + " ... not outputing");
                     continue;
                  }
               }
               
               // Only the space character separates tokens; an empty value yields an element with
               // no Port children, which is still added.
               StringTokenizer t = new StringTokenizer(ports, " ");
               while(t.hasMoreTokens())
               {
                  String portNumber = t.nextToken();
                  itemPort = doc.createElement("Port");
                  itemPort.appendChild(doc.createTextNode(portNumber));
                  item.appendChild(itemPort);
               }
               sectionEntries.add(item);
               if(freSettings.isDebugOutput())
               {
                  StringBuffer sb = new StringBuffer();
                  sb.append("setting.fileSection=").append(setting.fileSection).append(" ");
                  sb.append("name=").append(setting.name).append(", ");
                  sb.append("ports=\"").append(ports).append("\"");
                  System.out.println(sb.toString());
               }
            }
         }
         // HashMap iteration order is unspecified, so sections can appear in any order, while
         // entries within a section keep table order.
         Iterator iterFileSection = sectionMap.keySet().iterator();
         while(iterFileSection.hasNext())
         {
            String fileSection = (String)iterFileSection.next();
            ArrayList sectionEntries = (ArrayList)sectionMap.get(fileSection);
            Element sectionElem = doc.createElement(fileSection);
            Iterator iterSectionEntries = sectionEntries.iterator();
            while(iterSectionEntries.hasNext())
            {
               Element settingElem = (Element)iterSectionEntries.next();
               sectionElem.appendChild(settingElem);
            }
           settingRoot.appendChild(sectionElem); 
         }
   
         // add this only if it has entries
         if(settingRoot.getChildNodes().getLength() > 0)
            root.appendChild(settingRoot);
   }
   
   /**
    * With true, each ENUM or PORTLIST cell is set to the display entry whose file value is the
    * keep marker, and is left unchanged if there is none. With false, it is set to the entry whose
    * integer equals the parsed defvalue. In both modes, every other type is reset to its raw
    * default.
    */
   public void refreshData(boolean bResetToKeepUser)
   {
      for(int i = 0; i < settings.size(); i++)
      {
         Setting setting = (Setting)settings.elementAt(i);
   
         if(setting.type == TYPE_ENUM || setting.type == TYPE_PORTLIST)
         {
            // The loop does not stop at a match, so if several entries qualify, the last one
            // enumerated ends in the cell.
            for(Enumeration e = setting.enumDisplayValues.keys(); e.hasMoreElements();)
            {
               String entry = (String)e.nextElement();
               Integer entryVal = (Integer)(setting.enumDisplayValues.get(entry));
               
               if(bResetToKeepUser)
               {
                  String fileValue = setting.getFileValueStringFromValue(entryVal);
                  if(fileValue != null && fileValue.equals(SCFA_INTERNAL_KEEP_USER_SELECTION))
                     this.setValueAt(entry, i, 1);
               }
               else
               {
                  // A non-numeric default, such as an empty defvalue, is ignored and leaves the
                  // cell as it was.
                  try
                  {
                     if(entryVal.intValue() ==
                        Integer.parseInt((String)setting.defaultValue))
                     {
                        this.setValueAt(entry, i, 1);
                     }   
                  }
                  catch(NumberFormatException ex)
                  {
                  }
               }
            }
         }
         else
         {
            // other settings are reset to their default value
            this.setValueAt(setting.defaultValue, i, 1);
         }
      }
   }
   
   /**
    * Copies in reverse: {a, b, c} gives [c, b, a]. A null or empty array gives an empty vector.
    */
   static Vector vectorFromArray(Object array[])
   {
      Vector v;
      if(array != null && array.length > 0)
      {
         v = new Vector(array.length);
         // loop backwards, so the elements end up in reverse order
         for(int i = array.length - 1; i >= 0; i--)
            v.addElement(array[i]);
      }
      else
         v = new Vector(0);
      return v;
   }
   
   /**
    * Returns -1 for an unknown name. It needs addSettings to have run, since the lookup table is
    * null before that.
    */
   public int getSettingRow(String settingName)
   {
      Integer i = (Integer)settingRowLookupTable.get(settingName);
      if(i == null)
         return -1;
      else
         return i.intValue();
   }
   
   
   public void addSettings(Vector newSettings)
   {
      /// create the model table
      // first column is for the string, second column is for the 
      // user-specified value
      
      settings = newSettings;
      
      Object dataList[][] = new Object[settings.size()][2];
      
      settingRowLookupTable = new Hashtable();
      
      for(int i = 0; i < settings.size(); i++)
      {
         Setting setting = (Setting)settings.elementAt(i);
         dataList[i][0] = setting.displayName;
         // Starts with the raw default; only ENUM rows are converted to a display string below, so
         // PORTLIST rows show their defvalue text as is.
         dataList[i][1] = setting.defaultValue;
         
         settingRowLookupTable.put(setting.name, new Integer(i));

         // Example: defvalue "2" with entries Low=1 and High=2 puts "High" in the cell. A default
         // that matches no entry, or is not numeric, stays as the raw string.
         if(setting.type == TYPE_ENUM)
         {
            // show the display string of the default value
            for(Enumeration e = setting.enumDisplayValues.keys(); e.hasMoreElements();)
            {
               String entry = (String)e.nextElement();
               Integer entryVal = (Integer)(setting.enumDisplayValues.get(entry));
               try
               {
                  if(entryVal.intValue() ==
                     Integer.parseInt((String)setting.defaultValue))
                  {
                     dataList[i][1] = entry;
                  }
               }
               catch(NumberFormatException ex)
               {
               }
            }
         }
      }
      // Rows are written before the extended data and the cell attributes below are attached to
      // them.
      setDataVector(dataList, columnNames);
      
      // Row i gets settings element i, which getExtendedRowData hands back later.
      for(int i = 0; i < settings.size(); i++)
         attributiveCellTableModel.setExtendedRowData(i, settings.elementAt(i));
       
      setupSeparatorSpanColorFont(settings);
   }
   
   
   /**
    * For each separator row, both columns are merged into one cell, given a light gray background
    * and set in the bundle font.
    */
   private void setupSeparatorSpanColorFont(Vector settings)
   {
      // The same attribute object is cast to three interfaces, so the delegate's attribute must
      // implement all of them or a ClassCastException follows.
      CellSpan cellSpan = (CellSpan)getCellAttribute();
      ColoredCell coloredCell = (ColoredCell)getCellAttribute();
      CellFont cellFont = (CellFont)getCellAttribute();
      int[] columns = new int[]{ 0, 1 };
      // Passed as the fallback when the bundle yields no font for the base key.
      Font defaultFont = new Font("SansSerif", Font.BOLD, 12);
      Font font = resBundle.getFont(resBaseKey, defaultFont); 
      for(int row = 0; row < settings.size(); row++)
      {
         Setting setting = (Setting)settings.elementAt(row);
         if(setting.type == TYPE_SEPARATOR)
         {
            int[] rows = new int[]{ row };
            // Merges columns 0 and 1 of the row so the separator spans the whole width.
            cellSpan.combine(rows, columns);
            coloredCell.setBackground(Color.lightGray, rows, columns);
            cellFont.setFont(font, rows, columns);
         }
      }
   }
   
   public void setColReadOnly(int col)
   {
      attributiveCellTableModel.setColReadOnly(col);
   }
   
   /**
    * Replaces the delegate's rows and column names; addSettings uses this overload.
    */
   public void setDataVector(Object[][] data, Object[] columnNames)
   {
      attributiveCellTableModel.setDataVector(data, columnNames);
   }
   
   public void setDataVector(Vector data, Vector columnNames)
   {
      attributiveCellTableModel.setDataVector(data, columnNames);
   }
   
   public Vector getDataVector()
   {
      return attributiveCellTableModel.getDataVector();
   }
   
   public CellAttribute getCellAttribute()
   {
      return attributiveCellTableModel.getCellAttribute();
   }
   
   public void setCellAttribute(CellAttribute newCellAtt) 
   { 
      attributiveCellTableModel.setCellAttribute(newCellAtt);
   }
   
   /**
    * Counts and values come from the delegate's data, not from settings.
    */
   public int getRowCount()
   {
      return attributiveCellTableModel.getRowCount();
   }
   
   public int getColumnCount()
   {
      return attributiveCellTableModel.getColumnCount();
   }
   
   public Object getValueAt(int row, int column)
   {
      return attributiveCellTableModel.getValueAt(row, column);
   }
   
   public String getColumnName(int column)
   {
      return attributiveCellTableModel.getColumnName(column);
   }
   
   public int findColumn(String columnName)
   {
      return attributiveCellTableModel.findColumn(columnName);
   }
   
   public Class getColumnClass(int columnIndex)
   {
      return attributiveCellTableModel.getColumnClass(columnIndex);
   }
   
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      return attributiveCellTableModel.isCellEditable(rowIndex, columnIndex);
   }
   
   /**
    * refreshData writes through here, so its changes reach the delegate's data.
    */
   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
      attributiveCellTableModel.setValueAt(aValue, rowIndex, columnIndex);
   }
   
   /**
    * Listeners are held by the delegate, and the fire methods below notify those listeners.
    */
   public void addTableModelListener(TableModelListener l)
   {
      attributiveCellTableModel.addTableModelListener(l);
   }
   
   public void removeTableModelListener(TableModelListener l)
   {
      attributiveCellTableModel.removeTableModelListener(l);
   }
   
   public void fireTableDataChanged()
   {
      attributiveCellTableModel.fireTableDataChanged();
   }
   
   public void fireTableStructureChanged()
   {
      attributiveCellTableModel.fireTableStructureChanged();
   }
   
   public void fireTableRowsInserted(int firstRow, int lastRow)
   {
      attributiveCellTableModel.fireTableRowsInserted(firstRow, lastRow);
   }
   
   public void fireTableRowsUpdated(int firstRow, int lastRow)
   {
      attributiveCellTableModel.fireTableRowsUpdated(firstRow, lastRow);
   }
   
   public void fireTableRowsDeleted(int firstRow, int lastRow)
   {
      attributiveCellTableModel.fireTableRowsDeleted(firstRow, lastRow);
   }
   
   public void fireTableCellUpdated(int row, int column)
   {
      attributiveCellTableModel.fireTableCellUpdated(row, column);
   }
   
   public void fireTableChanged(TableModelEvent e)
   {
      attributiveCellTableModel.fireTableChanged(e);
   }
   
   public EventListener[] getListeners(Class listenerType)
   {
      return attributiveCellTableModel.getListeners(listenerType);
   }
   
   /** translate '\' + 'n' sequences to newline characters */
   private static String translateNewLine(String in)
   {
      // Each pass replaces the first backslash-n pair with one newline, so "a\nb" written
      // literally in the attribute becomes two lines. The inserted newline cannot form a new pair,
      // so the loop ends. A null argument throws NullPointerException.
      String out = in;
      int nlPos = out.indexOf("\\n");
      while(nlPos != -1)
      {  
         String ending = out.substring(nlPos + 2);
         out = out.substring(0, nlPos) + "\n" + ending;
         nlPos = out.indexOf("\\n");
      }
      return out;
   }
   
   private ResourceBundleHelper resBundle = 
      ResourceBundleHelper.getInstance();
   /**
    * Base key for the separator font lookup in setupSeparatorSpanColorFont.
    */
   private static final String resBaseKey = "ClientSettingsTable";
   
}
