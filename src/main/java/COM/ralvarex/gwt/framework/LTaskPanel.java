package COM.ralvarex.gwt.framework;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectionManager;
import COM.ralvarex.gwt.components.GActionPopupMenu;
import COM.ralvarex.gwt.components.GActionToolBar;
import COM.ralvarex.gwt.components.GLabel;
import COM.ralvarex.gwt.components.GPanel;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.GtSearchable;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Split pane with the navigation tree on the left and the details of the selected node on the
 * right. It is the selection manager for the actions of its trees.
 */
public class LTaskPanel extends JSplitPane implements MouseListener, SelectionManager, GwtClientDef, GtSearchable
{
  /* static strings */
  private final static String DEBUG_MENU_ITEM = I18N.JI18N ("Set Debug Level");
  private final static String DEBUG_OFF       = I18N.JI18N ("Debug Off");
  private final static String DEBUG_1         = "1";
  private final static String DEBUG_2         = "2";
  private final static String DEBUG_3         = "3";
  private final static String DEBUG_4         = "4";
  private final static String DEBUG_5         = "5";
  private final static String DEBUG_6         = "6";
  private final static String DEBUG_7         = "7";

  /* members */
  LMainWindow        main;       //Handle to MainWindow container
  String taskName;        //Name of the task that corresponds to this panel

  String taskHelpIDName;

  Hashtable          trees;      //Contains all the trees for the task, keyed off their names

  LTree  currentTree;    //Reference to the visible tree
  JScrollPane        treePanel     = null;    // Panel containing the current tree
  GPanel             detailsPanel;            //Panel containing the details of the current node

  GActionToolBar     navToolBar    = null;
  GActionToolBar     detailsToolBar;
  GLabel    detailsTitleText;

  NavigationNode     currentNavNode;           // The current node whose panel is displaying
                                              // in the details panel
  GtObjectPanel      objPanel      = null;
  GActionPopupMenu.PopupMenuMouseListener listener;
  int                subtaskCount;
  String             currentSubtask;

