/*
 * Formats percentages whose values already count in hundreds, and shows two sentinel values as
 * words instead of numbers.
 */
package COM.ralvarex.gwt.gtpanel;

import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;

public class PercentFormatter extends GtDecimalFormatter 
{
    final public static float PERCENT_VOLUME_NEVER_WRITTEN = -1.0f; 
    final public static float PERCENT_VOLUME_FULL = 1000.0f; 

    final public static StringBuffer STRING_VOLUME_NEVER_WRITTEN = 
      new StringBuffer("never been written");
    final public static StringBuffer STRING_VOLUME_FULL = 
      new StringBuffer("full");

    final public static String DEFAULT_PATTERN = "###.#%";

    public PercentFormatter() 
    {
	super(DEFAULT_PATTERN);
	// With multiplier 1, the value is shown as given, so 42.5 is shown as 42.5 percent instead of
	// being multiplied by 100 first.
	setMultiplier(1); // Defaults to 100
    }

    public PercentFormatter(String pattern) 
    {
	super(pattern);
	setMultiplier(1); // Defaults to 100
    }

    public PercentFormatter(String pattern, DecimalFormatSymbols symbols) 
    {
	super(pattern, symbols);
	setMultiplier(1); // Defaults to 100
    }

    public StringBuffer format(long number, StringBuffer toAppendTo,
			       FieldPosition pos) 
    {
	// Long values take the double path, so the sentinel checks below apply to them too.
	return format((double)number, toAppendTo, pos);
    }

    public StringBuffer format(double number, StringBuffer toAppendTo,
			       FieldPosition pos) 
    {
	// Exact comparison works here because -1 and 1000 are exactly representable; any other value,
	// such as 999.9, goes to the pattern.
	if (number == PERCENT_VOLUME_NEVER_WRITTEN) 
	    return toAppendTo.append(STRING_VOLUME_NEVER_WRITTEN.toString());

	else if (number == PERCENT_VOLUME_FULL) 
	    return toAppendTo.append(STRING_VOLUME_FULL.toString());

	else
	    return super.format(number, toAppendTo, pos);
    }
}
