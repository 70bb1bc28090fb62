package fre;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * RuleBase contains code that is common to rules.
 * This includes being able to load and save instances to files.
 * Further, the direction is to allow this class to encapsulate data that will extract and
 * insert information into a GUI.
 */

abstract class RuleBase implements Cloneable
{
	// maximum number of characters in a description
	static public final int nMaxNumDescriptionChars = 70;

	// possible addresses to operate on
	static public final int ADDR_LOCAL = 1;
	static public final int ADDR_REMOTE = 2;

	// types of service settings
	static public final int SERVICETYPE_ANY = 0;
	static public final int SERVICETYPE_LIST = 1;
	static public final int SERVICETYPE_RANGE = 2;

	static public final int SERVICE_LOCAL = 1;
	static public final int SERVICE_REMOTE = 2;

	// possible values for the rule's action
	static public final int RULE_REJECT = 1;
	static public final int RULE_ALLOW = 2;
	static public final int RULE_MONITOR = 3;

	// two valid values for direction when being used with fixed direction settings
	static public final int OUTBOUND_DIRECTION = 1;
	static public final int INBOUND_DIRECTION = 2;

	// several possible values for direction
	static public final int EITHER_DIRECTION = 3;

	// logging values (as flags)
	static public final int LOG_ENABLED = 0x1; // events are logged
	/**
	 * These are bit flags and may be combined with |. For example, LOG_ENABLED | LOG_DASHBOARD is
	 * 0x3.
	 */
	static public final int LOG_DASHBOARD = 0x2; // events update the rule's Dashboard
	static public final int LOG_DIALOG = 0x4; // supress the "Do you want to reject this attack?" dialogs
	static public final int LOG_ALERT_TRACKER = 0x8; // supress the AlertTracker alerts

	// possible values for priority
	static public final int PRIORITY_NOT_SET = 4;
	/**
	 * Priority values start at 4, so they do not overlap the action and direction values above.
	 */
	static public final int PRIORITY_USERRULE = 5;
	static public final int PRIORITY_ADMINRULE = 6;

	public RuleBase()
	{
	}

	/**
	 * Returns a human readable String describing this filtering rule.
	 *
	 * @return A human readable String describing this filtering rule
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Return the priority value of the rule
	 *
	 * @return an integer indicating the priority value of the rule
	 */
	public int getPriority()
	{
		return priority;
	}

	/**
	 * Returns the filtering rule's protocol.
	 *
	 * @return The filtering rule's protocol.
	 */
	public int getProtocol()
	{
		return protocol;
	}

	/**
	 * Returns the filtering rule's action.
	 *
	 * @return The filtering rule's action.
	 */
	public int getAction()
	{
		return action;
	}

	/**
	 * Returns this filtering rule's direction.
	 *
	 * @return This filtering rule's direction.
	 */
	public int getDirection()
	{
		return direction;
	}

	/**
	 * Returns the type of service settings
	 *
	 * @param address type of setting to work with
	 *				either ADDR_LOCAL or ADDR_REMOTE
	 *
	 * @return The configured service
	 */
	public int getServiceType( int address )
	{
		// Any address value other than ADDR_LOCAL selects the remote settings, here and in every
		// other method that takes an address. Both service types start as 0, which is
		// SERVICETYPE_ANY, so the range and list getters throw until setServiceType is called.
		if ( address == ADDR_LOCAL )
		{
			return localServiceType;
		}
		else
			return remoteServiceType;
	}

	/**
	 * Returns the first service of the configured SERVICERANGE
	 *
	 * @param address type of setting to work with
	 *				either ADDR_LOCAL or ADDR_REMOTE
	 *
	 * @return The first port/service of the configured SERVICERANGE
	 *
	 * @throws InternalError if this method is called when SERVICETYPE isn't RANGE
	 */
	public int getServiceRangeFirst( int address )
	{
		if ( address == ADDR_LOCAL )
		{
			if ( localServiceType != SERVICETYPE_RANGE )
				throw new InternalError( "Called on a non-Ranged local service." );

			return localServiceRangeFirst;
		}
		else
		{
			if ( remoteServiceType != SERVICETYPE_RANGE )
				throw new InternalError( "Called on a non-Ranged remote service." );

			return remoteServiceRangeFirst;
		}
	}

