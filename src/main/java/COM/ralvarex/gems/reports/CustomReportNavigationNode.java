/*
 * Tree node for a user-defined report that carries an owner name and a shared flag, with the Save,
 * Save As, Delete, Rename and Share actions that work on such reports. The node adds four action
 * classes ahead of its parent's list, then hides Save, Rename, Share and Delete from anyone other
 * than the owner or "administrator". The actions read the selected node's GtObject data, build
 * request objects, send them through the service provider ("base/update_report",
 * "base/create_report", "base/delete_report", "acm/update_owners") and then refresh the selection.
 * Static handler methods take a NavigationNode argument, so CustomDrillDownNavigationNode can use
 * the same logic.
 */
package COM.ralvarex.gems.reports;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Vector;

public class CustomReportNavigationNode extends ReportNavigationNode {

	/**
	 * Cache slot for the "all" group object; getAllGroup only queries the server when this is
	 * null.
	 */
	private static GtObject groupAll = null;
	/**
	 * True when the report's owners value equals the id of the "all" group; the constructor sets
	 * it, and ReportShareAction flips it after a successful owner update.
	 */
	private boolean shared = false;
	/**
	 * Owner name supplied by the creator of the node; it is shown in the tree text and the details
	 * title, and it decides which actions the current user may use.
	 */
	private String primaryOwner = null;

	public CustomReportNavigationNode() {
	}

	public CustomReportNavigationNode(
			String nodeType, GtObject nodeData, RootNavigationNode rootNode,
			ServiceProvider serviceProvider, String ownerName) throws Exception {
		super(nodeType, nodeData, rootNode, serviceProvider);
		this.primaryOwner = ownerName;
		// getShared runs after super has stored the node data, because it reads the "owners" meta
		// attribute from that data and sends a group query to the server.
		shared = getShared(this);
	}

	public boolean allowsChildren() {
		return false;
	}

	public boolean isEditable() { return true; }

	public String getClosedIcon() {
		// Shared reports get their own closed-folder icon; the rest keep the parent's icon.
		return shared ? "i_tree_reportsh_16" : super.getClosedIcon();
	}

	public String getDetailsTitle() {
		// The args always hold two entries; the single-argument pattern ignores {1}, so a null
		// owner leaves no "null" in the title.
		Object[] args = {this.getNodeName(), this.getPrimaryOwner()};
		String primaryOwner = this.getPrimaryOwner();
		return (primaryOwner != null)
			? MessageFormat.format(I18N.JI18N("Report: {0}        Owner: {1}"), args)
			: MessageFormat.format(I18N.JI18N("Report: {0}"), args);
	}

	public String getPreferencesKey() {
		return buildPreferencesKey(this);
	}

	/**
	 * Key has the form simple class name / grandparent name / parent name / node name, for example
	 * "CustomReportNavigationNode/Domain1/Sales/Weekly". The node must have a parent and a
	 * grandparent, or the getNodeName calls on them fail.
	 */
	public static String buildPreferencesKey(NavigationNode node) {
		String cName = node.getClass().getName();
		int i = cName.lastIndexOf('.');
		cName = cName.substring(i + 1);

		NavigationNode n = node.getParent(); // i.e., Report class
		NavigationNode p = n.getParent(); // i.e., realm/domain
		String key = cName + "/" + p.getNodeName() + "/" + n.getNodeName() + "/" + node.getNodeName();
		return key;
	}

	public String getPrimaryOwner() {
		return primaryOwner;
	}

	public String getText() {
		String original = this.getNodeName();
		String owner = this.getPrimaryOwner();
		// With owner "bob" and name "Weekly" the text is "Weekly (bob)"; without an owner it is
		// just the node name.
		return (owner == null) ? original : (original + " (" + owner + ")");
	}

	public Class[] getNodeActionClasses() {
		Class[] parentClasses = super.getNodeActionClasses();
		return getNodeActionClassesHandler(parentClasses);
	}

