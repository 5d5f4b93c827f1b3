package COM.ralvarex.gwt.api;

import java.awt.event.ActionEvent;

/**
 * An action that has a state associated with it.  This class is used with
 * RadioButtons, CheckButtons, etc.  The selected flag determines which of
 * these menuItems should be set as selected.
 */

public class SelectedAction extends BasicAction {

    /**
     * Starts false with the no-argument constructor.
     */
    private boolean selected;

    /**
     * Default constructor.  This event should not be used.
     */
    public SelectedAction() {
    }

    /**
     * Creates an action to be used with a Menu or Toolbar event.
     * @param actionName the name of the action to be performed.
     * @param iconActionName the name of the icon to be performed.
     * @param selected true if the menu should be selected.
     */
    public SelectedAction(String actionName, String iconActionName, boolean selected) {
        this(actionName, iconActionName, null, null, null, selected);
    }

    /**
     * Creates an action to be used with a Menu or a Tool Bar event.
     * @param actionName the name of the action to be performed.
     * @param iconActionName the name of the icon being performed.
     * @param menuLocation the location of the menu.
     * @param toolBarLocation the location of the toolbar.
     * @param popupMenuLocation the location of the popup menu.
     * @param selected true if the menu should be selected.
     */
    public SelectedAction(String actionName, String iconActionName, NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation, boolean selected) {
        super(actionName, iconActionName, menuLocation, toolBarLocation, popupMenuLocation);
        this.selected = selected;
    }

    /**
     * Toggles the state of the action.
     * @param e the event that was fired that caused this action to occur.
     */
    public void performAction(ActionEvent e) {
        // Goes through setSelected so the "selected" property change reaches menus and buttons
        // bound to this action.
        setSelected(!getSelected());
    }

    /**
     * Gets the current state of this action.
     * @return the state of this selected item.
     */
    public boolean getSelected() {
        return (selected);
    }

    /**
     * Sets the current selected state, firing the correct event so the menus
     * will update themselves.
     * @param selected true if the menu should be selected.
     */
    public void setSelected(boolean selected) {
        boolean oldValue = this.selected;
        this.selected = selected;

        // Fired on every call, including when the value has not changed. The values are passed as
        // Boolean objects, as a property change needs.
        firePropertyChange("selected", new Boolean(oldValue), new Boolean(selected));
    }

}
