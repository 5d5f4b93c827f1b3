package COM.ralvarex.networker.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GroupAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.CalendarGtAttrDisplay;
import COM.ralvarex.gwt.gtpanel.components.ComboBoxGtAttrDisplay;
import COM.ralvarex.networker.NetWorkerResourceNode;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ConfigNWScheduleNode extends NetWorkerResourceNode {
    
    static final String GTV_ICON_FULL = "i_cont_full_16";
    static final String GTV_ICON_INCR = "i_cont_incr_16";
    static final String GTV_ICON_LEVEL_1 = "i_cont_lvl1_16";
    static final String GTV_ICON_LEVEL_2 = "i_cont_lvl2_16";
    static final String GTV_ICON_LEVEL_3 = "i_cont_lvl3_16";
    static final String GTV_ICON_LEVEL_4 = "i_cont_lvl4_16";
    static final String GTV_ICON_LEVEL_5 = "i_cont_lvl5_16";
    static final String GTV_ICON_LEVEL_6 = "i_cont_lvl6_16";
    static final String GTV_ICON_LEVEL_7 = "i_cont_lvl7_16";
    static final String GTV_ICON_LEVEL_8 = "i_cont_lvl8_16";
    static final String GTV_ICON_LEVEL_9 = "i_cont_lvl9_16";
    static final String GTV_ICON_CONSOLIDATE = "i_cont_consol_16";
    
    static String[] levels;
    private BasicAction[] calendarActions;
    private GroupAction actionSetLevel;
    private GroupAction actionOverride;
    private Calendar calendarDate;
    private Calendar workDate;
    private String period;
    private int selectedDay;
    private int year;
    private int month;
    private int firstDay;
    private String emptyString = new String();
    /**
     * Holds one level token per day. In week mode only the first 7 slots are used, in month mode
     * all 31.
     */
    private String[] actions = new String[31];
    private Hashtable overrides = new Hashtable();
    private GtValueList yearOverrides;
    private GtValueList overrideList;
    private GtAttr calendarAttribute;
    static String[] editorButtons;
    
    static {
	// The display names are shown as menu entries by both SetLevelAction and OverrideLevelAction.
	// displayToLevel and levelToDisplay must stay in step with the named entries.
	levels = new String[13];
	levels[0] = "Full";
	levels[1] = "Incremental";
	levels[2] = "1";
	levels[3] = "2";
	levels[4] = "3";
	levels[5] = "4";
	levels[6] = "5";
	levels[7] = "6";
	levels[8] = "7";
	levels[9] = "8";
	levels[10] = "9";
	levels[11] = "Skip";
	levels[12] = "Consolidate";

	editorButtons = new String[4];
	editorButtons[0] = GwtDialog.OK_BUTTON;
	editorButtons[1] = GwtDialog.RESET_BUTTON;
	editorButtons[2] = GwtDialog.CANCEL_BUTTON;
	editorButtons[3] = GwtDialog.HELP_BUTTON;
    }

    public ConfigNWScheduleNode() {
        super();
    }

    public ConfigNWScheduleNode(String name, RootNavigationNode root, ServiceProvider prov) {
        super(name, "NSR schedule", "Schedules", "i_tree_schedule_16", "nw_config_schedules.gstchat", root, prov);
    }

    public BasicAction[] detailsActionsToEnable() {
        BasicAction acts[] = new BasicAction[2];
        acts[0] = getRootNode().getDetailsActionForNode(getClass(), ConfigNWScheduleNode.ShowAsCalendarAction.class);
        acts[1] = getNewResourceAction();
        return acts;
    }

    /**
     * Convert a display result string to the corresponding calendar level
     */
    private String displayToLevel(String display) {
        String res = display;
        // Numeric levels "1" to "9" pass through unchanged. Only the four named levels are
        // translated to their server spelling.
        if (res.equals("Incremental")) {
            res = "incr";
        } else if (res.equals("Full")) {
            res = "full";
        } else if (res.equals("Consolidate")) {
            res = "consolidate";
        } else if (res.equals("Skip")) {
            res = "skip";
        }
        return res;
    }

    /**
     * Build the action string to pass to the server from the levels of the
     * days in the current period.
     */
    private String getActionString() {
        StringBuffer buf = new StringBuffer();
        int days = period.equals("Week")
              ? 7
              : 31;
        for (int i = 0; i < days; i++) {
            buf.append(actions[i]);
            buf.append(' ');
            // A month string has 31 space-separated tokens with a newline after every 7th. The
            // final character, always a space, is trimmed below. A week of full then six incr
            // becomes "full incr incr incr incr incr incr".
            if ((days == 31) && (((i + 1) % 7) == 0)) {
                buf.append("\n");
            }
        }
        buf.setLength(buf.length() - 1);
        return buf.toString();
    }

    /**
     * Returns the set of details actions that apply.
     */
    public Class[] getDetailsActionClasses() {
        Class[] parent = super.getDetailsActionClasses();
        Class[] classes = new Class[parent.length + 1];
        System.arraycopy(parent, 0, classes, 0, parent.length);
        classes[parent.length] = ConfigNWScheduleNode.ShowAsCalendarAction.class;
        return classes;
    }

    /**
     * Get the calendar level for a particular calendar day.  The day must already
     * be translated into the position in the display calendar.
     */
    private String getLevel(int day) {
        if (period.equals("Week")) {
            // In week mode only actions[0..6] are used, indexed by weekday with Sunday as 0.
            // firstDay shifts the day of the month onto that index: for a month starting on a
            // Wednesday, firstDay is 3, so day 1 maps to index 3 and day 5 maps to (4 + 3) % 7 =
            // 0.
            return actions[(day - 1 + firstDay) % 7];
        } else {
            return actions[day - 1];
        }
    }

    /**
     * Convert a calendar level string to the name of the image that should be
     * displayed on the calendar.
     */
    private String getLevelImageName(String level) {
        String result;
        if (level.equals("incr")) {
            result = GTV_ICON_INCR;
        } else if (level.equals("full")) {
            result = GTV_ICON_FULL;
        } else if (level.equals("consolidate")) {
            result = GTV_ICON_CONSOLIDATE;
        } else if (level.equals("1")) {
            result = GTV_ICON_LEVEL_1;
        } else if (level.equals("2")) {
            result = GTV_ICON_LEVEL_2;
        } else if (level.equals("3")) {
            result = GTV_ICON_LEVEL_3;
        } else if (level.equals("4")) {
            result = GTV_ICON_LEVEL_4;
        } else if (level.equals("5")) {
            result = GTV_ICON_LEVEL_5;
        } else if (level.equals("6")) {
            result = GTV_ICON_LEVEL_6;
        } else if (level.equals("7")) {
            result = GTV_ICON_LEVEL_7;
        } else if (level.equals("8")) {
            result = GTV_ICON_LEVEL_8;
        } else if (level.equals("9")) {
            result = GTV_ICON_LEVEL_9;
        } else if (level.equals("skip")) {
            result = emptyString;
        } else {
            // No image for this status
            result = emptyString;
        }
        return result;
    }

    /**
     * Set up optional instance attributes for the next instance command.
     * Include the "Show as Calendar" attribute if selected.
     * @param cmd  the command
     * @return  the attribute list
     */
    protected GtAttrList getOptionalAttributes(int cmd) {
        // If not showing "Show as calendar" there are no optional attributes used
        GtAttrList optAttrs = null;
        // The command number 3 matches the one getResourceEditorMetaAndInstance passes to
        // retreiveResourceMeta. The attribute is only requested while Show as Calendar is
        // selected.
        if ((cmd == 3) && ((SelectedAction)getRootNode().getDetailsActionForNode(getClass(), ConfigNWScheduleNode.ShowAsCalendarAction.class)).getSelected()) {
            optAttrs = new GtAttrList();
            // Merely sending the attribute indicates we want the calendar instance
            optAttrs.addAttr(new GtAttr("calendar", new GtValue(true)));
        }
        return (optAttrs);
    }

    /**
     * Get the override level for a calendar day. The day must be translated
     * into the position in the current display calendar.
     */
    private String getOverrideLevel(int dayOfYear) {
        GtValue val = (GtValue)overrides.get(new Integer(dayOfYear));
        if (val != null) {
            val = val.getAttrListValue().getSingleValueForAttr("action");
            return val.getStringValue();
        } else {
            return null;
        }
    }

    /**
     * Get the buttons allowed for the resource editor.
     */
    public String[] getResourceEditorButtons() {
        SelectedAction act = (SelectedAction)getRootNode().getDetailsActionForNode(getClass(), ConfigNWScheduleNode.ShowAsCalendarAction.class);
        if (act.getSelected() == true) {
            return editorButtons;
        }
        return super.getResourceEditorButtons();
    }

    /**
     * Returns the array of actions for the resource editor.
     */
    public BasicAction[] getResourceEditorActions() {
        SelectedAction act = (SelectedAction)getRootNode().getDetailsActionForNode(getClass(), ConfigNWScheduleNode.ShowAsCalendarAction.class);
        if (act.getSelected() == true) {
            if (calendarActions == null) {
                actionSetLevel = new SetLevelAction(this);
                actionOverride = new OverrideLevelAction(this);
                calendarActions = new BasicAction[3];
                calendarActions[0] = actionSetLevel;
                calendarActions[1] = actionOverride;
                calendarActions[2] = new ClearOverrideAction(this);
            }
            return calendarActions;
        }
        return null;
    }

    /**
     * Returns the meta object for the resource editor and provides the
     * instance to use.
     * @param cmd  the operation requested (create_resource, copy_resource,
     *    info_resource, modify_resource)
     * @param instVector a place in the first element of which we will provide
     *    the instance to use.
     * @return  the meta object or null
     */
    public GtObject getResourceEditorMetaAndInstance(String cmd, Vector instVector) throws Exception {
        SelectedAction act = (SelectedAction)getRootNode().getDetailsActionForNode(getClass(), ConfigNWScheduleNode.ShowAsCalendarAction.class);
        // Creating a resource skips the calendar path, since there is no existing instance to
        // load.
        if (act.getSelected() == true && !cmd.equals("create_resource")) {
            GtObject inst = getResourceInstanceObject(getResourceType(), getShowList());
            if (inst != null) {
                instVector.addElement(inst);
            }
            return retreiveResourceMeta(false, getResourceType(), 3, null);
        } else {
            return super.getResourceEditorMetaAndInstance(cmd, instVector);
        }
    }

    /**
     * Specify whether the meta from a basic info request may be used for a
     * copy resource command.  If we're using the calendar we need full arguments.
     */
    public boolean isCopyMetaCompliant() {
        // With the calendar shown, a copy needs the full meta rather than the one from a basic
        // info request.
        return !((SelectedAction)getRootNode().getDetailsActionForNode(getClass(), ConfigNWScheduleNode.ShowAsCalendarAction.class)).getSelected();
    }

    /**
     * Convert a calendar level string to the display result string
     */
    private String levelToDisplay(String level) {
        String res = level;
        // A null level is returned as null, which processEvent uses to detect that a day has no
        // override.
        if (level != null) {
            if (level.equals("incr")) {
                res = "Incremental";
            } else if (level.equals("full")) {
                res = "Full";
            } else if (level.equals("consolidate")) {
                res = "Consolidate";
            } else if (level.equals("skip")) {
                res = "Skip";
            }
        }
        return res;
    }

    /**
     * Called when one of the calendar settings is changed
     */
    private void notifyDataChange() {
        getResourceEditorDialog().hasBeenModified(true, "calendar");
    }

    /**
     * Display the help for the editor, using the calendar help when the
     * calendar is shown.
     */
    protected void popupHelpDialog(Object source) {
        SelectedAction act = (SelectedAction)getRootNode().getDetailsActionForNode(getClass(), ConfigNWScheduleNode.ShowAsCalendarAction.class);
        if (act.getSelected() == false) {
            super.popupHelpDialog(source);
        } else {
            getServiceProvider().showHelpID("Schedule_Calendar.html");
        }
    }

    /**
     * Process resource editor events.
     * Primarily for the calendar and week control actions.
     */
    protected void processEvent(GtActionEvent evt) {
        SelectedAction act = (SelectedAction)getRootNode().getDetailsActionForNode(getClass(), ConfigNWScheduleNode.ShowAsCalendarAction.class);
        if (act.getSelected() == false) {
            // The default case if show calendar is turned off
            return;
        }
        if (evt.getCommand().equals("info_signed_on") || evt.getCommand().equals("info_signed_off")) {
            return;
        } else if (evt.getSource() instanceof CalendarGtAttrDisplay) {
            if (evt.getCommand().equals("dataChanged")) {
                calendarDate = (Calendar)evt.getData();
                try {
                    int calYear = calendarDate.get(Calendar.YEAR);
                    // year still holds the previously displayed year here because
                    // updateCalendarData has not run yet. The new year's overrides must be loaded
                    // before the cells are redrawn.
                    if (calYear != year) {
                        // Cached overrides need to be thrown away if
                        // the year changes.
                        yearOverrides = null;
                        processScheduleOverrides(calYear);
                    }
                } catch (Exception e) {
                    evt.cancelEvent();
                    GwtDialog.exceptionDialog(getServiceProvider(), e);
                }
                updateCalendarData();
                resetCalendar();
            } else {
                // A selected day of 0 means no day is selected, which disables every calendar
                // action. calendarActions must already exist, having been created by
                // getResourceEditorActions.
                selectedDay = ((Integer)evt.getData()).intValue();
                for (int i = 0; i < calendarActions.length; i++) {
                    calendarActions[i].setEnabled(selectedDay != 0);
                }
                if (selectedDay != 0) {
                    workDate.set(year, month, selectedDay);
                    String level = getLevel(selectedDay);
                    level = levelToDisplay(level);
                    actionSetLevel.setSelected(level);
                    int dayOfYear = workDate.get(Calendar.DAY_OF_YEAR);
                    level = getOverrideLevel(dayOfYear);
                    level = levelToDisplay(level);
                    // levelToDisplay returns null when the day has no override. In that case the
                    // override menu keeps whatever it showed before.
                    if (level != null) {
                        actionOverride.setSelected(level);
                    }
                }
            }
        } else if (evt.getSource() instanceof ComboBoxGtAttrDisplay) {
            // Compares by reference, so only a command string identical to this literal matches.
            if (evt.getCommand() == "selectionChanged") {
                period = evt.getData().toString();
                updateCalendarData();
                resetCalendar();
            }
        } else if (evt.getCommand().equals(GwtDialog.RESET_BUTTON)) {
            try {
                // Cached overrides may belong to another displayed year.
                yearOverrides = null;
                resetInstance();
            } catch (Exception e) {
                evt.cancelEvent();
                GwtDialog.exceptionDialog(getServiceProvider(), e);
            }
        }
    }

    /**
     * Actions performed upon getting the result of a GtActionEvent.
     */
    protected void processInstance() throws Exception {
        SelectedAction act = (SelectedAction)getRootNode().getDetailsActionForNode(getClass(), ConfigNWScheduleNode.ShowAsCalendarAction.class);
        if (act.getSelected() == true) {
            // Throw away any cached overrides
            yearOverrides = null;
            overrides.clear();
            resetInstance();
        }
    }

    /**
     * Parse a group command result prior to handing it off for further processing.
     */
    protected void processResult(GtObject resource, GtObject resMeta) {
        SelectedAction act = (SelectedAction)getRootNode().getDetailsActionForNode(getClass(), ConfigNWScheduleNode.ShowAsCalendarAction.class);
        if (act.getSelected() == true) {
            // Remove temporary attributes that shouldn't go back to the server
            GtAttr attr = resource.getAttrList().getAttr("calendar");
            if (attr != null) {
                resource.getAttrList().removeElement(attr);
            }
            // Construct an action string
            resource.getAttrList().addAttr(new GtAttr("action", new GtValue(getActionString())));
            // Use the modified list of overrides
            attr = new GtAttr("override");
            // The "override" attribute is always added, and carries no values when the list is
            // empty or null.
            if (overrideList != null && overrideList.size() > 0) {
                attr.addValueList(overrideList);
            }
            resource.getAttrList().addAttr(attr);
        }
        super.processResult(resource, resMeta);
    }

    /**
     * Set up a table of override actions.
     * Turn ordered override days of the year into a date-hash table for
     * general lookups on a fully populated calendar.
     * @param year  the year we are looking for
     */
    public void processScheduleOverrides(int year) throws Exception {
        // Overrides are fetched from the server at most once per year. Callers reset yearOverrides
        // to null when the year changes or a new instance arrives. The lookup table is rebuilt
        // from the cache on every call.
        if (yearOverrides == null) {
            GtObject query = new GtObject();
            // Add the basic resource attributes
            GtAttr attr;
            for (Enumeration e = getResourceInstance().attributes(); e.hasMoreElements();) {
                attr = (GtAttr)e.nextElement();
                query.addAttr(attr);
            }
            // Add the year to qualify the overrides we want
            query.addAttr(new GtAttr("year", new GtValue(year)));
            GtObjectList overrideList = getServiceProvider().sendMessage("networker/get_schedule_overrides", query, "networker/get_schedule_overrides");
            // Populate
            if (overrideList != null && overrideList.size() > 0) {
                GtObject obj = overrideList.objectAt(0);
                yearOverrides = obj.getAttrList().getValueListForAttr("days_override");
            }
        }
        overrides.clear();
        if (yearOverrides != null) {
            GtValue day_override;
            int day;
            Integer dayOfYear;
            for (Enumeration eday = yearOverrides.values(); eday.hasMoreElements();) {
                day_override = (GtValue)eday.nextElement();
                day = day_override.getAttrListValue().getSingleValueForAttr("day").getIntValue();
                dayOfYear = new Integer(day);
                // The table is keyed by the "day" value of each entry. getOverrideLevel and
                // removeOverrideLevel look entries up by day of year.
                overrides.put(dayOfYear, day_override);
            }
        }
    }

    /**
     * Remove an override. The calendar day must be translated into the current
     * display calendar.
     * Any other day that references the same override entry is removed as well.
     * @param day  day of month on current calendar
     * @return whether overrides were changed
     */
    private boolean removeOverrideLevel(int day) {
        boolean result = false;
        workDate.set(year, month, day);
        int dayOfYear = workDate.get(Calendar.DAY_OF_YEAR);
        GtValue val = (GtValue)overrides.remove(new Integer(dayOfYear));
        if (val != null) {
            // We actually removed an override
            result = true;
            // Get the override string
            GtValue valOverride = val.getAttrListValue().getSingleValueForAttr("override");
            // Remove this day and any other day(s) that reference the same override
            String overrideStr = valOverride.getStringValue();
            // One override string can cover several days. Every other day carrying the same string
            // is dropped too, so no day keeps a stale reference to an override that has been
            // removed.
            Enumeration eOverrides = overrides.keys();
            Integer key;
            while (eOverrides.hasMoreElements()) {
                key = (Integer)eOverrides.nextElement();
                val = (GtValue)overrides.get(key);
                GtValue dayOverrideStr = val.getAttrListValue().getSingleValueForAttr("override");
                if (overrideStr.equals(dayOverrideStr.getStringValue())) {
                    overrides.remove(key);
                }
            }
            // Now remove the override string
            int indx = overrideList.indexOf(valOverride);
            if (indx > -1) {
                overrideList.removeElementAt(indx);
            }
        }
        return (result);
    }

    /**
     * Reset the calendar with new information.
     */
    private void resetCalendar() {
        getResourceEditorDialog().getPanel().setAttr("calendar", calendarAttribute);
    }

    /**
     * Process a new instance of the schedule resource.
     * Assumes the need for a complete reset.
     */
    private void resetInstance() throws Exception {
        calendarDate = Calendar.getInstance(getServiceProvider().getOriginalLocale());
        workDate = (Calendar)calendarDate.clone();
        year = calendarDate.get(Calendar.YEAR);
        month = calendarDate.get(Calendar.MONTH);
        GtAttrList al = getResourceInstance().getAttrList();
        GtAttr attrPeriod = al.getAttr("period");
        // Week is the default when the instance has no period value.
        period = "Week";
        if (attrPeriod != null) {
            GtValueList vl = attrPeriod.getValueList();
            if (vl != null) {
                if (vl.size() > 0) {
                    period = vl.valueAt(0).getStringValue();
                }
            }
        }
        String actionStr = al.getSingleValueForAttr("action").getStringValue().trim();
        setupActions(actionStr);
        overrideList = al.getValueListForAttr("override");
        // The override table is only loaded when the instance has an override attribute. Otherwise
        // the table is cleared.
        if (overrideList != null) {
            processScheduleOverrides(year);
        } else {
            overrides.clear();
        }
        // Construct the calendar from the current level settings
        GtValueList vl = new GtValueList();
        GtValue calVal;
        for (int i = 0; i < 31; i++) {
            GtAttrList calAv = new GtAttrList();
            calAv.addAttr(new GtAttr("note", new GtValue(actions[i])));
            calAv.addAttr(new GtAttr("note_image", new GtValue(getLevelImageName(actions[i]))));
            calVal = new GtValue(calAv);
            vl.addValue(calVal);
        }
        calendarAttribute = new GtAttr("calendar");
        calendarAttribute.addValueList(vl);
        // Setup calendar attributes and add the correct date data
        updateCalendarData();
        // Add a copy of the calendar attribute to the instance
        getResourceInstance().addAttr(calendarAttribute.makeCopy());
    }

    /**
     * Setup the initial list of actions for each day
     */
    private void setupActions(String action) {
        int i;
        for (i = 0; i < 31; i++) {
            actions[i] = "incr";
        }
        // Fill in the days of the period from the tokens of the action string
        i = 0;
        // period must already be set before this runs, which is why resetInstance assigns it
        // first.
        int days = period.equals("Week")
              ? 7
              : 31;
        // StringTokenizer splits on spaces and newlines, so the multi-line month string from
        // getActionString reads back correctly. Extra tokens beyond the period length are ignored.
        // Missing tokens leave the "incr" default in place.
        for (StringTokenizer st = new StringTokenizer(action); st.hasMoreTokens() && i < days;) {
            actions[i++] = st.nextToken();
        }
    }

    /**
     * Set the action for the specified day. The calendar day must have already
     * been translated into the current display calendar.
     */
    private void setLevel(int day, String level) {
        if (period.equals("Week")) {
            // Uses the same weekday mapping as getLevel, so in week mode this changes the level
            // for that weekday in every week, not just for the selected date.
            actions[(day - 1 + firstDay) % 7] = level;
        } else {
            actions[day - 1] = level;
        }
    }

    /**
     * Set an override action for the specified day on the current display calendar.
     */
    private void setOverrideLevel(int day, String level) {
        // Only the day of the month is set here, so the year and month come from the
        // removeOverrideLevel call that OverrideLevelAction always makes just before this one.
        // After updateCalendarData, workDate sits on the first day of the following month, so
        // calling this on its own would file the override under the wrong month.
        workDate.set(Calendar.DAY_OF_MONTH, day);
        int dayOfYear = workDate.get(Calendar.DAY_OF_YEAR);
        GtAttrList al = new GtAttrList();
        al.addAttr(new GtAttr("day", new GtValue(day)));
        al.addAttr(new GtAttr("action", new GtValue(level)));
        // The override string is the level followed by the date as month/day/year, with the month
        // converted from zero-based. For example, level full on day 15 of Calendar month 2 gives
        // "full 3/15/" followed by the year.
        GtValue val_override = new GtValue(level + " " + (month + 1) + "/" + day + "/" + year);
        al.addAttr(new GtAttr("override", val_override));
        GtValue val = new GtValue(al);
        // Add to the table
        overrides.put(new Integer(dayOfYear), val);
        // (Re)Initialize the change data
        if (overrideList == null) {
            overrideList = new GtValueList();
        }
        overrideList.addValue(val_override);
    }

    /**
     * Prepares necessary data for viewing the calendar including overrides.
     * This can be called when the actions data changes, the selected month changes,
     * or when the calendar resets.
     */
    private void updateCalendarData() {
        year = calendarDate.get(Calendar.YEAR);
        month = calendarDate.get(Calendar.MONTH);
        // Change the date to the first day
        workDate.set(year, month, 1);
        // DAY_OF_WEEK runs from 1 to 7, so firstDay is 0 to 6 with Sunday as 0, which matches the
        // week layout of the actions array.
        firstDay = workDate.get(Calendar.DAY_OF_WEEK) - 1;
        String level, strHTML;
        GtValue val, calVal;
        GtAttrList calAv;
        boolean override;
        int dayOfYear;
        // Walks the current month one day at a time until workDate rolls into the next month. The
        // loop leaves workDate on the first of the following month. It runs at most 31 times,
        // matching the 31 cells built in resetInstance.
        for (int i = 1; workDate.get(Calendar.MONTH) == month; i++) {
            dayOfYear = workDate.get(Calendar.DAY_OF_YEAR);
            override = true;
            level = getOverrideLevel(dayOfYear);
            // An override for the date wins over the week or month level. Overridden cells are
            // marked with a leading "*" in the note.
            if (level == null) {
                // No override found
                level = getLevel(i);
                override = false;
            }
            calAv = calendarAttribute.getValueList().valueAt(i - 1).getAttrListValue();
            val = calAv.getSingleValueForAttr("note");
            strHTML = (override
                  ? "*" + level
                  : level);
            val.setStringValue(strHTML);
            val = calAv.getSingleValueForAttr("note_image");
            val.setStringValue(getLevelImageName(level));
            workDate.add(Calendar.DATE, 1);
        }
    }


public static class ShowAsCalendarAction
            extends SelectedAction {
        
        public ShowAsCalendarAction() {
            super("Show Schedule as Calendar", null, new NamedMenuLocation("Task", 20, 10), null , new MenuLocation(20, 10), true);
        }
        
    }
    public static class SetLevelAction extends GroupAction {
        private final ConfigNWScheduleNode owner;
     
        public SetLevelAction(final ConfigNWScheduleNode owner) {
            super(levels, null, null, null, new MenuLocation(10, 10, new NamedMenuLocation("Set Level", 0, 0)), null);
            this.owner=owner;
        }
        
        public void performAction(ActionEvent evt) {
            String level = owner.displayToLevel(evt.getActionCommand());
            owner.setLevel(owner.selectedDay, level);
            owner.actionSetLevel.setSelected(owner.levelToDisplay(level));
            owner.updateCalendarData();
            owner.resetCalendar();
            owner.notifyDataChange();
        }
        
    }
    
    public static class OverrideLevelAction extends GroupAction {
        private final ConfigNWScheduleNode owner;
     
        public OverrideLevelAction(final ConfigNWScheduleNode owner) {
            super(levels, null, null, null, new MenuLocation(10, 20, new NamedMenuLocation("Override Level", 0, 0)), null);
            this.owner=owner;
        }
        
        public void performAction(ActionEvent evt) {
            String level = owner.displayToLevel(evt.getActionCommand());
            // The existing override is removed first so the day holds a single entry and the old
            // string leaves overrideList. This call also positions workDate for setOverrideLevel.
            owner.removeOverrideLevel(owner.selectedDay);
            owner.setOverrideLevel(owner.selectedDay, level);
            owner.actionOverride.setSelected(owner.levelToDisplay(level));
            owner.updateCalendarData();
            owner.resetCalendar();
            owner.notifyDataChange();
        }
        
    }
   
    public static class ClearOverrideAction extends BasicAction {
        private final ConfigNWScheduleNode owner;
     
        public ClearOverrideAction(final ConfigNWScheduleNode owner) {
            super("Clear Override", null, null, null, new MenuLocation(10, 30));
            this.owner=owner;
        }
        
        public void performAction(ActionEvent evt) {
            // The calendar is only redrawn and the editor only marked modified when an override
            // was actually removed.
            if (owner.removeOverrideLevel(owner.selectedDay)) {
                owner.updateCalendarData();
                owner.resetCalendar();
                owner.notifyDataChange();
            }
        }
        
    }
}
