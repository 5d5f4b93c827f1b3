/*
 * Gathers the values that client and server share in the GST protocol: the default port and the
 * program and version numbers given to Client, the class names that XDR decoding is asked to
 * build, value type codes, and result and error codes. It also maps type names to codes and prints
 * an object list as readable text.
 */
package COM.ralvarex.gst;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * Constants used in the GST protocol (during negotiation, etc.)
 */
public class GtProtocol
{
    public static final int GT_CS_PORT = 1970;
    public static final int GT_CS_PROG = 0x5f502;
    public static final int GT_CS_VERS1 = 1;
    public static final int GT_CC_PROG = 0x5f503;
    public static final int GT_CC_VERS1 = 1;

    public static final String GT_PACKAGE = "COM.ralvarex.gst";
    public static final String GT_OBJECT = "COM.ralvarex.gst.GtObject";
    public static final String GT_OBJECT_LIST = "COM.ralvarex.gst.GtObjectList";
    public static final String GT_ATTR = "COM.ralvarex.gst.GtAttr";
    public static final String GT_ATTR_LIST = "COM.ralvarex.gst.GtAttrList";
    public static final String GT_VALUE = "COM.ralvarex.gst.GtValue";
    public static final String GT_VALUE_LIST = "COM.ralvarex.gst.GtValueList";

    public static final int TYPE_UNDEF = 0;
    public static final int TYPE_INT = 1;
    public static final int TYPE_LONG = 2;
    public static final int TYPE_FLOAT = 3;
    public static final int TYPE_DOUBLE = 4;
    public static final int TYPE_BOOLEAN = 5;
    public static final int TYPE_STRING = 6;
    public static final int TYPE_OPAQUE = 7;
    public static final int TYPE_REF = 8;
    public static final int TYPE_ATTR_LIST = 9;
    public static final int TYPE_TIME_T = 10;
    public static final int TYPE_NULONG_T = 11;

    // If caller wants reftoken, then it has to be one of the following:
    public static final int GTV_REF_RT_ID = 1;
    public static final int GTV_REF_RT_PATH = 2;


    /**
     * Indexed by the TYPE_ codes, so the order must match them: typeNames[9] is "list" for
     * TYPE_ATTR_LIST and typeNames[11] is "uint" for TYPE_NULONG_T.
     */
    public final static String typeNames[] = 
    { "undef", "int", "long", "float", "double", "boolean", 
      "string", "opaque", "ref", "list", "time","uint"};
    /**
     * Returns the name's position in typeNames, which is its TYPE_ code; e.g. "double" gives 4. A
     * name not in the table, including null or a different letter case, gives TYPE_UNDEF.
     */
    public static int typeStringToInt( String s )
    {
	int i;
	for (i=0; i<typeNames.length; i++)
	    if (typeNames[i].equals(s))
		return i;
	return TYPE_UNDEF;
    }

    public static final int RESTYPE_SUCCESS = 1;
    public static final int RESTYPE_ERROR = 2;
    public static final int RESTYPE_RETRY = 3;
    public static final int RESTYPE_WORKING = 4;

    public static final int INT_SIZE = 4;
    public static final int TIME_T_SIZE = 4;
    public static final int LONG_SIZE = 8;
    public static final int CHAR_SIZE = 2;

    public static final int FLOAT_SIZE = 4;
    public static final int DOUBLE_SIZE = 8;
    public static final int BOOLEAN_SIZE = 1;


    public final static int E_SUCCESS = 0;
    public final static int E_XDRFAILED = 1;
    public final static int E_CORRUPTED = 2;
    public final static int E_CANCELED = 3;
    public final static int E_WRNGMODE = 4;


    /**
     * Writes each object as a blank line, an "OBJECT:" header and one line per regular attribute,
     * such as "size: 1, 2"; meta attributes are not printed, and an attribute with no values
     * prints only its name and colon. The writer flushes on each println and is never closed, so
     * the stream stays open.
     */
    public static void printObjectList(OutputStream out, GtObjectList objectList)
    throws IOException
    {
	PrintWriter prn = new PrintWriter(out, true);
	Enumeration objectEnum = objectList.objects();
	while (objectEnum.hasMoreElements())
	{
	    GtObject object = (GtObject) objectEnum.nextElement();
	    prn.println("\nOBJECT:");
	    Enumeration attrEnum = object.attributes();
	    while (attrEnum.hasMoreElements())
	    {
		GtAttr attr = (GtAttr) attrEnum.nextElement();
		prn.print(attr.getName() + ":");
		Enumeration valueEnum = attr.values();
		int j = 0;
		while (valueEnum.hasMoreElements())
		{
		    GtValue value = (GtValue) valueEnum.nextElement();
		    prn.print((j > 0) ? ", " : " ");
		    prn.print(value.getStringValue());
		    j++;
		}
		prn.println();
	    }
	}
    }
}
