// Stand-in for JClass ServerReport (com.klg.jclass.page), which is not served: only the members this program calls.
package com.klg.jclass.page;

import java.awt.BasicStroke;
import java.awt.Color;

/** How lines are drawn. */
public class JCDrawStyle
{
    /** A thin solid black line. */
    public static final JCDrawStyle LINE = new JCDrawStyle(Color.black, 0.75f);

    final Color color;
    final float width;

    JCDrawStyle(Color color, float width)
    {
        this.color = color;
        this.width = width;
    }

    BasicStroke stroke()
    {
        return new BasicStroke(width);
    }
}
