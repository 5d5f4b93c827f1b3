package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;
import javax.swing.text.View;

/**<pre>
 * The CommentGtOrnamentDisplay displays a label-like, read-only text area based on information 
 * in a GtAttrList.  a String value of &quot;text&quot; is required in the metadata
 * for this component.  Attributes in the metadata may be:
 * <ul>
 * <li>font name - String, a <em>font family</em> name which specifies the font to be used.
 * A familiar example is Times New Roman.
 * <li>font style - zero or more of the following: <em>bold</em>, <em>italic</em>.
 * Multiple values are treated like logical OR; to select those fonts that are both
 * bold and italic, specify both.
 * <li>font size - int, default is same as the Label component.
 * <li>opaque - indicates whether this component is displayed as a rectangle
 * that is or is not filled in with the background color.
 * </ul>
 * 
 * The setFont() method may be used to set the default font for all instances.
 * If the metadata specifies font parameters, they take precedence.
 * <p>&nbsp;
 */
public class CommentGtOrnamentDisplay extends GtOrnamentDisplay
{
    CommentJTextArea text = null;
    Font commentFont = UIManager.getFont("Label.font");
    int preferredRows = 0;
    boolean isOpaque = false;

    public void buildValue(GtAttrList typeInfo) throws IllegalStateException {
        GtValue val = typeInfo.getSingleValueForAttr("text");

        if(val == null)
            throw(new IllegalStateException());

        GtValue rowsValue = typeInfo.getSingleValueForAttr("rows");
        int rows = 0;

        if(rowsValue != null)
            rows = rowsValue.getIntValue();

        // The key is matched exactly as "preffered_rows". A non-zero value replaces the text
        // area's row count when the preferred height is computed.
        rowsValue = typeInfo.getSingleValueForAttr("preffered_rows");

        if (rowsValue != null)
            preferredRows = rowsValue.getIntValue();

        if (getFlag("opaque"))
            isOpaque = true;

        Font font = commentFont;
        int fontSize = 0;
        int fontStyle = Font.PLAIN;
        String fontName = commentFont.getName();
        GtValue valFamily = typeInfo.getSingleValueForAttr("font name");
        GtValue valSize = typeInfo.getSingleValueForAttr("font size");
        GtValueList vlStyles = typeInfo.getValueListForAttr("font style");

        // A new font is built when a family, size or style is given. Otherwise the default font is
        // used unchanged.
        if (valSize != null || vlStyles != null || valFamily != null) {
            fontSize = (valSize != null) ? valSize.getIntValue() : commentFont.getSize();
           
            // With no style values the default style is kept. Given styles start from plain and
            // are OR'd together, so bold plus italic gives BOLD|ITALIC; unknown words are ignored.
            if (vlStyles == null)
                fontStyle = commentFont.getStyle();
            else
                for (int j = 0; j < vlStyles.size(); j++) {
                    String style = vlStyles.valueAt(j).getStringValue();

                    if (style.equals("bold"))
                        fontStyle |= Font.BOLD;
                    else if (style.equals("italic"))
                        fontStyle |= Font.ITALIC;
                }

            if (valFamily != null)
                fontName = valFamily.getStringValue();
                
            font = new Font(fontName, fontStyle, fontSize);
        }

        text = new CommentJTextArea(this, val.getStringValue());

        text.setEditable(false);
        text.setFocusable(false);
        text.setOpaque(isOpaque);
        text.setFont(font);
        text.setForeground(UIManager.getColor("Label.foreground"));

        // Only multi-row areas wrap and get a computed width. This also keeps getRows() above 1
        // for the division in calculateExtent.
        if(rows > 1) {
            text.setRows(rows);
            text.setLineWrap(true);
            text.setWrapStyleWord(true);
            text.calculateExtent();
        }
        // NONE and NORTHWEST keep the computed size instead of stretching to fill the cell.
        getConstraints().anchor = GridBagConstraints.NORTHWEST;
        getConstraints().fill   = GridBagConstraints.NONE;
        getConstraints().weightx = 1.0;
        this.setConstraints(text);
        add(text);
    }  

    /**
     * Replaces this display's base font and applies it at once. Later metadata fonts fill missing
     * size and style from it.
     */
    public void setFont(Font font) {
        commentFont = font;

        if (text != null)
            text.setFont(commentFont);
    }
	
