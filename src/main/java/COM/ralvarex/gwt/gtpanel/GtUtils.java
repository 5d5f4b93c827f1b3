package COM.ralvarex.gwt.gtpanel;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtProtocol;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

import java.awt.Font;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides commonly used utility methods and Formatters
 * that are used by the components in the gtpanel package.
 * 
 */
public class GtUtils
{
    /**
     * These formatters are shared by every caller. getDateFormatter passes odd dates to a copy of
     * whichever of the date instances it picks.
     */
    public static DateFormatter dateTimeFormatter =
        DateFormatter.getDateTimeInst(3, 2);
    public static DateFormatter dateOnlyFormatter =
        DateFormatter.getDateInst(3);
    public static DateFormatter shortFormatter =
        DateFormatter.getDateTimeInst(DateFormatter.DAYOFWEEK, 2);
    public static DateFormatter longFormatter =
        DateFormatter.getDateTimeInst(1, 1);
    public static DateFormatter dateMonthYearFormatter =
        DateFormatter.getDateMontYearInst();    
    /**
     * Like dateTimeFormatter, but the year always has four digits. It shows users the date-time
     * input that is accepted.
     */
    public static DateFormatter dateYYYYTimeFormatter =
        getDateYYYYTimeInst();
    /**
     * The percent and amount formatters are shared too. Only the fixed amount formatters are built
     * fresh on each call.
     */
    private static GtDecimalFormatter defaultNumberFormatter = 
        new GtDecimalFormatter();
    private static AmountFormatter amountFormatter = 
        new AmountFormatter(false);
    private static AmountFormatter amountBytesFormatter = 
        new AmountFormatter(true);
    private static PercentFormatter percentFormatter = 
        new PercentFormatter();
    private static StringFormatter stringFormatter = 
        new StringFormatter();

    /**
     * Short date and medium time as in dateTimeFormatter; a two-letter year ("yy") becomes
     * "yyyy", so "M/d/yy h:mm:ss a" gives "M/d/yyyy h:mm:ss a".
     */
    private static DateFormatter getDateYYYYTimeInst()
    {
        String pattern = DateFormatter.getDateTimeInst(3, 2).toPattern();
        if (pattern.indexOf("yyyy") < 0)
            pattern = pattern.replaceAll("y+", "yyyy");
        return new DateFormatter(pattern);
    }

    /**
     * A FieldPosition for callers that do not need the position of any field.
     */
    public static final FieldPosition EMPTY_FIELD_POSITION = new FieldPosition(0);
    private static String DIRSEP_WINDOWS = "\\";
    private static String DIRSEP_UNIX = "/";
    private static String SPACE = " ";


    /**
     * This method formats the given value using the specified formatter.
     * The method takes care of null values and formatters being null.
     * The method uses the correct format method based on the type of formatter.
     */
    public static String formatValue(Object value, Format formatter) 
    {
        // A null value gives an empty string whatever the formatter, so a null formatter is only
        // ever asked about non-null values.
        if (value == null) {
            return "";
        }
        if (formatter == null) {
            return value.toString();
        }
        StringBuffer buffer = null;
        // NumberFormatter and DateFormatter are checked first. Any other Format gets a null
        // FieldPosition, so it must not use that argument.
        if (formatter instanceof NumberFormatter) {
            buffer = ((NumberFormatter)formatter).
                formatNumber(value, new StringBuffer(), new FieldPosition(0)); 
        } 
        else if (formatter instanceof DateFormatter) {
            buffer = ((DateFormatter)formatter).
                formatDate(value, new StringBuffer(), new FieldPosition(0)); 
        } 
        else {
            buffer = formatter.format(value, new StringBuffer(), null);
        }
        
        return buffer.toString();
    }

    /**
     * This is a utility method for replacing any Unicode characters
     * >255 with '?'.
     */
    public static String removeNonAsciiCharacters (String val) {
        // Code units 0 to 255 are kept, so Latin-1 letters pass through. A character outside the
        // Basic Multilingual Plane is two code units above 255 and becomes "??". A null string
        // throws.
        char[] raw = val.toCharArray();
        boolean changed = false;
        for (int i = 0; i < raw.length; i++)
            if (raw[i] > 255) {
                raw[i] = '?';
                changed = true;
            }
        // When nothing changed, the same String instance is returned.
        if (changed)
            val = new String(raw);
        return val;
    }

