/*
 * Stand-in for the phone maker's analytics identifier-source interface
 * (com.vivo.vcodeimpl.identifier.IIdentifier), which is not available. The members the app's
 * implementations (app.vgrid.ErrorListener, WeatherVcodeUtils.DeviceIdentifier) override.
 */
package com.vivo.vcodeimpl.identifier;

public interface IIdentifier {
    String getDid();

    String getAaid();

    String getAsid();

    String getVaid();

    String getOaid();

    String getEmmcid();

    String getGaid();

    String getGuid();

    String getSN();
}
