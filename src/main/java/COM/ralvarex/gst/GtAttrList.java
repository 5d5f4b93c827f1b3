/*
 * Keeps an ordered Vector of GtAttr entries, with lookup by name, rendering, comparison, copying
 * and XDR transfer. addAttr and decode keep names unique by replacing an entry of the same name in
 * place. The addElement calls in the single-attribute constructor and in makeCopy skip that check.
 * Lookups come in three scopes: getAttr checks only this level, findAttr(name) also descends into
 * every value of type-9 attributes, and findAttr(name, sublistName) descends only through nested
 * attributes with the given name. On the wire the list is a chain of attribute pointers, each
 * followed by a flag that says whether another entry comes next.
 */
package COM.ralvarex.gst;

import COM.ralvarex.rpc.XDR;
import COM.ralvarex.rpc.XDRCodable;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class GtAttrList extends Vector implements XDRCodable 
{
  public GtAttrList()
  {
    super();
  }
  
  public GtAttrList(GtAttr attr)
  {
    super();
    addElement(attr);
  }
  
  public void 
  addAttr(GtAttr attr)
  {
    // Replacing at index i keeps the original position, so re-adding "b" to [a, b, c] still gives
    // [a, b', c].
    String name = attr.getName();
    int i;
    
    for (i = 0; i < size(); i++)
    {
      GtAttr tmp = (GtAttr)elementAt(i);
      
      if (tmp.getName().equals(name))
      {
	setElementAt(attr, i);
	return;
      }
    }
    addElement(attr);
  }
  
  public GtAttr
  getAttr(String name)
  {
    for (int i = 0; i < size(); i++)
    {
      GtAttr attr = (GtAttr)elementAt(i);
      
      if (attr.getName().equals(name))
	return attr;
    }
    return null;
  }
  
  public GtAttr
  findAttr(String name)
  {
    GtAttr attr;
    
    for (int i = 0; i < size(); i++)
    {
      attr = (GtAttr)elementAt(i);

      // A name match at this level wins before any type-9 entry earlier in the list is searched
      // more deeply, so the search runs depth-first in list order.
      if (attr.getName().equals(name))
	  return attr;
      
      // type 9: attribute list, searched recursively
      if (attr.getType() == 9)
      {
	GtValueList vl = attr.getValueList();
	if (vl != null)
	{
	  for (int j = 0; j < vl.size(); j++)
	  {
	    GtAttr found = vl.valueAt(j).getAttrListValue().findAttr(name);
	    if (found != null)
	      return found;
	  }
	}
      }
    }
    return null;
  }

  public GtAttr
  findAttr(String name, String sublistName)
  {
    GtAttr attr;
    
    for (int i = 0; i < size(); i++)
    {
      attr = (GtAttr)elementAt(i);
      
      if (attr.getName().equals(name))
	  return attr;

      if (attr.getType() == 9)
      {
	GtValueList vl = attr.getValueList();
	if (vl != null)
	{
	  for (int j = 0; j < vl.size(); j++)
	  {
	    // Only an attribute named sublistName inside each value's list is followed, and only into
	    // its first value; for example, top to "A" (type 9) to "children" (type 9) to a list
	    // holding "x" finds "x", while an "x" placed directly in A's value list is not found.
	    GtAttr sub = vl.valueAt(j).getAttrListValue().getAttr(sublistName);
	    if (sub != null && sub.getType() == 9 &&
		sub.getValueList() != null && sub.getValueList().size() > 0)
	    {
	      GtAttr found = sub.getValueList().valueAt(0).getAttrListValue().
		  findAttr(name, sublistName);
	      if (found != null)
		return found;
	    }
	  }
	}
      }
    }
    return null;
  }

  public GtValue
  findSingleValueForAttr(String attrName)
  {
    GtValue val = null;
    // Uses the recursive findAttr, so the attribute may sit at any nesting depth; unlike
    // getSingleValueForAttr, which checks only the top level.
    GtAttr attr = findAttr(attrName);
    
    if (attr != null)
    {
      GtValueList vl = attr.getValueList();
      // Returns only the first value; an attribute with no list or an empty list yields null.
      if (vl != null && vl.size() > 0)
	val = vl.valueAt(0);
    }
    return val;
  }
  
  public GtValueList
  getValueListForAttr(String name)
  {
    GtValueList vl = null;
    GtAttr attr = getAttr(name);
    
    if (attr != null)
      vl = attr.getValueList();
    return vl;
  }
  
  public GtValue
  getSingleValueForAttr(String attrName)
  {
    GtValue val = null;
    GtAttr attr = getAttr(attrName);
    
    if (attr != null)
    {
      GtValueList vl = attr.getValueList();
      if (vl != null && vl.size() > 0)
	val = vl.valueAt(0);
    }
    return val;
  }

  public Enumeration
  attributes()
  {
    return elements();
  }
  
  void appendString(StringBuffer buf, int indent, boolean meta)
  {
    int i;
    
    for (i = 0; i < size(); i++) 
    {
      GtObject.stuffBlank (buf, indent);
      
      GtAttr attr = (GtAttr)elementAt(i);
      
      // Each attribute goes on its own indented line ending in ";\n", with "meta " in front of
      // each one when meta is set.
      if (meta) buf.append( "meta "); 
      attr.appendString(buf, indent);
      buf.append (";\n");
    }
  }

  public boolean
  equals(Object obj)
  {
      GtAttrList comp = (obj instanceof GtAttrList) ? (GtAttrList)obj : null;
      // The match ignores order: the sizes must be equal and each attribute must find an equal
      // attribute of the same name in the other list.
      if (comp == null || size() != comp.size())
          return false;

      GtAttr attr1, attr2;
      Enumeration e = attributes();
      while (e.hasMoreElements())
      {
          attr1 = (GtAttr)e.nextElement();
          attr2 = comp.getAttr(attr1.getName());
          if (attr2 == null || !attr1.equals(attr2))
              return false;
      }
      return true;
  }
  
  public String
  getAsString()
  {
      StringBuffer buf = new StringBuffer(100);

      appendString(buf, 0, false);
      return buf.toString();
  }

  public GtAttrList
  makeCopy()
  {
      GtAttrList attrList = new GtAttrList();
      Enumeration e = elements();
      while (e.hasMoreElements())
          attrList.addElement(((GtAttr)e.nextElement()).makeCopy());
      return attrList;
  }

    public synchronized Object
    clone() {
        // Vector.clone copies the element array but shares the GtAttr objects, so attributes not
        // of type 9 stay shared with the original.
        GtAttrList al = (GtAttrList)super.clone();
        for (int i = 0; i < al.size(); i ++) {
            GtAttr attr = (GtAttr)al.elementAt(i);
            if (attr.getType() == 9) {
                // A type-9 attribute is rebuilt with a clone of each nested attribute list,
                // applied recursively through this method, so the nested lists are not shared with
                // the original.
                GtAttr cloneAttr = new GtAttr(attr.getName(), 9);
                if (attr.getValueList() != null) {
                    for (int j = 0; j < attr.getValueList().size(); j ++) {
                        cloneAttr.addValue(new GtValue(((GtAttrList)attr.getValueList().valueAt(j).getAttrListValue().clone())));
                    }
                }
                al.setElementAt(cloneAttr, i);
            }
        }
        return al;
    }

  public int
  getLength()
  {
      int n = 0;
      Enumeration e = elements();
      while (e.hasMoreElements())
          n += ((GtAttr)e.nextElement()).getLength();
      return n;
  }

  public boolean
  encode(XDR xdrs)
      throws IOException
  {
      Enumeration attrEnum = attributes();
      for (;;)
      {
          // An empty list still writes one null pointer followed by false; two attributes A and B
          // are written as A, true, B, false.
          GtAttr attr = attrEnum.hasMoreElements() ?
              (GtAttr)attrEnum.nextElement() : null;
          if (!xdrs.xdr_pointer(attr))
              return false;
          boolean more = attrEnum.hasMoreElements();
          if (!xdrs.xdr_bool(more))
              return false;
          if (!more)
              break;
      }
      return true;
  }

  private static final String attrType =
      "COM.ralvarex.gst.GtAttr";

  public boolean
  decode(XDR xdrs)
      throws IOException
  {
      for (;;)
      {
          GtAttr attr = (GtAttr)xdrs.xdr_pointer(attrType);
	  if (!xdrs.getSuccess())
	      return false;
          // Null pointers are skipped, and addAttr makes a later attribute with a repeated name
          // replace the earlier one in its slot.
          if (attr != null)
              addAttr(attr);
          boolean more = xdrs.xdr_bool();
	  if (!xdrs.getSuccess())
	      return false;
          if (!more)
              break;
      }
      return true;
  }
  
}
