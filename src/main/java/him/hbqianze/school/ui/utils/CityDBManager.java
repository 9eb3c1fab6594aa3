/*
 * Keeps a region database of provinces, cities and areas in local storage and answers name and
 * code lookups against it. openDatabase copies the bundled raw resource to DB_PATH/DB_NAME when no
 * file exists there yet, then opens it and stores the handle. Every query reads that handle, so
 * the open must succeed before any query runs. List queries return names ordered by id, while
 * single lookups read every matching row, keep the last one, and return null when none match.
 * closeDatabase releases the handle.
 */
package him.hbqianze.school.ui.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import him.hbqianze.school.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CityDBManager {

    public final static String PACKAGE_NAME = "him.hbqianze.school";

    /**
     * With the data directory at /data this gives /data/data/him.hbqianze.school, the app's own
     * data folder.
     */
    public static final String DB_PATH = "/data"
            + Environment.getDataDirectory().getAbsolutePath() + "/"
            + PACKAGE_NAME;

    /**
     * The copy is skipped whenever this file exists, so an updated raw resource never overwrites
     * an existing copy; changing this name makes a fresh copy.
     */
    public static final String DB_NAME = "mycityxin1.dbb";
    /**
     * Size of each chunk copied from the resource to the file.
     */
    private final int BUFFER_SIZE = 8192;
    private Context context;
    private File file = null;
    private SQLiteDatabase database;

    public CityDBManager(Context context) {
        this.context = context;
    }

    public void openDatabase() {
        // Stores whatever the private overload returns, including null after a failed copy or
        // open.
        this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * One name per province row; the list is empty when the table has no rows.
     */
    public List<String> queryProvince() {
        String sql = "select name  from provice  order by id ";
        Cursor ca = database.rawQuery(sql, null);
        ca.getCount();
        List<String> provinceList = new ArrayList<String>();

        while (ca.moveToNext()) {
            provinceList.add(ca.getString(ca.getColumnIndex("name")));
        }
        ca.close();
        return provinceList;
    }

    public String queryIProvinceCode(String name) {
        String sql = "select code   from provice where name=?";
        // String.valueOf turns a null name into the text "null", so a null argument searches for
        // that text instead of failing.
        Cursor ca = database.rawQuery(sql, new String[]{String.valueOf(name)});
        ca.getCount();
        String province = null;

        // If several provinces share the name, the code from the last row wins.
        while (ca.moveToNext()) {
            province = ca.getString(ca.getColumnIndex("code"));
        }
        ca.close();
        return province;
    }

    public String queryIProvince(String code) {
        String sql = "select   name  from provice where code=?";
        Cursor ca = database.rawQuery(sql, new String[]{String.valueOf(code)});
        ca.getCount();
        String province = null;

        while (ca.moveToNext()) {
            province = ca.getString(ca.getColumnIndex("name"));
        }
        ca.close();
        return province;
    }


    /**
     * Matches the city table's provinceId column against the given value; an unknown value gives
     * an empty list.
     */
    public List<String> queryCities(String provinceId) {
        String sql = "select name  from city where provinceId=? order by id ";
        Cursor ca = database.rawQuery(sql, new String[]{String.valueOf(provinceId)});
        ca.getCount();
        List<String> cityList = new ArrayList<String>();

        while (ca.moveToNext()) {
            cityList.add(ca.getString(ca.getColumnIndex("name")));
        }
        ca.close();
        return cityList;
    }

    public List<String> queryCities() {
        String sql = "select name  from city  order by id ";
        Cursor ca = database.rawQuery(sql, null);
        ca.getCount();
        List<String> cityList = new ArrayList<String>();

        while (ca.moveToNext()) {
            cityList.add(ca.getString(ca.getColumnIndex("name")));
        }
        ca.close();
        return cityList;
    }

    public String queryICityCode(String name) {
        String sql = "select code   from city where name=?";
        Cursor ca = database.rawQuery(sql, new String[]{String.valueOf(name)});
        ca.getCount();
        String code = null;

        while (ca.moveToNext()) {
            code = ca.getString(ca.getColumnIndex("code"));
        }
        ca.close();
        return code;
    }

    public String queryICity(String code) {
        String sql = "select name   from city where code=?";
        Cursor ca = database.rawQuery(sql, new String[]{String.valueOf(code)});
        ca.getCount();
        String name = null;

        while (ca.moveToNext()) {
            name = ca.getString(ca.getColumnIndex("name"));
        }
        ca.close();
        return name;
    }

    public List<String> queryAreas(String cityId) {
        String sql = "select name  from area where cityId=? order by id ";
        Cursor ca = database.rawQuery(sql, new String[]{String.valueOf(cityId)});
        ca.getCount();
        List<String> areaList = new ArrayList<String>();

        while (ca.moveToNext()) {
            areaList.add(ca.getString(ca.getColumnIndex("name")));
        }
        ca.close();
        return areaList;
    }

    /**
     * Takes the area name first and the city id second, but binds them in SQL order: cityId, then
     * name.
     */
    public String queryIAreaCode(String name, String city) {
        String sql = "select code from    area where cityId=? and name= ?";
        Cursor ca = database.rawQuery(sql, new String[]{String.valueOf(city), String.valueOf(name)});
        ca.getCount();
        String code = null;

        while (ca.moveToNext()) {
            code = ca.getString(ca.getColumnIndex("code"));
        }
        ca.close();
        return code;
    }

    public String queryIArea(String code) {
        String sql = "select  name  from  area where code=?";
        Cursor ca = database.rawQuery(sql, new String[]{String.valueOf(code)});
        ca.getCount();
        String name = null;

        while (ca.moveToNext()) {
            name = ca.getString(ca.getColumnIndex("name"));
        }
        ca.close();
        return name;
    }

    private SQLiteDatabase openDatabase(String dbfile) {

        try {
            file = new File(dbfile);
            if (!file.exists()) {
                // copy the bundled database out of the raw resources on first use
                InputStream is = this.context.getResources().openRawResource(
                        R.raw.mycityxin1);
                FileOutputStream fos = new FileOutputStream(dbfile);
                if (is != null) {
                    System.out.println("is" + is);
                }
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                try {
                    // read returns -1 at the end of the stream, which ends the loop; each chunk is
                    // flushed as it is written.
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                        fos.flush();
                    }
                } catch (IOException e) {
                    // A partial copy would pass the exists() check above on the next start.
                    file.delete();
                    // Rethrown so that the outer IOException handler logs it and the method
                    // returns null.
                    throw e;
                } finally {
                    // Both streams are closed whether the copy finished or failed.
                    fos.close();
                    is.close();
                }
            }

            // openOrCreate also accepts a file that is already there, so the first run and later
            // runs share this path.
            database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
            return database;
        } catch (FileNotFoundException e) {
            Log.e("cc", "File not found");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("cc", "IO exception");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("cc", "exception " + e.toString());
        }
        // Reached after any logged failure; the caller then holds a null database.
        return null;
    }

    public void closeDatabase() {
        Log.e("cc", "closeDatabase()");
        // The null check lets this run even when opening failed or never happened.
        if (this.database != null) {
            this.database.close();
        }

    }

    private Context getApplicationContext() {
        return null;
    }
}
