package COM.ralvarex.gwt.gtpanel;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class StringFormatter extends Format implements GtUtils.ToolTipFormatter
{

    public StringBuffer format(Object obj, StringBuffer buffer, 
                               FieldPosition pos) 
    {
        // A null object leaves the buffer unchanged.
        if(obj == null) {
            buffer.append(""); 
        } else {
            String text = obj.toString();
            buffer.append(text);
            // Replace line breaks and tabs with spaces.
            if (text.indexOf('\n') >= 0 || text.indexOf('\t') >= 0) {
                for (int i = buffer.length() - text.length(); i < buffer.length(); i++) {
                    if (buffer.charAt(i) == '\n' ||
                        buffer.charAt(i) == '\r' ||
                        buffer.charAt(i) == '\t') {
                        buffer.setCharAt(i, ' ');
                    }
                }
            }
        }
        
        return buffer;
    }
    
    public Object parseObject(String source,
                              ParsePosition status) 
    {
        // Returns the source string unchanged, whatever the parse position.
        return source;
    }


    /**
     * Returns the tooltip to be displayed for this object.
     * This version is specialized to handle tabs that have
     * been embedded into the GT attribute. Each tab is replaced
     * by eight spaces; newlines are kept.
     */
    public StringBuffer formatToolTip(Object obj, 
                                      StringBuffer buffer,
                                      FieldPosition pos)
    {
        if(obj == null) {
            buffer.append(""); 
        } else {
            String text = obj.toString();
            buffer.append(text);
            if (text.indexOf('\n') >= 0 || text.indexOf('\t') >= 0) {
                for (int i = buffer.length() - text.length(); i < buffer.length(); i++) {
                    if (buffer.charAt(i) == '\t') {
                        // The tab becomes a space and seven spaces are inserted before it, eight
                        // in all. For example, "a\tb" becomes "a", then eight spaces, then "b".
                        // The following iterations step over the inserted spaces.
                        buffer.setCharAt(i, ' ');
                        buffer.insert(i, "       ");
                    }
                }
            }
        }
        
        
        return buffer;
    }

    /**
     * Formatter for retention values. A table gives each column of this kind a renderer of its
     * own.
     */
    public static class RetentionFormatter extends StringFormatter
    {
    }
}