    /**
     * This method is similar to the above method, but supports the new ToolTipFormatter<BR>
     * interface.
     */
    public static String formatValueForToolTip(Object value, Format formatter) 
    {
        String str = null;
        // Only ToolTipFormatter implementations see a null value here. Every other formatter goes
        // through formatValue, which turns null into "".
        if (formatter instanceof ToolTipFormatter) {
            str = ((ToolTipFormatter)formatter).
                formatToolTip(value, new StringBuffer(), new FieldPosition(0)).toString(); 
        } 
        else {
            str = formatValue(value, formatter);
        }
        return str;
    }    
    
    /**
     * Returns a formatter to be used for a boolean attribute.
     * This formatter looks for an attribute list with the<BR>
     * name "boolean_format" in the given list. This attribute<BR>
     * will have two values of type string - first one is the<BR>
     * string that will be displayed for "true" and second one<BR>
     * is the string to be displayed for "false".
     */
    public static Format getBooleanFormatter(GtAttrList attributes) 
    {
        Format formatter = null;
        GtValueList booleanFormat = 
            attributes.getValueListForAttr("boolean_format");
        String trueString = null;
        String falseString = null;
        // Needs at least two values. Extra values are ignored. With fewer than two, or if either
        // string is null, this returns null, and formatValue then falls back to toString().
        if (booleanFormat != null && booleanFormat.size() > 1) {
            trueString = booleanFormat.valueAt(0).getStringValue();
            falseString = booleanFormat.valueAt(1).getStringValue();
        }
        if (trueString != null && falseString != null) {
            formatter = new BooleanFormatter(trueString, falseString);
        }
        return formatter;
    }

    /**
     * Returns a date-time formatter to be used for a date/time attribute.
     * This formatter looks for a "date_format" attribute in the given list.
     * If it is found, then based on the value, it creates an appropriate
     * formatter. Else, it uses the format passed if any. If no format
     * is passed, it uses the default date/time formatter.
     */
    public static Format getDateFormatter(GtAttrList attributes, 
                                          String requestedFormat) 
    {
        // A "date_format" attribute overrides requestedFormat. An unrecognised format name keeps
        // this default.
        Format formatter = dateTimeFormatter;
        String format = requestedFormat;
        GtValue dateFormat = 
            attributes.getSingleValueForAttr("date_format");
        GtValueList oddDates = null;
        // "date_odd" is read only when "date_format" is present. When the format comes from
        // requestedFormat alone, odd dates are updated with null. When there is no format at all,
        // they are not updated.
        if (dateFormat != null) {
            format = dateFormat.getStringValue();
            oddDates = attributes.getValueListForAttr("date_odd");
        }
        // The cast below always succeeds, because every candidate is a copy of one of the static
        // DateFormatter fields.
        if (format != null) {
            if (format.equals("no_time_date")) {
                formatter = dateOnlyFormatter;
            }
            else if (format.equals("month_year_date")) {
                formatter = dateMonthYearFormatter;
            }
            else if (format.equals("short_date")) { 
                formatter = shortFormatter;
            }
            else if (format.equals("long_date")) {
                formatter = longFormatter;
            }
            else if (format.equals("basic_date")) {
                formatter = dateTimeFormatter;
            }
            
            // Check for odd dates and pass them to the Date formatter to 
            // use for checking when formatting.
            formatter = new DateFormatter(((DateFormatter)formatter).toPattern());
            ((DateFormatter)formatter).updateOddDates(oddDates);
        }
        return formatter;
    }

