/*
 * Serves as the root of the report navigation tree. It builds a single child, a "Reports" folder
 * node with no data, which lists the top-level folders and reports. It also names every node class
 * the tree can contain and loads each class by name only once.
 */
package COM.ralvarex.gems.reports;

import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;

public class ReportRootNode extends RootNavigationNode {
    static Class reportFolderNavigationNodeClass;
    static Class reportNavigationNodeClass;
    static Class drillDownNavigationNodeClass;
    static Class customReportNavigationNodeClass;
    static Class customDrillDownNavigationNodeClass;

    /**
     * If the constructor throws, a dialog is shown and the array still has one slot, left null.
     */
    public NavigationNode[] buildChildren(){
        
        NavigationNode[] children = new NavigationNode[1];
        try{
            // Null node data makes the folder list the children of parent id 8 and treat the
            // reports found there as folder contents.
            children[0] = new ReportFolderNavigationNode("Reports",null,this,getServiceProvider());
        }
        catch(Exception e){
            e.printStackTrace();
            GwtDialog.exceptionDialog(getServiceProvider(),e);
        }
        return children;
    }
    
    /**
     * The classes are resolved by name on first use and kept in static fields, so later calls
     * return the same Class objects.
     */
    public Class[] getAllNodeClasses(){
        return new Class[] {
            reportFolderNavigationNodeClass == null ?
            (reportFolderNavigationNodeClass = loadClass("COM.ralvarex.gems.reports.ReportFolderNavigationNode")) :
            reportFolderNavigationNodeClass,
            reportNavigationNodeClass == null ?
                (reportNavigationNodeClass = loadClass("COM.ralvarex.gems.reports.ReportNavigationNode")) :
                reportNavigationNodeClass,
            drillDownNavigationNodeClass == null ?
                (drillDownNavigationNodeClass = loadClass("COM.ralvarex.gems.reports.DrillDownNavigationNode")) :
                drillDownNavigationNodeClass,
            customReportNavigationNodeClass == null ?
                (customReportNavigationNodeClass = loadClass("COM.ralvarex.gems.reports.CustomReportNavigationNode")) :
                customReportNavigationNodeClass,
            customDrillDownNavigationNodeClass == null ?
                (customDrillDownNavigationNodeClass = loadClass("COM.ralvarex.gems.reports.CustomDrillDownNavigationNode")) :
                customDrillDownNavigationNodeClass
        };
    }

    public boolean isEditable(){
        return true;
    }

    /**
     * Same conversion as in ReportFolderNavigationNode: a missing class becomes a
     * NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
