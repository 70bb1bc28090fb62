package fre;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The ALEs of a policy, kept in the ALEs element with one AleDB element per Ale:
 *
 *	<ALEs>
 *		<AleDB Name="example.ale">
 *			<Description>...</Description>
 *			<Rule Name="Rule1"> ... </Rule>
 *			<Match Name="..."> ... </Match>
 *		</AleDB>
 *	</ALEs>
 *
 * Each distinct AleRule of an Ale is written once, and its matches name it in their
 * AdministratorRules, UserRules and Rules lists, so a rule shared by several matches stays shared
 * after a load.
 */
class Ales
{
	public Ales()
	{
	}

	public void addAle( Ale ale )
	{
		ales.add( ale );
	}

	public void removeAle( Ale ale )
	{
		ales.remove( ale );
	}

	public Iterator getAleIterator()
	{
		return ales.iterator();
	}

	public void clear()
	{
		ales.clear();
	}

	/**
	 * Replaces the current ALEs with the AleDB children of alesElem.
	 */
	public void load( Element alesElem )
		throws IllegalXmlData, Ale.MultiFileNameException
	{
		clear();
		for( Node child = alesElem.getFirstChild(); child != null;
			 child = child.getNextSibling() )
		{
			if( child.getNodeType() == Node.ELEMENT_NODE )
			{
				Element childElem = (Element) child;
				Ale.validateAleDbElement( childElem );
				ales.add( loadAle( childElem ) );
			}
		}
	}

	private Ale loadAle( Element aleElem )
		throws IllegalXmlData, Ale.MultiFileNameException
	{
		Ale ale = new Ale();
		ale.setFileName( aleElem.getAttribute( "Name" ) );
		String baseFileName = Ale.getBaseFileName( ale.getFileName() );

		Hashtable rulesByName = new Hashtable();
		Vector matches = new Vector();
		for( Node child = aleElem.getFirstChild(); child != null;
			 child = child.getNextSibling() )
		{
			if( child.getNodeType() == Node.ELEMENT_NODE )
			{
				Element childElem = (Element) child;
				if( childElem.getNodeName().equals( "Description" ) )
				{
					if( childElem.getFirstChild() != null )
						ale.setDescription( childElem.getFirstChild().getNodeValue() );
				}
				else if( childElem.getNodeName().equals( "Rule" ) )
				{
					AleRule rule = new AleRule();
					rule.load( childElem );
					rulesByName.put( childElem.getAttribute( "Name" ), rule );
				}
				else if( childElem.getNodeName().equals( "Match" ) )
				{
					AleMatch match = new AleMatch();
					match.load( childElem, baseFileName, matches.size() );
					matches.add( match );
				}
			}
		}

		// Rules may be written before or after the matches that name them.
		for( int xx = 0; xx < matches.size(); xx++ )
		{
			AleMatch match = (AleMatch) matches.elementAt( xx );
			resolveRules( match, AleMatch.RULETYPE_ADMIN, rulesByName );
			resolveRules( match, AleMatch.RULETYPE_USER, rulesByName );
			resolveRules( match, AleMatch.RULETYPE_NEITHER, rulesByName );
			ale.addMatch( match );
		}
		return ale;
	}

	private void resolveRules( AleMatch match, int type, Hashtable rulesByName )
		throws IllegalXmlData
	{
		String names = match.getRulesStringReference( type );
		if( names == null )
			return;
		RuleList ruleList = match.getRules( type );
		StringTokenizer tok = new StringTokenizer( names, "," );
		while( tok.hasMoreTokens() )
		{
			String name = tok.nextToken().trim();
			AleRule rule = (AleRule) rulesByName.get( name );
			if( rule == null )
				throw new IllegalXmlData( "Unknown Rule Name = " + name );
			ruleList.add( rule );
		}
	}

	public void write( Document doc, Element parent )
	{
		Element alesRoot = doc.createElement( "ALEs" );
		for( int xx = 0; xx < ales.size(); xx++ )
			writeAle( doc, alesRoot, (Ale) ales.elementAt( xx ) );
		parent.appendChild( alesRoot );
	}

	private void writeAle( Document doc, Element parent, Ale ale )
	{
		Element aleElem = doc.createElement( "AleDB" );
		aleElem.setAttribute( "Name", ale.getFileName() );

		if( ale.getDescription() != null && ale.getDescription().length() > 0 )
		{
			Element elem = doc.createElement( "Description" );
			elem.appendChild( doc.createTextNode( ale.getDescription() ) );
			aleElem.appendChild( elem );
		}

		// Each distinct rule of all matches is written once, in order of first use.
		Vector rules = new Vector();
		for( int xx = 0; xx < ale.numMatches(); xx++ )
		{
			AleMatch match = ale.getMatch( xx );
			match.setRulesStringReference( AleMatch.RULETYPE_ADMIN,
				getRuleNames( match.getRules( AleMatch.RULETYPE_ADMIN ), rules ) );
			match.setRulesStringReference( AleMatch.RULETYPE_USER,
				getRuleNames( match.getRules( AleMatch.RULETYPE_USER ), rules ) );
			match.setRulesStringReference( AleMatch.RULETYPE_NEITHER,
				getRuleNames( match.getRules( AleMatch.RULETYPE_NEITHER ), rules ) );
		}
		for( int xx = 0; xx < rules.size(); xx++ )
		{
			Element ruleElem = doc.createElement( "Rule" );
			ruleElem.setAttribute( "Name", "Rule" + ( xx + 1 ) );
			( (AleRule) rules.elementAt( xx ) ).write( doc, ruleElem );
			aleElem.appendChild( ruleElem );
		}

		String baseFileName = Ale.getBaseFileName( ale.getFileName() );
		for( int xx = 0; xx < ale.numMatches(); xx++ )
			ale.getMatch( xx ).write( doc, aleElem, baseFileName, xx + 1 );

		parent.appendChild( aleElem );
	}

	/**
	 * Returns the comma-separated names of the rules in ruleList, adding rules not yet seen to
	 * rules. A rule is named after its position in rules ("Rule1" for the first).
	 */
	private String getRuleNames( RuleList ruleList, Vector rules )
	{
		String names = "";
		String sep = "";
		for( int xx = 0; xx < ruleList.size(); xx++ )
		{
			RuleBase rule = ruleList.elementAt( xx );
			int idx = rules.indexOf( rule );
			if( idx < 0 )
			{
				rules.add( rule );
				idx = rules.size() - 1;
			}
			names += sep + "Rule" + ( idx + 1 );
			sep = ",";
		}
		return names;
	}

	private Vector ales = new Vector();
}
