/*
 * Stores a tree of named keys and typed values in a DOM document: each key is a RegKey element
 * with a Name attribute, and each value is a RegValue element with Name and DataType attributes
 * and its data as text. The outer class holds a root key built on the document element and
 * forwards most IRegKey calls to it. RegKey resolves backslash-separated paths one segment at a
 * time, matching child names without regard to case through KeyEnumeration and ValueEnumeration.
 * These skip every sibling that is not an element of the wanted name. setValue encodes data as
 * text by type code (1 string, 3 comma-terminated hex bytes, 4 hex integer), and RegValue.getData
 * decodes it back. RegKey and RegValue only wrap elements, so separate wrappers of one element see
 * the same data.
 */
package fre;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// XMLReg -- RegKey class to use an XML document as the registry
public class XMLReg implements IRegKey {
    /**
     * rootKey wraps the document element found at construction; every forwarding method below
     * works through it.
     */
    Document doc = null;
    RegKey rootKey = null;

    // create a registry from an existing XML document
    public XMLReg(Document doc) {
        this.doc = doc;
        // A document with no root element gets one named My_Computer, so rootKey never wraps null.
        if (doc.getDocumentElement() == null) {
            Element e = doc.createElement("RegKey");
            e.setAttribute("Name", "My_Computer");
            doc.appendChild(e);
        }
        rootKey = new RegKey(doc.getDocumentElement());
    }

    // create an empty registry
    public XMLReg() throws ParserConfigurationException {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        doc = docBuilder.newDocument();
        Element e = doc.createElement("RegKey");
        e.setAttribute("Name", "My_Computer");
        doc.appendChild(e);
        rootKey = new RegKey(doc.getDocumentElement());
    }

    /**
     * Builds a new wrapper of the current document element instead of returning rootKey; both view
     * the same element while the document element stays the same.
     */
    public IRegKey getRoot() { return new RegKey(doc.getDocumentElement()); }

    public IRegKey createKey(String strKey) { return rootKey.createKey(strKey); }
    public void deleteKey(String strKey) { rootKey.deleteKey(strKey); }
    public IRegKey openKey(String strKey) { return rootKey.openKey(strKey); }    
    public void closeKey() { rootKey.closeKey(); }

    public Enumeration enumKeys() { return rootKey.enumKeys(); }

    public IRegValue setValue(
        String strValue, int type, Object data) {
        return rootKey.setValue(strValue, type, data); }
    public IRegValue queryValue(String strValue) { return rootKey.queryValue(strValue); }
    public Enumeration enumValues() { return rootKey.enumValues(); }
    public String getName() { return rootKey.getName(); }
    public void deleteValue(String strValue) { rootKey.deleteValue(strValue); }

    // RegKey -- a key in the registry
    class RegKey implements IRegKey {
        Element docElement;

        RegKey(Element docElement) {
            this.docElement = docElement;
        }

        public IRegKey createKey(String strKey) {

            RegKey parentKey = this;
            RegKey childKey = null;
            int i;

            // Each pass peels off the leading segment and creates or opens it under the current
            // parent. For example, "A\B\C" handles A, then B under A, and leaves "C" for the final
            // step below.
            while ((i = strKey.indexOf('\\')) >= 0) {
                String strParent = strKey.substring(0, i);
                strKey = strKey.substring(i + 1);
                parentKey = (RegKey) parentKey.createKey(strParent);
                if (parentKey == null)
                    return null;
            }

            // An existing child whose name matches ignoring case is returned as is, so a name is
            // not added twice under one parent.
            childKey = (RegKey) parentKey.openKey(strKey);
            if (childKey != null)
                return childKey;

            Element e = parentKey.docElement.getOwnerDocument().createElement("RegKey");
            e.setAttribute("Name", strKey);
            // The new key is appended as the parent's last child, after any existing keys and
            // values.
            parentKey.docElement.appendChild(e);

            return new RegKey(e);
        }

