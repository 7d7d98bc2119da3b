/*
 * Puts a live-stream player into a Weex page as a video view that page script can drive. The
 * player is created once, when the host view is set up; the url, playModel and playRotation props
 * and the script methods then all act on that one player and its shared play config. A url is
 * checked and its play type worked out before playback starts on the host view. Player events go
 * back to the page as "statechange" events. startPlay, setCacheStrategy and setConfig need
 * onHostViewInitialized to have run first, because they use the player and config with no null
 * check.
 */
package com.tencent.liteav.trtc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXAVPlayer extends WXComponent<TXCloudVideoView> implements ITXLivePlayListener {
    /**
     * Cache-time bounds used by setCacheStrategy and as setConfig defaults: the smooth value (5)
     * buffers more than the fast value (1).
     */
    private static final float CACHE_TIME_SMOOTH = 5;
    private static final float CACHE_TIME_FAST = 1;

    private JSCallback callback;
    private String _url;
    /**
     * Stays null until checkPlayUrl recognises a url, and then keeps its last value for later urls
     * it cannot classify.
     */
    private Integer _playType;
    /**
     * Render mode and rotation are kept so that startPlay can apply them again after each start,
     * because these props may arrive before playback exists.
     */
    private Integer _playModel = 0;
    private Integer _playRotation = 0;
    private Boolean _statechange;

    //Live Player
    private TXLivePlayer mLivePlayer;
    private TXLivePlayConfig mPlayConfig;

    @WXComponentProp(name = "url")
    public void setUrl(String url) {
        // _url must be stored before startPlay runs, since startPlay reads the field. A url that
        // is refused is still stored, but nothing plays.
        _url = url;
        startPlay();
    }

    @WXComponentProp(name = "playModel")
    public void setPlayModel(Integer playModel) {
        this._playModel = playModel;
        // Before the player exists this call does nothing, and the stored value takes effect in
        // startPlay.
        setRenderMode(playModel);
    }
    @WXComponentProp(name = "playRotation")
    public void setPlayRotation(Integer playRotation) {
        this._playRotation = playRotation;
        setRenderRotation(playRotation);
    }

    public TXAVPlayer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public TXAVPlayer(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }


    @Override
    protected TXCloudVideoView initComponentHostView(Context context) {
        return new TXCloudVideoView(context);
    }

    @Override
    protected void onHostViewInitialized(TXCloudVideoView host) {
        super.onHostViewInitialized(host);

        // The guard reuses one player if the host view is set up again. The config, however, is
        // replaced on every call, so settings made on the earlier config object do not carry over.
        if(mLivePlayer == null){
            mLivePlayer = new TXLivePlayer(getContext());
            mLivePlayer.setPlayListener(this);
        }
        mPlayConfig = new TXLivePlayConfig();
    }

    //*********************************************
    //拉流
    //****************************************/
    @JSMethod
    public void startPlay() {
        // A refused url returns silently, with no event and no error sent to the page.
        if(!checkPlayUrl(_url))
        {
            return;
        }

        // stopPlay clears the listener, so it is set again here to bring back event forwarding
        // after a stop.
        mLivePlayer.setPlayListener(this);
        mLivePlayer.setPlayerView(getHostView());
        mLivePlayer.startPlay(_url, this._playType);
        // Rotation and mode are applied after the start so that the stored prop values hold for
        // the new stream.
        setRenderRotation(_playRotation);
        setRenderMode(_playModel);
    }

    @JSMethod
    public void startPlayWithUrl(String url, int type) {
        mLivePlayer.setPlayListener(this);
        mLivePlayer.setPlayerView(getHostView());
        mLivePlayer.startPlay(url, type);
    }

    private boolean checkPlayUrl(String playUrl) {
        if (TextUtils.isEmpty(playUrl) ||
                (!playUrl.startsWith("http://") &&
                        !playUrl.startsWith("https://") &&
                        !playUrl.startsWith("rtmp://") &&
                        !playUrl.startsWith("/"))
        ) {
            return false;
        }


        // Only rtmp, .flv and .m3u8 urls set the play type; an http url with neither, or a url
        // starting with "/", keeps whatever type was set before, and is refused if none was.
        if (playUrl.startsWith("rtmp://")) {
            _playType = TXLivePlayer.PLAY_TYPE_LIVE_RTMP;
        } else if ((playUrl.startsWith("http://") || playUrl.startsWith("https://"))
                && playUrl.contains(".flv")) {
            _playType = TXLivePlayer.PLAY_TYPE_LIVE_FLV;
        } else if ((playUrl.startsWith("http://") || playUrl.startsWith("https://"))
                && playUrl.contains(".m3u8")) {
            _playType = TXLivePlayer.PLAY_TYPE_VOD_HLS;
        }

        return _playType != null;
    }
    @JSMethod
    public void setRenderRotation(Integer angle){
        if(mLivePlayer!=null)
               mLivePlayer.setRenderRotation(angle); //渲染角度
    }
    @JSMethod
    public void setRenderMode(Integer renderMode){
        if(mLivePlayer!=null)
        mLivePlayer.setRenderMode(renderMode);//填充模式
    }
    @Override
    public void addEvent(String event) {
        super.addEvent(event);
        if (event.equals("statechange")) {
            _statechange = true;
        }
    }

    @Override
    public void removeEvent(String event) {
        super.removeEvent(event);
        if (event.equals("statechange")) {
            _statechange = false;
        }
    }

    @JSMethod
    public void setCacheStrategy(Integer cacheStrategy) {
        // Switching on the Integer unboxes it, so null throws a NullPointerException. Any value
        // other than 0, 1 or 2 changes nothing.
        switch (cacheStrategy) {
            // fast
            case 0:
                // Auto-adjust with both bounds at the fast value keeps the cache at 1.
                mPlayConfig.setAutoAdjustCacheTime(true);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_FAST);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
                mLivePlayer.setConfig(mPlayConfig);
                break;

            // smooth
            case 1:
                // Auto-adjust is off here. Both bounds are still set to the smooth value, so a
                // later switch to auto-adjust starts from 5.
                mPlayConfig.setAutoAdjustCacheTime(false);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                mLivePlayer.setConfig(mPlayConfig);
                break;

            // auto
            case 2:
                // Lets the cache move between the fast bound (1) and the smooth bound (5).
                mPlayConfig.setAutoAdjustCacheTime(true);
                mPlayConfig.setMaxAutoAdjustCacheTime(CACHE_TIME_SMOOTH);
                mPlayConfig.setMinAutoAdjustCacheTime(CACHE_TIME_FAST);
                mLivePlayer.setConfig(mPlayConfig);
                break;

            default:

                break;
        }
    }
    @JSMethod
    public void setConfig(JSONObject options){
        // Every key that is missing falls back to a default, so each call rewrites the whole
        // config, including what setCacheStrategy set. For example, {"cacheTime":2} gives cache 2,
        // auto-adjust off, bounds 5 and 1, block threshold 800, and 3 retries at interval 3.
        boolean  enableAEC              = options.containsKey("enableAEC")              ?options.getBoolean("enableAEC"):false; 
        float   cacheTime             = options.containsKey("cacheTime")              ?options.getFloat("cacheTime"):0;
        boolean  bAutoAdjustCacheTime   = options.containsKey("bAutoAdjustCacheTime")   ?options.getBoolean("bAutoAdjustCacheTime"):false ;
        float   maxAutoAdjustCacheTime= options.containsKey("maxAutoAdjustCacheTime")?options.getFloat("maxAutoAdjustCacheTime"):CACHE_TIME_SMOOTH ;
        float   minAutoAdjustCacheTime= options.containsKey("minAutoAdjustCacheTime")?options.getFloat("minAutoAdjustCacheTime"):CACHE_TIME_FAST;
        int     videoBlockThreshold   = options.containsKey("videoBlockThreshold")  ?options.getInteger("videoBlockThreshold"):800;
        int     connectRetryCount     = options.containsKey("connectRetryCount")    ?options.getInteger("connectRetryCount"):3;
        int     connectRetryInterval  = options.containsKey("connectRetryInterval") ?options.getInteger("connectRetryInterval"):3;
        boolean  enableMessage          =options.containsKey("enableMessage")           ?options.getBoolean("enableMessage"):false;
        boolean  enableMetaData         =options.containsKey("enableMetaData")          ?options.getBoolean("enableMetaData"):false;
        mPlayConfig.enableAEC(enableAEC);
        mPlayConfig.setCacheTime(cacheTime);
        mPlayConfig.setAutoAdjustCacheTime(bAutoAdjustCacheTime);//设置自动调整
        mPlayConfig.setMaxAutoAdjustCacheTime(maxAutoAdjustCacheTime);
        mPlayConfig.setMinAutoAdjustCacheTime(minAutoAdjustCacheTime);
        mPlayConfig.setVideoBlockThreshold(videoBlockThreshold);
        mPlayConfig.setConnectRetryCount(connectRetryCount);
        mPlayConfig.setConnectRetryInterval(connectRetryInterval);
        mPlayConfig.setEnableMessage(enableMessage);
        mPlayConfig.setEnableMetaData(enableMetaData);
        mLivePlayer.setConfig(mPlayConfig);
    }
    @JSMethod
    public void stopPlay() {
        // The listener is removed before the stop, so events sent while stopping are not passed to
        // the page.
        if(mLivePlayer!=null){
            mLivePlayer.stopRecord();//停止录屏
            mLivePlayer.setPlayListener(null);
            mLivePlayer.stopPlay(true);
        }
    }

    @Override
    public void destroy() {
        // The player must not go on streaming once the component is gone.
        stopPlay();
        super.destroy();
    }

    @JSMethod
    public void pause() {
        if(mLivePlayer!=null)
            mLivePlayer.pause();//暂停
    }

    @JSMethod
    public void resume() {
        if(mLivePlayer!=null)
            mLivePlayer.resume();//恢复
    }

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        // Each bundle entry is copied, and an entry that fails to convert is skipped. EvtID is put
        // in last, so it replaces any bundle key with the same name. For example, event 5 with
        // bundle {"EVT_MSG":"x"} fires {"detail":{"EVT_MSG":"x","EvtID":5}}.
        JSONObject json = new JSONObject();
        try {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, bundle.get(key));
                } catch (JSONException e) {

                }
            }
            json.put("EvtID", event);
            JSONObject detail = new JSONObject();
            detail.put("detail", json);
            fireEvent("statechange", detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
    }
}