  /**
   * The constructor
   * @param main A reference to the main window
   * @param taskName The name of the task corresponding to this panel
   * @param hidName The help ID name of the task
   * @param subtasks The subtask definitions, each of which becomes a tree
   */
  public LTaskPanel (LMainWindow main, String taskName, String hidName, GtValueList subtasks)
  {
  this.main = main;
  this.taskName = taskName;
  taskHelpIDName = hidName;

  navToolBar = new GActionToolBar (true);
  navToolBar.setMargin (new Insets (5, 4, 4, 4));
  detailsToolBar = new GActionToolBar (true);
  detailsToolBar.setMargin (new Insets (4, 4, 4, 4));
  detailsTitleText = new GLabel ();
  detailsTitleText.setIconTextGap (8);
  detailsTitleText.setHorizontalTextPosition (SwingConstants.TRAILING);
  detailsTitleText.setOverridePoint (2.0f);

  /* create the list of trees */
  trees = new Hashtable ();

  /* iterate through the subtask definitions and create LTree objects for each of them */
  subtaskCount = subtasks.size();
  addMouseListener (this);
  LTree tree = null;
  // Each subtask becomes one LTree keyed by its name. Root node classes are loaded by name. A
  // failure is only printed, and the tree is built from the roots loaded before it.
  for (int i=0; i<subtaskCount; i++)
  {
  // create the list of root navigation nodes
  GtAttrList al = subtasks.valueAt (i).getAttrListValue();
  GtValueList rootNodeDef = al.getValueListForAttr("root_node_definition");
  Vector rootNodes = new Vector();
  try
  {
  for (int j=0; j<rootNodeDef.size(); j++)
  {
  String className =
  rootNodeDef.valueAt (j).getAttrListValue ().getSingleValueForAttr ("root_node_class").getStringValue ();
  Class rootClass = Class.forName (className);
  RootNavigationNode root = (RootNavigationNode)rootClass.newInstance();
  root.setServiceProvider (main.provider);
  root.setupActions ();
  rootNodes.addElement(root);
  }
  }
  catch (Exception e)
  {
  e.printStackTrace();
  }
  tree = new LTree (this, rootNodes);
  trees.put (al.getSingleValueForAttr("name").getStringValue(), tree);

  //Disable all actions for the tree
  BasicAction[] actions = tree.getAllActions ();
  // Actions stay disabled until their subtask is selected.
  for (int j=0; j<actions.length; j++)
  {
  BasicAction action = actions[j];
  action.setEnabled (false);
  }
  }

  /* create the navigation panel and add it to this panel */
  GPanel panel = null;
  // Only the last subtask's tree decides whether the navigation side is built; if it is not built,
  // treePanel stays null.
  if (tree != null && tree.isAllowed ())
  {
  panel = new GPanel ();
  panel.getConstraints ().weighty = 0;
  panel.getConstraints ().anchor = GridBagConstraints.NORTHWEST;
  panel.getConstraints ().fill = GridBagConstraints.HORIZONTAL;
  panel.setConstraints (navToolBar);
  panel.add (navToolBar);
  // updateUI installs the look-and-feel border again, so it is removed after every call.
  treePanel = new JScrollPane ()
  {
  public void updateUI ()
  {
  super.updateUI ();
  setBorder (null);
  }
  };
  panel.getConstraints ().fill = GridBagConstraints.BOTH;
  panel.getConstraints ().gridy = 1;
  panel.getConstraints ().weighty = 1;
  panel.setConstraints (treePanel);
  panel.add (treePanel);
  setLeftComponent (panel);
  }
  else
  {
  // A zero divider at position zero hides the navigation side.
  setDividerSize (0);
  setDividerLocation (0);
  }

  /* create the details panel */
  panel = new GPanel ();
  detailsPanel = new GPanel ();
  panel.getConstraints ().weighty = 0;
  panel.getConstraints ().anchor = GridBagConstraints.NORTHWEST;
  panel.getConstraints ().fill = GridBagConstraints.HORIZONTAL;
  panel.setConstraints (detailsToolBar);
  panel.add (detailsToolBar);
  detailsToolBar.add (detailsTitleText);
  detailsToolBar.add(Box.createHorizontalGlue());

  panel.getConstraints ().fill = GridBagConstraints.BOTH;
  panel.getConstraints ().gridx = 0;
  panel.getConstraints ().gridy = 1;
  panel.getConstraints ().weighty = 1;
  panel.setConstraints (detailsPanel);
  panel.add (detailsPanel);
  setRightComponent (panel);

  /* create the nav toolbar */
  if (subtaskCount > 1)
  {
  JComboBox subtaskSelector = new JComboBox();
  for (int i=0; i<subtasks.size(); i++)
  {
    subtaskSelector.addItem(subtasks.valueAt(i).getAttrListValue().getSingleValueForAttr("name").getStringValue());
  }

  // The listener is attached after the items are added, so filling the box fires no event; the
  // first subtask is selected explicitly below. A change fires DESELECTED for the old item, then
  // SELECTED for the new one.
  subtaskSelector.addItemListener(new ItemListener(){
    public void itemStateChanged(ItemEvent event){
      if (event.getStateChange() == ItemEvent.DESELECTED) {
        currentSubtaskDeselected();
  } else {
          JComboBox cb = (JComboBox)event.getItemSelectable();
          selectSubtasks((String)cb.getSelectedItem());
  }
}
});
  navToolBar.add(subtaskSelector);
  navToolBar.add(Box.createHorizontalGlue());
  }

  // Requires at least one subtask; an empty list fails here.
  selectSubtasks(subtasks.valueAt(0).getAttrListValue().getSingleValueForAttr("name").getStringValue());
  }

  public String getTaskName()
  {
  return taskName;
  }

  public String getTaskHelpIDName()
  {
  return taskHelpIDName;
  }

