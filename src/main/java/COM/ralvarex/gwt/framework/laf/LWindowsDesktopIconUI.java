package COM.ralvarex.gwt.framework.laf;

import com.sun.java.swing.plaf.windows.WindowsDesktopIconUI;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/*
  A Windows L&F implementation of DesktopIconUI. This implementation
  is a "combined" view/controller.
  */
public class LWindowsDesktopIconUI extends WindowsDesktopIconUI 
    {
    JComponent titlePane;

    /**
      factory method to create the ui
    */
    public static ComponentUI createUI(JComponent c) 
	{
	return new LWindowsDesktopIconUI();
	}

    /*
      initialize the titlePane
      */
    protected void installComponents()
	{
	// frame must be read first, because the title pane is built for that internal frame.
	frame = desktopIcon.getInternalFrame();
	titlePane = new LWindowsInternalFrameTitlePane(frame);
	desktopIcon.setLayout(new BorderLayout());
	// BorderLayout CENTER lets the title pane fill the whole icon.
	desktopIcon.add(titlePane, BorderLayout.CENTER);
	}

    /**
      clear the titlePane layout mechanism and remove components
    */
    protected void uninstallComponents() 
	{
	desktopIcon.setLayout(null);
	desktopIcon.remove(titlePane);
	}

    /**
      return the size of the titlePane as the min
    */
    public Dimension getMinimumSize( JComponent c ) 
	{
	// titlePane is set only in installComponents, so these size methods need the UI installed
	// first.
	return titlePane.getMinimumSize();
	}

    /**
      return the size of the titlePane as the max
      */
    public Dimension getMaximumSize( JComponent c ) 
	{
	return titlePane.getMaximumSize();
	}

    }
