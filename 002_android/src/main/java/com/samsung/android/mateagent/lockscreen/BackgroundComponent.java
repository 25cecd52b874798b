/*
 * Chooses and displays the lock screen wallpaper from the paths a WallpaperDataDelegate supplies.
 * It either draws the wallpaper into the host LockScreenActivity (webp images through Glide, webm
 * videos through a MediaPlayer) or hands the chosen path and its media type to the plug-in
 * container. The choice depends on a mode read from the repository: a fixed index, rotation every
 * N hours, a key built from the current weather (optionally split into day and night), or
 * hour-of-day span lists. loadWallpaperState must run before any selection, because it fills
 * wallpaperPaths and the static mode, count and index that every selector reads. The rotation
 * index and the weather condition are static, so they outlive one instance; the index is kept in
 * separate normal and charging slots.
 */
package com.samsung.android.mateagent.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.icu.util.Calendar;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.samsung.android.mateagent.R;
import com.samsung.android.mateagent.common.uidata.UiDataAuthContents;
import com.samsung.android.mateagent.common.util.AppExecutors;
import com.samsung.android.mateagent.common.util.DeviceInfo2;
import com.samsung.android.mateagent.common.util.MediaPlayerUtil;
import com.samsung.android.mateagent.common.util.SystemFeatureUtil;
import com.samsung.android.mateagent.common.util.WeatherUtil;
import com.samsung.android.mateagent.lockscreen.data.ForwardingShortcutData;
import com.samsung.android.mateagent.lockscreen.data.WallpaperDataDelegate;
import com.samsung.android.mateagent.lockscreen.plugin.views.FriendsLockContainer;
import com.samsung.android.mateagent.model.beans.AccessoryData;
import com.samsung.android.mateagent.util.preference.PreferenceStore;
import com.samsung.android.matecommon.library.util.DrawableLoader;
import com.samsung.android.matecommon.library.util.Logger2;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class BackgroundComponent {
    public static int[] weatherCounts = {0, 0, 0};
    public static String whiteName = "white";
    public static String blackName = "black";
    /**
     * backgroundCount, backgroundIndex and the two slots are static, so they persist across
     * instances. backgroundIndex is the working value, and normalIndex or chargingIndex hold it
     * between uses, chosen by the charging state.
     */
    private static int backgroundCount = 1;
    private static int backgroundIndex = 0;
    private static int normalIndex = 0;
    private static int chargingIndex = 0;
    /**
     * Selector read by initWallpaper and applyWallpaper. 0 means no usable wallpapers, 30 a fixed
     * index, 1 to 24 rotation every that many hours, 40 and 41 weather keys, and 42 hour spans.
     * Any other value gives the default image or an empty path.
     */
    static int backgroundMode = 0;
    private static long lastTimestamp = 0;
    /**
     * Counts playback errors on the SurfaceView player. Only the first error restarts the lock
     * screen, and resetMediaErrorCount clears the count.
     */
    static long mediaErrorCount = 0;
    /**
     * Last weather id, used as the first part of the weather keys. setWeatherCondition forces it
     * to 0 on failure or in special mode, so 0 is the fallback key.
     */
    private static int weatherCondition = 0;
    /**
     * Shared by the static weather helpers. updateWeather creates it once and dismisses it before
     * each reuse.
     */
    private static LockScreenDialogHost weatherDialog;
    /**
     * Set by the plug-in before prepareWallpaper: true for the first wallpaper after setup, which
     * keeps the saved index instead of moving the rotation on.
     */
    private static boolean forceRefresh = false;
    /**
     * Hints handed to the plug-in host with the wallpaper: the colour the host draws its own text
     * and icons in over it. One service's wallpapers take the special hints, all others the
     * default ones; the older host is always given wallpaperHints.
     */
    public static final String DEFAULT_WALLPAPER_HINTS = whiteName;
    public static final String SPECIAL_WALLPAPER_HINTS = blackName;
    public static String wallpaperHints = DEFAULT_WALLPAPER_HINTS;
    /**
     * Suffixes that getWallpaperType checks, case-sensitively, to tell images (type 1) from videos
     * (type 2).
     */
    private final String[] imageExtensions = {"jpg", "jpeg", "webp"};
    private final String[] videoExtensions = {"mp4", "webm"};
    /**
     * Holds one entry per repository wallpaper, in repository order, so an index into the
     * repository lists is also an index here. A missing or failed image becomes the placeholder
     * "-1", which showWallpaperAt turns into the default image.
     */
    final ArrayList<String> wallpaperPaths = new ArrayList<>();
    TextureView textureView;
    MediaPlayer mediaPlayer;
    MediaPlayerUtil mMediaPlayerUtil;
    final Context mContext;
    WallpaperDataDelegate wallpaperRepository;
    /**
     * Built by buildTimeSpans. List 0 holds the default items, and each later list holds the items
     * of one claimed hour range.
     */
    private ArrayList<List<String>> timeSpanLists;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * Counts, per wallpaper id from 0 to 6, how many wallpapers carry that id. Column 0 counts day
     * entries (and all entries in mode 40), column 1 counts non-day entries in mode 41. A zero
     * count makes the finders fall back to weather 0.
     */
    private int[][] weatherCounters = ((int[][]) Array.newInstance(Integer.TYPE, 7, 2));
    private final ForwardingShortcutData lockScreenConfig;
    private FriendsLockContainer lockContainer;
    private ViewStub videoStub;
    private int screenWidth;
    private int screenHeight;
    private LocationAuthority weatherHelper;
    /**
     * Set only when a webm is shown. stopVideo, setVideoPlaying and the completion listener do
     * nothing while it is false.
     */
    private boolean isVideoWallpaper;
    boolean chargingDisabled;
    /**
     * If either flag is set, video plays through the TextureView and MediaPlayerUtil with center
     * crop, and images load with Glide centerCrop. With both flags false, video uses the inflated
     * SurfaceView and a plain MediaPlayer.
     */
    private boolean isDeAccessory;
    private boolean isMultiResolution;
    boolean isNightWeather;
    private boolean isChargingWallpaper;
    /**
     * Maps each hour from 0 to 23 to an index into timeSpanLists. The value 0 means the hour
     * belongs to the default list.
     */
    int[] timeSpanIndexes = new int[25];
    /**
     * Span used by the last time-span pick. refreshWallpaper compares it with the span of the
     * current hour to decide whether to reload.
     */
    int lastTimeSpan = 0;
    /**
     * Maps a weather key to a wallpaper index. It is rebuilt before each weather-mode pick;
     * findWeatherIndex shows the key format.
     */
    private HashMap<String, Integer> keyIndexMap;
    private StringBuilder debugLog = new StringBuilder();
    /**
     * Shared by both video paths. A clip is restarted only while isVideoWallpaper is true and the
     * player has stopped.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public final void onCompletion(MediaPlayer mp) {
            // Loop the video wallpaper
            if (isVideoWallpaper && mp != null && !mp.isPlaying()) {
                mp.start();
            }
        }
    };

    /**
     * Only stores its collaborators; nothing is drawn until applyAccessoryData runs. Later methods
     * cast the context to LockScreenActivity, and the weather dialogs cast it to
     * LockScreenCallback, so it must be both.
     */
    public BackgroundComponent(Context context, ForwardingShortcutData config, WallpaperDataDelegate repository, FriendsLockContainer friendsLockContainer) {
        this.mContext = context;
        this.lockScreenConfig = config;
        this.wallpaperRepository = repository;
        this.lockContainer = friendsLockContainer;
    }

    /**
     * Zeroes every id count so the next rebuild of keyIndexMap numbers duplicates from 0 again.
     * Without this, keys would continue from the previous build and lookups at index 0 would miss.
     */
    private void resetCounters() {
        for (int i = 0; i < this.weatherCounters.length; i++) {
            for (int j = 0; j < this.weatherCounters[i].length; j++) {
                this.weatherCounters[i][j] = 0;
            }
        }
    }

    /**
     * Groups wallpapers by the hours they cover. Default items go to list 0. A non-default item
     * claims hours [primaryValue, secondaryValue) (its start and end hour) for a new list, but only
     * when its start hour is still unclaimed. Otherwise it joins the list that already owns that
     * hour. For example, an item with primaryValue 6 and secondaryValue 12 sets hours 6 to 11 to
     * list 1. A later item starting at hour 8 is added to list 1 and claims nothing new.
     */
    private void buildTimeSpans(List<UiDataAuthContents.ValueFlags> itemList) {
        // Index that the next claimed range will get; list 0 already exists for the default items.
        int timeSpanMax = 1;
        this.timeSpanLists = new ArrayList<>();
        // Every hour starts in the default list.
        for (int i = 0; i < this.timeSpanIndexes.length; i++) {
            this.timeSpanIndexes[i] = 0;
        }
        this.timeSpanLists.add(new ArrayList());
        Logger2.logVerbose("ComponentBackground", "timeSpan start with count %d", Integer.valueOf(backgroundCount));
        // Walks the first backgroundCount items, so itemList and the image list must each have at
        // least that many entries.
        for (int i2 = 0; i2 < backgroundCount; i2++) {
            Logger2.logVerbose("ComponentBackground", "timeSpan bg path = %s", this.wallpaperRepository.getWallpaperImages().get(i2));
            if (itemList.get(i2).isDefault) {
                Logger2.logVerbose("ComponentBackground", "TimeSpan:: default item");
                Logger2.logVerbose("ComponentBackground", "timeSpan add item on %d", Integer.valueOf(this.timeSpanIndexes[0]));
                this.timeSpanLists.get(0).add(this.wallpaperRepository.getWallpaperImages().get(i2));
            } else {
                int curSpan = itemList.get(i2).primaryValue;
                int endSpan = itemList.get(i2).secondaryValue;
                Logger2.logVerbose("ComponentBackground", "TimeSpan:: item time from %d to %d", Integer.valueOf(curSpan), Integer.valueOf(endSpan));
                // An item whose start hour is already claimed only joins that list. Its own end
                // hour is ignored, even if it reaches past the existing range.
                if (this.timeSpanIndexes[curSpan] == 0) {
                    for (int j = curSpan; j < endSpan; j++) {
                        this.timeSpanIndexes[j] = timeSpanMax;
                    }
                    this.timeSpanLists.add(new ArrayList());
                    timeSpanMax++;
                }
                Logger2.logVerbose("ComponentBackground", "timeSpan add item on %d", Integer.valueOf(this.timeSpanIndexes[curSpan]));
                this.timeSpanLists.get(this.timeSpanIndexes[curSpan]).add(this.wallpaperRepository.getWallpaperImages().get(i2));
            }
        }
    }

    /**
     * Returns the wallpaper for the current hour from that hour's span list, using the shared
     * backgroundIndex as the position in the list. Calendar field 11 is HOUR_OF_DAY, from 0 to 23.
     * An index past the end restarts at 0: with three items in the list and index 5, the first
     * item is returned and backgroundIndex becomes 0. The span is kept in lastTimeSpan for
     * refreshWallpaper.
     */
    String currentTimeSpanPath() {
        int curHour = Calendar.getInstance().get(11);
        Logger2.logVerbose("ComponentBackground", "curHour is %d, mBackgroundIndex is %d", Integer.valueOf(curHour), Integer.valueOf(backgroundIndex));
        this.lastTimeSpan = this.timeSpanIndexes[curHour];
        if (backgroundIndex >= this.timeSpanLists.get(this.lastTimeSpan).size()) {
            backgroundIndex = 0;
        }
        String path = this.timeSpanLists.get(this.lastTimeSpan).get(backgroundIndex);
        Logger2.logVerbose("ComponentBackground", "path is %s, mBackgroundIndex is %d", path, Integer.valueOf(backgroundIndex));
        return path;
    }

    /**
     * With reset set, clears the working index and both saved slots. Otherwise it moves the
     * rotation on by one and wraps at backgroundCount: with three wallpapers, index 2 becomes 3
     * and then 0. The new value is not written to a slot here; consumeBackgroundIndex2 does that.
     */
    public static void updateBackgroundIndex(boolean reset) {
        Logger2.logVerbose("ComponentBackground", "updateBackgroundIndex with %s, index = %d", Boolean.valueOf(reset), Integer.valueOf(backgroundIndex));
        if (reset) {
            backgroundIndex = 0;
            normalIndex = 0;
            chargingIndex = 0;
            return;
        }
        backgroundIndex++;
        if (backgroundIndex >= backgroundCount || backgroundIndex < 0) {
            backgroundIndex = 0;
        }
        Logger2.logVerbose("ComponentBackground", "updateBackgroundIndex result index = %d", Integer.valueOf(backgroundIndex));
    }

    /**
     * Saves the working index into the slot for the charging state last read by
     * loadWallpaperState, so the next load in the same state resumes from it.
     */
    public final void consumeBackgroundIndex2() {
        Logger2.logVerbose("ComponentBackground", "consumeBackgroundIndex()");
        if (this.isChargingWallpaper) {
            chargingIndex = backgroundIndex;
        } else {
            normalIndex = backgroundIndex;
        }
    }

    /**
     * Clears the error count, so the next SurfaceView playback error can restart the lock screen
     * again.
     */
    public static void resetMediaErrorCount() {
        Logger2.logVerbose("ComponentBackground", "updateMediaErrorCount count = %d", Long.valueOf(mediaErrorCount));
        mediaErrorCount = 0;
    }

    /**
     * Entry point for drawing in the activity. It reads the screen size and the video views, and
     * derives the two flags that choose the video path and image cropping. A null data leaves both
     * flags false. loadWallpaperState must come before initWallpaper, because initWallpaper reads
     * the mode, count and paths it sets.
     */
    public final void applyAccessoryData(AccessoryData data) {
        this.screenWidth = ((LockScreenActivity) this.mContext).screenWidth;
        this.screenHeight = ((LockScreenActivity) this.mContext).screenHeight;
        this.videoStub = (ViewStub) ((LockScreenActivity) this.mContext).findViewById(R.id.videoview_container_stub);
        this.textureView = (TextureView) ((LockScreenActivity) this.mContext).findViewById(R.id.videoview_container_centercrop);
        this.chargingDisabled = false;
        boolean z = false;
        this.isDeAccessory = data != null && AccessoryData.InternalState.getLocale(data.internalState).equals("de");
        if (!(data == null || !AccessoryData.InternalState.isReady(data.internalState))) {
            z = true;
        }
        this.isMultiResolution = z;
        Logger2.logVerbose("ComponentBackground", "mIsDEaccessory = %s", Boolean.valueOf(this.isDeAccessory));
        Logger2.logVerbose("ComponentBackground", "mIsMultiResolutionSupported = %s", Boolean.valueOf(this.isMultiResolution));
        loadWallpaperState();
        initWallpaper();
    }

    /**
     * Plug-in counterpart of initWallpaper. It picks a path by the same modes but hands it to the
     * container with its media type instead of drawing it. The index restored here by
     * loadWallpaperState is the one prepareWallpaper stored. isMount decides whether a stored
     * weather failure is honoured.
     */
    public final void applyWallpaper(PreferenceStore preferenceStore, boolean isMount) {
        String wallpaperPath;
        Logger2.logDebug("ComponentBackground", "setDynamicLockWallpaper");
        loadWallpaperState();
        Logger2.logVerbose("ComponentBackground", "backgroundmode = %d, idx = %d", Integer.valueOf(backgroundMode), Integer.valueOf(backgroundIndex));
        // Local copy of the static weather, so forcing it to 0 below affects only this pick.
        int weather = weatherCondition;
        if (backgroundMode == 40 || backgroundMode == 41) {
            if (DeviceInfo2.isSpecialMode(this.mContext)) {
                weather = 0;
            } else if (LocationAuthority.hasLocationPermission(this.mContext)) {
                if (isMount) {
                    // A stored -1 for key_current_weather marks a failed weather request, and the
                    // pick then uses weather 0.
                    if (-1 == preferenceStore.getInt("key_current_weather", 0)) {
                        Logger2.logVerbose("ComponentBackground", "request getweather failed");
                        weather = 0;
                    }
                } else {
                    Logger2.logVerbose("ComponentBackground", "request getweather skipped on normal screen");
                }
                Logger2.logWarnNoFile("ComponentBackground", "currentWeather type is %d", Integer.valueOf(weather));
            } else if (this.lockContainer != null) {
                // Without location permission the container is asked to obtain it, and this pick
                // keeps the last weather.
                this.lockContainer.locationAuthority(1);
            } else {
                Logger2.logWarnNoFile("ComponentBackground", "locationAuthority failed. Friendslockcontainer is null");
            }
            // Counters restart from zero so the keys below are numbered from 0 again;
            // initWallpaper does the same through resetCounters.
            for (int i = 0; i < 7; i++) {
                for (int j = 0; j < 2; j++) {
                    this.weatherCounters[i][j] = 0;
                }
            }
        }
        this.isNightWeather = false;
        if (backgroundMode == 0) {
            Logger2.logError("ComponentBackground", "Unsupported option to change background");
            wallpaperPath = "";
        } else if (backgroundMode == 30) {
            wallpaperPath = this.wallpaperPaths.get(backgroundIndex);
        } else if (backgroundMode > 0 && backgroundMode <= 24) {
            // Modes 1-24 rotate the wallpaper every backgroundMode hours
            wallpaperPath = this.wallpaperPaths.get((int) ((System.currentTimeMillis() / ((long) (backgroundMode * 3600000))) % ((long) this.wallpaperPaths.size())));
        } else if (backgroundMode == 40) {
            List<Integer> ids = this.wallpaperRepository.getWallpaperIds();
            this.keyIndexMap = new HashMap<>();
            for (int k = 0; k < backgroundCount; k++) {
                // The key is id|n, where n counts earlier wallpapers with the same id. Ids [2, 0,
                // 2] give 2|0 for index 0, 0|0 for index 1 and 2|1 for index 2.
                String weatherKey = ids.get(k) + "|" + this.weatherCounters[ids.get(k).intValue()][0];
                int[] iArr = this.weatherCounters[ids.get(k).intValue()];
                iArr[0] = iArr[0] + 1;
                this.keyIndexMap.put(weatherKey, k);
            }
            wallpaperPath = this.wallpaperPaths.get(findWeatherIndex(weather));
        } else if (backgroundMode == 41) {
            List<Integer> ids2 = this.wallpaperRepository.getWallpaperIds();
            List<String> names = this.wallpaperRepository.getWallpaperNames();
            this.keyIndexMap = new HashMap<>();
            for (int l = 0; l < backgroundCount; l++) {
                // The key is id|name|n, with n counted separately for "day" names (column 0) and
                // every other name (column 1). findNightIndex only builds the names "day" and
                // "night", so wallpapers with other names are never looked up.
                String weatherKey2 = ids2.get(l) + "|" + names.get(l) + "|" + this.weatherCounters[ids2.get(l).intValue()]["day".equals(names.get(l)) ? 0 : 1];
                int[] iArr2 = this.weatherCounters[ids2.get(l).intValue()];
                boolean equals = "day".equals(names.get(l));
                iArr2[!equals ? 1 : 0] = iArr2[!equals ? 1 : 0] + 1;
                this.keyIndexMap.put(weatherKey2, l);
            }
            this.isNightWeather = isNightTime();
            int currentWeatherIndex = findNightIndex(weather, this.isNightWeather);
            Logger2.logWarnNoFile("ComponentBackground", "currentWeatherIndex : " + currentWeatherIndex);
            wallpaperPath = this.wallpaperPaths.get(currentWeatherIndex);
        } else if (backgroundMode == 42) {
            buildTimeSpans(this.wallpaperRepository.getWallpaperItems());
            wallpaperPath = currentTimeSpanPath();
        } else {
            Logger2.logError("ComponentBackground", "Unsupported option to change background");
            wallpaperPath = "";
        }
        preferenceStore.getString("key_readable_wallpaper_path", wallpaperPath);
        // Only jpg, jpeg, webp, mp4 or webm suffixes reach the container. The empty path of an
        // unsupported mode and the "-1" placeholder give -1, and nothing is sent.
        int wallpaperType = getWallpaperType(wallpaperPath);
        if (wallpaperType != -1) {
            Logger2.logVerbose("ComponentBackground", "wallpaperType : %d, wallpaperPath : %s", Integer.valueOf(wallpaperType), wallpaperPath);
            if (this.lockContainer == null) {
                Logger2.logWarnNoFile("ComponentBackground", "setPluginLockWallpaper failed. Friendslockcontainer is null");
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                this.lockContainer.setPluginLockWallpaper(wallpaperType, 2, wallpaperPath);
            } else {
                this.lockContainer.setPluginLockWallpaper(wallpaperType, 0, wallpaperPath);
            }
        }
    }

    /**
     * Replaces the data source. The new data is read at the next loadWallpaperState, not here.
     */
    public final void setWallpaperRepository(WallpaperDataDelegate repository) {
        Logger2.logDebug("ComponentBackground", "updateDynamicLockWallpaperRepository");
        this.wallpaperRepository = repository;
    }

    /**
     * Restores the working index from the slot for the last known charging state, then picks again
     * through applyWallpaper with isMount true. applyWallpaper reloads state and restores the
     * index again, from the other slot if the charging state has changed since.
     */
    public final void reloadWallpaper(PreferenceStore preferenceStore) {
        Logger2.logDebug("ComponentBackground", "updateDynamicLockWallpaper");
        if (this.isChargingWallpaper) {
            backgroundIndex = chargingIndex;
        } else {
            backgroundIndex = normalIndex;
        }
        applyWallpaper(preferenceStore, true);
    }

    /**
     * Read by prepareWallpaper, and stays set until this is called again with false.
     */
    public static void setForceRefresh(boolean refresh) {
        forceRefresh = refresh;
    }

    /**
     * Runs before applyWallpaper on the plug-in, which shows a new wallpaper on each lock as the
     * activity does on each start: unless forceRefresh is set, the rotation index moves on by one.
     * The index is saved to the slot of the current charging state, which applyWallpaper restores
     * it from.
     */
    public final void prepareWallpaper() {
        loadWallpaperState();
        if (!forceRefresh) {
            updateBackgroundIndex(false);
        }
        consumeBackgroundIndex2();
    }

    /**
     * Classifies a path by suffix only: 1 for an image, 2 for a video, and -1 for null or anything
     * else. The match is case-sensitive, so "photo.JPG" gives -1.
     */
    private int getWallpaperType(String wallpaperPath) {
        if (wallpaperPath == null) {
            return -1;
        }
        for (String extension : this.imageExtensions) {
            if (wallpaperPath.endsWith(extension)) {
                return 1;
            }
        }
        for (String extension : this.videoExtensions) {
            if (wallpaperPath.endsWith(extension)) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Reloads everything the selectors read: the charging state, the working index from the
     * matching slot, the mode, the count and the path list. If the config or the repository is
     * null, it does nothing and the previous state stays. The count comes from getWallpaperIndex
     * and bounds both the index and the path list.
     */
    void loadWallpaperState() {
        if (this.lockScreenConfig != null && this.wallpaperRepository != null) {
            this.isChargingWallpaper = isChargingWallpaperEnabled();
            Logger2.logVerbose("ComponentBackground", "mIsChargingWallpaper = %s, charging idx = %d, normal idx = %d", Boolean.valueOf(this.isChargingWallpaper), Integer.valueOf(chargingIndex), Integer.valueOf(normalIndex));
            if (this.isChargingWallpaper) {
                backgroundIndex = chargingIndex;
            } else {
                backgroundIndex = normalIndex;
            }
            backgroundMode = this.wallpaperRepository.getWallpaperMode();
            backgroundCount = this.wallpaperRepository.getWallpaperIndex();
            // An index left over from a longer list is clamped: a saved index of 4 with a new
            // count of 3 becomes 0.
            if (backgroundIndex >= backgroundCount || backgroundIndex < 0) {
                backgroundIndex = 0;
            }
            this.wallpaperPaths.clear();
            // With no wallpapers, a single placeholder together with mode 0 makes initWallpaper
            // draw the default image through showWallpaperAt(0).
            if (backgroundCount <= 0) {
                this.wallpaperPaths.add("-1");
                backgroundMode = 0;
                return;
            }
            for (int imgIndex = 0; imgIndex < backgroundCount; imgIndex++) {
                // Each failure adds a placeholder instead of being skipped, so the indexes stay
                // aligned with the repository's id and name lists.
                try {
                    if (this.wallpaperRepository.getWallpaperImages().get(imgIndex) != null) {
                        this.wallpaperPaths.add(this.wallpaperRepository.getWallpaperImages().get(imgIndex));
                    } else {
                        this.wallpaperPaths.add("-1");
                    }
                } catch (Exception e) {
                    this.wallpaperPaths.add("-1");
                    Logger2.logError("ComponentBackground", e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Draws the wallpaper in the activity for the current mode. The weather modes first start a
     * weather request, but they pick with the weather already stored, because the request's result
     * is not waited for. Modes 40 and 41 rebuild keyIndexMap after resetCounters, mode 42 rebuilds
     * the hour spans, and unsupported modes show the default image.
     */
    void initWallpaper() {
        this.isVideoWallpaper = false;
        this.isNightWeather = false;
        // Weather based modes need the current weather
        if (backgroundMode == 40 || backgroundMode == 41) {
            this.weatherHelper = new LocationAuthority(this.mContext);
            requestWeather();
        }
        // When loadWallpaperState finds no wallpapers it sets mode 0, and index 0 then holds the
        // placeholder that draws the default image.
        if (backgroundMode == 0) {
            showWallpaperAt(0);
        } else if (backgroundMode == 30) {
            showWallpaperAt(backgroundIndex);
        } else if (backgroundMode <= 0 || backgroundMode > 24) {
            // This branch handles modes outside 1 to 24; the final else handles the hour rotation.
            int i = 0;
            if (backgroundMode == 40) {
                List<Integer> ids = this.wallpaperRepository.getWallpaperIds();
                this.keyIndexMap = new HashMap<>();
                resetCounters();
                for (int k = 0; k < backgroundCount; k++) {
                    String weatherKey = ids.get(k) + "|" + this.weatherCounters[ids.get(k).intValue()][0];
                    int[] iArr = this.weatherCounters[ids.get(k).intValue()];
                    iArr[0] = iArr[0] + 1;
                    this.keyIndexMap.put(weatherKey, k);
                }
                showWallpaperAt(findWeatherIndex(weatherCondition));
            } else if (backgroundMode == 41) {
                List<Integer> ids2 = this.wallpaperRepository.getWallpaperIds();
                List<String> names = this.wallpaperRepository.getWallpaperNames();
                this.keyIndexMap = new HashMap<>();
                resetCounters();
                while (i < backgroundCount) {
                    String weatherKey2 = ids2.get(i) + "|" + names.get(i) + "|" + this.weatherCounters[ids2.get(i).intValue()]["day".equals(names.get(i)) ? 0 : 1];
                    int[] iArr2 = this.weatherCounters[ids2.get(i).intValue()];
                    boolean equals = "day".equals(names.get(i));
                    iArr2[!equals ? 1 : 0] = iArr2[!equals ? 1 : 0] + 1;
                    this.keyIndexMap.put(weatherKey2, i);
                    i++;
                }
                this.isNightWeather = isNightTime();
                showWallpaperAt(findNightIndex(weatherCondition, this.isNightWeather));
            } else if (backgroundMode == 42) {
                buildTimeSpans(this.wallpaperRepository.getWallpaperItems());
                applyWallpaperPath(currentTimeSpanPath());
            } else {
                Logger2.logError("ComponentBackground", "Unsupported option to change background");
                showDefaultBackground();
            }
        } else {
            showWallpaperAt((int) ((System.currentTimeMillis() / ((long) (backgroundMode * 3600000))) % ((long) this.wallpaperPaths.size())));
        }
    }

    /**
     * Looks up the drawable named lockscreen_bg in this package by name. If no such drawable
     * exists the id is 0, and showImageResource clears the background instead.
     */
    private void showDefaultBackground() {
        Logger2.logError("ComponentBackground", "setBackgroundDefaultImage is called");
        showImageResource(this.mContext.getResources().getIdentifier("lockscreen_bg", "drawable", this.mContext.getPackageName()));
    }

    /**
     * Loads a drawable resource with Glide at screen size and sets it as the background of the
     * layout when ready. If the activity has no such layout, nothing happens.
     */
    private void showImageResource(int imgResId) {
        final RelativeLayout backgroundLayout = (RelativeLayout) ((LockScreenActivity) this.mContext).findViewById(R.id.lockscreenbackground);
        if (backgroundLayout != null) {
            if (imgResId == 0) {
                backgroundLayout.setBackground(null);
            } else {
                SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(this.screenWidth, this.screenHeight) {
                    @Override
                    public final void onResourceReady(Bitmap obj, Transition<? super Bitmap> transition) {
                        BitmapDrawable backgroundDrawable = new BitmapDrawable(BackgroundComponent.this.mContext.getResources(), (Bitmap) obj);
                        backgroundLayout.setBackground(backgroundDrawable);
                    }
                };
                Glide.with(this.mContext).asBitmap().load(Integer.valueOf(imgResId)).apply(createGlideOptions()).into(target);
            }
        }
    }

    /**
     * Draws one wallpaper file into the activity, comparing the suffix in lower case. A .webp file
     * loads as a bitmap and also sets the shortcut blur and the status bar style. A .webm file
     * starts a muted, looping video on one of two surfaces. Any other suffix changes nothing. For
     * shortcut type 3 the code expects shortcut3_fabBGLayout to exist.
     */
    private void setBackgroundPath(String wallpaperPath) {
        final String imgPath = wallpaperPath;
        this.debugLog.append("\nwallpaper path : ").append(imgPath);
        final RelativeLayout backgroundLayout = (RelativeLayout) ((LockScreenActivity) this.mContext).findViewById(R.id.lockscreenbackground);
        final View fabBgLayout = ((LockScreenActivity) this.mContext).findViewById(R.id.shortcut3_fabBGLayout);
        if (backgroundLayout != null) {
            String lowerCaseWallpaperPath = imgPath.toLowerCase();
            if (lowerCaseWallpaperPath.endsWith(".webp")) {
                // Hides any video surface from an earlier webm so the bitmap is visible.
                // textureView is hidden only once surfaceView has been created.
                if (this.surfaceView != null) {
                    this.surfaceView.setVisibility(8);
                    this.textureView.setVisibility(8);
                }
                // Glide delivers the bitmap at screen size to this target on the main thread, and
                // all later work runs in this callback.
                SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(this.screenWidth, this.screenHeight) {
                    @Override
                    public final void onResourceReady(Bitmap obj, Transition<? super Bitmap> transition) {
                        Bitmap resource = (Bitmap) obj;
                        BitmapDrawable backgroundDrawable = new BitmapDrawable(BackgroundComponent.this.mContext.getResources(), resource);
                        backgroundLayout.setBackground(backgroundDrawable);
                        ((LockScreenActivity) BackgroundComponent.this.mContext).requestUpdateChargingBackground(true);
                        if (BackgroundComponent.this.lockScreenConfig.getShortcutType() == 3) {
                            fabBgLayout.setForeground(new ColorDrawable(ContextCompat.getColor(BackgroundComponent.this.mContext, R.color.lockscreen_shortcut3_fabBGLayout_dim)));
                            View blurredLayout = fabBgLayout;
                            Resources resources = BackgroundComponent.this.mContext.getResources();
                            Context context = BackgroundComponent.this.mContext;
                            // Blur a downscaled copy of the wallpaper for the shortcut background
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(resource, Math.round(((float) resource.getWidth()) * 0.15f), Math.round(((float) resource.getHeight()) * 0.15f), true);
                            // At 15 %, a 1080 by 2340 wallpaper becomes 162 by 351 before being
                            // blurred with radius 20.
                            Bitmap outputBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            RenderScript rs = RenderScript.create(context);
                            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                            Allocation inputAlloc = Allocation.createFromBitmap(rs, scaledBitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
                            Allocation outputAlloc = Allocation.createTyped(rs, inputAlloc.getType());
                            blur.setRadius(20.0f);
                            blur.setInput(inputAlloc);
                            blur.forEach(outputAlloc);
                            outputAlloc.copyTo(outputBitmap);
                            // Only outputBitmap is kept; the scaled copy and every RenderScript
                            // object are released here.
                            scaledBitmap.recycle();
                            inputAlloc.destroy();
                            outputAlloc.destroy();
                            blur.destroy();
                            rs.destroy();
                            blurredLayout.setBackground(new BitmapDrawable(resources, outputBitmap));
                        }
                        int curWidth = resource.getWidth();
                        int statusBarHeight = DeviceInfo2.getStatusBarHeight();
                        // createBitmap fails for a zero width or height, so in that case the
                        // colour check is skipped and the status bar style stays as it was.
                        if (curWidth != 0 && statusBarHeight != 0) {
                            // Analyze the area behind the status bar
                            final Bitmap upperSideBitmap = Bitmap.createBitmap(resource, 0, 0, curWidth, statusBarHeight);
                            Palette.Builder paletteBuilder = Palette.from(upperSideBitmap);
                            // Palette builds asynchronously, and its callback sets the status bar
                            // style.
                            Palette.PaletteAsyncListener listener = palette -> onPaletteGenerated(upperSideBitmap, palette);
                            paletteBuilder.generate(listener);
                        }
                    }

                    // Takes the dominant colour of the status bar strip. If Palette finds none, it
                    // scales the strip to a single pixel, which averages it. setLightStatusBar
                    // gets true only when all three channels are at least 240: 0xFFF5F5F5 gives
                    // 245, 245, 245 and true, while 0xFFF5F5EF fails on blue 239.
                    private void onPaletteGenerated(Bitmap bitmap, Palette palette) {
                        int color;
                        if (palette == null || palette.getDominantSwatch() == null) {
                            Bitmap bitmapForPixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
                            int p = bitmapForPixel.getPixel(0, 0);
                            bitmapForPixel.recycle();
                            color = p;
                            Logger2.logVerbose("ComponentBackground", "palette.getDominantSwatch() returns null");
                        } else {
                            color = palette.getDominantSwatch().getRgb();
                        }
                        int color2 = color;
                        int r = (color2 >> 16) & 255;
                        int g = (color2 >> 8) & 255;
                        int b = (color2 >> 0) & 255;
                        Logger2.logVerbose("ComponentBackground", "r[%d], g[%d], b[%d] ", Integer.valueOf(r), Integer.valueOf(g), Integer.valueOf(b));
                        ((LockScreenActivity) BackgroundComponent.this.mContext).setLightStatusBar(r >= 240 && g >= 240 && b >= 240);
                    }
                };
                // If either flag is set, centerCrop is added so the image fills the target size;
                // otherwise no crop transformation is requested.
                if (this.isDeAccessory || this.isMultiResolution) {
                    ((RequestBuilder<Bitmap>) Glide.with(this.mContext).asBitmap().load(imgPath).apply(createGlideOptions()).centerCrop()).into(target);
                    return;
                }
                Glide.with(this.mContext).asBitmap().load(imgPath).apply(createGlideOptions()).into(target);
            } else if (lowerCaseWallpaperPath.endsWith(".webm")) {
                // The default image is drawn first, so the layout has a background until the video
                // shows.
                showDefaultBackground();
                this.isVideoWallpaper = true;
                if (this.isDeAccessory || this.isMultiResolution) {
                    // A MediaPlayerUtil that is reused is reset before it gets the new source.
                    if (this.mMediaPlayerUtil == null) {
                        this.mMediaPlayerUtil = new MediaPlayerUtil(this.mContext);
                    } else {
                        this.mMediaPlayerUtil.player.reset();
                    }
                    // If the texture already exists, the video starts now; otherwise the listener
                    // below starts it once the texture becomes available.
                    if (this.textureView.getSurfaceTexture() == null) {
                        Logger2.logVerbose("ComponentBackground", "getSurfaceTexture() is null");
                    } else {
                        startVideo(this.textureView, this.mMediaPlayerUtil, imgPath);
                    }
                    this.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                        @Override
                        public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                        }

                        @Override
                        public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
                        }

                        @Override
                        public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                            startVideo(textureView, mMediaPlayerUtil, imgPath);
                        }

                        // Returning false leaves the release of the SurfaceTexture to the caller
                        // rather than to the TextureView.
                        @Override
                        public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                            Logger2.logVerbose("ComponentBackground", "onSurfaceTextureDestroyed()");
                            return false;
                        }
                    });
                    this.textureView.setVisibility(0);
                } else {
                    // A ViewStub can be inflated only once, so the SurfaceView is kept and reused
                    // for later videos.
                    if (this.surfaceView == null) {
                        this.surfaceView = (SurfaceView) this.videoStub.inflate();
                    }
                    if (this.surfaceView != null) {
                        this.surfaceHolder = this.surfaceView.getHolder();
                        // Playback begins when the surface is created. The callback captures
                        // imgPath, and stopVideo removes it through the stored reference.
                        this.surfaceCallback = new SurfaceHolder.Callback() {
                            @Override
                            public final void surfaceCreated(SurfaceHolder holder) {
                                Logger2.logVerbose("ComponentBackground", "surfaceCreated");
                                if (mediaPlayer == null) {
                                    mediaPlayer = new MediaPlayer();
                                } else {
                                    mediaPlayer.reset();
                                }
                                try {
                                    mediaPlayer.setDataSource(imgPath);
                                    mediaPlayer.setDisplay(holder);
                                    // prepare blocks until the source is ready. The player is then
                                    // muted and loops through completionListener.
                                    mediaPlayer.prepare();
                                    mediaPlayer.setScreenOnWhilePlaying(false);
                                    mediaPlayer.setVolume(0.0f, 0.0f);
                                    mediaPlayer.setOnCompletionListener(completionListener);
                                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public final boolean onError(MediaPlayer mp, int what, int extra) {
                                            return onSurfaceError(mp, what, extra);
                                        }
                                    });
                                    mediaPlayer.start();
                                    ((LockScreenActivity) BackgroundComponent.this.mContext).requestUpdateChargingBackground(true);
                                    // If the activity lacks focus, the video is started and then
                                    // paused; setVideoPlaying(true) resumes it later.
                                    if (!((LockScreenActivity) BackgroundComponent.this.mContext).hasWindowFocus()) {
                                        mediaPlayer.pause();
                                    }
                                } catch (Exception e) {
                                    Logger2.logError("ComponentBackground", e.getLocalizedMessage());
                                }
                            }

                            // Returns true so the error counts as handled, and releases the
                            // player. The lock screen is finished and started again only while the
                            // count is 1, so a second error before resetMediaErrorCount just
                            // leaves the video off.
                            private boolean onSurfaceError(MediaPlayer mp, int what, int extra) {
                                try {
                                    BackgroundComponent.mediaErrorCount = BackgroundComponent.mediaErrorCount + 1;
                                    Logger2.logWarnNoFile("ComponentBackground", "setOnErrorListener : %d, %d", Integer.valueOf(what), Integer.valueOf(extra));
                                    Logger2.logVerbose("ComponentBackground", "setOnErrorListener error count = %d", Long.valueOf(BackgroundComponent.mediaErrorCount));
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    // Restart the lock screen after the first playback error
                                    if (BackgroundComponent.mediaErrorCount <= 1) {
                                        ((LockScreenActivity) BackgroundComponent.this.mContext).finishForced2();
                                        LockScreenStarter.startLockScreen();
                                    }
                                } catch (Exception e) {
                                    Logger2.logError("ComponentBackground", e.getLocalizedMessage());
                                }
                                return true;
                            }

                            @Override
                            public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                                Logger2.logVerbose("ComponentBackground", "surfaceChanged");
                            }

                            // Pauses the player but keeps it. When the surface returns,
                            // surfaceCreated resets and prepares the player again.
                            @Override
                            public final void surfaceDestroyed(SurfaceHolder holder) {
                                Logger2.logVerbose("ComponentBackground", "surfaceDestroyed");
                                if (mediaPlayer != null) {
                                    try {
                                        if (mediaPlayer.isPlaying()) {
                                            mediaPlayer.pause();
                                        }
                                    } catch (IllegalStateException e) {
                                        Logger2.logError("ComponentBackground", e.getLocalizedMessage());
                                    }
                                }
                            }
                        };
                        this.surfaceHolder.addCallback(this.surfaceCallback);
                        this.surfaceView.setVisibility(0);
                    } else {
                        Logger2.logWarnNoFile("ComponentBackground", "setBackgroundImage is failed by unsupported file type");
                    }
                }
                // For shortcut type 3, a video gets a flat dim colour and no background, in place
                // of the blurred bitmap used for images.
                if (this.lockScreenConfig.getShortcutType() == 3) {
                    fabBgLayout.setForeground(new ColorDrawable(ContextCompat.getColor(this.mContext, R.color.lockscreen_shortcut3_fabBGLayout_dim_video)));
                    fabBgLayout.setBackground(null);
                }
            }
        }
    }

    /**
     * Attaches a new Surface over the view's texture, prepares the source, installs the loop and
     * error listeners, and scales the view to center-crop the video to the screen size. Start
     * followed by Pause leaves the video prepared but paused until setVideoPlaying(true).
     */
    private void startVideo(TextureView view, MediaPlayerUtil mediaPlayerUtil, String imgPath) {
        Surface mSurface = new Surface(view.getSurfaceTexture());
        mediaPlayerUtil.player.setSurface(mSurface);
        mediaPlayerUtil.prepareSource(imgPath);
        mediaPlayerUtil.player.setOnCompletionListener(this.completionListener);
        mediaPlayerUtil.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public final boolean onError(MediaPlayer mp, int what, int extra) {
                return onMediaError(mp, what, extra);
            }
        });
        mediaPlayerUtil.applyCenterCropTransform(this.screenWidth, this.screenHeight, view);
        mediaPlayerUtil.execute(MediaPlayerUtil.Action.Start);
        mediaPlayerUtil.execute(MediaPlayerUtil.Action.Pause);
    }

    /**
     * Only logs and returns true. This tells MediaPlayer the error was handled, so
     * OnCompletionListener is not called and completionListener does not restart the clip.
     */
    private static boolean onMediaError(MediaPlayer mp, int what, int extra) {
        try {
            Logger2.logWarnNoFile("ComponentBackground", "setOnErrorListener : %d, %d", Integer.valueOf(what), Integer.valueOf(extra));
        } catch (Exception e) {
            Logger2.logError("ComponentBackground", e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Starts or pauses the video to match isPlaying, on whichever player setBackgroundPath chose
     * through the same two flags. A player already in the requested state is left alone. An
     * IllegalStateException from a player in the wrong state is logged and ignored.
     */
    final void setVideoPlaying(boolean isPlaying) {
        Logger2.logVerbose("ComponentBackground", "updateVideoWallpaperState is called with %s", Boolean.valueOf(isPlaying));
        if (this.isVideoWallpaper) {
            if (this.isDeAccessory || this.isMultiResolution) {
                if (this.mMediaPlayerUtil != null) {
                    try {
                        if (isPlaying) {
                            if (!this.mMediaPlayerUtil.isStart()) {
                                this.mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Start);
                                return;
                            }
                            return;
                        } else if (this.mMediaPlayerUtil.isStart()) {
                            this.mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Pause);
                        }
                    } catch (IllegalStateException e) {
                        Logger2.logError("ComponentBackground", e.getLocalizedMessage());
                    }
                }
            } else if (this.mediaPlayer != null) {
                try {
                    if (isPlaying) {
                        if (!this.mediaPlayer.isPlaying()) {
                            this.mediaPlayer.start();
                        }
                    } else if (this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.pause();
                    }
                } catch (IllegalStateException e2) {
                    Logger2.logError("ComponentBackground", e2.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Stops any video, then picks the weather wallpaper again from the static weather and
     * backgroundIndex, using the keyIndexMap that initWallpaper or applyWallpaper built. Other
     * modes only stop the video. The debug text shows the index one-based, so index 2 of 5 appears
     * as 3/5.
     */
    public final void refreshWallpaperIndex() {
        stopVideo();
        if (backgroundMode == 40) {
            int index = findWeatherIndex(weatherCondition);
            this.debugLog.append("\nwallpaper index : ").append(index + 1).append("/").append(backgroundCount);
            showWallpaperAt(index);
        } else if (backgroundMode == 41) {
            this.isNightWeather = isNightTime();
            int index2 = findNightIndex(weatherCondition, this.isNightWeather);
            this.debugLog.append("\nwallpaper index : ").append(index2 + 1).append("/").append(backgroundCount);
            showWallpaperAt(index2);
        }
    }

    /**
     * Reloads only when the pick would change. In mode 41 that is when day and night have flipped
     * since the last pick; in mode 42 it is when the current hour maps to a different span than
     * lastTimeSpan. Other modes are left alone.
     */
    public final void refreshWallpaper(PreferenceStore preferenceStore) {
        Logger2.logDebug("ComponentBackground", "refreshDynamicLockWallpaper");
        if (backgroundMode == 41) {
            if (this.isNightWeather != isNightTime()) {
                reloadWallpaper(preferenceStore);
            }
        } else if (backgroundMode == 42) {
            int curTime = Calendar.getInstance().get(11);
            Logger2.logDebug("ComponentBackground", "mTimeLastSpan = %d, curTimeSpan = %d", Integer.valueOf(this.lastTimeSpan), Integer.valueOf(this.timeSpanIndexes[curTime]));
            if (this.lastTimeSpan != this.timeSpanIndexes[curTime]) {
                reloadWallpaper(preferenceStore);
            }
        }
    }

    /**
     * Parses the hour, 00 to 23, from HH:mm:ss. Night is before 06:00 or from 18:00 on: 05:59 and
     * 18:00 count as night, 06:00 and 17:59 as day.
     */
    public static boolean isNightTime() {
        int curHour = Integer.parseInt(new SimpleDateFormat("HH:mm:ss").format(new Date()).substring(0, 2));
        return curHour < 6 || curHour > 17;
    }

    /**
     * Stops and releases any video and clears the path list. When plug-in lock is not supported,
     * it also saves the working index to its slot, clears Glide's memory cache, recycles the
     * background drawable and drops the weather helper's context.
     */
    public final void destroy() {
        Logger2.logDebug("ComponentBackground", "destroy()");
        stopVideo();
        this.wallpaperPaths.clear();
        if (!LockScreenSupport.isPluginLockSupported()) {
            consumeBackgroundIndex2();
            if (this.mContext != null) {
                try {
                    Glide.get(this.mContext).clearMemory();
                } catch (Exception e) {
                    Logger2.logError("ComponentBackground", e.getLocalizedMessage());
                }
                RelativeLayout backgroundLayout = (RelativeLayout) ((LockScreenActivity) this.mContext).findViewById(R.id.lockscreenbackground);
                if (backgroundLayout != null) {
                    DrawableLoader.recycleBackground(backgroundLayout);
                }
            }
            if (this.weatherHelper != null) {
                if (this.weatherHelper.mContext != null) {
                    this.weatherHelper.mContext = null;
                }
                this.weatherHelper = null;
            }
        }
    }

    /**
     * Asks Glide to skip the disk cache and to decode as ARGB_8888.
     */
    private static RequestOptions createGlideOptions() {
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        options.format(DecodeFormat.PREFER_ARGB_8888);
        return options;
    }

    /**
     * Draws the path at index, or the default image when the list is empty or holds the "-1"
     * placeholder there. The index must be within the list.
     */
    private void showWallpaperAt(int index) {
        Logger2.logVerbose("ComponentBackground", "index = %d, wallpaperPath : %s", Integer.valueOf(index), this.wallpaperPaths.get(index));
        if (this.wallpaperPaths.size() <= 0 || this.wallpaperPaths.get(index).equals("-1")) {
            showDefaultBackground();
        } else {
            setBackgroundPath(this.wallpaperPaths.get(index));
        }
    }

    /**
     * Used by the time-span mode; an empty path shows the default image.
     */
    void applyWallpaperPath(String bgPath) {
        if (bgPath.isEmpty()) {
            showDefaultBackground();
        } else {
            setBackgroundPath(bgPath);
        }
    }

    /**
     * Stops and releases the player of the current video path and nulls it, so the next webm
     * builds a new one, then hides that path's view. For the SurfaceView path the holder callback
     * is removed too, so a later surfaceCreated cannot restart the old clip. Does nothing unless a
     * video wallpaper was shown.
     */
    void stopVideo() {
        if (this.isVideoWallpaper) {
            if (this.isDeAccessory || this.isMultiResolution) {
                if (this.mMediaPlayerUtil != null) {
                    try {
                        if (this.mMediaPlayerUtil.isStart()) {
                            this.mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Stop);
                        }
                    } catch (IllegalStateException e) {
                        Logger2.logError("ComponentBackground", e.getLocalizedMessage());
                    }
                    this.mMediaPlayerUtil.execute(MediaPlayerUtil.Action.Release);
                    this.mMediaPlayerUtil = null;
                    this.textureView.setVisibility(8);
                }
            } else if (this.mediaPlayer != null) {
                try {
                    if (this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.stop();
                    }
                } catch (IllegalStateException e2) {
                    Logger2.logError("ComponentBackground", e2.getLocalizedMessage());
                }
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.surfaceHolder.removeCallback(this.surfaceCallback);
                this.surfaceCallback = null;
                this.surfaceView.setVisibility(8);
            }
        }
    }

    /**
     * Turns the weather into a wallpaper index through keyIndexMap, using weather 0 when no
     * wallpaper has this weather id. The key is weather|backgroundIndex, and if that occurrence
     * does not exist the shared index resets to 0. With ids [2, 0, 2], weather 2 at index 1 gives
     * key 2|1 and wallpaper 2; at index 3 there is no key, so the index resets and 2|0 gives
     * wallpaper 0.
     */
    private int findWeatherIndex(int currentWeather) {
        String currentKey;
        if (this.weatherCounters[currentWeather][0] == 0) {
            currentWeather = 0;
        }
        String currentKey2 = currentWeather + "|" + backgroundIndex;
        if (this.keyIndexMap.get(currentKey2) == null) {
            backgroundIndex = 0;
            currentKey = currentWeather + "|" + backgroundIndex;
        } else {
            currentKey = currentKey2;
        }
        this.debugLog.append("current key : ").append(currentKey);
        return this.keyIndexMap.get(currentKey).intValue();
    }

    /**
     * Works like findWeatherIndex, but the key includes the day or night part, and isNight chooses
     * which count column is checked. A weather with only day wallpapers falls back to weather 0 at
     * night. With ids [1, 1] and names [day, night], weather 1 at night with index 0 gives key
     * 1|night|0 and wallpaper 1.
     */
    private int findNightIndex(int currentWeather, boolean isNight) {
        String currentKey;
        if (this.weatherCounters[currentWeather][isNight ? 1 : 0] == 0) {
            currentWeather = 0;
        }
        String currentKey2 = currentWeather + "|" + (isNight ? "night" : "day") + "|" + backgroundIndex;
        if (this.keyIndexMap.get(currentKey2) == null) {
            backgroundIndex = 0;
            StringBuilder append = new StringBuilder().append(currentWeather).append("|");
            String dayPart;
            if (isNight) {
                dayPart = "night";
            } else {
                dayPart = "day";
            }
            currentKey = append.append(dayPart).append("|").append(backgroundIndex).toString();
        } else {
            currentKey = currentKey2;
        }
        this.debugLog.append("current key : ").append(currentKey);
        return this.keyIndexMap.get(currentKey).intValue();
    }

    /**
     * Instance path used by initWallpaper. When the location agreement is missing, the weather is
     * set to 0, and dialog 0 is shown if the agreement check is needed. When permission is
     * missing, or location settings need a check, the weather is set to 0 and dialog 1 or 2 is
     * shown. Otherwise it starts WeatherService, as a foreground service from Android O on, and
     * does not wait for the result.
     */
    private void requestWeather() {
        Logger2.logVerbose("ComponentBackground", "getWeather");
        if (!LocationAuthority.isLocationAgreed()) {
            setWeatherCondition(this.mContext, 0);
            if (this.weatherHelper.needsLocationAgreementCheck()) {
                ((LockScreenCallback) this.mContext).getLockScreenDialogHost().showDialog(0);
            } else {
                Logger2.logVerbose("ComponentBackground", "Could not use weather without PosAgree");
            }
        } else if (ActivityCompat.checkSelfPermission(this.mContext, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            if (this.weatherHelper.needsLocationSettingCheck()) {
                Logger2.logError("ComponentBackground", "Turn on location settings!");
                setWeatherCondition(this.mContext, 0);
                ((LockScreenCallback) this.mContext).getLockScreenDialogHost().showDialog(2);
                return;
            }
            Intent serviceIntent = new Intent(this.mContext, WeatherService.class);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.mContext.startService(serviceIntent);
            } else {
                this.mContext.startForegroundService(serviceIntent);
            }
        } else {
            Logger2.logError("ComponentBackground", "Need to get location permission");
            setWeatherCondition(this.mContext, 0);
            ((LockScreenCallback) this.mContext).getLockScreenDialogHost().showDialog(1);
        }
    }

    /**
     * Returns -1 and stores weather 0 whenever the weather cannot be fetched. Otherwise it returns
     * the last stored condition while a refresh runs: through WeatherUtil on the main executor
     * from Android R, through WeatherService before that. Dialogs are posted to the main looper
     * when called from another thread. A missing permission shows no dialog here.
     */
    public static int updateWeather(Context context) {
        // One dialog host serves every call, and an open dialog is dismissed before another is
        // shown.
        if (weatherDialog == null) {
            weatherDialog = new LockScreenDialogHost(context, null);
        } else {
            weatherDialog.dismiss();
        }
        LocationAuthority weatherHelper2 = new LocationAuthority(context);
        if (!LocationAuthority.isLocationAgreed()) {
            WeatherUtil.resetTimes();
            if (weatherHelper2.needsLocationAgreementCheck()) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    weatherDialog.showDialog(0);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public final void run() {
                            showWeatherDialog();
                        }
                    });
                }
            } else {
                Logger2.logVerbose("ComponentBackground", "Could not use weather without PosAgree");
            }
            setWeatherCondition(context, 0);
            return -1;
        } else if (ActivityCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            Logger2.logError("ComponentBackground", "Need to get location permission");
            setWeatherCondition(context, 0);
            return -1;
        } else if (weatherHelper2.needsLocationSettingCheck()) {
            Logger2.logError("ComponentBackground", "Turn on location settings!");
            setWeatherCondition(context, 0);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                weatherDialog.showDialog(2);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        showLocationDialog();
                    }
                });
            }
            return -1;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                AppExecutors.getInstance().mainExecutor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        refreshLocation(context);
                    }
                });
            } else {
                Intent serviceIntent = new Intent(context, WeatherService.class);
                serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
            return weatherCondition;
        }
    }

    private static void showWeatherDialog() {
        weatherDialog.showDialog(0);
    }

    private static void showLocationDialog() {
        weatherDialog.showDialog(2);
    }

    private static void refreshLocation(Context context) {
        WeatherUtil.requestWeather(context);
    }

    /**
     * A failure value of -1, and any call on a special-mode device, store 0, so weather-keyed
     * picks fall back to the weather 0 key.
     */
    public static void setWeatherCondition(Context context, int condition) {
        if (condition == -1 || DeviceInfo2.isSpecialMode(context)) {
            Logger2.logVerbose("ComponentBackground", "setWeatherCondition failed or china model");
            weatherCondition = 0;
            return;
        }
        weatherCondition = condition;
    }

    public static int getWeatherCondition() {
        return weatherCondition;
    }

    public static void dismissDialog() {
        if (weatherDialog != null) {
            weatherDialog.dismiss();
        }
    }

    /**
     * Charging wallpapers apply only when the repository has some, the battery is charging, and
     * chargingDisabled is false.
     */
    private boolean isChargingWallpaperEnabled() {
        return this.wallpaperRepository.hasWallpapers() && SystemFeatureUtil.isBatteryCharging(this.mContext) && !this.chargingDisabled;
    }
}