	/**
	 * The returned array holds this node's four action classes first, at indexes 0 to 3, and then
	 * all the parent classes from index 4. The array size and the copy offset both depend on that
	 * count of four.
	 */
	public static Class[] getNodeActionClassesHandler(Class[] parentClasses) {
		int numParentClasses = parentClasses.length;
		Class[] result = new Class[numParentClasses + 4]; // Reminder: update when adding add'l classes
		// Each class is resolved by name once and kept in a static field, so later calls reuse the
		// same Class object.
		result[0] = reportSaveActionClass == null ?
				(reportSaveActionClass = loadClass("COM.ralvarex.gems.reports.CustomReportNavigationNode$ReportSaveAction")) : reportSaveActionClass;
		result[1] = reportDeleteActionClass == null ?
				(reportDeleteActionClass = loadClass("COM.ralvarex.gems.reports.CustomReportNavigationNode$ReportDeleteAction")) : reportDeleteActionClass;
		result[2] = renameReportActionClass == null ?
				(renameReportActionClass = loadClass("COM.ralvarex.gems.reports.CustomReportNavigationNode$RenameReportAction")) : renameReportActionClass;
		result[3] = reportShareActionClass == null ?
				(reportShareActionClass = loadClass("COM.ralvarex.gems.reports.CustomReportNavigationNode$ReportShareAction")) : reportShareActionClass;
		System.arraycopy(parentClasses, 0, result, 4, numParentClasses);
		return result;
	}

	public BasicAction[] nodeActionsToEnable() {
		BasicAction[] result = super.nodeActionsToEnable();
		return nodeActionsToEnableHandler(result, this);
	}

	/**
	 * The current user keeps every action when they are the primary owner or the user named
	 * "administrator" (compared case-insensitively). Anyone else gets the parent list minus the
	 * delete, rename, share and plain save actions. For a node that is neither custom type, the
	 * method returns null.
	 */
	public static BasicAction[] nodeActionsToEnableHandler(BasicAction[] parentResult, NavigationNode node) {
		String currentUser = node.getServiceProvider().getCurrentUser();
		String pOwner = null;
		if(node instanceof CustomReportNavigationNode) {
			pOwner = ((CustomReportNavigationNode) node).getPrimaryOwner();
		} else if (node instanceof COM.ralvarex.gems.reports.CustomDrillDownNavigationNode) {
			pOwner = ((COM.ralvarex.gems.reports.CustomDrillDownNavigationNode) node).getPrimaryOwner();
		} else return null;
		if(currentUser.equals(pOwner) || currentUser.equalsIgnoreCase("administrator"))
			return parentResult;
		Vector basic = new Vector(parentResult.length);
		for (int i = 0; i < parentResult.length; i++) {
			BasicAction action = parentResult[i];
			// ReportSaveAsAction extends ReportSaveAction, so the extra check keeps Save As
			// available to non-owners while plain Save is removed.
			if (action instanceof ReportDeleteAction ||
				action instanceof RenameReportAction ||
                action instanceof ReportShareAction ||
				(action instanceof ReportSaveAction && !(action instanceof ReportSaveAsAction)))
				; /* Can't save, rename, share or delete this */
			else
				basic.addElement(action);
		}
		BasicAction[] result = new BasicAction[basic.size()];
		basic.copyInto(result);
		return result;
	}

	public void setText(String str /* new name */) {
		// The local text changes and the details pane refreshes only when the handler reports that
		// the server update succeeded.
		if(setTextHandler(str, this)) {
            super.setText(str);
            refreshDetailsPane();
        }
	}

    /**
     * Returns false without sending anything when the name is unchanged. Otherwise it sends a copy
     * of the node data with "report_name" replaced to "base/update_report" and returns true. On
     * any exception it shows an error dialog and returns false, so the caller keeps the old name.
     */
    public static boolean setTextHandler(String str, NavigationNode node) {
        if (str.equals(node.getText())) {
             return false;
        }
        try {
            // A copy is edited, so the node's own data keeps the old name until the caller sets
            // the text.
            GtObject newObj = node.getNodeData().makeCopy();
            GtValue nVal = newObj.getAttrList().getSingleValueForAttr("report_name");
            nVal.setStringValue(str);
            node.getServiceProvider().sendMessage("base/update_report",newObj);
            return true;
        }
        catch (Exception ex) {
            GwtDialog.exceptionDialog(node.getServiceProvider(),ex);
            return false;
        }
    }

