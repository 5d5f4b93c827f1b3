/*
 * Edits a time of day with wrapping spinners for hour and minute, plus an AM/PM spinner in 12-hour
 * mode, followed by a filler that pushes them to the left. The constructor picks 24-hour mode when
 * the locale's default time pattern has no "a" marker, and a "date_format" value of "militaryTime"
 * forces that mode. getValue turns the spinners into either a seconds-of-day time value (type 10)
 * or a zero-padded "HH:mm" string, and reset parses either form back into the spinners. The
 * resetting flag keeps stateChanged from reacting while reset sets the spinners; other changes
 * fire a "dataChanged" event.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.util.Format;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JSpinner.ListEditor;
import javax.swing.JSpinner.NumberEditor;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

public class TimeGtAttrDisplay extends GtAttrDisplay
    implements ChangeListener
{
    /**
     * True for a 24-hour clock: hour runs 0 to 23 and no AM/PM spinner is built.
     */
    boolean        militaryTime;

    JSpinner       hour;

    JSpinner       minute;

    /**
     * Null in 24-hour mode, so each use of it is guarded by militaryTime.
     */
    JSpinner       ampm;

    /**
     * Set only while reset writes spinner values, so stateChanged ignores those changes.
     */
    boolean        resetting;

    public TimeGtAttrDisplay() {
        // get the local default time format
        DateFormat time = SimpleDateFormat.getTimeInstance();

        // The cast assumes the locale's time format is a SimpleDateFormat; otherwise the
        // constructor throws ClassCastException.
        SimpleDateFormat simpleDate = (SimpleDateFormat) time;
        String pattern = simpleDate.toPattern();

        // In SimpleDateFormat patterns "a" is the AM/PM marker, so its absence means a 24-hour
        // clock.
        militaryTime = !pattern.contains("a");
    }
    
        private void patchSpinner(JSpinner spinner) {
            // Patch up the spinner so numbers get zero left 0 padded(like 01).
            JFormattedTextField ftf = ((NumberEditor) spinner.getEditor()).getTextField();
            // Two columns fit the two-digit values.
            ftf.setColumns(2);

            // Change the NumberFormat to use a two digit integer.
            NumberFormatter nf = (NumberFormatter) ftf.getFormatter();
            DecimalFormat df = (DecimalFormat) nf.getFormat();
            // With two minimum integer digits, 5 is shown as "05".
            df.setMinimumIntegerDigits(2);
        }

    @Override
    public void buildValue(GtAttrList typeInfoList)
        throws IllegalStateException
    {
        if (typeInfoList.getAttr("date_format") != null) {
            String date_format = typeInfoList.getAttr("date_format").getValueList()
                    .getFirstValue().getStringValue();
            // The attribute can only switch to 24-hour mode; any other value keeps the mode chosen
            // by the constructor.
            if ("militaryTime".equalsIgnoreCase(date_format)) {
                militaryTime = true;
            }
        }

        if (!militaryTime) {
            // 12-hour mode runs 1 to 12 starting at 1; 24-hour mode runs 0 to 23 starting at 0;
            // both wrap at their ends.
            hour = new JSpinner(new WrappingSpinnerNumberModel(1, 1, 12, 1, true));
        } else {
            // need to adjust where the spinner starts
            hour = new JSpinner(new WrappingSpinnerNumberModel(0, 0, 23,
                        1, true));
        }
        
        hour.addChangeListener(this);
    
        if (militaryTime) {
            // Only the 24-hour hour is zero-padded, so 12-hour hours show as 1 to 12 without a
            // leading zero.
            patchSpinner(hour);
        }
    
        addKeyListener(hour);
    
        getConstraints().gridx = 0;
        // weightx 0 and the CENTER anchor carry over to the minute and AM/PM spinners because the
        // same constraints object is reused.
        getConstraints().weightx = 0;
        getConstraints().anchor = GridBagConstraints.CENTER;
        setConstraints(hour);
        add(hour);
    
        minute = new JSpinner(new WrappingSpinnerNumberModel(0, 0, 59, 1,
                true));
        
        minute.addChangeListener(this);
    
        addKeyListener(minute);
        patchSpinner(minute);
    
        getConstraints().gridx = 1;
        setConstraints(minute);
        add(minute);
    
        if (!militaryTime) {
            String lm[] = new String[2];
            lm[0] = Format.AM;
            lm[1] = Format.PM;
            SpinnerModel slm = new WrappingSpinnerListModel(Arrays.asList(lm));
            ampm = new JSpinner(slm);
            ampm.addChangeListener(this);
        
            addKeyListener(ampm);
    
            getConstraints().gridx = 2;
            setConstraints(ampm);
            add(ampm);
        }
    
        // This component just pushes the others to the left
        // (weight it 100%):
        Component filler = Box.createRigidArea(new Dimension(0, 0));
        // Column 3 with weight 1 takes all the extra width, so the spinners stay packed at the
        // left.
        getConstraints().gridx = 3;
        getConstraints().weightx = 1;
        getConstraints().fill = GridBagConstraints.HORIZONTAL;
        setConstraints(filler);
        add(filler);
    }
    
        //Marks the display as modified while typing in the spinner's
        //text field.  If something is selected from the list the
        //change listener handles it.
        protected void addKeyListener(JSpinner spinner)
        {
            JComponent c = spinner.getEditor();
            JFormattedTextField ftf=null;
            // Only number and list editors get the listener; typing in any other editor is not
            // tracked here.
            if (c instanceof DefaultEditor){
                //find different formats and get their textfield
                if (c instanceof NumberEditor){
                    ftf=((NumberEditor)c).getTextField();
                }
                else if (c instanceof ListEditor){
                    ftf=((ListEditor)c).getTextField();
                }
                
                if (ftf!=null){
                    ftf.addKeyListener(new KeyAdapter() {
            
                        @Override
                        public void keyTyped(KeyEvent e){
                            // Any typed key marks the display modified, even before the text is
                            // committed to the model.
                            processModified(true);
                        }
                    });
                }
            }
        }
    
        @Override
        public GtAttr getValue(boolean selectedOnly, boolean getReadOnly)
        {
            // Commit any pending spinner edits before reading the values.
            Integer hVal = (Integer) commitSpinnerGetValue(hour);
            // Both casts rely on the number models holding Integer values.
            Integer mVal = (Integer) commitSpinnerGetValue(minute);
    
            GtValue value = null;
            // type 10 is a time value
            if (getType() == 10) {
                value = new GtValue();
                // Starts from hour and minute in seconds; in 12-hour mode it is then corrected:
                // 3:30 PM gets 12 hours added, 12:15 AM drops the hour and keeps only the 15
                // minutes, and 12:15 PM is kept as is.
                value.setTimeValue(hVal * Format.SEC_PER_HOUR + mVal
                        * Format.SEC_PER_MINUTE);
    
                if (!militaryTime) {
                    boolean isPm = ((String) ampm.getValue()).equals(Format.PM);
                    if (hVal == 12) {
                        if (!isPm) {
                            value.setTimeValue(mVal * Format.SEC_PER_MINUTE);
                        }
                    } else if (isPm) {
                        value.setTimeValue(value.getTimeValue() + 12
                                * Format.SEC_PER_HOUR);
                    }
                }
            } else // is a string
            {
                if (!militaryTime) {
                    // Converts to a 24-hour hour: 3 PM becomes 15, 12 AM becomes 0 and 12 PM stays
                    // 12; 7:05 AM then yields "07:05".
                    if (((String) ampm.getValue()).equals(Format.PM) && hVal != 12) {
                        hVal = hVal + 12;
                    } else if (((String) ampm.getValue()).equals(Format.AM) && hVal == 12) {
                        hVal = 0;
                    }
                }
    
                value = new GtValue(((hVal < 10) ? "0" : "") + hVal + ":"
                        + ((mVal < 10) ? "0" : "") + mVal);
            }
    
            // call the superclass to get the attribute, then add the value.
            GtAttr ret = super.getValue(selectedOnly, true);
            // When the superclass returns null no value is added and null is returned.
            if (ret != null) {
                ret.addValue(value);
            }
            return ret;
        }
    
        // updates the data of the display from the attribute's value.
        @Override
        public void reset()
        {
            // get the attribute and look for a value
            GtAttr attr = getAttr();
            GtValue value = null;
    
            if (attr != null) {
                GtValueList vl = attr.getValueList();
                if (vl != null) {
                    // Only the first value of the list is read.
                    value = (GtValue) vl.valueAt(0);
                }
            }
    
            // If there is no value, leave the spinners as they are
            if (value == null) {
                return;
            }
    
            int hourVal = 0;
            int minuteVal = 0;
            if (getType() == 10) {
                // get the value
                long tVal = value.getTimeValue();
    
                // split the seconds into hours and the remaining minutes
                hourVal = (int) (tVal / Format.SEC_PER_HOUR);
                minuteVal = (int) ((tVal - hourVal * Format.SEC_PER_HOUR)
                        / Format.SEC_PER_MINUTE);
            } else {
                String sVal = value.getStringValue();
                // Splits at the first colon, so "07:05" gives 7 and 5; a string without a colon
                // makes substring throw, and non-numeric parts make valueOf throw
                // NumberFormatException.
                int pos = sVal.indexOf(":");
    	        String hourString = sVal.substring (0, pos);
    	        String minuteString = sVal.substring (pos+1, sVal.length());
    	        hourVal = Integer.valueOf(hourString).intValue();
    	        minuteVal = Integer.valueOf(minuteString).intValue();
            }
            // Raised before any setValue so the resulting change events are ignored, and lowered
            // only after both spinners are set.
            resetting = true;
            if (!militaryTime) {
                // set the am/pm spinner
                if (hourVal >= 12) {
                    ampm.setValue(Format.PM);
                } else {
                    ampm.setValue(Format.AM);
                }

                /**
                 * checking the hour is dependent on the ampm setting if 12,
                 * then it's 12 noon. If 0, then 12am midnight. If > 12, then
                 * subtract 12 and keep pm else keep value and am
                 */
                if (hourVal == 0) {
                    hourVal = 12;
                } else if (hourVal > 12) {
                    hourVal = hourVal - 12;
                }
            }
            hour.setValue(hourVal);
            minute.setValue(minuteVal);
            resetting = false;
        }
    
        @Override
        public void setReadOnly() {
            // The editor casts hold because JSpinner builds a NumberEditor for number models and a
            // ListEditor for list models; unfocusable text fields keep the keyboard out of
            // read-only spinners.
            hour.setEnabled(!isReadOnly());
            ((NumberEditor)hour.getEditor()).getTextField().setFocusable(!isReadOnly());
    
            minute.setEnabled(!isReadOnly());
            ((NumberEditor)minute.getEditor()).getTextField().setFocusable(!isReadOnly());
    
            if (!militaryTime) {
                ampm.setEnabled(!isReadOnly());
                ((ListEditor)ampm.getEditor()).getTextField().setFocusable(!isReadOnly());
            }
        }
    
        // If invalid data has been entered in the spinner, the default behavior
        // is to reset it, but still leave it in the spinner.
        // We need to force this leftover data to be updated.
        public static Object commitSpinnerGetValue(JSpinner spinner)
        {
            try{
                    // commitEdit pushes the typed text into the model; when it cannot parse, the
                    // text field is set back to the model's current value, so the model's last
                    // valid value is returned in either case.
                    spinner.commitEdit();
            }
           
            catch (ParseException pe){
                JComponent editor = spinner.getEditor();
                if (editor instanceof DefaultEditor)
                {
                    // May not copy formated value properly.
                    ((DefaultEditor) editor).getTextField().setValue(spinner.getValue());
                }
            }
            return spinner.getValue();
        }
    
        public static class WrappingSpinnerNumberModel extends SpinnerNumberModel
        {
            /**
             * When false, the model stops at its bounds like a plain SpinnerNumberModel.
             */
            private boolean isWrappable;
            public WrappingSpinnerNumberModel(Number value, Comparable minimum,
                    Comparable maximum, Number stepSize, boolean isWrappable)
            {
                super(value, minimum, maximum, stepSize);
                this.isWrappable = isWrappable;
            }
    
            @Override
            public Object getNextValue()
            {
                // At the top the next value wraps to the minimum, so minute 59 goes to 0.
                if (isWrappable && getValue().equals(getMaximum()))
                    return getMinimum();
                else
                    return super.getNextValue();
            }
    
            @Override
            public Object getPreviousValue()
            {
                // At the bottom the previous value wraps to the maximum, so minute 0 goes to 59,
                // or hour 1 to 12 in 12-hour mode.
                if (isWrappable && getValue().equals(getMinimum()))
                    return getMaximum();
                else
                    return super.getPreviousValue();
            }
        }
    
        public static class WrappingSpinnerListModel extends SpinnerListModel
        {
            /**
             * The model keeps its own list and index and overrides the value methods to use them.
             */
            private List list;
            
            private int index;
            
            public WrappingSpinnerListModel(List<?> values) {
                if ((values == null) || (values.size() == 0)) {
                    throw new IllegalArgumentException("SpinnerListModel(List) expects non-null non-empty List");
                }
                // The given list itself is kept, and its first element is the starting value.
                list = values;
                index = 0;
            }
            
            public WrappingSpinnerListModel(final Object[] values) {
                if ((values == null) || (values.length == 0)) {
                    throw new IllegalArgumentException("SpinnerListModel(Object[]) expects non-null non-empty Object[]");
                }
    
                this.list = Arrays.asList(values);
                index = 0;
            }
            
            @Override
            public Object getValue() {
                return list.get(this.index);
            }
            
            @Override
            public void setValue(Object elt) {
                // An element not in the list is rejected, and setting the current element fires no
                // change event, so only real moves reach stateChanged.
                int index = list.indexOf(elt);
                if (index == -1) {
                    throw new IllegalArgumentException("invalid sequence element");
                }
                else if (index != this.index) {
                    this.index = index;
                    fireStateChanged();
                }
            }
            @Override
            public Object getNextValue() {
                // Going past the last element wraps to the first, and going before the first wraps
                // to the last, so with AM and PM either direction just toggles.
                return ((this.index >= (this.list.size()-1)) ? this.list.get(0) : this.list.get(this.index+1));
            }
            @Override
            public Object getPreviousValue() {
                return ((this.index <= 0) ? list.get(list.size()-1) : this.list.get(this.index-1));
            }
        }
        
    @Override
    public void stateChanged(ChangeEvent e) {
        // Every change outside reset marks the display modified and fires "dataChanged" with the
        // first value getValue builds, which also commits pending edits.
        if (resetting) {
            return;
        }
        processModified(true);

        JSpinner spinner=(JSpinner)e.getSource();
        // The event's value is rebuilt from all spinners, not just the one that changed.
        processGtActionEvent(this, "dataChanged", (GtValue)this.getValue(false,false).getValueList().valueAt(0));
    }

}
