/*
 * Connects a JavaScript side, which uses Weex callbacks and fastjson option maps, to one shared
 * TRTC engine. It covers joining rooms, publishing and playing audio and video, screen capture,
 * and music and effect playback. Most methods read optional keys from a JSONObject, fill in
 * defaults, build an SDK parameter object and forward it; the rest pass their arguments straight
 * through. sharedInstance must run first, because it stores the engine that every other method
 * uses. enterRoom stores the JS callback and installs the inner listener, which turns each engine
 * event into a JSON object with a "type" key and sends it to that callback; music playback instead
 * reports to the callback passed with each call.
 */
package com.tencent.liteav.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.trtc.debug.GenerateTestUserSig;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One wrapper object is kept in a static field and reused. Its float-window fields and callbacks
 * are per instance, while the engine reference, the stream-request flags and the local view are
 * static and are read through the class.
 */
public class TCCloud {
    /**
     * Null until sharedInstance runs, so calling any forwarding method before that throws
     * NullPointerException.
     */
    private static TRTCCloud mCloud;
    private static TCCloud instance;
    /**
     * These five public static flags are never set to true inside this class; exitRoom resets all
     * five to false.
     */
    public static boolean mIsRequest;//拉流请求中
    public static boolean mIsRequestAudioFinish;//音频流请求完毕
    public static boolean mIsRequestVideoFinish;//视频流请求完毕
    public static boolean mNeedAudio;//需求是否包含音频
    public static boolean mNeedVideo;//需求是否包含视频
    /**
     * Float-window geometry starts at -1 until a setter stores a value; this class only stores
     * these values and hands them back through getters, and never reads them for anything else.
     */
    private int _floatX = -1;
    private int _floatY = -1;
    private int _floatWidth = -1;
    private int _floatHeight = -1;
    /**
     * Like the geometry, the image string and the floating status are only held for callers
     * through their getter and setter pairs; status is false by default.
     */
    private String _floatImg;
    private boolean _isFloating = false;
    /**
     * Replaced by a fresh listener on every enterRoom call.
     */
    private TRTCCloudListener mTRTCListener;
    /**
     * exitRoom sets this to null, and nothing else in this class assigns it.
     */
    public static TXCloudVideoView localCloudView;
    /**
     * Holds the JS callback from the most recent enterRoom. The listener and the BGM notifier read
     * it when each event fires, so a later enterRoom redirects all later events; before the first
     * enterRoom it is null and those events are built and then dropped.
     */
    private JSCallback callback;
    /**
     * Stored and returned only; no method here invokes it, and it is separate from the room
     * callback.
     */
    private JSCallback mFloatCallback;

