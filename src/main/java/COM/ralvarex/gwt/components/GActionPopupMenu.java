package COM.ralvarex.gwt.components;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.gwt.api.SelectionManager;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Sort;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A popup menu built from BasicActions at their popup menu locations. Group actions become radio
 * items, selected actions check box items, and actions sharing a submenu location are gathered in
 * a GActionMenu. The items are released again once the menu has been closed.
 */
public class GActionPopupMenu extends GPopupMenu {

    public GActionPopupMenu() {
        this("");
    }

    public GActionPopupMenu(String name) {
        super(name);
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // The item that closed the menu fires its action after the menu is hidden, so
                // the items are removed only once that event is done.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (!isVisible()) {
                            removeAll();
                        }
                    }
                });
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    /**
     * Radio items for group actions and a check box item for selected actions; other actions get
     * the plain item of GPopupMenu. A proxy is shown as its active action, or its last one when
     * none is active.
     */
    public JMenuItem[] createMenuItem(AbstractAction action) {
        if (action instanceof BasicAction.ProxyBasicAction) {
            BasicAction tmp = ((BasicAction.ProxyBasicAction) action).getActive();
            if (tmp == null) {
                List actions = ((BasicAction.ProxyBasicAction) action).getActions();
                tmp = (BasicAction) actions.get(actions.size() - 1);
            }
            action = tmp;
        }

        JMenuItem[] mi;
        if (action instanceof GroupAction) {
            String[] groupNames = ((GroupAction) action).getNames();
            KeyStroke[] groupAccelerators = ((GroupAction) action).getAccelerators();
            String selectedItem = ((GroupAction) action).getSelected();
            ButtonGroup group = new ButtonGroup();

            mi = new JMenuItem[groupNames.length];
            for (int i = 0; i < groupNames.length; i++) {
                // The action command is the localized name, which GroupAction.performAction
                // matches against its names.
                mi[i] = new JRadioButtonMenuItem(I18N.getLocalizedString(groupNames[i]), null,
                                                 groupNames[i].equals(selectedItem));
                if (groupAccelerators != null && i < groupAccelerators.length) {
                    GMenu.setMenuItemAccelerator(groupAccelerators[i], mi[i]);
                }
                group.add(mi[i]);
            }
        } else if (action instanceof SelectedAction) {
            mi = new JMenuItem[1];
            mi[0] = new JCheckBoxMenuItem(I18N.getLocalizedString((String) action.getValue(Action.NAME)),
                                          ((SelectedAction) action).getSelected());
            GMenu.setMenuItemAccelerator(((SelectedAction) action).getAccelerator(), mi[0]);
        } else {
            mi = super.createMenuItem(action);
        }
        return mi;
    }

    /**
     * Builds a popup menu from the actions and shows it at (x, y) in the invoker. The actions are
     * taken in the given order; null entries and actions without a popup menu location are left
     * out, and a separator goes between popup menu groups. Nothing is shown when no item results.
     */
    public static void showPopupMenu(BasicAction[] actions, Component invoker, int x, int y) {
        if (actions == null) {
            return;
        }
        GActionPopupMenu menu = new GActionPopupMenu();

        for (int i = 0; i < actions.length; i++) {
            BasicAction action = actions[i];
            if (action == null || action.getPopupMenuLocation() == null) {
                continue;
            }
            // The next action that will be shown decides whether a separator follows.
            BasicAction nextAction = null;
            for (int j = i + 1; j < actions.length && nextAction == null; j++) {
                if (actions[j] != null && actions[j].getPopupMenuLocation() != null) {
                    nextAction = actions[j];
                }
            }
            GActionMenu.addActionToMenu(menu, action, nextAction);
        }

        if (menu.getComponentCount() > 0) {
            menu.show(invoker, x, y);
        }
    }

    /**
     * Mouse listener that shows the popup menu of a set of actions when the popup trigger is
     * pressed on a component or on any component inside it.
     */
    public static class PopupMenuMouseListener extends MouseAdapter {
        private Component component;
        private BasicAction[] actions;

        /**
         * Listens on the component and on every component inside it.
         */
        public PopupMenuMouseListener(Component component, BasicAction[] actions) {
            this(component, actions, null);
        }

        /**
         * As above; the actions also get the selection manager, so they act on its selection.
         */
        public PopupMenuMouseListener(Component component, BasicAction[] actions,
                                      SelectionManager selectionManager) {
            this.component = component;
            this.actions = actions;
            if (selectionManager != null && actions != null) {
                for (int i = 0; i < actions.length; i++) {
                    if (actions[i] != null) {
                        actions[i].setSelectionManager(selectionManager);
                    }
                }
            }
            addListener(component);
        }

        /**
         * Adds this listener to the component and to every component inside it.
         */
        public void addListener(Component comp) {
            if (comp == null) {
                return;
            }
            comp.addMouseListener(this);
            if (comp instanceof Container) {
                Component[] children = ((Container) comp).getComponents();
                for (int i = 0; i < children.length; i++) {
                    addListener(children[i]);
                }
            }
        }

        /**
         * Takes this listener off the component given at construction and everything inside it.
         */
        public void removeListener() {
            removeListener(component);
        }

        /**
         * Takes this listener off the component and everything inside it.
         */
        public void removeListener(Component comp) {
            if (comp == null) {
                return;
            }
            comp.removeMouseListener(this);
            if (comp instanceof Container) {
                Component[] children = ((Container) comp).getComponents();
                for (int i = 0; i < children.length; i++) {
                    removeListener(children[i]);
                }
            }
        }

        public void mousePressed(MouseEvent e) {
            checkPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            // Platforms differ in whether press or release is the popup trigger.
            checkPopup(e);
        }

        /**
         * Shows the menu on a copy of the actions, sorted into popup order, with same-named
         * actions at one location merged into a proxy.
         */
        private void checkPopup(MouseEvent e) {
            if (!e.isPopupTrigger() || actions == null || actions.length == 0) {
                return;
            }
            BasicAction[] processedActions = new BasicAction[actions.length];
            System.arraycopy(actions, 0, processedActions, 0, actions.length);
            Sort.sort(processedActions, BasicAction.SORT_POPUPMENU);
            GActionMenu.doProxyReplacement(processedActions, true);
            showPopupMenu(processedActions, e.getComponent(), e.getX(), e.getY());
        }
    }
}