    /**<p>
     * Updates the metadata displayed in this component and 
     * sets the label's text to that of the value of the <i>text</i> parameter.
     */
    public void updateMeta(GtAttr attr) {
        super.updateMeta(attr);

        Font newFont = null;
        int fontSize = 0;
        int fontStyle = Font.PLAIN;
        String fontName = commentFont.getName();
        GtValue valText = getTypeInfo().getSingleValueForAttr("text");

        if(valText != null) {
            // revalidate lets the layout pick up the new preferred size.
            text.setText(valText.getStringValue());
            text.revalidate();
        }

        GtValue valFamily = getTypeInfo().getSingleValueForAttr("font name");
        GtValue valSize = getTypeInfo().getSingleValueForAttr("font size");
        GtValueList vlStyles = getTypeInfo().getValueListForAttr("font style");

        // Here a family name alone also rebuilds the font, with size and style taken from the base
        // font.
        if (valSize != null || vlStyles != null || valFamily != null) {
            fontSize = (valSize != null) ? valSize.getIntValue() : commentFont.getSize();

            if (vlStyles == null)
            	fontStyle = commentFont.getStyle();
            else
           	for (int j = 0; j < vlStyles.size(); j++) {
                    String style = vlStyles.valueAt(j).getStringValue();

                    if (style.equals("bold"))
                        fontStyle |= Font.BOLD;
                    else if (style.equals("italic"))
                        fontStyle |= Font.ITALIC;
                }

        if (valFamily != null)
            fontName = valFamily.getStringValue();
            
        newFont = new Font(fontName, fontStyle, fontSize);
        }

        // newFont stays null when the metadata has no font attributes, so the current font is
        // kept.
        if (newFont != null) {
            text.setFont(newFont);
            text.revalidate();
        }

        if ((valText != null || newFont != null) && text.getRows() > 1) {
            text.calculateExtent();
            text.revalidate();
        }
    }

    
    /**<pre>
     * Dynamically makes a JTextArea look like a multiline JLabel 
     * with the needed methods modified to implement that simulated,
     * multiline JLabel.
     * </pre>
     * 
     * <p>&nbsp;
     */
    public static class CommentJTextArea extends JTextArea
    {
        Segment lineBuffer;
        /**
         * Stays 0 until calculateExtent runs, so areas without it keep their natural width.
         */
        int width;
        private final CommentGtOrnamentDisplay owner;

        public CommentJTextArea(CommentGtOrnamentDisplay owner, String value) {
            super(value);
            this.owner = owner;
            lineBuffer = new Segment();
		}

        
        /**
         * Turns off minimum size - this component will not work unless 
         * the preferred size is honored.
         */
        public Dimension getMinimumSize() {
            // Minimum equals preferred, so layouts cannot squeeze the wrapped text below its
            // computed size.
            return getPreferredSize();
        }


        /**
         * Sets the preferred size of this component based on the row
         * height of the font, the number of rows, and the width of
         * each row.
         */
        public Dimension getPreferredSize() {
            Dimension preferred = super.getPreferredSize();
            // Height is rows times row height. For example, 3 rows of 16 pixels give 48.
            int rows = (owner.preferredRows == 0) ? getRows() : owner.preferredRows;

            if (rows > 1) {
                // The width only grows to the computed width and never drops below what the text
                // area itself asks for.
                if (preferred.width < width)
                    preferred.width = width;

                preferred.height = rows * getRowHeight();
            }
            return preferred;
        }


        /**
         * Loads text from a supplied text range.
         */
        public void loadText(int start, int end) {
            try {
                Document doc = getDocument();
                // Each call overwrites the shared lineBuffer segment with the requested range.
                doc.getText(start, end - start, lineBuffer);
            } catch (BadLocationException bl) {
                bl.printStackTrace();
            }
        }


        /**
         * Calculates the extent of all the rows based on
         * the number of rows and the preferred row height.
         */
        public void calculateExtent() {
            // Only the first child view's text range is measured.
            View root = getUI().getRootView(this).getView(0);
            View view = root.getView(0);
            loadText(view.getStartOffset(), view.getEndOffset());

            Component host = root.getContainer();
            FontMetrics metrics = host.getFontMetrics(host.getFont());
            int totalWidth =
                Utilities.getTabbedTextWidth(lineBuffer, metrics,
	       	                             0, (TabExpander)root, 0);

            // The first guess splits the total width evenly. For example, 600 pixels over 3 rows
            // gives 200 per row.
            width = totalWidth / getRows();

            boolean done = false;

            // The text is laid out into getRows() lines at the current width. If text is left
            // over, the width is widened to the longest line, extended to the next whitespace, and
            // the layout is tried again.
            while (!done) {
                int pos = view.getStartOffset();
                int longest = 0;
                int i;

                for (i = 0; i < getRows(); i++) {
                    loadText(pos, view.getEndOffset());

                    int bloc =
                        Utilities.getBreakLocation(lineBuffer, metrics,
					                               0, width, (TabExpander)root, 0);

                    if (bloc > longest) {
                        longest = bloc;
                    }

                    pos += bloc;
                }

                if (pos >= view.getEndOffset()) {
                    done = true;
                } else {
                    loadText(view.getStartOffset(), view.getEndOffset());

                    // Extends the break to the end of the current word so that no word is split
                    // across lines.
                    for (; (longest < lineBuffer.array.length) &&
                        ! Character.isWhitespace(lineBuffer.array[longest]); longest++);

                    loadText(view.getStartOffset(), longest);
                    width = Utilities.getTabbedTextWidth(lineBuffer, metrics,
				                                         0, (TabExpander)root, 0);
                }
            }
            // The final width gets 8 extra pixels beyond the measured text.
            width += 8;
        }
    }
}
