package COM.ralvarex.gwt.gtpanel.components;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.GLabel;
import COM.ralvarex.gwt.components.GList;
import COM.ralvarex.gwt.components.GPanel;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.ModifiedListener;
import COM.ralvarex.util.I18N;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A class for reporesenting OrderedMultiSelectListT as a GtAttrDisplay
 *
 * This component is a combination of two lists, "available" and "selected".
 * The component allows moving items between these lists.  Each list has
 * associated text.
 */
public class OrderedMultiSelectListGtAttrDisplay extends GtAttrDisplay implements ActionListener {
  //
  // defaults and data
  //

  /** button: add one value from domain (available list) */
  private static final String BUTTON_ADD = I18N.JI18N(" Add");
  /** button: add all values from domain (available list) */
  private static final String BUTTON_ADD_ALL = I18N.JI18N(" Add All");
  /** button: remove one value from selected */
  private static final String BUTTON_REMOVE = I18N.JI18N(" Remove");
  /** button: remove all values from selected */
  private static final String BUTTON_REMOVE_ALL = I18N.JI18N(" Remove All");

  /** button mnemonic: add */
  private static final char MNM_ADD = 'A';
  /** button mnemonic: add all */
  private static final char MNM_ADD_ALL = 'D';
  /** button mnemonic: remove */
  private static final char MNM_REMOVE = 'R';
  /** button mnemonic: remove all */
  private static final char MNM_REMOVE_ALL = 'M';

  /** default title for the selected list */
  private static final String TITLE_SELECTED = "Selected:";
  /** default title for the domain list */
  private static final String TITLE_AVAILABLE = "Available:";

  /** icon for "first", "remove all" */
  private static final Icon arrowFirst =
    Util.getImageIcon(OrderedMultiSelectListGtAttrDisplay.class, "i_cont_hzfirst_18");
  /** icon for "previous", "remove one" */
  private static final Icon arrowPrev =
    Util.getImageIcon(OrderedMultiSelectListGtAttrDisplay.class, "i_cont_hzprev_18");
  /** icon for "next", "add one" */
  private static final Icon arrowNext =
    Util.getImageIcon(OrderedMultiSelectListGtAttrDisplay.class, "i_cont_hznext_18");
  /** icon for "last", "add all" */
  private static final Icon arrowLast =
    Util.getImageIcon(OrderedMultiSelectListGtAttrDisplay.class, "i_cont_hzlast_18");

  /** size for text labels in chars */
  private static final int TEXT_WIDTH = 10;

  private static final int DEFAULT_VISIBLE_ROWS = 5;

  /// text layout contraints
  private static Insets textInsets = new Insets(0, 0, 5, 0);

  /// horizontal panel contraints
  private static Insets panelInsetsH = new Insets(5, 5, 8, 5);

  /// vertical panel contraints
  private static Insets panelInsetsV = new Insets(5, 5, 15, 5);

  /// button layout constraints
  private static Insets buttonInset = new Insets(1, 0, 0, 0);

  /// break layout constraints
  private static Insets breakInset = new Insets(10, 0, 0, 0);


  //
  // instance data
  //

  /** type information used to initialize both lists */
  private GtAttr typeInfo;

  /** layout toggle */
  private boolean vertical;

  /** shows the "add all" and "remove all" buttons */
  private boolean extended;

  /** display mode toggle */
  private boolean tableView;

  private GtAttrDisplay domainList;
  private GtAttrDisplay selectedList;

  private JButton bttnAdd;
  private JButton bttnAddAll;
  private JButton bttnRemove;
  private JButton bttnRemoveAll;

  /// original domain, from initial meta data used to build the layout
  private GtAttr origDomain;



