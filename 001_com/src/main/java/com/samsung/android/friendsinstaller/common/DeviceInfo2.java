/*
 * Answers two device questions: whether the screen is large, and whether the sales code is one of
 * seven Japanese carrier codes. The sales code comes from a demo-mode setting first, then from
 * several property sources in turn, and becomes "NONE" when all of them are empty.
 */
package com.samsung.android.friendsinstaller.common;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public final class DeviceInfo2 {
  public static boolean isLargeScreen(Context context) {
    // The low four bits hold the screen size class; 3 is large and 4 is extra large, so both
    // count.
    return (context.getResources().getConfiguration().screenLayout & 0xF) >= 3;
  }
  
  public static boolean isJapanDeviceModel(Context context) {
    boolean japanModel = matchesSalesCode(context, new String[] { "KDI", "DCM", "SBM", "KDR", "RKT", "SJP", "XJP" });
    Log.i("DeviceInfo", "isJapanDeviceModel : " + japanModel);
    return japanModel;
  }
  
  /**
   * Compares case-insensitively against the first seven entries only, so salesCodes needs at least
   * seven; the first hit stops the loop.
   */
  private static boolean matchesSalesCode(Context context, String[] salesCodes) {
    boolean initial = false;
    String salesCode = getSalesCode2(context);
    boolean matched = initial;
    if (salesCode != null)
      for (byte index = 0;; index++) {
        matched = initial;
        if (index < 7)
          if (salesCodes[index].equalsIgnoreCase(salesCode)) {
            matched = true;
          } else {
            continue;
          }
        break;
      }  
    Log.v("DeviceInfo", "isCscMatched is " + matched);
    Log.v("DeviceInfo", "curSalesCode is " + salesCode);
    return matched;
  }
  
  private static String getSalesCode2(Context context) {
    ContentResolver contentResolver = context.getContentResolver();
    // A shopdemo value of 1 forces "PAP" before any property is read.
    boolean retailMode = false;
    if (Settings.Secure.getInt(contentResolver, "shopdemo", 0) == 1)
      retailMode = true; 
    Log.d("DeviceInfo", "isRetailMode() : " + retailMode);
    if (retailMode) {
      Log.i("DeviceInfo", "getSalesCode() shopmode : PAP");
      return "PAP";
    } 
    String salesCode = "";
    try {
      // The catch covers Errors as well as Exceptions, so any failure of this lookup falls through
      // to the next source.
      salesCode = SemSystemProperties.getSalesCode();
    } catch (Exception|Error exception) {
      salesCode = "";
    } 
    if (!TextUtils.isEmpty(salesCode))
      return salesCode; 
    salesCode = android.os.a.a();
    if (!TextUtils.isEmpty(salesCode))
      return salesCode; 
    salesCode = android.os.a.a();
    if (!TextUtils.isEmpty(salesCode))
      return salesCode; 
    salesCode = "NONE";
    return salesCode;
  }
}
