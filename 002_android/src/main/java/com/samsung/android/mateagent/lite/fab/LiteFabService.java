/*
 * Bound service that puts two overlay windows on screen: a draggable floating button and a remove
 * box that starts hidden. onBind reads the icon path and accessory identifiers from the intent,
 * inflates and adds both windows, then hands them to a RemoveBoxController and a MainFabController
 * that drive touch and animation. The service also acts as that controller's host: it moves the
 * button window, re-snaps it on rotation and tears both windows down in finish.
 */
package com.samsung.android.mateagent.lite.fab;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.matecommon.library.util.Logger;

public class LiteFabService extends Service implements FabContract.Host {
    Logger mLogUtil = new Logger();

    private int windowType;
    private Configuration configuration;

    public FrameLayout mainFabView;
    public LiteFabRemoveBoxLayout removeBoxLayout;

    private AccessoryData mAccessoryData;
    private Context mContext;
    private MainFabController mainController;
    private RemoveBoxController removeBoxController;

    private IBinder binder = new LocalBinder();

    private WindowManager windowManager;
    private WindowManager.LayoutParams mainLayoutParams;
    private WindowManager.LayoutParams removeLayoutParams;

    /**
     * Hands the bound manager this service; binding also keeps the service alive and triggers the
     * window setup in onBind.
     */
    public final class LocalBinder extends Binder {
        public LiteFabService getService() {
            return LiteFabService.this;
        }
    }

