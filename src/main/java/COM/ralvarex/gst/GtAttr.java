/*
 * Holds one named, typed attribute with an optional GtValueList of values, and moves it over XDR.
 * The type field is kept in step with the first value: setType refuses a type that differs from an
 * existing first value, and addValueList and setValueList overwrite the type from the first value
 * of the list they receive. The value list is created only when a value is first added. encode
 * writes the name, the type and the value-list pointer, and decode reads them back in that same
 * order.
 */
package COM.ralvarex.gst;

import COM.ralvarex.rpc.XDR;
import COM.ralvarex.rpc.XDRCodable;

import java.io.IOException;
import java.util.Enumeration;

public class GtAttr
    implements XDRCodable
{
    private String name;
    /**
     * Stays 0 until a setter or a value list sets it; appendString uses it as an index into
     * GtProtocol.typeNames.
     */
    private int type = 0;
    /**
     * Null until addValue, addValueList, setValueList or decode supplies a list; readers such as
     * values and getLength handle null.
     */
    private GtValueList valueList;

    public
    GtAttr()
    {
    }

    public
    GtAttr(String name)
    {
        this();
        setName(name);
    }

    public
    GtAttr(String name, int type)
    {
        this();
        setName(name);
        setType(type);
    }

    public
    GtAttr(String name, GtValue value)
    {
        // The value is added before setType runs, so setType compares the value's type with itself
        // and cannot throw; a null value leaves the type at 0.
        this(name);
        addValue(value);
        if (value != null)
            setType(value.getType());
    }

    public void
    addValue(GtValue value)
    {
        // Creates the list lazily, so an attribute built without values keeps a null list.
        if (valueList == null)
            valueList = new GtValueList(this);
        valueList.addValue(value);
    }

    public boolean
    equals(Object obj)
    {
        GtAttr comp = (GtAttr)obj;
        if (comp == null || !name.equals(comp.getName()) || type != comp.getType())
            return false;
        GtValueList valueList1 = getValueList();
        GtValueList valueList2 = comp.getValueList();
        // Two attributes with no value lists match on name and type alone.
        if (valueList1 == null && valueList2 == null)
            return true;
        if (valueList1 == null || valueList2 == null)
            return false;
        return valueList1.equals(valueList2);
    }

    public void
    setName(String name)
    {
        this.name = name;
    }

    public void
    setType(int type)
        throws IllegalArgumentException
    {
        // Only a non-empty list is checked; for example, a list whose first value has type 3
        // accepts setType(3) and rejects setType(4).
        if (valueList != null && valueList.size() > 0 &&
            valueList.getFirstValue().getType() != type)
            throw new IllegalArgumentException(GtValueList.typeMismatchError);
        this.type = type;
    }

    public String
    getName()
    {
        return name;
    }

    public int
    getType()
    {
        return type;
    }

    public Enumeration
    values()
    {
        // Returns null rather than an empty enumeration when no list exists, so callers must
        // check.
        return valueList != null ? valueList.values() : null;
    }

    public GtValueList
    getValueList()
    {
        return valueList;
    }

    public void
    addValueList(GtValueList valueList)
    {
        // A null or empty current list is replaced by the given list object itself, not a copy; a
        // non-empty one has the given list merged into it.
        if (this.valueList == null || this.valueList.size() == 0)
            this.valueList = valueList;
        else
            this.valueList.merge(valueList);

        // The type comes from the first value of the given list, not from the merged result, and
        // is left unchanged when the given list is null or empty.
        if (valueList != null && valueList.size() > 0)
            type = valueList.getFirstValue().getType();
    }

    /**
     * Replaces the list without the type check in setType; a non-empty list then sets the type
     * from its first value.
     */
    void
    setValueList(GtValueList valueList)
    {
        this.valueList = valueList;
        if (valueList != null && valueList.size() > 0)
            type = valueList.getFirstValue().getType();
    }
    
    public void
    setSimple(String name, String value)
    {
	GtValueList valueList = new GtValueList();
	valueList.addValue(new GtValue(value));
        setName(name);
	// setType throws if a value list is already present and its first value has a different type;
	// otherwise addValueList below then sets the type from the new value.
	setType(6);
	addValueList(valueList);
    }
    
    public static GtAttr
    createSimple(String name, String value)
    {
        GtAttr attr = new GtAttr();
	attr.setSimple(name, value);
	return attr;
    }
   
    
    void
    appendString(StringBuffer buf, int indent)
    {
        // A name containing a space is quoted, so "my attr" is written as the type name, a space
        // and "my attr" in double quotes.
        boolean whitespace = name.indexOf(" ") >= 0;
        
        buf.append(GtProtocol.typeNames[type]).append(" ");
        if (whitespace)
            buf.append("\"");
        buf.append(name);
        if (whitespace)
            buf.append("\"");
        // The " = values" part appears only when at least one value exists.
        if (valueList != null && valueList.size() > 0)
        {
            buf.append(" = ");
            valueList.appendString(buf, indent);
        }
    }

    public String
    getAsString()
    {
        StringBuffer buf = new StringBuffer(100);

        appendString(buf, 0);
        return buf.toString();
    }

    public GtAttr
    makeCopy()
    {
        GtAttr newAttr = new GtAttr();
        newAttr.name = name;
        newAttr.type = type;
        // The copy gets its own value list, built by the list's makeCopy with the new attribute
        // passed in.
        if (valueList != null)
            newAttr.valueList = valueList.makeCopy(newAttr);
        return newAttr;
    }

    public int
    getLength()
    {
        return valueList != null ? valueList.getLength() : 0;
    }

    public boolean
    encode(XDR xdrs)
        throws IOException
    {
        // Each step stops at the first failure, and decode must read name, type and list in this
        // same order.
        if (!xdrs.xdr_string(getName()))
            return false;
        if (!xdrs.xdr_enum(getType()))
            return false;
        if (!xdrs.xdr_pointer(getValueList()))
            return false;
        return true;
    }

    /**
     * Class name handed to xdr_pointer so it decodes the value list as a GtValueList.
     */
    private static final String valueListType =
        "COM.ralvarex.gst.GtValueList";

    public boolean
    decode(XDR xdrs)
        throws IOException
    {
        String name = xdrs.xdr_string();
	if (!xdrs.getSuccess())
	    return false;
        setName(name);
        int attrType = xdrs.xdr_enum();
	if (!xdrs.getSuccess())
	    return false;
        // On a fresh instance there is no list yet, so this type is stored without a check; a
        // decoded non-empty list then overrides it with its first value's type.
        setType(attrType);
        GtValueList valueList = (GtValueList)
            xdrs.xdr_pointer(valueListType);
	if (!xdrs.getSuccess())
	    return false;
        if (valueList != null)
            addValueList(valueList);
        return true;
    }
}
