/*
 * Shows a generated page-layout report one page at a time inside a scroll pane. buildValue only
 * creates the empty scroll pane, and reset builds the report from the type info and the
 * attribute's values, counts its pages and puts the report's print-page component in the viewport.
 * updateMeta then pages through it on "change_page" triggers, so reset must have run first to set
 * report.
 */
package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.components.GReport;

import com.klg.jclass.page.awt.JCPrintPage;

import java.awt.GridBagConstraints;
import java.io.FileOutputStream;

import javax.swing.JScrollPane;

/**
 * Component for displaying PageLayoutT as a GtAttrDisplay.
 */
public class PageLayoutGtAttrDisplay extends GtAttrDisplay {


  //
  // instance data
  //


  
  JScrollPane scrollPane;
  
  /**
   * Assigned only in reset; updateMeta reads it when a "change_page" trigger arrives.
   */
  GReport.PageLayoutGReport report;
  
  /**
   * Zero-based index of the page shown; reset sets it back to 0 each time.
   */
  int currentPage;
  
  int pageCount;
  
  /**
   * Setup the component
   * @param  typeInfoList    The typeInfo Attr List
   */
  public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {
    scrollPane = new JScrollPane();

    setConstraints(scrollPane);
    add(scrollPane);
  }
  
  
  /**
   * @return the current attribute, regardless of selectedOnly
   */
  public GtAttr getValue(boolean selectedOnly) {
    return getAttr();
  }
  
  public void reset() {
    FileOutputStream stream = null;
    GtAttr attr = getAttr();
    if (attr == null) {
      return;
    }
    report = (GReport.PageLayoutGReport)GReport.constructReport(getTypeInfo(), attr.getValueList(), this);
    currentPage = 0;
    try {
      report.generateReport();
      
      // If generation throws, a dialog reports it and pageCount keeps its earlier value (0 before
      // any successful reset), but the viewport is still replaced below.
      pageCount = report.getDocument().getPageCount();
    } catch (Exception e) {
      GwtDialog.exceptionDialog(null, e);
    }
    JCPrintPage printPage = (JCPrintPage)((GReport.PageLayoutGReport.MyJCAWTScreenPrinter)report.getPrinter()).getComponent();
    scrollPane.setViewportView(printPage);
  }
  
  
    
  /**
   * Attribute Triggers
   * @param  attr    The attribute containing the Trigger commands
   */
   
  public void updateMeta(GtAttr attr) {
    GtAttrList al =  attr.getValueList().valueAt(0).getAttrListValue();
    GtValue value = null;
    GtAttr actionAttr = null;
    
    // Only "change_page" is acted on; any other entry in the meta list is ignored.
    if ((actionAttr = al.getAttr("change_page")) != null) {
      JCPrintPage printPage = (JCPrintPage)((GReport.PageLayoutGReport.MyJCAWTScreenPrinter)report.getPrinter()).getComponent();
      value = actionAttr.getValueList().valueAt(0);
      String page = value.getStringValue();
      if (page.equals("previous_page")) {
        // Moves are clamped to 0..pageCount-1, e.g. with 3 pages "next_page" on page 2 and
        // "previous_page" on page 0 change nothing.
        if (currentPage > 0) {
          printPage.setPage(--currentPage);
        }
      } else if (page.equals("next_page")) {
         if (currentPage < (pageCount - 1)) {
          printPage.setPage(++currentPage);
        }
      } else if (page.equals("first_page")) {
        // Skips setPage when already on the target page, so no redundant repaint is requested.
        if (currentPage != 0) {
          currentPage = 0;
          printPage.setPage(currentPage);
        }
      } else if (page.equals("last_page")) {
        if (currentPage != (pageCount - 1)) {
          currentPage =  pageCount - 1;
          printPage.setPage(currentPage);
        }
      }
    }
  }
  
  /**
   * @return current page the JCPrintPage object is pointing to
   *
   */
  public int getCurrentPage() {
   return currentPage;
  }
  
  /**
   * @return the total page count
   *
   */
  public int getPageCount() {
   return pageCount;
  }

      
  /**
   * @return GridBagConstraints.BOTH
   */
  public int getDefaultFillValue() {
    return GridBagConstraints.BOTH;
  }


}
