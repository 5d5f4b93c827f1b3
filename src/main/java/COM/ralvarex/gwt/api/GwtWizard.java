package COM.ralvarex.gwt.api;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.gwt.gtpanel.components.ButtonGtOrnamentDisplay;
import COM.ralvarex.util.I18N;

import java.awt.Font;
import java.util.Enumeration;

import javax.swing.UIManager;

/**
*        Wizard is a multi-page "dialog".  Each page is
*        a separate frame with it's own set of widgets.  Unlike a regular dialog
*        it always has a set of buttons ("Next >", "< Back", and "Cancel" by default)
**/

public class GwtWizard extends GwtDialog 
{
    /**
    *
    *       default wizard button lables
    *
    **/
       
    public static final String BACK_BUTTON   = I18N.JI18N("< Back");
    public static final String NEXT_BUTTON   = I18N.JI18N("Next >");
    public static final String FINISH_BUTTON = I18N.JI18N("Finish");

    /**
    *
    *       default wizard component (attribute) names
    *
    **/
    
    private static final String WIZARD_PAGES         = I18N.JI18N("Pages");
    private static final String PAGE_TITLE           = I18N.JI18N("Page Title");
    private static final String PAGE_COMMENT         = I18N.JI18N("Page Comment");
    private static final String PAGE_IMAGE           = I18N.JI18N("Page Image");
    private static final String CUSTOM_BUTTON        = I18N.JI18N("Custom Button");
    private static final String MAIN_BUTTONS         = I18N.JI18N("Main Buttons"); 

    private static int prefferedCommentRows = 2; // default number of rows for wizard comment
    private static String wizardButtons[] = new String[3]; // default main wizard buttons	
    private static String wizardCustomButtons[]; // default custom buttons
    private static String wizardCloseButtons[]; // default cancel button
    private static String wizardModifyButtons[]; // default modify buttons
 
    static 
    {
        // default wizard button labels
        wizardButtons[0] = BACK_BUTTON;
        wizardButtons[1] = NEXT_BUTTON;
        wizardButtons[2] = CANCEL_BUTTON;
        
        wizardCustomButtons = new String[1];
    	wizardCustomButtons[0] = CUSTOM_BUTTON;
    	
        wizardCloseButtons = new String[1];
    	wizardCloseButtons[0] = CANCEL_BUTTON;
    }
    
    // wizard pages data
    private GtValueList pageNames;
    private GtValueList pageTitles;
    private GtValueList pageComments;
    private GtValueList pageImages;
    private GtValueList pageButtons;
    
    // wizard directives
    private int nextActivePage   = -1;
    private int finishPage       = -1;
    private boolean backDisabled = false;
    private String nameNextButton;
    private String nameFinishButton;
    
    // active pages stack (page numbers)
    private int activePages[]; 
    
    // current active page index
    private int pageIndex;
    
    // constructor for wizards without an instance object
    public GwtWizard(ServiceProvider provider, String title, boolean modal,
    				 GtActionListener callback, GtObject meta) 
    {
    	this(provider, title, modal, callback, meta, null, true);
    }
    
    // main constructor
    public GwtWizard(ServiceProvider provider, String title, boolean modal,
    				 GtActionListener callback, GtObject meta,
    				 GtObject instance, boolean create)
    {
    	super(provider, 
    		  title,
    		  modal,
    		  null, // event address
    		  wizardButtons,
    		  wizardCloseButtons,
    		  null, // modify buttons
    		  NEXT_BUTTON, // default button name
    		  makeCallback(callback),
    		  meta,
    		  instance,
    		  null, // initial values
    		  null, // uid
    		  create,
    		  null); // interest attributes
   		// makeCallback wraps a non-null callback in a WizardCallbackProxy, so the cast is guarded
   		// by the same null test. The proxy needs this wizard to move between pages.
   		if (callback != null)
   		{
   			// remember a wizard instance in a callback proxy
   			((WizardCallbackProxy)this.callback).wizard = this;
   		}
   		nameNextButton = NEXT_BUTTON;
   		nameFinishButton = FINISH_BUTTON;
   		// pageNames is assigned only in prepareMessageComponents, from "card_names", and must be
   		// set by this point. By default the last page is the finish page; for example, 4 pages
   		// give finishPage 3.
   		finishPage = pageNames.size() - 1;
   		// This is a history stack of visited page numbers, indexed by pageIndex. It can hold at
   		// most one entry per page, and -1 marks a slot that has not been visited.
   		activePages = new int[pageNames.size()];
   		for (int i = 0; i < activePages.length; i++)
   			activePages[i] = -1;
   		pageIndex = 0;
   		// Navigation always starts at page 0 in stack slot 0.
   		activePages[pageIndex] = 0; // active first page
   		initializePage(activePages[pageIndex]);
    }
    