  public void selectSubtasks(String subtaskName)
  {
  currentSubtask = subtaskName;

  //Disable the actions of the old tree
  LTree tree = (LTree)trees.get(subtaskName);
  if (currentTree != null) {
  BasicAction[] oldActions = currentTree.getAllActions();
  for (int i=0; i<oldActions.length; i++)
  {
  BasicAction action = oldActions[i];
  action.setEnabled(false);
  }
}

  if (tree.isAllowed ()) {
  treePanel.setViewportView(tree);
  navToolBar.setVisible (subtaskCount > 1);
  }

  //Attach this panel as selection manager to the new tree's actions
  BasicAction[] actions = tree.getAllActions();
  for (int i=0; i<actions.length; i++)
  {
  BasicAction action = actions[i];
  action.setSelectionManager (this);
  }
  BasicAction[] defaults = main.getDefaultActions ();
  // Defaults come first, then tree actions. Example: 3 defaults and 5 tree actions give 8 entries,
  // tree actions at 3 to 7.
  BasicAction[] all = new BasicAction[defaults.length + actions.length];
  System.arraycopy(defaults,0,all,0,defaults.length);
  System.arraycopy(actions,0,all,defaults.length,actions.length);
  main.setupMainToolBar(all);

  // Subtask actions need reference to Service Provider
  BasicAction[] subtaskActions = tree.getAllSubtaskActions();
  for (int i=0; i<subtaskActions.length; i++)
  {
  subtaskActions[i].setServiceProvider (main.provider);
  subtaskActions[i].setEnabled (true);
  }

  // Must be set before resetTree and refreshSelection, which both work on currentTree.
  currentTree = tree;
  if (tree.needsReset ()) {
  resetTree (tree);
  // Cleared only after the rebuild, so the flag set by resetAllTreesInCurrentWindow is consumed
  // once.
  tree.setNeedsReset (false);
} else {
  refreshSelection();
}
  currentTree.expandRow(0);
  }

  public void refreshSubtask() {
  selectSubtasks(currentSubtask);
  }

  public void currentSubtaskDeselected() {
  //clear the selection of the current tree
  if (currentTree != null) {
  Object selection = currentTree.getLastSelectedPathComponent();
  if (selection != null)
  currentTree.updateSelectedNode((DefaultMutableTreeNode)selection,false);
}

}

  public void taskPanelRemoved ()
  {
  // Listeners are removed before the references they use are cleared; the panel is unusable
  // afterwards.
  clearListeners ();
  Enumeration keys = trees.keys ();
  while (keys.hasMoreElements ())
  {
  LTree tree = (LTree)trees.get (keys.nextElement ());
  tree.treeRemoved ();
  }
  main = null;
  trees = null;
  currentTree = null;
  currentNavNode = null;
  objPanel = null;
  }

