/*
 * Listens for connectivity broadcasts and, whenever a network is connected, calls
 * CategoryInit.initCategorys(false). getNetWorkstate reads the active network through the
 * launcher's application context and can also be called on its own.
 */
package com.lenovo.launcher.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.category.api.CategoryInit;
import com.lenovo.launcher.networksdk.LogUtil;

/**
 * Refreshes the categories when the network comes up.
 */
public class CategoryBroadReceiver extends BroadcastReceiver
{
  private static final String logTag = CategoryBroadReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // A disconnect also sends this action, but the connection check filters it out; other actions
    // are ignored.
    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && getNetWorkstate())
    {
      LogUtil.d(logTag, LogUtil.getLineInfo() + "network connected");
      CategoryInit.initCategorys(false);
    }
  }

  /** True when a network is connected. */
  public static boolean getNetWorkstate()
  {
    ConnectivityManager cm = (ConnectivityManager) LauncherAppState.getInstance().getContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    // getActiveNetworkInfo is null when no network is active, which counts as not connected.
    return (info != null) && info.isConnected();
  }
}
