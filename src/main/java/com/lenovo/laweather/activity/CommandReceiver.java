/*
 * Opens a clock or calendar app when the widget's time or date area sends its broadcast. Each
 * action walks a fixed chain of launch attempts: explicit components first, and for the clock two
 * generic alarm actions after them. Any exception from startActivity moves to the next attempt; if
 * the last one also fails, the error is dropped and nothing opens. Screen-on broadcasts are
 * accepted and ignored.
 */
package com.lenovo.laweather.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.laweather.util.WeatherIconUtil;

public class CommandReceiver extends BroadcastReceiver {
    public static String TAG="LenovoWeather";
    public static String ACTION_SHOW_DESKCLOCK = "com.lenovo.weather.action.launchDeskclock";
    public static String ACTION_SHOW_CALENDAR = "com.lenovo.acwea.action.launchCalendar";
    /**
     * Platform action for showing alarms, used as the third step of the clock chain once neither
     * listed clock component can be started.
     */
    public static String ACTION_SHOW_ALARMS="android.intent.action.SHOW_ALARMS";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "CommonReceiver action=" + action);
        if(Intent.ACTION_SCREEN_ON.equals(action)){
            // nothing to do when the screen turns on
        } else if (WeatherIconUtil.ACTION_SHOW_CALENDAR.equals(action)) {
            Log.d(TAG, "For calendar");
            try {
                Intent myCalendarIntent = new Intent();
                myCalendarIntent.setComponent(new ComponentName("com.lenovo.calendar",
                                "com.lenovo.calendar.AllInOneActivity"));
                myCalendarIntent.setAction("android.intent.action.MAIN");
                myCalendarIntent.addCategory("android.intent.category.LAUNCHER");
                // NEW_TASK is required to start an activity from a receiver; RESET_TASK_IF_NEEDED
                // lets the system reset an existing task of that app when it is brought forward.
                myCalendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(myCalendarIntent);
            } catch (Exception ex) {
                try {
                    Intent myCalendarIntent = new Intent();
                    myCalendarIntent.setComponent(new ComponentName("com.lenovo.app.Calendar",
                                    "com.lenovo.app.Calendar.MonthActivityNew"));
                    myCalendarIntent.setAction("android.intent.action.MAIN");
                    myCalendarIntent.addCategory("android.intent.category.LAUNCHER");
                    myCalendarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(myCalendarIntent);
                } catch (Exception e) {
                    try {
                        Intent intent1 = new Intent();
                        intent1.setComponent(new ComponentName("com.android.calendar",
                                        "com.android.calendar.LaunchActivity"));
                        intent1.setAction("android.intent.action.MAIN");
                        intent1.addCategory("android.intent.category.LAUNCHER");
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(intent1);
                    } catch (Exception e1) {
                        // do nothing now
                    }
                }
            }
        } else if (WeatherIconUtil.ACTION_SHOW_DESKCLOCK.equals(action)) {
            Log.d(TAG, "For Alarm");
            
            try {
                Intent deskClockIntent = new Intent();
                deskClockIntent.setComponent(new ComponentName("com.lenovo.deskclock",
                                "com.lenovo.clock.Clock"));
                deskClockIntent.setAction("android.intent.action.MAIN");
                deskClockIntent.addCategory("android.intent.category.LAUNCHER");
                deskClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(deskClockIntent);
            } catch (Exception ex) {
                try {
                    Intent deskClockIntent = new Intent();
                    deskClockIntent.setComponent(new ComponentName("com.android.deskclock",
                                    "com.android.deskclock.DeskClock"));
                    deskClockIntent.setAction("android.intent.action.MAIN");
                    deskClockIntent.addCategory("android.intent.category.LAUNCHER");
                    deskClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(deskClockIntent);
                } catch (Exception e) {
                    try {
                        Intent deskClockIntent = new Intent();
                        // Implicit intent with no component, so the system routes it to whichever
                        // installed app handles the action.
                        deskClockIntent.setAction(ACTION_SHOW_ALARMS);
                        deskClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(deskClockIntent);
                    } catch (Exception e1) {
                        try{
                            Intent deskClockIntent = new Intent();
                            // Last step of the chain: the set-alarm action. If it also fails, the
                            // exception is swallowed and the tap opens nothing.
                            deskClockIntent.setAction("android.intent.action.SET_ALARM");
                            deskClockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            context.startActivity(deskClockIntent);
                        }catch(Exception e2){
                            // do nothing now
                        }
                    }
                }
            }
        }
    }
}
