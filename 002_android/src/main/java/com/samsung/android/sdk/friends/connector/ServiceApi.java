/*
 * Generic service contract: T is the element type fetchFriends adds to the store, and P is the
 * type of the seed ids to notify. FriendsServiceApi fixes these to AccessoryData2 and Integer. It
 * also adds per-friend operations that, unlike the two base methods, declare RemoteException.
 */
package com.samsung.android.sdk.friends.connector;

import android.os.RemoteException;

import com.samsung.android.sdk.friends.client.AccessoryData2;

import java.util.List;

public interface ServiceApi<T, P> extends Connectable {

    public interface FriendsServiceApi extends ServiceApi<AccessoryData2, Integer> {
        boolean addFriend(String friendId) throws RemoteException;

        byte[] loadAvatar(String friendId) throws RemoteException;

        byte[] loadThumbnail(String friendId) throws RemoteException;

        boolean removeFriend(String friendId) throws RemoteException;

        boolean requestSync() throws RemoteException;

        boolean setAutoSync(boolean autoSync) throws RemoteException;

        boolean updateFriend(int timeStamp, String displayName, String description, String imagePath)
                throws RemoteException;
    }

    int fetchFriends(List<T> store, int seedId, List<P> notifySeedIds);

    boolean unregister();
}
