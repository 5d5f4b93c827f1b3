package COM.ralvarex.gwt.components;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalCheckBoxUI;

/**
 * A check box with a third, "partial" state, drawn as a filled square. The state lives in the
 * button model: selected is checked, not selected is unchecked, and selected while armed and
 * pressed is partial.
 */
public class GTristateCheckBox extends JCheckBox {
    private static final String uiClassID = "GTristateCheckBoxUI";

    public GTristateCheckBox() {
        super();
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public void updateUI() {
        setUI(GTristateCheckBoxUI.createUI(this));
    }

    /**
     * UI delegate that draws the tristate icon. Every check box gets its own delegate, because
     * the icon's size can be set per check box.
     */
    public static class GTristateCheckBoxUI extends MetalCheckBoxUI {
        private TriStateCheckBoxIcon icon = new TriStateCheckBoxIcon();

        public static ComponentUI createUI(JComponent c) {
            return new GTristateCheckBoxUI();
        }

        public Icon getDefaultIcon() {
            return icon;
        }

        public TriStateCheckBoxIcon getTriStateCheckBoxIcon() {
            return icon;
        }
    }

    /**
     * Square check box icon with three states: empty, checked and partial.
     */
    public static class TriStateCheckBoxIcon implements Icon {
        private int size = 13;

        /**
         * Sets the width and height of the icon in pixels.
         */
        public void setSize(int size) {
            this.size = size;
        }

        public int getIconWidth() {
            return size;
        }

        public int getIconHeight() {
            return size;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            ButtonModel model = ((AbstractButton) c).getModel();
            boolean enabled = model.isEnabled();
            boolean partial = model.isSelected() && model.isArmed() && model.isPressed();

            Color border = UIManager.getColor(enabled ? "CheckBox.foreground" : "CheckBox.disabledText");
            if (border == null) {
                border = enabled ? Color.darkGray : Color.gray;
            }
            Color fill = UIManager.getColor("TextField.background");
            if (fill == null || !enabled) {
                fill = enabled ? Color.white : new Color(0xEE, 0xEE, 0xEE);
            }
            Color mark = enabled ? Color.black : Color.gray;

            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(fill);
            g2.fillRect(x, y, size - 1, size - 1);
            g2.setColor(border);
            g2.drawRect(x, y, size - 1, size - 1);

            if (partial) {
                // Partial: a filled square in the middle.
                int inset = Math.max(3, size / 4);
                g2.setColor(mark);
                g2.fillRect(x + inset, y + inset, size - 2 * inset, size - 2 * inset);
            } else if (model.isSelected()) {
                // Checked: a tick from the left middle down and up to the top right.
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(mark);
                int x1 = x + size / 4;
                int y1 = y + size / 2;
                int x2 = x + size * 5 / 12;
                int y2 = y + size - size / 4;
                int x3 = x + size - size / 4;
                int y3 = y + size / 4;
                g2.setStroke(new BasicStroke(Math.max(1.5f, size / 8.0f)));
                g2.drawLine(x1, y1, x2, y2);
                g2.drawLine(x2, y2, x3, y3);
            }
            g2.dispose();
        }
    }
}
