// Stand-in for the JClass legend classes (com.klg.jclass.util.legend), which are not served: only the members this program calls.
package com.klg.jclass.util.legend;

/** A legend that starts a new column after every numRows items. */
public class JCMultiColLegend extends JCLegend {

    public JCMultiColLegend() {
        super();
    }

    public void setNumRows(int rows) {
        numRows = Math.max(1, rows);
        revalidate();
        repaint();
    }
}
