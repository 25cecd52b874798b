/*
 * Implements the splash view of the setup wizard on top of BaseFragment. It turns SplashState
 * values from the presenter into alert dialogs and heads-up notifications, builds a tinted logo
 * bitmap, picks the progress text color, and can hand off to an external installer activity.
 * onCreateView has to run first: it gives the presenter the logo size and creates the binding that
 * hideProgressAndMove later uses. Through presenter4 the view queries locale and version-check
 * state and sets the text color.
 */
package com.samsung.android.mateagent.setup.wizard.splash;

import android.app.Activity;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;
import androidx.databinding.DataBindingUtil;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.binding.SplashBindingBase;
import com.samsung.android.mateagent.common.notification.NotificationType;
import com.samsung.android.mateagent.common.provider.ResourceFileProvider;
import com.samsung.android.mateagent.common.util.AppNameUtil;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.model.setup.SplashInfo;
import com.samsung.android.mateagent.setting.ContactUs;
import com.samsung.android.mateagent.setup.wizard.BaseFragment;
import com.samsung.android.mateagent.setup.wizard.SetupWizard;
import com.samsung.android.matecommon.library.util.Logger2;
import com.samsung.android.matecommon.model.logic.services.appupdate.AppUpdateResult;

import java.io.File;

public class SplashFragment extends BaseFragment implements Splash.View {
    private static final String TAG = "SplashFragment";

    // data binding
    private SplashBindingBase binding = null;

    /**
     * This is the same object as basePresenter, kept with its Splash-specific type; setPresenter
     * sets it, and onCreateView, createLogoBitmap and setProgressTextColor use it.
     */
    private Splash.Presenter presenter4;

    @Override
    public final void setPresenter(Splash.Presenter presenter) {

        // Both fields get the same presenter: the base class works through basePresenter, and this
        // class works through presenter4.
        this.basePresenter = presenter4 = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger2.info(TAG, "onCreateView()");
        // When the fragment is restored from saved state, no layout, binding or logo size is set
        // up here.
        if (savedInstanceState != null) {
            return null;
        }

        // get Activity
        final Activity activity = getAliveActivity();
        if (null == activity) {
            return null;
        }

        // The screen size in pixels sets the logo bounds: a 1080x2220 screen gives 756 for width
        // (1080*0.7) and 732 for height (2220*0.33 = 732.6, truncated by the int cast).
        Display display = getAliveActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        int width = size.x;

        // zoom out setting
        presenter4.setLogoWidth((int) (width * 0.7));
        presenter4.setLogoHeight((int) (height * 0.33));

        // set binding
        binding = SplashBindingBase.inflate(inflater);

        // The layout becomes the activity's content view, and the resulting binding replaces the
        // one inflated just above; the cast throws ClassCastException unless the presenter is a
        // SplashPresenter.
        binding = (SplashBindingBase) DataBindingUtil.setContentView(activity, R.layout.layout_setupwizard_splash);
        binding.setPresenter(((SplashPresenter) presenter4));

        inflater.inflate(R.layout.layout_setupwizard_splash, container, false);

        return null;
    }

    @Override
    public final void hideProgressAndMove() {
        Logger2.info(TAG, "move");
        // binding must already have been set by onCreateView on a fresh start; the content layout
        // is hidden before the fragment change begins.
        binding.contentLayout.setVisibility(View.GONE);

        changeFragment(1);
    }

    @Override
    public final void showState(Splash.SplashState state) {

        showStateWithProgress(state, 0);
    }