    public void refreshActionStates() {
		super.refreshActionStates();
			refreshActionStatesHandler(this,shared);
	}

    /**
     * Looks up the Share action instance that the root keeps for this node class and sets its
     * selected state to the shared flag, so the toggle matches the report currently selected.
     * Nothing happens when the node is not attached to a root.
     */
    public static void refreshActionStatesHandler(NavigationNode node,boolean shared) {
		  RootNavigationNode root = node.getRootNode();
			if(root == null)
				return;
			((COM.ralvarex.gems.reports.CustomReportNavigationNode.ReportShareAction)root.getNodeActionForNode(node.getClass(),
							reportShareActionClass == null ? (reportShareActionClass = loadClass("COM.ralvarex.gems.reports.CustomReportNavigationNode$ReportShareAction")) : reportShareActionClass)).setSelected(shared);
	}

	/**
	 * Sends a group object named "all" to "acm/getgroup" and returns the first object in the
	 * reply, or null when the reply is null or empty.
	 */
	static GtObject getAllGroup(NavigationNode node) throws Exception {
		GtObject allGroup = null;
		if(groupAll == null) {
			GtObject group = new GtObject();
			group.addAttr(new GtAttr("name", new GtValue("all")));
			GtObjectList res = node.getServiceProvider().sendMessage("acm/getgroup", group, "group");
			if(res != null && res.size() > 0)
				allGroup = res.objectAt(0);
		}
		return allGroup;
	}

	/* A report is shared when its owners value is the id of the "all" group */
	static boolean getShared(ReportNavigationNode node) throws Exception {
		// currentUser is read here but not used in the comparison below.
		String currentUser = node.getServiceProvider().getCurrentUser();
		GtValue owners = node.getNodeData().getMetaAttrList().getSingleValueForAttr("owners");
		GtObject allGroup = getAllGroup(node);
		// The report counts as shared only if the "owners" meta value and the "all" group both
		// exist and the owners value equals that group's "id" meta value.
		return (owners != null && allGroup != null && owners.equals(allGroup.getMetaAttrList().getSingleValueForAttr("id")));
	}

	public static class ReportDeleteAction extends BasicAction {
		public ReportDeleteAction() {
			super("Delete", "i_tool_delete_18", new NamedMenuLocation("File", 10, 30), new ToolBarLocation(10,30), new MenuLocation(0, 0));
		}

		public void performAction(ActionEvent e) {
			// The owner is looked up only to fill in the confirmation message; for any other node
			// type it stays null.
			ReportNavigationNode node = (ReportNavigationNode) getSelection();
			String pOwner = null;
			if(node instanceof CustomReportNavigationNode)
				pOwner = ((CustomReportNavigationNode) node).getPrimaryOwner();
			else if(node instanceof COM.ralvarex.gems.reports.CustomDrillDownNavigationNode)
				pOwner = ((COM.ralvarex.gems.reports.CustomDrillDownNavigationNode) node).getPrimaryOwner();
			Object[] args = {node.getNodeName(), pOwner};
			// Deletion happens only after the user confirms. A failed delete is shown to the user and the
			// selection is not refreshed.
			if(GwtDialog.questionDialog(node.getServiceProvider(), MessageFormat.format(I18N.JI18N("Are you sure you want to delete report {0} owned by {1}?"), args)).equals(GwtDialog.YES_BUTTON)) {
				try {
					node.getServiceProvider().sendMessage("base/delete_report", node.getNodeData());
					// The selection is refreshed only after a successful delete request, so a
					// failed delete leaves the tree as it was.
					getSelectionManager().refreshSelection();
				} catch(Exception e1) {
					GwtDialog.exceptionDialog(node.getServiceProvider(), e1);
				}
			}
		}
	}

	public static class RenameReportAction extends BasicAction {

		public RenameReportAction() {
			super("Rename", null, new NamedMenuLocation("File", 10, 40), null, new MenuLocation(0, 1));
		}

		public void performAction(ActionEvent e) {
			ReportNavigationNode r = (ReportNavigationNode) getSelection();
			// Renaming is done by in-place editing; the edited text reaches the server through
			// setText and setTextHandler.
			r.startEditing();
		}
	}

