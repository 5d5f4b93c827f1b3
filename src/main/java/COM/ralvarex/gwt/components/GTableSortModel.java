package COM.ralvarex.gwt.components;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.util.Sort;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * GTableSortModel is a table model that can sort itself.
 */
public class GTableSortModel extends GTableProxyModel implements Sort.Comparator {

   /** Indicates no particular column. */
   public static final int COLUMN_NONE = -1;

   /** Indicates no sort order. */
   public static final int ORDER_NONE = 0;

   /** Column index to sort by. */
   private int sortColumn = COLUMN_NONE;

   /** Sort order. */
   private int sortOrder = ORDER_NONE;

   /** Sort-selected flag. */
   private boolean sortSelected;
  /**
   * Creates a new GTableSortModel.
   */
   public GTableSortModel() {}

   /**
   * Creates a new GTableSortModel.
   */
   public GTableSortModel(TableModel model) {
      setModel(model);
   }

   /**
   * Returns the sort column.
   */
   public int getSortColumn() {
      return sortColumn;
   }

   /**
   * Returns the sort order.
   */
   public int getSortOrder() {
      return sortOrder;
   }
   
  /**
   * Returns the sort-selected flag.
   */
   public boolean isSortSelected() {
       return sortSelected;   
   }

  /**
   * Overrides this method to do something whenever the model changes.
   * This method can be overridden to listen to changes like addition
   * of new rows etc.
   *
   * @param evt
   */
   public void performModelAction(TableModelEvent evt) {
        
       // perform check for duplicate file entries in GFA display
       if(this.getModel() instanceof GFilterTableModel){
          // Indexes are remapped only when the check finds no repeat; the re-sort below runs
          // either way.
          boolean dupAttrValFlag= checkDuplicateFileEntry(evt);
          if(!dupAttrValFlag)
          mapIndexes();
       }
   
       sortModel();
       
       
   } 
   /**
     * Verify if there are any 'files'  whose 'file size' & 'file modification date'
     * are same.
     *
     */
    public boolean checkDuplicateFileEntry(TableModelEvent event) {
        boolean dupFlag=false;
        // The event source must be a TableGtAttrDisplay, since it is cast before it is tested.
        if((TableGtAttrDisplay)event.getSource()!=null){
            TableGtAttrDisplay tAttrDisp = (TableGtAttrDisplay)event.getSource();        
             if(tAttrDisp!=null&&tAttrDisp.getAttr()!=null){
              GtValueList  gtVList  = tAttrDisp.getAttr().getValueList();
              if(gtVList!=null&&(!gtVList.isEmpty())){
              int flr_size_index = tAttrDisp.findColumnByAttrName("flr size");
              int flr_dtm_index = tAttrDisp.findColumnByAttrName("flr date modified"); 
                 
              // The check runs only when the two lookups give different indexes, so it is skipped
              // when neither column is found.
              if(!(flr_size_index== flr_dtm_index)){
                  if(flr_size_index != -1  && flr_dtm_index != -1 ){
                      // Rows need not hold their attributes in column order, so each row's
                      // values are looked up by attribute name.
                      dupFlag = checkDuplicateFileEntry(gtVList, "flr size", "flr date modified");
                  }
              }
           }
        }
      }

        return dupFlag;
   }
    /**
     * Returns true when any row's size and date both equal those of an earlier row. Each row must hold
     * an attribute list; only the first value of each named attribute is used.
     */
    private boolean checkDuplicateFileEntry(GtValueList gtVList, String file_size_attr, String file_dt_modify_attr) {
        Set pairSet = new HashSet();
        GtAttrList gtAttrList;
        GtValue fileSize;
        GtValue dateValue;
        boolean dupFlag=false;
        for (ListIterator itrGtValue = gtVList.listIterator(); itrGtValue.hasNext();) {
            gtAttrList = ((GtValue)itrGtValue.next()).getAttrListValue();
             fileSize= gtAttrList.getSingleValueForAttr(file_size_attr);
             dateValue= gtAttrList.getSingleValueForAttr(file_dt_modify_attr);
             // Rows missing either value are skipped and not recorded, so they never count as
             // repeats.
             if(fileSize!=null&& dateValue!=null){
              // A repeat is reported only when the size and date pair repeats.
              if(!pairSet.add(Arrays.asList(new Object[] {fileSize, dateValue}))){
                 dupFlag = true;
              }
          }

        }
      return dupFlag;
  }

   /**
   * Sets the sort column.
   */
   public void setSortColumn(int sortColumn) {
      this.sortColumn = sortColumn;
   }

   /**
   * Sets the sort order.
   */
   public void setSortOrder(int sortOrder) {
      this.sortOrder = sortOrder;
   }

  /**
   * Sets the sort-selected flag.
   */
    public void setSortSelected(boolean sortSelected) {        
        this.sortSelected = sortSelected;
    }

