package COM.ralvarex.networker.config;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.util.I18N;

/**
 *  ConfigNWHostLocalAgentNode is a ConfigNWHostChildBase derived class that displays the details
 *  and offers functionality for Local Agent configuration support.
 *
 *  @see        ConfigNWHostLeaf
 *  @see        COM.ralvarex.networker.config.ConfigNWHostChildBase
 *
 **/
public class ConfigNWHostLocalAgentNode extends ConfigNWHostChildBase{


    public ConfigNWHostLocalAgentNode() {}

    public ConfigNWHostLocalAgentNode(String server, String name, RootNavigationNode root, ServiceProvider provider) {

	// Uses resource type "NSRLA" with an empty icon and an empty gst file.
	super(server, "NSRLA", name, "", "", root, provider);
    }

    public String getSupportError(){ return "System does not support local agent configuration.";}
    public String getDisplayName()  { return I18N.JI18N("Local Agent"); }

    /**
     *  Overridden to select the first entry of the "table_display" listing;
     *  its name and resource identifier become the selected resource.
     **/
    public boolean
    identifySelectedResource() {

        // Both selections are cleared first, so a failed lookup never leaves an earlier selection
        // behind.
        attrNameSelected  = null;
	attrResidSelected = null;
	GtObject data = getDetailsInstanceObject();
	GtAttr  attr = data == null ? null : data.getAttrList().getAttr("table_display");
	if(attr != null) {
	    // Only the first "table_display" entry is used; later entries are ignored.
	    resAttributes = attr.getValueList().valueAt(0).getAttrListValue();
	    attrNameSelected  = resAttributes.getAttr("name");
	    attrResidSelected = resAttributes.getAttr("resource identifier");
	}
	// True only when a "resource identifier" attribute was found, whether or not a name was found.
	return attrResidSelected != null;
    }
}
