package com.lenovo.launcher.category;

import android.os.Handler;
import android.os.Message;

import com.lenovo.launcher.category.api.CategoryInit;

/**
 * Runs the timed category file update on the thread that made the CategoryTimer.
 */
class CategoryTimerHandler extends Handler
{
  /**
   * The implicit Handler() binds to the calling thread's Looper and throws on a thread without
   * one.
   */
  CategoryTimerHandler(CategoryTimer timer)
  {
  }

  @Override
  public void handleMessage(Message msg)
  {
    // Any other message code is ignored.
    if (msg.what == CategoryTimer.UPDAE_CATEGORYFILE)
    {
      CategoryInit.getInstance().updateCategorysFile();
    }
  }
}
