package COM.ralvarex.gwt.components;

import COM.ralvarex.gwt.framework.laf.LJGoodiesCustomLookAndFeel;

import com.jgoodies.plaf.plastic.PlasticButtonUI;

import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.text.NumberFormat;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.TableCellRenderer;

/**
 * A single renderer instance paints every header cell. Per-cell state such as the first and last
 * column flags is set for each cell here and read by the UI delegate while painting.
 */
class GSortHeaderRenderer extends JButton implements TableCellRenderer {
   /** constant for no order. */
   private static final int ORDER_NONE = 0;
   
   /** constant for ascending order. */
   private static final int ORDER_ASCENDING = 1;
   
   /** constant for descending order. */
   private static final int ORDER_DESCENDING = 2;
   
   /** margins for the button . */
   private static final Insets margin = new Insets(0, 1, 0, 1);
   
   /** icon for the ascending ordered column. */
   private static final Icon arrowUp = Util.getImageIcon(classForName("COM.ralvarex.gwt.components.GSortHeaderRenderer"),"i_cont_arrowup_16"); //$NON-NLS-1$
   
   /** icon for the descending ordered column. */
   private static final Icon arrowDown = Util.getImageIcon(classForName("COM.ralvarex.gwt.components.GSortHeaderRenderer"),"i_cont_arrowdwn_16"); //$NON-NLS-1$
   
   /** column, that the user has pressed. */
   int     pressedColumn    = -1;
   
   /** column, that was used for ordering. */
   int     sortColumn       = -1;
   
   /** ordering, one of <code>#ORDER_NONE</code>,
    * <code>#ORDER_ASCENDING</code> or <code>#ORDER_DESCENDING</code>. */
   int     sortOrder;
   
   /** flag, if the renderer is used to paint the first column. */
   boolean drawingFirstColumn;
   
   /** flag, if the renderer is used to paint the last column. */
   boolean drawingLastColumn;
   
   /**
    * Creates a sort header renderer with the specified look and no title.
    * See JButton for further details.
    */
   public GSortHeaderRenderer() {
     setMargin(margin);
     setBorderPainted(false);
   }
   
   /**
    * See JButton for further details.
    */
   public void updateUI() {
     // If the current environment is headless,
     // use BasicButtonUI instead of GSortHeaderRendererUI.
     if (GraphicsEnvironment.isHeadless()) {
       // When headless, the plain BasicButtonUI is used. Otherwise the shared Plastic-based
       // delegate below is used.
       setUI(BasicButtonUI.createUI(this));
     } else {
       setUI(GSortHeaderRendererUI.createUI(this));
     }
   }
   
   /**
    * Return the ascending or descending arrow icon, if the column is in the
    * respective order. Return null for unordered columns.
    *
    * @param column for which to return the icon
    * @return   the arrow icon
    */
   public Icon getIcon(int column) {
     Icon icon = null;
     if (getSortOrder(column) == ORDER_ASCENDING) {
       icon = arrowUp;
     } else if (getSortOrder(column) == ORDER_DESCENDING) {
       icon = arrowDown;
     }
     return icon;
   }
   
   /**
    * See JButton for further details.
    */
   public Component getTableCellRendererComponent(
     JTable table,
     Object value,
     boolean isSelected,
     boolean hasFocus,
     int row,
     int column) {
     // The delegate reads these flags to leave out the separator line at the left edge of the
     // first column and the right edge of the last column.
     drawingFirstColumn = column == 0;
     drawingLastColumn = table.getColumnCount() == column + 1;
     
     setText(value == null ? "" : value.toString());
     TableCellRenderer renderer = table.getColumnModel().getColumn(column).getCellRenderer();
     
     // Columns rendered with a NumberFormat get a right-aligned header. Check box columns get a
     // centered one, and everything else is left-aligned.
     if (renderer instanceof FormatValueRenderer && ((FormatValueRenderer)renderer).getFormatter() instanceof NumberFormat) {
       setHorizontalTextPosition(SwingConstants.RIGHT);
       setHorizontalAlignment(SwingConstants.RIGHT);
     }
     
     else if (renderer instanceof JCheckBox) {
       setHorizontalTextPosition(SwingConstants.LEFT);
       setHorizontalAlignment(SwingConstants.CENTER);
     }
     
     else {
       setHorizontalTextPosition(SwingConstants.LEFT);
       setHorizontalAlignment(SwingConstants.LEFT);
     }
     
     
     // An empty button doesn't show the pressed state. Thus we must
     // set the pressed state for not displaying a broken button.
     int modelColumn = table.convertColumnIndexToModel(column);
     boolean isPressed = (modelColumn == pressedColumn);
     getModel().setPressed(isPressed);
     getModel().setArmed(isPressed);
     
     setFont(table.getFont());
     
     switch (getSortOrder(modelColumn)) {
       case ORDER_NONE :
         // Only the unsorted case clears the pressed icon.
         setIcon(null);
         setPressedIcon(null);
         break;
       case ORDER_ASCENDING :
         setIcon(arrowUp);
         break;
       case ORDER_DESCENDING :
         setIcon(arrowDown);
         break;
     }
     return this;
   }
   
