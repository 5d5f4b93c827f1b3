/*
 * A month-view calendar panel: a header with a month combo box, a year spinner and today's date,
 * above a seven-column JTable with one row per week. resetCalendar rebuilds the dayOfMonth grid
 * from calendarDate, restores the selected day number and fires calendarChanged. The table model
 * and the shared DayCellRenderer read that grid and the calendar's fields directly. Month and year
 * edits go through setCalendarField, then resetCalendar, then adjustTableRows. Table selection
 * changes reach CalendarListeners as the selected day number. Notes and note icons come from an
 * optional CalendarDataModel.
 */
package COM.ralvarex.gwt.components;

import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.framework.LMainWindow;
import COM.ralvarex.gwt.gtpanel.DateFormatter;
import COM.ralvarex.gwt.gtpanel.GtUtils;

import com.klg.jclass.util.calendar.JCCalendar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Implements a custom calendar UI suitable for use in an appointment manager (sort of).
 */
public class GCalendar
        extends GPanel
        implements ActionListener, ComponentListener, ListSelectionListener, ChangeListener, MouseListener {
   /**
    * This is the year spinner's upper bound. The lower bound is 20 years before the year shown
    * when the header is built.
    */
   private static final int MAX_YEAR = 2037;
   private static final int DAYS_IN_WEEK = 7;
   /**
    * dayOfMonth is sized 6 by 7, so a month occupies at most six week rows.
    */
   private static final int MAX_WEEKS_IN_MONTH = 6;

   private static Insets marginInsets = new Insets(5, 5, 5, 5);
   private static Insets emptyInsets = new Insets(0, 0, 0, 0);
   private static Color dayBackground = new Color(255, 255, 231);
   private static Color todayForeground = new Color(255, 64, 0);

   private static Dimension preferredSize = new Dimension(480, 360);

   /**
    * borderEmpty frames cells outside the month, and borderDay frames day cells.
    */
   private static BevelBorder borderEmpty = new BevelBorder(
           BevelBorder.RAISED, Color.white, UIManager.getColor("Button.background"), Color.gray,
           UIManager.getColor("Button.background"));

   private static BevelBorder borderDay = new BevelBorder(
           BevelBorder.RAISED, Color.white, dayBackground, Color.gray,
           UIManager.getColor("Button.background"));

   /**
    * Set on the first right-button press and cleared on its release, so repeated presses in
    * between are ignored.
    */
   private boolean phantomMousePressed = false;

   protected JComboBox comboMonth;
   protected JSpinner textYear;
   protected JTable table;

   /**
    * calendarDate is the date shown. aDate is a scratch calendar that both resetCalendar and
    * setSelectedDay overwrite.
    */
   protected Calendar calendarDate;
   protected Calendar todayDate;
   protected Calendar aDate;
   protected int year;
   protected int month;
   protected int weeksInMonth;
   protected int daysInMonth;
   protected int firstDayOfWeek;
   /**
    * Indexed [week][column], holding the day of the month or 0 for a cell outside the month.
    */
   protected int[][] dayOfMonth;

   protected CalendarDataModel dataModel;
   /**
    * Starts at 50 and is replaced by adjustTableRows once the table has a height.
    */
   protected int rowHeight = 50;
   protected EventListenerList listenerList = new EventListenerList();

   protected String[] daysOfWeek;
   protected String[] monthsOfYear;

   public GCalendar() {
      calendarDate = Calendar.getInstance(LMainWindow.originalLocale);

      initialize();
   }

   public GCalendar(Calendar date) {
      // Cloning keeps later changes to the caller's Calendar from reaching this panel; null falls
      // back to the current date.
      calendarDate = date != null ? (Calendar) date.clone() : Calendar.getInstance(LMainWindow.originalLocale);
      initialize();
   }

   public GCalendar(Date date) {
      calendarDate = Calendar.getInstance(LMainWindow.originalLocale);
      if (date != null) {
         calendarDate.setTime(date);
      }

      initialize();
   }

   /**
    * The new listener gets one calendarChanged call immediately, with id ACTION_FIRST and a null
    * command.
    */
   public void addCalendarListener(CalendarListener l) {
      listenerList.add(CalendarListener.class, l);
      // fire initial event
      l.calendarChanged(new ActionEvent(this, ActionEvent.ACTION_FIRST, null));
   }

   /**
    * Splits the table height evenly among the week rows; for example, 300 pixels over 5 weeks
    * gives rows of 60. Leftover pixels from integer division stay unused.
    */
   private void adjustTableRows() {
      int tableHeight = table.getHeight();
      // A height of 0 means the table is not laid out yet. The weeks check prevents division by
      // zero.
      if (tableHeight == 0 || weeksInMonth == 0) {
         return;
      }

      rowHeight = tableHeight / weeksInMonth;
      table.setRowHeight(rowHeight);
   }

   /**
    * Needs month, year and todayDate, so it must run after resetCalendar.
    */
   private void buildHeader() {
      GPanel panel = new GPanel();

      comboMonth = new JComboBox(monthsOfYear);
      comboMonth.setSelectedIndex(month);
      panel.getConstraints().weightx = 1.0;
      panel.getConstraints().weighty = 1.0;
      panel.getConstraints().insets = marginInsets;
      panel.setConstraints(comboMonth);
      panel.add(comboMonth);
      comboMonth.addActionListener(this);

      // The shown year must not exceed MAX_YEAR, or SpinnerNumberModel's constructor throws
      // IllegalArgumentException.
      SpinnerNumberModel yearModel = new SpinnerNumberModel(year, year - 20, MAX_YEAR, 1);
      textYear = new JSpinner(yearModel);
      // The "#" pattern shows the year without a grouping separator.
      JSpinner.NumberEditor editor = new JSpinner.NumberEditor(textYear, "#");
      editor.getTextField().setColumns(6);
      editor.getTextField().setHorizontalAlignment(SwingConstants.LEFT);
      textYear.setEditor(editor);
      textYear.addChangeListener(this);

      panel.getConstraints().gridx = 1;
      panel.setConstraints(textYear);
      panel.add(textYear);

      // todayDate's milliseconds are divided by 1000 before the time value is created.
      String dateText =
              GtUtils.formatValue(GtValue.createGtValueTime(todayDate.getTime().getTime() / 1000), DateFormatter.getDateInst(DateFormat.LONG));
      GLabel today = new GLabel(dateText);
      today.setHorizontalAlignment(SwingConstants.RIGHT);

      panel.getConstraints().gridx = 2;
      panel.setConstraints(today);
      panel.add(today);

      // No vertical weight here, so the table below takes the extra height.
      getConstraints().gridx = 0;
      getConstraints().gridy = 0;
      getConstraints().fill = GridBagConstraints.HORIZONTAL;
      getConstraints().anchor = GridBagConstraints.NORTHWEST;
      getConstraints().weightx = 1.0;
      getConstraints().weighty = 0.0;
      getConstraints().insets = marginInsets;
      getConstraints().ipady = 2;
      setConstraints(panel);
      add(panel);
   }

   /**
    * The day names are labels in a one-row GridLayout panel, not a JTable header.
    */
   private void buildTable() {
      GPanel panel = new GPanel();
      panel.setOpaque(true);
      panel.getConstraints().gridy = 1;
      panel.getConstraints().fill = GridBagConstraints.HORIZONTAL;
      panel.getConstraints().ipady = 2;
      panel.getConstraints().weightx = 1.0;
      panel.getConstraints().weighty = 0.0;

      GPanel headerPanel = new GPanel();
      headerPanel.setLayout(new GridLayout(1, 7));
      // The model reads daysOfWeek and firstDayOfWeek, so both must already be set.
      CalendarTableModel tm = new CalendarTableModel(this);
      for (int i = 0; i < tm.getColumnCount(); i++) {
         GLabel dayLabel = new GLabel(tm.getColumnName(i), SwingConstants.CENTER);
         headerPanel.add(dayLabel);
      }

      panel.setConstraints(headerPanel);
      panel.add(headerPanel);

      // With a null column model and selection model, JTable creates default ones and builds its
      // columns from the model.
      table = new JTable(tm, null, null);

      TableColumnModel columnModel = table.getColumnModel();
      // One renderer instance is shared by all seven columns.
      DayCellRenderer renderer = new DayCellRenderer(this);
      for (int i = 0; i < DAYS_IN_WEEK; i++) {
         columnModel.getColumn(i).setCellRenderer(renderer);
      }

      table.setRowHeight(rowHeight);
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // With cell selection and single selection together, at most one day cell is selected.
      table.setCellSelectionEnabled(true);
      table.setShowGrid(false);
      table.setIntercellSpacing(new Dimension(0, 0));
      table.setBackground(UIManager.getColor("Button.background"));
      // Both the row and column selection models are watched, because moving within a row changes
      // only the column selection.
      table.addComponentListener(this);
      table.addMouseListener(this);
      table.getSelectionModel().addListSelectionListener(this);
      table.getColumnModel().getSelectionModel().addListSelectionListener(this);

      panel.getConstraints().gridx = 0;
      panel.getConstraints().gridy = 2;
      panel.getConstraints().gridwidth = 7;
      panel.getConstraints().fill = GridBagConstraints.BOTH;
      panel.getConstraints().weightx = 1.0;
      panel.getConstraints().weighty = 1.0;
      panel.setConstraints(table);
      panel.add(table);

      getConstraints().gridx = 0;
      getConstraints().gridy = 1;
      getConstraints().fill = GridBagConstraints.BOTH;
      getConstraints().weightx = 1.0;
      getConstraints().weighty = 1.0;
      getConstraints().insets = marginInsets;
      setConstraints(panel);
      add(panel);
   }

   /**
    * The listener array alternates class and instance, and is walked from the end, so the most
    * recently added listener is notified first.
    */
   protected void fireCalendarChanged(ActionEvent e) {
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == CalendarListener.class) {
            ((CalendarListener) listeners[i + 1]).calendarChanged(e);
         }
      }
   }

   protected void fireSelectionChanged(ListSelectionEvent e) {
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] == CalendarListener.class) {
            ((CalendarListener) listeners[i + 1]).calendarSelectionChanged(e);
         }
      }
   }

   public int getDaysInMonth() {
      return daysInMonth;
   }

   public Calendar getCalendar() {
      return calendarDate;
   }

   public CalendarDataModel getCalendarDataModel() {
      return dataModel;
   }

   public Dimension getPreferredSize() {
      return preferredSize;
   }

   /**
    * Returns 0 when there is no table, no selection, or the selected cell lies outside the month.
    */
   public int getSelectedDay() {
      int selectedDay = 0;
      if (table != null) {
         int week = table.getSelectedRow();
         int day = table.getSelectedColumn();
         if (week != -1 && day != -1) {
            if (dayOfMonth[week][day] != 0) {
               selectedDay = dayOfMonth[week][day];
            }
         }
      }
      return selectedDay;
   }

   /**
    * resetCalendar runs before the header and table are built, while table is still null. At that
    * point getSelectedDay returns 0 and setSelectedDay does nothing.
    */
   public void initialize() {
      daysOfWeek = JCCalendar.getDays(LMainWindow.originalLocale);
      monthsOfYear = JCCalendar.getMonths(LMainWindow.originalLocale, false);

      todayDate = Calendar.getInstance(LMainWindow.originalLocale);
      aDate = (Calendar) calendarDate.clone();
      dayOfMonth = new int[MAX_WEEKS_IN_MONTH][DAYS_IN_WEEK];
      // Converts Calendar's 1-based weekday to a 0-based column offset: SUNDAY (1) gives 0, and
      // MONDAY (2) gives (2+6)%7 = 1.
      firstDayOfWeek = (aDate.getFirstDayOfWeek() + DAYS_IN_WEEK - 1) % DAYS_IN_WEEK;
      resetCalendar();

      buildHeader();
      buildTable();
      adjustTableRows();
   }

   public void removeCalendarListener(CalendarListener l) {
      listenerList.remove(CalendarListener.class, l);
   }

   public void resetCalendar() {
      // The day number is read before the grid is cleared, so it can be reselected in the new
      // month.
      int selectedDay = getSelectedDay();

      for (int i = 0; i < MAX_WEEKS_IN_MONTH; i++) {
         for (int j = 0; j < DAYS_IN_WEEK; j++) {
            dayOfMonth[i][j] = 0;
         }
      }

      year = calendarDate.get(Calendar.YEAR);
      month = calendarDate.get(Calendar.MONTH);

      // The day is set to 1 while aDate keeps its time-of-day fields.
      aDate.set(year, month, 1);

      daysInMonth = 0;
      // Gives the column of the 1st. A month starting on Wednesday (DAY_OF_WEEK 4) with
      // firstDayOfWeek 1 gives (4-1-1+7)%7 = 2, the third column.
      int day = (aDate.get(Calendar.DAY_OF_WEEK) - 1 - firstDayOfWeek + DAYS_IN_WEEK) % DAYS_IN_WEEK;
      int week = 0;
      // Walks aDate day by day until the month changes, wrapping to a new row after column 6.
      while (aDate.get(Calendar.MONTH) == month) {
         if (day > DAYS_IN_WEEK - 1) {
            day = 0;
            week++;
         }
         dayOfMonth[week][day] = aDate.get(Calendar.DAY_OF_MONTH);
         aDate.add(Calendar.DAY_OF_MONTH, 1);
         day++;
         daysInMonth++;
      }
      // The row count is the last week index plus one. A 28-day month starting in column 0 gets 4
      // rows.
      weeksInMonth = week + 1;

      // A day missing from the new month, such as 31 in a 30-day month, rolls aDate into another
      // month, and the selection is cleared.
      setSelectedDay(selectedDay);

      fireCalendarChanged(new ActionEvent(this, ActionEvent.ACTION_FIRST, null));
   }

   /**
    * Replaces calendarDate with a copy. Updating the combo and spinner may call back into
    * actionPerformed and stateChanged, which apply the same month and year again.
    */
   public void setCalendar(Calendar date) {
      if (date != null) {
         calendarDate = (Calendar) date.clone();
         resetCalendar();
         comboMonth.setSelectedIndex(month);
         textYear.setValue(Integer.valueOf(year));
      }
   }

   /**
    * Unlike the Calendar overload, this one updates the existing calendarDate in place.
    */
   public void setCalendar(Date date) {
      if (date != null) {
         calendarDate.setTime(date);
         resetCalendar();
         comboMonth.setSelectedIndex(month);
         textYear.setValue(Integer.valueOf(year));
      }
   }

   /**
    * Table enablement also gates the right-click selection in mousePressed.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      table.setEnabled(enabled);
      comboMonth.setEnabled(enabled);
      textYear.setEnabled(enabled);
   }

   /**
    * Requires a non-null table, which exists after initialize.
    */
   public void setSelectedDay(int selectedDay) {
      if (table != null) {
         aDate.set(year, month, selectedDay);
         // Out-of-range day numbers, including 0, roll aDate into another month and clear the
         // selection.
         if (aDate.get(Calendar.MONTH) == month) {
            int day = (aDate.get(Calendar.DAY_OF_WEEK) - 1 - firstDayOfWeek + DAYS_IN_WEEK) % DAYS_IN_WEEK;
            // Ceiling division of the days before the 1st's row start. If the month starts in
            // column 2, day 10 is in column 4, and (10-1-4+6)/7 = 1 puts it in the second row.
            int week = (selectedDay - 1 - day + DAYS_IN_WEEK - 1) / DAYS_IN_WEEK;
            table.setColumnSelectionInterval(day, day);
            table.setRowSelectionInterval(week, week);
         }
         else {
            table.clearSelection();
         }
      }
   }

   public void setCalendarDataModel(CalendarDataModel dataModel) {
      this.dataModel = dataModel;
   }

   /**
    * Only combo events are handled. The selected index is used directly as the Calendar.MONTH
    * value, and -1 means no selection.
    */
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == comboMonth) {
         int newMonth = comboMonth.getSelectedIndex();
         if (newMonth != -1) {
            setCalendarField(Calendar.MONTH, newMonth);
            resetCalendar();
            adjustTableRows();
         }
      }
   }


   /**
    * Moving to day 1 before changing the field stops a late day rolling into the next month. The
    * old day is then clamped; for example, 31 becomes 30 in a 30-day month.
    */
   private void setCalendarField(int field, int value) {
      int day = calendarDate.get(Calendar.DAY_OF_MONTH);
      calendarDate.set(Calendar.DAY_OF_MONTH, 1);
      calendarDate.set(field, value);
      calendarDate.set(Calendar.DAY_OF_MONTH, Math.min(day, calendarDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
   }

   /**
    * The spinner model was built with int values, so its value is an Integer.
    */
   public void stateChanged(ChangeEvent e) {
      Integer yearInt = (Integer) textYear.getValue();
      if (yearInt != null) {
         int newYear = yearInt.intValue();

         setCalendarField(Calendar.YEAR, newYear);
         resetCalendar();
         adjustTableRows();
      }
   }

   public void componentHidden(ComponentEvent e) {
   }

   public void componentMoved(ComponentEvent e) {
   }

   /**
    * Refits the row heights to the new table height on every resize.
    */
   public void componentResized(ComponentEvent e) {
      if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
         adjustTableRows();
         table.repaint();
      }
   }

   public void componentShown(ComponentEvent e) {
   }

   /**
    * Fires once adjusting ends. The event's first and last indexes carry the day number (0 for
    * none), not row indexes. Row and column changes each trigger this, so one click can fire
    * twice.
    */
   public void valueChanged(ListSelectionEvent e) {
      if (!e.getValueIsAdjusting()) {
         int selectedDay = getSelectedDay();
         fireSelectionChanged(new ListSelectionEvent(this, selectedDay, selectedDay, false));
      }
   }

   public void mouseClicked(MouseEvent e) {
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }

   /**
    * Makes a right-click select the cell under the pointer, unless the table is editing, Control
    * or Shift is held, or the cell is already selected.
    */
   public void mousePressed(MouseEvent e) {
      if (SwingUtilities.isRightMouseButton(e) && !phantomMousePressed && table.isEnabled()) {
         // ignore repeated right-button presses until the button is released
         phantomMousePressed = true;

         Point p = e.getPoint();
         int row = table.rowAtPoint(p);
         int column = table.columnAtPoint(p);
         if (column != -1 && row != -1) {
            if (!table.isEditing() && !e.isControlDown() && !e.isShiftDown()) {
               if (!table.isRowSelected(row) || !table.isColumnSelected(column)) {
                  table.setRowSelectionInterval(row, row);
                  table.setColumnSelectionInterval(column, column);
               }
            }
         }
      }
   }

   /**
    * Re-arms right-click handling for the next press.
    */
   public void mouseReleased(MouseEvent e) {
      if (SwingUtilities.isRightMouseButton(e)) {
         phantomMousePressed = false;
      }
   }

   /**
    * A single panel reused for every cell, so each call resets every label, color and border. It
    * reads todayDate, year, month and dataModel from the calendar.
    */
   static class DayCellRenderer
           extends GPanel
           implements TableCellRenderer {
      private GLabel dayLabel;
      private GLabel noteLabel;
      private final GCalendar calendar;

      public DayCellRenderer(GCalendar calendar) {
         this.calendar = calendar;

         dayLabel = new GLabel();
         dayLabel.setHorizontalAlignment(SwingConstants.LEFT);
         dayLabel.setVerticalAlignment(SwingConstants.TOP);
         setConstraints(dayLabel);
         add(dayLabel);

         noteLabel = new GLabel();
         noteLabel.setHorizontalAlignment(SwingConstants.RIGHT);
         noteLabel.setVerticalAlignment(SwingConstants.BOTTOM);
         noteLabel.setHorizontalTextPosition(SwingConstants.LEFT);
         noteLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
         getConstraints().gridy = 1;
         setConstraints(noteLabel);
         add(noteLabel);

         setOpaque(true);
      }

      public Component getTableCellRendererComponent(JTable table, Object value,
                                                     boolean isSelected, boolean hasFocus,
                                                     int row, int column) {
         // A null value is a cell outside the month: plain background, cleared labels and icon,
         // and the empty border.
         if (value == null) {
            setBackground(UIManager.getColor("Button.background"));
            dayLabel.setText(null);
            noteLabel.setText(null);
            noteLabel.setIcon(null);
            setBorder(borderEmpty);
         }
         else {
            Object note = null;
            Object noteImage = null;

            int day = ((Integer) value).intValue();
            Color foregroundColor;
            Color backgroundColor;
            if (isSelected) {
               foregroundColor = table.getSelectionForeground();
               backgroundColor = table.getSelectionBackground();
            }
            else {
               foregroundColor = table.getForeground();
               backgroundColor = dayBackground;
            }

            // The today color overrides the selection foreground as well.
            if (calendar.todayDate.get(Calendar.YEAR) == calendar.year &&
                    calendar.todayDate.get(Calendar.MONTH) == calendar.month &&
                    calendar.todayDate.get(Calendar.DAY_OF_MONTH) == day) {
               foregroundColor = todayForeground;
            }

            dayLabel.setText(value.toString());
            dayLabel.setForeground(foregroundColor);
            noteLabel.setForeground(foregroundColor);
            dayLabel.setBackground(backgroundColor);
            noteLabel.setBackground(backgroundColor);
            setBackground(backgroundColor);
            setBorder(borderDay);

            // Tries the model's day object first and falls back to the day-number lookup. Without
            // a model, the note and icon are cleared. Notes must be Strings and images Icons, or
            // the casts below throw.
            if (calendar.dataModel != null) {
               Object dayObject = calendar.dataModel.getDayObject(day);
               if (dayObject != null) {
                  note = calendar.dataModel.getDayProperty(dayObject, CalendarDataModel.DAY_PROPERTY_NOTE);
                  noteImage = calendar.dataModel.getDayProperty(dayObject, CalendarDataModel.DAY_PROPERTY_NOTE_IMAGE);
               }
               else {
                  note = calendar.dataModel.getDayProperty(day, CalendarDataModel.DAY_PROPERTY_NOTE);
                  noteImage = calendar.dataModel.getDayProperty(day, CalendarDataModel.DAY_PROPERTY_NOTE_IMAGE);
               }
            }

            noteLabel.setText((String) note);
            noteLabel.setIcon((Icon) noteImage);
         }

         return this;
      }
   }

   static class CalendarTableModel extends AbstractTableModel {
      private final GCalendar calendar;

      CalendarTableModel(GCalendar calendar) {
         this.calendar = calendar;
      }

      public int getColumnCount() {
         return DAYS_IN_WEEK;
      }

      public String getColumnName(int columnIndex) {
         String columnName = null;
         try {
            // Rotates the day names by firstDayOfWeek; with an offset of 1, column 0 uses entry 1.
            // An index outside the array yields a null name.
            columnName = calendar.daysOfWeek[(columnIndex + calendar.firstDayOfWeek) % DAYS_IN_WEEK];
         }
         catch (ArrayIndexOutOfBoundsException exp) {
         }
         return columnName;
      }

      public int getRowCount() {
         // The row count follows weeksInMonth, so it changes whenever resetCalendar runs.
         return calendar.weeksInMonth;
      }

      public Object getValueAt(int rowIndex, int columnIndex) {
         int date = calendar.dayOfMonth[rowIndex][columnIndex];
         // 0 maps to null, which the renderer draws as an empty cell.
         return date == 0 ? null : new Integer(date);
      }
   }

   /**
    * calendarChanged fires on registration and after each recalculation. calendarSelectionChanged
    * carries the selected day number.
    */
   public interface CalendarListener extends EventListener {
      public void calendarChanged(ActionEvent e);

      public void calendarSelectionChanged(ListSelectionEvent e);
   }

   /**
    * Supplies per-day properties under the two keys below, looked up either by a model-defined day
    * object or by day number.
    */
   public interface CalendarDataModel {
      public static final String DAY_PROPERTY_NOTE = "note";
      public static final String DAY_PROPERTY_NOTE_IMAGE = "note_image";

      public Object getDayObject(int day);

      public Object getDayProperty(Object dayObject, String propertyName);

      public void setDayProperty(Object dayObject, String propertyName, Object value);

      public Object getDayProperty(int day, String propertyName);

      public void setDayProperty(int day, String propertyName, Object value);
   }

}
