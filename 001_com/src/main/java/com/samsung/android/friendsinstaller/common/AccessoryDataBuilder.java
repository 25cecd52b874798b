/*
 * Hands its InternalState to one new AccessoryData; build() then nulls the field, so each builder
 * yields one object.
 */
package com.samsung.android.friendsinstaller.common;

public final class AccessoryDataBuilder
{
  public AccessoryData.InternalState state;
  
  public AccessoryDataBuilder()
  {
    state = new AccessoryData.InternalState();
  }
  
  
  /**
   * Works on an existing AccessoryData rather than on the builder, and passes a null instance
   * straight back.
   */
  public static AccessoryData setActivityClass(AccessoryData instance, Class activityClass)
  {
    AccessoryData result = instance;
    if (result != null)
    {
      result.getState(instance).activityClass = activityClass;
    }
    return result;
  }
  
  
  
  public final AccessoryData build()
  {
    try
    {
      return new AccessoryData(state, (byte)0);
    }
    finally
    {
      state = null;
    }
  }
}
