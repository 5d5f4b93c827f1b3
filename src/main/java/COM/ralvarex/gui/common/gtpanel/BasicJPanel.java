package COM.ralvarex.gui.common.gtpanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/** This is an extension of the JPanel class that uses the 
 * GridBagLayout as its Layout Manager by default. */
public class BasicJPanel extends JPanel {

    private GridBagLayout gridbag ;

    private GridBagConstraints c;

    public BasicJPanel() {
        super();
        gridbag = new GridBagLayout();
        c = new GridBagConstraints();
        setLayout(gridbag);
        initializeGridBagLayout();
    }

    /** Sets the GridBagConstraints for the specified component to
	whatever the current value of the member variable c is */
    public void setConstraints(Component comp) {
        gridbag.setConstraints(comp, c);
    }

    /** Returns the current GridBagConstraints so that users of 
        this class can make calls like:
        add(obj,c); */
    public GridBagConstraints getConstraints() {
        return c;
    }

    /** Initializes the grid to have a weight of 1.0 for both x and y */
    public void initializeGridBagLayout () {
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
    }

}
