package com.lenovo.launcher.category;

import com.lenovo.launcher.LauncherAppState;

/**
 * Decides which apps stay out of classification.
 */
public class AppsFilter
{
  /**
   * True for the launcher's own activities (and a missing package); className may be null.
   */
  public static boolean filterPackageName(String packageName, String className)
  {
    // The null check comes first, so a missing package never reaches equals.
    return (packageName == null)
        || packageName.equals(LauncherAppState.getInstance().getContext().getPackageName());
  }
}
