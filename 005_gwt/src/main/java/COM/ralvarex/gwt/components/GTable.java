package COM.ralvarex.gwt.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.plaf.metal.MetalToolTipUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Caret;

/**
 * This class is the implementation class for the GWT GTable component.
 * It re-implements javax.swing.JTable to do its own layout, sizing, and
 * inter-cell spacing.
 */
public class GTable extends JTable implements Autoscroll, ClipboardOwner, ComponentListener, FocusListener, MouseListener
{

   /**
    * The private static variable wraps a reference to GTable's default
    * number of visible rows.
    */
   private static final int DEFAULT_VISIBLE_ROWS = 3;

   /**
    * The private static variable wraps a reference to the minimum width
    * used for the preferred viewport size of a table in a dialog.
    */
   private static final int MINIMUM_TABLE_WIDTH = 200;

   /**
    * The static datum wraps a reference to the current GDragImage object.
    */
   static GDragImage dragImage = null;

   /**
    * The private static datum wraps a reference to the current dimensions
    * of a JTable data cell.
    */
   private static Rectangle cellRect = new Rectangle();

   /**
    * The private static datum wraps a dimension rectangle for the current data cell.
    */
   private static Rectangle viewRect = new Rectangle();

   /**
    * The private static datum wraps a dimension rectangle for specifying the
    * current data cell's text dimensions.
    */
   private static Rectangle textRect = new Rectangle();

   /**
    * The private static datum wraps a dimension rectangle for specifying the
    * current data cell's icon dimensions.
    */
   private static Rectangle iconRect = new Rectangle();

   /**
    * The private static datum wraps the insets of the renderer for the
    * current data cell's textual content.
    */
   private static Insets viewInsets = new Insets(0,0,0,0);

   /**
    * The private static datum wraps a general-purpose variable for pop-up
    * tool tip text.
    */
   private static String toolTipText = null;

   /**
    * The lines of the tool tip text, split at line breaks, as painted by
    * the tool tip UI.
    */
   private static String[] toolTipLines = null;

   /**
    * The private static datum wraps a general-purpose variable for pop-up
    * tool tip location.  GTable takes control of the tooltip placement.
    */
   private static Point toolTipLocation = null;

   /**
    * The private static CheckBox icon datum is used to lay out JCheckBox
    * cells when computing the tool tip.
    */
   private static Icon checkBoxIcon = null;

   /**
    * The private datum wraps a reference to an instance of the tool tip manager.
    */
   private static GToolTipManager toolTipManager = GToolTipManager.sharedInstance();
   
   /**
    * The JTableHeader referenced by this JTable
    */
   protected JTableHeader tableHeader;
   
   /**
    * This GTable renderer is used for the columns' header.
    */
   protected GSortHeaderRenderer sortRenderer = null;

   /**
    * This GTable object's scroll viewport.
    */
   protected JViewport viewport = null;

   /**
    * The protected datum wraps a reference to a dimension for JTable size (both
    * height and width).
    */
   protected Dimension tableSize;

   /**
    * The protected datum wraps an integer reference to the GTable object's
    * number of visible rows.
    */
   protected int visibleRowCount = DEFAULT_VISIBLE_ROWS;

   /**
    * The protected datum wraps an integer array reference to the GTable's
    * selected rows.
    */
   protected int[] selectedRows;

   /**
    * The private datum wraps a reference to GTable's scroll pane.
    */
   private JScrollPane scrollPane;

   /**
    * The private datum wraps a reference to a horizontal scroll bar.
    */
   private JScrollBar hBar;

   /**
    * The private datum wraps a reference to a vertical scroll bar.
    */
   private JScrollBar vBar;

   /**
    * The private datum is a boolean flag that indicates whether the preferred
    * viewport size has been set yet.
    */
   private boolean setViewportSize;

   /**
    * The private datum records whether this table's enclosing window is a
    * dialog.  This information is used for layout when sorting columns
    * in a dialog versus a frame (or applet).
    */
   private boolean isDialog;

   /**
    * The private datum records whether this table's popup trigger has been
    * fired on the `mousePressed` or `mouseReleased` event so that the
    * following `mouseClicked` event can be suppressed.
    */
   private boolean hidePopupMouseEvent;

   /**
    * The class level variable wraps a reference to the width of a "zone" around
    * a view.  When a drag image is within AUTOSCROLL_MARGIN pixels
    * of the view, autoscroll mechanics are invoked by Java's drag-and-drop
    * gesture handling.
    */
   private static final int AUTOSCROLL_MARGIN = 12;

   /**
    * The class level variable wraps a reference to an Insets object
    * used to manage auto scrolling of a component during drag-and-drop
    * gesturing.
    */
   private static Insets autoscrollInsets = new Insets(0,0,0,0);


   /**
    * The private static datum wraps an array of selected rows on
    * the source JTable of a drag gesture.
    */
   private static int[] sourceRows = null;

   /**
    * The private static datum wraps a reference to GTable's starting scroll
    * position.  It facilitates automatic scrolling during a drag-and-drop
    * gesture.
    */
   private static Point beforeScroll = new Point();

   /**
    * The private static datum wraps a reference to GTable's ending scroll
    * position.  It facilitates automatic scrolling during a drag-and-drop
    * gesture.
    */
   private static Point afterScroll = new Point();

   /**
    * The private static datum wraps a reference to a dimension rectangle used
    * to repaint GTable during an autoscroll action.
    */
   private static Rectangle paintRect = new Rectangle();

   /**
    * The private datum wraps a reference to GTable's drag source listener.
    * This datum is non-null if dragging from this table is enabled.
    */
   private GTableDragSourceListener dragListener = null;

   /**
    * The private datum wraps a reference to GTable's drop target listener.
    * This datum is non-null if dropping onto this table is enabled.
    */
   private GTableDropTargetListener dropListener = null;

   /**
    * The protected datum is a boolean flag that indicates whether a cell
    * edit is in progress.
    */
   protected boolean editInProgress;

   //----Static object class----////////////////////////////////////////////////
   /**
    * The static datum wraps a reference to the class object for `Object`
    * so that it can be used as the key for the default editor.
    */
   static Class objectClass;

   //----Constructors----///////////////////////////////////////////////////////

   /**
    * This constructor takes objects that implement the JSE superclass'
    * constructor arguments to construct an instance of GTable.
    *
    * @param  tm - A `TableModel` implementation.
    * @param  tcm - A `TableColumnModel` implementation.
    * @param  lsm - A `ListSelectionModel` implementation.
    * @see    javax.swing.table.TableModel
    * @see    javax.swing.table.TableColumnModel
    * @see    javax.swing.ListSelectionModel
    */
   public GTable( TableModel tm, TableColumnModel tcm, ListSelectionModel lsm )
   {

      super( tm, tcm, lsm );

      // This must run after super(). GTable's field initializers, including sortRenderer = null,
      // run only once the JTable constructor returns, so this is the first point where the sort
      // renderer can be installed and kept.
      patchTableColumnModel( tcm );

      // Install your own cell editor
      JTextField textField = new javax.swing.JTextField();
      textField.addFocusListener( this );
      DefaultCellEditor ce = new GTableCellEditor( this, textField );

      // A single click is enough to start editing.
      ce.setClickCountToStart(1);

      // The editor is keyed on Object, so it applies to every column class without a more specific
      // editor.
      setDefaultEditor(( objectClass == null )?
         (objectClass = classForName("java.lang.Object")):objectClass,
         ce
      );

      // GTable's own tableHeader field hides JTable's. setTableHeader fills JTable's field and
      // this assignment fills GTable's, which is the only one GTable's methods read, so both are
      // needed.
      tableHeader = new GToolTipHeader( this, tcm );
      setTableHeader( tableHeader);
      this.addMouseListener( this );
      // The header shares the table's mouse handler, which separates header clicks by event
      // source.
      tableHeader.addMouseListener( this );
   }


  /**
    * This instance method consolidates code to determine the layout parameters
    * for a data cell's contents.  This code is called from the
    * `getToolTipText` methods of both the table and its header.  The computed
    * rectangles are kept in static fields for the tool tip UI.
    *
    * @param   row - An `int` value for the cell's view row, or -1 for the header.
    * @param   column - An `int` value for the cell's view column.
    * @param   text - A `String` object containing the full text of the cell.
    * @return  A `String` clipped text value for the cell.
    */
   public String calculateCellLayout( int row, int column, String text )
   {

      String clippedText = null;
      TableCellRenderer renderer;
      FontMetrics fontMetrics;
      JLabel label;
      JCheckBox checkBox;
      GSortHeaderRenderer header;

      fontMetrics = getFontMetrics( getFont() );
      if ( row != -1 )
      {

         renderer = getCellRenderer(row,column);
         // Intercell spacing is zero, so this rectangle is the same with or without spacing.
         cellRect = getCellRect( row, column, false );
      }
      else
      {

         // The shared sort renderer is used for every column when present. Otherwise the column's
         // header renderer is used, then the header's default.
         renderer = (sortRenderer != null)? sortRenderer:
            (TableCellRenderer)getColumnModel().getColumn(column).getHeaderRenderer();

         // If the column has no header renderer, use the header's default renderer
         if( renderer == null ) renderer = tableHeader.getDefaultRenderer();

         cellRect = tableHeader.getHeaderRect( column );
      }
      // Every renderer used here must be a JComponent.
      viewInsets = ((JComponent) renderer).getInsets();
      // The view is the cell minus the renderer's insets. For example, a cell at (0,36) of 100 x
      // 18 with 1-pixel insets gives (1,37) of 98 x 16.
      viewRect.setBounds( cellRect );
      viewRect.x += viewInsets.left;
      viewRect.y += viewInsets.top;
      viewRect.width -= ( viewInsets.left + viewInsets.right );
      viewRect.height -= ( viewInsets.top + viewInsets.bottom );
      // These are reset so a renderer of another kind leaves empty rectangles and a null result,
      // which getToolTipText treats as no tool tip.
      iconRect.setBounds( 0, 0, 0, 0 );
      textRect.setBounds( 0, 0, 0, 0 );

      if ( renderer instanceof JLabel )
      {

         label = (JLabel)renderer;
         clippedText = SwingUtilities.layoutCompoundLabel(
            label,
            fontMetrics,
            text,
            label.getIcon(),
            label.getVerticalAlignment(),
            label.getHorizontalAlignment(),
            label.getVerticalTextPosition(),
            label.getHorizontalTextPosition(),
            viewRect,
            iconRect,
            textRect,
            label.getIconTextGap()
         );
      }
      else if ( renderer instanceof JCheckBox )
      {

         checkBox = (JCheckBox)renderer;
         if ( checkBoxIcon == null )
         {

           // The check box icon is looked up once and kept for the class's lifetime.
           checkBoxIcon = (Icon)UIManager.getIcon( "CheckBox.icon" );
         }
         clippedText = SwingUtilities.layoutCompoundLabel(
            checkBox,
            fontMetrics,
            text,
            checkBoxIcon,
            checkBox.getVerticalAlignment(),
            checkBox.getHorizontalAlignment(),
            checkBox.getVerticalTextPosition(),
            checkBox.getHorizontalTextPosition(),
            viewRect,
            iconRect,
            textRect,
            ( text == null ? 0 : checkBox.getIconTextGap() )
         );
         // After layout, check box cells report fixed insets, which the tool tip UI uses for text
         // placement and width.
         viewInsets = new Insets( 1, 2, 1, 1 );
      }
      else if ( renderer instanceof GSortHeaderRenderer )
      {
         header = (GSortHeaderRenderer)renderer;
         if ( convertColumnIndexToModel( column ) == header.sortColumn )
         {

            // In the sorted column the text area is 4 pixels narrower, so its text is reported as
            // clipped sooner. For example, 98 becomes 94.
            viewRect.width -= 4;
         }
         clippedText = SwingUtilities.layoutCompoundLabel(
            header,
            fontMetrics,
            text,
            header.getIcon( convertColumnIndexToModel( column ) ),
            header.getVerticalAlignment(),
            header.getHorizontalAlignment(),
            header.getVerticalTextPosition(),
            header.getHorizontalTextPosition(),
            viewRect,
            iconRect,
            textRect,
            0
         );
      }

      return clippedText;
   }


