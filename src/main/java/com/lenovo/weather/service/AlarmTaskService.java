/*
 * Runs stored alarm tasks on a worker thread and then schedules the next wake-up. onStartCommand
 * loads a batch into mTaskInfoList under mLock: every task when KEY_RECALC_TIME is set, otherwise
 * the overdue ones, with task-type filter "1" when offline or auto-update is off. A single
 * AlarmTaskThread drains that list. It refreshes forecast and current conditions for type 0, or
 * current conditions only for type 2, unless only recalculating, and writes each task's new
 * nextTime back to the provider. It then arms an RTC alarm for the next task time, which
 * CommonReceiver receives as ALARM_TIME_OUT, and stops the service.
 */
package com.lenovo.weather.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.api.AlarmTaskApi;
import com.lenovo.weather.api.CityApi;
import com.lenovo.weather.api.WeatherApi;
import com.lenovo.weather.data.AlarmTask;
import com.lenovo.weather.data.CurrentConditions;
import com.lenovo.weather.data.Forcast;
import com.lenovo.weather.provider.WeatherProvider;
import com.lenovo.weather.utlis.ConnectivityUtils;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.Logging;

import java.util.ArrayList;
import java.util.Date;

public class AlarmTaskService extends Service {

    /**
     * Guards mTaskInfoList and the decision to start a worker, so onStartCommand's replacement of
     * the list and the worker's removal of its head never interleave.
     */
    private static Object mLock = new Object();

    /**
     * Intent extra; when true every task gets a new next time computed without any network fetch.
     */
    static public String KEY_RECALC_TIME = "KEY_RECALC_TIME";

    /**
     * Static so it spans service instances; set under mLock before a worker starts and cleared by
     * that worker once it has armed the next alarm.
     */
    private static boolean mIsThreadRunning = false;// 是否线程已经运行

