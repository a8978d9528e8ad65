/*
 * Refreshes weather data for one city, or renames a city into a local language, as queued
 * background work driven by Intent extras. When the "languagechage" extra is true, updateCityName
 * looks for a local name in RenvoTroProvider and passes it to updateCityNameDb, or asks the server
 * through requestCityName; updateCityNameDb then rewrites the name across the weather tables and
 * re-localizes stored condition and wind text. Otherwise a supplied JSON response is parsed and
 * saved at once, or updateWeather sends a Volley request and schedules a retry task.
 * cityExistsMap, keyed "cityId_cityName", drops repeated intents for a city already being handled,
 * and notifyUpdateEnd broadcasts each direct-parse outcome.
 */
package com.vivo.weather.provider.dataParse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import app.weather.parse.NetUtils;
import app.weather.parse.WeatherJsonInfoParse;
import app.weather.parse.AppSettings;

import app.domain.ConfigManager;

import com.vivo.seckeysdk.utils.SecurityKeyException;
import com.vivo.weather.provider.WeatherProviderApplication;
import com.vivo.weather.provider.renvotro.RenvoTroProvider;

import app.weather.db.WeatherLog;

import net.zentelor.NamedThreadFactory;

import weatherprovider.WeatherContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

import app.weather.WeatherRequest;

import app.weather.locate.CityNameRequest;
import app.weather.locate.CityInfoHolder;
import app.weather.locate.WeatherInfoErrorListener;
import app.weather.locate.WeatherRetryTask;

import app.weather.locate.CityKeyRequest;

public class WeatherInfoUpdateJobService extends JobIntentService {
    public static final int UNSET_VALUE = 0;
    /**
     * enqueueUpdate passes the same literal 11014; JobIntentService expects one stable job id for
     * each service class.
     */
    public static final int JOB_ID = 11014;
    private static final String TAG = "WeatherInfoUpdateJobService";
    /**
     * Prefix for the provider's per-language name column, e.g. "name_" + "km_KH" gives
     * "name_km_KH".
     */
    private static final String CITY_NAME = "name_";

    /**
     * Set in onCreate from the process-wide NetUtils.instance; updateWeather uses it to parse
     * coordinates and build POST parameters.
     */
    public NetUtils weatherUtils = null;

    /**
     * Set in onCreate; updateCityNameDb uses it to turn stored condition and wind codes into
     * display strings.
     */
    public AppSettings dataManager = null;

    /**
     * Both are set in onCreate, before onHandleWork runs; updateCityName and updateCityNameDb
     * still check contentResolver for null.
     */
    public Context appContext = null;
    public ContentResolver contentResolver = null;

    /**
     * Maps "cityId_cityName" to Boolean: true means the city is in progress and later intents for
     * it are dropped; a missing key or false lets work start.
     */
    public final HashMap cityExistsMap = new HashMap<>();

    public String currentCityKey;
    public boolean isUpdating = false;
    /**
     * Handle of the WeatherRetryTask most recently scheduled by updateWeather; each call replaces
     * it.
     */
    public ScheduledFuture timeoutFuture;

    /**
     * Result code 3 sends ACTION_UPDATE_SUCCESS; every other code sends ACTION_UPDATE_FAIL with a
     * "type": 1 nodata, 6 servererror, 7 networkerror, anything else timeout (e.g. 2 gives
     * "timeout").
     */
    public final void notifyUpdateEnd(String cityId, String cityName, boolean local, int errorCode) {
        Intent intent = new Intent();
        if (errorCode != 3) {
            intent.setAction("com.vivo.weather.ACTION_UPDATE_FAIL");
            if (errorCode == 1) {
                intent.putExtra("type", "nodata");
            } else if (errorCode == 6) {
                intent.putExtra("type", "servererror");
            } else if (errorCode == 7) {
                intent.putExtra("type", "networkerror");
            } else {
                intent.putExtra("type", "timeout");
            }
        } else {
            intent.setAction("com.vivo.weather.ACTION_UPDATE_SUCCESS");
        }
        // City, id and local flag are added to both the success and the fail broadcast.
        intent.putExtra("city", cityName);
        intent.putExtra("cityId", cityId);
        intent.putExtra("local", local);
        WeatherLog.debug(TAG, "preview-5, notifyUpdateEnd:"+cityName+cityId+"local=="+local);
        sendBroadcast(intent);
        // The data-change broadcast goes out on failure as well as on success.
        AppSettings.sendDataChangeBroadcast();
    }

