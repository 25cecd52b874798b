/*
 * Shows the preview step: onCreateView loads the presenter's URL into a WebView with JavaScript
 * enabled, and onClick handles the two toolbar buttons. Back first walks back through the
 * WebView's history and leaves the step only once there is none, while next moves on. The
 * presenter must be set before the view is created, since getUrl is called there.
 */
package com.samsung.android.mateagent.setup.wizard.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.setup.wizard.BaseFragment;
import com.samsung.android.matecommon.library.util.Logger2;

public class PreviewFragment extends BaseFragment implements Preview.View {
    private Preview.Presenter previewPresenter;
    private Context mContext;
    private Configuration configuration;

    private WebView mWebView;
    private Button nextButton;
    private Button backButton;

    @Override
    public final void setPresenter(Preview.Presenter presenter) {
        basePresenter = this.previewPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout;

        // A restored fragment builds no view and returns null.
        if (savedInstanceState != null) {
            return null;
        }

        mContext = getContext();
        configuration = getResources().getConfiguration();
        layout = inflater.inflate(R.layout.layout_setupwizard_preview, container, false);
        mWebView = layout.findViewById(R.id.setupwizard_preview_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.requestFocus(View.FOCUS_DOWN);
        String url = previewPresenter.getUrl();
        Logger2.logVerbose("PreviewFragment", "setWebView () " + url);
        // getUrl stays null until the presenter has received its data event; in that case nothing
        // is loaded and the WebView stays empty.
        if (url != null) {
            mWebView.loadUrl(url);
        }
        nextButton = layout.findViewById(R.id.toolbar_next);
        backButton = layout.findViewById(R.id.toolbar_back);

        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // getContext can be null when the fragment is not attached, and the icon work is skipped
        // then. In right-to-left layouts the back button gets the tw_btn_icon_next_mtrl drawable
        // at its start edge, fully opaque.
        if (mContext != null) {
            if (configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                Drawable icon = mContext.getDrawable(R.drawable.tw_btn_icon_next_mtrl);
                icon.setAlpha(255);
                backButton.setCompoundDrawablesRelativeWithIntrinsicBounds(icon,null,null,null);
            } else {
                Drawable icon = mContext.getDrawable(R.drawable.tw_btn_icon_previous_mtrl);
                icon.setAlpha(255);
            }
        }

        return layout;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Logger2.logVerbose("PreviewFragment", "onClick () " + getResources().getResourceName(id));

        switch (id) {
            // Example: after following two links inside the page, two back presses step back
            // through them and a third calls changeFragment(1).
            case R.id.toolbar_back: {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    changeFragment(1);
                }
                break;
            }
            case R.id.toolbar_next: {
                showFragment(3, false);
                break;
            }
        }
    }
}
