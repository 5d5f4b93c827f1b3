/*
 * Adds multi-level drill-down to a report navigation node. Report definitions are stacked in
 * `definitions` through `setDefinition`, and `currentLevel` selects the one in use. A click or
 * double-click on the report data table goes to `DrillDownGtAction`, which builds a constraint
 * list from the selected row and hands it to `changeLevel`. That method pushes the list onto
 * `drillConstraints`, moves one level deeper and refetches the data. `BackAction` pops the last
 * constraint the same way, and `getData` always queries with the full stack of constraints.
 */
package COM.ralvarex.gems.reports;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;

import java.awt.event.ActionEvent;
import java.util.Vector;

public class DrillDownNavigationNode extends ReportNavigationNode
// drilldown functionality on the table output
{
	/**
	 * Holds the superclass's detail GT actions with one `DrillDownGtAction` appended last. It is
	 * built once in the constructor and returned as is by `getDetailsGtActions`.
	 */
	BasicGtAction []	gtActions;

	/**
	 * Report definitions indexed by drill level. The first definition added is level 0.
	 */
	Vector				definitions;
	/**
	 * Its size follows `currentLevel`: `changeLevel` adds or removes one element as it moves the
	 * level up or down, and both resets clear the list and zero the level together.
	 */
	GtValueList			drillConstraints;	// cumulative list of drill down conditions to where clause
	int					currentLevel;

	public DrillDownNavigationNode()
	{
	}
	public DrillDownNavigationNode(String title, GtObject nodeData,
			RootNavigationNode rootNode, ServiceProvider sp)
	{
		super(title, nodeData, rootNode, sp);
		// here we add a new GtAction to handle drilldown
		BasicGtAction[] superActions = super.getDetailsGtActions();
		// The array is one slot longer so the drill-down action fits at the end. For example,
		// three superclass actions give four slots, with the drill-down action at index 3.
		gtActions = new BasicGtAction[superActions.length + 1];
		System.arraycopy(superActions,0, gtActions, 0, superActions.length);
		gtActions[superActions.length] = new DrillDownGtAction(this);
		definitions = new Vector();
		drillConstraints = new GtValueList();
		currentLevel = 0;
	}

	public String getClosedIcon()
	{
		String image;
		// Only the status "unlicensed" selects the unlicensed icon. Every other status gets the
		// drill-down icon.
		String reportStatus = getNodeData().getAttrList().getSingleValueForAttr("status").getStringValue();
	    if (reportStatus.equals("unlicensed"))
			image = "i_tree_reportunl_16";
		else
			image = "i_tree_reportdd_16";
		return image;
	}

	public String getPreferencesKey()
	{
		// add view title to key
		GtObject report = getReportDefinition();
		GtAttrList view = report.getAttrList().getSingleValueForAttr(
				"view").getAttrListValue();
		String obj_name = view.getSingleValueForAttr("title").getStringValue();
		// The key uses the view title of the current level's definition. For example, a superclass
		// key "K" and a view title "Sales" give "K/Sales".
		return super.getPreferencesKey() + "/" + obj_name;
	}

	public BasicGtAction[] getDetailsGtActions()
	{
		return gtActions;
	}

	/**
	 * Loaded on first use by the two methods below through `loadClass`, then reused.
	 */
	static Class backActionClass;

	public BasicAction []detailsActionsToEnable()
	{
		BasicAction [] actions = super.detailsActionsToEnable();
		// A Back action is added only when drilled below level 0, away from the Configure tab and
		// outside document view.
		if (actions == null || currentLevel == 0 || currentTab.equals("Configure") ||
			viewMode.equals("document view"))
		{
			return actions; 	// we dont need to add a backaction
		}
		BasicAction [] ba = new BasicAction[actions.length + 1];
		System.arraycopy(actions,0,ba,0,actions.length);
		ba[actions.length] = getRootNode().getDetailsActionForNode(getClass(),
			(backActionClass != null ? backActionClass :
				(backActionClass = loadClass("COM.ralvarex.gems.reports.DrillDownNavigationNode$BackAction"))));
        return ba;
	}

	public void setDefinition(GtObject report)
	{
		// The definition is passed to `convertObject` before it is stored. The order of
		// `setDefinition` calls fixes the levels.
		COM.ralvarex.util.Rebrand.convertObject(report, null);
		definitions.addElement(report);
	}

	public GtObject getReportDefinition()
	{
		// Returns null when no definition exists for the current level. With two definitions,
		// levels 0 and 1 return one and level 2 returns null.
		if (definitions.size() >= currentLevel + 1)
			return (GtObject) definitions.elementAt(currentLevel);
		return null;
	}

	public Class[] getDetailsActionClasses()
	{
		Class [] cl = super.getDetailsActionClasses();
		// The Back action class is listed whatever the level. `detailsActionsToEnable` decides
		// when the action is offered.
		Class [] newcl = new Class[cl.length + 1];
		System.arraycopy(cl,0,newcl,0,cl.length);
		newcl[cl.length] = (backActionClass != null ? backActionClass :
				(backActionClass = loadClass("COM.ralvarex.gems.reports.DrillDownNavigationNode$BackAction")));
		return newcl;
	}

	public void clearNodesData()
	{
		// Without a panel, the level and constraints stay as they are.
		if (getPanel() == null) return;
		setDefaultViews();
		currentLevel = 0;
		drillConstraints.removeAllElements();
		super.clearNodesData();
	}

	public void hasBeenModified(boolean newModifiedState, Object reason)
	{
		super.hasBeenModified(newModifiedState, reason);
		// Only a change to the modified state resets drilling. Passing false leaves the level and
		// constraints untouched.
		if (newModifiedState)
		{
			currentLevel = 0;
			drillConstraints.removeAllElements();
		}
	}

	public void getData() throws Exception
	{
		// At level 0 the list is empty, so null is passed in place of an empty list.
		getData(drillConstraints.size() == 0 ? null : drillConstraints);
	}

	/**
	 * For a function column, adds the full description of each argument whose field type is
	 * "column" or absent, and collects that argument's table name into `tables` without
	 * duplicates.
	 */
	private void handleFunction(GtAttrList column,GtValueList sqlcol, GtValueList viewcol,
			GtAttr columns,GtValueList tables)
	{
		GtValueList argsList = column.getValueListForAttr("function args");
			if (argsList != null)
			{
				for (int j = 0; j < argsList.size(); j++)
				{
					GtAttrList aal = argsList.valueAt(j).getAttrListValue();
					String ft = aal.getSingleValueForAttr("field type").getStringValue();
					if (ft == null || ft.equals("column"))
					{
						String cn = aal.getSingleValueForAttr("column alias").getStringValue();
						if (cn != null)
						{
							GtAttrList cal = ReportViewer.getCompleteColumnDescription(cn,
								sqlcol,
								viewcol);
							columns.addValue(new GtValue(cal));
							GtValue cv = cal.getSingleValueForAttr("table name");
							if (cv != null && ! tables.contains(cv))
								tables.addValue(cv.makeCopy());
						}
					}
				}
			}
	}

	/**
	 * Copies the value of each where-arg alias from `values` into a new list, appends that list to
	 * the attribute named `colalias` in `where`, and records each alias's column and table. The
	 * caller passes the selected row as `values` and its drill values as `where`.
	 */
	private void handleWhereClause(String colalias, GtAttrList col, GtAttrList values, GtValueList sqlcol, GtValueList viewcol,
			GtAttrList where, GtAttr columns,GtValueList tables)
	{
		GtValueList whereArgs = col.getValueListForAttr("where args");
			if (whereArgs != null)
			{
				GtAttr cond = where.getAttr(colalias);
				GtValueList cvl = new GtValueList();
				for (int i = 0; i < whereArgs.size(); i++)
				{
					String argalias = whereArgs.valueAt(i).getStringValue();
					if (argalias != null)
					{
						GtValue ca = values.getSingleValueForAttr(argalias);
						if (ca != null)
							cvl.addValue(ca.makeCopy());
						GtAttrList cal = ReportViewer.getCompleteColumnDescription(argalias,
								sqlcol,viewcol);
						columns.addValue(new GtValue(cal));
						GtValue cv = cal.getSingleValueForAttr("table name");
						if (cv != null && ! tables.contains(cv))
							tables.addValue(cv.makeCopy());
					}
				}
				cond.addValueList(cvl);
			}
	}

	public static class DrillDownGtAction extends BasicGtAction
	{
		private final DrillDownNavigationNode node;
		public DrillDownGtAction(DrillDownNavigationNode node)
		{
			super(null, ReportNavigationNode.REPORT_DATA);
			this.node = node;
		}

		public void gtActionPerformed(GtActionEvent e)
		{
			GtAttrList selection = null;
			// A click carries the clicked row object. A double-click reads the first row of the
			// panel's report data. Any other command is ignored.
			if (e.getCommand().equals("click"))
			{
				// single row
				GtObject newSel = (GtObject)e.getData();
				selection = newSel.getAttrList();
			}
			else if (e.getCommand().equals("doubleClick"))
			{
				GtAttr data = getPanel().getAttr(REPORT_DATA, true);
				selection = data.getValueList().valueAt(0).getAttrListValue();
			}
			else
				return;
			// Drilling stops at the last defined level. With three definitions, a drill can start
			// only from level 0 or 1.
			if (node.currentLevel + 1 >= node.definitions.size() ||
					selection == null)
				return;	// no more drilldowns defined or nothing selected
			GtAttrList sql = node.getReportDefinition().getAttrList().getSingleValueForAttr(
					"sql").getAttrListValue();
			GtValueList sqlCols = sql.getValueListForAttr("columns");
			GtAttrList view = node.getReportDefinition().getAttrList().getSingleValueForAttr(
							"view").getAttrListValue();
			GtValueList viewCols = view.getValueListForAttr("columns");
			// get list of columns we drill down on, not constrains to result rows
			GtValueList dcols = node.getReportDefinition().getAttrList().getValueListForAttr(
					"drill column alias");
			GtAttrList values = new GtAttrList();	// these are drill down values for each column
			GtAttrList newLevel = new GtAttrList();
			GtAttrList where = new GtAttrList();
			GtAttr columns = new GtAttr("columns", 9);
			GtAttr tables = new GtAttr("tables", 6);
			GtValueList tablesv = new GtValueList();
			for (int ix = 0; ix < dcols.size(); ix++)
			{
				String colalias = null;
				GtAttrList colAttrList = null;
				GtValue cv = dcols.valueAt(ix);
				GtValueList extWhere = null;
				int valueType = cv.getType();
				// Type 9 entries are read as attribute lists that hold the alias and an optional
				// extra where list. Other entries are read as the alias string.
				if (valueType == 9)
				{
					colAttrList = cv.getAttrListValue();
					GtValue colAliasSV = colAttrList.getSingleValueForAttr("column alias");
					colalias = colAliasSV.getStringValue();
					extWhere = colAttrList.getValueListForAttr("where");
				}
				else
				{
					colalias = cv.getStringValue();
				}
				// A column missing from the row still gets an attribute, so every drill column
				// appears in `values`.
				GtValue val = selection.getSingleValueForAttr(colalias);
				if (val != null)
				{
					GtValue tv = val.makeCopy();
					values.addAttr(new GtAttr(colalias, tv));
				}
				else
				{
					// check for null. Typically null attributes will not be sent over
					// the wire and will return null when queried.  So, create a new
					// attr with the proper name, but with NULL type.  This will make
					// the 'new level' work properly.
					values.addAttr(new GtAttr(colalias, 6));
				}
				GtAttrList colToAdd = ReportViewer.getCompleteColumnDescription(colalias,sqlCols,viewCols);
				columns.addValue(new GtValue(colToAdd));
				GtValue t = colToAdd.getSingleValueForAttr("table name");
				// Table names are collected once each, as copies.
				if (t != null && ! tablesv.contains(t))
					tablesv.addValue(t.makeCopy());
				GtValue ft = colToAdd.getSingleValueForAttr("field type");
				// Function columns pull in their argument columns. Plain columns that have an
				// extra where list also get where-arg values and a where attribute.
				if (ft.getStringValue().equals("function"))
				{
					node.handleFunction(colToAdd, sqlCols, viewCols,columns,tablesv);
				}
				else	// column
				{
					if (extWhere != null)
					{
						node.handleWhereClause(colalias,colAttrList, selection, sqlCols, viewCols,
								values,columns,tablesv);
						GtAttr ca = new GtAttr(colalias);
						ca.addValueList(extWhere);
						where.addAttr(ca);
					}
				}
			}
			// The new level bundles drill values, where conditions, column descriptions and tables
			// into one attribute list for `changeLevel`.
			newLevel.addAttr(new GtAttr("drilldown", new GtValue(values)));
			newLevel.addAttr(new GtAttr("where", new GtValue(where)));
			newLevel.addAttr(columns);
			tables.addValueList(tablesv);
			newLevel.addAttr(tables);
			node.changeLevel(newLevel);
		}
	}

	/**
	 * A non-null argument pushes a level and a null argument pops one. Callers must not pop at
	 * level 0, which `BackAction` checks.
	 */
	public void changeLevel(GtAttrList drillValue)
	{
		if (drillValue != null)
		{
			currentLevel++;
			drillConstraints.addValue(new GtValue(drillValue));
		}
		else
		{
			currentLevel--;
			drillConstraints.removeElementAt(drillConstraints.size() - 1);
		}
		// `gotData` is cleared before data is fetched again under the changed constraints.
		gotData = false;
		try {
			getData();
		} catch (Exception e) {
			// Catch any exception thrown by getData()
			GwtDialog.exceptionDialog(getServiceProvider(), e);
		}
		// Runs after every level change so the Back action appears or disappears according to
		// `detailsActionsToEnable`.
		enableRelevantDetailsActions();
	}

	void getMetaFromViewer(boolean colDefs)
	{
		// The viewer receives the current level's definition together with the cumulative drill
		// constraints.
		viewer.updateMeta(getReportDefinition(),getSettings(colDefs), parameters,
			drillConstraints, meta);
	}

	public static class BackAction extends BasicAction
	{
		public BackAction()
		{
			super("Back", "i_tool_back_18", new NamedMenuLocation("Task", 10L, 10L),
				  new ToolBarLocation(120L, 10L), new MenuLocation(0L, 0L));
		}

		public void performAction(ActionEvent e)
		{
			DrillDownNavigationNode node = (DrillDownNavigationNode)getSelection();
			// At level 0 there is no constraint to pop.
			if (node.currentLevel <= 0) return; 	// cannot go back any more
			node.changeLevel(null);
		}
	}

	/**
	 * Turns the checked `ClassNotFoundException` into an unchecked error, so the lookup can sit
	 * inside the caching expressions above without a try block.
	 */
	static Class loadClass(String name)
	{
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException nocls) {
			throw new NoClassDefFoundError(nocls.getMessage());
		}
	}
}
