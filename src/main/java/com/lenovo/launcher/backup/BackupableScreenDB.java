/*
 * Moves workspace screen rows between the Screens content URI and lists of ScreenInfo attribute
 * entries. backup() queries every row and turns its "_id" and "screenRank" columns into "screenId"
 * and "rank" string attributes. restore() parses those attributes back into ContentValues. It
 * hands them as one array to surelyAddScreenItemInDatabase, which bulk-inserts through the
 * launcher provider. Instances hold only the Context passed to newInstance.
 */
package com.lenovo.launcher.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherProvider;
import com.lenovo.launcher.customui.Debug;

import java.util.ArrayList;
import java.util.List;

public class BackupableScreenDB {
	private Context mContext = null;

	private BackupableScreenDB(Context context) {
		this.mContext = context;
	}

	public static BackupableScreenDB newInstance(Context context) {
		BackupableScreenDB instance = new BackupableScreenDB(context);
		return instance;
	}

	/**
	 * Entries missing either attribute, holding an empty string, or failing to parse are skipped
	 * silently. Returns false when the bulk insert writes no rows or throws an exception.
	 */
	public boolean restore(List<InfoFactory.ScreenInfo> screens) {
		Debug.R2.echo("-----------BackupableScreenDB.restore----screens size:"
				+ screens.size());

		String screenIdStr = null;
		String rankStr = null;
		AttributesManager atm = new AttributesManager();
		int end = screens.size();
		ArrayList<ContentValues> valueList = new ArrayList<ContentValues>();
		for (int i = 0; i < end; i++) {
			InfoFactory.ScreenInfo info = (InfoFactory.ScreenInfo) screens
					.get(i);
			// Any exception in this block, such as a NumberFormatException for a value like "3a",
			// drops only the current entry, and the loop goes on with the next one.
			try {
				screenIdStr = atm.getAttributeByName(info, "screenId")
						.getAttrValue();
				rankStr = atm.getAttributeByName(info, "rank").getAttrValue();
				Debug.R2.echo("BackupableScreenDB.restore----screen id:"
						+ screenIdStr + ", rankStr:" + rankStr);
				if ((screenIdStr == null) || (screenIdStr.equals(""))) {
					continue;
				}
				// Example: screenId "2" and rank "0" give the values {_id=2, screenRank=0}; the
				// key names match the columns that backup() reads.
				int screenId = Integer.parseInt(screenIdStr);
				if ((rankStr == null) || (rankStr.equals("")))
					continue;
				int rank = Integer.parseInt(rankStr);
				ContentValues screenValues = new ContentValues();
				screenValues.put("_id", Integer.valueOf(screenId));
				screenValues.put("screenRank", Integer.valueOf(rank));
				valueList.add(screenValues);
			} catch (Exception e) {
			}
		}

		try {
			Debug.R2.echo("BackupableScreenDB.restore-------valueList size:"
					+ valueList.size());
			// With no valid entries nothing is inserted and restore still returns true.
			if (valueList.size() > 0) {
				// All rows go to the provider in a single call, so a zero result fails the whole
				// restore rather than a single screen.
				if (!surelyAddScreenItemInDatabase(this.mContext,
						(ContentValues[]) valueList
								.toArray(new ContentValues[0]))) {
					Debug.R2.echo("BackupableScreenDB.restore return false");
					return false;
				}
			}
		} catch (Exception e) {
			Debug.R2.echo("BackupableScreenDB.restore return false 2");
			return false;
		}
		return true;
	}

	ArrayList<InfoFactory.ScreenInfo> backup() {
		ArrayList<InfoFactory.ScreenInfo> screens = new ArrayList<InfoFactory.ScreenInfo>();
		Debug.R2.echo("BackupableScreenDB.backup");
		ContentResolver cr = this.mContext.getContentResolver();
		Cursor cursor = cr.query(ConstantPasser.Screens.CONTENT_URI, null,
				null, null, null);

		int screenIdIndex = -1;
		int rankIndex = -1;
		int screenId = -1;
		int rank = -1;
		try {
			// Column indexes are looked up again for each row. An exception ends the loop, but the
			// screens collected so far are still returned, and the cursor is closed in finally.
			while (cursor.moveToNext()) {
				screenIdIndex = cursor.getColumnIndex("_id");
				rankIndex = cursor.getColumnIndex("screenRank");
				screenId = cursor.getInt(screenIdIndex);
				rank = cursor.getInt(rankIndex);
				InfoFactory.ScreenInfo screenInfo = InfoFactory.INSTANCE.new ScreenInfo();
				// Numbers are stored as decimal strings, for example id 3 becomes "3", under the
				// attribute names that restore() looks up.
				screenInfo.attrList.add(InfoFactory.INSTANCE.new  Attribute(
						"screenId", screenId + ""));
				screenInfo.attrList.add(InfoFactory.INSTANCE.new Attribute(
						"rank", rank + ""));
				screens.add(screenInfo);
				Debug.R2
						.echo("BackupableScreenDB.backup---srceenInfo screenId:"
								+ screenId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		Debug.R2.echo("BackupableScreenDB.backup---screens size:"
				+ screens.size());
		return screens;
	}

	boolean surelyAddScreenItemInDatabase(Context context,
			ContentValues[] extraValues) {
		Debug.R2
				.echo("BackupableScreenDB.surelyAddScreenItemInDatabase-----contentvalues size:"
						+ extraValues.length);
		LauncherProvider cp = LauncherAppState.getLauncherProvider();

		// Only a count of 0 counts as failure, so a positive count smaller than extraValues.length
		// is still reported as success.
		if (cp.bulkInsert(ConstantPasser.Screens.CONTENT_URI, extraValues) == 0) {
			Debug.R2
					.echo("BackupableScreenDB.surelyAddScreenItemInDatabase bulkInsert false");
			return false;
		}
		Debug.R2
				.echo("BackupableScreenDB.surelyAddScreenItemInDatabase bulkInsert true");
		return true;
	}
}
