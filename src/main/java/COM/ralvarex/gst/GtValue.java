package COM.ralvarex.gst;

import COM.ralvarex.rpc.XDR;
import COM.ralvarex.rpc.XDRCodable;
import COM.ralvarex.rpc.lg_time64_t;
import COM.ralvarex.rpc.lg_uint64_t;
import COM.ralvarex.rpc.nulong_t;
import COM.ralvarex.util.Format;
import COM.ralvarex.util.Sort;

import java.io.IOException;

/**
 *	A Value object is a typed variable.  Values exist as
 *	elements of Attribute objects.
 *
 *	Value data is typed.  Values can be typed as one of the following
 *	primitive types:
 *	-   int (32 bit)
 *	-   uint64
 *	-   boolean
 *	-   float
 *	-   double
 *	-   string
 *	-   opaque  (an opaque string of bytes)
 *	-   reference (refers to previously defined object)
 *  -   attrlist
 *  -   time
 *  -   nulong_t
 *
 *	Note: many of the methods of this class throw IllegalStateExceptions if
 *	a type mismatch occurs.  For example: suppose the type of an attribute
 *	is string, and its value element 1 has a string value.  Suppose the
 *  caller calls getIntValue() on the Value.  This will throw an
 *  exception because the the string type does not match the
 *	integer return type of <code>getIntValue()</code>.
 *
 *	Cloneable so that makeCopy() can use clone().
 */