	public static class ReportShareAction extends SelectedAction {
		public ReportShareAction() {
			super("Share", "i_tool_share_18", new NamedMenuLocation("File", 25, 10), new ToolBarLocation(110,20), new MenuLocation(2,1),false);
		}

		/**
		 * The selected state read after super.performAction decides the request: not selected
		 * removes every current owners value, and selected adds the id of the "all" group.
		 */
		public void performAction(ActionEvent e) {
			super.performAction(e);
			ReportNavigationNode node = (ReportNavigationNode) getSelection();

			try {
				GtObject oUpdate = new GtObject();
				// The update carries only the report's "id" meta attribute plus one Add or Remove
				// attribute, sent to "acm/update_owners".
				oUpdate.addMetaAttr(node.getNodeData().getMetaAttrList().getAttr("id"));
				GtAttr owners = node.getNodeData().getMetaAttrList().getAttr("owners");
				if(!getSelected()) {
					GtAttr remove = new GtAttr("Remove", 8);
					remove.addValueList(owners.getValueList());
					oUpdate.addAttr(remove);
				}else {
					GtObject gObj = new GtObject();
					GtAttr add = new GtAttr("Add", getAllGroup(node).getMetaAttrList().getSingleValueForAttr("id"));
					oUpdate.addAttr(add);
				}
				node.getServiceProvider().sendMessage("acm/update_owners", oUpdate);
				// The node's shared flag is flipped only after the update call returns without an
				// exception.
				if(node instanceof COM.ralvarex.gems.reports.CustomDrillDownNavigationNode)
					((CustomDrillDownNavigationNode) node).shared = !((CustomDrillDownNavigationNode) node).shared;
				else
					((CustomReportNavigationNode) node).shared = !((CustomReportNavigationNode) node).shared;
				getSelectionManager().refreshSelection();
			} catch(Exception e1) {
				// On failure the toggle goes back to its previous state, so it still matches the
				// unchanged shared flag.
				setSelected(!getSelected());
				GwtDialog.exceptionDialog(node.getServiceProvider(), e1);
			}
		}

	}
	/**
	 * Lazily filled Class cache for the action classes, used by getNodeActionClassesHandler and
	 * refreshActionStatesHandler.
	 */
	static Class reportSaveActionClass;
	static Class reportDeleteActionClass;
	static Class renameReportActionClass;
	static Class reportShareActionClass;

	public static class ReportSaveAction extends BasicAction {
		public ReportSaveAction() {
			super("Save", "i_tool_save_18", new NamedMenuLocation("File", 20, 10), new ToolBarLocation(110, 10), new MenuLocation(1, 0));
		}

		public ReportSaveAction(String name, String icon, NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation, MenuLocation popupMenuLocation) {
			super(name, icon, menuLocation, toolBarLocation, popupMenuLocation);
		}