	/**
	 * Returns the last service of the configured SERVICERANGE
	 *
	 * @return The last port/service of the configured SERVICERANGE
	 *
	 * @throws InternalError if this method is called when SERVICETYPE isn't RANGE
	 */
	public int getServiceRangeLast( int address )
	{
		if ( address == ADDR_LOCAL  )
		{
			if ( localServiceType != SERVICETYPE_RANGE )
				throw new InternalError( "Called on a non-Ranged local service." );

			return localServiceRangeLast;
		}
		else
		{
			if ( remoteServiceType != SERVICETYPE_RANGE )
				throw new InternalError( "Called on a non-Ranged remote service." );

			return remoteServiceRangeLast;
		}
	}

	/**
	 * Returns the number of services in the SERVICELIST
	 *
	 * @param address type of setting to work with
	 *					either ADDR_LOCAL or ADDR_REMOTE
	 *
	 * @return The number of services in the SERVICELIST
	 *
	 * @throws InternalError if this method is called when SERVICETYPE isn't SERVICELIST
	 */
	public int getServiceListSize( int address )
	{
		if ( address == ADDR_LOCAL  )
		{
			if ( localServiceType != SERVICETYPE_LIST )
				throw new InternalError( "Called on a non-List local service." );

			return localServiceList.size();
		}
		else
		{
			if ( remoteServiceType != SERVICETYPE_LIST )
				throw new InternalError( "Called on a non-List remote service." );

			return remoteServiceList.size();
		}
	}

	/**
	 * Returns the Vector containing the ports from the LIST of services
	 *
	 * @param address type of setting to work with
	 *					either ADDR_LOCAL or ADDR_REMOTE
	 *
	 * @return The Vector containing the ports from the LIST of services
	 *
	 * @throws InternalError if this method is called when SERVICETYPE isn't LIST
	 */
	protected Vector getServiceList( int address )
	{
		if ( address == ADDR_LOCAL )
		{
			if ( localServiceType != SERVICETYPE_LIST )
				throw new InternalError( "Called on a non-List local service." );

			// This returns the rule's own Vector, not a copy, so changes made through it change
			// this rule.
			return localServiceList;
		}
		else
		{
			if ( remoteServiceType != SERVICETYPE_LIST )
				throw new InternalError( "Called on a non-List remote service." );

			return remoteServiceList;
		}
	}

	/**
	 * Returns service list elements
	 *
	 * @param address	type of setting to work with
	 *					either ADDR_LOCAL or ADDR_REMOTE
	 *
	 * @return service list elements
	 *
	 * @throws InternalError when the service type is not of the expected type
	 */
	public Enumeration getServiceListElements( int address )
	{
		if ( address == ADDR_LOCAL )
		{
			if ( localServiceType != SERVICETYPE_LIST )
				throw new InternalError( "Called on a non-List local service." );

			// The Enumeration walks the live list; if the list is changed while it is being read,
			// the results are not defined.
			return localServiceList.elements();
		}
		else
		{
			if ( remoteServiceType != SERVICETYPE_LIST )
				throw new InternalError( "Called on a non-List local service." );

			return remoteServiceList.elements();
		}
	}

	/**
	 * @return the category for this rule
	 */
	public int getCategory()
	{
		return category;
	}

	/**
	 * See if logging is toggled on/off
	 *
	 * @return Returns 1 if logging is toggled on and 0 if logging
	 *			is toggled off (default).
	 */
	public int getLogging()
	{
		return logging;
	}

	/**
	 * Returns a value indicating when to log a message
	 *
	 * @return the logging threshold
	 */
	public int getLoggingThreshold()
	{
		return loggingThreshold;
	}

	/**
	 * Sets the human readable String describing this filtering rule.
	 *
	 * @param value The new human readable String describing this filtering rule.
	 */
	public void setDescription( String value )
	{
		/*
		 * Make sure the description string is no more than nMaxNumDescriptionChars chars long.
		 */
		if ( value != null && value.length() > nMaxNumDescriptionChars )
		{
			// Longer values are cut to the first 70 characters. For example, a 100-character
			// string keeps only characters 0 to 69. A null value is stored as null.
			description = value.substring( 0, nMaxNumDescriptionChars );
		}
		else
			description = value;
	}

	/**
	 * Set the priority value of the rule
	 */
	public void setPriority( int value )
	{
		priority = value;
	}

