/*
 * Holds a system-wide rule list, a trojan rule list and a list of per-application entries, and
 * converts them to and from a DOM tree. load clears all three and refills them from the
 * SystemRules, TrojanRules and ApplicationRules children of the element it is given. write builds
 * a Rules element holding those three sections in that fixed order and appends it to a parent. The
 * getters hand out the live RuleList objects, so callers edit rules in place between a load and a
 * write.
 */
package fre;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Class to contain client-side IP firewall rules */

public class FWRules
{
  private RuleList sysWideRules = new RuleList();
  private RuleList trojanRules = new RuleList();
  private Vector   apps         = new Vector();
  private FreSettings freSettings = FreSettings.getInstance();

  public FWRules()
  {
  }

  public RuleList getSysWideRuleList()
  {
    return( sysWideRules );
  }

  public RuleList getTrojanRuleList()
  {
    return( trojanRules );
  }

  public void addApplication( FwApplication app )
  {
    // Applications are compared with indexOf, which uses equals, so adding one already in the list
    // does nothing.
    if( apps.indexOf( app ) < 0 )
      apps.add( app );
  }

  public void removeApplication( FwApplication app )
  {
    int idx;
    // Removes only the first equal entry, and an application not in the list is ignored.
    if( ( idx = apps.indexOf( app ) ) < 0 )
      return;
    apps.remove( idx );
  }

  public Enumeration enumApplications()
  {
    return( apps.elements() );
  }

  public void load( Element rulesElem )
    throws IllegalXmlData
  {
    // Everything is cleared before parsing, so if IllegalXmlData is thrown part way, the lists
    // hold only what was read before the failure.
    sysWideRules.clear();
    apps.clear();
    trojanRules.clear();
    for( Node child = rulesElem.getFirstChild(); child != null;
         child = child.getNextSibling() )
    {
      if( child.getNodeType() == Node.ELEMENT_NODE )
      {
        Element childElem = (Element) child;
        // Only the AdminRules child of each rule section is read, so other elements such as the
        // ClientRules that write emits are skipped.
        if( childElem.getNodeName().equals( "SystemRules" ) )
          sysWideRules.loadRulesFromNamedElem( childElem, "AdminRules",
            FwRule.class );
        else if( childElem.getNodeName().equals( "TrojanRules" ) )
          trojanRules.loadRulesFromNamedElem( childElem, "AdminRules",
            FwRule.class );
          
        else if( childElem.getNodeName().equals( "ApplicationRules" ) )
          loadAppRules( childElem );
      }
    }
  }

  private void loadAppRules( Element appRulesElem )
    throws IllegalXmlData
  {
    for( Node child = appRulesElem.getFirstChild(); child != null;
         child = child.getNextSibling() )
    {
      if( child.getNodeType() == Node.ELEMENT_NODE )
      {
        Element childElem = (Element) child;
        if( childElem.getNodeName().equals( "Application" ) )
        {
          FwApplication app = new FwApplication();
          // Only applications whose load returns true are kept, and unlike addApplication, no
          // duplicate check is made here.
          boolean manage = app.load( childElem );
          if( manage )
            apps.add( app );
        }
      }
    }
  }

  public void write( Document doc, Element parent )
  {
    Element ruleRoot = doc.createElement( "Rules" );

    // Add the system rules element
    Element systemRulesElem = doc.createElement( "SystemRules" );
    Element appRulesElem    = doc.createElement( "ApplicationRules" );
    Element trojanRulesElem = doc.createElement( "TrojanRules" );

	  // Add the administrator rules to the system rules element
    Element adminRuleElem = doc.createElement( "AdminRules" );
    systemRulesElem.appendChild( adminRuleElem );
    sysWideRules.write( doc, adminRuleElem );

	  // Create the client rules element, but it will be empty.
    Element clientRuleElem = doc.createElement( "ClientRules" );
    systemRulesElem.appendChild( clientRuleElem );

    // Write each of the application configurations, including their rules.
    writeApps( doc, appRulesElem );

   	// ... trojan rules
    adminRuleElem = doc.createElement( "AdminRules" );
    trojanRulesElem.appendChild( adminRuleElem );
    trojanRules.write( doc, adminRuleElem );
    // The trojan section mirrors the system section: a filled AdminRules followed by an empty
    // ClientRules.
    clientRuleElem = doc.createElement( "ClientRules" );
    trojanRulesElem.appendChild( clientRuleElem );

    // Write out the complete ruleset
    ruleRoot.appendChild( systemRulesElem );
    ruleRoot.appendChild( appRulesElem );
    ruleRoot.appendChild( trojanRulesElem );
    parent.appendChild( ruleRoot );
  }

  private void writeApps( Document doc, Element parent )
  {
    // Write each application that is in our list to the DOM
    for( int xx = 0; xx < apps.size(); xx++ )
    {
      FwApplication app = (FwApplication) apps.elementAt( xx );
      app.write( doc, parent );
    }
  }

  public void clear()
  {
    sysWideRules.clear();
    apps.clear();
    trojanRules.clear();
  }
}
