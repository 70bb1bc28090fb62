/*
 * Maps the four IP protocol numbers to display names from the resource bundle, and back. A static
 * Hashtable, filled once when the class loads, holds the names for all the static lookups;
 * instances carry no state.
 */
package fre;

import java.util.Enumeration;
import java.util.Hashtable;

class Protocols
{
    public final static int IPPROTO_IP    = 0;
    public final static int IPPROTO_ICMP   = 1;
    public final static int IPPROTO_TCP    = 6;
    public final static int IPPROTO_UDP    = 17;

    public Protocols()
    {
    }

    
    /**
     * Checks every entry and compares names ignoring case; returns -1 when no name matches.
     */
    public static int getNumberFromName(String strProtocol) {
		
		Enumeration e = table.keys();
		
		while(e.hasMoreElements()) {
			Integer value = (Integer)(e.nextElement());
			
			if(strProtocol.equalsIgnoreCase((String)table.get(value))) {
				return value.intValue();
		   }
	    }
		
		return -1;
	}
	
	/**
	 * Names come back in Hashtable order, not in protocol-number order.
	 */
	public static Enumeration enumNames() {
		return table.elements();
	}
	
	/**
	 * Returns null for a number not in the table, such as 2.
	 */
	public static String getNameFromNumber(int protocol) {
		return (String)table.get(new Integer(protocol));
	}

/*******************************************************************************
*  PRIVATE
*
*******************************************************************************/
    static Hashtable table = new Hashtable();
  
    static 
    {
        ResourceBundleHelper resBundle = ResourceBundleHelper.getInstance();

        // Each resource key is this prefix plus the protocol label, e.g. RulesProtocolTCP for 6.
        final String resBaseKey = "RulesProtocol";

        table.put(new Integer(IPPROTO_IP), resBundle.getString(resBaseKey + "IP"));
        table.put(new Integer(IPPROTO_ICMP), resBundle.getString(resBaseKey + "ICMP"));
        table.put(new Integer(IPPROTO_TCP), resBundle.getString(resBaseKey + "TCP"));
        table.put(new Integer(IPPROTO_UDP), resBundle.getString(resBaseKey + "UDP"));
    }
}
