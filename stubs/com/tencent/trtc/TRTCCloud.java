// Stand-in for the RTC SDK's cloud client (the maker's own SDK, never fetched; a capture device,
// renderer and media server are not rebuilt). It keeps what each call hands it in plain fields;
// entering and leaving a room are reported to the listener. Remote events, BGM progress and music
// progress come from whoever plays the far side, through the listener, notify and observers kept
// here.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {

    public interface BGMNotify {
        void onBGMStart(int errCode);

        void onBGMProgress(long progress, long duration);

        void onBGMComplete(int errCode);
    }

    public static class BeautyManager {
        public Bitmap filter;

        public void setFilter(Bitmap filter) {
            this.filter = filter;
        }
    }

    private static TRTCCloud sInstance;

    public TRTCCloudListener listener;
    public TRTCCloudDef.TRTCParams params;
    public int scene;
    public boolean inRoom;
    public int role;
    public boolean recvAudio = true;
    public boolean recvVideo = true;

    public boolean previewing;
    public boolean frontCamera;
    public TXCloudVideoView localView;
    public int cameraSwitches;
    public boolean localAudio;
    public boolean localAudioMuted;
    public boolean localVideoMuted;
    public boolean encoderMirror;
    public TRTCCloudDef.TRTCVideoEncParam encParam;
    public int[] beautyStyle;
    public final BeautyManager beautyManager = new BeautyManager();
    public final TXAudioEffectManager audioEffectManager = new TXAudioEffectManager();

    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    public final Map<String, TXCloudVideoView> remoteSubStreamViews = new HashMap<>();
    public final Map<String, Integer> remoteSubStreamFillModes = new HashMap<>();
    public final Map<String, Integer> remoteRotations = new HashMap<>();
    public final Map<String, Integer> remoteVolumes = new HashMap<>();
    public final Map<String, Boolean> remoteAudioMuted = new HashMap<>();
    public final Map<String, Boolean> remoteVideoMuted = new HashMap<>();
    public boolean allRemoteAudioMuted;
    public boolean allRemoteVideoMuted;

    public int audioRoute;
    public int audioCaptureVolume = 100;
    public int audioPlayoutVolume = 100;
    public int audioQuality;
    public int volumeEvaluationInterval;
    public int systemVolumeType;
    public TRTCCloudDef.TRTCAudioRecordingParams recording;

    public TRTCCloudDef.TRTCVideoEncParam screenEncParam;
    public TRTCCloudDef.TRTCScreenShareParams screenShareParams;
    public String screenCapture = "stopped";

    public String otherRoom;
    public String publishStreamId;
    public int publishStreamType;
    public TRTCCloudDef.TRTCTranscodingConfig transcodingConfig;

    public int cmdId;
    public byte[] cmdMessage;
    public boolean cmdReliable;
    public boolean cmdOrdered;
    public byte[] seiMessage;
    public int seiRepeatCount;

    public String bgmPath;
    public BGMNotify bgmNotify;
    public String bgmState = "stopped";
    public final Map<Integer, TRTCCloudDef.TRTCAudioEffectParam> effects = new HashMap<>();
    public final Map<Integer, Integer> effectVolumes = new HashMap<>();
    public final Map<Integer, Boolean> effectsPaused = new HashMap<>();
    public int allEffectsVolume;

    public int localFillMode;
    public int localRotation;
    public int localMirror;
    public int gSensorMode;
    public TRTCCloudDef.TRTCRenderParams renderParams;

    public static TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud();
        }
        return sInstance;
    }

    public static void destroySharedInstance() {
        sInstance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /**
     * This stub reports onEnterRoom synchronously, before this call returns, with an elapsed time
     * near zero. The SDK joins the room asynchronously, reports later, and gives a negative code
     * on failure.
     */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        this.params = params;
        this.scene = scene;
        this.role = params.role;
        inRoom = true;
        if (listener != null) {
            listener.onEnterRoom(SystemClock.elapsedRealtime() - start);
        }
    }

    /**
     * This stub calls onExitRoom(0) at once, while the SDK calls it only after it has released the
     * room's resources.
     */
    public void exitRoom() {
        inRoom = false;
        if (listener != null) {
            listener.onExitRoom(0);
        }
    }

    /**
     * No onSwitchRole callback follows in this stub, unlike the SDK, which reports the outcome
     * through it.
     */
    public void switchRole(int role) {
        this.role = role;
    }

    public void setDefaultStreamRecvMode(boolean recvAudio, boolean recvVideo) {
        this.recvAudio = recvAudio;
        this.recvVideo = recvVideo;
    }

    /**
     * No camera is opened and onCameraDidReady never comes in this stub, unlike the SDK, which
     * reports it once capture starts.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        previewing = true;
        this.frontCamera = frontCamera;
        localView = view;
    }

    public void stopLocalPreview() {
        previewing = false;
        localView = null;
    }

    public void switchCamera() {
        cameraSwitches++;
    }

    public void startLocalAudio() {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public void setVideoEncoderMirror(boolean mirror) {
        encoderMirror = mirror;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    public void setBeautyStyle(int style, int beauty, int white, int ruddiness) {
        beautyStyle = new int[]{style, beauty, white, ruddiness};
    }

    public BeautyManager getBeautyManager() {
        return beautyManager;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public void stopAllRemoteView() {
        remoteViews.clear();
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
        remoteSubStreamViews.put(userId, view);
    }

    public void stopRemoteSubStreamView(String userId) {
        remoteSubStreamViews.remove(userId);
    }

    public void setRemoteSubStreamViewFillMode(String userId, int fillMode) {
        remoteSubStreamFillModes.put(userId, fillMode);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        remoteAudioMuted.put(userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        allRemoteAudioMuted = mute;
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
        remoteVideoMuted.put(userId, mute);
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        allRemoteVideoMuted = mute;
    }

    public void setRemoteAudioVolume(String userId, int volume) {
        remoteVolumes.put(userId, volume);
    }

    public void setRemoteViewRotation(String userId, int rotation) {
        remoteRotations.put(userId, rotation);
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void setAudioCaptureVolume(int volume) {
        audioCaptureVolume = volume;
    }

    public int getAudioCaptureVolume() {
        return audioCaptureVolume;
    }

    public void setAudioPlayoutVolume(int volume) {
        audioPlayoutVolume = volume;
    }

    public int getAudioPlayoutVolume() {
        return audioPlayoutVolume;
    }

    public void setAudioQuality(int quality) {
        audioQuality = quality;
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
        volumeEvaluationInterval = intervalMs;
    }

    public void setSystemVolumeType(int type) {
        systemVolumeType = type;
    }

    public int startAudioRecording(TRTCCloudDef.TRTCAudioRecordingParams params) {
        recording = params;
        return 0;
    }

    public void stopAudioRecording() {
        recording = null;
    }

    /**
     * Only the state string changes here; the screen-capture started, paused, resumed and stopped
     * callbacks never fire from this stub, unlike the SDK.
     */
    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam encParam, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        screenEncParam = encParam;
        screenShareParams = shareParams;
        screenCapture = "started";
    }

    public void stopScreenCapture() {
        screenCapture = "stopped";
    }

    public void pauseScreenCapture() {
        screenCapture = "paused";
    }

    public void resumeScreenCapture() {
        screenCapture = "started";
    }

    /**
     * No onConnectOtherRoom result is reported by this stub, unlike the SDK.
     */
    public void ConnectOtherRoom(String param) {
        otherRoom = param;
    }

    public void DisconnectOtherRoom() {
        otherRoom = null;
    }

    public void startPublishing(String streamId, int streamType) {
        publishStreamId = streamId;
        publishStreamType = streamType;
    }

    public void stopPublishing() {
        publishStreamId = null;
    }

    /**
     * No onSetMixTranscodingConfig result is reported by this stub, unlike the SDK.
     */
    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        transcodingConfig = config;
    }

    public boolean sendCustomCmdMsg(int cmdId, byte[] data, boolean reliable, boolean ordered) {
        this.cmdId = cmdId;
        cmdMessage = data;
        cmdReliable = reliable;
        cmdOrdered = ordered;
        return true;
    }

    public boolean sendSEIMsg(byte[] data, int repeatCount) {
        seiMessage = data;
        seiRepeatCount = repeatCount;
        return true;
    }

    /**
     * The notify is only stored: this stub never calls onBGMStart, onBGMProgress or onBGMComplete,
     * while the SDK calls them as the music plays.
     */
    public void playBGM(String path, BGMNotify notify) {
        bgmPath = path;
        bgmNotify = notify;
        bgmState = "playing";
    }

    public void pauseBGM() {
        bgmState = "paused";
    }

    public void resumeBGM() {
        bgmState = "playing";
    }

    public void stopBGM() {
        bgmState = "stopped";
    }

    public void playAudioEffect(TRTCCloudDef.TRTCAudioEffectParam effect) {
        effects.put(effect.effectId, effect);
        effectsPaused.put(effect.effectId, false);
    }

    public void setAudioEffectVolume(int effectId, int volume) {
        effectVolumes.put(effectId, volume);
    }

    public void pauseAudioEffect(int effectId) {
        effectsPaused.put(effectId, true);
    }

    public void resumeAudioEffect(int effectId) {
        effectsPaused.put(effectId, false);
    }

    public void stopAudioEffect(int effectId) {
        effects.remove(effectId);
    }

    public void stopAllAudioEffects() {
        effects.clear();
    }

    public void setAllAudioEffectsVolume(int volume) {
        allEffectsVolume = volume;
    }

    public void setLocalViewFillMode(int mode) {
        localFillMode = mode;
    }

    public void setLocalViewRotation(int rotation) {
        localRotation = rotation;
    }

    public void setLocalViewMirror(int mirror) {
        localMirror = mirror;
    }

    public void setGSensorMode(int mode) {
        gSensorMode = mode;
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        renderParams = params;
    }
}
