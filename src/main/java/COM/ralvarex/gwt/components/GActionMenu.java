package COM.ralvarex.gwt.components;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.util.I18N;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * A menu that is populated with AbstractActions and submenus defined by any
 * actions and their subsequent locations.
 *
 */
public class GActionMenu extends GMenu {
    public GActionMenu(String str) {
        super(str);
    }

    /**
     * addActionToMenu hands this registry on to the submenus it creates under this menu.
     */
    public GActionMenu(String str, Map<Object, Object> listenerRegistry) {
        super(str, listenerRegistry);
    }

    // ------------------------------------------------------------------------------
    // Override methods
    // ------------------------------------------------------------------------------

    @Override
    public void setText(String text) {
        super.setText(text);
    }

    //
    // Creates radio button items for group actions and check box items for
    // selected actions, with their accelerators.
    //
    @Override
    public JMenuItem[] createMenuItem(AbstractAction action) {
        // A proxy stands for its active action, and with none active the last action it collected
        // is used. Proxies built by doProxyReplacement hold at least two actions, so the index is
        // never negative for them.
        if (action instanceof BasicAction.ProxyBasicAction) {
            BasicAction tmp = ((BasicAction.ProxyBasicAction) action).getActive();
            if (tmp == null) {
                List actions = ((BasicAction.ProxyBasicAction) action).getActions();
                tmp = (BasicAction) actions.get(actions.size() - 1);
            }

            action = tmp;
        }

        JMenuItem[] mi;
        // Each group name becomes a radio item in a fresh ButtonGroup, so at most one stays
        // selected. The label is localized, but the raw name is what gets matched against
        // getSelected. A shorter accelerator array leaves the trailing items without keys.
        if (action instanceof GroupAction) {
            String[] groupNames = ((GroupAction) action).getNames();
            KeyStroke[] groupAccelerators = ((GroupAction) action).getAccelerators();
            String selectedItem = ((GroupAction) action).getSelected();
            ButtonGroup group = new ButtonGroup();

            mi = new JMenuItem[groupNames.length];
            for (int i = 0; i < groupNames.length; i++) {
                mi[i] = new JRadioButtonMenuItem(I18N.getLocalizedString(groupNames[i]), null, groupNames[i].equals(selectedItem));
                if (groupAccelerators != null && i < groupAccelerators.length) {
                    setMenuItemAccelerator(groupAccelerators[i], mi[i]);
                }
                group.add(mi[i]);
            }
        } else if (action instanceof SelectedAction) {
            mi = new JMenuItem[1];
            // The label is the Action.NAME value as is, and the initial check state comes from
            // getSelected.
            mi[0] = new JCheckBoxMenuItem((String) action.getValue(Action.NAME), ((SelectedAction) action).getSelected());
            setMenuItemAccelerator(((SelectedAction) action).getAccelerator(), mi[0]);
        } else {
            mi = super.createMenuItem(action);
        }

        return mi;
    }

    // ------------------------------------------------------------------------------
    // Change listener factory methods
    // ------------------------------------------------------------------------------

    @Override
    protected PropertyChangeListener createActionChangeListener(JMenuItem menuItem, GMenu menu) {
        // Items built here get GActionChangedListener, which resolves proxies and honours
        // group-disabled items.
        return new GActionChangedListener(menuItem, menu);
    }

    protected class GActionChangedListener extends ActionChangedListener {
        public GActionChangedListener(JMenuItem menuItem, GMenu parent) {
            super(menuItem, parent);
        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // Only BasicAction sources are expected here; any other source fails this cast.
            BasicAction action = (BasicAction) event.getSource();
            if (action instanceof BasicAction.ProxyBasicAction) {
                // With no active action, action becomes null. Neither branch below then applies,
                // and the original event reaches the superclass unchanged.
                action = ((BasicAction.ProxyBasicAction) action).getActive();
                if (action != null) {
                    // Add the current action to the event
                    event = new PropertyChangeEvent(action, event.getPropertyName(), event.getOldValue(), event.getNewValue());
                    // Actions behind one proxy can carry different accelerators, so the item takes
                    // the key of the action that just became enabled. "enabled" events must carry
                    // a non-null new value.
                    if (event.getPropertyName().equals("enabled")) {
                        if (event.getNewValue().equals(Boolean.TRUE)) {
                            GMenu.setMenuItemAccelerator(action.getAccelerator(), menuItem);
                        }
                    }
                }
            }

            if (action instanceof GroupAction && event.getPropertyName().equals("enabled")) {
                GroupAction myAction = (GroupAction) action;

                // Ignore enabling from GroupAction if the item should stay disabled
                Boolean enabled = (Boolean) event.getNewValue();
                // Enabling is dropped for an item whose command the group marks as disabled;
                // disabling always passes through. The new value is unboxed here, so it must not
                // be null.
                if (enabled
                    && myAction.getDisabledState(menuItem.getActionCommand()))
                    return;
            }

            super.propertyChange(event);
        }
    }