    /**
     * Both the icon path and serial number extras are required; without either, the service stops
     * itself and returns a null binder. The windows are added before the controllers are built
     * because MainFabController reads mainLayoutParams and moves the button window in its
     * constructor.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.verbose("lite_LiteFabService", "onBind()");
        if(intent.getStringExtra("fab_icon_path") == null || intent.getStringExtra("serialNo")==null) {
            Logger.warn("lite_LiteFabService", "Icon path is null");
            finish();
            return null;
        }

        int serviceId = intent.getIntExtra("svcId", 0);
        int serviceType = intent.getIntExtra("svcType", 0);
        String deviceName = intent.getStringExtra("serialNo");
        mAccessoryData = new AccessoryData.AccessoryDataBuilder().setServiceId(serviceId).setServiceType(serviceType).setSerialNumber(deviceName).build();

        mContext = this;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Kept as a private copy so onConfigurationChanged can update it with setTo; being
        // non-null also marks that the windows were set up.
        configuration = new Configuration(getResources().getConfiguration());

        mainFabView = (FrameLayout) inflater.inflate(R.layout.lite_fab_layout, null);
        removeBoxLayout = (LiteFabRemoveBoxLayout) inflater.inflate(R.layout.lite_fab_remove_layout, null);

        ImageView fabImageView = mainFabView.findViewById(R.id.main_fab_image_view);
        // BitmapFactory.decodeFile returns null for an unreadable file, which leaves the image
        // view without a bitmap.
        fabImageView.setImageBitmap(BitmapFactory.decodeFile(intent.getStringExtra("fab_icon_path")));
        Drawable drawable = getDrawable(R.drawable.lite_fab_remove_box_focus_bg);
        fabImageView.setBackground(drawable);
        fabImageView.setClipToOutline(true);

        // The remove box window is added first and the button window second, both with the
        // windowType chosen in onCreate.
        setRemoveView();
        setMainFloatingView();

        removeBoxLayout.setVisibility(View.GONE);

        removeBoxController = new RemoveBoxController(removeBoxLayout, mLogUtil);
        mainController = new MainFabController(mContext, this, mainFabView, removeBoxController,
                mLogUtil, mAccessoryData);

        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.verbose("lite_LiteFabService", "onCreate()");
        LiteFabManager.setShortcutShown(true);
        // The window type depends on API level and is shared by both overlay windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = 2009;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.verbose("lite_LiteFabService", "onStartCommand()");

        // The system does not recreate the service if it is killed; the windows are created only
        // through binding.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.verbose("lite_LiteFabService", "onConfigurationChanged()");
        // configuration stays null if onBind rejected the intent and is cleared by finish, so
        // rotation is ignored in both cases.
        if (configuration != null) {
            configuration.setTo(newConfig);

            MainFabController controller = mainController;
            Logger.verbose("lite_LiteFabController", "setOrientation ");
            controller.configuration.setTo(newConfig);
            controller.updateScreenHeight();
            controller.updateScreenWidth();
            if (controller.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // x is measured from the right edge (gravity RIGHT), so snappedRight means x = 0.
                // Otherwise x = screenWidth - width, which puts the button's left side on the left
                // edge.
                if (controller.snappedRight) {
                    controller.layoutParams.x = 0;
                } else {
                    controller.layoutParams.x = controller.screenWidth - controller.mainFabView.getWidth();
                }
                if (controller.layoutParams.y < controller.statusBarHeight) {
                    controller.layoutParams.y = controller.statusBarHeight;
                }
            } else {
                // Landscape keeps the same edge rule and rescales y from lastPosition. Example:
                // portrait is 1080 x 2340 with y = 1170; after rotation screenWidth = 2340 and
                // screenHeight = 1080, so y = 1080 * 1170 / 2340 = 540, still halfway down.
                if (controller.snappedRight) {
                    controller.layoutParams.x = 0;
                } else {
                    controller.layoutParams.x = controller.screenWidth - controller.mainFabView.getWidth();
                }
                // keep the relative vertical position across the rotation
                controller.layoutParams.y = (int) ((float) controller.screenHeight * controller.lastPosition.y
                        / controller.screenWidth);
            }
            // Saved so the next rotation rescales from the position just applied.
            controller.lastPosition.x = controller.layoutParams.x;
            controller.lastPosition.y = controller.layoutParams.y;
            controller.host.updateLayout(controller.mainFabView, controller.layoutParams);
        }
    }

    /**
     * Shows the floating button again after the start screen hid it; the remove box stays hidden
     * until a long press opens it.
     */
    public final void show() {
        mainFabView.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the platform status bar height dimen by name and returns 0 when the resource is not
     * found.
     */
    @Override
    public final int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Removes the windows only if onBind got as far as creating the window manager. It nulls the
     * views so onDestroy does not remove them again, and clearing configuration stops later
     * rotation handling.
     */
    @Override
    public final void finish() {
        Logger.verbose("lite_LiteFabService", "finish");

        if (windowManager != null) {
            if (mainFabView != null) {
                windowManager.removeView(mainFabView);
                mainFabView = null;
            }

            if (removeBoxLayout != null) {
                windowManager.removeView(removeBoxLayout);
                removeBoxLayout = null;
            }
        }
        configuration = null;
        LiteFabManager.setShortcutShown(false);

        // stopForeground(true) also removes any foreground notification before the service stops
        // itself.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Covers a destroy that happens without finish, such as when the last client unbinds; views
     * already removed by finish are null and skipped.
     */
    @Override
    public void onDestroy() {
        Logger.verbose("lite_LiteFabService", "onDestroy");
        super.onDestroy();
        LiteFabManager.setShortcutShown(false);
        if (mainFabView != null) {
            windowManager.removeView(mainFabView);
            mainFabView = null;
        }

        if (removeBoxLayout != null) {
            windowManager.removeView(removeBoxLayout);
            removeBoxLayout = null;
        }
    }

    private void setRemoveView() {
        Logger.verbose("lite_LiteFabService", "setRemoveView");
        removeLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        // Top-centred, and not focusable so that key input still reaches the windows below.
        removeLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(removeBoxLayout, removeLayoutParams);
    }

    private void setMainFloatingView() {
        Logger.verbose("lite_LiteFabService", "setMainFloatingView");

        mainLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);

        // TOP | RIGHT gravity makes layoutParams.x the distance from the right screen edge.
        // MainFabController and onConfigurationChanged rely on this when snapping.
        mainLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(mainFabView, mainLayoutParams);
    }

    @Override
    public final WindowManager.LayoutParams getLayoutParams() {
        return mainLayoutParams;
    }

    /**
     * updateViewLayout throws IllegalArgumentException when the view is not attached, for example
     * when an animation frame arrives after finish has removed the window. The error is logged and
     * the frame is dropped.
     */
    @Override
    public final void updateLayout(FrameLayout view, WindowManager.LayoutParams layoutParams) {
        try {
            windowManager.updateViewLayout(view, layoutParams);
        } catch (IllegalArgumentException e) {
            Logger.error("lite_LiteFabService", "View not found");
        }
    }

}
