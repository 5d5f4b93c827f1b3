/*
 * Shows one GtObject in a GPanel through a GtAttrListPanel built from the first attribute list in
 * the metadata's value list. After initialize, each viewer call is passed straight on to that
 * panel, so initialize must run before any other method. displayObject keeps the object so that
 * reset can show it again, and getObject fills an object the caller passes in, or one started from
 * the kept object.
 */
package COM.ralvarex.gwt.gtpanel;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GPanel;

public class JPanelGtObjectViewer extends GPanel
    implements GtObjectViewer
{

    private GtAttr meta;
    private GtObject instance;
    private GtAttrListPanel alPanel;

    public void initialize(
                           GtAttr attributes,
                           ModifiedListener listener,
                           ServiceProvider settings,
                           String preferencesKey)
    {
        meta = attributes;

       try
       {
          // Only the first value of the metadata's value list is used to build the panel.
          GtAttrList al = attributes.getValueList().valueAt(0).getAttrListValue();
          alPanel = new GtAttrListPanel(
                                        al,
                                        listener,
                                        settings,
                                        preferencesKey);
          setConstraints(alPanel);
          add(alPanel);
       }
       catch (Exception e)
       {
           // A failure while building the panel is only printed, which leaves alPanel null for the
           // delegating methods below.
           e.printStackTrace();
       }
    }

    public void displayObject(GtObject instance)
    {
        this.instance = instance;
        // reset shows the stored instance in the panel, so displaying and resetting use the same
        // path.
        reset();
    }

    public void reset()
    {
       alPanel.displayObject(instance);
    }

    public GtObject getObject(GtObject initialValues)
    {
       // With no object passed in, the result starts from a clone of the displayed object, or from
       // a new GtObject when nothing has been displayed; the panel then writes its values into it.
       if (initialValues == null)
       {
          if (instance == null)
             initialValues = new GtObject();
          else
             initialValues = (GtObject)instance.clone();
       }
       alPanel.getObject(initialValues);
       return initialValues;
    }

    public GtAttr getAttr(String attrname, boolean selectedOnly)
    {
       GtAttr newAttr = alPanel.getAttr(attrname, selectedOnly);
      
       return newAttr;
    }

    public void setAttr(String attrname,
                        GtAttr  attr)
    {
       alPanel.setAttr(attrname, attr);
    }

    public void clearSelection()
    {
       alPanel.clearSelection();
    }

    public void setSelection(String attrname, GtAttr attr)
    {
       alPanel.setSelection(attrname, attr);
    }

    public void addGtActionListener(String name, GtActionListener l)
    {
       alPanel.addGtActionListener(name, l);
    }

    public void removeGtActionListener(String name, GtActionListener l)
    {
       alPanel.removeGtActionListener(name, l);
    }
    
    public void removeAllGtActionListeners()
    {
       alPanel.removeAllGtActionListeners();
    }

    public void updateMeta(GtAttr attr)
    {
       alPanel.updateMeta(attr);
    }
}
