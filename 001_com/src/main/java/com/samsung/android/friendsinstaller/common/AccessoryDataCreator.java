/*
 * Parcelable factory for AccessoryData: createFromParcel rebuilds one through its Parcel
 * constructor, and newArray returns a null-filled array of the requested size.
 */
package com.samsung.android.friendsinstaller.common;

import android.os.Parcel;
import android.os.Parcelable;

final class AccessoryDataCreator implements Parcelable.Creator<AccessoryData>
{
    public final AccessoryData[] newArray(int size)
    {
        return new AccessoryData[size];
    }
    
    
    public final AccessoryData createFromParcel(Parcel parcel)
    {
        return new AccessoryData(parcel);
    }
}
