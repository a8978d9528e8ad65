/*
 * Manages the city.db SQLite database through a lazily created singleton helper that rebuilds the
 * city, hotcity and international_hotcity tables whenever SQLite reports a creation or a version
 * change. initDB checks and sets three volatile loading flags under the class lock, drops all
 * three tables, and then calls bootstrapDB. bootstrapDB recreates the tables and passes the
 * filling to background work. HotcityInitTask parses the bundled comma-separated raw resources
 * into the two hot-city tables through the content provider, and a CityDataTask is handed the same
 * database for the city table. Each hot-city reader clears its own flag when it ends; on failure
 * it drops its table and stores a city version in settings.
 */
package app.citydb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.activity.result.CustomRepo;

import app.renvotro.CityDataTask;
import app.weather.db.WeatherLog;
import app.weather.parse.AppSettings;

import com.vivo.weather.provider.R;
import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.city.CityProvider;

import app.weather.db2.DbOpenParams;

import java.io.InputStream;

public final class CityDBHelper extends SQLiteOpenHelper {
   // Set while the corresponding tables are being rebuilt, so that initDB does not start twice.
   public static volatile boolean cityLoading = false;
   /**
    * Cleared in readHotcityData's finally block, or on its early return when the application or
    * database is missing.
    */
   public static volatile boolean hotcityLoading = false;
   /**
    * Cleared by readInternationalHotcityData in the same way.
    */
   public static volatile boolean internationalHotcityLoading = false;
   /**
    * Assigned only by getInstance, under the class lock.
    */
   public static volatile CityDBHelper instance = null;
   /**
    * Application context the readers use to reach the content resolver for their bulk inserts; it
    * stays null until getInstance assigns it.
    */
   public Context appContext = null;