    // ------------------------------------------------------------------------------
    // Proxy support methods
    // ------------------------------------------------------------------------------

    //
    // Given a contiguous array of actions, scan for multiple items at the same
    // menu position with the same name and assign a ProxyBasicAction to the first
    // position with trailing slot(s) null'ed. Actions without a menu location
    // are null'ed as well.
    //
    public static void doProxyReplacement(BasicAction[] allActions, boolean popup) {
        // Only adjacent entries merge, so callers must order the actions with duplicates next to
        // each other. Every element must be non-null on entry. Example: [A@L, A@L, A@L, B@L]
        // becomes [proxy(A, A, A), null, null, B@L]; the array keeps its length.
        BasicAction.ProxyBasicAction currentProxy = null;

        for (int i = 0; i < allActions.length; ++i) {
            BasicAction action = allActions[i];
            MenuLocation location = null;

            if (popup) {
                location = action.getPopupMenuLocation();
            } else {
                location = action.getMenuLocation();
            }

            // currentProxy needs no reset here: the previous entry saw this null location as its
            // next one and already released the proxy.
            if (location == null) {
                // Skip over current items that have no menu location
                allActions[i] = null;
                continue;
            }

            BasicAction nextAction = null;
            MenuLocation nextLocation = null;
            // Only index i is changed on each pass, so entry i + 1 is still the original action.
            if (i + 1 < allActions.length) {
                nextAction = allActions[i + 1];

                if (popup) {
                    nextLocation = nextAction.getPopupMenuLocation();
                } else {
                    nextLocation = nextAction.getMenuLocation();
                }
            }

            // Both the location and the name must match, and getName must be non-null.
            if (nextAction != null && nextLocation != null && location.equals(nextLocation) && action.getName().equals(nextAction.getName())) {
                // Identical location information to next action and Actions share same name:

                if (currentProxy == null) {
                    // Use this one as the template for the proxy.
                    //
                    MenuLocation newLoc = null;

                    // Popup proxies get a plain MenuLocation copy. Menu-bar locations must be
                    // NamedMenuLocation, or the cast fails.
                    if (popup) {
                        newLoc = new MenuLocation(location.getMenuGroup(), location.getMenuWeight(), location.getSubMenu());
                        currentProxy = new BasicAction.ProxyBasicAction(action.getName(), null, null, null, newLoc);
                    } else {
                        newLoc = new NamedMenuLocation(((NamedMenuLocation)location).getMenuName(), location.getMenuGroup(), location.getMenuWeight(), location.getSubMenu());
                        currentProxy = new BasicAction.ProxyBasicAction(action.getName(), null, (NamedMenuLocation)newLoc, null, null);
                    }

                    currentProxy.addAction(action);

                    // The proxy takes the place of the actions it collects.
                    //
                    allActions[i] = currentProxy;
                } else {
                    // We're deleting this one since the proxy has been
                    // assigned; the proxy keeps the action.
                    //
                    currentProxy.addAction(action);
                    allActions[i] = null;
                }

            } else {
                if (currentProxy != null) {
                    // We were on a proxy, so the absence of the next
                    // location match tells us we need to deal with
                    // this guy and then release the current proxy.
                    //
                    currentProxy.addAction(action);
                    allActions[i] = null;
                }

                currentProxy = null;
            }
        }
    }

