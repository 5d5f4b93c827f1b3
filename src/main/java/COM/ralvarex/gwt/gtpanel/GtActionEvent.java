package COM.ralvarex.gwt.gtpanel;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.components.GtAttrDisplay;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;

/**
 * Event class used by all the GUI components in the architecture
 * for event handling.
 */
public class GtActionEvent extends AWTEvent {

	/* String constants for various extended event types */

	/** Info string value which indicates whether the info message is from signing on */
	public static final String INFO_SIGNED_ON  = "info_signed_on";

	/** Info string value which indicates whether the info message is from signing off */
	public static final String INFO_SIGNED_OFF = "info_signed_off";

	/** Inquiry string value asking whether a drop is accepted */
	public static final String INQUIRY_ACCEPT_DROP = "inquiry_accept_drop";

	/** Inquiry string value asking whether editing is allowed */
	public static final String INQUIRY_ALLOW_EDIT = "inquiry_allow_edit";

	/** Basic command, GUI components generate a click under some condition */
	public static final String CLICK     = "click";

	/** Command occasioned by a change of some data value in a GUI component. */
	public static final String DATA_CHANGED = "dataChanged";

	/** Command occasioned by attempt to change some data value in a GUI component. */
	public static final String DATA_CHANGING = "dataChanging";
	
	/** Basic command, GUI components generate a double-click under some condition */
	public static final String DOUBLE_CLICK = "doubleClick";

	/** Client drop operation which indicates a copy is desired. */
	public static final String DROP_COPY = "dropCopy";

	/** Client drop operation which indicates a move is desired. */
	public static final String DROP_MOVE = "dropMove";

	/** GUI component gains focus */
	public static final String FOCUS_GAINED = "focusGained";

	/** GUI component loses focus */
	public static final String FOCUS_LOST = "focusLost";

	/** Command occasioned by a change in selection-state of a list */
	public static final String SELECTION_CHANGED = "selectionChanged";
	
	/** Some user-defined name associated with the event */
	private String name;
	
	/** Some user-defined command message associated with the event */
	private String command;
	
	/** Some user-defined data value associated with the event */
	private Object data;

	/** Some user-defined data value set as the response to the event */
	private Object response;

	/** Event is canceled when this is true (default is false). */
	private boolean canceled;
	
	
	/**
	 * Creates an event for the given source, command, name and data.
	 */
	public GtActionEvent(Object source, String command, String name,
	                     Object data) {
		// Every event carries the ACTION_PERFORMED id, so listeners tell events apart by the
		// command string, not by the AWT id.
		super(source, ActionEvent.ACTION_PERFORMED);
		this.name = name;
		// Name, command and data may be null; paramString then prints them as "null".
		this.command = command;
		this.data = data;

		canceled = false;
	}

	/** Cancel this event */
	public void cancelEvent() {
		// The event is mutable. A listener can cancel it or attach a response through respond, and
		// the code holding the event reads them back with isCanceled and getResponse.
		canceled = true;
	}

	/** Return the command string (a.k.a. extended event id) for the event. */
	public String getCommand() {
		return command;
	}

	/** Return an optional data value associated with the event (default
	 * is <code>null</code>.) */
	public Object getData() {
		return data;
	}

	/** Returns the name associated with the event */
	public String getName() {
		return name;
	}

	/** Return some arbitrary data response associated with the event, or
	 * <code>null</code> if none is defined. */
	public Object getResponse() {
		return response;
	}

	/** Returns a GtValueList associated with the source component */
	public GtValueList getValueList() {
		// Returns null unless the source is a GtAttrDisplay whose getValue(true) yields an
		// attribute.
		GtValueList vl = null;

		Object src = getSource();
		if( src instanceof GtAttrDisplay ) {
			GtAttr attr = ((GtAttrDisplay)src).getValue( true );
			if( attr != null ) {
				vl = attr.getValueList();
			}
		}
		return vl;
	}
	
	/** Return true if the event has been canceled. */
	public boolean isCanceled() {
		return canceled;
	}

	/** Returns a parameter string identifying this event.  This method is 
	 * useful for event logging and for debugging. */
    public String paramString() {
        // The response and the canceled state are not part of this string.
        return super.paramString()
		    + ",name=" + name
			+ ",command=" + command
			+ ",data=" + data;
    }

	/** Respond to this event with the given data. */
	public void respond(Object response) {
		this.response = response;
	}
}
