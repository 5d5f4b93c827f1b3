/*
 * Licensing navigation node, built on RapResourceNode, whose details view depends on whether
 * lem/get_lic_server reports an LLM server. getDetailsMetaInfo queries that server and records it
 * with setServer and in llmServerSet. It returns either hand-built placeholder meta or the
 * inherited meta. The title, instance and action-enabling methods then read that state. The static
 * class fields cache action classes, loaded by name on first use and shared by all instances.
 */
package COM.ralvarex.gems.sadmin;

import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gems.GemsProductContext;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.util.I18N;

import java.text.MessageFormat;

public class LicenseResourceNode extends RapResourceNode {
    private static final String LM_PROGRAM_NUMBER = "390115";
    private static final String LM_PROGRAM_VERSION = "1";
    
    private static final String LICENSING_ICON_NAME = "i_tree_registration_16";
    private static final String LICENSE_DISPLAY_NAME =
				I18N.JI18N("License");
    /**
     * True while the last getDetailsMetaInfo call found a server; flips of this flag set resetMeta
     * and decide whether the new-resource action is offered.
     */
    private boolean llmServerSet = false;

    public LicenseResourceNode() {
    }

    public LicenseResourceNode(RootNavigationNode rootNode,
                        ServiceProvider provider) {
        super(null,
              "GLM license",
              "Licensing",
              LICENSING_ICON_NAME,
              "licensing_details_meta",
              rootNode,
              provider);

        setHelpID(GemsProductContext.HID_SOFT_ADMIN_TASK_LICENSING_NODE);
    }

    public Class[] getDetailsActionClasses()
    {
        Class[] classes = new Class[3];
        // Each class is loaded by name on first use and then reused from the static cache.
        classes[0] = rapResourceNewActionClass == null ? (rapResourceNewActionClass = loadClass("COM.ralvarex.comtsk.rap.RapResourceNewAction")) : rapResourceNewActionClass;
        classes[1] = rapResourcePropertiesActionClass == null ? (rapResourcePropertiesActionClass = loadClass("COM.ralvarex.comtsk.rap.RapResourcePropertiesAction")) : rapResourcePropertiesActionClass;
        classes[2] = rapResourceDeleteActionClass == null ? (rapResourceDeleteActionClass = loadClass("COM.ralvarex.comtsk.rap.RapResourceDeleteAction")) : rapResourceDeleteActionClass;
        return classes;
    }


    public String getDetailsTitle()
    {
	// With no server it returns a fixed unknown-server label; otherwise MessageFormat fills the
	// server into the pattern, so hostA gives LLM server: hostA.
	String title = getServer();
	Object[] arguments = { getServer() };
        if ( title == null )
		title = I18N.JI18N("LLM server: Unknown LLM Server");
	else
		title = MessageFormat.format(
			I18N.JI18N("LLM server: {0}"), arguments); 
	return title;
    }

    protected String getRapProgramNumber()
    {
        return LM_PROGRAM_NUMBER;
    }

    protected String getRapProgramVersion()
    {
        return LM_PROGRAM_VERSION;
    }

    protected String getResourceTypeForDisplay()
    {
        return LICENSE_DISPLAY_NAME;
    }

    public GtObject getDetailsMetaInfo( boolean[] resetMeta) throws Exception {

    	String llmServer = getLLMServer();
    	// With no server, the meta is built by hand and shows only a single comment-style label
    	// saying no license manager is specified.
    	if(llmServer == null) {
    		setServer(null);
    		GtObject meta = new GtObject();
    		GtAttrList display = new GtAttrList();
    		GtAttrList components = new GtAttrList();
    		GtAttrList clist = new GtAttrList();
    		GtAttrList licenseMeta = new GtAttrList();
    		licenseMeta.addAttr(new GtAttr("ornament", new GtValue("Comment")));
    		licenseMeta.addAttr(new GtAttr("font size", new GtValue(11)));
    		licenseMeta.addAttr(new GtAttr("type", new GtValue("string")));
    		licenseMeta.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
    		licenseMeta.addAttr(new GtAttr("text", new GtValue(I18N.JI18N("Legato License Manager Not Specified"))));
    		clist.addAttr(new GtAttr("License Manager", new GtValue(licenseMeta)));
    		components.addAttr(new GtAttr("components", new GtValue(clist)));
    		display.addAttr(new GtAttr("attribute_display", new GtValue(components)));
    		meta.addAttr(new GtAttr("display_desc", new GtValue(display)));
    		// resetMeta[0] is set only when the state flips. A first call that finds a server
    		// turns llmServerSet from false to true and sets it; a repeat call with the same
    		// result leaves it alone. The caller must pass an array with at least one element.
    		if(llmServerSet) {
    			llmServerSet = false;
    			resetMeta[0] = true;
    		}
    		return meta;
    	}
    	else {
    		if(!llmServerSet) {
    			llmServerSet = true;
    			resetMeta[0] = true;
    		}
    		setServer(llmServer);
    		// llmServerSet is always true here, so this enables the new-resource action; the
    		// no-server branch does not disable it.
    		setNewActionEnabled(llmServerSet);
    		return super.getDetailsMetaInfo();
    	}
    }

