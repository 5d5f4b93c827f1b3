// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page.ttf;

/** The names of one font in a TrueType file. */
public class TTFFontNames
{
    /** The full font name, e.g. "DejaVu Sans Bold". */
    public String fullName;

    public TTFFontNames(String fullName)
    {
        this.fullName = fullName;
    }
}
