/*
 * Holds the list of addresses exempt from automatic IDS blocking and converts it to and from a DOM
 * tree. loadExclusions replaces the list with entries read from the
 * AutoBlockIpExclusions/AutoBlockIpExclusion children of a given element. write emits the same
 * structure with one AutoBlockIpExclusion per entry, so a list that is written and then loaded
 * keeps its four address kinds. Between those two calls, callers edit the list through addAddress,
 * removeAddress and clear, and read it through enumAddresses and hasExclusions; all of these act
 * on the one shared Vector.
 */
package fre;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IdsAutoblockExclusions
{
    public IdsAutoblockExclusions()
    {
    }

    public void
    loadExclusions(Element idsElem)
    {
        // Clearing first makes the load replace, not merge with, any entries already held.
        clear();

        for (Node child = idsElem.getFirstChild();
             child != null;
             child = child.getNextSibling())
        {
            // Only element children are inspected, so whitespace text and comment nodes between
            // tags are passed over.
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                Element childElem = (Element) child;
                if (childElem.getNodeName().equals("AutoBlockIpExclusions"))
                {
                    for (Node grandchild = childElem.getFirstChild();
                         grandchild != null;
                         grandchild = grandchild.getNextSibling())
                    {
                        if (grandchild.getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element grandchildElem = (Element) grandchild;
                            if (grandchildElem.getNodeName().equals("AutoBlockIpExclusion"))
                            {
                                // Every child of an AutoBlockIpExclusion is examined, so one
                                // wrapper holding several address elements yields several entries;
                                // text nodes carry the name "#text" and match none of the
                                // branches, and unknown element names are ignored.
                                Node addrElem = grandchildElem.getFirstChild();
                                while (addrElem != null)
                                {
                                    if (addrElem.getNodeName().equals("Address"))
                                    {
                                        IpAddress ipAddress = new IpAddress(
                                            addrElem.getFirstChild().getNodeValue());
                                        exclusions.add(ipAddress);
                                    }
                                    else if (addrElem.getNodeName().equals("NamedAddress"))
                                    {
                                        IpDomainName ipAddress = new IpDomainName(
                                            addrElem.getFirstChild().getNodeValue());
                                        exclusions.add(ipAddress);
                                    }
                                    else if (addrElem.getNodeName().equals("MaskedAddress"))
                                    {
                                        String addressAndMask = addrElem.getFirstChild().getNodeValue();
                                        int idx = addressAndMask.indexOf(':');
                                        if (idx > 0)
                                        {
                                            String address = addressAndMask.substring(0, idx);
                                            String mask = addressAndMask.substring(idx + 1);

                                            IpMaskedAddress ipMaskedAddress = new IpMaskedAddress(address, mask);
                                            exclusions.add(ipMaskedAddress);
                                        }
                                    }
                                    else if (addrElem.getNodeName().equals("AddressRange"))
                                    {
                                        String addressRange = addrElem.getFirstChild().getNodeValue();
                                        int idx = addressRange.indexOf(':');
                                        if (idx > 0)
                                        {
                                            String address1 = addressRange.substring(0, idx);
                                            String address2 = addressRange.substring(idx + 1);

                                            IpAddressRange ipAddressRange = new IpAddressRange(address1, address2);
                                            exclusions.add(ipAddressRange);
                                        }
                                    }

                                    addrElem = addrElem.getNextSibling();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void
    write(Document doc,
          Element parent)
    {
        // All entries go under one new AutoBlockIpExclusions element, which is attached to parent
        // only after it is filled; an empty list still produces an empty container.
        Element autoblockExclusionsElem = doc.createElement("AutoBlockIpExclusions");

        String addrElemName;
        String addrElemValue;

        Enumeration i = exclusions.elements();
        while (i.hasMoreElements())
        {
            // The wrapper is appended before the type is checked, so an entry whose type matches
            // no case still leaves an empty AutoBlockIpExclusion behind when the default branch
            // continues.
            Element exclusionElem = doc.createElement("AutoBlockIpExclusion");
            autoblockExclusionsElem.appendChild(exclusionElem);

            IpAddressBase addr = (IpAddressBase) i.nextElement();

            switch (addr.getType())
            {
                case IpAddressBase.IPADDRTYPE_HOST:
                    addrElemName = "Address";
                    addrElemValue = addr.toString();
                    break;

                case IpAddressBase.IPADDRTYPE_NETWORK:
                    addrElemName = "MaskedAddress";
                    IpMaskedAddress maskedAddr = (IpMaskedAddress) addr;
                    // Masked and range entries are written as two addresses joined by a colon,
                    // which is the layout loadExclusions splits at the first colon.
                    addrElemValue = IpAddress.toString(maskedAddr.getAddress()) + ":" + 
                                    IpAddress.toString(maskedAddr.getMask());
                    break;

                case IpAddressBase.IPADDRTYPE_RANGE:
                    addrElemName = "AddressRange";
                    IpAddressRange addressRange = (IpAddressRange) addr;
                    addrElemValue = IpAddress.toString(addressRange.getFirstAddress()) +
                                    ":" + IpAddress.toString(addressRange.getLastAddress());
                    break;

                case IpAddressBase.IPADDRTYPE_DOMAIN:
                    addrElemName = "NamedAddress";
                    addrElemValue = addr.toString();
                    break;

                default: 
                    continue;
            }

            Element addressElem = doc.createElement(addrElemName);
            addressElem.appendChild(doc.createTextNode(addrElemValue));
            exclusionElem.appendChild(addressElem);
        }

        parent.appendChild(autoblockExclusionsElem);
    }

    public void
    addAddress(IpAddressBase addr)
    {
        // Duplicates are not checked, so the same address may be held more than once.
        exclusions.add(addr);
    }

    public Enumeration
    enumAddresses()
    {
        // Entries come back in insertion order, which after a load is document order.
        return exclusions.elements();
    }

    public void
    removeAddress(IpAddressBase addr)
    {
        // Vector.remove(Object) drops only the first element that equals addr by its equals
        // method, and does nothing if none matches.
        exclusions.remove(addr);
    }

    public boolean
    hasExclusions()
    {
        return exclusions.size() > 0;
    }

    public void
    clear()
    {
        exclusions.clear();
    }

    /**
     * Holds IpAddressBase objects of the host, masked, range and domain kinds; it is
     * package-private, so other classes in fre can reach it directly.
     */
    Vector  exclusions = new Vector();
}
