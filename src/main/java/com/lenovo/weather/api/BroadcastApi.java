/*
 * Turns an int event type into a broadcast intent with its own action and sends it. For forecast
 * and city-change types it then sends a second ACTION_DATA_UPDATE intent, whose "type" and "uri"
 * extras describe the change. If isLenovoWeatherAppExist returns false, both intents are limited
 * to this app's package.
 */
package com.lenovo.weather.api;

import android.content.Context;
import android.content.Intent;

import com.lenovo.weather.data.AddedCity;
import com.lenovo.weather.utlis.ContentResolverExt;

public class BroadcastApi {
	private BroadcastApi() {
	}

	/**
	 * Type codes run in order from 0 to 6. Any code without a case in the first switch makes
	 * sendBroadcast return false.
	 */
	public static final int TYPE_FORCAST_UPDATE = 0;
	public static final int TYPE_CITY_CHANGE = TYPE_FORCAST_UPDATE + 1;
	public static final int TYPE_DEF_CITY_CHANGE = TYPE_CITY_CHANGE + 1;
	public static final int TYPE_LOCATION_CITY_CHANGE = TYPE_DEF_CITY_CHANGE + 1;
	public static final int TYPE_TEMPERATURE_UNIT_CHANGE = TYPE_LOCATION_CITY_CHANGE + 1;
	public static final int TYPE_WEATHER_INFO_PAGE_VIEW_CACHE_UPDATE = TYPE_TEMPERATURE_UNIT_CHANGE + 1;
	public static final int TYPE_CURRENT_CONDITIONS_UPDATE = TYPE_WEATHER_INFO_PAGE_VIEW_CACHE_UPDATE + 1;

	public static final String ACTION_DATA_UPDATE = "com.lenovo.acwea.dataupdate.action";
	public static final String ACTION_FORCAST_UPDATE = "com.lenovo.weather.action.FORCAST_UPDATE";
	public static final String ACTION_CITY_CHANGE = "com.lenovo.weather.action.CITY_CHANGE";
	public static final String ACTION_DEF_CITY_CHANGE = "com.lenovo.weather.action.DEF_CITY_CHANGE";
	public static final String ACTION_LOCATION_CITY_CHANGE = "com.lenovo.weather.action.LOCATION_CITY_CHANGE";
	public static final String ACTION_TEMPERATURE_UNIT_CHANGE = "com.lenovo.weather.action.TEMPERATURE_UNIT_CHANGE";
	public static final String ACTION_WEATHER_INFO_PAGE_VIEW_CACHE_UPDATE = "com.lenovo.weather.action.WEATHER_INFO_PAGE_VIEW_CACHE_UPDATE";
	public static final String ACTION_CURRENT_CONDITIONS_UPDATE = "com.lenovo.weather.action.CURRENT_CONDITIONS_UPDATE";
	/**
	 * Used as the prefix of the "uri" extra in the three city-change ACTION_DATA_UPDATE
	 * broadcasts.
	 */
	private static final String DEFCITY_AUTHORITY = "com.lenovo.acwea.DefCityProvider";

	/**
	 * Values of the "type" extra on ACTION_DATA_UPDATE. Note the usual pair: the city code is "3"
	 * and the weather code is "2".
	 */
	public static final String ACTION_TYPE_CITY_DEF = "0";
	public static final String ACTION_TYPE_WEA_DEF = "1";
	public static final String ACTION_TYPE_CITY_USUAL = "3";
	public static final String ACTION_TYPE_WEA_USUAL = "2";
	public static final String ACTION_TYPE_CITY_LOCATION = "4";
	public static final String ACTION_TYPE_WEA_LOCATION = "5";

