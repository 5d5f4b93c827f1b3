/*
 * Hosts task panels in one of two modes: desktop mode, where each task gets its own internal
 * frame, and card mode, where tasks are stacked and shown one at a time by name. setDisplayMode
 * rebuilds the panel for the chosen mode, and addTask and showTask branch on the current mode. A
 * listener on each frame reports activation and closing back to the main window so it can track
 * the current task.
 */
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

public class LDisplayPanel extends GPanel
{
    private LMainWindow main;
    private CardLayout cardLayout = null;
    private GDesktopPane desktopPane = null;
    private boolean isDesktop;
    private LInternalFrameAdapter internalFrameAdapter; 

    public LDisplayPanel(LMainWindow main, boolean isDesktop)
    {
	this.main = main;
	setDisplayMode(isDesktop);
    }

    
    /**
     * In desktop mode a task whose name already has a frame is just brought forward, and bounds
     * apply only to new frames. In card mode the task name is the card key and bounds are ignored.
     */
    public void addTask(LTaskPanel taskPanel, Rectangle bounds)
    {
	String taskName = taskPanel.getTaskName();
	if (isDesktop)
	{
	    // If it already exists then bring it to front
	    GInternalFrame taskFrame = desktopPane.findFrame(taskName);
	    if (taskFrame != null)
	    {
		taskFrame.show();
		return;
	    }
	    taskFrame = new GInternalFrame(taskPanel, taskName);
	    taskFrame.show();
	    taskFrame.addInternalFrameListener(internalFrameAdapter);
	    desktopPane.addFrame(taskFrame, bounds);
	    
	}
	else
	{
	    add(taskName, taskPanel);
	}
    }
    
    /**
     * This and the other frame operations below assume desktopPane exists, which holds only after
     * desktop mode has been entered at least once.
     */
    public void cascadeWindows()
    {
	desktopPane.cascadeFrames();
    }

    public void closeCurrentWindow()
    {
	GInternalFrame taskFrame = (GInternalFrame)desktopPane.getSelectedFrame();
	if (taskFrame != null)
	{
	    desktopPane.closeFrame(taskFrame);
	}
    }
    
    public void closeAllWindows()
    {
	desktopPane.closeAllFrames();
    }
    /**
     * Setup the layout manager for the card stack.
     *
     */
    private void makeCardStack ()
    {
	isDesktop = false;
	if (desktopPane != null)
	{
	    desktopPane.closeAllFrames();
	    removeAll();
	}
	if (cardLayout == null)
	    cardLayout = new CardLayout();
	setLayout(cardLayout);
	setBorder(null);
	validate();
	repaint();
    } 
    /**
     * Setup the layout for the task panels when in desktop mode.
     *
     */
    private void makeDesktop ()
    {
	isDesktop = true;
	removeAll();
	restoreGridBagLayout();
	BevelBorder border = new  BevelBorder(BevelBorder.LOWERED, Color.white, Color.gray, Color.black, Color.gray);
	setBorder(border);
	if (desktopPane == null) 
	{
	    desktopPane = new GDesktopPane();
	    if (internalFrameAdapter == null)
		internalFrameAdapter = new LInternalFrameAdapter ();
	}

	desktopPane.initializeDesktop();
	setConstraints(desktopPane);
	add(desktopPane);
	validate();
	repaint();
    } 

    /**
     * Selects desktop mode (internal frames) or card stack mode.
     */
    public void setDisplayMode(boolean isDesktop)
    {
	this.isDesktop = isDesktop;
	if (isDesktop)
	{
	    makeDesktop();
	}
	else
	{
	    makeCardStack();
	}
    }
    /**
     * Is the tasks to be presented in parallel desktop mode as internal frames or 
     *   series
     * @return boolean - false tasks are presented in a series card stack mode. 
     */
    public boolean isViewParallel()
    {
	return isDesktop;
    }
    /**
     * In desktop mode the frame must already exist under this name, and a vetoed selection is
     * ignored.
     */
    public void showTask(String taskName)
    {
	if (isDesktop)
	{
	    GInternalFrame taskFrame = desktopPane.findFrame(taskName);
	    try
	    {
		taskFrame.setSelected(true);
	    }
	    catch (PropertyVetoException e)
	    {
		// Ignore it 
	    }
	}
	else
	{
	    cardLayout.show(this, taskName);
	}
    }

    public void tileWindowsHorizontally()
    {
	desktopPane.tileFrames(1);
    }
    public void tileWindowsVertically()
    {
	desktopPane.tileFrames(2);
    }
    /**
     * On activation it tells the main window which task is current and deselects every other
     * frame, so only one stays selected.
     */
    public class LInternalFrameAdapter extends InternalFrameAdapter
    {
	public void internalFrameActivated(InternalFrameEvent e)
	{
	    if (isDesktop)
	    {
		GInternalFrame taskFrame = (GInternalFrame)e.getSource();
		String taskName = taskFrame.getFrameName();
		// this sets the current task panel and updates menus and toolbars
		main.newTaskSelected(taskName, false, null);
		// Make the other frames inactive
		JInternalFrame[] allFrames = desktopPane.getAllFrames();
		for (int i = 0; i < allFrames.length; i++)
		{
		    if (allFrames[i] != taskFrame)
		    {
			try
			{
			    allFrames[i].setSelected(false);
			}
			catch (PropertyVetoException exx)
			{
			}
		    }
		}
	    }
	}
	
	public void internalFrameClosed(InternalFrameEvent e)
	{
	    GInternalFrame taskFrame = (GInternalFrame)e.getSource();
	    String taskName = taskFrame.getFrameName();
	    if (isDesktop)
	    {	
		// The second argument is true when the closed frame was the last one on the desktop.
		main.taskRemoved(taskName, desktopPane.getAllFrames().length == 0);	
	    }
	}
	
    }
    /**
     * Returns null when desktop mode was never entered.
     */
    public JInternalFrame[] getAllInternalFrames( )
    {
	JInternalFrame[] internalFrames = null;
	if (desktopPane != null )
	{
	   internalFrames = desktopPane.getAllFrames(); 
	}
	
	return internalFrames;
    }
   
}
