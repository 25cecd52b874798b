/*
 * App-facing view of one accessory that pairs an AccessoryData2 record with the service handle.
 * Stored fields come straight from the record, while setup, expiry, data and extra data are
 * fetched through remote calls keyed by uniqueId, with RemoteException rethrown as FslException.
 * FslManagerImpl owns each instance, updates it through the package-private setters and data
 * field, and calls close when the manager closes; after that every public getter throws
 * FslException.
 */
package com.samsung.android.sdk.friends.client;

import android.os.RemoteException;

import com.samsung.android.sdk.friends.connector.ServiceApi;
import com.samsung.android.sdk.friends.util.FslLog;
import com.samsung.android.sdk.friends.fsl.FsAccessory;
import com.samsung.android.sdk.friends.fsl.FslException;

final class AccessoryImpl implements FsAccessory {
    AccessoryData2 data;
    private ServiceApi.FriendsServiceApi service;

    AccessoryImpl(ServiceApi.FriendsServiceApi service,AccessoryData2 d) {
        this.data = d;
        this.service = service;
    }

    /**
     * Identity is the uniqueId alone, so two wrappers of the same accessory are equal even if
     * their other fields differ; a closed wrapper equals nothing.
     */
    @Override public boolean equals(Object o) {
        if(o!=null && o instanceof AccessoryImpl) {
            AccessoryData2 other = ((AccessoryImpl)o).data;
            if(other!=null && data!=null && other.uniqueId.equals(data.uniqueId))
                return true;
        }
        return false;
    }

    /**
     * Returns null when the buffer is null or shorter than offset plus len; otherwise each byte
     * becomes two lowercase hex digits.
     */
    private static String toHex(byte[] buf, int offset, final int len) {
        int end = offset + len;
        if(buf==null || buf.length<end) return null;

        final StringBuilder sb = new StringBuilder();
        for (int i=0;i<end;i++) {
            // Masking with 0xff turns a byte such as -1 into 255, giving ff instead of ffffffff;
            // 0x0a gives a, which is padded to 0a.
            String h = Integer.toHexString((buf[i]&0xff));
            if(h.length()==1) sb.append('0');
            sb.append(h);
        }
        // Each appended byte adds exactly two characters, so with offset 0 the length matches
        // len*2.
        if(sb.length()!=len*2) return null;
        return sb.toString().toLowerCase();
    }

    @Override public boolean isAttached() throws FslException {
        checkNotClosed();
        return data.attached;
    }

    /**
     * Setters silently do nothing on a closed wrapper, unlike the getters, which throw.
     */
    void setAttached(boolean _attached) {
        if(data!=null) data.attached = _attached;
    }

    /**
     * Never throws: a closed wrapper, or an FslException before anything was appended, yields
     * invalid accessory. Building the text issues several remote calls through isSetup, isExpired,
     * getData and getExtraData.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        if(!isClosed()) {
            try {
                b.append(FslLog.format("- 0x%x|0x%x|0x%s\n- attached:%s|setup:%s|expired:%s|%d\n- %s|%s",
                                data.mServiceType,
                                FslLog.maskId(data.mServiceId),
                                FslLog.mask(data.mSerialNumber),
                                data.attached,
                                isSetup(),
                                isExpired(),
                                data.timestamp,
                                FslLog.mask(data.resourceToken),
                                FslLog.mask(data.mResourceId)
                        )
                );
                byte bs[] = getData();
                if(bs!=null && bs.length>0) {
                    b.append("\n- data: 0x").append(FslLog.mask(toHex(bs, 0, bs.length)));
                }
                bs = getExtraData();
                if(bs!=null && bs.length>0) {
                    b.append("\n- extraData: 0x").append(FslLog.mask(toHex(bs, 0, bs.length)));
                }
            } catch (FslException ignored) {
            }
        }
        if(b.length()==0) b.append("invalid accessory");
        return b.toString();
    }

    @Override public int getServiceId() throws FslException {
        checkNotClosed();
        return data.mServiceId;
    }

    @Override public String getSerialNumber() throws FslException {
        checkNotClosed();
        return data.mSerialNumber;
    }

    @Override public boolean isSetup() throws FslException {
        checkNotClosed();
        try {
            // The setup flag is read through the remote removeFriend call (action 2490628) with
            // the uniqueId.
            return this.service.removeFriend(this.data.uniqueId);
        } catch (RemoteException e) {
            throwRemote(e);
        }
        // throwRemote always throws, so this return only satisfies Java's rule that every path
        // returns a value.
        return false;
    }

    @Override public boolean isExpired() throws FslException {
        checkNotClosed();
        try {
            // The remote addFriend call (action 2490627) with the uniqueId answers whether the
            // accessory is still valid, i.e. not expired.
            return !this.service.addFriend(this.data.uniqueId);
        } catch (RemoteException e) {
            throwRemote(e);
        }
        return true;
    }

    private byte[] getData() throws FslException {
        checkNotClosed();
        try {
            return this.service.loadAvatar(this.data.uniqueId);
        } catch (RemoteException e) {
            throwRemote(e);
        }
        return null;
    }

    /**
     * Reports 0 both when the service returns null and when it returns an empty array.
     */
    @Override public int getDataLength() throws FslException {
        byte[] bs = getData();
        return bs != null ? bs.length : 0;
    }

    private byte[] getExtraData() throws FslException {
        checkNotClosed();
        try {
            return this.service.loadThumbnail(this.data.uniqueId);
        } catch (RemoteException e) {
            throwRemote(e);
        }
        return null;
    }

    @Override public int getServiceType() throws FslException {
        checkNotClosed();
        return data.mServiceType;
    }

    @Override public String getResourceId() throws FslException {
        checkNotClosed();
        return data.mResourceId;
    }

    @Override public long getTimestamp() throws FslException {
        checkNotClosed();
        return data.timestamp;
    }

    void setTimestamp(long _timestamp) {
        if (data!=null) data.timestamp = _timestamp;
    }

    void close() {
        // Nulling both fields makes isClosed true, and every getter checks isClosed first.
        data = null;
        service = null;
    }

    private boolean isClosed() {
        return data == null || service == null;
    }

    private void checkNotClosed() throws FslException {
        if(isClosed()) throw new FslException("Already closed");
    }

    private static void throwRemote(RemoteException e) throws FslException {
        throw new FslException("remote-invocation errors", e);
    }
}