    /**
     * Shared work queue: onStartCommand refills it and the worker takes from index 0 until it is
     * empty.
     */
    private ArrayList<AlarmTask> mTaskInfoList = new ArrayList<AlarmTask>();
    private boolean mOnlyNotify = false;
    private boolean mOnlyReCalcTime = false;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.d("TaskService onStartCommand");
        super.onStartCommand(intent, flags, startId);
        mOnlyNotify = false;
        // Without a network or with auto-update off, only tasks matching filter "1" are loaded and
        // used for the next alarm.
        if (!ConnectivityUtils.isNetworkAvailable(getApplicationContext())
                || !WeatherConfig.isAutoUpdateOn(this)) {
            mOnlyNotify = true;
            Logging.d("TaskService networkInfo invaild or autoupdate is off");
        }
        synchronized (mLock) {
            mOnlyReCalcTime = false;
            if (intent != null) {
                mOnlyReCalcTime = intent.getBooleanExtra(KEY_RECALC_TIME, false);
                Logging.d("TaskService mOnlyReCalcTime =  " + mOnlyReCalcTime);
                // Recalculation does no fetching, so it lifts the offline restriction and covers
                // every task.
                if (mOnlyReCalcTime) {
                    mOnlyNotify = false;
                }
            }

            // An empty filter is passed when not restricted; the same value is used both for
            // loading tasks and for finding the next alarm time.
            String filterTaskType = "";
            if (mOnlyNotify) {
                filterTaskType = String.valueOf(1);
            }
            ArrayList<AlarmTask> taskList = null;
            if (mOnlyReCalcTime) {
                taskList = AlarmTaskApi.getAllAlarmTasks(getApplicationContext(), null);
            } else {
                taskList = AlarmTaskApi.getOverdueAlarmTasks(getApplicationContext(),
                        filterTaskType);
            }
            if (taskList != null && taskList.size() != 0) {
                Logging.d("TaskService taskList size is : " + taskList.size());
                // Replaces any tasks a running worker has not yet taken; tasks it has already
                // removed still finish.
                mTaskInfoList.clear();
                mTaskInfoList.addAll(taskList);
                Logging.d("TaskService mIsThreadRunning : " + mIsThreadRunning);
                // When a worker is already running, the tasks just loaded stay in mTaskInfoList,
                // which that worker is still consuming, and no new thread starts.
                if (!mIsThreadRunning) {
                    // A worker keeps the flags it was built with, so tasks added while it runs are
                    // executed under those earlier flags.
                    mIsThreadRunning = true;
                    if (mTaskInfoList.size() > 0)
                        new AlarmTaskThread(mOnlyNotify, mOnlyReCalcTime).start();
                }
            } else {
                Logging.d("TaskService taskList size is null ");
                // Nothing is due, so only the alarm for the next task is armed; a non-positive
                // time arms nothing.
                long nextTime = AlarmTaskApi.getNextAlarmTaskTime(getApplicationContext(),
                        filterTaskType);
                if (nextTime > 0) {
                    setAlarm(nextTime);
                }
            }
            // Not sticky, so a killed service is not restarted by the system; the next alarm
            // broadcast or receiver event starts it again.
            return START_NOT_STICKY;
        }
    }

    /**
     * nextTime is in seconds and is scaled to milliseconds for AlarmManager; for example,
     * 1500000000 becomes 1500000000000. The same action, package and request code 0 yield the same
     * PendingIntent, so each call replaces the previously armed alarm.
     */
    private void setAlarm(long nextTime) {
        boolean isNeedAutoUpdate = ContentResolverExt.isNeedAutoUpdate(getApplicationContext());
        if(isNeedAutoUpdate) {
            Intent intent = new Intent();
            intent.setAction("com.lenovo.weather.action.ALARM_TIME_OUT");
            intent.setPackage(getPackageName());
            PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
            AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(
                    Context.ALARM_SERVICE);
            // RTC does not wake a sleeping device; the broadcast is delivered when it next wakes.
            am.set(AlarmManager.RTC, nextTime * 1000, sender);
            Logging.d("TaskService setAlarm time = " + new Date(nextTime * 1000).toLocaleString());
        }
    }

    class AlarmTaskThread extends Thread {

        private boolean mOnlyReCalcTime = false;
        private boolean mOnlyNotify;

        public AlarmTaskThread(boolean onlyNotify, boolean onlyReCalcTime) {
            mOnlyNotify = onlyNotify;
            mOnlyReCalcTime = onlyReCalcTime;
        }

        @Override
        public void run() {
            // Takes one task at a time under the lock but runs it outside, so network calls never
            // block onStartCommand.
            while (true) {
                AlarmTask alarmTask;
                synchronized (mLock) {
                    if (mTaskInfoList.isEmpty()) {
                        break;
                    }
                    alarmTask = mTaskInfoList.remove(0);
                }
                executeTask(alarmTask);
            }

            String filterTaskType = "";
            if (mOnlyNotify) {
                filterTaskType = String.valueOf(1);
            }

            long nextTime = AlarmTaskApi.getNextAlarmTaskTime(getApplicationContext(),
                    filterTaskType);
            if (nextTime > 0) {
                setAlarm(nextTime);
            }

            // Lets the next onStartCommand start a fresh worker once this one has finished
            // scheduling.
            mIsThreadRunning = false;
            stopSelf();// stop service
        }

        /**
         * 执行定时任务
         */
        private void executeTask(AlarmTask alarmTask) {
            // Only types 0 and 2 do work; a task of any other type is removed from the list with
            // no fetch and no nextTime update.
            int taskType = alarmTask.getmTaskType();
            switch (taskType) {
                case 0:
                    String cityServerId;
                    cityServerId = (String) alarmTask.getmTaskParam().get(
                            "cityServerId");
                    if (!mOnlyReCalcTime) {
                        ArrayList<Forcast> forcastList = WeatherApi.syncForcastByWeb(
                                getApplicationContext(), cityServerId);
                        Logging.d("TaskService executeTask cityServerId = " + cityServerId);
                        Logging.d("TaskService executeTask forcastList = " + forcastList);
                        // An empty or failed forecast fetch keeps the stored data, yet the task's
                        // next time still advances below.
                        if (forcastList != null && forcastList.size() > 0) {
                            Logging.d("TaskService executeTask forcastList.size() = "
                                    + forcastList.size());
                            WeatherApi.fillForcastData(getApplicationContext(), cityServerId,
                                    forcastList);
                        }
                        CurrentConditions currentConditions = WeatherApi
                                .syncCurrentConditionsByWeb(getApplicationContext(), cityServerId);
                        if (currentConditions != null) {
                            WeatherApi.fillCurrentConditionsData(getApplicationContext(),
                                    cityServerId, currentConditions);
                        }
                    }
                    // Writing the new next time to the task row by its id is what moves the task
                    // out of the overdue set for later runs.
                    long nextTime = CityApi.getNextUpdateTime(getApplicationContext(),
                            cityServerId);
                    alarmTask.setmNextTime(nextTime);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("nextTime", nextTime);
                    Uri uri = ContentUris.withAppendedId(WeatherProvider.CONTENT_URI_ALARM_TASK,
                            alarmTask.getmId());
                    ContentResolverExt.getContentResolverExt(getApplicationContext()).update(uri, 
                            contentValues, null, null);
                    break;
                case 2:
                    cityServerId = (String) alarmTask.getmTaskParam().get(
                            "cityServerId");
                    if (!mOnlyReCalcTime) {
                        CurrentConditions currentConditions = WeatherApi
                                .syncCurrentConditionsByWeb(getApplicationContext(), cityServerId);
                        Logging.d("TaskService executeTask cityServerId = " + cityServerId);
                        Logging.d("TaskService executeTask currentConditions = " + currentConditions);
                        if (currentConditions != null) {
                            WeatherApi.fillCurrentConditionsData(getApplicationContext(),
                                    cityServerId, currentConditions);
                        }
                    }

                    // Type 2 follows the separate current-conditions update interval for the city.
                    nextTime = CityApi.getNextCurrentConditionsUpdateTime(getApplicationContext(),
                            cityServerId);
                    alarmTask.setmNextTime(nextTime);
                    contentValues = new ContentValues();
                    contentValues.put("nextTime", nextTime);
                    uri = ContentUris.withAppendedId(WeatherProvider.CONTENT_URI_ALARM_TASK,
                            alarmTask.getmId());
                    ContentResolverExt.getContentResolverExt(getApplicationContext()).update(uri, 
                            contentValues, null, null);
                    break;
            }
        }

    }
}
