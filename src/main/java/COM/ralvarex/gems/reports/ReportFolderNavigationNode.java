/*
 * Represents one folder in the report navigation tree and builds its children from the
 * "base/list_reports" service. Each listed entry becomes a folder node, a plain or custom report
 * node, or a plain or custom drill-down node, depending on its object_type and on this folder's
 * own type. Custom entries can be hidden when they belong to another user, controlled by a flag
 * shared by every folder node and toggled through the HideOtherUsersReports action. The details
 * view shows the children as a table, and double-clicking a row selects that child by its path of
 * node texts.
 */
package COM.ralvarex.gems.reports;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.SelectedAction;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.I18N;
import COM.ralvarex.util.Rebrand;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Vector;

public class ReportFolderNavigationNode extends NavigationNode {
    /**
     * Last list built by buildChildren; getDetailsInstanceObject reuses it only while the node is
     * expanded.
     */
    NavigationNode[] childrenCache = null;
    BasicGtAction[] gtActions;
    /**
     * Static, so one toggle affects every folder node; it is only read when buildChildren runs.
     */
    static boolean hideOtherUsersReports = false;
    static Class reportDataRetentionActionClass;
    static Class hideOtherUsersReportsActionClass;
    static Class chooseColumnsActionClass;

    public ReportFolderNavigationNode() {
    }

    public ReportFolderNavigationNode(String value,GtObject data, 
                                      RootNavigationNode nvr, 
                                      ServiceProvider sp) {
        super(value,data,nvr,sp);
    }
    
    public boolean allowsChildren(){
        return true; 
    }
    
    /**
     * Returns null when the service reports no children; on an exception it shows a dialog and
     * returns the previous cache unchanged.
     */
    public NavigationNode[] buildChildren(){
        String currentUser = getServiceProvider().getCurrentUser();
        try{
            GtObjectList res = null;
            String type = null;
            GtObject query = new GtObject();
            // A node without data (the "Reports" folder) lists the children of parent id 8. type
            // then stays null, and reports at that level are handled as under a "folder".
            if(getNodeData() == null){
                query.addAttr(new GtAttr("parent_id",
                                         8));
            }else{
                query.addAttr(new GtAttr("parent_id",
                                         getNodeData().getMetaAttrList().
                                         getSingleValueForAttr("id")));
                type = getNodeData().getAttrList().
                                             getSingleValueForAttr("object_type").
                                             getStringValue();
            }
            // Restricts the listing to the three object types handled below; entries of any other
            // type are skipped.
            Vector types = new Vector(3);
            types.addElement("folder");
            types.addElement("basic_report");
            types.addElement("drilldown_report");
            res = getServiceProvider().sendMessage("base/list_reports",
                                                   query,types);
            
            if(res != null && res.size() != 0){
                Vector children  = new Vector(res.size());
                for(int i = 0;i < res.size();i++){
                    GtObject element = res.objectAt(i);
                    if(element.getAttrList().getSingleValueForAttr("object_type")
                       .getStringValue().equals("folder")){
                        Rebrand.convertObject(element,null);
                        children.addElement(new ReportFolderNavigationNode
                                            (element.getAttrList()
                                             .getSingleValueForAttr("report_name").
                                             getStringValue(),
                                             element,getRootNode(),
                                             getServiceProvider()));
                    }
                    else if(element.getAttrList()
                            .getSingleValueForAttr("object_type")
                            .getStringValue().equals("basic_report")){
                        // Under the top level or a normal folder, reports become standard nodes;
                        // under any other folder type they become custom nodes carrying their
                        // owner.
                        if(type == null || type.equals("folder"))
                            children.addElement(new ReportNavigationNode
                                                (element.getAttrList()
                                                 .getSingleValueForAttr("report_name").
                                                 getStringValue(),
                                                 element,getRootNode(),
                                                 getServiceProvider()));
                        else {
                            String primaryOwner = determinePrimaryOwner(element);
                            // With the flag on, an entry without a primary owner (null) is hidden,
                            // since currentUser.equals(null) is false.
                            if(!hideOtherUsersReports || currentUser.equals(primaryOwner))
                                children.addElement(new CustomReportNavigationNode
                                                (element.getAttrList()
                                                 .getSingleValueForAttr("report_name").
                                                 getStringValue(),
                                                 element,getRootNode(),
                                                 getServiceProvider(),primaryOwner));
                        }
                    } else if (element.getAttrList()
                               .getSingleValueForAttr("object_type")
                               .getStringValue().equals("drilldown_report")){
                        if (type == null || type.equals("folder")) 
                            children.addElement(new DrillDownNavigationNode
                                                (element.getAttrList()
                                                 .getSingleValueForAttr("report_name").
                                                 getStringValue(),
                                                 element,getRootNode(),
                                                 getServiceProvider()));
                        else {
                            String primaryOwner = determinePrimaryOwner(element);
                            if(!hideOtherUsersReports || currentUser.equals(primaryOwner))
                                children.addElement(new CustomDrillDownNavigationNode
                                                        (element.getAttrList()
                                                             .getSingleValueForAttr("report_name").
                                                             getStringValue(),
                                                             element,getRootNode(),
                                                             getServiceProvider(),primaryOwner));
                        }
                    }
                    // Recopied after every element, so once the loop ends the cache holds all
                    // children in service order.
                    childrenCache = new
                    NavigationNode[children.size()];
                    children.copyInto(childrenCache);
                }
            }
            else
                childrenCache = null;
        }
        catch(Exception e){
            e.printStackTrace();
            GwtDialog.exceptionDialog(getServiceProvider(),e);
        }
        return childrenCache;
    }
    