  /**
    * Records whether the enclosing window is a dialog before the default
    * scroll pane configuration.
    */
   protected void configureEnclosingScrollPane()
   {

      Component comp = this;

      while (( comp != null ) && !( comp instanceof Window ))
      {

         comp = comp.getParent();
      }
      // JTable's addNotify calls this method, so isDialog reflects the window the table is in when
      // it is added. With no enclosing window, comp ends as null and isDialog is false.
      isDialog = ( comp instanceof Dialog ? true : false );
      super.configureEnclosingScrollPane();
   }


   /**
     * Creates the tool tip used by this table.
     *
     * @return  A new `GTableToolTip` instance.
     */
   public JToolTip createToolTip()
   {

      GTableToolTip toolTip = new GTableToolTip();
      toolTip.setComponent( this );
      return toolTip;
   }


   /**
    * While a column is being resized in a dialog, the table is sized to the
    * total column width; otherwise the default layout is used.
    */
   public void doLayout()
   {

      if (( isDialog == true ) && ( tableHeader != null ) && ( tableHeader.getResizingColumn() != null ))
      {

         // During a resize in a dialog the table is exactly as wide as its columns. For example,
         // columns of 80, 120 and 50 give a width of 250.
         setSize( getColumnModel().getTotalColumnWidth(), getHeight() );
      }
      else
      {

         // This calls Container's layout() directly, so JTable's own doLayout column fitting is
         // not run. Column widths are handled by reshape and sizeColumnsToFit instead.
         layout();
      }
   }


   /**
    * Invoked when a cell is about to be edited, this sets a flag to indicate
    * editing is in progress and requests focus for the table.
    */
   public boolean editCellAt( int row, int column )
   {

      boolean result = false;
      // The flag is raised before super.editCellAt, so a removeEditor call made while switching
      // cells is ignored.
      editInProgress = true;

      requestFocus();
      result = super.editCellAt( row, column );
      return result;
   }


   /**
    * Invoked when editing is canceled. The editor object is discarded and
    * the changes it contained are lost.
    */
   public void editingCanceled( ChangeEvent e )
   {

      editInProgress = false;
      super.editingCanceled(e);
   }


   /**
    * Invoked when editing is finished. The editor object is discarded and
    * the new value is pulled from the editor object and used to set the
    * value of the data object for the cell.
    */
   public void editingStopped( ChangeEvent e )
   {

      editInProgress = false;
      super.editingStopped(e);
   }


   /**
    * The `enableDrag` method is responsible for setting or clearing GTable to
    * drag ready mode.  If dragging from this table is disabled, the drag source
    * listener reference is dropped.  If enabling dragging from this table, the
    * listener is created for the given drag actions.
    */
   public void enableDrag( boolean enabled, int actions )
   {

      if ( enabled ) {

         // While dragging is already enabled, a second call keeps the existing listener and
         // ignores the new actions.
         if ( dragListener == null )
         {

            dragListener = new GTableDragSourceListener( this, actions );
         }
        }
        else
        {

            if ( dragListener != null )
            {

               dragListener.recognizer.setComponent( null );
            }
            dragListener = null;
        }
    }


   /**
    * The `enableDrop` method is responsible for setting or clearing GTable to
    * drop ready mode.  If dropping onto this table is disabled, the drop target
    * listener reference is dropped.  If enabling dropping onto this table, the
    * listener is created for the JTable and JViewport of this object instance.
    */
   public void enableDrop( boolean enabled )
   {

      if ( enabled )
      {

         if ( viewport == null )
         {

            // getScrollPane creates the viewport, which the drop listener also registers as a drop
            // target.
            getScrollPane();
         }
         if ( dropListener == null )
         {

            dropListener = new GTableDropTargetListener( this, viewport );
         }
      }
      else
      {

         if ( dropListener != null )
         {

            dropListener.dropTarget.setComponent( null );
            dropListener.dropTarget2.setComponent( null );
         }
         dropListener = null;
      }
   }


   /**
    * The `eraseDragImage` method is responsible for visually erasing the
    * current drag image.
    */
   public void eraseDragImage()
   {

      for ( int i = 0; i < dragImage.getImageCount(); ++i )
      {

         // The image rectangles are in viewport coordinates, as dragOver computes them, so the
         // viewport repaints them. Both dragImage and viewport must be non-null.
         viewport.paintImmediately( dragImage.getImageRectangle( i ).getBounds() );
      }
   }


   /**
    * The `getScrollPane` method is responsible for generating an instance
    * of a JScrollPane object that wraps this object instance's JTable.
    *
    * @see javax.swing.JScrollPane
    */
   public JScrollPane getScrollPane()
   {

      if ( scrollPane == null )
      {

         // Any border set on the pane, including the look and feel's, is replaced by none.
         scrollPane = new JScrollPane( this ){
            public void setBorder( Border border )
            {

               super.setBorder( null );
            }
         };
         hBar = scrollPane.getHorizontalScrollBar();
         vBar = scrollPane.getVerticalScrollBar();
         viewport = scrollPane.getViewport();
         // These let viewport resizes widen the table and clicks below the rows reach the table's
         // mouse handler.
         viewport.addComponentListener( this );
         viewport.addMouseListener( this );
         // The area of the viewport below the rows takes the table's background.
         viewport.setBackground( this.getBackground() );
      }
      return scrollPane;
   }


   /**
    * The `getPreferredScrollableViewportSize` method is responsible for
    * returning a recommended size to display for the GTable (should this be
    * a dialog component).
    */
   public Dimension getPreferredScrollableViewportSize()
   {

      // The size is settled on the first call. If isDialog changes afterwards, it does not affect
      // the width any more.
      if ( setViewportSize == true )
      {

         // The same Dimension object is returned every time, so later setVisibleRowCount changes
         // are seen by callers.
         return preferredViewportSize;
      }
      
      setViewportSize = true;

      if ( isDialog == false )
      {

         return preferredViewportSize;
      }

      // In a dialog the width is at least 200 and otherwise the table's preferred width; the
      // height keeps its row-based value.
      Dimension d = getPreferredSize();
      if ( d.width < MINIMUM_TABLE_WIDTH )
      {

         d.width = MINIMUM_TABLE_WIDTH;
      }
      preferredViewportSize.width = d.width;

      return preferredViewportSize;
   }


   /**
    * The `getScrollableTracksViewportWidth` method is responsible for
    * returning whether or not the width of a scrollable component
    * matches that of the viewport.  This can also be viewed as
    * 'is horizontal scrolling turned off'.
     *
     * @see javax.swing.JScrollPane
     */
   public boolean getScrollableTracksViewportWidth()
   {

      if (( isDialog == true ) && ( getParent() instanceof JViewport ))
      {

         // Only in a dialog does the table stretch to a larger viewport; elsewhere scroll bars are
         // used instead.
         return (( JViewport )getParent() ).getWidth() > getPreferredSize().width;
      }
      return false;
   }


   /**
    * The `getScrollableTracksViewportHeight` method is responsible for
    * returning whether or not the height of a scrollable component
    * matches that of the viewport.  This can also be viewed as
    * 'is vertical scrolling turned off'.
    *
    * @see javax.swing.JScrollPane
    */
   public boolean getScrollableTracksViewportHeight()
   {

      if (( isDialog == true ) && ( getParent() instanceof JViewport ))
      {

         return (( JViewport )getParent() ).getHeight() > getPreferredSize().height;
      }
      return false;
   }


   /**
    * The `getToolTipLocation()` method is responsible for returning the
    * tool tip location.
    */
   public Point getToolTipLocation( MouseEvent e )
   {

      return toolTipLocation;
   }


