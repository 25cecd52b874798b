/*
 * Collects what a start screen needs from the parsed lite UX content: a service name, an optional
 * intro and fab holder, a page list and a shortcut list. Callers feed it UiDataLiteUx backgrounds
 * and shortcuts, which are copied into Page and ShortCut objects, with event links given a device
 * uid query. Set the service name before the page list, because each page takes the name when it
 * is built. Call close when done so every page is closed.
 */
package com.samsung.android.mateagent.lite.domain.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StartData {
    /**
     * Launch type codes compared with exec types; getUrl acts only on LAUNCH_TYPE_EVENT, and
     * UiDataLiteUx uses the first two to choose a downloaded file path.
     */
    public static final int LAUNCH_TYPE_GALAXY_APPS = 1;
    public static final int LAUNCH_TYPE_PLAY_STORE = 2;
    public static final int LAUNCH_TYPE_WEB = 3;
    public static final int LAUNCH_TYPE_EVENT = 4;
    public static final int LAUNCH_TYPE_CONTENT = 5;
    public static final int LAUNCH_TYPE_VIEWER = 6;
    public static final int LAUNCH_TYPE_ETC = 10;
    public static final int LAUNCH_TYPE_SERVICE_REGISTRATION = 11;

    private Context mContext;
    private String mServiceName;
    private Intro mIntro;
    private Fab mFab;
    private List<Page> mPageList;
    private int mShortCutType;
    private List<ShortCut> mShortCutList;
    private EnfRequestOptionWrapper mEnfRequestOption;

    public StartData(Context context, EnfRequestOptionWrapper option) {
        mContext = context;
        mEnfRequestOption = option;
        mIntro = new Intro();
        mFab = new Fab();
        mPageList = new ArrayList<>();
        mShortCutList = new ArrayList<>();
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    /**
     * Fills the holder made in the constructor; a null path drops the holder instead, after which
     * getIntro returns null and isSupportIntro is false.
     */
    public void setIntro(int type, String path, int period) {
        if (path != null) {
            mIntro.setType(type);
            mIntro.setPath(path);
            mIntro.setPeriod(period);
        } else {
            mIntro = null;
        }
    }

    /**
     * A null path drops the fab holder, so getFab then returns null; nothing in this class
     * recreates it.
     */
    public void setFab(String path, int seq) {
        if (path != null) {
            mFab.setPath(path);
            mFab.setSequence(seq);
        } else {
            mFab = null;
        }
    }

    public void setPageList(List<UiDataLiteUx.Background> list) {
        // Clearing first makes each call replace the pages rather than append, and since
        // getPageList hands out this same list, earlier holders of it see the change.
        mPageList.clear();
        for (UiDataLiteUx.Background background : list) {
            // Each page takes the service name current at this moment, so a later setServiceName
            // does not reach pages already built.
            Page page = new Page(mContext, mServiceName);
            page.setType(background.getType());
            page.setExecType(background.getExecType());
            page.setMateId(background.getMateId());
            page.setAppClass(background.getAppClass());
            page.setAppPackage(background.getAppPkg());
            page.setDeepLink(background.getDeepLink());
            page.setAppInstallUrl(background.getAppInstallUrl());
            // Event links get the device uid appended through getUrl; other exec types keep their
            // link as given.
            page.setLinkUrl(getUrl(background.getExecType(), background.getLinkUrl()));
            page.setBgPath(background.getPath());
            page.setNeedRefresh(background.getRefresh());
            mPageList.add(page);
        }
    }

    public void setShortCutType(int type) {
        mShortCutType = type;
    }

    public void setShortCutList(List<UiDataLiteUx.ShortCut> list) {
        mShortCutList.clear();
        for (UiDataLiteUx.ShortCut shortCut : list) {
            ShortCut sc = new ShortCut();
            sc.setIconPath(shortCut.getIconPath());
            sc.setSize(shortCut.getSize());
            sc.setButtonColor(shortCut.getButtonColor());
            sc.setLabelColor(shortCut.getLabelColor());
            sc.setLabel(shortCut.getLabel());
            // The UiDataLiteUx exec type becomes the launch type here, and the same value picks
            // the url treatment in getUrl.
            sc.setLaunchType(shortCut.getExecType());
            sc.setUrl(getUrl(shortCut.getExecType(), shortCut.getLinkUrl()));
            sc.setPkgName(shortCut.getAppPkg());
            sc.setCompName(shortCut.getAppClass());
            sc.setMateId(shortCut.getMateId());
            sc.setDeepLink(shortCut.getDeepLink());
            sc.setAppInstallUrl(shortCut.getAppInstallUrl());
            mShortCutList.add(sc);
        }
    }

    public String getServiceName() {
        return mServiceName;
    }

    public Intro getIntro() {
        return mIntro;
    }

    public Fab getFab() {
        return mFab;
    }

    public List<Page> getPageList() {
        return mPageList;
    }

    public int getShortCutType() {
        return mShortCutType;
    }

    public int getShortCutCount() {
        // Counts shortcuts actually built by setShortCutList, not the count field from the JSON.
        return mShortCutList.size();
    }

    /**
     * Returns the live list that setShortCutList clears and refills, not a copy.
     */
    public List<ShortCut> getButtonList() {
        return mShortCutList;
    }

    /**
     * Only LAUNCH_TYPE_EVENT changes the url: with exec type 4 and link u the result is u followed
     * by ?uid= and the full device serial from the request option; every other type returns the
     * url unchanged.
     */
    private String getUrl(int launchType, String url) {
        switch (launchType) {
            case LAUNCH_TYPE_EVENT:
                url = url + "?uid=" + mEnfRequestOption.getFullDeviceSerialNum();
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * The intro counts as supported only with a non-zero type and a path. A dropped intro holder
     * counts as not supported.
     */
    public boolean isSupportIntro() {
        return !(mIntro == null || mIntro.getType() == 0 || mIntro.getPath() == null);
    }

    /**
     * Closes every page currently in the list; intro, fab and shortcut data are left as they are.
     */
    public void close() {
        for (Page page : mPageList) {
            page.close();
        }
    }
}
