package COM.ralvarex.gwt.components.filters;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The value a column is filtered by. A cell passes when its text contains the filter text, or,
 * for a regular expression, when the expression is found in the cell's text. An empty filter text
 * passes every cell.
 */
public class GFilterValue {

    private String text;
    private boolean regEx;
    private boolean matchCase;

    /** Compiled expression, null when the filter is no regular expression. */
    private Pattern pattern;

    /**
     * A plain text filter that ignores case.
     */
    public GFilterValue(String text) {
        this(text, false, false);
    }

    /**
     * @param text the text or regular expression to look for
     * @param regEx true if text is a regular expression
     * @param matchCase true if the case must match
     * @throws PatternSyntaxException if regEx is set and text is no valid expression
     */
    public GFilterValue(String text, boolean regEx, boolean matchCase) {
        this.text = (text == null) ? "" : text;
        this.regEx = regEx;
        this.matchCase = matchCase;
        if (regEx) {
            pattern = Pattern.compile(this.text, matchCase ? 0 : (Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
        }
    }

    public String getText() {
        return text;
    }

    public boolean isRegEx() {
        return regEx;
    }

    public boolean isMatchCase() {
        return matchCase;
    }

    /**
     * True when the filter text is empty, so that every cell passes.
     */
    public boolean isEmpty() {
        return text.length() == 0;
    }

    /**
     * Tells whether a cell value passes this filter. The cell is compared through its text; a
     * null cell counts as empty text.
     */
    public boolean accept(Object value) {
        if (isEmpty()) {
            return true;
        }
        String cellText = (value == null) ? "" : value.toString();
        if (regEx) {
            return pattern.matcher(cellText).find();
        }
        if (matchCase) {
            return cellText.indexOf(text) >= 0;
        }
        return cellText.toLowerCase().indexOf(text.toLowerCase()) >= 0;
    }

    public String toString() {
        return text;
    }
}
