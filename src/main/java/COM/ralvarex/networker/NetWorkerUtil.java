package COM.ralvarex.networker;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;

/**
 * Static helpers that send gst queries to a NetWorker server and read or change the meta objects
 * that lay out gt dialogs.
 */
public class NetWorkerUtil {

    /**
     * Returns the list of certain types of NetWorker resource that are on server.
     * gst message "networker/get_resource_names" returns the type of
     * resource that we need.
     * @param  serverName  the server name of which we want to know the resources
     * @param  resourceType The resource that we need
     * @return GtObjectList  The resource objects list
     */
    public static GtObjectList getResourceNames(ServiceProvider clientConnection,
 				 String serverName, String resourceType) throws Exception {

	GtObject query = new GtObject();

	query.addAttr(new GtAttr("server_name", new GtValue(serverName))); 
	query.addAttr(new GtAttr("type", new GtValue(resourceType))); 
		
	// The reply is returned unchanged, so callers must handle a null or empty list themselves.
	GtObjectList res = clientConnection.sendMessage("networker/get_resource_names", query,  
							"networker/get_resource_names");
	return res;
    }

    /**
     * Returns the meta object stored in the given meta file on server,
     * or null if none was returned.
     * @param  serverName  the server name of which we want to know the resources
     * @param  fileName    the meta name we need to find.
     */
    public static GtObject getMeta(ServiceProvider clientConnection,
			   String serverName, String fileName) throws Exception {

	GtObject query = new GtObject();
	GtObject meta = null;

	query.addAttr(new GtAttr("server_name", new GtValue(serverName))); 
	query.addAttr(new GtAttr("filename", new GtValue(fileName))); 

       	// Only the first object of the reply is kept; any further objects are ignored.
       	GtObjectList res = clientConnection.sendMessage("networker/get_server_metadata", query, "gwtmeta");

        if( res != null && res.size()>0 ) {
	   meta = res.objectAt(0);
        }       

       return meta;
    }

    /**
     * update the meta object for an attribute
     * the new selection item data need to be added to the original metaInfo object domain before displaying
     * a gt dialog. Here attrName is the attribute to be updated.
     */
    public static void updateMetaForAttribute(GtObject meta, String attrName, GtAttr newAttribute) {
	
	// The meta object must hold an "attr_desc" attribute list. If attrName is not in it, meta is
	// left unchanged.
	GtAttrList attributesAll = meta.getAttrList().getSingleValueForAttr("attr_desc").getAttrListValue();
 	GtValue value = attributesAll.getSingleValueForAttr(attrName);

        if(value !=null){
	     // The attribute is added to the meta object itself, so every later dialog built from this
	     // meta sees it.
	     value.getAttrListValue().addAttr(newAttribute);
	}
    }

    /**
     * returns the index of a particular string in a meta domain on a meta object
     */
    public static int getDialogIndex(GtObject metaInfo, String sel_data) {

	GtAttrList attributeDesc=null;
	int index = -1;
	// Walks attr_desc, then "data", then its "domain" list. Each entry is compared with sel_data
	// by exact, case-sensitive match, and -1 means there was no match.
	GtValue val = metaInfo.getAttrList().getSingleValueForAttr("attr_desc");
	if (null != val) {
	    attributeDesc = val.getAttrListValue();
	}
	GtValue val_domain = attributeDesc.getSingleValueForAttr("data");
	if (null != val_domain) {
	    attributeDesc = val.getAttrListValue();
	}
	
	GtAttrList alst = val_domain.getAttrListValue();
	GtValueList val_list= alst.getValueListForAttr("domain");
	if (val_list !=null){
	    int n = val_list.size();
	    for (int i=0; i<n;i++) {
		if( sel_data.equals( (val_list.valueAt(i)).getStringValue())) {
		    index = i;
		    break;
		}
	    }
	}

	return index;
    }

    /**
     * Returns GtAttr that contains the domain of clone pools of specific types
     * queried from nworker on server.
     */

    public static GtAttr getClonePoolDomain(ServiceProvider clientConnection,
					String serverName) throws Exception {

	GtAttr poolDomain = null;
	GtValueList poolList = new GtValueList();
  	// "Automatic Selection" is added first, so it always sits at index 0, ahead of the pools the
  	// server returns.
  	poolList.add(new GtValue("Automatic Selection"));

	GtObject data = null;

	//run the workerquery to get list of pools
	//return the pool type domain and add automatic selection to domain
        GtObject query = new GtObject();
	
	query.addAttr(new GtAttr("server_name", new GtValue(serverName))); 

	GtAttrList queryAttrs = new GtAttrList();
	queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR pool")));
	queryAttrs.addAttr(new GtAttr("enabled", new GtValue("Yes")));
	// Giving "pool type" several values matches enabled pools of either clone type.
	GtValueList poolTypes = new GtValueList();
	poolTypes.add(new GtValue("Backup Clone"));
	poolTypes.add(new GtValue("Archive Clone"));

	GtAttr poolTypeAttr = new GtAttr("pool type");
	poolTypeAttr.addValueList(poolTypes);
	queryAttrs.addAttr(poolTypeAttr);

	query.addAttr(new GtAttr("query_attributes",
                                  new GtValue(queryAttrs)));

	// Only the pool name is requested, since that is the only attribute the loop below reads.
	GtAttrList wantedAttrs = new GtAttrList();
	wantedAttrs.addAttr(new GtAttr("name"));

	query.addAttr(new GtAttr("wanted_attributes",
                                 new GtValue(wantedAttrs)));
	
	GtObjectList res = clientConnection.sendMessage("networker/query_resources", query,
                                     "networker/query_resources");



	// When the server returns nothing, the domain holds only "Automatic Selection".
	if( res != null &&res.size()>0) {
	    for (int i=0;i< res.size();i++) {
		GtAttrList al=( res.objectAt(i)).getAttrList();
		String pool = (al.getSingleValueForAttr("name")).getStringValue();
		poolList.addValue(new GtValue(pool));
	    }
	}
	poolDomain = new GtAttr("domain");
	poolDomain.addValueList(poolList);

	return poolDomain;
    }

    /**
     * returns true if the provider's IS_KEYSTONE property is set to true.
     */
    public static boolean isKeystone(ServiceProvider provider) {
        // A null provider and an unset property both count as false.
        if (provider != null) {
            Boolean b = (Boolean) provider.getProperty(NWAdminProductContext.IS_KEYSTONE);
            if (b != null) {
                return b.booleanValue();
            }
        }
        return false;
    }
}
