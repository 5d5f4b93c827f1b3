/*
 * Displays a Swing panel of day cells, each holding a named day activity, laid out as a seven-day
 * week, a 31-day month, or a real calendar month with month and year controls. Callers register
 * activities by domain name, then supply a pattern, overrides or dated activities. CellGridPanel
 * stores these inputs and turns them into cell activities only when cells are built, so names are
 * resolved against the registered activities at build time. Pressing a day cell in grid mode
 * cycles its activity and notifies the registered ActivityCalenderListeners. In REGULAR mode cells
 * are cached per month, so edits survive navigation and can be read back with
 * getDayActivitiesByMonth.
 */
package COM.ralvarex.gwt.components;

import COM.ralvarex.gst.GtConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Calendar related component for managing "Day Activites"
 * in a regular, monthly or weekly calendar.
 * Supports a "Day Pattern" and day activity overrides.
 */
@SuppressWarnings("serial")
public class GActivityCalendar extends GPanel {

    /* specific day actvities for use on a per day basis */
    private List<DayActivity> availableDayActivities;

    /* all possible activites, used for easy find */
    private Map<String, DayActivity> availableActivitiesMap;

    /* default days */
    private String[] daysOfWeek = {
        "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
    };
    
    /**
     * Header labels for the WEEKLY grid only. The REGULAR grid headers and override parsing use
     * the abbreviations in daysOfWeek, whose Sunday-first order makes index + 1 equal
     * Calendar.DAY_OF_WEEK.
     */
    private String[] daysOfWeekDisplay = {
    	GtConstants.GTV_DISPLAY_SUN, 
    	GtConstants.GTV_DISPLAY_MON,
    	GtConstants.GTV_DISPLAY_TUE,
    	GtConstants.GTV_DISPLAY_WED,
    	GtConstants.GTV_DISPLAY_THU,
    	GtConstants.GTV_DISPLAY_FRI,
    	GtConstants.GTV_DISPLAY_SAT        
    };
    
    /**
     * Listeners are called in registration order, and ArrayList accepts duplicates, so a listener
     * added twice is notified twice.
     */
    private List<ActivityCalenderListener> listenerList = new ArrayList<>();

    /**
     * Checks only the two-two-four digit shape of an override date. Range checking is left to
     * DATE_FORMATTER, which is lenient by default, so an out-of-range value such as month 13 rolls
     * over into January of the following year instead of being rejected.
     */
    private static final String DATESTR_REGEX = "[0-9]{2}/[0-9]{2}/[0-9]{4}";
    /**
     * A single static instance is shared by every calendar and uses the default locale.
     */
    private static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
   
    /* panel where cells are laid out via grid-bag */
    private CellGridPanel gridPanel;

    /* panel where regular calendar month control are done */
    private ControlPanel controlPanel;

    /* color to be used as background for grid panel if visible */
    private static Color gridPanelBackground = UIManager.getColor("Button.background").darker();

    /**
     * Enum type to organize which type of calendar to show.
     * <br>MONTHLY: Monthly based days
     * <br>REGULAR: Regular calendar with controls for month and year.
     * <br>WEEKLY: Days of the Week in a given month
     */
    public enum CalendarType {
        MONTHLY, REGULAR, WEEKLY
    }

    /**
     * Can change after construction: setPattern switches a non-REGULAR grid calendar between
     * WEEKLY and MONTHLY by pattern length, but a REGULAR calendar is never switched.
     */
    private CalendarType calendarType;

    /**
     * Fixed at construction. False gives a single row of cells with no header row, no month
     * controls in the layout and no mouse listener, so cells cannot be edited by clicking.
     */
    private boolean showAsGrid;

    /**
     * Creates calendar activity for REGULAR way.
     */
    public GActivityCalendar() {
        this(CalendarType.REGULAR);
    }

    public GActivityCalendar(CalendarType type) {
        this(type, true); /* default is to show as grid */
    }

    /**
     * Calling rebuild here creates gridPanel, and for REGULAR also the ControlPanel, before the
     * constructor returns.
     */
    public GActivityCalendar(CalendarType calendarType, boolean showAsGrid) {
        this.calendarType = calendarType;
        this.showAsGrid = showAsGrid;
        availableActivitiesMap = new HashMap<String, DayActivity>();
        rebuild();
    }

    /**
     * Adds new ActivityCalender listener
     * @param l
     */
    public void addActivityCalendarListener(ActivityCalenderListener l) {
        listenerList.add(l);
    }

    public void removeCalendarListener(ActivityCalenderListener l) {
        listenerList.remove(l);
    }

    public CalendarType getCalendarType() {
        return calendarType;
    }

    /**
     * Returns day activities list for WEEKLY or MONTHLY calendar.
     * Throws UnsupportedOperationException for REGULAR calendar.
     * @return
     */
    public String[] getDayActivitesForPeriod() {
        // WEEKLY yields one entry per weekday and MONTHLY always yields 31, with index i holding
        // day i + 1. Entries are domain names or null, and the whole result is null before any
        // cells exist.
        if(!isTypeRegular()) {
            return gridPanel.getDayActivitesForPeriod();
        }
        throw new UnsupportedOperationException("supported only for weekly or monthly calendar");
    }

    /**
     * Returns day activities by month for REGULAR calendar.
     * Returns empty map if no months are built, throws UnsupportedOperationException for WEEKLY or MONTHLY calendar.
     * @return
     */
    public Map<Date, String[]> getDayActivitiesByMonth() {
        // Keys are the first-of-month dates from ControlPanel.getDateRange, one for each month
        // shown since the last clear, so months never visited are absent.
        if(isTypeRegular()) {
            return gridPanel.getDayActivitiesByMonth();
        }
        throw new UnsupportedOperationException("supported only for regular calendar");
    }

    public boolean isTypeRegular() {
        if(calendarType.equals(CalendarType.REGULAR))
            return true;
        return false;
    }

    public boolean isTypeWeekly() {
        if(calendarType.equals(CalendarType.WEEKLY))
            return true;
        return false;
    }

    /**
     * Sets specified day activity on all visible day cells.
     * @param activityName domain name of the activity,
     *   set to null to clear the activity.
     */
    public void setOnVisibleCells(String activityName) {
        // In REGULAR mode the cells of the month selected in the controls are updated. In other
        // modes getStartDateOfMonth returns null because no ControlPanel exists, so the WEEKLY or
        // MONTHLY cells are used. An unregistered name resolves to null and clears the cells, and
        // no listener is notified.
        if(gridPanel != null) {
            DayActivity activity = getDayActivityByName(activityName);
            for (Cell cell : gridPanel.getVisibleDayCells(getStartDateOfMonth())) {
                cell.setDayActivity(activity);
            }
        }
    }

    /**
     * Sets dated activities list. <br>
     * Only applicable for REGULAR calender.
     * @param dates day of activities
     * @param activityNames names of the activity for each corresponding date in dates.
     */
    public void setActivities(Date[] dates, String[] activityNames) {
        if(!isTypeRegular()) {
            throw new UnsupportedOperationException("supported only for regular calendar");
        }
        // Null arrays return without any change to the existing cells.
        if(dates == null || activityNames == null)
            return;
        if(dates.length != activityNames.length) {
            throw new IllegalArgumentException("length of dates and activitNames are not equals");
        }
        if(gridPanel != null) {
            // Clearing empties the month cache so that every month is rebuilt with the new dates.
            // Pattern and overrides survive clear and are applied after the dated activities in
            // buildCellsForMonth: a non-null pattern replaces the activity of every cell, and
            // overrides replace it on their matching days.
            gridPanel.clear();
            gridPanel.setDatedActivities(dates, activityNames);
            rebuild();
        }
    }

