/*
 * Holds an activity class, request code, Bluetooth LE scan result, tag and revision in an
 * InternalState so they can be passed between components as a Parcelable. The outer class only
 * wraps that state and parcels it as a nested Parcelable. The activity class is kept in memory
 * only and is never written to a parcel, so it is null after unparceling.
 */
package com.samsung.android.friendsinstaller.common;

import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

public class AccessoryData implements Parcelable
{
  public static final Parcelable.Creator<AccessoryData> CREATOR = new AccessoryDataCreator();

	public static class InternalState implements Parcelable
	{
		Class<?> activityClass;
		private int requestCode;
		private ScanResult scanResult;
		private String tag;
		private int revision;
		
		/**
		 * Each static setter stores the value and returns it unchanged, so a call can sit inside
		 * an expression.
		 */
		public static int setRequestCode(InternalState instance, int requestCode)
		{
			instance.requestCode = requestCode;
			return requestCode;
		}
		
		public static ScanResult setScanResult(InternalState instance, ScanResult scanResult)
		{
			instance.scanResult = scanResult;
			return scanResult;
		}
		
		public static String getTag(InternalState instance)
		{
			return instance.tag;
		}
		
		public static String setTag(InternalState instance, String tag)
		{
			instance.tag = tag;
			return tag;
		}
		
		public static int getRequestCode(InternalState instance)
		{
			return instance.requestCode;
		}
		
		public static int setRevision(InternalState instance, int revision)
		{
			instance.revision = revision;
			return revision;
		}
		
		public static int getRevision(InternalState instance)
		{
			return instance.revision;
		}
		
		public static Class getActivityClass(InternalState instance)
		{
			return instance.activityClass;
		}
		
		public static ScanResult getScanResult(InternalState instance)
		{
			return instance.scanResult;
		}
		
		InternalState() {}
		
		/**
		 * Reads fields in the order writeToParcel writes them (requestCode, revision, tag,
		 * scanResult); changing one order without the other shifts every later field.
		 */
		protected InternalState(Parcel parcel)
		{
			this.requestCode = parcel.readInt();
			this.revision = parcel.readInt();
			this.tag = parcel.readString();
			this.scanResult = (ScanResult)parcel.readParcelable(ScanResult.class.getClassLoader());
		}
		
	
		public int describeContents()
		{
			return 0;
		}
		
		public void writeToParcel(Parcel parcel, int what)
		{
			parcel.writeInt(this.requestCode);
			parcel.writeInt(this.revision);
			parcel.writeString(this.tag);
			parcel.writeParcelable(this.scanResult, what);
		}
    
		public static final Creator<InternalState> CREATOR = new InternalStateCreator();
	}
	
  public final InternalState state;
	
	/**
	 * Package-level route into the private constructor, used by AccessoryDataBuilder; the byte
	 * argument only selects this overload.
	 */
	AccessoryData(InternalState state, byte unused)
	{
		this(state);
	}
	
	public static InternalState getState(AccessoryData instance)
	{
		return instance.state;
	}

	public AccessoryData()
	{
		state = new InternalState();
	}
	
	private AccessoryData(InternalState state)
	{
		this.state = state;
	}
	
	/**
	 * Copies only the request code and tag into a fresh InternalState; the scan result, revision
	 * and activity class stay unset.
	 */
	public AccessoryData(AccessoryData data)
	{
		this.state = new InternalState();
		this.state.setRequestCode(this.state, data.state.getRequestCode(data.state));
		this.state.setTag(this.state, data.state.getTag(data.state));
	}
	
	
	protected AccessoryData(Parcel parcel)
	{
		state = (InternalState)parcel.readParcelable(InternalState.class.getClassLoader());
	}
	
	public int describeContents()
	{
		return 0;
	}
	
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeParcelable(state, flags);
	}
}
