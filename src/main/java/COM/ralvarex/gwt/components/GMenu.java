package COM.ralvarex.gwt.components;

import COM.ralvarex.gst.GtArrayList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.util.I18N;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Menu containing actions.
 * This offers a limited, easier to use, interface to the Swing menu structure.
 *
 *
 */
public class GMenu extends JMenu {

    /** The prefix used to look for a localized menu keyboard accelerator */
    public static String I18NACCELERATOR_PREFIX = "Menu_Accelerator_";

    /** The menu listener registry */
    private Map<Object, Object> listenerRegistry = null;

    /** The 'More...' menu
     * if the number of elements in this menu will fill the menu screen,
     * then we create a sub menu named 'More...'
     */
    GMenu moreMenu = null;


    /** The number of entries a menu can have before running off the screen,
     * estimated from the screen height and the height of a menu item.
     * TODO: determine JMenuBar size as well!
     */
    private static int maxItems = 0;

    static {
        // Estimates how many items fit: screen height divided by one item's preferred height,
        // minus two. A 1080-pixel screen with 20-pixel items gives 1080 / 20 - 2 = 52.
        JMenuItem item = new JMenuItem("temp");
        int h = item.getPreferredSize().height;
        int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
        maxItems = screenHeight / h - 2;
    }


    /**
     * Creates a menu with the indicated name
     * @param name Name
     */
    public GMenu(String name) {
        super(name);
        listenerRegistry = new HashMap();
        // if this is not a top level menu, disable it.
        // it will be enabled when a menu item is added that is
        // enabled.
        if (!isTopLevelMenu()) {
            // A menu being constructed has no parent yet, so isTopLevelMenu() is false here and
            // the menu starts disabled until an enabled action is added.
            this.setEnabled(false);
        }
    }

    /**
     * Creates a menu with the indicated name and listener registry
     * @param name Menu Name
     * @param listenerRegistry Listener registry for callbacks
     */
    public GMenu(String name, Map<Object, Object> listenerRegistry) {
        super(name);
        // The map is kept by reference, so menus given the same map share one registry, and
        // removeAll() on any of them clears every entry.
        this.listenerRegistry = listenerRegistry;
        if (!isTopLevelMenu()) {
            // if this is not a top level menu, disable it.
            // it will be enabled when a menu item is added that is
            // enabled.
            this.setEnabled(false);
        }
    }





    protected Map<Object, Object> getListenerRegistry() {
        return listenerRegistry;
    }


    /**
     * Adds action to menu
     *
     * @return Menu item containing action
     */
    public JMenuItem add(AbstractAction a) {
        //add menu item
        JMenuItem[] items = createMenuItem(a);
        // Stays null if createMenuItem returns no items; otherwise the last item created is
        // returned.
        JMenuItem mi = null;

        for (int i = 0; i < items.length; i++) {
            mi = items[i];
            mi.setHorizontalTextPosition(SwingConstants.RIGHT);
            mi.setVerticalTextPosition(SwingConstants.CENTER);
            mi.setEnabled(a.isEnabled());
            mi.addActionListener(a);
            // This goes through add(JMenuItem) below, so the item may end up in the 'More...'
            // submenu.
            add(mi);

            //create listener for change events
            PropertyChangeListener actionPropertyChangeListener = createActionChangeListener(mi, this);
            // Two entries per item: item to listener, then listener to action. remove() and
            // clearListenerRegistry() walk this chain, so both entries are needed.
            listenerRegistry.put(mi, actionPropertyChangeListener);
            listenerRegistry.put(actionPropertyChangeListener, a);

            a.addPropertyChangeListener(actionPropertyChangeListener);

            // an enabled action means this menu has an enabled item
            if (a.isEnabled()) {
                this.setEnabled(true);
            }
        }

        return mi;
    }


    /**
     * Create list of menu items from an action
     * usually only one item in this list but this method allows for clients to override the process of conversion
     * e.g create one menu item per selectable device
     *
     * @param a Basic action
     * @return JMenuItem
     */
    public JMenuItem[] createMenuItem(AbstractAction a) {
        JMenuItem[] items = new JMenuItem[1]; //currently only one items
        final String menuName = (String) a.getValue("Name");
        // The action command keeps the bare name; only the displayed text gets the ellipsis.
        String actionCommand = menuName;
        // The action must be a BasicAction; any other AbstractAction fails this cast.
        BasicAction ba = (BasicAction) a;
        String name = menuName;
        if (ba.hasEllipsis()) {
            name += "...";
        }
        JMenuItem mi = new JMenuItem(name);
        mi.setActionCommand(actionCommand);
        // The accelerator lookup strips the ellipsis from the text set above, so both forms find
        // the same resource.
        setMenuItemAccelerator(ba.getAccelerator(), mi);
        items[0] = mi;
        return items;
    }


