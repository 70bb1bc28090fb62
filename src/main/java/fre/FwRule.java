/*
 * Holds one network filtering rule and converts it to and from a DOM element tree. A rule has an
 * action, protocol, direction, logging flags, local and remote address lists, port data and ICMP
 * command codes. `load` walks the child elements of a rule element and fills these fields and the
 * inherited settings. For ICMP rules, the command codes arrive as port data; `load` moves them
 * into the ICMP command fields. `write` copies them back into port data on one side, emits the
 * elements, and then resets both sides' service types to any. Which ICMP accessors may be called
 * depends on `icmpCmdType`, so `setIcmpCmdType` must come before the list or range setters.
 */
package fre;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Each ICMP accessor and setter checks `icmpCmdType` first and throws `InternalError` when the
 * current kind does not match.
 */
class FwRule extends RuleBase {

    // ICMP Command Types
    public static final int ICMPCMDTYPE_ANY = 23,
                   ICMPCMDTYPE_LIST = 24,
                   ICMPCMDTYPE_RANGE = 25;


    public FwRule() {
    }


    public boolean isInUse() {
        return inUse;
    }

    public String getSummaryKey() {
        return summaryKey;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public String getDetailsKey() {
        return detailsKey;
    }

    /**
     * Replaces the whole inherited bit mask; `load` rebuilds the same field from the
     * comma-separated Logging tokens.
     */
    public void setLogging(int logging) {
        this.logging = logging;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    public void setSummaryKey(String strSummaryKey) {
        this.summaryKey = strSummaryKey;
    }

    public void setLookupKey(String strLookupKey) {
        this.lookupKey = strLookupKey;
    }

    public void setDetailsKey(String strDetailsKey) {
        this.detailsKey = strDetailsKey;
    }

    // Location 1 is the local side, anything else the remote side.
    public void addIpAddress(int location, IpAddressBase newAddr) {
        // Each side's vector is created on its first add, so a side that never received an address
        // stays null rather than empty.
        if (location == ADDR_LOCAL) {
            if (localIpAddresses == null)
                localIpAddresses = new Vector();
            localIpAddresses.add(newAddr);
        }
        else {
            if (remoteIpAddresses == null)
                remoteIpAddresses = new Vector();
            remoteIpAddresses.add(newAddr);
        }
    }

    /**
     * A side whose vector was never created counts as zero addresses.
     */
    public int getIpAddressesSize(int location) {
        if (location == ADDR_LOCAL)
            return localIpAddresses == null ? 0 : localIpAddresses.size();
        else
            return remoteIpAddresses == null ? 0 : remoteIpAddresses.size();
    }

    /**
     * Returns null, not an empty enumeration, for a side with no vector, so callers such as
     * `writeAddresses` must test for null before iterating.
     */
    public Enumeration getIpAddressesElements(int location) {
        if (location == ADDR_LOCAL)
            return localIpAddresses == null ? null : localIpAddresses.elements();
        else
            return remoteIpAddresses == null ? null : remoteIpAddresses.elements();
    }

    /**
     * Clearing keeps the vector, so afterwards the size is 0 and `getIpAddressesElements` returns
     * an empty enumeration instead of null.
     */
    public void clearIpAddresses(int location) {
        if (location == ADDR_LOCAL) {
            if (localIpAddresses != null)
                localIpAddresses.clear();
        }
        else {
            if (remoteIpAddresses != null)
                remoteIpAddresses.clear();
        }
    }

    public int getIcmpCmdType() {
        return icmpCmdType;
    }

    /**
     * Valid only after `setIcmpCmdType(ICMPCMDTYPE_RANGE)`; in any other state this throws rather
     * than returning the leftover bound.
     */
    public int getIcmpCmdRangeFirst() {
        if (this.icmpCmdType != ICMPCMDTYPE_RANGE)
            throw new InternalError("Called on a non-Ranged IcmpCmd.");
        return icmpCmdRangeFirst;
    }

    public int getIcmpCmdRangeLast() {
        if (this.icmpCmdType != ICMPCMDTYPE_RANGE)
            throw new InternalError("Called on a non-Ranged IcmpCmd.");
        return icmpCmdRangeLast;
    }

    public int getIcmpCmdListSize() {
        if (this.icmpCmdType != ICMPCMDTYPE_LIST)
            throw new InternalError("Called on a non-List IcmpCmd.");
        return icmpCmdList.size();
    }

    /**
     * Returns the live vector itself; `write` hands it straight to `addService`, so changes made
     * through it affect this rule.
     */
    protected Vector getIcmpCmdList() {
        if (this.icmpCmdType != ICMPCMDTYPE_LIST)
            throw new InternalError("Called on a non-List IcmpCmd.");
        return icmpCmdList;
    }

    public Enumeration getIcmpCmdListElements() {
        if (this.icmpCmdType != ICMPCMDTYPE_LIST)
            throw new InternalError("Called on a non-List IcmpCmd.");
        return icmpCmdList.elements();
    }

    /**
     * The type must already be RANGE, and `setIcmpCmdType(RANGE)` zeroes both bounds, so the order
     * is type first, then range. No check that `first` is not greater than `last`.
     */
    public void setIcmpCmdRange(int first, int last) {
        if (this.icmpCmdType != ICMPCMDTYPE_RANGE)
            throw new InternalError("Called on a non-RANGE IcmpCmd.");
        this.icmpCmdRangeFirst = first;
        this.icmpCmdRangeLast = last;
    }

    public void setIcmpCmdType(int type) {
        // Whether the type is unchanged must be captured before the field is overwritten, because
        // the LIST case uses it to decide between clearing and allocating.
        boolean bSameType = (this.icmpCmdType == type);
        this.icmpCmdType = type;
        switch (type) {
          case ICMPCMDTYPE_ANY:
            icmpCmdRangeFirst = 0;
            icmpCmdRangeLast = 0;
            icmpCmdList = null;
            break;

          // LIST to LIST empties the existing vector in place; switching to LIST from ANY or RANGE
          // allocates a new one. Either way the list starts empty.
          case ICMPCMDTYPE_LIST:
            if (bSameType)
                icmpCmdList.clear();
            else
                icmpCmdList = new Vector();
            break;

          // RANGE resets both bounds but leaves `icmpCmdList` as it was; the type checks keep the
          // list out of reach while the type is RANGE.
          case ICMPCMDTYPE_RANGE:
            icmpCmdRangeFirst = 0;
            icmpCmdRangeLast = 0;
            break;

          default:
            throw new InternalError("Unknown ICMPCMDTYPE.");
        }

    }

    /**
     * Empties the command list but keeps the LIST type and the vector, so codes can be added again
     * at once.
     */
    public void clearIcmpCmds() {
        if (this.icmpCmdType != ICMPCMDTYPE_LIST)
            throw new InternalError("Called on a non-LIST IcmpCmd.");
        icmpCmdList.clear();
    }

    public void addIcmpCmd(int command) {
        if (this.icmpCmdType != ICMPCMDTYPE_LIST)
            throw new InternalError("Called on a non-LIST IcmpCmd.");
        // Codes are boxed as `Integer`; `write` later passes this list into the service data,
        // where `writePortsOrPortRange` casts each entry to `Integer`.
        icmpCmdList.add(new Integer(command));
    }

    /**
     * Appends after any existing codes and copies only the element references, so the caller's
     * vector is not kept; its entries must be `Integer` for the later cast in
     * `writePortsOrPortRange`.
     */
    public void addIcmpCmd(Vector commands) {
        if (this.icmpCmdType != ICMPCMDTYPE_LIST)
            throw new InternalError("Called on a non-LIST IcmpCmd.");
        for (int xx = 0; xx < commands.size(); xx++)
            icmpCmdList.add(commands.get(xx));
    }


    /**
     * Only direct element children are examined, and names it does not know are skipped;
     * `Priority`, which `write` emits, is one of them. Scalar fields take the last occurrence,
     * while ports and addresses accumulate. ICMP conversion and the threshold default run only
     * after all children are read.
     */
    public void load(Element ruleElem) throws IllegalXmlData {
        String value;

        for (Node child = ruleElem.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            Element childElem = (Element) child;
            value = null;
            // The value is the node value of the first child only, and an element with no children
            // yields null.
            if (childElem.getFirstChild() != null)
                value = childElem.getFirstChild().getNodeValue();

            if (childElem.getNodeName().equals("Description")) {
                setDescription(value);
            }


            else if (childElem.getNodeName().equals("LookupKey")) {
                this.lookupKey = value;
            }

            else if (childElem.getNodeName().equals("SummaryKey")) {
                this.summaryKey = value;
            }

            else if (childElem.getNodeName().equals("DetailsKey")) {
                this.detailsKey = value;
            }

            else if (childElem.getNodeName().equals("InUse")) {
                // Only the exact text "enabled" gives true; "disabled", "Enabled" or any other
                // text gives false.
                this.inUse = (value.equals("enabled") ? true : false);
            }

            else if (childElem.getNodeName().equals("Action")) {
                // This is the inverse of the Action mapping in `write`; any other text raises
                // `IllegalXmlData`, which stops the load midway.
                if (value.equals("permit"))
                    setAction(RULE_ALLOW);
                else if (value.equals("block"))
                    setAction(RULE_REJECT);
                else if (value.equals("monitor"))
                {
                    setAction(RULE_MONITOR);
                }else
                    throw new IllegalXmlData("Illegal Action Value = " +
                                                             value);
            }

            else if (childElem.getNodeName().equals("Protocol")) {
                // "tcp-udp" is stored as `IPPROTO_IP`, and `write` maps `IPPROTO_IP` back to
                // "tcp-udp".
                if (value.equals("tcp"))
                    setProtocol(Protocols.IPPROTO_TCP);
                else if (value.equals("udp"))
                    setProtocol(Protocols.IPPROTO_UDP);
                else if (value.equals("icmp"))
                    setProtocol(Protocols.IPPROTO_ICMP);
                else if (value.equals("tcp-udp"))
                    setProtocol(Protocols.IPPROTO_IP);
                else
                    throw new IllegalXmlData("Illegal Protocol Value = " +
                                                             value);
            }

            else if (childElem.getNodeName().equals("Direction")) {
                if (value.equals("in"))
                    setDirection(INBOUND_DIRECTION);
                else if (value.equals("out"))
                    setDirection(OUTBOUND_DIRECTION);
                else if (value.equals("in-out"))
                    setDirection(EITHER_DIRECTION);
                else
                    throw new IllegalXmlData("Illegal Direction Value = " +
                                                             value);
            }

            else if (childElem.getNodeName().equals("Logging")) {
                // The mask starts from zero and each recognised comma-separated token ORs in one
                // flag. For example, "logging,dialog" gives LOG_ENABLED OR LOG_DIALOG. Unknown
                // tokens, including the "none" that `write` emits for zero, add nothing, so "none"
                // reads back as 0. Tokens are not trimmed, so " dialog" does not match.
                logging = 0;
                StringTokenizer tok = new StringTokenizer(value, ",");
                while (tok.hasMoreTokens()) {
                    String strLogElem = tok.nextToken();
                    if (strLogElem.equals("logging"))
                        logging |= LOG_ENABLED;
                    else if (strLogElem.equals("dashboard"))
                        logging |= LOG_DASHBOARD;
                    else if (strLogElem.equals("dialog"))
                        logging |= LOG_DIALOG;
                    else if (strLogElem.equals("alerttracker"))
                        logging |= LOG_ALERT_TRACKER;
                }
            }

            else if (childElem.getNodeName().equals("LogThreshold")) {
                // `parseInt` throws `NumberFormatException` on non-numeric text; a parsed 0 is
                // replaced by 1 at the end of `load`.
                loggingThreshold = Integer.parseInt(value);
            }

            else if (childElem.getNodeName().equals("CategoryReference")) {
                category = Integer.parseInt(value);
            }

            else if (childElem.getNodeName().equals("RemotePorts")) {
                // Ports go into the inherited service data for that side; for ICMP rules they are
                // moved into the command fields after the loop.
                loadPortsOrPortRange(childElem, ADDR_REMOTE);
            }

            else if (childElem.getNodeName().equals("LocalPorts")) {
                loadPortsOrPortRange(childElem, ADDR_LOCAL);
            }

            else if (childElem.getNodeName().equals("RemoteAddresses")) {
                // Addresses are appended, so repeated RemoteAddresses elements add to the same
                // list.
                loadAddresses(childElem, ADDR_REMOTE);
            }

            else if (childElem.getNodeName().equals("LocalAddresses")) {
                loadAddresses(childElem, ADDR_LOCAL);
            }
        }

        // For ICMP, the command codes were read as ports. If the remote side has any port data, it
        // is used and the local side is reset to any; otherwise the local side is used. The chosen
        // side is then reset as well, so both service types end as any. For example, RemotePorts
        // holding Port 0 and Port 8 becomes an ICMP LIST of [0, 8].
        if (getProtocol() == Protocols.IPPROTO_ICMP) {
            // First, check to make sure we know which is the destination of
            //   the rule.
            int location = ADDR_LOCAL;
            if (getServiceType(ADDR_REMOTE) != SERVICETYPE_ANY) {
                location = ADDR_REMOTE;
                setServiceType(ADDR_LOCAL, SERVICETYPE_ANY);
            }

            switch (getServiceType(location)) {
              case SERVICETYPE_ANY:
                setIcmpCmdType(ICMPCMDTYPE_ANY);
                break;
              case SERVICETYPE_LIST:
                // The vector is fetched while the service type is still LIST; `addIcmpCmd` then
                // copies its elements into the command list.
                Vector ports = getServiceList(location);
                setServiceType(location, SERVICETYPE_ANY);
                setIcmpCmdType(ICMPCMDTYPE_LIST);
                addIcmpCmd(ports);
                break;
              case SERVICETYPE_RANGE:
                // Both bounds are read before the service type is reset. The ICMP type is set to
                // RANGE before `setIcmpCmdRange`, because that setter requires RANGE and
                // `setIcmpCmdType` zeroes the bounds.
                int first = getServiceRangeFirst(location);
                int last = getServiceRangeLast(location);
                setServiceType(location, SERVICETYPE_ANY);
                setIcmpCmdType(ICMPCMDTYPE_RANGE);
                setIcmpCmdRange(first, last);
                break;
              default:
                throw new InternalError("Unknown SERVICETYPE.");
            }
        }

        // A missing or zero threshold becomes 1, so a loaded rule never has a threshold of 0.
        if (loggingThreshold == 0)
            loggingThreshold = 1;
    }

    /**
     * `type` records the first kind seen inside this element, and `setServiceType` is called only
     * on that first sighting. A Port after a PortRange, or the reverse, raises `IllegalXmlData`.
     * Several PortRange children each overwrite the range, so the last one wins. An element with
     * no Port or PortRange children leaves the service type untouched.
     */
    private void loadPortsOrPortRange(Element portsElem, int location) throws IllegalXmlData {
        String value;
        int type = SERVICETYPE_ANY;
        for (Node child = portsElem.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            Element childElem = (Element) child;
            value = null;
            if (childElem.getFirstChild() != null)
                value = childElem.getFirstChild().getNodeValue();

            if (childElem.getNodeName().equals("Port")) {
                if (type == SERVICETYPE_ANY) {
                    type = SERVICETYPE_LIST;
                    setServiceType(location, type);
                }
                else if (type != SERVICETYPE_LIST)
                    throw new IllegalXmlData("Attempt to mix port list and port range data.");
                addService(location, Integer.parseInt(value));
            }
            else if (childElem.getNodeName().equals("PortRange")) {
                if (type == SERVICETYPE_ANY) {
                    type = SERVICETYPE_RANGE;
                    setServiceType(location, type);
                }
                else if (type != SERVICETYPE_RANGE)
                    throw new IllegalXmlData("Attempt to mix port list and port range data.");
                // "1000:2000" gives first 1000 and last 2000. Text without a colon makes the
                // second `nextToken` throw `NoSuchElementException`.
                StringTokenizer tok = new StringTokenizer(value, ":");
                setServiceRange(location, Integer.parseInt(tok.nextToken()),
                                        Integer.parseInt(tok.nextToken()));
            }

        }
    }

    /**
     * Each recognised child adds one address object to the chosen side; child names it does not
     * recognise are ignored. AddressRange text is "first:last" and MaskedAddress text is
     * "address:mask", split on the colon.
     */
    private void loadAddresses(Element addrsElem, int location) {
        String value;
        for (Node child = addrsElem.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != Node.ELEMENT_NODE) continue;
            Element childElem = (Element) child;
            value = null;
            if (childElem.getFirstChild() != null)
                value = childElem.getFirstChild().getNodeValue();

            if (childElem.getNodeName().equals("Address")) {
                addIpAddress(location, new IpAddress(value));
            }
            else if (childElem.getNodeName().equals("AddressRange")) {
                StringTokenizer tok = new StringTokenizer(value, ":");
                addIpAddress(location, new IpAddressRange(tok.nextToken(),
                                                          tok.nextToken()));
            }
            else if (childElem.getNodeName().equals("MaskedAddress")) {
                StringTokenizer tok = new StringTokenizer(value, ":");
                addIpAddress(location, new IpMaskedAddress(tok.nextToken(),
                                                           tok.nextToken()));
            }
            else if (childElem.getNodeName().equals("NamedAddress")) {
                addIpAddress(location, new IpDomainName(value));
            }
        }
    }

    public void write(Document doc, Element parent) {
        // For ICMP, the side receiving the command codes depends on the direction, not on where
        // they were loaded: inbound uses the local side, and outbound or either uses the remote
        // side. A rule loaded from RemotePorts with direction "in" is therefore written back as
        // LocalPorts.
        if (getProtocol() == Protocols.IPPROTO_ICMP) {
            int location = ADDR_REMOTE;
            if (getDirection() == INBOUND_DIRECTION)
                location = ADDR_LOCAL;

            switch (getIcmpCmdType()) {
              case ICMPCMDTYPE_ANY:
                setServiceType(location, SERVICETYPE_ANY);
                break;
              case ICMPCMDTYPE_LIST:
                Vector cmds = getIcmpCmdList();
                setServiceType(location, SERVICETYPE_LIST);
                // `addService` receives the live command list; the service data is discarded again
                // in the finally block.
                addService(location, cmds);
                break;
              case ICMPCMDTYPE_RANGE:
                int first = getIcmpCmdRangeFirst();
                int last = getIcmpCmdRangeLast();
                setServiceType(location, SERVICETYPE_RANGE);
                setServiceRange(location, first, last);
                break;
              default:
                throw new InternalError("Unknown ICMPCMDTYPE.");
            }
        }

        // The finally block undoes the temporary ICMP service data even when an illegal action,
        // protocol or direction throws `InternalError` partway through.
        try {
            String value = null;
            Element elem = doc.createElement("Description");
            elem.appendChild(doc.createTextNode(description));
            parent.appendChild(elem);

            // A null or empty key still produces an empty element instead of omitting it; `load`
            // then reads that element back as null.
            elem = doc.createElement("LookupKey");
            if ((lookupKey != null) && (lookupKey.length() > 0))
                elem.appendChild(doc.createTextNode(lookupKey));
            parent.appendChild(elem);

            elem = doc.createElement("SummaryKey");
            if ((summaryKey != null) && (summaryKey.length() > 0))
                elem.appendChild(doc.createTextNode(summaryKey));
            parent.appendChild(elem);

            elem = doc.createElement("DetailsKey");
            if ((detailsKey != null) && (detailsKey.length() > 0))
                elem.appendChild(doc.createTextNode(detailsKey));
            parent.appendChild(elem);

            elem = doc.createElement("InUse");
            elem.appendChild(doc.createTextNode((inUse ? "enabled" : "disabled")));
            parent.appendChild(elem);

            // Mirrors the Action parsing in `load`; an action outside the three known values
            // throws, naming the rule by its description.
            elem = doc.createElement("Action");
            if (getAction() == RULE_REJECT)
                value = "block";
            else if (getAction() == RULE_ALLOW)
                value = "permit";
            else if (getAction() == RULE_MONITOR)
                value = "monitor";
            else
                throw new InternalError("Illegal Action value (" +
                                        getAction() + ") for rule \"" +
                                        description + "\".");
            elem.appendChild(doc.createTextNode(value));
            parent.appendChild(elem);

            elem = doc.createElement("Protocol");
            if (getProtocol() == Protocols.IPPROTO_IP)
                value = "tcp-udp";
            else if (getProtocol() == Protocols.IPPROTO_ICMP)
                value = "icmp";
            else if (getProtocol() == Protocols.IPPROTO_TCP)
                value = "tcp";
            else if (getProtocol() == Protocols.IPPROTO_UDP)
                value = "udp";
            else
                throw new InternalError("Illegal Protocol value (" +
                                        getProtocol() + ") for rule \"" +
                                        description + "\".");
            elem.appendChild(doc.createTextNode(value));
            parent.appendChild(elem);

            elem = doc.createElement("Direction");
            if (getDirection() == INBOUND_DIRECTION)
                value = "in";
            else if (getDirection() == OUTBOUND_DIRECTION)
                value = "out";
            else if (getDirection() == EITHER_DIRECTION)
                value = "in-out";
            else
                throw new InternalError("Illegal Direction value (" +
                                        getDirection() + ") for rule \"" +
                                        description + "\".");
            elem.appendChild(doc.createTextNode(value));
            parent.appendChild(elem);

            // Zero is written as "none". Otherwise the flags are joined with commas in a fixed
            // order, so LOG_DASHBOARD OR LOG_ALERT_TRACKER becomes "dashboard,alerttracker". Other
            // bits are not written.
            elem = doc.createElement("Logging");
            if (getLogging() == 0)
                value = "none";
            else {
                String sep = "";
                value = "";
                if ((getLogging() & LOG_ENABLED) != 0) {
                    value += sep + "logging";
                    sep = ",";
                }
                if ((getLogging() & LOG_DASHBOARD) != 0) {
                    value += sep + "dashboard";
                    sep = ",";
                }
                if ((getLogging() & LOG_DIALOG) != 0) {
                    value += sep + "dialog";
                    sep = ",";
                }
                if ((getLogging() & LOG_ALERT_TRACKER) != 0) {
                    value += sep + "alerttracker";
                    sep = ",";
                }
            }
            elem.appendChild(doc.createTextNode(value));
            parent.appendChild(elem);

            elem = doc.createElement("LogThreshold");
            elem.appendChild(doc.createTextNode(Integer.toString(getLoggingThreshold())));
            parent.appendChild(elem);

            elem = doc.createElement("CategoryReference");
            elem.appendChild(doc.createTextNode(Integer.toString(getCategory())));
            parent.appendChild(elem);

            // Priority is always written as "0", and `load` does not read it.
            elem = doc.createElement("Priority");
            elem.appendChild(doc.createTextNode("0"));
            parent.appendChild(elem);

            // Each container is appended only if its helper added a child, so a side with service
            // type any or with no addresses produces no element at all.
            elem = doc.createElement("RemotePorts");
            if (writePortsOrPortRange(doc, elem, ADDR_REMOTE))
                parent.appendChild(elem);

            elem = doc.createElement("LocalPorts");
            if (writePortsOrPortRange(doc, elem, ADDR_LOCAL))
                parent.appendChild(elem);

            elem = doc.createElement("RemoteAddresses");
            if (writeAddresses(doc, elem, ADDR_REMOTE))
                parent.appendChild(elem);

            elem = doc.createElement("LocalAddresses");
            if (writeAddresses(doc, elem, ADDR_LOCAL))
                parent.appendChild(elem);
        }
        finally {
            // Both sides are reset, which returns an ICMP rule to the all-any service state that
            // `load` leaves behind.
            if (getProtocol() == Protocols.IPPROTO_ICMP) {
                setServiceType(ADDR_LOCAL, SERVICETYPE_ANY);
                setServiceType(ADDR_REMOTE, SERVICETYPE_ANY);
            }
        }
    }

    /**
     * A LIST emits one Port per entry, casting each to `Integer`, and returns false if the list is
     * empty. A RANGE emits a single "first:last" PortRange. Type any emits nothing and returns
     * false, so the caller drops the empty container.
     */
    private boolean writePortsOrPortRange(Document doc, Element parent,
                                          int location) {
        boolean bAddedElems = false;
        if (getServiceType(location) == SERVICETYPE_LIST) {
            Enumeration serviceListElements = getServiceListElements(location);
            while (serviceListElements.hasMoreElements()) {
                Integer port = (Integer) serviceListElements.nextElement();
                Element elem = doc.createElement("Port");
                elem.appendChild(doc.createTextNode(port.toString()));
                parent.appendChild(elem);
                bAddedElems = true;
            }
        }
        else if (getServiceType(location) == SERVICETYPE_RANGE) {
            Element elem = doc.createElement("PortRange");
            String first = Integer.toString(getServiceRangeFirst(location));
            String last = Integer.toString(getServiceRangeLast(location));
            elem.appendChild(doc.createTextNode(first + ":" + last));
            parent.appendChild(elem);
            bAddedElems = true;
        }
        return bAddedElems;
    }

    /**
     * The same address vector is scanned four times, grouping the output as Address, then
     * AddressRange, then MaskedAddress, then NamedAddress. The written order can therefore differ
     * from the insertion order. Entries of any other `IpAddressBase` subclass are not written.
     */
    private boolean writeAddresses(Document doc, Element parent, int location) {
        boolean bAddedElems = false;
        Object objAddr;
        Element elem;
        Enumeration ipAddressesElements = getIpAddressesElements(location);
        while ((ipAddressesElements != null) &&
                ipAddressesElements.hasMoreElements()) {
            objAddr = ipAddressesElements.nextElement();
            if (objAddr instanceof IpAddress) {
                IpAddress addr = (IpAddress) objAddr;
                elem = doc.createElement("Address");
                elem.appendChild(doc.createTextNode(addr.toString()));
                parent.appendChild(elem);
                bAddedElems = true;
            }
        }
        // A fresh enumeration is needed for each pass because the previous one is exhausted.
        ipAddressesElements = getIpAddressesElements(location);
        while ((ipAddressesElements != null) &&
                ipAddressesElements.hasMoreElements()) {
            objAddr = ipAddressesElements.nextElement();
            if (objAddr instanceof IpAddressRange) {
                IpAddressRange range = (IpAddressRange) objAddr;
                elem = doc.createElement("AddressRange");
                String first = IpAddress.toString(range.getFirstAddress());
                String last = IpAddress.toString(range.getLastAddress());
                elem.appendChild(doc.createTextNode(first + ":" + last));
                parent.appendChild(elem);
                bAddedElems = true;
            }
        }
        ipAddressesElements = getIpAddressesElements(location);
        while ((ipAddressesElements != null) &&
                ipAddressesElements.hasMoreElements()) {
            objAddr = ipAddressesElements.nextElement();
            if (objAddr instanceof IpMaskedAddress) {
                IpMaskedAddress maskedAddr = (IpMaskedAddress) objAddr;
                elem = doc.createElement("MaskedAddress");
                String addr = IpAddress.toString(maskedAddr.getAddress());
                String mask = IpAddress.toString(maskedAddr.getMask());
                elem.appendChild(doc.createTextNode(addr + ":" + mask));
                parent.appendChild(elem);
                bAddedElems = true;
            }
        }
        ipAddressesElements = getIpAddressesElements(location);
        while ((ipAddressesElements != null) &&
                ipAddressesElements.hasMoreElements()) {
            objAddr = ipAddressesElements.nextElement();
            if (objAddr instanceof IpDomainName) {
                IpDomainName name = (IpDomainName) objAddr;
                elem = doc.createElement("NamedAddress");
                elem.appendChild(doc.createTextNode(name.get()));
                parent.appendChild(elem);
                bAddedElems = true;
            }
        }
        return bAddedElems;
    }

    public Object clone() {
        // Both address vectors are rebuilt with each entry cloned, and the ICMP command list is
        // copied, so editing the copy's addresses or commands leaves the original untouched.
        FwRule newRule = (FwRule) super.clone();
        //Dup the new strings
        if (lookupKey != null)
            newRule.lookupKey = new String(lookupKey);
        if (summaryKey != null)
            newRule.summaryKey = new String(summaryKey);
        if (detailsKey != null)
            newRule.detailsKey = new String(detailsKey);
        //Copy the addresses
        if (localIpAddresses != null) {
            newRule.localIpAddresses =
                                    new Vector(localIpAddresses.size());
            Enumeration enumeration =
                                    localIpAddresses.elements();
            while (enumeration.hasMoreElements())
                newRule.localIpAddresses.add(((IpAddressBase) enumeration.nextElement()).clone());
        }
        if (remoteIpAddresses != null) {
            newRule.remoteIpAddresses =
                                    new Vector(remoteIpAddresses.size());
            Enumeration enumeration = remoteIpAddresses.elements();
            while (enumeration.hasMoreElements())
                newRule.remoteIpAddresses.add(((IpAddressBase) enumeration.nextElement()).clone());
        }
        // The new vector holds the same `Integer` references, which cannot be changed, so later
        // adds or clears on either rule's list do not affect the other.
        if (icmpCmdList != null)
            newRule.icmpCmdList = new Vector(icmpCmdList);
        return newRule;
    }

    /**
     * Null by default; `write` emits an empty LookupKey element for it.
     */
    private String lookupKey;
    /**
     * Rules built in code start with "UserDefined" for both keys; `load` overwrites them, and an
     * empty element sets them to null.
     */
    private String summaryKey = "UserDefined";
    private String detailsKey = "UserDefined";
    protected Vector localIpAddresses;
    protected Vector remoteIpAddresses;

    /**
     * A new rule accepts any ICMP command; `icmpCmdList` stays null until the type is first set to
     * LIST.
     */
    private int icmpCmdType = ICMPCMDTYPE_ANY;
    private int icmpCmdRangeFirst;
    private int icmpCmdRangeLast;
    private Vector icmpCmdList;
    /**
     * A rule built in code starts in use; `load` sets this flag from the InUse text.
     */
    private boolean inUse = true;
}