   /**
    * The `getToolTipText` method is responsible for analyzing the <data, view>
    * coordinates of a cell and setting the JToolTip text in one of these ways:
    *
    *    a) set it to the cell's data if the data is wider than the view;
    *    b) set it to the cell's data if the data has more than one line;
    *    c) set it to the cell's data if the view is image-only;
    *    d) set it to null otherwise.
    *
    * @param    e is the event that invoked the method.
    * @return   A String object containing the tool tip text.
    */
   public String getToolTipText( MouseEvent e )
   {

      /*
       reset tool tip values
       */
      toolTipText = null;
      // These statics are shared with the header and the tool tip UI, so they are cleared first; a
      // cell with no tool tip then leaves no old layout behind.
      toolTipLines = null;
      toolTipLocation = null;
      int column = columnAtPoint( e.getPoint() );
      int row = rowAtPoint( e.getPoint() );

      Object value = null;
      // Empty or null values and points outside the cells get no tool tip.
      if (( row != -1 && column != -1 ) && (( value = getValueAt( row, column )) != null ) && ( !value.toString().equals( "" )))
      {

         String clippedText;
         String fullText = null;
         TableCellRenderer renderer;
         boolean imageOnly;

         // the purpose of the nested if statements is to extract the full
         // text string.
         if (( renderer = getColumnModel().getColumn( column ).getCellRenderer()) instanceof FormatValueRenderer )
         {

            fullText = (( FormatValueRenderer )renderer ).formatValueForToolTip( value );
         }
         else if (( renderer instanceof JCheckBox ))
         {

            fullText = (( JCheckBox )renderer.getTableCellRendererComponent( this, value, false, false, row, column )).getText();
         }
         else
         {

            fullText = value.toString();
         }
         clippedText = calculateCellLayout( row, column, fullText );

         imageOnly = false;
         if (( renderer != null ) && ( renderer instanceof JLabel ))
         {

            // A label renderer that shows no text counts as image-only, so its value is shown as a
            // tool tip.
            imageOnly = ( (JLabel) renderer.getTableCellRendererComponent( this, value, false, false, row, column )).getText().equals("");
         }
         // collect tool tip lines into a string array for the tool tip UI
         BufferedReader reader = new BufferedReader( new StringReader( fullText));
         Vector lines = new Vector();
         int lineCount = -1;
         try
         {

            String aLine;
            // readLine splits at \n, \r or \r\n, and a trailing line break adds no empty line. For
            // example, "a\nb\n" gives two lines.
            while (( aLine = reader.readLine()) != null )
            {

               lines.addElement( aLine);
            }
         }
         catch ( IOException ex )
         {

            // reading from a string; nothing to handle
         }
         
         if (( lineCount = lines.size()) > 0 )
         {

            toolTipLines = new String[ lineCount ];
            lines.copyInto( toolTipLines );
         }

         // A tool tip is shown when the text is clipped, the cell shows only an image, or the text
         // spans several lines.
         if (( clippedText != null && !clippedText.equals( fullText )) || imageOnly || lineCount > 1 )
         {

            /*
             `toolTipLocation` is computed here from the layout set by
             `calculateCellLayout()` and returned by `getToolTipLocation()`.
             */
            toolTipLocation = cellRect.getLocation();
            if ( imageOnly )
            {

               // For an image-only cell, the tip starts 5 pixels right of a centred icon, less the
               // left inset. For example, a cell at x 100 and 80 wide, a 16-wide icon and view x
               // 101 give 100 + 32 + 16 + 5 - 1 = 152.
               toolTipLocation.x += (( cellRect.width - iconRect.width ) / 2 ) + iconRect.width + 5 - viewRect.x + cellRect.x;
            }
            else
            {

               // For text, the tip starts at the text's offset within the view. For example, a
               // cell at x 100, view at 101 and text at 105 give 104, then 103 after the translate
               // below. The UI paints at left inset + 1, putting the text back at 105.
               toolTipLocation.x += ( textRect.x - viewRect.x );
            }
            if ( renderer instanceof JCheckBox )
            {

               // Check box cells are shifted one pixel right and up, matching the fixed insets
               // calculateCellLayout sets for them.
               toolTipLocation.translate( 1, -1 );
            }
            else
            {

               // one pixel to the left and up covers the cell border
               toolTipLocation.translate( -1, -1 );
            }
            toolTipText = fullText;
         }
         if ( toolTipText != null )
         {

            // Multi-line tool tips stay until the mouse leaves
            toolTipManager.setDismissDelay(( lineCount > 1 ) ? Integer.MAX_VALUE : 4000);
         }
      }
      return toolTipText;
   }


   /**
    * Returns the preferred number of visible rows
    * in a viewport that's displaying this table.
    *
    * @return the number of rows displayed by this table's viewport
    * @see #setVisibleRowCount
    */
    public int getVisibleRowCount()
    {
        return visibleRowCount;
    }


   /**
    * This is the subclassed version of `initializeLocalVars`, which sets up
    * GTable's defaults for rendering, spacing, row height and the preferred
    * viewport size.
    */
   protected void initializeLocalVars()
   {

      // The JTable constructor calls this before GTable's field initializers run. It replaces
      // JTable's version entirely rather than extending it, so every default the table relies on
      // has to be set here.
      getSelectionModel().setAnchorSelectionIndex( 0 );

      setOpaque(true);
      createDefaultRenderers();
      createDefaultEditors();

      setTableHeader( createDefaultTableHeader());

      setShowHorizontalLines( false);
      setShowVerticalLines( false);
      setIntercellSpacing( new Dimension( 0, 0));

      setAutoResizeMode( AUTO_RESIZE_OFF);

      setRowHeight( 18);
      setRowMargin( 1);
      setRowSelectionAllowed( true);
      setCellEditor( null);
      setEditingColumn( -1);
      setEditingRow( -1);

      // initial preferred viewport size
      int height = ( getRowHeight() + getRowMargin()) * DEFAULT_VISIBLE_ROWS;
      preferredViewportSize = new Dimension( MINIMUM_TABLE_WIDTH, height );
      setAutoscrolls( true);
      toolTipManager.registerComponent( this );
   }


   /**
    * If the table model is a `GTableSortModel`, installs a shared sort header
    * renderer on all columns and initializes it from the model's sort state.
    *
    * @param tcm - A `TableColumnModel` reference.
    */
   public void patchTableColumnModel( TableColumnModel tcm )
   {

      if ( getModel() instanceof GTableSortModel )
      {

         GTableSortModel sortModel = ( GTableSortModel ) getModel();
         // one GSortHeaderRenderer is shared by all columns

         sortRenderer = new GSortHeaderRenderer();
         for ( int i = 0; i < tcm.getColumnCount(); i++ )
         {

            tcm.getColumn( i ).setHeaderRenderer( sortRenderer );
         }
         sortRenderer.setSortColumn( sortModel.getSortColumn());
         sortRenderer.setSortOrder( sortModel.getSortOrder());
      }
   }


   /**
    * Prepares the editor and, for a text field editor, makes the caret and
    * selection visible and requests focus for it.
    *
    * @return Component - The editor component used in the edited cell.
    */
   public Component prepareEditor( TableCellEditor editor, int row, int column )
   {

      Component comp = super.prepareEditor( editor, row, column );


      editInProgress = true;

      if ( comp instanceof JTextField )
      {

         JTextField textComp = (JTextField)comp;
         Caret caret = textComp.getCaret();
         if ( !caret.isVisible() )
         {

            caret.setVisible( true );
         }
         if ( caret.isSelectionVisible() == false )
         {

            caret.setSelectionVisible( true );
         }
         textComp.requestFocus();
      }

      return comp;
   }


   /**
    * The `removeEditor` method removes the editor only when no edit is in
    * progress.
    */
   public void removeEditor()
   {

      // The editor is removed only while no edit is flagged. editingStopped and editingCanceled
      // clear the flag before calling super, which then removes the editor, so those are the paths
      // that take it down.
      if ( !editInProgress )
      {

         super.removeEditor();
         editInProgress = false;
      }
   }


   /**
    * The `reshape` method overrides the default method for reshaping a Component.
    * The width is kept at least as wide as the viewport, and the columns are
    * resized when the width changes.
    */
   public void reshape( int x, int y, int width, int height )
   {

      // This is computed before width is widened, so it compares the requested width with the
      // current one.
      boolean resized = getWidth() != width;

      if ( viewport != null )
      {

         Dimension viewSize = viewport.getSize();
         int vp = viewSize.width;
         // The table is never narrower than the viewport. For example, with a 300-wide viewport a
         // request for 250 becomes 300.
         if ( width < vp )
         {

            width = vp;
         }
         // No bounds change is applied until getScrollPane has created the viewport and the
         // viewport has a non-zero width.
         if ( vp > 0 ) super.reshape( x, y, width, height );
         // Refitting happens only when the width changes. This call runs sizeColumnsToFit(-1),
         // which gives any surplus width to the last column.
         if ( resized == true ) sizeColumnsToFit( -1 );
      }
   }


   /**
    * This method restores the selection saved by `saveSelection`, converting
    * the saved model rows back to table rows.
    */
   public void restoreSelection()
   {

      if (( selectedRows != null ) && ( selectedRows.length > 0 ))
      {

         TableModel tm = getModel();
         int row;
         ListSelectionModel lsm = getSelectionModel();

         for ( int i = 0; i < selectedRows.length; ++i )
         {

            row = selectedRows[ i ];
            if ( tm instanceof GTableProxyModel )
            {

               // Rows the proxy no longer shows map to -1 and are skipped. The restored rows are
               // added to any existing selection.
               row = (( GTableProxyModel )tm ).indexModelToTable( selectedRows[ i ]);
            }

            if ( row != -1 )
            {

               lsm.addSelectionInterval( row, row );
            }
         }
      }
   }


   /**
    * This method saves the selection, as model rows, and clears it.
    */
   public void saveSelection()
   {

      // selectedRows stays null when nothing is selected, which makes restoreSelection a no-op.
      selectedRows = null;
      int count = getSelectedRowCount();

      if ( count > 0 )
      {

         TableModel tm = getModel();

         selectedRows = getSelectedRows();

         for ( int i = 0; i < count; ++i)
         {

            if ( tm instanceof GTableProxyModel )
            {

               selectedRows[ i ] = (( GTableProxyModel )tm ).indexTableToModel( selectedRows[ i ]);
            }
         }

         ListSelectionModel lsm = getSelectionModel();
         // The selection is cleared so restoreSelection can rebuild it from model rows.
         lsm.clearSelection();
      }
   }


   /**
    * The `setAutoResizeMode` method ignores the requested mode and always
    * turns auto resizing off.
    */
   public void setAutoResizeMode( int mode )
   {

      // The JTable constructor calls this too, so auto resizing is off from the start and any
      // later request keeps it off.
      super.setAutoResizeMode( AUTO_RESIZE_OFF );
   }


   /**
    * This implementation also adjusts the GTable's row height.
    *
    * @param font - A `Font` object to be used with the GTable object.
    */
   public void setFont( Font font )
   {

      super.setFont( font );

      FontMetrics fontMetrics = getFontMetrics( font );
      // Row height follows the font. For example, an ascent of 12 gives 18, the same as the
      // default from initializeLocalVars.
      setRowHeight( fontMetrics.getAscent() + 6 );
      repaint();
      // setFont can run from inside the JTable constructor, while tableHeader and viewport are
      // still null, hence these checks.
      if (( tableHeader != null ))
      {

         tableHeader.repaint();
      }
      if ( viewport != null )
      {

         viewport.setBackground( this.getBackground() );
      }
   }


   /**
    * Sets the number of visible rows and updates the preferred viewport height.
    */
   public void setVisibleRowCount( int visibleRowCount )
   {

      // Negative counts are ignored. Zero gives a zero-height viewport. For example, 5 rows at
      // height 18 and margin 1 give 95.
      if ( visibleRowCount >= 0 )
      {

         this.visibleRowCount = visibleRowCount;
         int height = ( getRowHeight() + getRowMargin()) * visibleRowCount;
         preferredViewportSize.height = height;
      }
   }


