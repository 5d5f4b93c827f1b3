package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networker.NetWorkerUtil;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.Action;

public class DevicesNWDeviceLabelAction extends DevicesNWDeviceAction implements
GtActionListener
{
   /**
    * Resource strings for formatting dialog messages.
    */
   public static final String ERR_NO_VOLUME_LABEL =               
      I18N.JI18N("You must specify a volume label.");
      
   /**
    * Uses {0}, {2} and {3} only. {1} is left out because the label stays the same.
    */
   public static final String QUESTION_NEW_POOL =                 
      I18N.JI18N("You are about to relabel volume {0} and move it from pool {2} to pool {3}.\n"+
              "Would you like to continue?");
              
   public static final String QUESTION_NEW_LABEL_POOL = 
      I18N.JI18N("You are about to relabel volume {0} of pool {2} as volume {1} in pool {3}.\n"+
              "Would you like to continue?");
               
   public static final String QUESTION_NEW_LABEL =                
      I18N.JI18N("You are about to relabel volume {0} as {1}.\n"+
              "Would you like to continue?");
      
   /**
    * Uses only {0}, because the label and the pool are both unchanged.
    */
   public static final String QUESTION_RECYCLE =                 
      I18N.JI18N("You are about to recycle volume {0}.\n"+
              "Would you like to continue?");
   
   //Private
   private String volumeLabel;
   private String volumePool;
   private String oldLabel;
   private String oldPool;
   private boolean mountAfter = false;
   private boolean manualRecycle = false;
   private GtAttr poolDomain;
   
   private GwtDialog labelDlg;

   /**
    * Constructor
    */
   public DevicesNWDeviceLabelAction(java.lang.String name,
                                    java.lang.String iconRootName,
                                    NamedMenuLocation menuLocation,
                                    ToolBarLocation toolBarLocation,
                                    MenuLocation popupMenuLocation) {

      super(name, iconRootName, menuLocation, toolBarLocation,
      popupMenuLocation);
   }

   /*
    * Only the Label action opens a dialog, so only it shows an ellipsis
    */
   public boolean hasEllipsis() {
      boolean retVal = false;

      if (this.getName().compareTo("Label") == 0) {
         retVal = true;
      }

      return retVal;
   }

   /**
    * Determine if doing a recycle and if so, check with 
    * user to proceed. If proceeding, fire off the label 
    * operation.
    */
   
   private boolean doLabelOperation() throws Exception {
       boolean result = false;
       
       GtObject labelObj = labelDlg.getPanel().getObject();
       GtAttrList alist = labelObj.getAttrList();

       //Get the proposed volume label 
       GtValue val = alist.getSingleValueForAttr("volume_label");
       // An absent volume_label value gives null here, which aborts with ERR_NO_VOLUME_LABEL
       // before anything is sent.
       volumeLabel = (val == null) ? null : val.getStringValue();

       if(volumeLabel == null) {
           throw new Exception(ERR_NO_VOLUME_LABEL);
       }

       //Get the proposed volume pool.  This must be non-null if supplied.
       val = alist.getSingleValueForAttr("volume_pool");
       volumePool = val.getStringValue();

       val = alist.getSingleValueForAttr("recycle");
       manualRecycle = val.getBooleanValue();

       val = alist.getSingleValueForAttr("mount after label");
       mountAfter = val.getBooleanValue();
       
       //Proceed without asking only when the volume had no label;
       //otherwise confirm the recycle, pool move, relabel, or
       //relabel and pool move.
       boolean goAhead = false;
       // When oldLabel is null this is true, but that case never reaches the comparison below.
       boolean differentLabel = !volumeLabel.equals(oldLabel);
       String question = null;
       String fmt = null;

       // The array order fixes the placeholders: {0} is oldLabel, {1} volumeLabel, {2} oldPool and
       // {3} volumePool. For example, old "A1" in pool "P1" relabelled "B2" in pool "P2" reads
       // "relabel volume A1 of pool P1 as volume B2 in pool P2".
       Object [] msgInfo = {oldLabel, volumeLabel, oldPool, volumePool};

       //No Label
       if(oldLabel==null) {
           goAhead = true;
       } else {
           //already labeled
           if(differentLabel==false) {
               if(volumePool.equals(oldPool)) {
                   goAhead = false;
                   //recycle
                   fmt = QUESTION_RECYCLE;
               } else {
                   goAhead = false;
                   //move volume from one pool to another
                   fmt = QUESTION_NEW_POOL;
                   
               }
           } else {
               //relabeling with different label
               if(volumePool.equals(oldPool)) {
                   goAhead = false;
                   //relabel only
                   fmt = QUESTION_NEW_LABEL;
               } else {
                   goAhead = false;
                   //relabel and move pool
                   fmt = QUESTION_NEW_LABEL_POOL;
               }
           }
       }
       
       //determine if we'll just do it or ask user
       if(goAhead) {
           //nothing to confirm
       } else if(null==fmt) {
           //not possible
       } else {
           question = MessageFormat.format(fmt, msgInfo);
       }

       // question is null only for a volume with no old label, so that case is labelled with no
       // prompt. Otherwise a NO answer leaves result false and sends nothing.
       if(null==question ||
          GwtDialog.questionDialog(getServiceProvider(), question)
              .equals(GwtDialog.YES_BUTTON)) {
           
           // Sends action 4 when mounting after the label and 5 otherwise. The operation value is
           // 1 only when recycle is checked.
           long action = mountAfter ? 4L : 5L;
           doOperation(action, 
               manualRecycle ? 1L : 0L,
               volumeLabel,
               volumePool);
           result = true;
       }
       
       return result;
   }

   /**
    * Initial data (or current data if previously launched) 
    * used for updating label dialog
    */ 
   public GtObject getLabelDlgInstanceData() {
       // Built from the current fields, so the same data serves the first display and the
       // redisplay after a pool change.
       GtObject labelData = new GtObject();
       labelData.addAttr(new GtAttr("name", new GtValue(deviceName)));
       labelData.addAttr(new GtAttr("volume_pool", new GtValue(volumePool)));
       labelData.addAttr(new GtAttr("volume_label", new GtValue(volumeLabel)));
       labelData.addAttr(new GtAttr("recycle", 
           new GtValue(manualRecycle)));
       labelData.addAttr(new GtAttr("mount after label", 
           new GtValue(mountAfter)));

       return labelData;
   }
   
   /*
    * Return the pool domain
    */
   public GtAttr getPoolDomain() {
       return(poolDomain);
   }
   
   /**
    * Open up the label dialog 
    */
   private void launchLabelDialog() {
       try { 
           // Must run first, because it fills poolDomain and the fields that getPoolDomain and
           // getLabelDlgInstanceData read below.
           setupForLabeling();
           
           GtObject meta = NetWorkerUtil.getMeta(getServiceProvider(),
               serverName, "nw_devices_label.gstchat");
           
           //Update metadata with the pool domain
           NetWorkerUtil.updateMetaForAttribute(meta, "volume_pool",
               getPoolDomain());
           
           GtObject data = getLabelDlgInstanceData();

           // Passing this as the listener routes OK and field changes to gtActionPerformed.
           labelDlg = new GwtDialog(getServiceProvider(),
               (String) getValue(Action.NAME), false, null, 
               GwtDialog.okcanButtons, GwtDialog.okcanCloseButtons, 
               null, GwtDialog.OK_BUTTON,
               this, meta, data);

           labelDlg.show();
       } catch (Exception e) {
           // Any failure during setup is reported and no dialog is shown.
           GwtDialog.exceptionDialog(getServiceProvider(), e);
           e.printStackTrace();
       }
    }
    
    /**
     * Needed by label dialog to track state and provide
     * appropriate instruction or enable/disable buttons.
     */
    private void setupForLabeling() throws Exception {
        //get into label mode
        doOperation(3L, 0L, null, null);

        //bring up device page since stoping operation will
        //cause that
        node.getPanel().displayObject(node.getDetailsInstanceObject(),
        "table_display","resnum");

        //Init Label, Pool
        oldLabel = null;
        // Reset on every launch so values from an earlier dialog do not leak into the pool check.
        volumePool = null;

        GtAttrList alist = node.getSelectedDevice();
        GtValue val = alist.getSingleValueForAttr("volume label");

        if (val != null) {
            oldLabel = val.getStringValue();
        }
        
        // An already labelled volume starts with its own label, so an unchanged OK means a
        // recycle.
        volumeLabel = oldLabel;

        val = alist.getSingleValueForAttr("volume pool");

        if (val != null) {
            volumePool = val.getStringValue();
        }

        //keep pool to check later to determine if we're 
        //moving volume
        oldPool = volumePool;
        
        //fall back to the default pool, needed below
        if (volumePool == null) {
           // NsrResPool=Default
           volumePool = "Default";
        }

        //no label yet, so propose the next one for the pool
        if (volumeLabel == null) {
           // A new label is proposed only for a volume with no label.
           volumeLabel = DevicesNWUtil.getNextLabelForPool(
               getServiceProvider(), serverName, volumePool);
        }
        
        //Set up pool domain
        GtValueList poolList = new GtValueList();
        GtObjectList res = NetWorkerUtil.getResourceNames(
            getServiceProvider(), serverName, "NSR pool");
        
        // A null result leaves the pool domain empty.
        if(res!=null) {
          for(int i=0; i<res.size(); i++) {
            GtObject obj = res.objectAt(i);
            GtAttrList al = obj.getAttrList();
            String pool = al.getSingleValueForAttr("name").getStringValue();
            poolList.addValue(new GtValue(pool));
          }
        }
        
        poolDomain = new GtAttr("domain");
        poolDomain.addValueList(poolList);
        
        //reset to defaults just in case they've used dialog before
        manualRecycle = false;
        // These defaults must match what getLabelDlgInstanceData shows, because the toggle
        // handlers below flip these fields instead of reading the dialog.
        mountAfter = true;
    }

    /**
     * Handles the Label dialog
     */
    public void performAction(ActionEvent e) {
        super.performAction(e);
        
	try {
	    // Only the Label command opens the dialog.
	    if(e.getActionCommand().equals("Label")) {
		//launch Label dialog 
		launchLabelDialog();

            } 
	} catch (Exception exception) {
	    GwtDialog.exceptionDialog(getServiceProvider(),
		    exception);
	}
    }

    /**
     * Label dialog action handler 
     */
    public void gtActionPerformed(GtActionEvent e) {
        String command = e.getCommand();

        if (command.equals(GwtDialog.OK_BUTTON)) {
            try {
                if(doLabelOperation()) {
                    //refresh details and close dialog
                    node.getPanel().displayObject(node.getDetailsInstanceObject());
                }
            } catch (Exception exception) {
                GwtDialog.exceptionDialog(getServiceProvider(), exception);
                // Cancels the OK event after a failure, such as a missing label.
                e.cancelEvent();
            }
        } else if (command.equals("info_signed_on")) {
           //nothing to do
        } else if (command.equals("info_signed_off")) {
           //nothing to do
        } else if (e.getName().equals("volume_pool") &&
                   command.equals("selectionChanged")) {
            //User has selected a different pool,
            //update volumeLabel accordingly
            volumePool = e.getData().toString();
            
            //refresh volume label to match newly selected pool
            try {
                // If the lookup fails, the previous label is kept and the dialog is still
                // redisplayed with the new pool.
                volumeLabel = DevicesNWUtil.getNextLabelForPool(
                    getServiceProvider(), serverName, volumePool);
            } catch (Exception exception) {
                GwtDialog.exceptionDialog(getServiceProvider(), exception);
            }

            labelDlg.getPanel().displayObject(getLabelDlgInstanceData()); 
        } else if(e.getName().equals("recycle")) {
            //user is toggling recycle option
            manualRecycle = !manualRecycle;
        } else if(e.getName().equals("mount after label")) {
            //user is toggling mount after option
            mountAfter = !mountAfter;
        }
    }
}
