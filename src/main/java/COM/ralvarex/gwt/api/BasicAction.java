package COM.ralvarex.gwt.api;

import COM.ralvarex.gwt.components.GAction;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.Sort;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

/**
 * An abstract <code>Action</code> that may be placed in the main
 * menu, in the toolbar and in a popup menu.
 *
 * Legato GWT API: handling for toolbars and popup menus
 * added to the existing GAction.
 */
public abstract class BasicAction extends GAction
    implements Sort.Sortable
{
    private SelectionManager selection;
    private NamedMenuLocation menuLocation;
    private ToolBarLocation toolBarLocation;
    private MenuLocation popupMenuLocation;
    private ServiceProvider provider;


    // Modes fors sorting the different lists.
    public static final Integer SORT_MENU = new Integer(1);
    public static final Integer SORT_TOOLBAR = new Integer(2);
    public static final Integer SORT_POPUPMENU = new Integer(3);

    ////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ////////////////////////////////////////////////////////////////

    public BasicAction()
    {
	super();
    }

    public BasicAction(String name, String iconRootName)
    {
	super(name,iconRootName,0);
    }

    public BasicAction(String name, String iconRootName, 
		       NamedMenuLocation menuLocation,
		       ToolBarLocation toolBarLocation,
		       MenuLocation popupMenuLocation)
    {
	// A location left null makes compareTo place this action last in that list.
	this(name,iconRootName);
	this.menuLocation = menuLocation;
	this.toolBarLocation = toolBarLocation;
	this.popupMenuLocation = popupMenuLocation;
    }

    public BasicAction(String name, String iconRootName, 
		       NamedMenuLocation menuLocation,
		       ToolBarLocation toolBarLocation,
		       MenuLocation popupMenuLocation,
		       ServiceProvider provider)
    {
	this(name, iconRootName);
	this.menuLocation = menuLocation;
	this.toolBarLocation = toolBarLocation;
	this.popupMenuLocation = popupMenuLocation;
	this.provider = provider;
    }

    /**
     * Determines if this <code>Action</code> places an ellipsis on the
     * menu, indicating another dialog follows.
     */
    public boolean hasEllipsis()
    {
	// Default is no ellipsis; subclasses return true to get one.
	return false;
    }

    /**
     * The key stroke shown for this <code>Action</code> in the menu.
     * Default is none; subclasses return one to get it.
     */
    public KeyStroke getAccelerator()
    {
	return null;
    }

    /**
     * Required by the interface <code>Sortable</code>.
     */
    public int compareTo(Object obj, Object parameter)
    {
	// parameter must be an Integer, normally one of the SORT_ constants. Null throws here and any
	// other type fails the cast. Modes are compared with equals, so new Integer(2) from elsewhere
	// still selects the toolbar list.
	Integer whichSort = (Integer)parameter;

	if (whichSort.equals(SORT_MENU))
	{
	  // Actions without a location sort after the others.
	  if (this.menuLocation == null)
	    return 1;
	  else {
            // obj must be a BasicAction. Only the menu compare passes the sort mode on; the
            // toolbar and popup compares below pass null.
            return this.menuLocation.compareTo(((BasicAction)obj).getMenuLocation(), parameter);
	  }
	}
	else if (whichSort.equals(SORT_TOOLBAR))
	{
	  if (this.toolBarLocation == null)
	    return 1;
	  else{
            return this.toolBarLocation.compareTo(((BasicAction)obj).getToolBarLocation(), null);
	  }
	}
	else if (whichSort.equals(SORT_POPUPMENU))
	{
	  if (this.popupMenuLocation == null)
	    return 1;
	  else{
            return this.popupMenuLocation.compareTo(((BasicAction)obj).getPopupMenuLocation(), null);
	  }
	}
	else
	{
	    // An unknown mode treats every pair as equal.
	    return 0;
	}
    }

    /**
     * Retrieves the menu location.
     */
    public final NamedMenuLocation getMenuLocation()
    {
	return menuLocation;
    }

    /**
     * Retrieves the popup menu location.
     */
    public final MenuLocation getPopupMenuLocation()
    {
	return popupMenuLocation;
    }
    /**
     * Retrieves the one NavigationNode currently selected.
     * If many are selected, it will pull off the first one.
     */
    protected final NavigationNode getSelection()
    {
	NavigationNode[] selection;
	// Needs setSelectionManager to have been called, since the field starts null.
	selection = getSelectionManager().getSelection();
	// A null or empty selection gives null. With several nodes only index 0 is returned.
	return selection != null && selection.length != 0 ? selection[0] : null;
    }

    /**
     * Retrieves the selection manager.
     */
    public final SelectionManager getSelectionManager()
    {
	return selection;
    }

    /**
     * Retrieves the service provider.
     *
     * @return The service provider or <code>null</code> if none.
     */
    public ServiceProvider getServiceProvider()
    {
	return this.provider;
    }

    /**
     * Retrieves the toolbar location.
     */
    public final ToolBarLocation getToolBarLocation()
    {
	return toolBarLocation;
    }

    /**
     * Sets the menu location.
     */
    public void setMenuLocation(NamedMenuLocation menuLocation)
    {
	this.menuLocation = menuLocation;
    }

    /**
     * Sets the popup menu location.
     */
    public void setPopupMenuLocation(MenuLocation popupMenuLocation)
    {
	this.popupMenuLocation = popupMenuLocation;
    }

    /**
     * Sets the selection manager.
     */
    public void setSelectionManager(SelectionManager selection)
    {
	this.selection = selection;
    }

    /**
     * Sets the service provider.
     */
    public void setServiceProvider(ServiceProvider provider)
    {
	this.provider = provider;
    }

    /**
     * Sets the toolbar location.
     */
    public void setToolBarLocation(ToolBarLocation toolBarLocation) 
    {
	this.toolBarLocation = toolBarLocation;
    }

    /**
     * Sets rollover state to false so that mouse exited event isn't
     * lost if the dialog pops up while the mouse is over the button.
     * It catches runtime exceptions and error to warn the user.
     */

    public final void actionPerformed(ActionEvent e)
    {
	// While events are being consumed the action is dropped entirely: no rollover reset and no
	// performAction.
	if (Util.getConsumeEvents())
	{
	    Debug.println(3, "CONSUMING ACTION " + e);
	    return;
	}

	Object obj = e.getSource();

	if (obj instanceof AbstractButton)
	{
	    AbstractButton button = (AbstractButton)obj;
	    button.getModel().setRollover(false);
	    button.repaint();
	}
	// Unchecked failures from performAction are shown in a dialog with no parent and are not
	// rethrown, so the caller never sees them.
	try
	{
	    performAction(e);
	}
	catch (RuntimeException rte)
	{
	    GwtDialog.exceptionDialog(null, rte);
	}
	catch (Error err)
	{
	    GwtDialog.exceptionDialog(null, err);
	}
    }

    /**
     * The throws clause names only unchecked types, so implementations cannot throw checked
     * exceptions.
     */
    public abstract void performAction(ActionEvent e)
	throws RuntimeException, Error;

    ////////////////////////////////////////////////////////////////
    //
    // Inner Classes
    //
    ////////////////////////////////////////////////////////////////

    /**
     * A class to help keep multiple actions in one place on the
     * tool bar and menu.  All the actions added to it will only
     * ever point to one of the <code>Action</code>s at a time,
     * thus they take on that <code>Action</code>'s label, icon,
     * tool tip text and state.
     *
     * I am not sure what rules to use when alternating between
     * many <code>BasicAction</code>s, so I just let them queue.
     */
    public static class ProxyBasicAction extends BasicAction
	implements PropertyChangeListener
    {
	/**
	 * Queue order: the last element is the most recently enabled action and is the one tried on
	 * fallback. Index 0 holds the most recently disabled one.
	 */
	private Vector actions;
	/**
	 * Null until some queued action is enabled. It can still point at a disabled action when no
	 * other queued action is enabled.
	 */
	private BasicAction active;

	////////////////////////////////////////////////////////////////
	//
	// Constructors
	//
	////////////////////////////////////////////////////////////////

	public ProxyBasicAction(String name, String iconRootName, 
				NamedMenuLocation menuLocation,
				ToolBarLocation toolBarLocation,
				MenuLocation popupMenuLocation)
	{
	    super(name, iconRootName, 
		  menuLocation, toolBarLocation, popupMenuLocation);

	    actions = new Vector();
	    // Starts disabled and stays so until a queued action is enabled.
	    setEnabled(false);
	}

	/**
	 * Add another <code>BasicAction</code> to the queue.
	 */
	public void addAction(BasicAction action)
	{
	    // Duplicates are not checked.
	    actions.addElement(action);
	    action.addPropertyChangeListener(this);

	    // A disabled action is queued without becoming active.
	    if (action.isEnabled())
	    {
		active = action;
		// Set up just like it.
		checkEnabled();
	    }
	}

	/**
	 * Retrieves the queued actions.
	 */
	public Vector getActions()
	{
	    return actions;
	}

	/**
	 * Retrieves the action currently performed by this proxy.
	 */
	public BasicAction getActive()
	{
	    return active;
	}

	public void propertyChange(PropertyChangeEvent e)
	{
	    String propertyName = e.getPropertyName();

	    if (propertyName.equals("enabled"))
	    {
		Boolean enabledState = (Boolean)e.getNewValue();

		// A new one enabled, pull it and make it the one to listen to.
		if (enabledState.booleanValue())
		{
		    // The source must be a queued BasicAction. It becomes active even when its position
		    // does not change.
		    active = (BasicAction)e.getSource();
		    int index = actions.indexOf(active);

		    // Pull it to the front of the line.
		    if (index < (actions.size() - 1))
		    {
			// Moves it to the last slot, e.g. [A, B, C] with B enabled becomes [A, C, B].
			Object tmp = actions.elementAt(index);
			actions.removeElementAt(index);
			actions.insertElementAt(tmp, actions.size());
		    }
		}

		// Fall back to the front of the line if it is enabled.
		else
		{
		    BasicAction disabled = (BasicAction)e.getSource();
		    int index = actions.indexOf(disabled);

		    // Move it to the end of the queue.
		    if (index > 0)
		    {
			// E.g. [A, B, C] with C disabled becomes [C, A, B]. B, now last, becomes active if
			// enabled; otherwise the nearest enabled one before it, or active is left if none is.
			Object tmp = actions.elementAt(index);
			actions.removeElementAt(index);
			actions.insertElementAt(tmp, 0);
		    }

		    // The queue holds at least the source, so size - 1 is a valid index.
		    for (int i = actions.size() - 1; i >= 0; i--)
		    {
			BasicAction another = 
			    (BasicAction)actions.elementAt(i);

			if (another.isEnabled())
			{
			    active = another;
			    break;
			}
		    }
		}

		// Recomputed after every enabled change, so the proxy's own state follows all queued
		// actions, not only the active one.
		checkEnabled();
	    }
	    else
	    {
		// Other property changes from any queued action, active or not, are re-fired as this
		// proxy's own.
		firePropertyChange(e.getPropertyName(), 
				   e.getOldValue(), e.getNewValue());
	    }
	}

	/**
	 * Enables this proxy if any of the queued <code>Action</code>s
	 * is enabled, disables it otherwise.
	 */
	private void checkEnabled()
	{
	    // An empty queue leaves the proxy disabled.
	    boolean enabled = false;

	    for (int i = 0; i < actions.size(); i++)
	    {
		BasicAction a = (BasicAction)actions.elementAt(i);

		if (a.isEnabled())
		{
		    enabled = true;
		}
	    }
	    setEnabled(enabled);
	}

	public void performAction(ActionEvent e)
	{
	    // Delegates to whichever action is active. active is null until a queued action has been
	    // enabled.
	    active.performAction(e);
	}

	/**
	 * Removes all the <code>PropertyChangeListener</code>s registered.
	 */
	public void remove()
	{
	    // Only stops listening; the queue and the active action are kept as they are.
	    for (int i = 0; i < actions.size(); i++)
	    {
		BasicAction a = (BasicAction)actions.elementAt(i);
		a.removePropertyChangeListener(this);
	    }
	}
    }
}
