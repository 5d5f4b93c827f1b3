package COM.ralvarex.gwt.api;

import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * The <code>Action</code> that holds several mutually exclusive
 * <code>Action</code>s that have their own text, icon and sort order
 * that will reflect in the group's location.  However, if they share
 * the same menu location, for example, they will appear in that
 * location grouped.
 *
 * This class should be extended when a more involved list of possible
 * states is required.
 */
public class GroupAction extends BasicAction
{
    private String[] name;
    private String[] disabledStates;
    private String[] iconRootName;

    /**
     * Holds a raw entry from name, not its localized text.
     */
    private String selected;

    /**
     * Empty constructor.
     */
    public GroupAction()
    {
	super();
    }

    /**
     * Constructs a <code>GroupAction</code> without any specified locations.
     *
     * @param name The variable number of names that will be provided.
     * @param iconRootName The variable number of icon names to match the names.
     * @param selected The initially selected action.
     */
    public GroupAction(String[] name, String[] iconRootName, 
                       String selected
                       )
    {
        // With no locations, this action sorts last in every list.
        this(name, iconRootName, 
	     null, null, null,
	     selected);
    }

     /**
     * Constructs a <code>GroupAction</code> with a specified locations.
     *
     * @param name The variable number of names that will be provided.
     * @param iconRootName The variable number of icon names to match the names.
     * @param menuLocation The location inside the menubar.
     * @param toolBarLocation The location inside the toolbar.
     * @param popupMenuLocation The location inside any of the popupMenus.
     * @param selected The initially selected action.
     */
    public GroupAction(String[] name, String[] iconRootName,
		       NamedMenuLocation menuLocation,
		       ToolBarLocation toolBarLocation,
		       MenuLocation popupMenuLocation,
		       String selected
		       )
    {
        // Overrides the one parameter, rootIconName, passed to the superclass.
	super(name[0], null, menuLocation, toolBarLocation, popupMenuLocation);

        // The superclass was given name[0] as its label and no icon root, so name must hold at
        // least one entry. Per-entry icons come from iconRootName instead.
        this.name = name;
        this.iconRootName = iconRootName;
        this.selected = selected;
    }

    /**
     * Retrieves the names list.
     */
    public String[] getNames(){
	return name;
    }

    /**
     * Retrieves the icons list.
     */
    public Icon[] getIcons(int iconType)
    {
	Icon[] icons = null;
        // Null when no icon roots were given. Otherwise there is one icon per root, in the same
        // order; the length is not checked against name.
        if (iconRootName != null) {
	  icons = new Icon[iconRootName.length];
	  for (int i = 0; i < iconRootName.length; i++) {
	    icons[i] = getIcon(iconRootName[i], iconType);
	  }
	}
	return icons;
    }

    
    /**
     * Retrieves the key strokes, one for each name. Default is none;
     * subclasses return them to get them.
     */
    public KeyStroke[] getAccelerators()
    {
	return null;
    }

    /**
     * The selected <code>Action</code>'s name.
     */
    public String getSelected()
    {
	return selected;
    }

    /**
     * Sets the selected <code>Action</code> on the list.
     */
    public void setSelected(String newSelected)
    {
	String oldSelected = selected;
	selected = newSelected;
	firePropertyChange("chosen", oldSelected, selected);
    }

    /**
     * Set the disabled states.
     */
    public void setDisabledStates(String[] disabledStates)
    {
	this.disabledStates = disabledStates;

	// The old value is always the opposite of the new one, so old and new never compare equal.
	Boolean newValue = new Boolean(isEnabled());
	Boolean oldValue = new Boolean(!isEnabled());		
 	firePropertyChange("enabled", oldValue, newValue);
    }

    /**
     * Retrieves the disabled state value
     */
    public boolean getDisabledState(String state)
    {

        boolean disabled = false;
        // A null list disables nothing. A null entry in the list throws on equals.
        if (disabledStates != null) {
           for (int i=0; i<disabledStates.length; i++) {
              if (disabledStates[i].equals(state)) {
                  disabled = true;
                  break;
              }
           }
        }
	return disabled;
    }

    /**
     * Selects the <code>Action</code> whose localized name matches
     * the event's action command.
     */
    public void performAction(ActionEvent e)
    {
      // Compares localized text against the action command. The first match wins, and no match
      // leaves the selection as is. Needs name, which the empty constructor leaves null.
      for (int i = 0; i < name.length; i++) {
        if (I18N.getLocalizedString(name[i]).equals(e.getActionCommand())) {
          setSelected(name[i]);
          break;
        }
      }
    }
}
