package COM.ralvarex.gwt.framework;

import COM.ralvarex.gwt.components.GDesktopPane;
import COM.ralvarex.gwt.components.GInternalFrame;
import COM.ralvarex.gwt.components.GPanel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.border.BevelBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * LDisplayPanel is {@link GPanel} used
 * by the framework to manage task views. It 
 * implements two behaviors:
 *
 * <UL>
 * <LI> <B>PARALLEL</B> The LDisplayPanel operates as a virtual
 * desktop with multiple windows available at once.
 * <LI> <B>NON-PARALLEL</B> Only one task view is visible at a time.
 * </UL>
 *
 * @see GPanel
 */
public class LDisplayPanel extends GPanel
{
    /**
      * A reference to the LMainWindow that
      * owns the panel needed for communication purposes.
      */
    private LMainWindow main;
    
    /**
      * The CardLayout manager used in implementing
      * the <B>NON-PARALLEL</B> view.
      */
    private CardLayout cardLayout = null;
    
    /**
      * The GDesktopPane added to the LDisplayPanel to implement
      * the <B>PARALLEL</B> view.
      */
    private GDesktopPane desktopPane = null;
    /** current display mode */
    private boolean isDesktop;
    /** Listener to listen for frame activations */
    private LInternalFrameAdapter internalFrameAdapter;
    
    /**
      * @param main reference to the LMainWindow that
      * owns the panel needed for communication purposes.
      * @param isDesktop if the default mode to start in
      * is <B>PARALLEL</B>.
      */
    public LDisplayPanel(LMainWindow main, boolean isDesktop)
    {
	this.main = main;
	// Entering the initial mode here installs either the desktop or the card layout before any
	// task is added.
	setDisplayMode(isDesktop);
    }
    
    /**
      * Add the given LTaskPanel to this panel.
      * 
      * @param taskPanel is the the LTaskPanel
      * to be added.
      */
    public void addTask(LTaskPanel taskPanel)
    {
	String taskName = taskPanel.getTaskName();
	
	if (isDesktop)
	{
	    GInternalFrame taskFrame = new GInternalFrame(
	        taskPanel, taskName);
	    taskFrame.setVisible(true);
	    // The same adapter serves every frame. It is created together with the first desktop, so
	    // it is never null while in PARALLEL mode.
	    taskFrame.addInternalFrameListener(internalFrameAdapter);
	    desktopPane.addFrame(taskFrame);
	}
	else 
	{
	    // The task name is the card key; showTask must later pass exactly this name to select the
	    // card.
	    add(taskName,taskPanel);
	}
    }
    
    /**
      * Add the given LTaskPanel to this panel. In <B>PARALLEL</B>
      * mode a task that already has a frame keeps it, and a
      * non-null bounds places the frame.
      * 
      * @param taskPanel is the the LTaskPanel to be added.
      * @param bounds the frame bounds, or null.
      */
    public void addTask(LTaskPanel taskPanel, Rectangle bounds)
    {
	GInternalFrame taskFrame = null;
	if (isDesktop)
	    taskFrame = desktopPane.findFrame(taskPanel.getTaskName());
	if (taskFrame == null)
	{
	    addTask(taskPanel);
	    if (isDesktop)
		taskFrame = desktopPane.findFrame(taskPanel.getTaskName());
	}
	if (taskFrame != null && bounds != null)
	    taskFrame.setBounds(bounds);
    }
    
    /**
      * @return the task frames in <B>PARALLEL</B> mode, or null
      * if the panel has never been in that mode.
      */
    public JInternalFrame[] getAllInternalFrames()
    {
	return desktopPane == null ? null : desktopPane.getAllFrames();
    }
    
    /**
      * The command to cascade the windows when
      * in <B>PARALLEL</B> mode.
      */
    public void cascadeWindows()
    {
	// desktopPane stays null until the panel has been in PARALLEL mode once, so this and the other
	// window commands need that to have happened.
	desktopPane.cascadeFrames();
    }
    
    /**
      * The command to close the currently selected window 
      * when in <B>PARALLEL</B> mode.
      */
    public void closeCurrentWindow()
    {
	GInternalFrame taskFrame = (GInternalFrame)desktopPane.getSelectedFrame();
	desktopPane.closeFrame(taskFrame);
    }
    
