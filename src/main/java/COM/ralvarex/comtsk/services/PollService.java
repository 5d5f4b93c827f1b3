/*
 * Keeps a poll subscription with a service provider and merges its asynchronous results into one
 * current data set. The constructor registers the object as a change subject under a key and
 * server, then builds a Vector of server-type and poll-type pairs. start sends either a signon or
 * a start message for all pairs, and stopForNow sends the matching signoff or stop. Each response
 * passed to response() is merged into latestData using its Add, Delete and Modify entries, then
 * pushed to observers through the provider. The message ID returned by the asynchronous start or
 * signon is sent back as client_id in the later stop or signoff.
 */
package COM.ralvarex.comtsk.services;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.ChangeSubject;
import COM.ralvarex.gwt.api.ServiceProvider;

import java.util.Vector;

public class PollService implements ServiceProvider.GtMessageCallback, ChangeSubject
{
  private ServiceProvider provider;
  /**
   * Holds PollServerType elements; it is null only until a public constructor finishes after the
   * private one.
   */
  private Vector supportedTypes;
  private String subjectKey;
  private String currentServer;
  private boolean started;
  /**
   * The first response is adopted as the stored state, and later responses are merged into it.
   */
  private GtMessageResponse latestData;
  /**
   * Set by the asynchronous send in start, and read by the synchronous stop or signoff messages.
   */
  private int msgID;

  private PollService(ServiceProvider provider, String subjectKey, String initialServer)
  {
    this.provider = provider;
    supportedTypes = null;
    currentServer = initialServer;
    this.subjectKey = subjectKey;
    started = false;
    // Registration happens here, before supportedTypes exists, so observers can attach before
    // start is called.
    provider.registerSubject(subjectKey, initialServer, this);
  }

  public PollService(ServiceProvider provider, String pollType, String subjectKey, String initialServer)
  {
    this(provider, subjectKey, initialServer);
    
    // Keep this as a vector of PollServerType elements, one per
    // registered server type
    Vector serverTypes = queryServerTypes(pollType);
    // If the query fails or finds nothing, serverTypes is empty, so start later returns without
    // sending anything.
    Vector supported = new Vector(serverTypes.size());
    for(int i = 0; i < serverTypes.size(); i++)
    {
      supported.addElement(new PollServerType((String)serverTypes.elementAt(i), pollType));
    }
    supportedTypes = supported;
  }

  public PollService(ServiceProvider provider, Vector pollTypes, String serverType, String subjectKey, String initialServer)
  {
    this(provider, subjectKey, initialServer);
    
    // Keep this as a vector of PollServerType elements, although
    // the server type is the same in each
    Vector supported = new Vector(pollTypes.size());
    for(int i = 0; i < pollTypes.size(); i++)
    {
      supported.addElement(new PollServerType(serverType, (String)pollTypes.elementAt(i)));
    }
    supportedTypes = supported;
  }

  public PollService(ServiceProvider provider, String pollType, String pollTypeKey, String serverType, String subjectKey, String initialServer)
  {
    this(provider, subjectKey, initialServer);
    
    // Keep this as a vector of PollServerType elements, although
    // there is only one element
    Vector supported = new Vector(1);
    supported.addElement(new PollServerType(serverType, pollType, pollTypeKey));
    supportedTypes = supported;
  }

  public void start() throws Exception
  {
    // Returning here leaves started false, so stopForNow will not send a stop or signoff either.
    if(supportedTypes.size() == 0)
    {
      // No poll types supported, so send no messages
      return;
    }

    // stopForNow repeats this null test, so currentServer must stay the same between start and
    // stop for the matching pair of messages to be sent.
    if(currentServer == null)
    {
      // No server given, so sign on to the polling service
      signonPolling();
    }
    else
    {
      // Server given, so start polling on it
      startPolling();
    }
    started = true;
  }

  public void stop() throws Exception
  {
    stopForNow();
    // Unlike stopForNow, this also drops every observer registered for the key and server.
    provider.unregisterAllObservers(subjectKey, currentServer);
  }

  public void stopForNow() throws Exception
  {
    // The subject is unregistered even if start never ran or sent nothing.
    provider.unregisterSubject(subjectKey, currentServer);
    if(started)
    {
      if(currentServer == null)
      {
        signoffPolling();
      }
      else
      {
        stopPolling();
      }
      started = false;
    }
  }