        public void deleteKey(String strKey) {
            RegKey parentKey = this;
            int i;
            // Unlike createKey, intermediate segments are only opened; if one is missing, the
            // method returns without changing anything.
            while ((i = strKey.indexOf('\\')) >= 0) {
                String strParent = strKey.substring(0, i);
                strKey = strKey.substring(i + 1);
                parentKey = (RegKey) parentKey.openKey(strParent);
                if (parentKey == null)
                    return;
            }

            Enumeration e = parentKey.enumKeys();
            while (e.hasMoreElements()) {
                RegKey key = (RegKey)e.nextElement();
                String strKeyName = key.getName();
                // Only the first matching child is removed, together with all the keys and values
                // nested inside it.
                if (strKeyName != null && strKeyName.equalsIgnoreCase(strKey)) {
                    parentKey.docElement.removeChild(key.docElement);
                    return;
                }
            }
        }

        public String getName() {
            return docElement.getAttribute("Name");
        }

        public IRegValue setValue(
            String strValue, int type, Object data) {

            RegValue value;
            Element e;

            // A value with the same name, ignoring case, reuses its element, so one name maps to
            // one element; the Name attribute is then rewritten with the caller's casing.
            if ((value = (RegValue)queryValue(strValue)) != null) {
                e = value.docElement;
            } else {
                e = docElement.getOwnerDocument().createElement("RegValue");
                docElement.appendChild(e);
                value = new RegValue(e);
            }

            e.setAttribute("Name", strValue);
            e.setAttribute("DataType", Integer.toString(type));

            // The old text is removed first so that appending the new text replaces the data
            // instead of adding to it.
            Node textNode = e.getFirstChild();
            if (textNode != null && textNode.getNodeType() == Node.TEXT_NODE) {
                e.removeChild(textNode);
            }

            switch (type) {
                // Integer.toHexString works on the byte widened to int. For example, bytes {1, -1}
                // become "1,ffffffff,".
                case 3: { // binary: comma-terminated hex bytes
                    String strData = "";
                    Vector v = (Vector) data;
                    for (int i = 0; i < v.size(); i++) {
                        strData += (Integer.toHexString(((Byte)v.elementAt(i)).byteValue()) + ",");
                    }
                    e.appendChild(docElement.getOwnerDocument().createTextNode(strData));
                }
                    break;

                case 4: { // dword: hex integer
                    int n;
                    try {
                        // Integer data is used directly. String data is parsed as decimal and then
                        // stored as hex, so "255" becomes "ff" and -1 becomes "ffffffff". A String
                        // that is not a number throws NumberFormatException.
                        n = ((Integer)data).intValue();
                    } catch (Exception err) {
                        // For data of any other class, null is returned after the Name and
                        // DataType attributes have been set and the old text removed.
                        if (!data.getClass().getName().equalsIgnoreCase("java.lang.String")) {
                            return null;
                        }
                        n = Integer.parseInt((String)data);
                    }

                    String strData = Integer.toHexString(n);
                    e.appendChild(docElement.getOwnerDocument().createTextNode(strData));
                }
                    break;

                case 1: { // string
                    e.appendChild(docElement.getOwnerDocument().createTextNode((String) data));
                }
                    break;
            }

            // For type codes other than 1, 3 and 4, no text is stored, and getData returns null
            // for them.
            return value;
        }

        public IRegValue queryValue(String strValue) {

            // Searches only this key's direct RegValue children, in document order; the first name
            // match wins.
            Enumeration e = enumValues();
            while (e.hasMoreElements()) {
                RegValue value = (RegValue)e.nextElement();
                String strValueName = value.docElement.getAttribute("Name");
                if (strValueName != null && strValueName.equalsIgnoreCase(strValue)) {
                    return value;
                }
            }
            return null;
        }

        public void deleteValue(String strValue) {

            Enumeration e = enumValues();
            while (e.hasMoreElements()) {
                RegValue value = (RegValue)e.nextElement();
                String strValueName = value.docElement.getAttribute("Name");
                if (strValueName != null && strValueName.equalsIgnoreCase(strValue)) {
                    // Only the first value whose name matches is removed, and the loop stops
                    // there.
                    docElement.removeChild(value.docElement);
                    break;
                }
            }
        }