  /**
   * A convenient method to refresh the menu bar, details pane, and tree node
   * @param path The path of the node to refresh or null to use the tree's current selection
   * @param updateSelection Whether the tree selection is to be set to the path
   */
  public void refresh (Object[] path, boolean updateSelection)
  {
  TreePath treePath = null;
  boolean nodeExpanded = false;
  if (updateSelection)
  {
  BasicAction[] actions = currentTree.getAllActions ();
  main.newSubtaskSelection (actions);
  }

  if (path == null && updateSelection)
  {
  // A hidden tree cannot be clicked, so its root's first child is selected instead of showing an
  // empty pane.
  if (currentTree.isAllowed ()) newDetailsPane (null, false);
  else
  {
  path = new Object[2];
  DefaultTreeModel tm = (DefaultTreeModel) currentTree.getModel ();
  path[0] = tm.getRoot ();
  path[1] = tm.getChild ((DefaultMutableTreeNode) path[0], 0);
  }
  }

  if (path != null)
  {
  boolean nodesRemoved = false;
  DefaultMutableTreeNode newPath[] = null; //A new path including only non-removed nodes
  for  (int i=0; i<path.length; i++)
  {
  DefaultMutableTreeNode node = (DefaultMutableTreeNode)path[i];
  // Tree nodes without a NavigationNode user object are passed over.
  if ( node.getUserObject() instanceof NavigationNode)  //We may be handed an empty tree node
  {
  // A NavigationNode with no parent counts as removed from the model. It and every later node in
  // the path are deselected, and only the nodes before the first removed one are kept.
  if (nodesRemoved || node.getParent() == null)
  {
  currentTree.updateSelectedNode (node, false);
  if (newPath == null)
  {
  // newPath keeps the prefix before the first removed node. Example: a path of 4 whose node 2 was
  // removed becomes nodes 0 and 1.
  newPath = new DefaultMutableTreeNode[i];
  System.arraycopy (path, 0, newPath, 0, i);
  // If removing nodes left nothing selected, the shortened path must be selected even though the
  // caller did not ask for it.
  if (!updateSelection && currentTree.getSelectionPath () == null)
  updateSelection = true;
}
  nodesRemoved = true;
}
  if (!nodesRemoved)
  {
  //Redraw the tree label, in case it changed
  if (i == path.length-1)
  ((DefaultTreeModel)currentTree.getModel()).nodeChanged (node);

  // The children of the last node are not updated here
  // when that node is about to be selected
  if (!(i == path.length-1 && updateSelection))
  currentTree.updateNodesChildren (node);
  // Now rebuild the expanded subtree of the last node
  if (i == path.length-1)
  rebuildNode (node);
}
}
}

  if (newPath != null)
  path = newPath;

  if (path != null && path.length > 0)
  treePath = new TreePath (path);
}
  if (updateSelection)
  {
  // Clearing first makes the following call a real change, so selection listeners fire even when
  // treePath equals the current selection.
  currentTree.setSelectionPath(null);
  currentTree.setSelectionPath (treePath);
  }
  }

  /**
   * Rebuild the component tree for the node described
   * @param node The node to reset
   */
  public void rebuildNode (DefaultMutableTreeNode node)
  {
  TreePath nodePath = new TreePath (node.getPath ());
  if (currentTree.isExpanded (nodePath))
  {
  currentTree.updateNodesChildren (node);
  int count = node.getChildCount ();
  for (int i=0; i<count; i++)
  {
  DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt (i);
  rebuildNode (child);
  }
  }
  }

  void clearListeners ()
  {
  // Must run while currentNavNode and objPanel still refer to the node being left; it detaches
  // that node's listeners.
  if (currentNavNode != null)
  {
  BasicGtAction gtActions[] = currentNavNode.getDetailsGtActions ();
  if (gtActions != null)
  {
  if (objPanel != null) objPanel.removeAllGtActionListeners ();
  for (int i=0; i<gtActions.length; i++)
  gtActions[i].setPanel (null);
}
  if (objPanel != null) objPanel.removeModifiedListener (currentNavNode);
}
  if (listener != null)
  {
  listener.removeListener ();
  listener = null;
}
  }

  /**
   * Requires objPanel to be set.
   */
  void addListeners (NavigationNode node)
  {
  objPanel.addModifiedListener (node);
  BasicGtAction gtActions[] = node.getDetailsGtActions ();
  if (gtActions != null)
  {
  for (int i=0; i<gtActions.length; i++)
  {
  objPanel.addGtActionListener (gtActions[i].getGtAttrName (), gtActions[i]);
  gtActions[i].setPanel (objPanel);
  }
}
  BasicAction[][] actionList = new BasicAction[1][];
  actionList[0] = node.getDetailsActions ();
  BasicAction[] actions = NavigationNode.buildAllActions (actionList);
  listener = new GActionPopupMenu.PopupMenuMouseListener (objPanel, actions, this);
  }

