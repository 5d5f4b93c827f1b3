package COM.ralvarex.gwt.gtpanel;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtProtocol;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GPanel;

import java.awt.Component;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * A data driven component for managing Gt Objects.
 */

public class GtObjectPanel extends GPanel implements ModifiedListener
{
	private GtAttrList metaAttrs;
	private GtObjectViewer viewer;
	private boolean hidden;
	private boolean modified;
	private ModifiedListener modifiedListener;
	private Vector changedAttributes;
	private JScrollPane scrollPane = null;
	private ServiceProvider provider;
	private String preferencesKey;
	
    /**
     * Creates a new instance of GtObjectPanel
     * <p>
     * @param meta GtObject
     */
	public GtObjectPanel(GtObject meta, ServiceProvider provider, String preferencesKey)
	{
		this(meta, provider, preferencesKey, false);
	}
	
    /**
     * Creates a new instance of GtObjectPanel
     * <p>
     * @param meta GtObject
     * @param create boolean
     */
	public GtObjectPanel(GtObject meta, ServiceProvider provider, String preferencesKey, boolean create) 
	{
		this.provider = provider;
		this.preferencesKey = preferencesKey;
		
		// convert from old style meta object with separate attr and
		// display descs to a new style meta object containing a
		// GtAttrList with all the relevant info.
		metaAttrs = getDisplayDescriptor(meta);
		GtObject createObj = null;
		if (create) {
			GtAttr attr = metaAttrs.getAttr("attribute_display");
			if (attr != null) {
				attr = (attr.getValueList().valueAt(0).getAttrListValue()).getAttr("components");
			} else {
				attr = metaAttrs.getAttr("components");
			}
			createObj = new GtObject();
			createObj.setAttrList(new GtAttrList());
			// This strips "nocreate" components and "ro" flags from metaAttrs itself. It runs
			// before updateViewer, so the viewer is built from the edited descriptor.
			GtValueList lists = attr.getValueList();
			for (int i = 0; i < lists.size(); i++) {
				makeCreateObject(lists.valueAt(i).getAttrListValue(),
					createObj.getAttrList());
			}
		}
		// A "custom_gui" entry in object_display makes buildCustomGui throw, so such descriptors
		// can't build a panel.
		updateViewer();
		scrollPane = getScrollPane(true);
		add(scrollPane);
		if (create) {
			// This must come after updateViewer, because displayObject goes through the viewer. It
			// also clears the modified state, so a new object starts unmodified.
			displayObject(createObj);
		}
	}
	
	/**
	 * Get the ScrollPane associated with this Panel
	 * @param createNew		- If True, recalculate the ScrollPane. Otherwise, use previous calculation 
	 * @return				- ScrollPane associated with this Panel 
	 */
	public JScrollPane getScrollPane(boolean createNew) {
		if (scrollPane == null || createNew) {
			scrollPane = new GtObjectPanelScrollPane (this, (JComponent)viewer);
	
			scrollPane.setBorder(null);
			// Zero insets let the scroll pane fill the panel.
			getConstraints().insets = new Insets(0,0,0,0);
			setConstraints(scrollPane);
		}
		
		// This is applied on every call, including when an existing pane is reused.
		scrollPane.setFocusable(false);
	
		return scrollPane;		
	}
	
	/**
	 * Set the Preferences Key we want to use
	 */
	public void setPreferencesKey(String key) {
		preferencesKey = key;
	}

    /**
     * Method to display the object
     * <p>
     * @param instance GtObject
     */
	public void displayObject(GtObject instance) 
	{
		viewer.displayObject(instance);
		hasBeenModified(false, null);
	}
	
    /**
     * Method to display the object
     * <p>
     * @param instance GtObject
     * @param tableAttrName String
     * @param keyAttrName String
     */
    public void displayObject(GtObject instance, String tableAttrName, String keyAttrName)
    {
		GtAttr keyAttr = null;
		GtAttr tableAttr = null;
		if (tableAttrName != null) {
			tableAttr = getAttr(tableAttrName, true);
		}
		
		// The key attribute is looked up in the first value of the selected table attribute. The
		// selection is set only when both are found.
		if (tableAttr != null) {
			GtAttrList attributes = tableAttr.getValueList().valueAt(0).getAttrListValue();
			keyAttr = attributes.getAttr(keyAttrName);
		}
		
		// display the object for display into the panel
		displayObject(instance);

		// set visual selection
		if (keyAttr != null) {
			setSelection(tableAttrName, keyAttr);
		}
    }

