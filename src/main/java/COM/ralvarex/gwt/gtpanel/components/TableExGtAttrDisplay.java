/*
 * Shows a table of attribute values under an optional title and an optional comment, arranged in a
 * grid bag layout. buildValue resolves up to three named fonts, then adds the title, the comment
 * and the table in that order, each step rewriting fields of the one shared constraints object
 * before placing its component. initialize must run first, since the build steps read typeInfo,
 * provider and preferencesKey. Reading, resetting, searching, sorting and selection are all handed
 * to the inner table, and the table's action events are sent on as this display's own.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GLabel;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.GtSearchable;
import COM.ralvarex.gwt.gtpanel.GtSortable;
import COM.ralvarex.gwt.gtpanel.GtUtils;
import COM.ralvarex.gwt.gtpanel.ModifiedListener;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

// implement the GtActionListener so the table's action events are passed on
public class TableExGtAttrDisplay extends GtAttrDisplay
    implements GtActionListener, GtSearchable, GtSortable
{

   private static Insets     componentInsets = new Insets(5, 5, 5, 5);

   /**
    * Label insets leave no gap below the title; the comment insets add 10 below and on the right
    * instead.
    */
   private static Insets     labelInsets     = new Insets(5, 5, 0, 5);

   private static Insets     commentInsets   = new Insets(0, 5, 10, 10);

   /**
    * Type description saved by initialize and passed to the comment and the table when they are
    * built.
    */
   private GtAttr            typeInfo;

   protected GLabel          title           = null;

   protected GLabel          commentLabel    = null;

   /**
    * Stays null when the type description has no non-empty "text" value.
    */
   protected CommentGtOrnamentDisplay comment = null;

   /**
    * Created by buildValue; every method below that hands work to the table needs it, so calling
    * one before buildValue throws NullPointerException.
    */
   protected TableGtAttrDisplay table = null;

   protected ServiceProvider provider;
   protected String preferencesKey;

   private void buildComment(GtAttrList typeInfoList, Font labelFont, Font commentFont) {
       // Only a present, non-empty "text" value produces a comment; otherwise nothing is added and
       // comment stays null.
       GtValue commentVal = (GtValue) typeInfoList.getSingleValueForAttr("text");
       if (commentVal != null && !(commentVal.getStringValue().equals("")))
       {
           comment = new CommentGtOrnamentDisplay();
           comment.initialize(typeInfo);
           
           if (commentFont != null) {
               comment.setFont(commentFont);
           }

           getConstraints().anchor = GridBagConstraints.NORTHWEST;
           getConstraints().fill = GridBagConstraints.NONE;
           getConstraints().insets = commentInsets;
           getConstraints().gridheight = 1;
           getConstraints().gridwidth = 1;
           // Column 1, row 1 puts the comment to the right of the title, which spans rows 0 and 1
           // in column 0.
           getConstraints().gridx = 1;
           getConstraints().gridy = 1;
           getConstraints().weightx = 0;
           getConstraints().weighty = 0;
           setConstraints(comment);
           add(comment);
       }
   }
   private void buildTable(GtAttrList typeInfoList) {
       table = new TableGtAttrDisplay();
       table.initialize(typeInfo, null, provider, preferencesKey);
       // Anchor and insets are not set here, so the table keeps those left by the last earlier
       // step: comment insets if a comment was built, else label insets if a title was built.
       getConstraints().fill = GridBagConstraints.BOTH;
       getConstraints().gridheight = 1;
       // Row 2 spanning both columns with full weight lets the table take all spare space below
       // the title and comment.
       getConstraints().gridwidth = 2;
       getConstraints().gridx = 0;
       getConstraints().gridy = 2;
       getConstraints().weightx = 1;
       getConstraints().weighty = 1;
       setConstraints(table);
       add(table);

       // Registering this display lets gtActionPerformed re-send each table event.
       table.addGtActionListener(this);
   }

   private void buildTitle(GtAttrList typeInfoList, Font font) {
       GtValue titleVal = (GtValue) typeInfoList.getSingleValueForAttr("title");

       // Without a "title" value no label is added and title stays null.
       if (titleVal == null) {
           return;
       }

       title = new GLabel(titleVal.getStringValue());
       if (font != null) {
           title.setFont(font);
       }

       getConstraints().anchor = GridBagConstraints.CENTER;
       getConstraints().fill = GridBagConstraints.NONE;
       getConstraints().insets = labelInsets;
       getConstraints().gridheight = 2;
       getConstraints().gridwidth = 1;
       getConstraints().gridx = 0;
       getConstraints().gridy = 0;
       getConstraints().weightx = 1;
       getConstraints().weighty = 0;
       setConstraints(title);
       add(title);
   }

   @Override
   public void buildValue(GtAttrList typeInfoList)
        throws IllegalStateException
    {
           // Collects the requested font names so they are parsed in one call; each font is later
           // looked up in the result under the same name.
           Vector reqFonts = new Vector();
           GtValue valTitleFont = typeInfoList.getSingleValueForAttr("title font");
           if (valTitleFont != null) {
               reqFonts.addElement(valTitleFont.getStringValue());
           }
     
           GtValue valLabelFont = typeInfoList.getSingleValueForAttr("header font");
           if (valLabelFont != null) {
               reqFonts.addElement(valLabelFont.getStringValue());
           }

           // The "default column header font" becomes the comment's font, and "header font"
           // becomes the label font.
           GtValue valCommentFont = typeInfoList.getSingleValueForAttr("default column header font");
           if (valCommentFont != null) {
               reqFonts.addElement(valCommentFont.getStringValue());
           }
   
           Font titleFont = null;
           Font labelFont = null;
           Font commentFont = null;
   
           // Parsing is skipped when no font attribute is present, leaving all three fonts null so
           // each component keeps its default font.
           if (reqFonts.size() > 0) {
               Hashtable fontList = GtUtils.parseFonts(typeInfoList, 1.0, reqFonts);
   
               if (valTitleFont != null) {
                   titleFont = (Font) fontList.get(valTitleFont.getStringValue());
               }
               if (valLabelFont != null) {
                   labelFont = (Font) fontList.get(valLabelFont.getStringValue());
               }
               if (valCommentFont != null) {
                   commentFont = (Font) fontList.get(valCommentFont.getStringValue());
               }
           }
           
           // Order matters: each build step overwrites only some constraint fields and leaves the
           // rest for the next one.
           buildTitle(typeInfoList, titleFont);
           buildComment(typeInfoList, labelFont, commentFont);
           buildTable(typeInfoList);
    }

    @Override
    public int getDefaultFillValue()
    {
        return GridBagConstraints.BOTH;
    }

    @Override
    public GtAttr getValue(boolean selectedOnly, boolean getReadOnly)
    {
        return table.getValue(selectedOnly, getReadOnly);
    }

    @Override
    public void initialize(GtAttr attrTypeInfo, ModifiedListener modified,
            ServiceProvider provider, String preferencesKey)
    {
        // Saved before the superclass call so they are in place for the later build steps.
        typeInfo = attrTypeInfo;

        this.provider = provider;
        this.preferencesKey = preferencesKey;
        super.initialize(attrTypeInfo, modified, provider, preferencesKey);
    }

    @Override
    public void reset()
    {
        // Reloads the table from the attribute this display holds.
        table.setValue(getAttr());
    }
    
    public TableGtAttrDisplay getTable()
    {
        return table;
    }

    @Override
    public void gtActionPerformed(GtActionEvent e)
    {
        sendGtActionEvent(e);
    }

    @Override
    public boolean findNext(String text, boolean isRegEx, boolean matchCase, boolean wrap) {
        return table.findNext(text, isRegEx, matchCase, wrap);
    }

    @Override
    public boolean findPrevious(String text, boolean isRegEx, boolean matchCase, boolean wrap) {
        return table.findPrevious(text, isRegEx, matchCase, wrap);
    }

    @Override
    public boolean findAll(String text, boolean isRegEx, boolean matchCase) {
        return table.findAll(text, isRegEx, matchCase);
    }

    @Override
    public void setSelectionCallback(SelectionCallback selectionCallback) {
        table.setSelectionCallback(selectionCallback);
    }

    @Override
    public void sortSelected(boolean existing) {
        table.sortSelected(existing);
    }
}
