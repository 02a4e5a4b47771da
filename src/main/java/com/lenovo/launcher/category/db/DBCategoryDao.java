/*
 * Reads and writes the two category tables through one SQLiteDatabase taken from the shared
 * CategoryDBOpenHelper. One table holds a row per CategoryModel; the other maps an earlier name to
 * a current name. Every public method is synchronized on the DAO, so calls from several threads
 * run one at a time against the open database. After close(), the helper's database is closed, and
 * a new getInstance call is needed before any further use.
 */
package com.lenovo.launcher.category.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.launcher.category.db.model.CategoryModel;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBCategoryDao {

    private static volatile DBCategoryDao instance = null;
    private final String tag = DBCategoryDao.class.getSimpleName();
    private CategoryDBOpenHelper openHelper = null;
    private SQLiteDatabase database = null;
    /**
     * Copies of the helper's table and column names, taken when this class is first loaded. Every
     * statement below is built from these copies.
     */
    public static String tablemodiycname = CategoryDBOpenHelper.cnametablename;
    public static String toringecname = CategoryDBOpenHelper.oringecname;
    public static String tnowcname = CategoryDBOpenHelper.nowcname;
    public static String tablename = CategoryDBOpenHelper.tablename;
    public static String pn = CategoryDBOpenHelper.pn;
    public static String version = CategoryDBOpenHelper.version;
    public static String syn = CategoryDBOpenHelper.syn;
    public static String time = CategoryDBOpenHelper.time;
    public static String blongclass = CategoryDBOpenHelper.blongclass;

    public static DBCategoryDao getInstance(Context context) {
        if (instance == null) {
            synchronized (DBCategoryDao.class) {
                instance = new DBCategoryDao(context);
            }
        }
        return instance;
    }

    /**
     * The writable database is obtained once here and kept for the life of the DAO. Opening it
     * runs the helper's onCreate on first use.
     */
    private DBCategoryDao(Context context) {
        openHelper = CategoryDBOpenHelper.getInstance(context);
        database = openHelper.getWritableDatabase();
    }

    /**
     * Closing the helper also clears the helper's own shared instance, so both shared objects are
     * rebuilt on next use.
     */
    public synchronized void close() {
        if (instance != null) {
            openHelper.close();
            instance = null;
        }
    }

    /**
     * IF NOT EXISTS makes this a no-op when the table is already present. The column list matches
     * the helper's onCreate.
     */
    public synchronized void createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tablename + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + pn + " VARCHAR, " + version + " VARCHAR, " + syn + " INTEGER, " + time + " VARCHAR, " + blongclass + " VARCHAR)");
    }
    
    public synchronized void createCateroryNameTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tablemodiycname + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + toringecname+ " VARCHAR, "+tnowcname+ " VARCHAR)");
    }

    /**
     * Each model becomes its own INSERT, and no transaction wraps them, so a failure partway
     * through leaves the earlier rows stored. Values are bound after +"", so a null getter result
     * is stored as the text "null". syn is passed as text, and the INTEGER column affinity
     * converts it. A null or empty list returns at once.
     */
    public synchronized void insert(List<CategoryModel> pcmlist)
    {
        if(pcmlist == null || pcmlist.size() <= 0)
        {
            return;
        }
        int totle = pcmlist.size();
        for(int i = 0; i < totle; i ++)
        {
            CategoryModel data = pcmlist.get(i);
            database.execSQL(
                    "INSERT INTO " + tablename + "(" + pn + ", " + version + ", " + syn + ", " + time + ", " + blongclass + ") VALUES(?, ?, ?, ?, ?)",
                    new Object[]{
                            data.getPn() + "",
                            data.getVersion() + "",
                            data.getSyn() + "",
                            data.getTime() + "",
                            data.getBlongclass() + ""
                    });
            
        }
    }

    /**
     * Runs the same statement as the list version for a single model; a null model is ignored.
     */
    public synchronized void insert(CategoryModel sysCountModel) {
        if (sysCountModel == null) {
            return;
        }

        database.execSQL(
                "INSERT INTO " + tablename + "(" + pn + ", " + version + ", " + syn + ", " + time + ", " + blongclass + ") VALUES(?, ?, ?, ?, ?)",
                new Object[]{
                        sysCountModel.getPn() + "",
                        sysCountModel.getVersion() + "",
                        sysCountModel.getSyn() + "",
                        sysCountModel.getTime() + "",
                        sysCountModel.getBlongclass() + ""
                });
    }
    
    /**
     * Inserts one row per map entry without checking rows already stored, so calling this twice
     * with the same map doubles the rows. Rows go in the map's iteration order.
     */
    public synchronized void cateroryNameInsert(HashMap<String,String> pcmlist)
    {
        if(pcmlist == null || pcmlist.size() <= 0)
        {
            return;
        }
        Set<Map.Entry<String, String>> se = pcmlist.entrySet();
        for(Iterator<Map.Entry<String, String>> it = se.iterator(); it.hasNext();)
        {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = pcmlist.get(key);
            database.execSQL("INSERT INTO " + tablemodiycname + "(" + toringecname + ", "+tnowcname +") VALUES(?, ?)",new Object[]{ key,value});
        }
    }
    
    // sets the current name to the first argument where it equals the second
    public synchronized void updateCategoryname(String mname, String nname)
    {
        if(mname == null || nname == null)
        {
            LogUtil.e(tag,LogUtil.getLineInfo() + "updateCategoryname mname or nname is null!!!");
            return;
        }
        database.execSQL("UPDATE  " + tablemodiycname + " SET " + tnowcname + "=? WHERE " + tnowcname + "=?", new Object[] { mname,nname });
    }

    /**
     * When pn is null, the WHERE clause is dropped and every row gets the new value; for example,
     * updateSyn(1, null) sets syn to 1 throughout the table.
     */
    public synchronized void updateSyn(int syn,String pn)
    {
        if(pn != null)
        {
            database.execSQL("UPDATE  " + tablename + " SET " + DBCategoryDao.syn + "=? WHERE " + DBCategoryDao.pn + "=?", new Object[] { syn + "",pn + "" });
        }
        else
        {
            database.execSQL("UPDATE  " + tablename + " SET " + DBCategoryDao.syn + "=?", new Object[] { syn + "" });
        }
    }

    /**
     * key must be one of the column names, and only value is bound as an argument. A null key or
     * null value deletes nothing.
     */
    public synchronized void delete(String key,String value)
    {
        if(key == null || value == null)
        {
            return;
        }
        database.execSQL("DELETE FROM " + tablename + " WHERE " + key + "=?", new Object[] {value + ""});
    }
    /**
     * Only the two name columns are accepted as key; anything else, including null, is logged and
     * nothing is deleted. A null value is bound as the text "null".
     */
    public synchronized void deleteCategoryName(String key,String value)
    {
        if(key != null && (key.equals(toringecname) || key.equals(tnowcname)))
        {
            database.execSQL("DELETE FROM " + tablemodiycname + " WHERE " + key + "=?", new Object[] {value + ""});
        }
        else
        {
            LogUtil.e(tag,LogUtil.getLineInfo() + "deleteCategoryName key is error!!!");
        }
    }
    /**
     * Removes every row, and createTable afterwards does nothing while the table still exists.
     * With AUTOINCREMENT, new _id values keep counting from the last one used.
     */
    public synchronized void deleteAll()
    {
        database.execSQL("DELETE FROM " + tablename);
        createTable();
    }
    public synchronized void deleteCateroryNameAll()
    {
        database.execSQL("DELETE FROM " + tablemodiycname);
        createCateroryNameTable();
    }
    /**
     * Returns null, not an empty list, when the table has no rows. time is a VARCHAR, so the sort
     * is by text: "9" comes before "10" in descending order because '9' is greater than '1'.
     */
    public synchronized List<CategoryModel> queryAll() {
        Cursor c = database.rawQuery("SELECT * FROM " + tablename + " order by "+time+" desc", null);
        List<CategoryModel> pcmlist = null;

        if (c != null && c.getCount() > 0) {
            pcmlist = new ArrayList<CategoryModel>();

            while (c.moveToNext()) {
                pcmlist.add(new CategoryModel(c));
            }
        }
        if (c != null) {
            c.close();
        }

        return pcmlist;
    }
    
    /**
     * Also returns null when there are no rows. If two rows share an earlier name, the row read
     * later overwrites the first in the map.
     */
    public synchronized HashMap<String,String> queryCateroryNameAll() {
        Cursor c = database.rawQuery("SELECT * FROM " + tablemodiycname, null);
        HashMap<String,String> pcmlist = null;

        if (c != null && c.getCount() > 0) {
            pcmlist = new HashMap<String,String>();

            while (c.moveToNext()) {
                // Columns are read by position, matching the CREATE order: 0 is _id, 1 is the
                // earlier name and 2 is the current name.
                pcmlist.put(c.getString(1), c.getString(2));
            }
        }
        if (c != null) {
            c.close();
        }

        return pcmlist;
    }
}
