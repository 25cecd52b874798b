/*
 * Observable state for the exclusive content help screen: the help text, the selected index and a
 * validity check against ContentRepository.
 */
package com.samsung.android.mateagent.viewer.badge;

import androidx.databinding.BaseObservable;

import com.samsung.android.mateagent.viewer.data.ContentRepository;
import com.samsung.android.matecommon.library.util.Logger;

public final class HelpForExclusiveContentPresenter extends BaseObservable {
    private Logger mLogUtil;
    public HelpForExclusiveContentActivity activity;

    public HelpForExclusiveContentPresenter(HelpForExclusiveContentActivity activity) {
        this.activity = activity;
        this.mLogUtil = new Logger();
    }

    public String helpBody;

    public void setHelpBodyDescription(String description) {
        Logger.verbose("HelpForExclusiveContentPresenter", "setHelpBodyDescription");
        this.helpBody = description;
        // Notifies bound views to reread property 15 so the help text refreshes;
        // setSelectedItemIndex sends no such notice, so views bound to the index are not told of
        // later changes.
        notifyPropertyChanged(15);
    }

    public int selectedItemIndex;

    public void setSelectedItemIndex(int index) {
        Logger.verbose("HelpForExclusiveContentPresenter", "setSelectedItemIndex : " + index);
        this.selectedItemIndex = index;
    }

    // data validation check
    public ContentRepository contentData;

    public final boolean isDataValid() {
        // Fetched from the singleton on the first call and cached; the data counts as valid only
        // while its items list is non-empty.
        if (contentData == null) {
            contentData = ContentRepository.getInstance();
        }

        boolean isValid = contentData.items.size() != 0;

        return isValid;
    }
}
