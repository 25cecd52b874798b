/*
 * Parcelable factory for AccessoryData.InternalState, used when AccessoryData reads its nested
 * state; createFromParcel delegates to the Parcel constructor, whose field order must match
 * writeToParcel.
 */
package com.samsung.android.friendsinstaller.common;

import android.os.Parcel;
import android.os.Parcelable;

final class InternalStateCreator implements Parcelable.Creator<AccessoryData.InternalState>
{
    public final AccessoryData.InternalState[] newArray(int size)
    {
        return new AccessoryData.InternalState[size];
    }
    
    
    public final AccessoryData.InternalState createFromParcel(Parcel parcel)
    {
        return new AccessoryData.InternalState(parcel);
    }
}
