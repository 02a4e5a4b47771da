/*
 * Finds the device position for a HabitLocationListener, trying a local table of earlier fixes
 * before the Baidu location client. requestLocationUpdates reads the current GSM cell and looks
 * its cell id and area code up through LOCATION_CONTENT_URI; a hit is used at once, a miss starts
 * the client, whose MyLocationListenner callback stores the fix. Both paths write mLatitude,
 * mLongitude and mCityName and then post a message, so mHandler reads those fields on the main
 * thread and reports to mListener. Each success goes through updateHabitLocation, which raises a
 * row's FREQ or adds a row, dropping the least used one once the table is full.
 */
package com.lenovo.weather.location;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.Logging;

public class LeBDLocation implements Location {

    private Context mContext = null;

    /**
     * Created once in the constructor with myListener registered; started only when the cache has
     * no answer, and stopped by cancleRequest.
     */
    public LocationClient mLocationClient = null;
    public MyLocationListenner myListener = null;

    /**
     * Set by requestLocationUpdates; while it is null, mHandler drops every result.
     */
    public HabitLocationListener mListener = null;
    LocationClientOption locationOption;

    public static final String TAG = LeBDLocation.class.getSimpleName();

    /**
     * Last fix, written on the requesting thread or in the client's callback just before a message
     * is posted, and read by mHandler.
     */
    private double mLatitude;
    private double mLongitude;
    private String mCityName;

    /**
     * Cap on stored rows; addHabitLocation deletes one row before inserting once the count has
     * reached it.
     */
    private static final int MAX_RECORD_COUNT = 1000;

    /**
     * Message codes posted to mHandler; any other code is handled as a failure.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAIL = 1;

    /**
     * The handler runs on the main looper, so callbacks to mListener run on the main thread
     * whichever thread built this object (the widget builds it on a worker without a looper).
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // A result arriving before any listener is set is discarded, not queued.
            if (null == mListener) {
                return;
            }
            switch (msg.what) {
                case MSG_SUCCESS: {
                    Logging.d("LeBDLocation handleMessage SUCCESS");
                    // Every MSG_SUCCESS records the fix through updateHabitLocation before the
                    // listener is told.
                    updateHabitLocation(mLatitude, mLongitude, mCityName);
                    mListener.onLocationChanged(mLatitude, mLongitude);
                    break;
                }
                case MSG_FAIL: {
                    Logging.d("LeBDLocation handleMessage FAIL");
                    mListener.onLocationFail();;
                    break;
                }
                default: {
                    Logging.d("LeBDLocation handleMessage FAIL");
                    mListener.onLocationFail();;
                }
            }
        }
    };

    /**
     * Builds the client and its option set once; the options are applied again on each request
     * that misses the cache.
     */
    public LeBDLocation(Context context) {
        mContext = context;
        myListener = new MyLocationListenner();

        // Create Baidu Location Client.
        mLocationClient = new LocationClient(mContext);
        mLocationClient.setAK("YOUR_BAIDU_AK");
        mLocationClient.registerLocationListener(myListener);

        locationOption = getLocationOption();
    }

