// Stand-in for the JClass legend classes (com.klg.jclass.util.legend), which are not served: only the members this program calls.
package com.klg.jclass.util.legend;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * One entry of a legend: its text (contents), the size of the text and of its symbol (a zero
 * symbol size draws no symbol), what it stands for (itemInfo, filled by the populator) and the
 * place the legend gave it at its last layout (pos, legend coordinates).
 */
public class JCLegendItem {

    public Object contents;
    public Dimension textDim;
    public Dimension symbolDim;
    public Object itemInfo;
    public Rectangle pos;

    public JCLegendItem() {
    }

    /** A copy of another item, so that a subclass can wrap the items a populator made. */
    public JCLegendItem(JCLegendItem item) {
        contents = item.contents;
        textDim = (item.textDim == null) ? null : new Dimension(item.textDim);
        symbolDim = (item.symbolDim == null) ? null : new Dimension(item.symbolDim);
        itemInfo = item.itemInfo;
        pos = (item.pos == null) ? null : new Rectangle(item.pos);
    }
}
