/*
 * Chooses a request's server addresses once, at construction, from the strategy and the httpdns
 * config. It can then check whether the address at an index is a valid host.
 */
package app.config2;

import android.text.TextUtils;

import app.httpdns.HttpDnsConfig;
import log.dlog.DLog;
import sysutil.DnsRecordUtils;

public final class ServerList {

    /**
     * 请求的服务器类型
     */
    public final int type;
    /**
     * httpdns配置信息
     */
    public final HttpDnsConfig serverConfig;
    /**
     * 本次请求的ip
     */
    public final String[] ips;
    /**
     * 服务器个数
     */
    public final int ipCount;

    public ServerList(HttpDnsConfig config, int strategy) {
        this.serverConfig = config;
        this.type = strategy;
        // Strategy 1 uses the two fixed config hostnames even when a config is given. Otherwise
        // scheme 2 selects the https list, any other scheme the http list, and a null config gives
        // no addresses.
        if (strategy == 1) {  //请求配置
            this.ips = new String[]{"primary-server.example","backup-server.example"};
        } else if (this.serverConfig != null) {
            if (this.serverConfig.scheme == 2) {
                this.ips = DnsRecordUtils.split(this.serverConfig.httpsServerIps);
            } else {
                this.ips = DnsRecordUtils.split(this.serverConfig.httpServerIps);
            }
        } else {
            this.ips = new String[0];
        }
        this.ipCount = this.ips.length;
    }

    /**
     * 判断指定序号的服务器地址是否可用
     */
    public final boolean isServerValid(int index) {
        // index must be non-negative, because only the upper bound is checked; an index past the
        // end gives false.
        String host = "";
        String[] hosts = this.ips;
        if (hosts.length > index) {
            host = hosts[index];
        } else {
            if (DLog.logEnabled) {
                DLog.error("Url", "server ip is null!");
            }
        }
        return !TextUtils.isEmpty(host) && DnsRecordUtils.isValidHost(host);
    }
}
