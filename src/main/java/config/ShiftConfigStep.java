/*
 * Tries the main config server, then walks through backup servers until the config has an account
 * or its updateState is 2. execute first calls proceed on the chain when the current server ip is
 * non-empty. It then repeatedly raises request.serverIndex while it is below request.port minus
 * one, proceeding again after each raise. A failed attempt is logged and does not stop the walk.
 * The result is the config from the latest proceed call, or the call's own config if none
 * returned.
 */
package config;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import chain.RealChain;
import chain2.ChainStep;
import app.httpdns.HttpDnsConfig;
import app.config2.ConfigRequest;
import dns.BaseDnsCall;
import log.dlog.DLog;

public final class ShiftConfigStep extends ChainStep<HttpDnsConfig> {

    public ShiftConfigStep(){
        super("shift_config_server");
    }
    @Override
    public final Object execute(RealChain chain) throws IOException {
        BaseDnsCall call = (BaseDnsCall)chain.call;
        HttpDnsConfig httpDnsConfig = call.callback;
        // The call's request must be a ConfigRequest; the serverIndex and port fields used below
        // exist only on it.
        ConfigRequest request = (ConfigRequest) call.request;

        boolean request_back_server_config;
        if(DLog.logEnabled){
            DLog.info("ConfigShiftInterceptor","request main server config ip:" + request.getServerIp());
        }
        try {
            String ip = request.getServerIp();
            if(!TextUtils.isEmpty(ip)){
                httpDnsConfig = (HttpDnsConfig) chain.proceed();
            }else {
                if(DLog.logEnabled){
                    DLog.error("ConfigShiftInterceptor","main server config ip is empty!");
                }
            }
        } catch (IOException e) {
            if(DLog.logEnabled){
                DLog.writeLog(Log.ERROR,"ConfigShiftInterceptor","request config has io " +
                        "exception!" + " main url:" + request.buildUrl(),e);
            }
        }
        do{
            // Backup servers are tried only while the config still lacks an account and
            // updateState is not 2.
            request_back_server_config = !httpDnsConfig.hasAccount()
                    && httpDnsConfig.updateState != 2;
            if(!request_back_server_config){
                break;
            }
            // port is the bound on the index: starting from index 0 with port 3, the index moves
            // to 1 and then 2, so at most two backup attempts follow the main one.
            boolean shiftUrl = request.serverIndex < request.port - 1;
            if (shiftUrl) {
                request.serverIndex = request.serverIndex + 1;
            }
            request_back_server_config = shiftUrl;
            if (!request_back_server_config){
                break;
            }
            try {
                if(DLog.logEnabled){
                    DLog.info("ConfigShiftInterceptor","request backup server config ip:" + request
                            .getServerIp());
                }
                String ip = request.getServerIp();
                if(!TextUtils.isEmpty(ip)){
                    httpDnsConfig = (HttpDnsConfig) chain.proceed();
                }else {
                    if(DLog.logEnabled){
                        DLog.error("ConfigShiftInterceptor","backup server config ip is empty!");
                    }
                }
            } catch (Exception e) {
                if(DLog.logEnabled){
                    DLog.writeLog(Log.ERROR,"ConfigShiftInterceptor","request config has error!"+
                            " backup url:" + request.buildUrl(),e);
                }
            }
        }while (true);
        return httpDnsConfig;
    }
}