public class GtValue
	implements Cloneable, XDRCodable, Sort.Sortable
{
	/**
	 * Type codes: 0 means no value has been set yet, 1 int, 2 uint64, 3 float, 4 double, 5
	 * boolean, 6 string, 7 opaque, 8 reference, 9 attrlist, 10 time, 11 nulong_t. Only the field
	 * that matches the type is meaningful. Setters never clear the other fields, so stale data
	 * from an earlier type can remain.
	 */
	private int type;
							/* the type of this value */
	private int length;
							/* the length of this value */
	private int intVal;
							/* int value */
	private lg_uint64_t uint64Val;
							/* uint64 value */
	private float floatVal;
							/* single-precision floating point value */
	private double doubleVal;
							/* double-precision floating point value */
	private boolean booleanVal;
							/* boolean value */
	private String stringVal;
							/* string value */
	private byte[] opaqueVal;
							/* opaque string value */
	private GtValueRefUnion refUnion;
							/* reference value */
	private GtAttrList attrListVal;
							/* attribute list value */
	private long timeVal;
							/* time value */
	private nulong_t nulongVal;
							/* nulong value */

	// default constructor (for XDRCodable)
	public GtValue()
		{ }

	// constructor new Value of int type initialized with a int value.
	public GtValue(int value)
		{ setIntValue(value); }

	// constructor new Value of lg_uint64_t type initialized with a lg_uint64_t value.
	public GtValue(lg_uint64_t value)
		{ set_lg_uint64_t_value(value); }

	// constructor new Value of float type initialized with a float value.
	public GtValue(float value)
		{ setFloatValue(value); }

	// constructor new Value of double type initialized with a double value.
	public GtValue(double value)
		{ setDoubleValue(value); }

	// constructor new Value of boolean type from boolean value.
	public GtValue(boolean value)
		{ setBooleanValue(value); }

	// constructor new Value of String type initialized with a String value.
	public GtValue(String value)
		{ setStringValue(value); }

	// constructor new Value of byte[] type (stores array of bytes, or
    // BLOB--Binary Large Object) intialized with a byte[] value.
	public GtValue(byte[] value)
		{ setOpaqueValue(value); }

    // constructor for attrlist value type holding a single attribute
	public GtValue(GtAttr value)
		{ setAttrListValue(new GtAttrList(value)); }

    // constructor for attrlist value type (stores embedded attribute list)
	public GtValue(GtAttrList value)
		{ setAttrListValue(value); }

    // constructor new Value of nulong_t type initialized with a nulong_t value.
	public GtValue(nulong_t value)
		{ set_nulong_t_value(value); }

	/**
	 * Creates a GtValue that is a reference.
	 */
	public static GtValue createGtValueRef(byte[] id)
	{
		GtValue val = new GtValue();
		val.setReferenceValue(id);
		return val;
	}

	/**
	 * Creates a GtValue that is a reference.
	 */
	public static GtValue createGtValueRef(String path)
	{
		GtValue val = new GtValue();
		val.setReferenceValue(path);
		return val;
	}

	/**
	 * Creates a GtValue that is a time value.
	 */
	public static GtValue createGtValueTime(long time)
	{
		GtValue val = new GtValue();
		val.setTimeValue(time);
		return val;
	}

	/**
	 * Set this Value's value.  This causes this Value to become type
	 * int.
	 *
	 *	@param value	the integer value
	 */
	public void setIntValue(int value)
	{
		setTypeAndLength(1, 4);
		intVal = value;
	}

	/**
	 * Set this Value's value.  This causes this Value to become type
	 * uint64.
	 *
	 *	@param value	the integer value
	 */
	public void set_lg_uint64_t_value(lg_uint64_t value)
	{
		setTypeAndLength(2, 8);
		uint64Val = value;
	}

	/**
	 * Set this Value's value.  This causes this Value to become type
	 * float.
	 *
	 *	@param value	the single-precision floating point value
	 */
	public void setFloatValue(float value)
	{
		setTypeAndLength(3, 4);
		floatVal = value;
	}

	/**
	 * Set this Value's value.  This causes this Value to become type
	 * double.
	 *
	 *	@param value	the double-precision floating point value
	 */
	public void setDoubleValue(double value)
	{
		setTypeAndLength(4, 8);
		doubleVal = value;
	}

	/**
	 * Set this Value's value.  This causes this Value to become type
	 * boolean.
	 *
	 *	@param value	the boolean value
	 */
	public void setBooleanValue(boolean value)
	{
		setTypeAndLength(5, 1);
		booleanVal = value;
	}

	/**
	 * Set this Value's value.  This causes this Value to become type
	 * String.  A null value is ignored.
	 *
	 *	@param value	the String value
	 */
	public void setStringValue(String value)
	{
		if (value != null)
		{
			// For strings the length is the number of characters, not UTF-8 bytes, so "é" records
			// 1.
			setTypeAndLength(6, value.length());
			stringVal = value;
		}
	}

	/**
	 * Set this Value's value.  This causes this Value to become type
	 * Reference--a reference to an object defined previously.  A null
	 * value is ignored.
	 *
	 *	@param value	the Reference value
	 */
	public void setReferenceValue(String value)
	{
		if (value != null)
		{
			// This length is the character count. A reference rebuilt by decode records the data
			// byte count, which includes the trailing zero byte, so "abc" gives 3 here and 4 after
			// a round trip.
			setTypeAndLength(8, value.length());
			refUnion = new GtValueRefUnion(value);
		}
	}

	/**
	 * Set this Value's value.  This causes this Value to become type
	 * Reference--a reference to an object defined previously.  A null
	 * value is ignored.
	 *
	 *	@param value	the Reference value
	 */
	public void setReferenceValue(byte[] value)
	{
		if (value != null)
		{
			setTypeAndLength(8, value.length);
			// An empty array still switches the type to reference and stores an empty reference.
			refUnion = new GtValueRefUnion(value);
		}
	}

	protected void setReferenceValue(GtValueRefUnion value)
	{
		setTypeAndLength(8, value.length());
		refUnion = value;
	}

	/**
	 * Set this Value's value.  This causes this Value to become type
	 * opaque.  A null value is ignored.
	 *
	 *	@param value	the opaque byte array value
	 */
	public void setOpaqueValue(byte[] value)
	{
		if (value != null)
		{
			setTypeAndLength(7, value.length);
			// An empty array sets type 7 with length 0 and stores an empty array. The bytes are
			// copied, so later changes to the caller's array do not reach this value.
			{
				opaqueVal = new byte[value.length];
				System.arraycopy(value, 0, opaqueVal, 0, value.length);
			}
		}
	}

	/**
	 * Set this Value's value.  This causes this Value to become type
	 * attrlist.  A null value is ignored.
	 *
	 *	@param value	the attribute list value
	 */
	public void setAttrListValue(GtAttrList value)
	{
		if (value != null)
		{
			setTypeAndLength(9, value.getLength());
			// A copy is stored, so later edits to the caller's list do not reach this value.
			attrListVal = value.makeCopy();
		}
	}

	/**
	 * Set this Value's value.  This causes this Value to become type
	 * time.
	 *
	 *	@param value	the time value
	 */
	public void setTimeValue(long value)
	{
		setTypeAndLength(10, 4);
		timeVal = value;
	}

	/**
	 * Set this Value's value.  This causes this Value to become type
	 * nulong_t.
	 *
	 *	@param value	the nulong value
	 */
	public void set_nulong_t_value(nulong_t value)
	{
		setTypeAndLength(11, 4);
		nulongVal = value;
	}

	/**
	 * Get the type of this value.
	 *
	 *	@returns the type code of this value.
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Get the length of this value.
	 *
	 *	@returns this value's length (number of characters for String type and
	 *           string Reference type, number of bytes otherwise)
	 */
	public int getLength()
	{
		return length;
	}

	/**
	 * Get this Value's value.  Throws an IllegalStateException if the type
	 * of this Value is not the int type.
	 *
	 *	@returns the integer value.
	 */
	public int getIntValue() throws IllegalStateException
	{
		checkType(1);
		return intVal;
	}

	/**
	 * Get this Value's value.  Throws an IllegalStateException if the type
	 * of this Value is not the uint64 type.
	 *
	 *	@returns the integer value.
	 */
	public lg_uint64_t get_lg_uint64_t_value() throws IllegalStateException
	{
		checkType(2);
		return uint64Val;
	}

	/**
	 * Get this Value's lg_uint64_t value.  Throws an IllegalStateException if the
	 * type of this Value is not the uint64 type.
	 *
	 *	@returns the lg_uint64_t value.
	 */
	public lg_uint64_t getLongValue()
	{
		return get_lg_uint64_t_value();
	}

	/**
	 * Get this Value's value.  Throws an IllegalStateException if the type
	 * of this Value is not the float type.
	 *
	 *	@returns the single-precision floating point value
	 */
	public float getFloatValue() throws IllegalStateException
	{
		checkType(3);
		return floatVal;
	}

	/**
	 * Get this Value's value.  Throws an IllegalStateException if the type
	 * of this Value is not the double type.
	 *
	 *	@returns the double-precision floating point value
	 */
	public double getDoubleValue() throws IllegalStateException
	{
		checkType(4);
		return doubleVal;
	}

	/**
	 * Get this Value's value.  Throws an IllegalStateException if the type
	 * of this Value is not the boolean type.
	 *
	 *	@returns the boolean value
	 */
	public boolean getBooleanValue() throws IllegalStateException
	{
		checkType(5);
		return booleanVal;
	}

	/**
	 * Get this Value's value.  Throws an IllegalStateException if the type
	 * of this Value is not the String type.
	 *
	 *	@returns the string value.
	 */
	public String getStringValue() throws IllegalStateException
	{
		checkType(6);
		return stringVal;
	}

	/**
	 * Get this Value's reference value.  Throws an IllegalStateException if
     * the type of this Value is not a reference type.
	 *
	 *	@returns the reference value.
	 */
	public Object getReferenceValue() throws IllegalStateException
	{
		checkType(8);
		return refUnion;
	}

	/**
	 * Get this Value's value.  Throws an IllegalStateException if the type
	 * of this Value is not the opaque type.
	 *
	 *	@returns the opqaue value
	 */
	public byte[] getOpaqueValue() throws IllegalStateException
	{
		checkType(7);
		return opaqueVal;
	}

	/**
	 * Get this Value's value.  Throws an IllegalStateException if the type
	 * of this Value is not the time type.
	 *
	 *	@returns the time value
	 */
	public long getTimeValue() throws IllegalStateException
	{
		checkType(10);
		return timeVal;
	}

	/**
	 * Get this Value's value.  Throws an IllegalStateException if the
	 * type of this Value is not the attrlist type.
	 *
	 *	@returns the attrlist value
	 */
	public GtAttrList getAttrListValue() throws IllegalStateException
	{
		checkType(9);
		return attrListVal;
	}

	/**
	 * Get this Value's value.  Throws an IllegalStateException if the type
	 * of this Value is not the nulong_t type.
	 *
	 *	@returns the nulong_t value
	 */
	public nulong_t get_nulong_t_value() throws IllegalStateException
	{
		checkType(11);
		return nulongVal;
	}

	/**
	 * Test for equality of value-objects.  Note that the values must
	 * be of the same type for equality (e.g. a string Value is not equal
	 * to an opaque Value).
	 *
	 *	@param obj		the object to compare to this one
	 *	@returns true if this object has the same type and value, false
	 *			otherwise.
	 */
	public boolean equals(Object obj)
	{
		// An argument of any other class is not equal.
		if (!(obj instanceof GtValue))
			return false;
		GtValue comp = (GtValue) obj;
		boolean ret = false;

		// The types are compared first, so the typed getters below cannot throw. Two values that
		// both have type 0 fall to the default arm and are not equal.
		if (comp == null || type != comp.getType())
			return false;

		switch (type)
		{
		case 1:
			ret = intVal == comp.getIntValue();
			break;

		case 2:
			ret = uint64Val.equals(comp.get_lg_uint64_t_value());
			break;

		case 3:
			// Comparison uses ==, so a NaN value is never equal to anything, including itself.
			ret = floatVal == comp.getFloatValue();
			break;

		case 4:
			ret = doubleVal == comp.getDoubleValue();
			break;

		case 5:
			ret = booleanVal == comp.getBooleanValue();
			break;

		case 6:
			ret = stringVal.equals(comp.getStringValue());
			break;

		case 7:
			ret = bytesEqual(opaqueVal, comp.getOpaqueValue());
			break;

		case 8:
			ret = refUnion.equals((GtValueRefUnion)comp.getReferenceValue());
			break;

		case 9:
			ret = attrListVal.equals(comp.getAttrListValue());
			break;

		case 10:
			ret = timeVal == comp.getTimeValue();
			break;

		case 11:
			ret = nulongVal.equals(comp.get_nulong_t_value());
			break;

		default:
			break;
		}

		return ret;
	}

	/**
	 * Compares this object to its parameter.  This method expects the
	 * parameter to be of type GtValue.
	 *
	 *	@param obj		the object to compare to this one
	 *	@param parameter	ignored.
	 *	@returns an integer with the following semantics:
	 *			-1:  this object is less than the parameter.
	 *			0:  this object is equal to the parameter.
	 *			1:  this object is greater than the parameter
	 */
	public int compareTo(Object obj, Object parameter)
	{
		// Returns only -1, 0 or 1.
		int ret = 0;
		GtValue comp = (GtValue) obj;
		// A null argument or one of a different type always sorts as less. Types 0, 7, 8 and 9
		// fall through and compare as 0.
		if (comp == null || type != comp.getType())
			return -1;

		switch (type)
		{
		case 1:
			if (intVal < comp.getIntValue())
				return -1;
			else if (intVal > comp.getIntValue())
				return 1;
			break;

		case 2:
			ret = uint64Val.compareTo(comp.get_lg_uint64_t_value());
			if (ret < 0)
				return -1;
			else if (ret > 0)
				return 1;
			break;

		case 3:
			if (floatVal < comp.getFloatValue())
				return -1;
			else if (floatVal > comp.getFloatValue())
				return 1;
			break;

		case 4:
			if (doubleVal < comp.getDoubleValue())
				return -1;
			else if (doubleVal > comp.getDoubleValue())
				return 1;
			break;

		case 5:
			// false sorts before true.
			if (booleanVal == false && comp.getBooleanValue())
				return -1;
			else if (booleanVal && comp.getBooleanValue() == false)
				return 1;
			break;

		case 6:
			// Case is ignored here, so "ABC" and "abc" compare as 0 even though equals treats them
			// as different.
			ret = stringVal.compareToIgnoreCase(comp.getStringValue());
			if (ret < 0)
				return -1;
			else if (ret > 0)
				return 1;
			break;

		case 10:
			if (timeVal < comp.getTimeValue())
				return -1;
			else if (timeVal > comp.getTimeValue())
				return 1;
			break;

		case 11:
			ret = nulongVal.compareTo(comp.get_nulong_t_value());
			if (ret < 0)
				return -1;
			else if (ret > 0)
				return 1;
			break;

		default:
			break;
		}

		return 0;
	}

	/**
	 * Tests byte arrays for equality.
	 */
	public static boolean bytesEqual(byte[] a1, byte[] a2)
	{
		// Two nulls are equal; a null and a non-null array are not.
		if ((a1 == null && a2 != null) ||
			(a1 != null && a2 == null))
			return false;

		else if (a1 == null && a2 == null)
			return true;

		if (a1.length != a2.length)
			return false;
		else
		{
			for (int i = 0; i < a1.length; i++)
				if (a1[i] != a2[i])
					return false;
		}
		return true;
	}


	/**
	 * Returns a String representation of this value.  The numeric primitive types
	 * are converted using their corresponding wrapper classes implementations of
	 * toString().  The boolean values: true and false, are converted to String
	 * values and the string value returned is exactly that.
	 */
	public String toString()
	{
		String s = null;

		switch (type)
		{
		case 1:
			s = Integer.toString(intVal);
			break;

		case 2:
			s = uint64Val.toString();
			break;

		case 3:
			s = Float.toString(floatVal);
			break;

		case 4:
			s = Double.toString(doubleVal);
			break;

		case 5:
			s = (booleanVal ? "true" : "false");
			break;

		case 6:
			s = stringVal;
			break;

		case 7:
			s = Format.toHexString(opaqueVal, opaqueVal.length, true);
			break;

		case 8:
			s = refUnion.toString();
			break;

		case 9:
			s = attrListVal.getAsString();
			break;

		case 10:
			s = Long.toString(timeVal);
			break;

		case 11:
			s = nulongVal.toString();
			break;

		default:
			break;
		}

		return s;
	}

	void appendString(StringBuffer buf, int indent)
	{
		// An attrlist is wrapped in braces. Its entries are indented one level deeper, and the
		// closing brace goes at the caller's indent. A string is wrapped in double quotes without
		// escaping; any other type is written unquoted.
		if (type == 9)
		{
			buf.append("{\n");
			attrListVal.appendString(buf, indent + 1, false);
			GtObject.stuffBlank(buf, indent);
			buf.append("}");
		}
		else if (type == 6)
		{
			buf.append("\"");
			buf.append(toString());
			buf.append("\"");
		}
		else
		{
			buf.append(toString());
		}
	}

	/**
	 * Create a deep copy of this GtValue.
	 *
	 *	@returns  a deep copy of this GtValue.
	 */
	public GtValue makeCopy()
	{
		GtValue newValue = null;

		// Clone will copy the ints, longs, floats, etc.
		try
		{
			// clone is shallow. It copies the primitives and shares every reference, so stringVal,
			// uint64Val and nulongVal stay shared with this value. This class implements
			// Cloneable, so the catch does not run and newValue is not null.
			newValue = (GtValue) this.clone();
		}
		catch (CloneNotSupportedException e)
		{
		}

		// Handle deep copy for types that are multi-byte
		switch (type)
		{
            // Only the array and list fields are copied again, because they are the fields a
            // caller could change after the copy.
            case 7:
			if (opaqueVal != null)
			{
				newValue.opaqueVal = new byte[opaqueVal.length];
				System.arraycopy(opaqueVal, 0, newValue.opaqueVal, 0, opaqueVal.length);
			}
			break;

            case 8:
			if (refUnion != null)
				newValue.refUnion = refUnion.makeCopy();
			break;

            case 9:
			if (attrListVal != null)
				newValue.attrListVal = attrListVal.makeCopy();
			break;
		}

		return newValue;
	}

	/**
	 * Checks the type of this Value.  If Value's type does not match
	 * the expected type (argument), then an IllegalStateException is
	 * thrown.
	 *
	 *	@param type		the expected type of this Value object.
	 *	@throws IllegalStateException when the expected type does not
	 *			match GtValue's type.
	 */
	private void checkType(int type)
		throws IllegalStateException
	{
		if (this.type != type)
			throw new IllegalStateException();
	}

	/**
	 * Appends a null byte (value 0) to the specified array of
     * bytes. Returns the new array.
	 *
	 *	@param data		the array of bytes
	 *	@return the new array of bytes
	 */
	public static byte[] appendNull(byte[] data)
	{
		// A null input gives a null output.
		if (data == null)
			return null;

		int len = data.length;
		// Java zero-fills new arrays, so the extra last byte is 0. For example, {0x61, 0x62}
		// becomes {0x61, 0x62, 0}.
		byte[] newBytes = new byte[len + 1];
		System.arraycopy(data, 0, newBytes, 0, len);
		return newBytes;
	}

	/**
	 * Every setter goes through here, so the type and the length always change together.
	 */
	private void setTypeAndLength(int type, int length)
	{
		this.type = type;
		this.length = length;
	}

	/**
	 * encode() method to support XDRCodable interface:
	 */
	public boolean encode(XDR xdrs) throws IOException
	{
		boolean res = false;
		int type = getType();

		// The wire form is the type tag followed by the payload for that type. For type 0 the tag
		// is written and then the default arm returns false.
		if (!xdrs.xdr_enum(type))
			return false;

		switch (type)
		{
		case 1:
			res = xdrs.xdr_int(getIntValue());
			break;

		case 2:
			res = xdrs.xdr_lg_uint64_t(get_lg_uint64_t_value());
			break;

		case 3:
			res = xdrs.xdr_float(getFloatValue());
			break;

    	case 4:
    		res = xdrs.xdr_double(getDoubleValue());
			break;

    	case 5:
    		res = xdrs.xdr_bool(getBooleanValue());
			break;

    	case 6:
    		res = xdrs.xdr_string(getStringValue());
			break;

    	case 7:
    		res = xdrs.xdr_bytes(getOpaqueValue());
			break;

    	case 8:
    		// The reference is written as its byte data followed by its kind int.
    		res = refUnion.encode(xdrs);
			break;

    	case 9:
    		// The attrlist is written as an XDR optional pointer.
    		res = xdrs.xdr_pointer(getAttrListValue());
			break;

    	case 10:
    		res = xdrs.xdr_lg_time64_t(new lg_time64_t(getTimeValue()));
			break;

    	case 11:
    		res = xdrs.xdr_nulong_t(get_nulong_t_value());
			break;

		default:
			System.err.println("GtValue.encode(): default arm reached");
			res = false;
			break;
		}
		return res;
	}

	/**
	 * decode() method to support XDRCodable interface.  Fill out GtValue with
	 * XDR-encoded data.
	 */
	public boolean decode(XDR xdrs) throws IOException
	{
		// The tag is read first. An unrecognized tag reads no payload, leaves this value
		// unchanged, and the result depends only on the stream state.
		int type = xdrs.xdr_enum();
		if (!xdrs.getSuccess())
			return false;

		switch (type)
		{
    	case 1:
    		setIntValue(xdrs.xdr_int());
			break;

    	case 2:
    		set_lg_uint64_t_value(xdrs.xdr_lg_uint64_t());
			break;

    	case 3:
    		setFloatValue(xdrs.xdr_float());
			break;

    	case 4:
    		setDoubleValue(xdrs.xdr_double());
			break;

    	case 5:
    		setBooleanValue(xdrs.xdr_bool());
			break;

    	case 6:
    		// A null string from the stream is ignored by the setter, so the type stays unchanged.
    		setStringValue(xdrs.xdr_string());
			break;

    	case 7:
    		setOpaqueValue(xdrs.xdr_bytes());
			break;

    	case 8:
    		// refUnion is decoded before the setter runs, so the recorded length is the decoded
    		// byte count.
    		refUnion = new GtValueRefUnion();
    		refUnion.decode(xdrs);
    		setReferenceValue(refUnion);
			break;

    	case 9:
    		GtAttrList attrList =
    			(GtAttrList)xdrs.xdr_pointer("COM.ralvarex.gst.GtAttrList");
			if (!xdrs.getSuccess())
				return false;
			// A null pointer on the wire leaves this value's type unchanged, which is 0 on a fresh
			// value.
			if (attrList != null)
				setAttrListValue(attrList);
			break;

    	case 10:
    		setTimeValue(xdrs.xdr_lg_time64_t().longValue());
			break;

    	case 11:
    		set_nulong_t_value(xdrs.xdr_nulong_t());
			break;

		default:
			break;
		}

		return xdrs.getSuccess();
	}

	public int hashCode()
	{
		// A value of type 0 hashes to 0.
		int hash = 0;

		switch (type)
		{
		case 1:
			hash = intVal;
			break;

		case 2:
			hash = uint64Val.hashCode();
			break;

		case 3:
			hash = Float.floatToIntBits(floatVal);
			break;

		case 4:
			long bits = Double.doubleToLongBits(doubleVal);
			// Folds the 64 bits of the double into 32 bits.
			hash = (int)(bits ^ (bits >> 32));
			break;

		case 5:
			hash = (booleanVal ? 321 : 123);
			break;

		case 6:
			hash = stringVal.hashCode();
			break;

		case 7:
			long sum = 0;

			// This is a sum of signed bytes, so it ignores order: {1, 2} and {2, 1} hash the same.
			// Equal arrays always hash the same.
			for (int i = 0; i < opaqueVal.length; i++)
				sum += opaqueVal[i];
			hash = (int)(sum ^ (sum >> 32));
			break;

		case 8:
			hash = refUnion.hashCode();
			break;

		case 9:
			hash = attrListVal.hashCode();
			break;

		case 10:
			hash = (int)(timeVal ^ (timeVal >> 32));
			break;

		case 11:
			hash = nulongVal.hashCode();
			break;

		default:
			break;
		}

		return hash;
	}

}
