package COM.ralvarex.gwt.api;

import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;

/**
 * This can be used as super class for handling user defined actions,
 * instead of implementing the <code>GtActionListener</code> directly.
 */
public class BasicGtAction 
    implements GtActionListener
{
    private String name;
    private String gtAttrName;
    private GtObjectPanel panel;

    public BasicGtAction(String name, String gtAttrName)
    {
	this.name = name;
	this.gtAttrName = gtAttrName;
    }
    public String getName()
    {
	return this.name;

    }
    public String getGtAttrName()
    {
	return this.gtAttrName;

    }


    /**
     * Used to give back a reference to a panel upon registering an action.
     * 
     */
    public void setPanel(GtObjectPanel panel)
    {
	// The panel stays null until this is called.
	this.panel = panel;
    }

    public GtObjectPanel getPanel()
    {
	return this.panel;
    }

    /**
     * Does nothing by default; subclasses override it to react to the action.
     */
    public void gtActionPerformed(GtActionEvent e)
    {
    }


}