   /**
    * Sets each column's width to its preferred width; any extra table width
    * is given to the last column.
    */
   private void setWidthsFromPreferredWidths()
   {

      int columnCount = getColumnCount();

      int totalWidth = getWidth();

      int totalPreferred = getPreferredSize().width;
      // The table's preferred width is the sum of the columns' preferred widths from the UI
      // delegate. For example, with a 400-wide table and preferred widths 100, 150 and 80, delta
      // is 70 and the last column becomes 150. When delta is 0 or less, every column gets exactly
      // its preferred width.
      int delta = totalWidth - totalPreferred;
      int preferredWidth;

      for ( int index = 0; index < columnCount; index++ )
      {

         TableColumn aColumn = columnModel.getColumn( index );
         preferredWidth = aColumn.getPreferredWidth();
         if (( index == (columnCount - 1)) && ( delta > 0 ))
         {

            preferredWidth += delta;
         }

         aColumn.setWidth( preferredWidth );
      }
   }


   /**
    * The `sizeColumnsToFit` method overrides the default behaviour by always
    * using the columns' preferred widths; a resized column keeps its new
    * width as its preferred width.
    *
    * @param resizingColumn
    */
   public void sizeColumnsToFit( int resizingColumn )
   {

      Dimension viewSize = viewport.getSize();

      int vp = viewSize.width;
      int tw = getWidth();

      if ( resizingColumn == -1 )
      {

         setWidthsFromPreferredWidths();
      }
      else
      {

         TableColumn aColumn = columnModel.getColumn( resizingColumn );
         // Storing the dragged width as the preferred width means the next refit with -1 keeps the
         // user's size.
         aColumn.setPreferredWidth( aColumn.getWidth() );
      }
   }


   /**
    * This consumes the table model's change event to instigate
    * resorting when the underlying data model changes.
    *
    * @param e - The event to consume.
    * @see    GTableSortModel
    */
   public void tableChanged( TableModelEvent e )
   {

      super.tableChanged( e );

      // If all rows of the underlying model have changed, re-sort them.
      if (( e.getLastRow() == Integer.MAX_VALUE ) && ( getRowCount() != 0 ) && ( getModel() instanceof GTableSortModel ))
      {

         (( GTableSortModel ) getModel()).sortModel();
      }

      if ( tableHeader != null )
      {

         tableHeader.repaint();
      }
   }


   /**
    * The `updateUI` method installs a GTableUI as the UI delegate.
    *
    * @see javax.swing.JTable
    */
   public void updateUI()
   {

      setUI( GTableUI.createUI( this ));
   }


   /**
    * `autoscroll` is called by drag-and-drop gesturing mechanics when it hits
    * the auto scroll margin for the component.  The method determines
    * which direction the caller is moving and then scrolls the GTable's
    * viewport by one unit increment.
    */
   public void autoscroll( Point point )
   {

      if ( viewport == null )
      {

         return;
      }

      int offset = 0;
      Rectangle visibleRect = getVisibleRectangle();

      paintRect.setBounds( visibleRect );

      // dragImage must already be set by a drag. Its first image, the origin row's, sets the
      // thickness of the strip repainted along the edge being scrolled toward.
      Rectangle imageRect = dragImage.getImageRectangle( 0 );
      beforeScroll = viewport.getViewPosition();

      getAutoscrollInsets();
      // The insets are in table coordinates around the visible rectangle. For a visible y of 100
      // and height of 200 in a 1000-high table, top is 112 and the lower threshold is 1000 - 712 =
      // 288. Points above 112 scroll up and points below 288 scroll down.
      if ( point.y < autoscrollInsets.top )
      {

         // At any scroll limit the whole call returns, so a point near both the top and the left
         // edge does not scroll at all once the top is reached.
         if ( vBar.getValue() == vBar.getMinimum() )
         {

            return;
         }

         offset = getScrollableUnitIncrement( visibleRect, SwingConstants.VERTICAL, -1 );
         afterScroll.setLocation( beforeScroll.x, beforeScroll.y - offset );
         paintRect.setBounds( paintRect.x, paintRect.y, paintRect.width, offset + imageRect.height );
      }

      // The branches are not exclusive. A later matching branch overwrites afterScroll, which was
      // built from beforeScroll, so only one axis moves per call and a corner point scrolls
      // horizontally or downward in preference to upward.
      if ( point.x < autoscrollInsets.left )
      {

         if ( hBar.getValue() == hBar.getMinimum() )
         {

            return;
         }
         offset = getScrollableUnitIncrement( visibleRect, SwingConstants.HORIZONTAL, -1 );
         afterScroll.setLocation( beforeScroll.x - offset, beforeScroll.y );
         paintRect.setBounds( paintRect.x, paintRect.y, offset + imageRect.width, paintRect.height );
      }

      if ( point.y > ( getHeight() - autoscrollInsets.bottom ))
      {

         if (( vBar.getValue() + vBar.getVisibleAmount()) == vBar.getMaximum())
         {

            return;
         }

         offset = getScrollableUnitIncrement( visibleRect, SwingConstants.VERTICAL, 1 );
         afterScroll.setLocation( beforeScroll.x, beforeScroll.y + offset );
         paintRect.setBounds( paintRect.x, paintRect.height + beforeScroll.y - offset - imageRect.height, paintRect.width, offset + imageRect.height );
      }

      if ( point.x > ( getWidth() - autoscrollInsets.right ))
      {

         if (( hBar.getValue() + hBar.getVisibleAmount() ) == hBar.getMaximum() )
         {

            return;
         }
         offset = getScrollableUnitIncrement( visibleRect, SwingConstants.HORIZONTAL, 1 );
         afterScroll.setLocation( beforeScroll.x + offset, beforeScroll.y );
         paintRect.setBounds( paintRect.width + beforeScroll.x - offset - imageRect.width, paintRect.y, offset + imageRect.width, paintRect.height );
      }

      if ( !beforeScroll.equals( afterScroll ))
      {

         // The ghost images are drawn straight onto the viewport's graphics rather than painted by
         // the table, so they are erased before the view moves; otherwise their pixels would be
         // scrolled with the content.
         eraseDragImage();
         // Both bars are set, and the axis that did not move is set to its current value.
         hBar.setValue( afterScroll.x );
         vBar.setValue( afterScroll.y );
         paintImmediately( paintRect.getBounds());
      }
   }


   /**
    * The `getAutoscrollInsets()` method uses the size of GTable's visible
    * rectangle to determine autoscroll insets.
    */
   public Insets getAutoscrollInsets()
   {

      Rectangle tableRect = getVisibleRectangle();
      if ( tableRect != null )
      {

         autoscrollInsets.top = tableRect.y + AUTOSCROLL_MARGIN;
         autoscrollInsets.left = tableRect.x + AUTOSCROLL_MARGIN;
         autoscrollInsets.bottom = getHeight() - tableRect.y - tableRect.height + AUTOSCROLL_MARGIN;
         autoscrollInsets.right = getWidth() - tableRect.x - tableRect.width + AUTOSCROLL_MARGIN;
      }
      return autoscrollInsets;
   }


   /**
    * Returns GTable's visible rectangle, or null if there is no viewport.
    *
    * @see  Autoscroll#getAutoscrollInsets()
    */
   protected Rectangle getVisibleRectangle()
   {

      return ( viewport == null ) ? null : viewport.getViewRect();
   }


   //----ClipboardOwner----Event Handlers------------------------------------------

   /**
    * A no-op implementation of this interface method.
    */
   public void lostOwnership( Clipboard cb, Transferable tr )
   {
   }


   //----ComponentListener Event Handlers------------------------------------------

   /**
    * A no-op implementation of this interface method.
    *
    * @see ComponentListener#componentHidden
    */
   public void componentHidden( ComponentEvent e )
   {
   }


   /**
    * A no-op implementation of this interface method.
    *
    * @see ComponentListener#componentMoved
    */
   public void componentMoved( ComponentEvent e )
   {
   }


   /**
    * The `componentResized` method responds to the associated viewport
    * being resized.  If the new viewport width is wider than the table,
    * the table width is increased to match.
    *
    * @param e - A `ComponentEvent` object.
    * @see ComponentListener#componentResized
    */
    public void componentResized( ComponentEvent e )
    {

      if ( e.getID() == ComponentEvent.COMPONENT_RESIZED )
      {

         Dimension viewSize = viewport.getSize();
         int vp = viewSize.width;
         // getSize reuses tableSize, and allocates a new Dimension on the first call while it is
         // null.
         tableSize = getSize( tableSize);
         // The table is only ever widened here. For example, a 500-wide viewport and a 420-wide
         // table give 500. setSize reaches reshape, which hands the extra 80 to the last column.
         if ( tableSize.width < vp )
         {

            tableSize.width = vp;
            setSize( tableSize);
            tableHeader.repaint();
         }
      }
   }


   /**
    * A no-op implementation of this interface method.
    *
    * @see ComponentListener#componentShown
    */
   public void componentShown( ComponentEvent e )
   {
   }


  //----FocusListener Event Handlers--------------------------------------------

   /**
    * A no-op implementation of this interface method.
    *
    * @param e - A `FocusEvent` event.
    * @see   FocusListener#focusGained( FocusEvent e)
    */
   public void focusGained( FocusEvent e )
   {
   }


   /**
    * Handles focus lost by the text field editor: any current cell edit
    * is stopped.
    *
    * @param e - A `FocusEvent` event.
    * @see    FocusListener#focusLost( FocusEvent e)
    */
   public void focusLost( FocusEvent e )
   {

      // Table editors are taken to be DefaultCellEditors. When the text field editor loses focus,
      // the edit is committed.
      DefaultCellEditor ce = (DefaultCellEditor)getCellEditor();
      if ( ce != null )
      {

         ce.stopCellEditing();
      }
   }


   //----MouseListener Callbacks----////////////////////////////////////

   /**
    * The `mouseClicked` event callback is responsible for handling 'sort by
    * column' clicks on the header.
    */
   public void mouseClicked( MouseEvent e )
   {

      // The header's x coordinates match the table's, so the table finds the clicked column from
      // the header point.
      int viewColumn = columnAtPoint( e.getPoint());

      // A popup trigger on the header consumes the next click, so opening a header menu does not
      // also sort.
      if ( hidePopupMouseEvent == true )
      {

         hidePopupMouseEvent = false;
         return;
      }
      hidePopupMouseEvent = false;

      // While the header shows the resize cursor, the pointer is on a column border and the click
      // is not a sort. sortRenderer exists only when the model was a GTableSortModel at
      // construction.
      if (( e.getSource() instanceof JTableHeader ) && ( sortRenderer != null ) && ( tableHeader.getCursor() != Cursor.getPredefinedCursor( Cursor.E_RESIZE_CURSOR )))
      {

         // the model index of the column is needed to sort
         int sortColumn = convertColumnIndexToModel( viewColumn );
         // Only the first click of a multi-click sorts, so a double click toggles once.
         if (( e.getClickCount() == 1 ) && ( sortColumn != -1 ))
         {

            // The new sort column must be set first so that getSortOrder returns its updated
            // order.
            sortRenderer.setNewSortByColumn( sortColumn );
            int sortOrder = sortRenderer.getSortOrder( sortColumn );

            // The selection is saved as model rows before sorting and mapped back to the new table
            // rows afterwards.
            saveSelection();

            ( (GTableSortModel) getModel()).sortModel(sortColumn, sortOrder);
            restoreSelection();
            tableHeader.repaint();
         }
      }

   }


