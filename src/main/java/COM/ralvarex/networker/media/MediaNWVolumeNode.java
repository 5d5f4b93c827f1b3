/*
 * Shows one NetWorker server's volumes as a table and sets which volume actions are enabled.
 * getDetailsInstanceObject sends a "networker/get_volumes" query for serverName, folds the reply
 * into a "table_display" attribute, and convertVolumeName tags read-only names with "(R)".
 * TableSelectionGtAction records on each selection change whether rows are selected, then calls
 * enableRelevantDetailsActions, which picks actions by that flag and by whether the server is
 * Keystone. The *FromSelVolume helpers read fields of the first selected row. The nested action
 * classes are loaded by name once and cached in static fields.
 */
package COM.ralvarex.networker.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networker.NetWorkerUtil;
import COM.ralvarex.networker.QueryJobHistoryAction;
import COM.ralvarex.networker.VolumeChgModeAction;
import COM.ralvarex.networker.VolumeOperations;
import COM.ralvarex.networker.VolumeRecycAction;
import COM.ralvarex.networker.VolumeRemoveAction;
import COM.ralvarex.networker.VolumeSetLocAction;
import COM.ralvarex.networker.VolumeShowSaveSetsAction;
import COM.ralvarex.util.I18N;

/**
 * Navigation node for all Volumes of a Networker Server
 */
