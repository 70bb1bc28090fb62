package fre;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Interactive Firewall Rule List generic container.
 * Contains a generic list of rules underneath.
 * Therefore, it is not entity aware.
 *
 * Also provides some historical XML load and save capability.
 *
 */

class RuleList implements Cloneable
{
   /**
    * Create a copy of this object
    *
    * @return A copy of this object
    *
    * @throws InternalError if the java vm does not support clone
    */
   public Object clone()
   {
		// super.clone() copies the rules reference. That reference is then replaced with the
		// result of rules.clone(), so the two lists are not the same container object.
		try
		{
			// create a new instance of this object with the same value
			// for all its properties
			RuleList newObj = (RuleList)( super.clone() );

			// make a new copy of the underlying object being cloned
			newObj.rules = (CloneableVector)( rules.clone() );

			return newObj;
		}
		catch ( CloneNotSupportedException e )
		{
			e.printStackTrace();
			System.err.println ( "Translate java.lang.CloneNotSupportedException to " +
								"InternalError since it should never occur." );
			throw new InternalError( e.toString() );
		}
    }

   /**
    * Add a rule object to the end of the vector
    * @param rule rule to add
    */
   public void add( RuleBase rule )
   {
	   // A rule that is already present, as judged by equals through indexOf, is not added again.
	   // This keeps each rule at one position, which moveUp and moveDown rely on.
	   if ( rules.indexOf( rule ) < 0 )
		   rules.add( rule );
   }

   /**
    * Remove a rule object from the vector
    * @param rule rule to remove
    */
   public void remove( RuleBase rule )
   {
	   // Only the first matching entry is removed; a rule that is not found is ignored.
	   int idx = rules.indexOf( rule );

	   if ( idx < 0 )
	   {
		   return;
	   }
	   else
		   rules.remove( idx );
   }

   /**
    * Removes all elements from the vector
    */
   public void removeAllElements()
   {
	    rules.removeAllElements();
   }

   /**
    * Returns the number of elements in the vector
    * @return results
    * @see Vector.size()
    */
   public int size()
   {
	    return rules.size();
   }

   /**
    * Swap the rule found at the index with the object above it
    * it is simply 'raised' in the table.
    * @param rule to raise
    */
   public void moveUp( RuleBase rule )
   {
	   int idx = rules.indexOf( rule );

	   // idx is -1 when the rule is absent and 0 when it is already at the top; neither case moves
	   // anything.
	   if ( idx <= 0 )
	   {
		   return;
	   }

	   // swap rule with object above it
	   Object temp = rules.elementAt( idx-1 );

	   rules.setElementAt( rule, idx-1 );

	   rules.setElementAt( temp, idx );
    }

   /**
    * Swap the rule found at the index with the object below it
    * it is simply 'lowered' in the table.
    * @param rule to lower
    */
    public void moveDown( RuleBase rule )
    {
	   int idx = rules.indexOf( rule );

	   // This also covers the last position and an empty list, where size()-1 is -1.
	   if ( idx < 0 || idx >= rules.size()-1 )
	   {
		   return;
	   }

	   Object temp = rules.elementAt( idx+1 );

	   rules.setElementAt( rule, idx+1 );

	   rules.setElementAt( temp, idx );
   }

   /**
    * Returns an enumeration of the elements in the current vector
    * @return ResultsEnumeration
    * @see Vector#elements
    */
   public Enumeration elements()
   {
	   return rules.elements();
   }

	public void clear(){rules.clear();}

   /**
    * Loads the Filtering rules contained in the Element provided.
    * The Element provided is expected to be of the nature:
    *
    *	<TagNamedElem>	
    *		<Rule ...> 
    *			...
    *		</Rule>
    *		...
    *	</TagNamedElem>"
    * where TagNamedElem is the parameter strNamedElem
    *
    * @param rulesElem the root Element
    * @param strNamedElem name of the parent element for a list of Rules
    * @param ruleClass type of class to handles loading of sub-elements
    *
    * @return the number of rules loaded
    *
    * @throws IllegalXmlData if data from the parse was not what was expected
    */
    public int loadRulesFromNamedElem(
			Element rulesElem, String strNamedElem, Class ruleClass) throws IllegalXmlData
	{
		Node childNode; 
		int num = 0;

		for (	childNode = rulesElem.getFirstChild(); 
				childNode != null; 
				childNode = childNode.getNextSibling() )
		{
			if ( childNode.getNodeType() == Node.ELEMENT_NODE )
			{
				Element childElem = ( Element )childNode;

				if	( childElem.getNodeName().equals( strNamedElem ) )
				{
					// Each matching element reloads the list from scratch, so only the last
					// element named strNamedElem survives, and only its count is returned. The
					// result is 0 when no child has that name.
					num = load( childElem, ruleClass );
				}
			}
		}

		return num;
	}