    /**
     * @param b JMenuItem
     * @return PropertyChangeListener
     */
    protected PropertyChangeListener createActionChangeListener(JMenuItem b, GMenu menu) {

        return new ActionChangedListener(b, menu);
    }

    /**
     * Indicates reflected state of property change in Action.
     *  <P>
     *  The default implementation replicates the property change in the menu.
     *
     */
    protected class ActionChangedListener implements PropertyChangeListener {
        protected JMenuItem menuItem;
        private GMenu menu;

        protected ActionChangedListener(JMenuItem mi, GMenu menu) {
            setTarget(mi);
            this.menu = menu;
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            if (e.getPropertyName().equals("Name")) {
                String text = (String) e.getNewValue();
                menuItem.setText(text);
            } else if (propertyName.equals("enabled")) {
                Boolean enabledState = (Boolean) e.getNewValue();
                menuItem.setEnabled(enabledState.booleanValue());

                // enable the menu if it's not a toplevel menu and
                // one of it's menu items are enabled.

                if (!menu.isTopLevelMenu()) {
                    if (enabledState.booleanValue()) {
                        menu.setEnabled(true);
                    } else {
                        if (enabledState.booleanValue() == false) {
                            // The menu ends up enabled if any of its items is enabled and disabled
                            // otherwise; with no items it is left as it was.
                            Component[] comps = menu.getMenuComponents();
                            boolean enabled = false;
                            // we have to check all of the menu items
                            // since we don't know which one changed.
                            // do they all have to be disabled before we
                            // disable the menu or should we disable it
                            // if a single menu item goes false?
                            for (int i = 0; i < comps.length; i++) {
                                if (comps[i].isEnabled()) {
                                    menu.setEnabled(true);
                                    return;
                                } else if (!enabled) {
                                    menu.setEnabled(false);
                                }
                            }
                        }
                    }
                }
            } else if (e.getPropertyName().equals("SmallIcon")) {
                Icon icon = (Icon) e.getNewValue();
                menuItem.setIcon(icon);
                menuItem.invalidate();
                menuItem.repaint();
            } else if (e.getPropertyName().equals("selected")) {
                Boolean selectedState = (Boolean) e.getNewValue();
                menuItem.setSelected(selectedState.booleanValue());
            } else if (e.getPropertyName().equals("chosen")) {
                // 'chosen' carries the text of the newly chosen entry and of the previous one;
                // items are matched by displayed text, ellipsis included.
                if (menuItem.getText().equals((String) e.getNewValue())) {
                    menuItem.setSelected(true);
                } else if (menuItem.getText().equals((String) e.getOldValue())) {
                    menuItem.setSelected(false);
                }
            }

        }

        public void setTarget(JMenuItem b) {
            this.menuItem = b;
        }

    }

    /**
     * Clear contents of Menu and remove PropertyChangeListeners
     */
    @Override
    public void removeAll() {
        // Components go first, then each registered item is detached from its action so the
        // actions no longer update removed items.
        super.removeAll();
        moreMenu = null;
        clearListenerRegistry();
    }


    /**
     * remove menu item from menu
     *
     * @param item JMenuItem
     */
    @Override
    public void remove(JMenuItem item) {
        if (moreMenu != null && moreMenu.isMenuComponent(item)) {
            moreMenu.remove(item);
        } else {
            super.remove(item);
        }
        //clean up listener registry
        if (listenerRegistry != null) {
            // Follow the registry chain from item to listener to action. Both lookups give null
            // for an item that was never registered here.
            ActionChangedListener p = (ActionChangedListener) listenerRegistry.remove(item);
            Action a = (Action) listenerRegistry.remove(p);
            item.removeActionListener(a);
            if (p != null) {
                // Drops the listener's reference to the removed item.
                p.setTarget(null);
            }
            if (a != null) {
                a.removePropertyChangeListener(p);
            }

        }

    }

