// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

/** Text that is filled in when a page is drawn. */
public class TextMacro
{
    /** The 1-based number of the page being drawn. */
    public static final TextMacro PAGE_NUMBER = new TextMacro();

    private TextMacro()
    {
    }

    String expand(int pageNumber)
    {
        return String.valueOf(pageNumber);
    }

    /** Text as wide as the widest expansion expected, used while lines are broken. */
    String sample()
    {
        return "000";
    }
}