	public int getCurrentPage() 
	{
		// This returns a page number, not the stack index. After the history [0, 2], it returns 2.
		return activePages[pageIndex];
	}
	    
	public String getPageName(int page)
	{
		return pageNames.valueAt(page).getStringValue();
	}
		    
	public GtObject getPageObject(int page, GtObject initialValues)
	{
		GtObject obj = getObject(initialValues); // entire wizard object
		// A page's own attributes are stored under its page name inside the whole wizard object.
		GtAttrList pageAttrList = obj.getAttrList().getSingleValueForAttr(getPageName(page)).getAttrListValue();
		GtObject pageObject = new GtObject();
		pageObject.addAttrList(pageAttrList);	
		return pageObject;
	}
	
	public boolean isFinishPage()
	{
		return activePages[pageIndex] == finishPage;
	}
	
	/**
	 * This stores the label and shows it at once while the finish page is active; otherwise it
	 * shows at the next initializePage of the finish page. The proxy matches button commands
	 * against it.
	 */
	public void setFinishButtonName(String newName)
	{
		nameFinishButton = newName;
		if (isFinishPage())
		{
			GtAttrList changes = new GtAttrList();
			changes.addAttr(new GtAttr("display_name", new GtValue(nameFinishButton)));
			updateMeta(new GtAttr(NEXT_BUTTON, new GtValue(changes)), false);
		}
	}
	
	/**
	 * This relabels the button at once unless the finish page is active, where nameFinishButton
	 * stays shown.
	 */
	public void setNextButtonName(String newName)
	{
		nameNextButton = newName;
		if (!isFinishPage())
		{
			GtAttrList changes = new GtAttrList();
			changes.addAttr(new GtAttr("display_name", new GtValue(nameNextButton)));
			updateMeta(new GtAttr(NEXT_BUTTON, new GtValue(changes)), false);
		}
	}
	
	/**
	 * Out-of-range numbers are silently ignored.
	 */
	public void setFinishPage(int pageNumber)
	{
		if (pageNumber >= 0 && pageNumber < pageNames.size())
			this.finishPage = pageNumber;
	}
	
	/**
	 * This is a one-shot request, consumed by the next Back or Next press and then reset to -1. On
	 * Back, it names a page to return to in the history. On Next, it names the page to go to.
	 */
	public void setNextActivePage(int pageNumber)
	{
		if (pageNumber >= 0 && pageNumber < pageNames.size())
			this.nextActivePage = pageNumber;
	}
	
	/*
	 *  overriden functions  - 
	 *  those define wizard's look and feel
	 */

	protected boolean hasButtonSeparator()
	{
		return false;
	}
	
	protected boolean hasMessageSeparator()
	{
		return true;
	}
	
    // wizard buttons layout
    protected GtAttrList prepareButtonComponents(String allButtons[]) 
    {
    	// custom button is placed on the west side
    	GtAttrList components = new GtAttrList();
    	// The custom button sits at grid column 0 on the west side, and the main buttons sit at
    	// column 1 on the east side.
    	GtAttrList customButtons = super.prepareButtonComponents(wizardCustomButtons);
    	customButtons.addAttr(new GtAttr("anchor", new GtValue("west")));
    	customButtons.addAttr(new GtAttr("xPos", new GtValue(0)));
    	customButtons.addAttr(new GtAttr("yPos", new GtValue(0)));
    	customButtons.addAttr(getInsetsAttr(0, 4, 0, 10));
    	components.addAttr(new GtAttr("custom_buttons", new GtValue(customButtons)));
    	
    	// main buttons are placed on the east side
    	GtAttrList mainButtons = super.prepareButtonComponents(wizardButtons);
    	mainButtons.addAttr(new GtAttr("anchor", new GtValue("east")));
    	mainButtons.addAttr(new GtAttr("xPos", new GtValue(1)));
    	mainButtons.addAttr(new GtAttr("yPos", new GtValue(0)));
    	mainButtons.addAttr(getInsetsAttr(0, 10, 0, 4));
    	components.addAttr(new GtAttr(MAIN_BUTTONS, new GtValue(mainButtons)));
    	
        // container holding both button groups
    	GtAttrList alButtons = new GtAttrList();
    	alButtons.addAttr(new GtAttr("xPos", new GtValue(0)));
    	alButtons.addAttr(new GtAttr("anchor", new GtValue("east")));
    	alButtons.addAttr(new GtAttr("fill", new GtValue("horizontal")));
    	alButtons.addAttr(new GtAttr("components", new GtValue(components)));
		return alButtons;
    }
    
