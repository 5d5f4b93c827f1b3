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
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

/**
* ReportDataRetentionAction.java
*
* This class allows the user to set the expiration periods of the
* report data retention policies.
*
*/

public class ReportDataRetentionAction extends BasicAction
	implements GtActionListener
{
	/**
	 * Dialog action that shows every retention policy and, on OK, saves each policy and then
	 * starts the report data purge.
	 */
	private final static String PERIOD_STR = "Period";
	private final static String NUMBER_PERIODS_STR = "Number of Periods";

	private GwtDialog dialog;
	private NavigationNode node;


	public ReportDataRetentionAction()
	{
		super(I18N.JI18N("Data Retention"), null,
			new NamedMenuLocation("Task", 5L, 10L),
			null,
			new MenuLocation(3L, 1L));
	}
	
	public boolean hasEllipsis()
	{
		return true;
	}

	// Condenses the policy list into one object with an attribute per policy name.
	// Each such attribute consists of only the id (taken from the metas), period
	// and num_periods attributes.
	private GtObject convertPolicyListToObject(GtObjectList policyList)
	{
		GtObject policy = new GtObject();

		for (int i = 0; i < policyList.size(); i++)
		{
			GtAttrList metas = ((GtObject)(policyList.objectAt(i))).getMetaAttrList();
			GtAttrList attrs = ((GtObject)(policyList.objectAt(i))).getAttrList();

			String name = attrs.getSingleValueForAttr("name").getStringValue();
			GtAttrList newAl = new GtAttrList();
			// The id is taken from the metas so that OK can send it back as a meta attribute.
			newAl.addAttr(metas.getAttr("id"));
			newAl.addAttr(attrs.getAttr("period"));
			newAl.addAttr(attrs.getAttr("num_periods"));
			// The attribute name is the policy name, and the dialog component names below are
			// built from it.
			policy.addAttr(new GtAttr(name, new GtValue(newAl)));
		}	

		return policy;	
	}

	// Returns the dialog meta description for the passed policy list,
	// or null if the list is null or empty.
	private GtObject generateDialogMeta(GtObjectList policyList)
	{
		if (policyList == null || policyList.size() == 0) return null;

		GtAttrList componentList = new GtAttrList();

		// Generate comment
		GtAttr commentInsets = new GtAttr("insets");
		GtValueList vlInsets = new GtValueList();
		vlInsets.addValue(new GtValue(10));
		vlInsets.addValue(new GtValue(10));
		vlInsets.addValue(new GtValue(10));
		vlInsets.addValue(new GtValue(10));
		commentInsets.addValueList(vlInsets);

		GtAttr componentInsets = new GtAttr("insets");
		vlInsets = new GtValueList();
		vlInsets.addValue(new GtValue(5));
		vlInsets.addValue(new GtValue(5));
		vlInsets.addValue(new GtValue(10));
		vlInsets.addValue(new GtValue(5));
		componentInsets.addValueList(vlInsets);

		GtAttrList comment = new GtAttrList();
		String label = "Comment";
		comment.addAttr(new GtAttr("xPos", new GtValue(0)));
		comment.addAttr(new GtAttr("yPos", new GtValue(0)));
		comment.addAttr(new GtAttr("ornament", new GtValue("Comment")));
		comment.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
		comment.addAttr(new GtAttr("text", new GtValue("Set an expiration period on collected completion and save set data:")));
		// The comment occupies row 0, which is why the policy groups start at row 1.
		comment.addAttr(commentInsets);		
		componentList.addAttr(new GtAttr(label, new GtValue(comment)));
		
		// Iterate over list of complex attributes
		for (int i = 0; i < policyList.size(); i++)
		{
			GtAttrList al = ((GtObject)(policyList.objectAt(i))).getAttrList();

			String policyName = al.getSingleValueForAttr("name").getStringValue();

			// Create sub list of components
			GtAttrList subcomponentList = new GtAttrList();
			// Generate num_periods attribute
			GtAttrList numberPeriods = new GtAttrList();
			numberPeriods.addAttr(new GtAttr("display_name", new GtValue(NUMBER_PERIODS_STR)));
			numberPeriods.addAttr(new GtAttr("xPos", new GtValue(0)));
			numberPeriods.addAttr(new GtAttr("yPos", new GtValue(0)));
			numberPeriods.addAttr(new GtAttr("type", new GtValue("int")));
			numberPeriods.addAttr(new GtAttr("control", new GtValue("Integer")));
			// Accepted number of periods is 1 to 999.
			numberPeriods.addAttr(new GtAttr("range_min", new GtValue(1)));
			numberPeriods.addAttr(new GtAttr("range_max", new GtValue(999)));

			// Names take the form policy name, a dot, then the field. For example, "Daily" gives
			// "Daily.num_periods", matching the instance object built from the same list.
			String componentName = new StringBuffer().append(policyName).append('.').append("num_periods").toString();
			subcomponentList.addAttr(new GtAttr(componentName, new GtValue(numberPeriods)));
			// Generate period attribute
			GtAttrList period = new GtAttrList();
			period.addAttr(new GtAttr("display_name", new GtValue(PERIOD_STR)));
			period.addAttr(new GtAttr("xPos", new GtValue(0)));
			period.addAttr(new GtAttr("yPos", new GtValue(1)));
			period.addAttr(new GtAttr("control", new GtValue("ComboBox")));
			GtAttr domain = new GtAttr("domain");
			GtValueList vl = new GtValueList();
			vl.addValue(new GtValue("Year"));
			vl.addValue(new GtValue("Month"));
			vl.addValue(new GtValue("Week"));
			vl.addValue(new GtValue("Day"));
			domain.addValueList(vl);
			period.addAttr(domain);
			
			componentName = new StringBuffer().append(policyName).append('.').append("period").toString();
			subcomponentList.addAttr(new GtAttr(componentName, new GtValue(period)));

			// Generate the policy meta collection
			GtAttrList policy = new GtAttrList();
			
			policy.addAttr(new GtAttr("display_name", new GtValue(policyName)));
			policy.addAttr(new GtAttr("xPos", new GtValue(0)));
			// Rows follow list order, so sorting must happen before this meta is built.
			policy.addAttr(new GtAttr("yPos", new GtValue(i + 1)));
			policy.addAttr(new GtAttr("label_type", new GtValue("group_box")));
			// The same insets attribute is added to every policy group.
			policy.addAttr(componentInsets);
			policy.addAttr(new GtAttr("components", new GtValue(subcomponentList)));

			componentList.addAttr(new GtAttr(policyName, new GtValue(policy)));
		}
		// Generate the meta object
		GtAttrList components = new GtAttrList();
		components.addAttr(new GtAttr("components", new GtValue(componentList)));

		GtAttrList display = new GtAttrList();
		display.addAttr(new GtAttr("attribute_display", new GtValue(components)));

		GtObject meta = new GtObject();
		meta.addAttr(new GtAttr("display_desc", new GtValue(display)));

		return meta;
	}

	// Requests policy list from server.
	// Creates a dialog with one group of fields per policy.
	public void performAction(ActionEvent e)
	{
		// The node is kept in a field because gtActionPerformed needs it after the dialog closes.
		node = getSelection();
		if (node == null) return;
		
		GtObjectList policyList = null;

		try
		{
			GtObject query = new GtObject();
			policyList =
				node.getServiceProvider().sendMessage("base/get_retention_policy",
					query, "retention_policy");
		}
		catch (Exception ae)
		{
			// After a failed request, policyList stays null and the next check returns without
			// opening a dialog.
			GwtDialog.exceptionDialog(node.getServiceProvider(), ae);
		}

		if (policyList == null || policyList.size() <= 0) return;
	
		// Sort policy list in alphabatical order based on policy name.
		sortPolicyList(policyList);
		
		// Convert a list of policy objects into one consolidated object.
		GtObject instance = convertPolicyListToObject(policyList);
		
		// Generate the meta description for policy list.
		GtObject meta = generateDialogMeta(policyList);

		dialog = new GwtDialog(node.getServiceProvider(),
			I18N.JI18N("Data Retention"),
			false,
			null,
			GwtDialog.okrstcanButtons,
			null,
			GwtDialog.okrstcanModifiedButtons,
			GwtDialog.OK_BUTTON,
			this,
			meta,
			instance);
	
		dialog.show();
	}

	// Sort the list in place in alphabatical order based on policy names.
	private void sortPolicyList(GtObjectList policyList)
	{
		if (policyList == null) return;

		// In-place exchange sort. Names are read again on each comparison because a swap moves a
		// different policy into position i. compareTo is case-sensitive, so "b" and "A" end up as
		// "A", "b".
		for (int i = 0; i < (policyList.size() - 1); i++)
		{
			for (int j = i + 1; j < policyList.size(); j++)
			{
				GtAttrList al = ((GtObject)(policyList.objectAt(i))).getAttrList();
				String name = al.getSingleValueForAttr("name").getStringValue();
				al = ((GtObject)(policyList.objectAt(j))).getAttrList();
				String name1 = al.getSingleValueForAttr("name").getStringValue();
				if (name.compareTo(name1) > 0)
				{
					GtObject obj = (GtObject) (policyList.objectAt(i));
					policyList.setElementAt(((GtObject)(policyList.objectAt(j))), i);
					policyList.setElementAt(obj, j);
				}
			}
		}
	}

	// This method will be called for both 'Ok' and 'Cancel' buttons.
	// The policy takes into account only changes made by 'Ok' button.
	public void gtActionPerformed(GtActionEvent e)
	{
		if (e.getCommand().equals(GwtDialog.CANCEL_BUTTON))
		{
			dialog.dispose();
		}
		else if (e.getCommand().equals(GwtDialog.OK_BUTTON))
		{
			try
			{
				// If the panel returns no object, the dialog closes without sending anything.
				GtObject policy = dialog.getPanel().getObject(null, false);
				if (policy != null)
				{
					GtAttrList attributeList = policy.getAttrList();
					for (int i = 0; i < attributeList.size(); i++)
					{
						GtAttr attr = (GtAttr) attributeList.elementAt(i);
						// Each attribute is one policy, and its first value holds the id, period
						// and num_periods.
						GtAttrList policyAl = attr.getValueList().valueAt(0).getAttrListValue();
						GtObject newPolicy = new GtObject();
						newPolicy.addMetaAttr(policyAl.getAttr("id"));
						newPolicy.addAttr(policyAl.getAttr("period"));
						newPolicy.addAttr(policyAl.getAttr("num_periods"));
						// Now, save the policy.
						node.getServiceProvider().sendMessage("psm/modify", newPolicy);						
					}
					// Start purging report data.
					GtObject request = new GtObject();
					request.addMetaAttr(new GtAttr("start", new GtValue(true)));
					// The purge starts once, only after every policy has been sent.
					node.getServiceProvider().sendMessage("base/control_purge_report_data", request);			
				}
				dialog.dispose();
			}
			catch (Exception ae)
			{
				// The event is cancelled and dispose is skipped, so the dialog stays open.
				// Policies sent before the failure remain modified.
				e.cancelEvent();
				GwtDialog.exceptionDialog(node.getServiceProvider(), ae);
			}
		}
	}	
}
