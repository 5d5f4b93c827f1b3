// Stand-in for the JClass legend classes (com.klg.jclass.util.legend), which are not served: only the members this program calls.
package com.klg.jclass.util.legend;

import java.awt.Graphics;
import java.awt.Rectangle;

/** Draws the symbol of a legend item into the given box. */
public interface JCLegendRenderer {

    void drawLegendItemSymbol(Graphics gc, Rectangle box, JCLegendItem item);
}