  /**
   * Add a button to the provided panel.
   *
   * Layout is determined by the GtAttr vertical/horizontal flag.
   *
   * The buttons have tool tips.
   *
   * @param panel The panel
   * @param text The text string (action command and tool tip)
   * @param icon The icon to display
   * @param addSpace true to leave extra space above the button
   */
  private JButton addButton(GPanel panel, String text, Icon icon, boolean addSpace) {

    JButton button = new JButton(icon);
    button.setActionCommand(text);
    button.setToolTipText(text);
    button.setHorizontalAlignment(SwingConstants.LEFT);
    button.addActionListener(this);
    button.setMargin(Util.emptyInsets);

    if (addSpace) {
      panel.getConstraints().insets = breakInset;
    } else {
      panel.getConstraints().insets = buttonInset;
    }
    panel.setConstraints(button);
    panel.add(button);

    // adjust layout for next button
    if (vertical) {
      // next is RHS
      panel.getConstraints().gridx++;
    } else {
      // next is bottom
      panel.getConstraints().gridy++;
    }

    return button;
  }

  /**
   * Create a List panel and add it to the provided Panel with the given name.
   *
   * @param typeInfoList The GtAttrList containing the type information
   * @param listType The list name
   * @param defaultTitle default title if display_name not provided
   *
   * @return the list panel; never <code>null</code>
   */
  private GtAttrDisplay addList(GtAttrList typeInfoList, String listType, String defaultTitle) {
    // text above the list
    GtValue value = typeInfoList.getSingleValueForAttr(listType);
    String listTitle;
    if (value != null) {
      listTitle = value.getStringValue() + ":";
    } else {
      value = typeInfoList.getSingleValueForAttr("display_name");
      if (value != null) {
        listTitle = value.getStringValue() + " " + defaultTitle;
      } else {
        listTitle = defaultTitle;
      }
    }

    GLabel label = new GLabel(listTitle);
    getConstraints().fill = GridBagConstraints.NONE;
    getConstraints().anchor = GridBagConstraints.NORTHWEST;
    if (listType.equals("selected_label")) {
      getConstraints().gridx = vertical ? 0 : 2;
      getConstraints().gridy = 0;
    } else {
      getConstraints().gridx = 0;
      getConstraints().gridy = vertical ? 3 : 0;
    }
    getConstraints().insets = textInsets;
    getConstraints().weightx = 0;
    getConstraints().weighty = 0;
    setConstraints(label);
    add(label);

    // text list
    GtAttrDisplay listComponent = null;

    if (tableView) {
      listComponent = new TableGtAttrDisplay();
    } else {
      listComponent = new ListGtAttrDisplay();
    }

    listComponent.initialize(typeInfo, null, null, null);

    getConstraints().fill = GridBagConstraints.BOTH;

    if (listType.equals("selected_label")) {
      getConstraints().gridx = vertical ? 0 : 2;
      getConstraints().gridy = 1;
    } else {
      getConstraints().gridx = 0;
      getConstraints().gridy = vertical ? 4 : 1;
    }
    getConstraints().weightx = 1.0;
    getConstraints().weighty = 1.0;

    setConstraints(listComponent);
    add(listComponent);

    return listComponent;
  }



