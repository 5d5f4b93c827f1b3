// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page.adobe.postscript;

import com.klg.jclass.page.FontFileLookup;
import com.klg.jclass.page.ttf.TTFFontNames;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Reads the names of the fonts in a TrueType file (.ttf) or collection (.ttc). */
public class TTFParser
{
    public TTFParser()
    {
    }

    /** One TTFFontNames per font in the file. */
    public List parseAllFontNames(FontFileLookup lookup) throws IOException
    {
        Font[] fonts;
        try
        {
            fonts = Font.createFonts(new File(lookup.getFileName()));
        }
        catch( FontFormatException e )
        {
            throw new IOException(lookup.getFileName() + ": " + e.getMessage());
        }
        List names = new ArrayList();
        for( int i = 0; i < fonts.length; i++ )
        names.add(new TTFFontNames(fonts[i].getFontName(Locale.ENGLISH)));
        return names;
    }
}
