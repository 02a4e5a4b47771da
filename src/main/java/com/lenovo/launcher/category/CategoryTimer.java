/*
 * Keeps one daemon Timer that runs a repeating category-file update task and any other repeating
 * tasks that callers hand in. startCategoryFileUpdateTime cancels the update task this object
 * scheduled before, then schedules a new one, so only one of its update tasks stays active.
 */
package com.lenovo.launcher.category;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.lenovo.launcher.networksdk.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CategoryTimer
{
  private static final String logTag = CategoryTimer.class.getSimpleName();
  public static final int UPDAE_CATEGORYFILE = 0;
  /**
   * Seven days in milliseconds (604,800,000), which still fits in an int.
   */
  public static final int CATEGORY_FILE_UPDATE_TIME = 7 * 24 * 3600 * 1000;
  
  @SuppressLint({"HandlerLeak"})
  Handler handler = new CategoryTimerHandler(this);
  
  private TimerTask updateTask = null;
  private Timer timer = null;
  
  private static CategoryTimer instance = null;
  public void cancelCategoryInnerTask(TimerTask task)
  {
    if (null != task)
    {
      task.cancel();
    }
  }
  public static CategoryTimer getInstance()
  {
    if (instance == null)
    {
      synchronized (CategoryTimer.class)
      {
        instance = new CategoryTimer();
      }
    }

    return instance;
  }
  public CategoryTimer()
  {
    if (timer == null)
    {
      // Passing true makes the timer thread a daemon, so it does not keep the process alive.
      timer = new Timer(true);
    }
  }
  
  
  public void  startCategoryFileUpdateTime(long ms)
  {
	  if (updateTask != null)
	  {
	      updateTask.cancel();
	      updateTask = null;
	  }
	  
	  LogUtil.d(logTag, LogUtil.getLineInfo()+"startCategoryFileUpdateTime ms="+ms);
	  
      updateTask = new CategoryFileUpdateTask(this);
      
      if (ms <= 0)
      {
    	  // Any non-positive delay falls back to one period plus 100 ms; for example, -1 becomes a
    	  // first run after 604,800,100 ms.
    	  ms = (CategoryTimer.CATEGORY_FILE_UPDATE_TIME + 100);
      }


      timer.schedule(updateTask, ms, CategoryTimer.CATEGORY_FILE_UPDATE_TIME);

  }
  
  public boolean startCategoryInnerTask(TimerTask task, long delay, long updateTime)
  {
    boolean ret = false;

    // A null task or a non-positive delay or period returns false without scheduling anything,
    // instead of letting Timer.schedule throw.
    if ((null == task) || (delay <= 0) || (updateTime <= 0))
    {

      return ret;
    }

    timer.schedule(task, delay, updateTime);
    ret = true;
    return ret;
  }
  
 
}