    /**
     * Resets the panel.
     */
	public void reset() 
	{
		viewer.reset();
		hasBeenModified(false, null);
	}

    /**
     * Method getObject
     * <p>
     * @return GtObject
     */
	public GtObject getObject()
	{
		return getObject(null, false);
	}

    /**
     * Method getObject
     * <p>
     * @param initialValues GtObject
     * @return GtObject
     */
	public GtObject getObject(GtObject initialValues)
	{
		return getObject(initialValues, false);
	}

    /**
     * Method getObject
     * <p>
     * @param initialValues GtObject
     * @param deltaOnly boolean
     * @return GtObject
     */
	public GtObject getObject(GtObject initialValues, boolean deltaOnly)
	{
	    GtObject newObj = viewer.getObject(initialValues);
	    
	    // A null from the viewer is returned as is, even when deltaOnly is set.
	    if (newObj != null && deltaOnly) {
	        GtObject deltaObj = new GtObject();
	        
	        GtAttrList attributes = newObj.getAttrList();
	        
	        // Only attribute names reported through hasBeenModified are copied. With no changes
	        // the result is an empty GtObject, not null.
	        for (int i = 0; changedAttributes != null && i < changedAttributes.size(); i++) {
	            String attrName = (String)changedAttributes.elementAt(i);
	            boolean [] dotName = { false };
	            GtAttr attr = GtAttrListPanel.getAttr(attrName, attributes, dotName);
	            if (attr != null) {
	                // A dotted name is nested. The attribute is renamed to the full dotted name
	                // and placed with GtAttrListPanel.addAttr, and the object's list is created on
	                // first use.
	                if (dotName[0]) {
	                    if (deltaObj.getAttrList() == null) {
	                        deltaObj.setAttrList(new GtAttrList());
	                    }
	                    attr.setName(attrName);
	                    GtAttrListPanel.addAttr(deltaObj.getAttrList(), attr);
	                } else {
	                    deltaObj.addAttr(attr);
	                }
	            }
	        }
	        
	        newObj = deltaObj;
	    }
	    
	    return newObj;
	}

    /**
     * getAttr
     * <p>
     * @param attrname String
     * @param selectedOnly boolean
     * @return GtAttr
     */
	public GtAttr getAttr(String attrname, boolean selectedOnly)
	{
		GtAttr attr = viewer.getAttr(attrname, selectedOnly);
	    
	    return attr;
	}

    /**
     * Get the selected values of an attribute.
     * <p>
     * @param attrname String
     * @return GtAttr
     */
	public GtAttr getSelection(String attrname)
	{
		return getAttr(attrname, true);
	}

    /**
     * Method setAttr
     * <p>
     * @param attrname String
     * @param attr GtAttr
     */
	public void setAttr(String attrname, GtAttr attr)
	{
		viewer.setAttr(attrname, attr);
	}

    /**
     * Clear current selections
     */
	public void clearSelection() 
	{
		viewer.clearSelection();
	}

    /**
     * Set the clients intial selection.
     * <p>
     * @param attrname Name of the attribute whose selection we are
     *                 setting.
     * @param attr The attribute whose value is representative of
     *            the selection.
     */

	public void setSelection(String attrname, GtAttr attr) 
	{
		viewer.setSelection(attrname, attr);
	}

    /**
     * Set the hidden flag of the editor.
     * <p>
     * @param flag boolean
     */
	public void setHidden(boolean flag) 
	{
		hidden = flag;
		hasBeenModified(false, null);
	}

    /**
     * Get the hidden flag of the editor.
     * <p>
     * @return boolean
     */
	public boolean getHidden() 
	{
		return hidden;
	}

    /**
     * Method isModified
     * <p>
     * @return boolean
     */
	public boolean isModified()
	{
		return modified;
	}

    /**
     * Method setModified
     * <p>
     * @param modified boolean
     */
	public void setModified(boolean modified)
	{
		hasBeenModified(modified, null);
	}

    /**
     * Method addModifiedListener
     * <p>
     * @param modifiedListener ModifiedListener
     */
	public void addModifiedListener(ModifiedListener modifiedListener)
	{
		// Only one listener is held. Adding one replaces the previous one.
		this.modifiedListener = modifiedListener;
	}

    /**
     * Method removeModifiedListener
     * <p>
     * @param modifiedListener ModifiedListener
     */
	public void removeModifiedListener(ModifiedListener modifiedListener)
	{
		// The argument is ignored. Whatever listener is set is cleared, which is why resetMeta can
		// pass null.
		this.modifiedListener = null;
	}

