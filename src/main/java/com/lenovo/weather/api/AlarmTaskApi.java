package com.lenovo.weather.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.weather.WeatherConfig;
import com.lenovo.weather.data.AlarmTask;
import com.lenovo.weather.provider.WeatherProvider;
import com.lenovo.weather.service.AlarmTaskService;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.DateUtil;
import com.lenovo.weather.utlis.Logging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * the API of AlarmTask encapsulation. all functions and data about AlarmTask
 * can be looked for here
 * 
 */
public class AlarmTaskApi {

	public final static String ACTION_ALARM_TIME_OUT = "com.lenovo.weather.action.ALARM_TIME_OUT";
	public final static String ACTION_ALARM_WEATHER = "com.lenovo.weather.action.ALARM_WEATHER";
	public final static String KEY_CITY_SERVER_ID = "cityServerId";
	/**
	 * Stored as nextTime to mark a task overdue: any current epoch time in seconds is far past 10,
	 * so the task runs on the next service pass.
	 */
	public final static long INIT_NEXT_TIME = 10;

	private AlarmTaskApi() {
	};

	/**
	 * when a city has been deleted from a city list,it can check whether the
	 * city has further usage
	 * 
	 * @param context
	 * @param cityServerId
	 * @return if the city has further usage in the list return false, and true
	 *         if not
	 */
	public static boolean isCityTaskCanBeDel(Context context,
			String cityServerId) {
		Uri uri = WeatherProvider.CONTENT_URI_ADDED_CITY;
		Cursor cur = ContentResolverExt.getContentResolverExt(context).query(
				uri, null, "serverId=?", new String[] { cityServerId }, null);
		int count = cur.getCount();
		cur.close();
		if (count == 0) {
			return true;
		}
		return false;
	}