        public IRegKey openKey(String strKey) {
            IRegKey parentKey = this;
            int i;
            // Each intermediate segment must already exist; for "A\B", A is opened, then B is
            // searched among A's children, and a missing A gives null.
            while ((i = strKey.indexOf('\\')) >= 0) {
                String strParent = strKey.substring(0, i);
                strKey = strKey.substring(i + 1);
                parentKey = parentKey.openKey(strParent);
                if (parentKey == null)
                    return null;
            }

            Enumeration e = parentKey.enumKeys();
            while (e.hasMoreElements()) {
                RegKey key = (RegKey)e.nextElement();
                String strKeyName = key.getName();
                if (strKeyName != null && strKeyName.equalsIgnoreCase(strKey)) {
                    return key;
                }
            }

            return null;
        }

        public void closeKey() {}

        public Enumeration enumKeys() {
            // Enumeration starts at the first child, so only direct children are seen, not deeper
            // descendants.
            return new KeyEnumeration(docElement.getFirstChild());
        }

        public Enumeration enumValues() {
            return new ValueEnumeration(docElement.getFirstChild());
        }
    }

    class RegValue implements IRegValue {
        Element docElement;

        RegValue(Element docElement) {
            this.docElement = docElement;
        }

        public int getType() {
            String strAttr = docElement.getAttribute("DataType");
            // By DOM rules, a missing DataType attribute reads as an empty string, and parseInt
            // then throws NumberFormatException.
            return Integer.parseInt(strAttr);
        }

        public Object getData() {

            // A value written with no text (another type, or an empty one read back) has no child.
            String strData = docElement.getFirstChild() == null ? "" : docElement.getFirstChild().getNodeValue();

            switch (getType()) {
                case 1: // string
                    return strData;

                case 4: { // dword: hex integer
                    try {
                        // Parsing as a long and then narrowing lets hex written for negative ints,
                        // such as "ffffffff", read back as -1; Integer.parseInt would reject that
                        // value as out of range.
                        return new Integer((int)Long.parseLong(strData, 16));
                    } catch (Exception e) {
                        System.out.println("IRegValue.getData -- couldn't parse integer value: "
                             + strData);
                        return null;
                    }
                }

                case 3: { // binary: comma-terminated hex bytes
                    int idx;
                    // Only text ending in a comma yields bytes. "1,ffffffff," gives [1, -1], any
                    // text after the last comma is dropped, and an empty string gives an empty
                    // Vector.
                    strData = strData.trim();
                    Vector v = new Vector();
                    while ((idx = strData.indexOf(',')) >= 0) {
                        String strByteValue = strData.substring(0, idx);
                        strData = strData.substring(idx + 1);
                        // bytes above 0x7f are written sign-extended, so parse wide and narrow
                        Byte b = Byte.valueOf((byte) Long.parseLong(strByteValue, 16));
                        v.add(b);
                    }
                    return v;
                }

                default:
                    return null;
            }
        }

        public String getName() {
            return docElement.getAttribute("Name");
        }
    }

    // KeyEnumeration -- enumerate keys of a RegKey
    class KeyEnumeration implements Enumeration {
        Node node;

        KeyEnumeration(Node node) {
            this.node = node;
            nextNode(node);
        }

        void nextNode(Node curNode) {
            node = curNode;
            // Text, comments and RegValue elements are skipped, so only elements named RegKey, in
            // any case, are returned.
            while (node != null && (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equalsIgnoreCase("RegKey"))) {
                node = node.getNextSibling();
            }
        }

        public boolean hasMoreElements() {
            return node != null;
        }

        public Object nextElement() {
            if (node == null)
                throw new NoSuchElementException();
            Element e = (Element)node;
            // The cursor moves to the next match before returning, so removing the returned
            // element afterwards, as deleteKey does, does not break the iteration.
            nextNode(node.getNextSibling());
            return new RegKey(e);
        }
    }

    //ValueEnumeration -- enumerate values in a RegKey
    protected class ValueEnumeration implements Enumeration {
        Node node;

        ValueEnumeration(Node node) {
            // nextNode sets node itself, starting from the given child.
            nextNode(node);
        }

        void nextNode(Node curNode) {
            node = curNode;
            // Mirrors KeyEnumeration but keeps only elements named RegValue, in any case.
            while (node != null && (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equalsIgnoreCase("RegValue"))) {
                node = node.getNextSibling();
            }
        }

        public boolean hasMoreElements() {
            return node != null;
        }

        public Object nextElement() {
            if (node == null)
                throw new NoSuchElementException();
            Element e = (Element)node;
            nextNode(node.getNextSibling());
            return new RegValue(e);
        }
    }
}
