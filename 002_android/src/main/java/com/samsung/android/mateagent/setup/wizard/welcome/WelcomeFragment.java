/*
 * Shows the setup wizard's welcome screen with a full-screen background image taken from a file
 * path the presenter supplies. The path must be set through setBackgroundPath before onCreateView,
 * which decodes the image at screen size and sets it on the background layout. onWelcomeFinished
 * re-enables navigation, and onDestroy recycles the background bitmap.
 */
package com.samsung.android.mateagent.setup.wizard.welcome;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.setup.wizard.BaseFragment;
import com.samsung.android.matecommon.library.util.DrawableLoader;
import com.samsung.android.matecommon.library.util.Logger2;

public class WelcomeFragment extends BaseFragment implements Welcome.View {
    private static final String TAG = "WelcomeFragment";
    private RelativeLayout backgroundLayout;
    /**
     * This is read only in onCreateView, so a path set after the view exists does not change the
     * background shown.
     */
    private String backgroundPath;

    @Override
    public final void setPresenter(Welcome.Presenter presenter) {
        basePresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.layout_setupwizard_welcome, container, false);

        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.sw_welcome_background);

        final Activity activity = getAliveActivity();

        // Without a live activity the screen size cannot be read, so the fragment finishes but
        // still returns the inflated root view.
        if (null == activity) {
            finish();
        } else {
            Point displaySize = DeviceInfo2.getScreenSize(activity);

            // The screen width and height are passed as the target size for decoding the image.
            Bitmap bitmap = DrawableLoader.decodeSampledBitmap(backgroundPath, displaySize.x, displaySize.y);
            Drawable background = new BitmapDrawable(getResources(), bitmap);
            backgroundLayout.setBackground(background);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Notifications are hidden as soon as the fragment attaches, before any view exists.
        setNotificationVisible(false);
    }

    @Override
    public final void setBackgroundPath(String path) {
        this.backgroundPath = path;
    }

    @Override
    public final void onWelcomeFinished(boolean isConfirm) {
        Logger2.debug(TAG, "finishWelcome()");
        // This enables navigation so the user can move past the welcome page.
        setNavigationEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // backgroundLayout is null if onCreateView never ran; otherwise its bitmap background is
        // recycled here.
        if (null != backgroundLayout) {
            Logger2.debug(TAG, "recycleBitmap");
            DrawableLoader.recycleBackground(backgroundLayout);
        }
    }
}