    // wizard page layout
	protected GtAttrList prepareMessageComponents(GtAttr attrDisplay) 
	{
    	// The first value is the attribute list of the page container. Its "card_*" lists are
    	// indexed by page number.
    	int commentRows = prefferedCommentRows;
    	GtValueList values = attrDisplay.getValueList();
    	if (values != null && values.size() > 0)
    	{
    		GtValue pages = values.valueAt(0);
    		if (pages != null)
    		{
    			// extract names/titles/comments/images of all wizard pages
    			GtAttr attr = pages.getAttrListValue().getAttr("card_names");
    			if (attr != null)
    				pageNames = attr.getValueList();
    			attr = pages.getAttrListValue().getAttr("card_titles");
    			if (attr != null)
    				pageTitles = attr.getValueList();
     			attr = pages.getAttrListValue().getAttr("card_comments");
    			if (attr != null)
    				pageComments = attr.getValueList();
    			attr = pages.getAttrListValue().getAttr("preffered_rows");
    			if (attr != null)
    				commentRows = attr.getValueList().getFirstValue().getIntValue();
    			attr = pages.getAttrListValue().getAttr("card_images");
    			if (attr != null)
    				pageImages = attr.getValueList();
     			attr = pages.getAttrListValue().getAttr("custom_buttons");
    			if (attr != null)
    				pageButtons = attr.getValueList();
    		}
    	}
    	    	
		GtAttrList mcomp = new GtAttrList();
    	// title -  found as a longest string between all page titles
    	if (pageTitles != null)
    	{
    		// The label starts with the longest title, and initializePage swaps in each page's own
    		// title. Of "Start" and "Choose files", it is "Choose files".
    		String pageTitle = getLongestString(pageTitles);
    		GtAttrList titleComp = new GtAttrList();
			titleComp.addAttr(new GtAttr("xPos", new GtValue(0)));		
			titleComp.addAttr(new GtAttr("yPos", new GtValue(0)));
			titleComp.addAttr(new GtAttr("weightx", new GtValue(1.0f)));
			titleComp.addAttr(getInsetsAttr(10, 10, 5, 5));
			titleComp.addAttr(new GtAttr("text", new GtValue(pageTitle)));
			titleComp.addAttr(new GtAttr("ornament", new GtValue("Comment")));
			titleComp.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
			titleComp.addAttr(new GtAttr("flags", new GtValue("transparent")));
			Font commentFont = UIManager.getFont("Label.font");
			int fontSize = commentFont.getSize();
			// The title is 3 points larger than the look-and-feel label font; for example, 12
			// becomes 15.
			titleComp.addAttr(new GtAttr("font size", new GtValue(fontSize + 3)));
			titleComp.addAttr(new GtAttr("font style", new GtValue("bold")));
			mcomp.addAttr(new GtAttr(PAGE_TITLE, new GtValue(titleComp)));
    	}
    	
    	// comment - also found a longest between all page comments
    	if (pageComments != null)
    	{	
    		String pageComment = getLongestString(pageComments);
    		GtAttrList commentComp = new GtAttrList();
			commentComp.addAttr(new GtAttr("xPos", new GtValue(0)));		
			commentComp.addAttr(new GtAttr("yPos", new GtValue(1)));
			commentComp.addAttr(new GtAttr("weightx", new GtValue(1.0f)));
			commentComp.addAttr(getInsetsAttr(0, 20, 15, 5));
			commentComp.addAttr(new GtAttr("preffered_rows", new GtValue(commentRows)));
			commentComp.addAttr(new GtAttr("text", new GtValue(pageComment)));
			commentComp.addAttr(new GtAttr("ornament", new GtValue("Comment")));
			commentComp.addAttr(new GtAttr("label_type", new GtValue("label_skip_extend")));
			commentComp.addAttr(new GtAttr("flags", new GtValue("transparent")));
			mcomp.addAttr(new GtAttr(PAGE_COMMENT, new GtValue(commentComp)));
    	}
    	
    	// image - first image that is found becomes an image for the entire body
    	if (pageImages != null)
    	{
    		GtAttrList imageComp = new GtAttrList();
			imageComp.addAttr(new GtAttr("xPos", new GtValue(1)));		
			imageComp.addAttr(new GtAttr("yPos", new GtValue(0)));
			imageComp.addAttr(new GtAttr("height", new GtValue(2)));
			imageComp.addAttr(new GtAttr("anchor", new GtValue("center")));
			imageComp.addAttr(getInsetsAttr(5, 20, 5, 10));
			String image = null;
			// The first page with a non-blank image name supplies the initial icon. If no page has
			// one, icon_name is null.
			for (int i=0; i <  pageImages.size(); i++)
			{
				image = getPageImage(i);
				if (image != null)
					break;
			}
			imageComp.addAttr(new GtAttr("ornament", new GtValue("Image")));
			imageComp.addAttr(new GtAttr("icon_name", new GtValue(image)));
			mcomp.addAttr(new GtAttr(PAGE_IMAGE, new GtValue(imageComp)));
    	}
    	
		GtAttrList mlist = new GtAttrList();
		mlist.addAttr(new GtAttr("xPos", new GtValue(0)));
		mlist.addAttr(new GtAttr("anchor", new GtValue("northwest")));
		mlist.addAttr(new GtAttr("fill", new GtValue("horizontal")));
		// The page header area has a white background.
		mlist.addAttr(buildColorAttr("background_color", 255, 255, 255));
		mlist.addAttr(getInsetsAttr(0, 0, 0, 0));
    	mlist.addAttr(new GtAttr("components", new GtValue(mcomp)));
    	return mlist;
	}
	
	
	protected GtAttrList prepareSeparatorComponent()
	{
		GtAttrList scomp = super.prepareSeparatorComponent();
		scomp.addAttr(getInsetsAttr(0, 0, 5, 0));		
		return scomp;
	}
     
