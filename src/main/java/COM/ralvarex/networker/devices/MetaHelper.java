package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Helper class to generate metadata for the GUI.
 */
public class MetaHelper {
	protected GtAttrList m_meta;

	public static final String HIDDEN_COL = "hidden_column";


	/**
	 * Static constructor to create an instance of MetaHelper to provide the
	 * metadata to initialize a table-style List.
	 */
	public static MetaHelper getTableHelper(GtAttrList p_attrs, ArrayList p_columnNames, ArrayList p_columnMeta) {
		// Check method arguments.
		MetaHelper l_hlp = new MetaHelper();
		// The check runs before p_attrs is read, so an empty column or metadata list fails before
		// any table attribute is built.
		if(p_columnNames==null || p_columnNames.isEmpty() || p_columnMeta==null || p_columnMeta.isEmpty()) {
			throw new IllegalArgumentException("List of columns and list of column names must not be empty");
		}

		GtAttrList l_tblDispList = new GtAttrList();
		// The type and control attributes go in first, so the caller's attributes in p_attrs
		// always follow them in the table display list.
		l_tblDispList.addAttr(GtAttr.createSimple("type", "list"));
		l_tblDispList.addAttr(GtAttr.createSimple("control", "Table"));


		ListIterator l_attrs = p_attrs.listIterator();
		while(l_attrs.hasNext()) {
			GtAttr l_attr = (GtAttr)l_attrs.next();
			l_tblDispList.addAttr(l_attr);
		}

		GtAttr l_columnNames = new GtAttr("columns");
		ListIterator l_nameIter = p_columnNames.listIterator();
		while(l_nameIter.hasNext()) {
			String l_colname = (String)l_nameIter.next();
			// Hidden columns are left out of the visible "columns" list only; they still get
			// component metadata in the loop below.
			if(!l_colname.startsWith(HIDDEN_COL)) { // The columns having the prefix hidden_column are not to be visible.
				l_columnNames.addValue(new GtValue(l_colname));
			}
		}
		l_tblDispList.addAttr(l_columnNames);

		GtAttr l_tblDisp = new GtAttr("table_display");
		l_tblDisp.addValue(new GtValue(l_tblDispList));

		l_hlp.getMeta().addAttr(l_tblDisp);

		// Names and metadata are paired by position: the first name with the first metadata list,
		// and so on. Extra metadata entries are ignored.
		ListIterator l_metaIter = p_columnMeta.listIterator();
		l_nameIter = p_columnNames.listIterator();
		while(l_nameIter.hasNext()) {
			if(!l_metaIter.hasNext()) {
				// This next() returns the name that has no metadata, so the message names the
				// first unmatched column.
				throw new IllegalArgumentException("No metadata for the column called " +l_nameIter.next());
			}
			l_hlp.addComponent((String)l_nameIter.next(), (GtAttrList)l_metaIter.next());
		}

		return l_hlp;
	}

	/**
	 * Static constructor to create an instance of MetaHelper that provides the
	 * metadata to initialize a wizard
	 */
	public static MetaHelper getWizardHelper(String p_panelType, ArrayList p_cardNames, ArrayList p_cardComments) throws IllegalArgumentException {
		// Check method arguments.
		MetaHelper l_hlp = new MetaHelper();
		if(p_panelType==null || p_cardNames==null || p_cardNames.isEmpty() || p_cardComments==null || p_cardComments.isEmpty()) {
			throw new IllegalArgumentException("Parameter must not be null or empty");
		}

		l_hlp.getMeta().addAttr(GtAttr.createSimple("panel_type", p_panelType));
		GtAttr l_cardNames = new GtAttr("card_names");
		GtAttr l_cardComments = new GtAttr("card_comments");
		ListIterator l_cardIter = p_cardNames.listIterator();
		ListIterator l_commentIter = p_cardComments.listIterator();
		// Cards and comments are paired by position, so card_names and card_comments stay the same
		// length. Extra comments are ignored, and a missing one throws.
		while(l_cardIter.hasNext()) {
			if(!l_commentIter.hasNext()) {
				throw new IllegalArgumentException("No comment for card called " +l_cardIter.next());
			}
			l_cardNames.addValue(new GtValue((String)l_cardIter.next()));
			l_cardComments.addValue(new GtValue((String)l_commentIter.next()));
		}
		l_hlp.getMeta().addAttr(l_cardNames);
		l_hlp.getMeta().addAttr(l_cardComments);

		return l_hlp;
	}

	/**
	 * Retrieve the generated metadata descriptor as a GtObject to use on the front-end.
	 */
	public GtObject getDispDesc() {
		// The result nests as display_desc, then attribute_display, then this helper's metadata. A
		// new wrapper is built on each call.
		GtAttr l_attrDisp = new GtAttr("attribute_display", new GtValue(m_meta));
		GtAttrList al = new GtAttrList();
		al.addAttr(l_attrDisp);
		GtAttr l_dispDesc = new GtAttr("display_desc", new GtValue(al));
		GtObject l_desc = new GtObject();
		l_desc.addAttr(l_dispDesc);
		return l_desc;
	}

