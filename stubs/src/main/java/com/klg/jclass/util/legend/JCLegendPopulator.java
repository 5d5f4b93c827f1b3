// Stand-in for the JClass legend classes (com.klg.jclass.util.legend), which are not served: only the members this program calls.
package com.klg.jclass.util.legend;

import java.awt.FontMetrics;
import java.util.List;

/** Gives a legend its items: a list of sections, each a list of JCLegendItem, shown in order. */
public interface JCLegendPopulator {

    List getLegendItems(FontMetrics fm);
}
