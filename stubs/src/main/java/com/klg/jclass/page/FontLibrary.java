// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.FontMapper;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * TrueType fonts added by the program: they are registered with Java2D for drawing and measuring,
 * and mapped to their files so that PDF output can embed them.
 */
public class FontLibrary
{
    /** Lower-case family or font name, plus "/" and the style, to properties. */
    private static final Map fonts = new HashMap();
    private static final Map baseFonts = new HashMap();

    private FontLibrary()
    {
    }

    private static String key(String name, int style)
    {
        return name.toLowerCase(Locale.ENGLISH) + "/" + style;
    }

    /** Loads every font of a .ttf or .ttc file. The type argument is not used. */
    public static synchronized void addFont(URL url, int type) throws IOException
    {
        File file;
        try
        {
            file = new File(url.toURI());
        }
        catch( URISyntaxException | IllegalArgumentException e )
        {
            throw new IOException("Not a font file: " + url);
        }
        Font[] loaded;
        try
        {
            loaded = Font.createFonts(file);
        }
        catch( FontFormatException e )
        {
            throw new IOException(file + ": " + e.getMessage());
        }
        boolean collection = file.getName().toLowerCase(Locale.ENGLISH).endsWith(".ttc");
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        for( int i = 0; i < loaded.length; i++ )
        {
            Font f = loaded[i];
            ge.registerFont(f);
            int style = (f.getFontName(Locale.ENGLISH).toLowerCase(Locale.ENGLISH).contains("bold")
                ? Font.BOLD : 0) | (f.getFontName(Locale.ENGLISH).toLowerCase(Locale.ENGLISH)
                .contains("italic") ? Font.ITALIC : 0);
            String path = file.getPath() + (collection ? "," + i : "");
            properties(f.getFamily(Locale.ENGLISH), style).file = path;
            properties(f.getFontName(Locale.ENGLISH), Font.PLAIN).file = path;
        }
    }

    private static TrueTypeFontProperties properties(String name, int style)
    {
        String k = key(name, style);
        TrueTypeFontProperties p = (TrueTypeFontProperties) fonts.get(k);
        if( p == null )
        {
            p = new TrueTypeFontProperties();
            fonts.put(k, p);
        }
        return p;
    }

    /** True for names ending in .ttf or .ttc, in any case. */
    public static boolean isTrueTypeFile(String name)
    {
        String n = name.toLowerCase(Locale.ENGLISH);
        return n.endsWith(".ttf") || n.endsWith(".ttc");
    }

    /** The PDF properties of a font family and style, made on first request. */
    public static synchronized TrueTypeFontProperties getTrueTypeFontProperties(String family,
        int style)
    {
        return properties(family, style);
    }

    /**
     * Maps Java fonts to PDF fonts: the added TrueType fonts to their files, everything else to
     * the standard PDF fonts.
     */
    public static FontMapper getPdfFontMapper()
    {
        return new DefaultFontMapper()
        {
            public BaseFont awtToPdf(Font font)
            {
                TrueTypeFontProperties p;
                synchronized( FontLibrary.class )
                {
                    p = (TrueTypeFontProperties) fonts.get(key(font.getFamily(Locale.ENGLISH),
                        font.getStyle()));
                    if( p == null || p.file == null )
                    p = (TrueTypeFontProperties) fonts.get(key(font.getFamily(Locale.ENGLISH),
                        Font.PLAIN));
                    if( p == null || p.file == null )
                    p = (TrueTypeFontProperties) fonts.get(key(font.getFontName(Locale.ENGLISH),
                        Font.PLAIN));
                }
                if( p == null || p.file == null )
                return super.awtToPdf(font);
                String k = p.file + (p.includeUnicodeMap ? "/u" : "") + (p.embeddingRules != 0 ?
                    "/e" : "");
                synchronized( baseFonts )
                {
                    BaseFont bf = (BaseFont) baseFonts.get(k);
                    if( bf == null )
                    {
                        try
                        {
                            bf = BaseFont.createFont(p.file, p.includeUnicodeMap ?
                                BaseFont.IDENTITY_H : BaseFont.CP1252, p.embeddingRules != 0);
                        }
                        catch( DocumentException | IOException e )
                        {
                            return super.awtToPdf(font);
                        }
                        baseFonts.put(k, bf);
                    }
                    return bf;
                }
            }
        };
    }
}
