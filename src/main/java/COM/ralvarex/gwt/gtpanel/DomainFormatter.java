/*
 * Shows GtValue domain members by their display strings, mapping each value to the string at the
 * same position in a parallel list. Without both lists, it formats as its StringFormatter parent
 * does, for cell text and tool tips alike.
 */
package COM.ralvarex.gwt.gtpanel;

import COM.ralvarex.gst.GtValueList;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Hashtable;

/**
 * Formatter for domains. Objects passed to this formatter are GtValues and they are always
 * formatted as Strings.
 */
public class DomainFormatter extends StringFormatter
    {
    private Hashtable displayValues = null;

    public DomainFormatter(GtValueList values, GtValueList displayStrings) 
	{
	if(values != null && displayStrings != null) 
	    {
	    // Only pairs up to the shorter list's length are stored: with 3 values and 2 display
	    // strings, the third value gets no entry.
	    int size = Math.min(values.size(), displayStrings.size());
	    displayValues = new Hashtable(values.size());
	    for(int i=0; i<size; i++) 
		{
		displayValues.put(values.valueAt(i), displayStrings.valueAt(i).getStringValue());
		}
	    }
	}

    public StringBuffer format(Object obj,
			       StringBuffer buffer,
			       FieldPosition pos) 
	{
	if(displayValues != null) 
	    {
	    // The key is the object passed in, matched by the GtValue's own equality.
	    String str = (String)(displayValues.get(obj));
	    buffer.append(str);
	    } 
	else 
	    {
	    buffer = super.format(obj, buffer, pos);
	    }
	return buffer;
	}

    /**
     * Parsing returns the typed text as it is.
     */
    public Object parseObject(String source, ParsePosition status) 
	{
	return source;
	}

    public StringBuffer formatToolTip(Object obj,
				      StringBuffer buffer,
				      FieldPosition pos) 
	{
	if(displayValues != null) 
	    {
	    String str = (String)(displayValues.get(obj));
	    buffer.append(str);
	    } 
	else 
	    {
	    buffer = super.formatToolTip(obj, buffer, pos);
	    }
	return buffer;
	}

    }
