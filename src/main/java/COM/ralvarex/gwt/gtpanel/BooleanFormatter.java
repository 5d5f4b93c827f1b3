/*
 * Formats a GtValue boolean as one of two display strings, which default to the GtValue's own text
 * for true and false; parsing hands the source string back unchanged.
 */
package COM.ralvarex.gwt.gtpanel;

import COM.ralvarex.gst.GtValue;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class BooleanFormatter extends Format 
    {
    private static final String gtTrueString = new GtValue(true).toString();
    private static final String gtFalseString = new GtValue(false).toString();
    
    private String trueString = gtTrueString;
    private String falseString = gtFalseString;
    
    /**
     * The custom strings replace the defaults only when both are non-null. If either one is null,
     * both defaults stay, so a custom string is never paired with a default one.
     */
    public BooleanFormatter(String trueString, String falseString) 
	{
	if(trueString != null && falseString != null) 
	    {
	    this.trueString = trueString;
	    this.falseString = falseString;
	    }
	}
    
    public StringBuffer format(Object obj,
			       StringBuffer buffer,
			       FieldPosition pos) 
	{
	// The object must be a GtValue, or this cast throws ClassCastException.
	GtValue value = (GtValue)obj;
	if(value.getBooleanValue()) 
	    {
	    buffer.append(trueString);
	    } 
	else 
	    {
	    buffer.append(falseString);
	    }
	return buffer;
	}
    
    public Object parseObject(String source, ParsePosition status) 
	{
	return source;
	}
    }