	public static MetaHelper getEditableListHlp() {
		MetaHelper l_hlp = new MetaHelper("string");
		l_hlp.addAttr(GtAttr.createSimple("control", "EditableList"));
		l_hlp.addAttr(GtAttr.createSimple("flags", "keypress_events"));
		return l_hlp;
	}

	public static MetaHelper getComboBoxHlp() {
		MetaHelper l_hlp = new MetaHelper("string");
		l_hlp.addAttr(GtAttr.createSimple("control", "ComboBox"));
		return l_hlp;
	}

	public static MetaHelper getCheckBoxHlp() {
		MetaHelper l_hlp = new MetaHelper("boolean");
		// Just a simple checkbox.
		l_hlp.addAttr(GtAttr.createSimple("control", "CheckBox"));
		return l_hlp;
	}

	public static MetaHelper getSingleTxtHlp() {
		MetaHelper l_hlp = new MetaHelper("string");
		// Just a simple TextField.
		l_hlp.addAttr(GtAttr.createSimple("control", "SingleText"));
		return l_hlp;
	}

	public static MetaHelper getPsswdCtrlHlp(String p_label) {
		MetaHelper l_hlp = new MetaHelper("string");
		l_hlp.addAttr(GtAttr.createSimple("display_name", p_label));
		l_hlp.addAttr(GtAttr.createSimple("control", "PasswordText"));
		return l_hlp;
	}

	public static MetaHelper getButtonHlp(String p_label) {
		MetaHelper l_hlp = new MetaHelper("string");
		l_hlp.addAttr(GtAttr.createSimple("display_name", p_label));
		// This helper sets an "ornament" attribute rather than a "control" attribute.
		l_hlp.addAttr(GtAttr.createSimple("ornament", "Button"));
		return l_hlp;
	}

	public static MetaHelper getRadioButtonHlp(GtValueList vl) {
		MetaHelper l_hlp = new MetaHelper("string");
		l_hlp.addAttr(GtAttr.createSimple("control", "RadioButton"));
		GtAttr domain = new GtAttr("domain");
		domain.addValueList(vl);
		l_hlp.addAttr(domain);
		return l_hlp;
	}

	public MetaHelper() {
		m_meta = new GtAttrList();
	}

	public MetaHelper(String p_type) {
		this();
		// The type attribute is added before any other attribute from the factory methods.
		m_meta.addAttr(GtAttr.createSimple("type", p_type));
	}

	/**
	 * Each call adds another xPos and yPos attribute to the metadata.
	 */
	public void setPos(int p_xpos, int p_ypos) {
		GtAttr l_xpos = new GtAttr("xPos");
		l_xpos.addValue(new GtValue(p_xpos));
		m_meta.addAttr(l_xpos);

		GtAttr l_ypos = new GtAttr("yPos");
		l_ypos.addValue(new GtValue(p_ypos));
		m_meta.addAttr(l_ypos);
	}

	public GtAttrList getMeta() {
		return m_meta;
	}

	/*
	 * Adds a simple metadata attribute. It can be used for attribute that have no value or only a
	 * single value attached.
	 */
	public void addAttr(GtAttr p_attr) {
		m_meta.addAttr(p_attr);
	}

	/*
	 * Add a component metadata, i.e. a compound attribute.
	 */
	public void addComponent(String p_name, GtAttrList p_meta) {
		GtAttr l_cmpTemp;
		GtAttrList l_components;

		if( (l_cmpTemp = m_meta.findAttr("components")) == null) {
			// this is the first sub_attribute description we add.
			l_components = new GtAttrList();
		}
		else {
			// a sub_attribute description exists, retrieve it.
			l_components = l_cmpTemp.getValueList().getFirstValue().getAttrListValue();
		}

		// Add the new parameter.
		GtAttr l_paramTemp = new GtAttr(p_name);
		l_paramTemp.addValue(new GtValue(p_meta));
		l_components.addAttr(l_paramTemp);

		// Add the new attribute list to the metadata.
		l_cmpTemp = new GtAttr("components");
		l_cmpTemp.addValue(new GtValue(l_components));
		// Each call wraps the accumulated list, which holds all earlier components, in a new
		// "components" attribute.
		m_meta.addAttr(l_cmpTemp);
	}

	/*
	 * Get the sub_attribute description as an attribute.
	 */
	public GtAttr getCompAttrDesc() {
		GtAttr at = new GtAttr("attr_desc");
		GtAttr l_cmpTemp = null;

		if( (l_cmpTemp = m_meta.findAttr("components")) == null) {
			// no sub_attribute description has been added, return null.
			return(null);
		}
		else {
			// a sub_attribute description exists, retrieve it.
			GtAttrList l_components = l_cmpTemp.getValueList().getFirstValue().getAttrListValue();
			at.addValue(new GtValue(l_components));
		}

		return at;
	}
}
