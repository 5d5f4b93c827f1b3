package COM.ralvarex.gwt.gtpanel;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

import java.text.FieldPosition;

/**
 * Numeric formatter that fixes the units based on the full set of data
 * being displayed.
 */
public class FixedAmountFormatter extends GtDecimalFormatter {
	public static final int BYTE_AMOUNT = 0;
	public static final int NUMBER_AMOUNT = 1;
	public static final int DURATION_AMOUNT = 2;
	public static final int BYTE_SEC_AMOUNT = 3;  //  bytes / second
	
	public static final String PER_SECOND = "/Sec";
	
	private int valueType;
	
	private int fixedPosition = -1;
	private int fixedScale = 1;
	private String fixedPositionString;
	
	private long max = Long.MIN_VALUE;
	
	public FixedAmountFormatter(int valueType) {
		super("#,###");
		this.valueType = valueType;
		// The GtDecimalFormatter constructor turns grouping off, so it is turned back on here,
		// after super, for the "#,###" pattern to show separators.
		setGroupingUsed(true);
	}
	
	/**
	 * Calculate the fixed position scale to report values from, using the
	 * given data values for analysis.  The given columnIndex specifies a
	 * column index that holds values whose largest value is used as the
	 * basis.  Consequently, a single unit factor is selected for all the
	 * values, all of which are displayed on the same scale.
	 * 
	 * @param data A list of rows, each row holding a collection of GtAttrs
	 *		used for display.
	 * @param columnIndex The index into each row of the GtAttr to establish
	 *		fixed position from.
	 */
	public void calculateFixedPosition(GtValueList data, int columnIndex) {

		//  Start from the unit scale.
		setFixedPosition(0);
		max = Long.MIN_VALUE;
		
		if (data == null || data.size() == 0) {
			return;
		}
		
		for (int i = 0; i < data.size(); i++)	{

			GtAttrList al = data.valueAt(i).getAttrListValue();

			GtAttr a = (GtAttr)al.elementAt(columnIndex);
			GtValueList vl = a.getValueList();
			
			if (vl != null && vl.size() > 0) {
				// Only the first value of each cell counts toward the maximum.
				long number = convertGtValueToLong(vl.valueAt(0));

				if (number > max) {
					max = number;
				}
			}
		}
		// Still Long.MIN_VALUE when no row had a value; the units scale set above then stays.
		if (max > Long.MIN_VALUE)	{
			// Example: a BYTE_AMOUNT maximum of 5,000,000 rounds up to 4,883 K, which has 4
			// digits, so the scale is 4 and the position is 1 (KB).
			int scale = getScale(max);
			int pos = getFixedPositionFromScale(scale);
			
			setFixedPosition(pos);
		}
	}
	
	/**
	 * Same as calculateFixedPosition(GtValueList, int), for rows whose cells are found by the
	 * column's attribute name instead of a shared position.
	 * 
	 * @param data A list of rows, each row holding a collection of GtAttrs
	 *		used for display.
	 * @param columnName The name of the GtAttr in each row to establish
	 *		fixed position from.
	 */
	public void calculateFixedPosition(GtValueList data, String columnName) {

		//  Start from the unit scale.
		setFixedPosition(0);
		max = Long.MIN_VALUE;
		
		if (data == null || data.size() == 0) {
			return;
		}
		
		for (int i = 0; i < data.size(); i++)	{

			GtAttrList al = data.valueAt(i).getAttrListValue();

			GtAttr a = al.getAttr(columnName);
			GtValueList vl = (a == null) ? null : a.getValueList();
			
			if (vl != null && vl.size() > 0) {
				long number = convertGtValueToLong(vl.valueAt(0));

				if (number > max) {
					max = number;
				}
			}
		}
		if (max > Long.MIN_VALUE)	{
			int scale = getScale(max);
			int pos = getFixedPositionFromScale(scale);
			
			setFixedPosition(pos);
		}
	}
	
	/**
	 * The largest value found by calculateFixedPosition, or Long.MIN_VALUE if none was found.
	 */
	public long getCurrentMax() {
		return max;
	}
	
	private long convertGtValueToLong(GtValue value) {
		long result = 0;
		int type = value.getType();
		// Only types 1, 2, 11, 3 and 4 are accepted; float and double values are truncated toward
		// zero, and any other type throws.
		switch (type) {
			case 1:
				result = value.getIntValue();
				break;
			case 2:
				result = value.getLongValue().longValue();
				break;
			case 11:
				result = value.get_nulong_t_value().longValue();
				break;
			case 3:
				result = (long)(value.getFloatValue());
				break;
			case 4:
				result = (long)(value.getDoubleValue());
				break;
			default:
				throw new IllegalArgumentException(ERR_WRONG_OBJECT_TYPE);
		}
		return result;
	}
	
