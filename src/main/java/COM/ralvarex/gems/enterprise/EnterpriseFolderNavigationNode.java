/*
 * Represents one folder in a hierarchy, both as a tree node and as the details table that lists
 * the folder's children. buildChildren asks the service provider for "hierarchy/list" and keeps
 * the resulting folder and host nodes in childrenCache. getDetailsInstanceObject and
 * getNodeFromRow read that cache, and the table callback maps selections and edits back to these
 * nodes. Copy and move put either the selected rows or the node itself into the shared
 * pasteBuffer. PasteAction then turns each buffered row into a hierarchy copy, move, add_location
 * or move_location message aimed at a selected subfolder or at this folder. CreateHostAction
 * builds a multi-page wizard from host and managed-app meta, and on finish creates the host, then
 * the managed app, then its features.
 */
package COM.ralvarex.gems.enterprise;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.GwtWizard;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;
import COM.ralvarex.util.Sort;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Vector;

/**
 * A folder node in the enterprise hierarchy.
 */
public class EnterpriseFolderNavigationNode extends EnterpriseNavigationNode
{
    // cache of children about which we know
    NavigationNode[] childrenCache;
    /**
     * The details table handed over by tableSignedOn; it stays null until that call.
     * RenameFolderAction, CreateFolderAction and the inquiry_allow_edit branch all use it.
     */
    TableGtAttrDisplay tableComp;
    /**
     * Model-row index of the current details selection, or a negative value when nothing is
     * selected. TableSelectionCallback writes it and startEditing reads it.
     */
    int currentRow = -1;

    /**
     * Sets nothing itself: only the four-argument constructor installs the table callback in
     * gtActions.
     */
    public EnterpriseFolderNavigationNode()
    {
        // Empty constructor
    }

    public EnterpriseFolderNavigationNode(String text, GtObject nodeData, 
					       RootNavigationNode rootNode, ServiceProvider sp)
    {
        // The superclass stores the text, the node data, the root node and the service provider;
        // later calls such as getNodeData and getServiceProvider read them back.
        super(text, nodeData, rootNode, sp);

        // A single table action, bound to this node, so every event from the details table reaches
        // TableSelectionCallback.gtActionPerformed.
        gtActions = new BasicGtAction[1];
        gtActions[0] = new TableSelectionCallback(this);
    }