	/**
	 * Returns false, sending nothing, only for an unknown type, and true otherwise. cityserverId
	 * is put on the forecast, page-cache and current-conditions intents. For TYPE_FORCAST_UPDATE
	 * it is dereferenced, so it must not be null.
	 */
	public static boolean sendBroadcast(Context context, int type, String cityserverId) {
		// Read once here, so both intents follow the same package rule.
		boolean isLenovoWeatherApp = ContentResolverExt.isLenovoWeatherAppExist(context);
		Intent intent = new Intent();
		switch (type) {
		case TYPE_FORCAST_UPDATE:
			intent.setAction(ACTION_FORCAST_UPDATE);
			intent.putExtra("cityServerId", cityserverId);
			break;
		case TYPE_CITY_CHANGE:
			intent.setAction(ACTION_CITY_CHANGE);
			break;
		case TYPE_DEF_CITY_CHANGE:
			intent.setAction(ACTION_DEF_CITY_CHANGE);
			break;
		case TYPE_LOCATION_CITY_CHANGE:
			intent.setAction(ACTION_LOCATION_CITY_CHANGE);
			break;
		case TYPE_TEMPERATURE_UNIT_CHANGE:
			intent.setAction(ACTION_TEMPERATURE_UNIT_CHANGE);
			break;
		case TYPE_WEATHER_INFO_PAGE_VIEW_CACHE_UPDATE:
			intent.setAction(ACTION_WEATHER_INFO_PAGE_VIEW_CACHE_UPDATE);
			intent.putExtra("cityServerId", cityserverId);
			break;
		case TYPE_CURRENT_CONDITIONS_UPDATE:
			intent.setAction(ACTION_CURRENT_CONDITIONS_UPDATE);
			intent.putExtra("cityServerId", cityserverId);			
			break;
		default:
			return false;
		}
		// setPackage keeps the intent inside this app when the other app is absent.
		if (!isLenovoWeatherApp)
			intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
		
		// legacy ACTION_DATA_UPDATE broadcast
		Intent intent2 = new Intent();
		intent2.setAction(ACTION_DATA_UPDATE);
		if (!isLenovoWeatherApp)
			intent2.setPackage(context.getPackageName());
		
		// Only forecast updates and the three city-change types get the second broadcast.
		// Temperature-unit, page-cache and current-conditions events send just the first intent.
		switch (type) {
			case TYPE_FORCAST_UPDATE:
				// Starts empty so the comparison below still works when there is no default city.
				String defCityId = "";
				AddedCity defCity = CityApi.getDefCity(context);
				if(defCity!=null){
					defCityId = defCity.getmCityServerId();
				}
				// The default city is checked before the location city. A city that is both gets
				// "1", only the location city gets "5", and any other city gets "2".
				if (cityserverId.equals(defCityId)) {
					intent2.putExtra("type", ACTION_TYPE_WEA_DEF);
				} else {
					if(cityserverId.equals(CityApi.getLocationCityServerId(context))){
						intent2.putExtra("type", ACTION_TYPE_WEA_LOCATION);
					}else{
						intent2.putExtra("type", ACTION_TYPE_WEA_USUAL);
					}
					
				}
				// The id is added to a fixed provider path, so id "123" gives ".../cityId/123".
				intent2.putExtra("uri", "content://com.lenovo.acwea.ForcastWeaDBProvider/cityId/" + cityserverId);
				context.sendBroadcast(intent2);
				break;
			case TYPE_DEF_CITY_CHANGE:
				intent2.putExtra("type", ACTION_TYPE_CITY_DEF);
				intent2.putExtra("uri", DEFCITY_AUTHORITY + "/defCity");
				context.sendBroadcast(intent2);
				break;
			case TYPE_CITY_CHANGE:
				intent2.putExtra("type", ACTION_TYPE_CITY_USUAL);
				intent2.putExtra("uri", DEFCITY_AUTHORITY + "/usualCity");
				context.sendBroadcast(intent2);
				break;
			case TYPE_LOCATION_CITY_CHANGE:
				intent2.putExtra("type", ACTION_TYPE_CITY_LOCATION);
				intent2.putExtra("uri", DEFCITY_AUTHORITY + "/locationCity");
				context.sendBroadcast(intent2);
				break;
			default:
				break;
		}

		return true;
	}

}