   /**
    * A no-op implementation of this interface method.
    *
    * @see MouseListener#mouseEntered( MouseEvent e)
    */
   public void mouseEntered( MouseEvent e )
   {
   }


   /**
    * A no-op implementation of this interface method.
    *
    * @see MouseListener#mouseExited( MouseEvent e)
    */
   public void mouseExited( MouseEvent e )
   {
   }


   /**
    * Determines whether the event is a popup trigger on the table header.
    *
    * @param   e - The mouse event to be assessed.
    * @return  `true` if the following mouse click should be ignored.
    */
   public boolean evaluatePopupMouseEvent( MouseEvent e )
   {

      return (( e.isPopupTrigger() == true ) && ( e.getSource() instanceof JTableHeader ));
   }


   /**
    * The `mousePressed` event callback stops a non-checkbox cell edit and
    * marks the pressed header column.
    */
   public void mousePressed( MouseEvent e )
   {

      // isPopupTrigger is platform dependent and fires on press on some systems and on release on
      // others. The release handler keeps a press result rather than overwriting it.
      hidePopupMouseEvent = evaluatePopupMouseEvent( e );

      // stop editing unless the editor is a check box
      DefaultCellEditor ce = (DefaultCellEditor)this.getCellEditor();
      if ( ce != null )
      {

         Component comp = ce.getComponent();
         // Check box edits are left running so the click can toggle the box.
         if ( !( comp instanceof JCheckBox ))
         {

            ce.stopCellEditing();
         }
      }

      // While a column is being resized, no header column is shown as pressed; the pressed column
      // is stored as a model index.
      if (( e.getSource() instanceof JTableHeader ) && ( sortRenderer != null ) && ( tableHeader.getResizingColumn() == null ))
      {

          int  viewColumn = tableHeader.columnAtPoint( e.getPoint());
          int  modelColumn = convertColumnIndexToModel( viewColumn);

          sortRenderer.setPressedColumn( modelColumn );
          tableHeader.repaint();
      }

   }


   /**
    * The `mouseReleased` event callback records a popup trigger and clears
    * the pressed header column.
    *
    * @see MouseListener#mouseReleased( MouseEvent e)
    */
   public void mouseReleased( MouseEvent e )
   {

      if ( hidePopupMouseEvent == false )
      {

         hidePopupMouseEvent = evaluatePopupMouseEvent( e );
      }

      if (( e.getSource() instanceof JTableHeader ) && ( sortRenderer != null ))
      {

         sortRenderer.setPressedColumn( -1 );
         tableHeader.repaint();
      }
   }


   //----Exception raising JVM call handler----//////////////////////////////////

   /**
    * The `classForName` method loads a class by name, converting a
    * `ClassNotFoundException` into a `NoClassDefFoundError`.
    *
    * @see java.lang.Class#forName( String className)
    */
   static Class classForName( String className )
   {

      try
      {

         return Class.forName( className );
      }
      catch ( ClassNotFoundException ex )
      {

         // The checked exception becomes an error, so static lookups need no try block.
         throw new NoClassDefFoundError( ex.getMessage() );
      }
   }


   //----CellEditor instantiation------------------------------------////////////

    /**
     * The `GTableCellEditor` class is the text field editor for GTable cells.
     * The editor component is surrounded by a black line border when the
     * editor is activated.
     */
   public static class GTableCellEditor extends DefaultCellEditor
   {
      private final GTable outerTable;
      private LineBorder blackBorder;

      //----GTableCellEditor Constructors-------------------------------------------

      /**
       * Creates the editor for the given text field.
       *
       * @param outerTable
       * @param textField
       */
      public GTableCellEditor( GTable outerTable, JTextField textField )
      {

         super( textField );
         this.outerTable = outerTable;
         blackBorder = new LineBorder( Color.black );
      }


      //----Overriden CellEditor Methods--------------------------------------------

      /**
       * Returns the standard editor component with a black line border.
       */
      public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
      {

         JTextField comp = (JTextField) super.getTableCellEditorComponent( table, value, isSelected, row, column );
         // The border is set every time the editor component is fetched.
         comp.setBorder( blackBorder );

         return comp;
      }

   }


   //----GTableUI Overrides------------------------------------------------------

   /**
    * The `GTableUI` class installs GTable's own focus and mouse handlers.
    *
    * @see javax.swing.plaf.basic.BasicTableUI
    */
   public static class GTableUI extends BasicTableUI
   {

     public static ComponentUI createUI( JComponent c )
     {

        // Each table gets its own delegate, because the handlers keep a reference to it.
        return new GTableUI();
     }


    protected FocusListener createFocusListener()
    {

        return new GFocusHandler( this );
    }


      /**
       * Creates the mouse handler, which stops editing on press and manages
       * selection and editing itself.
       */
    protected MouseInputListener createMouseInputListener()
    {

        return new GMouseInputHandler( this );
    }


      //----GTableUI.GFocusHandler Overrides----------------------------------------

      /**
       * The `GTableUI.GFocusHandler` class stops the current edit when focus
       * is lost to a component other than the editor.
       */
      public static class GFocusHandler extends BasicTableUI.FocusHandler
      {
         private final GTableUI ui;

         public GFocusHandler( GTableUI ui )
         {
             // FocusHandler is an inner class of BasicTableUI, so its enclosing delegate must be
             // supplied explicitly.
             ui.super();
             this.ui = ui;
         }

         //----Local FocusEvent Callbacks----------------------------------------------

         /**
          * Stops the current editing session unless focus went to the
          * editor component.
          *
          * @param e - A `FocusEvent` event.
          * @see    FocusListener#focusLost( FocusEvent e)
          */
         public void focusLost( FocusEvent e )
         {

            if ( ui.table.isEditing() )
            {

               DefaultCellEditor ce = ( DefaultCellEditor ) ui.table.getCellEditor();
               Component editorComponent = ce.getComponent();
               Component gainedFocus = e.getOppositeComponent();
               // Focus moving to another window gives a null opposite component and also ends the
               // edit; focus moving into the editor does not.
               if ( gainedFocus == null|| !gainedFocus.equals( editorComponent ))
               {

                  ce.stopCellEditing();
               }
            }
            super.focusLost( e );
         }
      }


      //----GTableUI.GMouseInputHandler Overrides-----------------------------------

      /**
       * The `GMouseInputHandler` class handles mouse selection and starts
       * editing on the release over an already selected cell, or immediately
       * for check box editors.
       */
      public static class GMouseInputHandler extends BasicTableUI.MouseInputHandler
      {

         private final GTableUI ui;
         private Component dispatchComponent;
         private boolean selectedOnPress;

         public GMouseInputHandler( GTableUI ui )
         {
             ui.super();
             this.ui = ui;
         }

         /**
          * The `adjustFocusAndSelection` method overrides the default processing
          * to accommodate selecting the cells contents without immediately going
          * into edit mode.
          */
         void adjustFocusAndSelection( MouseEvent e )
         {

            if ( shouldIgnore(e) )
            {

               return;
            }

            Point p = e.getPoint();

            int row = ui.table.rowAtPoint(p);
            int column = ui.table.columnAtPoint(p);

            // The autoscroller can generate drag events outside the table's range.
            if (( column == -1 ) || ( row == -1 ))
            {

               return;
            }
            else
            {

               // Force editing mode if appropriate
               boolean startEditing = false;
               boolean selected = ui.table.isRowSelected( row );
               boolean pressed = ( e.getID() == MouseEvent.MOUSE_PRESSED );

               DefaultCellEditor editor = (DefaultCellEditor)((GTable) ui.table).getCellEditor(row,column);
               Component comp = editor.getComponent();
               // Check box editors start editing on press, so one click toggles the box.
               if ( comp instanceof JCheckBox )
               {

                  startEditing = true;
               }
               else if (( !selected ) || ( e.isControlDown()))
               {

                  selectedOnPress = true;
               }
               else
               {

                  // A press on an already selected row only selects; editing begins on the
                  // release.
                  if ( !pressed )
                  {

                     startEditing = true;
                  }
               }

               if ( startEditing == true )
               {

                  if ( ui.table.editCellAt( row, column, e ) == true )
                  {

                     // The target must be found before reposting, so the same event reaches the
                     // editor's deepest component.
                     setDispatchComponent( e);
                     repostEvent( e);
                  }
               }

               if ( ui.table.isRequestFocusEnabled())
               {

                  ui.table.requestFocus();
               }

               // The editor decides whether the click also changes the selection.
               if (( editor == null ) || ( editor.shouldSelectCell( e) == true ))
               {

                  ui.table.changeSelection( row, column, e.isControlDown(), e.isShiftDown() );
               }
            }
            return;
         }


         //----mouse callback overrides------------------------------------------------

         /**
          * The `mouseDragged` method is a no-op to short-circuit the UI
          * superclass.
          */
         public void mouseDragged( MouseEvent e ){
         }

         /**
          * The `mousePressed` method stops any current edit and then adjusts
          * focus and selection of cells.
          */
         public void mousePressed( MouseEvent e )
         {

            DefaultCellEditor ce = (DefaultCellEditor)((GTable) ui.table).getCellEditor();
            if ( ce != null )
            {

               ce.stopCellEditing();
            }
            // The flag is reset on every press, so it reflects only this press.
            selectedOnPress = false;
            if ( e.isConsumed() == false )
            {

               adjustFocusAndSelection( e );
            }
         }

         /**
          * The `mouseReleased` method is responsible for adjusting focus and
          * selection of cells as a result of the "mouse released" event (if we
          * didn't do it on the mouse pressed event, that is).
          */
         public void mouseReleased( MouseEvent e )
         {

            // When the press already selected, the release does nothing more.
            if ( selectedOnPress )
            {

               if ( shouldIgnore(e))
               {

                  return;
               }
            }
            else
            {

               adjustFocusAndSelection( e);
            }
         }

         //----Helper methods----------------------------------------------------------

