/*
 * Displays or edits a multi-line string value. Without the html flag it uses a word-wrapped plain
 * text area; with it, it uses a read-only styled pane inside a scroll pane. buildValue reads the
 * type attributes and creates the widgets, reset writes the attribute's first value into them,
 * getValue reads the text back, and the document listener methods report edits through
 * processModified. With self_scroll the HTML pane hides its scroll bars and is scrolled by
 * hovering near its top or bottom edge, by the mouse wheel, and by a lazily created Swing timer
 * whose single TimerActionListener holds the active scroll type and target. The inner pane paints
 * an optional gradient and, while hover-scrolling, a direction arrow.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GComponentScrollPane;
import COM.ralvarex.gwt.components.GTextArea;
import COM.ralvarex.util.Debug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * This component is used to display or edit a multi-line text string.
 * 
 */
//* $type string multi_text
//*    $attr fixed_width (Int) Specifies the width of component
//*    $attr rows (Int) Specifies the number of rows for the text area. Default is 3.
//*    $attr background_color (3 numbers) Specifies the background color of text area.
//*    $attr auto_scroll_at_bottom automatically scrolls to bottom if text is added to the text area
//*    $attr html indicates that html text is to be displayed
//*    $attr url indicates that html text is provided as url
//*    $attr self_scroll indicates that an embedded scroll position indicator should be included.
//*    $attr gradient (any two colors)
//*    $attr gradient_location (4 values) start and end points of the gradient
//*    $attr no_bordered removes the border of the text area's scroll pane
//*-
public class MultiTextGtAttrDisplay extends GtAttrDisplay implements DocumentListener, HyperlinkListener, MouseMotionListener, MouseWheelListener
{
	// member variables
	private boolean isHTML = false;
	private boolean isURL = false;
	private boolean selfScroll = false;
	private GTextArea textArea;
	private JTextPane textPane;
	private JScrollPane scrollPane;
	/**
	 * Created lazily by startScrollTimer with exactly one TimerActionListener, which is reused.
	 * paintComponent and the mouse handlers read that listener's fields to learn the active scroll
	 * type.
	 */
	private Timer scrollTimer;
	/**
	 * Cached pixel width of 'm'; 0 means not yet measured.
	 */
	private int columnWidth = 0;
	private int rowHeight = 0;
	/**
	 * The fixed_width value in pixels; 0 means unset, so the size getters keep the layout's own
	 * width.
	 */
	private int fixedWidth = 0;
	private static final int DEFAULT_VISIBLE_COLUMNS = 21;
	private static final int DEFAULT_VISIBLE_ROWS = 3;
	/**
	 * Pixel depth of the hover band at the top and bottom of the viewport, and also the distance
	 * moved on each timer tick.
	 */
	private static final int SCROLL_AREA_HIT_SIZE = 14;
	/**
	 * Pixel margin from a viewport edge at which reset scrolls to follow the TEXT_CURSOR anchor.
	 */
	private static final int END_OF_VIEWPORT_OFFSET = 50;
	/**
	 * Values for TimerActionListener.scrollType; SCROLL_TO_POS moves toward a target position and
	 * draws no arrow.
	 */
	private static final int SCROLL_UP = 0;
	private static final int SCROLL_DOWN = 1;
	private static final int SCROLL_TO_POS = 2;
	/**
	 * Name of the HTML anchor whose position reset keeps in view when the text is replaced.
	 */
	public static final String TEXT_CURSOR = "textcursor";
	/**
	 * The border the plain text area's scroll pane had when created, kept so updateMeta can
	 * restore it; it stays null in HTML mode.
	 */
	private Border scrollPaneBorder;

