package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GCalendar;
import COM.ralvarex.gwt.components.Util;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.event.ListSelectionEvent;

/**
 * An instance of this class displays a calendar dialog.  It can have
 * several days with text and an image in each day.
 */
public class CalendarGtAttrDisplay extends GtAttrDisplay implements GCalendar.CalendarDataModel, GCalendar.CalendarListener {

	/** The calendar for this */
	private GCalendar calendar;

	/**
	 * Generates the UI that represents this field for values and types.
	 * @param typeInfoList  the values for the GtFieldAttr
	 */
	public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {
		calendar = new GCalendar();
		calendar.setCalendarDataModel(this);
		calendar.addCalendarListener(this);
		setConstraints(calendar);
		add(calendar);
	}
	
	/**
	 * Returns the default value for filling.
	 *
	 * @return              the default value for filling
	 */
	public int getDefaultFillValue() {
		return GridBagConstraints.BOTH;
	}

	/**
	 * Returns the image for a note.
	 *
	 * @param imageName     the name of the image
	 * @return              image for note, or null if the name is blank
	 */
	public ImageIcon getNoteImage(String imageName) {
		ImageIcon imageIcon = null;

		// imageName must not be null. It is trimmed first, so a name of only blanks gives no
		// image.
		imageName = imageName.trim();
		if(!imageName.equals("")) {
			imageIcon = Util.getImageIcon(CalendarGtAttrDisplay.class, imageName);
		}
		return imageIcon;
	}

	/**
	 * Returns the current value of this.  Gives the option if all values should be returned or only the selected ones.
	 * @param match true => returns only the selected value and false => returns all values
	 * @return null if there is no value otherwise it returns all of the values or the selected value
	 */
	public GtAttr getValue(boolean match) {
		GtAttr attr = super.getValue(match);

		if(attr != null) {
			if(match) {
				// A selected day of -1 means nothing is selected, so no value is added.
				int currDay = calendar.getSelectedDay();
				if(currDay != -1) {
					// the object for the day
					attr.addValue((GtValue)getDayObject(currDay));
				}
			} else  {
				// In this case the result is the whole attribute from getAttr, not the one built
				// by the superclass.
				attr = getAttr();
			}
		}
		return attr;
	}

	/**
	 * Repaints this.
	 */
	public void reset() {	
		calendar.repaint();
	}

	/**
	 * Sets the state of this to "read only".
	 */
	protected void setReadOnly() {
		calendar.setEnabled(!isReadOnly());
	}

	/**
	 * Returns the object for the day, which is the GtValue at that position.
	 *
	 * @param day           the day, starting at 1
	 * @return              the object for the day specified by day, or null
	 *
	 * @see GtValue
	 */
 	public Object getDayObject(int day) {
		GtValue retValue = null;
		GtAttr attr = getAttr();

		if(attr != null) {
			GtValueList list = attr.getValueList();
			if(list != null) {
				// must be in bounds
				try {
					// Days start at 1, so day 1 reads index 0; a day past the end of the list
					// yields null.
					retValue = (GtValue)list.valueAt(day - 1);
				}catch(ArrayIndexOutOfBoundsException exp) {
				}
			}
		}
		return retValue;
	}

	/**
	 * Returns the property for the day.
	 *
	 * @param day           the day
	 * @param key           the key
	 * @return              value of property for the day if it finds one
	 */
	public Object getDayProperty(int day, String key) {
		Object retValue = null;

		Object dayObject = getDayObject(day);
		if(dayObject != null) {
			retValue = getDayProperty(dayObject, key);
		}
		return retValue;
	}


	/**
	 * Returns the property for the day.
	 *
	 * @param dayObject     the day object
	 * @param key           the key
	 * @return              value of property for the day if it finds one
	 */
	public Object getDayProperty(Object dayObject, String key) {
		Object retValue = null;

		if(dayObject != null) {
			// Only "note" (returned as text) and "note_image" (returned as an icon) produce a
			// value; any other key returns null even when present.
			GtAttrList list = ((GtValue)dayObject).getAttrListValue();
			GtValue attrValue = list.getSingleValueForAttr(key);
			if(attrValue != null) {
				String strValue = attrValue.getStringValue();
				if(key.equals("note")) {
					retValue = strValue;
				} else if(key.equals("note_image")) {
					retValue = getNoteImage(strValue);
				}
			}
		}
		return(retValue);
	}

	/**
	 * sets the property for the day.
	 *
	 * @param day           the day
	 * @param key           the key
	 * @param value         the value set for the key
	 */
	public void setDayProperty(int day, String key, Object value) {
		Object dayObject = getDayObject(day);
		if(dayObject != null) {
			setDayProperty(dayObject, key, value);
		}
	}

	/**
	 * Sets the property for the day.
	 *
	 * @param dayObject     the day object
	 * @param key           the key
	 * @param value         the value set for the key
	 */
	public void setDayProperty(Object dayObject, String key, Object value) {
		if(dayObject != null) {
			GtAttrList list = ((GtValue)dayObject).getAttrListValue();
			GtAttr attr = list.getAttr(key);
			// A non-null value must be a String. A missing attribute is created with the value,
			// and an attribute without values gets one value added.
			if((value != null) && (attr == null)) {
				attr = GtAttr.createSimple(key, (String)value);
				list.addAttr(attr);
			} else if((value != null) && attr != null) {
				GtValueList list2 = attr.getValueList();
				if(list2 == null || list2.size() == 0) {
					attr.addValue(new GtValue((String)value));
				} else {
					// When a value list exists, only its first value is overwritten.
					GtValue attrValue = list2.valueAt(0);
					attrValue.setStringValue((String)value);
				}
			} else if((value == null) && (attr != null)) {
				// A null value empties the attribute's values but leaves the attribute itself in
				// the list.
				GtValueList list3 = attr.getValueList();
				if(list3 != null) {
					list3.removeAllElements();
				}
			}
		}
	} 

	/**
	 * Sets the local data to the model with the value maching the data type.
	 *
	 * @param attr          the GtAttr that is being set
	 */
	public void setValue(GtAttr attr) {
		super.setValue(attr);
		// Every stored value marks this as modified.
		processModified(true);
	}

	/**
	 * Called when the model for the calendar has changed.
	 *
	 * @param ev            the ActionEvent
	 */
	public void calendarChanged(ActionEvent ev) {
		GCalendar cal = (GCalendar)ev.getSource();
		processGtActionEvent(this, "dataChanged", cal.getCalendar());
	}

	/**
	 * Notifies the change in the day selection.
	 *
	 * @param ev            the ListSelectionEvent
	 */
	public void calendarSelectionChanged(javax.swing.event.ListSelectionEvent ev) {
		// getFirstIndex is the first index of the changed range, which need not be the selected
		// day.
		processGtActionEvent(this, "selectionChanged", new Integer(ev.getFirstIndex()));
	}
}