	/**
	 * @param address type of setting to work with
	 *					either ADDR_LOCAL or ADDR_REMOTE
	 *
	 * @param first the first of the RANGED services
	 * @param last the last of the ranged service
	 *
	 * @throws InternalError if this is called on a non-RANGE service
	 */
	public void setServiceRange( int address, int first, int last )
	{
		if ( address == ADDR_LOCAL )
		{
			if ( localServiceType != SERVICETYPE_RANGE )
				throw new InternalError( "Called on a non-RANGE local service." );

			// The bounds are stored exactly as given; first is not checked against last. For
			// example, setServiceRange(ADDR_LOCAL, 90, 80) is kept as 90..80.
			localServiceRangeFirst = first;
			localServiceRangeLast = last;
		}
		else
		{
			if ( remoteServiceType != SERVICETYPE_RANGE )
				throw new InternalError( "Called on a non-RANGE remote service." );

			remoteServiceRangeFirst = first;
			remoteServiceRangeLast = last;
		}
	}

	/**
	 * Sets the type of the service held in this object
	 *
	 * @param address type of setting to work with
	 *					either ADDR_LOCAL or ADDR_REMOTE
	 *
	 * @param type type of service
	 *				SERVICETYPE_ANY, SERVICETYPE_LIST or
	 *				SERVICETYPE_RANGE.
	 */
	public void setServiceType( int address, int type )
	{
		if ( address == ADDR_LOCAL )
		{
			// The type is compared before it is overwritten, so the LIST case can tell whether an
			// existing list is already there.
			boolean bSameType = localServiceType == type;

			localServiceType = type;

			switch ( type )
			{
				// Switching to ANY drops the list and zeroes the bounds, so a later switch to LIST
				// always starts from a new Vector.
				case ( SERVICETYPE_ANY ):

					localServiceRangeFirst = 0;
					localServiceRangeLast = 0;

					localServiceList = null;
					break;

				// Calling this with LIST while the type is already LIST clears the current Vector
				// rather than replacing it. A Vector or Enumeration obtained earlier from
				// getServiceList or getServiceListElements therefore sees the emptied list. Any
				// other earlier type gets a new, empty Vector.
				case ( SERVICETYPE_LIST ):

					/*
					 * If the current type was also SERVICETYPE_LIST, then just clear the
					 * old list.  Otherwise, create a new list.
					 */
					if ( bSameType )

						localServiceList.clear();

					else
					{
						localServiceList = new Vector();
					}

					break;

				// Switching to RANGE resets both bounds to 0 but keeps any list left from a LIST
				// setting. The list getters still refuse that list because they check the type.
				case ( SERVICETYPE_RANGE ):

					localServiceRangeFirst = 0;
					localServiceRangeLast = 0;
					break;

				// Only the three SERVICETYPE values are accepted; any other value throws
				// InternalError.
				default:

					throw new InternalError( "Unknown local SERVICETYPE." );
			}
		}
		else
		{
			boolean bSameType = remoteServiceType == type;

			remoteServiceType = type;

			switch ( type )
			{
				case ( SERVICETYPE_ANY ):

					remoteServiceRangeFirst = 0;
					remoteServiceRangeLast = 0;

					remoteServiceList = null;
					break;

				case ( SERVICETYPE_LIST ):

					/*
					 * If the current type was also SERVICETYPE_LIST, then just clear the
					 * old list.  Otherwise, create a new list.
					 */
					if ( bSameType )

						remoteServiceList.clear();

					else
					{
						remoteServiceList = new Vector();
					}

					break;

				case ( SERVICETYPE_RANGE ):

					remoteServiceRangeFirst = 0;
					remoteServiceRangeLast = 0;
					break;

				default:

					throw new InternalError( "Unknown remote SERVICETYPE." );
			}
		}
	}

	/**
	 * Clears out services from the LIST
	 *
	 * @param address type of setting to work with
	 *					either ADDR_LOCAL or ADDR_REMOTE
	 *
	 * @throws InternalError if the service type isn't of the LIST type.
	 */
	public void clearServices( int address )
	{
		if ( address == ADDR_LOCAL )
		{
			if ( localServiceType != SERVICETYPE_LIST )
				throw new InternalError( "Called on a non-LIST local service." );

			localServiceList.clear();
		}
		else
		{
			if ( remoteServiceType != SERVICETYPE_LIST )
				throw new InternalError( "Called on a non-LIST remote service." );

			remoteServiceList.clear();
		}
	}