  /**
   * Display a new details pane for the specified node
   * @param node The node to display the details for
   * @param enableNodeActions Enables the NodeActions on the Tree
   */
  public void newDetailsPane (NavigationNode node, boolean enableNodeActions)
  {
  if (node == null)
  {
  detailsPanel.removeAll ();
  detailsToolBar.setVisible (false);
  clearListeners ();
  objPanel = null;
  }
  else
  {
  detailsToolBar.setVisible (true);
  try
  {
  // One-element array used as an out value; getDetailsMetaInfo sets it when the meta info was
  // reset.
  boolean resetMeta[] = new boolean[1];
  resetMeta[0] = false;
  GtObject metaInfo = node.getDetailsMetaInfo (resetMeta);
  if (metaInfo == null)
  throw new IllegalStateException (NavigationNode.errormsgNoMeta);
  clearListeners ();
  // A node keeps its panel between visits; a new one is built only when the meta info was reset or
  // the node has none yet.
  if (resetMeta[0] || node.getPanel () == null)
  {
  objPanel = new GtObjectPanel (metaInfo, main.provider, node.getPreferencesKey ())
  {
  public void updateMeta (GtAttr attr)
  {
  super.updateMeta (attr);
  // Listeners are bound again to currentNavNode, the node being displayed when the panel's meta
  // changes.
  clearListeners ();
  addListeners (currentNavNode);
}
  public void resetMeta (GtObject metaObj, GtObject newData)
  {
  setPreferencesKey (currentNavNode.getPreferencesKey ());
  super.resetMeta (metaObj, newData);
  clearListeners ();
  addListeners (currentNavNode);
}
};
  node.setPanel (objPanel);
}
  else
  {
  Debug.println (3, "REUSING PANEL " + node.getPanel ());
  objPanel = node.getPanel ();
  objPanel.clearSelection ();
  }
  addListeners (node);
  detailsPanel.removeAll ();
  detailsPanel.setConstraints (objPanel);
  detailsPanel.add (objPanel);
  detailsPanel.repaint ();
  }
  catch (Exception e)
  {
  detailsPanel.removeAll ();
  repaint ();
  clearListeners ();
  // A failed pane leaves no current node, so no details actions are enabled below.
  node = null;
  GwtDialog.systemErrorDialog (main.provider, e);
}
}

  //Display the node
  BasicAction[] actions = null;
  currentNavNode = node;
  if (node != null && objPanel != null)
  {
  detailsTitleText.setText (node.getDetailsTitle ());
  String iconName = node.getClosedIcon ();
  if (iconName != null)
  detailsTitleText.setIcon (Util.getImageIcon (getClass(), Util.getLargeIconName (iconName, "head", 24)));
  node.displayObject (node.getDetailsInstanceObject (), null, null);
  actions = node.getDetailsActions ();
}

  if (enableNodeActions)
  currentTree.enableNodeActions ();

  //Enable or disable actions based on whether or not a node is selected
  if (actions != null)
  {
  // An action is enabled only if the same instance appears in detailsActionsToEnable; a null list
  // disables every action.
  BasicAction[] enableActions = node.detailsActionsToEnable ();
  for (int i=0; i<actions.length; i++)
  {
  BasicAction action = actions[i];
  action.setSelectionManager (this);
  boolean enable = false;
  if (enableActions != null)
  {
  for (int j=0; j<enableActions.length; j++)
  {
  if (enableActions[j] == action)
  {
  enable = true;
  break;
  }
  }
}
  action.setEnabled (enable);
  }
  }

  // Final visibility depends on the node alone and overrides the setting made above.
  if (node != null && node.hasDetailsToolbar ())
  {
  detailsToolBar.setVisible (true);
  }
  else
  {
  detailsToolBar.setVisible (false);
  }
  }

  public void clearSelection ()
  {
  if (objPanel != null)
  objPanel.clearSelection ();
  }

  /**
   * Returns null, not an empty array, when nothing is selected, and at most one node otherwise.
   */
  public NavigationNode[] getSelection ()
  {
  NavigationNode selection[] = null;
  TreePath path = currentTree.getSelectionPath ();
  if (path != null)
  {
  DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent ();
  NavigationNode nav = (NavigationNode) node.getUserObject ();
  selection = new NavigationNode[1];
  selection[0] = nav;
  }
  return selection;
  }

  /**
   * Rebuilds the current tree
   */
  public void resetTree ()
  {
  resetTree (currentTree);
  }

