/*
 * Builds the task selector strip, with one radio button per entry of a GtValueList. Each button
 * shows its icon above a name label, and all sit in one ButtonGroup, so only one is selected at a
 * time. LToolBar's constructor fills the outer LTaskBar's taskNames and buttons arrays in the same
 * order, so index i names the same task in both. One extra hidden button in the group lets
 * unselectTasks clear the visible selection. A click runs TaskAction, which reports the task to
 * the LMainWindow. paintComponent paints a gradient tab wrapped around the toolbar, joined by a
 * curve to a RIGHT_HEIGHT band across the full width.
 */
package COM.ralvarex.gwt.framework;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.components.GAction;
import COM.ralvarex.gwt.components.GLabel;
import COM.ralvarex.gwt.components.GPanel;
import COM.ralvarex.gwt.components.GToolBar;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.framework.laf.LJGoodiesCustomLookAndFeel;
import COM.ralvarex.util.Debug;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
  * The toolbar-like area under the menubar area in the default framework.
  */
public class LTaskBar extends GPanel
    implements GwtClientDef
{
    /**
     * Height in pixels of the band drawn to the right of the tab.
     */
    private static final int RIGHT_HEIGHT  = 24;
    /**
     * Distance of the Bezier control points from the curve endpoints; larger values round the tab
     * corner more.
     */
    private static final int CONTROL_PT    = 8;
    private static final int BEVEL_WIDTH   = 3;
    
    /**
     * Used as the toolbar's bottom inset in the layout, but not in drawShape, which adds
     * TB_BOTTOM_INSET instead.
     */
    private static final int DISTANCE_TB_TO_MENU_BAR  = 18;
    /**
     * The top and left insets position the toolbar and also size the painted tab, so changing them
     * moves both together.
     */
    private static final int TB_TOP_INSET    = 5;
    private static final int TB_LEFT_INSET   = 10;
    private static final int TB_BOTTOM_INSET = 0;
    private static final int TB_RIGHT_INSET  = 0; 

    private LMainWindow main;
    private String[] taskNames;
    private AbstractButton[] buttons;
    private int selectedTask;
    public LToolBar toolBar;
    
    /**
     * The toolbar must be built first, because its constructor creates and fills taskNames and
     * buttons, which selectNewTask and unselectTasks read.
     */
    public LTaskBar(LMainWindow main, GtValueList tasks)
    {
	super();
	this.main = main;
	toolBar = new LToolBar(this,main,tasks);
	
	getConstraints().fill = GridBagConstraints.NONE;
	getConstraints().anchor = GridBagConstraints.NORTHWEST;
	getConstraints().insets = new Insets(
	    TB_TOP_INSET, TB_LEFT_INSET,
	    DISTANCE_TB_TO_MENU_BAR, TB_RIGHT_INSET);

	
	setConstraints (toolBar);
	add (toolBar);
    }	
    
    public static class LToolBar extends GToolBar
    {
	private final LTaskBar taskBar;
	public LToolBar(LTaskBar taskBar, LMainWindow main, GtValueList tasks)    
	{
	    super();
	    this.taskBar = taskBar;
	    setBorderPainted(false);
	    setMargin(new Insets(0, 0, 0, 0));
	    setOpaque(false);
	    setLayout(new GridLayout(1, 0, 20, 0));
	    
	    // buttons has one slot more than taskNames; that last slot holds the hidden deselect
	    // button.
	    taskBar.taskNames = new String[tasks.size()];
	    // one extra hidden button used to deselect all tasks
	    taskBar.buttons = new AbstractButton[tasks.size() + 1];
	    
	    
	    
	    // Selecting any button in the group deselects the others.
	    ButtonGroup group = new ButtonGroup();
	    for (int i = 0; i < tasks.size(); i++)
	    {    
		// Each task entry must have "name" and "icon_name" attributes with single string values.
		GtAttrList al = tasks.valueAt(i).getAttrListValue();
		taskBar.taskNames[i] = (al.getSingleValueForAttr("name")).getStringValue();
		taskBar.buttons[i] = addWithPanel(new TaskAction(taskBar, 
		    taskBar.taskNames[i],
		    (al.getSingleValueForAttr("icon_name")).getStringValue()));
		group.add(taskBar.buttons[i]);
	    }
	    // The last index equals tasks.size(), for example 3 for three tasks. This button joins the
	    // group but is never added to the toolbar.
	    int last = taskBar.buttons.length - 1;
	    taskBar.buttons[last] = new JRadioButton();
	    taskBar.buttons[last].setVisible(false);
	    group.add(taskBar.buttons[last]);
	}
	
	/**
	 * Builds one radio button from the action. Its updateUI reapplies setOpaque(false), so the
	 * gradient still shows through after a look-and-feel change. A "SelectedIcon" value, set by
	 * TaskAction, becomes the selected-state icon.
	 */
	public AbstractButton[] createButtons(AbstractAction a, String displayName)
	{
	    AbstractButton[] buttons = new AbstractButton[1];
	    buttons[0] = new JRadioButton() {
		public void updateUI() {
		    super.updateUI();
		    setOpaque(false);
		}
	    };
	    initButtonFromAction( a, buttons[0], displayName);
	    
	    Icon icon = (Icon) a.getValue("SelectedIcon"); 
	    
	    if (icon != null)
	    {
		buttons[0].setSelectedIcon(icon);
	    }
		
	    return buttons;
	}
	
	/**
	 * Stacks the button over a label holding the action name, in a transparent panel, and returns
	 * the button so the caller can group and select it.
	 */
	public AbstractButton addWithPanel(AbstractAction a)
	{
	    AbstractButton[] buttons = createButtons(a);
		    
	    AbstractButton b = null;
	    GPanel panel = null;
	    
	    b = buttons[0];
	    b.addActionListener(a);
	   
	    panel = new GPanel();
	    panel.getConstraints().fill = GridBagConstraints.NONE;
	    panel.getConstraints().anchor = GridBagConstraints.CENTER;
	    
	    panel.setConstraints(b);
	    panel.add(b);
	    panel.setOpaque(false);
	    
	    // Text and tooltip are cleared, so the button shows only its icon; the name appears in the
	    // label below.
	    b.setText(null);
	    b.setToolTipText(null);
	    
	    Icon image = b.getIcon();
	    // The button is sized exactly to its icon, so the action must supply an icon.
	    b.setPreferredSize(new Dimension(image.getIconWidth(),image.getIconHeight()));
	   	    
	    GLabel label = new GLabel((String)a.getValue("Name"));
	    label.setOverrideStyle(1);
	    // The label moves to the next row, under the button.
	    panel.getConstraints().gridy = 1;
	    panel.setConstraints(label);
	    panel.add(label);

	    add(panel);
		    
	    return b;
	}
	
	/**
	 * Keeps the toolbar transparent across look-and-feel changes, so the painted tab shows behind
	 * it.
	 */
	public void updateUI() {
	    super.updateUI();
	    setOpaque(false);
	}
    }    
    

    
    /**
     * Linear search over taskNames. The first match is selected, and an unknown name leaves the
     * selection as it was.
     */
    public void selectNewTask (String taskName)
    {
    	for (int i = 0; i < taskNames.length; i++)
	    if (taskName.equals(taskNames[i]))
	    {
		buttons[i].setSelected(true);
		break;
	    }
    }
    
    /**
      * Command the TaskBar to unselected all
      * tasks.
      */
    public void unselectTasks()
    {
	// Selecting the hidden button makes the group deselect every visible task button.
	buttons[buttons.length-1].setSelected(true);
    }    
    
    public void paintComponent (Graphics g)
    {
	// Draws on a copy of the Graphics, which is disposed in the finally block even if drawing
	// throws.
	if (ui != null && g != null)    
	{
	    Graphics scratchGraphics = g.create();
	    
	    try  
	    {        
		drawShape(scratchGraphics);    
	    }
	    finally
	    {
		scratchGraphics.dispose();
	    }
	}    
    }
    
    void drawShape (Graphics g)
    {
	Dimension size = getSize();
	GeneralPath shapePath = new GeneralPath();
	
	Graphics2D componentg2 = (Graphics2D) g;
		
	int width = size.width;
	int height = size.height;
	
	//Image must be the same size as this component
	
	int maxx = width;
	
	int maxy = RIGHT_HEIGHT;
	
	size = toolBar.getSize();
	// The tab's bottom edge and right edge are taken from the toolbar size. For a 300x60 toolbar,
	// buttonBoundMiny = 60+5+0 = 65 and buttonBoundMaxx = 300+10+0 = 310.
	int buttonBoundMiny = size.height + TB_TOP_INSET + TB_BOTTOM_INSET;
	int buttonBoundMaxx = size.width + TB_LEFT_INSET + TB_RIGHT_INSET;
	
	// With maxy 24, the slant is 65-24 = 41 and the corner radius is 41/2 = 20 (integer division).
	int buttonBoundSlant = buttonBoundMiny - maxy;
	int buttonCornerRadius = buttonBoundSlant/2;
	
       
	
	// Outline: across the top, down to the band, left to x 351, then two curves through (330, 44)
	// down to (310, 65), then left to x 0 and back up.
	shapePath.moveTo(0.0f, 0.0f);
	shapePath.lineTo (maxx, 0.0f);
	shapePath.lineTo (maxx, (float)maxy);
	shapePath.lineTo ((float) buttonBoundMaxx + buttonBoundSlant, (float) maxy);
	shapePath.curveTo((float) buttonBoundMaxx + buttonCornerRadius + CONTROL_PT, (float)maxy,  //control pt 1x
			  
	           (float) buttonBoundMaxx + buttonCornerRadius, (float) maxy + CONTROL_PT,  //control
		   (float) buttonBoundMaxx + buttonCornerRadius,
		   (float) ((maxy + buttonBoundMiny)/2));
	
	shapePath.curveTo((float) buttonBoundMaxx + buttonCornerRadius,
			  (float) buttonBoundMiny - CONTROL_PT,
			  (float) buttonBoundMaxx + buttonCornerRadius - CONTROL_PT, 
			  (float) buttonBoundMiny,
			  (float) buttonBoundMaxx,
			  (float) buttonBoundMiny);
			  
	shapePath.lineTo(0.0f, (float) buttonBoundMiny);
	shapePath.lineTo(0.0f,0.0f);
	
	BufferedImage bufferedImage = (BufferedImage) createImage(width, height);
	Graphics2D g2D = bufferedImage.createGraphics();
	g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
	g2D.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
	g2D.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,RenderingHints.VALUE_COLOR_RENDER_QUALITY);
	
	//fill the whole image with the base fill color
	
	g2D.setColor(LJGoodiesCustomLookAndFeel.getCustomMainWindowColor());
	// First the whole image is filled with the main window color, so the area outside the tab
	// matches the window background.
	g2D.fillRect(0,0,width,height);
     	    
	// A vertical gradient, constant along x, that runs from the top to the tab's bottom edge.
	GradientPaint gp = new GradientPaint(width/2.0f, 0.0f, 
					     LJGoodiesCustomLookAndFeel.getTaskBarGradientStartColor(),
					     width/2.0f,  
					     (float) buttonBoundMiny,
					     LJGoodiesCustomLookAndFeel.getTaskBarGradientEndColor());
    
	g2D.setPaint(gp);
	
	g2D.fill(shapePath);
    	     
	//draw the bevel along the edge of the bar
    	
	g2D.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
	
    	
	// bevelPath1 traces the upper edge down to the curve midpoint and is drawn in light colors;
	// bevelPath2 runs from that midpoint to the left edge and is drawn in dark colors.
	GeneralPath bevelPath1 = new GeneralPath();
	GeneralPath bevelPath2 = new GeneralPath();
	
	bevelPath1.moveTo ((float)maxx, (float)maxy);
	bevelPath1.lineTo ((float) buttonBoundMaxx + buttonBoundSlant,
			   (float) maxy);
			   
	bevelPath1.curveTo((float) buttonBoundMaxx + buttonCornerRadius + CONTROL_PT,
			   (float)maxy,  //control pt 1x
			  
	           (float) buttonBoundMaxx + buttonCornerRadius,
		   (float) maxy + CONTROL_PT,  //control
		   (float) buttonBoundMaxx + buttonCornerRadius,
		   (float) ((maxy + buttonBoundMiny)/2));
	
	bevelPath2.moveTo((float) buttonBoundMaxx + buttonCornerRadius,
		   (float) ((maxy + buttonBoundMiny)/2));
	
	bevelPath2.curveTo((float) buttonBoundMaxx + buttonCornerRadius,
			  (float) buttonBoundMiny - CONTROL_PT,
			  (float) buttonBoundMaxx + buttonCornerRadius -
			  CONTROL_PT, 
			  (float) buttonBoundMiny,
			  (float) buttonBoundMaxx,
			  (float) buttonBoundMiny);
			  
	bevelPath2.lineTo(0.0f, (float) buttonBoundMiny);
	
	AffineTransform at = g2D.getTransform();
	
	// Three passes, shifted down 0, 1 and 2 pixels, each with its own color index, give a bevel
	// three pixels thick.
	for (int i = 0; i < 3; i++)
	{	
	    AffineTransform nat = new AffineTransform();
	    nat.concatenate(at);
	    nat.translate(0, i);
	    
	    g2D.transform (nat);
	    
	    g2D.setColor(
		LJGoodiesCustomLookAndFeel.getTaskBarLightBevelColor(i));
	    g2D.draw(bevelPath1);
	    
	    g2D.setColor(
		LJGoodiesCustomLookAndFeel.getTaskBarDarkBevelColor(i));
	    g2D.draw(bevelPath2);
	    
	    // Restoring the saved transform stops the shifts from adding up across passes.
	    g2D.setTransform(at);
	}
	    
						    
	// The finished offscreen image is copied onto the component in one step.
	componentg2.drawImage(bufferedImage, 0, 0, this);
    }
    
    /**
     * An action for one task button. It carries the task name, and the icon fetched with
     * getIcon(3), if present, becomes the selected-state icon that createButtons installs.
     */
    static class TaskAction extends GAction
    {
	private final LTaskBar taskBar;
	TaskAction(LTaskBar taskBar, String name, String icon)
	{
	    super(name,icon,1);
	    this.taskBar = taskBar;
	    Icon ic = getIcon(3);
	    if (ic != null)
		putValue("SelectedIcon",ic);
	}	
	
	public void actionPerformed(ActionEvent e)
	{
	    // While Util reports that events are consumed, a click is only logged at debug level 3,
	    // and the main window is not told.
	    if(Util.getConsumeEvents())
	    {
		Debug.println(3,"CONSUMING "+e);
		return;
	    }

	    taskBar.main.newTaskSelected((String)getValue(GAction.NAME),true);
	}
    }    
}
