package fre;

import java.util.Enumeration;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Firewall rule with an optional host name and local and remote addresses. Address and port
 * locations use 1 for local and 2 for remote, and any other value is rejected.
 */
class AleRule
         extends RuleBase {

    private IpAddress ipLocalAddress,
            ipRemoteAddress;
    private IpDomainName ipDomainName;

    public AleRule() {
    }

    /**
     * Sets the Ip address for the specifed type
     *
     * @param type 1 for the local address, 2 for the remote address
     * @param addr the IpAddress to set
     */
    public void setIpAddress(int type, IpAddress addr) {
        if (type == 2) {
            ipRemoteAddress = addr;
        } else if (type == 1) {
            ipLocalAddress = addr;
        } else {
            throw new java.lang.IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Gets the IpAddress of the indicated type
     *
     * @param type 1 for the local address, 2 for the remote address
     * @return IpAddress of the indicated type
     */
    public IpAddress getIpAddress(int type) {
        if (type == 2) {
            return ipRemoteAddress;
        } else if (type == 1) {
            return ipLocalAddress;
        } else {
            throw new java.lang.IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Sets the hostname
     *
     * @param value the hostname
     */
    public void setIpDomainName(IpDomainName value) {
        ipDomainName = value;

    }

    /**
     * Gets the hostname
     *
     */
    public IpDomainName getIpDomainName() {
        return ipDomainName;
    }

    /**
     * Reads an xml representation of a rule and converts it to an object
     *
     * @param ruleElem Rule element
     * @throws IllegalXmlData on unexpected xml data
     */
    public void load(Element ruleElem) throws IllegalXmlData {
        String value;

        // Get all names and values within this element
        //
        for (Node child = ruleElem.getFirstChild();
             child != null;
             child = child.getNextSibling()) {
            // Only element children are processed. Text and comment nodes between them, and
            // elements with unknown names, are skipped.
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                Element childElem = (Element)child;
                value = null;

                // Get field value
                //
                if (childElem.getFirstChild() != null) {
                    // Only the first child's text is taken as the field value. An element with no
                    // children leaves value null.
                    value = childElem.getFirstChild().getNodeValue();
                }

                // Process element
                //
                if (childElem.getNodeName().equals("RuleName")) {

                    // A name without a code page is always taken; one with a code page only
                    // while the rule has no name yet, so a name without one still replaces it.
                    //
                    if (childElem.getAttribute("CodePage") == null ||
                        childElem.getAttribute("CodePage").equals("") ||
                        description == null) {
                        setDescription(value);
                    }
                } else if (childElem.getNodeName().equals("Category")) {
                    // A non-numeric Category ends loading with a NumberFormatException rather than
                    // IllegalXmlData.
                    category = Integer.parseInt(value);
                } else if (childElem.getNodeName().equals("Priority")) {
                    // Priority
                    //
                    if (value.equals("Administrator")) {
                        priority = 6;
                    }
                } else if (childElem.getNodeName().equals("HostName")) {
                    // Hostname
                    //
                    ipDomainName = new IpDomainName();
                    ipDomainName.set(value);

                } else if (childElem.getNodeName().equals("Action")) {
                    // Action ( Reject/Block or Allow or Ignore or Monitor)
                    //
                    if (value.equals("ALLOW")) {
                        setAction(2);

                    } else if (value.equals("REJECT")) {
                        setAction(1);

                    } else if (value.equals("MONITOR")) {
                        setAction(3);

                    } else if (value.equals("IGNORE")) {
                        // IGNORE shares code 3 with MONITOR, so write() saves it back as MONITOR.
                        setAction(3);

                    } else {
                        // Unexpected Action value
                        //
                        throw new IllegalXmlData("Illegal Action Value = " +
                                                 value);
                    }
                } else if (childElem.getNodeName().equals("EventLogging")) {
                    // Logging
                    //
                    logging = 0; // set off by default
                    if (value.equals("1")) {
                        setLogging(1);
                    }
                } else if (childElem.getNodeName().equals("Protocol")) {
                    // Protocol
                    //
                    if (value.equals("TCP")) {
                        setProtocol(6);
                    } else if (value.equals("UDP")) {
                        setProtocol(17);
                    } else if (value.equals("ICMP")) {
                        setProtocol(1);
                    } else if (value.equals("IP")) {
                        setProtocol(0);
                    } else {
                        throw new IllegalXmlData("Illegal Protocol Value = " +
                                                 value);
                    }
                } else if (childElem.getNodeName().equals("Direction")) {
                    // Direction
                    //
                    if (value.equals("INBOUND")) {
                        setDirection(2);
                    } else if (value.equals("OUTBOUND")) {
                        setDirection(1);
                    } else if (value.equals("EITHER")) {
                        setDirection(3);
                    } else {
                        throw new IllegalXmlData("Illegal Direction Value = " +
                                                 value);
                    }
                } else if (childElem.getNodeName().equals("LocalIP")) {
                    // Local IP
                    //
                    setIpAddress(1, new IpAddress(value));

                } else if (childElem.getNodeName().equals("LocalPorts")) {
                    // Local Ports
                    //
                    parsePortsOrPortRange(value, 1);

                } else if (childElem.getNodeName().equals("RemoteIP")) {
                    // Remote IP
                    //
                    setIpAddress(2, new IpAddress(value));

                } else if (childElem.getNodeName().equals("RemotePorts")) {
                    // Remote Ports
                    //
                    parsePortsOrPortRange(value, 2);

                }
            }
        }
    }

    /**
     *  This method is used by 'load()' to parse the port or range of ports
     * @param value port or port range to be parsed
     * @param location 1 for local ports, 2 for remote ports
     */
    private void parsePortsOrPortRange(String value, int location) {
        // Port range separator is a dash,
        // otherwise it's a list of comma separated port values
        //
        int dash = value.indexOf("-");
        if (dash != -1) {
            // Port Range
            //
            String strFirst = value.substring(0, dash);
            String strLast = value.substring(dash + 1);
            setServiceType(location, 2);
            setServiceRange(location, Integer.parseInt(strFirst),
                            Integer.parseInt(strLast));
        } else {
            // List of Ports
            //
            setServiceType(location, 1);
            StringTokenizer tok = new StringTokenizer(value, ",");
            // Each token is added through addService in order, so the list keeps the order of the
            // XML text.
            while (tok.hasMoreElements()) {
                addService(location, Integer.parseInt(tok.nextToken()));
            }
        }
    }

    /**
     * Writes the object to an xml document
     * @param doc the document being written to.
     * @param parent the added element will appended to this parent.
     */
    public void write(Document doc, Element parent) {
        // Fields are written in a fixed order: name, category, host name, action, logging,
        // protocol, direction, then local and remote address and ports. HostName, LocalIP and
        // RemoteIP are omitted when null.
        Element elem;
        String value = null;

        elem = doc.createElement("RuleName");
        elem.appendChild(doc.createTextNode(description));
        parent.appendChild(elem);

        elem = doc.createElement("Category");
        elem.appendChild(doc.createTextNode(Integer.toString(category)));
        parent.appendChild(elem);

        if (ipDomainName != null) {
            elem = doc.createElement("HostName");
            elem.appendChild(doc.createTextNode(ipDomainName.get()));
            parent.appendChild(elem);
        }

        elem = doc.createElement("Action");
        // Only codes 1 to 3 can be saved. Any other action code throws InternalError rather than
        // writing an invalid element.
        if (getAction() == 1) {
            value = "REJECT";
        } else if (getAction() == 2) {
            value = "ALLOW";
        } else if (getAction() == 3) {
            value = "MONITOR";
        } else {
            throw new InternalError("Illegal Action value (" + getAction() +
                                    ") for rule \"" +
                                    description + "\".");
        }
        elem.appendChild(doc.createTextNode(value));
        parent.appendChild(elem);

        elem = doc.createElement("EventLogging");
        // Only bit 1 of logging is saved, so other bits are lost when the rule is written and read
        // back.
        if ( (getLogging() & 1) != 0) {
            value = "1";
        } else {
            value = "0";
        }
        elem.appendChild(doc.createTextNode(value));
        parent.appendChild(elem);

        elem = doc.createElement("Protocol");
        if (getProtocol() == 0) {
            value = "IP";
        } else if (getProtocol() == 1) {
            value = "ICMP";
        } else if (getProtocol() == 6) {
            value = "TCP";
        } else if (getProtocol() == 17) {
            value = "UDP";
        } else {
            throw new InternalError("Illegal Protocol value (" +
                                    getProtocol() + ") for rule \"" +
                                    description + "\".");
        }
        elem.appendChild(doc.createTextNode(value));
        parent.appendChild(elem);

        elem = doc.createElement("Direction");
        if (getDirection() == 2) {
            value = "INBOUND";
        } else if (getDirection() == 1) {
            value = "OUTBOUND";
        } else if (getDirection() == 3) {
            value = "EITHER";
        } else {
            throw new InternalError("Illegal Direction value (" + getDirection() +
                                    ") for rule \"" + description + "\".");
        }
        elem.appendChild(doc.createTextNode(value));
        parent.appendChild(elem);

        if (ipLocalAddress != null) {
            elem = doc.createElement("LocalIP");
            elem.appendChild(doc.createTextNode(ipLocalAddress.toString()));
            parent.appendChild(elem);
        }
        writePortsOrPortRange(doc, parent, 1);

        if (ipRemoteAddress != null) {
            elem = doc.createElement("RemoteIP");
            elem.appendChild(doc.createTextNode(ipRemoteAddress.toString()));
            parent.appendChild(elem);
        }
        writePortsOrPortRange(doc, parent, 2);
    }

    /**
     * Writes ports or port range to xml doc
     * @param doc the document being written to.
     * @param parent the added element will appended to this parent.
     * @param location 1 for local ports, 2 for remote ports
     */
    private void writePortsOrPortRange(Document doc,
                                       Element parent,
                                       int location) {
        // A list with no ports, or a service type other than 1 or 2, leaves value empty, and then
        // no port element is written.
        String sep = "";
        String value = "";
        if (getServiceType(location) == 1) {
            Integer port;
            for (Enumeration e = getServiceListElements(location);
                 e.hasMoreElements(); ) {
                port = (Integer) e.nextElement();
                // sep is empty for the first port, so a list of 80 and 443 produces "80,443".
                value += sep + port.toString();
                sep = ",";
            }
        } else if (getServiceType(location) == 2) {
            String first = Integer.toString(getServiceRangeFirst(location));
            String last = Integer.toString(getServiceRangeLast(location));
            value = first + "-" + last;
        }

        if (!value.equals("")) {
            Element elem = null;

            if (location == 1) {
                elem = doc.createElement("LocalPorts");
            } else if (location == 2) {
                elem = doc.createElement("RemotePorts");
            } else {
                throw new InternalError("Error: unknown location type " +
                                        location);
            }

            elem.appendChild(doc.createTextNode(value));
            parent.appendChild(elem);
        }

    }

    /**
     * Clones the object, all object variables will contain new copies of their
     * values after cloning is complete.
     * @return a copy of the object
     */
    public Object clone() {
        // The address and host name objects are cloned so the copy can be edited without changing
        // this rule. Other fields are copied as super.clone() copies them.
        AleRule newRule = (AleRule)super.clone();

        if (ipLocalAddress != null) {
            newRule.ipLocalAddress = (IpAddress)ipLocalAddress.clone();
        }
        if (ipRemoteAddress != null) {
            newRule.ipRemoteAddress = (IpAddress)ipRemoteAddress.clone();
        }
        if (ipDomainName != null) {
            newRule.ipDomainName = (IpDomainName)ipDomainName.clone();
        }

        return newRule;
    }
}