	/**
	 * Adds a service to the LIST
	 *
	 * @param address type of setting to work with
	 *					either ADDR_LOCAL or ADDR_REMOTE
	 *
	 * @param service the port to add to the list
	 *
	 * @throws InternalError if the service type isn't LIST
	 *
	 * @see setServiceType
	 */
	public void addService( int address, int service )
	{
		if ( address == ADDR_LOCAL )
		{
			if ( localServiceType != SERVICETYPE_LIST )
				throw new InternalError( "Called on a non-LIST local service." );

			// Each port is boxed as an Integer, which matches the cast done in clone(). Duplicate
			// ports are not filtered out.
			localServiceList.add( new Integer( service ) );
		}
		else
		{
			if ( remoteServiceType != SERVICETYPE_LIST )
				throw new InternalError( "Called on a non-LIST remote service." );

			remoteServiceList.add( new Integer( service ) );
		}
	}

	/**
	 * Adds a list of services to the LIST
	 *
	 * @param address type of setting to work with
	 *					either ADDR_LOCAL or ADDR_REMOTE
	 *
	 * @param ports the list of services to add to the list
	 *
	 * @throws InternalError if the service type isn't LIST
	 *
	 * @see setServiceType
	 */
	public void addService ( int address, Vector ports )
	{
		if ( address == ADDR_LOCAL )
		{
			if( localServiceType != SERVICETYPE_LIST )
				throw new InternalError( "Called on a non-LIST local service." );

			// Elements are added as they are, without a type check. clone() casts every element to
			// Integer, so anything else added here makes clone() fail with ClassCastException. A
			// null ports argument throws NullPointerException.
			for ( int xx = 0; xx < ports.size(); xx++ )
			{
				localServiceList.add( ports.get( xx ) );
			}
		}
		else
		{
			if ( remoteServiceType != SERVICETYPE_LIST )
				throw new InternalError( "Called on a non-LIST remote service." );

			for ( int xx = 0; xx < ports.size(); xx++ )
			{
				remoteServiceList.add( ports.get( xx ) );
			}
		}
	}

	/**
	 * Sets this filtering rule's protocol.
	 *
	 * @param protocol This filtering rule's protocol.
	 */
	public void setProtocol( int protocol )
	{
		this.protocol = protocol;
	}

	/**
	 * Sets this filtering rule's action.
	 *
	 * @param action This filtering rule's action.
	 */
	public void setAction( int action )
	{
		this.action = action;
	}

	/**
	 * Sets this filtering rule's direction.
	 *
	 * @param direction This filtering rule's direction.
	 */
	public void setDirection( int direction )
	{
		this.direction = direction;
	}

	/**
	 * Toggle logging ON/OFF
	 * Set value to 1 to turn logging ON.
	 * Set value to 0 to turn logging OFF.
	 *
	 * @param logging 1 will turn logging ON and 0 will turn it OFF.
	 */
	public void setLogging( int logging )
	{
		// Only 0 and 1 are accepted. Any other value throws, and the current setting is left
		// unchanged.
		if ( ( logging == 0 ) || ( logging == 1 ) )
			this.logging = logging;

		else
			throw new IllegalArgumentException( "Invalid logging setting: " + logging );
	}

	/**
	 * Sets the threshold for when to log an alert
	 */
	public void setLoggingThreshold( int loggingThreshold )
	{
		this.loggingThreshold = loggingThreshold;
	}

	public void setCategory( int category )
	{
		this.category = category;
	}

	/**
	 * Loads the Filtering rule from the given Rule element.
	 * Implemented in subclasses to load data that differs.
	 *
	 * @param root the Rule element
	 */
	public abstract void load( Element root ) throws IllegalXmlData;

	/**
	 * Writes the data held in this object into the given element.
	 * Implemented in subclasses to write out data that differs.
	 *
	 * @param doc the document used to create nodes
	 * @param root the element that receives the rule data
	 */
	public abstract void write( Document doc, Element root );

