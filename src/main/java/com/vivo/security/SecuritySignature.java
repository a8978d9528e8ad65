/*
 * Builds request signatures by gathering parameter values from a URL query, a parameter map or
 * cookies, sorting them, joining them and passing the text to the native SecurityCryptor. The
 * result is "2|" plus the native output, URL-encoded. Only values enter the signature, never keys,
 * and sorting makes it independent of parameter order. Once the null checks pass, empty input
 * yields an empty string rather than an error.
 */
package com.vivo.security;

import logging.util.LogUtil;

import android.text.TextUtils;

import com.vivo.security.jni.SecurityCryptor;
import com.vivo.security.utils.VLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SecuritySignature {

	private static final int VERSION = 2;

	public static String getValueForPostRequest(String domain, HashMap param)
			throws JVQException {
		String result = "";
		if (TextUtils.isEmpty(domain) || param == null) {
			throw new JVQException("invalid input params!",
					501);
		} else {
			// The signature covers the map's values together with the values in the domain's query
			// string, all in one sorted list.
			ArrayList parserList = parseUrl(domain);
			ArrayList pValueList = getPValue(param, false);
			if ((parserList != null) && (!parserList.isEmpty())) {
				pValueList.addAll(parserList);
			}
			result = getMValue(pValueList);
		}
		return result;
	}

	public static String getValueForGetRequest(String domain)
			throws JVQException {
		String result = "";
		if (TextUtils.isEmpty(domain)) {
			throw new JVQException("invalid input params!",
					501);
		}
		ArrayList url = parseUrl(domain);
		result = getMValue(url);
		return result;
	}

	public static String getValueForCookies(HashMap param) throws JVQException {
		String result = "";
		if (param == null) {
			throw new JVQException("invalid input params!",
					501);
		}
		ArrayList pValueList = getPValue(param, true);
		result = getMValue(pValueList);
		return result;
	}

	private static ArrayList parseUrl(String url) {
		ArrayList params = new ArrayList();
		String keyUrl = url;
		if (keyUrl.contains("?")) {
			try{
				keyUrl = keyUrl.split("\\?")[1];
			}catch(Exception e){
				keyUrl = "";
				e.printStackTrace();
			}
		}
		if(!TextUtils.isEmpty(keyUrl) && keyUrl.contains("=")){
			String[] keyValues = keyUrl.split("&");
			HashMap hashMap = new HashMap();
			for (int i = 0; i < keyValues.length; i++) {
				// split drops trailing empty strings, so "a=" gives just ["a"] and reaches the
				// key-only branch as an empty value, while "a=b=c" keeps only "b".
				String[] keyValueItems = keyValues[i].split("=");
				if (keyValueItems.length > 1) {//normal
					if(TextUtils.isEmpty(keyValueItems[1])){//if encode value is empty(eg:null or "")
						keyValueItems[1] = "";
					}
					// A repeated key adds no new value. The list is asked to remove the raw value
					// recorded for the earlier occurrence, and the map then records the newer one.
					if (hashMap.containsKey(keyValueItems[0])) {
						String value = (String) hashMap.get(keyValueItems[0]);
						params.remove(value);
					}else{
						try {
							// A malformed percent escape makes decoding throw, so nothing is added
							// for that pair, though its key is still recorded.
							params.add(URLDecoder.decode(keyValueItems[1], "UTF-8"));
						}catch (UnsupportedEncodingException | IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
					hashMap.put(keyValueItems[0], keyValueItems[1]);
				}else if(keyValueItems.length == 1){//Request param format error,only has key without value part.eg : https://127.0.0.1/cancel?n=86&m
					if (hashMap.containsKey(keyValueItems[0])) {
						String value = (String) hashMap.get(keyValueItems[0]);
						params.remove(value);
					}else{
						try {
							params.add(URLDecoder.decode("", "UTF-8"));
						}catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					hashMap.put(keyValueItems[0], "");
				}
			}
			hashMap.clear();
		}else{
			VLog.e(MobileAgentManager.TAG, "keyUrl is empty or not contains= ? keyUrl=" + keyUrl);
		}
		return params;
	}

	private static ArrayList getPValue(HashMap pHashMap, boolean iscookie) {
		ArrayList params = new ArrayList();
		if ((pHashMap != null) && (!pHashMap.isEmpty())) {
			Set entrys = pHashMap.entrySet();
			for (Iterator localIterator = entrys.iterator(); localIterator
					.hasNext();) {
				Map.Entry entry = (Map.Entry) localIterator.next();
				String value = (String) entry.getValue();
				if (value == null) {
					value = "";
				}
				if (iscookie) {
					try {
						value = URLDecoder.decode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				params.add(value);
			}
		}
		return params;
	}

	private static String getMValue(ArrayList params) {
		String result = "";
		if ((params != null) && (params.size() > 0)) {
			// The values are Strings, so the order is lexicographic: values "b" and "a" sign as
			// ":a:b" whatever order the map returns them in.
			Collections.sort(params);

			Object[] array = new Object[params.size()];

			for (int i = 0; i < params.size(); i++) {
				array[i] = params.get(i);
			}
			result = getSign(array);
		}
		return result;
	}

	private static String getSign(Object... params) {
		String str = "";
		if (params == null) {
			LogUtil.e(MobileAgentManager.TAG, "getSign  params contains null!");
			return str;
		}
		// Any failure here, including one in the native call, is swallowed and leaves the empty
		// string.
		try {
			StringBuffer tmp = new StringBuffer();
			if (params != null) {
				for (Object o : params) {
					if (null == o) {
						o = "";
					}
					// Each value gets a colon prefix and null becomes empty, so ["a", null, "b"]
					// becomes ":a::b".
					tmp.append(":").append(o.toString());
				}
			}
			String data = VERSION + "|"
					+ SecurityCryptor.nativeWaveStringNet(getUtf8StringOnly(tmp
							.toString()));

			str = URLEncoder.encode(data, "utf-8");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * A null s throws inside the try and yields an empty string, as does any other error.
	 */
	public static String getUtf8StringOnly(String s){
		String rtnStr="";
		try{
			List<Byte> byteList=new ArrayList<Byte>();
			byte[] bytes=s.getBytes("utf-8");
			for(int i=0,length=bytes.length;i<length;i++){
				byte b=bytes[i];
				//判断是否是4字节的utf8
				if((b&0xf8)==0xf0&&(length-i)>=4){
					i+=3;
				}else{
					byteList.add(b);
				}
			}
			byte[] outBytes=new byte[byteList.size()];
			for(int i=0;i<outBytes.length;i++){
				outBytes[i]=byteList.get(i);
			}
			rtnStr=new String(outBytes,"utf-8");
		}catch (Exception ex){
			LogUtil.e(MobileAgentManager.TAG, ex.getMessage(), new Throwable());
			return "";
		}
		return rtnStr;
	}
}
