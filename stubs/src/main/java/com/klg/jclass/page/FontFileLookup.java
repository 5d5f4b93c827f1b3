// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

/** Names a font file to be read, with the style and font type asked for. */
public class FontFileLookup
{
    private final int style;
    private final String fileName;
    private final int type;

    public FontFileLookup(int style, String fileName, int type)
    {
        this.style = style;
        this.fileName = fileName;
        this.type = type;
    }

    public String getFileName()
    {
        return fileName;
    }
}
