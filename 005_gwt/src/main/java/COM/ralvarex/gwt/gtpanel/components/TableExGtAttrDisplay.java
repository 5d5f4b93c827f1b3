package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GLabel;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.gwt.gtpanel.ModifiedListener;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

/**
 * GtAttr value Display which uses a JTable to display the value.
 */
public class TableExGtAttrDisplay extends GtAttrDisplay implements GtActionListener
{
	/**
	 * Default constructor.
	 */
	public TableExGtAttrDisplay()
	{
		super();
	}

	/**
	 * Shared by every instance, so these Insets must not be modified.
	 */
	private static Insets componentInsets = new Insets(5, 5, 5, 5);
	private static Insets labelInsets = new Insets(5, 5, 0, 5);
	private static Insets commentInsets = new Insets(0, 5, 10, 10);

	/**
	 * Set in initialize and passed whole to the comment and table displays, so initialize must
	 * precede buildValue.
	 */
	private GtAttr typeInfo;

	protected GLabel title = null;
	protected GLabel commentLabel = null;
	protected CommentGtOrnamentDisplay comment = null;
	protected TableGtAttrDisplay table = null;
	protected ServiceProvider provider;
	protected String preferencesKey;

    /**
     * Skipped when "text" is missing or empty. The comment sits at column 1, row 1, beside the
     * lower half of the title.
     */
    private void buildComment(GtAttrList typeInfoList, Font labelFont, Font commentFont)
	{
		GtValue commentVal = typeInfoList.getSingleValueForAttr("text");

		if ((commentVal == null) || commentVal.getStringValue().equals(""))
			return;

		comment = new CommentGtOrnamentDisplay();
		comment.initialize(typeInfo);

		if (commentFont != null)
			comment.setFont(commentFont);

		getConstraints().anchor = GridBagConstraints.NORTHWEST;
		getConstraints().fill = GridBagConstraints.NONE;
		getConstraints().insets = commentInsets;
		getConstraints().gridheight = 1;
		getConstraints().gridwidth = 1;
		getConstraints().gridx = 1;
		getConstraints().gridy = 1;
		getConstraints().weightx = 0.0;
		getConstraints().weighty = 0.0;
		setConstraints(comment);
		add(comment);
	}

    /**
     * The table sits in row 2 across both columns and is the only cell with vertical weight, so it
     * takes all extra height. Its GtAction events come back through gtActionPerformed.
     */
    private void buildTable(GtAttrList typeInfoList)
	{
		table = new TableGtAttrDisplay();
		table.initialize(typeInfo, null, provider, preferencesKey);

		getConstraints().fill = GridBagConstraints.BOTH;
		getConstraints().gridheight = 1;
		getConstraints().gridwidth = 2;
		getConstraints().gridx = 0;
		getConstraints().gridy = 2;
		getConstraints().weightx = 1.0;
		getConstraints().weighty = 1.0;
		setConstraints(table);
		add(table);
		table.addGtActionListener(this);
	}

    private void buildTitle(GtAttrList typeInfoList, Font font)
	{
		GtValue titleVal = typeInfoList.getSingleValueForAttr("title");

		if (titleVal == null)
			return;

		title = new GLabel(titleVal.getStringValue());

		if (font != null)
			title.setFont(font);

		getConstraints().anchor = GridBagConstraints.CENTER;
		getConstraints().fill = GridBagConstraints.NONE;
		getConstraints().insets = labelInsets;
		// Spans rows 0 and 1 of column 0, so the title stays centred beside the comment at column
		// 1, row 1.
		getConstraints().gridheight = 2;
		getConstraints().gridwidth = 1;
		getConstraints().gridx = 0;
		getConstraints().gridy = 0;
		getConstraints().weightx = 1.0;
		getConstraints().weighty = 0.0;
		setConstraints(title);
		add(title); 
	}

	/**
	 * Build UI.
	 *
	 *  @param	typeInfoList	The attrList for this class.
	 */

	public void buildValue(GtAttrList typeInfoList) throws IllegalStateException
	{
		// Only font names actually given are requested, and parseFonts runs only if at least one
		// is. Fonts are looked up by name, so attributes naming the same font get the same Font.
		// The "title font" value styles the title and the "default column header font" value
		// styles the comment.
		Vector<String> reqFonts = new Vector<String>();

		//Get required font names.
		GtValue valTitleFont = typeInfoList.getSingleValueForAttr("title font");

		if (valTitleFont != null)
			reqFonts.addElement(valTitleFont.getStringValue());

		GtValue valLabelFont = typeInfoList.getSingleValueForAttr("header font");

		if (valLabelFont != null)
			reqFonts.addElement(valLabelFont.getStringValue());

		GtValue valCommentFont = typeInfoList.getSingleValueForAttr("default column header font");

		if (valCommentFont != null)
			reqFonts.addElement(valCommentFont.getStringValue());

		Font titleFont = null;
		Font labelFont = null;
		Font commentFont = null;

		if (reqFonts.size() > 0)
		{
			Hashtable<String, Font> fontList = GtUtils.parseFonts(typeInfoList, 1.0, reqFonts);

			if (valTitleFont != null)
				titleFont = fontList.get(valTitleFont.getStringValue());

			if (valLabelFont != null)
				labelFont = fontList.get(valLabelFont.getStringValue());

			if (valCommentFont != null)
				commentFont = fontList.get(valCommentFont.getStringValue());
		}

		// The table is always built, even when there is no title or comment.
		buildTitle(typeInfoList, titleFont);
		buildComment(typeInfoList, labelFont, commentFont);
		buildTable(typeInfoList);
	}

	/**
	 * Get the default constraint fill value.
	 *
	 * @return	One of the modes of GridBagConstraints (i.e. VERTICAL, HORIZONTAL, etc.)
	 */
	public int getDefaultFillValue()
	{
		return GridBagConstraints.BOTH;
	}

	/**
	 * Get the current value
	 * @return The the GtAttr for the currently selected item(s) or null if none are selected.
	 */
	public GtAttr getValue(boolean selectedOnly)
	{
		// getValue, reset and getTable need buildValue to have run; before that, table is null.
		return table.getValue(selectedOnly);
	}

	/**
	 * Initialize the display using the specified GtAttr type information.
	 * @param attrTypeInfo The GtAttr containing type information.
	 * @param modified the listener to notify when value changes.
	 * @param provider The service provider which generated this GtAttrDisplay.
	 * @param preferencesKey The key to be used to save user preferences.
	 */
	public void initialize(GtAttr attrTypeInfo, ModifiedListener modified, ServiceProvider provider, String preferencesKey)
	{
		// Stored before super.initialize, so they are already set if buildValue runs from it.
		typeInfo = attrTypeInfo;
		this.provider = provider;
		this.preferencesKey = preferencesKey;
		super.initialize(attrTypeInfo, modified, provider, preferencesKey);
	}

	/**
	 * Reset to its initial value.
	 */
	public void reset()
	{
		table.setValue(getAttr());
	}

	/**
	 * Allow access to internal table.
	 */
	public TableGtAttrDisplay getTable()
	{
		return table;
	}

	/**
	 * Re-sends events from the inner table as this display's own.
	 */
	public void gtActionPerformed(GtActionEvent e)
	{
		sendGtActionEvent(e);
	}
}