	/**
	 * This method is called to build the value of the component.
	 */
	public void buildValue(GtAttrList typeInfoList) throws IllegalStateException
	{
		// get rows
		GtValue rowsValue = typeInfoList.getSingleValueForAttr("rows");
		// rows falls back to 3 when the attribute is absent.
		int rows = (rowsValue != null ? rowsValue.getIntValue() : DEFAULT_VISIBLE_ROWS);
		
		// background color
		GtValueList rgb = typeInfoList.getValueListForAttr("background_color");
		
		GtValue val = typeInfoList.getSingleValueForAttr("fixed_width");
		
		if (val != null)
			fixedWidth = val.getIntValue();
		
		// Only tested for null here; MyJTextPane's constructor parses the actual colours.
		GtValue gradient = typeInfoList.getSingleValueForAttr("gradient");

		isHTML = this.getFlag("html");
		isURL = this.getFlag("url");
		selfScroll = getFlag("self_scroll");

		JComponent comp = null;
		
		if (isHTML)
		{

			// The constructor reads the gradient attributes from the type info, so that info must
			// already be set when buildValue runs.
			textPane = new MyJTextPane();
			textPane.setEditable(false);
			textPane.getDocument().addDocumentListener(this);
			
			// With a gradient the pane is also made non-opaque, and removing the border lets the
			// painted gradient reach the edges.
			if (gradient != null)
				textPane.setBorder(null);
			
			// In url mode the content type is left to setPage in reset, and hyperlink events are
			// handled only for inline HTML.
			if (!isURL)
			{
				textPane.setContentType("text/html");
				textPane.addHyperlinkListener(this);
			}
			this.enableCutCopyPasteMenu(textPane);
			comp = textPane;

			if (selfScroll)
			{
				scrollPane = new GComponentScrollPane(textPane);
				// Both bars are hidden; mouseMoved, mouseWheelMoved and the scroll timer do the
				// scrolling instead.
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
				scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				int colW = getColumnWidth();
				int rowH = getRowHeight();
				// Preferred size is 21 columns by rows lines. The minimum size is 10 columns by at
				// most 10 lines, never taller than the preferred size.
				scrollPane.setPreferredSize(new Dimension(DEFAULT_VISIBLE_COLUMNS * colW, rows * rowH));
				// For example, with an 8 px 'm', 16 px rows and 3 rows, the preferred size is
				// 168x48 and the minimum is 80x48.
				scrollPane.setMinimumSize(new Dimension(10 * colW, Math.min(10, rows) * rowH));
				scrollPane.setBorder(null);
				scrollPane.setViewportBorder(null);
				textPane.addMouseMotionListener(this);
				textPane.addMouseWheelListener(this);
				// Leaving the pane stops any running scroll and repaints, so the arrow drawn by
				// paintComponent disappears.
				textPane.addMouseListener(
					new MouseAdapter() {
						public void mouseExited(MouseEvent e) {
								if ((scrollTimer != null) && scrollTimer.isRunning())
								{
									scrollTimer.stop();
									textPane.repaint();
								}
						}
					}
				);
				comp = scrollPane;
			}
			else
			{
				scrollPane = new GComponentScrollPane(textPane);
				// Without self_scroll the vertical bar is always shown, and the size follows the
				// same column and row rule.
				scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
				int colW = getColumnWidth();
				int rowH = getRowHeight();
				scrollPane.setPreferredSize(new Dimension(DEFAULT_VISIBLE_COLUMNS * colW, rows * rowH));
				scrollPane.setMinimumSize(new Dimension(10 * colW, Math.min(10, rows) * rowH));
				comp = scrollPane;
			}
			
		}
		else
		{
			// GTextArea supplies its own scroll pane, which becomes the component that is added.
			textArea = new GTextArea(rows, DEFAULT_VISIBLE_COLUMNS);
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			textArea.getDocument().addDocumentListener(this);
			this.enableCutCopyPasteMenu(textArea);
			scrollPane = textArea.getScrollPane();
			comp = scrollPane;
			// Saved before no_bordered can clear it, so updateMeta can put it back later.
			scrollPaneBorder = scrollPane.getBorder();
			if (this.getFlag("no_bordered"))
			{
				scrollPane.setBorder(null);
			}
			DefaultCaret caret = (DefaultCaret) textArea.getCaret();
			// Makes selections shown, such as the range set by setSelection.
			caret.setSelectionVisible(true);
			// NEVER_UPDATE stops the caret from following setText, so the view stays where the
			// user scrolled unless reset finds it was at the bottom.
			if (this.getFlag("auto_scroll_at_bottom"))
			{
				// caret position is set explicitly in reset()
				caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
			}

			// Applies only to the plain text area and only with exactly three components; Color
			// rejects values outside 0 to 255 with IllegalArgumentException.
			if (rgb != null && rgb.size() == 3)
			{
				int red = rgb.valueAt(0).getIntValue();
				int green = rgb.valueAt(1).getIntValue();
				int blue = rgb.valueAt(2).getIntValue();
				textArea.setBackground(new Color(red, green, blue));
			}
		}
		
		// Fill in both directions, matching getDefaultFillValue.
		this.getConstraints().fill = GridBagConstraints.BOTH;
		setConstraints(comp);
		add(comp);
	}

