/*
 * A JPanel that holds its LMainWindow and, after each look-and-feel update, sets its background to
 * the custom main window color.
 */
package COM.ralvarex.gwt.framework;

import COM.ralvarex.gwt.framework.laf.LJGoodiesCustomLookAndFeel;

import javax.swing.JPanel;

class LMainWindowPanel extends JPanel
{
    private final LMainWindow mainWindow;
    LMainWindowPanel(LMainWindow mainWindow)
    {
        this.mainWindow = mainWindow;
    }
    public void updateUI()
    {
        super.updateUI();
        this.setBackground(LJGoodiesCustomLookAndFeel.getCustomMainWindowColor());
    }
}