  private Vector queryServerTypes(String pollType)
  {
    Vector serverTypes = new Vector();
    GtObjectList res = null;
    GtObject query = new GtObject();
    query.addAttr(new GtAttr("poll_type", new GtValue(pollType)));
    try
    {
      res = provider.sendMessage("polling/query_reg", query, "poll_query_reg_result");
    }
    catch(Exception e)
    {
      // The exception is swallowed, which leaves res null and returns an empty Vector.
      e.printStackTrace();
    }
    if(res != null && res.size() > 0)
    {
      serverTypes = new Vector(res.size());
      for(int i = 0; i < res.size(); i++)
      {
        GtAttrList al = res.objectAt(i).getAttrList();
        GtValue val = al.getSingleValueForAttr("server_type");
        // Result objects with no server_type value are skipped, so the Vector can be shorter than
        // res.
        if(val != null)
        {
          serverTypes.addElement(val.getStringValue());
        }
      }
    }
    return serverTypes;
  }

  private Vector getPollTypes(Vector supportedTypes)
  {
    // Deduplicates by poll type in order of first appearance; for example, entries with poll types
    // A, B, A give A, B.
    Vector results = new Vector();
    for(int i = 0; i < supportedTypes.size(); i++)
    {
      String pollType = ((PollServerType)supportedTypes.elementAt(i)).getPollType();
      if(!results.contains(pollType))
      {
        results.addElement(pollType);
      }
    }
    return results;
  }

  private void sendPollingMessage(String messageType, boolean useCallback) throws Exception
  {
    GtAttr attrServer = null;
    // One value is added to this attribute for each supported pair.
    GtAttr attrPoll = new GtAttr("poll", 9);

    if(currentServer != null)
    {
      // A single server_name attribute instance is shared by every pair's list; it is left out
      // when polling through signon.
      attrServer = new GtAttr("server_name", new GtValue(currentServer));
    }

    for(int i = 0; i < supportedTypes.size(); i++)
    {
      PollServerType pollServerType = (PollServerType)supportedTypes.elementAt(i);
      GtAttrList al = new GtAttrList();
      if(attrServer != null)
      {
        al.addAttr(attrServer);
      }
      GtAttr attrServerType = new GtAttr("server_type", new GtValue(pollServerType.getServerType()));
      al.addAttr(attrServerType);
      GtAttr attrPollType = new GtAttr("poll_type", new GtValue(pollServerType.getPollType()));
      al.addAttr(attrPollType);
      // The key is set only by the single-type constructor and is otherwise null, so most messages
      // have no poll_type_key.
      String typeKey = pollServerType.getPollTypeKey();
      if(typeKey != null)
      {
        GtAttr attrPollTypeKey = new GtAttr("poll_type_key", new GtValue(typeKey));
        al.addAttr(attrPollTypeKey);
      }
      // Each pair becomes one nested list value; for example, two supported pairs give "poll" two
      // values.
      GtValue val = new GtValue(al);
      attrPoll.addValue(val);
    }

    Vector objectTypes = getPollTypes(supportedTypes);
    GtObject objPoll = new GtObject();
    objPoll.addAttr(attrPoll);
    if(useCallback)
    {
      // Async sends register this object for response() callbacks and keep the returned ID for the
      // later stop or signoff.
      msgID = provider.sendMessageAsync(messageType, objPoll, objectTypes, this);
    }
    else
    {
      // Stop and signoff send msgID so the provider can match them to the earlier start or signon.
      GtAttr attrMsgID = new GtAttr("client_id", new GtValue(msgID));
      objPoll.addAttr(attrMsgID);
      provider.sendMessage(messageType, objPoll, objectTypes);
    }
  }

  private void startPolling() throws Exception
  {
    sendPollingMessage("polling/start", true);
  }

  private void stopPolling() throws Exception
  {
    sendPollingMessage("polling/stop", false);
  }

  private void signonPolling() throws Exception
  {
    sendPollingMessage("polling/signon", true);
  }

  private void signoffPolling() throws Exception
  {
    sendPollingMessage("polling/signoff", false);
  }

  public class PollServerType
  {
    private String pollType;
    private String pollTypeKey;
    private String serverType;

    public PollServerType(String serverType, String pollType)
    {
      this.serverType = serverType;
      this.pollType = pollType;
    }

    public PollServerType(String serverType, String pollType, String pollTypeKey)
    {
      this(serverType, pollType);
      this.pollTypeKey = pollTypeKey;
    }

