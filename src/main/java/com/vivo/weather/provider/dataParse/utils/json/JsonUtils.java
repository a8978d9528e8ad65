/*
 * Turns org.json objects from a weather payload into WeatherCondition, MeasuredValue and Wind
 * entries, classifies raw strings by their first character, and logs parse failures. parseWind
 * hands its "Speed" object to parseMeasuredValue, which unwraps a nested "Metric" object, while
 * parseValueWithUnit reads "Value" and "UnitType" directly. A unit type of -1 marks a value that
 * was not read: both measured-value parsers then return null, and parseWind returns null. A key
 * that is present but of the wrong type throws JSONException to the caller.
 */
package com.vivo.weather.provider.dataParse.utils.json;

import android.text.TextUtils;

import com.vivo.weather.provider.Logger;
import com.vivo.weather.provider.dataParse.entry.MeasuredValue;
import com.vivo.weather.provider.dataParse.entry.WeatherCondition;
import com.vivo.weather.provider.dataParse.entry.Wind;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * To determine the type of json string: empty, json object, json array, or illegal type
	 */
	public static JsonType getJsonType(String str) {
		// Only the first character is checked, so "{abc" counts as OBJECT without being valid
		// JSON, and a string with leading whitespace gives ILLEGAL.
		JsonType type = JsonType.NULL;
		if (TextUtils.isEmpty(str)) {
			type = JsonType.NULL;
		} else if (str.startsWith("{")) {
			type = JsonType.OBJECT;
		} else if (str.startsWith("[")) {
			type = JsonType.ARRAY;
		} else {
			type = JsonType.ILLEGAL;
		}
		return type;
	}

	public static WeatherCondition parseWeatherCondition(JSONObject weatherCondition, String name) throws JSONException {
		String id = "";
		String weatherCode = "";
		WeatherCondition result = null;
		if (weatherCondition != null) {
			// Both keys must be present and non-null; otherwise id and weatherCode stay empty and
			// the result is an invalid condition.
			if(!weatherCondition.isNull("Id") && !weatherCondition.isNull("WeatherCode")) {
				id = weatherCondition.getString("Id");
				weatherCode = weatherCondition.getString("WeatherCode");
			}
			if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(weatherCode)) {
				if(null == result) {
					result = new WeatherCondition();
				}
				result.id = id;
				result.weatherCode = weatherCode;
				result.isValid = true;
			} else {
				result = null;
			}
		}
		// Never returns null: missing input or empty fields yield a WeatherCondition with only
		// name set and isValid left at its default.
		if (null == result) {
			result = new WeatherCondition();
		}
		result.name = name;
		return result;
	}
	
	public static MeasuredValue parseMeasuredValue(JSONObject measuredValue) throws JSONException {
		double value = 0;
		int type = -1;
		MeasuredValue result = null;
		if (measuredValue != null) {
			if(!measuredValue.isNull("Metric")) {
				JSONObject metric = measuredValue.getJSONObject("Metric");
				if(metric != null) {
					if(!metric.isNull("Value") && !metric.isNull("UnitType")) {
						value = metric.getDouble("Value");
						type = metric.getInt("UnitType");
					}
				}
			}
		}
		// type stays -1 unless both Value and UnitType were read, so a payload whose UnitType is
		// -1 also counts as absent; result is still null here, so the method returns null.
		if(type != -1) {
			if(null == result) {
				result = new MeasuredValue();
			}
			result.value = value;
			result.unitType = type;
		} else {
			if(null != result) {
				result.clean();
			}
		}
		return result;
	}

	public static MeasuredValue parseValueWithUnit(JSONObject metric) throws JSONException {
		double value = 0;
		int type = -1;
		MeasuredValue result = null;
		if(metric != null && null != metric) {
			if(!metric.isNull("Value") && !metric.isNull("UnitType")) {
				value = metric.getDouble("Value");
				type = metric.getInt("UnitType");
			}
		}
		if(type != -1) {
			if(null == result) {
				result = new MeasuredValue();
			}
			result.value = value;
			result.unitType = type;
		}
		return result;
	}
	
	public static Wind parseWind(JSONObject wind) throws JSONException {
		double degrees = 0;
		MeasuredValue speed = null;
		Wind result = null;
		if (wind != null) {
			if(!wind.isNull("Direction")) {
				JSONObject direction = wind.getJSONObject("Direction");
				if (direction != null) {
					if(!direction.isNull("Degrees")) {
						// Degrees default to 0 when Direction or Degrees is missing, because a
						// wind needs only a valid speed.
						degrees =  direction.getDouble("Degrees");
					}
				}
			}
			if(!wind.isNull("Speed")) {
				speed = parseMeasuredValue(wind.getJSONObject("Speed"));
			}
			// For example, Speed {"Metric":{"Value":5,"UnitType":7}} with no Direction gives a
			// Wind with degrees 0 and that speed.
			if(speed != null && speed.unitType != -1) {
				if(null == result) {
					result = new Wind();
				}
				result.degrees = degrees;
				result.speed = speed;
			} else {
				if(null != speed) {
					speed.clean();
				}
			}
		}
		return result;
	}

	public static void logParseError(String parentKey, String key, Exception e) {
		// The message reads "parse <key> : <exception>" and is tagged with parentKey.
		Logger.e(parentKey, "parse " + key + " : " + e.toString());
	}

	public enum JsonType {
		NULL,
		OBJECT,
		ARRAY,
		ILLEGAL
	}
}
