/*
 * Callbacks a page tab raises for selection, single or double clicks, hiding, and crop dialog
 * requests.
 */
package com.callavia.android.utilities;

import com.callavia.android.models.eedition.PageDetail;

public interface PageTabClickListener {
    void onSelectedTab();
    void onUnSelectedTab();
    void onSingleClicked();
    void onDoubleClicked();
    void onHideShowTabItem(boolean isHide);
    void onShowCropDialog(PageDetail pageDetail, String issueUuid);
}