    public String getServerType()
    {
      return serverType;
    }

    public String getPollType()
    {
      return pollType;
    }

    public String getPollTypeKey()
    {
      return pollTypeKey;
    }
  }

  /*---- ChangeSubject methods ----*/
  public void notifyChanged(String name, Object newValue)
  {
    // Every change is published under the server that was current at construction.
    provider.notifyChanged(name, currentServer, newValue);
  }

  public Object getCurrentState(String subjectName)
  {
    // The subject name is ignored; the whole merged state is returned.
    return latestData;
  }
 
  /*---- GtMessageCallback methods ----*/
  public void response(GtMessageResponse response)
  {
    // Merging comes before notifying so that observers receive the updated state.
    updateLatest(response);
    notifyChanged(subjectKey, latestData);
  }

  public void finished() {}

  /*---- Private methods ----*/
  // Update latest data based on incoming data
  private void updateLatest(GtMessageResponse response)
  {
    // If there is no earlier response data, there is nothing to delete from,
    // so drop all Delete entries from the new data immediately
    int size = 0;
    // When nothing has been stored yet, Deletes have nothing to match. The loop runs backwards so
    // that removing an element does not skip the next one.
    if((latestData == null || latestData.responseData == null) && response.responseData != null)
    {
      size = response.responseData.size();
      for(int i = response.responseData.size() - 1; i >= 0; i--)
      {
        GtObject obj = response.responseData.objectAt(i);
        GtAttr attr = obj.getAttrList().findAttr("action_type");
        if(attr != null)
        {
          // Only the first value of action_type is read as the action.
          String action = attr.getValueList().getFirstValue().getStringValue();
          if(action.equals("Delete"))
            response.responseData.removeElement(obj);
        }
      }
    }

    // If this is the first time through
    if(latestData == null)
    {
      // The response object itself becomes the stored state, with its Delete entries already
      // removed.
      latestData = response;
      return; 
    }

    // The result code always takes the newest value.
    latestData.resultCode = response.resultCode;

    // Last response did not have an error object
    if(latestData.errorObject == null)
    {
      latestData.errorObject = response.errorObject;
    }
    // Error objects are not equal
    else if(!latestData.errorObject.equals(response.errorObject))
    {
      latestData.errorObject = response.errorObject;
    }

    // Last response did not have response data
    if(latestData.responseData == null)
    {
      // With no stored list, the new list is adopted whole and its entries are not applied one by
      // one.
      latestData.responseData = response.responseData;
    }
    // Traverse new response data and update accordingly
    else
    {
      if(response.responseData != null)
        size = response.responseData.size();
      // Entries without action_type are ignored. Add appends without checking whether the ID
      // already exists.
      for(int i = 0; i < size; i++)
      {
        GtObject obj = response.responseData.objectAt(i);
        GtAttr attr = obj.getAttrList().findAttr("action_type");
        if(attr != null)
        {
          String action = attr.getValueList().getFirstValue().getStringValue();
          if(action.equals("Add"))
          {
            latestData.responseData.addObject(obj);
          }
          else if(action.equals("Delete"))
          {
            // Delete and Modify entries are matched by their meta "id". Those with no match are
            // dropped silently.
            GtObject foundObj = findObjectByID(latestData.responseData, obj);
            if(foundObj != null)
              latestData.responseData.removeElement(foundObj);
          }
          else if(action.equals("Modify"))
          {
            GtObject foundObj = findObjectByID(latestData.responseData, obj);
            if(foundObj != null)
            {
              // Modify replaces both attribute lists wholesale instead of merging single
              // attributes.
              foundObj.setAttrList(obj.getAttrList());
              foundObj.setMetaAttrList(obj.getMetaAttrList());
            }
          }
        }
      }
    }
  }

  private GtObject findObjectByID(GtObjectList objlist, GtObject IDobj)
  {
    GtAttr id = IDobj.getMetaAttrList().findAttr("id");
    // An incoming object with no meta ID can never match, so null is returned.
    if(id == null) return null;
    for(int i = 0; i < objlist.size(); i++)
    {
      GtObject obj = objlist.objectAt(i);
      GtAttr attr = obj.getMetaAttrList().findAttr("id");
      // id is non-null here, so stored objects with no ID attribute simply compare unequal. The
      // first match wins.
      if(id.equals(attr)) return obj;
    }
    return null;
  }
}