    @Override
    public final void showStateWithProgress(Splash.SplashState state, int progress) {

        // -1 means no dialog. Each handled state maps to a dialog index for
        // showDialogWithArgsAndIndex, and notiType stays null unless a heads-up notification is
        // also due. For example, SW_FETCH_FAILED_NO_NETWORK gives index 13 and a notification,
        // while SW_FETCHING hits default and shows nothing.
        int alertType = -1;
        NotificationType notiType = null;

        switch (state) {

            case NO_NETWORK:
                alertType = 0;
                break;
            case WIFI_ONLY:
                alertType = 1;
                break;

            case NOT_SUPPORTED_MODEL:
            case NOT_SUPPORTED_COUNTRY:
                alertType = 20;
                break;

            // This falls through, so an invalid accessory shows the same dialog index, 5, as an
            // expired one.
            case ACCESSORY_INVALID:

            case ACCESSORY_EXPIRED:
                alertType = 5;
                break;

            case SERVICE_INVALID:
                alertType = 11;
                break;

            case SERVICE_EXPIRED:
                // SERVICE_EXPIRED is the one state here that also records a wizard state before
                // its dialog.
                setWizardState(SetupWizard.State.SERVICE_EXPIRED);
                alertType = 22;
                break;

            case ACCESSORY_TYPE_RETAIL:
                alertType = 15;
                break;

            case SETUP_WITH_INVALID_AUTH:
                alertType = 23;
                break;

            case CONTENT_DOWNLOAD_FAILED:
                alertType = 3;
                break;

            case B2B_PROCESS_FAILED:
                alertType = 26;
                break;
            case SW_FETCH_FAILED_NO_NETWORK:
                notiType = NotificationType.SW_UPDATE_FAILED_NO_NETWORK;
                alertType = 13;
                break;

            case SW_DOWNLOADING_FAILED_LOW_MEMORY:
                alertType = 12;
                break;

            case UI_TIME_OUT:
                alertType = 16;
                break;

            default:
                // don't show alert
                break;

        }

        if (alertType != -1) {
            // progress is passed as the third argument; showState always passes 0.
            showDialogWithArgsAndIndex(alertType, null, progress);
        }

        if (null != notiType) {
            showHeadUpNotification(notiType);
        }
    }

    @Override
    public final void startSetup() {
        // Starting setup from the splash only dismisses every open dialog.
        dismissAllDialogs();
    }

    @Override
    public final void showHeadUpNotification(NotificationType type) {
        Logger2.debug(TAG, "showHeadUpNotification :  " + type);

        // The notification is posted only while the fragment is not resumed; a resumed fragment
        // returns without posting.
        if (isResumed()) {
            return;
        }

        showNotification3(type);
    }

    @Override
    public final String getStateMessage(Splash.SplashState state) {

        // The method returns null when detached, because Fragment.getString needs an attached
        // host; states other than the two handled here return an empty string.
        if (!isAdded()) {
            return null;
        }

        String message = "";

        switch (state) {

            case SW_READY_TO_UPDATE:
                String appname = AppNameUtil.getAppName(getAliveActivity());
                // The app name from AppNameUtil fills the placeholder in the download description.
                message = getString(R.string.setupwizard_splash_version_download_desc, appname);
                break;

            case SW_UPDATE_NOT_AVAILABLE:
                message = getString(R.string.setupwizard_sw_update_something_wrong, "816");
                break;
        }

        return message;
    }

    @Override
    public final int getBackgroundColor() {
        final Context context = AppContextHolder.getContext();
        return context.getColor(R.color.setupwizard_bg_color);
    }