	/**
	 * Creates a copy of this rule, including copies of the description
	 * and the service lists.
	 */
	public Object clone()
	{
		RuleBase newRule = null;

		try
		{
			// super.clone() copies every field by reference. The description and both lists are
			// then replaced so that the copy does not share Vectors with this rule.
			newRule = (RuleBase)( super.clone() );

			/*
			 * Kind-of clone the rest of the internals.  This will fail horribly if
			 * it is altered later to have other reference objects.
			 */
			if ( this.description != null )
			{
				newRule.description = new String( this.description );
			}

			/*
			 * Clone the service lists
			 */
			if ( this.localServiceList != null )
			{
				// The new Vector is sized to the source list, and each element is rebuilt as a new
				// Integer. A null list stays null in the copy, which matches the ANY type.
				newRule.localServiceList = new Vector( this.localServiceList.size() );
				Enumeration enumeration = this.localServiceList.elements();

				while ( enumeration.hasMoreElements() )
				{
					newRule.localServiceList.add( new Integer( ((Integer)(enumeration.nextElement())).intValue() ) );
				}
			}

			if ( this.remoteServiceList != null )
			{
				newRule.remoteServiceList = new Vector( this.remoteServiceList.size() );
				Enumeration enumeration = this.remoteServiceList.elements();

				while ( enumeration.hasMoreElements() )
				{
					newRule.remoteServiceList.add( new Integer( ((Integer)(enumeration.nextElement())).intValue() ) );
				}
			}
		}
		catch ( CloneNotSupportedException e )
		{
			// The class implements Cloneable, so super.clone() does not throw here. The checked
			// exception is rethrown as InternalError so that callers never have to handle it.
			e.printStackTrace();
			System.err.println("Translate java.lang.CloneNotSupportedException to InternalError " +
								"since it should never occur.");
			throw new InternalError( e.toString() );
		}

		return newRule;
	}

	/**
	 * The default filtering rule's action.
	 *
	 * The default action for new rules.
	 *
	 * @see #getAction()
	 */
	protected int action = RULE_ALLOW;

	/**
	 * The default filtering rule's protocol.
	 *
	 * The default protocol.
	 *
	 * @see #getProtocol()
	 */
	protected int protocol = 0;

	/**
	 * The default filtering rule's direction.
	 *
	 * The default direction is to apply this rule only to outgoing packets.
	 * That is, packets being originated by this host.
	 *
	 * @see #getDirection()
	 */
	protected int direction = OUTBOUND_DIRECTION;;

	/**
	 * The default for logging
	 *
	 * Logging is off by default
	 *
	 * @see #getLogging()
	 */
	protected int logging = 0;

	/**
	 * The default for the logging threshold
	 */
	protected int loggingThreshold = LOG_ENABLED;

	/**
	 * The category value for this rule (default is -1)
	 */
	protected int category = -1;

	/**
	 * The default priority for rules
	 */
	protected int priority = PRIORITY_NOT_SET;

	/**
	 * A human readable String describing this filtering rule.
	 *
	 * The description is null until it is set.
	 *
	 * @see #getDescription()
	 * @see #setDescription(String)
	 */
	protected String description;

	/**
	 * The type of the local service being included in the DOM data.
	 * Choices are:
	 *
	 *		SERVICETYPE_ANY - inclusive of all ports
	 *		SERVICETYPE_LIST - inclusive of ports contained in serviceList
	 *		SERVICETYPE_RANGE - inclusive of all ports between and including
	 *		                  serviceRangeFirst and serviceRangeLast
	 *		                  inclusive
	 *
	 * The default is SERVICETYPE_ANY
	 */
	private int localServiceType;

	/**
	 * When the local service is SERVICETYPE_RANGE, this value is the
	 * first port value of the range
	 */
	private int localServiceRangeFirst;

	/**
	 * When the local service is SERVICETYPE_RANGE, this value is the
	 * last port value of the range
	 */
	private int localServiceRangeLast;

	/**
	 * When the local service is SERVICETYPE_LIST, this value lists all the ports
	 * of the list
	 */
	private Vector localServiceList;

	/**
	 * The type of the remote service being included in the DOM data.
	 * Choices are:
	 *
	 *		SERVICETYPE_ANY - inclusive of all ports
	 *		SERVICETYPE_LIST - inclusive of ports contained in serviceList
	 *		SERVICETYPE_RANGE - inclusive of all ports between and including
	 *		                  serviceRangeFirst and serviceRangeLast
	 *		                  inclusive
	 *
	 * The default is SERVICETYPE_ANY
	 */
	private int remoteServiceType;

	/**
	 * When the remote service is SERVICETYPE_RANGE, this value is the
	 * first port value of the range
	 */
	private int remoteServiceRangeFirst;

	/**
	 * When the remote service is SERVICETYPE_RANGE, this value is the
	 * last port value of the range
	 */
	private int remoteServiceRangeLast;

	/**
	 * When the remote service is SERVICETYPE_LIST, this value lists all the ports
	 * of the list
	 */
	private Vector remoteServiceList;

}
