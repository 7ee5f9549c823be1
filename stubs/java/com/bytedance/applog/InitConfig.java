// Stand-in for the analytics SDK's start-up settings: it keeps what it is given, for AppLog's log.
package com.bytedance.applog;

public class InitConfig {
    final StringBuilder given = new StringBuilder();

    public InitConfig(String appId, String channel) {
        given.append("appId=").append(appId).append(" channel=").append(channel);
    }

    public void setUriConfig(int uriConfig) {
        given.append(" uriConfig=").append(uriConfig);
    }

    /**
     * The logger is dropped, unlike the real InitConfig, which keeps it to receive the SDK's log
     * output.
     */
    public void setLogger(ILogger logger) {
    }

    public void setEnablePlay(boolean enablePlay) {
        given.append(" enablePlay=").append(enablePlay);
    }

    public void setAbEnable(boolean abEnable) {
        given.append(" abEnable=").append(abEnable);
    }

    public void setAutoStart(boolean autoStart) {
        given.append(" autoStart=").append(autoStart);
    }
}
