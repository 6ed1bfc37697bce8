/*
 * Orders Map.Entry objects ascending by the port field of their PortLease values, returning -1, 0
 * or 1; any other entry or value type throws ClassCastException.
 */
package dorrara;

import java.util.Comparator;
import java.util.Map;

/**
 * Compares map entries by the port of their lease values.
 */
class ValueComparator implements Comparator
{
	PortManager owner;

	ValueComparator( PortManager owner)
	{
		super();
			
		this.owner				= owner;
	}

	public int compare( Object a, Object b)
	{
		if(((PortLease)((Map.Entry)a).getValue()).port > ((PortLease)((Map.Entry)b).getValue()).port)
		{
			return 1;
		}
		else if(((PortLease)((Map.Entry)a).getValue()).port < ((PortLease)((Map.Entry)b).getValue()).port)
		{
			return -1;
		}
		else
		{
			return 0;
		}
	}
}
