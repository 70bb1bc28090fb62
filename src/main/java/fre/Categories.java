package fre;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The rule categories that the CategoryReference of each FwRule refers to. They are written with
 * the rules and never read back.
 */
class Categories
{
	private static final int[] references = { 0, 257, 258, 262 };

	private static final String[] names =
	{
		"Application Rules",
		"System-wide Rules",
		"Trojan Horse Rules",
		"Secure Web System Rule"
	};

	/**
	 * Appends <Categories> with one <Category Reference="n" Name="..."/> per category to root.
	 */
	public static void write( Document doc, Element root )
	{
		Element categoriesElem = doc.createElement( "Categories" );
		for( int xx = 0; xx < references.length; xx++ )
		{
			Element categoryElem = doc.createElement( "Category" );
			categoryElem.setAttribute( "Reference", Integer.toString( references[xx] ) );
			categoryElem.setAttribute( "Name", names[xx] );
			categoriesElem.appendChild( categoryElem );
		}
		root.appendChild( categoriesElem );
	}
}