    /**
     * Resolves a class from its binary name, with '$' separating a nested class from its outer
     * class. A ClassNotFoundException becomes NoClassDefFoundError, an Error, so the many lazy
     * lookups below need no checked-exception handling, and a misspelled name fails on first use.
     */
    static Class loadClassByName(String name)
    {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Cached PasteAction class shared by all instances. The first lookup in getNodeActionClasses,
     * getDetailsActionClasses, detailsActionsToEnable or getDetailsFolderActions fills it, and
     * later lookups reuse it.
     */
    static Class pasteActionClass;

    /**
     * Pastes the buffered copy or move into a folder: the subfolder selected in the details table
     * if there is one, otherwise the selected tree folder.
     */
    public static class PasteAction extends BasicAction
    {
        public PasteAction()
        {
            // Appears under the Edit menu with no icon and no toolbar location; the numeric
            // arguments give its menu positions and are passed through unchanged.
            super("Paste", null, 
                  new NamedMenuLocation("Edit", (long)10, (long)40), null,
                  new MenuLocation((long)2, (long)3));
        }

         public void performAction(java.awt.event.ActionEvent e)
         {
	     // The cast assumes the selection is a folder node; a selection of any other node type
	     // throws ClassCastException.
	     EnterpriseFolderNavigationNode node = (EnterpriseFolderNavigationNode)getSelection();
	     if(node == null)
		 return;
	     NavigationNode oldNode = null;

	     // This static nested class reads pasteBuffer without an instance, so pasteBuffer is a
	     // static field shared by every node. Null means nothing has been copied or moved yet, or
	     // that a move was already pasted.
	     if(pasteBuffer == null) {
		 System.out.println("NOTHING TO PASTE!!!!");
		 return;
	     }

	     // Chooses the paste target. If the first selected details row has object_type "hdir", its
	     // id becomes the parent. Otherwise (no selection, or a host row) this folder's own id is
	     // used. Example: the first selected row is a folder with id 7, so idVal is 7 and
	     // pastedInDetails is true.
	     boolean pastedInDetails = false;
	     GtValue idVal = null;
	     try {
	         // The selected rows of the details table; only the first one, valueAt(0), decides the
	         // target.
	         GtAttr selection = node.getPanel().getAttr("table_display",true);
		 if(selection != null && 
		    selection.getValueList() != null &&
		    selection.getValueList().size() > 0) {
		     GtAttrList al = selection.getValueList().valueAt(0).getAttrListValue();
		     String type = al.getSingleValueForAttr("object_type").getStringValue();
		     if(type.equals("hdir")) {
			 idVal = al.getSingleValueForAttr("id");
			 pastedInDetails = true;
		     }
		 }

		 if(!pastedInDetails) {
		     GtAttrList tmpAl = node.getNodeData().getMetaAttrList();
		     idVal = tmpAl.getSingleValueForAttr("id");
		 }

		 // Any exception from doPaste shows a dialog and leaves oldNode null, but the refresh
		 // steps below still run.
		 oldNode = doPaste(node,idVal);
             } catch (Exception ex) {
                 GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
             }

	     // After a move, refreshing the source node drops the moved entries from it; a copy
	     // returns null and nothing is refreshed.
	     if(oldNode != null) {
		 oldNode.refresh();
	     }
	     // When the paste went into a subfolder row, the matching cached child is found by id and
	     // refreshed only if it is expanded, so a collapsed child is not built early.
	     if(pastedInDetails && node.childrenCache != null) {
		 for(int i=0; i<node.childrenCache.length; i++) {
		     NavigationNode nav = node.childrenCache[i];
		     GtAttrList al = nav.getNodeData().getMetaAttrList();
		     if(idVal.equals(al.getSingleValueForAttr("id"))) {
			 if(nav.isExpanded())
			     nav.refresh();
			 break;
		     }
		 }
	     }

             // Re-applies the current selection so that the details listing and its actions
             // reflect the paste.
             getSelectionManager().refreshSelection();
         }

	 /**
	  * Builds its messages from makeCopy() of the buffered object and sends one message for each
	  * buffered row, in row order. A failing send throws out of the loop: earlier rows stay done
	  * and the buffer is kept.
	  */
	 private NavigationNode doPaste(EnterpriseNavigationNode node,
					GtValue idVal) throws Exception
	 {
	     NavigationNode oldNode = null;
	     
	     GtObject message = (GtObject)pasteBuffer.object.makeCopy();
	     // build the list of objects to paste

	     GtValueList vl = message.getAttrList().getValueListForAttr(GTA_PASTE_BUFFER);
	     // Each value in the GTA_PASTE_BUFFER list is the attribute list of one row that was
	     // selected when copyNode or moveNode ran.
	     for(int i=0; i<vl.size(); i++) {
		 GtAttrList al = vl.valueAt(i).getAttrListValue();
		 String objectType = al.getSingleValueForAttr("object_type").getStringValue();
		 // action 1 is a move, 0 a copy
		 if(pasteBuffer.action == 1) {
		     // Move case. A folder is identified by object_type "hdir"; every other type is
		     // treated as a host and moved as a location. The host message also carries the old
		     // parent.
		     if(objectType.equals("hdir")) {
			 GtObject newFolder = new GtObject();
			 newFolder.addMetaAttr(al.getAttr("id"));
			 newFolder.addMetaAttr(new GtAttr("parent",idVal));
			 node.getServiceProvider().sendMessage("hierarchy/move",newFolder);
		     } else {
			 GtObject host = new GtObject();
			 host.addAttr(new GtAttr("host",al.getSingleValueForAttr("id")));
			 // "old_parent" is present only in buffers made by this class's moveNode. It is added
			 // as a plain attribute, while the new parent goes in as a meta attribute.
			 host.addAttr(message.getAttrList().getAttr("old_parent"));
			 host.addMetaAttr(new GtAttr("parent",idVal));
			 node.getServiceProvider().sendMessage("hierarchy/move_location",host);
		     }
		     // Remembers the source node recorded in the buffer, so the caller can refresh it once
		     // the move has been sent.
		     oldNode = pasteBuffer.node;
		 } else {
		     // Copy case: a folder is copied with "hierarchy/copy", and a host gains an extra
		     // location under the new parent with "hierarchy/add_location".
		     if(objectType.equals("hdir")) {
			 GtObject newFolder = new GtObject();
			 newFolder.addMetaAttr(al.getAttr("id"));
			 newFolder.addMetaAttr(new GtAttr("parent",idVal));
			 node.getServiceProvider().sendMessage("hierarchy/copy",newFolder);
		     } else {
			 GtObject host = new GtObject();
			 host.addAttr(new GtAttr("host",al.getSingleValueForAttr("id")));
			 host.addMetaAttr(new GtAttr("parent",idVal));
			 node.getServiceProvider().sendMessage("hierarchy/add_location",host);
		     }
		 }
	     }
	     // A move is cleared once all of its messages are sent, so it pastes only once. A copy
	     // buffer stays, so it can be pasted again.
	     if(pasteBuffer.action == 1)
		 pasteBuffer = null;

	     return oldNode;
	 }
    }

    /**
     * Clears the cache first, so a failed or empty listing leaves childrenCache null and returns
     * null rather than an empty array. The query carries this node's id meta attribute, and
     * hierarchyTypes is passed as the type argument of the list request.
     */
    public NavigationNode[] buildChildren()
    {
        childrenCache = null;

        GtObjectList res = null;
        GtObject query = new GtObject();
        query.addMetaAttr(getNodeData().getMetaAttrList().getAttr("id"));

        try {
            res = getServiceProvider().sendMessage("hierarchy/list",
						   query, hierarchyTypes);
        } catch (Exception e) {
            // The error is reported in a dialog, res stays null, and the method returns null.
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }

        if (res != null && res.size() > 0) {
            childrenCache = new NavigationNode[res.size()];
            for (int i = 0; i < res.size(); i++) {
                GtObject element = (GtObject)res.objectAt(i);
		GtAttrList attrList = element.getAttrList();

		// Rows with object_type "hdir" become folder nodes and all others become host nodes, each
		// labelled with its "name". The array keeps the server's order; sorting happens in
		// getDetailsInstanceObject.
		if(attrList.getSingleValueForAttr("object_type")
		   .getStringValue().equals("hdir")) {
		    childrenCache[i] = new EnterpriseFolderNavigationNode
			(attrList.getSingleValueForAttr("name").
			 getStringValue(),element,
			 getRootNode(), getServiceProvider());
		} else {
		    childrenCache[i] = new EnterpriseHostNavigationNode
			(attrList.getSingleValueForAttr("name").
			 getStringValue(), element,
			 getRootNode(), getServiceProvider());
		}
            }
        }

        return childrenCache;
    }

    /**
     * Keeps the table before delegating, so that rename, create and the edit inquiry can reach it
     * later.
     */
    public void tableSignedOn(TableGtAttrDisplay table)
    {
        tableComp = table;
        super.tableSignedOn(table);
    }

    /**
     * Asks for the children to be sorted, which uses compareTo below.
     */
    public boolean doSortChildren()
    {
        return true;
    }

    /**
     * Any argument that is not a folder yields -1, which ranks this folder ahead of it; two
     * folders are ordered by the superclass. Example: comparing this folder with a host node
     * returns -1.
     */
    public int compareTo(Object o, Object sortorder)
    {
        // sort folders before hosts
        if(!(o instanceof EnterpriseFolderNavigationNode))
            return -1;

        return super.compareTo(o, sortorder);
    }

    /**
     * Allows in-place editing of the tree label; the edited text comes back through setText.
     */
    public boolean isEditable()
    {
        return true;
    }

    /**
     * Leaves the node untouched when the text is unchanged, which also avoids a server round trip.
     * Otherwise it sends a clone of the node data with its "name" values replaced. super.setText
     * runs only after "hierarchy/rename" returns without error, so a failure shows a dialog and
     * keeps the old label.
     */
    public void setText(String text)
    {
        if(text.equals(getText()))
            return;

        try {
            GtObject query = (GtObject)getNodeData().clone();
            GtAttr name = query.getAttrList().getAttr("name");
            name.getValueList().removeAllElements();
            name.getValueList().addValue(new GtValue(text));
            getServiceProvider().sendMessage("hierarchy/rename", query);
	    super.setText(text);
        } catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
    }

    /**
     * Folders can always hold children, unlike host nodes.
     */
    public boolean allowsChildren()
    {
        return true;
    }

    /**
     * Cached class for the choose-columns action, filled on first lookup.
     */
    static Class chooseColumnsActionClass;

    /**
     * Returns eight action classes in a fixed order. Each comes from its static cache field, which
     * is filled by loadClassByName on the first call and reused after that.
     */
    public Class[] getNodeActionClasses()
    {
	return new Class[]{copyNodeActionClass == null ?
			   (copyNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$CopyNodeAction")) : copyNodeActionClass,
			   moveNodeActionClass == null ? 
			   (moveNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$MoveNodeAction")) : moveNodeActionClass,
			   pasteActionClass == null ?
			   (pasteActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$PasteAction")) : pasteActionClass,
			   deleteNodeActionClass == null ?
			   (deleteNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$DeleteNodeAction")) : deleteNodeActionClass,
			   createFolderActionClass == null ?   (createFolderActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$CreateFolderAction")) : createFolderActionClass,
			   renameFolderActionClass == null ?
			   (renameFolderActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$RenameFolderAction")) : renameFolderActionClass, 
			   createHostActionClass == null ?   (createHostActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$CreateHostAction")) : createHostActionClass,
			   chooseColumnsActionClass == null ?   (chooseColumnsActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$EnterpriseNodeChooseColumnsAction")) : chooseColumnsActionClass};
    }

    /** exec callback for table-select action */
    public static class TableSelectionCallback
        extends DefaultTableGtAction
    {
	/**
	 * The folder whose details table sends events here; it is also passed to the superclass.
	 */
	private final EnterpriseFolderNavigationNode folderNode;

        public TableSelectionCallback(EnterpriseFolderNavigationNode folderNode)
        {
	    super( folderNode );
	    this.folderNode = folderNode;
        }

        /**
         * Dispatches on the event command: "selectionChanged", "dataChanged" and
         * "inquiry_allow_edit" are handled here, and any other command goes to
         * DefaultTableGtAction.
         */
        public void gtActionPerformed(GtActionEvent e)
        {
	    EnterpriseFolderNavigationNode node = folderNode;
            String command = e.getCommand();

            if(command.equals("selectionChanged")) {
		// Save the current row so we can call edit on it
		// The event carries the view row; startEditing takes the model row.
		int viewRow = e.getData() != null ? ((Integer)e.getData()).intValue() : -1;
		// A missing data value becomes -1, and negative values are stored unchanged to mean no
		// selection. Otherwise the view row is mapped to the model row: for example, after
		// sorting, view row 3 might map to model row 0, and 0 is stored.
		folderNode.currentRow = viewRow < 0 ? viewRow : ((TableGtAttrDisplay)e.getSource()).indexTableToModel(viewRow);
		// currentRow is updated first, so handleSelection and any later startEditing see the new
		// row.
		node.handleSelection();
            } else if (command.equals("dataChanged")) {
                // An edited name cell. The row's data is matched to a cached child by id. Only
                // non-host rows can be edited (see inquiry_allow_edit), so the child is expected
                // to be a folder.
                TableGtAttrDisplay.TableDataChange change = (TableGtAttrDisplay.TableDataChange)e.getData();
		EnterpriseFolderNavigationNode childNode = (EnterpriseFolderNavigationNode)node.getNodeFromRow(
		    ((TableGtAttrDisplay)e.getSource()).getRowData(change.getRow()));
                GtAttr newNameAttr = change.getNewValue();
                String newName = newNameAttr.getValueList().getFirstValue().getStringValue();
                // setText sends the rename and relabels the child only if the server accepts it.
                childNode.setText(newName);  // set the name change
		
		if(node.getSelectionManager() != null) {
		    node.getSelectionManager().refreshSelection();
		}

		// The child is refreshed only while this folder is expanded in the tree.
		if(node.isExpanded())
		    childNode.refresh();
            } else if (command.equals("inquiry_allow_edit")) {
		// The event data is a row index into tableComp's value list. The answer is false for rows
		// whose object_type is "host" and true for all others.
		int row = ((Integer)e.getData()).intValue();
		GtAttrList al = folderNode.tableComp.getAttr().getValueList().
		    valueAt(row).getAttrListValue();
		boolean editable = !al.getSingleValueForAttr("object_type").
		    getStringValue().equals("host");
                e.respond(new Boolean(editable));
            } else {
                super.gtActionPerformed(e);
	    }
	}
    }

    /**
     * The class of the action used by default on a details row: OpenFolderAction, cached on first
     * lookup.
     */
    public Class getDefaultDetailsActionClass()
    {
        return openFolderActionClass  == null ? (openFolderActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$OpenFolderAction")) : openFolderActionClass;

    }    
    /**
     * Returns seven details action classes in a fixed order, each taken from its shared static
     * cache and loaded on first use.
     */
    public Class[] getDetailsActionClasses()
    {
	return new Class[]{modifyNodeActionClass == null ?
			   (modifyNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$ModifyNodeAction")) : modifyNodeActionClass,
			   copyNodeActionClass == null ?
			   (copyNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$CopyNodeAction")) : copyNodeActionClass,
			   moveNodeActionClass == null ? 
			   (moveNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$MoveNodeAction")) : moveNodeActionClass,
			   deleteNodeActionClass == null ?
			   (deleteNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$DeleteNodeAction")) : deleteNodeActionClass,
			   openFolderActionClass == null ?
			   (openFolderActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$OpenFolderAction")) : openFolderActionClass,
			   renameFolderActionClass == null ?
			   (renameFolderActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$RenameFolderAction")) : renameFolderActionClass,
			   pasteActionClass == null ?
			   (pasteActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$PasteAction")) : pasteActionClass};
    }

    /**
     * With rows selected in the details table, all of them go into pasteBuffer as one
     * GTA_PASTE_BUFFER value list with action 0 and this node as the source. With no selection,
     * the superclass copies this node itself.
     */
    protected void copyNode()
    {
	GtAttr selection = getPanel().getAttr("table_display",true);
	if(selection != null && 
	   selection.getValueList() != null &&
	   selection.getValueList().size() > 0) {
	    GtObject obj = getNodeData();
	    GtObject object = new GtObject();
	    GtAttr attr = new GtAttr(GTA_PASTE_BUFFER);
	    attr.addValueList(selection.getValueList());
	    object.addAttr(attr);
	    // action 0: copy
	    pasteBuffer = new PasteBuffer(0, object, this);
	} else {
	    super.copyNode();
	}
    }

    /**
     * Same as copyNode but with action 1. It also records this folder's id as "old_parent", which
     * doPaste forwards in host move_location messages.
     */
    protected void moveNode()
    {
	GtAttr selection = getPanel().getAttr("table_display",true);
	if(selection != null && 
	   selection.getValueList() != null &&
	   selection.getValueList().size() > 0) {
	    GtObject obj = getNodeData();
	    GtObject object = new GtObject();
	    GtAttr attr = new GtAttr(GTA_PASTE_BUFFER);
	    attr.addValueList(selection.getValueList());
	    object.addAttr(attr);
	    object.addAttr(new GtAttr("old_parent",obj.getMetaAttrList().
				      getSingleValueForAttr("id")));
	    // action 1: move
	    pasteBuffer = new PasteBuffer(1, object, this);
	} else {
	    super.moveNode();
	}
    }

    /**
     * With rows selected, only the child matching the first selected row is deleted: hosts through
     * their own deleteNode, folders through deleteFolderNode. With no selection, this folder
     * itself is deleted.
     */
    protected void deleteNode(EnterpriseNavigationNode treeNode)
    {
	EnterpriseFolderNavigationNode folderNode = null;

	NavigationNode node = null;
	GtAttr selection = getPanel().getAttr("table_display",true);
	if(selection != null && 
	   selection.getValueList() != null &&
	   selection.getValueList().size() > 0) {
	    node = getNodeFromDetailsSelection();
	    if(node instanceof EnterpriseHostNavigationNode)
		((EnterpriseHostNavigationNode)node).deleteNode(treeNode);
	    else
		((EnterpriseFolderNavigationNode)node).deleteFolderNode();
	} else {
	    deleteFolderNode();	    
	}
    }

    /**
     * Asks for confirmation using this folder's name. Only the YES button sends "hierarchy/delete"
     * with the whole node data; the try statement is the body of the if. Failures show a dialog.
     */
    protected void deleteFolderNode()
    {
        String[] arguments = {getText()};
        String confirmDeleteMessage =
            MessageFormat.
            format(I18N.JI18N("Are you sure you want to delete folder \"{0}\" and all its contents?"),
                   (Object[])arguments);
        if(GwtDialog.questionDialog(getServiceProvider(),
                                    confirmDeleteMessage).equals(GwtDialog.
                                                                 YES_BUTTON))
  
            try {
                getServiceProvider().sendMessage("hierarchy/delete", 
                                                 getNodeData());
            } catch (Exception e) {
                GwtDialog.exceptionDialog(getServiceProvider(), e);
            }        
    }


    /** return the meta info to display the types and attributes of the
     * details table */
    public GtObject getDetailsMetaInfo()
        throws Exception
    {
        // Fetches the "gwtmeta" object named "enterprisefolderdetailsmeta" and returns the first
        // match, or null when none is found. Exceptions from the fetch propagate to the caller.
        GtObject query = new GtObject();
        GtObject meta = null;

        query.addAttr(new GtAttr("object_type", new GtValue("gwtmeta")));
        query.addAttr(new GtAttr("name", 
				 new GtValue("enterprisefolderdetailsmeta")));
        GtObjectList res = getServiceProvider().sendMessage("psm/fetch", query,
							    "gwtmeta");
	
        if ((res != null) && (res.size() > 0)) {
            meta = (GtObject)res.objectAt(0);
        }

        return meta;
    }

    /** return an instance of the details data */
    public GtObject getDetailsInstanceObject()
    {
	// The cache is reused only when it exists and the node is expanded; otherwise the children are
	// rebuilt and sorted, with folders first through compareTo. If there are no children the
	// method returns null. Each child's node data becomes one row of "table_display".
	NavigationNode[] children = childrenCache;

	if((children == null) || !isExpanded()) {
            children = buildChildren();
            if (children == null) {
                return null;
            }

            // sort the freshly built children
            Sort.sort((Sort.Sortable[])children, null);
        }

	GtObjectList res = new GtObjectList();
	for(int i=0; i<children.length; i++) {
	    res.addObject(children[i].getNodeData());
	}

        GtObject converted = Util.convertGtObjectListToGtObject(res,
                                                               "table_display");
        return converted;
    }

    /** return the details table title */
    public String getDetailsTitle()
    {
	// Puts the folder's current text into a localized "Folder: {0}" pattern.
	String[] arguments = {getText()};
        return MessageFormat.format(I18N.JI18N("Folder: {0}"), arguments);
    }

    /**
     * Only Paste is enabled by default, and only while something is buffered; otherwise the method
     * returns null.
     */
    public BasicAction[] detailsActionsToEnable()
    {
	BasicAction[] res = null; // none by default

	if(pasteBuffer != null) {
	    return new BasicAction[] {getRootNode().getDetailsActionForNode(this.getClass(), pasteActionClass == null ? (pasteActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$PasteAction")) : pasteActionClass)};
	}

	return res;
    }

    /** disable all details actions, then enable those fitting the selected row */
    public void handleSelection()
    {
	// Every details action is disabled first, so that actions enabled for the previous selection
	// do not stay on. The type of the first selected row then decides which group is enabled:
	// "host" gets the host actions, and any other type gets the folder actions.
	BasicAction[] actions;

	actions = getDetailsActions();
	if(actions != null) {
	    for(int i=0; i<actions.length; i++) {
		actions[i].setEnabled(false);
	    }
	}

	GtAttr selection = getPanel().getAttr("table_display",true);
	GtValueList vl = selection != null ? selection.getValueList() : null;
	if((vl != null) && (vl.size() > 0)) {
	    GtAttrList al= vl.valueAt(0).getAttrListValue();
	    if(al.getSingleValueForAttr("object_type").getStringValue().equals("host")) {
		actions = getDetailsHostActions();
	    } else {
		actions = getDetailsFolderActions();
	    }
	    if(actions != null) {
		for(int i=0; i<actions.length; i++) {
		    actions[i].setEnabled(true);
		}
	    }
	}
    }

    /**
     * Cached OpenFolderAction class, shared by getDefaultDetailsActionClass and
     * getDetailsActionClasses.
     */
    static Class openFolderActionClass;

    /**
     * Opens the child named by the first selected details row. It walks getParent up to the root,
     * inserting each text at the front, then appends the row's name and selects that path.
     * Example: root "All", node "Sites" and row "Lab" give the path ["All", "Sites", "Lab"]. A
     * selection must exist.
     */
    public static class OpenFolderAction
	extends BasicAction
    {
	public void performAction(ActionEvent e)
	{
            EnterpriseFolderNavigationNode node = (EnterpriseFolderNavigationNode)getSelection();
	    Vector v = new Vector();
	    NavigationNode n = node;
	    while(n != null) {
		v.insertElementAt(n.getText(),0);
		n = n.getParent();
	    }
	    GtAttr attr = node.getPanel().getAttr("table_display", true);
	    String selection = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("name").getStringValue();
	    v.addElement(selection);
	    String[] path = new String[v.size()];
	    v.copyInto(path);
	    node.setSelection(null, null, path);
	}
    }
    
    /**
     * Class caches for the inherited node actions, shared by all instances and filled on first
     * lookup.
     */
    static Class modifyNodeActionClass;
    static Class copyNodeActionClass;
    static Class moveNodeActionClass;
    static Class deleteNodeActionClass;

    /** return the details actions */
    private BasicAction[] getDetailsHostActions()
    {
	// Host rows get modify, copy, move and delete, each resolved for this node's class through the
	// root node.
	return  new BasicAction[] {
	    getRootNode().getDetailsActionForNode(this.getClass(), modifyNodeActionClass == null ? (modifyNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$ModifyNodeAction")) : modifyNodeActionClass),
	    getRootNode().getDetailsActionForNode(this.getClass(), copyNodeActionClass == null ?
						  (copyNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$CopyNodeAction")) : copyNodeActionClass),
	    getRootNode().getDetailsActionForNode(this.getClass(), moveNodeActionClass == null ? 
						  (moveNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$MoveNodeAction")) : moveNodeActionClass),
	    getRootNode().getDetailsActionForNode(this.getClass(), deleteNodeActionClass == null ?
						  (deleteNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$DeleteNodeAction")) : deleteNodeActionClass)
	      };
    }

    /** return the details actions */
    private BasicAction[] getDetailsFolderActions()
    {
	// Folder rows get copy, move, delete and rename, and also paste while pasteBuffer is non-null.
	BasicAction[] res = null;
	if(pasteBuffer != null) {
	    res = new BasicAction[] {                       
		getRootNode().getDetailsActionForNode(this.getClass(), copyNodeActionClass == null ?
						      (copyNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$CopyNodeAction")) : copyNodeActionClass),
		getRootNode().getDetailsActionForNode(this.getClass(), moveNodeActionClass == null ? 
						      (moveNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$MoveNodeAction")) : moveNodeActionClass),
		getRootNode().getDetailsActionForNode(this.getClass(), deleteNodeActionClass == null ?
						      (deleteNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$DeleteNodeAction")) : deleteNodeActionClass),
		getRootNode().getDetailsActionForNode(this.getClass(), renameFolderActionClass == null ?
						      (renameFolderActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$RenameFolderAction")) : renameFolderActionClass),		       
		getRootNode().getDetailsActionForNode(this.getClass(), pasteActionClass == null ?
						      (pasteActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$PasteAction")) : pasteActionClass)
		      };
	} else {
	    res = new BasicAction[] {
		getRootNode().getDetailsActionForNode(this.getClass(), copyNodeActionClass == null ?
						      (copyNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$CopyNodeAction")) : copyNodeActionClass),
		getRootNode().getDetailsActionForNode(this.getClass(), moveNodeActionClass == null ? 
						      (moveNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$MoveNodeAction")) : moveNodeActionClass),
		getRootNode().getDetailsActionForNode(this.getClass(), deleteNodeActionClass == null ?
						      (deleteNodeActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseNavigationNode$DeleteNodeAction")) : deleteNodeActionClass),
		getRootNode().getDetailsActionForNode(this.getClass(), renameFolderActionClass == null ?
						      (renameFolderActionClass = loadClassByName("COM.ralvarex.gems.enterprise.EnterpriseFolderNavigationNode$RenameFolderAction")) : renameFolderActionClass)};
	}

	return res;
    }

    /** enable all node actions, leaving out paste when nothing is buffered */
    public BasicAction[] nodeActionsToEnable()
    {
	// With a buffer present, the superclass decides which actions to enable. Otherwise every node
	// action except PasteAction instances is enabled. The result array is one shorter than the
	// input, which relies on exactly one PasteAction being present: for example, 8 actions give 7.
	if(pasteBuffer != null) {
	    return super.nodeActionsToEnable();
	} else {
	    BasicAction[] actions = getNodesActions();
	    BasicAction[] enableActions = new BasicAction[actions.length - 1];
	    int j = 0;
	    for(int i=0; i<actions.length; i++) {
		if(!(actions[i] instanceof PasteAction))
		    enableActions[j++] = actions[i];
	    }
	    return enableActions;
	}
    }

    private NavigationNode getNodeFromDetailsSelection()
    {
	// Expects the "table_display" attribute to exist; it may have no values.
	GtAttr attr = getPanel().getAttr("table_display", true);
	GtValueList vl = attr.getValueList();
	// Returns null when nothing is selected. Only the first selected row is matched.
	return vl != null && vl.size() > 0 ? getNodeFromRow(vl.valueAt(0)) : null;
    }

    /** The cached child with the row's id, or null when no children have been built. */
    private NavigationNode getNodeFromRow(GtValue row)
    {
	// A linear search matching the row's "id" against each cached child's meta id. Returns null
	// when the cache is null or no child matches.
	if(childrenCache != null) {
            // Get the corresponding tree child by its id
            GtAttrList al = row.getAttrListValue();
            GtValue idKey = al.getSingleValueForAttr("id");
            // Now look through all the children for an equal id
            for(int i=0; i<childrenCache.length; i++)
	    { 
		GtObject obj = childrenCache[i].getNodeData();
                if(obj.getMetaAttrList().getSingleValueForAttr("id").
		   equals(idKey))
		    return childrenCache[i];
	    }
	}
	return null;
    }


    /**
     * Cached RenameFolderAction class, filled on first lookup.
     */
    static Class renameFolderActionClass;
    /**
     * Starts an in-place rename of either the selected details row or the tree node.
     */
    public static class RenameFolderAction
	extends BasicAction
    {
         public RenameFolderAction()
         {
             // Appears under the File menu with no icon; the numeric menu positions are passed
             // through unchanged.
             super("Rename", null, new NamedMenuLocation("File", (long)10, 
							 (long)40), null,
                  new MenuLocation((long)1, (long)3));
         }
 
       public void performAction(ActionEvent e)
         {
             EnterpriseFolderNavigationNode node = (EnterpriseFolderNavigationNode)getSelection();
	     if(node == null)
		return;
             // With a selection in the details listing, edit the
             // selected row, otherwise edit the tree node.
	     GtAttr selection = node.getPanel().getAttr("table_display",true);
	     if(selection != null && 
		    selection.getValueList() != null &&
		    selection.getValueList().size() > 0) {
		     // Edits the "name" cell of the model row held in currentRow. When the edit is
		     // committed, the "dataChanged" callback performs the rename.
		     node.tableComp.startEditing(node.currentRow,"name");
	     } else {
		 // Tree label editing ends in setText, which sends the rename.
		 node.startEditing();
	     }
         }
    }

   
    /**
     * Cached CreateFolderAction class, filled on first lookup.
     */
    static Class createFolderActionClass;
    public static class  CreateFolderAction
	extends BasicAction
    {
        public CreateFolderAction()
         {
	     // Registered with a localized label and an icon in the File > New menu, on the toolbar,
	     // and in a second menu location that also has a New submenu.
	     super(I18N.JI18N("Folder"), "i_tool_new_18",
		  new NamedMenuLocation("File", (long)10, 
					(long)10, new NamedMenuLocation("New", 
					(long)10, (long)1)),
		  new ToolBarLocation((long)10, (long)10),
		     new MenuLocation((long)1, (long)0, new NamedMenuLocation("New", 
									  (long)10, (long)1)));
         }

         public void performAction(java.awt.event.ActionEvent e)
         {
             EnterpriseFolderNavigationNode node = (EnterpriseFolderNavigationNode)getSelection();
	     if(node == null)
		return;

             try {
		    
                 // The new folder carries only its parent id; the server creates it as "hdir" and
                 // returns the created object, including its id.
                 GtObject newDir = new GtObject();
                 GtValue id = node.getNodeData().getMetaAttrList().getSingleValueForAttr("id");
                 newDir.addMetaAttr(new GtAttr("parent", id));
                 GtObjectList res = node.getServiceProvider().sendMessage("hierarchy/create", newDir, "hdir");

		 // The selection is refreshed before selecting the new row, so that the details table
		 // already contains it.
		 getSelectionManager().refreshSelection();

                 if(res != null && res.size() > 0) {
                     newDir = (GtObject)res.objectAt(0);

		     GtAttr idAttr = newDir.getMetaAttrList().getAttr("id");
                     // Selects the new folder's row by id, then opens its name cell for editing.
                     // startEditing uses currentRow, which the selectionChanged callback keeps up
                     // to date.
                     node.tableComp.setSelection(idAttr);
                     node.tableComp.startEditing(node.currentRow,"name");
		 }
             } catch (Exception ex) {
                 GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
             }
         }
    }

    /**
     * Cached CreateHostAction class, filled on first lookup.
     */
    static Class createHostActionClass;
    /**
     * Runs the "Add New Host" wizard and listens to its button events to validate pages, switch
     * the application page, and create objects on finish.
     */
    public static class CreateHostAction extends BasicAction
	implements GtActionListener
    {
        public CreateHostAction()
         {
	     super(I18N.JI18N("Host"), "i_tool_new_18",
		  new NamedMenuLocation("File", (long)10, 
					(long)10, new NamedMenuLocation("New", 
					(long)10, (long)0)),
		  new ToolBarLocation((long)10, (long)10),
		     new MenuLocation((long)1, (long)0, new NamedMenuLocation("New", 
									  (long)10, (long)0)));
	     // All page slots start empty. The page numbers default to 2 until getWizardMeta assigns
	     // each application's real card index.
	     page_data[0] = null;
	     page_data[1] = null;
	     page_data[2] = null;
	     page_data[3] = null;

	     pagenum_networker = 2;
	     pagenum_retrospect = 2;
	     do_pagenum = 2;
	}

	/**
	 * The wizard currently open; it is null between runs.
	 */
	private GwtWizard wizard;
	/**
	 * Snapshots of page objects indexed by page number; four slots hold pages 0 to 3.
	 */
	private GtObject page_data[] = new GtObject[4];
	/**
	 * The host created by applyPageData. It stays set after a failed finish, so a retry does not
	 * create the host again; finish and cancel clear it.
	 */
	private GtObject host;
	/**
	 * The target folder, set by invoke before any meta is built.
	 */
	private EnterpriseFolderNavigationNode node;
	/**
	 * Card index of each recognized application's page, set to 2 + its list position in
	 * getWizardMeta.
	 */
	private int pagenum_networker;
	private int pagenum_retrospect;
        /**
         * Card index of the chosen application's page; applyPageData creates a managed app only
         * when it is above -1.
         */
        private int do_pagenum;

        public void performAction(java.awt.event.ActionEvent e)
        {
            EnterpriseFolderNavigationNode node = (EnterpriseFolderNavigationNode)getSelection();
            if(node == null)
                return;
   	    		
	    // performAction only resolves the selected folder; invoke does the actual work.
	    invoke(node);
	}

	public void invoke(EnterpriseFolderNavigationNode node)
	{
	    // Must be set before getWizardMeta, which reads the meta and the application list through
	    // this node.
	    this.node = node;

	    // get meta info for panel
	    GtObject wizardinstance = new GtObject();
	    // Also fills wizardinstance with the initial value of every page as a side effect.
	    GtObject wizardmeta = getWizardMeta(wizardinstance);
	    // A null meta means getWizardMeta has already shown an error, so no wizard opens.
	    if(wizardmeta == null)
		return;
	    // Passes this action as the listener, so the wizard's button events arrive in
	    // gtActionPerformed.
	    wizard = new GwtWizard(node.getServiceProvider(), I18N.JI18N("Add New Host"), false, this, wizardmeta, wizardinstance, true);
	    wizard.show();
	}

	private void storePageData()
	{
	    // Stores the current page's object in the slot for that page number, overwriting any
	    // earlier snapshot.
	    page_data[wizard.getCurrentPage()] = wizard.getPageObject(wizard.getCurrentPage(), null);
	}

	/**
	 * Runs in a fixed order: the host, then a managed app whose parent is the host, then the app's
	 * features. If setting features fails, the new app is deleted and the error rethrown; the host
	 * remains.
	 */
	private void applyPageData()
	    throws Exception 
       	{
	    // if the Host Id is not set, create a skeletal new host
	    if (host == null) {
		// Page 0 is the host page; this folder's id becomes its parent meta attribute.
		page_data[0].addMetaAttr(new GtAttr("parent", 
				node.getNodeData().getMetaAttrList().
                                getSingleValueForAttr("id")));
		// use  hierarchy create_managed_node
		GtObjectList res = node.getServiceProvider().sendMessage("hierarchy/create_managed_node", 
		       page_data[0],"host");
		if(res != null && res.size() > 0) {
		    host = (GtObject)res.objectAt(0);
		}
	    }

            // Uses the chosen application's page, which the NEXT branch selected from the page-1
            // choice.
            int page = 0;
            if (do_pagenum > -1) 
            {
                page = do_pagenum;
                // Creates a skeletal Managed App
                 // remove app_feature object containing selected features from
                // list.
                GtAttrList al = page_data[page].getAttrList();
                // The features attribute is taken out before the create request, so only the app's
                // own attributes are sent; the features are applied afterwards.
                GtAttr features = al.getAttr("app_feature");
                al.removeElement(features); 
                // add Managed App Container meta attr
                al = new GtAttrList();
                // The host must exist here; its id is added as the app's parent meta attribute.
                al.addAttr(new GtAttr("parent", host.getMetaAttrList().
                                getSingleValueForAttr("id")));
                page_data[page].addMetaAttrList(al);

                GtObject managedApp = null;

                String[] attrs = {"name", "vendor"};
                // Reverts the "name" and "vendor" values with Rebrand before the create request.
                Rebrand.revertObject(page_data[page], attrs);
                // Now create the Managed App 
		GtObjectList res = node.getServiceProvider().sendMessage("managed_app/create", page_data[page], "managed_app");
	       
		if(res != null && res.size() > 0) {
		    managedApp = (GtObject)res.objectAt(0);
		}

                // apply the selected features to the new app
                GtValueList fvals = features.getValueList();
                // Only the first value of the features attribute is used, as an attribute list of
                // feature settings.
                if (fvals != null) {
		    try {
			node.setFeatures(fvals.valueAt(0).getAttrListValue(),
			 host, managedApp);
		    }catch(Exception ex) {
			// delete the app just created
			node.getServiceProvider().sendMessage("managed_app/delete", managedApp);
			throw ex;
		    }
		}
            }
	}

        /**
         * Reacts only to button clicks; other panel events are ignored.
         */
        public void gtActionPerformed(GtActionEvent e)
        {
            String button;
            int cur_page;

            // only handle actual button clicks on the panel
            if (!(e.getSource() instanceof ButtonGtOrnamentDisplay)) {
                return;  
		}

	    try {
		button = e.getCommand();
		cur_page = wizard.getCurrentPage();
		// NEXT on page 0 requires a non-empty "name". The exception goes to the catch below, which
		// shows a dialog and cancels the event, so the wizard stays on that page.
		if(button.equals(GwtWizard.NEXT_BUTTON)) {
		    if(cur_page == 0) {
			// Check if hostname was set
			GtAttrList al = wizard.getPageObject(cur_page,null).getAttrList();
			String hostname = null;
			if(al.findAttr("name") != null && 
                           al.findAttr("name").getValueList() 
				!= null &&
			    al.findAttr("name").getValueList().getFirstValue() != null) {
			    hostname = al.findAttr("name").getValueList().getFirstValue().getStringValue();
			}
			if(hostname == null || hostname.equals("")) {
			    throw new Exception(I18N.JI18N("Please specify a hostname."));
			}	    
		    }
		    // save what use typed
		   storePageData();

		   // On page 1 the chosen application decides both the next page and the finish page.
		   // Example: if that application is second in the list, its pagenum is 2 + 1 = 3. An
		   // unrecognized name keeps the previous do_pagenum.
		   if (cur_page == 1) {
                      // User switched apps, set finish page
		       GtAttrList al = wizard.getPageObject(cur_page, null).getAttrList();
	       
		       String app_name = al.findAttr("name").getValueList().
                           getFirstValue().getStringValue();
		       app_name = Rebrand.revert(app_name);
		       if (app_name.equals(Rebrand.
					   revert("NetWorker")))
			   do_pagenum = pagenum_networker;
                       else if (app_name.equals("Retrospect"))
                           do_pagenum = pagenum_retrospect;

		       wizard.setNextActivePage(do_pagenum);
		       wizard.setFinishPage(do_pagenum);
		   }
		} else if(button.equals(GwtWizard.FINISH_BUTTON)) {
		    // store what the user typed in the final page
		    storePageData();
		    applyPageData();
		    wizard.dispose();
		    host = null;
		    wizard = null;
		    getSelectionManager().refreshSelection();
		} else if(button.equals(GwtDialog.CANCEL_BUTTON)) {
		    wizard.dispose();
		    host = null;
		    wizard = null;
		    getSelectionManager().refreshSelection();
		}
            } catch (Exception ex) {
                GwtDialog.exceptionDialog(node.getServiceProvider(), ex);
                // Cancelling the event stops the wizard from acting on the failed click.
                e.cancelEvent();
	    }
        } 

	     // builds wizard meta info
        public GtObject getWizardMeta(GtObject instance)
        { 
	    // Pages are added in this order: Host_Page (0), then PickApp_Page (1) when an application
	    // list exists, then one "Managed_App:" page per application (2 + i). card_names,
	    // card_titles and card_comments are parallel lists appended in step with each page. Any
	    // exception shows a dialog and returns null.
	    GtObject wizardmeta = null;

	    try {

		// Missing host or managed-app meta throws IllegalStateException with errormsgNoMeta, which
		// the catch below reports.
		GtObject hostmeta = node.getHostMetaInfo();
		if(hostmeta == null)
		    throw new IllegalStateException(errormsgNoMeta);
		Util.removeTableDisplayFromMeta(hostmeta);
		GtObject mameta = node.getManagedAppMeta();
		if(mameta == null)
		    throw new IllegalStateException(errormsgNoMeta);

		Util.removeTableDisplayFromMeta(mameta);
		GtObjectList managedApps =
		    node.getDefaultManagedAppNames();
		GtAttrList metaAttrs = new GtAttrList();
		GtAttr components = new GtAttr("components");

		GtValueList cardTitles = new GtValueList();
		GtValueList comments = new GtValueList();
		// BEGIN: Build meta attrs for host creation
		cardTitles.addValue(new GtValue(I18N.JI18N("Create Host")));
		comments.addValue(new GtValue(I18N.JI18N("Create a new host and add it to the Enterprise Hierarchy")));

		String hostPage = "Host_Page";
		GtValueList cardnames = new GtValueList();
		cardnames.addValue(new GtValue(hostPage));
		// The host page has no features; its attribute and display descriptions come straight from
		// the host meta.
		buildMeta(hostPage, null,
			  hostmeta.getAttrList().getAttr("attr_desc"),
			  hostmeta.getAttrList().getAttr("display_desc"),
			  metaAttrs, components);   
		// XXX - This is dangerous in case the name of the first card 
		// is changed.
		GtAttrList al =  new GtAttrList();
		// The instance value for each page is keyed by the page name and carries object_type set
		// to that same name.
		al.addAttr(new GtAttr("object_type", new GtValue(hostPage)));
		instance.addAttr(new GtAttr(hostPage,new GtValue(al)));

		// Add PickApp screen
		if(managedApps != null)
		{
		    // i is declared outside the loop because after the loop it equals the number of
		    // applications, which becomes the height of the radio group.
		    int i=0;
		    GtAttrList attr_desc_al = new GtAttrList();
		    GtAttrList components_1_al = new GtAttrList();
		    GtAttr attr_display;
		    GtAttrList attr_display_al;

		    // Describes the radio-button "name" attribute; domain gains one value per application.
		    GtAttrList picklist = new GtAttrList();
		    picklist.addAttr(new GtAttr("type", new GtValue("string")));
		    picklist.addAttr(new GtAttr("control", new GtValue("RadioButton")));
		    picklist.addAttr(new GtAttr("fill", new GtValue("none")));
		    picklist.addAttr(new GtAttr("weightx", new GtValue(0.1f)));
		    picklist.addAttr(new GtAttr("weighty", new GtValue(0.0f)));
		    picklist.addAttr(new GtAttr("num_columns", new GtValue(1)));
		    GtAttr domain = new GtAttr("domain");

	    		

		    for(i=0; i<managedApps.size(); i++)
		    {
			GtObject mapp = (GtObject)managedApps.objectAt(i);
			String appName = mapp.getAttrList().getSingleValueForAttr("name").getStringValue();
			domain.addValue(new GtValue(Rebrand.convert(appName)));
			GtAttrList comment_display_al = new GtAttrList();
			comment_display_al.addAttr(new GtAttr("xPos", new GtValue(1)));
			comment_display_al.addAttr(new GtAttr("yPos", new GtValue(i)));
			comment_display_al.addAttr(new GtAttr("ornament", new GtValue("Comment")));
			picklist.addAttr(new GtAttr("fill", new GtValue("horizontal")));
			picklist.addAttr(new GtAttr("weightx", new GtValue(0.9f)));
			GtAttr insets = new GtAttr("insets");
			GtValueList inset_values = new GtValueList();	
			// The first comment row gets a top inset of 5 and the later rows 0; the other sides
			// are 5, 0 and 5.
			inset_values.addValue(new GtValue(i == 0 ? 5 : 0));
			inset_values.addValue(new GtValue(5));
			inset_values.addValue(new GtValue(0));
			inset_values.addValue(new GtValue(5));
			insets.addValueList(inset_values);
			comment_display_al.addAttr(insets);
			// Each application gets a fixed description, and any name that is not recognized gets
			// a generic one.
			if(appName.equals(Rebrand.revert("NetWorker"))) {
			    comment_display_al.addAttr(new GtAttr("text", new GtValue(I18N.JI18N("Backup and recover for the department and enterprise"))));
			} else if (appName.equals("Retrospect")) {
			    comment_display_al.addAttr(new GtAttr("text", new GtValue(I18N.JI18N("Backup and recover for workgroup and small business"))));
			} else { // generic comment if unknown
			    comment_display_al.addAttr(new GtAttr("text", new GtValue(I18N.JI18N("unknown..."))));
			}
			comment_display_al.addAttr(new GtAttr("anchor", new GtValue("west")));
			comment_display_al.addAttr(new GtAttr("fill", new GtValue("horizontal")));
			comment_display_al.addAttr(new GtAttr("weightx", new GtValue(1.0f)));
			comment_display_al.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
			// Comments are keyed "comment_for_" plus the raw application name.
			components_1_al.addAttr(new GtAttr("comment_for_" + appName, new GtValue(comment_display_al)));
		    }	
		    picklist.addAttr(domain);
		    // picklist now ready to be added to attr_desc as meta 
		    GtAttrList pickapp_attr_desc_al = new GtAttrList();
		    pickapp_attr_desc_al.addAttr(new GtAttr("name", new GtValue(picklist)));
		    GtAttr pickapp_attr_desc = new GtAttr("attr_desc", new GtValue(pickapp_attr_desc_al));
	    		

		    // display_desc: 
		    GtAttrList pickapp_display_desc_name_al = new GtAttrList(); 
		    // message names
		    pickapp_display_desc_name_al.addAttr(new GtAttr("xPos", new GtValue(0)));
		    pickapp_display_desc_name_al.addAttr(new GtAttr("yPos", new GtValue(0)));
		    // The radio group spans one row per application: for example, 2 applications give
		    // height 2.
		    pickapp_display_desc_name_al.addAttr(new GtAttr("height", new GtValue(i)));
		    pickapp_display_desc_name_al.addAttr(new GtAttr("fill", new GtValue("none")));
		    pickapp_display_desc_name_al.addAttr(new GtAttr("weightx", new GtValue(0.0f)));
		    pickapp_display_desc_name_al.addAttr(new GtAttr("control", new GtValue("RadioButton")));
		    pickapp_display_desc_name_al.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));

		    components_1_al.addAttr(new GtAttr("name", new GtValue(pickapp_display_desc_name_al)));
		    GtAttr components_1 = new GtAttr("components", new GtValue(components_1_al));
		    GtAttrList button_group_al = new GtAttrList();
		    button_group_al.addAttr(components_1);
		    button_group_al.addAttr(new GtAttr("xPos", new GtValue(0)));
		    button_group_al.addAttr(new GtAttr("yPos", new GtValue(0)));
		    button_group_al.addAttr(new GtAttr("anchor", new GtValue("north")));
		    button_group_al.addAttr(new GtAttr("fill", new GtValue("horizontal")));
		    button_group_al.addAttr(new GtAttr("display_name", new GtValue(I18N.JI18N("Select Application"))));
		    button_group_al.addAttr(new GtAttr("label_type", new GtValue("group_box_extend")));
		    button_group_al.addAttr(new GtAttr("weighty", new GtValue(0.0f)));
		    button_group_al.addAttr(new GtAttr("weightx", new GtValue(0.0f)));
		    // Nests button_group inside components, inside attribute_display, inside display_desc,
		    // which is the shape buildMeta reads at its components lookup.
		    GtAttr button_group = new GtAttr("button_group", new GtValue(button_group_al));
		    GtAttrList components_2_al = new GtAttrList();
		    components_2_al.addAttr(button_group);
		    GtAttr components_2 = new GtAttr("components", new GtValue(components_2_al));
		    attr_display_al = new GtAttrList();
		    attr_display_al.addAttr(components_2);
		    attr_display = new GtAttr("attribute_display", new GtValue(attr_display_al));
		    GtAttrList pickapp_display_desc_al = new GtAttrList();
		    pickapp_display_desc_al.addAttr(attr_display);
		    GtAttr pickapp_display_desc = new GtAttr("display_desc", new GtValue(pickapp_display_desc_al));

		    // now that display_desc is ready, add PickApp page to wizard meta 
		    String pickapp_page = "PickApp_Page"; // XXX - same danger Host_Page
		    cardTitles.addValue(new GtValue(I18N.JI18N("Pick Application")));
		    cardnames.addValue(new GtValue(pickapp_page));
		    comments.addValue(new GtValue(I18N.JI18N("Select Managed Application for host")));
		    GtAttrList pickapp_features = null;
		    buildMeta(pickapp_page, pickapp_features, pickapp_attr_desc, pickapp_display_desc, metaAttrs, components);
		    // add pick app initial value to instance
		    GtAttrList pickapp_page_instance_al = new GtAttrList();
		    pickapp_page_instance_al.addAttr(new GtAttr("object_type", new GtValue(pickapp_page)));
		    // The pick page starts with one fixed application name preselected.
		    pickapp_page_instance_al.addAttr(new GtAttr("name", new GtValue(Rebrand.convert("NetWorker"))));
		    instance.addAttr(new GtAttr(pickapp_page, new GtValue(pickapp_page_instance_al)));
		} // end add pickapp screen

		// ADD A CARD FOR EVERY MANAGED APPLICATION
		// with its card name, title and comment, and build
		// meta info for capabilities selection
		if(managedApps != null)
		{
		    for(int i=0; i<managedApps.size(); i++)
		    {
			// Each application page gets its own copy of the managed-app meta, because buildMeta
			// renames components in place.
			GtObject mameta_clone = (GtObject)mameta.makeCopy();

			GtObject mapp = (GtObject)managedApps.objectAt(i);

			String appName = mapp.getAttrList().getSingleValueForAttr("name").getStringValue();

			// BEGIN: Build meta attrs for panel to set application details
			cardTitles.addValue(new GtValue("Manage "+Rebrand.convert(appName)));

			// make a string with a unique name
			String appPage = "Managed_App:"+Rebrand.convert(appName);
			// The page name includes the converted application name, so each application has a
			// distinct card.
			cardnames.addValue(new GtValue(appPage));

			if(appName.equals(Rebrand.revert("NetWorker"))) {
			    comments.addValue(new GtValue(Rebrand.convert(I18N.JI18N("Configure Console to monitor the NetWorker server activities and gather reporting data"))));
                            // Pages 0 and 1 come before the application pages, so application i
                            // sits at page 2 + i: for example, the first application is page 2.
                            pagenum_networker = 2 + i;
			} else if (appName.equals("Retrospect")) {
			    comments.addValue(new GtValue(I18N.JI18N("Configure Console to monitor Retrospect")));
                            pagenum_retrospect = 2 + i;
			} else { // generic comment if unknown
			    comments.addValue(new GtValue(I18N.JI18N("Configure Console for unknown product")));
			}

			//Convert Vendor and name
			String[] attrs = {"name", "vendor"};
			// Converts "name" and "vendor" on mapp itself, so the instance below holds the
			// converted values.
			Rebrand.convertObject(mapp, attrs);
			// Build attributes for each page set by fields of a
                        // component list of feature names
			GtAttrList features = node.getFeatureNames(mapp);
			// Features object 
			GtAttr fattr = new GtAttr("app_feature",9/*list value*/);
			if(features != null) 
			{
			    GtAttrList fal = new GtAttrList();
			    for(int j=0; j<features.size(); j++)
			    {
				fal.addAttr(
				     new GtAttr(((GtAttr)features.elementAt(j)).getName(),
					       new GtValue(true)));
			    }
			    fattr.addValue(new GtValue(fal));
			}
			// Add app feature as meta data to mapp
			mapp.getAttrList().addAttr(fattr);
			// The page's instance is the application's attribute list including app_feature, which
			// applyPageData later removes before creating the app.
			instance.addAttr(new GtAttr(appPage, new GtValue(mapp.getAttrList())));
			// build new attribs for each page set by fields of a
			// component list of feature names
			buildMeta(appPage, features, mameta_clone.getAttrList().getAttr("attr_desc"), mameta_clone.getAttrList().getAttr("display_desc"), metaAttrs, components);
		    }
		}

		// The finished meta has attr_desc with one list-type attribute per page, and display_desc
		// with a card panel holding names, titles, comments and all page components.
		wizardmeta = new GtObject();
		// DO ATTR_DESC SECTION
		GtAttr attr = new GtAttr("attr_desc");
		attr.addValue(new GtValue(metaAttrs));
		wizardmeta.addAttr(attr);
		// DO display_desc section
		// WIZARD INFORMATION
		al =  new GtAttrList();
		al.addAttr(new GtAttr("panel_type", new GtValue("card")));
		GtAttr cattr = new GtAttr("card_names");
		cattr.addValueList(cardnames);
		al.addAttr(cattr);
		cattr = new GtAttr("card_titles");
		cattr.addValueList(cardTitles);
		al.addAttr(cattr);
		cattr = new GtAttr("card_comments");
		cattr.addValueList(comments);
		al.addAttr(cattr);

		al.addAttr(components);
		attr = new GtAttr("attribute_display",new GtValue(al));
		al =  new GtAttrList();
		al.addAttr(attr);
		attr = new GtAttr("display_desc", new GtValue(al));
		wizardmeta.addAttr(attr);
	    } catch (Exception e) {
		GwtDialog.exceptionDialog(node.getServiceProvider(), e);
	    }
	    return wizardmeta;
	}

	/**
	 * Adds the page as a list-type attribute described by attrDesc, then prefixes the field names
	 * in its display components with the page name. Each feature becomes a boolean checkbox named
	 * page.app_feature.feature, placed in a "Features" group box. Finally it wraps the components
	 * under the page name and appends them to components.
	 */
	public void buildMeta(String metaname, GtAttrList features, GtAttr attrDesc, GtAttr displayDesc, GtAttrList metaAttrs, GtAttr components)
	{
	    GtAttrList al = new GtAttrList();
	    GtAttr attr = new GtAttr(metaname);
	    al.addAttr(new GtAttr("type",new GtValue("list")));
	    al.addAttr(attrDesc);
	    attr.addValue(new GtValue(al));
	    metaAttrs.addAttr(attr);

	    // Expects displayDesc's first value to contain attribute_display, which in turn contains
	    // components.
	    GtAttr componentDesc = (GtAttr)displayDesc.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("attribute_display").getAttrListValue().getAttr("components");
	    // prepend this app name to components
	    patchComponentList(metaname, componentDesc.getValueList());

	    // Add features fields to this pages
	    if(features != null) {
		for(int i=0; i<features.size(); i++) {
		    GtAttr fattr = (GtAttr)features.elementAt(i);
		    GtAttrList fal  = null;
		    // A feature with no value gets a fresh specification, while an existing one is reused
		    // and extended; the check below keeps a second value from being added.
		    if(fattr.getValueList() == null)
			fal = new GtAttrList();
		    else
			fal = ((GtAttr)features.elementAt(i)).getValueList().valueAt(0).getAttrListValue();

		    // Renames the feature attribute inside the passed list itself, so the same list also
		    // names the checkbox fields.
		    fattr.setName(metaname + "." + "app_feature" + "." + fattr.getName());
		    fal.addAttr(new GtAttr("type", new GtValue("boolean")));
		    fal.addAttr(new GtAttr("control", new GtValue("CheckBox")));
		    fal.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
		    if(fattr.getValueList() == null) // don't add if already done
			fattr.addValue(new GtValue(fal));
		}
	    
		// The whole feature list becomes the components of a group at column 1, row 99, added to
		// the first components entry.
		attr = new GtAttr("components", new GtValue(features));
		GtAttrList fpal = new GtAttrList();
		fpal.addAttr(attr);
		fpal.addAttr(new GtAttr("xPos", new GtValue(1)));
		fpal.addAttr(new GtAttr("yPos", new GtValue(99)));
		fpal.addAttr(new GtAttr("label_type", new GtValue("group_box_extend")));
		fpal.addAttr(new GtAttr("display_name", new GtValue("Features")));
            
		attr = new GtAttr(metaname + "." + "app_feature", new GtValue(fpal));
		componentDesc.getValueList().valueAt(0).getAttrListValue().addAttr(attr);
            }
	    al = new GtAttrList();
	    al.addAttr(componentDesc);
	    attr = new GtAttr(metaname,new GtValue(al));
	    al = new GtAttrList();
	    al.addAttr(attr);
	    components.addValue(new GtValue(al));
	}

	/**
	 * Recursive. A component that has a "control" is renamed to page.name, for example "hostname"
	 * on Host_Page becomes "Host_Page.hostname". "Image" ornaments are removed, other ornaments
	 * are kept, and nested "components" lists are walked the same way. The loop runs backwards so
	 * that removing an element does not shift the indexes still to be visited.
	 */
	public void patchComponentList(String metaname, GtValueList components)
	{
	    for(int i=0; i<components.size(); i++) {
		GtAttrList al = components.valueAt(i).getAttrListValue();
		for(int j=al.size()-1; j>=0; j--) {
		    GtAttr attr = (GtAttr)al.elementAt(j);
		    GtAttrList specifiers = attr.getValueList().valueAt(0).getAttrListValue();
		    if(specifiers.getAttr("control") != null) {
			// rename the field of this components to
			// include the application page name
			attr.setName(metaname + "." + attr.getName());
		    } else {
			if(specifiers.getAttr("ornament") != null) {
			    // is ornaments Image ?
			    if(specifiers.getAttr("ornament").getValueList().
			       getFirstValue().getStringValue().equals("Image")) {
				// Throw away any image ornaments as they cannot
				// be translated
				al.removeElement(attr);
			    }
			} else {
			    GtValueList vl = specifiers.getValueListForAttr("components");
			    if(vl != null) {
				patchComponentList(metaname, vl);
			    }
			}
		    }
		}
	    }
	}
    }
}