public class MediaNWVolumeNode extends NavigationNode implements VolumeOperations {
	/**
	 * Set only by the four-argument constructor; it is the server named in the volume query and
	 * the meta request.
	 */
	private String serverName;
	/**
	 * Written by TableSelectionGtAction on every selection change and read by
	 * detailsActionsToEnable; it starts false, so at first only a Keystone server gets an action.
	 */
	boolean isSelected = false;
	/**
	 * Built only in the four-argument constructor, so a node made by the no-arg constructor
	 * returns null from getDetailsGtActions.
	 */
	BasicGtAction[] gtActions;

/**
 * No arg constructor for runtime.
 */
public MediaNWVolumeNode() {
	super();
}

/**
 * Instantiate a new MediaNWVolumeNode
 * @param linkCategory the link category
 * @param rootNode the RootNavigationNode
 * @param iProvider the ServiceProvider
 */
public MediaNWVolumeNode(String linkCategory, RootNavigationNode rootNode, ServiceProvider iProvider, String serverName) {
	// The server name is not passed to the superclass; this node keeps it itself.
	super(linkCategory, rootNode, iProvider);
	this.serverName = serverName;
	// Links the selection handler back to this node so it can update isSelected and the enabled
	// actions.
	gtActions = new BasicGtAction[] { new TableSelectionGtAction(this)};
}
/**
 * Display this node.  Set the "table_display" Attr with the instance object
 * and set the initial selection.
 *
 */
public void displayObject() {
	if (getPanel() != null) {
		// Fetches the volumes afresh on each display and names "volume_id" as the attribute given
		// with the table attribute.
		super.displayObject(getDetailsInstanceObject(), "table_display", "volume_id");
	}
}

/** Convenience method to make sure that the selected item is still visible.
 */
public void refreshTableSelection() {
	if (getPanel() == null)
		return;
	// Reads the current selection before clearing it, because clearSelection would lose it; the
	// saved attr is then applied again to the same table.
	GtAttr selection = getTableSelection("table_display", "volume_id");
	getPanel().clearSelection();
	getPanel().setSelection("table_display", selection);
}
/**
 * Get the default action for this nodes details (volume).
 */
public Class getDefaultDetailsActionClass() {

	return getShowSaveSetsActionClass();
	}
/**
 * Return the node action classes.
 */
public Class[] getNodeActionClasses() {
	return new Class[] { getChooseColumnsActionClass()};
}
/**
 * Return the action classes for this volume node.
 */
public Class[] getDetailsActionClasses() {
	// Seven actions in total; detailsActionsToEnable turns on a subset of this list.
	return new Class[] { getShowSaveSetsActionClass(), getChgModeActionClass(), getSetLocActionClass(), getRecycActionClass(), getRemoveActionClass(), getCloneActionClass(), getQueryManCloneJobHistoryActionClass() };
}
/** Return the actions for this node.
  */
public BasicGtAction[] getDetailsGtActions() {
		return gtActions;
}
/**
 * Return enabled actions.
 */
public BasicAction[] detailsActionsToEnable() {
	// Stays null for a non-Keystone server with no selection, so nothing is enabled in that case.
	BasicAction[] actions = null;
	boolean isKeystone = NetWorkerUtil.isKeystone(getServiceProvider());		
	if(isKeystone){
		// Keystone with a selection gives all seven actions; Keystone with none gives only the
		// manual clone history action.
		if(isSelected)
			actions = new BasicAction[] { getRootNode().getDetailsActionForNode(getClass(), getShowSaveSetsActionClass()), getRootNode().getDetailsActionForNode(getClass(), getChgModeActionClass()), getRootNode().getDetailsActionForNode(getClass(), getSetLocActionClass()), getRootNode().getDetailsActionForNode(getClass(), getRecycActionClass()), getRootNode().getDetailsActionForNode(getClass(), getRemoveActionClass()), getRootNode().getDetailsActionForNode(getClass(), getCloneActionClass()), getRootNode().getDetailsActionForNode(getClass(), getQueryManCloneJobHistoryActionClass()) };
		else
			actions = new BasicAction[] { getRootNode().getDetailsActionForNode(getClass(), getQueryManCloneJobHistoryActionClass()) };
	
	} else {//is not Keystone   
			// Non-Keystone with a selection gives five actions, leaving out clone and clone
			// history.
			if (isSelected) 
				actions = new BasicAction[] { getRootNode().getDetailsActionForNode(getClass(), getShowSaveSetsActionClass()), getRootNode().getDetailsActionForNode(getClass(), getChgModeActionClass()), getRootNode().getDetailsActionForNode(getClass(), getSetLocActionClass()), getRootNode().getDetailsActionForNode(getClass(), getRecycActionClass()), getRootNode().getDetailsActionForNode(getClass(), getRemoveActionClass()) };
		}
	return actions;
}
	/**
	 * Return serverName
	 */
public String getServerName() {
		return serverName;
}
/**
 * Allow this NavigationNode to do things with this table.
 */
public void tableSignedOn(TableGtAttrDisplay t) {
	((TableGtAttrDisplay.ChooseColumnsAction)getRootNode().getNodeActionForNode(getClass(), getChooseColumnsActionClass())).setTable(t);
}
/**
 * Get the meta info for the volume details of this Server.
 */
public GtObject getDetailsMetaInfo() throws Exception {
	// Meta info comes from the "nw_media_volume.gstchat" definition for this server.
	return NetWorkerUtil.getMeta(getServiceProvider(), serverName, "nw_media_volume.gstchat");
}
/**
 * Get the list of Volumes from the Server.
 */
public GtObject getDetailsInstanceObject() {
	GtObject query = new GtObject();
	GtObject instanceData = null;
	try {
		// The query carries only the server name; the reply and the reply type both use
		// "networker/get_volumes".
		query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
		GtObjectList res = getServiceProvider().sendMessage("networker/get_volumes", query, "networker/get_volumes");
		// A null or empty reply leaves instanceData null, so the table gets null rather than an
		// empty object.
		if (res != null && res.size() > 0)
		    instanceData = Util.convertGtObjectListToGtObject(res, "table_display");
	} catch (Exception e) {
		// A failure is shown to the user and printed, and the method then returns null instead of
		// throwing.
		GwtDialog.exceptionDialog(getServiceProvider(), e);
		e.printStackTrace();
	}
	if (instanceData != null)
	    instanceData = convertVolumeName(instanceData);
	return instanceData;
}

/**
 * Append "(R)" to the name of each read only volume.
 */
public static GtObject convertVolumeName(GtObject obj) {
		if (obj != null && obj.getAttrList() != null) {
			// Each value in "table_display" is one volume row held as an attribute list.
			GtValueList vList = obj.getAttrList().getValueListForAttr("table_display");
			int count = vList.size();		
		if (count > 0) {
	 		for (int i = 0; i < count; i++) {
	 			GtAttrList vol = vList.valueAt(i).getAttrListValue();
	 			String name = vol.getSingleValueForAttr("name").getStringValue();
	 			boolean readonly = vol.getSingleValueForAttr("read_only").getBooleanValue();
	 			// For example, a read-only row named "vol001" becomes "vol001(R)"; writable rows
	 			// keep their name.
	 			if (readonly) {
	 				name = name + "(R)";
	 				// Changes the name value in place inside obj, so the object passed in is the
	 				// one returned.
	 				vol.getSingleValueForAttr("name").setStringValue(name);
	 			}
	 
			}
		}
	}
	return obj;
}
/**
 * Return the details display title.
 */
public String getDetailsTitle() {
	return "Volumes";
}
/**
 * Get icon when closed.
 */
public String getClosedIcon() {
	return "i_tree_volume_16";
}
/**
 * Get icon when open.
 */
public String getOpenIcon() {
	return getClosedIcon();
}
/** Disable all details actions, then enable the relevant ones.
*/
public void enableRelevantDetailsActions() {
	// Disables every details action first, so an action absent from the enable list ends up off.
	enableDisableActionList(false, getDetailsActions());
	enableDisableActionList(true, detailsActionsToEnable());	
}
// Following are helper methods to retrive volume-attributes value for selected VOLUME
public String getVolumeNameFromSelVolume() {
	String volumeName = null;
	// Only the first selected row is read, here and in the other *FromSelVolume helpers; the
	// result is null when getAttr returns null.
	GtAttr attr = getPanel().getAttr("table_display", true);
	if (attr != null) {
		GtAttrList al = (GtAttrList)attr.getValueList().valueAt(0).getAttrListValue();
		GtValue found = al.getSingleValueForAttr("name");
		if (found != null) {
			// This is the displayed name, which may still carry the "(R)" suffix at this point.
			volumeName = (String)found.getStringValue();
		}
		// The read_only flag decides whether the suffix is present, so the name's text is never
		// searched for "(R)".
		found = al.getSingleValueForAttr("read_only");
		if (found != null) {
			boolean read_only = found.getBooleanValue();
			if (read_only) {
				// strip the "(R)" suffix added by convertVolumeName
				volumeName = volumeName.substring(0, volumeName.length()-3);
			}
		}
	}
	return volumeName;
}
public byte[] getVolumeIDFromSelVolume() {
	// Stays null if no row is returned or the row has no "volume_id" value.
	byte[] volumeId = null;
	GtAttr attr = getPanel().getAttr("table_display", true);
	if (attr != null) {
		GtAttrList al = (GtAttrList)attr.getValueList().valueAt(0).getAttrListValue();
		GtValue found = al.getSingleValueForAttr("volume_id");
		if (found != null) {
			// The volume id is held as an opaque byte array.
			volumeId = (byte[])found.getOpaqueValue();
		}
	}
	return volumeId;
}
public GtValueList getSelectedVolumes() {
	GtValueList vl = null;
	GtAttr attr = getPanel().getAttr("table_display", true);
	if (attr != null) {
  	// Returns the value list of the makeCopy result rather than of the panel's own attr.
  	GtAttr newAttr = attr.makeCopy();
  	vl = newAttr.getValueList();
	}
	return vl;
}
public boolean getVolumeRecycFromSelVolume() {
	// False is the default both when no row is returned and when the row has no "mode" value.
	boolean recycMan = false;
	GtAttr attr = getPanel().getAttr("table_display", true);
	if (attr != null) {
		GtAttrList al = (GtAttrList)attr.getValueList().valueAt(0).getAttrListValue();
		GtValue found = al.getSingleValueForAttr("mode");
		if (found != null) {
			String volumeMode = found.getStringValue();
			// Any mode string ending in "man" gives true; every other mode gives false.
			if (volumeMode.endsWith("man")) {
				recycMan = true;
			} else {
				recycMan = false;
			}
		}
	}
	return recycMan;
}
public String getVolumeModeFromSelVolume() {
	// Returns the mode string unchanged; getVolumeRecycFromSelVolume only tests its ending.
	String volumeMode = null;
	GtAttr attr = getPanel().getAttr("table_display", true);
	if (attr != null) {
			GtAttrList al = (GtAttrList)attr.getValueList().valueAt(0).getAttrListValue();
			GtValue found = al.getSingleValueForAttr("mode");
			if (found != null) {
				volumeMode = (String)found.getStringValue();
			}
	}
	return volumeMode;
}
public boolean getVolumeReadOnlyFromSelVolume() {
	GtAttr attr = getPanel().getAttr("table_display", true);
	if (attr != null) {
		GtValue found = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("read_only");
		// A missing read_only value counts as writable.
		return found != null && found.getBooleanValue();
	}
	return false;
}
public String getVolumeLocFromSelVolume() {
	// Null when nothing is returned or the row has no "location" value.
	String location = null;
	GtAttr attr = getPanel().getAttr("table_display", true);
	if (attr != null) {
		GtAttrList al = (GtAttrList)attr.getValueList().valueAt(0).getAttrListValue();
		GtValue found = al.getSingleValueForAttr("location");
		if (found != null) {
			location = found.getStringValue();
		}
	}
	return location;
}


/**
 * Inner class to process the table selection.
 */
static public class TableSelectionGtAction extends DefaultTableGtAction {
	/**
	 * Kept separately from the superclass so this handler can write the node's isSelected flag.
	 */
	private final MediaNWVolumeNode owner;
	public TableSelectionGtAction(MediaNWVolumeNode owner) {
		super(owner);
		this.owner = owner;
	}
	public void gtActionPerformed(GtActionEvent e) {
		// The default table handling runs first; the extra work below applies only to
		// "selectionChanged".
		super.gtActionPerformed(e);
		if (e.getCommand().equals("selectionChanged")) {
			GtValueList vl = e.getValueList();
			// A null value list means nothing is selected; any non-null list counts as a
			// selection.
			owner.isSelected = (vl != null);
			// Recomputes the enabled actions at once so the menus follow the selection.
			owner.enableRelevantDetailsActions();
		}
	}
}
/**
 * QueryJobHistory Action
 */
public static class MediaNWQueryManCloneJobHistoryAction extends QueryJobHistoryAction {
	public MediaNWQueryManCloneJobHistoryAction() {
		// Only this action's label goes through I18N; the other actions pass plain strings.
		super (I18N.JI18N("Show Manual Clone History"), "i_tool_clonehist_18", new NamedMenuLocation("Task", 1, 2), new ToolBarLocation(140, 20), new MenuLocation(1, 2));
	}
	/**
	 * Reports true, so the action is marked as opening further input; Remove and Recycle do not
	 * override this.
	 */
	public boolean hasEllipsis() {
		return true;
	}
}
/**
 * Clone Action
 */
public static class MediaNWVolCloneAction extends VolumeCloneAction {
	public MediaNWVolCloneAction() {
		// The menu and toolbar positions put Clone next to the clone history action.
		super("Clone", "i_tool_clone_18", new NamedMenuLocation("Task", 1, 1), new ToolBarLocation(140, 10), new MenuLocation(1, 1));
	}
	public boolean hasEllipsis() {
		return true;
	}
}
/**
 * Remove Action
 */
public static class MediaNWVolRemoveAction extends VolumeRemoveAction {
	public MediaNWVolRemoveAction() {
	    // Listed under the "File" menu, unlike the other volume actions, which sit under "Task".
	    super("Delete", "i_tool_delete_18", new NamedMenuLocation("File", 10, 30), new ToolBarLocation(10, 30), new MenuLocation(0, 5));
	}
}
/**
 * Recycle Action
 */
public static class MediaNWVolRecycAction extends VolumeRecycAction {
	public MediaNWVolRecycAction() {
		// Recycle has no hasEllipsis override, so it keeps the superclass behavior.
		super("Recycle", "i_tool_recycle_18", new NamedMenuLocation("Task", 0, 3), new ToolBarLocation(130, 40), new MenuLocation(0, 4));
	}
}
/**
 * Set Location Action
 */
public static class MediaNWVolSetLocAction extends VolumeSetLocAction {
	public MediaNWVolSetLocAction() {
		// The positions place this action in the same "Task" group as mode change and save sets.
		super("Set Location", "i_tool_location_18", new NamedMenuLocation("Task", 0, 2), new ToolBarLocation(130, 30), new MenuLocation(0, 3));
	}
	public boolean hasEllipsis() {
			// Reports true, like the clone, mode change and save set actions.
			return true;
	}
}
/**
 * Change Mode Action
 */
public static class MediaNWVolChgModeAction extends VolumeChgModeAction {
	public MediaNWVolChgModeAction() {
		// Placed just after Show Save Sets in the "Task" menu and on the toolbar.
		super("Change Mode", "i_tool_mode_18", new NamedMenuLocation("Task", 0, 1), new ToolBarLocation(130, 20), new MenuLocation(0, 2));
	}
	public boolean hasEllipsis() {
		return true;
	}
}
/**
 * Show Save Sets Action
 */
public static class MediaNWVolShowSaveSetsAction extends VolumeShowSaveSetsAction {
	public MediaNWVolShowSaveSetsAction() {
	// This is also the default details action returned by getDefaultDetailsActionClass.
	super("Show Save Sets", "i_tool_details_18", new NamedMenuLocation("Task", 0, 0), new ToolBarLocation(130, 10), new MenuLocation(0, 1));
	}
    public boolean hasEllipsis() {
          // Reports true, marking the default action as one that opens further input.
          return true;
    }
}