	/**
	 * A text pane that paints a two-colour gradient behind its content and, during hover
	 * scrolling, a direction arrow. The gradient settings are parsed once in the constructor.
	 */
	public class MyJTextPane extends JTextPane
	{
		/**
		 * If either colour stays null, no gradient is painted.
		 */
		private Color color1 = null;
		private Color color2 = null;
		/**
		 * -1 means the far edge: the pane width for x, and the bottom of the visible area for y.
		 */
		private int x1 = -1;
		private int y1 = -1;
		private int x2 = -1;
		private int y2 = -1;
		
		public MyJTextPane()
		{
			GtValueList gradient = getTypeInfo().getValueListForAttr("gradient");
			// At least two values are required; only the first two are used.
			if (gradient != null && gradient.size() >= 2)
			{
				this.setOpaque(false);
				for (int i = 0; i < 2; i++)
		        {
					Color color = null;
					String tmp = gradient.valueAt(i).getStringValue();
					// Each value is a keyword naming the display's background or foreground
					// colour, or a number that Integer.decode accepts, such as "0xFF0000" for red.
					// A string that cannot be decoded throws NumberFormatException out of the
					// constructor.
					if (tmp.equals("background_color"))
						color = MultiTextGtAttrDisplay.this.getBackground();
					else if (tmp.equals("foreground_color"))
						color = MultiTextGtAttrDisplay.this.getForeground();
					else
						color = new Color(Integer.decode(tmp).intValue());

					if (i == 0)
						color1 = color;
					else
						color2 = color;
		        }
			}
			
			GtValueList location = getTypeInfo().getValueListForAttr("gradient_location");
			// Exactly four values in the order x1, y1, x2, y2 are required; with any other count
			// all four stay -1.
			if (location != null && location.size() == 4)
			{
				for (int i = 0; i < 4; i++)
		        {
					int val = 0;
					String tmp = location.valueAt(i).getStringValue();
					// Either keyword becomes the far-edge marker for whichever coordinate it
					// fills.
					if (tmp.equals("width") || tmp.equals("height"))
						val = -1;
					else
						val = Integer.decode(tmp);
					if (i == 0)
						x1 = val;
					else if (i == 1)
						y1 = val;
					else if (i == 2)
						x2 = val;
					else if (i == 3)
						y2 = val;
		        }
			}
		}
		
