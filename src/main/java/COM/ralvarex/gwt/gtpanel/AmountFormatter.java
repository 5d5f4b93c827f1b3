package COM.ralvarex.gwt.gtpanel;

import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;

/**
 * Formats size amounts into exponent notation based on 1024
 * There is an optional parameter being set to show are you
 * trying to show BYTES as smallest unit for formatting or only KB
 */
public class AmountFormatter extends GtDecimalFormatter 
    {
    private boolean isBytes = false;  // default is to use KB as smallest unit

    public AmountFormatter(boolean isBytes)
	    {
	    super();
	    this.isBytes = isBytes;
	    }

    public AmountFormatter(boolean isBytes, String pattern)
	    {
	    super(pattern);
	    this.isBytes = isBytes;
	    }

    public AmountFormatter(boolean isBytes, String pattern, DecimalFormatSymbols symbols)
	    {
	    super(pattern, symbols);
	    this.isBytes = isBytes;
	    }


    /**
     * A long is widened to double and shares the same path.
     */
    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) 
	{
	return formatAmout(number, toAppendTo, pos);
	}
    
    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) 
	{
	return formatAmout(number, toAppendTo, pos);
	}

    
    public StringBuffer formatAmout(double number, StringBuffer toAppendTo, FieldPosition pos) 
	    {
	    String scale = "KB";
	    boolean useBytes = isBytes;

	    // above 999 bytes switch to KB, rounding up
	    if (isBytes && number > 999.0)
		{
		// For example, 1500 bytes becomes ceil(1.46) = 2 KB, and 1000 bytes becomes 1 KB.
		number = Math.ceil(number/1024.0);
		useBytes = false;
		}
	    
	    int start = toAppendTo.length();
	    StringBuffer strBuffer = super.format(number, toAppendTo, pos);
	    // The length counts the whole buffer, including any text already in toAppendTo.
	    int numberLength = strBuffer.length();
	    int fullLength = numberLength;

	    if (useBytes)
		scale = "B";
	    else if (numberLength <= 4)
		scale = "KB";
	    else if (numberLength <= 7)
		{
		scale = "MB";
		// Each larger unit covers three more characters and divides by 1024 once more: "12345" KB
		// ends as "12 MB". Past 19 characters the scale stays KB and nothing is cut.
		numberLength -= 3;
		}
	    else if (numberLength <= 10)
		{
		scale = "GB";
		numberLength -= 6;
		}
	    else if (numberLength <= 13)
		{
		scale = "TB";
		numberLength -= 9;
		}
	    else if (numberLength <= 16)
		{
		scale = "PB";
		numberLength -= 12;
		}
	    else if (numberLength <= 19)
		{
		scale = "EB";
		numberLength -= 15;
		}

	    if (numberLength < fullLength)
		{
		strBuffer.setLength(start);
		super.format(Math.floor(number / Math.pow(1024.0, (fullLength - numberLength) / 3)), strBuffer, pos);
		numberLength = strBuffer.length();
		}

	    // This keeps numberLength characters and turns the next one into the space before the
	    // unit, so "12" becomes "12 " and then "12 KB".
	    strBuffer.setLength(numberLength+1);
	    strBuffer.setCharAt(numberLength,' ');
	    strBuffer.append(scale);

	    return strBuffer;
	    }

    /**
     * Sets Byte flag to indicate what units are wanted
	       it is set to true to include BYTES is smallest unit <BR>
	       it is set to false (this is the default) to start at KB <BR>
     */
    public void setByteFlag(boolean isBytes) 
	    {
	    this.isBytes = isBytes;
	    }

    }
