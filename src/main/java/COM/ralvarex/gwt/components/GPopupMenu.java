package COM.ralvarex.gwt.components;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.util.I18N;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Popup menu whose items follow property changes of the actions they were built from. The listener
 * registry is static, so every GPopupMenu shares one table.
 */
public class GPopupMenu extends JPopupMenu {

	//ActionListener to changed JMenuItem
	private static Hashtable listenerRegistry = null;
	
	public GPopupMenu(String name) {
		super(I18N.getLocalizedString(name));
	}

	public void show(Component invoker, int x, int y) {
		super.show(invoker, x, y);
	}
	
	public JMenuItem add(AbstractAction action) {
	    JMenuItem[] items = createMenuItem(action);
	    JMenuItem mi = null;
	    for (int i = 0; i < items.length; i++) {
	      mi = items[i];
	      mi.setHorizontalTextPosition(SwingConstants.RIGHT);
	      mi.setVerticalTextPosition(SwingConstants.CENTER);
	      mi.setEnabled(action.isEnabled());

	      //the action command is the key that corresponds to the first column
	      //of the disable table in GroupAction
	      if (action.isEnabled() && action instanceof GroupAction) {
	        GroupAction groupAction = (GroupAction) action;
	        // Only a GroupAction can disable an item further, keyed by the item's action command.
	        // A disabled action always yields a disabled item.
	        mi.setEnabled(!groupAction.getDisabledState(mi.getActionCommand()));
	      }
	      mi.addActionListener(action);
	      add(mi);
	      PropertyChangeListener actionPropertyChangeListener = createActionChangeListener(mi);
	      if (listenerRegistry == null) {
	        listenerRegistry = new Hashtable();
	      }
	      // Two entries per item: item to listener and listener to action. This lets remove() walk
	      // from the item back to its action and detach both listeners.
	      listenerRegistry.put(mi, actionPropertyChangeListener);
	      listenerRegistry.put(actionPropertyChangeListener, action);
	      action.addPropertyChangeListener(actionPropertyChangeListener);
	    }
	    // This is the last item created, or null if createMenuItem returned an empty array.
	    return mi;
	}
	
	/**
	 * Always returns exactly one item. The action must be a BasicAction, or the cast below throws
	 * ClassCastException. The action command is the localized name taken before the ellipsis is
	 * appended, so "..." never reaches the disable-table key.
	 */
	public JMenuItem[] createMenuItem(AbstractAction action) {
		JMenuItem[] items = new JMenuItem[1];
		String menuName = I18N.getLocalizedString((String)action.getValue(Action.NAME));
		String actionCommand = menuName;
		
		// Add ellipsis ...
		if (((BasicAction)action).hasEllipsis()) {
		    menuName += "...";
		}

		// Create menu item
		JMenuItem mi = new JMenuItem(menuName);
		//this is the key that corresponds to the first column of the disable table
		//for the GroupAction
		mi.setActionCommand(actionCommand);
		items[0] = mi;
		return items;
	}
	
	public void remove(Component comp) {
	    super.remove(comp);
	    //lets get rid of the submenu entries
	    if (comp instanceof GActionMenu) {
	        ((GActionMenu)comp).removeAll();
	    }
	    else if (comp instanceof JMenuItem) {
	       JMenuItem item = (JMenuItem)comp;
	      if (listenerRegistry != null) {
	        ActionChangedListener listener = (ActionChangedListener)listenerRegistry.remove(item);
	        Action action = (listener == null) ? null : (Action)listenerRegistry.remove(listener);
	        item.removeActionListener(action);
	        if (listener != null)
	          listener.setTarget(null);
	        if (action  != null) {
	          if (action instanceof BasicAction.ProxyBasicAction) {
	           ((BasicAction.ProxyBasicAction)action).remove();
	          }
	          action.removePropertyChangeListener(listener);
	        }
	      }
	    }
	}

	public void removeAll() {
		//Remove each component one by one so its listeners are released
		int count = getComponentCount();
		// Take a snapshot of the components first, because each remove() shrinks the container;
		// indexing the live list would skip every other entry.
		Component[] component = getComponents();
		for (int i = 0; i < count; i++) {
			remove(component[i]);
    }
	}

	protected PropertyChangeListener createActionChangeListener(JMenuItem item) {
	    return new ActionChangedListener(item);
	}


	//listener to notify if state changes to certain MenuItems (enabled, selected, name)
	protected class ActionChangedListener implements PropertyChangeListener {
	    protected JMenuItem menuItem;
	    protected ActionChangedListener(JMenuItem target) {
	      setTarget(target);
	    }
	
	    public void propertyChange(PropertyChangeEvent e) {
	      String propertyName = e.getPropertyName();
	      String suffix = (e.getSource() instanceof BasicAction && ((BasicAction)e.getSource()).hasEllipsis()) ? "..." : "";
	      if (e.getPropertyName().equals("Name")) {
	        String text = (String)e.getNewValue();
	        menuItem.setText(I18N.getLocalizedString(text) + suffix);
	      } 
	      else if (propertyName.equals("enabled")) {
	        Boolean enabledState = (Boolean) e.getNewValue();
	        menuItem.setEnabled(enabledState.booleanValue());
	      }
	      else if (e.getPropertyName().equals("selected")) {
	        Boolean selectedState = (Boolean) e.getNewValue();
	        menuItem.setSelected(selectedState.booleanValue());
	      }
	      else if (e.getPropertyName().equals("chosen")) {
	        // An item is selected when its text equals the localized new value (plus the action's
	        // ellipsis) and deselected when it equals the old value. Any other item keeps its state.
	        if (menuItem.getText().equals(I18N.getLocalizedString((String)e.getNewValue()) + suffix)) {
	          menuItem.setSelected(true);
	        }
	        else if (menuItem.getText().equals(I18N.getLocalizedString((String)e.getOldValue()) + suffix)) {
	          menuItem.setSelected(false);
	        }
	      }
	    }
	
	    public void setTarget(JMenuItem target) {
	      menuItem = target;
	    }
	}
}