    @Override
    public final Bitmap createLogoBitmap() {
        int logo;
        // The Japanese locale gets its own logo resource, and either logo is tinted the same way
        // below.
        if (!presenter4.isJapaneseLocale()) {
            logo = R.drawable.logo_galaxyfriends;
        } else {
            logo = R.drawable.logo_galaxyfriends_jpn;
        }

        final Resources resources = AppContextHolder.getContext().getResources();
        final Bitmap bitmap = BitmapFactory.decodeResource(resources, logo);

        final Paint paint = new Paint();

        // SRC_IN keeps the logo's alpha and replaces its colors with the splash color, so the
        // shape stays and each visible pixel takes that color at its own alpha.
        final ColorFilter filter = new PorterDuffColorFilter(
                AppContextHolder.getContext().getColor(R.color.setupwizard_splash_color),
                PorterDuff.Mode.SRC_IN
        );
        paint.setColorFilter(filter);
        // A new ARGB_8888 bitmap of the same size receives the tinted drawing, and that copy is
        // returned rather than the decoded source.
        final Bitmap colorizedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(colorizedBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return colorizedBitmap;
    }

    @Override
    public final void setProgressTextColor(int _color) {
        Logger2.debug(TAG, "setProgressTextColor");
        // During a version check, a light color (luminance 0.5 or above on a 0 to 1 scale) picks
        // the dark text color; white, at 1.0, picks dark and black, at 0.0, picks normal. Outside
        // a version check a separate dark color resource is used regardless of the input color.
        if (presenter4.isVersionChecking()) {
            if (0.5 <= ColorUtils.calculateLuminance(_color)) {
                presenter4.setTextColor(AppContextHolder.getContext().getColor(
                        R.color.setupwizard_cp_splash_check_version_text_dark_color));
            } else {
                presenter4.setTextColor(
                        AppContextHolder.getContext().getColor(R.color.setupwizard_cp_splash_check_version_text_normal_color));
            }
        } else {
            presenter4.setTextColor(AppContextHolder.getContext().getColor(R.color.setupwizard_splash_check_version_text_dark_color));
        }
    }

    @Override
    public final void closeScreen() {
        finish();
    }

    @Override
    public final void startInstaller(AppUpdateResult appUpdateResult, AccessoryData accessoryData) {

        Logger2.debug(TAG, "start AppInstaller %s %s", this.isAdded(), getAliveActivity());

        // The method returns without launching when there is no live activity or the fragment is
        // detached, since startActivity and the Uri grant below need both.
        if (null == getAliveActivity() || !isAdded()) {
            return;
        }

        final ComponentName component = new ComponentName("com.samsung.android.friendsinstaller",
                "com.samsung.android.friendsinstaller.InstallerActivity");

        final Intent intent = new Intent();
        intent.setAction("friends.intent.action.INSTALLER_START");
        // With CLEAR_TOP plus SINGLE_TOP, an existing instance of the target activity in the task
        // receives this intent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("Sender", TAG);
        intent.putExtra("AppID", appUpdateResult.appId);
        intent.putExtra("Download Url", appUpdateResult.downloadUri);
        // The content size is converted to a String before it is put into the intent.
        intent.putExtra("Content Size", String.valueOf(appUpdateResult.getContentSize()));
        intent.putExtra("Signature", appUpdateResult.signature);
        intent.putExtra("Serial Number", AccessoryData.InternalState.getSerialNumber(accessoryData.internalState));
        intent.putExtra("Service ID", AccessoryData.InternalState.getServiceId(accessoryData.internalState));
        intent.putExtra("Service Type", accessoryData.getServiceType());

        final SplashInfo splash = AccessoryData.InternalState.getSetupState(accessoryData.internalState);

        final Activity activity = getAliveActivity();

        // Splash extras are added only when the setup state has both an image path and a
        // background color; if either is missing, no custom splash extras are sent.
        if (null != activity && null != splash && null != splash.getSplashImagePath() && null != splash.getSplashBackgroundColor()) {

            File file = new File(splash.getSplashImagePath());

            // The file is shared as a content Uri, and the target package gets read and write
            // permission on that Uri, because another package cannot open it without a grant.
            final Uri uri = new ResourceFileProvider(activity).getUri(file);
            if (null != uri) {
                activity.grantUriPermission("com.samsung.android.friendsinstaller", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("cp_splash_image", uri.toString());
                intent.putExtra("cp_splash_background", splash.getSplashBackgroundColor());
            }
        }

        final ScanResult scanResult = AccessoryData.InternalState.getScanResult(accessoryData.internalState);

        // ScanResult is Parcelable, so it can travel in the intent; when it is absent, the extra
        // is omitted.
        if (scanResult != null) {
            intent.putExtra("scan_result", scanResult);
        }

        intent.setComponent(component);
        startActivity(intent);
        // The wizard state is set to update-in-progress after the launch is requested and before
        // this fragment finishes.
        setWizardState(SetupWizard.State.SW_UPDATE_ON_GOING);
        finish();
    }

    @Override
    public final void openContactUs() {
        ContactUs.launchContactUs(getActivity());
    }

    @Override
    public final void setWizardState(SetupWizard.State state) {

        super.setWizardState(state);
    }
}
