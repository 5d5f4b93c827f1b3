package COM.ralvarex.gst;

import COM.ralvarex.rpc.XDR;
import COM.ralvarex.rpc.XDRCodable;
import COM.ralvarex.util.I18N;

import java.io.IOException;
import java.util.Enumeration;

public class GtObject implements Cloneable, XDRCodable
{
    public static final String nullParamError =
	I18N.JI18N("null parameter");
    public static final String typeInvalidError =
	I18N.JI18N("type is not set");


    private GtAttrList attrList;
    private GtAttrList metaAttrList;

    public void addAttr( GtAttr attr )
    throws IllegalArgumentException 
    {
	this.checkAttrList();
	
	// null attr not allowed
	if (attr == null)
	{
	    throw new IllegalArgumentException(nullParamError);
	}

	// if type not specified, it's an error
	if (attr.getType() == GtProtocol.TYPE_UNDEF)
	{
	    throw new IllegalArgumentException(typeInvalidError);
	}

	this.attrList.addAttr(attr);
    }

    public void addMetaAttr( GtAttr attr )
    {
	this.checkMetaAttrList();
	this.metaAttrList.addAttr(attr);
    }

    public void addAttrList( GtAttrList attrList )
    {
	this.checkAttrList();

	if (this.attrList.size() == 0)
	    this.attrList = attrList;
	else 
	    mergeAttrLists(this.attrList, attrList);
    }
    public void addMetaAttrList( GtAttrList attrList )
    {
	this.checkMetaAttrList();

	if (this.metaAttrList.size() == 0)
	    this.metaAttrList = attrList;
	else
	    mergeAttrLists(this.metaAttrList, attrList);
    }

    /** Merges one or more attributes from the source into 
     * the destination list. If an attribute name in the source
     * already exists in the destination, it replaces the destination's
     * one (i.e. destination's value list is replaced by the
     * source's one). If either list is null, nothing happens.
     */
    static public void mergeAttrLists(GtAttrList dstAttrList, GtAttrList srcAttrList)
    {
	if (dstAttrList == null || srcAttrList == null)
	    return ;

	for (Enumeration e = srcAttrList.attributes(); e.hasMoreElements(); )
	{
	    GtAttr attr = (GtAttr) e.nextElement();
	    GtAttr foundAttr = dstAttrList.
		getAttr(attr.getName());
	    if (foundAttr != null)
	    {
		/* 
		 * Exists in the destination list, so replace the one
		 * in the destination 
		 */
		GtValueList vlNew = (GtValueList) attr.getValueList();
		foundAttr.setValueList(vlNew);
	    } else {
		dstAttrList.addAttr(attr);
	    }
	}
    }

    /** Combines one or more attributes from the source into 
     * the destination list. If an attribute name in the source
     * already exists in the destination, it will extend the 
     * list of values in the destination with the ones 
     * from the source.
     */
    static public void combineAttrLists(GtAttrList dstAttrList, 
					  GtAttrList srcAttrList)
    {
	for (Enumeration e = srcAttrList.attributes(); e.hasMoreElements(); )
	{
	    GtAttr attr = (GtAttr) e.nextElement();
	    GtAttr foundAttr = dstAttrList.
		getAttr(attr.getName());
	    if (foundAttr != null)
	    {
		/* 
		 * Exists in the destination list, so combine list of values
		 */
		GtValueList vlNew = (GtValueList) attr.getValueList();
		if (vlNew != null)
		    foundAttr.addValueList(vlNew);
	    } else {
		dstAttrList.addAttr(attr);
	    }
	}
    }

    public Enumeration attributes( )
    {
	return attrList.attributes();
    }

    public Enumeration metaAttributes( )
    {
	return metaAttrList.attributes();
    }

    public GtAttrList getAttrList( )
    {
	return attrList;
    }

    public void setAttrList( GtAttrList attrList )
    {
	this.attrList = attrList;
    }

    public GtAttrList getMetaAttrList( )
    {
	return metaAttrList;
    }

    public void setMetaAttrList( GtAttrList attrList )
    {
	metaAttrList = attrList;
    }

    public synchronized Object clone( ) {
	 GtObject obj;
	 
	 try
	 {
	     obj = (GtObject)super.clone();
	     // With java clone(), object reference is just copied.
	     // For attrList and metaAttrList, we need to clone too
	     if (this.attrList != null)
	     {
		 obj.setAttrList((GtAttrList)this.attrList.clone());
	     }
	     if (this.metaAttrList != null)
	     {
		 obj.setMetaAttrList((GtAttrList)this.metaAttrList.clone());
	     }
	 }
	 catch( CloneNotSupportedException e ) 
        {
	    throw new InternalError();
        }
        return obj;
    }
    public String toString()
    {
	StringBuffer buf = new StringBuffer(1024);
	buf.append("{\n");

	if (metaAttrList != null)
	    metaAttrList.appendString(buf, 1, true);

	if (attrList != null)
	    attrList.appendString(buf, 1, false);

	buf.append("};");
	return buf.toString();
    }
    static void stuffBlank(StringBuffer buf, int indent)
    {
	int nTabs = indent / 2;
	int nWhiteSpace = (indent - nTabs * 2) * 4;
	int i;
	for (i=0; i < nTabs; i++)
	    buf.append('\t');
	for (i=0; i < nWhiteSpace; i++)
	    buf.append(' ');
    }
    public GtObject makeCopy()
    {
	GtObject object = new GtObject();
	if (attrList != null)
	    object.attrList = attrList.makeCopy();
	if (metaAttrList != null)
	    object.metaAttrList = metaAttrList.makeCopy();
	return object;
    }

    public int getLength()
    {
	return (attrList == null ? 0 : attrList.getLength())
	    + (metaAttrList == null ? 0 : metaAttrList.getLength());
    }
    // XDRCodable interface
    public boolean encode(XDR xdrs)
	throws IOException
    {
	if (! xdrs.xdr_pointer( getMetaAttrList() ))
	    return false;
	if (! xdrs.xdr_pointer( getAttrList() ))
	    return false;
	return true;
    }

    public boolean decode(XDR xdrs)
	throws IOException
    {
	GtAttrList attrList;
	attrList = (GtAttrList)xdrs.xdr_pointer( GtProtocol.GT_ATTR_LIST );
	if (! xdrs.getSuccess() )
	    return false;
	if (attrList != null)
	    addMetaAttrList(attrList);

	attrList = (GtAttrList)xdrs.xdr_pointer( GtProtocol.GT_ATTR_LIST );
	if (! xdrs.getSuccess() )
	    return false;

	if (attrList != null)
	    addAttrList(attrList);

	return true;
    }

    
    private void checkAttrList()
    {
	if (this.attrList == null)
	    this.attrList = new GtAttrList();
    }
    private void checkMetaAttrList()
    {
	if (this.metaAttrList == null)
	    this.metaAttrList = new GtAttrList();
    }

    public boolean equals( Object obj ) 
    {
	if (!(obj instanceof GtObject))
	    return false;
	GtObject comp = (GtObject)obj;

	if (!sameList(this.getAttrList(), comp.getAttrList()))
	    return false;

	if (!sameList(this.getMetaAttrList(), comp.getMetaAttrList()))
	    return false;
	    

	return true;
    }

    private static boolean sameList( GtAttrList a, GtAttrList b )
    {
	return (a == null) ? (b == null) : a.equals(b);
    }
}