    /**
     * Method hasBeenModified
     * <p>
     * @param isModified boolean
     * @param data Object
     */
	public void hasBeenModified(boolean isModified, Object data)
	{
	    // if the modified state is false and changedAttributes 
	    // array is not null then just clear it.
		if (! isModified && changedAttributes != null) {
		    changedAttributes.removeAllElements();
		}
		
		// if the modified state is true and the data object is not
		// null then we have a attribute name that we must track
		// as modified
		if (isModified && data != null) {
		    if (changedAttributes == null) {
		        changedAttributes = new Vector();
		    }
		    // Each attribute name is kept only once.
		    if (changedAttributes.indexOf(data) == -1) {
			    changedAttributes.addElement(data);
			}
		}
		
		// fire out the modified event on the listener
		if (! modified && isModified || 
			modified && !isModified) {
			modified = isModified;
			
			if (modifiedListener != null) {
				modifiedListener.hasBeenModified(modified, null);
			}
		}
	}

    /**
     * Method addGtActionListener
     * <p>
     * @param name String
     * @param l GtActionListener
     */
	public void addGtActionListener(String name, GtActionListener l)
	{
		viewer.addGtActionListener(name, l);
	}

    /**
     * Method removeGtActionListener
     * <p>
     * @param name String
     * @param l GtActionListener
     */
	public void removeGtActionListener(String name, GtActionListener l)
	{
		viewer.removeGtActionListener(name, l);
	}

    /**
     * Method removeAllGtActionListeners
     * <p>
     */
	public void removeAllGtActionListeners()
	{
		viewer.removeAllGtActionListeners();
	}

    /**
     * Method updateMeta
     * <p>
     * @param newMeta GtAttr
     */
	public void updateMeta(GtAttr newMeta)
	{
		viewer.updateMeta(newMeta);
	}

    /**
     * Method resetMeta
     * <p>
     * @param newMeta GtObject
     * @param newData GtObject
     */
	public void resetMeta(GtObject newMeta, GtObject newData)
	{
		// The current values are read through the old viewer before it is replaced.
		GtObject data = newData;
		if (data == null) {
			data = getObject();
		}
		boolean wasMod = modified;
		// Action and modified listeners are dropped along with the old viewer, so callers must
		// register them again.
		removeAllGtActionListeners();
		removeModifiedListener(null);
		metaAttrs = getDisplayDescriptor(newMeta);
		// The old scroll pane is removed before the new one is added, so the panel holds only one.
		removeAll();
		updateViewer();
		scrollPane = getScrollPane(true);
		add(scrollPane);
		displayObject(data);
		// Reloaded current data keeps its earlier modified state. Data passed in stays unmodified
		// after displayObject.
		if (newData == null) {
			hasBeenModified(wasMod, null);
		}
		revalidate();
		validate();
	}
	
	public static class GetObjectException extends RuntimeException {
	    public GtObject object;

	    public GetObjectException(String msg, Throwable cause, GtObject gtObject) {
	        super(msg, cause);
	        this.object = gtObject;
	    }
	    
	    public GtObject getObject() {
	        return this.object;
	    }
	}
	
	public static GtAttr findAttr(String name, GtAttrList components, GtAttrList attributeDesc) {
		for (int i = 0;i < components.size();i++) {
			GtAttr attr = (GtAttr)components.elementAt(i);
			String cname = attr.getName();
			// Only the part after the last dot is compared, so "a.b.host" matches "host". Search
			// is depth first and the first match wins.
			int separator = cname.lastIndexOf('.');
			if (separator != -1) {
				cname = cname.substring(separator + 1, cname.length());
			}
			if (cname.equals(name)) {
				return attr;
			}
			// type 9: attribute list
			if (attr.getType() == 9) {
				GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
				GtAttr clist = al.getAttr("components");
				if (clist != null) {
					// An attribute list is searched only when its name has no entry of its own in
					// attributeDesc.
					if (attributeDesc.getAttr(cname) == null) {
						GtValueList vl = clist.getValueList();
						for (int j = 0;j < vl.size();j++) {
							GtAttr found = findAttr(name, vl.valueAt(j).getAttrListValue(), attributeDesc);
							if (found != null) {
								return found;
							}
						}
					}
				}
			}
		}
		return (GtAttr)null;
	}
	
