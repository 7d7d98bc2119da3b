// Stand-in for the RTC SDK's stream player (the maker's own SDK and decoder, never fetched; nothing
// is decoded). It keeps the url, type, view, config, listener and its state. Player events come from
// whoever plays the far side, through the listener of the newest player (last).
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP = 0;
    public static final int PLAY_TYPE_LIVE_FLV = 1;
    public static final int PLAY_TYPE_VOD_HLS = 2;

    public static TXLivePlayer last;

    public ITXLivePlayListener listener;
    public TXCloudVideoView view;
    public TXLivePlayConfig config;
    public String url;
    public int type;
    public String state = "stopped";
    public int renderRotation;
    public int renderMode;

    public TXLivePlayer(Context context) {
        last = this;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    /**
     * Always returns 0 and plays nothing; the SDK player returns a negative code for a bad url.
     */
    public int startPlay(String url, int type) {
        this.url = url;
        this.type = type;
        state = "playing";
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        state = "stopped";
        return 0;
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "playing";
    }

    public int stopRecord() {
        return 0;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }
}
