/*
 * Loads city reference data from bundled raw text resources into SQLite, with the job picked by
 * the mode passed at construction. Modes 0 and the default (any mode other than 0, 1 or 2) read
 * comma-separated lines, insert them into the renvotro or city table inside one transaction,
 * record a city version and clear a loading flag. Mode 1 first pairs names in
 * WeatherDbHelper.oldCityList with ids from the servercity resource, then, like mode 2, reads
 * mapping data and inserts old-version cities. Callers set the database field before executing the
 * task.
 */
package app.renvotro;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.activity.result.LogHelper;

import app.citydb.CityDBHelper;
import app.weather.parse.AppSettings;

import com.vivo.weather.provider.R;
import renvotro.RenvoTroDBHelper;
import com.vivo.weather.provider.WeatherProviderApplication;

import app.weather.db.WeatherDbHelper;
import app.weather.db.WeatherLog;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * An AsyncTask whose three callbacks each switch on mode; only doInBackground does different work
 * per mode, and it always returns null.
 */
public final class CityDataTask extends AsyncTask {
    /**
     * Target database, assigned by the caller after construction; modes 0 and the default skip
     * loading when it is null, while modes 1 and 2 hand it straight to
     * WeatherDbHelper.insertOldVersionCities.
     */
    public SQLiteDatabase database;
    /**
     * 0 loads renvotro rows, 1 and 2 run the old-city upgrade steps, and any other value loads the
     * city table.
     */
    public final int mode;

    public CityDataTask(int mode) {
        this.mode = mode;
    }