		/**
		 * Builds one save request from the selected node and its panel, then either updates the
		 * report in place or, for Save As, creates a new report and selects it. The branch on node
		 * type and action type decides which identifying attributes go into the request.
		 */
		public void performAction(ActionEvent e) {
			ReportNavigationNode node = (ReportNavigationNode) getSelection();
			boolean custom = false;
			String reportName = null;

			try {
				GtObject saveNodeData = new GtObject();
				GtAttr report_type =
					new GtAttr(
							"report_type",
							node	.getNodeData()
									.getAttrList()
									.getSingleValueForAttr("object_type"));
				saveNodeData.addAttr(report_type);
				if(node instanceof CustomReportNavigationNode || node instanceof COM.ralvarex.gems.reports.CustomDrillDownNavigationNode) {
					custom = true;
					// Save As of a custom report names the parent node as "parent_id", so the copy
					// becomes a sibling of the current report.
					if(this instanceof ReportSaveAsAction) { /* the parent id is the one of the parent node */
						NavigationNode par = (NavigationNode) node.getParent();
						GtAttr parentAttr = new GtAttr("parent_id", par.getNodeData().getMetaAttrList().getSingleValueForAttr("id"));
						saveNodeData.addAttr(parentAttr);
					}else { /* the parent id and other data is the one of the node. it was a save instead of a SaveAs */
						// A plain save copies id, parent, object_type and primary_owner, so
						// "base/update_report" targets the same report and keeps its owner.
						GtAttr idAttr = new GtAttr("id", node.getNodeData().getMetaAttrList().getSingleValueForAttr("id"));
						saveNodeData.addMetaAttr(idAttr);
						GtAttr parentAttr = new GtAttr("parent", node.getNodeData().getMetaAttrList().getSingleValueForAttr("parent"));
						saveNodeData.addMetaAttr(parentAttr);
						GtAttr report_type1 =
							new GtAttr(
									"object_type",
									node	.getNodeData()
											.getAttrList()
											.getSingleValueForAttr("object_type"));
						saveNodeData.addAttr(report_type1);
						GtAttr primary_owner = new GtAttr("primary_owner",  node.getNodeData().getMetaAttrList().getSingleValueForAttr("primary_owner"));
						saveNodeData.addMetaAttr(primary_owner);
					}
				} else {
					// A non-custom report passes its own id as "parent_id", so the saved report is
					// created under it.
					GtAttr parent_id =
						new GtAttr(
							"parent_id",
							node	.getNodeData()
									.getMetaAttrList()
									.getSingleValueForAttr("id"));
					saveNodeData.addAttr(parent_id);
				}

				// parameters is cleared and instance reloaded from the panel before
				// getParameters(false, false) fills parameters again; the "parameter list" read
				// below comes from that fresh result.
				node.parameters = null;
				node.instance = node.getPanel().getObject();
				node.getParameters(false, false);
				GtAttrList configInfo = new GtAttrList();
				GtAttr parametersList = node.parameters.getAttr("parameter list");
				if (parametersList != null) {
					GtAttrList plAl = new GtAttrList();
					plAl.addAttr(parametersList);
					configInfo.addAttr(new GtAttr("configuration", new GtValue(plAl)));
				}
				/* SAVE the view attributes */
				GtAttrList viewAl = new GtAttrList();
				viewAl.addAttr(new GtAttr("view type", new GtValue(node.viewType)));
				// Chart type and the selected data columns are saved only for the "chart_view"
				// view type.
				if(node.viewType.equals("chart_view")) {
					GtAttrList cView = new GtAttrList();
					cView.addAttr(new GtAttr("chart type", new GtValue(node.chartType)));
					GtAttr currSel = node.getCurrentSelectedDataColumns(false);
					cView.addAttr(currSel);
					viewAl.addAttr(new GtAttr("chart view", new GtValue(cView)));
				}
				viewAl.addAttr(new GtAttr("viewer mode", new GtValue(node.viewMode)));
				viewAl.addAttr(new GtAttr("orientation", new GtValue(node.orientation)));
				configInfo.addAttr(new GtAttr("view", new GtValue(viewAl)));
				saveNodeData.addAttr(new GtAttr("configuration_info", new GtValue(configInfo)));

				// A null name ends the save without sending anything; the finally block still
				// clears parameters.
				if((reportName = getReportName(node)) == null)
					return;
				saveNodeData.addAttr(new GtAttr("report_name", new GtValue(reportName)));
				Debug.println(1, "SAVING REPORT " + saveNodeData);
				node.getServiceProvider().sendMessage(this instanceof ReportSaveAsAction ? "base/create_report" : "base/update_report", saveNodeData);
				getSelectionManager().refreshSelection();
				if(this instanceof ReportSaveAsAction) {
					Vector buildPath = node.getPath();
					// The new path replaces the last element for custom reports (a sibling) and
					// adds a new element for built-in reports (a child), matching the parent_id
					// choice made above.
					if(custom)
						buildPath.setElementAt(reportName, buildPath.size() - 1); // replace the last entry
					else
						buildPath.addElement(reportName);
					String[] path = new String[buildPath.size()];
					buildPath.copyInto(path);
					node.setSelection(null, null, path);
				}
			} catch (Exception e1) {
				GwtDialog.exceptionDialog(getServiceProvider(), e1);
			} finally {
				// Runs on success, on error and on early return, so no stale parameters stay on
				// the node.
				node.parameters = null;
			}
		}