    @Override
    public final void onHandleWork(Intent intent) {
    	if (intent != null) {
    		boolean languageChange = false;
    		try {
				// Any failure while reading the flag is treated as false, which sends the intent
				// down the weather-update branch.
				languageChange = intent.getBooleanExtra("languagechage", false);
			} catch (Exception e) {
				WeatherLog.error(TAG, "languagechange get intent extra error"+e);
				languageChange = false;
			}
    		
    		String cityName = "";
    		String cityId = "";
    		int type = 0;
    		if (languageChange) {
    			try {
    				// The language-change branch uses its own keys; "updatecount" reaches
    				// updateCityNameDb, where 0 triggers the final broadcasts.
    				cityId = intent.getStringExtra("locationkey");
        			cityName = intent.getStringExtra("cityname");
        			type = intent.getIntExtra("updatecount", 0);
				} catch (Exception e) {
					WeatherLog.error(TAG, "languagechange=true get intent extra error"+e);
				}
    			
    			try {
    				// A rename needs both the key and the current name, because updateCityNameDb
    				// matches rows on the pair.
    				if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(cityName)) {
    					String language = AppSettings.getLanguageCode(getApplicationContext());
    					updateCityName(type, cityName, cityId, language);
					}
				} catch (Exception e) {
					WeatherLog.error(TAG, "onHandleWork if error:"+e);
				}
    			
    		}else{
    			try {
    				// The weather branch uses "cityId"/"city", not the keys of the language-change
    				// branch.
    				cityId = intent.getStringExtra("cityId");
        			cityName = intent.getStringExtra("city");
        			boolean local = intent.getBooleanExtra("local", false);
        			String response = intent.getStringExtra("weatherinfo");
        			String auto = intent.getStringExtra("auto");
        			String sourceFrom = intent.getStringExtra("source_from");
        			String cameFrom = intent.getStringExtra("come_from");
        			WeatherLog.verbose(TAG, "onHandleIntent() cityId:" + cityId + " , city = " + cityName);
        			if (TextUtils.isEmpty(cityId) || TextUtils.isEmpty(cityName)) {
        				WeatherLog.verbose(TAG, "onHandleIntent city is null, return.");
        				return;
        			}
        			
        			// Example: cityId "123" and city "Paris" give "123_Paris", the duplicate-guard
        			// key and, in updateWeather, the Volley request tag.
        			String cityInfo = cityId + "_" + cityName;
        			boolean cityExists = false;
        	        if (cityExistsMap != null && cityExistsMap.containsKey(cityInfo)) {
        	            cityExists = ((Boolean) cityExistsMap.get(cityInfo)).booleanValue();
        	        }
        	        WeatherLog.verbose(TAG, "cityExists ret:" + cityExists);
        	        // A true entry means this city is still being handled, so the intent is
        	        // dropped; otherwise it is marked true before any work starts.
        	        if (cityExists) {
        	        	WeatherLog.verbose(TAG, "onHandleIntent() cityInfo:" + cityInfo + ", exist,return.");
        				return;
        			}else {
        				cityExistsMap.put(cityInfo, true);
                    }
        			
        			// A caller-supplied response is parsed on the spot and no network request is
        			// made.
        			if (!TextUtils.isEmpty(response)) {
        	            boolean saveSuccess = true;
        	            WeatherJsonInfoParse weatherParse = new WeatherJsonInfoParse(WeatherInfoUpdateJobService.this, cityId, cityName);
        	            currentCityKey = "";
        	            // parse returns the result code that later picks the broadcast in
        	            // notifyUpdateEnd.
        	            int errorCode = weatherParse.parse(response, "");
        	            // Only a successful parse (3) is saved; any other code is reported right away
        	            if (errorCode == 3) {
        	                saveSuccess = weatherParse.updateCityData();
        	            }
        	            // saveSuccess stays true for any code other than 3, so parse failures are
        	            // broadcast too; when updateCityData returns false nothing is broadcast
        	            // and the entry for this city stays true.
        	            if (saveSuccess) {
        	            	notifyUpdateEnd(cityId, cityName, true, errorCode);
        	            	// Clearing the flag lets later intents for this city be processed
        	            	// again.
        	            	cityExistsMap.put(cityInfo, false);
        	            }
        	        }
        			else{
            			// This branch leaves the map entry at true; the request and retry task get
            			// this service passed in.
            			updateWeather(local, cityId, cityName, auto, sourceFrom, cameFrom);
            		}
        		
    		} catch (Exception e) {
				WeatherLog.error(TAG, "onHandleWork error:"+e);
			}
		}
    	}
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // onCreate runs before onHandleWork, so every field set here is ready for the other
        // methods.
        appContext = getApplicationContext();
        // Lazily create the shared NetUtils instance
        NetUtils utils = NetUtils.instance;
        // Double-checked locking: the unlocked read skips the monitor once NetUtils.instance
        // exists, and the re-read inside the lock keeps two threads from each creating a NetUtils.
        if (utils == null) {
            synchronized (NetUtils.class) {
                utils = NetUtils.instance;
                if (utils == null) {
                    utils = new NetUtils(this);
                    NetUtils.instance = utils;
                }
            }
        }
        weatherUtils = utils;
        dataManager = AppSettings.getInstance(this);
        contentResolver = appContext.getContentResolver();
    }


    /**
     * Builds the list of local languages allowed for the current country code. If the given
     * language is among them, the provider is asked for a stored local name: a hit renames the
     * city locally, and a miss or an unsupported language falls back to requestCityName. Example:
     * country "MM" with language "my_ZG" gives the list [my_MM, my_ZG], which matches, so the
     * column "name_my_ZG" is queried.
     */
    public final void updateCityName(int updatecount, String cityName,String locationkey, String language) {
    	// Local-language city names exist only for these test country codes
    	ArrayList<String> supportLanguages = new ArrayList<>();
    	String countryCode = AppSettings.countryCode;
    	String testCountryCode = AppSettings.countryCode;
    	WeatherLog.debug("WeatherUtils", "suportLocalLanguage COUNTRYCODE = " + countryCode + " , COUNTRYCODETETS = " + testCountryCode);
    	switch (testCountryCode) {
    		case "KH":
    			supportLanguages.add("km_KH");
    			break;
    		case "LA":
    			supportLanguages.add("lo_LA");
    			break;
    		case "LK":
    			supportLanguages.add("si_LK");
    			break;
    		case "MM":
    			supportLanguages.add("my_MM");
    			supportLanguages.add("my_ZG");
    			break;
    		case "NP":
    			supportLanguages.add("ne_NP");
    			break;
    		default:
    			break;
    	}
    	WeatherLog.debug(TAG, "updateCityName suprt = "+supportLanguages.toString()+", language = "+language);
    	// An empty list (any other country) or a language outside it skips the provider and goes
    	// straight to the network request.
    	if (supportLanguages.size() > 0 && supportLanguages.contains(language)) {
    		WeatherLog.debug(TAG, "updateCityNameFromSQL cityname = "+cityName+" , locationkey = "+locationkey);
    		if (contentResolver != null) {
	    		Cursor cursor = null;
				for (int i = 0; i < supportLanguages.size(); i++) {
	    			String name = CITY_NAME + language;
	    			WeatherLog.debug(TAG, "updateCityNameFromSQL citySearchName = "+name+" cityname = "+cityName+" , locationkey = "+locationkey);
					try {
						 // Only the row whose location_key matches is fetched; column 1 of the
						 // projection is the localized name.
						 cursor = contentResolver.query(RenvoTroProvider.contentUri,
								new String[] {"location_key", name },
								"location_key" + " = ?",
								new String[] { locationkey }, null);
						if (cursor != null && cursor.moveToFirst()) {
							String localCityName = cursor.getString(1);
							WeatherLog.debug(TAG, "updateCityNameFromSQL updateCityNameDb citySearchName = "+name+" cityname = "+cityName+" , locationkey = "+locationkey);
							// The local name is applied and the method returns, so no network
							// request is made for this city.
							updateCityNameDb(updatecount, cityName, locationkey, localCityName);
							return;
						}else{
							String authId = AppSettings.getAuthId();
					        String url = AppSettings.getRequestLanguage(language);
					        WeatherLog.debug(TAG, "updateCityNameFromSQL updateCityNameFromNet citySearchName = "+name+" cityname = "+cityName+" , locationkey = "+locationkey);

					        // The count argument is always 3 here, and updatecount is forwarded as
					        // the request's type.
					        requestCityName(cityName, locationkey, url, authId, 3, updatecount);

						}
					} catch (Exception e) {
						WeatherLog.error(TAG, "updateCityNameFromSQL error : "+e.getMessage());
					}finally{
						// The cursor is closed on every iteration, whether or not the query
						// failed.
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		} else {
			String authId = AppSettings.getAuthId();
	        String url = AppSettings.getRequestLanguage(language);
	        requestCityName(cityName, locationkey, url, authId, 3, updatecount);
		}
	
    }
    
    /**
     * Renames the city in six tables matched on city and area_id, and in the widget table matched
     * on city_name and city_id, then tells AppSettings. It re-localizes the stored real-time
     * condition in CityOrder and the condition and wind texts of each WeatherMessage row, looking
     * them up by the new name. With updatecount 0 it finishes by sending the data-change and
     * widget-update broadcasts.
     */
    public final void updateCityNameDb(int updatecount, String oldcityName, String locationkey, String localcityName) {
    	WeatherLog.debug(TAG, "updateCityNameDb oldname = "+oldcityName+" , key = "+locationkey+" , newname = "+localcityName);
    	// Without a key or a new name there is nothing to match or write, so no table is touched.
    	if (TextUtils.isEmpty(locationkey) || TextUtils.isEmpty(localcityName)) {
			return;
		}
    	ContentValues citynamecv = new ContentValues();
    	citynamecv.put("city_name", localcityName);
    	ContentValues cityordercv = new ContentValues();
    	cityordercv.put("city", localcityName);

    	if (contentResolver == null || dataManager == null) {
			return;
		}

    	try {			
    		// The renames must run first, because every later query selects rows by localcityName.
    		contentResolver.update(WeatherContract.CityOrder.CONTENT_URI, cityordercv, "city = ? AND area_id = ?", new String[]{oldcityName,locationkey});
    		contentResolver.update(WeatherContract.WeatherMessage.CONTENT_URI, cityordercv, "city = ? AND area_id = ?", new String[]{oldcityName,locationkey});
    		contentResolver.update(WeatherContract.Alert.CONTENT_URI, cityordercv, "city = ? AND area_id = ?", new String[]{oldcityName,locationkey});
    		contentResolver.update(WeatherContract.CityAqi.CONTENT_URI, cityordercv, "city = ? AND area_id = ?", new String[]{oldcityName,locationkey});
    		contentResolver.update(WeatherContract.WeatherIndex.CONTENT_URI, cityordercv, "city = ? AND area_id = ?", new String[]{oldcityName,locationkey});
    		contentResolver.update(WeatherContract.HourData.CONTENT_URI, cityordercv, "city = ? AND area_id = ?", new String[]{oldcityName,locationkey});
    		contentResolver.update(WeatherContract.WeatherWidget.CONTENT_URI, citynamecv, "city_name = ? AND city_id = ?", new String[]{oldcityName,locationkey});
    		
    		AppSettings.renameCity(oldcityName, localcityName, locationkey);
    	} catch (Exception e) {
    		WeatherLog.error(TAG, "updateCityNameDb error : "+e.getMessage());
    		// Updates that already went through stay applied; the re-localizing steps are skipped.
    		return;
    	}
    	
		Uri uri = WeatherContract.CityOrder.CONTENT_URI;
		String[] columns = {
				"city",
				"area_id",
				"condition_real_code",
				"timezone",
				"countrycode"
				};
		String selections = "area_id" + " = ?" +" AND "+ "city" + " = ?";
		// Arguments follow the selection's order: area_id first, then city.
		String[] selectionArgs = new String[] {locationkey,localcityName} ;
		String sortOrder2 = null;
		Cursor cursor = null;
		try {
		    cursor = contentResolver.query(uri, columns, selections, selectionArgs, sortOrder2);
			ContentValues cv = new ContentValues();
			if (cursor != null && cursor.moveToFirst()) {
				String cname = cursor.getString(0);
				String aid = cursor.getString(1);
				String conditionReal = cursor.getString(2);
				String ntimezone = cursor.getString(3);
				String ncountryCode = cursor.getString(4);

				// With no stored real-time condition there is nothing to translate, so an
				// ALARM_ALERT broadcast with the city's id, timezone and country code goes to
				// AppSettings.weatherReceiver instead.
				if (conditionReal == null) {
					Intent alarmIntent = new Intent("com.vivo.weather.update.ALARM_ALERT").setComponent(AppSettings.weatherReceiver);
					alarmIntent.putExtra("city", cname);
					alarmIntent.putExtra("cityId", aid);
					alarmIntent.putExtra("timezone", ntimezone);
					alarmIntent.putExtra("countrycode", ncountryCode);
					sendBroadcast(alarmIntent);
				} else {
					String conditionRealName = dataManager.getConditionString(this, conditionReal);
					WeatherLog.verbose(TAG, "LocaleChangeData update conditionReal "+conditionRealName);
					cv.clear();
					cv.put("condition_real", conditionRealName);
					// The row is matched again by the area_id and city values read from it.
					contentResolver.update(uri, cv, "area_id"+ " = ?"+" AND "+"city"+" = ?", new String[]{aid,cname});
				}
			}
		} catch (Exception e) {
			WeatherLog.error(TAG, "updateCityNameDb condition error : "+e.getMessage());
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		Uri weatherMessageUri = WeatherContract.WeatherMessage.CONTENT_URI;
		String[] weatherMessageColumns = {
				"condition_code",
				"wind_power_code",
				"wind_dir_code",
				"_id"
				};
		String weatherMessageSelection = "city = ? AND area_id = ?";
		String[] weatherMessageSelectionArgs = new String[] {localcityName,locationkey} ;
		Cursor weatherMessageCursor = null;
		try {
			weatherMessageCursor = contentResolver.query(weatherMessageUri, weatherMessageColumns, weatherMessageSelection, weatherMessageSelectionArgs, null);
			if (weatherMessageCursor != null && weatherMessageCursor.moveToFirst()) {
				// One ContentValues is reused and cleared for each row.
				ContentValues valuescv = new ContentValues();
				do {
					String day1Code = weatherMessageCursor.getString(0);
					int windPowerCode = weatherMessageCursor.getInt(1);
					int windDirCode = weatherMessageCursor.getInt(2);
					int id = weatherMessageCursor.getInt(3);
					String windPower = dataManager.getWindString(this, windPowerCode);
					String conditionCode = dataManager.getConditionString(this, day1Code);
					String windDir = dataManager.getWindDirection(this, windDirCode);
					 valuescv.clear();
					 valuescv.put("condition", conditionCode);
					 valuescv.put("direction", windDir);
					 valuescv.put("wind", windPower);
					 // "forecast" receives the same localized string as "condition".
					 valuescv.put("forecast", conditionCode);
					 // Each row is updated in its own try, so one failed update does not stop the
					 // loop over the remaining rows.
					 try {
						contentResolver.update(weatherMessageUri, valuescv, "city = ? AND area_id = ? AND _id = ?", new String[] {localcityName,locationkey,String.valueOf(id)});
					} catch (Exception e) {
						WeatherLog.errorWithException(TAG, "updateCityNameDb weatherMessageCursor Exception", e);
					}
				} while (weatherMessageCursor.moveToNext());
			}
		} catch (Exception e) {
			WeatherLog.error(TAG, "updateCityNameDb weatherMessageCursor error : "+e.getMessage());
		}finally{
			if (weatherMessageCursor != null) {
				weatherMessageCursor.close();
			}
		}
		
		// Only a call with updatecount 0 sends the data-change and widget broadcasts; any other
		// count skips them.
		if (updatecount == 0) {
			AppSettings.sendDataChangeBroadcast();
			Intent widgetIntent = new Intent("com.vivo.widgetweather.update.citydata");
			// setPackage limits the widget broadcast to that one package.
			widgetIntent.setPackage("com.vivo.weather.provider");
			appContext.sendBroadcast(widgetIntent);
		}
    	
    	
    }
    
    /**
     * Callers pass the result of AppSettings.getRequestLanguage as language. The raw value becomes
     * the "language" query parameter, while language2 (falling back to "en-us" when empty) goes to
     * the error listener. The URL is encrypted before the request is queued, and count and type
     * are handed on to the listeners.
     */
    public final void requestCityName(String cityname, String key, String language,String authid, int count, int type){
    	String language2 = "en-us";
		if (!TextUtils.isEmpty(language)) {
			language2 = language;
		}
		String testDomain = AppSettings.getDemesticHost();
		String replaceString = "";
		String baseUrl;
		// A non-empty test host from AppSettings replaces the domain from ConfigManager.
		if (!TextUtils.isEmpty(testDomain)) {
			baseUrl = testDomain.concat("/locations/v2/getInfo");
			WeatherLog.verbose("NetUtils", "getCityNameUrlOverV2 NetUtils is for test");
		} else {
			baseUrl = ConfigManager.getInstance().getDomain() + "/locations/v2/getInfo";
		}
		Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
		builder.appendQueryParameter("locationKey", key);
		builder.appendQueryParameter("language", language);
		String plainUrl = builder.toString();
		String url;
		try {
			// 1: AES encryption of the request URL
			url = WeatherProviderApplication.instance.getSecurityCipher().toSecurityUrlV2(plainUrl, 1);
		} catch (SecurityKeyException e) {
			WeatherLog.errorWithException("NetUtils", "getCityNameUrlOverV2", e);
			url = "";
		}
		if (!TextUtils.isEmpty(url)) {
			// replaceString is used only in the log line below; the request uses the full
			// encrypted url.
			replaceString = Pattern.compile(AppSettings.URL_REGEX).matcher(url).replaceAll("");
		}
		WeatherLog.debug("NetUtils", "getCityNameUrlOverV2,replaceString:".concat(replaceString));
		String requestTag = key + "_cityname";
		// Cancelling by the "<key>_cityname" tag leaves at most one pending name request for each
		// location.
		WeatherProviderApplication.instance.getRequestQueue().cancelAll(requestTag);
		Request request = new CityNameRequest(
				url,
				new CityKeyRequest(this,cityname, type),
				new WeatherInfoErrorListener(this, authid, language2, count, cityname, key, type, key)
				);
		int netRequestTime = AppSettings.netRequestTime;
		WeatherLog.debug(TAG, "netRequestTime = "+netRequestTime);
		// The timeout grows with netRequestTime: a value of 4 gives 4 * 2500 = 10000 ms for each
		// attempt.
		request.setRetryPolicy(new DefaultRetryPolicy(netRequestTime * 2500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setTag(requestTag);
		request.setShouldCache(false);
		WeatherProviderApplication.instance.getRequestQueue().add(request);

    }

	/**
	 * Sends the weather request for one city, tagged "cityId_cityName", and schedules a
	 * WeatherRetryTask 36 s later on a one-shot executor. For the local city it first reads
	 * coordinates from LocalWeather row _id=1; otherwise the defaults 180.0 and 360.0 are sent.
	 */
	public final void updateWeather(boolean local, String cityId, String cityName, String auto, String sourceFrom, String cameFrom) {
	    String cityInfo = cityId + "_" + cityName;
	    WeatherLog.debug(TAG, "updateWeather cityInfo = "+cityInfo);

	    // Cancelling by the same tag drops any request still pending for this city, so responses
	    // from an older request do not arrive alongside the new one.
	    WeatherProviderApplication.instance.getRequestQueue().cancelAll(cityInfo);

	    String url = NetUtils.getWeatherApiUrl();
	    Double localLongitude = 180.0d;
	    Double localAltitude = 360.0d;
	    if (local) {
	        Cursor cursor = null;
	        try {
	            cursor = this.contentResolver.query(WeatherContract.LocalWeather.CONTENT_URI, new String[] {"longitude", "latitude"}, "_id=1", null, null);
	            if (cursor != null && cursor.moveToFirst()) {
	                // Column 1 ("latitude") is parsed into localLongitude and column 0
	                // ("longitude") into localAltitude, and both go to getWeatherLocatePostParams
	                // in that argument order.
	                localLongitude = Double.valueOf(weatherUtils.parseCoordinate(cursor.getString(1)));
	                localAltitude = Double.valueOf(weatherUtils.parseCoordinate(cursor.getString(0)));
	            }
	            if (cursor != null) {
	                cursor.close();
	            }
	        } catch (Exception e) {
	            WeatherLog.errorWithException(TAG, "get latitude&longitude Exception", e);
	            if (cursor != null) {
	                cursor.close();
	            }
	        } catch (Throwable th) {
	            // For Throwables other than Exception the cursor is closed and the error rethrown.
	            if (cursor != null) {
	                cursor.close();
	            }
	            throw th;
	        }
	    }
	    Map params = weatherUtils.getWeatherLocatePostParams("", "", "", "", "", "", cityId, localLongitude, localAltitude,auto, -1, AppSettings.getSourceCode(sourceFrom), cameFrom);
	    // CityInfoHolder serves as both request listeners, built with the same values in a
	    // different argument order.
	    Request request = new WeatherRequest(url, new CityInfoHolder(this, cityInfo, cityId, cityName, local), new CityInfoHolder(this, cityId, cityName, local, cityInfo), params, 8);
	    // Each attempt times out after 20000 ms, with Volley's default retry count and backoff.
	    request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	    request.setTag(cityInfo);
	    request.setShouldCache(false);
	    WeatherProviderApplication.instance.getRequestQueue().add(request);
	    // Each call creates its own one-thread executor for the 36000 ms (36 s) retry task, and
	    // timeoutFuture keeps that task's handle.
	    ScheduledThreadPoolExecutor retryExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("TP-WeatherInfoUpdateJobService"));
	    this.timeoutFuture= retryExecutor.schedule(new WeatherRetryTask(this, cityName, cityId, local), 36000, TimeUnit.MILLISECONDS);
	    // The already scheduled task still runs; the thread ends once it has.
	    retryExecutor.shutdown();
	    this.isUpdating = false;
		WeatherLog.debug(TAG, "mScheduledFuture schedule"+this.timeoutFuture);
	}

	/**
	 * Static entry point for callers: queues the intent under job id 11014, which onHandleWork
	 * later receives.
	 */
	public static void enqueueUpdate(Context context, Intent intent) {
    	enqueueWork(context, WeatherInfoUpdateJobService.class, 11014, intent);
    }
}
