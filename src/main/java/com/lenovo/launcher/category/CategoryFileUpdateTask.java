package com.lenovo.launcher.category;

import java.util.TimerTask;

/**
 * Timer task of the periodic category file update: hands the work to the timer's handler.
 */
class CategoryFileUpdateTask extends TimerTask
{
  private final CategoryTimer timer;

  CategoryFileUpdateTask(CategoryTimer timer)
  {
    this.timer = timer;
  }

  @Override
  public void run()
  {
    // Runs on the Timer thread. The handler moves the update to its own Looper thread.
    timer.handler.sendEmptyMessage(CategoryTimer.UPDAE_CATEGORYFILE);
  }
}
