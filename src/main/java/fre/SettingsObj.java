/*
 * Walks a parsed DOM document once, in the constructor, and copies setting values out of it into
 * String fields, an ordered list of name/value pairs, and a list of HTTP port strings. The walk
 * goes down from the root's Settings children to group elements and then to named setting
 * elements. HTTPPortList is the one setting that goes a level deeper, to its Port children.
 * Everything is filled during that single pass, so callers read the fields, settingListVector and
 * enumHTTPPortList only after construction, and nothing goes back to the document afterwards.
 */
package fre;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds settings read from a DOM document. Each recognised element under Settings/<group>/<name>
 * appends a SettingItem to settingListVector, and most also set a String field. Values are kept as raw text
 * and never parsed or validated. Fields stay null when the element is absent.
 */
public class SettingsObj
{
    /**
     * Each of these fields gets the node value of the first child of its matching setting element.
     * If the element appears more than once, each later occurrence overwrites the field, so the
     * last one in document order wins, while settingListVector keeps an entry for every
     * occurrence.
     */
    String userType;
    String firewallStatus;
    String adBlockingStatus;
    String reportingLevel;
	String securityFirewallLevel;
	String securityJavaApplet;
	String securityActivexControl;
	String securityAccessControlAlerts;
	String securityUnusedPortAccessAlerts;
	String enableIntrusionDetection;
	String enableAutoBlock;
	String privacyStatus;
	String privacyLevelConfidentialInformation;
	String privacyLevelCookieBlocking;
	String privacyLevelBrowserPrivacy;
	String privacyLevelSecureConnections;
	String showTaskbarIcon;
	String showAlertTracker;
	String startupMode;
	String NoVerifyDigest;
	String enableAutomaticIAC;
	String productEnabled;
	String displayOptionsButton;
	String displayAdvancedOptionsButton;
	String displayViewEventLogButton;
	String displayViewStatisticsButton;
	String port;
	String blockIGMPProtocol;
	String stealthBlockedPorts;
	String blockFragmentedIPPackets;

	/**
	 * Raw text of every Port element found under any HTTPPortList, in document order. Ports from
	 * several HTTPPortList elements all accumulate here, because the vector is never cleared.
	 */
	Vector portListVector = new Vector();
	/**
	 * Returns an Enumeration over portListVector's strings in the order they were read. It yields
	 * nothing when no Port element with content was found.
	 */
	public Enumeration enumHTTPPortList()
	{
		return portListVector.elements();
	}

	/**
	 * Ordered record of every setting the constructor recognised, as SettingItem objects appended
	 * in document order. Keys are the exact element names, so a caller can look up any recognised
	 * setting here, including the four under FirewallSettings that have no field of their own. A
	 * name can appear more than once if the document repeats an element.
	 */
	Vector settingListVector = new Vector();

	/**
	 * This is a non-static inner class, so each instance is tied to an enclosing SettingsObj; code
	 * outside the class must create one through an instance, as in obj.new SettingItem(...).
	 */
	public class SettingItem
	{
		public String settingName;			// the setting's element name
		public String settingFileValue;		// the value read from the settings file

		/**
		 * Stores both arguments as given, with no checks, so the value may be null or empty when
		 * the source node had no usable text.
		 */
		public SettingItem( String settingName, String settingsFileValue )
		{
			this.settingName=settingName;
			this.settingFileValue=settingsFileValue;
		}
	}

