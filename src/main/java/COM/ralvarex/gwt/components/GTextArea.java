package COM.ralvarex.gwt.components;

import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.text.Document;

public class GTextArea extends JTextArea {

    private GComponentScrollPane scrollPane;
    private Insets scrollpaneInsets;

    public GTextArea() {
        // JTextArea creates its default document when doc is null.
        this((Document) null, (String) null, 0, 0);
    }

    public GTextArea(String text) {
        super(text);
    }

    public GTextArea(int rows,
            int columns) {
        super(rows, columns);
    }

    public GTextArea(String text,
            int rows,
            int columns) {
        super(text, rows, columns);
    }

    public GTextArea(Document doc) {
        super(doc);
    }

    public GTextArea(Document doc,
            java.lang.String text,
            int rows,
            int columns) {
        super(doc, text, rows, columns);
    }

    /**
     * Created lazily and only once. The insets are captured at creation and used by the tracking
     * methods below.
     */
    public JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new GComponentScrollPane(this);
            scrollpaneInsets = scrollPane.getInsets();
        }
        return scrollPane;
    }

    /**
     * Returns the state set by <code>setLineWrap</code>, unless the text
     * is not wrapped and lies in a viewport; then returns wether the text
     * area is smaller than the inner width of the scrollpane and the
     * width of the viewport.
     */
    public boolean getScrollableTracksViewportWidth() {
        boolean lineWrap = getLineWrap();

        // the text is without line wrapping and the parent is a JScrollPane ?
        if (!lineWrap && scrollPane != null && getParent() instanceof JViewport) {
            // scrollPane is read here, so the area is expected to sit in the pane made by
            // getScrollPane.
            int scrollpaneWidth = scrollPane.getWidth();
            int viewportWidth = ((JViewport) getParent()).getWidth();
            int areaWidth = getPreferredSize().width;

            // there is an inset at the left and right for the scrollpane
            // calculate the inner width
            if (scrollpaneInsets != null) {
                // Example: pane width 300 with insets 2 and 2 gives an inner width of 296. A
                // preferred width of 250 tracks the viewport; at 320 it does not and scrolls
                // horizontally.
                scrollpaneWidth = scrollpaneWidth
                        - scrollpaneInsets.left
                        - scrollpaneInsets.right;
            }

            // Return true if the width of the textarea is smaller
            // than the inner width of the scrollpane and smaller
            // than the viewports width.	
            return (scrollpaneWidth > areaWidth) &&
                    (viewportWidth > areaWidth);
        } else {
            return lineWrap;
        }
    }

    /**
     * Returns wether the actual height of the text area is
     * smaller than the hight of the viewport.
     */
    public boolean getScrollableTracksViewportHeight() {
        if (scrollPane != null && getParent() instanceof JViewport) {
            // Same rule as the width check, applied to height. Outside a viewport the height never
            // tracks.
            int scrollpaneHeight = scrollPane.getHeight();
            int viewportHeight = ((JViewport) getParent()).getHeight();
            int areaHeight = getPreferredSize().height;

            // there is an inset at the top and bottom for the scrollpane
            // calculate the inner height
            if (scrollpaneInsets != null) {
                scrollpaneHeight = scrollpaneHeight
                        - scrollpaneInsets.top
                        - scrollpaneInsets.bottom;
            }

            // Return true if the height of the textarea is smaller
            // than the inner height of the scrollpane and smaller
            // than the viewports height.	
            return (scrollpaneHeight > areaHeight) &&
                    (viewportHeight > areaHeight);
        } else {
            return false;
        }
    }
}
