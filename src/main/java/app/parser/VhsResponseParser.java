/*
 * Parses a resolver's HTTP response body into a HostRecord, choosing one of several JSON layouts
 * by the type given at construction. Types 0 and default read a flat object with host, ttl and
 * ips. Type 1 reads a map under "data" keyed by host and also copies msg into the DnsResult. Type
 * 2 ignores the body. Empty bodies and invalid JSON give HostRecord.createForHost for the request
 * URL, because JSON errors are caught rather than thrown.
 */
package app.parser;

import android.text.TextUtils;

import app.config2.HttpRequest;
import app.dns.HostRecord;

import log.dlog.DLog;

import org.json.JSONArray;
import org.json.JSONObject;

import result.DnsResult;

public final class VhsResponseParser implements ResponseParser {
    /**
     * Selects the response layout: 0, 1 and 2 are handled explicitly, and any other value uses the
     * code/msg layout.
     */
    public final int type;

    public VhsResponseParser(int type) {
        this.type = type;
    }

    @Override
    public final HostRecord parse(DnsResult resultCallback, HttpRequest request, String responseBody) {
        HostRecord hostRecord;
        switch (type) {
            case 0:
                if (TextUtils.isEmpty(responseBody)) {
                    hostRecord = HostRecord.createForHost(request.getUrl());
                } else {
                    JSONObject json = null;
                    if (!TextUtils.isEmpty(responseBody)) {
                        try {
                            json = new JSONObject(responseBody);
                        } catch (Exception ignore) {
                            // Invalid json
                        }
                    }
                    if (json == null) {
                        hostRecord = HostRecord.createForHost(request.getUrl());
                    } else {
                        String host = json.optString("host");
                        // optInt gives 0 when ttl is absent, and that 0 is passed on unchanged.
                        int ttl = json.optInt("ttl");
                        JSONArray ips = json.optJSONArray("ips");
                        if (ips == null) {
                            hostRecord = HostRecord.createForHost(request.getUrl());
                        } else {
                            String[] ipArr = new String[ips.length()];
                            for (int i = 0; i < ips.length(); i++) {
                                // Entries that are not strings are turned into text by optString.
                                ipArr[i] = ips.optString(i);
                            }
                            // An empty "ips" array counts as no answer here, unlike type 1, which
                            // builds a record even from an empty list.
                            if (ipArr.length == 0) {
                                hostRecord = HostRecord.createForHost(request.getUrl());
                            } else {
                                hostRecord = HostRecord.createNow(ttl, TextUtils.isEmpty(host) ? request.getUrl() : host, ipArr);
                            }
                        }
                    }
                }
                break;
            case 1:
                if (TextUtils.isEmpty(responseBody)) {
                    hostRecord = HostRecord.createForHost(request.getUrl());
                } else {
                    JSONObject json = null;
                    if (!TextUtils.isEmpty(responseBody)) {
                        try {
                            json = new JSONObject(responseBody);
                        } catch (Exception e) {
                            json = null;
                        }
                    }
                    if (json == null) {
                        hostRecord = HostRecord.createForHost(request.getUrl());
                    } else {
                        String msg = json.optString("msg");
                        if (resultCallback != null) {
                            // msg is copied into the callback before the status check, so it is
                            // set even when the record falls back.
                            resultCallback.msg = msg;
                        }
                        // The server's timestamp, or 0 when it is absent, is passed to create
                        // along with the ttl.
                        int timestamp = json.optInt("timestamp");
                        // "data" maps each host to its ttl and ip list
                        JSONObject data = json.optJSONObject("data");
                        // The parsed data is used only when the callback's code is 200. A null
                        // callback or any other code falls back to createForHost.
                        if (resultCallback != null && resultCallback.code == 200) {
                            // The entry is looked up by the request URL, so the URL string must
                            // match a key in "data" exactly. In this layout the ip list key is
                            // "ip", not "ips".
                            JSONObject jsonObj = data == null ? null : data.optJSONObject(request.getUrl());
                            if (jsonObj == null) {
                                hostRecord = HostRecord.createForHost(request.getUrl());
                            } else {
                                int ttl = jsonObj.optInt("ttl");
                                JSONArray ips = jsonObj.optJSONArray("ip");
                                if (ips == null) {
                                    hostRecord = HostRecord.createForHost(request.getUrl());
                                } else {
                                    String[] ipArr = new String[ips.length()];
                                    for (int i = 0; i < ips.length(); i++) {
                                        ipArr[i] = ips.optString(i);
                                    }
                                    // Unlike type 0, the host is always the request URL, and an
                                    // empty ip array still gives a record.
                                    hostRecord = HostRecord.create(ttl, timestamp, request.getUrl(), ipArr);
                                }
                            }
                        } else {
                            hostRecord = HostRecord.createForHost(request.getUrl());
                        }
                    }
                }
                break;
            case 2:
                // This type reads neither the body nor the callback.
                hostRecord = HostRecord.createForHost(request.getUrl());
                break;
            default:
                if (TextUtils.isEmpty(responseBody)) {
                    hostRecord = HostRecord.createForHost(request.getUrl());
                } else {
                    JSONObject json = null;
                    if (!TextUtils.isEmpty(responseBody)) {
                        try {
                            json = new JSONObject(responseBody);
                        } catch (Exception ignore) {
                            // Invalid json
                        }
                    }
                    if (json == null) {
                        hostRecord = HostRecord.createForHost(request.getUrl());
                    } else {
                        int vhsCode = json.optInt("code");
                        String vhsMsg = json.optString("msg");
                        // A code of 400 or more or any non-empty msg marks failure; e.g. code 0
                        // with msg "ok" still falls back to createForHost.
                        if (vhsCode >= 400 || !TextUtils.isEmpty(vhsMsg)) {
                            if (DLog.logEnabled) {
                                DLog.error("VhsParser", "vhs request failed! code:" + vhsCode + ",msg:" + vhsMsg);
                            }
                            hostRecord = HostRecord.createForHost(request.getUrl());
                        } else {
                            String host = json.optString("host");
                            if (TextUtils.isEmpty(host)) {
                                host = request.getUrl();
                            }
                            int ttl = json.optInt("ttl");
                            JSONArray jsonIps = json.optJSONArray("ips");
                            // ips starts empty, so a missing array or a request version other than
                            // 1 or 2 gives a record with no addresses.
                            String[] ips = new String[0];
                            if (jsonIps != null && request.version == 1) {
                                ips = new String[jsonIps.length()];
                                for (int i = 0; i < jsonIps.length(); i++) {
                                    ips[i] = jsonIps.optString(i);
                                }
                            }
                            jsonIps = json.optJSONArray("ips");
                            if (jsonIps != null && request.version == 2) {
                                ips = new String[jsonIps.length()];
                                for (int i = 0; i < jsonIps.length(); i++) {
                                    ips[i] = jsonIps.optString(i);
                                }
                            }
                            // The current time in seconds takes the place of a server timestamp,
                            // which this layout does not read.
                            long now = System.currentTimeMillis() / 1000;
                            hostRecord = HostRecord.create(ttl, now, host, ips);
                        }
                    }
                }
                break;
        }
        return hostRecord;
    }
}
