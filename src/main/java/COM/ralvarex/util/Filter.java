package COM.ralvarex.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Text matching used by the find functions of tables and panels.
 */

public class Filter
{
    /**
     * Tells whether s contains text. With isRegEx, text is a regular
     * expression that must match some part of s; otherwise text is a plain
     * substring. matchCase false ignores case. A null s or text, or an
     * invalid regular expression, never matches.
     */
    public static boolean isStringMatch(String s, String text, boolean isRegEx, boolean matchCase)
    {
	if (s == null || text == null)
	    return false;

	if (isRegEx)
	{
	    try {
		Pattern p = matchCase ? Pattern.compile(text)
		    : Pattern.compile(text, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return p.matcher(s).find();
	    }
	    catch (PatternSyntaxException e) {
		return false;
	    }
	}

	if (matchCase)
	    return s.indexOf(text) >= 0;
	return s.toLowerCase().indexOf(text.toLowerCase()) >= 0;
    }
}
