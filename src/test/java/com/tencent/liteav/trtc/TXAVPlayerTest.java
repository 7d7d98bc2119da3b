/*
 * Tests TXAVPlayer against the TXLivePlayer its createView makes, reading back the recorded url,
 * type, state, view and config. The url prop picks the play type from the URL and starts playing.
 * Player events come back through the listener the component registers and reach the page as
 * statechange events carrying EvtID and the bundle's values.
 */
package com.tencent.liteav.trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class TXAVPlayerTest extends PageTest {
    private static final String RTMP = "rtmp://live.test/app/stream";
    private TXAVPlayer player;
    private TXLivePlayer livePlayer;

    @Before
    public void createPlayer() {
        player = new TXAVPlayer(page, new WXVContainer(), new BasicComponentData());
        player.createView();
        // The player made by createView; every later check reads from it.
        livePlayer = TXLivePlayer.last;
    }

    private void assertPlayEventReachesPage(int event) {
        Bundle bundle = new Bundle();
        bundle.putString("EVT_MSG", "msg " + event);
        // Fires through the listener the component set, then checks that the event id and message
        // end up in the statechange detail.
        livePlayer.listener.onPlayEvent(event, bundle);
        assertEquals(event, lastState().getIntValue("EvtID"));
        assertEquals("msg " + event, lastState().getString("EVT_MSG"));
    }

    @Test
    public void urlPropPlaysAndPlayerEventsReachPage() {
        player.setUrl(RTMP);
        assertEquals(RTMP, livePlayer.url);
        assertEquals(TXLivePlayer.PLAY_TYPE_LIVE_RTMP, livePlayer.type);
        assertEquals("playing", livePlayer.state);
        assertSame(player.getHostView(), livePlayer.view);
        // Render mode and rotation are both 0 until their props are set.
        assertEquals(0, livePlayer.renderMode + livePlayer.renderRotation);
        player.setPlayModel(1);
        player.setPlayRotation(2);
        assertEquals(Arrays.asList(1, 2), Arrays.asList(livePlayer.renderMode, livePlayer.renderRotation));
        assertPlayEventReachesPage(2004);

        // startPlayWithUrl takes the type as given instead of reading it from the URL.
        player.startPlayWithUrl("http://live.test/v.flv", TXLivePlayer.PLAY_TYPE_LIVE_FLV);
        assertEquals("http://live.test/v.flv", livePlayer.url);
        assertEquals(TXLivePlayer.PLAY_TYPE_LIVE_FLV, livePlayer.type);
    }

    @Test
    public void playTypeFollowsUrlAndUnknownUrlsAreRefused() {
        // Before any play type has been chosen, each of these leaves the player without a URL: an
        // empty string, an unknown scheme, an http address with no known suffix, and a local path.
        for (String refused : Arrays.asList("", "ftp://live.test/v.flv", "http://live.test/page", "/sdcard/v.mp4")) {
            player.setUrl(refused);
            assertNull(livePlayer.url);
        }
        // A query string after .flv still counts.
        player.setUrl("https://live.test/v.flv?token=1");
        assertEquals(TXLivePlayer.PLAY_TYPE_LIVE_FLV, livePlayer.type);
        player.setUrl("http://live.test/v.m3u8");
        assertEquals(TXLivePlayer.PLAY_TYPE_VOD_HLS, livePlayer.type);
        // After the m3u8 above, the same local path is accepted and plays with the type left from
        // it.
        player.setUrl("/sdcard/v.mp4");
        assertEquals("/sdcard/v.mp4", livePlayer.url);
        assertEquals(TXLivePlayer.PLAY_TYPE_VOD_HLS, livePlayer.type);
    }

    @Test
    public void pauseResumeStopAndPlayAgain() {
        player.setUrl(RTMP);
        player.pause();
        assertEquals("paused", livePlayer.state);
        player.resume();
        assertEquals("playing", livePlayer.state);
        player.stopPlay();
        assertEquals("stopped", livePlayer.state);
        // stopPlay also clears the listener.
        assertNull(livePlayer.listener);

        // Playback starts again from a new URL after stopPlay.
        player.setUrl("http://live.test/v.m3u8");
        assertEquals("playing", livePlayer.state);
        assertPlayEventReachesPage(2003);
        player.stopPlay();
        player.startPlayWithUrl(RTMP, TXLivePlayer.PLAY_TYPE_LIVE_RTMP);
        assertEquals(RTMP, livePlayer.url);
        assertPlayEventReachesPage(2001);
        // destroy stops playback as well.
        player.destroy();
        assertEquals("stopped", livePlayer.state);
    }

    private List<Object> cache() {
        TXLivePlayConfig config = livePlayer.config;
        return Arrays.asList(config.autoAdjustCacheTime, config.maxAutoAdjustCacheTime, config.minAutoAdjustCacheTime);
    }

    @Test
    public void cacheStrategySetsCacheTimes() {
        // Each triple is autoAdjust, max and min: 0 adjusts between 1 and 1, 1 fixes 5, and both 2
        // and 3 adjust between 1 and 5.
        player.setCacheStrategy(0);
        assertEquals(Arrays.asList(true, 1f, 1f), cache());
        player.setCacheStrategy(1);
        assertEquals(Arrays.asList(false, 5f, 5f), cache());
        player.setCacheStrategy(2);
        assertEquals(Arrays.asList(true, 5f, 1f), cache());
        player.setCacheStrategy(3);
        assertEquals(Arrays.asList(true, 5f, 1f), cache());
    }

    private List<Object> config() {
        TXLivePlayConfig c = livePlayer.config;
        return Arrays.asList(c.enableAEC, c.cacheTime, c.autoAdjustCacheTime, c.maxAutoAdjustCacheTime, c.minAutoAdjustCacheTime,
                c.videoBlockThreshold, c.connectRetryCount, c.connectRetryInterval, c.enableMessage, c.enableMetaData);
    }

    @Test
    public void setConfigTakesGivenKeysOrDefaults() {
        player.setConfig(JSON.parseObject("{enableAEC:true,cacheTime:2.5,bAutoAdjustCacheTime:true,maxAutoAdjustCacheTime:4,"
                + "minAutoAdjustCacheTime:2,videoBlockThreshold:500,connectRetryCount:5,connectRetryInterval:6,enableMessage:true,enableMetaData:true}"));
        assertEquals(Arrays.asList(true, 2.5f, true, 4f, 2f, 500, 5, 6, true, true), config());
        // Each call sets every field, so a key left out takes its default rather than keeping the
        // earlier value. The defaults are AEC off, cacheTime 0, no auto adjust, max 5, min 1,
        // block threshold 800, retry count 3 and interval 3, and messages and metadata off.
        player.setConfig(new JSONObject());
        assertEquals(Arrays.asList(false, 0f, false, 5f, 1f, 800, 3, 3, false, false), config());
    }
}
