/*
 * Runs the friends operations as remote calls on the bound agent service. Each method packs its
 * arguments into a Bundle under positional keys, sends it through executeRemote with a request
 * code, and reads the reply Bundle. fetchFriends also registers the callback binder and records
 * success in mRegistered. unregister checks that flag before sending its own request and
 * disconnects on every path once connected. Without a prior successful connect(), executeRemote
 * returns null and the methods fall back to their failure values.
 */
package com.samsung.android.sdk.friends.client;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.sdk.friends.connector.ConnectionListener;
import com.samsung.android.sdk.friends.connector.ServiceApi.FriendsServiceApi;
import com.samsung.android.sdk.friends.connector.ServiceConnector;
import com.samsung.android.sdk.friends.util.FslLog;
import com.samsung.android.sdk.friends.util.RequestBuilder;

import java.util.List;

public final class FriendsServiceClient extends ServiceConnector implements FriendsServiceApi {
    /**
     * True only after the last fetchFriends returned status 0; lets unregister skip the remote
     * call when registration never succeeded.
     */
    private boolean mRegistered;

    public FriendsServiceClient(Context context, ConnectionListener connectionListener,
            IBinder callbackBinder) {
        super(context, connectionListener, callbackBinder);
    }

    @Override
    public final int fetchFriends(List<AccessoryData2> friendsStore, int seedId,
            List<Integer> notifySeedIds) {
        // 6 is the default failure status, 2 marks a security failure, 0 is success
        int status = 6;
        int i = 0;
        try {
            int[] seedIds = null;
            RequestBuilder request = new RequestBuilder().putBinder("svcCb", this.callbackBinder)
                    .putInt("paramInt0", seedId);
            // A null or empty list sends a null int array under paramIntA0; otherwise the Integers
            // are unboxed in order, so [4, 9] becomes {4, 9}. A null element throws, is caught
            // below and leaves status 6. seedId is already in the request, so reusing it as the
            // loop index does not change what is sent.
            if (notifySeedIds != null) {
                if (notifySeedIds.size() > 0) {
                    i = notifySeedIds.size();
                    seedIds = new int[i];
                    for (seedId = 0; seedId < i; seedId++) {
                        seedIds[seedId] = notifySeedIds.get(seedId).intValue();
                    }
                }
            }
            request.bundle.putIntArray("paramIntA0", seedIds);
            // A null reply, as when not connected, keeps status 6.
            Bundle response = executeRemote(2490625, request.bundle);
            if (response != null) {
                status = response.getInt("paramInt0", 6);
                if (status == 0) {
                    // Friends are appended to the store rather than replacing what it holds.
                    if (friendsStore != null) {
                        String[] stringArray = response.getStringArray("paramStrA0");
                        int[] intArray = response.getIntArray("paramIntA0");
                        String[] stringArray2 = response.getStringArray("paramStrA1");
                        int[] intArray2 = response.getIntArray("paramIntA1");
                        String[] stringArray3 = response.getStringArray("paramStrA2");
                        String[] stringArray4 = response.getStringArray("paramStrA3");
                        long[] longArray = response.getLongArray("paramLongA0");
                        int[] intArray3 = response.getIntArray("paramIntA2");
                        // All eight arrays must be present, or nothing is added.
                        if (!(stringArray == null || intArray == null || stringArray2 == null || intArray2 == null || stringArray3 == null || stringArray4 == null || longArray == null || intArray3 == null)) {
                            i = 0;
                            // The arrays are read in parallel and the loop stops at the shortest
                            // one, so lengths 3 and 2 yield two entries; paramIntA1 is passed to
                            // create before paramIntA0.
                            while (i < stringArray.length && i < intArray.length && i < stringArray2.length && i < intArray2.length && i < stringArray3.length && i < stringArray4.length && i < longArray.length && i < intArray3.length) {
                                friendsStore.add(AccessoryData2.create(stringArray[i], intArray2[i], intArray[i], stringArray2[i], stringArray3[i], stringArray4[i], longArray[i], intArray3[i], true));
                                i++;
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            // Every failure, including a runtime error while unpacking, is logged; only a
            // SecurityException changes the status, to 2.
            FslLog.logException("SvcFslClient", throwable);
            if (throwable instanceof SecurityException) {
                status = 2;
            }
        }
        // Follows this call's outcome, so a failed fetch clears an earlier success.
        this.mRegistered = status == 0;
        return status;
    }

    @Override
    public final boolean unregister() {
        // With no binder there is nothing to unregister, so it reports success without calling
        // disconnect.
        if (!isConnected()) {
            return true;
        }
        try {
            if (!this.mRegistered) {
                FslLog.debug("SvcFslClient", "already unregistered", new Object[0]);
                return true;
            }
            boolean result = RequestBuilder.isSuccess(executeRemote(2490626,
                    new RequestBuilder().putBinder("svcCb", this.callbackBinder).bundle));
            return result;
        } catch (SecurityException e) {
            FslLog.logException("SvcFslClient", e);
            return false;
        } catch (RemoteException e) {
            FslLog.logException("SvcFslClient", e);
            return false;
        } finally {
            // Runs on every path inside the try, including the already-unregistered return, so the
            // connection is released after any unregister attempt.
            disconnect();
        }
    }

    @Override
    public final boolean addFriend(String friendId) throws RemoteException {
        // Unlike fetchFriends and unregister, this and the following calls let RemoteException
        // reach the caller.
        return RequestBuilder.isSuccess(executeRemote(2490627, new RequestBuilder().putString("paramStr0", friendId).bundle));
    }

    @Override
    public final boolean removeFriend(String friendId) throws RemoteException {
        return RequestBuilder.isSuccess(executeRemote(2490628, new RequestBuilder().putString("paramStr0", friendId).bundle));
    }

    @Override
    public final byte[] loadAvatar(String friendId) throws RemoteException {
        byte[] data = null;
        // Stays null when not connected or when the reply lacks paramByteA0.
        Bundle response = executeRemote(2490629, new RequestBuilder().putString("paramStr0", friendId).bundle);
        if (response != null) {
            data = response.getByteArray("paramByteA0");
        }
        return data;
    }

    @Override
    public final byte[] loadThumbnail(String friendId) throws RemoteException {
        byte[] data = null;
        // Same shape as loadAvatar with its own request code; the bytes also come back under
        // paramByteA0.
        Bundle response = executeRemote(2490630, new RequestBuilder().putString("paramStr0", friendId).bundle);
        if (response != null) {
            data = response.getByteArray("paramByteA0");
        }
        return data;
    }

    @Override
    public final boolean updateFriend(int timeStamp, String displayName, String description, String imagePath)
            throws RemoteException {
        // Arguments map to paramInt0, paramStr0, paramStr1 and paramStr2 in parameter order.
        return RequestBuilder.isSuccess(executeRemote(2490631,
                new RequestBuilder().putInt("paramInt0", timeStamp).putString("paramStr0", displayName)
                        .putString("paramStr1", description).putString("paramStr2", imagePath).bundle));
    }

    @Override
    public final boolean setAutoSync(boolean autoSync) throws RemoteException {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.bundle.putBoolean("paramBool0", autoSync);
        return RequestBuilder.isSuccess(executeRemote(2490652, requestBuilder.bundle));
    }

    @Override
    public final boolean requestSync() throws RemoteException {
        // Sends a null params Bundle, so the request code alone identifies the sync.
        return RequestBuilder.isSuccess(executeRemote(2490632, null));
    }
}