    // Get location from LBS.
    public void requestLocationUpdates(HabitLocationListener listener) {
        // Each call replaces the listener, so a message still pending goes to the newest one.
        mListener = listener;

        // Without a GSM cell both cache lookups are skipped and the client is always started.
        GsmCellLocation gsmCellLocation = getGsmCellLocation();
        if (null != gsmCellLocation) {
            int cid = gsmCellLocation.getCid();
            int lac = gsmCellLocation.getLac();
            Logging.d("LeBDLocation requestLocationUpdates cid=" + cid);
            Logging.d("LeBDLocation requestLocationUpdates lac=" + lac);

            // Get location info from local cache firstly.
            String[] latiLongResult = getLatiLongByCid(cid, lac);
            // The lookup runs before the cid is checked, but its result only counts when the cid
            // passes isCidOrLacValid; e.g. cid -1 falls through to the area-code lookup.
            if (isCidOrLacValid(cid) && null != latiLongResult) {
                mLatitude = Double.parseDouble(latiLongResult[0]);
                mLongitude = Double.parseDouble(latiLongResult[1]);
                mCityName = latiLongResult[2];
                updateHabitLocation(mLatitude, mLongitude, mCityName);

                mHandler.sendEmptyMessage(MSG_SUCCESS);
                Logging.d("LeBDLocation requestLocationUpdates cid success mCityName="+mCityName);
                Logging.d("LeBDLocation requestLocationUpdates mLatitude="+mLatitude);
                Logging.d("LeBDLocation requestLocationUpdates mLongitude="+mLongitude);
                return;
            }

            // Second chance: any stored row with the same area code, even one recorded in another
            // cell, supplies a coarser position.
            String[] latiLongResult1 = getLatiLongByLac(lac);
            if (isCidOrLacValid(lac) && null != latiLongResult1) {
                mLatitude = Double.parseDouble(latiLongResult1[0]);
                mLongitude = Double.parseDouble(latiLongResult1[1]);
                mCityName = latiLongResult1[2];
                updateHabitLocation(mLatitude, mLongitude, mCityName);

                mHandler.sendEmptyMessage(MSG_SUCCESS);
                Logging.d("LeBDLocation requestLocationUpdates lac success mCityName="+mCityName);
                Logging.d("LeBDLocation requestLocationUpdates mLatitude="+mLatitude);
                Logging.d("LeBDLocation requestLocationUpdates mLongitude="+mLongitude);
                return;
            }
        }

        // Cache miss: the options are applied and the client started; the fix arrives later in
        // MyLocationListenner.onReceiveLocation.
        mLocationClient.setLocOption(locationOption);
        mLocationClient.start();
    }

    // Cancel location by third-party sdk, such as baidu's sdk.
    public void cancleRequest() {
        // Stop Baidu Location SDK.
        mLocationClient.stop();
    }

    /**
     * Rejects a fix only when a coordinate equals Double.MIN_VALUE exactly; any other value,
     * including 0.0, passes.
     */
    boolean isLocationValid(double latitude, double longitude) {
        if (Double.MIN_VALUE == latitude || Double.MIN_VALUE == longitude) {
            return false;
        }
        return true;
    }

    /**
     * Returns the cell only when the phone type is GSM and the reported location is a
     * GsmCellLocation; otherwise null, which disables the cache lookups and makes
     * updateHabitLocation match by coordinates.
     */
    private GsmCellLocation getGsmCellLocation() {
        TelephonyManager tel = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = tel.getCellLocation();
        if (tel.getPhoneType() != TelephonyManager.PHONE_TYPE_GSM
                || !(cellLocation instanceof GsmCellLocation)) {
            cellLocation = null;
        }
        if (null != cellLocation) {
            cellLocation = (GsmCellLocation) cellLocation;
        }

        return (GsmCellLocation) cellLocation;
    }

    private boolean isCidOrLacValid(int cidOrLac) {
        // -1 and anything from 0xFFFF (65535) upward count as unknown; e.g. 65534 is accepted,
        // 65535 is not. Zero passes here, so addHabitLocation checks it separately.
        if (-1 == cidOrLac || cidOrLac >= 0XFFFF) {
            return false;
        }
        return true;
    }

