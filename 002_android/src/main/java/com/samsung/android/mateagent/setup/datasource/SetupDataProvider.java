/*
 * Static factories that keep the concrete setup sources hidden, since callers receive the three
 * SetupContracts interfaces. Each call builds a new instance and nothing is cached, so sources
 * from separate calls share no state.
 */
package com.samsung.android.mateagent.setup.datasource;

import android.content.Context;

import com.samsung.android.mateagent.setup.cloudinit.CloudAuthDataSource;
import com.samsung.android.mateagent.setup.cloudinit.CloudInitDataSource;
import com.samsung.android.mateagent.setup.cloudinit.DefaultEnvironment;
import com.samsung.android.mateagent.setup.cloudinit.SetupContracts;
import com.samsung.android.mateagent.util.preference.PreferenceStoreImpl;
import com.samsung.android.matecommon.library.util.Logger;

public final class SetupDataProvider
{
  public static SetupContracts.LocalDataSource createAuthSource(Context context, int serviceId, Logger logUtil, PreferenceStoreImpl preferenceStore)
  {
    // serviceId only selects the server flag inside CloudAuthDataSource.
    return new CloudAuthDataSource(context, serviceId, logUtil, preferenceStore);
  }

  public static SetupContracts.Environment createInitSource(Context context)
  {
    return new DefaultEnvironment(context);
  }

  public static SetupContracts.CloudDataSource createRegisterSource(Context context, PreferenceStoreImpl preferenceStore)
  {
    return new CloudInitDataSource(context, preferenceStore);
  }
}