	/**
	 * generate the forcast params, which as cityServerId only can indentiy a
	 * forcast task
	 * 
	 * @param cityServerId
	 * @return generate the forcast params
	 */
	public static String genForcastTaskParamsString(String cityServerId) {
		JSONObject param = new JSONObject();
		try {
			param.put(KEY_CITY_SERVER_ID, cityServerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param.toString();
	}

	/**
	 * check whether a forecast task for the city is already in the task table
	 * 
	 * @param context
	 * @param cityServerId
	 * @return when the forecast task has existed in the AlarmTask table, return
	 *         true,and false if not
	 */
	public static boolean isInForcastTaskTable(Context context,
			String cityServerId) {
		Uri uri = WeatherProvider.CONTENT_URI_ALARM_TASK;
		Cursor cur = ContentResolverExt.getContentResolverExt(context).query(
				uri,
				null,
				"taskType='0' AND taskParams=?",
				new String[] { genForcastTaskParamsString(cityServerId) }, null);
		int count = cur.getCount();
		cur.close();
		if (count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * add AlarmTask of forecast type to DB and restart the alarm task service
	 * 
	 * @param context
	 * @param cityServerId
	 * @param nextTime
	 * @return always true
	 */
	public static boolean addForcastAlarmTask(Context context,
			String cityServerId, long nextTime) {
		AlarmTask alarmTask = new AlarmTask();
		// Task types used here: 0 forecast, 1 weather notification, 2 current conditions.
		alarmTask.setmTaskType(0);
		// No duplicate check: calling this twice for one city inserts two rows;
		// isInForcastTaskTable can be used first.
		alarmTask.setmNextTime(nextTime);
		Map<String, String> taskParam = new HashMap<String, String>();
		taskParam.put(KEY_CITY_SERVER_ID, cityServerId);
		alarmTask.setmTaskParam(taskParam);
		Uri uri = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt.getContentResolverExt(context).insert(uri,
				alarmTask.toContentValues());
		restartAlarmTask(context);
		return true;
	}

	/**
	 * delete AlarmTask of forecast type of the given city from DB
	 * 
	 * @param context
	 * @param cityServerId
	 * @return always true
	 */
	public static boolean delForcastAlarmTask(Context context,
			String cityServerId) {
		Uri uri = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt.getContentResolverExt(context).delete(
				uri,
				"taskType='0' AND taskParams=?",
				new String[] { genForcastTaskParamsString(cityServerId) });
		restartAlarmTask(context);
		return true;
	}

	/**
	 * 
	 * add AlarmTask of CurrentConditions type to DB and restart the alarm task
	 * service
	 * 
	 * @param context
	 * @param cityServerId
	 * @param nextTime
	 * @return always true
	 */
	public static boolean addCurrentConditionsAlarmTask(Context context,
			String cityServerId, long nextTime) {
		AlarmTask alarmTask = new AlarmTask();
		alarmTask.setmTaskType(2);
		alarmTask.setmNextTime(nextTime);
		Map<String, String> taskParam = new HashMap<String, String>();
		taskParam.put(KEY_CITY_SERVER_ID, cityServerId);
		alarmTask.setmTaskParam(taskParam);
		Uri uri = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt.getContentResolverExt(context).insert(uri,
				alarmTask.toContentValues());
		restartAlarmTask(context);
		return true;
	}

	/**
	 * delete AlarmTask of CurrentConditions type of the given city from DB
	 * 
	 * @param context
	 * @param cityServerId
	 * @return always true
	 */
	public static boolean delCurrentConditionsAlarmTask(Context context,
			String cityServerId) {
		Uri uri = WeatherProvider.CONTENT_URI_ALARM_TASK;
		// Current-conditions rows store the same {"cityServerId": ...} parameter, so the forecast
		// parameter builder also matches them.
		ContentResolverExt.getContentResolverExt(context).delete(
				uri,
				"taskType='2' AND taskParams=?",
				new String[] { genForcastTaskParamsString(cityServerId) });
		restartAlarmTask(context);
		return true;
	}

	/**
	 * add AlarmTask of weather notify type to DB
	 * 
	 * @param context
	 * @param nextTime
	 * @return always true
	 */
	private static boolean addWeatherAlarmTask(Context context, long nextTime) {
		AlarmTask alarmTask = new AlarmTask();
		// Notification tasks carry no parameters; only one is expected, which
		// updateWeatherAlarmTask ensures by deleting all type-1 rows first.
		alarmTask.setmTaskType(1);
		alarmTask.setmNextTime(nextTime);
		Uri uri = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt.getContentResolverExt(context).insert(uri,
				alarmTask.toContentValues());
		restartAlarmTask(context);
		return true;
	}

	/**
	 * 
	 * replace the existing weather notify task with one at the given time
	 * 
	 * @param context
	 * @param nextTime
	 * @return always true
	 */
	public static boolean updateWeatherAlarmTask(Context context, long nextTime) {
		Uri uri = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt.getContentResolverExt(context).delete(uri,
				"taskType=1", null);
		// This already restarts the service, so the service is started twice per update.
		addWeatherAlarmTask(context, nextTime);
		restartAlarmTask(context);
		return true;
	}

	/**
	 * 
	 * delete weather notification alarm task from DB
	 * 
	 * @param context
	 * @return always true
	 */
	public static boolean delWeatherAlarmTask(Context context) {
		Uri uri = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentResolverExt.getContentResolverExt(context).delete(uri,
				"taskType='1'", null);
		restartAlarmTask(context);
		return true;
	}

	/**
	 * restart the AlarmTaskService
	 * 
	 * @param context
	 * @return always true
	 */
	public static boolean restartAlarmTask(Context context) {
		// Every add or delete ends here so the service re-reads the task table after the change.
		Intent intent = new Intent();
		intent.setClass(context, AlarmTaskService.class);
		context.startService(intent);
		Logging.d("AlarmTaskApi restartAlarmTask()");
		return true;
	}

	/**
	 * reset the next time of the forecast task of one city so it runs at
	 * once, and start the AlarmTaskService
	 * 
	 * @param context
	 * @param cityServerId
	 * @return always true
	 */
	public static boolean synCityForcastAlarmTask(Context context,
			String cityServerId) {
		Uri uri = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentValues values = new ContentValues();
		values.put("nextTime", INIT_NEXT_TIME);
		// Built by hand rather than with genForcastTaskParamsString; the two must produce
		// identical text or no row matches. A cityServerId with a quote or backslash would differ,
		// since JSONObject escapes it.
		String paramStr = "{\"" + KEY_CITY_SERVER_ID + "\":\"" + cityServerId
				+ "\"}";
		ContentResolverExt.getContentResolverExt(context).update(
				uri,
				values,
				"taskType='0' AND taskParams=?",
				new String[] { paramStr });
		Intent intent = new Intent();
		intent.setClass(context, AlarmTaskService.class);
		context.startService(intent);
		return true;
	}

	/**
	 * 
	 * set the next sync time of all the forcast tasks to the initial time, and
	 * then start the alarm task service
	 * 
	 * @param context
	 * @return always true
	 */
	public static boolean forceStartAllForcastAlarmTask(Context context) {
		Logging.d("AlarmTaskApi forceStartAllForcastAlarmTask()");
		Uri uri = WeatherProvider.CONTENT_URI_ALARM_TASK;
		ContentValues values = new ContentValues();
		values.put("nextTime", INIT_NEXT_TIME);
		ContentResolverExt.getContentResolverExt(context).update(
				uri,
				values,
				"taskType='0'", null);
		Intent intent = new Intent();
		intent.setClass(context, AlarmTaskService.class);
		context.startService(intent);
		return true;
	}
		

	/**
	 * Start the AlarmTaskService  with the Extra KEY_RECALC_TIME to 
	 * indicate the  AlarmTaskService  the time of  ALL Alarm Task recalc 
	 * @param context
	 * @return always true
	 */
	public static boolean forceReCalcAlarmTask(Context context) {
		Logging.d("AlarmTaskApi forceReCalcAlarmTask()");
		Intent intent = new Intent();
		intent.setClass(context, AlarmTaskService.class);
		// Unlike the other starts, this asks the service to recompute the times of all tasks
		// instead of only running due ones.
		intent.putExtra(AlarmTaskService.KEY_RECALC_TIME, true );
		context.startService(intent);
		return true;
	}


	/**
	 * get the earliest next time in the AlarmTask list
	 * 
	 * @param context
	 * @param filterTaskType
	 * @return -1 if no AlarmTask can be found in the DB table
	 */
	public static long getNextAlarmTaskTime(Context context,
			String filterTaskType) {
		Uri uri = WeatherProvider.CONTENT_URI_ALARM_TASK;
		Cursor cur = null;
		String whereClause = null;
		if (!"".equals(filterTaskType)) {
			whereClause = "taskType="
					+ filterTaskType;
		}
		cur = ContentResolverExt.getContentResolverExt(context).query(uri,
				null, whereClause, null,
				"nextTime ASC");
		try {
			// Rows are sorted by nextTime ascending, so the first row holds the earliest time.
			if (cur != null && cur.moveToFirst()) {
				AlarmTask mAlarmTask = new AlarmTask(cur);
				return mAlarmTask.getmNextTime();
			}
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return -1;
	}

	/**
	 * get the all tasks that matching the filter condition
	 * 
	 * @param context
	 * @param filterTaskType
	 * @return the matching tasks
	 */
	public static ArrayList<AlarmTask> getAllAlarmTasks(Context context,
			String filterTaskType) {
		Logging.d("AlarmTaskApi getAllAlarmTasks()  ");
		ArrayList<AlarmTask> taskList = new ArrayList<AlarmTask>();
		Uri uri = WeatherProvider.CONTENT_URI_ALARM_TASK;
		Cursor cur = null;
		String whereClause = null;
		// Here null and "" both mean no filter, unlike getNextAlarmTaskTime and
		// getOverdueAlarmTasks.
		if (!TextUtils.isEmpty(filterTaskType)) {
			whereClause = "taskType="
					+ filterTaskType;
		}
		cur = ContentResolverExt.getContentResolverExt(context).query(uri,
				null, whereClause, null, null);
		try {
			if (cur != null && cur.moveToFirst()) {
				do {
					AlarmTask mAlarmTask = new AlarmTask(cur);
					taskList.add(mAlarmTask);
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return taskList;
	}

	/**
	 * get the AlarmTasks which are overdue based on the now time
	 * 
	 * @param context
	 * @param filterTaskType
	 * @return the overdue tasks
	 */
	public static ArrayList<AlarmTask> getOverdueAlarmTasks(Context context,
			String filterTaskType) {
		Logging.d("AlarmTaskApi getOverdueAlarmTasks()  ");
		ArrayList<AlarmTask> taskList = new ArrayList<AlarmTask>();
		Uri uri = WeatherProvider.CONTENT_URI_ALARM_TASK;
		Cursor cur = null;

		// nextTime and getCurrentEpochDate share one unit (seconds, as in getNextWeatherNotify),
		// so rows set to INIT_NEXT_TIME always qualify.
		String whereClause = "nextTime<='"
				+ DateUtil.getCurrentEpochDate() + "'";
		// A null filter appends "taskType=null" and returns nothing.
		if (!"".equals(filterTaskType)) {
			whereClause += " AND " + "taskType" + "="
					+ filterTaskType;
		}
		cur = ContentResolverExt.getContentResolverExt(context).query(uri,
				null, whereClause, null, null);
		try {
			if (cur != null && cur.moveToFirst()) {
				do {
					AlarmTask mAlarmTask = new AlarmTask(cur);
					taskList.add(mAlarmTask);
				} while (cur.moveToNext());
			}
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
		}
		return taskList;
	}

	/**
	 * get the next weather notification time, based on the now time and the
	 * set alarm time of the weather notification
	 * 
	 * @param context
	 * @return the next weather notification time in seconds
	 */
	public static long getNextWeatherNotify(Context context) {

		long nowEpoch = DateUtil.getCurrentEpochDate();

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Joins today's date with the configured HH:mm alarm time, then divides by 1000 to turn
		// milliseconds into seconds to match nowEpoch. For example, alarm "07:30" at 08:00 is
		// already past, so tomorrow's 07:30 is used.
		long nextWeatherAlarm = DateUtil.getEpochDateFromStr(
				dateFormat.format(cal.getTime()) + " "
						+ WeatherConfig.getAlarmTime(context),
				"yyyy-MM-dd HH:mm") / 1000;
		// Equality also moves to the next day, so a notification firing exactly on time schedules
		// the following day instead of itself.
		if (nowEpoch >= nextWeatherAlarm) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			nextWeatherAlarm = DateUtil.getEpochDateFromStr(
					dateFormat.format(cal.getTime()) + " "
							+ WeatherConfig.getAlarmTime(context),
					"yyyy-MM-dd HH:mm") / 1000;
		}

		return nextWeatherAlarm;
	}

}