    // Action classes, loaded by name on first use
    static Class showSaveSetsActionClass;
    /**
     * The column chooser belongs to the table component rather than to this node.
     */
    static Class chooseColumnsActionClass;
    static Class chgModeActionClass;
    static Class setLocActionClass;
    static Class recycActionClass;
    static Class removeActionClass;
    static Class cloneActionClass;
    /**
     * Each field starts null and is filled by its getter on the first call.
     */
    static Class queryManCloneJobHistoryActionClass;

    static Class getShowSaveSetsActionClass() {
	// Loads the class on first call and returns the cached Class afterwards; the name must match
	// the nested class's binary name with '$'.
	return showSaveSetsActionClass == null ? (showSaveSetsActionClass = classForName("COM.ralvarex.networker.media.MediaNWVolumeNode$MediaNWVolShowSaveSetsAction")) : showSaveSetsActionClass;
    }

    static Class getChooseColumnsActionClass() {
	// Used both by getNodeActionClasses and by tableSignedOn to find the column chooser for the
	// table.
	return chooseColumnsActionClass == null ? (chooseColumnsActionClass = classForName("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction")) : chooseColumnsActionClass;
    }

    static Class getChgModeActionClass() {
	return chgModeActionClass == null ? (chgModeActionClass = classForName("COM.ralvarex.networker.media.MediaNWVolumeNode$MediaNWVolChgModeAction")) : chgModeActionClass;
    }

