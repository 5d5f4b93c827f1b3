package COM.ralvarex.gwt.api;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The class used to create and start the NavigationTree hierarchy for a given task.
 * It should be used by different tasks when they are in need of a hierarchy of NavigationNode objects.
 * 
 * @see NavigationNode
 */
public abstract class RootNavigationNode extends NavigationNode {

    /**
     * Keyed by node class name, holding the BasicAction instances created for that class. Null
     * until setupActions runs.
     */
    private Hashtable detailsActions;

    private Hashtable nodeActions;

    private Hashtable subtaskActions;

    /**
     * Creates one instance of each action class per listed node class, and every node of that
     * class shares them. If two node classes list the same action class, each gets its own
     * instance.
     */
    public void setupActions() {
        //
        // This is designed to generate all actions at Root Node creation time
        // and then look them up when necessary.
        //
        detailsActions = new Hashtable();
        nodeActions = new Hashtable();
        subtaskActions = new Hashtable();

        //
        // Look for all available actions from all nodes:
        //
        Class[] nodes = getAllNodeClasses();
        // With no node classes the tables stay empty, and every lookup returns null or an empty
        // array.
        if (nodes != null) {
            for (int i = 0; i < nodes.length; i++) {
                try {
                    // Each node class needs a public no-argument constructor. The temporary
                    // instance only has the root's service provider, with no tree node or root, so
                    // its action-class methods must not rely on those.
                    NavigationNode node = (NavigationNode) nodes[i].newInstance();
                    node.setServiceProvider(getServiceProvider());
                    Class[] actions = node.getDetailsActionClasses();
                    if (actions != null) {
                        BasicAction[] created = new BasicAction[actions.length];
                        for (int j = 0; j < actions.length; j++) {
                            created[j] = (BasicAction) actions[j].newInstance();
                        }
                        // Two entries in getAllNodeClasses with the same class name share one key,
                        // and the later one replaces the earlier.
                        detailsActions.put(nodes[i].getName(), created);
                    }
                    actions = node.getNodeActionClasses();
                    if (actions != null) {
                        BasicAction[] created = new BasicAction[actions.length];
                        for (int j = 0; j < actions.length; j++) {
                            created[j] = (BasicAction) actions[j].newInstance();
                        }
                        nodeActions.put(nodes[i].getName(), created);
                    }
                    actions = node.getSubtaskActionClasses();
                    if (actions != null) {
                        BasicAction[] created = new BasicAction[actions.length];
                        for (int j = 0; j < actions.length; j++) {
                            created[j] = (BasicAction) actions[j].newInstance();
                        }
                        subtaskActions.put(nodes[i].getName(), created);
                    }
                } catch (Exception ex) {
                    // A failure skips only this node class, and only the categories not yet
                    // stored: earlier tables for it keep their entries. The loop goes on with the
                    // next class.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
	 * If you wish to allow users to drag objects to this element, return true.
	 * Otherwise, you will not be allowed to add anything directly to the
	 * RootNode.
	 * 
	 * @return true to allow drag and drop, false otherwise.
	 */
    public boolean allowsDragAndDrop() {
        return false;
    }

    /**
     * Gets all classes that are listed as NavigationNode objects in this object.
     * Using this information, the program will get all BasicActions that the
     * NavigationNode classes have.
     * 
     * @return all NavigationNode objects that are defined in this system if they
     *   have any actions. 
     * 
     * @see BasicAction
     * @see NavigationNode
     */
    public Class[] getAllNodeClasses() {
        return (Class[]) null;
    }

    /**
     * Gets all actions that will ever occur in this tree.  This is done so that
     * menus can be built for these actions, icons can be easily mapped, etc.
     * 
     * @return all actions that can occur during the session.
     */
    public final BasicAction[] getAllActions() {
        // Requires setupActions to have run, otherwise the tables are null. Hashtable enumeration
        // order is unspecified, so the order of actions within each category is not stable.
        Enumeration details = detailsActions.elements();
        Enumeration nodes = nodeActions.elements();
        Enumeration subtasks = subtaskActions.elements();
        // One slot per stored array; every slot is filled, so buildAllActions gets no nulls from
        // here.
        BasicAction[][] total = new BasicAction[detailsActions.size() + nodeActions.size() + subtaskActions.size()][];
        int index = 0;
        while (details.hasMoreElements()) {
            total[index++] = (BasicAction[]) details.nextElement();
        }
        while (nodes.hasMoreElements()) {
            total[index++] = (BasicAction[]) nodes.nextElement();
        }
        while (subtasks.hasMoreElements()) {
            total[index++] = (BasicAction[]) subtasks.nextElement();
        }
        return buildAllActions(total);
    }

    /**
     * Gets all actions that occur on nodes in the NavigationTree for this task.
     * All actions returned will be from a node, not the details panel that
     * NavigationNode has.
     * 
     * @return the actions that occur for all Nodes of this task.
     */
    public final BasicAction[] getAllNodesActions() {
        Enumeration nodes = nodeActions.elements();
        // Same preconditions and ordering as getAllActions, restricted to node actions.
        BasicAction[][] total = new BasicAction[nodeActions.size()][];
        int index = 0;
        while (nodes.hasMoreElements()) {
            total[index++] = (BasicAction[]) nodes.nextElement();
        }
        return buildAllActions(total);
    }

    /**
     * Gets all subtask actions.  This cannot be called until setupActions()
     * has run.
     * 
     * @return all actions used for subtasks.
     */
    public final BasicAction[] getAllSubtaskActions() {
        Enumeration subtasks = subtaskActions.elements();
        // Same preconditions and ordering as getAllActions, restricted to subtask actions.
        BasicAction[][] total = new BasicAction[subtaskActions.size()][];
        int index = 0;
        while (subtasks.hasMoreElements()) {
            total[index++] = (BasicAction[]) subtasks.nextElement();
        }
        return buildAllActions(total);
    }

    /**
     * Gets the Details actions that can occur from objects in nodes of this class.
     * 
     * @param nodeClass the class of the NavigationNode.
     * @return the set of Details actions that can occur.
     */
    public BasicAction[] getDetailsActionsForNode(Class nodeClass) {
        // Null when the class listed no details actions or its setup failed.
        return (BasicAction[]) detailsActions.get(nodeClass.getName());
    }

    /**
     * Gets the Node actions that can occur from objects in nodes of this class.
     * 
     * @param nodeClass the class of the NavigationNode.
     * @return the set of Node actions that can occur.
     */
    public BasicAction[] getNodeActionsForNode(Class nodeClass) {
        return (BasicAction[]) nodeActions.get(nodeClass.getName());
    }

    /**
     * Gets the action for the given nodeClass that is of the class type defined in the actionClass parameter.
     * 
     * @param nodeClass the class of the node to use.
     * @param actionClass the class of the action requested.
     * @return the action found or null if not found.
     */
    public BasicAction getDetailsActionForNode(Class nodeClass, Class actionClass) {
        BasicAction actions[] = (BasicAction[]) detailsActions.get(nodeClass.getName());
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                // Matches the exact class only; an action that is a subclass of actionClass is not
                // returned. The first match wins.
                if (actions[i].getClass().equals(actionClass)) {
                    return actions[i];
                }
            }
        }

        return (BasicAction) null;
    }

    /**
     * Gets the action for the given nodeClass that is of the class type defined in the actionClass parameter.
     * 
     * @param nodeClass the class of the node to use.
     * @param actionClass the class of the action requested.
     * @return the action found or null if not found.
     */
    public BasicAction getNodeActionForNode(Class nodeClass, Class actionClass) {
        BasicAction actions[] = (BasicAction[]) nodeActions.get(nodeClass.getName());
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                if (actions[i].getClass().equals(actionClass)) {
                    return actions[i];
                }
            }
        }

        return (BasicAction) null;
    }

    /**
     * Return if the user is allowed to edit the information in this class.
     * As it is the root of the tree, this should return false.
     * 
     * @return false always.
     */
    public boolean isEditable() {
        return false;
    }

}
