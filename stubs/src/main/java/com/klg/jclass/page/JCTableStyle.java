// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

import java.awt.Color;

/** Lines, background and alternating row colours of a table, plus the style of its header. */
public class JCTableStyle implements Cloneable
{
    /** No lines, no colours. */
    public static final JCTableStyle STYLE_0 = new JCTableStyle(null, null, null, null);

    /** A grid, a grey header and rows alternating between white and light grey. */
    public static final JCTableStyle STYLE_1 = new JCTableStyle(Color.gray, null,
        new Alternate(true, Color.white, new Color(236, 236, 236)),
        new JCTableStyle(Color.gray, new Color(210, 210, 210), null, null));

    /** Colours that alternate by row (rowOriented) or by column: c1 for even, c2 for odd. */
    public static class Alternate
    {
        public boolean rowOriented;
        public Color c1;
        public Color c2;

        Alternate(boolean rowOriented, Color c1, Color c2)
        {
            this.rowOriented = rowOriented;
            this.c1 = c1;
            this.c2 = c2;
        }
    }

    Color lineColor;
    Color background;
    private Alternate alternate;
    private JCTableStyle headerStyle;

    JCTableStyle(Color lineColor, Color background, Alternate alternate,
        JCTableStyle headerStyle)
    {
        this.lineColor = lineColor;
        this.background = background;
        this.alternate = alternate;
        this.headerStyle = headerStyle;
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

    /** The style for header rows; a style without one uses itself. */
    public JCTableStyle getHeaderStyle()
    {
        return (headerStyle != null) ? headerStyle : this;
    }

    public Alternate getAlternate()
    {
        return alternate;
    }
}