	// stuff user components into a list to be passed to a parent class
    protected GtAttrList prepareUserComponents(GtAttr attrDisplay)
    {
    	GtAttrList userComponents = null;
    	GtValueList values = attrDisplay.getValueList();
    	if (values != null && values.size() > 0)
    	{
    		GtValue pages = values.valueAt(0);
    		// The value list is emptied after reading. The pages value now lives only under
    		// WIZARD_PAGES.
    		values.removeAllElements();
    		if (pages != null)
    		{
        		// user components 
        		GtAttrList componentsList = new GtAttrList();
        		componentsList.addAttr(new GtAttr(WIZARD_PAGES, pages));
				userComponents = new GtAttrList(); 
    			userComponents.addAttr(new GtAttr("components", new GtValue(componentsList)));
    		}
    	}
    	// This is null when attrDisplay carries no pages value.
    	return userComponents;
    }
  
    protected GtAttr buildColorAttr(String attrName, int red, int green, int blue)
    {
        GtAttr attrColor = new GtAttr(attrName); 
        GtValueList vlColors = new GtValueList();
        vlColors.addValue(new GtValue(red));
        vlColors.addValue(new GtValue(green));
        vlColors.addValue(new GtValue(blue));    
        attrColor.addValueList(vlColors);
        return attrColor; 
    }
    
    /**
     * Returns null for an empty list. On equal lengths the earlier string wins, because the test
     * uses a strict <.
     */
    private String getLongestString(GtValueList vl) 
    {
		String longString = null;
		Enumeration values = vl.values();
		while (values.hasMoreElements()) 
		{
			String next = ((GtValue)values.nextElement()).getStringValue();
			if (longString == null || longString.length() < next.length())
				longString = next;
		}
		return longString;
    }

    // internal workhorse private functions
    
    // return comment for page number
    private String getPageComment(int page)
    {
    	String comment = null;
    	if (pageComments != null)
    		comment = pageComments.valueAt(page).getStringValue();
    	return comment;
    }
    
    // return custom button name for the page number
    private String getPageCustomButton(int page)
    {
    	String customButton = null;
    	if (pageButtons != null)
    	{
    		// A blank or all-whitespace entry means that page has no custom button.
    		String button = pageButtons.valueAt(page).getStringValue().trim();
    		if (button.length() != 0)
    			customButton = button;
    	}
    	return customButton;
    }
  
