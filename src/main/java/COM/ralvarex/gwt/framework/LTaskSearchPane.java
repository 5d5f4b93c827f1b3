package COM.ralvarex.gwt.framework;

import COM.ralvarex.gst.GtConstants;
import COM.ralvarex.gwt.components.GSearchPane;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.GtSearchable;
import COM.ralvarex.gwt.gtpanel.GtSortable;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Searches the panels of the main window in a fixed order and keeps the current panel's position
 * across searches, wrapping from the last panel to the first and back.
 */
public class LTaskSearchPane extends GSearchPane
{
	private LMainWindow		window;
	/**
	 * Index into panelSearchList of the panel the search is on; -1 means no panel has been picked
	 * yet.
	 */
	int						curSearchIndex = -1;
	private boolean			indexInitialized;
	private List<GtSearchable>	panelSearchList;
	private GtSearchable.SelectionCallback	taskPanelCallback;
	private GtSearchable.SelectionCallback	monitorPanelCallback;

	public LTaskSearchPane( LMainWindow win )
	{
		window = win;
		addActionListener( this );
		initInputMap();
		
		panelSearchList = new ArrayList<GtSearchable>();
		
		// setup a call back so when a selection is made on the task panel we know what to do
		taskPanelCallback = new GtSearchable.SelectionCallback()
			{
				public void itemSelected( String uid )
				{
					// A selection in the task panel moves later searches to start at position 0.
					curSearchIndex = 0;
				}
			};
		
		// setup a call back so when a selection is made on the monitor panel we know what to do
		monitorPanelCallback = new GtSearchable.SelectionCallback()
			{
				public void itemSelected( String uid )
				{
					// A selection in a monitor panel moves later searches to start at position 1.
					curSearchIndex = 1;
				}
			};
	}

	private void initInputMap()
	{
		// WHEN_IN_FOCUSED_WINDOW lets these keys work from anywhere in the window, not only from
		// this pane. Enter and F3 find next, F4 finds previous and F6 finds all.
		getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "MapFindNext" );
		getActionMap().put( "MapFindNext", new FindNextAction() );

		getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_F3, 0 ), "MapFindNext" );
		getActionMap().put( "MapFindNext", new FindNextAction() );

		getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_F4, 0 ), "MapFindPrevious" );
		getActionMap().put( "MapFindPrevious", new FindPreviousAction() );

		getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( KeyEvent.VK_F6, 0 ), "MapFindAll" );
		getActionMap().put( "MapFindAll", new FindAllAction() );
	}

	/**
	 * Builds the list only once, until clearSearchIndex runs. The order is the current panel, its
	 * bottom panel, then the monitor splitter's bottom panel. findNext walks this order upward,
	 * findPrevious walks it downward, and the callbacks set fixed positions in it.
	 */
	protected void initializeSearchIndex()
	{

		if( indexInitialized ) {
			return;
		}

		panelSearchList.clear();
		// add currentPanel node first
		if(window.currentPanel != null) {
			panelSearchList.add(window.currentPanel);
			window.currentPanel.setSelectionCallback( taskPanelCallback );
			GtObjectPanel tpBottomPanel = window.currentPanel.getBottomPanel();
			if(tpBottomPanel instanceof GtSearchable) {
				panelSearchList.add( (GtSearchable)tpBottomPanel );
				((GtSearchable)tpBottomPanel).setSelectionCallback( monitorPanelCallback );
			}
		}
		Object monitorPanel = null;
		// LMainWindow has no task monitor pane below its display panel, so there is none to add:
		// monitorPanel = window.displayMonitorSplitter.getBottomComponent();
		if( ( monitorPanel != null ) && (monitorPanel instanceof GtSearchable)) {
			panelSearchList.add( (GtSearchable)monitorPanel );
			((GtSearchable)monitorPanel).setSelectionCallback( monitorPanelCallback );
		}
		indexInitialized = true;
	}

	protected void clearSearchIndex()
	{
		indexInitialized = false;
		curSearchIndex = -1;
	}

	/**
	 * Only the panel at curSearchIndex keeps its selection. After a miss, that is the last panel
	 * tried.
	 */
	private void clearSelectionNotCur()
	{
		for( int i=0;i<panelSearchList.size();i++ ){
			if( i != curSearchIndex ){
				GtSearchable panel = panelSearchList.get(i);
				panel.clearSelection();
			}
		}
	}

	protected void findNext()
	{
		initializeSearchIndex();

		boolean			found = false;
		
		if( curSearchIndex == -1 ){
			curSearchIndex = 0;
		}
		
		// remember where the search started, used when wrapping around
		int start = curSearchIndex;
		// cycle through all the known nodes from our current position to the end
		for(int i=curSearchIndex;i<panelSearchList.size();i++){
			curSearchIndex = i;
			GtSearchable panel = panelSearchList.get(i);
			// The first pass does not wrap inside a panel.
			if( panel.findNext( getFindText(), isRegEx(), isMatchCase(), false ) ) {
				found = true;
				break;
			}
		}
		// our seach may be circular thus if we didn't get a hit we need to wrap around starting
		// at node 0 and working our way to the current search position
		if( !found ){
			// The wrap pass runs to start inclusive, so the starting panel is searched again with
			// wrapping. With 3 panels and start 1, pass one tries 1 and 2, and pass two tries 0
			// and 1.
			for(int i=0;i<=start && i<panelSearchList.size();i++){
				curSearchIndex = i;
				GtSearchable panel = panelSearchList.get(i);
				if( panel.findNext( getFindText(), isRegEx(), isMatchCase(), true ) ){
					found = true;
					break;
				}
			}
		}

		clearSelectionNotCur();

		if(found){
			clearPhraseNotFound();
		}
		else {
			setPhraseNotFound( );
		}
	}

	protected void findPrevious()
	{
		initializeSearchIndex();

		boolean			found = false;
		boolean			wrap = false;
		if(panelSearchList.size() < 2 )
			wrap = true;	// wrap if we only have 1 section
		// Starts at the last panel. On an empty list this is -1, no loop runs and the phrase is
		// reported not found.
		if( curSearchIndex==-1 ){
			curSearchIndex=panelSearchList.size()-1;
		}
		
		// remember where the search started, used when wrapping around
		int start = curSearchIndex;	// will be used when doing a wrap
		// cycle through all the known nodes from our current position to the beginning
		for(int i=curSearchIndex;i>=0;i--){
			curSearchIndex = i;
			GtSearchable panel = panelSearchList.get(i);
			// no wrapping within a section on this pass
			if( panel.findPrevious( getFindText(), isRegEx(), isMatchCase(), false ) ) {
				found = true;
				break;
			}
		}
		// our seach may be circular thus if we didn't get a hit we need to wrap around starting
		// at node <end> and working our way to the current search position
		if(!found){
			// With 3 panels and start 1, pass one tries 1 and 0, and pass two tries 2 and 1 with
			// wrapping.
			for(int i=panelSearchList.size()-1;i>=start && i>=0;i--){
				curSearchIndex=i;
				GtSearchable comp = panelSearchList.get(i);
				if( comp.findPrevious( getFindText(), isRegEx(), isMatchCase(), true ) ){
					found = true;
					break;
				}
			}
		}

		clearSelectionNotCur();

		if(found){
			clearPhraseNotFound();
		}
		else {
			setPhraseNotFound( );
		}
	}

	protected void findAll()
	{
		initializeSearchIndex();

		boolean			found = false;

		// Every panel is searched so that all of them highlight matches. The phrase counts as
		// found if any panel has a match.
		for(GtSearchable panel : panelSearchList ){
			if( panel.findAll( getFindText(), isRegEx(), isMatchCase() ) ){
				found = true;
			}
		}
		if(found){
			clearPhraseNotFound();
		}
		else {
			setPhraseNotFound( );
		}
	}

	protected void sortSelected()
	{
		initializeSearchIndex();

		for(GtSearchable panel : panelSearchList ){
			// Only panels that implement GtSortable are sorted.
			if( panel instanceof GtSortable ) {
				((GtSortable)panel).sortSelected( false );
			}
		}
	}
	
	public void actionPerformed( ActionEvent e )
	{
		if( GtConstants.GTV_HIGHLIGHT_ALL.equals( e.getActionCommand() ) ){
			findAll();
		}
		else if( GtConstants.GTV_NEXT.equals( e.getActionCommand() ) ){
			findNext();
		}
		else if( GtConstants.GTV_PREVIOUS.equals( e.getActionCommand() ) ){
			findPrevious();
		}
		else if( GtConstants.GTV_SORT_SELECTED_STR.equals( e.getActionCommand() ) ){
			sortSelected();
		}
		else{
			// Commands not handled here go to GSearchPane.
			super.actionPerformed( e );
		}
	}

/////////////////////////////////////////////////////////////////////////////////////////////////////
//
// Inner classes
//
/////////////////////////////////////////////////////////////////////////////////////////////////////
	private class FindNextAction extends AbstractAction
	{
		public void actionPerformed( ActionEvent e )
		{
			// The action only runs when the key event comes from a GSearchPane.
			if( e.getSource() instanceof GSearchPane ){
				GSearchPane searchPane = (GSearchPane)e.getSource();
				findNext();
			}
		}
	}

	private class FindPreviousAction extends AbstractAction
	{
		public void actionPerformed( ActionEvent e )
		{
			if( e.getSource() instanceof GSearchPane ){
				GSearchPane searchPane = (GSearchPane)e.getSource();
				findPrevious();
			}
		}
	}

	private class FindAllAction extends AbstractAction
	{
		public void actionPerformed( ActionEvent e )
		{
			if( e.getSource() instanceof GSearchPane ){
				GSearchPane searchPane = (GSearchPane)e.getSource();
				findAll();
			}
		}
	}

	private class SortSelectedAction extends AbstractAction
	{
		public void actionPerformed( ActionEvent e )
		{
			if( e.getSource() instanceof GSearchPane ){
				GSearchPane searchPane = (GSearchPane)e.getSource();
				sortSelected();
			}
		}
	}
}
