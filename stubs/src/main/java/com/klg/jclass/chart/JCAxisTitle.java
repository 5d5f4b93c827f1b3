// Stand-in for JClass Chart (com.klg.jclass.chart), which is not served: only the members this program calls.
package com.klg.jclass.chart;

import java.awt.Font;

/**
 * Title of an axis. Rotation counts quarter turns clockwise: 0 level, 1 read top to bottom,
 * 3 read bottom to top. The placement is kept; the title is drawn beside its axis.
 */
public class JCAxisTitle {

    private String text;
    private Font font;
    private int placement;
    private int rotation;

    public JCAxisTitle(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getPlacement() {
        return placement;
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = ((rotation % 4) + 4) % 4;
    }
}