    /**
     * Set keyboard accelerator (i.e. <Ctrl>+X) for menu item.
     *
     * @param acc KeyStroke
     * @param mi  JMenuItem
     */
    public static void setMenuItemAccelerator(KeyStroke acc, JMenuItem mi) {
        // Without a keystroke the item keeps whatever accelerator it already had.
        if (acc == null) {
            return;
        }

        // Get the menu name from the menu item.
        String menuName = mi.getText();
        // Strip the ellipsis so 'Open...' and 'Open' look up the same tag, e.g.
        // 'Menu_Accelerator_Open'.
        if (menuName.endsWith("...")) {
            menuName = menuName.substring(0, menuName.length() - 3);
        }

        // Convert name to it's English representation
        String englishMenuName = I18N.getEnByLocalizedStr(menuName);
        if (englishMenuName != null) {

            // Create the resource tag for the action.
            englishMenuName = I18NACCELERATOR_PREFIX + englishMenuName;

            // Convert the resource tag to it's localized representation.
            String localizedMenuAcc = I18N.getLocalizedStringByEn(englishMenuName);

            // If the action is localizable, parse the key stroke's string
            // into a key stroke, possibly overriding the given accelerator.
            // getKeyStroke returns null on failure.
            if (localizedMenuAcc != null && !englishMenuName.equals(localizedMenuAcc)) {
                // The check above treats a lookup that returns the tag itself as untranslated,
                // leaving the given keystroke in place.
                KeyStroke ks = KeyStroke.getKeyStroke(localizedMenuAcc);
                if (ks != null) {
                    acc = ks;
                }
            }
        }

        // Now set the accelerator key stroke.
        mi.setAccelerator(acc);

        // Windows remapping.
        GtArrayList remapKeyList = null;
        // Extra keystrokes keep the accelerator's modifiers, so Ctrl+Plus also answers to
        // Ctrl+Equals and to the keypad Add key.
        switch (acc.getKeyCode()) {
            case KeyEvent.VK_PLUS:
                // Need to handle both plus from main keyboard
                // and plus from numeric keypad
                remapKeyList = new GtArrayList(2);
                remapKeyList.addElement(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, acc.getModifiers()));
                remapKeyList.addElement(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, acc.getModifiers()));
                break;
            case KeyEvent.VK_MINUS:
                remapKeyList = new GtArrayList(1);
                remapKeyList.addElement(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, acc.getModifiers()));
                break;
            case KeyEvent.VK_CIRCUMFLEX:
                remapKeyList = new GtArrayList(1);
                // The caret shares the 6 key on US layouts, so 6 with the same modifiers also
                // fires the item.
                remapKeyList.addElement(KeyStroke.getKeyStroke(KeyEvent.VK_6, acc.getModifiers()));
                break;
        }

        if (remapKeyList != null) {
            // Extra keystrokes go into the window-wide UI input map under 'doClick', the action
            // name the accelerator itself triggers.
            InputMap windowInputMap = SwingUtilities.getUIInputMap(mi, JComponent.WHEN_IN_FOCUSED_WINDOW);
            for (int i = 0; i < remapKeyList.size(); i++) {
                windowInputMap.put((KeyStroke) remapKeyList.elementAt(i), "doClick");
            }
        }
    }

    /*
     * Detaches all registered actions and PropertyChangeListeners from
     * their menu items and clears the registry.
     */

    private void clearListenerRegistry() {
        if (listenerRegistry != null) {
            // Only item keys start a chain; listener keys are reached through the item's entry.
            // The loop only reads the map, which is emptied once afterwards.
            Iterator e = listenerRegistry.entrySet().iterator();
            while (e.hasNext()) {
                Map.Entry entry = (Map.Entry) e.next();
                Object key = entry.getKey();
                if (key instanceof JMenuItem) {
                    JMenuItem item = (JMenuItem) key;
                    ActionChangedListener p = (ActionChangedListener) entry.getValue();
                    if (p != null) {
                        Action a = (Action) listenerRegistry.get(p);
                        if (a != null) {
                            // Proxy actions get their own remove() call before being detached.
                            if (a instanceof BasicAction.ProxyBasicAction) {
                                ((BasicAction.ProxyBasicAction) a).remove();
                            }
                            item.removeActionListener(a);
                            a.removePropertyChangeListener(p);
                        }
                        p.setTarget(null);
                    }
                }
            }
            listenerRegistry.clear();
        }
    }

    /**
     * The 'add' call is over-ridden so that menu items cannot possibly
     * go off the screen
     *
     * @param item
     * @return JMenuItem
     */
    @Override
    public JMenuItem add(JMenuItem item) {
        // Once 'More...' exists every later item goes there, and that submenu applies the same
        // limit, nesting another 'More...' when it fills up.
        if (moreMenu != null) {
            return moreMenu.add(item);
        } else if (getItemCount() < maxItems) {
            return super.add(item);
        } else {
            // This menu then holds maxItems items plus the 'More...' entry. The submenu is enabled
            // explicitly because its constructor disables it.
            moreMenu = new GMenu("More...");
            super.add(moreMenu);
            moreMenu.setEnabled(true);
            return moreMenu.add(item);
        }
    }

} //end of GMenu.java
