package COM.ralvarex.gwt.framework.laf;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameTitlePane;

/* A Windows L&F implementation of InternalFrameTitlePane. This implemenation
   is a "combined" view/controller.
   */
public class LWindowsInternalFrameTitlePane extends BasicInternalFrameTitlePane {
    public LWindowsInternalFrameTitlePane(JInternalFrame f) 
	{
	super(f);
	}

    /*
      Lays out the TitlePane and initializes its components.
      */    
    protected void installTitlePane() 
	{
	// Actions must exist before enableActions and createButtons use them, and the layout is set
	// before addSubComponents adds the buttons. Listeners are not installed here but in addNotify.
	installDefaults();
	createActions();
	enableActions();		         
	setLayout(createLayout());
	assembleSystemMenu();
	createButtons();
	addSubComponents();
    }

    /*
      Installs the listeners for this TitlePane
      */
    protected void installListeners() 
	{
	// The listener is created once and reused, so uninstallListeners removes the same instance
	// that was added.
	if(propertyChangeListener == null) 
	    {
	    propertyChangeListener = createPropertyChangeListener();
	    }
	frame.addPropertyChangeListener(propertyChangeListener);
    }

    /*
      Uninstalls the listeners for this TitlePane
      */
    protected void uninstallListeners() 
	{
	frame.removePropertyChangeListener(propertyChangeListener);
    }

    /*
      Override method defined in BasicInternalFrameTitlePane to do nothing.
      */
    protected void uninstallDefaults() 
	{
	}

    /*
      When this TitlePane is added to a Container we need to update the
      system menu to align with the state of the Frame.
      */
    public void addNotify() 
	{
	super.addNotify();
	installListeners();
	// Menu items are added on every addNotify. removeNotify empties the menu, so repeated add and
	// remove does not duplicate them.
	addSystemMenuItems(windowMenu);
	enableActions();
    }

    /*
      When this TitlePane is removed from a Container the system menu is
      cleared and the listeners are removed.
      */
    public void removeNotify() 
	{
	super.removeNotify();
	if(windowMenu != null)
	    {
	    windowMenu.removeAll();
	    }
	uninstallDefaults();
	// Listeners stay attached only while the pane is in a container, pairing with the install in
	// addNotify.
	uninstallListeners();
    }
    
    /*
      Override of BasicInternalFrameTitlePane method.
      */
    protected void assembleSystemMenu() 
	{
	// The menu is created empty here and filled later by addNotify.
	menuBar = createSystemMenuBar();
	windowMenu = createSystemMenu();
	menuBar.add(windowMenu);
	enableActions();
    }
    
    /*	
      Updates the enabled state of all the Actions on the TitlePane
      */
    protected void enableActions() 
	{
	super.enableActions();
    }
    
    /*
      Sets the button icons for the Buttons on the TitlePane based on the
      state of the Frame
      */
    protected void setButtonIcons() 
	{
	super.setButtonIcons();
    }

    /*
      Returns the JButton for closing the Frame
      */
    protected JButton getCloseButton() 
	{
	return closeButton;
	}

    /*
      Returns the JButton for maximizing/restoring the Frame
      */
    protected JButton getMaxButton() 
	{
	return maxButton;
	}

    /*
      Returns the JButton for minimizing/restoring the Frame
      */
    protected JButton getIconButton() 
	{
	return iconButton;
	}

    /*
      Listens for property changes on the JInternalFrame that this TitlePane
      represents. When a property changes, the TitlePane may need to
      repaint itself or reconfigure its components.
      */
    public class PropertyChangeHandler implements PropertyChangeListener {
	public void propertyChange(PropertyChangeEvent evt) 
	    {
	    String prop  = evt.getPropertyName();
	    
	    // A selection change only repaints and returns, skipping revalidate.
	    if(JInternalFrame.IS_SELECTED_PROPERTY.equals(prop)) 
		{
		// Repaint the title pane when the frames
		// selection state changes
		repaint();
		return;
		}
	    if(JInternalFrame.IS_ICON_PROPERTY.equals(prop) ||
	       JInternalFrame.IS_MAXIMUM_PROPERTY.equals(prop)) 
		{
		// Set the button icons
		setButtonIcons();
		enableActions();
		return;
		}
	    if(prop.equals("closable")) 
		{
		// Only the Boolean.TRUE instance adds the button. Any other value, null included, removes
		// it.
		if(((java.lang.Boolean)(evt.getNewValue())) == java.lang.Boolean.TRUE)
		    {
		    add(getCloseButton());
		    }
		else
		    {
		    remove(getCloseButton());
		    }
	    } 
	    else if(prop.equals("maximizable")) 
		{
		if(((java.lang.Boolean)(evt.getNewValue())) == java.lang.Boolean.TRUE)
		    {
		    add(getMaxButton());
		    }
		else
		    {
		    remove(getMaxButton());
		    }
		}        
	    else if(prop.equals("iconifiable")) 
		{
		if(((java.lang.Boolean)(evt.getNewValue())) == java.lang.Boolean.TRUE)
		    {
		    add(getIconButton());
		    }
		else
		    {
		    remove(getIconButton());
		    }
		} 
	    // Every property not handled above also reaches these steps.
	    enableActions();
	    revalidate();
	    repaint();
	    }
	}
    }