    /**
      * The command to close all task windows.
      */  
    public void closeAllWindows()
    {
	desktopPane.closeAllFrames();
    }
    
        
    /**
      * Switches the panel to the <B>NON-PARALLEL</B> mode,
      * closing all frames of the desktop if there is one.
      */
    private void makeCardStack()
    {
	// The flag is cleared before the frames are closed, so frame-closed notifications raised
	// during teardown are not passed to the main window as task removals. The adapter checks this
	// flag.
	isDesktop = false;
	
	//remove all frames
	if (desktopPane != null)  
	{		
	    desktopPane.closeAllFrames();
	    removeAll();
	}    
	        
	// One CardLayout is kept and reused across mode switches.
	if (cardLayout == null)
	    cardLayout = new CardLayout();
	    
	setLayout(cardLayout);      
	setBorder(null);
	validate();
	repaint();
    }
    
    /**
      * Switches the panel to the <B>PARALLEL</B> mode,
      * removing all existing components and installing the desktop.
      */
    private void makeDesktop()
    {
	isDesktop = true;
	// Existing task panels are discarded, not moved into frames; tasks must be added again after
	// the switch.
	removeAll();
	// Card mode replaced the layout, and setConstraints below relies on the grid bag layout.
	restoreGridBagLayout();
		
	BevelBorder border = new BevelBorder(BevelBorder.LOWERED, 
	    Color.white, Color.gray,
	    Color.black, Color.gray);
	    
	setBorder(border); 
	    
	if (desktopPane == null)
	{
	    desktopPane = new GDesktopPane();
		
	    if (internalFrameAdapter == null)
		internalFrameAdapter = new LInternalFrameAdapter(this);
	}
	
	// This runs on every switch into desktop mode, including when the pane is reused.
	desktopPane.initializeDesktop();
	setConstraints (desktopPane);
	add(desktopPane);
	validate();
	repaint();
    }
    
    /**
      * Set the display mode for this LDisplayPanel.
      * @param isDesktop whether this panel acts as a desktop or not
      */
    public void setDisplayMode(boolean isDesktop)
    {
	this.isDesktop = isDesktop;
	
	if(isDesktop)  
	{
            makeDesktop();
    	}
	else
	{
	    makeCardStack();
	}
    }
    
    /**
      * Query the mode of this view panel. 
      */
    public boolean isViewParallel()
    {
	return isDesktop;
    }
    
    /**
      * Command the LDisplayPanel to show the specified
      * task.
      * 
      * @param taskName the name of the task to make visible.
      */
    public void showTask(String taskName)
    {
	if (isDesktop)
	{
	    GInternalFrame taskFrame =  desktopPane.findFrame(taskName);
	    try
	    {
		// A vetoed selection is ignored and the frame simply stays unselected.
		taskFrame.setSelected(true);
	    }
	    catch (java.beans.PropertyVetoException exp)
	    {
	    }
	}
	else 
	{
	    cardLayout.show(this,taskName);
	}
	
	validate();
	repaint();
    }
    
    /**
      * The command to horizontally tile all of the windows when
      * in <B>PARALLEL</B> mode.
      */
    public void tileWindowsHorizontally()
    {
	desktopPane.tileFrames(1);
    }
    
    /**
      * The command to vertically tile all of the windows when
      * in <B>PARALLEL</B> mode.
      */
    public void tileWindowsVertically()
    {
	desktopPane.tileFrames(2);
    }
    
    public static class LInternalFrameAdapter extends InternalFrameAdapter
    {
	private final LDisplayPanel displayPanel;
	public LInternalFrameAdapter(LDisplayPanel displayPanel)
	{
	    this.displayPanel = displayPanel;
	}
	
	/** Tells the main window that the activated frame's task is selected. */
	public void internalFrameActivated(InternalFrameEvent e)
	{   
	    if (displayPanel.isDesktop)
	    {
		GInternalFrame taskFrame = (GInternalFrame)e.getSource(); 
		
		String taskName = taskFrame.getFrameName(); 
		displayPanel.main.newTaskSelected(taskName,false);
	    }	
	}    
	
	/** Tells the main window to remove the task of the closed frame. */
	public void internalFrameClosed(InternalFrameEvent e)
	{
	    GInternalFrame taskFrame = (GInternalFrame)e.getSource(); 
	
	    String taskName = taskFrame.getFrameName();
	    
	    if (displayPanel.isDesktop)
	    {
		// This is skipped while switching to card mode, because makeCardStack clears the flag
		// first.
		displayPanel.main.removeTask(taskName,false);
	    }
	}    
    }
}