  /**
   * Create the contents of the component from meta data.
   *
   * @param typeInfoList List of config options
   */
  public void buildValue(GtAttrList typeInfoList) throws IllegalStateException {
    GtValue value;

    // determine layout

    value = typeInfoList.getSingleValueForAttr("display_mode");
    tableView = (value != null && value.getStringValue().equals("table_view"));

    vertical = (tableView) ? !getFlag("horizontal") : getFlag("vertical");
    extended = getFlag("extended");

    //
    // title and lists:
    //

    // selected and available: label, list

    selectedList = addList(typeInfoList, "selected_label", TITLE_SELECTED);
    domainList = addList(typeInfoList, "available_label", TITLE_AVAILABLE);

    //
    // add buttons
    //

    GPanel opPanel = new GPanel();
    GPanel panel = new GPanel();

    //
    // buttons:
    //

    // add one:
    bttnAdd = addButton(panel, BUTTON_ADD, arrowNext, false);

    // add all:
    if (extended) {
      bttnAddAll = addButton(panel, BUTTON_ADD_ALL, arrowLast, false);
    }

    // remove one
    bttnRemove = addButton(panel, BUTTON_REMOVE, arrowPrev, false);

    // remove all
    if (extended) {
      bttnRemoveAll = addButton(panel, BUTTON_REMOVE_ALL, arrowFirst, false);
    }

    // add panel:
    opPanel.getConstraints().fill = GridBagConstraints.NONE;
    opPanel.getConstraints().anchor = GridBagConstraints.CENTER;

    opPanel.setConstraints(panel);
    opPanel.add(panel);
    getConstraints().fill = GridBagConstraints.BOTH;
    getConstraints().gridx = vertical ? 0 : 1;
    getConstraints().gridy = vertical ? 2 : 1;
    getConstraints().insets = vertical ? panelInsetsV : panelInsetsH;
    getConstraints().weightx = 0.0;
    getConstraints().weighty = 0.0;

    setConstraints(opPanel);
    add(opPanel);

    setUpComponent(typeInfoList);
  }

  /**
   * @return GridBagConstraints.BOTH
   */
  public int getDefaultFillValue() {
    return GridBagConstraints.BOTH;
  }

  /**
   * True to return only those values which are selected (not unselected).
   *
   * Treats the selected list as the value and the domain
   * list as the selection list.
   *
   * @param selectedOnly if true, return only those values that are selected from the list;
   *        otherwise, return the entire list of values.
   *
   * @return an <code>GtAttr</code> object with a <code>GtAttrList</code> containing
   * the values in the selected list; or <code>null</code> if the super class returns none.
   */
  public GtAttr getValue(boolean selectedOnly) {
    GtAttr ret = super.getValue(selectedOnly);
    if (ret != null) {
      // replace super's return value with the selected list value
      ret = selectedList.getValue(false);
    }
    return ret;
  }

  /**
   * Save the appropriate reference data on the component.  Call the super class method to help.
   *
   * @param         attrTypeInfo    GtAttr object representing the initial meta data
   * @param         modified        ModifiedListener
   * @param         provider        service provider
   * @param         preferencesKey  preferences key
   */
  public void initialize(GtAttr attrTypeInfo, ModifiedListener modified,
    ServiceProvider provider, String preferencesKey
)
  {
    typeInfo = attrTypeInfo;
    super.initialize(attrTypeInfo, modified, provider, preferencesKey);
  }

  /**
   * Restores the component to its pre-edited state.
   *
   * Adjust the lists from current values.
   */
  public void reset() {
    if (getAttr() != null) {


      if (origDomain != null) {
        // Set the value again to update the triggers
        GtAttr domain = (GtAttr)origDomain.makeCopy();
        domain.setName(getName());

        // get copy of selected list
        GtAttr selected = (GtAttr)getAttr().makeCopy();

        // remove selections from the domain list
        GtValueList vlDomain = domain.getValueList();
        GtValueList vlSelected = selected.getValueList();
        if (vlDomain != null && vlSelected != null) {
          for (int i = 0; i < vlSelected.size(); i++) {
            vlDomain.removeElement(vlSelected.valueAt(i));
          }
        }

        // force change
        domainList.setValue(domain);
        selectedList.setValue(selected);

      }


      GtAttr selected = (GtAttr)getAttr().makeCopy();

      // force change
      selectedList.setValue(selected);

    }
  }

