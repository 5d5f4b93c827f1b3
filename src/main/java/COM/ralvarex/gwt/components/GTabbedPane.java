package COM.ralvarex.gwt.components;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane of the attribute panels. Tabs are found by their titles.
 */
public class GTabbedPane extends JTabbedPane {

    public GTabbedPane() {
        super();
    }
}