    /**
     * Returns a formatter based on the type of the attribute.
     * For boolean and date, it uses the getBooleanFormatter() and
     * getDateFormatter() methods to check for display domains and
     * other specific formatting values.
     */
    public static Format getFormatter(GtAttrList attributes) 
    {
        Format formatter = null;

        GtValueList values = 
            attributes.getValueListForAttr("domain");
        GtValueList displayStrings = 
            attributes.getValueListForAttr("display_domain");
        
        // check for a domain array
        if ((values != null) && (displayStrings != null)) {
            formatter = new DomainFormatter(values, displayStrings);
        }
        else {
            GtValue typeValue = 
                attributes.getSingleValueForAttr("type");
            // A missing "type" attribute maps to 0, which takes the default branch and gets the
            // shared string formatter.
            int type = (typeValue == null ?
                        0 : 
                        GtProtocol.typeStringToInt(typeValue.getStringValue()));
            
            switch(type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                formatter = getNumberFormatter(attributes, null);
                break;
            case 5:
                formatter = getBooleanFormatter(attributes);
                break;
            case 7:
            case 8:
            // These types return a null formatter, so formatValue shows them with toString().
            case 9:
                // No format
                break;
            case 10:
                formatter = getDateFormatter(attributes, null);
                break;
            default:
                formatter = stringFormatter;
                break;
            }
        }
        return formatter;
    }

    /**
     * Returns a number formatter based on the given attributes.
     * This look for a "number_format" attribute and
     * creates an appropriate format. If this attribute is absent,
     * it uses the format passed in. If no format is passed in,
     * it uses a default decimal formatter.
     */
    public static Format getNumberFormatter(GtAttrList attributes, 
                                            String requestedFormat) 
    {
        Format formatter = defaultNumberFormatter;
        String format = requestedFormat;
        GtValue numberFormat = 
            attributes.getSingleValueForAttr("number_format");
        // "number_format" overrides requestedFormat. Unrecognised names keep the shared default
        // decimal formatter.
        if (numberFormat != null) {
            format = numberFormat.getStringValue();
        }
        if (format != null) {
            if (format.equals("percent")) {
                formatter = percentFormatter;
            }
            else if (format.equals("nsr_amount")) {
                formatter = amountFormatter;
            }
            else if (format.equals("nsr_amount_bytes")) {
                formatter = amountBytesFormatter;
            }
            else if (format.equals("fixed_byte_amount")) {
                formatter = new FixedAmountFormatter(0);
            }
            else if (format.equals("fixed_byte_rate_amount")) {
                formatter =
                    new FixedAmountFormatter(3);                
            }
            else if (format.equals("fixed_number_amount")) {
                formatter =  new FixedAmountFormatter(1);
            }
            else if (format.equals("fixed_duration_amount")) {
                formatter =  new FixedAmountFormatter(2);
            }  
        }
        return formatter;
    }
    /**
     * Utility to capitalize the String value associated with the passed in
     * attribute name
     */
    public static void capitalizeString(GtAttrList attributes, String attrName)
    {
       // Changes the GtValue inside the list in place. Only a lowercase first character is raised,
       // so "disk" becomes "Disk" and an empty string is left alone.
       GtValue strVal = attributes.getSingleValueForAttr(attrName);
       if (strVal != null) {
          String str = strVal.getStringValue();
          if (str != null && str.length() > 0) {
             char[] text = str.toCharArray();
             if (Character.isLowerCase(text[0])) {
                text[0] = Character.toUpperCase(text[0]);
                strVal.setStringValue(new String(text));
             }
          }
          
       }
    }   


    /**
     * Converts the formatted object passed in to a GtValue of the
     * specified type.
     */
    public static GtValue getGtValueForObject(Object value, 
                                              int type, Format formatter) throws Exception 
    {
        if (value instanceof String) {
            // Type 6 keeps the text as it is.
            if (type == 6) {
                return new GtValue(value.toString());
            }
            if (type == 10) {
                // The formatter must be a SimpleDateFormat. The parsed time is stored in whole
                // seconds, so 1500 ms becomes 1.
                ParsePosition pos = new ParsePosition(0);
                Date date = ((SimpleDateFormat)formatter).parse(value.toString(), pos);
                return new GtValue(date.getTime()/1000L);
            }
            // Parsing uses the default locale, so grouping separators such as "1,234" follow that
            // locale. A string that cannot be parsed throws ParseException.
            Number number = NumberFormat.getInstance().parse(value.toString());
            // Types other than 1, 3 and 4 leave the switch and return null.
            switch(type) {
            case 1:
                return new GtValue(number.intValue());
            case 3:
                return new GtValue(number.floatValue());
            case 4:
                return new GtValue(number.doubleValue());
            }
        }
        else if (value instanceof Boolean) {
            // Booleans are converted regardless of the requested type.
            return new GtValue(((Boolean)value).booleanValue());
        }
    
        // No other possible conversion.
        return null;
    }

