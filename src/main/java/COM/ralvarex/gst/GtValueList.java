package COM.ralvarex.gst;

import COM.ralvarex.rpc.XDR;
import COM.ralvarex.rpc.XDRCodable;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Sort;

import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Maintains a list of GtValues for a GtAttr.  Adding values through
 * addValue() checks them against the attribute type, so that values of
 * non-uniform type are not added to the list.
 */
public class GtValueList extends Vector
	implements XDRCodable
{

	// Exception Message Strings

	public static final String typeMismatchError =
		I18N.JI18N("type does not match existing values");

	/**
	 * When attr is null, addValue does no type check. This is the case for lists from the
	 * no-argument constructor and from valueListFromString.
	 */
	private GtAttr attr;
						/* the attribute whose value list this is */

	/*
	 *	Constructor for an empty values list.  Sets the attribute to
	 * 	null.
	 */
	public GtValueList()
	{
		super();
	}

	/*
	 *	Returns an empty values list to add Value objects to.
	 *
	 *	@param attr 					the Attr this valuelist will belong to.
	 */
	public GtValueList(GtAttr attr)
	{
		this();
		this.attr = attr;
	}

	/**
	 * Add a value to this value list as long as the type of the new value
	 * is the same as the attr's current type (establish the attr's type if
	 * this is a newly made value list)
	 *
	 *	@param value 					the Value to add
	 */
	public void addValue(GtValue value)
		throws IllegalArgumentException
	{ 
		if (attr != null)
		{
			// An attr type of 0 means the attribute is not typed yet, so the first value added
			// fixes its type. A value of type 0 leaves the attribute untyped.
			if (attr.getType() == 0)
			{
				attr.setType(value.getType());
			}
			else if (attr.getType() != value.getType())
			{
				// Value types don't match, so throw exception
				throw new IllegalArgumentException(typeMismatchError);
			}
		}
		// A type mismatch throws before this point, so a rejected value is never added.
		addElement(value);
	}

	/**
	 * Get the first Value object in this list.
	 */
	public GtValue getFirstValue()
	{
		// On an empty list, firstElement throws NoSuchElementException.
		return (GtValue) firstElement();
	}

	/**
	 * Merges the given valuelist into this valuelist.
	 *
	 *	@param valueList				the list of values to merge in
	 */
	public void merge(GtValueList valueList)
	{
		// Values are added by reference, not copied. If a mismatch occurs part way through, the
		// values already added stay in this list.
		for (int i = 0; i < valueList.size(); i++)
		{
			addValue((GtValue)valueList.elementAt(i));
		}
	}

	/**
	 * Get the Value object at the specified ordinal index.
	 *
	 *	@param i 						the index into the list of values
	 */
	public GtValue valueAt(int i)
		throws ArrayIndexOutOfBoundsException
	{
		return (GtValue) elementAt(i);
	}

	/**
	 * Get an enumeration for the values in this value list.
	 *
	 *	@returns an Enumeration object of Value objects
	 */
	public Enumeration values()
	{
		return elements();
	}

	void appendString(StringBuffer buf, int indent)
	{
		for (int i = 0; i < size(); i++)
		{
			GtValue value = valueAt(i);

			value.appendString(buf, indent);
			if (i < size() - 1)
				buf.append(", ");
		}
	}

	/**
	 * Create a deep copy of this GtValueList.
	 *
	 *	@returns  a deep copy of this GtValueList.
	 */
	public GtValueList makeCopy(GtAttr attr)
	{
		// Need enumeration of values from vector so GtValue
		// can return deep copy of data type
		GtValueList valueList = new GtValueList(attr);
		Enumeration e = elements();

		while (e.hasMoreElements())
		{
			// addElement skips the type check, so copying never throws and never changes the type
			// of the new attr.
			valueList.addElement(((GtValue)e.nextElement()).makeCopy());
		}
		return valueList;
	}

	/**
	 * Test for equality of value list objects.  Note that each value
	 * must be of the same type and value for the lists to be equal (e.g.
	 * string Value "locate" is not the same as integer value 1).
	 *
	 *	@param obj						the object to compare to this one
	 *	@returns true if this object has the same type and value, false
	 *			otherwise.
	 */
	public boolean equals(Object obj)
	{
		GtValueList comp = (obj instanceof GtValueList) ? (GtValueList) obj : null;

		if (comp != null && size() == comp.size())
		{
			// Order matters: two lists with the same values in a different order are not equal.
			for (int i = 0; i < size(); i++)
			{
				if (!valueAt(i).equals(comp.valueAt(i)))
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Sorts the values in this list using the order supplied by the
	 * caller.
	 *
	 *	@param order					the sort order
	 */
	public synchronized void sort(int order)
	{
		// Synchronized because the result is written straight into elementData, guarded by the
		// same lock that Vector's own methods use.
		Sort.Sortable[] a = new Sort.Sortable[elementCount];

		copyInto(a);
		Sort.sort(a, order, (Object) null);
		System.arraycopy(a, 0, elementData, 0, elementCount);
	}

	/**
	 * Returns an int that represents the total length of the values in this list.
	 *
	 *	@returns the sum of the lengths of the values in this list.
	 */
	public int getLength()
	{
		int n = 0;
		Enumeration e = elements();

		while (e.hasMoreElements())
			n += ((GtValue)e.nextElement()).getLength();

		return n;
	}

	/**
     * Given a GtValueList, return the String representation for it.
     * A comma followed by a space, ", ", is used to delimit the String
     * representation for each element of the list.
     *
     *	@returns String representation of this GtValueList.
     */
    public String valueListToString()
    {
        StringBuffer buf = new StringBuffer();

		for (int i = 0; i < size(); i++)
		{
			buf.append(valueAt(i).toString());
			if (i < size() - 1)
				buf.append(", ");
		}
		return buf.toString();
	}

    /**
     * Given a String value, return a GtValueList that contains each
     * element of the String split by comma delimiters.
     *
     *	@returns GtValueList that contains Strings split by comma.
     */
	public static GtValueList valueListFromString(String s)
	{
		GtValueList valueList = new GtValueList();
		// Empty tokens are skipped and each token is trimmed. For example, "a,,b" gives "a" and
		// "b", while "a, ,b" gives "a", "" and "b". Every value has string type.
		StringTokenizer st = new StringTokenizer(s, ",");

		while(st.hasMoreElements())
		{
			valueList.addValue(new GtValue(((String) st.nextElement()).trim()));
		}
		return valueList;
	}

	/**
	 * encode() method to support XDRCodable interface:
	 */
	public boolean encode(XDR xdrs)
		throws IOException
	{
		boolean       more;
		Enumeration   valueEnum = this.values();
		GtValue     value;

		// The wire form is a run of pairs: an optional pointer to a value, then a "more" flag. An
		// empty list still writes one pair, a null pointer and false.
		do
        {
        	if (valueEnum.hasMoreElements())
				value = (GtValue) valueEnum.nextElement();
        	else
				value = null;

        	if (!xdrs.xdr_pointer(value))
				return false;

			more = valueEnum.hasMoreElements();
            if (!xdrs.xdr_bool(more))
				return false;
		}
		while (more);

		return true;
	}

	/**
	 * decode() method to support XDRCodable interface:
	 */
	public boolean decode(XDR xdrs)
		throws IOException
	{
		boolean       more;
		GtValue     value;

		do
		{
			value = (GtValue) xdrs.xdr_pointer("COM.ralvarex.gst.GtValue");
			if (!xdrs.getSuccess())
				return false;

			// Null pointers are skipped, so an empty list decodes back to an empty list. Values
			// pass through addValue, so a type mismatch against attr throws during the decode.
			if (value != null)
				addValue(value);

			// keep looking for another?
			more = xdrs.xdr_bool();
			if (!xdrs.getSuccess())
				return false;
		}
		while (more);

		return true;
	}

}
