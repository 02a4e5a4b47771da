/*
 * Resolves the device position for a listener, first from a stored table of phone cells and then
 * from the platform network location provider. requestLocationUpdates stores the listener and
 * reads the current GSM cell. It looks for a stored row matching the cell ID with the area code,
 * then for one matching the area code alone, and posts success on a hit. On a miss it registers a
 * location listener with the network provider, and that listener's first fix or a disabled
 * provider ends the request. Results reach the caller through mHandler, which reads the shared
 * mLatitude/mLongitude fields. Each resolved position, when a GSM cell is known, raises that
 * cell's Freq count or inserts a new row.
 */
package com.lenovo.weather.location;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.lenovo.weather.utlis.ContentResolverExt;
import com.lenovo.weather.utlis.Logging;

public class OldLocation implements Location {

	private Context mContext = null;
	private HabitLocationListener mListener = null;
	/**
	 * Last resolved coordinates; written before MSG_SUCCESS is sent and read only when the handler
	 * processes it, so a later fix stored in between is the one delivered.
	 */
	private double mLatitude;
	private double mLongitude;

	/**
	 * Once the table holds this many rows, addHabitLocation deletes one lowest-Freq row before
	 * each insert.
	 */
	private static final int MAX_RECORD_COUNT = 1000;
	
	/**
	 * Any message code other than MSG_SUCCESS is reported to the listener as a failure.
	 */
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAIL = 1;
	public OldLocation(Context context){
		mContext = context;
	}
	