    @Override // android.os.AsyncTask
    public void onPreExecute() {
        // Every mode, including ones without a case of their own, runs only the AsyncTask default.
        switch (mode) {
            case 0:
                super.onPreExecute();
                return;
            case 3:
                super.onPreExecute();
                return;
            default:
                super.onPreExecute();
                return;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object result) {
        // As in onPreExecute, no mode adds work after the background step; the null result is
        // passed on unchanged.
        switch (mode) {
            case 0:
                super.onPostExecute(result);
                return;
            case 1:
                super.onPostExecute(result);
                return;
            case 2:
                super.onPostExecute(result);
                return;
            default:
                super.onPostExecute(result);
                return;
        }
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0:
                WeatherLog.debug("RenvoTroDBHelper", "doInBackground start.");
                // Start time, used only for the elapsed-time log at the end of this branch.
                long currentTimeMillis = System.currentTimeMillis();
                SQLiteDatabase foreignDb = this.database;
                WeatherLog.debug("RenvoTroDBHelper", "readCityData start.");
                Context context = WeatherProviderApplication.instance;
                // Without an application context or a database there is nothing to load into, so
                // only the loading flag is reset in the else branch.
                if (context != null && foreignDb != null) {
                    boolean transactionStarted = false;
                    InputStream inputStream = null;
                    try {
                        inputStream = context.getResources().openRawResource(RenvoTroDBHelper.getForeignRawId());
                        WeatherLog.debug("RenvoTroDBHelper", "readCityData inputStream = " + (inputStream != null));
                        if (inputStream != null) {
                            // The whole resource is taken in one read into a buffer of available()
                            // bytes; when that is zero, no transaction is begun and the stored
                            // city version is left as it was.
                            int available = inputStream.available();
                            if (available > 0) {
                                byte[] buffer = new byte[available];
                                inputStream.read(buffer);
                                String content = new String(buffer, "UTF-8");
                                if (!TextUtils.isEmpty(content)) {
                                    WeatherLog.debug("RenvoTroDBHelper", "readCityData cities");
                                    String[] cities = content.split("\n");
                                    WeatherLog.debug("RenvoTroDBHelper", "readCityData cities = " + (cities != null));
                                    if (cities != null) {
                                        WeatherLog.debug("RenvoTroDBHelper", "readCityData citiesNum = " + cities.length);
                                    }
                                    if (cities != null && cities.length > 0) {
                                        // All inserts share one transaction, so a failure part way
                                        // through rolls back every row of this load.
                                        foreignDb.beginTransaction();
                                        transactionStarted = true;
                                        for (String line : cities) {
                                            // Java's split drops trailing empty strings, so a line
                                            // such as "a,b," yields two fields, not three, and is
                                            // skipped by the count check below.
                                            String[] fields = line.split(",");
                                            WeatherLog.debug("RenvoTroDBHelper", "item = " + fields.length);
                                            // Lines whose field count differs from the configured
                                            // column list, including a blank final line, are
                                            // skipped without an error.
                                            if (fields.length == RenvoTroDBHelper.columnNames.size()) {
                                                StringBuilder columns = new StringBuilder("");
                                                StringBuilder values = new StringBuilder("");
                                                int i = 0;
                                                while (true) {
                                                    ArrayList columnNames = RenvoTroDBHelper.columnNames;
                                                    if (i >= columnNames.size()) {
                                                        break;
                                                    }
                                                    if (i != 0) {
                                                        columns.append(",");
                                                        values.append(",");
                                                    }
                                                    columns.append((String) columnNames.get(i));
                                                    // Each value is wrapped in single quotes with inner
                                                    // quotes doubled, so Côte d'Ivoire becomes 'Côte
                                                    // d''Ivoire' and stays one SQL literal.
                                                    values.append("'" + fields[i].replace("'", "''") + "'");
                                                    i++;
                                                }
                                                // With columns a and b and fields x and y this
                                                // produces insert into renvotro (a,b)
                                                // VALUES('x','y'); the column order follows
                                                // RenvoTroDBHelper.columnNames index by index.
                                                String sql = "insert into renvotro (" + columns.toString() + ") VALUES(" + values.toString() + ");";
                                                WeatherLog.debug("RenvoTroDBHelper", "readCityData sqlStr = " + sql);
                                                foreignDb.execSQL(sql);
                                            }
                                        }
                                        // The version is stored only after every line has been
                                        // processed; if anything before this throws, the catch
                                        // below skips both this and setTransactionSuccessful, so
                                        // the transaction rolls back.
                                        AppSettings.setCityVersion(context, 1);
                                        foreignDb.setTransactionSuccessful();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        WeatherLog.error("RenvoTroDBHelper", "readCityData error : " + e.getMessage());
                    } finally {
                        // Cleared on every path through the try, whether rows were loaded, nothing
                        // was found or an exception was caught.
                        RenvoTroDBHelper.dbLoading = false;
                        // endTransaction runs only for a transaction this branch began; without a
                        // commit mark it rolls back.
                        if (transactionStarted) {
                            foreignDb.endTransaction();
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                LogHelper.logMessage(e, new StringBuilder("readCityData close : "), "RenvoTroDBHelper");
                            }
                        }
                    }
                    WeatherLog.debug("RenvoTroDBHelper", "readCityData end.");
                } else {
                    WeatherLog.debug("RenvoTroDBHelper", "readCityData mDbLoading = " + RenvoTroDBHelper.dbLoading);
                    // The flag must also be cleared when loading is skipped, or it would remain
                    // set.
                    RenvoTroDBHelper.dbLoading = false;
                }
                WeatherLog.debug("RenvoTroDBHelper", "doInBackground time:" + (System.currentTimeMillis() - currentTimeMillis));
                return null;
            case 1:
                WeatherLog.verbose("WeatherDBHelper", "FirstVersionCityUpgradeTask doInBackground start.");
                Context context2 = WeatherProviderApplication.instance;
                WeatherLog.verbose("WeatherDBHelper", "readServerCityData start.");
                // With no context the servercity pairing is skipped, but the mapping read and
                // insert after this block still run.
                if (context2 != null) {
                    InputStream inputStream2 = null;
                    // the early exits below do not log the end of reading
                    boolean logEnd = false;
                    try {
                        SparseArray sparseArray = WeatherDbHelper.oldCityList;
                        // Pairing runs only when the list is non-empty and its entry at key 0 has
                        // no comma; a comma there means entries already hold a name and id pair.
                        if (sparseArray != null && sparseArray.size() > 0 && !((String) WeatherDbHelper.oldCityList.get(0)).contains(",")) {
                            inputStream2 = context2.getResources().openRawResource(R.raw.servercity);
                            if (inputStream2 != null) {
                                int available2 = inputStream2.available();
                                if (available2 == 0) {
                                    WeatherLog.verbose("WeatherDBHelper", "readServerCityData num is 0 ,return");
                                } else {
                                    byte[] buffer = new byte[available2];
                                    inputStream2.read(buffer);
                                    String content = new String(buffer, "UTF-8");
                                    if (TextUtils.isEmpty(content)) {
                                        WeatherLog.verbose("WeatherDBHelper", "readServerCityData citydata is null ,return");
                                    } else {
                                        String[] lines = content.split("\n");
                                        if (lines == null || lines.length == 0) {
                                            WeatherLog.verbose("WeatherDBHelper", "readServerCityData provicecity is null ,return");
                                        } else {
                                            // Every line is examined against every list entry, so
                                            // the cost grows with lines times list size.
                                            for (int i = 0; i < lines.length; i++) {
                                                String[] fields = lines[i].split(",");
                                                // strip a leading byte order mark
                                                if (i == 0 && fields[0].charAt(0) == 65279) {
                                                    fields[0] = fields[0].substring(1);
                                                }
                                                // Only lines with exactly four fields are used:
                                                // field 2 is the name to match and field 3 the id.
                                                if (WeatherDbHelper.areAllFieldsFilled(fields) && fields.length == 4) {
                                                    for (int j = 0; j < WeatherDbHelper.oldCityList.size(); j++) {
                                                        if (((String) WeatherDbHelper.oldCityList.get(j)).equals(fields[2])) {
                                                            WeatherLog.verbose("WeatherDBHelper", "readServerCityData city:" + fields[2] + ", id:" + fields[3]);
                                                            // For the line "p,q,Harbin,101\r" an entry "Harbin"
                                                            // becomes "Harbin,101"; trim removes trailing
                                                            // whitespace such as the carriage return that
                                                            // splitting on \n leaves. Every entry with that name
                                                            // is replaced, not just the first.
                                                            WeatherDbHelper.oldCityList.put(j, fields[2] + "," + fields[3].trim());
                                                        }
                                                    }
                                                }
                                            }
                                            logEnd = true;
                                        }
                                    }
                                }
                            } else {
                                WeatherLog.verbose("WeatherDBHelper", "readServerCityData inputStream is null ,return");
                            }
                        } else {
                            WeatherLog.verbose("WeatherDBHelper", "mOldCityInfoArray is null or cityVersion is over 25");
                            // The skipped case still logs the end of reading; only the early exits
                            // on empty input do not.
                            logEnd = true;
                        }
                    } catch (Exception e) {
                        WeatherLog.errorWithException("WeatherDBHelper", "readServerCityData Exception", e);
                        logEnd = true;
                    } finally {
                        if (inputStream2 != null) {
                            try {
                                inputStream2.close();
                            } catch (Exception e) {
                                WeatherLog.error("WeatherDBHelper", e.getMessage());
                            }
                        }
                    }
                    if (logEnd) {
                        WeatherLog.verbose("WeatherDBHelper", "readServerCityData end.");
                    }
                }
                // Runs after pairing or without it; the insert step is skipped when the list is
                // null or empty.
                WeatherDbHelper.readMappingCityData();
                SparseArray sparseArray2 = WeatherDbHelper.oldCityList;
                if (sparseArray2 != null && sparseArray2.size() > 0) {
                    WeatherDbHelper.insertOldVersionCities(this.database);
                }
                return null;
            case 2:
                WeatherLog.verbose("WeatherDBHelper", "SecondVersionCityUpgradeTask doInBackground start.");
                // Mode 2 leaves out the servercity pairing and goes straight to the mapping read
                // and insert.
                WeatherDbHelper.readMappingCityData();
                SparseArray sparseArray3 = WeatherDbHelper.oldCityList;
                if (sparseArray3 != null && sparseArray3.size() > 0) {
                    WeatherDbHelper.insertOldVersionCities(this.database);
                }
                return null;
            default:
                WeatherLog.verbose("CityDBHelper", "doInBackground start. ");
                long currentTimeMillis2 = System.currentTimeMillis();
                SQLiteDatabase cityDb = this.database;
                Context context3 = WeatherProviderApplication.instance;
                // Same guard as mode 0: without a context or database only the loading flag is
                // reset.
                if (context3 != null && cityDb != null) {
                    InputStream inputStream3 = null;
                    boolean transactionStarted = false;
                    try {
                        inputStream3 = context3.getResources().openRawResource(R.raw.newcity);
                        if (inputStream3 != null) {
                            int available3 = inputStream3.available();
                            if (available3 > 0) {
                                byte[] buffer = new byte[available3];
                                inputStream3.read(buffer);
                                String content = new String(buffer, "UTF-8");
                                if (!TextUtils.isEmpty(content)) {
                                    String[] lines = content.split("\n");
                                    if (lines != null && lines.length > 0) {
                                        // As in mode 0, all rows are inserted in one transaction
                                        // that commits only if the loop and the version write
                                        // complete.
                                        cityDb.beginTransaction();
                                        transactionStarted = true;
                                        for (int i = 0; i < lines.length; i++) {
                                            String[] fields = lines[i].split(",");
                                            // strip a leading byte order mark
                                            if (i == 0 && fields[0].charAt(0) == 65279) {
                                                fields[0] = fields[0].substring(1);
                                            }
                                            // Only lines with exactly twelve fields are inserted,
                                            // mapped by position to the columns below; other lines
                                            // are skipped.
                                            if (fields.length == 12) {
                                                ContentValues contentValues = new ContentValues();
                                                contentValues.put("area_id", fields[0]);
                                                contentValues.put("city", fields[1]);
                                                contentValues.put("city_en", fields[2]);
                                                contentValues.put("higher_city_id", fields[3]);
                                                contentValues.put("higher_city", fields[4]);
                                                contentValues.put("higher_city_en", fields[5]);
                                                contentValues.put("province", fields[6]);
                                                contentValues.put("province_en", fields[7]);
                                                contentValues.put("country", fields[8]);
                                                contentValues.put("country_en", fields[9]);
                                                // Only the timezone is trimmed here; the other
                                                // values are stored as they were split.
                                                contentValues.put("timezone", fields[10].trim());
                                                contentValues.put("rank", fields[11]);
                                                cityDb.insert("city", null, contentValues);
                                            }
                                        }
                                        // Version 8 is written inside the transaction, before it
                                        // is marked successful, so a failed load leaves no version
                                        // change.
                                        AppSettings.setCityVersion(context3, 8);
                                        cityDb.setTransactionSuccessful();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        WeatherLog.errorWithException("CityDBHelper", "readCityData Exception", e);
                    } finally {
                        // Cleared in every outcome, so the loading flag never stays set after this
                        // branch returns.
                        CityDBHelper.cityLoading = false;
                        if (transactionStarted) {
                            cityDb.endTransaction();
                        }
                        if (inputStream3 != null) {
                            try {
                                inputStream3.close();
                            } catch (Exception e) {
                                WeatherLog.errorWithException("CityDBHelper", "readCityData inputStream Exception", e);
                            }
                        }
                    }
                } else {
                    CityDBHelper.cityLoading = false;
                }
                WeatherLog.verbose("CityDBHelper", "doInBackground time:" + (System.currentTimeMillis() - currentTimeMillis2));
                return null;
        }
    }
}
