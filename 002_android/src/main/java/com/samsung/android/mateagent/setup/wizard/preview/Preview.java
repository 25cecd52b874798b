/*
 * Contract for the preview step: the view holds a presenter that supplies the page address to
 * display.
 */
package com.samsung.android.mateagent.setup.wizard.preview;

import com.samsung.android.mateagent.setup.wizard.BasePresenter;
import com.samsung.android.mateagent.setup.wizard.BaseView;

public interface Preview {
    interface Presenter extends BasePresenter {
        String getUrl();
    }

    interface View extends BaseView<Preview.Presenter> {
    }
}