   /**
    * Called by getInstance with a fixed name and version; nothing else is set up here.
    */
   public CityDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
   }

   /**
    * Returns true only when the array is non-null, has at least one element and every element is
    * non-blank after trimming. For example {"a", " "} gives false, and an empty array also gives
    * false.
    */
   public static boolean allNonEmpty(String[] values) {
      boolean result = false;
      if (values != null && values.length > 0) {
         int index = 0;

         while(true) {
            if (index >= values.length) {
               result = true;
               break;
            }

            // An element that is null, empty or only whitespace ends the loop with the result
            // still false.
            if (TextUtils.isEmpty(values[index]) || TextUtils.isEmpty(values[index].trim())) {
               break;
            }

            ++index;
         }
      }

      return result;
   }

   /**
    * Any exception is only logged, so a failing statement stops the later steps. The hot-city
    * tables use IF NOT EXISTS but city does not, so this relies on dropTables having run first, as
    * initDB does.
    */
   public final void bootstrapDB(SQLiteDatabase db) {
      WeatherLog.verbose("CityDBHelper", "bootstrapDB start.");

      try {
         db.execSQL("CREATE TABLE IF NOT EXISTS hotcity (_id INTEGER PRIMARY KEY,area_id TEXT DEFAULT '',city TEXT DEFAULT '',city_en TEXT DEFAULT '',timezone TEXT DEFAULT '',show_order INTEGER );");
         db.execSQL("CREATE TABLE IF NOT EXISTS international_hotcity (_id INTEGER PRIMARY KEY,area_id TEXT DEFAULT '',city TEXT DEFAULT '',city_en TEXT DEFAULT '',timezone TEXT DEFAULT '',show_order INTEGER );");
         (new HotcityInitTask(this, db)).execute(new String[]{""});
         // If this CREATE throws, the catch below skips the city data task, although the hot-city
         // task has already been started.
         db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY,area_id TEXT NULL DEFAULT '',city TEXT NULL DEFAULT '',city_en TEXT NULL DEFAULT '',higher_city_id TEXT NULL DEFAULT '',higher_city TEXT NULL DEFAULT '',higher_city_en TEXT NULL DEFAULT '',province TEXT NULL DEFAULT '',province_en TEXT NULL DEFAULT '',country TEXT NULL DEFAULT '',country_en TEXT NULL DEFAULT '',timezone TEXT NULL DEFAULT '',rank TEXT NULL DEFAULT '');");
         // The task receives the same open database through its field before execute is called.
         CityDataTask cityDataTask = new CityDataTask(3);
         cityDataTask.database = db;
         cityDataTask.execute(new String[]{""});
      } catch (Exception e) {
         WeatherLog.verbose("CityDBHelper", "bootstrapDB e:" + e.toString());
      }
   }

   /**
    * Each DROP uses IF EXISTS, so a fresh database causes no error. The finally block stores the
    * city version setting even if a drop fails.
    */
   public static void dropTables(SQLiteDatabase db) {
      try {
         db.execSQL("DROP TABLE IF EXISTS city;");
         db.execSQL("DROP TABLE IF EXISTS hotcity");
         db.execSQL("DROP TABLE IF EXISTS international_hotcity");
      } catch (Exception e) {
         WeatherLog.errorWithException("CityDBHelper", "dropTables Exception", e);
      } finally {
         AppSettings.setCityVersion(WeatherProviderApplication.instance, 8);
      }
   }

   /**
    * Synchronized, so concurrent first calls build only one helper. Later calls ignore their
    * context and return the stored instance.
    */
   public static synchronized CityDBHelper getInstance(Context context) {
      if (instance == null) {
         // Version 37 is the schema version SQLiteOpenHelper compares with the stored one to
         // choose between onCreate, onUpgrade and onDowngrade.
         CityDBHelper helper = new CityDBHelper(context, "city.db", (SQLiteDatabase.CursorFactory)null, 37);
         helper.appContext = null;
         // Keeps the application context, which outlives any Activity that is passed in.
         helper.appContext = context.getApplicationContext();
         WeatherLog.debug("CityDBHelper", " setOpenParams WeatherDataBaseErrorHandler");
         // Open parameters only take effect if they are set before the database is first opened.
         helper.setOpenParams(DbOpenParams.createOpenParams());
         instance = helper;
      }

      return instance;
   }

   // Fills the hotcity table from the bundled raw resource; on failure the table is dropped.
   void readHotcityData(SQLiteDatabase db) {
      // Both values are required; without either, the flag is cleared and nothing is loaded or
      // dropped.
      Context application = WeatherProviderApplication.instance;
      if (application == null || db == null) {
         hotcityLoading = false;
         return;
      }

      InputStream stream = null;
      boolean parsing = false;
      try {
         stream = application.getResources().openRawResource(R.raw.hotcity);
         if (stream != null) {
            // The resource is read in one go into a buffer sized by available(). An empty resource
            // skips loading and keeps the table.
            int available = stream.available();
            if (available > 0) {
               byte[] bytes = new byte[available];
               stream.read(bytes);
               String content = new String(bytes, "UTF-8");
               if (!TextUtils.isEmpty(content)) {
                  // Each line is one record: area_id, city, city_en, timezone, show_order. For
                  // example "x,A,B,tz,3" stores show_order 3.
                  String[] lines = content.split("\n");
                  if (lines != null && lines.length > 0) {
                     // From here on, a failure also ends the database transaction in the catch
                     // block.
                     parsing = true;
                     ContentValues[] valuesArray = new ContentValues[lines.length];
                     for (int i = 0; i < lines.length; i++) {
                        String[] fields = lines[i].split(",");
                        // strip a UTF-8 byte order mark from the first line
                        if (i == 0 && fields[0].charAt(0) == '\ufeff') {
                           fields[0] = fields[0].substring(1);
                        }
                        // A line without exactly five non-blank fields is skipped and leaves its
                        // array slot null.
                        if (allNonEmpty(fields) && fields.length == 5) {
                           ContentValues values = new ContentValues();
                           // A non-numeric order throws NumberFormatException, which sends the
                           // whole load to the catch block, so the table is dropped.
                           int showOrder = Integer.parseInt(fields[4].trim());
                           values.put("area_id", fields[0]);
                           values.put("city", fields[1]);
                           values.put("city_en", fields[2]);
                           values.put("timezone", fields[3]);
                           values.put("show_order", Integer.valueOf(showOrder));
                           valuesArray[i] = values;
                        }
                     }
                     // Rows are written through the content provider's hot-city URI rather than
                     // through the db argument.
                     this.appContext.getContentResolver().bulkInsert(CityProvider.hotCityUri, valuesArray);
                     WeatherLog.verbose("CityDBHelper", " init hotcity finished");
                  }
               }
            }
         }
      } catch (Exception e) {
         WeatherLog.verbose("CityDBHelper", "readHotcityData e :" + e.getMessage());
         if (parsing) {
            try {
               db.endTransaction();
            } catch (Exception e2) {
               WeatherLog.verbose("CityDBHelper", "readHotcityData e2 :" + e2.getMessage());
            }
         }
         try {
            // Any exception drops hotcity and stores city version 1 in settings, even when the
            // drop itself fails.
            db.execSQL("DROP TABLE IF EXISTS hotcity;");
         } catch (Exception e2) {
            WeatherLog.errorWithException("CityDBHelper", "dropHotcityTables Exception", e2);
         } finally {
            AppSettings.setCityVersion(WeatherProviderApplication.instance, 1);
         }
      } finally {
         // Runs on every path, so initDB can start a new rebuild once the other two flags are also
         // clear.
         hotcityLoading = false;
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception e3) {
               CustomRepo.logError(e3, new StringBuilder("readHotcityData e3 :"), "CityDBHelper");
            }
         }
      }
   }

   // Fills the international_hotcity table from the bundled raw resource; on failure the table is dropped.
   void readInternationalHotcityData(SQLiteDatabase db) {
      // Follows the same steps as readHotcityData, but reads the international resource and fills
      // international_hotcity.
      Context application = WeatherProviderApplication.instance;
      if (application == null || db == null) {
         internationalHotcityLoading = false;
         return;
      }

      InputStream stream = null;
      boolean parsing = false;
      try {
         stream = application.getResources().openRawResource(R.raw.international_hotcity);
         if (stream != null) {
            int available = stream.available();
            if (available > 0) {
               byte[] bytes = new byte[available];
               stream.read(bytes);
               String content = new String(bytes, "UTF-8");
               if (!TextUtils.isEmpty(content)) {
                  String[] lines = content.split("\n");
                  if (lines != null && lines.length > 0) {
                     parsing = true;
                     ContentValues[] valuesArray = new ContentValues[lines.length];
                     for (int i = 0; i < lines.length; i++) {
                        String[] fields = lines[i].split(",");
                        // strip a UTF-8 byte order mark from the first line
                        if (i == 0 && fields[0].charAt(0) == '\ufeff') {
                           fields[0] = fields[0].substring(1);
                        }
                        if (allNonEmpty(fields) && fields.length == 5) {
                           ContentValues values = new ContentValues();
                           int showOrder = Integer.parseInt(fields[4].trim());
                           values.put("area_id", fields[0]);
                           values.put("city", fields[1]);
                           values.put("city_en", fields[2]);
                           values.put("timezone", fields[3]);
                           values.put("show_order", Integer.valueOf(showOrder));
                           valuesArray[i] = values;
                        }
                     }
                     // Uses the provider's international URI, so these rows never reach the
                     // hotcity table.
                     this.appContext.getContentResolver().bulkInsert(CityProvider.internationalHotCityUri, valuesArray);
                     WeatherLog.verbose("CityDBHelper", " init hotcity finished");
                  }
               }
            }
         }
      } catch (Exception e) {
         WeatherLog.verbose("CityDBHelper", "readHotcityData e :" + e.getMessage());
         if (parsing) {
            try {
               db.endTransaction();
            } catch (Exception e2) {
               WeatherLog.verbose("CityDBHelper", "readHotcityData e2 :" + e2.getMessage());
            }
         }
         try {
            // On failure only this table is dropped; hotcity, filled earlier by the same task, is
            // kept.
            db.execSQL("DROP TABLE IF EXISTS international_hotcity;");
         } catch (Exception e2) {
            WeatherLog.errorWithException("CityDBHelper", "dropInternationalHotcityTables Exception", e2);
         } finally {
            AppSettings.setCityVersion(WeatherProviderApplication.instance, 1);
         }
      } finally {
         // Clearing this flag lets initDB run again once cityLoading is also clear.
         internationalHotcityLoading = false;
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception e3) {
               CustomRepo.logError(e3, new StringBuilder("readHotcityData e3 :"), "CityDBHelper");
            }
         }
      }
   }

   /**
    * The flags are checked and set together under the class lock, so two callers cannot both start
    * a rebuild. While any flag is set, a call returns without making changes.
    */
   public final void initDB(SQLiteDatabase db) {
      WeatherLog.verbose("CityDBHelper", "CityDBHelper initDB...");
      synchronized (CityDBHelper.class) {
         if (cityLoading || hotcityLoading || internationalHotcityLoading) {
            WeatherLog.verbose("CityDBHelper", "initDb db loading, return.");
            return;
         }

         cityLoading = true;
         hotcityLoading = true;
         internationalHotcityLoading = true;
         // The drop must come before bootstrapDB so that its plain CREATE TABLE city succeeds.
         dropTables(db);
         this.bootstrapDB(db);
      }
   }

   /**
    * Runs when city.db has no schema yet, and performs the same full rebuild as a version change.
    */
   @Override
   public final void onCreate(SQLiteDatabase db) {
      WeatherLog.verbose("CityDBHelper", "onCreate...");
      this.initDB(db);
   }

   /**
    * A lower version is not migrated; every table is rebuilt from the bundled data instead.
    */
   @Override
   public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      StringBuilder message = new StringBuilder("onDowngrade oldVersion:");
      message.append(oldVersion);
      message.append(", newVersion:");
      message.append(newVersion);
      WeatherLog.verbose("CityDBHelper", message.toString());
      if (oldVersion != newVersion) {
         this.initDB(db);
      }

   }

   /**
    * A higher version is handled the same way: a full rebuild instead of a step-by-step migration.
    */
   @Override
   public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      StringBuilder message = new StringBuilder("onUpgrade oldVersion:");
      message.append(oldVersion);
      message.append(", newVersion:");
      message.append(newVersion);
      WeatherLog.verbose("CityDBHelper", message.toString());
      if (oldVersion != newVersion) {
         this.initDB(db);
      }

   }
}