    /**
     * Returns a Java Object for the given Gt Value. Number
     * and boolean types are translated to the appropriate wrapper
     * objects. Other types of attributes are translated to an empty string.
     */
    public static Object getObjectForGtValue(GtValue value) 
    {
        // A null value throws. Unknown types give an empty string rather than null, so callers
        // need not check for null.
        switch (value.getType()) {
            
        case 1 :
            return new Integer(value.getIntValue());
            
        case 2 :
            return value.getLongValue();
            
        case 3 :
            return new Float(value.getFloatValue());
            
        case 4 :
            return new Double(value.getDoubleValue());
            
        case 11:
            return value.get_nulong_t_value();
            
        case 5 :
            return new Boolean(value.getBooleanValue());
            
        case 6 :
            return value.getStringValue();
            
        case 10:                        
            // Stored seconds are scaled to milliseconds. The 1000L keeps the product in long
            // arithmetic.
            return new Date(value.getTimeValue() * 1000L);
            
        default :
            return new String();  
        }
    }

    /**
     * Scales the font-sizes according to the given multiplier.
     * The fonts required can be restricted by specifying a list
     * of font-ids.
     */
    public static Hashtable parseFonts(GtAttrList typeInfo, 
                                       double zoom) 
    {
        // Same as the three-argument form with no restriction, so every font in the list is
        // returned.
        return parseFonts(typeInfo, zoom, null);
    }

    public static Hashtable parseFonts(GtAttrList typeInfo,
                                       double zoom,
                                       Vector reqFonts)
    {
        // "font list" must be present. Each entry needs "font identifier" and "font size", and
        // also "font name" unless "font family override" is set.
        GtValueList vlFonts = typeInfo.getValueListForAttr ("font list");
        GtValue override = typeInfo.getSingleValueForAttr ("font family override");
        Hashtable fontList = new Hashtable();
        int i, j;
        for (i = 0; i < vlFonts.size(); i++) {
            GtAttrList alFont = vlFonts.valueAt(i).getAttrListValue();
            String fontID = alFont.getSingleValueForAttr ("font identifier").getStringValue();
            // IDs are matched with equals(), so reqFonts should hold Strings.
            if (reqFonts != null && !reqFonts.contains(fontID)) continue;
            String fontFamily = null;
            if (override != null) {
                fontFamily = override.getStringValue();
            } else {
                fontFamily = alFont.getSingleValueForAttr ("font name").getStringValue();
            }
            // The size is parsed as an integer, scaled, and truncated. For example, 11 at zoom 1.5
            // gives 16.5, which becomes 16.
            int fontSize = (int) (zoom * Integer.valueOf(alFont.getSingleValueForAttr ("font size").getStringValue()).intValue());
            GtValueList vlStyles = alFont.getValueListForAttr ("font style");
            // With no style list, or no "bold" or "italic" entry, the font is plain. Other style
            // names are ignored.
            int fontStyle = 0x00;            
            if (vlStyles != null) {
                for (j = 0; j < vlStyles.size(); j++) {
                    String style = vlStyles.valueAt(j).getStringValue();
                    if (style.equals ("bold"))
                        fontStyle |= Font.BOLD;
                    else if (style.equals ("italic"))
                        fontStyle |= Font.ITALIC;
                }
            }
            Font font = new Font (fontFamily, fontStyle, fontSize);            
            // If an ID appears twice, the later entry replaces the earlier one.
            fontList.put (fontID, font);
        }
        return fontList;
    }

