/*
 * Holds an ordered list of GtObject values on a Vector and moves it over XDR as a chain of
 * entries. makeCopy builds a new list from each element's own makeCopy. encode and decode both
 * treat each entry as an optional object followed by a continue flag, so their formats must change
 * together.
 */
package COM.ralvarex.gst;

import COM.ralvarex.rpc.XDR;
import COM.ralvarex.rpc.XDRCodable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class GtObjectList extends Vector implements XDRCodable
{
    public void addObject( GtObject object)
    {
	addElement(object);
    }

    public GtObject objectAt( int i )
    throws ArrayIndexOutOfBoundsException
    {
	return (GtObject)elementAt(i);
    }

    public GtObjectList makeCopy()
    {
	GtObjectList ol = new GtObjectList();
	for (int i=0; i< size(); i++)
	    ol.addObject(objectAt(i).makeCopy());
	return ol;
    }

    public Enumeration objects( )
    {
	return elements();
    }


    // XDRCodable interface
    public boolean encode(XDR xdrs)
	throws IOException
    {
	// An empty list still writes one entry, a null pointer and false, which decode reads back as
	// no objects; two objects give obj, true, obj, false.
	for (Enumeration e = objects(); ; )
	{
	    GtObject object = (e.hasMoreElements()) ?
		(GtObject)e.nextElement(): null;

	    if (! xdrs.xdr_pointer(object))
		return false;

	    boolean more = e.hasMoreElements();
	    
	    if (! xdrs.xdr_bool(more))
		return false;
	    
	    if (! more)
		break;
	}
	return true;

    }

    public boolean decode(XDR xdrs)
	throws IOException
    {
	for (; ;)
	{ 
	    
	    GtObject object = (GtObject)xdrs.xdr_pointer(GtProtocol.GT_OBJECT);
	    if (! xdrs.getSuccess() )
		return false;
	    if (object != null)
		addObject(object);
	    
	    boolean more = xdrs.xdr_bool( );
	    if (! xdrs.getSuccess() )
		return false;
	    
	    if(! more)
		break;
	}
	return true;
    }
}