    // return image name for the page number
    private String getPageImage(int page)
    {
    	String image = null;
    	if (pageImages != null)
    	{
    		// A blank or all-whitespace entry means that page has no image.
    		String name = pageImages.valueAt(page).getStringValue().trim();
    		if (name.length() != 0)
    			image = name;
    	}
    	return image;
    }
    
    // return title for the page number
    private String getPageTitle(int page)
    {
    	String title = null;
    	if (pageTitles != null)
    		title = pageTitles.valueAt(page).getStringValue();
    	return title;
    }
    
    // activate a page (set its custom button, image, title, text, navigation buttons)
    private void initializePage(int page)
    {
		String pageTitle = getPageTitle(page);
		GtAttrList changes = new GtAttrList();
		changes.addAttr(new GtAttr("text", new GtValue(pageTitle)));
		updateMeta(new GtAttr(PAGE_TITLE, new GtValue(changes)), false);   
    	
		String pageComment = getPageComment(page);
		// A missing comment becomes a single space, so the comment label still receives text.
		if (pageComment == null)
			pageComment = " ";
		changes = new GtAttrList();
		changes.addAttr(new GtAttr("text", new GtValue(pageComment)));
		updateMeta(new GtAttr(PAGE_COMMENT, new GtValue(changes)), false);

		String pageImage = getPageImage(page);
		if (pageImage == null)
		{
			changes = new GtAttrList();
			changes.addAttr(new GtAttr("flags", new GtValue("invisible")));
			updateMeta(new GtAttr(PAGE_IMAGE, new GtValue(changes)), false);
		}
		else
		{
			// Flags are cleared first, so a page with an image undoes the "invisible" flag set by
			// an earlier page without one.
			changes = new GtAttrList();
			changes.addAttr(new GtAttr("flags")); // remove old flags
			updateMeta(new GtAttr(PAGE_IMAGE, new GtValue(changes)), false);
			changes = new GtAttrList();
			changes.addAttr(new GtAttr("icon_name", new GtValue(pageImage)));
			updateMeta(new GtAttr(PAGE_IMAGE, new GtValue(changes)), false);
		}
		
		String pageButton = getPageCustomButton(page);
		if (pageButton == null)
		{
			changes = new GtAttrList();
			changes.addAttr(new GtAttr("flags", new GtValue("invisible")));
			updateMeta(new GtAttr(CUSTOM_BUTTON, new GtValue(changes)), false);
		}
		else
		{
			// The same flag reset as for the image makes the custom button visible again after an
			// earlier page hid it.
			changes = new GtAttrList();
			changes.addAttr(new GtAttr("flags")); // remove old flags
			updateMeta(new GtAttr(CUSTOM_BUTTON, new GtValue(changes)), false);
			changes = new GtAttrList();
			changes.addAttr(new GtAttr("display_name", new GtValue(pageButton)));
			updateMeta(new GtAttr(CUSTOM_BUTTON, new GtValue(changes)), false);
		}	  
		
		// Back is made read-only on page 0. backDisabled records this, so the flags are cleared
		// only once when leaving page 0.
		if (activePages[pageIndex] == 0)
		{
			changes = new GtAttrList();
			changes.addAttr(new GtAttr("flags", new GtValue("ro")));
			updateMeta(new GtAttr(BACK_BUTTON, new GtValue(changes)), false);
			backDisabled = true;
			setDefaultButton(getPanel(), false);
		}
		else
		{
			if (backDisabled)
			{
				changes = new GtAttrList();
				changes.addAttr(new GtAttr("flags")); // remove old flags
				updateMeta(new GtAttr(BACK_BUTTON, new GtValue(changes)), false);
				backDisabled = false;
			}
		}
	
		// The Next button doubles as Finish. Only its display name changes, which is what the
		// proxy checks to tell the two apart.
		if (page == finishPage)
		{
			changes = new GtAttrList();
			changes.addAttr(new GtAttr("display_name", new GtValue(nameFinishButton)));
			updateMeta(new GtAttr(NEXT_BUTTON, new GtValue(changes)), false);
		}
		else
		{
			changes = new GtAttrList();
			changes.addAttr(new GtAttr("display_name", new GtValue(nameNextButton)));
			updateMeta(new GtAttr(NEXT_BUTTON, new GtValue(changes)), false);			
		}
		
    }
    
    // add a proxy wizard listener to dispatch next/back buttons and also
    // the finish action
    protected static GtActionListener makeCallback(GtActionListener userCallback)
    {
		// Page navigation lives only in the proxy. With no user callback, Next and Back do not
		// change pages here.
		return userCallback != null ? new WizardCallbackProxy(userCallback) : null;
    }	
    
