package COM.ralvarex.gwt.components;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Sort;

import java.awt.Component;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * A tool bar filled from BasicActions at their tool bar locations. setActions replaces the
 * buttons of the previous set; components added by other means stay where they are. Actions of
 * the same name at the same location share one button through a BasicAction.ProxyBasicAction,
 * which follows whichever of them is enabled.
 */
public class GActionToolBar extends GToolBar {

    /** True to put a separator between tool bar groups. */
    private boolean groupSeparators;

    /** The buttons and separators added by setActions, removed by removeAllActions. */
    private Vector actionComponents = new Vector();

    /** The proxies made by setActions, released by removeAllActions. */
    private Vector proxies = new Vector();

    /**
     * @param groupSeparators true puts a separator between actions of different tool bar groups
     */
    public GActionToolBar(boolean groupSeparators) {
        super();
        this.groupSeparators = groupSeparators;
    }

    /**
     * Shows the actions that have a tool bar location, ordered by that location. The buttons of
     * the previous set are removed first. The given array is not changed.
     */
    public void setActions(BasicAction[] actions) {
        removeAllActions();
        if (actions == null) {
            return;
        }

        // Sort a copy, so the caller's order stays as it was.
        BasicAction[] sorted = new BasicAction[actions.length];
        System.arraycopy(actions, 0, sorted, 0, actions.length);
        Sort.sort(sorted, BasicAction.SORT_TOOLBAR);
        mergeSameActions(sorted);

        long lastGroup = 0;
        boolean first = true;
        for (int i = 0; i < sorted.length; i++) {
            BasicAction action = sorted[i];
            if (action == null) {
                continue;
            }
            ToolBarLocation location = action.getToolBarLocation();
            if (location == null) {
                continue;
            }
            if (!first && groupSeparators && location.getToolBarGroup() != lastGroup) {
                JToolBar.Separator separator = new JToolBar.Separator();
                add(separator);
                actionComponents.addElement(separator);
            }
            first = false;
            lastGroup = location.getToolBarGroup();

            int count = getComponentCount();
            add(action);
            // add(AbstractAction) may put in several buttons, one per group entry.
            for (int j = count; j < getComponentCount(); j++) {
                actionComponents.addElement(getComponent(j));
            }
        }
        revalidate();
        repaint();
    }

    /**
     * Removes every button and separator put in by setActions, releasing their listeners.
     */
    public void removeAllActions() {
        for (int i = 0; i < actionComponents.size(); i++) {
            remove((Component) actionComponents.elementAt(i));
        }
        actionComponents.removeAllElements();
        for (int i = 0; i < proxies.size(); i++) {
            ((BasicAction.ProxyBasicAction) proxies.elementAt(i)).remove();
        }
        proxies.removeAllElements();
        revalidate();
        repaint();
    }

    /**
     * Replaces each run of neighbouring actions with the same name at the same tool bar location
     * by one proxy at the run's first position, and clears the other positions. The actions must
     * be sorted by tool bar location.
     */
    private void mergeSameActions(BasicAction[] actions) {
        BasicAction.ProxyBasicAction currentProxy = null;
        int first = -1;
        for (int i = 0; i < actions.length; i++) {
            BasicAction action = actions[i];
            if (action == null || action.getToolBarLocation() == null) {
                currentProxy = null;
                first = -1;
                continue;
            }
            BasicAction previous = (first >= 0 && currentProxy == null) ? actions[first] : null;
            if (currentProxy != null && sameButton(currentProxy, action)) {
                currentProxy.addAction(action);
                actions[i] = null;
            } else if (previous != null && !(previous instanceof GroupAction)
                       && !(action instanceof GroupAction) && sameButton(previous, action)) {
                currentProxy = new BasicAction.ProxyBasicAction(previous.getName(), previous.getIconRootName(),
                                                                null, previous.getToolBarLocation(), null);
                currentProxy.addAction(previous);
                currentProxy.addAction(action);
                proxies.addElement(currentProxy);
                actions[first] = currentProxy;
                actions[i] = null;
            } else {
                currentProxy = null;
                first = i;
            }
        }
    }

    private static boolean sameButton(BasicAction a, BasicAction b) {
        return a.getToolBarLocation().equals(b.getToolBarLocation())
            && a.getName() != null && a.getName().equals(b.getName());
    }

    /**
     * A group action gets one toggle button per entry, of which only the selected entry is down;
     * a selected action gets one toggle button. Other actions get a plain button.
     */
    public AbstractButton[] createButtons(AbstractAction action, String displayName) {
        if (action instanceof GroupAction) {
            GroupAction groupAction = (GroupAction) action;
            String[] names = groupAction.getNames();
            Icon[] icons = groupAction.getIcons(Util.DEFAULT_ICON_TYPE);
            Icon[] disabledIcons = groupAction.getIcons(Util.DISABLED_ICON_TYPE);
            String selected = groupAction.getSelected();
            ButtonGroup group = new ButtonGroup();
            AbstractButton[] buttons = new AbstractButton[names.length];
            for (int i = 0; i < names.length; i++) {
                buttons[i] = new JToggleButton();
                if (icons != null && i < icons.length) {
                    buttons[i].setIcon(icons[i]);
                }
                if (disabledIcons != null && i < disabledIcons.length && disabledIcons[i] != null) {
                    buttons[i].setDisabledIcon(disabledIcons[i]);
                }
                // Disabled states are kept by localized name, which is also the action command.
                initButton(buttons[i], names[i],
                           action.isEnabled() && !groupAction.getDisabledState(I18N.getLocalizedString(names[i])));
                buttons[i].setSelected(names[i].equals(selected));
                group.add(buttons[i]);
            }
            return buttons;
        }
        if (action instanceof SelectedAction) {
            AbstractButton[] buttons = new AbstractButton[1];
            buttons[0] = new JToggleButton();
            initButtonFromAction(action, buttons[0], displayName);
            buttons[0].setSelected(((SelectedAction) action).getSelected());
            return buttons;
        }
        return super.createButtons(action, displayName);
    }
}