    /**
     * Sets weekly OR monthly activity pattern.
     * @param pattern day activities to be used as default
     *        as per use case (Monthly, Weekly).
     *    <br>Monthly: Array size MUST be 31.
     *    <br>Weekly: Array size MUST be 7.
     * @see setPattern(pattern, rebuildCells)
     */
    public void setPattern(String[] pattern) {
        setPattern(pattern, true);
    }

    /**
     * Sets weekly OR monthly activity pattern.<br>
     * Variant of setPattern(String[] pattern) to provide non-atomic control when needed.
     *  
     * @param pattern day activities to be used as default as per use case (Monthly, Weekly).
     *    <br>Monthly: Array size MUST be 31.
     *    <br>Weekly: Array size MUST be 7.
     * @param rebuildCells if set to true build the cells.
     *                     This is useful to avoid rebuilding cells several times.
     *                     when calling setPattern() and setOverrides() in tandem, for ex.
     * @see setPattern(pattern)
     */
    public void setPattern(String[] pattern, boolean rebuildCells) {
        // The pattern must be non-null, since its length is read before anything else.
        if(pattern.length != 7 && pattern.length != 31)
            throw new IllegalArgumentException("activity pattern must be for either 7 or 31 days");
        // clear also drops the dates given to setActivities, so those must be supplied again
        // afterwards. Emptying the month cache makes the next rebuild apply the new pattern.
        gridPanel.clear();
        // determine actual calendar type when grid view is requested.
        if (calendarType != CalendarType.REGULAR && showAsGrid) {
            // For example, a WEEKLY grid calendar given 31 names becomes MONTHLY. Without grid
            // view the type is kept, and showWeekly or showMonthly read only as many entries as
            // they need.
            if(pattern.length == 7) {
                calendarType = CalendarType.WEEKLY; // weekly pattern
            } else {
                calendarType = CalendarType.MONTHLY; // monthly pattern
            }
        }
        gridPanel.setPattern(pattern);
        // With rebuildCells false the month cache stays empty until rebuild is called.
        if(rebuildCells)
            rebuild();
    }

    /**
     * Sets pattern and overrides togeher.<br>
     * Provided as an util for simpler API usage.
     * @param pattern
     * @param overrides
     */
    public void setPattern(String[] pattern, String[] overrides) {
        // For REGULAR the rebuild is left to setOverrides, so cells are built once with both
        // inputs. For WEEKLY or MONTHLY setOverrides does nothing, so setPattern must rebuild on
        // its own.
        setPattern(pattern, !isTypeRegular());
        setOverrides(overrides, true);
    }

    /**
     * Sets day-activity overrides.<br>
     * Only applicable for REGULAR calendar.
     * @param overrides
     */
    public void setOverrides(String[] overrides) {
        // Each entry takes one of the forms listed on applyOverrides. For WEEKLY and MONTHLY the
        // call has no effect.
        setOverrides(overrides, true);
    }

    /**
     * Sets day-activity overrides.<br>
     * Variant of setOverrides(String[] overrides) to provide non-atomic control.
     * @param overrides
     * @param rebuildCells
     * @see setOverrides(overrides)
     */
    public void setOverrides(String[] overrides, boolean rebuildCells) {
        // The new list replaces the previous one entirely, and clear also drops any dated
        // activities from setActivities.
        if(calendarType == CalendarType.REGULAR && gridPanel != null) {
            gridPanel.clear();
            gridPanel.setOverrides(overrides);
            if(rebuildCells)
                rebuild();
        }
    }

    /**
     * Be sure to call this after activities, patterns are set.
     */
    public void rebuild() {
        // A REGULAR rebuild reuses the cached cells of a month already built, so pattern or
        // override changes show in that month only after clear has removed its cache entry.
        switch(calendarType) {
            case WEEKLY: buildWeeklyCalendar(showAsGrid); break;
            case MONTHLY: buildMonthlyCalendar(showAsGrid); break;
            case REGULAR: buildRegularCalendar(showAsGrid); break;
            default: break;
        }
    }

    /**
     * Sets day activties available for the current calendar.
     * @param activities list of day activities to be used as sources.
     */
    public void setAvailableDayActivities(List<DayActivity> activities) {
        // The list order defines the click cycle in findNextDayActivity. The map, keyed by domain
        // name, resolves pattern, override and dated names. A later duplicate domain name replaces
        // the earlier one in the map, but both entries stay in the cycle.
        this.availableDayActivities = activities;
        availableActivitiesMap.clear();
        if(activities != null) {
            for(DayActivity activity : activities) {
                availableActivitiesMap.put(activity.getDomainName(), activity);
            }
        }
        // getAllDayCells returns the cached REGULAR cells, and their activities are set to null.
        // The stored pattern and overrides are resolved against the new list only when those
        // months are rebuilt after a clear.
        if(gridPanel != null) {
            for (Cell cell : gridPanel.getAllDayCells()) {
                cell.setDayActivity(null);
            }
        }
    }

    /**
     * Called by CellMouseListener for cells without a date, meaning WEEKLY and MONTHLY cells. day
     * is the cell's 1-based position.
     */
    protected void fireActivityChanged(int day, DayActivity oldActivity, DayActivity newActivity) {
        for(ActivityCalenderListener listener : listenerList) {
            listener.onDayActivityChange(this, day, oldActivity, newActivity);
        }
    }

    /**
     * Called for REGULAR cells, whose date is that day at 00:00:01 as built by buildCellsForMonth.
     */
    protected void fireActivityChanged(Date date, DayActivity oldActivity, DayActivity newActivity) {
        for(ActivityCalenderListener listener : listenerList) {
            listener.onDatedActivityChange(this, date, oldActivity, newActivity);
        }
    }

    /**
     * Rebuilds the view and notifies listeners of the new date range.
     */
    protected void fireCalendarDatesChanged(Date[] dateRange) {
        // Listeners receive the range only after the new month's cells are built, so a handler
        // that calls getDayActivitiesByMonth already finds that month.
        rebuild();
        for(ActivityCalenderListener listener : listenerList) {
            listener.onCalenderMonthChange(this, dateRange);
        }
    }

    /**
     * Returns null for a null name or for a name not registered through setAvailableDayActivities.
     * Callers treat null as no activity.
     */
    protected DayActivity getDayActivityByName(String name) {
        DayActivity activity = null;
        if(name != null) {
            activity = availableActivitiesMap.get(name);
        }
        return activity;
    }

    protected void buildWeeklyCalendar(boolean showAsGrid) {
        // gridPanel is created and added only on the first call. Later calls reuse it and only lay
        // out its cells again.
        buildPeriodCalendar();
        gridPanel.showWeekly(daysOfWeekDisplay, showAsGrid);
    }

    protected void buildMonthlyCalendar(boolean showAsGrid) {
        buildPeriodCalendar();
        // Always 31 cells, whatever the length of any actual month.
        gridPanel.showMonthly(31, showAsGrid);
    }

    protected void buildRegularCalendar(boolean showAsGrid) {
        // The ControlPanel is created even without grid view, because showRegular needs its
        // selected month, but it is added to the layout only in grid mode.
        if(controlPanel == null) {
            controlPanel = new ControlPanel();
        }
        if(gridPanel == null) {
            gridPanel = new CellGridPanel(this, showAsGrid);
            // In grid view the month controls sit in row 0 above the cells in row 1.
            GridBagConstraints c = super.getConstraints();
            if(showAsGrid) {
                gridPanel.setBackground(gridPanelBackground);
                c.gridy = 0;
                add(controlPanel, c);
                c.gridy = 1;
                add(gridPanel, c);
            } else {
                c.gridy = 0;
                add(gridPanel, c);
            }
        }
        // Passes the first instant of the selected month, which is also the cache key in
        // CellGridPanel, together with that month's length.
        gridPanel.showRegular(daysOfWeek, controlPanel.getDateRange()[0], controlPanel.getDaysInMonth(), showAsGrid);
        invalidate();
    }

