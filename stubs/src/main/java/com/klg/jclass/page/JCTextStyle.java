// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * Font and alignment of text. Alignment: 2 = left, 3 = right, 4 = centred. Named styles are
 * shared objects, so callers clone them before changing them.
 */
public class JCTextStyle implements Cloneable
{
    static final int LEFT = 2;
    static final int RIGHT = 3;
    static final int CENTER = 4;

    /** 10 point plain sans serif, left aligned; the style named "default text". */
    public static final JCTextStyle DEFAULT_TEXT = new JCTextStyle("SansSerif", Font.PLAIN, 10.0,
        LEFT);

    private static final Map styles = new HashMap();

    static
    {
        styles.put("default text", DEFAULT_TEXT);
    }

    private String fontFamily;
    private int fontStyle;
    private double pointSize;
    private int alignment;
    Color color = Color.black;
    private transient Font font;

    private JCTextStyle(String fontFamily, int fontStyle, double pointSize, int alignment)
    {
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
        this.pointSize = pointSize;
        this.alignment = alignment;
    }

    /** The shared style of that name, or null when there is none. */
    public static JCTextStyle stringToStyle(String name)
    {
        return (JCTextStyle) styles.get(name);
    }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch( CloneNotSupportedException e )
        {
            throw new InternalError(e.toString());
        }
    }

    public Font getFont()
    {
        if( font == null )
        font = new Font(fontFamily, fontStyle, 1).deriveFont((float) pointSize);
        return font;
    }

    public String getFontFamily()
    {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily)
    {
        this.fontFamily = fontFamily;
        font = null;
    }

    public int getFontStyle()
    {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle)
    {
        this.fontStyle = fontStyle;
        font = null;
    }

    public int getAlignment()
    {
        return alignment;
    }

    public void setAlignment(int alignment)
    {
        this.alignment = alignment;
    }

    public void setPointSize(double pointSize)
    {
        this.pointSize = pointSize;
        font = null;
    }
}