  /**
   * Rebuilds the specified tree
   */
  public void resetTree (LTree tree)
  {
  //Save Selection
  TreePath oldPath = tree.getSelectionPath ();

  //Create new Model and set Data
  tree.setModel (LTree.createTreeModel (tree.rootNodes, tree.taskPanel));

  //Set Initial Selection and Expansion
  DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
  if (tree.taskPanel.currentNavNode != null) tree.taskPanel.newDetailsPane(null,false);

  //Enable Actions to the ones for the new tree
  BasicAction[] actions = currentTree.getAllActions ();
  main.newSubtaskSelection (actions);

  // With no previous selection, the root's first child is chosen; the root must have at least one
  // child.
  if (oldPath == null) oldPath = new TreePath(((DefaultMutableTreeNode)root.getChildAt(0)).getPath());
  // The new model has new node objects, so the old path is carried over by node names and matched
  // again in setSelection.
  String[] newPath = convertPath(oldPath);
  setSelection(null,null,newPath);
  }

  /**
   * Tell all trees in all task panels in this panel's top level
   * window to reset themselves.  Schedules it for the next
   * time they are selected except for the current tree of this window.
   */
  public void resetAllTreesInCurrentWindow () {
  resetAllTreesInCurrentWindow(main);
  }


  /**
   * Tell all trees in all task panels in the given top level
   * window to reset themselves.  Schedules it for the next
   * time they are selected except for the current tree of this panel's window.
   */
  public void resetAllTreesInCurrentWindow (LMainWindow theWindow) {
  // Only the current tree of the current panel in this panel's own window is rebuilt now. Every
  // other tree is flagged and rebuilt the next time selectSubtasks shows it.
  Enumeration allPanels = theWindow.taskPanels.elements();
  while (allPanels.hasMoreElements()) {
  LTaskPanel pan = (LTaskPanel)allPanels.nextElement();
  Enumeration allTrees = pan.trees.elements();
  while (allTrees.hasMoreElements()) {
  LTree tree = (LTree)allTrees.nextElement();
  if (theWindow == main && pan == theWindow.currentPanel &&
  tree == theWindow.currentPanel.currentTree) {
  theWindow.currentPanel.resetTree();
} else {
  tree.setNeedsReset(true);
}
}
}
  }


  /**
   * Tell all trees in all task panels in all top level
   * windows to reset themselves.  Schedules it for the next
   * time they are selected except for the current tree of this panel's window.
   */
  public void resetAllTreesInAllWindows () {
  LServiceProvider provider = main.provider;
  Enumeration wins = LServiceProvider.productWindows.elements();
  while (wins.hasMoreElements()) {
  LMainWindow win = (LMainWindow)wins.nextElement();
  resetAllTreesInCurrentWindow(win);
}
  }



  /**
   * Converts the selection path to the String[] representation
   * @return The selection path as a String[]
   */
  public String[] convertPath (TreePath treePath)
  {
  if (treePath == null) return null;
  Object treeNodes[] = (Object[])treePath.getPath ();
  String path[] = new String[treeNodes.length-1];
  for (int i=0; i< treeNodes.length-1; i++)
  {
  DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeNodes[i+1];
  path[i] = ((NavigationNode)node.getUserObject()).getNodeName();
  }
  return path;
  }

  public void refreshSelection ()
  {
  Object[] path = null;
  TreePath tPath = currentTree.getSelectionPath ();
  if (tPath != null) path = tPath.getPath ();
  refresh (path, true);
  }

  public void refreshNode (DefaultMutableTreeNode node)
  {
  refresh (node.getPath(), false);
  }

  /**
   * Refresh the detailspane for the specified node
   * @param node The node that needs its details pane refreshed
   */
  public void refreshNodeDetailsPane (NavigationNode node)
  {
  newDetailsPane (node, false);
  }

