package COM.ralvarex.gwt.framework;

import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectionManager;
import COM.ralvarex.gwt.components.GActionMenu;
import COM.ralvarex.gwt.components.GActionPopupMenu;
import COM.ralvarex.gwt.components.GLayeredPane;
import COM.ralvarex.gwt.components.GTree;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.Sort;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * An implementation of a navigation tree for the GWT Framework.
 *
 */
public class LTree extends GTree implements TreeSelectionListener, TreeExpansionListener 
{	
	/**
	* all local static actions for this tree
	*/      
	private BasicAction[] allActions;
        private BasicAction[] allSubtaskActions;
	/**
	* initializable actions when a node is selected
	*/      
	private BasicAction[] allNodesActions;
        // the LServiceProvider for this LTree
	private LServiceProvider provider;
	protected LTaskPanel taskPanel;
        /**
         * vector of the root navigation nodes
         */
        protected Vector rootNodes;
        private boolean allowed;
	private boolean hasDetailsActions;
	private boolean editingNode;

	private boolean needsReset;	// used to reset the tree

       /**
        * Constructs a new LTree that displays the specified
        * navigation nodes.
        *
        * @param taskPan   the task panel for this tree
	* @param rootNodes   a vector of root navigation nodes
        */
	public LTree(LTaskPanel taskPan, Vector rootNodes)
	{
		// The model must exist before the super constructor runs, so it is built statically from
		// the same root nodes.
		super(createTreeModel(rootNodes, taskPan));

		this.rootNodes = rootNodes;
		setRootVisible(false);
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		taskPanel = taskPan;
		allowed= true;
		hasDetailsActions = true;
		needsReset = false;

		provider = taskPan.main.provider;

		BasicAction[][] tmp = new BasicAction[rootNodes.size()][];

		for (int i=0; i<rootNodes.size(); i++)
		{
			RootNavigationNode nav = (RootNavigationNode)rootNodes.elementAt(i);
			tmp[i] = nav.getAllActions();
			if (nav.isEditable())
				setEditable(true);
		}

		// Actions from every root node are merged into one set for this tree. The same is done for
		// node actions and subtask actions below.
		allActions = NavigationNode.buildAllActions(tmp);

		tmp = new BasicAction[rootNodes.size()][];
		for (int i=0; i<rootNodes.size(); i++)
		{
			RootNavigationNode nav = (RootNavigationNode)rootNodes.elementAt(i);
			tmp[i] = nav.getAllNodesActions();
		}
		allNodesActions = NavigationNode.buildAllActions(tmp);

		tmp = new BasicAction[rootNodes.size()][];
		for (int i=0; i<rootNodes.size(); i++)
		{
			RootNavigationNode nav = (RootNavigationNode)rootNodes.elementAt(i);
			tmp[i] = nav.getAllSubtaskActions();
		}
		allSubtaskActions = NavigationNode.buildAllActions(tmp);


		TreeModel tm = getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)tm.getRoot();
		// A single subtask with exactly one top-level node that allows no children makes this a
		// flat, one-node tree. That turns off expansion handling, the custom renderer and the
		// editor.
		if ((taskPan.subtaskCount <=1) && (tm.getChildCount(root) == 1))
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tm.getChild(root, 0);
			NavigationNode nav = (NavigationNode)node.getUserObject();
			if (!nav.allowsChildren()) 
			{
				allowed= false;
			}
			if (nav.getDetailsActions() ==null) 
			{
				hasDetailsActions= false;
			}
		}

		addTreeSelectionListener(this);

		if (allowed) 
		{
			addTreeExpansionListener(this);
			LTreeCellRenderer renderer = new LTreeCellRenderer();
			setCellRenderer(renderer);
	
			setCellEditor(new GTreeCellEditor(this, renderer));
		}	
	
		for (int i=0; i<rootNodes.size(); i++)
		{
			RootNavigationNode nav = (RootNavigationNode)rootNodes.elementAt(i);
			if (nav.allowsDrag()){
				enableDrag(true,DnDConstants.ACTION_COPY_OR_MOVE);
			}
			if (nav.allowsDrop()){
				enableDrop(true);
			}
		}	
		// This listener runs only once. It removes itself the first time the tree is showing, when
		// the preferred size and frame bounds are real.
		addHierarchyListener(new HierarchyListener()
		{
			public void hierarchyChanged(HierarchyEvent e)
			{
				if (isShowing())
				{
					removeHierarchyListener(this);
					int treeWidth = getPreferredSize().width;
					Rectangle bounds = taskPanel.main.frame.getBounds();
					// make the default size proportional to the window size
					// need to ensure that the tree isn't too large also, so that the services can also be seen
					if ((treeWidth * 5) > bounds.width) 
					{
						// The tree gets at most a fifth of the frame width. For example, a frame
						// 1000 wide with a preferred tree width of 300 puts the divider at 200.
						treeWidth = (bounds.width / 5);
					}	
					taskPanel.setDividerLocation(treeWidth);
				}
			}	
		});
	}

	
	// We need to override this method to give different Strings depending on if we are rendering or editting.
	// If we are rending, we show the text, but when editing we show the nodeName 
	public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		if(value != null && value instanceof DefaultMutableTreeNode)
		{
			Object userObj = ((DefaultMutableTreeNode)value).getUserObject();
			if(userObj != null && userObj instanceof NavigationNode)
			{
				// While editing starts, the selected row yields the node name instead of the
				// display text, so the editor opens with the name.
				String text = selected && editingNode ?	((NavigationNode)userObj).getNodeName() : 
														((NavigationNode)userObj).getText();			
				return text;
			}
		}
		return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus); 
	}

	// override to set the editingNode flag
    public void startEditingAtPath(TreePath path)
    {
		// The flag is set only for the duration of the super call, which is when the editor asks
		// for the initial text.
		editingNode = true;
		super.startEditingAtPath(path);
		editingNode = false;
	}


	public boolean isAllowed()
	{
		return allowed;
	}

	public boolean supportsDetailsActions()
	{
		// A tree that is not flat always offers details actions. A flat tree offers them only if
		// its one node has any.
		if (allowed)
			return true;
		return hasDetailsActions;
	}
	
	boolean needsReset()
	{
		return needsReset;
	}

	void setNeedsReset(boolean f)
	{
		needsReset = f;
	}


	public static TreeModel createTreeModel(Object value, LTaskPanel tp) 
	{        
		DefaultMutableTreeNode root= new DefaultMutableTreeNode("root");
		LTreeModel treeModel= new LTreeModel(root, false, tp);
		Vector rootNodes = (Vector)value;
		// All root navigation nodes share one hidden root. Only their children become tree nodes,
		// laid out one group after another. For example, with roots giving 3 and 2 children, the
		// second group fills indices 3 and 4.
		int beginIndex = 0;

		for (int i=0; i<rootNodes.size(); i++) 
		{
			NavigationNode nav = (NavigationNode)rootNodes.elementAt(i);
			NavigationNode[] children = nav.buildChildren();
			treeModel.createChildren(children, root, beginIndex, nav.doSortChildren());
			beginIndex += children.length;
		}

		return treeModel;
	}


	/**
	 * Same as the DefaultTreeModel except it can handle multiple root nodes.  valueForPathChanged() has
	 * been overridden so the original root nodes can be renamed.
	 */
	protected static class LTreeModel extends DefaultTreeModel
	{
	    private SelectionManager selectionManager;

	    protected LTreeModel(TreeNode root, boolean asksAllowsChildren, SelectionManager selectionManager) 
	    {
			super(root, asksAllowsChildren);
	       	this.selectionManager = selectionManager;
	    }

	    public void valueForPathChanged(TreePath path, Object newValue) 
		{
			DefaultMutableTreeNode aNode = (DefaultMutableTreeNode)path.getLastPathComponent();
			NavigationNode nav = (NavigationNode) aNode.getUserObject();

			// Only the text changes. The same NavigationNode stays in the tree, so the identity
			// comparisons below still find it.
			nav.setText((String)newValue);  // update the node's text instead of replacing its user object
			nodeChanged(aNode);

			//
			// Renaming can change the node's position among its sorted siblings,
			// so update the node's position after renaming.
			//
			// Only update node's position if it is not a root node
			if ( path.getPathCount() <= 1 ) 
			{
				// A path of one component is the hidden root, which has no siblings to reorder.
				return;
			}
			
			// Get the parent node of the renamed node
			aNode = (DefaultMutableTreeNode)path.getPathComponent(path.getPathCount()-2);
			Object userObj = aNode.getUserObject();
			
			// Top-level nodes have the hidden root as parent, whose user object is a plain string,
			// so they are never moved after a rename.
			if (!(userObj instanceof NavigationNode)) 
			{
				return;
			}
			
			NavigationNode parent = (NavigationNode) userObj;
			NavigationNode[] children = null;
			if ( getChildCount(aNode) > 0)
			{
				// Both indices stay -1 if the renamed node is not found among the parent's
				// children.
				int oldIndex = -1, newIndex = -1;
			    children = new NavigationNode[getChildCount(aNode)];
			    for (int i=0; i<getChildCount(aNode); i++)
			    {
					children[i] = (NavigationNode) ((DefaultMutableTreeNode)getChild(aNode, i)).getUserObject();

					// Get old index of renamed node
					if ( children[i] == nav )
						oldIndex = i;
				}
				if (parent.doSortChildren()) 
				{
					// Sorting works on a copy array. The model itself is changed only by the
					// single remove and insert below.
					Sort.sort(children, null);
				}
				
				// Get new index of renamed node
				for(int i = 0; i < children.length; i++)
					if ( children[i] == nav )
						newIndex = i;
					
				//
				// Only call removeNodeFromParent() and insertNodeInto() if the
				// old and new indices are both valid and they are not equal
				//
				if (oldIndex >= 0 && newIndex >= 0 && oldIndex != newIndex)
				{
					// Removing and then inserting fires model events, so views and selection
					// follow the node to its new slot.
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) getChild(aNode, oldIndex);
					removeNodeFromParent(node);
					insertNodeInto(node, aNode, newIndex);
				}             

			}
		}
	
		public void createChildren(NavigationNode[] children, DefaultMutableTreeNode parent, int beginIndex, boolean sort) 
		{
		    // A null or empty array means the parent should have no children from beginIndex on.
		    // With beginIndex 0, as clearNodesChildren passes, every child is told nodeDestroyed
		    // and then removed.
		    if (children==null || children.length == 0) 
			{
		    	// remove all of his children
		    	while (parent.getChildCount() > beginIndex)
		    	{
		    		DefaultMutableTreeNode oldChild = (DefaultMutableTreeNode) parent.getChildAt(0);
		    		NavigationNode nav = (NavigationNode) oldChild.getUserObject();
		    		nav.nodeDestroyed();
					removeNodeFromParent(oldChild);
		    	}
		    } 
			else 
			{
		    	if (sort) 
				{
					Sort.sort(children, null);
		    	}    
				for (int i=0; i<children.length; i++) 
				{
				    NavigationNode child = children[i];
					// Matching starts at the child's own target slot and only searches forward.
					// Earlier slots already hold children placed in this pass.
					int treeIndex = i + beginIndex;
						
						// Search down in the tree for a match for this navigation node child....
					while(treeIndex < parent.getChildCount()) 
					{
						DefaultMutableTreeNode currentChildNode = (DefaultMutableTreeNode) parent.getChildAt(treeIndex);
						NavigationNode currentChild = (NavigationNode) currentChildNode.getUserObject();
						
						// A tree node is reused only when both the node name and the concrete
						// class match. Reusing it keeps the existing tree node, and so its place
						// in the model, while its data is refreshed from the freshly built child.
						if (currentChild.getNodeName().equals(child.getNodeName()) && (currentChild.getClass() == child.getClass())) 
						{
									// This is a match, copy over the original node

							// update the original node's info with the parameters on the new node 
							currentChild.resetNodeInformation(child);
							
							// set the original node's selection manager 
							((NavigationNode.NavigationTreeNode)currentChildNode).initialize(currentChild, selectionManager);
							
							// nuke the old node
							child.nodeDestroyed();
							
							// swap the new out for the original
							children[i] = currentChild;
							// The freshly built child is destroyed, and the array now refers to
							// the surviving node, so later steps see the node that is actually in
							// the tree.
							break;
						}
						treeIndex++;
					}	// while

					if (treeIndex < parent.getChildCount()) 
					{
									// Found a match, but we need to move the matched child from treeIndex to i + beginIndex

						if (treeIndex != i + beginIndex)
						{
							for (int j=i + beginIndex;j<treeIndex;j++)
							{
								DefaultMutableTreeNode newPosChild = (DefaultMutableTreeNode) parent.getChildAt(i);
								removeNodeFromParent(newPosChild);
								insertNodeInto(newPosChild, parent, treeIndex);
							}
						}
									
						// A matched node is already in the model, so nothing is inserted for it.
						continue;   // matched, go to the next child
					}
								
					// No existing node matched from the target slot on, so a new tree node is
					// created at that slot.
					NavigationNode.NavigationTreeNode treeNode = new NavigationNode.NavigationTreeNode(child, selectionManager);
					insertNodeInto(treeNode, parent, i + beginIndex);
				}
		
					// reconciliation: the tree can have more children than the children array

				while (parent.getChildCount() > children.length + beginIndex)
				{
					// Tree children left over past the rebuilt list are destroyed and removed, so
					// the child count ends at children.length + beginIndex.
					DefaultMutableTreeNode oldChild = (DefaultMutableTreeNode) parent.getChildAt(children.length);
					NavigationNode nav = (NavigationNode) oldChild.getUserObject();
					nav.nodeDestroyed();
					removeNodeFromParent(oldChild);
				}
			}
		}
	}


	public BasicAction[] getAllActions()
	{
		return allActions;
	}

	public BasicAction[] getAllNodesActions()
	{
		return allNodesActions;
	}

	public BasicAction[] getAllSubtaskActions()
	{
		return allSubtaskActions;
	}

	/**
	* Invoked when the tree selection is changed. (TreeSelectionListener interface)
	*/  
	public void valueChanged(TreeSelectionEvent e) 
	{
		// ignore selection events during DnD
		if (isDropSelection()) 
		{
			return;
		}

		TreePath newPath = e.getNewLeadSelectionPath();
		if (newPath == null) 
		{
			// A cleared selection only notifies the previously selected node, with no node being
			// moved to.
			TreePath oldPath = e.getOldLeadSelectionPath();
			if (oldPath != null) 
			{
				DefaultMutableTreeNode selectedTreeNode = getLastNodeInPath(oldPath);

				if (selectedTreeNode != null) 
				{
					NavigationNode oldNode = (NavigationNode) selectedTreeNode.getUserObject();
					oldNode.nodeDeselected(null);
				}
			}
			return;
		}

		// ignore a selection of the root node
		if (((DefaultMutableTreeNode)newPath.getPathComponent(newPath.getPathCount()-1)).getParent() == null) 
		{
            return;
		}

		// Every tree action is disabled except those that also appear, by identity, among the
		// subtask actions.
		BasicAction[] actions = getAllActions();
		if (actions !=null) 
		{
			for (int i=0; i < actions.length; i++) 
			{
				BasicAction action = actions[i];  

				BasicAction[] subtaskActions = getAllSubtaskActions();

				boolean enable = false;
				for (int j=0; j<subtaskActions.length; j++)
				{
					if (subtaskActions[j] == action)
						enable = true;
				}

				action.setEnabled(enable);   // enable/disable actions
			}
		}

		DefaultMutableTreeNode selectedTreeNode = getLastNodeInPath(newPath);

		NavigationNode selectedNode = (NavigationNode)selectedTreeNode.getUserObject();

		// An expanded node is refreshed so its visible children match its current data.
		if (isExpanded(newPath)) 
		{
			updateNodesChildren(selectedTreeNode);
		}

		TreePath oldPath = e.getOldLeadSelectionPath();
		// The old node is deselected before the details pane changes and before the new node is
		// selected.
		if (oldPath != null && !oldPath.equals(newPath)) 
		{
			updateSelectedNode((DefaultMutableTreeNode)oldPath.getLastPathComponent(), selectedTreeNode, false);
		}

		// Reselecting the same path keeps the current details pane and only refreshes which node
		// actions are enabled.
		if (oldPath != null && oldPath.equals(newPath))  // just a sub selection, don't disrupt the details pane
		{
			enableNodeActions();
		}
		else
		{              
			taskPanel.newDetailsPane(selectedNode, true);
		}

		updateSelectedNode(selectedTreeNode, null, true);
        requestFocus();
	}

        public DefaultMutableTreeNode getLastNodeInPath(TreePath newPath)
        {
		// The path is walked from the leaf upward. The nearest node holding a NavigationNode is
		// returned, or null if none does.
		DefaultMutableTreeNode selectedTreeNode = null;
		for (int i = newPath.getPathCount()-1; i >= 0; i--) 
		{
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) newPath.getPathComponent(i);
			Object tmp = treeNode.getUserObject();
			if ((tmp instanceof NavigationNode)) 
			{
			    selectedTreeNode = treeNode;
			    break;
			}
	    }
            return selectedTreeNode;
        }

	public void enableNodeActions()
	{
		if (taskPanel.currentNavNode == null)
			return;
		BasicAction[] actions = taskPanel.currentNavNode.getNodesActions();
		if (actions !=null) 
		{
			BasicAction[] enableActions = taskPanel.currentNavNode.nodeActionsToEnable();
			for (int j=0; j < actions.length; j++) 
			{
				BasicAction action = actions[j];  

				// An action is enabled only if the same instance appears in nodeActionsToEnable. A
				// null list disables all of them.
				boolean enable = false;
				if (enableActions != null)
				{
					for (int k=0; k<enableActions.length; k++)
					{
						if (enableActions[k] == action)
						{
							enable = true;
							break;
						}
					}
				}

				action.setEnabled(enable);   // enable/disable actions
			}
		}
	}


	void notifyTreeRemoved(DefaultMutableTreeNode node)
	{
		// Pre-order: a parent is destroyed before its children. Nodes are not removed from the
		// model here.
		if (node.getUserObject() instanceof NavigationNode) 
		{
			((NavigationNode)node.getUserObject()).nodeDestroyed();
		}

		for (int i=0; i<node.getChildCount(); i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
			notifyTreeRemoved(child);
		}
	}

	// recursively notify the nodes that they are destroyed and clear the references to the actions and task panel
	void treeRemoved() 
	{
		TreeModel tm = getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)tm.getRoot();
		notifyTreeRemoved(root);

		BasicAction[] actions = getAllActions();
		for (int j=0; j < actions.length; j++) 
		{
			BasicAction action = actions[j];  
			action.setSelectionManager(null);
		}
		// After this, getAllActions returns null and taskPanel is null. processMouseEvent checks
		// taskPanel for that reason.
		allActions = null;
		allNodesActions = null;
		taskPanel = null;
	}


	/**
	 * Rebuilds the tree model to reflect the current navigation nodes.  Also, clear the
	 * details pane.  
	 */
	void resetTree()
	{
		// The details pane is cleared before the nodes it may show are destroyed.
		if (taskPanel.currentNavNode != null)
		{
			taskPanel.newDetailsPane(null, false);
		}

		TreeModel tm = getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)tm.getRoot();
		notifyTreeRemoved(root);
		// Children are rebuilt from the root nodes, and every tree node is created anew.
		setModel(createTreeModel(rootNodes, taskPanel));
	}



	public void updateSelectedNode(DefaultMutableTreeNode node, DefaultMutableTreeNode selectingNode, boolean selected)
	{
		Object userObj = node.getUserObject();
		if (userObj instanceof NavigationNode) 
		{
			NavigationNode navNode = (NavigationNode) userObj;
			if (selected) 
			{
				// The isSelected checks keep nodeSelected and nodeDeselected from being sent twice
				// for one state.
				if (!navNode.isSelected())
					navNode.nodeSelected();
			}
			else if (navNode.isSelected())   // deselecting
			{
				NavigationNode movingToNode = null;
				if (selectingNode != null)
					movingToNode = (NavigationNode) selectingNode.getUserObject();
					
				navNode.nodeDeselected(movingToNode);
			}
		}
	}


	/**
	 * delete this nodes children
	 */
	public void clearNodesChildren(DefaultMutableTreeNode node)
	{
		((LTreeModel)getModel()).createChildren(null, node, 0, false);
	}

	/**
	 * get the latest information for the specified node
	 */
	public void updateNodesChildren(DefaultMutableTreeNode node)
	{	
		Object obj = node.getUserObject();
		if (obj instanceof NavigationNode) 
		{
			NavigationNode nav = (NavigationNode) node.getUserObject();
			((LTreeModel)getModel()).createChildren(nav.buildChildren(), node, 0, nav.doSortChildren());
		}
	}


	/**
	 * Invoked whenever an item in the tree has been collapsed. (TreeExpansionListener interface)
	 */
	public void treeCollapsed(TreeExpansionEvent e) 
	{
	}

	/**
	 *  Invoked whenever an item in the tree has been expanded. (TreeExpansionListener interface)
	 */
	public void treeExpanded(TreeExpansionEvent e) 
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) (DefaultMutableTreeNode)e.getPath().getLastPathComponent();

		updateNodesChildren(node);
	    // The details pane is redrawn only for a selected node that asks for it, and never during
	    // a drop.
	    if (isPathSelected(e.getPath()) && !isDropSelection()) 
		{
			NavigationNode nav = (NavigationNode) node.getUserObject();
			if (nav.drawOnExpand())
				taskPanel.newDetailsPane(nav, false);
		}
	}

	public void processMouseEvent(MouseEvent e)
	{       
		// Consumed presses and releases never reach the tree, so they neither select nor open a
		// popup.
		if (Util.getConsumeEvents() && ((e.getID() == MouseEvent.MOUSE_PRESSED) || (e.getID() == MouseEvent.MOUSE_RELEASED)))
		{
			Debug.println(3, "CONSUMING " + e);
			return;
		}
		// clear the main tree's selection if this tree gains focus, this is used only to clear the selection in a subform
		if ((!hasFocus()) && (e.getID() == MouseEvent.MOUSE_PRESSED) && (taskPanel != null))
			taskPanel.clearSelection();

		super.processMouseEvent(e);

		// Press and release are both checked because platforms differ on which one is the popup
		// trigger.
		if (e.isPopupTrigger() && 
			((e.getID() == MouseEvent.MOUSE_PRESSED) || (e.getID() == MouseEvent.MOUSE_RELEASED))) 
		{
			int selRow = getRowForLocation(e.getX(), e.getY());
			if (selRow==-1) 
			{
				return;
			}
			TreePath path = getPathForRow(selRow);
			if (path == null)
			{
				return;
			}

			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			if (node == null)
				return;

			TreePath oldPath = getSelectionPath();

			// The row is selected first so that the selection listener updates the node and its
			// actions before the menu appears.
			if (!path.equals(oldPath)) 
				setSelectionPath(path);

			NavigationNode userObj = (NavigationNode)node.getUserObject();

			BasicAction[] actions = userObj.getNodesActions();

			if (actions == null)
				return;

			// The copy keeps sorting from reordering the node's own action array.
			BasicAction[] processedActions = new BasicAction[actions.length];
			System.arraycopy(actions, 0, processedActions, 0, actions.length);
			Sort.sort(processedActions, BasicAction.SORT_POPUPMENU);
			GActionMenu.doProxyReplacement(processedActions, true);
			GActionPopupMenu.showPopupMenu(processedActions, e.getComponent(), e.getX(), e.getY()); 
			return;
		} 
	}

	public boolean isPathEditable(TreePath path)
	{
        // Editing is refused while a drag is in progress so the drag is not cut short by an
        // editor.
        if (isDragInProgress())
            return false;
		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		if (node == null)
			return false;
		NavigationNode userObj = (NavigationNode)node.getUserObject();

		return (userObj).isEditable();
	}


	protected GLayeredPane getLayeredPane()
	{
		return provider.getLayeredPane();
	}

	/**
	 * icons for trees
	 */
	public class LTreeCellRenderer extends DefaultTreeCellRenderer
	{	
		/* no-arg constructor */
		public LTreeCellRenderer()
		{
			super();
			setBorder(new EmptyBorder(2,0,2,0));
		}
		
		public Component getTreeCellRendererComponent(JTree tree, Object       value, 
                                                      boolean sel, boolean expanded,
                                                      boolean leaf, int row,
                                                      boolean hasFocus) 
		{        
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;

			Object userObj = treeNode.getUserObject();

            // One renderer paints every row, so icons are set for each call. Leaves use the closed
            // icon.
            if (userObj instanceof NavigationNode) {
                if (expanded) {
                    String iconName = ((NavigationNode) (treeNode.getUserObject())).getOpenIcon();
                    setOpenIcon(Util.getSVGIconScaledToFont(tree, getClass(), iconName));
                } else {
                    String iconName = ((NavigationNode) (treeNode.getUserObject())).getClosedIcon();
                    setClosedIcon(Util.getSVGIconScaledToFont(tree, getClass(), iconName));
                    setLeafIcon(Util.getSVGIconScaledToFont(tree, getClass(), iconName));
                }
        	}

            return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		}
	}

	
}