    protected void buildPeriodCalendar() {
        if(gridPanel == null) {
            gridPanel = new CellGridPanel(this, showAsGrid);
            if(showAsGrid) {
                gridPanel.setOpaque(true);
                gridPanel.setBackground(gridPanelBackground);
            } else {
                gridPanel.setOpaque(false);
            }
            // weightx and weighty of 1 let the cell panel take all extra space in this panel.
            GridBagConstraints c = super.getConstraints();
            c.gridy = 0;
            c.weightx = 1;
            c.weighty = 1;
            add(gridPanel, c);
        }
    }

    protected List<DayActivity> getAvailableDayActivities() {
        return availableDayActivities;
    }

    /**
     * Also read by getDayOfWeek to match weekday names in overrides.
     */
    protected String[] getDaysOfWeek() {
        return daysOfWeek;
    }

    /**
     * Null for WEEKLY and MONTHLY, which have no ControlPanel. CellGridPanel uses that null to
     * fall back to its flat cell list.
     */
    protected Date getStartDateOfMonth() {
        if(controlPanel != null) {
            return controlPanel.getDateRange()[0];
        }
        return null;
    }

    /**
     * Month and year selectors with previous and next buttons for the REGULAR calendar. A week
     * view with a date label can be switched in with setWeekView and switched back with
     * setMonthView.
     */
    protected class ControlPanel extends JPanel {

        private ActionListener buttonListener;
        private ActionListener comboListener;
        private ChangeListener yearChangeListener;
        private JComboBox monthCombo;
        private JSpinner yearSpinner;
        private JLabel generalInfoLabel;
        private boolean isWeekView;
        private String[] monthsOfYear;
        private JButton nextButton;
        private JButton prevButton;
        private DateFormat weekDateFormatter;
        private Date weekEnd;
        private JLabel weekInfoLabel;
        private Date weekStart;

        ControlPanel() {
            // Passing false turns off double buffering for this panel.
            super(false);
            // init must run before layoutControls, which adds the components that init creates.
            init();
            layoutControls();
        }

        /**
         * Used after switching between week and month view. fireCalendarDatesChanged rebuilds
         * again and then notifies listeners with the new range.
         */
        void dateChanged() {
            rebuild();
            fireCalendarDatesChanged(getDateRange());
        }

        /**
         * In month view the range runs from 00:00:01 on the first of the selected month to
         * 23:59:59 on its last day. For example, month index 1 in a leap year ends on the 29th.
         * clear() removes the current time fields, so the same month always yields an equal start
         * Date, which lets CellGridPanel use that Date as a map key.
         */
        Date[] getDateRange() {
            Date[] dates = new Date[2];
            // Week view returns the stored week bounds instead.
            if(isWeekView) {
                dates[0] = weekStart;
                dates[1] = weekEnd;
            } else {
                Calendar c = Calendar.getInstance(Locale.getDefault());
                c.clear();
                c.set(Calendar.YEAR, ((Integer) yearSpinner.getValue()).intValue());
                c.set(Calendar.MONTH, monthCombo.getSelectedIndex());
                c.set(Calendar.DATE, 1);
                c.set(Calendar.HOUR, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 1);
                c.set(Calendar.AM_PM, Calendar.AM);
                dates[0] = c.getTime();
                // getActualMaximum uses the year and month just set, so leap years are handled.
                c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
                c.set(Calendar.HOUR, 11);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                c.set(Calendar.AM_PM, Calendar.PM);
                dates[1] = c.getTime();
            }
            return dates;
        }

        /**
         * The Calendar is not cleared, but every field is set before any is read. Setting DATE to
         * 1 keeps lenient resolution in the selected month. Keeping today's day, such as the 31st
         * with February selected, would resolve into March.
         */
        int getDaysInMonth() {
            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.set(Calendar.YEAR, ((Integer) yearSpinner.getValue()).intValue());
            c.set(Calendar.MONTH, monthCombo.getSelectedIndex());
            c.set(Calendar.DATE, 1);
            return c.getActualMaximum(Calendar.DATE);
        }

        void init() {
            // The week label uses the medium date style of the default locale.
            weekDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
            ImageIcon prevIcon = Util.getImageIcon(getClass(), "i_tool_arrowleft_18");
            ImageIcon nextIcon = Util.getImageIcon(getClass(), "i_tool_arrowright_18");
            prevButton = new JButton("", prevIcon);
            nextButton = new JButton("", nextIcon);
            // The month and year listeners are detached while stepping. A change that moves both
            // controls, such as December to January of the next year, then produces one
            // fireCalendarDatesChanged instead of one per control.
            buttonListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    JButton b = (JButton) evt.getSource();
                    monthCombo.removeActionListener(comboListener);
                    yearSpinner.removeChangeListener(yearChangeListener);
                    if(b == prevButton) {
                        if (isWeekView) {
                            toPrevWeek();
                        } else {
                            toPrevMonth();
                        }

                    } else {
                        if(isWeekView) {
                            toNextWeek();
                        } else {
                            toNextMonth();
                        }
                    }
                    // Fired once, after the controls hold the final month or week.
                    fireCalendarDatesChanged(getDateRange());
                    monthCombo.addActionListener(comboListener);
                    yearSpinner.addChangeListener(yearChangeListener);
                }
            };
            prevButton.addActionListener(buttonListener);
            nextButton.addActionListener(buttonListener);

            weekInfoLabel = new JLabel("", SwingConstants.RIGHT);
            initDefaultWeekInfo();

            DateFormatSymbols symbols = new DateFormatSymbols();
            // Month names come from the default locale with January at index 0, matching
            // Calendar.MONTH, so getSelectedIndex can be passed straight to Calendar.set.
            monthsOfYear = symbols.getMonths();
            monthCombo = new JComboBox(monthsOfYear);
            Calendar c = Calendar.getInstance(Locale.getDefault());
            int y = c.get(Calendar.YEAR);
            // from ten years before the current year up to 2037
            SpinnerModel model = new SpinnerNumberModel(y, (y - 10), 2037, 1);
            yearSpinner = new JSpinner(model);
            // The #### pattern shows the year without grouping separators.
            yearSpinner.setEditor(new JSpinner.NumberEditor(yearSpinner, "####"));
            // Runs before the combo and spinner listeners are attached, so setting today's month
            // and year fires no calendar events during construction.
            initDefaultMonth();