	/**
	 * @param rulesElem the parent element to scan for Rules
    * @param ruleClass type of class to handles loading of sub-elements
	 * @return the number of Rule objects loaded
	 * @throws IllegalXmlData if data seen doesn't match what is expected
	 */
	public int load( Element rulesElem, Class ruleClass ) throws IllegalXmlData
	{
		boolean bDataGood = false;
		// The list is emptied before loading, so a successful load replaces the current rules
		// rather than appending to them.
		clear();

		try
		{ 
			Node childNode; 

			for (	childNode = rulesElem.getFirstChild(); 
					childNode != null; 
					childNode = childNode.getNextSibling() )
			{
				if ( childNode.getNodeType() == Node.ELEMENT_NODE )
				{
					Element childElem = ( Element )childNode;

					if	( childElem.getNodeName().equals( "Rule" ) )
					{
						// ruleClass must be a RuleBase subclass with an accessible no-argument
						// constructor. Otherwise this throws InternalError or ClassCastException.
						RuleBase rule = (RuleBase)ruleClass.newInstance();
						// Only direct <Rule> children are read; other elements and text nodes are
						// skipped.
						rule.load( childElem );

						// add the rule into our stored list
						rules.add( rule );
					}
				}
			}

			bDataGood = true;
		}
		catch ( IllegalAccessException e )
		{
			// shouldn't occur.
			throw new InternalError( 
					"Translating java.lang.IllegalAccessException to a InternalError " +
					"since it should never occur. IllegalAccessException Message: " + e.getMessage() );
		}
		catch ( InstantiationException e )
		{	
			// shouldn't occur.
			throw new InternalError( 
					"Translating java.lang.InstantiationException to a InternalError " +
					"since it should never occur. IllegalAccessException Message: " + e.getMessage() );
		}

		finally
		{
			// If rule.load or anything else in the loop throws, the finally block empties the list
			// again. Callers therefore never see a partially loaded list, and the exception still
			// propagates.
			if ( !bDataGood )
				clear();
		}

		// After a successful load, this equals the number of direct <Rule> children.
		return rules.size();
	}

    /**
     * Gets the number of rules in this RuleList.
     *
     * @param rulesElem Element containing the RuleList
     */
    public static int countRulesFromNamedElem( Element rulesElem, String strNamedElem )
    {
    	Node childNode; 
    	int num = 0;
    	for (	childNode = rulesElem.getFirstChild(); 
    			childNode != null; 
    			childNode = childNode.getNextSibling() )
    	{
    		if ( childNode.getNodeType() == Node.ELEMENT_NODE )
    		{
    			Element childElem = ( Element )childNode;
    
    			if	( childElem.getNodeName().equals( strNamedElem ) )
    			{
    				// As with loadRulesFromNamedElem, the last matching element wins, and 0 is
    				// returned when none matches.
    				num = countRules( childElem );
    			}
    		}
    	}
    	return num;
    }

	/**
	 * Gets the number of rule elements from a parent of RULE elements
	 *
	 * @param parent the parent element containing <Rule> elements
	 *
	 * @return the number of RULE elements
	 */
    public static int countRules( Element parent )
	{
		int cnt = 0;

		Node node;

		// Only direct children are counted. For example, a <Rule> nested inside another <Rule> is
		// not counted.
		for ( node = parent.getFirstChild(); 
			  node != null; 
			  node = node.getNextSibling() )
		{
			if ( node.getNodeType() == Node.ELEMENT_NODE )
			{
				Element childElem = ( Element )node;

				if ( childElem.getNodeName().equals( "Rule" ) )
				{
					cnt++;
				}
			}
		}

		return cnt;
	}

	/**
	 * Writes out the DOM containing the data held in this RuleList
	 */
	public void write( Document doc, /* returned */ Element parent )
	{
		int	xx;

		for ( xx = 0; xx < rules.size(); xx++ )
		{
			// Each rule gets its own <Rule> element, appended to parent in list order. That order
			// is the order load() restores.
			Element ruleElem = doc.createElement( "Rule" ); 
			RuleBase rule = (RuleBase)rules.elementAt( xx );
			rule.write( doc, ruleElem );
			parent.appendChild( ruleElem );
		}
	}

    public RuleBase elementAt ( int i )
    {
	   // Vector throws ArrayIndexOutOfBoundsException for an index outside 0..size()-1.
	   return ( RuleBase )rules.elementAt( i );
    }

    public void setElementAt ( RuleBase rule, int i )
    {
	    rules.setElementAt( rule, i );
    }

    // vector used to hold this data list
    protected CloneableVector rules = new CloneableVector();
}