    /**
     * Created once and reused, so the details panel always gets the same callback bound to this
     * node.
     */
    public BasicGtAction[] getDetailsGtActions(){
        if(gtActions == null){
            gtActions = new BasicGtAction[1];
            gtActions[0] = new TableSelectionCallback(this);
        }
        return gtActions;
    }
    
    public String getDetailsTitle(){
        return MessageFormat.format(I18N.JI18N("Folder: {0}"),new Object[] {getText()});
    }
    
    /**
     * Returns null if no "report_folder_details_meta" object is found.
     */
    public GtObject getDetailsMetaInfo() throws Exception{
        GtObject query = new GtObject();
        query.addAttr(new GtAttr("object_type",
                                 new GtValue("gwtmeta")));
        GtObject meta = null;
        query.addAttr(new GtAttr("name",
                                 new GtValue("report_folder_details_meta")));
        
        GtObjectList res = getServiceProvider().sendMessage("psm/fetch",
                                                            query,"gwtmeta");
        if(res != null && res.size()>0)
            meta = res.objectAt(0);
        return meta;
    }
    
    public GtObject getDetailsInstanceObject(){
        NavigationNode[] children = childrenCache;
        // A collapsed node may hold a stale cache, so the children are listed again before the
        // table is filled.
        if(children == null || !isExpanded()){
            children = buildChildren();
            if(children == null)
                return null;
        }
        
        GtObjectList res = new GtObjectList();
        for(int i = 0;i < children.length;i++){
            res.addObject(children[i].getNodeData());
        }
        
        // Packs the children's node data into one object under the "table_display" attribute, one
        // row per child.
        GtObject converted = Util.convertGtObjectListToGtObject(res,"table_display");
        return converted;
    }
    
    /**
     * Each action class is looked up by name once and cached in a static field; a missing class
     * raises NoClassDefFoundError.
     */
    public Class[] getNodeActionClasses() {
        return new Class[] {
            reportDataRetentionActionClass == null ?
                (reportDataRetentionActionClass = loadClass("COM.ralvarex.gems.reports.ReportDataRetentionAction")) :
                reportDataRetentionActionClass,
            hideOtherUsersReportsActionClass == null ?
                (hideOtherUsersReportsActionClass = loadClass("COM.ralvarex.gems.reports.ReportFolderNavigationNode$HideOtherUsersReports")) :
                hideOtherUsersReportsActionClass,
            chooseColumnsActionClass == null ?
                (chooseColumnsActionClass = loadClass("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction")) :
                chooseColumnsActionClass
        };
    }

    /**
     * Walks up through getParent and inserts each text at the front, so for folder B inside folder
     * A the vector ends with A, B.
     */
    public Vector getPath(){
        Vector path = new Vector();
        NavigationNode parent = this;
        while(parent != null){
            path.insertElementAt(parent.getText(),0);
            parent = parent.getParent();
        }
        return path;
    }
    
    /**
     * Gives the shared ChooseColumnsAction for this node class the table it should act on.
     */
    public void tableSignedOn(TableGtAttrDisplay table){
        ((TableGtAttrDisplay.ChooseColumnsAction)getRootNode().getNodeActionForNode(this.getClass(),
                                                                                    chooseColumnsActionClass == null ?
                                                                                        (chooseColumnsActionClass = loadClass("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction")) :
                                                                                        chooseColumnsActionClass))
            .setTable(table);
    }

    /**
     * Returns null when the data is null or has no primary_owner_name value.
     */
    static String determinePrimaryOwner(GtObject nodeData) {
        String primaryOwner = null;

        if (nodeData != null) {
            GtValue val = nodeData.getAttrList().getSingleValueForAttr("primary_owner_name");
            if (val != null) {
                primaryOwner = val.getStringValue();
            }
        }

        return primaryOwner;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error so it can be used inside
     * field initialisation expressions.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    public static class TableSelectionCallback extends NavigationNode.DefaultTableGtAction{
        private final ReportFolderNavigationNode owner;
        public TableSelectionCallback(ReportFolderNavigationNode owner){
            super(owner);
            this.owner = owner;
        }
        
        /**
         * On a double click, appends the report_name of the first selected table row to this
         * folder's path and selects the node at that path.
         */
        public void gtActionPerformed(GtActionEvent e){
            super.gtActionPerformed(e);
            NavigationNode node = owner; 
            if(e.getCommand().equals("doubleClick")){
                Vector buildPath = owner.getPath();
                GtAttr attr = getPanel().getAttr("table_display",
                                                 true);
                String selection = attr.getValueList().valueAt(0).
                    getAttrListValue().
                    getSingleValueForAttr("report_name").
                    getStringValue();
                buildPath.addElement(selection);
                String[] path = new String[buildPath.size()];
                buildPath.copyInto(path);
                node.setSelection(null,null,path);
            }
        }
        
    
    }
    
    static public class HideOtherUsersReports extends SelectedAction {
        public HideOtherUsersReports() {
            super(I18N.JI18N("Hide Other Users' Reports"),null,
                  new NamedMenuLocation("View",30,5),null,
                  new MenuLocation(3,0),false);
        }
        
        public void performAction(ActionEvent event){
            ReportFolderNavigationNode node = (ReportFolderNavigationNode)getSelection();
            // Flips the flag shared by all folder nodes, so it applies to every folder.
            hideOtherUsersReports =  !hideOtherUsersReports;
            BasicAction[] nodeAction = node.getRootNode().getAllNodesActions();
            // Sets the checked state on every HideOtherUsersReports instance, so all their menu
            // items show the same value.
            for (int i=0;i<nodeAction.length;i++) {
                if (nodeAction[i] instanceof HideOtherUsersReports) {
                    ((SelectedAction)nodeAction[i]).setSelected(hideOtherUsersReports);
                }
            }
            // Children built after this point read the new flag value.
            node.getSelectionManager().resetTree();
         }
    }
}