		public void paintComponent(Graphics g)
		{
			// The gradient is anchored to the visible area rather than the document, so it stays
			// still while the content scrolls.
			int posInViewport = (int) scrollPane.getViewport().getViewPosition().getY();
			int vpHeight = (int) scrollPane.getViewport().getExtentSize().getHeight();
			
			if ((color1 != null) && (color2 != null))
			{
				int xx1 = x1 == -1 ? getWidth(): x1;
				// y values are offsets from the top of the view. For example, with the view at
				// 200, a height of 100, y1=0 and y2=-1, the gradient runs from 200 to 300, exactly
				// the visible strip.
				int yy1 = y1 == -1 ? posInViewport + vpHeight: y1 + posInViewport;
				int xx2 = x2 == -1 ? getWidth(): x2;
				int yy2 = y2 == -1 ? posInViewport + vpHeight: y2 + posInViewport;
				
		        GradientPaint paint = new GradientPaint(xx1, yy1, color1, xx2, yy2, color2, false);
		        // Paints on a copy so the paint change and dispose do not affect g, which is
		        // passed on to super.
		        Graphics2D g2d = (Graphics2D)g.create();
		        Paint oldPaint = g2d.getPaint();
		        g2d.setPaint(paint);
		        g2d.fillRect(0, 0, getWidth(), getHeight());
		        g2d.setPaint(oldPaint);
		        g2d.dispose();
			}
	        // Drawn after the gradient so the text lands on top of it.
	        super.paintComponent(g);
	        
	        if (scrollTimer != null && scrollTimer.isRunning())
	        {
	        	// startScrollTimer adds only one listener, so index 0 is always the
	        	// TimerActionListener.
	        	TimerActionListener tal = (TimerActionListener) scrollTimer.getActionListeners()[0];
	        	if (tal.scrollType != SCROLL_TO_POS)
	        	{
		        	int vpWidth = (int) scrollPane.getViewport().getExtentSize().getWidth();
		        	Graphics2D g2d = (Graphics2D)g.create();
		        	
		        	// draw a small arrow showing the scroll direction
		        	int size = 8;
		        	// With size 8, mid is 3. The up arrow's row i runs from mid-i to mid+i, so it
		        	// has a point at the top and is 15 px wide at row 7.
		        	int mid = size / 2 - 1;
		        	
		        	if (tal.scrollType == SCROLL_UP)
		        	{
		        		// The arrow colour is the inverse of the gradient colour at that end, or of
		        		// the background without a gradient, with alpha 140.
		        		Color base = color1 != null ? color1 : getBackground();
		        		Color cursor = new Color(255 - base.getRed(), 255 - base.getGreen(), 255 - base.getBlue(), 140);
		        		g2d.setColor(cursor);
		        		// Coordinates are in pane space, so posInViewport is added to place the
		        		// arrow just inside the top of the visible area, centred horizontally.
		        		g2d.translate(vpWidth / 2, posInViewport + 2);
		                for (int i = 0; i < size; i++)
		                    g2d.drawLine(mid - i, i, mid + i, i);
		        	}
		        	else
		        	{
		        		Color base = color2 != null ? color2 : getBackground();
		        		Color cursor = new Color(255 - base.getRed(), 255 - base.getGreen(), 255 - base.getBlue(), 140);
		        		g2d.setColor(cursor);
		        		// The arrow sits just above the bottom of the visible area. Row j starts
		        		// widest and narrows to a point, the mirror of the up arrow.
		        		g2d.translate(vpWidth / 2, posInViewport + vpHeight - 2 - size);
		                for (int i = size - 1, j = 0; i >= 0; i--)
		                	g2d.drawLine(mid - i, j, mid + i, j++);
		        	}
		        	g2d.dispose();
	        	}
	        }
	    }
	}
	
	/**
	 * Returns the width of one column, the width of 'm' in the current font.
	 */
	protected int getColumnWidth() {
		// Measured once and cached; later font changes do not refresh it.
		if (columnWidth == 0) {
			FontMetrics metrics = getFontMetrics(getFont());
			columnWidth = metrics.charWidth('m');
		}
		return columnWidth;
	}

	/**
	 * Returns the height of one row in the current font.
	 */
	protected int getRowHeight() {
		if (rowHeight == 0) {
			FontMetrics metrics = getFontMetrics(getFont());
			rowHeight = metrics.getHeight();
		}
		return rowHeight;
	}

