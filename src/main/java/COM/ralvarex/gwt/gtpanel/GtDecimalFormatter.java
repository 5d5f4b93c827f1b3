package COM.ralvarex.gwt.gtpanel;

import COM.ralvarex.gst.GtValue;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;

/**
 * Class for formatting numeric values.
 * 
 */
public class GtDecimalFormatter extends DecimalFormat implements GtUtils.NumberFormatter {

    /** Error message. */
    public static final String ERR_WRONG_OBJECT_TYPE = "Cannot format given Object as a Number";
    
    /** Units value for byte scale. */
    public static final String BYTES = "B";
    
    /** Units value for kilobyte scale. */
    public static final String KILOBYTES = "KB";

    /** Units value for megabyte scale. */
    public static final String MEGABYTES = "MB";

    /** Units value for gigabyte scale. */
    public static final String GIGABYTES = "GB";

    /** Units value for terabyte scale. */
    public static final String TERABYTES = "TB";

    /** Units value for petabyte scale. */
    public static final String PETABYTES = "PB";
    
    /** Units value for exabyte scale. */
    public static final String EXABYTES = "EB";
    
    /** Format default pattern. */
    public final static String DEFAULT_PATTERN = "#";
    
    /** 
     * Constructor. 
     */
    public GtDecimalFormatter() {
        super(DEFAULT_PATTERN);

        // Each constructor turns grouping off after super, overriding any separators in the
        // pattern. A subclass that wants separators must turn grouping back on after calling
        // super.
        setGroupingUsed(false); //no grouping separators
    } // end constructor

    /** 
     * Constructor. 
     * @param pattern the pattern for formatting.
     */
    public GtDecimalFormatter(String pattern) {
        super(pattern);
        
        setGroupingUsed(false); //no grouping separators
    } // end constructor

    /** 
     * Constructor. 
     * @param pattern the pattern for formatting.
     * @param symbols the symbols for formatting.
     */
    public GtDecimalFormatter(String pattern, DecimalFormatSymbols symbols) {
        super(pattern, symbols);
        
        setGroupingUsed(false); //no grouping separators
    } // end constructor

    /**
     * Format the given GtValue object as a number.
     * @param obj the GtValue object to format.
     * @param toAppendTo a StringBuffer for placing the result.
     * @param pos an optional field position.
     */
    public StringBuffer formatNumber(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        StringBuffer buffer = toAppendTo;
        
        BigInteger number = null;

        // obj must be a GtValue; anything else fails this cast with ClassCastException.
        GtValue value = (GtValue) obj;

        switch (value.getType()) {
            case 1: //promote int values to double
                // The format calls are virtual, so a subclass override such as
                // FixedAmountFormatter's unit scaling applies to every type handled here.
                buffer = format((double) value.getIntValue(), toAppendTo, pos);
                break;
        
            case 2:
                number = value.getLongValue();
                // bitLength excludes the sign, so a value under 64 bits fits a long exactly.
                // Larger values go through double and may lose low-order digits.
                if (number.bitLength() < 64) {
                    buffer = format(number.longValue(), toAppendTo, pos);
                } else {
                    buffer = format(number.doubleValue(), toAppendTo, pos);
                }
                break;
        
            case 3:
                // The float is widened to double before formatting.
                buffer = format(value.getFloatValue(), toAppendTo, pos);
                break;
        
            case 4:
                buffer = format(value.getDoubleValue(), toAppendTo, pos);
                break;
        
			case 11:
				number = value.get_nulong_t_value();
				if (number.bitLength() < 64) {
					buffer = format(number.longValue(), toAppendTo, pos);
				} else {
					buffer = format(number.doubleValue(), toAppendTo, pos);
				}
				break;
            
			// Types other than 1, 2, 3, 4 and 11 are rejected.
			default:
                throw new IllegalArgumentException(ERR_WRONG_OBJECT_TYPE);
        }

        return buffer;
    }

} // end class GtDecimalFormatter
