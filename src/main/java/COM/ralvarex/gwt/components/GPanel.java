package COM.ralvarex.gwt.components;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A JPanel laid out with a GridBagLayout and one shared set of constraints. Callers edit the
 * constraints through getConstraints(), apply them to a component with setConstraints(comp) and
 * then add the component. The constraints keep their values from one component to the next, so
 * only the fields that change need to be set.
 */
public class GPanel extends JPanel {

    /** The shared constraints, applied by setConstraints. */
    private GridBagConstraints constraints = null;

    /** The grid bag layout, kept so it can be put back after another layout was used. */
    private GridBagLayout gridbag = null;

    /**
     * Creates a panel with a GridBagLayout.
     */
    public GPanel() {
        this(true);
    }

    /**
     * Creates a panel with a GridBagLayout when useGridbag is true, and with the JPanel default
     * layout otherwise.
     */
    public GPanel(boolean useGridbag) {
        super();
        if (useGridbag) {
            restoreGridBagLayout();
        }
        resetConstraints();
    }

    /**
     * The constraints start in the top left cell, filling it in both directions with an equal
     * share of any extra space and no insets.
     */
    private void resetConstraints() {
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(0, 0, 0, 0);
    }

    /**
     * Puts the panel's grid bag layout back, for example after a CardLayout was used. The
     * constraints keep their values.
     */
    public void restoreGridBagLayout() {
        if (gridbag == null) {
            gridbag = new GridBagLayout();
        }
        setLayout(gridbag);
    }

    /**
     * Returns the shared constraints. Changes to the returned object take effect with the next
     * setConstraints call.
     */
    public GridBagConstraints getConstraints() {
        return constraints;
    }

    /**
     * Applies a copy of the current constraints to the component. The layout must be a
     * GridBagLayout; with any other layout nothing is done.
     */
    public void setConstraints(Component comp) {
        LayoutManager layout = getLayout();
        if (layout instanceof GridBagLayout) {
            // GridBagLayout stores a clone, so later edits of the shared constraints do not
            // move components that were placed before.
            ((GridBagLayout) layout).setConstraints(comp, constraints);
        }
    }

    /**
     * Paints the background the plain JPanel way. Subclasses whose paintComponent must not draw
     * anything else call this.
     */
    protected void paintComponentNoTile(Graphics g) {
        super.paintComponent(g);
    }
}