  /**
   * Sets the current selection to the node described by the path
   * @param taskName The task to switch to (unless it is null or this task)
   * @param subtask The subtask to select (unless it is null)
   * @param path A String[] containing the names of the nodes to be selected in the tree
   */
  public void setSelection (String taskName, String subtask, String[] path)
  {
  if (taskName != null &&
  !taskName.equals(this.taskName)) {
  main.newTaskSelected(taskName,false);
}
  if (subtask != null) selectSubtasks(subtask);
  if (path == null) return;
  DefaultMutableTreeNode node = (DefaultMutableTreeNode) currentTree.getModel().getRoot();
  // One slot for the root plus one per name.
  DefaultMutableTreeNode[] pathObjs = new DefaultMutableTreeNode[path.length+1];
  pathObjs[0] = node;
  for (int i=0; i<path.length; i++)
  {
  boolean found = false;
  // A childless node is expanded first; the child search then runs on whatever children it has
  // afterwards.
  if (node.getChildCount() == 0 )
  {
  DefaultMutableTreeNode tmpPath[] = new DefaultMutableTreeNode[i+1];
  System.arraycopy(pathObjs,0,tmpPath,0,i+1);
  TreePath expPath = new TreePath(tmpPath);
  currentTree.expandPath(expPath);
  }

  for (int j=0; j<node.getChildCount(); j++)
  {
  DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(j);
  if (((NavigationNode)child.getUserObject()).getNodeName().equals(path[i]))
  {
  node = child;
  pathObjs[i+1] = child;
  found = true;
  break;
  }
  }
  // On a missing name the selection stops at the deepest match. Example: {"A","X"} with no X under
  // A selects root/A.
  if (!found)
  {
  DefaultMutableTreeNode tmpPath[] = new DefaultMutableTreeNode[i+1];
  System.arraycopy(pathObjs,0,tmpPath,0,i+1);
  pathObjs = tmpPath;
  break;
  }
  }
  currentTree.setSelectionPath (new TreePath (pathObjs));
  }

  /**
   * Is the specified node expanded in the tree
   * @param node The node to check
   * @return true If the node is expanded
   */
  public boolean isExpanded (DefaultMutableTreeNode node)
  {
  TreePath path = new TreePath (node.getPath ());
  return currentTree.isExpanded (path);
  }

  /**
   * Searching a task panel searches the details panel of its current node,
   * when that panel can be searched.
   */
  public boolean findNext (String text, boolean isRegEx, boolean matchCase, boolean wrap)
  {
  return (objPanel instanceof GtSearchable) &&
  ((GtSearchable)objPanel).findNext (text, isRegEx, matchCase, wrap);
  }

  public boolean findPrevious (String text, boolean isRegEx, boolean matchCase, boolean wrap)
  {
  return (objPanel instanceof GtSearchable) &&
  ((GtSearchable)objPanel).findPrevious (text, isRegEx, matchCase, wrap);
  }

  public boolean findAll (String text, boolean isRegEx, boolean matchCase)
  {
  return (objPanel instanceof GtSearchable) &&
  ((GtSearchable)objPanel).findAll (text, isRegEx, matchCase);
  }

  public void setSelectionCallback (GtSearchable.SelectionCallback selectionCallback)
  {
  if (objPanel instanceof GtSearchable)
  ((GtSearchable)objPanel).setSelectionCallback (selectionCallback);
  }

  /**
   * A task panel of this window has no panel below its details.
   * @return null
   */
  public GtObjectPanel getBottomPanel ()
  {
  return null;
  }

  /**
   * Starts editing the name of the specified node in the tree
   * @param node The node to edit
   */
  public void startEditing (DefaultMutableTreeNode node)
  {
  currentTree.startEditingAtPath (new TreePath (node.getPath ()));
  }

  /**
   * Update the component hierarchy for all nodes in this panel
   */
  public void updateComponentsHierarchyForAllNodesInPanel () {
  Enumeration trKeys = trees.keys();
  while (trKeys.hasMoreElements()) {
  LTree tree = (LTree)trees.get(trKeys.nextElement());
  DefaultTreeModel tm = (DefaultTreeModel) tree.getModel();
  DefaultMutableTreeNode root = (DefaultMutableTreeNode) tm.getRoot();
  for (int i=0; i<root.getChildCount(); i++)
  {
  DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
  updateComponentTreeForTreeNodes(child);
  }
}
  }

