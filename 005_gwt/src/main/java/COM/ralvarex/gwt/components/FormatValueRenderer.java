package COM.ralvarex.gwt.components;

import COM.ralvarex.gwt.gtpanel.GtUtils;

import java.awt.Color;
import java.awt.Component;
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