         private boolean repostEvent( MouseEvent e)
         {

            // Check for isEditing() in case another event has
            // caused the editor to be removed.
            if (( dispatchComponent != null ) && ui.table.isEditing() == true )
            {

               MouseEvent e2 = SwingUtilities.convertMouseEvent( ui.table, e, dispatchComponent );
               dispatchComponent.dispatchEvent( e2 );
               return true;
            }
            return false;
         }

         private void setDispatchComponent( MouseEvent e )
         {

            Component editorComponent = ui.table.getEditorComponent();
            Point p = e.getPoint();

            Point p2 = SwingUtilities.convertPoint( ui.table, p, editorComponent );
            dispatchComponent = SwingUtilities.getDeepestComponentAt( editorComponent, p2.x, p2.y);
         }

         private void setValueIsAdjusting( boolean flag )
         {

            ui.table.getSelectionModel().setValueIsAdjusting( flag );
            ui.table.getColumnModel().getSelectionModel().setValueIsAdjusting( flag );
         }

         private boolean shouldIgnore( MouseEvent e )
         {

            // Consumed events, buttons other than the left one and disabled tables are ignored.
            return e.isConsumed() || !SwingUtilities.isLeftMouseButton( e) || !ui.table.isEnabled();
         }
      }
   }


   //----Drag and Drop Implementation---------------------------------////////////

    /**
     * The `GTableDropTargetListener` class is created as a result of a request
     * to enable dropping onto a GTable instance.
     */
   public static class GTableDropTargetListener implements DropTargetListener
   {

      /**
       * The private datum wraps a reference to a target GTable.
       */
      private GTable targetTable;

      /**
       * The private datum wraps a reference to GTable's viewport.
       */
      private JViewport targetVewport;

      /**
       * The private datum wraps a reference to the drop target table's
       * data model.
       */
      private GTransferableTableModel targetModel = null;

      /**
       * The private datum wraps a reference to a drop target using a table
       * as its logical target.
       */
      private DropTarget dropTarget;

      /**
       * The private datum wraps a reference to a second drop target using a
       * table's viewport as its logical target.
       */
      private DropTarget dropTarget2;

      private Rectangle nodeRect = new Rectangle();

      private BufferedImage nodeImage = null;

      /**
       * The private datum wraps a reference to the point location reported
       * during the last drag-over event.
       */
      private Point lastLocation = null;

      /**
       * The private datum wraps a reference to the supported data flavor
       * found for the current drop.
       */
      private DataFlavor transferFlavor = null;

      /**
       * The private datum keeps track of the row temporarily selected in the
       * target table while dragging over it.
       */
      private int transientSelRow = -1;

      //----Constructors----//////////////////////////////////////////////////////

      /**
       * The class's only constructor.
       *
       * @param table - The target `GTable` instance.
       * @param vewport - The viewport of the GTable instance.
       */
      public GTableDropTargetListener( GTable table, JViewport vewport )
      {

         targetTable = table;
         targetVewport = vewport;
         TableModel tm = targetTable.getModel();
         if ( tm instanceof GTransferableTableModel )
         {

            targetModel = (GTransferableTableModel) tm;
         }

         dropTarget = new DropTarget( targetTable, this );
         // A second drop target on the viewport also catches drags over the viewport area outside
         // the table's rows.
         dropTarget2 = new DropTarget( targetVewport, this );
      }


      //----Local Support Methods---------------------------------------------------

      /**
       * This is the local drag gate-keeper.
       *
       * @param   eDropTargetDrag object that summarizes the drag gesture
       *          and positional information.
       * @return true if GTable will accept this drag action.
       */
      private boolean isDragAllowed( DropTargetDragEvent eDropTargetDrag )
      {

         Point p = eDropTargetDrag.getLocation();
         int row = targetTable.rowAtPoint( p);

         // Prevent dropping onto selected rows
         //
         if (( row != transientSelRow ) && ( targetTable.isRowSelected( row )))
         {
            return false;
         }

         // The model must accept a drop at this row, for a copy or move action
         //
         if (( targetModel != null ) && ( targetModel.acceptsDrop( row)))
         {

            // The drop action is a bit mask and must include copy or move. A link-only action, for
            // instance, is rejected.
            if (( eDropTargetDrag.getDropAction() & ( DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE )) == 0 )
            {

               return false;
            }
         }
         else
         {

            return false;
         }

         return true;
      }


      /**
       * This is the local drop gate-keeper.
       *
       * @param   eDropTargetDrop object that summarizes the drop gesture
       *          and positional information.
       * @return  true if GTable will accept this drop.
       */
      private boolean isDropAllowed( DropTargetDropEvent eDropTargetDrop )
      {

         Point p = eDropTargetDrop.getLocation();
         int row = targetTable.rowAtPoint( p);

         // Prevent dropping onto selected rows
         //
         if (( row != transientSelRow ) && ( targetTable.isRowSelected( row )))
         {
            return false;
         }

         // The model must accept a drop at this row, for a copy or move action
         //
         if (( targetModel != null ) && ( targetModel.acceptsDrop( row)))
         {

            if (( eDropTargetDrop.getDropAction() & ( DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE )) == 0 )
            {

               return false;
            }
         }
         else
         {

            return false;
         }

         // Prevent storage of incompatible data flavors
         //
         DataFlavor[] flavors = eDropTargetDrop.getCurrentDataFlavors();
         // Besides deciding, this call records transferFlavor, which drop() then reads, so
         // isDropAllowed must run before getTransferFlavor.
         if ( !isSupportedFlavor( flavors ))
         {

            return false;
         }

         return true;
      }


      /**
       * Returns true if the given flavor set contains at least one of those
       * supported by this drop target listener, false otherwise.
       *
       * @param flavors The flavor set to check
       * @return Whether one of the given flavors is supported by this drop target.
       */
      private boolean isSupportedFlavor( DataFlavor[] flavors )
      {

         transferFlavor = null;
         // The offered flavors are tried in their given order, and the first one matching any
         // GTransferable flavor wins. An empty array leaves transferFlavor null and returns false.
         for ( int i = 0; i < flavors.length && transferFlavor == null; i++ )
         {

            for ( int j = 0; j < GTransferable.flavors.length; j++ )
            {

               if ( flavors[i].equals( GTransferable.flavors[j] ))
               {

                  transferFlavor = flavors[i];
                  break;
               }
            }
         }

         return transferFlavor != null;
      }


      /**
       * Provides a getter for the transfer flavor found for the current drop.
       *
       * @return The data flavor currently carried.
       */
      private DataFlavor getTransferFlavor()
      {

         return transferFlavor;
      }


      //----DropTargetListener Implementation---------------------------------------

      /**
       * Called when the drag operation initially enters a drop site that is
       * associated with the GTable's target table.
       *
       * @param eDropTargetDrag is an object summarizing a drag operation.
       */
      public void dragEnter( DropTargetDragEvent eDropTargetDrag )
      {

         // The drag image is taken from the shared clipboard contents
         GTransferable gt = (GTransferable)GClipboard.sharedInstance().getContents( targetTable );
         // A GTable drag source puts a GTransferable on the shared clipboard before startDrag;
         // without one (e.g. a drag from elsewhere) there is no drag image.
         GTable.dragImage = ( gt == null ) ? null : gt.getDragImage();

         if ( isDragAllowed( eDropTargetDrag ) == false )
         {

            eDropTargetDrag.rejectDrag();
         }
         else
         {

            eDropTargetDrag.acceptDrag( eDropTargetDrag.getDropAction() );
         }

         // Provide immediate response to the user
         Point p = eDropTargetDrag.getLocation();
         int row = targetTable.rowAtPoint( p);
         // The hovered row is selected as feedback. It is remembered so it can be removed later
         // and so the gatekeepers do not treat it as a user selection.
         if (( row != -1 ) && ( !targetTable.isRowSelected( row )))
         {

            targetTable.addRowSelectionInterval( row, row);
            transientSelRow = row;
         }
      }


      /**
       * Called while the drag operation is over the drop site.
       *
       * @param eDropTargetDrag object that summarizes the drag operation
       * @see java.awt.dnd.DropTargetDragEvent
       */
      public void dragOver( DropTargetDragEvent eDropTargetDrag )
      {

         Point p = eDropTargetDrag.getLocation();
         // If the location has not changed, only re-evaluate the drag and
         // skip repainting.
         //
         if ( p.equals( lastLocation ))
         {

            if ( isDragAllowed( eDropTargetDrag) == false )
            {

               eDropTargetDrag.rejectDrag();
            }
            else
            {

               eDropTargetDrag.acceptDrag( eDropTargetDrag.getDropAction() );
            }
            return;
         }
         else
         {

            lastLocation = p;
         }

         if ( dragImage != null )
         {

            // The previous ghost is erased before the transient row selection changes and the
            // ghost is redrawn at the new position.
            targetTable.eraseDragImage();
         }

         // Provide immediate response to the user
         {
            int row = targetTable.rowAtPoint(p);

            // Only change the transient selection when the row changes
            if ( row != transientSelRow )
            {

               if ( transientSelRow != -1 )
               {

                  targetTable.removeRowSelectionInterval(transientSelRow, transientSelRow);
               }

               if ( row != -1 )
               {

                  // A row the user had already selected is not taken over. transientSelRow becomes
                  // -1 so that leaving the row does not deselect it.
                  if ( targetTable.isRowSelected( row ))
                  {

                     transientSelRow = -1;
                  }
                  else
                  {

                     targetTable.addRowSelectionInterval( row, row);
                     transientSelRow = row;
                  }
               }
            }
         }

         if ( dragImage != null )
         {

            BufferedImage ghostImage = null;
            Point imageOffset = null;
            Rectangle imageRect = null;
            Graphics2D g2 = ( Graphics2D )targetVewport.getGraphics();
            Point viewOffset = ( Point )targetVewport.getViewPosition();

            for ( int i = 0; i < dragImage.getImageCount(); ++i )
            {
               ghostImage = dragImage.getImage( i );
               imageOffset = dragImage.getImageOffset( i );
               imageRect = dragImage.getImageRectangle( i );
               // The location is turned into viewport coordinates by subtracting the view
               // position, then shifted so the grab point sits under the cursor. For example, p
               // (50,300), view position (0,200) and offset (10,5) give a top-left of (40,95).
               imageRect.setRect( p.x - viewOffset.x - imageOffset.x, p.y - viewOffset.y - imageOffset.y, ghostImage.getWidth(), ghostImage.getHeight() );
               // Each ghost is drawn at half opacity over whatever is already on the viewport.
               g2.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 0.5f ));

               // paint the half-transparent drag image at the drag location
               AffineTransform rotate = AffineTransform.getTranslateInstance( imageRect.getX(), imageRect.getY());
               g2.drawImage( ghostImage, rotate, null );
            }
            // This graphics object was obtained from the viewport, so it is disposed here once all
            // images are drawn.
            g2.dispose();

         }

