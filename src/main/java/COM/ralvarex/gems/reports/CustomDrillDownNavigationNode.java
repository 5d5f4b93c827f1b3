/*
 * A drill-down node for a custom report owned by a user. It never has children, is always
 * editable, and passes itself to static helpers on CustomReportNavigationNode for its preferences
 * key, action classes, enabled actions, renaming and action states. The shared flag set in the
 * constructor picks a distinct icon, and a non-null primary owner is added to the shown text and
 * the details title.
 */
package COM.ralvarex.gems.reports;

import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.util.I18N;

import java.text.MessageFormat;

public class CustomDrillDownNavigationNode extends DrillDownNavigationNode
{
	/**
	 * Worked out once in the constructor; it is not recomputed later, so the icon and action
	 * states keep using that value.
	 */
	boolean shared = false;

	private String primaryOwner = null;

	public CustomDrillDownNavigationNode() {
		super();
	}

	public CustomDrillDownNavigationNode(String value, GtObject nodeData, RootNavigationNode rootNode, ServiceProvider provider, String primaryOwner) throws Exception {
		super(value, nodeData, rootNode, provider);

		this.primaryOwner = primaryOwner;
		shared = CustomReportNavigationNode.getShared(this);
	}

	public boolean allowsChildren() {
		return false;
	}

	public boolean isEditable() {
		return true;
	}

	public String getClosedIcon() {
		// A shared report gets its own icon; otherwise the drill-down icon is used.
		return shared ? "i_tree_reportshdd_16" : super.getClosedIcon();
	}

	public String getDetailsTitle() {

		String title;
		Object[] arguments = new Object[2];
		arguments[0] = getNodeName();
		arguments[1] = getPrimaryOwner();

		String owner = getPrimaryOwner();
		// The owner part is left out of the title when no primary owner is set.
		if (owner != null)
			title = MessageFormat.format(I18N.JI18N("Report: {0}        Owner: {1}"), arguments);
		else
			title = MessageFormat.format(I18N.JI18N("Report: {0}"), arguments);
		return title;
	}

	public String getPreferencesKey() {

		String key = CustomReportNavigationNode.buildPreferencesKey(this);

		// The key ends with the view's title, so helper key "k" and title "Sales" give "k/Sales".
		String obj_name = getReportDefinition().getAttrList().getSingleValueForAttr("view").getAttrListValue().getSingleValueForAttr("title").getStringValue();

		return key + "/" + obj_name;

	}

	public String getPrimaryOwner() {
		return primaryOwner;
	}

	public String getText() {

		String nodeName = getNodeName();
		String primaryOwner = getPrimaryOwner();

		// A node with owner "owner1" shows as "Top Users (owner1)"; with no owner it shows only
		// the node name.
		if (primaryOwner == null)
			return nodeName;
		else
			return nodeName + " (" + primaryOwner + ")";
	}

	public Class[] getNodeActionClasses()

	{
		Class[] sclasses = super.getNodeActionClasses();
		return CustomReportNavigationNode.getNodeActionClassesHandler(sclasses);
	}

	public BasicAction[] nodeActionsToEnable() {

		BasicAction[] actions = super.nodeActionsToEnable();
		return CustomReportNavigationNode.nodeActionsToEnableHandler(actions, this);

	}

	public void setText(String value) {

		// The new name is stored and the details pane redrawn only when the helper returns true.
		if (CustomReportNavigationNode.setTextHandler(value, this)) {
			super.setText(value);
			refreshDetailsPane();
		}
	}

	public void refreshActionStates() {

		super.refreshActionStates();

		// The shared flag is passed along so the helper can adjust the action states after the
		// base class has set them.
		CustomReportNavigationNode.refreshActionStatesHandler(this, shared);
	}

}
