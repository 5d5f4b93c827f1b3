package COM.ralvarex.networker.media;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networker.NetWorkerUtil;

/**
 * Navigation node listing the client indexes of one server. Rows are keyed by "client_name" under
 * "table_display".
 */
public class MediaNWIndexNode extends NavigationNode {
    private String serverName;
    BasicGtAction[] gtActions;

    public MediaNWIndexNode(){
    }
    
    //-------------------------------------------------------------------------
    // Constructor
    
    public MediaNWIndexNode(
        String conString,
        RootNavigationNode root,
        ServiceProvider provider,
        String serverName
        ) {
        super(conString, root, provider);
        this.serverName = serverName;
        // The only details action is the default table action, created once per node.
        gtActions = new BasicGtAction[1];
        gtActions[0] = new NavigationNode.DefaultTableGtAction(this);
    }

    //-------------------------------------------------------------------------
    // Methods
    
      public void displayObject(){
      // Without a panel nothing is displayed and the server is not queried. The instance passed on
      // is null when the server returns no indexes.
      if (this.getPanel() != null){
        super.displayObject(
          getDetailsInstanceObject(), 
          "table_display", 
          "client_name"
        );  
      }
    }
    /** 
     * Reselects the row that was last selected.  
     */
    public void refreshTableSelection() {
        if (getPanel() == null)
            return;
        // The selection is read before clearSelection, because it is the value restored
        // afterwards.
        GtAttr selection = getTableSelection("table_display", "client_name");
        getPanel().clearSelection();
        getPanel().setSelection("table_display", selection);
    }
    
    //-------------------------------------------------------------------------
    // Navigation tree node definition
    
    /**
     * @return  the action to show the saveset info
     */
    public Class getDefaultDetailsActionClass() {
        // Action classes are cached in static fields shared by all nodes, so each one is loaded at
        // most once.
        if (MediaNWIndexNode.showSaveSetsActionClass == null) {
            MediaNWIndexNode.showSaveSetsActionClass =
            	loadClass("COM.ralvarex.networker.media.MediaNWIndexShowSaveSetsAction");
        }
        return MediaNWIndexNode.showSaveSetsActionClass;
    }
    
    /**
     * @return  an array of actions considered useful for managing this node
     */
    public Class[] getNodeActionClasses() {
        Class[] actionClasses = new Class[1];
        if (MediaNWIndexNode.chooseColumnsActionClass == null) {
            MediaNWIndexNode.chooseColumnsActionClass = 
            	loadClass("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction");
        }
        actionClasses[0] = MediaNWIndexNode.chooseColumnsActionClass;
        return actionClasses;
    }

     /** @return an array of actions considered useful for this node's Details */
    public Class[] getDetailsActionClasses() {
        // Order matters for callers: index 0 is the save set action (also the default details
        // action), index 1 is the cross check.
        Class[] actionClasses = new Class[2];

        if (MediaNWIndexNode.showSaveSetsActionClass == null) {
            MediaNWIndexNode.showSaveSetsActionClass = 
            	loadClass("COM.ralvarex.networker.media.MediaNWIndexShowSaveSetsAction");
        }
        actionClasses[0] = MediaNWIndexNode.showSaveSetsActionClass;

        if (MediaNWIndexNode.crossCheckActionClass == null) {
            MediaNWIndexNode.crossCheckActionClass = 
            	loadClass("COM.ralvarex.networker.media.MediaNWIndexCrossCheckAction");
        }
        actionClasses[1] = MediaNWIndexNode.crossCheckActionClass;

        return actionClasses;
    }

    public BasicGtAction[] getDetailsGtActions() {
        return gtActions;
    }

    //-------------------------------------------------------------------------
    // Action methods

    // Cached action classes, loaded on first use
    static Class showSaveSetsActionClass;
    static Class chooseColumnsActionClass;
    static Class crossCheckActionClass;
 
    public String getServerName() {
        return serverName;
    }

    /**
     * This method is called when the details calls TABLE_SIGNED_ON.
     * The TABLE_SIGNED_ON in the detail panel view needs to set the
     * ChooseColumnsAction's TableGtattrdisp to point to the new
     * TableGtattrdisp sent in the event.
     */
    public void tableSignedOn(TableGtAttrDisplay table) {
        // This loads the class inline when it is not cached yet. The root node's action for it
        // must be a ChooseColumnsAction for the cast to hold.
        TableGtAttrDisplay.ChooseColumnsAction cca = (TableGtAttrDisplay.ChooseColumnsAction)getRootNode()
            .getNodeActionForNode(getClass(), 
            chooseColumnsActionClass != null ? 
            chooseColumnsActionClass : 
            (chooseColumnsActionClass = loadClass(
            "COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction"))
            );
        cca.setTable(table);
    }  

	/**
	 * Return GtObject with meta information
	 */	
	public GtObject getDetailsMetaInfo() throws Exception	{
		return NetWorkerUtil.getMeta(getServiceProvider(), serverName, "nw_index.gstchat");
		
	} // end getDetailsMetaInfo
	
   /**
     * Queries the server for its client indexes.
     *
     * @return  the indexes under the table attribute, or null if there are none
     */
    public GtObject getDetailsInstanceObject() {    
        GtObject query = new GtObject();
        GtObject instanceData = null;
        try { 
            query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
            // There is one request per call. On failure the error is shown in a dialog and null is
            // returned.
            GtObjectList res = this.getServiceProvider().sendMessage(
                "networker/get_indexes", 
                query, 
                "networker/get_indexes"
                );
            // An empty or null reply yields null rather than an empty table.
            if (res != null && res.size() > 0) {
                instanceData = Util.convertGtObjectListToGtObject(res, "table_display");
            }
        } catch (Exception e) {
            GwtDialog.exceptionDialog(getServiceProvider(), e);
            e.printStackTrace();
        }
        return instanceData;
    }
    
   /**
     * return the title for the Detail pane
     */
    public String getDetailsTitle() {
        return "Indexes";
    }
    
    /**
     * @return  resource name for the icon to use for this node in a tree
     */
    public String getClosedIcon() {
        return "i_tree_index_16";
    }

    /**
     * @return  resource name for the icon to use for this node in a open tree
     */
    public String getOpenIcon() {
        return getClosedIcon();
    }

    //-------------------------------------------------------------------------
    // Static helpers
    
    public static String getServerName(NavigationNode node) {
        // Throws ClassCastException for any node that is not a MediaNWIndexNode.
        return ((MediaNWIndexNode)node).getServerName();
    }
 
    public static String getClientNameFromSelClient(NavigationNode node) {
        String clientName = null;
        // Passing true returns the selected rows. Only the first one is used, and null is returned
        // when nothing is selected or the row has no client name.
        GtAttr attr = node.getPanel().getAttr("table_display",  true);
        if (attr != null) {
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
            GtValue found = al.getSingleValueForAttr("client_name");
            if (found != null) {
                clientName = found.getStringValue();
            }
        }
        return clientName;
    }

    static Class loadClass(String className) {
        try {
            // A missing class becomes NoClassDefFoundError, which callers need not catch. The
            // original message is kept.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Required classes not found
            throw new NoClassDefFoundError(e.getMessage());
        } // NoClassDefFoundError.
    } // loadClass
    

}
