/*
 * Keeps a table from zone name to a Vector of addresses and maps it to and from Zone elements of a
 * DOM tree. Each address is an IpAddressBase of host, range, network or domain type. clear, which
 * the constructor runs, seeds the two built-in zones NISTrusted and NISRestricted with empty
 * lists. load then adds or replaces zones on top of whatever the table already holds. addAddress
 * and removeAddress act only on zones already in the table, so new zones come only from load.
 */
package fre;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Class to contain IP firewall zone definitions */

public class FWZones
{
  Hashtable zonesTable;

  public FWZones()
  {
    zonesTable = new Hashtable();

    clear();
  }

  public void load( Element zonesElem )
  {
    for( Node child = zonesElem.getFirstChild(); child != null;
         child = child.getNextSibling() )
    {
      if( child.getNodeType() == Node.ELEMENT_NODE )
      {
        Element childElem = (Element) child;

        if( childElem.getNodeName().equals( "Zone" ) )
          loadZone( childElem );
      }
    }
  }

  void loadZone( Element zoneElement )
  {
    String zoneName = "";
    Vector v = new Vector();

    for( Node child = zoneElement.getFirstChild(); child != null;
         child = child.getNextSibling() )
    {
      if( child.getNodeType() == Node.ELEMENT_NODE )
      {
        Element childElem = (Element) child;

        // ZoneName must come before the addresses: until a name is found every other element is
        // skipped, and once a name is set any later ZoneName is ignored. Each element read here is
        // expected to have a text child.
        if( zoneName.length() == 0 )
        {
          if( childElem.getNodeName().equals( "ZoneName" ) )
            zoneName = childElem.getFirstChild().getNodeValue();
        }
        else if( childElem.getNodeName().equals( "Address" ) )
        {
		  v.add( new IpAddress( childElem.getFirstChild().getNodeValue() ) );
        }
        else if( childElem.getNodeName().equals( "NamedAddress" ) )
        {
		  v.add( new IpDomainName( childElem.getFirstChild().getNodeValue() ) );
        }
        else if( childElem.getNodeName().equals( "MaskedAddress" ) )
        {
          String addressAndMask = childElem.getFirstChild().getNodeValue();
          int idx;
          if( ( idx = addressAndMask.indexOf( ':' ) ) > 0 )
          {
            String address = addressAndMask.substring( 0, idx );
            String mask = addressAndMask.substring( idx + 1 );
		    v.add( new IpMaskedAddress( address, mask ) );
          }
        }
        else if( childElem.getNodeName().equals( "AddressRange" ) )
        {
          String addressRange = childElem.getFirstChild().getNodeValue();
          int idx;
          // This uses the same split as masked addresses, giving the first and last address of the
          // range in the first:last form that write emits.
          if( ( idx = addressRange.indexOf( ':' ) ) > 0 )
          {
            String address1 = addressRange.substring( 0, idx );
            String address2 = addressRange.substring( idx + 1 );
		    v.add( new IpAddressRange( address1, address2 ) );
          }
        }

      }
    }
    // A zone with no ZoneName is discarded, and a name already in the table replaces the old list.
    if( zoneName.length() > 0 )
      zonesTable.put( zoneName, v );
  }

  public void write( Document doc, Element parent )
  {
    Element zonesRoot = doc.createElement( "Zones" );

    // Hashtable key order is unspecified, so zones may be written in a different order from the
    // one they were loaded in.
    for( Enumeration e = zonesTable.keys(); e.hasMoreElements(); )
    {
      String zoneName = (String) e.nextElement();

      Element zoneElem = doc.createElement( "Zone" );
      zonesRoot.appendChild( zoneElem );

      Element zoneNameElem = doc.createElement( "ZoneName" );
      zoneNameElem.appendChild( doc.createTextNode( zoneName ) );
      zoneElem.appendChild( zoneNameElem );

      Vector addressVector = (Vector) zonesTable.get( zoneName );

      for( Enumeration e2 = addressVector.elements(); e2.hasMoreElements(); )
      {
        IpAddressBase addr = (IpAddressBase) e2.nextElement();

        String addrElemName  = "";
        String addrElemValue = "";

        switch( addr.getType() )
        {
        case IpAddressBase.IPADDRTYPE_HOST:
          addrElemName = "Address";
          addrElemValue = addr.toString();
          break;

        case IpAddressBase.IPADDRTYPE_RANGE:
          addrElemName = "AddressRange";
          IpAddressRange addressRange = (IpAddressRange) addr;
          // Range and network entries are written as two addresses joined by a colon, the form
          // that loadZone splits apart again.
          addrElemValue = IpAddress.toString( addressRange.getFirstAddress() )
                          +
                          ":"
                          +
                          IpAddress.toString( addressRange.getLastAddress() );
          break;

        case IpAddressBase.IPADDRTYPE_NETWORK:
          addrElemName = "MaskedAddress";
          IpMaskedAddress maskedAddr = (IpMaskedAddress) addr;
          addrElemValue = IpAddress.toString( maskedAddr.getAddress() )
                          +
                          ":"
                          +
                          IpAddress.toString( maskedAddr.getMask() );
          break;

        case IpAddressBase.IPADDRTYPE_DOMAIN:
          addrElemName = "NamedAddress";
          addrElemValue = addr.toString();
          break;
          
        // Addresses of any other type are skipped, and continue moves on to the next address, not
        // the next zone.
        default:
          continue;
        }

        Element addressElem = doc.createElement( addrElemName );
        addressElem.appendChild( doc.createTextNode( addrElemValue ) );
        zoneElem.appendChild( addressElem );
      }
    }
    parent.appendChild( zonesRoot );
  }

  public Enumeration enumAddresses( String zoneName )
  {
    // An unknown zone yields an empty enumeration rather than null.
    Vector v = (Vector) zonesTable.get( zoneName );
    if( v == null )
      v = new Vector();
    return( v.elements() );
  }

  public void addAddress( String zoneName, IpAddressBase addr )
  {
    Vector v = (Vector) zonesTable.get( zoneName );
    if( v == null )
      return;
    v.add( addr );
  }

  public void removeAddress( String zoneName, IpAddressBase addr )
  {
    Vector v = (Vector) zonesTable.get( zoneName );
    if( v == null )
      return;
    v.remove( addr );
  }

  public void clear()
  {
    zonesTable.clear();

    zonesTable.put( "NISTrusted",       new Vector() );
    zonesTable.put( "NISRestricted",    new Vector() );
  }
}
