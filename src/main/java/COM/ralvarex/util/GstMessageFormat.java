package COM.ralvarex.util;

import java.text.MessageFormat;

/**
 * Formats the program's messages: a text with {0}, {1}... placeholders
 * filled from arguments, as java.text.MessageFormat does. Message texts are
 * plain (translated or sent by the server), so an apostrophe in them is
 * shown as it is instead of starting a quoted part.
 */

public class GstMessageFormat
{
    public static String format(String pattern, Object[] arguments)
    {
	if (pattern == null)
	    return null;

	// Double every single apostrophe; a pair ('') is left as it is.
	StringBuffer sb = new StringBuffer(pattern.length() + 8);
	for (int i = 0; i < pattern.length(); i++)
	{
	    char c = pattern.charAt(i);
	    if (c == '\'')
	    {
		if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '\'')
		    i++;
		sb.append("''");
	    }
	    else
		sb.append(c);
	}

	try {
	    return MessageFormat.format(sb.toString(), arguments);
	}
	catch (IllegalArgumentException e) {
	    // A malformed placeholder: the text is shown unformatted.
	    return pattern;
	}
    }
}
