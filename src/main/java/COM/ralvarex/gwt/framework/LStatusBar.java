/*
 * Builds a one-row status bar: a bevelled status label that takes all spare width on the left, and
 * a fixed 100x20 bevelled tray panel on the right, both placed through GPanel's shared constraints
 * object. setStatus replaces the label text.
 */
package COM.ralvarex.gwt.framework;

import COM.ralvarex.gwt.components.GLabel;
import COM.ralvarex.gwt.components.GPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.border.BevelBorder;

public class LStatusBar extends GPanel    
{
    private GLabel status = new GLabel();
    private GPanel tray;
    
    public LStatusBar() 
    {
	//Setup layout
	getConstraints().gridx = 0;
	// The status cell has weight 1.0 in both directions and fills its cell, so it grows with the
	// bar while the tray keeps its width.
	getConstraints().gridy = 0;
	getConstraints().weightx = 1.0;
	getConstraints().weighty = 1.0;
	getConstraints().fill = GridBagConstraints.BOTH;
	getConstraints().anchor = GridBagConstraints.WEST;
	getConstraints().insets = new Insets(0,0,0,1);
	
	
	// The constraints object is reused for the tray, so the second block must reset every field it
	// relies on before setConstraints(tray).
	setConstraints (status);
	status.setForeground(Color.lightGray);
	
	BevelBorder border = new BevelBorder(BevelBorder.LOWERED, 
	    Color.white, Color.gray,
	    Color.black, Color.gray);
	status.setBorder(border);
	
	//Add status label
	add(status);
	
	//add tray
	tray = new GPanel();
	// Preferred and minimum size are both set, so the layout keeps the tray at 100x20 even when
	// the bar shrinks.
	tray.setPreferredSize(new Dimension(100,20));
	tray.setMinimumSize(new Dimension(100,20));
	
	//Setup layout
	getConstraints().gridx = 1;
	getConstraints().gridy = 0;
	getConstraints().weightx = 0.0;
	getConstraints().weighty = 1.0;
	getConstraints().fill = GridBagConstraints.VERTICAL;
	getConstraints().anchor = GridBagConstraints.EAST;
	getConstraints().insets = new Insets(0,1,0,0);
	
	
	setConstraints (tray);
	tray.setBorder(border);
	
	//Add tray
	add(tray);
    }    
    
    public void setStatus(String text)	
    {
	// One leading space is added, so the text starts one character in from the bevel.
	status.setText(" "+text);
    }   
}