    public GtObject getDetailsInstanceObject() {

    	// Returns null without a server, matching the placeholder meta, which has no fields to
    	// fill.
    	if(getServer() == null) {
    		return null;
    	}
    	else {
    		return super.getDetailsInstanceObject();
    	}
    }

    protected Exception processException(Exception e)
    {
        // Replaces the exception with a new one carrying a localized message, including the
        // original message when it is non-null; the original is not attached as cause.
        Object[] arguments = { e.getMessage() };
        String msg;
        if ( e.getMessage() == null)
		msg = I18N.JI18N("Unable to contact Legato License Manager");
        else
		msg = MessageFormat.format(
			I18N.JI18N("Unable to contact Legato License Manager: {0}"), arguments); 
        
        Exception final_e = new Exception(msg);
        return final_e;
    }

    public String getLLMServer() {

    	String llmServer = null;
    	// A failure is shown in a dialog and returned as null, so getDetailsMetaInfo treats an
    	// unreachable service the same as no server.
    	try {
    		GtObject query;
    		GtObject instance = null;
    		
    		query = new GtObject();
    		GtObjectList objs = getServiceProvider().sendMessage("lem/get_lic_server",
    				query, "lem/get_lic_server");
    		if (objs != null && objs.size() > 0) {
    			instance = objs.objectAt(0);
    			if(instance.getAttrList().getSingleValueForAttr("llm_hosts") != null)
    				llmServer = instance.getAttrList()
    					.getSingleValueForAttr("llm_hosts").getStringValue();
    		}
    	} catch (Exception exception) {
    		GwtDialog.exceptionDialog(getServiceProvider(), exception);
    	}

    	return llmServer;
    }

    private void setNewActionEnabled(boolean enable) {

    	getRootNode().getNodeActionForNode(getClass(), rapResourceNewActionClass == null ? (rapResourceNewActionClass = loadClass("COM.ralvarex.comtsk.rap.RapResourceNewAction")) : rapResourceNewActionClass).setEnabled(enable);
    }
    public BasicAction[] nodeActionsToEnable() {

    	BasicAction[] actions = null;
    	BasicAction[] tmp = super.nodeActionsToEnable();
    	if(!llmServerSet) {
    		// Without a server, the inherited actions are copied minus the RapResourceNewAction
    		// instance into an array one element shorter.
    		actions = new BasicAction[tmp.length - 1];
    		for(int i = 0, j = 0; i < tmp.length; i++) {
    			if(!(tmp[i] instanceof RapResourceNewAction)){
    				actions[j] = tmp[i];
    				j++;
    			}
    		}
    	}
    	else {
    		actions = tmp;
    	}

    	return actions;
    }

    public Class[] getNodeActionClasses() {

    	Class[] tmp = super.getNodeActionClasses();
    	// Appends LicenseChangeServerAction to the inherited node action classes, which offers the
    	// change-server dialog on this node.
    	Class[] classes = new Class[tmp.length + 1];
    	System.arraycopy(tmp, 0, classes, 0, tmp.length);
    	classes[tmp.length] = licenseChangeServerActionClass == null ? (licenseChangeServerActionClass = loadClass("COM.ralvarex.gems.sadmin.LicenseChangeServerAction")) : licenseChangeServerActionClass;
    	return classes;
    }

    public BasicAction[] detailsActionsToEnable() {

    	BasicAction[] actions = null;

    	// Returns null without a server; otherwise it returns only the root node's new-resource
    	// details action.
    	if(llmServerSet) {
    		actions = new BasicAction[1];
    		actions[0] = getRootNode().getDetailsActionForNode(getClass(), rapResourceNewActionClass == null ? (rapResourceNewActionClass = loadClass("COM.ralvarex.comtsk.rap.RapResourceNewAction")) : rapResourceNewActionClass);
    	}
    	return actions;
    }
    static Class licenseChangeServerActionClass;
    static Class rapResourceNewActionClass;
    static Class rapResourcePropertiesActionClass;
    static Class rapResourceDeleteActionClass;

	static Class loadClass(String className) {
		try {
			// A missing class is rethrown as NoClassDefFoundError, an unchecked error raised at
			// first use.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
