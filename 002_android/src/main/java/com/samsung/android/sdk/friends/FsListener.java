package com.samsung.android.sdk.friends;

import java.util.List;

/**
 * 친구 상태가 변경될 때의 콜백
 */
@SuppressWarnings("unused")
public interface FsListener<T> {
    /** 기기/서비스 접속이 완료될 때 불리는 콜백 */
    void onInitialized(List<T> accessories);

    /** 기기/서비스 접속/해제 시 불리는 콜백 */
    void onAccessoryStateChanged(T simpleAccessory, int event);

    /**
     * Receives the code passed to ListenerMgr.notifyError, for example 4 when a disconnect is not
     * followed by a rebind within three seconds.
     */
    void onError(int error);
}
