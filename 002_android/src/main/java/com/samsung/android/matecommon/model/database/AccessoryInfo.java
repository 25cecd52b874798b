/*
 * A plain holder for an accessory's identity fields. Equality depends on the service id alone.
 */
package com.samsung.android.matecommon.model.database;

public final class AccessoryInfo {
    /* Service Id to distinguish AccessoryInfo between other accessory. */
    public int mServiceId;
    public String mSerialNumber;
    public String mResourceId;
    public String serviceName;
    public String cpName;

    @Override
    public final String toString() {
        return String.format("[ %s, %s, %s, %s, %s]",
                mServiceId, mSerialNumber, mResourceId, cpName, serviceName);
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof AccessoryInfo) {
            AccessoryInfo key = (AccessoryInfo) object;
            // Two infos with the same service id but different serials or names compare equal.
            return (this.mServiceId == key.mServiceId);
        }

        return false;
    }
}