	/**
	 * Returns the default form fill value for the component.
	 */
	public int getDefaultFillValue()
	{
		return (GridBagConstraints.BOTH);
	}	

	/**
	 * Returns the current value of the component.
	 */
	public GtAttr getValue(boolean selectedOnly, boolean getReadOnly)
	{
		// let parent add the attribute
		GtAttr ret = super.getValue(selectedOnly, getReadOnly);
		// A null from super is returned unchanged.
		if (ret != null)
		{
			String value = "";
			if (isHTML)
			{
				// The pane holds the loaded page, so the value is the first value of the attribute
				// super returned, not the page content.
				if (isURL)
				{
					if (ret != null)
					{
						GtValueList vl = ret.getValueList();
						if (vl != null && vl.size() > 0)
							value = vl.valueAt(0).toString();
					}
				}
				else
					value = textPane.getText();
			}
			else
				value = textArea.getText();
			// Empty text adds no value.
			if (!value.equals(""))
				ret.addValue(new GtValue(value));
		}
		return (ret);
	}

	/**
	 * The reset method is called to reset the component to a particular value.
	 */
	public void reset()
	{
		// get values in list
		GtAttr attr = getAttr();
		// Stays null when there is no attribute or its value list is empty.
		String value = null;
		if (attr != null)
		{
			GtValueList vl = attr.getValueList();
			if (vl != null && vl.size() > 0)
				value = vl.valueAt(0).toString();
		}
				
		if (isHTML)
		{
			if (isURL)
			{
				URL url = null;
				String path = value;
				try
				{
					if (path != null)
					{
						if (path.startsWith("http://") || path.startsWith("https://"))
							url = new URL(path);
						else
							url = this.getClass().getResource(path);
					}
				}
				catch (Exception e)
				{
					Debug.println(0, "Failed to open " + path);
					// A failed lookup leaves url null, and any IOException from setPage is only
					// logged.
					url = null;
				}
				try
				{
					textPane.setPage(url);
				}
				catch(IOException ioe)
				{
					Debug.println(0, "IOE: " + ioe);
				}
				
			}
			else
			{
				// The scroll position and the TEXT_CURSOR anchor location are captured before
				// replacing the text, so the view can follow the anchor if it moves.
				int posInViewport = (int) scrollPane.getViewport().getViewPosition().getY();
				Rectangle previousCursor = this.getCursorPosition();
				textPane.setText(value);
				Rectangle currentCursor = this.getCursorPosition();
				int vpHeight = (int) scrollPane.getViewport().getExtentSize().getHeight();
				int scrollPos = posInViewport;
				
				if (previousCursor != null && currentCursor != null)
				{
					// For example, with the view at 0, a height of 300 and the cursor moving down
					// to y=270 with height 15: 285 > 250, so scrollPos = 0+150-50 = 100, capped at
					// paneSize-300.
					if (currentCursor.getY() > previousCursor.getY())
					{
						// cursor moved down - scroll down if it is near the end of the view port
						if (currentCursor.getY() + currentCursor.getHeight() > posInViewport + vpHeight - END_OF_VIEWPORT_OFFSET)
						{
							int paneSize = (int) textPane.getSize().getHeight();
							scrollPos = posInViewport + vpHeight / 2 - END_OF_VIEWPORT_OFFSET;
							if (scrollPos > paneSize - vpHeight)
								scrollPos = paneSize - vpHeight;
						}
					}
					else if ((currentCursor.getY() < previousCursor.getY()) &&
						(currentCursor.getY() < posInViewport + END_OF_VIEWPORT_OFFSET))
					{
						// cursor moved up near the top, move up the view port
						scrollPos = posInViewport - vpHeight / 2 + END_OF_VIEWPORT_OFFSET;
						// For example, with the view at 400, a height of 300 and the cursor moving
						// up to 420 (below 450), scrollPos = 400-150+50 = 300, floored at 0.
						if (scrollPos < 0)
							scrollPos = 0;
					}
				}
				
				final int timerScrollValue = scrollPos;
				
				// Deferred so it runs after the new text is laid out. It first brings the old
				// position into view, then animates toward a differing target with SCROLL_TO_POS.
				// Height and size are passed as 0 because that mode uses only position, and the
				// request is ignored if the timer is already running.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
					    textPane.scrollRectToVisible(new Rectangle(0,
					    	posInViewport,1,posInViewport+1));
					    if (timerScrollValue != posInViewport)
					    	startScrollTimer(SCROLL_TO_POS, 0, 0, timerScrollValue);
					}
				});
			}
		}
		else
		{
			boolean atBottom = false;
			if (getFlag("auto_scroll_at_bottom"))
			{
				BoundedRangeModel model = textArea.getScrollPane().getVerticalScrollBar().getModel();
				// Counts as at the bottom within 5 px of the end; for example, with maximum 500
				// and extent 100, a value of 396 passes.
				if (model.getExtent() + model.getValue() + 5 >= model.getMaximum())
					atBottom = true;
			}

			textArea.setText(value);

			int pos = 0;
			if (atBottom)
			{
				pos = textArea.getDocument().getLength();
			}
			// With the flag set but not at the bottom, the caret is left alone and, under
			// NEVER_UPDATE, the view stays put; without the flag the caret returns to the start.
			if (atBottom || !getFlag("auto_scroll_at_bottom"))
			{
				textArea.setCaretPosition(pos);
			}
		}
	}

	/**
	 * Returns the location of the anchor named TEXT_CURSOR, or null if there is none.
	 */
	private Rectangle getCursorPosition() {
		// Walks anchor elements in document order and stops at the first one named TEXT_CURSOR
		// whose offset maps to a view rectangle; a BadLocationException moves on to the next
		// anchor. The cast means this works only for the HTML pane.
		HTMLDocument doc = (HTMLDocument) textPane.getDocument();
		HTMLDocument.Iterator iter = doc.getIterator(HTML.Tag.A);

		Rectangle r = null;
		while (iter.isValid()) {
			AttributeSet a = iter.getAttributes();
			String nm = (String) a.getAttribute(HTML.Attribute.NAME);
			if ((nm != null) && nm.equals(TEXT_CURSOR)) {
				try {
					r = textPane.modelToView(iter.getStartOffset());
					break;
				}
				catch (BadLocationException e) {
				}
			}
			iter.next();
		}
		return r;
	}

	/**
	 * This method is called when the read only state of the form changes.
	 */
	public void setReadOnly()
	{
		if (isHTML)
		{
			// Editability follows the form's read-only state, overriding the setEditable(false)
			// from buildValue.
			textPane.setEditable(!isReadOnly());
		}
		else
		{
			textArea.setEditable(!isReadOnly());
		}
	}

	public void setSelection(String selText)
	{
		if (isHTML)
		{
			try
			{
				// Highlights the element whose id equals selText. Earlier highlights are not
				// removed, so repeated calls add to them.
				HTMLDocument doc = (HTMLDocument)textPane.getStyledDocument();
				Element element = doc.getElement(selText);
				if( element != null )
				{
					int start = element.getStartOffset();
					int end = element.getEndOffset();
					textPane.getHighlighter().addHighlight( start, end, DefaultHighlighter.DefaultPainter );
				}		
			}
			catch(BadLocationException e)
			{
				Debug.println(0, "Bad location selecting html text:" + e.getMessage());
			}
		}
		else
		{
			String text = textArea.getText();
			// Selects from "selText - " up to the next blank line. For example, in "A - x\n\nB -
			// y", selText "A" selects 0 to 5, which is "A - x".
			int posStart = text.indexOf(selText + " - ");
			if (posStart != -1)
			{
				int posEnd = text.indexOf("\n\n", posStart + 1);
				if (posEnd == -1)
					posEnd = posStart + text.length();
				textArea.setSelectionStart(posStart);
				textArea.setSelectionEnd(posEnd);
			}
		}
	}
	
    /**
     * Underlines a link while the pointer is over it and removes the underline on exit. Activating
     * a link sends its element text as a "click" action; any exception from that is swallowed.
     */
    public void hyperlinkUpdate(HyperlinkEvent e)
	{
    	boolean action = false;
		boolean underline = false;
		
		if (e.getEventType() == HyperlinkEvent.EventType.ENTERED)
		{
			action = true;
			underline = true;
		}
        else if (e.getEventType() == HyperlinkEvent.EventType.EXITED)
        {
        	action = true;
        	underline = false;
        }
        else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
        	Element ele = e.getSourceElement();
    		StyledDocument doc = textPane.getStyledDocument();
        	try {
            	processGtActionEvent(this,"click", doc.getText(ele.getStartOffset(), ele.getEndOffset() - ele.getStartOffset()));
			}
			catch (Exception e1)
			{
			}
        }
       		
        if (action)
        {
		    SimpleAttributeSet sas = new SimpleAttributeSet();
		    StyleConstants.setUnderline(sas,underline);
		    StyledDocument doc = textPane.getStyledDocument();
		    int p0 = e.getSourceElement().getStartOffset();
		    int p1 = e.getSourceElement().getEndOffset();
		    // replace=false changes only the underline and keeps the other character attributes.
		    doc.setCharacterAttributes(p0, p1 - p0, sas, false);
        }
	}
    
    /**
     * Dragging does not start hover scrolling; only mouseMoved does.
     */
    public void mouseDragged(MouseEvent e)
    {
    }
    
    /**
     * On each timer tick it moves the viewport 14 px. Its fields are written by startScrollTimer,
     * and only while the timer is stopped.
     */
    private class TimerActionListener implements ActionListener
    {
    	private int scrollType;
    	private int vpHeight;
    	private int paneSize;
    	private int position;
    	
    	public void actionPerformed(ActionEvent x)
    	{
        	int newPos = (int) scrollPane.getViewport().getViewPosition().getY();
        	if (scrollType == SCROLL_UP)
        	{
        		newPos -= SCROLL_AREA_HIT_SIZE;
        		if (newPos < 0)
        			newPos = 0;
        	}
        	else if (scrollType == SCROLL_DOWN)
        	{
        		newPos += SCROLL_AREA_HIT_SIZE;
        		// Clamped so the last full viewport is the lowest position.
        		if (newPos > paneSize - vpHeight)
        			newPos = paneSize - vpHeight;
        	}
        	else
        	{
        		// Steps toward position without passing it. For example, from 100 toward 130 it
        		// moves to 114, then 128, then 130 and stops.
        		if (position < newPos)
        		{
            		newPos -= SCROLL_AREA_HIT_SIZE;
            		if (newPos < position)
            			newPos = position;        			
        		}
        		else
        		{
            		newPos += SCROLL_AREA_HIT_SIZE;
            		if (newPos > position)
            			newPos = position;        			
        		}
        	}
        	Point p = new Point(0, newPos);
        	scrollPane.getViewport().setViewPosition(p);
        	// Stops at the target or at an edge; the mouse handlers can also stop the timer
        	// earlier.
        	if (((scrollType == SCROLL_TO_POS) && (newPos == position)) ||
        		((scrollType == SCROLL_UP) && (newPos == 0)) ||
        		((scrollType == SCROLL_DOWN) && (newPos == paneSize - vpHeight)))
        		scrollTimer.stop();
    	}
    }
    
    private void startScrollTimer(int scrollType, int vpHeight, int paneSize, int position)
    {
    	if (scrollTimer == null)
    	{
    		// Ticks every 60 ms.
    		scrollTimer = new Timer(60, new TimerActionListener());
        }
    	
    	// A request while the timer is running is ignored, so an active scroll keeps its type and
    	// target.
    	if (!scrollTimer.isRunning())
    	{
            TimerActionListener tal = (TimerActionListener) scrollTimer.getActionListeners()[0];
            tal.scrollType = scrollType;
            tal.vpHeight = vpHeight;
            tal.paneSize = paneSize;
            tal.position = position;
    		scrollTimer.start();
    	}
    }
    
    public void mouseMoved(MouseEvent e)
    {
    	// e.getY is in pane coordinates. For example, with the view at 200 and a height of 100, y
    	// in [200,214) scrolls up and y in (286,300] scrolls down, unless already at that edge; up
    	// takes priority.
    	int posInPane = e.getY();
    	int posInViewport = (int) scrollPane.getViewport().getViewPosition().getY();
    	int vpHeight = (int) scrollPane.getViewport().getExtentSize().getHeight();
    	int paneSize = (int) textPane.getSize().getHeight();
    	boolean scrollup = (((posInPane - posInViewport) < SCROLL_AREA_HIT_SIZE) &&
    		(posInViewport != 0));
    	boolean scrolldown = (((posInViewport + vpHeight - posInPane) < SCROLL_AREA_HIT_SIZE) &&
        	(posInViewport + vpHeight != paneSize));
    	if (scrollup || scrolldown)
    	{
    		startScrollTimer(scrollup ? SCROLL_UP: SCROLL_DOWN, vpHeight, paneSize, 0);
    	}
    	else
    	{
    		if (scrollTimer != null && scrollTimer.isRunning())
    			scrollTimer.stop();
    	}
    }
    
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		if (e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL)
        {
			// only unit scrolling is handled
            return;
        }
		
		int posInViewport = (int) scrollPane.getViewport().getViewPosition().getY();
    	int vpHeight = (int) scrollPane.getViewport().getExtentSize().getHeight();
    	int paneSize = (int) textPane.getSize().getHeight();
		// Five pixels per wheel unit, so 3 units move 15 px, clamped to the scrollable range.
		int newPos = posInViewport + e.getUnitsToScroll() * 5;
		if (newPos < 0)
			newPos = 0;
		else if (newPos > paneSize - vpHeight)
			newPos = paneSize - vpHeight;

    	Point p = new Point(0, newPos);
    	scrollPane.getViewport().setViewPosition(p);
	}
	
	/**
	 * This method is invoked when characters are inserted.
	 */
    public void insertUpdate(DocumentEvent e)
    {
		// if we are not in read-only mode
		if (!isReadOnly())
			processModified(true);
    }

	/**
	 * This method is invoked when characters are removed.
	 */
    public void removeUpdate(DocumentEvent e)
    {
		// if we are not in read-only mode
		if (!isReadOnly())
			processModified(true);
    }

	/**
	 * This method is invoked when character attributes are changed.
	 */
    public void changedUpdate(DocumentEvent e)
    {
    }

	/**
	 * Returns the preferred size, with the width replaced by fixed_width if set.
	 */
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// 0 means fixed_width is unset.
		if (fixedWidth != 0)
			d.width = fixedWidth;
		return d;
	}

	/**
	 * Returns the minimum size, with the width replaced by fixed_width if set.
	 */
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		if (fixedWidth != 0)
			d.width = fixedWidth;
		return d;
	}

	/**
	 * Returns the maximum size, with the width replaced by fixed_width if set.
	 */
	public Dimension getMaximumSize() {
		Dimension d = super.getMaximumSize();
		if (fixedWidth != 0)
			d.width = fixedWidth;
		return d;
	}
	
	public void updateMeta(GtAttr attr)
	{
		super.updateMeta(attr);
		// Re-applies no_bordered after metadata changes, using the border saved in buildValue;
		// HTML mode never saves one, so it is skipped.
		if (!isHTML && scrollPaneBorder != null)
		{
			if (this.getFlag("no_bordered"))
			{
				scrollPane.setBorder(null);
			}
			else
			{
				scrollPane.setBorder(scrollPaneBorder);
			}
			scrollPane.repaint();
		}
	}
}