	/**
	 * Adds the required information to the display descriptors
	 * for all child components that do not have any other definition.
	 */
	private void scanComponentList(GtAttrList components, GtAttrList attributeDesc) {
		// for every component in the attr_desc
		for (int i = 0;i < attributeDesc.size();i++) {
			GtAttr attr = (GtAttr)attributeDesc.elementAt(i);
			GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
			GtAttr found = findAttr(attr.getName(), components, attributeDesc);
			if (found != null) {
				GtAttrList foundAl = null;
				GtValueList vl = found.getValueList();
				if (vl != null) {
					foundAl = vl.valueAt(0).getAttrListValue();
				}
				GtAttr descAttr = null;
				if (foundAl == null) {
					// A component with no values gets the whole specification as its first value.
					found.addValue(new GtValue(al));
				} else {
					for (int j = 0;j < al.size();j++) {
						GtAttr src = (GtAttr)al.elementAt(j);
						if (src.getName().equals("attr_desc")) {
							descAttr = src;
						} else {
							GtAttr dest = foundAl.getAttr(src.getName());
							if (dest != null) {
								// Settings present on both sides have their value lists merged.
								// New ones are added.
								dest.getValueList().merge(src.getValueList());
							} else {
								foundAl.addAttr(src);
							}
						}
					}
				}
				// A nested attr_desc is applied to each child component list of the match.
				if (descAttr != null) {
					GtAttr clist = foundAl.getAttr("components");
					if (clist != null) {
						GtValueList cvals = clist.getValueList();
						for (int j = 0;j < cvals.size();j++) {
							scanComponentList(cvals.valueAt(j).getAttrListValue(), descAttr.getValueList().valueAt(0).getAttrListValue());
						}
					}
				}
			}
		}
	}
	
    /**
     * Convert the old style combination of display desc and
     * attribute desc to a merged display desc object.
     *
     * @param fullMeta GtObject
     * @return GtAttrList
     */
    
	private GtAttrList getDisplayDescriptor(GtObject fullMeta) 
	{
	    GtAttrList displayDesc = null;
	    GtAttrList attributeDesc = null;
	    GtValue val = fullMeta.getAttrList().getSingleValueForAttr("display_desc");
		if (val != null) {
	        displayDesc = val.getAttrListValue();
		}
	    val = fullMeta.getAttrList().getSingleValueForAttr("attr_desc");
		if (val != null) {
	        attributeDesc = val.getAttrListValue();
		}
	    
	    if (displayDesc == null) {
	        if (attributeDesc == null) {
	            throw new IllegalStateException();
	        }
	        
	        // convert attr_desc to a display descriptor
	        GtAttrList result = (GtAttrList)fullMeta.getAttrList().clone();
	        
	        // make a GtAttr for the components item and make it 
	        // a value of attribute_display
	        GtAttr desc = result.getAttr("attr_desc");
	        // attr_desc has a single value containing an attribute list
	        GtAttrList al = desc.getValueList().valueAt(0).getAttrListValue();
	        GtAttr comp = new GtAttr("components", new GtValue(al));
	        al = new GtAttrList();
	        al.addAttr(comp);
	        GtAttr disp = new GtAttr("attribute_display", new GtValue(al));
	        // swap attr_desc for attribute_display
	        result.removeElement(desc);
	        result.addAttr(disp);
	        // rename object_desc to object_display
    		GtAttr od = result.getAttr("object_desc");
    		if (od != null) {
    			od.setName("object_display");
    		}
    		
    		return result;
	    } else if (attributeDesc == null) {
	        // attribute_display support is embedded in display_desc
	        return (GtAttrList)displayDesc.clone();
	    } else {
	        // merge attribute_display embedded deeply in display_desc
	        // and the attr_desc attribute.
	        GtAttrList result = (GtAttrList)displayDesc.clone();
	        
	        GtAttrList objectDesc = null;
	        GtAttrList objectDisplay = null;
		    val = fullMeta.getAttrList().getSingleValueForAttr("object_desc");
			if (val != null) {
	            objectDesc = val.getAttrListValue();
			    val = result.getSingleValueForAttr("object_display");
				if (val != null) {
		            objectDisplay = val.getAttrListValue();
					// The object_desc settings are combined into object_display only when both
					// exist.
					GtObject.combineAttrLists(objectDisplay, objectDesc);
				}
			}
        	
        	GtValue page = result.getSingleValueForAttr("attribute_display");
        	if (page == null) {
        	    throw new IllegalStateException();
        	}
        	
        	// find all components in the attribute_display
        	GtValueList components = page.getAttrListValue().getValueListForAttr("components");

        	// for every component of the attribute_display
    		for (int i = 0;i < components.size();i++) {
        		// find that component in the attr_desc
        		scanComponentList(components.valueAt(i).getAttrListValue(), attributeDesc);
    		}
    		
    		return result;
	    }
	}
	