    /**
     * <P> Formats the given string according to the specified width. If the
     * string is smaller than or equal to the length, it is <B>not</B> modified<BR>
     * in any way. If it is larger than the specified length, it is modified
     * based on what type of String needs to be formatted.
     *
     * <P>For any folder names, the file separator character is used as indicator
     * of the existence of a folder name and the folder's depth is sliced from 
     * the left with as many folders as possible fitted in while leaving room for
     * the name of the lowest folder and 3 dots.
     * For example, "/usr/tmp/user1/doc/doc1.txt" would be changed to 
     * "/usr/tmp/.../doc1.txt"
     *
     * <P>Without any file separator, the string is treated like a normal string 
     * to be shortened.
     *
     * @param  String desired maximum length of returned string
     * @return String formatted version of the original string.
     */
    public static String shortenString(String longString, int maxLength)
    {
        // maxLength must be at least 3 for the plain fallback. For example, "abcdefghij" with 8
        // gives "abcde...", exactly maxLength long.
        if (longString == null || longString.length() <= maxLength)
            return longString;

        // Assume we're dealing with path names first. 
        String shortString = null;

        // A backslash is checked first, so a string holding both separators is treated as a
        // Windows path.
        if (longString.indexOf(DIRSEP_WINDOWS) != -1) {
            shortString = abbreviatePath(longString, DIRSEP_WINDOWS, maxLength);               
        }
        else if (longString.indexOf(DIRSEP_UNIX) != -1) {
            shortString = abbreviatePath(longString, DIRSEP_UNIX, maxLength);
        }
        else if (longString.indexOf(SPACE) != -1) {
            shortString = abbreviateString(longString, maxLength);
        }
        else {
            shortString = longString.substring(0, maxLength - 3) + "...";
        }
        return shortString;
    }


    /**
     * Shortens string based on the directory separator.
     * @param  String path 
     * @param  String directory separator
     * @param  int maximum length
     * @return String shortened string 
     */
    private static String abbreviatePath(String longPath, String dirSep, int maxLength)
    {
        String shortPath = null;
        StringBuffer buffer = new StringBuffer(maxLength);
        int tempLength = 0; 

        // StringTokenizer drops empty tokens, so a leading or doubled separator produces no token.
        StringTokenizer st = new StringTokenizer(longPath, dirSep, false);
        int count = st.countTokens();

        // Figure out an acceptable string length for interior directory tokens.
        // Note the extra 3 characters are to account for dots).
        // If we just have 2 tokens for a windows path, then we can only
        // elide the single token, and for either platform, a single token returns
        // a substring.
        // For the dots of the first case, subtract 4.
        // For the interior directories, subtract a total of 
        // (1 from DIRSEP) for separation + 3 from dots + a space for extension.
        if (dirSep.equals(DIRSEP_WINDOWS) && count == 2 ||
            dirSep.equals(DIRSEP_UNIX) && count == 1) {
            shortPath = longPath.substring(0, maxLength - 3) + "...";
        }
        else {
            String[] tokens = new String[count];
            for (int i = 0; i < count; i++) {
                tokens[i] = st.nextToken();
            }

            if (dirSep.equals(DIRSEP_WINDOWS)) {
                // The budget leaves room for the last token plus "..." and a separator. Unix
                // reserves one more for the leading separator inserted below.
                tempLength = maxLength - tokens[count - 1].length() - 4;   
            }
            else {
                tempLength = maxLength - tokens[count - 1].length() - 5;   
            }

            // Get the leading tokens, leaving out the last two. The last element
            // is reappended directly into the return string.
            for (int i = 0; i < count - 2 && buffer.length() + tokens[i].length() + 1 <= tempLength; i++) {
                buffer.append(tokens[i]).append(dirSep);            
            }

            // If we couldn't fit anything in...
            if (buffer.length() == 0) {
                shortPath = longPath.substring(0, maxLength - 3) + "...";
            }
            else {
                if (dirSep.equals(DIRSEP_UNIX) && longPath.startsWith(dirSep)) {
                    // The first token gets consumed since a leading directory separator
                    // shows up as a token in the tokenizer.
                    buffer.insert(0, dirSep);
                }
                buffer.append("...").append(dirSep).append(tokens[count - 1]);
                shortPath = buffer.toString();
            }
        }
        return shortPath;
    }