	@Override
	public void requestLocationUpdates(HabitLocationListener listener) {
		// Null is how cancleRequest marks that no request is pending, so it cannot be passed in.
		if(listener == null){
			throw new IllegalArgumentException("listener==null");
		}
		mListener = listener;
		
		//get gsm cellLocation
		GsmCellLocation gsmCellLocation = getGsmCellLocation();
		
		// Phones that are not GSM, or that report no cell, skip both table lookups and go straight
		// to the network provider.
		if(gsmCellLocation != null){
			int cid = gsmCellLocation.getCid();
			int lac = gsmCellLocation.getLac();
			Logging.d("OldLocation requestLocationUpdates cid="+cid);
			Logging.d("OldLocation requestLocationUpdates lac="+lac);
		
		
			//from database，check the cid is exist or not
			double[] latiLongResult = getLatiLongByCid(cid, lac);
			// The cell ID with its area code is tried first and the area code alone only as a
			// fallback, so a stored match for this exact cell wins over any other cell in the same area.
			if(isCidOrLacValid(cid)&&latiLongResult != null){
				mLatitude = latiLongResult[0];
				mLongitude = latiLongResult[1];
				//update habit location
				updateHabitLocation(mLatitude, mLongitude);

				// Posting through the handler calls the listener later, on the handler's thread,
				// after this method has returned.
				mHandler.sendEmptyMessage(MSG_SUCCESS);
				return;
			}
				
    		//from database，check the lac is exist or not
			double[] latiLongResult1 = getLatiLongByLac(lac);
			// The area-code lookup returns the first row of any cell in that area, so the position
			// may belong to a neighbouring cell.
			if(isCidOrLacValid(lac)&&latiLongResult1 != null){
				mLatitude = latiLongResult1[0];
				mLongitude = latiLongResult1[1];
				//update habit location
				updateHabitLocation(mLatitude, mLongitude);
				
				mHandler.sendEmptyMessage(MSG_SUCCESS);
				return;
			}
		}
		//start system location
		try{
			starteSystemLocation();
		}catch(Exception e){
			// Any exception while starting provider updates, such as a SecurityException without
			// location permission, ends the request as a failure.
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_FAIL);
		}
	}
	
	@Override
	public void cancleRequest() {
		// Clearing the listener first makes the handler drop results that are already queued.
		mListener = null;
		closeSystemLocation();
	}
	
	private void starteSystemLocation(){
		
		Logging.d("OldLocation starteSystemLocation cid=");
		
		//start system location
    	LocationManager locationManager = (LocationManager) mContext.getSystemService(mContext.LOCATION_SERVICE);
    	// Removing first leaves a single registration of the shared listener when requests repeat.
    	locationManager.removeUpdates(mLocationListener);
    	// Updates at most every 1000 ms with no minimum distance; only the first one is used,
    	// because onLocationChanged unregisters.
    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener);
    	
    }
    private void closeSystemLocation(){
    	LocationManager locationManager = (LocationManager) mContext.getSystemService(mContext.LOCATION_SERVICE);
    	locationManager.removeUpdates(mLocationListener);
    }
    
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
			Logging.d("OldLocation LocationListener onLocationChanged");
        	mLatitude = location.getLatitude(); //获取纬度
			mLongitude = location.getLongitude(); //获取经度
			//update habit location
			updateHabitLocation(mLatitude, mLongitude);
			mHandler.sendEmptyMessage(MSG_SUCCESS);
			// Unregistering after the first fix makes each provider request one-shot.
			closeSystemLocation();
        }
        
		@Override
		public void onProviderDisabled(String provider) {
			Logging.d("OldLocation LocationListener onProviderDisabled");
			// A disabled provider ends the request as a failure and stops further updates.
			mHandler.sendEmptyMessage(MSG_FAIL);
			closeSystemLocation();
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
    };
    
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A null listener means the request was cancelled, so the result is discarded.
            if (mListener != null) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                    	mListener.onLocationChanged(mLatitude,mLongitude);
                        break;
                    default:  
                    	mListener.onLocationFail();
                    	break;
                }
            }
        }; 
    };
    
    private GsmCellLocation getGsmCellLocation(){
    	TelephonyManager tel = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
		CellLocation cellLocation = tel.getCellLocation();
		// A null cell location fails the instanceof check and also yields null.
		if(tel.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM &&
		      cellLocation instanceof GsmCellLocation){
		    cellLocation = (GsmCellLocation)cellLocation;
		} else{
			cellLocation = null;
		}
		return (GsmCellLocation) cellLocation;
    }
    
    private boolean isCidOrLacValid(int id){
    	// Rejects -1 and anything from 65535 up, so 65534 passes and 65535 fails; the cell check
    	// runs after its query.
    	return -1 != id && id < 65535;
    }
	/**
	 * Returns the first matching row as {latitude, longitude}, or null when no row matches;
	 * "Latitud" is the stored column name.
	 */
	private double[] getLatiLongByCid(int cid, int lac) {
		double double1 = 0;
		double double2 = 0;
		double[] result = null;
		String[] projection = new String[] { 
			"_id", 
			"Latitud",
			"Longitude"};
		
		String selection = "Cid=" + cid + " AND Lac=?";
		Cursor cur = ContentResolverExt.getContentResolverExt(mContext).query(Habit.LOCATION_CONTENT_URI, 
				projection, selection, new String[] { String.valueOf(lac) }, null);
		try{
			if (cur.moveToFirst()) {
				double1 = cur.getDouble(cur.getColumnIndex("Latitud"));
				double2 = cur.getDouble(cur.getColumnIndex("Longitude"));
				result = new double[] { double1, double2 };
				// A zero in either coordinate counts as no result, so a stored (0.0, 116.3)
				// returns null and the next lookup runs.
				if(double1==0||double2==0){
					result = null;
				}
			}
		}finally{
			cur.close();
		}
		return result;
	}

	private double[] getLatiLongByLac(int lac) {
		double double1 = 0;
		double double2 = 0;
		double[] result = null;
		String[] projection = new String[] { 
			"_id", 
			"Latitud",
			"Longitude" };
		
		String selection = "Lac=" + lac;
		Cursor cur = ContentResolverExt.getContentResolverExt(mContext).query(Habit.LOCATION_CONTENT_URI, projection,
				selection, null, null);
		try{
			if (cur.moveToFirst()) {
				double1 = cur.getDouble(cur.getColumnIndex("Latitud"));
				double2 = cur.getDouble(cur.getColumnIndex("Longitude"));
				result = new double[] { double1, double2 };
				if(double1 == 0 || double2 == 0 ){
					result = null;
				}
			}
		}finally{
			cur.close();
		}
		return result;
	}
	
	private void updateHabitLocation(double lati,double longi){
		// The cell is read again here, so the row counted is the current cell, which may differ
		// from the one used for the lookup.
		GsmCellLocation gsmCellLocation = getGsmCellLocation();
		if(gsmCellLocation != null){
			int cid = gsmCellLocation.getCid();
			int lac = gsmCellLocation.getLac();
			
			String[] projection = new String[] { 
					"_id", 
					"Freq" };
			String selection = "Cid=" + cid + " AND " + "Lac=" + lac;

			final Cursor cur = ContentResolverExt.getContentResolverExt(mContext).query(Habit.LOCATION_CONTENT_URI, projection, selection, null, null);
			try{
				// An existing row keeps its stored coordinates; only its Freq rises, so a row
				// stored at Freq 4 becomes 5.
				if (cur.moveToFirst()) {
					int freq = cur.getInt(cur.getColumnIndex("Freq"));
					freq++;//Increase by 1
					
					Uri updateUri = ContentUris.withAppendedId(Habit.LOCATION_CONTENT_URI, cur.getInt(cur.getColumnIndex("_id")));
					ContentValues values = new ContentValues();
					values.put("Freq", freq);
					ContentResolverExt.getContentResolverExt(mContext).update(updateUri, values, null, null);
				}else{
					// New coordinates are stored only when this cell has no row yet.
					addHabitLocation(lati,longi,cid,lac);
				}
			}finally{
				cur.close();
			}
		}
	}
	
	//if habit location dataabse is full,remove one record with the lowest frequency,and then add new record
	private void addHabitLocation(double lati,double longi,int cid,int lac){
		String[] projection = new String[] { "_id" };
        // Ascending Freq puts a least-used row first; among rows with equal Freq, the provider's
        // order decides which one is removed.
        final Cursor cur = ContentResolverExt.getContentResolverExt(mContext).query(Habit.LOCATION_CONTENT_URI, projection, null,
                null, "Freq" + " ASC");
        try{
        	// Only one row is removed per insert, so a table of 1000 rows goes to 999 and then
        	// back to 1000.
        	if(cur.getCount()>= MAX_RECORD_COUNT){
                cur.moveToFirst();
                Uri delUri = ContentUris.withAppendedId(Habit.LOCATION_CONTENT_URI, cur.getInt(cur.getColumnIndex("_id")));
                ContentResolverExt.getContentResolverExt(mContext).delete(delUri, null, null);
        	}
        }finally{
		  cur.close();
        }
        
        ContentValues values = new ContentValues();
        values.put("Cid", cid);
        values.put("Lac", lac);
        values.put("Latitud", lati);
        values.put("Longitude", longi);
        // A new row starts at frequency 1, so it is among the first candidates for eviction.
        values.put("Freq", 1);
        
        ContentResolverExt.getContentResolverExt(mContext).insert(Habit.LOCATION_CONTENT_URI, values);
	}

	/**
	 * Checks the network provider, the same provider that starteSystemLocation registers with.
	 */
	public static boolean isGpsProviderEnabled(Context context) {  
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);  
        boolean bEnable = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);  
        return bEnable;  
    }
  
}
