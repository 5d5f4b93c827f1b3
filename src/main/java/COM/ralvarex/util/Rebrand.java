/*
 * Rewrites product names in plain strings and in the string values of GtObject attribute trees,
 * driven by one brand that setBrand stores statically for all callers. convert and revert swap
 * names in opposite directions; the object and list entry points pass that direction to
 * traverseObject and traverseAttrList, which walk both attribute lists and nested lists and send
 * each string value back through convert or revert.
 */
package COM.ralvarex.util;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

/**
 * This class implements following Rebranding functions.
 */

public class Rebrand
{
    /**
     * Null until setBrand is called; while it is null, every method returns its input unchanged or
     * does nothing.
     */
    private static String brand=null;
	
    /**
     * brand names
     */
    private static final String BRAND_NETWORKER  = "BackupSuite";
    private static final String BRAND_EBS        = "Partner Backup Edition";
    private static final String BRAND_EMC        = "Example Vendor Co.";
    private static final String BRAND_SUN        = "Example Partner Co.";

    public Rebrand()
    {
    }

    public static void setBrand(String s)
    {
	brand = s;
    }

    public static String convert(String s)
    {
	if(brand==null||s==null)
	    return s;
		
	// Only the brand "EBS" maps anything, and any other non-null brand returns s as is. replaceAll
	// reads its first argument as a regular expression.
	if(brand.equals("EBS")) 
	{
	    s=s.replaceAll(BRAND_NETWORKER, BRAND_EBS);
	    s=s.replaceAll(BRAND_EMC, BRAND_SUN);
	}
		
	return s;
    }

    public static void convertObject(GtObject input, String nameexcept[])
    {
	traverseObject(input, true, nameexcept);
    }

    public static void convertAttrList(GtAttrList al, String nameexcept[])
    {
	traverseAttrList(al, true, nameexcept);
    }

    public static String revert(String s)
    {
	if(brand==null||s==null)
	    return s;
		
	if(brand.equals("EBS")) 
	{
	    // Swaps the same two pairs as convert, in the other direction.
	    s=s.replaceAll(BRAND_EBS, BRAND_NETWORKER);
	    s=s.replaceAll(BRAND_SUN, BRAND_EMC);
	}
		
	return s;
    }

    public static void revertObject(GtObject input, String nameexcept[])
    {
	traverseObject(input, false, nameexcept);
    }

    public static void revertAttrList(GtAttrList al, String nameexcept[])
    {
	traverseAttrList(al, false, nameexcept);
    }

    private static void traverseObject(GtObject input, boolean convert,
				       String nameexcept[])
    {
	if ( brand==null )
	    return;
		
	for ( int i = 0 ; i < 2 ; i++ )
	{
	    GtAttrList al = null;
	    if ( i == 0 )
		al = input.getAttrList();
	    else
		al = input.getMetaAttrList();

	    traverseAttrList(al, convert, nameexcept);
	}
    }

    private static void traverseAttrList(GtAttrList al, boolean convert,
					 String nameexcept[])
    {
	if(al==null||brand==null)
	    return;

	for (int i=0; i<al.size(); i++)
	{
	    GtAttr attr = (GtAttr) al.elementAt(i);
	    if (attr.getValueList() == null)
		continue;

	    // type 9: nested attribute list, type 6: string
	    if (attr.getType() == 9)
	    {
		// A type 9 attribute is recursed into, then still falls through to the name check and
		// value loop below, where only type 6 values are changed.
		GtValueList vl = attr.getValueList();
		for (int j=0; j<vl.size(); j++)
		{
		    traverseAttrList(vl.valueAt(j).getAttrListValue(),
				     convert, nameexcept);
		}
	    } 
	    else if (attr.getType() != 6)
		continue;

	    // Despite its name, nameexcept lists the only attribute names that are rewritten; null
	    // rewrites every string attribute.
	    if(nameexcept!=null)
	    {
		boolean pass=false;
		for(int j=0; j<nameexcept.length; j++)
		{
		    if(attr.getName().equals(nameexcept[j]))
		    {
			pass=true;
			break;
		    }
		}
		if(pass==false) continue;
	    }

	    GtValueList vl = attr.getValueList();
	    for (int j=0; j<vl.size(); j++)
	    {
		GtValue val = vl.valueAt(j);
		if(val.getType()==6)
		{
		    String newval=null;
		    if(convert)
			newval=Rebrand.convert(val.getStringValue());
		    else
			newval=Rebrand.revert(val.getStringValue());
		    // The value is replaced with a new GtValue rather than changed in place.
		    vl.setElementAt(new GtValue(newval), j);
		}
	    }
	}
    }
}
