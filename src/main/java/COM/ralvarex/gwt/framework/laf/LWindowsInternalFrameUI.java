package COM.ralvarex.gwt.framework.laf;

import com.sun.java.swing.plaf.windows.WindowsInternalFrameUI;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.ComponentUI;

/**
  A Windows L&F implementation of InternalFrameUI. This implemenation
  is a "combined" view/controller.
  */
public class LWindowsInternalFrameUI extends
	    WindowsInternalFrameUI 
    {
    public LWindowsInternalFrameUI(JInternalFrame w) 
	    {
	    super(w);
	    }

    /**
      factory method to create the ui
      */
    public static ComponentUI createUI(JComponent b) 
	    {
	    // The component must be a JInternalFrame, or the cast fails.
	    return new LWindowsInternalFrameUI((JInternalFrame)b);
	    }

    /**
      replace the default title pane with the LWindowsInternalFrameTitlePane
      object  
      */
    protected JComponent createNorthPane(JInternalFrame w) 
	    {
	    // The pane is stored in the inherited titlePane field, so the base class works with this
	    // same pane.
	    titlePane = new LWindowsInternalFrameTitlePane(w);
	    return titlePane;
	    }
    
    }