   public int getSortOrder(int column) {
     // Only one column is sorted at a time; every other column reports ORDER_NONE.
     return column == sortColumn ? sortOrder : ORDER_NONE;
   }
   
   /**
    * Number of the column, that the user has pressed. The <code>-1</code>
    * means, that no column has been pressed.
    *
    * @param column    number of the column,
    * that the user has pressed
    */
   public void setPressedColumn(int column) {
     pressedColumn = column;
   }
   
   public void setSortColumn(int column) {
     sortColumn = column;
   }
   
   public void setSortOrder(int order) {
     sortOrder = order;
   }
   
   /**
    * Adjust the ordering column and ordering. Switch over ascending and
    * descending order, if the new column is the same as the last column,
    * ascending order otherwise.
    *
    * @param column  number of the column, that sets the new order
    */
   public void setNewSortByColumn(int column) {
     
     // A negative column is ignored and the current sort stays as it is.
     if (column < 0)
       return;
     
     // Example: column 2 ascending, click 2 gives descending, click 2 again gives ascending, click
     // 3 gives column 3 ascending. A column at ORDER_NONE also moves to ascending.
     if (column != sortColumn)
       sortOrder = ORDER_ASCENDING;
     else
       sortOrder  = sortOrder == ORDER_ASCENDING ? ORDER_DESCENDING : ORDER_ASCENDING;
     sortColumn = column;
   }
   
   static Class classForName(final String className) {
     try {
       return Class.forName(className);
     } catch (ClassNotFoundException e) {
       throw new NoClassDefFoundError(e.getMessage());
     }
   }
   
   /**
    *
    * A UI delegate for this button. The exact UI class depends on the
    * current look.
    *
    */
   
   public static class GSortHeaderRendererUI extends PlasticButtonUI {
     
     /**
      * OFFSET for the vertical positioning of lines.
      */
     public static final int OFFSET = 2;
     
     /**
      * One delegate is shared by all header buttons, so it must keep no per-component state.
      * Everything it needs is read from the component being painted.
      */
     public static final GSortHeaderRendererUI headerUI = new GSortHeaderRendererUI();
     
     //  Implementation of the <code>ComponentUI</code> abstract class
     
     /**
      *
      * Static UI-factory method
      *
      * @param   c the component.
      * @return a UI-class instance for tableheader button.
      */
     public static ComponentUI createUI(JComponent c) {
       return headerUI;
     }
     
     /**
      *
      * Updates the button with filled background, light 3D effect
      * and column separators at the sides of the button.
      *
      * @param g the Graphics object to paint with
      * @param c the c to be rendered
      *
      * @see ComponentUI#update
      */
     public void update(Graphics g, JComponent c) {
       //paint button background
       Graphics2D g2 = (Graphics2D)g;
       
       GSortHeaderRenderer header = (GSortHeaderRenderer)c;
       g2.setColor(LJGoodiesCustomLookAndFeel.getTableCellGridColor());
       g2.fillRect(0, 0, c.getWidth(), c.getHeight());
       
       //paint button 3D effect
       Rectangle r = new Rectangle(0, 0, c.getWidth(), c.getHeight());
       LJGoodiesCustomLookAndFeel.addLight3DEffekt(g2, r, true);
       
       // Paint a table-column seperator
       // but don't paint the first and last column
       if (!header.drawingFirstColumn) {
         g2.setColor(UIManager.getColor("Separator.background"));
         // Left separator at x=0, drawn from y=OFFSET to height-2*OFFSET. Example: height 20 draws
         // from 2 to 16.
         g2.draw(new Line2D.Double(  0,
           OFFSET,
           0,
           c.getHeight() - OFFSET - OFFSET));
       }
       if (!header.drawingLastColumn) {
         // The right separator at x=width-1 fades from the grid color to the column separator
         // color over the full height.
         GradientPaint gp =
                   new GradientPaint(0, 0, LJGoodiesCustomLookAndFeel.getTableCellGridColor(),
                                     0, c.getHeight(), LJGoodiesCustomLookAndFeel.getTableColumnSeparatorColor());
         g2.setPaint(gp);
         g2.draw(new Line2D.Double(  c.getWidth() - 1,
           OFFSET,
           c.getWidth() - 1,
           c.getHeight() - OFFSET - OFFSET));
       }
       // The button content is painted last so the text and icon sit on top of the background and
       // lines.
       paint(g, c);
     }
   }
 }