	/**
	 * Does all the parsing; there is no separate load method. The document must already be parsed,
	 * and it is expected to have a root element, because the root's children are read straight
	 * away without a null check. For a root holding Settings, then Status, then FirewallStatus
	 * with text on, the result is firewallStatus = "on" plus one list entry FirewallStatus ->
	 * "on".
	 */
	public SettingsObj( Document doc )
    {
		Element docElement = doc.getDocumentElement();

		// Only direct children of the root are examined. If the root holds several Settings
		// elements, each one is processed in turn and appends to the same lists.
		for ( Node child = docElement.getFirstChild(); child!=null; child = child.getNextSibling() )
		{
			if ( child.getNodeType() == Node.ELEMENT_NODE)
			{
				// Name matching here and below is exact and case-sensitive against getNodeName, so
				// a prefixed or differently cased name is skipped without any error.
				if (((Element)child).getNodeName().equals("Settings")==true)
				{
					// Each element child of Settings is a group. The group checks below are
					// separate ifs rather than an else-if chain, but the names are distinct, so a
					// group matches at most one of them. Unknown groups are passed over.
					for ( Node settingsType = ((Element)child).getFirstChild(); settingsType!=null; settingsType = settingsType.getNextSibling() )
					{
						if ( settingsType.getNodeType() == Node.ELEMENT_NODE)
						{
							// The cast to Element relies on the ELEMENT_NODE check just above; the
							// same pattern guards every cast in the nested loops.
							if (((Element)settingsType).getNodeName().equals("AccessLevel")==true)
							{
								for ( Node settingsChild = ((Element)settingsType).getFirstChild(); settingsChild!=null; settingsChild = settingsChild.getNextSibling() )
								{
									if ( settingsChild.getNodeType() == Node.ELEMENT_NODE)
									{
										if (((Element)settingsChild).getNodeName().equals("UserType")==true)
										{
											// An element with no children is skipped, leaving the
											// field null and adding no list entry. Only the first
											// child is read, so the value is null when that child
											// is an element. When the text is broken up, for
											// example by a comment, only its first piece is kept.
											// Surrounding whitespace inside the element is kept as
											// is.
											if ( settingsChild.hasChildNodes() )
											{
												// getFirstChild().getNodeValue() is evaluated twice,
												// once for the field and once for the list entry;
												// both calls read the same node, so the two copies
												// match.
												this.userType = settingsChild.getFirstChild().getNodeValue();
												String key = "UserType";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
									}
								}
							}
							// PrivacyStatus is read from this Status group, not from
							// PrivacyControl, so a PrivacyStatus element placed under
							// PrivacyControl is ignored.
							if (((Element)settingsType).getNodeName().equals("Status")==true)
							{
								for ( Node settingsChild = ((Element)settingsType).getFirstChild(); settingsChild!=null; settingsChild = settingsChild.getNextSibling() )
								{
									if ( settingsChild.getNodeType() == Node.ELEMENT_NODE)
									{
										// Within a group, each child is tested against every known
										// name in turn. A child can match at most one name, so it
										// yields at most one field assignment and one list entry.
										if (((Element)settingsChild).getNodeName().equals("FirewallStatus")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.firewallStatus = settingsChild.getFirstChild().getNodeValue();
												String key = "FirewallStatus";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("AdBlockingStatus")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.adBlockingStatus = settingsChild.getFirstChild().getNodeValue();
												String key = "AdBlockingStatus";
													SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("ReportingLevel")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.reportingLevel = settingsChild.getFirstChild().getNodeValue();
												String key = "ReportingLevel";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("PrivacyStatus")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.privacyStatus = settingsChild.getFirstChild().getNodeValue();
												String key = "PrivacyStatus";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
									}
								}
							}
							// Five settings here fill both a field and the list; SecurityLevel and
							// its custom variants further down go to the list only.
							if (((Element)settingsType).getNodeName().equals("FirewallSettings")==true)
							{
								for ( Node settingsChild = ((Element)settingsType).getFirstChild(); settingsChild!=null; settingsChild = settingsChild.getNextSibling() )
								{
									if ( settingsChild.getNodeType() == Node.ELEMENT_NODE)
									{
										if (((Element)settingsChild).getNodeName().equals("SecurityFirewallLevel")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.securityFirewallLevel = settingsChild.getFirstChild().getNodeValue();
												String key = "SecurityFirewallLevel";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("SecurityJavaApplet")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.securityJavaApplet = settingsChild.getFirstChild().getNodeValue();
												String key = "SecurityJavaApplet";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("SecurityActivexControl")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.securityActivexControl = settingsChild.getFirstChild().getNodeValue();
												String key = "SecurityActivexControl";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("SecurityAccessControlAlerts")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.securityAccessControlAlerts = settingsChild.getFirstChild().getNodeValue();
												String key = "SecurityAccessControlAlerts";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("SecurityUnusedPortAccessAlerts")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.securityUnusedPortAccessAlerts = settingsChild.getFirstChild().getNodeValue();
												String key = "SecurityUnusedPortAccessAlerts";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										// The security level and its three custom settings are kept in the list only.
										String name = ((Element)settingsChild).getNodeName();
										if (name.equals("SecurityLevel") || name.equals("CustomSecurityPrompt") || name.equals("CustomSecurityJavaApplet") || name.equals("CustomSecurityActivexControl"))
										{
											if ( settingsChild.hasChildNodes() )
											{
												// The key is the element's own name, so the list
												// entry records which of the four names matched,
												// e.g. CustomSecurityPrompt -> "x" for that element
												// with text x.
												SettingItem s = new SettingItem( name , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
									}
								}
							}
							if (((Element)settingsType).getNodeName().equals("InternetAccessControl")==true)
							{
								for ( Node settingsChild = ((Element)settingsType).getFirstChild(); settingsChild!=null; settingsChild = settingsChild.getNextSibling() )
								{
									if ( settingsChild.getNodeType() == Node.ELEMENT_NODE)
									{
									}
								}
							}
							// Only EnableIntrusionDetection and EnableAutoblock are read from this
							// group; any other child element is passed over.
							if (((Element)settingsType).getNodeName().equals("IntrusionDetection")==true)
							{
								for ( Node settingsChild = ((Element)settingsType).getFirstChild(); settingsChild!=null; settingsChild = settingsChild.getNextSibling() )
								{
									if ( settingsChild.getNodeType() == Node.ELEMENT_NODE)
									{
										if (((Element)settingsChild).getNodeName().equals("EnableIntrusionDetection")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.enableIntrusionDetection = settingsChild.getFirstChild().getNodeValue();
												String key = "EnableIntrusionDetection";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										// The element name and the list key use a lowercase b in
										// Autoblock, so the lookup string in settingListVector
										// must be written that way, even though the field spelling
										// differs.
										if (((Element)settingsChild).getNodeName().equals("EnableAutoblock")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.enableAutoBlock = settingsChild.getFirstChild().getNodeValue();
												String key = "EnableAutoblock";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
									}
								}
							}
							// Four privacy level settings are read from this group, each stored
							// raw into its own field and the list.
							if (((Element)settingsType).getNodeName().equals("PrivacyControl")==true)
							{
								for ( Node settingsChild = ((Element)settingsType).getFirstChild(); settingsChild!=null; settingsChild = settingsChild.getNextSibling() )
								{
									if ( settingsChild.getNodeType() == Node.ELEMENT_NODE)
									{
										if (((Element)settingsChild).getNodeName().equals("PrivacyLevelConfidentialInformation")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.privacyLevelConfidentialInformation = settingsChild.getFirstChild().getNodeValue();
												String key = "PrivacyLevelConfidentialInformation";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("PrivacyLevelCookieBlocking")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.privacyLevelCookieBlocking = settingsChild.getFirstChild().getNodeValue();
												String key = "PrivacyLevelCookieBlocking";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("PrivacyLevelBrowserPrivacy")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.privacyLevelBrowserPrivacy = settingsChild.getFirstChild().getNodeValue();
												String key = "PrivacyLevelBrowserPrivacy";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("PrivacyLevelSecureConnections")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.privacyLevelSecureConnections = settingsChild.getFirstChild().getNodeValue();
												String key = "PrivacyLevelSecureConnections";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
									}
								}
							}
							// Six general settings are read here with the same first-child rule as
							// elsewhere.
							if (((Element)settingsType).getNodeName().equals("General")==true)
							{
								for ( Node settingsChild = ((Element)settingsType).getFirstChild(); settingsChild!=null; settingsChild = settingsChild.getNextSibling() )
								{
									if ( settingsChild.getNodeType() == Node.ELEMENT_NODE)
									{
										if (((Element)settingsChild).getNodeName().equals("ProductEnabled")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.productEnabled = settingsChild.getFirstChild().getNodeValue();
												String key = "ProductEnabled";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("ShowTaskbarIcon")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.showTaskbarIcon = settingsChild.getFirstChild().getNodeValue();
												String key = "ShowTaskbarIcon";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("ShowAlertTracker")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.showAlertTracker = settingsChild.getFirstChild().getNodeValue();
												String key = "ShowAlertTracker";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("StartupMode")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.startupMode = settingsChild.getFirstChild().getNodeValue();
												String key = "StartupMode";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("NoVerifyDigest")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.NoVerifyDigest = settingsChild.getFirstChild().getNodeValue();
												String key = "NoVerifyDigest";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("EnableAutomaticIAC")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.enableAutomaticIAC = settingsChild.getFirstChild().getNodeValue();
												String key = "EnableAutomaticIAC";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
									}
								}
							}
							// The four button settings in this group each fill a field and a list
							// entry.
							if (((Element)settingsType).getNodeName().equals("OptionsTrayMenu")==true)
							{
								for ( Node settingsChild = ((Element)settingsType).getFirstChild(); settingsChild!=null; settingsChild = settingsChild.getNextSibling() )
								{
									if ( settingsChild.getNodeType() == Node.ELEMENT_NODE)
									{
										if (((Element)settingsChild).getNodeName().equals("DisplayOptionsButton")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.displayOptionsButton = settingsChild.getFirstChild().getNodeValue();
												String key = "DisplayOptionsButton";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("DisplayAdvancedOptionsButton")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.displayAdvancedOptionsButton = settingsChild.getFirstChild().getNodeValue();
												String key = "DisplayAdvancedOptionsButton";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("DisplayViewEventLogButton")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.displayViewEventLogButton = settingsChild.getFirstChild().getNodeValue();
												String key = "DisplayViewEventLogButton";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("DisplayViewStatisticsButton")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.displayViewStatisticsButton = settingsChild.getFirstChild().getNodeValue();
												String key = "DisplayViewStatisticsButton";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
									}
								}
							}
							// HTTPPortList is handled differently from the other settings here: it
							// has no field of its own and its value is built from child elements
							// rather than read from a text child.
							if (((Element)settingsType).getNodeName().equals("OptionsAdvanced")==true)
							{
								for ( Node settingsChild = ((Element)settingsType).getFirstChild(); settingsChild!=null; settingsChild = settingsChild.getNextSibling() )
								{
									if ( settingsChild.getNodeType() == Node.ELEMENT_NODE)
									{
										// Unlike the other settings, there is no hasChildNodes
										// guard, so an HTTPPortList element always produces a list
										// entry, even when it holds no ports.
										if (((Element)settingsChild).getNodeName().equals("HTTPPortList")==true)
										{
											// collects the ports and joins them space-separated for the setting value
											String portList = "";
											// space starts empty and becomes a single space after
											// the first port is appended, which keeps a leading
											// separator off the joined string.
											String space = "";
											// Only Port element children count; text, comments and
											// other elements inside HTTPPortList are skipped, as
											// is a Port with no content.
											for ( Node grandChild = settingsChild.getFirstChild(); grandChild!=null; grandChild = grandChild.getNextSibling() )
											{
												if ( grandChild.getNodeType() == Node.ELEMENT_NODE)
												{
													if (grandChild.getNodeName().equals("Port")==true)
													{
														if ( grandChild.hasChildNodes() )
														{
															// Each port is stored twice, once as its own string
															// in portListVector and once as part of the joined
															// text.
															portListVector.addElement(grandChild.getFirstChild().getNodeValue());
															// For Port children 80, 8080 and 443 the loop builds
															// "80", then "80 8080", then "80 8080 443".
															portList += space + grandChild.getFirstChild().getNodeValue();
															space=" ";
														}
													}
												}
											}
											String key = "HTTPPortList";
											// With no qualifying Port children the value is the
											// empty string, not null, so the list entry exists but
											// carries "".
											SettingItem s = new SettingItem( key , portList );
											settingListVector.addElement(s);
										}
										// These three advanced settings follow the usual pattern:
										// they fill a field and a list entry only when the element
										// has content.
										if (((Element)settingsChild).getNodeName().equals("BlockIGMPProtocol")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.blockIGMPProtocol = settingsChild.getFirstChild().getNodeValue();
												String key = "BlockIGMPProtocol";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("StealthBlockedPorts")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.stealthBlockedPorts = settingsChild.getFirstChild().getNodeValue();
												String key = "StealthBlockedPorts";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
										if (((Element)settingsChild).getNodeName().equals("BlockFragmentedIPPackets")==true)
										{
											if ( settingsChild.hasChildNodes() )
											{
												this.blockFragmentedIPPackets = settingsChild.getFirstChild().getNodeValue();
												String key = "BlockFragmentedIPPackets";
												SettingItem s = new SettingItem( key , settingsChild.getFirstChild().getNodeValue() );
												settingListVector.addElement(s);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
    }
}