  /**
   * Set up this component with a meta data object
   *
   * @param newMeta - meta data in the form of a GtAttrList
   */
  private void setUpComponent(GtAttrList newMeta) {

    GtAttr attr = newMeta.getAttr("domain");
    if (attr != null) {
      origDomain = attr;
    }
    if (origDomain != null) {

      // Set the value again to update the triggers
      GtAttr domain = (GtAttr)origDomain.makeCopy();
      domain.setName(getName());

      // remove selections from the domain list
      GtValueList vlDomain = domain.getValueList();
      GtAttr attrSelected = selectedList.getAttr();
      if (attrSelected != null) {
        GtValueList vlSelected = attrSelected.getValueList();
        if (vlDomain != null && vlSelected != null) {
          for (int i = 0; i < vlSelected.size(); i++) {
            vlDomain.removeElement(vlSelected.valueAt(i));
          }
        }
      }

      // forces the triggers to be evaluated
      domainList.setValue(domain);
    }
  }

  /**
   * set the read/write status
   */
  public void setReadOnly() {
    bttnAdd.setEnabled(!isReadOnly());
    bttnRemove.setEnabled(!isReadOnly());

    if (extended) {
      bttnAddAll.setEnabled(!isReadOnly());
      bttnRemoveAll.setEnabled(!isReadOnly());
    }
  }

  /**
   * Meta data was changed, so update to match.  Provide data for the domain to the
   * available list.
   *
   * @param attr The new meta data
   */
  public void updateMeta(GtAttr attr) {
    super.updateMeta(attr);

    GtAttrList al =  attr.getValueList().valueAt(0).getAttrListValue();
    setUpComponent(al);
  }

  public int compareInternalFocusOrder(Component a, Component b) {
    if (a instanceof GList) {
      // must be in the context of a ListGtAttrDisplay: select the first choice available
      Container par = a.getParent().getParent().getParent();
      if (par == domainList) {
        return -1;
      } else {
        return 1;
      }
    } else if (b instanceof GList) {
      // must be in the context of a ListGtAttrDisplay: select the first choice available
      Container par = b.getParent().getParent().getParent();
      if (par == selectedList) {
        return -1;
      } else {
        return 1;
      }
    } else {
      Container par = a.getParent();
      // The parts of the lists' scroll panes (viewports, scroll bars) have no grid bag place.
      if (!(par.getLayout() instanceof GridBagLayout))
        return 0;
      GridBagLayout gb = (GridBagLayout)par.getLayout();
      GridBagConstraints gcA = gb.getConstraints(a);
      GridBagConstraints gcB = gb.getConstraints(b);
      return gcA.gridy - gcB.gridy;
    }
  }