    /**
     * Shortens string based on the space separator.
     * @param  String pre-long string
     * @param  int maximum length
     * @return String shortened string 
     */
    private static String abbreviateString(String longString, int maxLength)
    {
        String shortString = null;
        StringBuffer buffer = new StringBuffer(maxLength);
        int tempLength = 0; 

        // Start with the first token.
        StringTokenizer st = new StringTokenizer(longString, SPACE, false);
        int count = 1;
        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            // Make sure we leave room for dots.
            if (buffer.length() + token.length() + 4 > maxLength) {
                // Stops at the first word that does not fit, and never tries later, shorter words.
                // For example, "alpha beta gamma" with 12 gives "alpha...".
                break;
            }

            if (count++ > 1) {
                buffer.append(SPACE);
            }
            buffer.append(token);
        }

        // If we couldn't fit anything in...
        if (buffer.length() == 0) {
            shortString = longString.substring(0, maxLength - 3) + "...";
        }
        else {
            buffer.append("...");
            shortString = buffer.toString();
        }
        return shortString;
    } 


    /**
     * Inserts the whitespace (wsChar) into a specified String (longString) at  
     * every specified block length (maxLength). Real whitespace inside
     * the String are ignored except, obviously, they are counted in the block
     * length. If the String is smaller than the block length, no modifications 
     * are made.
     *
     * @param  String String to be wrapped.
     * @param  String Character or String to be used as the whitespace (ws) character.
     * @param  int maximum length between whizpace characters.
     */

    public static String wrapString(String longString, String wsChar, int maxLength)
    {
        if (longString == null || longString.length() <= maxLength) {
            return longString;
        }

        StringBuffer buffer = new StringBuffer(longString.length() + 20);
        // maxLength must be positive. For example, "abcdefgh" with "-" and 3 gives "abc-def-gh".
        // No separator is added after the final block, even when the length is an exact multiple.
        for (int i = 0; i < longString.length(); i += maxLength) {
            if (i + maxLength < longString.length()) {
                buffer.append(longString.substring(i, i + maxLength)).append(wsChar);
            }
            else {
                buffer.append(longString.substring(i));
            }
        }

        return buffer.toString();
    }

    /**
     * Interface to extend java.text.Format for a tooltip
     * specific format.
     */
    public interface ToolTipFormatter {

        /**
         * Returns the tooltip to be displayed for this object.
         */
        public StringBuffer formatToolTip(Object obj, 
                                          StringBuffer appendTo, 
                                          FieldPosition pos);
    }
    
    /**
     * Interface to extend java.text.Format for a number
     * specific format.
     */
    public interface NumberFormatter
    {
        /**
         * Returns the string to be displayed for this given object.
         */
        public abstract StringBuffer formatNumber(Object obj,
                                                  StringBuffer appendTo,
                                                  FieldPosition pos);
    }

    /**
     * Interface to extend java.text.Format for a date-time
     * specific format.
     */
    public interface DateTimeFormatter
    {
        /**
         * Returns the string to be displayed for this given object.
         */
        public abstract StringBuffer formatDate(Object obj,
                                                StringBuffer appendTo,
                                                FieldPosition pos);
    }

    /**
     * Interface for a java.text.Format that also decides the sort order of the values it
     * formats.
     */
    public interface SortableFormatter
    {
        /**
         * Compares two non-null cell values: negative, zero or positive as obj1 sorts before,
         * with or after obj2.
         */
        public abstract int customSortCompare(Object obj1, Object obj2);
    }

    /**
     * Interface for a java.text.Format whose sort order also depends on the rest of each row.
     */
    public interface SortableRowFormatter
    {
        /**
         * Compares two non-null cell values, given the attribute lists of their rows.
         */
        public abstract int customSortCompare(GtValue value1, GtValue value2,
                                              GtAttrList row1, GtAttrList row2);
    }
}