   /**
   * Re-sorts the model.
   */
   public void sortModel() {
      sortModel(sortColumn, sortOrder);
   }

   /**
   * Sorts the model.
   *
   * @param column Sort column.
   * @param order Sort order.
   */
   public void sortModel(int column, int order) {
      sortColumn = column;
      sortOrder = order;

      // With no column or no order, the arguments are only stored: nothing is sorted and no event
      // is fired.
      if(sortColumn != COLUMN_NONE && sortOrder != ORDER_NONE) {
         // A stable sort keeps the prior relative order of rows that compare equal. An update
         // event is fired for every row afterwards.
         Sort.stableSort(rowIndexes, order, this);

         // Mark model as changed

         fireTableRowsUpdated(0, getRowCount() - 1);
      }
   }

   /**
   * Comparison rule.
   *
   * @param i1 First row index.
   * @param i2 Second row index.
   * @return -1 if i1 < i2; 0 if i1 = i2; 1 if i1 > i2.
   */
   public int compare(int i1, int i2) {
      // Get values

      TableModel tableModel = getModel();
      // Values come from the wrapped model, so i1 and i2 are its row indexes.
      Object obj1 = tableModel.getValueAt(i1, sortColumn);
      Object obj2 = tableModel.getValueAt(i2, sortColumn);

      // Handle null left or right value

      if(obj1 == null) {
         // Null sorts before any non-null value, and two nulls are equal.
         if(obj2 == null) return 0;
         return -1;
      }
      else if(obj2 == null)
         return 1;

      // Case #1: objects are Number objects

      Class objClass = getColumnClass(sortColumn);
      // The column class comes from this model, and only its direct superclass is tested. Integer
      // counts as numeric because its superclass is Number.
      Class superClass = objClass.getSuperclass();

      if((superClass == Number.class)||(superClass ==  BigInteger.class))
         return compareValues((Number)obj1, (Number)obj2);

      // Case #2: objects are String objects

      if(objClass == String.class)
         return compareValues((String)obj1, (String)obj2);

      // Case #3: objects are Date objects

      if(objClass == Date.class)
         return compareValues((Date)obj1, (Date)obj2);

      // Case #4: objects are Boolean objects

      if(objClass == Boolean.class)
         return compareValues((Boolean)obj1, (Boolean)obj2);

      // Case #5: objects are other than Number, String, Date, or Boolean

      return compareValues(obj1.toString(), obj2.toString());
   }

   /**
   * Comparison rule.
   *
   * @param obj1 Left value.
   * @param obj2 Right value.
   * @return -1 if obj1 < obj2; 0 if obj1 = obj2; 1 if obj1 > obj2.
   */
   public int compare(Object obj1, Object obj2) {
      // Numbers, strings, and dates must override this method
      return 0;
   }

   /**
   * Compares numbers.
   *
   * @param num1 Left value.
   * @param num2 Right value.
   * @return -1 if num1 < num2; 0 if num1 = num2; 1 if num1 > num2.
   */
   protected int compareValues(Number num1, Number num2) {
      // Comparison goes through double. For example, 2^53 and 2^53+1 both become
      // 9007199254740992.0 and compare equal, and NaN compares equal to everything.
      double d1 = num1.doubleValue();
      double d2 = num2.doubleValue();

      if(d1 < d2) return -1;
      if(d1 > d2) return 1;
      return 0;
   }

   /**
   * Compares strings. Note that this method is case insensitive.
   *
   * @param str1 Left value.
   * @param str2 Right value.
   * @return -1 if str1 < str2; 0 if str1 = str2; 1 if str1 > str2.
   */
   protected int compareValues(String str1, String str2) {
      // The result is clamped to -1, 0 or 1.
      int result = Util.compareStringsIgnoreCase(str1, str2);

      if(result < 0) return -1;
      if(result > 0) return 1;
      return 0;
   }

   /**
   * Compares dates.
   *
   * @param date1 Left value.
   * @param date2 Right value.
   * @return -1 if date1 < date2; 0 if date1 = date2; 1 if date1 > date2.
   */
   protected int compareValues(Date date1, Date date2) {
      long time1 = date1.getTime();
      long time2 = date2.getTime();

      if(time1 < time2) return -1;
      if(time1 > time2) return 1;
      return 0;
   }

   /**
   * Compares Boolean.
   *
   * @param bool1 Left value.
   * @param bool2 Right value.
   * @return 0 if bool1 == bool2; 1 if bool1 == true and bool2 = false; -1
   *         if bool1 == false and bool2 = true.
   */
   protected int compareValues(Boolean bool1, Boolean bool2) {
      // False sorts before true.
      if(bool1.booleanValue() == bool2.booleanValue())
         return 0;
      if(bool1.booleanValue())
         return 1;
      return -1;
   }
}
