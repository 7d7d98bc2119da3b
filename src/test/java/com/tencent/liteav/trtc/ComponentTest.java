/*
 * Each subclass runs these tests against its own component, built fresh before every test by
 * create() and createView(). Tests drive the component only through prop and js, then read what
 * reached the shared TRTCCloud through sdk() and what reached the page through lastState().
 * Permission tests follow one request at a time: a need raised while a dialog is open asks nothing
 * new. A result for request code 1 (camera) or 2 (microphone) starts the granted feature, then
 * asks for the other one if it is still wanted.
 */
package com.tencent.liteav.trtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What TXPlayView and TXFloatPlayView share, run on each. Props and JS methods are reached
 * as the host reaches them: by their annotations.
 */
public abstract class ComponentTest extends PageTest {
    /**
     * One-element results, matching the single permission each request carries.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    protected WXComponent<TXCloudVideoView> view;

    /**
     * Must return a new component whose view is not yet created, since createComponent calls
     * createView on it.
     */
    protected abstract WXComponent<TXCloudVideoView> create();

    @Before
    public void createComponent() {
        view = create();
        view.createView();
    }

    /**
     * getMethods includes inherited public methods, so props declared on a base class are found.
     * The first setter whose WXComponentProp name matches is invoked, and reflection unboxes the
     * value for a primitive parameter.
     */
    protected void prop(String name, Object value) throws Exception {
        for (Method method : view.getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                method.invoke(view, value);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Matches by method name only, so the arguments must suit the first annotated method of that
     * name; an unknown name throws NoSuchMethodException.
     */
    protected void js(String name, Object... args) throws Exception {
        for (Method method : view.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JSMethod.class)) {
                method.invoke(view, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        // Null until the activity has asked for any permission.
        return shadowOf(activity).getLastRequestedPermission();
    }

    private void assertAsked(String permission, int requestCode) {
        assertArrayEquals(new String[]{permission}, lastRequest().requestedPermissions);
        assertEquals(requestCode, lastRequest().requestCode);
    }

    @Test
    public void joinRoomFromPropsThenEnterRoomFromParams() throws Exception {
        prop("userId", "alice");
        prop("roomId", 1001);
        prop("appId", 1400000001);
        prop("appKey", "secret");
        prop("role", 21);
        prop("streamId", "s1");
        prop("scene", 1);
        prop("privateMapKey", "pmk");
        view.addEvent("statechange");
        js("joinRoom");
        TRTCCloudDef.TRTCParams params = sdk().params;
        assertEquals(Arrays.asList(1400000001, "alice", 1001, 21, "s1", "pmk", 1),
                Arrays.asList(params.appId, params.userId, params.roomId, params.role, params.streamId, params.privateMapKey, sdk().scene));
        // With an appKey set, joinRoom makes its own userSig.
        assertFalse(params.userSig.isEmpty());
        assertEquals("onEnterRoom", lastState().getString("type"));
        // joinRoom sets no encoder parameters.
        assertNull(sdk().encParam);

        // Holds encParam as it stands when enterRoom reports back. Only invokeAndKeepAlive
        // records, so the single entry checked below also shows that enterRoom reports once,
        // through that method.
        final List<Object> encoderAtEnter = new ArrayList<>();
        js("enterRoom", JSON.parseObject("{userId:'bob',userSig:'sig',videoResolution:112,videoFps:20,videoBitrate:1000,resMode:0}"),
                new JSCallback() {
                    @Override
                    public void invoke(Object data) {
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        encoderAtEnter.add(sdk().encParam);
                    }
                });
        params = sdk().params;
        // The new params take the user and signature from the enterRoom object and keep roomId
        // 1001 and role 21 from the props.
        assertEquals(Arrays.asList("bob", "sig", 1001, 21), Arrays.asList(params.userId, params.userSig, params.roomId, params.role));
        TRTCCloudDef.TRTCVideoEncParam enc = sdk().encParam;
        assertEquals(Arrays.asList(112, 20, 1000, 0), Arrays.asList(enc.videoResolution, enc.videoFps, enc.videoBitrate, enc.videoResolutionMode));
        // The encoder was already set when the callback ran.
        assertEquals(Arrays.asList((Object) enc), encoderAtEnter);
    }

    @Test
    public void joinRoomWithoutAppKeyHasNoUserSig() throws Exception {
        prop("userId", "alice");
        js("joinRoom");
        // Without an appKey no signature is generated.
        assertEquals("", sdk().params.userSig);
    }

    @Test
    public void previewAndMicrophoneWithPermissionsGranted() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        prop("enableLocalPreview", true);
        prop("enableLocalAudio", true);
        // Preview is expected on the front camera.
        assertTrue(sdk().previewing && sdk().frontCamera && sdk().localAudio);
        assertSame(view.getHostView(), sdk().localView);
        // The permissions were already granted, so nothing is asked.
        assertNull(lastRequest());
        prop("enableLocalPreview", false);
        prop("enableLocalAudio", false);
        assertFalse(sdk().previewing || sdk().localAudio);
        js("startLocalPreview");
        js("stopLocalPreview");
        assertFalse(sdk().previewing);
    }

    @Test
    public void cameraResultStartsPreviewThenAsksForMicrophone() throws Exception {
        prop("enableLocalPreview", true);
        // Request code 1 is the camera mode of TXPermissionUtils.
        assertAsked(Manifest.permission.CAMERA, 1);
        ShadowActivity.PermissionsRequest cameraRequest = lastRequest();
        prop("enableLocalAudio", true);
        // The camera dialog is still open, so the microphone is not asked yet.
        assertSame(cameraRequest, lastRequest());

        grant(Manifest.permission.CAMERA);
        // The grant starts preview on the host view, then raises the microphone request held back
        // above.
        view.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, GRANTED);
        assertTrue(sdk().previewing);
        assertSame(view.getHostView(), sdk().localView);
        assertAsked(Manifest.permission.RECORD_AUDIO, 2);

        grant(Manifest.permission.RECORD_AUDIO);
        view.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO}, GRANTED);
        assertTrue(sdk().localAudio);
        // Both dialogs have ended, so both finish flags are set.
        assertTrue(TCCloud.mIsRequestAudioFinish && TCCloud.mIsRequestVideoFinish);
    }

    @Test
    public void microphoneResultAsksForCameraAndDenialsEndTheChain() throws Exception {
        prop("enableLocalAudio", true);
        assertAsked(Manifest.permission.RECORD_AUDIO, 2);
        js("startLocalPreview");
        // While the microphone dialog is open, starting preview asks nothing new.
        assertAsked(Manifest.permission.RECORD_AUDIO, 2);

        // Empty arrays, as Android delivers for a cancelled request, leave audio off but still
        // move on to the camera.
        view.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertFalse(sdk().localAudio);
        assertAsked(Manifest.permission.CAMERA, 1);
        ShadowActivity.PermissionsRequest cameraRequest = lastRequest();
        prop("enableLocalAudio", true);
        assertSame(cameraRequest, lastRequest());
        // Camera denied, and the microphone was already answered: preview stays off and nothing
        // more is asked.
        view.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, DENIED);
        assertFalse(sdk().previewing);
        assertSame(cameraRequest, lastRequest());
    }

    @Test
    public void deniedCameraAsksForMicrophoneOnceOnly() throws Exception {
        prop("enableLocalPreview", true);
        prop("enableLocalAudio", true);
        // The camera is denied while the microphone is still wanted, so the microphone is asked
        // next.
        view.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, DENIED);
        assertFalse(sdk().previewing);
        assertAsked(Manifest.permission.RECORD_AUDIO, 2);
        ShadowActivity.PermissionsRequest audioRequest = lastRequest();
        // Once the microphone is denied too, nothing more is asked.
        view.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO}, DENIED);
        assertSame(audioRequest, lastRequest());
    }

    @Test
    public void microphoneIsAskedAfterAnEarlierCameraDialogEnded() throws Exception {
        // The earlier dialog has ended, so a later microphone prop asks at once instead of
        // waiting.
        prop("enableLocalPreview", true);
        view.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, DENIED);
        prop("enableLocalAudio", true);
        assertAsked(Manifest.permission.RECORD_AUDIO, 2);
    }

    @Test
    public void remoteViewsStartAndStop() throws Exception {
        // An empty user id starts no remote view.
        prop("remoteUserId", "");
        assertTrue(sdk().remoteViews.isEmpty());
        prop("remoteUserId", "bob");
        assertSame(view.getHostView(), sdk().remoteViews.get("bob"));
        js("stopRemoteView", "bob");
        assertTrue(sdk().remoteViews.isEmpty());
        js("startRemoteView", "dave");
        assertSame(view.getHostView(), sdk().remoteViews.get("dave"));

        // The fill mode set first is applied when the sub-stream user is set.
        prop("remoteSubStreamModel", 1);
        prop("remoteSubStreamUserId", "carol");
        assertSame(view.getHostView(), sdk().remoteSubStreamViews.get("carol"));
        assertEquals(1, (int) sdk().remoteSubStreamFillModes.get("carol"));
        js("stopRemoteSubStreamView", "carol");
        assertTrue(sdk().remoteSubStreamViews.isEmpty());
    }

    @Test
    public void propsReachTheSdk() throws Exception {
        prop("beauty", 5);
        // The asserted order is style, beauty, whiteness, ruddiness, and each prop changes only
        // its own slot.
        assertArrayEquals(new int[]{0, 5, 0, 0}, sdk().beautyStyle);
        prop("whiteness", 6);
        prop("ruddiness", 7);
        prop("beatyStyle", 1);
        assertArrayEquals(new int[]{1, 5, 6, 7}, sdk().beautyStyle);

        prop("filterFileName", "filter.png");
        Bitmap filter = sdk().beautyManager.filter;
        assertNotNull(filter);
        // A name that loads nothing keeps the earlier filter.
        prop("filterFileName", "missing.png");
        assertSame(filter, sdk().beautyManager.filter);

        prop("mirror", true);
        assertTrue(sdk().encoderMirror);

        // One encoder prop sends the whole TRTCVideoEncParam, with fps 15, bitrate 550 and
        // resolution mode 1 for fields not yet set. Later props change only their own field.
        prop("videoResolution", 112);
        TRTCCloudDef.TRTCVideoEncParam enc = sdk().encParam;
        assertEquals(Arrays.asList(112, 15, 550, 1), Arrays.asList(enc.videoResolution, enc.videoFps, enc.videoBitrate, enc.videoResolutionMode));
        prop("videoFps", 20);
        prop("videoBitrate", 900);
        prop("resMode", 0);
        enc = sdk().encParam;
        assertEquals(Arrays.asList(112, 20, 900, 0), Arrays.asList(enc.videoResolution, enc.videoFps, enc.videoBitrate, enc.videoResolutionMode));

        prop("volumeEvaluation", 300);
        // Zero does not replace the interval already sent.
        prop("volumeEvaluation", 0);
        assertEquals(300, sdk().volumeEvaluationInterval);
    }

    /**
     * Position, size and z-order of a mix user, in the order the assertions list them.
     */
    private List<Integer> tile(TRTCCloudDef.TRTCMixUser user) {
        return Arrays.asList(user.x, user.y, user.width, user.height, user.zOrder);
    }

    @Test
    public void cloudMixturesLayLocalTileAndColumns() throws Exception {
        prop("userId", "alice");
        prop("roomId", 1001);
        prop("txAppId", 7);
        prop("videoX", -5);
        prop("videoY", 10);
        prop("videoWidth", 200);
        // Seven entries after the local tile make eight mix users; empty objects and entries
        // without a userId still get a tile.
        prop("cloudMixtures", "[{userId:'u0'},{userId:'u1',x:1,y:2,w:3,h:4},{},{userId:'u3'},{},{},{}]");
        TRTCCloudDef.TRTCTranscodingConfig config = sdk().transcodingConfig;
        assertEquals(Arrays.asList(7, 0, 368, 640, 800), Arrays.asList(config.appId, config.bizId, config.videoWidth, config.videoHeight, config.videoBitrate));
        assertEquals(8, config.mixUsers.size());
        TRTCCloudDef.TRTCMixUser local = config.mixUsers.get(0);
        assertEquals("alice", local.userId);
        // The negative videoX appears as 0 while videoY 10 is kept, and with no height prop the
        // local tile takes the canvas height of 640.
        assertEquals(Arrays.asList(0, 10, 200, 640, 0), tile(local));
        // Remote tiles are 90x160, and the z-order follows the list position. The positions fit x
        // = videoWidth − 90 − 5 and y = 640 − 160 − 50, moving 160 higher per row: 200 − 90 − 5 =
        // 105, then y = 430, 270 and 110. A second column follows at x 5, and the seventh remote
        // entry gets an all-zero tile. Entry 2 keeps its given x, y, w and h, and entry 3 still
        // lands at y 110.
        assertEquals(Arrays.asList(105, 430, 90, 160, 1), tile(config.mixUsers.get(1)));
        assertEquals(Arrays.asList(1, 2, 3, 4, 2), tile(config.mixUsers.get(2)));
        assertEquals(Arrays.asList(105, 110, 90, 160, 3), tile(config.mixUsers.get(3)));
        assertEquals(Arrays.asList(5, 430, 90, 160, 4), tile(config.mixUsers.get(4)));
        assertEquals(Arrays.asList(5, 270, 90, 160, 5), tile(config.mixUsers.get(5)));
        assertEquals(Arrays.asList(5, 110, 90, 160, 6), tile(config.mixUsers.get(6)));
        assertEquals(Arrays.asList(0, 0, 0, 0, 7), tile(config.mixUsers.get(7)));
        assertEquals("u1", config.mixUsers.get(2).userId);
        // Mix users carry the room id as text and the big stream type.
        assertEquals("1001", config.mixUsers.get(4).roomId);
        assertEquals(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, config.mixUsers.get(4).streamType);
    }

    @Test
    public void cloudMixturesCanvasFollowsResolution() throws Exception {
        prop("videoResolution", 56);
        prop("cloudMixtures", "[]");
        TRTCCloudDef.TRTCTranscodingConfig config = sdk().transcodingConfig;
        assertEquals(Arrays.asList(240, 320, 400), Arrays.asList(config.videoWidth, config.videoHeight, config.videoBitrate));
        prop("videoResolution", 1);
        prop("cloudMixtures", "[{}]");
        config = sdk().transcodingConfig;
        assertEquals(Arrays.asList(720, 1280, 200), Arrays.asList(config.videoWidth, config.videoHeight, config.videoBitrate));
        // With no videoWidth set, the tile fits the canvas width: a 180x320 tile sits at 720 − 180
        // − 5 = 535 and 1280 − 320 − 50 = 910.
        assertEquals(Arrays.asList(535, 910, 180, 320, 1), tile(config.mixUsers.get(1)));
    }

    @Test
    public void badCloudMixturesStillSendLocalTile() throws Exception {
        // An empty string sends nothing, while malformed JSON still sends a config holding only
        // the local tile.
        prop("cloudMixtures", "");
        assertNull(sdk().transcodingConfig);
        prop("cloudMixtures", "[{userId:'bob'},");
        assertEquals(1, sdk().transcodingConfig.mixUsers.size());
    }

    @Test
    public void leaveRoomAndAudioMethods() throws Exception {
        js("playBGM", "/sdcard/bgm.mp3");
        assertEquals("/sdcard/bgm.mp3", sdk().bgmPath);
        js("pauseBGM");
        assertEquals("paused", sdk().bgmState);
        js("resumeBGM");
        assertEquals("playing", sdk().bgmState);
        js("stopBGM");
        assertEquals("stopped", sdk().bgmState);

        js("playAudioEffect", JSON.parseObject("{effectId:1,path:'/sdcard/e.mp3'}"));
        js("playAudioEffect", JSON.parseObject("{effectId:2}"));
        js("setAudioEffectVolume", 1, 50);
        js("pauseAudioEffect", 1);
        assertTrue(sdk().effectsPaused.get(1));
        js("resumeAudioEffect", 1);
        assertFalse(sdk().effectsPaused.get(1));
        js("stopAudioEffect", 1);
        // Stopping one effect leaves the others playing; per-effect volumes stay recorded after
        // stopAllAudioEffects empties the map.
        assertEquals(Arrays.asList(2), new ArrayList<>(sdk().effects.keySet()));
        js("stopAllAudioEffects");
        js("setAllAudioEffectsVolume", 30);
        assertTrue(sdk().effects.isEmpty());
        assertEquals(Arrays.asList(50, 30), Arrays.asList(sdk().effectVolumes.get(1), sdk().allEffectsVolume));
        js("switchCamera");
        assertEquals(1, sdk().cameraSwitches);

        prop("userSig", "sig");
        js("joinRoom");
        TRTCCloud before = sdk();
        // Set by hand so the test can show that leaveRoom clears it.
        TCCloud.mNeedVideo = true;
        js("leaveRoom");
        assertEquals("onExitRoom", lastState().getString("type"));
        assertFalse(before.inRoom || TCCloud.mNeedVideo);
        // leaveRoom drops the shared instance, so sdk() now builds a new one.
        assertNotSame(before, sdk());
    }
}