    static Class getSetLocActionClass() {
	return setLocActionClass == null ? (setLocActionClass = classForName("COM.ralvarex.networker.media.MediaNWVolumeNode$MediaNWVolSetLocAction")) : setLocActionClass;
    }

    static Class getRecycActionClass() {
	return recycActionClass == null ? (recycActionClass = classForName("COM.ralvarex.networker.media.MediaNWVolumeNode$MediaNWVolRecycAction")) : recycActionClass;
    }

    static Class getRemoveActionClass() {
	return removeActionClass == null ? (removeActionClass = classForName("COM.ralvarex.networker.media.MediaNWVolumeNode$MediaNWVolRemoveAction")) : removeActionClass;
    }

    static Class getCloneActionClass() {
	return cloneActionClass == null ? (cloneActionClass = classForName("COM.ralvarex.networker.media.MediaNWVolumeNode$MediaNWVolCloneAction")) : cloneActionClass;
    }

    static Class getQueryManCloneJobHistoryActionClass() {
	// The same lookup-and-cache pattern is used for all eight action classes.
	return queryManCloneJobHistoryActionClass == null ? (queryManCloneJobHistoryActionClass = classForName("COM.ralvarex.networker.media.MediaNWVolumeNode$MediaNWQueryManCloneJobHistoryAction")) : queryManCloneJobHistoryActionClass;
    }

    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException cnfe) {
	    // Rethrows as NoClassDefFoundError, an Error, so the getters declare no checked exception
	    // and a missing class fails at once.
	    throw new NoClassDefFoundError(cnfe.getMessage());
	}
    }
}