         // This is evaluated after the transient selection is updated. The hovered row is selected
         // by this listener itself and is exempted by the transientSelRow test in isDragAllowed.
         if ( isDragAllowed( eDropTargetDrag ) == false )
         {

            eDropTargetDrag.rejectDrag();
         }
         else
         {

            eDropTargetDrag.acceptDrag( eDropTargetDrag.getDropAction() );
         }
      }


      /**
       * Called if the user has modified the current drop gesture.
       *
       * @param eDropTargetDrag The DropTargetDragEvent
       * @see java.awt.dnd.DropTargetDragEvent
       */
      public void dropActionChanged( DropTargetDragEvent eDropTargetDrag )
      {

         if ( isDragAllowed( eDropTargetDrag ) == false )
         {

            eDropTargetDrag.rejectDrag();
         }
         else
         {

            eDropTargetDrag.acceptDrag( eDropTargetDrag.getDropAction() );
         }
      }


      /**
       * The drag operation has departed the DropSite without dropping.
       *
       * @param eDropTarget The DropTargetEvent
       */
      public void dragExit( DropTargetEvent eDropTarget )
      {

         if ( dragImage != null )
         {

            targetTable.eraseDragImage();
         }
         if ( transientSelRow != -1 )
         {

             targetTable.removeRowSelectionInterval( transientSelRow, transientSelRow );
             transientSelRow = -1;
         }
      }


      /**
       * Accepts an allowed drop and passes the transferred data to the
       * target table model.
       *
       * @param eDropTargetDrop A `DropTargetDropEvent`.
       * @see java.awt.dnd.DropTargetDropEvent
       * @see GTransferableTableModel
       */
      public void drop( DropTargetDropEvent eDropTargetDrop )
      {

         if ( isDropAllowed( eDropTargetDrop) == false)
         {

            eDropTargetDrop.rejectDrop();
            return;
         }

         // Remove the transient selection
         if ( transientSelRow != -1 )
         {

            // The transient row is deselected before the model changes, so it does not stay
            // selected over the dropped data.
            targetTable.removeRowSelectionInterval( transientSelRow, transientSelRow );
            transientSelRow = -1;
         }

         try
         {

            // Accept the action, retrieve content, and set the data into the
            // target model.
            int action = eDropTargetDrop.getDropAction();
            // The drop is accepted before the transfer data is read, as drag-and-drop requires.
            eDropTargetDrop.acceptDrop( action );
            Transferable t = eDropTargetDrop.getTransferable();
            DataFlavor transferFlavor = getTransferFlavor();
            Object data = t.getTransferData( transferFlavor);

            targetModel.updateModelFromTransferable(  data, transferFlavor, action);

            eDropTargetDrop.dropComplete( true );
         }
         catch (Exception e)
         {

            e.printStackTrace();
            eDropTargetDrop.dropComplete( false );
         }
         finally
         {

            // The finally block always runs. It erases the ghost and empties the shared clipboard,
            // so a later dragEnter cannot pick up this drag's image.
            if ( dragImage != null )
            {

               targetTable.eraseDragImage();
            }
            // clear the shared clipboard
            GClipboard.sharedInstance().setContents( null, targetTable );
         }
      }
   }


    /**
     * The `GTableDragSourceListener` class is created as a result of a request
     * to enable dragging for a GTable instance.
     */
   public static class GTableDragSourceListener implements DragGestureListener, DragSourceListener
   {

      /**
       * The private static datum wraps a reference to a table's default
       * foreground color for selected content.
       */
      private static Color fgSelColor = UIManager.getColor( "Table.selectionForeground" );

      /**
       * The private static datum wraps a reference to a table's default
       * background color for selected content.
       */
      private static Color bgSelColor = UIManager.getColor( "Table.selectionBackground" );

      /**
       * The private static datum wraps a reusable point used to find the
       * first and last visible rows.
       */
      private static Point point = new Point();

      /**
       * The private datum wraps the reference to GTable's source table.
       */
      private GTable sourceTable;

      /**
       * The private datum wraps a reference to the drag gesture recognizer
       * for the source table.
       */
      private DragGestureRecognizer recognizer;


      //----Constructors----//////////////////////////////////////////////////////

      /**
       * Constructor for a `GTableDragSourceListener` object, which registers
       * a drag gesture recognizer for the table with the given actions.
       */
      public GTableDragSourceListener( GTable table, int actions )
      {

         sourceTable = table;
         GDragSource source = new GDragSource();
         recognizer = source.createDefaultDragGestureRecognizer( sourceTable, actions, this );

      }

      //----DragGestureListener Implementation--------------------------------------

      /**
       * Builds a drag image from the visible selected rows, puts the model
       * on the shared clipboard and starts the drag.
       *
       * @param eDragGesture A `DragGestureEvent`.
       * @see java.awt.dnd.DragGestureEvent
       */
      public void dragGestureRecognized( DragGestureEvent eDragGesture )
      {

         int count = sourceTable.getSelectedRowCount();
         // With no selection no drag is started.
         if ( count <= 0 )
         {

            return;
         }
         sourceRows = sourceTable.getSelectedRows();
         Rectangle tableRect = sourceTable.getVisibleRectangle();

         point.setLocation( tableRect.x, tableRect.y );
         int firstVisibleRow = sourceTable.rowAtPoint( point );
         point.setLocation( tableRect.x, ( tableRect.y + tableRect.height - 1 ));
         // The bottom edge point is one pixel inside the visible rectangle. rowAtPoint gives -1
         // there when the rows end above the visible bottom.
         int lastVisibleRow = sourceTable.rowAtPoint( point );

         // All rows are visible
         if ( lastVisibleRow == -1 )
         {

            lastVisibleRow = sourceTable.getRowCount() - 1;
         }

         Point originPoint = eDragGesture.getDragOrigin();
         int originRow = sourceTable.rowAtPoint( originPoint );

         {
            // The model must implement both GTransferableTableModel and GTransferable for the
            // casts here and below.
            GTransferableTableModel tm = (GTransferableTableModel)sourceTable.getModel();

            // The model names columns by model index; these convert them to view indices for the
            // renderer and cell lookups.
            int imageColumn = sourceTable.convertColumnIndexToView( tm.getDragImageColumn());
            int textColumn = sourceTable.convertColumnIndexToView( tm.getDragTextColumn());
            TableCellRenderer renderer = sourceTable.getColumnModel().getColumn( imageColumn ).getCellRenderer();
            sourceTable.dragImage = new GDragImage();

            Rectangle itemRect;
            JLabel label;

            int dx = 0;
            // the origin row is painted first, then the other selected rows
            for ( int i = -1; i < sourceRows.length; ++i )
            {

               // Skip the origin row's second occurrence and rows outside the visible range
               int row = ( i >= 0 ) ? sourceRows[i] : originRow;
               if (( i >= 0 && sourceRows[i] == originRow ) || row < firstVisibleRow || row > lastVisibleRow )
               {

                  continue;
               }

               itemRect = sourceTable.getCellRect( row, imageColumn, false );
               // The image column's renderer must return a JLabel, which is painted off screen
               // into the ghost image.
               label = ( JLabel )renderer.getTableCellRendererComponent( sourceTable,
                  sourceTable.getValueAt( row, imageColumn ), true, false, row, imageColumn );
               if ( textColumn != imageColumn )
               {

                  label.setText( sourceTable.getValueAt( row, textColumn ).toString());
               }
               // The label is as wide as its content and as high as the cell.
               label.setSize( label.getPreferredSize().width, ( int )itemRect.getHeight() );

               BufferedImage ghostImage = new BufferedImage( label.getWidth(), label.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE );
               Graphics2D g2 = ghostImage.createGraphics();
               label.paint( g2 );
               g2.dispose();

               Point imageOffset;

               if ( row == originRow )
               {

                  // dx is the grab point inside the origin label. A grab beyond the label's width,
                  // or left of it, puts the cursor 3 pixels inside its right end instead.
                  dx = originPoint.x - itemRect.x;
                  if ( dx < 0 || dx >= label.getWidth())
                  {

                     dx = label.getWidth() - 3;
                  }
               }
               // dx is set only for the origin row and then reused, so all ghosts line up
               // horizontally. Each vertical offset keeps the row's distance from the grab point.
               // For example, with a grab at y 80 in a row at y 72 the offset is 8, and a row at y
               // 108 gets -28 and is drawn 28 pixels below the cursor.
               imageOffset = new Point( dx, originPoint.y - itemRect.y );
               dragImage.addImage( ghostImage, imageOffset );
            }

            GTransferable gt = (GTransferable)sourceTable.getModel();
            gt.setDragImage( dragImage);
            // The clipboard is filled before startDrag so that dragEnter, even on this same table,
            // finds the drag image.
            GClipboard.sharedInstance().setContents( gt, sourceTable );
            eDragGesture.startDrag( null, gt, this );
         }
      }


      //----DragSourceListener Implementation---------------------------------------

      /**
       * A no-op implementation of this interface method.
       *
       * @param eDragSourceDrag A `DragSourceDragEvent`.
       */
      public void dragEnter( DragSourceDragEvent eDragSourceDrag )
      {
      }


       /**
        * A no-op implementation of this interface method.
        *
        * @param eDragSourceDrag A `DragSourceDragEvent`.
        */
       public void dragOver( DragSourceDragEvent eDragSourceDrag )
      {
      }


      /**
       * A no-op implementation of this interface method.
       *
       * @param eDragSourceDrag A `DragSourceDragEvent`.
       */
      public void dropActionChanged( DragSourceDragEvent eDragSourceDrag )
      {
      }


      /**
       * A no-op implementation of this interface method.
       *
       * @param eDragSource A `DragSourceEvent`.
       */
      public void dragExit( DragSourceEvent eDragSource )
      {
      }


      /**
       * A no-op implementation of this interface method.
       *
       * @param eDragSourceDrop The DragSourceDropEvent
       */
      public void dragDropEnd( DragSourceDropEvent eDragSourceDrop )
      {
      }
   }


   //----Tool Tip Implementation-------------------------------------////////////

    /**
     * The `GTableToolTipUI` class paints and sizes tool tips for table cells
     * and header cells from the layout computed by GTable.
     */
   static class GTableToolTipUI extends MetalToolTipUI
   {
   	
       //----GTableToolTipUI Static Datum--------------------------------------------

       /**
        * The static datum wraps the shared instance of this class.
        */
       static GTableToolTipUI sharedInstance = new GTableToolTipUI();

       /**
        * The static datum updated and returned by `getPreferredSize( JComponent c)`.
        */
       static Dimension preferredSize = new Dimension( 0, 0 );


       //----Class Initializer Methods-----------------------------------------------

       public GTableToolTipUI(){
       }

       /**
        * Returns the shared UI instance.
        *
        * @param   c - A JComponent object whose UI is to be created.
        * @return  A ComponentUI instance.
        */
       public static ComponentUI createUI( JComponent c )
       {

           // All tool tips share this one instance, which is possible because the layout it reads
           // lives in GTable's statics rather than in the UI.
           return sharedInstance;
       }


       //----Local UI Configuration and Interrogation Methods------------------------

       /**
        * Uninstalls the UI and detaches the tool tip from its component.
        */
       public void uninstallUI( JComponent c )
       {

           super.uninstallUI( c );
           (( JToolTip )c ).setComponent( null );
       }


       //----Local Geometry Methods--------------------------------------------------

       /**
        * Paints the tool tip text for either a table cell or a header cell,
        * positioned like the text inside the cell.
        */
       public void paint( Graphics g, JComponent c )
       {

           int i;
           GTableToolTip toolTip = ( GTableToolTip )c;
           JComponent component = toolTip.getComponent();
           Font font = component.getFont();
           FontMetrics fontMetrics = component.getFontMetrics( font );
           Dimension size = toolTip.getSize();

           g.setColor( toolTip.getBackground());
           g.fillRect( 0, 0, size.width, size.height );
           g.setColor( toolTip.getForeground());
           g.setFont( font );

           if ( component instanceof GTable )
           {

              // For a table the painted lines come from toolTipLines. The header branch paints
              // toolTipText as a single line.
              for( i = 0; i < toolTipLines.length; i++ )
              {

                 // Baselines follow the cell's own text position. With the text 2 pixels below the
                 // cell top, an ascent of 12 and a height of 15, the lines are drawn at 15, 31 and
                 // 47. Since the tool tip sits 1 pixel left of and above the text position, x at
                 // left inset + 1 lands on the cell text.
                 g.drawString( toolTipLines[ i ], viewInsets.left + 1 /*padding*/, (textRect.y - cellRect.y) + (fontMetrics.getAscent() + (fontMetrics.getHeight() + 1) * i + /*padding*/1));
              }
           }
           else if ( component instanceof GToolTipHeader )
           {

              g.drawString( toolTipText, viewInsets.left + 1 /*padding*/, (textRect.y - cellRect.y) + (fontMetrics.getAscent() + /*padding*/1 ));
           }

       }


       /**
        * Computes the tool tip size from the tool tip lines (for table cells)
        * or the tool tip text (for header cells).
        */
       public Dimension getPreferredSize( JComponent c )
       {

           int i, width;
           GTableToolTip toolTip = ( GTableToolTip )c;
           // The Dimension is shared and rewritten on every call, and it reflects the layout from
           // the latest getToolTipText call.
           preferredSize.width = preferredSize.height = 0;
           JComponent component = toolTip.getComponent();
           Font font = component.getFont();
           FontMetrics fontMetrics = component.getFontMetrics( font );

           if (( component instanceof GTable ) && ( toolTipLines != null ))
           {

              // A single line is one row tall plus 2, so 18 gives 20, covering the cell border on
              // both sides. Several lines need (height + 1) per line plus the text offset plus 2.
              // For example, three lines of height 15 with offset 2 give 48 + 2 + 2 = 52.
              preferredSize.height = (toolTipLines.length == 1) ?
                 ((GTable)component).getRowHeight() + 2/*padding*/ :
                 (fontMetrics.getHeight() + 1) * toolTipLines.length + (textRect.y - cellRect.y) + /*padding*/2;
              preferredSize.width = 0;
              for ( i = 0; i < toolTipLines.length; i++ )
              {

                 width = fontMetrics.stringWidth( toolTipLines[ i ]);
                 if ( preferredSize.width < width )
                 {

                    preferredSize.width = width;
                 }
              }
               // The width is the widest line plus the renderer's insets plus 2.
               preferredSize.width += viewInsets.left + viewInsets.right + /*padding*/2;
           }
           else if ( component instanceof GToolTipHeader )
           {
              preferredSize.height = (( GToolTipHeader )component ).getHeaderRect( 0 ).height + 1 /*padding*/;
              // A header tool tip is one header cell tall plus 1, and the text width plus insets
              // plus 3 wide.
              preferredSize.width =  fontMetrics.stringWidth( toolTipText ) + viewInsets.left + viewInsets.right + /*padding*/3;
           }

           return preferredSize;
       }

   }


   static class GTableToolTip extends JToolTip
   {
       //----GTableToolTip Variables and Constants----//////////////////////////////

       /**
       * The private static datum wraps the string "ToolTipUI".
       */
       private static final String uiClassID = "ToolTipUI";

       //----GTableToolTip Constructors----//////////////////////////////////////////

       /**
       * The class's default constructor.
       */
       public GTableToolTip()
       {
           updateUI();
       }

       //----JComponent Implementation-----------------------------------------------

       /**
       * Installs the shared `GTableToolTipUI`.
       * @see    JComponent#updateUI()
       */
       public void updateUI()
       {

           // The shared GTableToolTipUI is installed instead of the look and feel's tool tip UI.
           setUI( GTableToolTipUI.createUI( this ));
       }
   }


   //----Header Handler---------------------------------////////////////
   
    /**
     * The `GToolTipHeader` class provides special tool tip handling for a
     * table column header, the same as that used for table cells.
     */
   static class GToolTipHeader extends JTableHeader {
      private final GTable outerTable;

      /**
       * Constructs a `GToolTipHeader` object.
       *
       * @param outerTable The table the header belongs to.
       * @param tcm The column model to be used.
       */
      public GToolTipHeader( GTable outerTable, TableColumnModel tcm )
      {

         super( tcm );
         this.outerTable = outerTable;
      }


      /**
       * Creates the tool tip used by this header.
       *
       * @see javax.swing.table.JTableHeader
       */
      public JToolTip createToolTip()
      {

         GTableToolTip toolTip = new GTableToolTip();
         toolTip.setComponent( this );
         return toolTip;
      }


      /**
       * The `getToolTipLocation()` method is responsible for returning the
       * tool tip location.
       */
      public Point getToolTipLocation( MouseEvent e )
      {

         return toolTipLocation;
      }


      /**
       * Returns the header text as tool tip if it is clipped in its header
       * cell, otherwise null.
       *
       * @param    e is the event that invoked the method.
       * @return   A String object containing the tool tip text.
       */
      public String getToolTipText( MouseEvent e )
      {

         /*
          reset tool tip values
          */
         toolTipText = null;
         toolTipLines = null;
         toolTipLocation = null;
         int columnIdx = columnAtPoint( e.getPoint());
         if ( columnIdx == -1 )
         {

            return toolTipText;
         }

         TableColumn column = getTable().getColumnModel().getColumn( columnIdx );
         String fullText = column.getHeaderValue().toString();
         // Row -1 asks calculateCellLayout for the header cell's layout.
         String clippedText = outerTable.calculateCellLayout( -1 /* row*/, columnIdx, fullText );

         if ( clippedText != null && !clippedText.equals( fullText ))
         {

            toolTipLocation = cellRect.getLocation();
            toolTipLocation.x += (textRect.x - viewRect.x );
            // one pixel to the left and up covers the header cell border
            toolTipLocation = new Point( toolTipLocation.x - /*padding*/1, toolTipLocation.y - /*padding*/1 );
            toolTipText = fullText;
            // The tool tip UI sizes table tool tips from toolTipLines, so the header text is
            // stored there as a single line as well.
            toolTipLines = new String[1];
            toolTipLines[ 0 ] = fullText;
         }
         return toolTipText;
      }


      /**
       * Moves this header from the standard tool tip manager to GTable's
       * tool tip manager.
       */
      protected void initializeLocalVars()
      {

         super.initializeLocalVars();
         ToolTipManager oldManager = ToolTipManager.sharedInstance();
         // JTableHeader's setup registers the header with Swing's shared tool tip manager. It is
         // moved here so only GTable's manager handles header tool tips.
         oldManager.unregisterComponent( this );
         toolTipManager.registerComponent( this );
      }


      /**
       * Set the column that is being resized.  `null` means no resizing is in
       * progress.  When resizing ends, the column's property change listeners
       * are notified with a "columnResized" event.
       *
       * @param  aColumn  The new resizing column.
       * @see    TableColumn
       */
      public void setResizingColumn( TableColumn aColumn )
      {
          // A resize is ending only when a column was being resized and the new value is null.
          // Each listener is called directly rather than through a property change support. Such
          // support drops events whose old and new values are equal and non-null, and here both
          // are 0.
          if ( resizingColumn != null && aColumn == null )
          {
            PropertyChangeListener[] listeners = resizingColumn.getPropertyChangeListeners();
            for ( int i = 0; i < listeners.length; i++ )
            {
               listeners[i].propertyChange(
                  new PropertyChangeEvent(
                     resizingColumn, "columnResized", new Integer(0), new Integer( 0)
                  )
               );
            }
          }
          super.setResizingColumn( aColumn );
      }
   }


   //----Drag and Drop Implementation---------------------------////////////////////////
   
    /**
    * The `GTransferableTableModel` interface is implemented by table models
    * that take part in GTable drag-and-drop.
    */
   public interface GTransferableTableModel extends GTransferable
   {


      //----Mandatory Flavor Specification------------------------------------------

      /**
       * The flavors supported by an instance of `GTransferableTableModel`.
       *
       * @see DataFlavor
       */
       static DataFlavor[] TRANSFER_FLAVORS = new DataFlavor[]
          { GTransferable.TABLE_FLAVOR };


      //----Interface Method Distillation-------------------------------------------

       /**
       * Returns true if a drop is accepted at the given row.
       */
      boolean acceptsDrop( int targetRow );


      /**
       * Returns the column used for painting an image during a drag-and-drop
       * gesture.
       *
       * @return The model index of the column to be used for an image display.
       */
      int getDragImageColumn();

      /**
       * Returns the column used for the text of the drag image during a
       * drag-and-drop gesture.
       *
       * @return The model index of the column to be used for text display.
       */
      int getDragTextColumn();

      /**
       * Updates the content of the table model with the given data
       * and flavor.
       *
       * @param data   The object being dropped into the table model.
       * @param flavor The data flavor being dropped into the table model.
       * @param action The drop action.
       */
      void updateModelFromTransferable
      (
         Object data
       , DataFlavor flavor
       , int action
      );
   }

}
