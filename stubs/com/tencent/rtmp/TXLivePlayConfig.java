// Stand-in for the RTC SDK's stream player settings (the maker's own SDK, never fetched): it keeps
// each value it is set to.
package com.tencent.rtmp;

/**
 * Every field starts at zero or false in this stub, while the SDK config starts with nonzero
 * defaults such as a cache time and a retry count.
 */
public class TXLivePlayConfig {
    public boolean enableAEC;
    public float cacheTime;
    public boolean autoAdjustCacheTime;
    public float maxAutoAdjustCacheTime;
    public float minAutoAdjustCacheTime;
    public int videoBlockThreshold;
    public int connectRetryCount;
    public int connectRetryInterval;
    public boolean enableMessage;
    public boolean enableMetaData;

    public void enableAEC(boolean enable) {
        enableAEC = enable;
    }

    public void setCacheTime(float time) {
        cacheTime = time;
    }

    public void setAutoAdjustCacheTime(boolean auto) {
        autoAdjustCacheTime = auto;
    }

    public void setMaxAutoAdjustCacheTime(float time) {
        maxAutoAdjustCacheTime = time;
    }

    public void setMinAutoAdjustCacheTime(float time) {
        minAutoAdjustCacheTime = time;
    }

    public void setVideoBlockThreshold(int threshold) {
        videoBlockThreshold = threshold;
    }

    public void setConnectRetryCount(int count) {
        connectRetryCount = count;
    }

    public void setConnectRetryInterval(int interval) {
        connectRetryInterval = interval;
    }

    public void setEnableMessage(boolean enable) {
        enableMessage = enable;
    }

    public void setEnableMetaData(boolean enable) {
        enableMetaData = enable;
    }
}
