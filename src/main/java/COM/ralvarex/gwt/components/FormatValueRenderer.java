package COM.ralvarex.gwt.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.GtUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.Format;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This is a DefaultTableCellRenderer extension that uses the
 * specialized Formatter classes for formatting values
 * displayed to the user in the table cells.  Right aligns
 * numbers.  Adds margins.
 */
public class FormatValueRenderer extends DefaultTableCellRenderer {

   /**
    * Null is allowed (see the no-argument constructor); GtUtils receives it unchanged.
    */
   private Format formatter;

   private final static Insets margin = new Insets(0,3,0,3);

   /**
    * Number visualization: the largest value of the column, or -1 when no value bars are drawn.
    */
   private long maxValue = -1L;

   /** Width in pixels kept for the text at the right of the cell when value bars are drawn. */
   private int textOffset = 0;

   /** The numeric value of the cell being drawn, or Long.MIN_VALUE when it has none. */
   private long cellValue = Long.MIN_VALUE;

   /** Gap in pixels between a value bar and the text. */
   private final static int BAR_GAP = 4;

   public FormatValueRenderer() {
      this( null );
   }

   public FormatValueRenderer(Format formatter) {
      this.formatter = formatter;
      // Only GtUtils.NumberFormatter values are right-aligned; every other format keeps the
      // inherited alignment.
      if(formatter instanceof GtUtils.NumberFormatter) {
         // Right justify the value
         setHorizontalAlignment(SwingConstants.RIGHT);
  	  }
   }

   public Format getFormatter() {
      return formatter;
   }

   public String formatValue(Object value) {
      return GtUtils.formatValue(value, formatter);
   }

   public String formatValueForToolTip(Object value) {
      return GtUtils.formatValueForToolTip(value, formatter);
   }

   /**
    * @overrides javax.swing.table.DefaultTableCellRenderer#setValue
    */
   protected void setValue(Object value) {
      // Format the data
      setText(formatValue(value));
      cellValue = (value instanceof GtValue) ? toLong((GtValue) value) : Long.MIN_VALUE;
   }

   /**
    * Turns number visualization on or off. With a maximum of 0 or more, every cell draws a bar
    * whose length is its value's share of the maximum, in the part of the cell left of
    * textOffset pixels kept for the text. A negative maximum turns the bars off.
    *
    * @param maxValue the largest value of the column, or -1 for no bars
    * @param textOffset width in pixels kept for the text at the right
    */
   public void setMaxValue(long maxValue, int textOffset) {
      this.maxValue = maxValue;
      this.textOffset = textOffset;
   }

   /**
    * Returns the width in pixels the text needs in a cell of the given width: the text's width
    * plus the margins and the gap before it, at most the cell width.
    */
   public int getTextOffset(String text, int width) {
      FontMetrics fm = getFontMetrics(getFont());
      int offset = fm.stringWidth(text) + margin.left + margin.right + BAR_GAP;
      return Math.min(offset, width);
   }

   /**
    * Turns number visualization on for a column: finds the largest value of the column in the
    * rows and keeps room for its formatted text. Only the first value of each cell counts, and
    * values that are no numbers are skipped. With no numeric value at all the bars stay off.
    *
    * @param data the rows, each an attribute list holding the cells
    * @param width the column width in pixels
    * @param columnIndex position of the cell in each row, used when columnName is null
    * @param columnName name of the cell's attribute in each row, or null
    */
   public void calculateMaxValue(GtValueList data, int width, int columnIndex, String columnName) {
      long max = Long.MIN_VALUE;
      GtValue maxCell = null;
      for (int i = 0; data != null && i < data.size(); i++) {
         GtAttrList al = data.valueAt(i).getAttrListValue();
         if (al == null) {
            continue;
         }
         GtAttr a = null;
         if (columnName != null) {
            a = al.getAttr(columnName);
         } else if (columnIndex >= 0 && columnIndex < al.size()) {
            a = (GtAttr) al.elementAt(columnIndex);
         }
         GtValueList vl = (a == null) ? null : a.getValueList();
         if (vl != null && vl.size() > 0) {
            long number = toLong(vl.valueAt(0));
            if (number != Long.MIN_VALUE && number > max) {
               max = number;
               maxCell = vl.valueAt(0);
            }
         }
      }
      if (maxCell == null) {
         setMaxValue(-1L, 0);
      } else {
         setMaxValue(max, getTextOffset(formatValue(maxCell), width));
      }
   }

   /**
    * The value of a number cell as a long; Long.MIN_VALUE for a cell that holds no number.
    */
   private static long toLong(GtValue value) {
      try {
         switch (value.getType()) {
            case 1:
               return value.getIntValue();
            case 2:
               return value.getLongValue().longValue();
            case 11:
               return value.get_nulong_t_value().longValue();
            case 3:
               return (long) value.getFloatValue();
            case 4:
               return (long) value.getDoubleValue();
            default:
               return Long.MIN_VALUE;
         }
      } catch (RuntimeException e) {
         return Long.MIN_VALUE;
      }
   }

   /**
    * Draws the cell, then its value bar when number visualization is on.
    */
   protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (maxValue < 0 || cellValue == Long.MIN_VALUE || cellValue < 0) {
         return;
      }
      int room = getWidth() - textOffset - margin.left;
      if (room <= 0) {
         return;
      }
      // A maximum of 0 leaves only zero values, which get no bar.
      int length = (maxValue == 0) ? 0 : (int) Math.min(room, (room * (double) cellValue) / maxValue);
      if (length <= 0) {
         return;
      }
      int barHeight = Math.max(2, getHeight() / 3);
      Color old = g.getColor();
      Color bar = UIManager.getColor("ProgressBar.foreground");
      g.setColor(bar != null ? bar : getForeground());
      g.fillRect(margin.left, (getHeight() - barHeight) / 2, length, barHeight);
      g.setColor(old);
   }

   /**
    * Adds a bit of margin so it doesn't look like the text touches the cell border.
    */
   public Insets getInsets(Insets s) {
      // Every renderer returns this one shared Insets and ignores the argument, so callers must
      // not modify the result.
      return margin;
   }

   public static Color getBackground(JTable table, boolean isSelected, int row) {
      // The table passed in must be a GTable, or this cast throws ClassCastException.
      GTable gtable = (GTable) table;
      if (isSelected) {
         return table.getSelectionBackground();
      }
      else {
         Color c = table.getBackground();
         // Odd rows take the look-and-feel grid color, giving striped rows: row 0 is plain, row 1
         // is tinted.
         if(row%2 == 1) {
            return UIManager.getColor("Table.gridColor");
         }
         return c;
      }
   }

   /**
    * The background of a cell that also depends on whether the table is enabled: a disabled
    * table draws unselected and selected rows on the look-and-feel's inactive background.
    */
   public static Color getBackground(JTable table, boolean isSelected, boolean enabled,
                                     int row, int column) {
      if (!enabled) {
         Color c = UIManager.getColor("TextField.inactiveBackground");
         if (c != null) {
            return c;
         }
      }
      return getBackground(table, isSelected, row);
   }

   /**
    * @overrides javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent
    */
   public Component getTableCellRendererComponent(JTable table,
                                                  Object value,
                                                  boolean    isSelected,
                                                  boolean    hasFocus,
                                                  int row,
                                                  int column) {
      // This must run before super. DefaultTableCellRenderer.setBackground records the unselected
      // background that super then applies, so the stripe color survives.
      setBackground(getBackground(table, isSelected, row));
      return super.getTableCellRendererComponent(table, value,
                                                 isSelected, hasFocus, row, column);
   }
}