	/**
	 * Same as for DecimalFormat.
	 */
	public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos)	{
		// Calls super so DecimalFormat formats the scaled value once, instead of passing it
		// through this class's double override and scaling it a second time.
		return super.format(getFormattedNumber(number), toAppendTo, pos);
	}
	
	/**
	 * Same as for DecimalFormat.
	 */
	public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
		return super.format(getFormattedNumber(number), toAppendTo, pos);
	}
	
	/**
	 * Map the scale of a number to the most appropriate 'fixed position' scale
	 * to display the number.
	 */
	public int getFixedPositionFromScale(int scale) {
		if( scale <=2 ) { 
			return 0; // Units range
		} else if( scale <=5 ){
			return 1; // K range
		} else if( scale <=8 ){
			return 4; // M range
		} else if( scale <=11 ){
			return 7; // G range
		} else if( scale <=14 ){
			return 10;// T range
		} else if( scale <=17 ){
			return 13;// P range
		} else {
			return 16; // E range
		}
	}
	

	/**
	 * Return the value of the given number in terms of the selected fixed units.
	 */
	public double getFormattedNumber(double number)	{
		// Position 0, and the initial -1, leave the value unscaled. Bytes are first divided by
		// 1024, then by fixedScale for positions above 1. For example, position 7 for a
		// NUMBER_AMOUNT divides by 10^6, and position 4 for a DURATION_AMOUNT divides by 60.
		if (fixedPosition > 0) {
			if (valueType == BYTE_AMOUNT || valueType == BYTE_SEC_AMOUNT) {
				number = number / 1024;     // Convert from bytes to K units
			}
			if (fixedPosition > 1) {
				number = number / fixedScale;
			}
		}
		return number;
	}


	/**
	 * Compute the scale of a number, i.e. how many digits it has
	 * (durations are mapped directly to the scale of their units).
	 */
	public int getScale(long number)	{
		int numPos = 0;
		
		// Bytes below 1024 and numbers below 1000 give scale 0. Larger byte counts are rounded up
		// to K before their digits are counted.
		if(valueType == BYTE_AMOUNT || valueType == BYTE_SEC_AMOUNT)	{
			if(number < 1024) { 
				return 0; 
			} else {
				number = (number + 1023)/1024;    // round up
			}
		} else if (valueType == NUMBER_AMOUNT) {// Numeric (divide by 1000)
			if (number < 1000) {
				return 0;
			}
		} else {		                      // Durations
			// Durations never reach the digit count below. The returned scales 1, 8, 11 and 14 map
			// to positions 0, 4, 7 and 10, and setFixedPosition gives each its unit.
			if (number < 6000) {
				return 1;
			} else if (number < 360000) {
				return 8;         // Minutes  (divide by 60)
			} else if (number < 8640000) {
				return 11;        // Hours    (divide by 3600)
			} else {
				return 14;        // Days     (divide by 86400)
			}
		}
		
		// Counts decimal digits, e.g. 4,883 gives 4; zero gives 0.
		while (number != 0) {
			number = number/10;
			numPos++;
		}
		return numPos;
	}

	public String getUnits() {
		      
		if(valueType == BYTE_SEC_AMOUNT)	{	  //  byte amount with /sec suffix	
			  return fixedPositionString + PER_SECOND;
		} else {
			  return  fixedPositionString;

		}
		
			  
	}
	
	/**
	 * Establish the fixed position scale to use from the given position value, representing the most 
	 * significant scale.
	 */
	public void setFixedPosition(int fixedPosition){
		this.fixedPosition = fixedPosition;
		// Duration cases set their own divisor and return early. Every other case falls through to
		// the power-of-ten scale below. Durations reach at most position 10 from getScale, so 13
		// and 16 have no duration branch.
		switch(fixedPosition){
		case 1: // K
			if( valueType == BYTE_AMOUNT || valueType == BYTE_SEC_AMOUNT){
				fixedPositionString = KILOBYTES;
			} else if( valueType == DURATION_AMOUNT ) { 
				fixedPositionString = "Sec";
				fixedScale = 1;
				return;
			} else {
				// A NUMBER_AMOUNT in the K range shows no unit and, with fixedScale 1, is not
				// divided.
				fixedPositionString = null;
			}
			break;
		case 4: // M
			if( valueType == BYTE_AMOUNT || valueType == BYTE_SEC_AMOUNT){
				fixedPositionString = MEGABYTES;
			} else if( valueType == DURATION_AMOUNT ) { 
				fixedPositionString = "Min";
				fixedScale = 60;
				return;
			} else {
				fixedPositionString = "10^3";
			}
			break;
		case 7: // G
			if( valueType==BYTE_AMOUNT || valueType == BYTE_SEC_AMOUNT){
				fixedPositionString = GIGABYTES;
			} else if( valueType == DURATION_AMOUNT ) { 
				fixedPositionString = "Hrs";
				fixedScale = 3600;
				return;
			} else {
				fixedPositionString = "10^6";
			}
			break;
		case 10: // T
			if( valueType == BYTE_AMOUNT || valueType == BYTE_SEC_AMOUNT){
				fixedPositionString = TERABYTES;
			} else if( valueType == DURATION_AMOUNT ) { 
				fixedPositionString = "Days";
				fixedScale = 86400;
				return;
			} else {
				fixedPositionString = "10^9";
			}
			break;
		case 13: // P
			if( valueType == BYTE_AMOUNT || valueType == BYTE_SEC_AMOUNT){
				fixedPositionString = PETABYTES;
			} else {
				fixedPositionString = "10^12";
			}
			break;
		case 16: // E
			if( valueType == BYTE_AMOUNT || valueType == BYTE_SEC_AMOUNT){
				fixedPositionString = EXABYTES;
			} else {
				fixedPositionString = "10^15";
			}
			break;
		// Position 0 and any position not listed, including the initial -1.
		default: // Units
			if( valueType == BYTE_AMOUNT || valueType == BYTE_SEC_AMOUNT){
				fixedPositionString = BYTES;
			} else if( valueType == DURATION_AMOUNT ) { 
				fixedPositionString = "Sec";
				fixedScale = 1;
				return;
			} else {
				fixedPositionString = null;
			}
			break;
		}
		// fixedScale is 10^(position - 1), e.g. 1000 for position 4 and 10^6 for position 7.
		fixedScale = 1;
		for (int i = 1; i < fixedPosition; i++) {
			fixedScale = fixedScale * 10;
		}
   }
}
