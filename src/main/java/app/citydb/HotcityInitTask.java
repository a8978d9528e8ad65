/*
 * Runs CityDBHelper's two hot-city loads off the main thread, hotcity first and then
 * international_hotcity, both on the database given at construction. bootstrapDB executes it right
 * after creating both tables.
 */
package app.citydb;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.weather.db.WeatherLog;
import app.weather.parse.AppSettings;

public final class HotcityInitTask extends AsyncTask<String, Void, String> {
   public final SQLiteDatabase db;
   public final CityDBHelper dbHelper;

   public HotcityInitTask(CityDBHelper dbHelper, SQLiteDatabase db) {
      this.dbHelper = dbHelper;
      this.db = db;
   }

   @Override
   public final String doInBackground(String... params) {
      WeatherLog.verbose("CityDBHelper", "init hotcity doInBackground start.");
      long startTime = System.currentTimeMillis();
      // When skipHotcityInit is set, neither table is filled and only the elapsed time is logged.
      if (!AppSettings.skipHotcityInit) {
         this.dbHelper.readHotcityData(this.db);
         this.dbHelper.readInternationalHotcityData(this.db);
      }
      WeatherLog.verbose("CityDBHelper", "init hotcity doInBackground cost:" + (System.currentTimeMillis() - startTime));
      return null;
   }

   @Override
   public final void onPostExecute(String result) {
      super.onPostExecute(result);
   }

   @Override
   public final void onPreExecute() {
      super.onPreExecute();
   }
}