    // ------------------------------------------------------------------------------
    // Menu building
    // ------------------------------------------------------------------------------
    //
    // Note : the menu must be a GActionMenu or a GActionPopupMenu.
    //
    public static void addActionToMenu(JComponent menu, BasicAction action, BasicAction nextAction) {
        // location must be non-null, since it is dereferenced when the submenu walk starts.
        MenuLocation location = null;
        MenuLocation nextLocation = null;

        if (menu instanceof GActionMenu) {
            location = action.getMenuLocation();
            if (nextAction != null) {
                nextLocation = nextAction.getMenuLocation();
            }
        } else {
            location = action.getPopupMenuLocation();
            if (nextAction != null) {
                nextLocation = nextAction.getPopupMenuLocation();
            }
        }

        MenuLocation currentLocation = location;
        JComponent currentMenu = menu;

        // Walk down the submenus, choosing the existing submenu when present
        // and creating a new one as necessary starting with the top level.
        //
        NamedMenuLocation loc = location.getSubMenu();
        // Only the last menu item of the current menu is checked for reuse. Actions sharing a
        // submenu must therefore be added one after another; otherwise a second submenu with the
        // same name appears.
        while (loc != null) {
            JMenuItem subMenuItem = null;
            if (menu instanceof GActionMenu) {
                // Find the last menu item in the menu.
                for (int j = ((GActionMenu) menu).getMenuComponentCount() - 1; j >= 0; --j) {
                    Component comp = ((GActionMenu) menu).getMenuComponent(j);
                    if (comp instanceof JMenuItem) {
                        subMenuItem = (JMenuItem) comp;
                        break;
                    }
                }
            } else {
                // Find the last menu item in the popup menu.
                for (int j = ((GActionPopupMenu) menu).getComponentCount() - 1; j >= 0; --j) {
                    Component comp = ((GActionPopupMenu) menu).getComponent(j);
                    if (comp instanceof JMenuItem) {
                        subMenuItem = (JMenuItem) comp;
                        break;
                    }
                }
            }

            JComponent subMenu = null;

            // Reuse the submenu if the name matches on the potential GActionMenu.
            // If none found or if not a GActionMenu or the names don't match
            // then create a new componet (submenu) to contain the action item.
            //
            if (subMenuItem != null && subMenuItem instanceof GActionMenu && ((GActionMenu) subMenuItem).getText().equals(loc.getMenuName())) {
                subMenu = subMenuItem;
            } else {
                if (menu instanceof GActionMenu) {
                    // Menu-bar submenus share the parent's listener registry, while popup submenus
                    // are built without one.
                    subMenu = new GActionMenu(loc.getMenuName(), ((GActionMenu) menu).getListenerRegistry());
                    ((GActionMenu) menu).add(subMenu);
                } else // GActionPopupMenu
                {
                    subMenu = new GActionMenu(loc.getMenuName());
                    ((GActionPopupMenu) menu).add(subMenu);
                }
            }

            // While the next action's submenu chain has the same names, currentLocation and
            // currentMenu follow it down. The separator then lands in the deepest menu both
            // actions share.
            if (nextLocation != null) {
                NamedMenuLocation tmpLoc = nextLocation.getSubMenu();
                if (tmpLoc != null && loc.getMenuName().equals(tmpLoc.getMenuName())) {
                    nextLocation = tmpLoc;

                    // Remember the deepest menu shared with the next action.
                    currentLocation = loc;
                    currentMenu = subMenu;
                }
            }

            // subMenu is always a GActionMenu, so from the second level on even a popup walk takes
            // the GActionMenu branches.
            menu = subMenu;
            loc = loc.getSubMenu();
        }

        // Add the action to the innermost menu.
        if (menu instanceof GActionMenu) {
            ((GActionMenu) menu).add(action);
        } else // instanceof GActionPopupMenu
        {
            ((GActionPopupMenu) menu).add(action);
        }

        // The last action in a run gets no trailing separator.
        if (nextLocation == null) {
            return;
        }

        // Add a separator between different menu groups.
        if (currentLocation.getMenuGroup() != nextLocation.getMenuGroup()) {

            // If menu names differ, no separator is added here.
            if ((currentLocation instanceof NamedMenuLocation) && (nextLocation instanceof NamedMenuLocation)) {
                if (!((NamedMenuLocation) currentLocation).getMenuName().equals(((NamedMenuLocation) nextLocation).getMenuName())) {
                    return;
                }
            }

            if (currentMenu instanceof GActionMenu) {
                ((GActionMenu) currentMenu).addSeparator();
            } else // GActionPopupMenu
            {
                ((GActionPopupMenu) currentMenu).addSeparator();
            }
        }
    }
}