		/**
		 * A plain save keeps the current "report_name" from the node data.
		 */
		public String getReportName(NavigationNode node) {
			return node	.getNodeData()
						.getAttrList()
						.getSingleValueForAttr("report_name")
						.getStringValue();

		}

	}

	public static class ReportSaveAsAction extends ReportSaveAction implements GtActionListener {

		private GwtDialog dialog;
		private String reportName = null;

		public ReportSaveAsAction() {
			super("Save As", null, new NamedMenuLocation("File", 20, 20), null, new MenuLocation(1, 1));
		}

		public boolean hasEllipsis() { return true; }

		/**
		 * Builds a dialog description with a comment label at row 0 and a single text field at row
		 * 1, then opens a modal OK/Cancel dialog with this object as its listener. The result is
		 * whatever gtActionPerformed last stored in reportName, and null after Cancel.
		 */
		public String getReportName(NavigationNode node) {
			GtObject meta = new GtObject();
			GtAttrList display = new GtAttrList();
			GtAttrList components = new GtAttrList();
			GtAttrList clist = new GtAttrList();
			GtAttrList comment = new GtAttrList();
			GtAttr attr;
			GtValueList vlInsets = new GtValueList();

			comment.addAttr(new GtAttr("xPos", new GtValue(0)));
			comment.addAttr(new GtAttr("yPos", new GtValue(0)));
			comment.addAttr(new GtAttr("ornament", new GtValue("Comment")));
			comment.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
			comment.addAttr(new GtAttr("text", new GtValue(I18N.JI18N("Please enter Report Name."))));
			attr = new GtAttr("insets");
			vlInsets.addValue(new GtValue(20));
			vlInsets.addValue(new GtValue(20));
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(150));
			attr.addValueList(vlInsets);
			comment.addAttr(attr);
			clist.addAttr(new GtAttr(I18N.JI18N("Comment"), new GtValue(comment)));

			GtAttrList name = new GtAttrList();
			name.addAttr(new GtAttr("xPos", new GtValue(0)));
			name.addAttr(new GtAttr("yPos", new GtValue(1)));
			name.addAttr(new GtAttr("control", new GtValue("SingleText")));
			attr = new GtAttr("insets");
			vlInsets = new GtValueList();
			vlInsets.addValue(new GtValue(10));
			vlInsets.addValue(new GtValue(20));
			vlInsets.addValue(new GtValue(20));
			vlInsets.addValue(new GtValue(20));
			attr.addValueList(vlInsets);
			name.addAttr(attr);
			clist.addAttr(new GtAttr(I18N.JI18N("Report Name"), new GtValue(name)));

			components.addAttr(new GtAttr("components", new GtValue(clist)));
			display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
			meta.addAttr(new GtAttr("display_desc", new GtValue(display)));
			// The component label "Report Name" goes through I18N here and again in
			// gtActionPerformed, so the value is looked up under the same translated key.
			dialog = new GwtDialog(null, I18N.JI18N("Save Report As"), true, null,GwtDialog.okcanButtons, GwtDialog.okcanButtons, GwtDialog.okcanModifiedButtons, GwtDialog.OK_BUTTON, this, meta, null);
			dialog.show();
			return reportName;
		}

		public void gtActionPerformed(GtActionEvent e) {
			// Cancel clears the name so the save is dropped; OK accepts only a trimmed, non-empty
			// name.
			if (e.getCommand().equals(GwtDialog.CANCEL_BUTTON)) {
				reportName = null;
				dialog.dispose();
			}else if(e.getCommand().equals(GwtDialog.OK_BUTTON)) {
				GtObject result = dialog.getObject(null);
				GtValue val = result.getAttrList().getSingleValueForAttr(I18N.JI18N("Report Name"));
				reportName = (val != null) ? val.getStringValue().trim() : null;
				if((reportName == null) || (reportName.length() == 0)) {
					// For an empty name the event is cancelled and an error is shown; the dialog
					// is not disposed, so the user can enter another name.
					e.cancelEvent();
					GwtDialog.exceptionDialog(getSelection().getServiceProvider(), new Exception(I18N.JI18N("Report name cannot be empty")));
				}else
					dialog.dispose();
			}
		}
	}

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, so a missing action class surfaces as
     * an unchecked error instead of a checked exception for the callers.
     */
    static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