            // The previous and next buttons are detached while a month selection is handled, then
            // attached again.
            comboListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    prevButton.removeActionListener(buttonListener);
                    nextButton.removeActionListener(buttonListener);
                    fireCalendarDatesChanged(getDateRange());
                    prevButton.addActionListener(buttonListener);
                    nextButton.addActionListener(buttonListener);
                }
            };
            monthCombo.addActionListener(comboListener);

            // The year spinner is handled the same way as the month combo: buttons are detached,
            // the new range is fired, then the buttons are attached again.
            yearChangeListener = new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    prevButton.removeActionListener(buttonListener);
                    nextButton.removeActionListener(buttonListener);
                    fireCalendarDatesChanged(getDateRange());
                    prevButton.addActionListener(buttonListener);
                    nextButton.addActionListener(buttonListener);
                }
            };
            yearSpinner.addChangeListener(yearChangeListener);

            generalInfoLabel = new JLabel("", SwingConstants.LEFT);
        }

        void initDefaultMonth() {
            Calendar c = Calendar.getInstance(Locale.getDefault());
            // Selects by item, using a name from the same array the combo was built from, so the
            // item is always found.
            monthCombo.setSelectedItem(monthsOfYear[c.get(Calendar.MONTH)]);
            yearSpinner.getModel().setValue(new Integer(c.get(Calendar.YEAR)));
        }

        void initDefaultWeekInfo() {
            Calendar c = Calendar.getInstance(Locale.getDefault());
            // Moves to the locale's first day of the week in the current week, so the range
            // contains today. For example, with Sunday first, a Wednesday gives the preceding
            // Sunday through the following Saturday.
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            c.set(Calendar.HOUR, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 1);
            c.set(Calendar.AM_PM, Calendar.AM);
            weekStart = c.getTime();
            // Six days later, ending at 23:59:59, gives a seven-day inclusive range.
            c.add(Calendar.DATE, 6);
            c.set(Calendar.HOUR, 11);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.AM_PM, Calendar.PM);
            weekEnd = c.getTime();

            setFormattedWeekInfo();
        }

        /**
         * isWeekView is still false when the constructor calls this, so the month combo and year
         * spinner are placed. updatePanelControls swaps them with the week label later.
         */
        void layoutControls() {
            setLayout(new BorderLayout(5, 5));
            JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            flowPanel.add(prevButton);
            flowPanel.add(nextButton);
            if (isWeekView) {
                flowPanel.add(weekInfoLabel);
            } else {
                flowPanel.add(monthCombo);
                flowPanel.add(yearSpinner);
            }
            add(flowPanel, BorderLayout.WEST);
            generalInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
            add(generalInfoLabel, BorderLayout.CENTER);
            // Note: No class members refers to flowPanel.
        }

        void setFormattedWeekInfo() {
            // The label shows the start and end dates in medium format, joined by a dash.
            String dates = weekDateFormatter.format(weekStart) + " - " + weekDateFormatter.format(weekEnd);
            weekInfoLabel.setText(dates);
        }

        void setGeneralInfo(String text) {
            generalInfoLabel.setText(text);
        }

        void setMonthView() {
            isWeekView = false;
            updatePanelControls();
        }

        void setWeekView() {
            isWeekView = true;
            updatePanelControls();
        }

        void toNextMonth() {
            int monthIndex = monthCombo.getSelectedIndex();
            // Index 11 is December. Moving forward from it wraps to January of the next year,
            // unless the spinner is already at its maximum year; then getNextValue is null and
            // nothing changes.
            if (monthIndex < 11) {
                monthCombo.setSelectedIndex(monthIndex + 1);
            } else if (yearSpinner.getModel().getNextValue() != null) {
                monthCombo.setSelectedIndex(0);
                toNextYear();
            }
        }

        void toNextWeek() {
            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.setTime(weekStart);
            // Both bounds move by seven days and keep their times of day.
            c.add(Calendar.DATE, 7);
            weekStart = c.getTime();
            c.setTime(weekEnd);
            c.add(Calendar.DATE, 7);
            weekEnd = c.getTime();
            setFormattedWeekInfo();
        }

        void toNextYear() {
            // getNextValue returns null past the model maximum, which is why callers check it
            // first.
            Object nextYear = yearSpinner.getModel().getNextValue();
            yearSpinner.getModel().setValue(nextYear);
        }

        void toPrevMonth() {
            int index = monthCombo.getSelectedIndex();
            if (index > 0) {
                monthCombo.setSelectedIndex(index - 1);
            } else if (yearSpinner.getModel().getPreviousValue() != null) {
                monthCombo.setSelectedIndex(11);
                toPrevYear();
            }
        }

        void toPrevWeek() {
            Calendar c = Calendar.getInstance(Locale.getDefault());
            c.setTime(weekStart);
            c.add(Calendar.DATE, -7);
            weekStart = c.getTime();
            c.setTime(weekEnd);
            c.add(Calendar.DATE, -7);
            weekEnd = c.getTime();
            setFormattedWeekInfo();
        }

        void toPrevYear() {
            Object previousYear = yearSpinner.getModel().getPreviousValue();
            yearSpinner.getModel().setValue(previousYear);
        }

        void updatePanelControls() {
            if(isWeekView) {
                // The component currently shown is found through its parent. If it has no parent,
                // as when the requested view is already showing, nothing is swapped.
                JPanel panel = (JPanel) monthCombo.getParent();
                if(panel != null) {
                    panel.remove(monthCombo);
                    panel.remove(yearSpinner);
                    panel.add(weekInfoLabel);
                }
            } else {
                JPanel panel = (JPanel) weekInfoLabel.getParent();
                if(panel != null) {
                    panel.remove(weekInfoLabel);
                    panel.add(monthCombo);
                    panel.add(yearSpinner);
                }
            }
            // Runs even when nothing was swapped, so listeners receive the range of the current
            // view.
            dateChanged();
        }
    }

    /**
     * Holds the inputs that decide activities (pattern, overrides and dated activities) and
     * builds, caches and lays out the day cells for each calendar type.
     */
    static class CellGridPanel extends GPanel {

        private class CellMouseListener extends MouseAdapter {

            /**
             * Steps through the available activities in list order and wraps to the first after
             * the last. With [A, B, C], no activity gives A, B gives C and C gives A. An activity
             * that indexOf does not find (by equals) gives null, as does an empty or missing list.
             */
            private DayActivity findNextDayActivity(DayActivity currentActivity) {
                DayActivity nextActivity = null;
                List<DayActivity> availableDayActivities = calendar.getAvailableDayActivities();
                if(availableDayActivities == null || availableDayActivities.isEmpty())
                    return nextActivity;
                if (currentActivity != null) {
                    int index = availableDayActivities.indexOf(currentActivity);
                    if (index != -1) {
                        if (index < availableDayActivities.size() - 1) {
                            nextActivity = availableDayActivities.get(index + 1);
                        } else {
                            nextActivity = availableDayActivities.get(0);
                        }
                    }
                } else {
                    nextActivity = availableDayActivities.get(0);
                }
                return nextActivity;
            }

            @Override
            public void mousePressed(MouseEvent me) {
                // A press that is a popup trigger leaves the cell unchanged and fires nothing.
                if(me.isPopupTrigger())
                    return;
                // Only DayCells are given this listener, so the cast holds.
                Cell cell = (Cell) me.getSource();
                DayActivity currentActivity = cell.getDayActivity();
                DayActivity nextActivity = null;
                Date date = cell.getDate();
                int day = cell.getDay();
                // control-click clears the activity
                if(me.isControlDown()) {
                    nextActivity = null;
                } else {
                    nextActivity = findNextDayActivity(currentActivity);
                }
                cell.setDayActivity(nextActivity);
                // activate tooltip
                if(cell instanceof DayCell) {
                    DayCell dayCell = (DayCell) cell;
                    ToolTipManager ttm = ToolTipManager.sharedInstance();
                    // need to disable initial delay to activate tooltip,
                    // since the mouse cursor is already on it.
                    int initialDelay = ttm.getInitialDelay();
                    ttm.setInitialDelay(0);
                    // A synthetic move event at the cell's centre makes the shared manager show
                    // the new tooltip text at once. The previous delay is restored right after.
                    ttm.mouseMoved(new MouseEvent(dayCell, 0, 0, 0,
                            (dayCell.getWidth()/2), (dayCell.getHeight()/2), 0, false));
                    ttm.setInitialDelay(initialDelay);
                }
                // Only REGULAR cells carry a date, so a null date means a WEEKLY or MONTHLY cell
                // and a day-number event.
                if(date == null) {
                    calendar.fireActivityChanged(day, currentActivity, nextActivity);
                } else {
                    calendar.fireActivityChanged(date, currentActivity, nextActivity);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // A synthetic exit event hides the tooltip that mousePressed brought up.
                if(e.getSource() instanceof DayCell) {
                    DayCell dayCell = (DayCell) e.getSource();
                    ToolTipManager ttm = ToolTipManager.sharedInstance();
                    ttm.mouseExited(new MouseEvent(dayCell, 0, 0, 0,
                            (dayCell.getWidth()/2), (dayCell.getHeight()/2), 0, false));
                }
            }
        }

        /**
         * One listener instance is shared by all day cells, so it can be removed and re-added by
         * identity.
         */
        private CellMouseListener clickListener;
        /**
         * Cached REGULAR cells keyed by each month's first instant from getDateRange. Entries stay
         * until clear, which is what keeps clicked activities across month changes.
         */
        private Map<Date, List<DayCell>> mapCellsByMonth;
        /**
         * Cells of the current WEEKLY or MONTHLY layout in display order, with index i being day i
         * + 1.
         */
        private List<DayCell> dayCells;
        /**
         * Either 7 names, Sunday first, or 31 names, one per day of the month. Names that are not
         * registered give no activity.
         */
        private String[] pattern;
        private String[] overrides;

        /**
         * Parallel arrays from setActivities: datedActivityNames[i] belongs to activityDates[i].
         */
        private Date[] activityDates;
        private String[] datedActivityNames;

        private GActivityCalendar calendar;
        /**
         * A raised bevel shared by all day cells of this panel.
         */
        private BevelBorder cellBorder = new BevelBorder(BevelBorder.RAISED,
            Color.white, new Color(223, 226, 235), Color.gray,
            UIManager.getColor("Button.background"));

        private CellGridPanel(GActivityCalendar calendar, boolean showAsGrid) {
            this.calendar = calendar;
            dayCells = new ArrayList<DayCell>();
            mapCellsByMonth = new HashMap<>();
            clickListener = new CellMouseListener();
            DayCell.smallerLabelFont = null; // recomputed by the next DayCell created
        }

        /**
         * Pattern and overrides survive; the cached cells and the dated activities do not.
         */
        private void clear() {
            if(dayCells != null)
                dayCells.clear();
            if(mapCellsByMonth != null)
                mapCellsByMonth.clear();
            activityDates = null;
            datedActivityNames = null;
        }

        /**
         * Sets dated activities
         * @param dates ARRAY SIZE MUST BE NON-NULL, MINIMUM ZERO
         * @param activityNames ARRAY SIZE MUST BE NON-NULL MINIMUM ZERO
         */
        private void setDatedActivities(Date[] dates, String[] activityNames) {
            // Stores the given arrays as they are, so later changes to them affect months built
            // afterwards.
            this.activityDates = dates;
            this.datedActivityNames = activityNames;
        }

        private void setPattern(String[] pattern) {
            this.pattern = pattern;
        }

        private void setOverrides(String[] overrides) {
            this.overrides = overrides;
        }

        /**
         * Old cells lose the shared click listener and their children before the panel is emptied
         * and filled again from the pattern.
         */
        private void showWeekly(String[] daysOfWeek, boolean showAsGrid) {
            for (DayCell dayCell : dayCells) {
                dayCell.removeAll();
                dayCell.removeMouseListener(clickListener);
            }
            dayCells.clear();
            removeAll();
            GridBagConstraints c = super.getConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            if (showAsGrid) {
                // Header Cells
                for (int i = 0; i < daysOfWeek.length; i++) {
                    c.gridx = i;
                    add(new HeaderCell(daysOfWeek[i]), c);
                }
            }
            // Day Cells
            for (int i = 0; i < daysOfWeek.length; i++) {
                DayActivity activity = null;
                if(pattern != null) {
                    // pattern[i] reads only the first seven entries, so a 31-entry pattern on a
                    // non-grid weekly calendar shows its first week.
                    activity = calendar.getDayActivityByName(pattern[i]);
                }
                DayCell dayCell = null;
                if (showAsGrid) {
                    // The day number is hidden in this layout; the header row above names the
                    // weekday instead.
                    dayCell = new DayCell(i + 1, false, activity, true);
                    dayCell.setOpaque(true);
                    dayCell.setBorder(cellBorder);
                    dayCell.addMouseListener(clickListener);
                    c.gridy = 1;
                } else {
                    c.fill = GridBagConstraints.NONE;
                    c.anchor = GridBagConstraints.WEST;
                    // Only the last cell takes extra width, so the row stays packed to the left.
                    if (i == daysOfWeek.length - 1) {
                        c.weightx = 1;
                    } else {
                        c.weightx = 0;
                    }
                    dayCell = new DayCell(i + 1, false, activity, false);
                    dayCell.setOpaque(false);
                }
                dayCells.add(dayCell);
                c.gridx = i;
                add(dayCell, c);
            }
            revalidate();
            repaint();
        }

        private void showMonthly(int daysInMonth, boolean showAsgrid) {
            for (DayCell dayCell : dayCells) {
                dayCell.removeAll();
                dayCell.removeMouseListener(clickListener);
            }
            dayCells.clear();
            removeAll();
            GridBagConstraints c = super.getConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            int j = 0; // keep independent counter for pattern
            // Day Cells
            for (int i = 0; i < daysInMonth; i++) {
                DayActivity activity = null;
                if(pattern != null) {
                    if(showAsgrid) {
                        // j steps through the pattern. With 7 entries it wraps every seven days,
                        // so day 8 gets pattern[0] again; with 31 entries it simply follows i.
                        activity = calendar.getDayActivityByName(pattern[j++]);
                        if(pattern.length == 7 && j % 7 == 0) // reset the index only if 7 day week is the case
                            j = 0;
                    } else {
                        if(pattern.length == 7) {
                            if(i < 7) { // display only first week pattern
                                activity = calendar.getDayActivityByName(pattern[i]);
                            }
                        } else {
                            activity = calendar.getDayActivityByName(pattern[i]);
                        }
                    }
                }
                DayCell dayCell = null;
                if (showAsgrid) {
                    dayCell = new DayCell(i + 1, true, activity, true);
                    dayCell.setOpaque(true);
                    dayCell.setBorder(cellBorder);
                    dayCell.addMouseListener(clickListener);
                    // Each row holds seven cells in columns 1 to 7. At i = 0 the row becomes 1 and
                    // the column 1, and at i = 7 the row becomes 2, so 31 days fill four full rows
                    // and three cells of a fifth.
                    if(i % 7 == 0) { // 7 days grid always
                        c.gridx = 0;
                        c.gridy++;
                    }
                    c.gridx++;
                    add(dayCell, c);
                } else {
                    c.fill = GridBagConstraints.NONE;
                    c.anchor = GridBagConstraints.WEST;
                    if (i == daysInMonth - 1) {
                        c.weightx = 1;
                    } else {
                        c.weightx = 0;
                    }
                    // include weekly patterns for display,
                    // however day activity editing is not supported.
                    dayCell = new DayCell(i + 1, false, activity, false);
                    dayCell.setOpaque(false);
                    c.gridx = i;
                    add(dayCell, c);
                }
                dayCells.add(dayCell);
            }
            revalidate();
            repaint();
        }

        /**
         * Reuses or builds the month's cells first, then lays them out under a Sunday-first header
         * row.
         */
        private void showRegular(String[] daysOfWeek, Date startDateOfMonth,
                                int daysInMonth, boolean showAsGrid) {
            List<DayCell> cellsForTheMonth = buildCellsForMonth(startDateOfMonth, daysInMonth, showAsGrid);
            removeAll();
            GridBagConstraints c = super.getConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            if (showAsGrid) {
                // Header Cells
                for (int i = 0; i < daysOfWeek.length; i++) {
                    c.gridx = i;
                    add(new HeaderCell(daysOfWeek[i]), c);
                }
            }
            if (showAsGrid) {
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                cal.setTime(startDateOfMonth);
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK); // 1-based (1=Sunday ... 7=Saturday)
                // DAY_OF_WEEK is 1 for Sunday. A month starting on a Wednesday (4) therefore puts
                // day 1 in column 3, and day 5 wraps to the start of row 2.
                c.gridx = dayOfWeek - 1;
                c.gridy = 1;
                // Day Cells
                for (int i = 0; i < daysInMonth; i++) {
                    if (c.gridx > daysOfWeek.length - 1) {
                        c.gridx = 0;
                        c.gridy++;
                    }
                    DayCell dayCell = cellsForTheMonth.get(i);
                    dayCell.setOpaque(true);
                    dayCell.setBorder(cellBorder);
                    add(dayCell, c);
                    // Cached cells come back on every rebuild, so removing the listener before
                    // adding it keeps exactly one listener per cell.
                    dayCell.removeMouseListener(clickListener);
                    dayCell.addMouseListener(clickListener);
                    c.gridx++;
                }
            } else {
                // Without grid view the month is a single row with no click listener.
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.WEST;
                for (int i = 0; i < daysInMonth; i++) {
                    DayCell dayCell = cellsForTheMonth.get(i);
                    c.gridx = i;
                    if(i == daysInMonth-1) { // last cell takes the remaining space
                        c.weightx = 1;
                    } else {
                        c.weightx = 0;
                    }
                    add(dayCell, c);
                }
            }
            revalidate();
            repaint();
        }

        /**
         * A cache hit returns the month's cells with their current activities, including clicked
         * ones. A miss creates one cell per day, then applies dated activities, the pattern and
         * the overrides in that order, each step replacing the previous one on the days it
         * touches.
         */
        private List<DayCell> buildCellsForMonth(Date startDateOfMonth, int daysInMonth, boolean showAsGrid) {
            List<DayCell> cellsForTheMonth = null;
            if(mapCellsByMonth.containsKey(startDateOfMonth)) {
                cellsForTheMonth = mapCellsByMonth.get(startDateOfMonth);
            } else {
                cellsForTheMonth = new ArrayList<DayCell>();
                mapCellsByMonth.put(startDateOfMonth, cellsForTheMonth); // add it
                Calendar cal = Calendar.getInstance(Locale.getDefault());
                for (int i = 0; i < daysInMonth; i++) {
                    // create cell with default populated date values
                    DayActivity activity = null;
                    cal.clear();
                    cal.setTime(startDateOfMonth);
                    // Each date is the start plus i days and keeps the start time of 00:00:01.
                    cal.add(Calendar.DATE, i);
                    Date d = cal.getTime();
                    String activityName = findDatedActivityName(d);
                    if(activityName != null)
                        activity = calendar.getDayActivityByName(activityName);
                    // The day number is shown only in grid view.
                    DayCell dayCell = new DayCell(i + 1, showAsGrid, activity, showAsGrid);
                    if(showAsGrid) {
                        dayCell.setOpaque(true);
                        dayCell.setBorder(cellBorder);
                    } else {
                        dayCell.setOpaque(false);
                    }
                    // The date makes mousePressed fire dated events and lets applyOverrides find
                    // weekdays.
                    dayCell.setDayActivityDate(d);
                    cellsForTheMonth.add(dayCell);
                }
                applyPattern(startDateOfMonth, cellsForTheMonth, pattern);
                applyOverrides(startDateOfMonth, cellsForTheMonth, overrides);
            }
            return cellsForTheMonth;
        }

        private void applyPattern(Date startDateOfMonth,
                List<DayCell> cells, String[] pattern) {
            if(pattern != null) {
                if(pattern.length == 7) {
                    Calendar cal = Calendar.getInstance(Locale.getDefault());
                    cal.clear();
                    cal.setTime(startDateOfMonth);
                    // Index 0 is Sunday. For a month starting on a Tuesday, day 1 gets pattern[2]
                    // and day 5, a Saturday, gets pattern[6], before day 6 wraps to pattern[0].
                    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)-1; // subtracted bcoz 0 ... 6
                    for (Cell cell : cells) {
                        // Every cell is set, so an unregistered name clears any dated activity on
                        // that day.
                        cell.setDayActivity(calendar.getDayActivityByName(pattern[dayOfWeek++]));
                        if(dayOfWeek > 6) {
                            dayOfWeek = 0;
                        }
                    }
                } else {
                    // With 31 entries, day n gets pattern[n - 1], and shorter months leave the
                    // last entries unused.
                    for(int i = 0; i < cells.size(); i++) {
                        cells.get(i).setDayActivity(calendar.getDayActivityByName(pattern[i]));
                    }
                }
            }
        }

        /**
         * Applies day activity overrides onto specifed cells.
         * Supports the following formats:
         * <br> 1. &lt;DAY ACTIVITY DOMAIN NAME&gt; MM/DD/YYYY
         * <br> 2. &lt;DAY ACTIVITY DOMAIN NAME&gt; every quarter
         * <br> 3. &lt;DAY ACTIVITY DOMAIN NAME&gt; last day every month
         * <br> 4. &lt;DAY ACTIVITY DOMAIN NAME&gt; &lt;first|second|third|fourth|fifth|last&gt; &lt;day of the week&gt; every quarter | year | month
         */
        private void applyOverrides(Date startDateOfMonth,
                List<DayCell> cells, String[] overrides) {
            if(overrides == null)
                return;
            Calendar startCalendar = Calendar.getInstance(Locale.getDefault());
            startCalendar.clear();
            startCalendar.setTime(startDateOfMonth);
            Calendar endCalendar = Calendar.getInstance(Locale.getDefault());
            //override format: holiday 11/04/2013
            StringBuilder builder = new StringBuilder();
            for (String override : overrides) {
                // Splitting on single spaces makes the token count select the form: 2 for a date,
                // 3 for every quarter, and 5 for last day or an ordinal weekday. Other counts,
                // including those produced by extra spaces, are ignored.
                String[] tokens = override.split(" ");
                if(tokens.length == 2) {
                    String name = tokens[0];
                    String mmDDYYYY = tokens[1];
                    // check the date string
                    if(Pattern.matches(DATESTR_REGEX, mmDDYYYY)) {
                        Date date = null;
                        try {
                            date = DATE_FORMATTER.parse(mmDDYYYY);
                            endCalendar.clear();
                            endCalendar.setTime(date);
                        } catch(ParseException exp) { }
                        // dayOfMonth gives the cell index (day of month minus one) for a date in
                        // this month and -1 otherwise, so dates in other months leave these cells
                        // alone. A date on the 15th maps to cells.get(14).
                        int daysDiff = dayOfMonth(startCalendar, endCalendar);
                        if(daysDiff >= 0 && daysDiff < cells.size()) {
                            DayActivity activity = calendar.getDayActivityByName(name);
                            cells.get(daysDiff).setDayActivity(activity);
                        }
                    }
                } else if(tokens.length == 3) {
                    builder.setLength(0);
                    builder.append(tokens[0]).append(" ").append("every quarter");
                    // Applies only to the exact text of the name followed by every quarter. The
                    // last cell of March, June, September and December (month indexes 2, 5, 8 and
                    // 11) gets the activity.
                    if(override.equals(builder.toString())) {
                        int month = startCalendar.get(Calendar.MONTH); // 0 based
                        if(month == 2 || month == 5 || month == 8 || month == 11) {
                            DayActivity activity = calendar.getDayActivityByName(tokens[0]);
                            cells.get(cells.size()-1).setDayActivity(activity);
                        }
                    }
                } else if(tokens.length == 5) {
                    builder.setLength(0);
                    builder.append(tokens[0]).append(" ").append("last day every month");
                    // The last cell of every month gets the activity, and continue skips the
                    // weekday parsing below.
                    if(override.equals(builder.toString())) {
                    	DayActivity activity = calendar.getDayActivityByName(tokens[0]);
                    	cells.get(cells.size()-1).setDayActivity(activity);
                        continue;
                    }
                    int day = -1;
                    // ordinal occurrence of the weekday; anything else means the last one
                    boolean isLast = false;
                    // Any other word, including last, sets isLast.
                    if(tokens[1].equals("first")) {
                        day = 1;
                    } else if(tokens[1].equals("second")) {
                        day = 2;
                    } else if(tokens[1].equals("third")) {
                        day = 3;
                    } else if(tokens[1].equals("fourth")) {
                        day = 4;
                    } else if(tokens[1].equals("fifth")) {
                        day = 5;
                    } else {
                    	isLast = true;
                    }
                    // The result is 1-based with Sunday as 1, the same numbering as
                    // Calendar.DAY_OF_WEEK.
                    int dayOfWeek = getDayOfWeek(tokens[2]);
                    if(dayOfWeek != -1) {
                        Calendar cal = Calendar.getInstance(Locale.getDefault());
                        Cell lastCell = null;
                        // lastCell follows each matching weekday. For an ordinal, day counts down
                        // and the loop stops at the nth match; with isLast it runs to the end and
                        // keeps the final match. For third Monday in a month whose Mondays fall on
                        // the 2nd, 9th and 16th, the loop stops at the 16th.
                        for(Cell cell : cells) {
                            cal.clear();
                            cal.setTime(cell.getDate());
                            if(cal.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
                                lastCell = cell;
                                if(!isLast) {
                                    day--;
                                    if(day == 0) {
                                        break;
                                    }
                                }
                            }
                        }
                        int month = startCalendar.get(Calendar.MONTH); // 0 based
                        // every quarter applies in January, April, July and October, and every
                        // year only in January. Both use lastCell even when a fifth occurrence is
                        // missing, so they fall back to the last one.
                        if((tokens[3]+" "+tokens[4]).equals("every quarter")) {
                            if(month == 0 || month == 3 || month == 6 || month == 9) {
                                DayActivity activity = calendar.getDayActivityByName(tokens[0]);
                                lastCell.setDayActivity(activity);
                            }
                        } else if((tokens[3]+" "+tokens[4]).equals("every year")) {
                            if(month == 0) {
                                DayActivity activity = calendar.getDayActivityByName(tokens[0]);
                                lastCell.setDayActivity(activity);
                            }
                        } else {
                            // Any other ending applies in every month, but only when the count
                            // reached zero or isLast left day at -1. So fifth Friday every month
                            // skips months that have four Fridays.
                            if(day <= 0) {
                                DayActivity activity = calendar.getDayActivityByName(tokens[0]);
                                lastCell.setDayActivity(activity);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns day of the week in the dow.
         * @param dayofWeek short name like Sun, Mon, Tue...
         * @return 1 based day
         */
        private int getDayOfWeek(String dayofWeek) {
            // Compares only the first two letters, case-insensitively, against Sun through Sat, so
            // tue, Tuesday and TU all give 3. The token needs at least two characters for
            // substring.
            String[] daysOfWeek = calendar.getDaysOfWeek();
            if(daysOfWeek != null) {
                for(int i = 0; i < daysOfWeek.length; i++) {
                    if(daysOfWeek[i].toLowerCase().startsWith(dayofWeek.toLowerCase().substring(0, 2))) {
                        return i+1;
                    }
                }
            }
            return -1;
        }

        /**
         * Finds the day of the month for the given end Date
         * in this month from start of the month
         * @param startDateofMonth
         * @param endDate
         * @return
         */
        private int dayOfMonth(Calendar startDateofMonth, Calendar endDate) {
            // The start is the first of the month, so the difference equals the day of the month
            // minus one. For example, an endDate on the 20th of the same month gives 19.
            if(startDateofMonth.get(Calendar.YEAR) == endDate.get(Calendar.YEAR)
                    && startDateofMonth.get(Calendar.MONTH) == endDate.get(Calendar.MONTH)) {
                return (endDate.get(Calendar.DAY_OF_MONTH) - startDateofMonth.get(Calendar.DAY_OF_MONTH));
            }
            return -1;
        }

        /**
         * Matches on year and day of year and ignores the time of day. With duplicate dates, the
         * first one in the array wins.
         */
        private String findDatedActivityName(Date date) {
            if(activityDates != null) {
                Calendar cal1 = Calendar.getInstance(Locale.getDefault());
                cal1.clear();
                cal1.setTime(date);
                Calendar cal2 = Calendar.getInstance(Locale.getDefault());
                for(int i = 0; i < activityDates.length; i++) {
                    cal2.clear();
                    cal2.setTime(activityDates[i]);
                    if(cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                            && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
                        // found
                        return datedActivityNames[i];
                    }
                }
            }
            return null;
        }

        private List<DayCell> getVisibleDayCells(Date startDateOfMonth) {
            // REGULAR passes the selected month's start and gets that month's cached cells. WEEKLY
            // and MONTHLY pass null and get dayCells.
            if(mapCellsByMonth != null && startDateOfMonth != null) {
                return mapCellsByMonth.get(startDateOfMonth);
            } // it is to support just 1 month display
            return dayCells;
        }

        private List<DayCell> getAllDayCells() {
            // mapCellsByMonth is created in the constructor, so this flattens the cached REGULAR
            // cells of every built month. The dayCells branch is reached only if the map is null.
            if(mapCellsByMonth != null) {
                Collection<List<DayCell>> listOfList = mapCellsByMonth.values();
                List<DayCell> cells = new ArrayList<DayCell>();
                for(List<DayCell> list : listOfList) {
                    cells.addAll(list);
                }
                return cells;
            }
            return dayCells;
        }

        /**
         * Returns day activities for the period
         * when calendar type is WEEKLY or MONTHLY.
         * @return selected day activities,null value if not specified
         */
        private String[] getDayActivitesForPeriod() {
            String[] activities = null;
            if(dayCells != null && !dayCells.isEmpty()) {
                activities = new String[dayCells.size()];
                for(int i = 0; i < dayCells.size(); i++) {
                    DayActivity activity = dayCells.get(i).getDayActivity();
                    if(activity != null)
                        activities[i] = activity.getDomainName();
                    else
                        activities[i] = null;
                }
            }
            return activities;
        }

        /**
         * Returns day activities by month
         * @return
         */
        private Map<Date, String[]> getDayActivitiesByMonth() {
            // Builds a new map and new arrays on each call. Each array holds domain names indexed
            // by day of month minus one, with null where a cell has no activity.
            Map<Date, String[]> activitiesMap = new HashMap<>();
            if(mapCellsByMonth != null && !mapCellsByMonth.isEmpty()) {
                Iterator<Date> datesIterator = mapCellsByMonth.keySet().iterator();
                while(datesIterator.hasNext()) {
                    Date date = datesIterator.next();
                    List<DayCell> cells = mapCellsByMonth.get(date);
                    String[] activities = new String[cells.size()];
                    for(int i = 0; i < cells.size(); i++) {
                        DayActivity activity = cells.get(i).getDayActivity();
                        if(activity != null) {
                            activities[i] = activity.getDomainName();
                        } else {
                            activities[i] = null;
                        }
                    }
                    activitiesMap.put(date, activities);
                }
            }
            return activitiesMap;
        }

    }

    /**
     * One day's panel: a small day-number label on top in grid view and an icon label that draws
     * the current activity's icon.
     */
    static class DayCell extends JPanel implements Cell {

        private DayActivity activity;
        private DayActivity originalActivity; 
        /**
         * Set only for REGULAR cells and null for WEEKLY and MONTHLY ones, which is how
         * mousePressed tells them apart.
         */
        private Date activityDate;
        private int day = 0;
        private JLabel dayLabel;
        private JLabel iconlabel;
        private String name;
        private Insets cellInsets;
        private static final Insets insets1 = new Insets(0, 0, 5, 0);
        private static final Insets insets2 = new Insets(10, 0, 5, 0);
        private static final Insets emptyInsets = new Insets(0, 0, 0, 0);
        private static final Dimension defaultSize = new Dimension(50, 40);
        private static final Dimension rendererIconSize = new Dimension(20, 18);
        private static final Dimension gridIconSize = new Dimension(50, 25);

        /**
         * Shared by every DayCell. It is built two points smaller than the first new cell's label
         * font and reset to null by each CellGridPanel constructor.
         */
        static Font smallerLabelFont = null;
        private boolean shownInGrid;

        private DayCell(int day, boolean showDayNumber, DayActivity activity, boolean isShownInGrid) {
            this.activity = activity;
            this.originalActivity = activity;
            this.day = day;
            this.shownInGrid = isShownInGrid;
            this.name = "" + day;
            // A tooltip is set here only in grid view; setDayActivity later sets it in every mode.
            if(isShownInGrid && activity != null) { // use tool tip when in grid
                setToolTipText(activity.getDisplayName());
            }
            dayLabel = new JLabel("", SwingConstants.LEFT); 
            if(smallerLabelFont == null) {
                Font f = dayLabel.getFont();
                smallerLabelFont = new Font(f.getName(), f.getStyle(), f.getSize()-2);
            }
            dayLabel.setFont(smallerLabelFont);
            // getIcon is overridden so the icon always reflects the current activity, and
            // setDayActivity then only needs to repaint.
            iconlabel = new JLabel((Icon) null, SwingConstants.CENTER) {
                @Override
                public Icon getIcon() {
                    return getCellIcon();
                }
            };
            initCellLayout(showDayNumber, isShownInGrid);
        }

        /**
         * Grid view puts the label at the top. With the number, insets are 0 top and 5 bottom;
         * without it, 10 at the top pushes the icon lower. Outside grid view only the icon is
         * shown, with no insets.
         */
        private void initCellLayout(boolean showDayNumber, boolean shownInGrid) {
            setLayout(new BorderLayout());
            if(shownInGrid) {
                if (showDayNumber) {
                    dayLabel.setText(name);
                }
                add(dayLabel, BorderLayout.NORTH);
            }
            add(iconlabel, BorderLayout.CENTER);
            if(shownInGrid) {
                if (showDayNumber) {
                    cellInsets = insets1;
                } else {
                    cellInsets = insets2;
                }
            } else {
                cellInsets = emptyInsets;
            }
        }

        @Override
        public Insets getInsets() {
            // Returns the value chosen by initCellLayout in place of the border's insets.
            return cellInsets;
        }

        @Override
        public Dimension getPreferredSize() {
            // Fixed at 50 by 40 whatever the contents.
            return defaultSize;
        }

        @Override
        public int getDay() {
            return day;
        }

        @Override
        public DayActivity getDayActivity() {
            return activity;
        }

        @Override
        public boolean hasDayActivity() {
            return getDayActivity() != null;
        }

        @Override
        public boolean isDayCell() {
            return true;
        }

        @Override
        public void setDayActivity(DayActivity activity) {
            this.activity = activity;
            // Filled only while still null, so the first non-null activity a cell receives is
            // kept.
            if(originalActivity == null) { // set original if not done before.
                originalActivity = activity;
            }
            // A null activity also clears the tooltip.
            setToolTipText(activity != null ? activity.getDisplayName() : null);
            repaint();
        }

        public void setDayActivityDate(Date d) {
            activityDate = d;
        }

        /**
         * @return the date of this cell's activity, same as getDate()
         */
        public Date getDayActivityDate() {
        	return activityDate;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Day: ").append(name).append(" with Activity: ").append(activity);
            return builder.toString();
        }

        /**
         * Loads an SVG icon sized 50 by 25 in grid view or 20 by 18 otherwise, again on every
         * getIcon call. Returns null when there is no activity or it has no icon name.
         */
        private Icon getCellIcon() {
            Icon icon = null;
            if(activity != null) {
                if(activity.getIconName() != null) {
                    Dimension d = null;
                    if(shownInGrid) {
                        d = gridIconSize;
                    } else {
                        d = rendererIconSize;
                    }
                    icon = Util.getSVGImageIcon(GActivityCalendar.class, activity.getIconName(), d.width, d.height);
                }
            }
            return icon;
        }

        @Override
        public Date getDate() {
            return activityDate;
        }
    }

    /**
     * A fixed 50 by 20 weekday label that reports no day, date or activity and ignores
     * setDayActivity.
     */
    static class HeaderCell extends JPanel implements Cell {

        private BevelBorder cellBorder = new BevelBorder(BevelBorder.RAISED,
                    Color.white, new Color(223, 226, 235), Color.gray,
                    UIManager.getColor("Button.background"));
        private String header;
        private Dimension size;

        HeaderCell(String header) {
            this.header = header;
            size = new Dimension(50, 20); // height fixed
            setLayout(new BorderLayout());
            JLabel nameLabel = new JLabel(header, SwingConstants.CENTER);
            add(nameLabel, BorderLayout.CENTER);
            setBorder(cellBorder);
        }

        @Override
        public Dimension getPreferredSize() {
            return size;
        }

        @Override
        public int getDay() {
            return 0;
        }

        @Override
        public DayActivity getDayActivity() {
            return null;
        }

        @Override
        public boolean hasDayActivity() {
            return false;
        }

        @Override
        public boolean isDayCell() {
            return false;
        }

        @Override
        public void setDayActivity(DayActivity activity) { }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("DoW: ").append(header);
            return builder.toString();
        }

        @Override
        public Date getDate() {
            return null;
        }
    }

    /**
     * The domain name keys the lookup map and the names used in patterns and overrides; the
     * display name is used for tooltips; the icon name selects the SVG icon.
     */
    public interface DayActivity {
        String getDomainName();
        String getDisplayName();
        String getIconName();
    }

    /**
     * Internally used as a basic representation if Needed
     */
    public static class DayActivityImpl implements DayActivity {

        private String displayName;
        private String domainName;
        private String iconName;

        public DayActivityImpl(String domainName) {
            this(domainName, null, null);
        }

        public DayActivityImpl(String domainName, String displayName) {
            this(domainName, displayName, null);
        }

        public DayActivityImpl(String domainName, String displayName, String iconName) {
            // A null domain name is rejected because equals and hashCode rely on it.
            if(domainName == null)
                throw new IllegalArgumentException("domainName cannot be null");
            this.domainName = domainName;
            this.displayName = displayName;
            this.iconName = iconName;
        }

        @Override
        public boolean equals(Object other) {
            // Equal when the other object is a DayActivityImpl with the same domain name and, if
            // this one has a display name, the same display name. Without a display name here, any
            // display name on the other side matches.
            if(other instanceof DayActivityImpl &&
                (domainName.equals(((DayActivityImpl) other).domainName))) {
                if(displayName == null) // domain names already match
                    return true;
                if(displayName.equals(((DayActivityImpl) other).displayName)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getDisplayName() {
            // Without a display name, the domain name is shown.
            if(displayName == null) // default to domain
                return getDomainName();
            return displayName;
        }

        @Override
        public String getDomainName() {
            return domainName;
        }

        @Override
        public String getIconName() {
            return iconName;
        }

        @Override
        public int hashCode() {
            // Uses only the domain name, which equal objects always share.
            return domainName.hashCode();
        }

        @Override
        public String toString() {
            // Shows the display name, or the domain name when there is none.
            return getDisplayName();
        }
    }

    /**
     * A common view of day and header cells. getDate is null except for REGULAR day cells, and
     * getDay is 0 for header cells.
     */
    public interface Cell {
        public int getDay();
        public Date getDate();
        public void setDayActivity(DayActivity activity);
        public DayActivity getDayActivity();
        public boolean hasDayActivity();
        public boolean isDayCell();
    }

    /**
     * Change Listener per Calender.
     */
    public interface ActivityCalenderListener {
        /**
         * For WEEKLY And MONTHLY calendars.
         * @param calendar
         * @param day
         * @param oldActivity
         * @param newActivity
         */
        public void onDayActivityChange(GActivityCalendar calendar, int day,
                        DayActivity oldActivity, DayActivity newActivity);

        /**
         * For REGULAR Calendar
         * @param calendar
         * @param date
         * @param oldActivity
         * @param newActivity
         */
        public void onDatedActivityChange(GActivityCalendar calendar, Date date,
                        DayActivity oldActivity, DayActivity newActivity);

        /**
         * For REGULAR Calendar. <br>
         * Note: For WEEKLY and MONTHLY No events currently passed.
         * @param calendar
         * @param dateRange
         */
        public void onCalenderMonthChange(GActivityCalendar calendar, Date[] dateRange);
    }
}