  /**
   *
   * Handle a button press: move items between the available and selected lists.
   */
  public void actionPerformed(ActionEvent e) {
    GtValueList vlOrigDomain = origDomain.getValueList();

    GtAttr attrDomain = domainList.getAttr();
    GtValueList vlDomain = attrDomain.getValueList();

    GtAttr attrSelected = selectedList.getAttr();
    GtValueList vlSelected = attrSelected.getValueList();

    String command = e.getActionCommand();
    if (command.equals(BUTTON_ADD)) {
      // add one:

       GtAttr selection = domainList.getValue(true);
       GtAttr oppositeSelection = selectedList.getValue(true);

      if (selection != null) {

        GtValueList values = selection.getValueList();
        if (values != null && values.size() > 0) {
          // add to the right list (move):
          for (int i = 0; i < values.size(); i++) {
            attrSelected.addValue(values.valueAt(i));
          }

          // remove from the left list
          // remember where the first moved value was, to keep a selection there
          GtValue saveSelection = null;
          int selectedIdx = -1;
          if (values.size() < vlDomain.size()) {
            selectedIdx = vlDomain.indexOf(values.valueAt(0));
          }
          for (int i = values.size() - 1; i >= 0; i--) {
            vlDomain.removeElement(values.valueAt(i));
          }

          // keep the selected index inside the shortened list
          if (selectedIdx > vlDomain.size() - 1) {
            selectedIdx = vlDomain.size() - 1;
          }
          if (selectedIdx != -1) {
            saveSelection = vlDomain.valueAt(selectedIdx);
          }

          if (tableView) {
            ((TableGtAttrDisplay)domainList).clearSelection();
            ((TableGtAttrDisplay)selectedList).clearSelection();
          }

          // fix any previous selections
          domainList.setValue(attrDomain);
          selectedList.setValue(attrSelected);

          if (!tableView && saveSelection != null) {
            ((ListGtAttrDisplay)domainList).setSelection(saveSelection);
          }
          if (!tableView && oppositeSelection != null) {
            GtValueList opSel = oppositeSelection.getValueList();
            if (opSel != null && opSel.size() > 0) {
              ((ListGtAttrDisplay)selectedList).setSelection(opSel.valueAt(0));
            }
          }
          // notify change
          processModified(true);
        }
      }
    } else if (command.equals(BUTTON_ADD_ALL)) {
      // add all:
      if (vlDomain != null && vlDomain.size() > 0) {
        for (int i = 0; i < vlDomain.size(); i++) {
          attrSelected.addValue(vlDomain.valueAt(i));
        }
        vlDomain.removeAllElements();
        // fix any previous selections
        domainList.setValue(attrDomain);

        if (tableView) {
          ((TableGtAttrDisplay)selectedList).clearSelection();
        }
        selectedList.setValue(attrSelected);

        // notify change
        processModified(true);
      }
    } else if (command.equals(BUTTON_REMOVE)) {
      // remove one:

      GtAttr selection = selectedList.getValue(true);
      GtAttr oppositeSelection = domainList.getValue(true);

      if (selection != null) {
        GtValueList values = selection.getValueList();
        if (values != null && values.size() > 0) {
          // add selected list back into domain:
          for (int i = 0; i < values.size(); i++) {
            if (vlOrigDomain.indexOf(values.valueAt(i)) != -1) {
              attrDomain.addValue(values.valueAt(i));
            }
          }

          // remove from the selected list
          // remember where the first moved value was, to keep a selection there

          GtValue saveSelection = null;
          int selectedIdx = -1;
          if ( values.size() < vlSelected.size()) {
            selectedIdx = vlSelected.indexOf(values.valueAt(0));
          }
          for (int i = values.size() - 1; i >= 0; i--) {
            vlSelected.removeElement(values.valueAt(i));
          }
          // keep the selected index inside the shortened list
          if (selectedIdx > vlSelected.size() - 1) {
            selectedIdx = vlSelected.size() - 1;
          }
          if (selectedIdx != -1) {
            saveSelection = vlSelected.valueAt(selectedIdx);
          }


          if (tableView) {
            ((TableGtAttrDisplay)domainList).clearSelection();
            ((TableGtAttrDisplay)selectedList).clearSelection();
          }
          // fix any previous selections
          domainList.setValue(attrDomain);
          selectedList.setValue(attrSelected);

          if (!tableView && saveSelection != null) {
            ((ListGtAttrDisplay)selectedList).setSelection(saveSelection);
          }
          if (!tableView && oppositeSelection != null) {
            GtValueList opSel = oppositeSelection.getValueList();
            if (opSel != null && opSel.size() > 0) {
              ((ListGtAttrDisplay)domainList).setSelection(opSel.valueAt(0));
            }
          }

          // notify change
          processModified(true);
        }
      }
    } else {
      // remove all:
      if (vlSelected != null && vlSelected.size() > 0) {

        for (int i = 0; i < vlSelected.size(); i++) {
          if (vlOrigDomain.indexOf(vlSelected.valueAt(i)) != -1) {
            attrDomain.addValue(vlSelected.valueAt(i));
          }
        }
        vlSelected.removeAllElements();
        // fix any previous selections
        domainList.setValue(attrDomain);
        if (tableView) {
          ((TableGtAttrDisplay)domainList).clearSelection();
        }
        selectedList.setValue(attrSelected);
        // notify change
        processModified(true);
      }
    }
  }


}