    /**
     * Creates the single wrapper lazily on the first call, but reassigns the engine reference on
     * every call from TRTCCloud.sharedInstance(context), so the stored engine always comes from
     * the latest context passed in.
     */
    public static TCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TCCloud();
        }
        mCloud = TRTCCloud.sharedInstance(context);
        return instance;
    }

    /**
     * Plain setter with no range check, so negative values, including the starting -1, are stored
     * as given.
     */
    public void setFloatX(int x) {
        _floatX = x;
    }

    public int getFloatX() {
        return _floatX;
    }

    public void setFloatY(int y) {
        _floatY = y;
    }

    public int getFloatY() {
        return _floatY;
    }

    public void setFloatWidth(int width) {
        _floatWidth = width;
    }

    public int getFloatWidth() {
        return _floatWidth;
    }

    public void setFloatHeight(int height) {
        _floatHeight = height;
    }

    public int getFloatHeight() {
        return _floatHeight;
    }

    public void setFloatImg(String img) {
        _floatImg = img;
    }

    public String getFloatImg() {
        return _floatImg;
    }

    public void setFloatStatus(boolean status) {
        _isFloating = status;
    }

    public boolean getFloatStatus() {
        return _isFloating;
    }

    /**
     * Setting this does not touch the callback stored by enterRoom, and setting that one does not
     * touch this.
     */
    public void setFloatViewCallback(JSCallback callback) {
        mFloatCallback = callback;
    }

    public JSCallback getFloatViewCallback() {
        return mFloatCallback;
    }

    /**
     * Both parameter objects are forwarded unchanged; capture start, pause, resume and stop come
     * back as onScreenCapture* events once enterRoom has installed the listener.
     */
    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam params, TRTCCloudDef.TRTCScreenShareParams screenShareParams) {
        mCloud.startScreenCapture(params, screenShareParams);
    }

    /**
     * Returns 0 whatever happens, because the engine call's result is not read; pause and resume
     * below behave the same way.
     */
    public int stopScreenCapture() {
        mCloud.stopScreenCapture();
        return 0;
    }

    public int pauseScreenCapture() {
        mCloud.pauseScreenCapture();
        return 0;
    }

    public int resumeScreenCapture() {
        mCloud.resumeScreenCapture();
        return 0;
    }

    /**
     * Clears every stream-request flag and the static local view before asking the engine to
     * leave, so anything checking them sees a cleared state once this returns. The callback and
     * listener are kept, which lets the onExitRoom event still reach JS.
     */
    public void exitRoom() {
        mIsRequest = false;
        mNeedAudio = false;
        mNeedVideo = false;
        mIsRequestVideoFinish = false;
        mIsRequestAudioFinish = false;
        localCloudView = null;
        mCloud.exitRoom();
    }

    /**
     * Builds a timestamped .wav path inside a directory under the external storage root, creating
     * that directory first if it is absent. For dirName "TRTCAudioDir" and a clock of 12345 ms,
     * the result is the root followed by "/TRTCAudioDir/12345.wav". If storage is not mounted, it
     * returns an empty string.
     */
    public String getCacheAudioPath(Context context, String dirName) {
        String state = Environment.getExternalStorageState();
        String cachePath = "";
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            cachePath = Environment.getExternalStorageDirectory().toString() + "/" + dirName;
            File file = new File(cachePath);
            // mkdir creates only the last path segment, which is enough here because the parent is
            // the storage root itself.
            if (!file.exists()) {
                file.mkdir();
            }
            // The millisecond timestamp gives distinct names to calls made in different
            // milliseconds; two calls within the same millisecond get the same name.
            cachePath = cachePath + "/" + System.currentTimeMillis() + ".wav";

        }
        return cachePath;
    }

    /**
     * option must be non-null. The default path is computed, and its directory created, before
     * "path" is checked, so the directory appears even when the caller supplies a path.
     */
    public void startAudioRecording(Context context, JSONObject option, final JSCallback jsCallback) {
        String path = getCacheAudioPath(context, "TRTCAudioDir");
        // A supplied path replaces the generated one, and it is the path the callback reports.
        if (option.containsKey("path")) {
            path = option.getString("path");
        }
        TRTCCloudDef.TRTCAudioRecordingParams param = new TRTCCloudDef.TRTCAudioRecordingParams();
        param.filePath = path;
        // When storage is unmounted and no path is given, the engine receives an empty path and
        // the callback reports it.
        int ret = mCloud.startAudioRecording(param);
        JSONObject ca = new JSONObject();
        // JS receives the engine's return code together with the path actually used, which is how
        // it learns a generated file name; with a null jsCallback nothing is reported.
        ca.put("path", path);
        ca.put("code", ret);
        if (jsCallback != null){
            // invokeAndKeepAlive keeps the JS callback usable for later calls instead of releasing
            // it after this one.
            jsCallback.invokeAndKeepAlive(ca);
        }
    }

    public void stopAudioRecording() {
        mCloud.stopAudioRecording();
    }

    public void startLocalPreview(boolean isFrontCamera, TXCloudVideoView vid) {
        mCloud.startLocalPreview(isFrontCamera, vid);
    }

    /**
     * Static and independent of any instance: it tears down the engine singleton, but the static
     * instance and mCloud fields keep their references until the next sharedInstance call
     * reassigns mCloud.
     */
    public static void destroySharedInstance() {
        TRTCCloud.destroySharedInstance();
    }

    public void setBeautyStyle(int style, int beautyLevel, int whiteningLevel, int ruddinessLevel) {
        mCloud.setBeautyStyle(style, beautyLevel, whiteningLevel, ruddinessLevel);
    }

    public void muteLocalVideo(boolean mute) {
        mCloud.muteLocalVideo(mute);
    }

    public void stopAllRemoteView() {
        mCloud.stopAllRemoteView();
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
        mCloud.muteRemoteVideoStream(userId, mute);
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        mCloud.muteAllRemoteVideoStreams(mute);
    }

    public void startLocalAudio() {
        mCloud.startLocalAudio();
    }

    public void stopLocalAudio() {
        mCloud.stopLocalAudio();
    }

    public void muteLocalAudio(boolean mute) {
        mCloud.muteLocalAudio(mute);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        mCloud.muteRemoteAudio(userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        mCloud.muteAllRemoteAudio(mute);
    }

    public void switchCamera() {
        mCloud.switchCamera();
    }

    public void setAudioRoute(int route) {
        mCloud.setAudioRoute(route);
    }

    public void switchRole(int role) {
        mCloud.switchRole(role);
    }

    /**
     * The text is encoded with the platform default charset, which is UTF-8 on Android;
     * onRecvCustomCmdMsg decodes received bytes with the same default. A null msg throws
     * NullPointerException.
     */
    public void sendCustomCmdMsg(int cmdID, String msg, boolean reliable, boolean ordered) {
        mCloud.sendCustomCmdMsg(cmdID, msg.getBytes(), reliable, ordered);
    }

    /**
     * Same default-charset encoding as sendCustomCmdMsg; onRecvSEIMsg decodes with that default.
     */
    public void sendSEIMsg(String msg, int repeatCount) {
        mCloud.sendSEIMsg(msg.getBytes(), repeatCount);
    }

    /**
     * Each key is read only when present; otherwise appId, roomId and scene default to 0, role to
     * anchor, and the strings to empty. Present integer keys are read with getInteger and unboxed,
     * so a key that is present with a null value throws NullPointerException. Example:
     * {"appId":1,"appKey":"k","userId":"u1","roomId":8} gives appId 1, a signature generated from
     * u1, 1 and k, room 8, the anchor role and scene 0.
     */
    public void enterRoom(JSONObject jsonObject, JSCallback jsCallback) {
        // Stored before the listener is installed, so every event, including those raised by the
        // enterRoom call below, goes to this callback.
        callback = jsCallback;
        int appId = 0;
        if (jsonObject.containsKey("appId")) {
            appId = jsonObject.getInteger("appId");
        }
        String appKey = "";
        if (jsonObject.containsKey("appKey")) {
            appKey = jsonObject.getString("appKey");
        }
        String userId = "";
        if (jsonObject.containsKey("userId")) {
            userId = jsonObject.getString("userId");
        }
        String userSig = "";
        if (jsonObject.containsKey("userSig")) {
            // getString returns null for a key that is present with a null value; the check below
            // treats null the same as empty.
            userSig = jsonObject.getString("userSig");
        }
        // No signature supplied: generate a test one from the app key
        if (userSig == null || userSig.isEmpty()) {
            userSig = GenerateTestUserSig.genTestUserSig(userId, appId, appKey);
        }
        int roomId = 0;
        if (jsonObject.containsKey("roomId")) {
            roomId = jsonObject.getInteger("roomId");
        }
        String privateMapKey = "";
        if (jsonObject.containsKey("privateMapKey")) {
            privateMapKey = jsonObject.getString("privateMapKey");
        }
        // An absent role means anchor, and role is always assigned to params.
        int role = TRTCCloudDef.TRTCRoleAnchor;
        if (jsonObject.containsKey("role")) {
            role = jsonObject.getInteger("role");
        }
        String streamId = "";
        if (jsonObject.containsKey("streamId")) {
            streamId = jsonObject.getString("streamId");
        }
        String userDefineRecordId = "";
        if (jsonObject.containsKey("userDefineRecordId")) {
            userDefineRecordId = jsonObject.getString("userDefineRecordId");
        }
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams(appId, userId, userSig, roomId, privateMapKey, "");
        params.role = role;
        // A null or empty streamId skips the assignment and leaves params.streamId as the
        // constructor set it; the same applies to userDefineRecordId below.
        if (streamId != null && !streamId.equals("")) {
            params.streamId = streamId;
        }
        if (userDefineRecordId != null && !userDefineRecordId.equals("")) {
            params.userDefineRecordId = userDefineRecordId;
        }
        // Scene 0 is sent when the key is absent; any present value is forwarded without a check.
        int scene = 0;
        if(jsonObject.containsKey("scene")){
            scene = jsonObject.getInteger("scene");
        }
        // The listener is installed before enterRoom so that onEnterRoom and any early events
        // reach the callback; each call builds a fresh listener, which replaces the previous one.
        mTRTCListener = new TXTRTCCloudListenerImpl();
        mCloud.setListener(mTRTCListener);
        mCloud.enterRoom(params, scene);
    }

    public void enableAudioVolumeEvaluation(int interval) {
        mCloud.enableAudioVolumeEvaluation(interval);
    }

    public void setLocalViewRotation(int rotation) {
        mCloud.setLocalViewRotation(rotation);
    }

    public void setRemoteViewRotation(String userId, int rotation) {
        mCloud.setRemoteViewRotation(userId, rotation);
    }

    public void setSystemVolumeType(int type) {
        mCloud.setSystemVolumeType(type);
    }

    /**
     * Exposed to Weex as a JS method. Start, progress and completion are reported as onBGMStart,
     * onBGMProgress and onBGMComplete through the room callback from enterRoom, not through a
     * per-call callback, so before any enterRoom they are dropped.
     */
    @JSMethod
    public void playBGM(String path) {
        mCloud.playBGM(path, new TRTCCloud.BGMNotify() {
            @Override
            public void onBGMStart(int errCode) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "onBGMStart");
                    json.put("code", errCode);
                    if (callback != null) {
                        callback.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBGMProgress(long progress, long duration) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "onBGMProgress");
                    // Progress and duration are passed through as received, under keys ending in
                    // MS.
                    json.put("progressMS", progress);
                    json.put("durationMS", duration);
                    if (callback != null) {
                        callback.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBGMComplete(int errCode) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "onBGMComplete");
                    json.put("code", errCode);
                    if (callback != null) {
                        callback.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void stopBGM() {
        mCloud.stopBGM();
    }

    public void pauseBGM() {
        mCloud.pauseBGM();
    }

    public void resumeBGM() {
        mCloud.resumeBGM();
    }

    /**
     * When a key is absent, the effect ID is 0, the path empty, loopCount 0, publish true and
     * volume 100. effectId uses getInteger, so a present null value throws on unboxing, while
     * getIntValue and getBooleanValue turn null into 0 or false.
     */
    public void playAudioEffect(JSONObject option) {
        int effectId = 0;
        if (option.containsKey("effectId")) {
            effectId = option.getInteger("effectId");
        }
        String path = "";
        if (option.containsKey("path")) {
            path = option.getString("path");
        }
        int loopCount = 0;
        if (option.containsKey("loopCount")) {
            loopCount = option.getIntValue("loopCount");
        }
        boolean publish = true;
        if (option.containsKey("publish")) {
            // A "publish" key that is present with a null value yields false, not the default
            // true.
            publish = option.getBooleanValue("publish");
        }
        int volume = 100;
        if (option.containsKey("volume")) {
            // An absent key keeps 100, but a key present with a null value gives 0.
            volume = option.getIntValue("volume");
        }
        // The effect ID and path go through the constructor; loop count, publish flag and volume
        // are set as fields afterwards.
        TRTCCloudDef.TRTCAudioEffectParam param = new TRTCCloudDef.TRTCAudioEffectParam(effectId, path);
        param.loopCount = loopCount;
        param.publish = publish;
        param.volume = volume;
        mCloud.playAudioEffect(param);
    }

    /**
     * effectId refers to the ID used when playAudioEffect started that effect; the volume is
     * passed through unchecked.
     */
    public void setAudioEffectVolume(int effectId, int volume) {
        mCloud.setAudioEffectVolume(effectId, volume);
    }

    public void stopAudioEffect(int effectId) {
        mCloud.stopAudioEffect(effectId);
    }

    public void stopAllAudioEffects() {
        mCloud.stopAllAudioEffects();
    }

    public void setAllAudioEffectsVolume(int volume) {
        mCloud.setAllAudioEffectsVolume(volume);
    }

    public void pauseAudioEffect(int effectId) {
        mCloud.pauseAudioEffect(effectId);
    }

    public void resumeAudioEffect(int effectId) {
        mCloud.resumeAudioEffect(effectId);
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam encParam) {
        mCloud.setVideoEncoderParam(encParam);
    }

    /**
     * Goes through the engine's beauty manager, not the engine itself, and hands the bitmap over
     * as is.
     */
    public void setFilter(Bitmap map) {
        mCloud.getBeautyManager().setFilter(map);
    }

    public void setRemoteSubStreamViewFillMode(String userId, int fillMode) {
        mCloud.setRemoteSubStreamViewFillMode(userId, fillMode);
    }

    public void setVideoEncoderMirror(Boolean videoEncoderMirror) {
        mCloud.setVideoEncoderMirror(videoEncoderMirror);
    }

    public void stopLocalPreview() {
        mCloud.stopLocalPreview();
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        mCloud.startRemoteView(userId, view);
    }

    public void stopRemoteView(String userId) {
        mCloud.stopRemoteView(userId);
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
        mCloud.startRemoteSubStreamView(userId, view);
    }

    public void stopRemoteSubStreamView(String userId) {
        mCloud.stopRemoteSubStreamView(userId);
    }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        mCloud.setMixTranscodingConfig(config);
    }

    public void setGSensorMode(int mode) {
        mCloud.setGSensorMode(mode);
    }

    public void setLocalViewFillMode(int fillMode) {
        mCloud.setLocalViewFillMode(fillMode);
    }

    /**
     * rotation, fillMode and mirrorType each become 0 when absent or null, since getIntValue is
     * used. All three are sent together in one render-params object, so a call that omits a key
     * sends 0 for it.
     */
    public void setLocalRenderParams(Context context, JSONObject option) {
        int rotation = 0;
        if (option.containsKey("rotation")) {
            rotation = option.getIntValue("rotation");
        }
        int fillMode = 0;
        if (option.containsKey("fillMode")) {
            fillMode = option.getIntValue("fillMode");
        }
        int mirrorType = 0;
        if (option.containsKey("mirrorType")) {
            mirrorType = option.getIntValue("mirrorType");
        }
        TRTCCloudDef.TRTCRenderParams params = new TRTCCloudDef.TRTCRenderParams();
        params.rotation = rotation;
        params.fillMode = fillMode;
        params.mirrorType = mirrorType;
        mCloud.setLocalRenderParams(params);
    }

    /**
     * Defaults are an empty path, loopCount 0, ID 0 and publish true, or false if the key is
     * present but null. Start, progress and completion go to the jsCallback passed here, not to
     * the room callback, as onStart, onProgress and onComplete.
     */
    public void startPlayMusic(Context context, JSONObject option, final JSCallback jsCallback) {
        String path = "";
        if (option.containsKey("path")) {
            path = option.getString("path");
        }
        int loopCount = 0;
        if (option.containsKey("loopCount")) {
            loopCount = option.getIntValue("loopCount");
        }
        int ID = 0;
        if (option.containsKey("ID")) {
            ID = option.getIntValue("ID");
        }
        boolean publish = true;
        if (option.containsKey("publish")) {
            publish = option.getBooleanValue("publish");
        }
        TXAudioEffectManager.AudioMusicParam params = new TXAudioEffectManager.AudioMusicParam(ID, path);
        params.loopCount = loopCount;
        params.publish = publish;
        // Playback is requested first; the observer is then registered under the same ID, which is
        // what ties these events to this music.
        mCloud.getAudioEffectManager().startPlayMusic(params);
        mCloud.getAudioEffectManager().setMusicObserver(ID, new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int id, int errCode) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "onStart");
                    json.put("code", errCode);
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPlayProgress(int id, long progressMs, long durationMs) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "onProgress");
                    json.put("progressMS", progressMs);
                    json.put("durationMS", durationMs);
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(int id, int errCode) {
                JSONObject json = new JSONObject();
                try {
                    json.put("type", "onComplete");
                    json.put("code", errCode);
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ID defaults to 0 when absent, the same default startPlayMusic uses, so calls that give no ID
     * all address the same music.
     */
    public void stopPlayMusic(Context context, JSONObject option) {
        int ID = 0;
        if (option.containsKey("ID")) {
            ID = option.getIntValue("ID");
        }
        mCloud.getAudioEffectManager().stopPlayMusic(ID);
    }

    /**
     * Same ID lookup and default of 0 as stopPlayMusic.
     */
    public void pausePlayMusic(Context context, JSONObject option) {
        int ID = 0;
        if (option.containsKey("ID")) {
            ID = option.getIntValue("ID");
        }
        mCloud.getAudioEffectManager().pausePlayMusic(ID);
    }

    public void resumePlayMusic(Context context, JSONObject option) {
        int ID = 0;
        if (option.containsKey("ID")) {
            ID = option.getIntValue("ID");
        }
        mCloud.getAudioEffectManager().resumePlayMusic(ID);
    }

    /**
     * ID and volume both default to 0 when absent, so leaving out "volume" sends 0 as that music's
     * published volume.
     */
    public void setMusicPublishVolume(Context context, JSONObject option) {
        int ID = 0;
        if (option.containsKey("ID")) {
            ID = option.getIntValue("ID");
        }
        int volume = 0;
        if (option.containsKey("volume")) {
            volume = option.getIntValue("volume");
        }
        mCloud.getAudioEffectManager().setMusicPublishVolume(ID, volume);
    }

    /**
     * Same defaults as setMusicPublishVolume, applied to the local playout volume.
     */
    public void setMusicPlayoutVolume(Context context, JSONObject option) {
        int ID = 0;
        if (option.containsKey("ID")) {
            ID = option.getIntValue("ID");
        }
        int volume = 0;
        if (option.containsKey("volume")) {
            volume = option.getIntValue("volume");
        }
        mCloud.getAudioEffectManager().setMusicPlayoutVolume(ID, volume);
    }

    /**
     * Applies to all music at once; an absent volume sends 0.
     */
    public void setAllMusicVolume(Context context, JSONObject option) {
        int volume = 0;
        if (option.containsKey("volume")) {
            volume = option.getIntValue("volume");
        }
        mCloud.getAudioEffectManager().setAllMusicVolume(volume);
    }

    /**
     * The string is passed unchanged to the engine's ConnectOtherRoom; the result arrives as an
     * onConnectOtherRoom event on the room callback.
     */
    public void connectOtherRoom(String roomID) {
        mCloud.ConnectOtherRoom(roomID);
    }

    public void disconnectOtherRoom() {
        mCloud.DisconnectOtherRoom();
    }

    public void setDefaultStreamRecvMode(boolean recvAudio, boolean recvVideo) {
        mCloud.setDefaultStreamRecvMode(recvAudio, recvVideo);
    }

    public void startPublishing(String streamId, int type) {
        mCloud.startPublishing(streamId, type);
    }

    public void stopPublishing() {
        mCloud.stopPublishing();
    }

    public void setLocalViewMirror(int mirror) {
        mCloud.setLocalViewMirror(mirror);
    }

    public void setAudioCaptureVolume(int volume) {
        mCloud.setAudioCaptureVolume(volume);
    }

    /**
     * Returns whatever the engine reports; nothing is cached here.
     */
    public int getAudioCaptureVolume() {
        return mCloud.getAudioCaptureVolume();
    }

    public void setAudioPlayoutVolume(int volume) {
        mCloud.setAudioPlayoutVolume(volume);
    }

    public int getAudioPlayoutVolume() {
        return mCloud.getAudioPlayoutVolume();
    }

    public void setRemoteAudioVolume(String userId, int volume) {
        mCloud.setRemoteAudioVolume(userId, volume);
    }

    public void setAudioQuality(int quality) {
        mCloud.setAudioQuality(quality);
    }


    /**
     * Turns each engine callback into a JSON object whose "type" names the event, then sends it to
     * the outer callback field, read at the moment the event fires. Most events use "code" and
     * "message" for results, but onSetMixTranscodingConfig uses "status" and "errMsg",
     * onMissCustomCmdMsg uses "errCode", and onScreenCaptureStopped uses "reason".
     */
    private class TXTRTCCloudListenerImpl extends TRTCCloudListener {

        @Override
        public void onEnterRoom(long result) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onEnterRoom");
                // The long result is forwarded unchanged under "code".
                json.put("code", result);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onWarning(int errcode, String errMsg, Bundle extraInfo) {
            // errcode and errMsg are sent as "code" and "message"; extraInfo is not forwarded.
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onWarning");
                json.put("code", errcode);
                json.put("message", errMsg);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            // Only the stream type and frame size go into the payload; the userId argument is left
            // out.
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onFirstVideoFrame");
                json.put("streamType", streamType);
                json.put("width", width);
                json.put("height", height);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onExitRoom(int reason) {
            // Still delivered after exitRoom, because exitRoom leaves the callback and listener in
            // place.
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onExitRoom");
                json.put("code", reason);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUserEnter(String userId) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onUserEnter");
                json.put("userId", userId);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUserExit(String userId, int reason) {
            // The reason value goes out under "code", as it does in onRemoteUserLeaveRoom.
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onUserExit");
                json.put("userId", userId);
                json.put("code", reason);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSwitchRole(int errCode, String errMsg) {
            // Carries the outcome of switchRole as "code" and "message".
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onSwitchRole");
                json.put("code", errCode);
                json.put("message", errMsg);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            // Carries the outcome of connectOtherRoom with the userId, code and message.
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onConnectOtherRoom");
                json.put("userId", userId);
                json.put("code", errCode);
                json.put("message", errMsg);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            // Carries the outcome of disconnectOtherRoom as "code" and "message".
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onDisConnectOtherRoom");
                json.put("code", errCode);
                json.put("message", errMsg);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onRemoteUserEnterRoom");
                json.put("userId", userId);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onRemoteUserLeaveRoom");
                json.put("userId", userId);
                json.put("code", reason);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            // The available flag is forwarded as a boolean; the sub-stream and audio handlers
            // below follow the same shape.
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onUserVideoAvailable");
                json.put("userId", userId);
                json.put("available", available);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onUserSubStreamAvailable");
                json.put("userId", userId);
                json.put("available", available);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onUserAudioAvailable");
                json.put("userId", userId);
                json.put("available", available);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFirstAudioFrame(String userId) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onFirstAudioFrame");
                json.put("userId", userId);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSendFirstLocalVideoFrame(int streamType) {
            // Only the stream type is sent; there is no user field because the frame is local.
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onSendFirstLocalVideoFrame");
                json.put("streamType", streamType);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onSendFirstLocalAudioFrame");
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectionLost() {
            // This event, onTryToReconnect and onConnectionRecovery carry nothing but their type.
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onConnectionLost");
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTryToReconnect() {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onTryToReconnect");
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onConnectionRecovery() {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onConnectionRecovery");
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCameraDidReady() {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onCameraDidReady");
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMicDidReady() {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onMicDidReady");
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAudioRouteChanged(int newRoute, int oldRoute) {
            // newRoute is sent as "route" and oldRoute as "fromRoute".
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onAudioRouteChanged");
                json.put("route", newRoute);
                json.put("fromRoute", oldRoute);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSetMixTranscodingConfig(int errCode, String errMsg) {
            // Uses "status" and "errMsg" instead of the "code" and "message" keys that the other
            // events use.
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onSetMixTranscodingConfig");
                json.put("status", errCode);
                json.put("errMsg", errMsg);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            // Builds one entry per volume info, always with volume and with userId only when it is
            // non-null. For infos ("a", 30) and (null, 50) with a total of 40, the payload is
            // {userVolumes:[{userId:"a",volume:30},{volume:50}], totalVolume:40,
            // type:"onUserVoiceVolume"}. The loop expects a non-null list; a NullPointerException
            // would not be caught by the JSONException handler.
            JSONObject json = new JSONObject();
            try {
                // A raw List of JSONObjects, which fastjson writes out as a JSON array inside
                // json.
                List array = new ArrayList();
                for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) {
                    JSONObject _json = new JSONObject();
                    if (info.userId != null) {
                        _json.put("userId", info.userId);
                    }
                    _json.put("volume", info.volume);
                    array.add(_json);
                }
                json.put("userVolumes", array);
                json.put("totalVolume", totalVolume);
                json.put("type", "onUserVoiceVolume");
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdID, int seq, byte[] message) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onRecvCustomCmdMsg");
                json.put("userId", userId);
                json.put("cmdID", cmdID);
                json.put("seq", seq);
                // Bytes are decoded with the platform default charset, matching sendCustomCmdMsg's
                // getBytes; bytes that are not valid text in that charset come out altered.
                json.put("message", new String(message));
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMissCustomCmdMsg(String userId, int cmdID, int errCode, int missed) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onMissCustomCmdMsg");
                json.put("userId", userId);
                json.put("cmdID", cmdID);
                // The error is sent as "errCode" together with the missed count, not under "code".
                json.put("errCode", errCode);
                json.put("missed", missed);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onRecvSEIMsg(String userId, byte[] message) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onRecvSEIMsg");
                json.put("userId", userId);
                // Decoded the same way as custom messages, matching sendSEIMsg's encoding.
                json.put("message", new String(message));
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQualities) {
            // Local quality is flattened into top-level userId and quality, both skipped when
            // trtcQuality is null and userId skipped when it is null; remote entries go into a
            // "remoteQuality" array. Example: local quality 1 with a null userId and one remote
            // user "b" at 3 gives {quality:1, remoteQuality:[{userId:"b",quality:3}],
            // type:"onNetworkQuality"}.
            JSONObject json = new JSONObject();
            try {
                if (trtcQuality != null) {
                    if (trtcQuality.userId != null) {
                        json.put("userId", trtcQuality.userId);
                    }
                    json.put("quality", trtcQuality.quality);
                }
                List array = new ArrayList();
                // remoteQualities must be non-null; each entry follows the same rule as the local
                // one, with userId left out when it is null.
                for (TRTCCloudDef.TRTCQuality remoteQuality : remoteQualities) {
                    JSONObject _json = new JSONObject();
                    if (remoteQuality.userId != null) {
                        _json.put("userId", remoteQuality.userId);
                    }
                    _json.put("quality", remoteQuality.quality);
                    array.add(_json);
                }
                json.put("remoteQuality", array);
                json.put("type", "onNetworkQuality");
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScreenCaptureStarted() {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onScreenCaptureStarted");
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScreenCapturePaused() {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onScreenCapturePaused");
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScreenCaptureResumed() {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onScreenCaptureResumed");
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", "onScreenCaptureStopped");
                // The stop reason is sent under "reason" rather than "code".
                json.put("reason", reason);
                if (callback != null) {
                    callback.invokeAndKeepAlive(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


}
