/*
 * Holds one application entry (description, file name, fingerprint, access kind and rule list) and
 * moves it between that state and an Application element of a DOM document. load reads the
 * description and hands ApplicationInfo to loadAppInfo, then loads AdminRules into the rule list;
 * write and writeAppInfo rebuild the same element layout. The inner AccessType keeps the access
 * kind and can derive it from the rule list through update, so it shares the rules field with its
 * enclosing object.
 */
package fre;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class FwApplication {


    public FwApplication() {
    }



    public String getDescription() {
        return description;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public AccessType getAccess() {
        return access;
    }




    public RuleList getRuleList() {
        return rules;
    }









    public void setDescription(String value) {
        // Longer text is cut to the first 109 characters, so a 120-character description keeps
        // characters 0 to 108; null is stored as is.
        if ((value != null) && (value.length() > nMaxNumDescriptionChars)) {
            description = value.substring(0, nMaxNumDescriptionChars);
        }
        else {
            description = value;
        }
    }

    public void setFileName(String newName) {
        fileName = newName;
    }

    public void setFingerprint(String newValue) {

        if (newValue == null) {
            fingerprint = null;
            return;
        }

        // 40 characters is 20 bytes written as two hex digits each, the form calcFileDigest
        // produces for a 20-byte digest.
        if (newValue.length() != 40) {
            throw new IllegalArgumentException("Invalid fingerprint length." +
                " Must be 40 characters long");
        }

        // Ensure that the fingerprint is a lower-case hexadecimal string
        // representation of a digest value.
        newValue = newValue.toLowerCase();
        // Input was lowered above, so "ABC..." is accepted and stored as "abc..."; any non-hex
        // character throws and leaves the old fingerprint in place.
        for (int xx=0; xx < newValue.length(); ++xx) {
            char chr = newValue.charAt(xx);
            boolean chrGood = ((chr >= 'a') && (chr <= 'f')) ||
                ((chr >= '0') && (chr <= '9'));
            if (!chrGood) {
                throw new IllegalArgumentException("Invalid fingerprint character '" +
                    chr  + "'.");
            }
        }
        fingerprint = newValue;
    }


    public void setAccess(AccessType newAccess) {
        access = newAccess;
    }


    public boolean load(Element appElem) throws IllegalXmlData {

        // Only element children count, so whitespace text and comments between them are skipped;
        // unknown element names are ignored.
        for (Node child = appElem.getFirstChild(); child != null; child = child.getNextSibling()) {

            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            Element childElem = (Element) child;

            String value=null;
            // value is the first child's node value, normally its text, and stays null for an
            // empty element.
            if (childElem.getFirstChild() != null) {
                value = childElem.getFirstChild().getNodeValue();
            }

            if (childElem.getNodeName().equals("ApplicationDescription")) {
                setDescription(value);
            }
            else if (childElem.getNodeName().equals("ApplicationInfo")) {
                loadAppInfo(childElem);
            }
        }

        // Determine whether the application has 'Administration Rules'
        int numAdminRules = rules.loadRulesFromNamedElem(appElem, "AdminRules",
            FwRule.class);
        // Returns true when AdminRules holds any rule, false when only ClientRules do, and true
        // when neither does; client rules are only counted, never loaded into rules.
        if (numAdminRules > 0) {
            // Administration Rules take the predominance ...
            return true;
        }



        // Determine whether the application has 'Client Rules'
        int numClientRules = RuleList.countRulesFromNamedElem(appElem,
            "ClientRules");

        if (numClientRules > 0) {
            // There are ClientRules, but no AdminRules ...
            return false;
        }

        // There are no rules ...
        return true;
    }


    public void loadAppInfo(Element appInfoElem) {

        for (Node child = appInfoElem.getFirstChild(); child != null; child = child.getNextSibling()) {

            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            Element childElem = (Element) child;

            String value = null;
            if (childElem.getFirstChild() != null) {
                value = childElem.getFirstChild().getNodeValue();
            }

            if (childElem.getNodeName().equals("ApplicationName")) {
                setFileName(value);
                continue;
            }

            if (childElem.getNodeName().equals("ApplicationFingerprint")) {
                // An invalid fingerprint throws IllegalArgumentException out of loadAppInfo and
                // load.
                setFingerprint(value);
                continue;
            }

            if (childElem.getNodeName().equals("ApplicationAccess")) {

                // "auto" is treated the same as "custom"; any other text leaves the access kind
                // unchanged.
                if (value.equals("auto")) {
                    access.setCustom();
                }
                else if (value.equals("permit")) {
                    access.setPermit();
                }
                else if (value.equals("block")) {
                    access.setBlock();
                }
                else if (value.equals("custom")) {
                    access.setCustom();
                }
                continue;
            }
        }
    }



    public void write(Document doc, Element parent) {
        Element appElem = doc.createElement("Application");
        Element elem;

        String value = null;
        elem = doc.createElement("ApplicationDescription");
        // A null description gives an empty ApplicationDescription element, which load reads back
        // as null.
        if (description != null) elem.appendChild(doc.createTextNode(description));
        appElem.appendChild(elem);

        elem = doc.createElement("ApplicationInfo");
        this.writeAppInfo(doc, elem);
        appElem.appendChild(elem);

        Element adminRulesElem = doc.createElement("AdminRules");
        Element clientRulesElem = doc.createElement("ClientRules");
        rules.write(doc, adminRulesElem);
        appElem.appendChild(adminRulesElem);
        // ClientRules is always written empty, so only the admin rules held in rules survive a
        // load and write.
        appElem.appendChild(clientRulesElem);

        parent.appendChild(appElem);
    }




    public void writeAppInfo(Document doc, Element parent) {

        Element elem = doc.createElement("ApplicationName");
        elem.appendChild(doc.createTextNode(this.getFileName()));
        parent.appendChild(elem);


        elem = doc.createElement("ApplicationFingerprint");
        elem.appendChild(doc.createTextNode(fingerprint));
        parent.appendChild(elem);


        elem = doc.createElement("ApplicationAccess");
        String value = null;
        // Maps the stored kind back to its XML word; "auto" is never written, so an entry loaded
        // as "auto" is saved as "custom".
        if (access.isPermit()) {
            value = "permit";
        }
        else if (access.isBlock()) {
            value = "block";
        }
        else if (access.isCustom()) {
            value = "custom";
        }
        else {
            throw new InternalError("Illegal ApplicationAccess value for Application \"" +
                this.description + "\".");
        }
        elem.appendChild(doc.createTextNode(value));
        parent.appendChild(elem);
    }




    /**
     * Codes held in AccessType.access; each kind maps to exactly one of them.
     */
    private static int ACCESSTYPE_PERMIT = 0;
    private static int ACCESSTYPE_BLOCK = 1;
    private static int ACCESSTYPE_CUSTOM = 2;


    /**
     * Non-static inner class, so each instance reads the rules of the FwApplication that created
     * it.
     */
    public class AccessType {

        public void setCustom() {
            access = ACCESSTYPE_CUSTOM;
        }
        public void setPermit() {
            access = ACCESSTYPE_PERMIT;
        }
        public void setBlock() {
            access = ACCESSTYPE_BLOCK;
        }


        public boolean isPermit() {
            return (access == ACCESSTYPE_PERMIT);
        }
        public boolean isBlock() {
            return (access == ACCESSTYPE_BLOCK);
        }
        public boolean isCustom() {
            return (access == ACCESSTYPE_CUSTOM);
        }


        /**
         * Sets Custom unless there is exactly one rule with no service types and no IP addresses
         * on either side, direction 3 and protocol 0; such a rule sets Block for action 1 and
         * Permit for action 2, and any other action leaves the kind unchanged.
         */
        public void update() {

            if (rules.size() == 0) {
                this.setCustom();
                return;
            }


            if (rules.size() > 1) {
                this.setCustom();
                return;
            }



            // Only one rule, so it may be more easily expressible by 'Block Application' or 'Allow Application'.
            // Attempt to do so ...


            // Retrieve the first (and only) rule
            FwRule rule = (FwRule) rules.elements().nextElement();

            if ((rule.getServiceType(1) == 0) &&
                (rule.getServiceType(2) == 0) &&
                (rule.getIpAddressesSize(1) == 0) &&
                (rule.getIpAddressesSize(2) == 0) &&
                (rule.getDirection() == 3) &&
                (rule.getProtocol() == 0)) {


                if (rule.getAction() == 1) {

                    //
                    // The application matches the conditions for a 'Block' Rule.
                    //
                    this.setBlock();
                }
                else if (rule.getAction() == 2) {

                    //
                    // The application matches the conditions for a 'Permit' Rule.
                    //
                    this.setPermit();
                }
            }
            else {
                this.setCustom();
            }
        }



        /**
         * Starts as custom, the same kind update picks for an empty rule list.
         */
        private int access = ACCESSTYPE_CUSTOM;
    }



    public static final int nMaxNumDescriptionChars = 109;
    private String description;

    /**
     * Filled by load from AdminRules and written back under AdminRules.
     */
    private RuleList rules = new RuleList();

    private String fileName;

    private String fingerprint;

    /**
     * Created with this object, so its update sees this object's rules.
     */
    private AccessType access = new AccessType();

}
