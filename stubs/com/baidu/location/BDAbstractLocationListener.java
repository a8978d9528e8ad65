// Stand-in for the map company's location SDK class com.baidu.location.BDAbstractLocationListener (the
// SDK and its native library are not available here). Only the members the app overrides.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);

    public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
    }

    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
