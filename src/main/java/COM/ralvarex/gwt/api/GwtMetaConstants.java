package COM.ralvarex.gwt.api;

import COM.ralvarex.gst.GtConstants;

// This is NetWorker Administrator constants file.

public interface GwtMetaConstants 
  extends GtConstants 
{

    static final String GTV_GWT_RESOURCE_BUNDLE = "gwt_rb";

    // NetWorker (top level) meta entry Constants.
    static final String GTV_GWT_META = "gwtmeta";

    static final String GTV_ABOUT_DIALOG = "about_dialog";

    static final String GTA_PRODUCT_INFO = "product_info";
    /**
     * Unlike the keys around it, this value is a capitalised label with spaces rather than a
     * lowercase key.
     */
    static final String GTV_RESET_TO_DEFAULTS = "Reset to Defaults";

    static final String GTV_ABOUT_PRODUCT_INFO_DN = "The following products are available";
    static final String GTV_ABOUT_DLG_DN = "About NetWorker Management Console";
    static final String GTV_ABOUT_COMMENT_TEXT = "NetWorker Management Console";
    static final String GTV_ABOUT_COPYRIGHT_STMT = "Copyright (c) 2001-2006 Example Corp. All rights reserved.";
    static final String GTV_ABOUT_COPYRIGHT_TEXT = 
    "This software (including documentation) is subject to the terms and conditions set forth in the end user license agreement or other applicable agreement, and you may use this software only if you accept all the terms and conditions of the license agreement.  This software comprises proprietary and confidential information of Example Corp.  Unauthorized use, disclosure, and distribution are strictly prohibited.  Use, duplication, or disclosure of the software and documentation by the U.S. Government are subject to restrictions set forth in subparagraph (c)(1)(ii) of the Rights in Technical Data and Computer Software clause at DFARS 252.227-7013 or subparagraphs (c)(1) and (2) of the Commercial Computer Software - Restricted Rights at 48 CFR 52.227-19, as applicable.  Manufacturer is Example Corp., 1 Example Way, Exampletown.";
    static final String GTV_ABOUT_TRADEMARK_TEXT = "Example, the Example logo, and Example products and services names are trademarks of Example Corp.  Other trademarks may be the property of their respective companies.";

}
