// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

import java.awt.Color;

/**
 * How a series (or an axis grid) is drawn: fill, line and symbol. Line and symbol take the fill
 * color until they are given their own. Symbol shape 0 draws no symbol.
 */
public class JCChartStyle {

    private Color fillColor;
    private Color lineColor;
    private Color symbolColor;
    private int lineWidth = 1;
    private int symbolShape = 1;

    public JCChartStyle() {
        this(Color.gray);
    }

    public JCChartStyle(Color color) {
        fillColor = color;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color c) {
        fillColor = c;
    }

    public Color getLineColor() {
        return (lineColor != null) ? lineColor : fillColor;
    }

    public void setLineColor(Color c) {
        lineColor = c;
    }

    public Color getSymbolColor() {
        return (symbolColor != null) ? symbolColor : fillColor;
    }

    public void setSymbolColor(Color c) {
        symbolColor = c;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int w) {
        lineWidth = Math.max(0, w);
    }

    public int getSymbolShape() {
        return symbolShape;
    }

    public void setSymbolShape(int shape) {
        symbolShape = shape;
    }
}