    /**
     * This runs the user's callback first, then moves the wizard for Back, Next or Finish.
     */
    protected static class WizardCallbackProxy implements GtActionListener
    {
    	protected GwtWizard wizard;
    	protected GtActionListener userCallback;
    	
    	WizardCallbackProxy(GtActionListener userCallback)
	    {
	    	this.userCallback = userCallback;
	    }
	
		public void gtActionPerformed(GtActionEvent e)
		{
    		// The user callback runs before navigation. It can cancel the event, or call
    		// setNextActivePage or setFinishPage to steer this press.
    		userCallback.gtActionPerformed(e);
    		
    		if (e.isCanceled()) return; // skip the rest
    	    
    		if (e.getSource() instanceof ButtonGtOrnamentDisplay) 
    		{
    			String buttonCommand = e.getCommand();
    			if (buttonCommand.equals(BACK_BUTTON)) 
    			{
    				if (wizard.nextActivePage == -1)
						wizard.pageIndex--; // just go back one page 
					else // go back to a specific page
					{
						// The loop steps back until the requested page or slot 0 is reached; the
						// break at slot 0 stops it going below 0. With the history [0, 2, 5] at
						// index 2 and a request for 0, it passes page 2 and stops at index 0.
						while (wizard.pageIndex >= 0)
						{
							wizard.pageIndex--;
							if (wizard.activePages[wizard.pageIndex] == wizard.nextActivePage || wizard.pageIndex == 0)
							{
								break;
							}							
						}
					}
					wizard.nextActivePage = -1; // reset back page request to default
					// Slots after pageIndex are kept, so a later Next without a request revisits
					// them.
					wizard.initializePage(wizard.activePages[wizard.pageIndex]);
           			GtAttrList changes = new GtAttrList();
           			changes.addAttr(new GtAttr("select", wizard.pageNames.valueAt(wizard.activePages[wizard.pageIndex])));
           			wizard.updateMeta(new GtAttr(WIZARD_PAGES, new GtValue(changes)));  
					wizard.setFocusToFirstComponent(); // focus on the first component
    			}
    			else if (e.getName().equals(NEXT_BUTTON) && buttonCommand.compareTo(wizard.nameFinishButton) != 0) 
    			{
    			   	// go to the next page only
    				
    				if (wizard.nextActivePage != -1) // go to specific next global number
    				{
    					// A different stored forward page means the path has changed, so all later
    					// history is dropped. With [0, 1, 3] at index 1 and a request for 4, the
    					// result is [0, 1, 4].
    					if (wizard.activePages[wizard.pageIndex + 1] != -1 &&
    						wizard.activePages[wizard.pageIndex + 1] != wizard.nextActivePage)
    					{	// null out here all active pages after current
        					for (int i = wizard.pageIndex + 1; i < wizard.activePages.length; i++)
        						wizard.activePages[i] = -1;
    					}
    					wizard.activePages[++wizard.pageIndex] = wizard.nextActivePage; 
    				}
    				else // no specific page requested - go forward pageIndex + 1 page
    				{
    					if (wizard.activePages[wizard.pageIndex + 1] != -1) // we were there
    						wizard.pageIndex++;
    					else // just advance a sequential page number for now
    					{
    						// The next page is the current page number plus 1, not the stack index
    						// plus 1. With [0, 3] at index 1, the next page is 4.
    						int page = wizard.activePages[wizard.pageIndex] + 1;
    						wizard.activePages[++wizard.pageIndex] = page;
    					}
    				}
    				wizard.nextActivePage = -1; // reset next page request to default
					wizard.initializePage(wizard.activePages[wizard.pageIndex]);
               		GtAttrList changes = new GtAttrList();
    				changes.addAttr(new GtAttr("select", wizard.pageNames.valueAt(wizard.activePages[wizard.pageIndex])));
    				wizard.updateMeta(new GtAttr(WIZARD_PAGES, new GtValue(changes)));	  
					wizard.setFocusToFirstComponent(); // focus on the first component
    			}
    			else if (buttonCommand.equals(wizard.nameFinishButton)) // finish button pressed
    			{
    				// The finish label becomes the dialog result before the dialog is disposed.
    				wizard.setResult(buttonCommand);
    				wizard.dispose();
    			}
    		}
		}			
    }
}
