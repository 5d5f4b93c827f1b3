/*
 * Base panel for displays driven by a type-info attribute, whose first value holds the attribute
 * list that getTypeInfo, getFlag and updateMeta all read. initialize stores that attribute, asks
 * the subclass to build its value from the list, then applies flags. setFlags turns the "ro",
 * "editable", "invisible" and "transparent" flags into component state, partly through empty hooks
 * that subclasses override. setFlag builds a one-attribute flags list and routes it through
 * updateMeta, which merges it with the stored type list and reapplies the flags. Action listeners
 * are chained in a multicaster and get sign-on and sign-off events carrying this display's name.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GPanel;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.util.Comparator;

import javax.swing.BorderFactory;

public abstract class GtOrnamentDisplay extends GPanel {

    /**
     * Must be set before getTypeInfo, getName, updateMeta, setFlag or getFlag run, since each of
     * them dereferences it.
     */
    protected GtAttr attrTypeInfo;
    /**
     * Cached from the "ro" flag by setFlags and not otherwise written.
     */
    private boolean readOnly;
    // gtActionPerformed related stuffs
    private GtActionListener actionListener = null;

    public void initialize(GtAttr attrTypeInfo) {
        this.attrTypeInfo = attrTypeInfo;
        // Precondition: the attribute's first value must carry an attribute list, or this chain
        // fails.
        GtAttrList typeAl = attrTypeInfo.getValueList().valueAt
                (0).getAttrListValue();
        // Flags are applied only after buildValue, so overridden setEditable and setReadOnly hooks
        // run after the value is built.
        buildValue(typeAl);
        setFlags(attrTypeInfo);
    }

    public abstract void buildValue(GtAttrList typeAl) throws IllegalStateException;

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Adds a listener and announces the sign-on to the listeners.
     */
    public synchronized void addGtActionListener(GtActionListener l) {
        actionListener = GtAWTEventMulticaster.add(actionListener, l);
        // The sign-on event is sent after the add, so the newly added listener receives it too.
        processGtActionEvent(this, "info_signed_on", null);
    }

    public synchronized void removeGtActionListener(GtActionListener l) {
        // Sign-off is sent before removal, so the departing listener still receives it.
        processGtActionEvent(this, "info_signed_off", null);
        actionListener = GtAWTEventMulticaster.remove(actionListener, l);
    }

    public synchronized void removeAllGtActionListeners() {
        processGtActionEvent(this, "info_signed_off", null);
        // The field is nulled as well, so later events find no listener and are dropped.
        GtAWTEventMulticaster.removeAll(actionListener);
        actionListener = null;
    }

    public void updateMeta(GtAttr attr) {
        GtAttr clone = attr.makeCopy();
        GtAttrList typeAl = attrTypeInfo.getValueList().valueAt
                (0).getAttrListValue();

        GtAttrList newAl = clone.getValueList().valueAt(0).getAttrListValue();
        GtObject.mergeAttrLists(typeAl, newAl);
        // setFlags ignores its argument and rereads every flag through getTypeInfo, so only the
        // merged type list matters.
        setFlags(clone);
    }

    public void setFlag(String flag, boolean set) {
        GtAttrList al = getTypeInfo();
        GtAttr flags = al.getAttr("flags");
        // With no flags attribute or an empty one, a new string-typed "flags" attribute is built;
        // clearing a flag then yields an empty flags attribute.
        if (flags == null ||
                (flags.getValueList()) == null || (flags.getValueList().size()) == 0) {
            flags = new GtAttr("flags", 6);
            if (set) {
                flags.addValue(new GtValue(flag));
            }
        } else {
            // Existing flags are changed on makeCopy's result; a flag is added only when absent,
            // so setting it twice leaves one entry.
            flags = flags.makeCopy();
            GtValue flagVal = new GtValue(flag);
            if (set) {
                if (!flags.getValueList().contains(flagVal)) {
                    flags.addValue(flagVal);
                }
            } else {
                if (flags.getValueList().contains(flagVal)) {
                    flags.getValueList().remove(flagVal);
                }
            }
        }
        // The new list holds only the flags attribute, wrapped under this display's name in the
        // same value-zero shape that updateMeta reads.
        al = new GtAttrList();
        al.addAttr(flags);

        GtAttr attr = new GtAttr(attrTypeInfo.getName(), new GtValue(al));
        updateMeta(attr);
    }

    protected Object processGtActionEvent(Object source, String command, Object data) {
        GtActionEvent event = new GtActionEvent(source, command, getName(), data);
        sendGtActionEvent(event);
        // Returns whatever response the event carries after the listeners have run.
        return event.getResponse();
    }

    protected void sendGtActionEvent(GtActionEvent e) {
        if (actionListener != null) {
            actionListener.gtActionPerformed(e);
        }
    }

    public GtAttrList getTypeInfo() {
        GtAttrList typeAl = attrTypeInfo.getValueList().valueAt
                (0).getAttrListValue();
        return typeAl;
    }

    public String getName() {
        return attrTypeInfo.getName();
    }

    public int getDefaultFillValue() {
        return GridBagConstraints.NONE;
    }

    public void initializeGridBagLayout() {
        getConstraints().anchor = GridBagConstraints.NORTHWEST;
        getConstraints().gridx = 0;
        getConstraints().gridy = 0;
        getConstraints().fill = GridBagConstraints.NONE;
        getConstraints().weightx = 0;
    }

    /*
     * Delegates the focus order comparison to the given comparator
	 */
    public int compareInternalFocusOrder(Comparator<? super Component> comp, Component a, Component b) {
        return comp.compare(a, b);
    }

    /**
     * Paints without tiling. Components that want
     * the tiling can override this.
     */
    public void paintComponent(Graphics g) {
        paintComponentNoTile(g);
    }

    void debugBorder() {
        setBorder(BorderFactory.createCompoundBorder
                (BorderFactory.createLineBorder(Color.red), getBorder()));
    }

    /**
     * Given the name of a flag, check the type
     * information to see if it is set.
     */

    protected boolean getFlag(String flagName) {
        GtAttrList typeAl = getTypeInfo();
        boolean ret = false;
        if (typeAl != null) {
            GtValueList vl = typeAl.getValueListForAttr("flags");

            // Matches by GtValue equality with the flag name; a missing flags attribute or type
            // list gives false.
            if (vl != null && vl.indexOf(new GtValue(flagName)) >= 0) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Given an attr, we process
     * any meaningful flags into the component.
     */

    void setFlags(GtAttr attr) {
        // readOnly is stored before the setReadOnly hook runs, so an override can query
        // isReadOnly.
        readOnly = getFlag("ro");
        setReadOnly();
        setEditable(getFlag("editable"));
        setVisible(!getFlag("invisible"));
        setOpaque(!getFlag("transparent"));
    }

    protected void setEditable(boolean editable) {
    }

    protected void setReadOnly() {
    }


}
