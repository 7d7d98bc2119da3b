/*
 * Unit tests for the TRTC module: each test calls TXTRTCCloud methods as the page would, then
 * checks what the TRTCCloud returned by sdk() recorded and what payloads the callback received.
 * Payloads are read back from the calls list through lastCall() and types(), so the order of
 * events is checked by list position. Listener and music observer events are fired by calling,
 * directly, the objects the module registered on the SDK, so enterRoom or startPlayMusic must run
 * first. downloadUrls is exercised against a local HTTP server, with the main looper idled so its
 * results arrive.
 */
package com.tencent.liteav.trtc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.Inflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TXTRTCCloudTest extends PageTest {
    private TXTRTCCloud module;

    /**
     * A fresh module for each test, bound to the test page through the public mWXSDKInstance
     * field, so anything it reaches through the instance goes to this page.
     */
    @Before
    public void loadModule() {
        module = new TXTRTCCloud();
        module.mWXSDKInstance = page;
    }

    /**
     * Collects the type field of each recorded payload in arrival order, so one assertion can
     * compare a whole event sequence.
     */
    private List<String> types() {
        List<String> types = new ArrayList<>();
        for (JSONObject call : calls) {
            types.add(call.getString("type"));
        }
        return types;
    }

    @Test
    public void enterRoomWithoutUserSigSignsWithAppKey() throws Exception {
        // No userSig is given, so the module must sign one itself from appKey. Role, scene,
        // streamId and userDefineRecordId are left out to check their defaults.
        module.enterRoom(JSON.parseObject("{appId:1400000001,appKey:'secret',userId:'alice',roomId:1001}"), callback);

        TRTCCloudDef.TRTCParams params = sdk().params;
        assertEquals(1400000001, params.appId);
        assertEquals("alice", params.userId);
        assertEquals(1001, params.roomId);
        // Defaults when the JSON omits them: role 20, scene 0, and null stream and record ids.
        assertEquals(20, params.role);
        assertEquals(0, sdk().scene);
        assertNull(params.streamId);
        assertNull(params.userDefineRecordId);
        // enterRoom has already reported onEnterRoom with code 0 by the time it returns here.
        assertEquals("onEnterRoom", lastCall().getString("type"));
        assertEquals(0, lastCall().getIntValue("code"));

        // The signature is unpacked in reverse: map the three substituted characters back to
        // standard Base64 (* to +, - to /, _ to =), decode, then inflate the zlib data into a JSON
        // object of TLS fields.
        Inflater inflater = new Inflater();
        inflater.setInput(Base64.getDecoder().decode(params.userSig.replace('*', '+').replace('-', '/').replace('_', '=')));
        // 1024 bytes is room enough for this small JSON. inflate returns how many bytes it wrote,
        // and that count bounds the string.
        byte[] json = new byte[1024];
        JSONObject tls = JSON.parseObject(new String(json, 0, inflater.inflate(json), UTF_8));
        assertEquals("alice", tls.getString("TLS.identifier"));
        assertEquals(1400000001, tls.getIntValue("TLS.sdkappid"));
        assertEquals(604800, tls.getIntValue("TLS.expire"));
        // TLS.sig must equal the Base64 of an HMAC-SHA256 keyed with the appKey over four
        // name:value lines in this fixed order. TLS.time is taken from the decoded JSON because
        // the module chooses it.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret".getBytes(UTF_8), "HmacSHA256"));
        String content = "TLS.identifier:alice\nTLS.sdkappid:1400000001\nTLS.time:" + tls.getLong("TLS.time") + "\nTLS.expire:604800\n";
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(UTF_8))), tls.getString("TLS.sig"));
    }

    @Test
    public void enterRoomKeepsGivenUserSigAndOptionsAndSignsNothingWithoutKey() {
        // Every optional field is given and a userSig is present, so the module must pass these
        // values through as they are and not sign with appKey.
        module.enterRoom(JSON.parseObject("{appId:1,appKey:'secret',userId:'alice',userSig:'given',roomId:7,privateMapKey:'pmk',"
                + "role:21,streamId:'s1',userDefineRecordId:'r1',scene:1}"), callback);
        TRTCCloudDef.TRTCParams params = sdk().params;
        assertEquals("given", params.userSig);
        assertEquals("pmk", params.privateMapKey);
        assertEquals(21, params.role);
        assertEquals("s1", params.streamId);
        assertEquals("r1", params.userDefineRecordId);
        assertEquals(1, sdk().scene);

        // With neither userSig nor appKey there is nothing to sign with, and userSig comes out
        // empty.
        module.enterRoom(JSON.parseObject("{appId:1,userId:'alice',roomId:7}"), callback);
        assertEquals("", sdk().params.userSig);
    }

    @Test
    public void listenerEventsReachCallbackAsJson() {
        // enterRoom sets the listener and the callback that every later listener event reports to,
        // so sdk().listener is only read after it.
        module.enterRoom(JSON.parseObject("{appId:1,userSig:'s',userId:'alice',roomId:7}"), callback);
        TRTCCloudListener l = sdk().listener;
        // Each listener method is called once, directly, in the order expected below. The callback
        // should receive one payload per call, typed with the method's name.
        l.onWarning(1101, "w", null);
        l.onFirstVideoFrame("bob", 0, 640, 360);
        l.onUserEnter("bob");
        l.onUserExit("bob", 1);
        l.onSwitchRole(0, "ok");
        l.onConnectOtherRoom("bob", 0, "ok");
        l.onDisConnectOtherRoom(0, "ok");
        l.onRemoteUserEnterRoom("bob");
        l.onRemoteUserLeaveRoom("bob", 2);
        l.onUserVideoAvailable("bob", true);
        l.onUserSubStreamAvailable("bob", true);
        l.onUserAudioAvailable("bob", false);
        l.onFirstAudioFrame("bob");
        l.onSendFirstLocalVideoFrame(0);
        l.onSendFirstLocalAudioFrame();
        l.onConnectionLost();
        l.onTryToReconnect();
        l.onConnectionRecovery();
        l.onCameraDidReady();
        l.onMicDidReady();
        l.onAudioRouteChanged(0, 1);
        l.onSetMixTranscodingConfig(-1, "bad");
        l.onMissCustomCmdMsg("bob", 3, 0, 2);
        l.onScreenCaptureStarted();
        l.onScreenCapturePaused();
        l.onScreenCaptureResumed();
        l.onScreenCaptureStopped(1);
        assertEquals(Arrays.asList("onEnterRoom", "onWarning", "onFirstVideoFrame", "onUserEnter", "onUserExit", "onSwitchRole",
                "onConnectOtherRoom", "onDisConnectOtherRoom", "onRemoteUserEnterRoom", "onRemoteUserLeaveRoom",
                "onUserVideoAvailable", "onUserSubStreamAvailable", "onUserAudioAvailable", "onFirstAudioFrame",
                "onSendFirstLocalVideoFrame", "onSendFirstLocalAudioFrame", "onConnectionLost", "onTryToReconnect",
                "onConnectionRecovery", "onCameraDidReady", "onMicDidReady", "onAudioRouteChanged",
                "onSetMixTranscodingConfig", "onMissCustomCmdMsg", "onScreenCaptureStarted", "onScreenCapturePaused",
                "onScreenCaptureResumed", "onScreenCaptureStopped"), types());
        // Positions count from onEnterRoom at 0. Index 9 is onRemoteUserLeaveRoom, whose reason 2
        // is sent as code. Index 12 is onUserAudioAvailable. Index 21 is onAudioRouteChanged(0,
        // 1), whose second argument comes back as fromRoute. Index 22 carries the transcoding
        // error message.
        assertEquals(2, calls.get(9).getIntValue("code"));
        assertFalse(calls.get(12).getBooleanValue("available"));
        assertEquals(1, calls.get(21).getIntValue("fromRoute"));
        assertEquals("bad", calls.get(22).getString("errMsg"));
        // The last payload is onScreenCaptureStopped, whose argument 1 arrives as reason.
        assertEquals(1, lastCall().getIntValue("reason"));

        // The local quality entry has no user id and is flattened into the top level of the
        // payload. Each remote entry becomes an object in remoteQuality.
        TRTCCloudDef.TRTCQuality local = new TRTCCloudDef.TRTCQuality();
        local.quality = 1;
        TRTCCloudDef.TRTCQuality remote = new TRTCCloudDef.TRTCQuality();
        remote.userId = "bob";
        remote.quality = 4;
        l.onNetworkQuality(local, new ArrayList<>(Arrays.asList(remote)));
        assertEquals("onNetworkQuality", lastCall().getString("type"));
        // The local entry's null userId must not produce a userId key.
        assertFalse(lastCall().containsKey("userId"));
        assertEquals(1, lastCall().getIntValue("quality"));
        assertEquals(JSON.parseArray("[{quality:4,userId:'bob'}]"), lastCall().get("remoteQuality"));
    }

    @Test
    public void exitRoomResetsFlagsAndDestroyMakesNewCloud() {
        module.enterRoom(JSON.parseObject("{userSig:'s',userId:'alice',roomId:7}"), callback);
        // The static TCCloud flags are set by hand so that exitRoom can be seen to clear all five.
        TCCloud.mIsRequest = TCCloud.mNeedAudio = TCCloud.mNeedVideo = true;
        TCCloud.mIsRequestAudioFinish = TCCloud.mIsRequestVideoFinish = true;
        module.exitRoom();
        assertFalse(sdk().inRoom);
        assertFalse(TCCloud.mIsRequest || TCCloud.mNeedAudio || TCCloud.mNeedVideo
                || TCCloud.mIsRequestAudioFinish || TCCloud.mIsRequestVideoFinish);
        assertEquals("onExitRoom", lastCall().getString("type"));

        // After destroySharedInstance, the next sdk() call must yield a different cloud object.
        TRTCCloud before = sdk();
        module.destroySharedInstance();
        assertNotSame(before, sdk());
    }

    @Test
    public void callControlsReachTheSdk() {
        // Each control is forwarded to the SDK. The assertions below read back what the SDK
        // recorded for each one.
        module.startLocalAudio();
        module.muteLocalAudio(true);
        module.muteLocalVideo(true);
        module.muteRemoteAudio("bob", true);
        module.muteAllRemoteAudio(true);
        module.muteRemoteVideoStream("bob", true);
        module.muteAllRemoteVideoStreams(true);
        module.switchCamera();
        module.setAudioRoute(1);
        module.switchRole(21);
        module.setDefaultStreamRecvMode(false, true);
        module.setBeautyStyle(5, 6, 7);
        TRTCCloud sdk = sdk();
        assertTrue(sdk.localAudio && sdk.localAudioMuted && sdk.localVideoMuted && sdk.allRemoteAudioMuted && sdk.allRemoteVideoMuted);
        assertTrue(sdk.remoteAudioMuted.get("bob") && sdk.remoteVideoMuted.get("bob"));
        assertEquals(1, sdk.cameraSwitches);
        assertEquals(1, sdk.audioRoute);
        assertEquals(21, sdk.role);
        assertFalse(sdk.recvAudio);
        assertTrue(sdk.recvVideo);
        // setBeautyStyle(5, 6, 7) is recorded with a leading 0 ahead of the three given values.
        assertArrayEquals(new int[]{0, 5, 6, 7}, sdk.beautyStyle);

        // Remote views are opened on the SDK directly, with null views, so the module's stop calls
        // have entries to remove.
        sdk.startRemoteView("bob", null);
        sdk.startRemoteSubStreamView("bob", null);
        module.stopRemoteView("bob");
        module.stopRemoteSubStreamView("bob");
        assertTrue(sdk.remoteViews.isEmpty() && sdk.remoteSubStreamViews.isEmpty());
        // One view is reopened to check that stopAllRemoteView empties the map too.
        sdk.startRemoteView("carol", null);
        module.stopAllRemoteView();
        module.stopLocalAudio();
        assertTrue(sdk.remoteViews.isEmpty());
        assertFalse(sdk.localAudio);
    }

    @Test
    public void volumesAreSetAndReadBack() {
        // Capture and playout volumes are read back through the module's own getters. The other
        // values are read from what the SDK recorded.
        module.setAudioCaptureVolume(80);
        module.setAudioPlayoutVolume(60);
        module.setRemoteAudioVolume("bob", 40);
        module.setAuidoQuality(3);
        module.enableAudioVolumeEvaluation(300);
        assertEquals(80, module.getAudioCaptureVolume());
        assertEquals(60, module.getAudioPlayoutVolume());
        assertEquals(40, (int) sdk().remoteVolumes.get("bob"));
        assertEquals(3, sdk().audioQuality);
        assertEquals(300, sdk().volumeEvaluationInterval);

        // The voice volume listener only exists once enterRoom has run.
        module.enterRoom(JSON.parseObject("{userSig:'s',userId:'alice',roomId:7}"), callback);
        TRTCCloudDef.TRTCVolumeInfo local = new TRTCCloudDef.TRTCVolumeInfo();
        local.volume = 10;
        TRTCCloudDef.TRTCVolumeInfo bob = new TRTCCloudDef.TRTCVolumeInfo();
        bob.userId = "bob";
        bob.volume = 50;
        // The first entry has no userId and must come through as an object holding only volume.
        // totalVolume 60 is passed on as is.
        sdk().listener.onUserVoiceVolume(new ArrayList<>(Arrays.asList(local, bob)), 60);
        assertEquals("onUserVoiceVolume", lastCall().getString("type"));
        assertEquals(60, lastCall().getIntValue("totalVolume"));
        assertEquals(JSON.parseArray("[{volume:10},{userId:'bob',volume:50}]"), lastCall().get("userVolumes"));
    }

    @Test
    public void audioRecordingDefaultsUnderExternalStorage() {
        // External storage is marked mounted so the module can pick a default path under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        module.startAudioRecording(new JSONObject(), callback);
        String path = lastCall().getString("path");
        File dir = new File(Environment.getExternalStorageDirectory(), "TRTCAudioDir");
        assertTrue(dir.isDirectory());
        // The default path is the storage root, then TRTCAudioDir, then digits and .wav. The
        // module creates the directory.
        assertTrue(path, path.matches(dir + "/\\d+\\.wav"));
        assertEquals(0, lastCall().getIntValue("code"));
        assertEquals(path, sdk().recording.filePath);

        // An explicit path is handed to the SDK and echoed back unchanged. stopAudioRecording then
        // clears the recording.
        module.startAudioRecording(JSON.parseObject("{path:'/sdcard/a.wav'}"), callback);
        assertEquals("/sdcard/a.wav", sdk().recording.filePath);
        assertEquals("/sdcard/a.wav", lastCall().getString("path"));
        module.stopAudioRecording();
        assertNull(sdk().recording);

        // With storage removed there is no default location, and the callback gets an empty path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        module.startAudioRecording(new JSONObject(), callback);
        assertEquals("", lastCall().getString("path"));
    }

    @Test
    public void screenCaptureTakesParamsOrDefaults() {
        // Null params fall back to the encoder values 112, 1, 10 and 1500, with resolution
        // adjustment off.
        module.startScreenCapture(null, callback);
        TRTCCloudDef.TRTCVideoEncParam enc = sdk().screenEncParam;
        assertEquals(Arrays.asList(112, 1, 10, 1500), Arrays.asList(enc.videoResolution, enc.videoResolutionMode, enc.videoFps, enc.videoBitrate));
        assertFalse(enc.enableAdjustRes);
        assertEquals("started", sdk().screenCapture);

        // Every encoder field is set here. resMode in the JSON maps to videoResolutionMode.
        module.startScreenCapture(JSON.parseObject("{enableAdjustRes:true,videoResolution:108,resMode:0,videoFps:15,videoBitrate:800}"), callback);
        enc = sdk().screenEncParam;
        assertEquals(Arrays.asList(108, 0, 15, 800), Arrays.asList(enc.videoResolution, enc.videoResolutionMode, enc.videoFps, enc.videoBitrate));
        assertTrue(enc.enableAdjustRes);
        module.pauseScreenCapture(null, callback);
        assertEquals("paused", sdk().screenCapture);
        module.resumeScreenCapture(null, callback);
        assertEquals("started", sdk().screenCapture);
        module.stopScreenCapture(null, callback);
        assertEquals("stopped", sdk().screenCapture);
        // Five callbacks arrive, one each for the two starts, pause, resume and stop, and each
        // payload is exactly ret 0.
        assertEquals(5, calls.size());
        for (JSONObject call : calls) {
            assertEquals("{\"ret\":0}", call.toJSONString());
        }
    }

    @Test
    public void otherRoomAndCdnPublishing() {
        // The room JSON reaches the SDK as the same string, not parsed.
        module.connectOtherRoom("{\"roomId\":8,\"userId\":\"bob\"}");
        assertEquals("{\"roomId\":8,\"userId\":\"bob\"}", sdk().otherRoom);
        module.disconnectOtherRoom();
        assertNull(sdk().otherRoom);

        // startPublishing forwards the stream id and type. stopPublishing clears the id.
        module.startPublishing("stream1", 2);
        assertEquals("stream1", sdk().publishStreamId);
        assertEquals(2, sdk().publishStreamType);
        module.stopPublishing();
        assertNull(sdk().publishStreamId);
    }

    @Test
    public void messagesAreSentAsBytesAndReceivedAsEvents() {
        // Text messages are sent as their UTF-8 bytes, with the reliable and ordered flags as
        // given.
        module.sendCustomCmdMsg(5, "hello", true, false);
        assertEquals(5, sdk().cmdId);
        assertArrayEquals("hello".getBytes(UTF_8), sdk().cmdMessage);
        assertTrue(sdk().cmdReliable);
        assertFalse(sdk().cmdOrdered);
        module.sendSEIMsg("sei", 3);
        assertArrayEquals("sei".getBytes(UTF_8), sdk().seiMessage);
        assertEquals(3, sdk().seiRepeatCount);

        module.enterRoom(JSON.parseObject("{userSig:'s',userId:'alice',roomId:7}"), callback);
        // Incoming bytes are decoded back to text. seq is the third argument, 9.
        sdk().listener.onRecvCustomCmdMsg("bob", 5, 9, "hi".getBytes(UTF_8));
        assertEquals("onRecvCustomCmdMsg", lastCall().getString("type"));
        assertEquals("hi", lastCall().getString("message"));
        assertEquals(9, lastCall().getIntValue("seq"));
        sdk().listener.onRecvSEIMsg("bob", "frame".getBytes(UTF_8));
        assertEquals("onRecvSEIMsg", lastCall().getString("type"));
        assertEquals("frame", lastCall().getString("message"));
        assertEquals("bob", lastCall().getString("userId"));
    }

    @Test
    public void bgmPlaysAndReportsToEnterRoomCallback() {
        module.enterRoom(JSON.parseObject("{userSig:'s',userId:'alice',roomId:7}"), callback);
        // playBGM takes no callback, so BGM events go to the one given to enterRoom. That is why
        // onEnterRoom heads the type list.
        module.playBGM("/sdcard/bgm.mp3");
        assertEquals("/sdcard/bgm.mp3", sdk().bgmPath);
        sdk().bgmNotify.onBGMStart(0);
        // The arguments are progress, then duration: 1000 becomes progressMS and 5000 becomes
        // durationMS.
        sdk().bgmNotify.onBGMProgress(1000, 5000);
        assertEquals(5000, lastCall().getLongValue("durationMS"));
        assertEquals(1000, lastCall().getLongValue("progressMS"));
        sdk().bgmNotify.onBGMComplete(0);
        assertEquals(Arrays.asList("onEnterRoom", "onBGMStart", "onBGMProgress", "onBGMComplete"), types());

        // Pause, resume and stop each set the SDK's BGM state string.
        module.pauseBGM();
        assertEquals("paused", sdk().bgmState);
        module.resumeBGM();
        assertEquals("playing", sdk().bgmState);
        module.stopBGM();
        assertEquals("stopped", sdk().bgmState);
    }

    @Test
    public void audioEffectsFromJson() {
        // All effect fields are given here. The second call gives only effectId, to check the
        // defaults: empty path, publish true, volume 100 and loop count 0.
        module.playAudioEffect(JSON.parseObject("{effectId:1,path:'/sdcard/e.mp3',loopCount:2,publish:false,volume:80}"));
        TRTCCloudDef.TRTCAudioEffectParam effect = sdk().effects.get(1);
        assertEquals("/sdcard/e.mp3", effect.path);
        assertEquals(2, effect.loopCount);
        assertFalse(effect.publish);
        assertEquals(80, effect.volume);
        module.playAudioEffect(JSON.parseObject("{effectId:2}"));
        effect = sdk().effects.get(2);
        assertEquals("", effect.path);
        assertTrue(effect.publish);
        assertEquals(Arrays.asList(100, 0), Arrays.asList(effect.volume, effect.loopCount));

        // Volume and pause state are tracked per effect id.
        module.setAudioEffectVolume(1, 50);
        assertEquals(50, (int) sdk().effectVolumes.get(1));
        module.pauseAudioEffect(1);
        assertTrue(sdk().effectsPaused.get(1));
        module.resumeAudioEffect(1);
        assertFalse(sdk().effectsPaused.get(1));
        // Stopping effect 1 removes it and leaves only effect 2. stopAllAudioEffects then clears
        // the rest.
        module.stopAudioEffect(1);
        assertEquals(Arrays.asList(2), new ArrayList<>(sdk().effects.keySet()));
        module.stopAllAudioEffects();
        assertTrue(sdk().effects.isEmpty());
        module.setAllAudioEffectsVolume(30);
        assertEquals(30, sdk().allEffectsVolume);
    }

    @Test
    public void musicFromJsonReportsToItsCallback() {
        // Music is keyed by ID. The module sets an observer for that id, and the observer reports
        // to this callback.
        module.startPlayMusic(JSON.parseObject("{ID:3,path:'/sdcard/m.mp3',loopCount:1,publish:false}"), callback);
        TXAudioEffectManager music = sdk().getAudioEffectManager();
        TXAudioEffectManager.AudioMusicParam param = music.musics.get(3);
        assertEquals("/sdcard/m.mp3", param.path);
        assertEquals(1, param.loopCount);
        assertFalse(param.publish);
        // The observer is called directly, as the player would. onPlayProgress(3, 100, 2000)
        // should give progressMS 100 and durationMS 2000.
        music.observers.get(3).onStart(3, 0);
        music.observers.get(3).onPlayProgress(3, 100, 2000);
        assertEquals(2000, lastCall().getLongValue("durationMS"));
        assertEquals(100, lastCall().getLongValue("progressMS"));
        music.observers.get(3).onComplete(3, 0);
        // onPlayProgress is reported as onProgress. No onEnterRoom appears because enterRoom was
        // never called.
        assertEquals(Arrays.asList("onStart", "onProgress", "onComplete"), types());

        // Each control takes a JSON object and finds the music by its ID.
        module.pausePlayMusic(JSON.parseObject("{ID:3}"));
        assertEquals("paused", music.musicStates.get(3));
        module.resumePlayMusic(JSON.parseObject("{ID:3}"));
        assertEquals("playing", music.musicStates.get(3));
        module.stopPlayMusic(JSON.parseObject("{ID:3}"));
        assertEquals("stopped", music.musicStates.get(3));
        module.setMusicPublishVolume(JSON.parseObject("{ID:3,volume:70}"));
        module.setMusicPlayoutVolume(JSON.parseObject("{ID:3,volume:40}"));
        // setAllMusicVolume reads only volume, with no ID.
        module.setAllMusicVolume(JSON.parseObject("{volume:20}"));
        assertEquals(70, (int) music.publishVolumes.get(3));
        assertEquals(40, (int) music.playoutVolumes.get(3));
        assertEquals(20, music.allMusicVolume);
    }

    @Test
    public void renderingSettings() {
        // Each setter forwards its int unchanged. The list below compares all six values in call
        // order.
        module.setLocalViewFillMode(1);
        module.setLocalViewRotation(2);
        module.setRemoteViewRotation("bob", 3);
        module.setLocalViewMirror(1);
        module.setGSensorMode(2);
        module.setSystemVolumeType(1);
        TRTCCloud sdk = sdk();
        assertEquals(Arrays.asList(1, 2, 3, 1, 2, 1), Arrays.asList(sdk.localFillMode, sdk.localRotation,
                sdk.remoteRotations.get("bob"), sdk.localMirror, sdk.gSensorMode, sdk.systemVolumeType));

        // The three JSON fields map by name onto the SDK's render params.
        module.setLocalRenderParams(JSON.parseObject("{rotation:1,fillMode:1,mirrorType:2}"));
        assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(sdk.renderParams.rotation, sdk.renderParams.fillMode, sdk.renderParams.mirrorType));
        // An empty JSON resets rotation, fill mode and mirror type to 0.
        module.setLocalRenderParams(new JSONObject());
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(sdk.renderParams.rotation, sdk.renderParams.fillMode, sdk.renderParams.mirrorType));
    }

    @Test
    public void downloadUrlsSavesEachUnderDownload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A local server on a free port (0) answers every path with the body "file " plus the
        // path. /gone gets status 404, and paths starting with /chunked get no Content-Length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("file " + path).getBytes(UTF_8);
            // A length of 0 sends the body chunked, with no Content-Length.
            exchange.sendResponseHeaders(path.equals("/gone") ? 404 : 200, path.startsWith("/chunked") ? 0 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Four comma-separated URLs are requested, and one callback is expected per URL.
            module.downloadUrls(base + "/a.png," + base + "/b.json," + base + "/chunked.txt," + base + "/gone", callback);
            // Polls for up to about five seconds (500 rounds of 10 ms), idling the main looper
            // each round so posted results run. It stops as soon as four payloads have arrived.
            for (int i = 0; i < 500 && calls.size() < 4; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The server is stopped even if waiting throws.
            server.stop(0);
        }
        assertEquals(4, calls.size());
        JSONObject failed = null;
        for (JSONObject call : calls) {
            // The single failed payload is set aside and checked after the loop.
            if (call.containsKey("errMsg")) {
                failed = call;
                continue;
            }
            // name keeps its leading slash, so /a.png maps to Download/a.png under the canonical
            // external storage root. The file's content must match what the server sent.
            String name = call.getString("url").substring(call.getString("url").lastIndexOf('/'));
            File file = new File(call.getString("filePath"));
            assertEquals(new File(Environment.getExternalStorageDirectory().getCanonicalFile(), "Download" + name), file);
            assertEquals("file " + name, new String(Files.readAllBytes(file.toPath()), UTF_8));
        }
        // Only the 404 URL fails, and its payload has no filePath.
        assertEquals(base + "/gone", failed.getString("url"));
        assertNull(failed.get("filePath"));
    }

    @Test
    public void checkPermissionAsksForCameraOrMicrophone() {
        // checkPermission(1) asks for the camera and checkPermission(2) for the microphone, each
        // using its argument as the request code.
        ShadowActivity shadow = shadowOf(activity);
        module.checkPermission(1);
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        module.checkPermission(2);
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadow.getLastRequestedPermission().requestedPermissions);

        // After the code 2 request, neither code 3 nor code 1 with camera already granted may
        // issue another request.
        ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
        module.checkPermission(3);
        grant(Manifest.permission.CAMERA);
        module.checkPermission(1);
        assertEquals(before, shadow.getLastRequestedPermission());
    }
}
