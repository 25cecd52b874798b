package com.samsung.android.mateagent.setup.wizard.welcome;

import com.samsung.android.mateagent.setup.wizard.BasePresenter;
import com.samsung.android.mateagent.setup.wizard.BaseView;

/**
 * Contract between the welcome screen and its presenter.
 */
public interface Welcome {

    interface View extends BaseView<Presenter> {

        void setBackgroundPath(String path);

        void onWelcomeFinished(boolean isConfirm);
    }

    /**
     * Needs no methods beyond the base presenter ones.
     */
    interface Presenter extends BasePresenter  // 객체간 공통 인터페이스 타입을 정의할때는 public 불필요, 인터페이스 기본타입이 public임
    {
    }
}