  /**
   * Updates the UI for a tree node and all of its children
   * @param tNode The node to update
   */
  public void updateComponentTreeForTreeNodes (DefaultMutableTreeNode tNode)
  {
  NavigationNode nav = (NavigationNode) tNode.getUserObject();
  GtObjectPanel panel = nav.getPanel ();
  if (panel != null && panel != objPanel)
  SwingUtilities.updateComponentTreeUI(panel);
  for (int i=0; i<tNode.getChildCount(); i++)
  {
  DefaultMutableTreeNode child = (DefaultMutableTreeNode) tNode.getChildAt(i);
  updateComponentTreeForTreeNodes(child);
  }
  }

  public void updateUI ()
  {
  super.updateUI ();
  setBorder (null);
  // Also runs from the JSplitPane constructor before detailsPanel is set; the null check skips
  // that call. Later it keeps the divider hidden after a look-and-feel change when no tree panel
  // was built.
  if (detailsPanel != null && treePanel == null)
  {
  setDividerSize (0);
  setDividerLocation (0);
  }
  }

  public void mouseClicked(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseExited(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {
    // Ends any edit in progress in the tree before the click is handled.
    currentTree.stopEditing();
    checkForDebugPopupMenu(e);
  }

  public void mouseReleased(MouseEvent e) {
    // Checked on both press and release because platforms differ in which one is the popup
    // trigger.
    checkForDebugPopupMenu(e);
  }

  public void checkForDebugPopupMenu (MouseEvent e) {
    int modifiers = e.getModifiersEx();
    // Needs Ctrl and Shift held with the popup trigger.
    if (e.isPopupTrigger() && (modifiers & MouseEvent.CTRL_DOWN_MASK) != 0 && (modifiers&MouseEvent.SHIFT_DOWN_MASK)!= 0)
    {
      e.consume ();
      BasicAction debugActions[] = new BasicAction[1];
      debugActions[0] = new DebugAction ();
      GActionPopupMenu.showPopupMenu (debugActions, e.getComponent(), e.getX(), e.getY());
    }
  }

  public static class DebugAction extends GroupAction {
    private static final String[] debugLevels = {
      DEBUG_OFF, DEBUG_1, DEBUG_2, DEBUG_3, DEBUG_4, DEBUG_5, DEBUG_6, DEBUG_7
    };

    public DebugAction () {
      super (debugLevels, null,
      new NamedMenuLocation("File", 100L, 1,
      new NamedMenuLocation (DEBUG_MENU_ITEM, 1, 1)), null,
      new MenuLocation(1, 1,
      new NamedMenuLocation (DEBUG_MENU_ITEM, 1, 1)), levelToString (Debug.level));
    }

    /**
     * Levels outside 1 to 7 map to Debug Off.
     */
    public static String levelToString (int level) {
      if (level == 7) return DEBUG_7;
      if (level == 6) return DEBUG_6;
      if (level == 5) return DEBUG_5;
      if (level == 4) return DEBUG_4;
      if (level == 3) return DEBUG_3;
      if (level == 2) return DEBUG_2;
      if (level == 1) return DEBUG_1;
      return DEBUG_OFF;
    }

    /**
     * Unknown strings map to 0, which is off. Example: "3" gives 3.
     */
    public static int levelToInt (String level) {
      if (level.equals(DEBUG_7)) return 7;
      if (level.equals(DEBUG_6)) return 6;
      if (level.equals(DEBUG_5)) return 5;
      if (level.equals(DEBUG_4)) return 4;
      if (level.equals(DEBUG_3)) return 3;
      if (level.equals(DEBUG_2)) return 2;
      if (level.equals(DEBUG_1)) return 1;
      return 0;
    }

    public void performAction(ActionEvent event) {
      super.performAction(event);
      // Sets the global debug level from the item just chosen.
      Debug.level = levelToInt(getSelected());
      if (Debug.level == 0) {
        System.out.println("Turning Debug Off");
      } else {
        System.out.println("Setting Debug Level To " + Debug.level);
  }
}
}
}