    /**
     * Returns {latitude, longitude, area} as strings from the first row whose CID and LAC both
     * match, or null when none does; the cid is written into the selection text while the lac is a
     * bound argument. Exceptions are logged, not rethrown, and the cursor is closed in every case.
     */
    private String[] getLatiLongByCid(int cid, int lac) {
        String[] latiLongResult = null;
        String[] projection = new String[] { Habit._ID, Habit.LATITUD,
                Habit.LONGITUD, Habit.AREA };
        Cursor cur = ContentResolverExt.getContentResolverExt(mContext).query(
                Habit.LOCATION_CONTENT_URI, projection, Habit.CID + "=" + cid
                        + " AND " + Habit.LAC + "=?", new String[] { String.valueOf(lac) }, null);
        try {
            if (null != cur && cur.moveToFirst()) {

                latiLongResult = new String[3];

                latiLongResult[0] = String.valueOf(cur.getDouble(cur
                        .getColumnIndex(Habit.LATITUD)));
                latiLongResult[1] = String.valueOf(cur.getDouble(cur
                        .getColumnIndex(Habit.LONGITUD)));
                latiLongResult[2] = cur.getString(cur
                        .getColumnIndex(Habit.AREA));

                if ("".equals(latiLongResult[0])
                        || "".equals(latiLongResult[1])) {
                    latiLongResult = null;
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "getLatiLongByCid() Exception ", e);
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
        return latiLongResult;
    }

    /**
     * Works like getLatiLongByCid but matches on LAC alone, so rows stored without a LAC never
     * match.
     */
    private String[] getLatiLongByLac(int lac) {
        String[] latiLongResult = null;
        String[] projection = new String[] { Habit._ID, Habit.LATITUD,
                Habit.LONGITUD, Habit.AREA };
        Cursor cur = ContentResolverExt.getContentResolverExt(mContext).query(
                Habit.LOCATION_CONTENT_URI, projection, Habit.LAC + "=" + lac,
                null, null);
        try {
            if (null != cur && cur.moveToFirst()) {
                latiLongResult = new String[3];

                latiLongResult[0] = String.valueOf(cur.getDouble(cur
                        .getColumnIndex(Habit.LATITUD)));
                latiLongResult[1] = String.valueOf(cur.getDouble(cur
                        .getColumnIndex(Habit.LONGITUD)));
                latiLongResult[2] = cur.getString(cur
                        .getColumnIndex(Habit.AREA));

                if ("".equals(latiLongResult[0])
                        || "".equals(latiLongResult[1])) {
                    latiLongResult = null;
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "getLatiLongByLac() Exception ", e);
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
        return latiLongResult;
    }

    /**
     * Counts one more use of the current place: finds a row by the current cell's CID and LAC, or
     * by exact latitude and longitude when there is no GSM cell, and adds one to its FREQ; with no
     * row it calls addHabitLocation. Failures are logged and swallowed.
     */
    private void updateHabitLocation(double latitude, double longitude, String area) {
        String selection = null;
        // These stay zero when there is no GSM cell, and addHabitLocation then stores neither CID
        // nor LAC.
        int cid = 0;
        int lac = 0;
        GsmCellLocation gsmCellLocation = getGsmCellLocation();
        if (null != gsmCellLocation) {
            cid = gsmCellLocation.getCid();
            lac = gsmCellLocation.getLac();
            selection = Habit.CID + "=" + cid + " AND " + Habit.LAC + "="
                    + lac;
        } else {
            selection = Habit.LATITUD + "=" + latitude + " AND "
                    + Habit.LONGITUD + "=" + longitude;
        }

        String[] projection = new String[] { Habit._ID, Habit.FREQ };
        Cursor cur = null;
        try {
            cur = ContentResolverExt.getContentResolverExt(mContext).query(
                    Habit.LOCATION_CONTENT_URI, projection, selection, null,
                    null);
            // Only the first matching row is raised; e.g. FREQ 4 becomes 5.
            if (null != cur && cur.moveToFirst()) {
                int freq = cur.getInt(cur.getColumnIndex(Habit.FREQ));
                freq++;

                Uri updateUri = ContentUris.withAppendedId(
                        Habit.LOCATION_CONTENT_URI,
                        cur.getInt(cur.getColumnIndex(Habit._ID)));
                ContentValues values = new ContentValues();
                values.put(Habit.FREQ, freq);
                ContentResolverExt.getContentResolverExt(mContext).update(
                        updateUri, values, null, null);
            } else {
                addHabitLocation(latitude, longitude, area, cid, lac);
            }
        } catch (Exception e) {
            Logging.e(TAG, "updateHabitLocation() Exception ", e);
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
    }

    /**
     * Lists rows by FREQ ascending; at MAX_RECORD_COUNT or more rows the first, least used row is
     * deleted, so with exactly 1000 rows one is removed and the insert brings the count back to
     * 1000.
     */
    private void addHabitLocation(double latitude, double longitude,
            String area, int cid, int lac) {
        String[] projection = new String[] { Habit._ID };
        Cursor cur = ContentResolverExt.getContentResolverExt(mContext).query(
                Habit.LOCATION_CONTENT_URI, projection, null, null,
                Habit.FREQ + " ASC");
        try {
            if (null != cur && cur.getCount() >= MAX_RECORD_COUNT) {
                cur.moveToFirst();
                Uri delUri = ContentUris.withAppendedId(
                        Habit.LOCATION_CONTENT_URI,
                        cur.getInt(cur.getColumnIndex(Habit._ID)));
                ContentResolverExt.getContentResolverExt(mContext).delete(
                        delUri, null, null);
            }
        } finally {
            if (null != cur) {
                cur.close();
            }
        }

        ContentValues values = new ContentValues();
        // CID and LAC are left out, so stored as NULL, when zero or outside isCidOrLacValid; such
        // rows can be found again only by coordinates.
        if (0 != cid && isCidOrLacValid(cid)) {
            values.put(Habit.CID, cid);
        }
        if (0 != lac && isCidOrLacValid(lac)) {
            values.put(Habit.LAC, lac);
        }
        values.put(Habit.LATITUD, latitude);
        values.put(Habit.LONGITUD, longitude);
        values.put(Habit.AREA, area);
        // New rows start at FREQ 1, which puts them among the first candidates for eviction.
        values.put(Habit.FREQ, 1);

        ContentResolverExt.getContentResolverExt(mContext).insert(
                Habit.LOCATION_CONTENT_URI, values);
    }

    /**
     * Built once in the constructor; GPS is not opened and the client's own cache is turned off.
     */
    private LocationClientOption getLocationOption() {
        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(false);
        option.setCoorType("bd09ll");
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPoiExtraInfo(true);
        option.setAddrType("all");
        option.setScanSpan(100);
        option.setPriority(2);
        option.disableCache(true);

        return option;
    }

    /**
     * Drops one trailing character from the city name, so a three-character name ending in it
     * becomes two characters. If dropping it leaves an empty string the original is returned, and
     * a null name yields an empty string.
     */
    private String formatCityName(Context context, String cityName) {
        String cityNameKey = "";
        String cityNameIgnoreChar = "";
        if (null == cityName) {
            return cityNameKey;
        }

        cityNameKey = cityName;

        // Ignore character that meaningless in weather query.
        cityNameIgnoreChar = "\u5e02"; // The character is for "Shi" in Chinese.
        if (cityNameKey.endsWith(cityNameIgnoreChar)) {
            cityNameKey = cityNameKey.substring(0,cityNameKey.length()
                            - cityNameIgnoreChar.length());
        }
        if (null == cityNameKey || 0 >= cityNameKey.length()) {
            cityNameKey = cityName;
        }

        return cityNameKey;
    }

    // Define baidu location listener.
    private class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only sets the shared fields and posts a message, leaving listener calls and row
            // writes to mHandler on the main thread; a null location or a coordinate equal to
            // Double.MIN_VALUE is reported as a failure.
            Logging.d("LeBDLocation onReceiveLocation");
            if (null == location || !isLocationValid(location.getLatitude(), location.getLongitude())) {
                mHandler.sendEmptyMessage(MSG_FAIL);
                Logging.d("LeBDLocation onReceiveLocation fail");
                return;
            }

            mLatitude = location.getLatitude();
            mLongitude = location.getLongitude();
            mCityName = formatCityName(mContext, location.getCity());

            mHandler.sendEmptyMessage(MSG_SUCCESS);

            Logging.d("LeBDLocation onReceiveLocation mLatitude="+mLatitude);
            Logging.d("LeBDLocation onReceiveLocation mLongitude="+mLongitude);
            Logging.d("LeBDLocation onReceiveLocation mCityName="+mCityName);
            Logging.d("LeBDLocation onReceiveLocation location="+location.toString());
        }

        /**
         * POI results are ignored.
         */
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