    /**
     * Updates the viewer
     */
	private void updateViewer() 
	{
		// look for object_display
		GtValue val = metaAttrs.getSingleValueForAttr("object_display");
		String eventHandler = null;
		if (val != null) {
			GtAttrList objVal = val.getAttrListValue();
			GtValue ehVal = objVal.getSingleValueForAttr("event_handler");
			if (ehVal != null) {
				eventHandler = ehVal.getStringValue();
			}
			GtValue cgVal = objVal.getSingleValueForAttr("custom_gui");
			if (cgVal != null) {
				buildCustomGui(cgVal.getStringValue());
				return;
			}
		}
		
		// use attribute_display if present, otheriwse
		// use components
		GtAttr attr =  metaAttrs.getAttr("attribute_display");
		if (attr != null) {
			viewer = new JPanelGtObjectViewer();
		} else {
			viewer = new JPanelGtObjectViewer();
			attr = metaAttrs.getAttr("components");
			if (attr == null) {
				throw new RuntimeException("Missing type info");
			}
		}

		viewer.initialize(attr, this, provider, preferencesKey);
		GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
		GtAttr att = al.getAttr("table_display");
		GtValue v = al.getSingleValueForAttr("panel_type");
	}

    /**
     * buildCustomGui
     * <p>
     * @param guiName String
     */
	private void buildCustomGui(String guiName) 
	{
		throw new RuntimeException("NOT IMPLEMENTED");
	}

    /**
     * makeCreateObject
     * <p>
     * @param al GtAttrList
     * @param defaultAl GtAttrList
     */
	private void makeCreateObject(GtAttrList al, GtAttrList defaultAl) 
	{
		int i = 0;
		while (i < al.size()) {
			GtAttr attr = (GtAttr)al.elementAt(i);
			GtAttrList specifiers = attr.getValueList().valueAt(0).getAttrListValue();
			GtValueList flags = specifiers.getValueListForAttr("flags");
			GtAttr control = specifiers.getAttr("control");
			GtValueList components = specifiers.getValueListForAttr("components");
			GtValueList defaults = specifiers.getValueListForAttr("default_value");
			if (flags != null) {
				int index = flags.indexOf(new GtValue("nocreate"));
				if (index >= 0) {
					// the next element moves into slot i, so i stays
					al.removeElementAt(i);
					continue;
				}
				index = flags.indexOf(new GtValue("ro"));
				if (index >= 0) {
					// the flags list is shared with the caller's meta, so a copy without "ro" replaces it
					GtAttr copy = new GtAttr("flags");
					copy.addValueList((GtValueList)flags.clone());
					copy.getValueList().removeElementAt(index);
					specifiers.setElementAt(copy, specifiers.indexOf(specifiers.getAttr("flags")));
				}
			}
			// A default value takes precedence. Without one, a control with a "type" gets an
			// attribute of that type with no values.
			if (defaults != null) {
				GtAttr val = new GtAttr(attr.getName());
				for (int j = 0;j < defaults.size();j++) {
					val.addValue(defaults.valueAt(j));
				}
				defaultAl.addAttr(val);
			} else if (control != null) {
				GtAttr type = specifiers.getAttr("type");
				if (type != null) {
					GtAttrListPanel.addAttr(defaultAl,
						new GtAttr(attr.getName(),
							GtProtocol.typeStringToInt(type.getValueList().valueAt(0).getStringValue())));
				}
			}
			// The code recurses only into containers that have no control of their own.
			if (control == null && components != null) {
				// recurse
				for (int j = 0;j < components.size();j++) {
					makeCreateObject(components.valueAt(j).getAttrListValue(), defaultAl);
				}
			}
			i++;
		}
	}
	
	/**
	 * JScrollPane's constructor calls updateUI before this class's fields are set, so created is
	 * still false there and the border installed by the look and feel stays. Only later updateUI
	 * calls, such as a look-and-feel switch, put back a null border that was set after
	 * construction.
	 */
	static class GtObjectPanelScrollPane extends JScrollPane {
		boolean created;
		private final GtObjectPanel panel;
		public GtObjectPanelScrollPane(GtObjectPanel panel, Component view) {
			super(view);
			
			this.panel = panel;
			
			created = false;
	
			created = true;
		}
		
		public void updateUI() {
			Border oldBorder = getBorder();
			super.updateUI();
			// A border set to null after construction stays null across UI updates. A non-null
			// border is replaced by the look-and-feel default.
			if (created && oldBorder == null) {
				this.setBorder(null);
			}
		}
	}
}
