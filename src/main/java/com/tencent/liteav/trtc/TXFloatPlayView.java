/*
 * Exposes a Weex component whose host view is a TXCloudVideoView, and routes properties and JS
 * method calls set by script to the shared TCCloud instance for a real-time audio/video room. Most
 * property setters cache a value in a field. Beauty, encoder and sub-stream setters also push the
 * combined current values at once, while room credentials are only cached and later read by
 * joinRoom, enterRoom and updateCloudMixtureParams. Starting the camera or microphone goes through
 * a runtime-permission flow whose progress lives in static flags on TCCloud, so every component
 * instance and the permission callback share it. Room state reports reach script as statechange
 * events, and a floating window is started through FloatService.
 */
package com.tencent.liteav.trtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;

public class TXFloatPlayView extends WXComponent<TXCloudVideoView> {

    /**
     * Request code passed with the overlay-permission settings intent in setEnableFloat and
     * matched again in onActivityResult.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    // 开启摄像头预览结果码
    private static final int RESULT_CODE_STARTCAMERA = 1;
    // 开启麦克风请求码
    private static final int RESULT_CODE_STARTAUDIO = 2;

    private TRTCCloudListener mTRTCListener;
    private boolean mIsShowing;
    /**
     * Set by addEvent and cleared by removeEvent, so it reflects whether script currently listens
     * for statechange.
     */
    private boolean _statuschange;
    private String _filterFile;
    private Integer _beautyStyle = 0;
    private Integer _beauty = 0;
    private Integer _whiteness = 0;
    private Integer _ruddiness = 0;
    private Boolean _enableLocalPreview;
    private Boolean _enableLocalAudio;
    private Boolean _enableFloat;
    private Boolean _mirror;
    private String _remoteUserId;
    private String _remoteSubStreamUserId;
    /**
     * Defaults to 0 so the null check in setRemoteSubStreamUserId passes even when
     * remoteSubStreamModel was never set.
     */
    private Integer _remoteSubStreamModel = 0;

    /**
     * Raw JSON array text describing extra mix users; it is parsed only inside
     * updateCloudMixtureParams.
     */
    private String _cloudMixtures;
    private String _streamId = "";

    private String _appKey;
    /**
     * The cached room credentials and options below are not sent when set; joinRoom and enterRoom
     * read them at call time, and enterRoom may overwrite them first.
     */
    private Integer _appId = 0;
    private int _txAppId;
    /**
     * Main-picture rectangle for the cloud mix; a width or height of 0 or less leaves the size
     * from the resolution table in place (see updateCloudMixtureParams).
     */
    private int _videoX;
    private int _videoY;
    private int _videoWidth;
    private int _videoHeight;
    private Integer  _bizId = 0;
    private String _userSig = "";
    private Integer _roomId = 0;
    private String _userId = "";
    private Integer _role = TRTCCloudDef.TRTCRoleAnchor;
    private Integer _scene = 0;
    /**
     * Encoder defaults. Every encoder setter and enterRoom sends all four together, so changing
     * one keeps the others.
     */
    private Integer _videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
    private Integer _videoBitrate = 550;
    private Integer _videoFps = 15;
    private Integer _resMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
    private String _privateMapKey = "";
    private Integer _volumeEvaluation = 0;


    public TXFloatPlayView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public TXFloatPlayView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected TXCloudVideoView initComponentHostView(Context context) {
        // The host view is the render target handed to TCCloud for local preview and for remote
        // main and sub-stream views.
        return new TXCloudVideoView(context);
    }



    @JSMethod(uiThread = true)
    public void showFloatView(JSCallback callback) {
        // The callback is registered even when the floating view is already showing, because
        // showFloatingView may then do nothing.
        TCCloud.sharedInstance(getContext()).setFloatViewCallback(callback);
        showFloatingView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (Build.VERSION.SDK_INT > 24) {
                Settings.canDrawOverlays(getContext());
            }
        }
    }

    private void showFloatingView() {
        // The float status flag on the shared TCCloud guards the start, so repeated calls start
        // FloatService only once until the flag is set back to false.
        if (!TCCloud.sharedInstance(getContext()).getFloatStatus()) {
            Intent intent = new Intent(getContext(), FloatService.class);
            getContext().startService(intent);
            TCCloud.sharedInstance(getContext()).setFloatStatus(true);
        }
    }

    //设置X轴
    @WXComponentProp(name = "floatX")
    public void setFloatX(int x) {
        TCCloud.sharedInstance(getContext()).setFloatX(x);
    }

    //设置Y轴
    @WXComponentProp(name = "floatY")
    public void setFloatY(int y) {
        TCCloud.sharedInstance(getContext()).setFloatY(y);
    }

    //设置宽度
    @WXComponentProp(name = "floatWidth")
    public void setFloatWidth(int width) {
        TCCloud.sharedInstance(getContext()).setFloatWidth(width);
    }

    //设置高度
    @WXComponentProp(name = "floatHeight")
    public void setFloatHeight(int height) {
        TCCloud.sharedInstance(getContext()).setFloatHeight(height);
    }

    //设置悬浮窗图片
    @WXComponentProp(name = "floatImg")
    public void setFloatImg(String floatImg) {
        TCCloud.sharedInstance(getContext()).setFloatImg(floatImg);
    }

    @WXComponentProp(name = "beatyStyle")
    public void setBeautyStyle(Integer beautyStyle) {
        this._beautyStyle = beautyStyle;
        // Each beauty setter sends all four current values. Any value not yet set is passed as 0.
        TCCloud.sharedInstance(getContext()).setBeautyStyle(_beautyStyle, _beauty, _whiteness, _ruddiness);
    }

    @WXComponentProp(name = "beauty")
    public void setBeauty(Integer beauty) {
        this._beauty = beauty;
        TCCloud.sharedInstance(getContext()).setBeautyStyle(_beautyStyle, _beauty, _whiteness, _ruddiness);
    }

    @WXComponentProp(name = "whiteness")
    public void setWhiteness(Integer whiteness) {
        this._whiteness = whiteness;
        TCCloud.sharedInstance(getContext()).setBeautyStyle(_beautyStyle, _beauty, _whiteness, _ruddiness);
    }

    @WXComponentProp(name = "ruddiness")
    public void setRuddiness(Integer ruddiness) {
        this._ruddiness = ruddiness;
        TCCloud.sharedInstance(getContext()).setBeautyStyle(_beautyStyle, _beauty, _whiteness, _ruddiness);
    }

    @WXComponentProp(name = "enableLocalPreview")
    public void setEnableLocalPreview(Boolean enableLocalPreview) {
        this._enableLocalPreview = enableLocalPreview;
        // The Boolean is unboxed here, so a null value throws. True starts preview through the
        // camera-permission flow; false stops it directly.
        if (enableLocalPreview) {
            startLocalPreview();
        } else {
            stopLocalPreview();
        }
    }

    @WXComponentProp(name = "enableLocalAudio")
    public void setEnableLocalAudio(Boolean enableLocalAudio) {
        this._enableLocalAudio = enableLocalAudio;
        // True goes through requestAudio and its permission flow; false stops local audio without
        // touching any permission flags.
        if (enableLocalAudio) {
            requestAudio();
        } else {
            TCCloud.sharedInstance(getContext()).stopLocalAudio();
        }
    }

    @WXComponentProp(name = "enableFloat")
    public void setEnableFloat(Boolean enableFloat) {
        this._enableFloat = enableFloat;
        if (enableFloat) {
            // The overlay permission is checked only on API levels above 24. When it is missing,
            // the system settings screen for this package opens, and the result comes back to
            // onActivityResult with OVERLAY_PERMISSION_REQ_CODE. The context is cast to Activity,
            // so the component must be hosted in one.
            if (Build.VERSION.SDK_INT > 24) {
                if (!Settings.canDrawOverlays(getContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getContext().getPackageName()));
                    ((Activity) getContext()).startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                }
            }
        }
    }

    @WXComponentProp(name = "mirror")
    public void setMirror(Boolean mirror) {
        this._mirror = mirror;
        // Forwarded immediately; nothing else in this class reads _mirror.
        TCCloud.sharedInstance(getContext()).setVideoEncoderMirror(_mirror);
    }

    /**
     * 设置多人模式下指定用户的画面
     *
     * @param remoteUserId
     */
    @WXComponentProp(name = "remoteUserId")
    public void setRemoteUserId(String remoteUserId) {
        this._remoteUserId = remoteUserId;
        // A null or empty id only stores the value and starts nothing; stopping a view needs
        // stopRemoteView.
        if (remoteUserId != null && remoteUserId.length() != 0) {
            startRemoteView(_remoteUserId);
        }
    }

    /**
     * 设置多人模式下指定用户的辅流画面
     *
     * @param remoteSubStreamUserId
     */
    @WXComponentProp(name = "remoteSubStreamUserId")
    public void setRemoteSubStreamUserId(String remoteSubStreamUserId) {
        this._remoteSubStreamUserId = remoteSubStreamUserId;
        // Unlike remoteUserId, an empty string passes this check. The view starts first and the
        // fill mode is applied after it, using the cached model, which is 0 unless
        // remoteSubStreamModel was set.
        if (remoteSubStreamUserId != null && _remoteSubStreamModel != null) {
            startRemoteSubStreamView(remoteSubStreamUserId);
            TCCloud.sharedInstance(getContext()).setRemoteSubStreamViewFillMode(_remoteSubStreamUserId, _remoteSubStreamModel);
        }
    }

    /**
     * 多人流混合配置
     *
     * @param cloudMixtures
     */
    @WXComponentProp(name = "cloudMixtures")
    public void setCloudMixtures(String cloudMixtures) {
        this._cloudMixtures = cloudMixtures;
        // An empty string skips the mix update. The layout uses whatever resolution, ids and
        // main-picture rectangle are cached at this moment, and later changes to those don't
        // rebuild it.
        if (!cloudMixtures.equals("")) {
            updateCloudMixtureParams();
        }
    }

     /**
     * 流 ID
     *
     * @param streamId
     */
     @WXComponentProp(name = "streamId")
     public void setStreamId(String streamId) {
         this._streamId = streamId;
     }

     @WXComponentProp(name = "appId")
     public void setAppId(Integer appId) {
         this._appId = appId;
     }

    @WXComponentProp(name = "txAppId")
    public void setTXAppId(Integer txAppId) {
        // txAppId and bizId feed only the transcoding config in updateCloudMixtureParams, not room
        // entry.
        this._txAppId = txAppId;
    }

    @WXComponentProp(name = "videoX")
    public void setVideoX(Integer videoX) {
        this._videoX = videoX;
    }

    @WXComponentProp(name = "videoY")
    public void setVideoY(Integer videoY) {
        this._videoY = videoY;
    }

    @WXComponentProp(name = "videoWidth")
    public void setVideoWidth(Integer videoWidth) {
        this._videoWidth = videoWidth;
    }

    @WXComponentProp(name = "videoHeight")
    public void setVideoHeight(Integer videoHeight) {
        this._videoHeight = videoHeight;
    }

    @WXComponentProp(name = "appKey")
    public void setAppKey(String appKey) {
        this._appKey = appKey;
    }

    @WXComponentProp(name = "bizId")
    public void setBizId(Integer bizId) {
        this._bizId = bizId;
    }

    @WXComponentProp(name = "userSig")
    public void setUserSig(String userSig) {
        this._userSig = userSig;
    }

    @WXComponentProp(name = "roomId")
    public void setRoomId(Integer roomId) {
        this._roomId = roomId;
    }

    @WXComponentProp(name = "userId")
    public void setUserId(String userId) {
        this._userId = userId;
    }

    @WXComponentProp(name = "role")
    public void setRole(Integer role) {
        this._role = role;
    }

    @WXComponentProp(name = "videoResolution")
    public void setVideoResolution(Integer videoResolution) {
        this._videoResolution = videoResolution;
        // Each encoder setter builds a fresh parameter object from all four cached fields.
        // Example: with the defaults, setting videoFps to 20 sends the default resolution, 20 fps,
        // a bitrate of 550 and portrait mode.
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = _videoResolution;
        encParam.videoFps = _videoFps ;
        encParam.videoBitrate = _videoBitrate;
        encParam.videoResolutionMode = _resMode;
        TCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParam);
    }

    @WXComponentProp(name = "videoBitrate")
    public void setVideoBitrate(Integer videoBitrate) {
        this._videoBitrate = videoBitrate;
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = _videoResolution;
        encParam.videoFps = _videoFps ;
        encParam.videoBitrate = _videoBitrate;
        encParam.videoResolutionMode = _resMode;
        TCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParam);
    }

    @WXComponentProp(name = "videoFps")
    public void setVideoFps(Integer videoFps) {
        this._videoFps = videoFps;
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = _videoResolution;
        encParam.videoFps = _videoFps ;
        encParam.videoBitrate = _videoBitrate;
        encParam.videoResolutionMode = _resMode;
        TCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParam);
    }

    @WXComponentProp(name = "resMode")
    public void setResMode(Integer resMode) {
        this._resMode = resMode;
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.videoResolution = _videoResolution;
        encParam.videoFps = _videoFps ;
        encParam.videoBitrate = _videoBitrate;
        encParam.videoResolutionMode = _resMode;
        TCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParam);
    }

    @WXComponentProp(name = "remoteSubStreamModel")
    public void setRemoteSubStreamModel(Integer remoteSubStreamModel) {
        this._remoteSubStreamModel = remoteSubStreamModel;
        // Sends the fill mode for the sub-stream user id stored at this moment, which stays null
        // until remoteSubStreamUserId has been set.
        TCCloud.sharedInstance(getContext()).setRemoteSubStreamViewFillMode(_remoteSubStreamUserId, _remoteSubStreamModel);
    }

    @WXComponentProp(name = "scene")
    public void setScene(Integer scene) {
        this._scene = scene;
    }

    @WXComponentProp(name = "filterFileName")
    public void setFilterFileName(String filterFile) {
        this._filterFile = filterFile;
        // The name is resolved inside the app's assets, and try-with-resources closes the stream.
        // On an IOException the trace is printed and no filter is sent, though _filterFile already
        // holds the new name. A file that can't be decoded gives a null bitmap, which is passed on
        // as is.
        AssetManager mgr = getContext().getAssets();
        try (InputStream open = mgr.open(filterFile)) {
            Bitmap bitmap = BitmapFactory.decodeStream(open);
            TCCloud.sharedInstance(getContext()).setFilter(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @WXComponentProp(name = "privateMapKey")
    public void setPrivateMapKey(String privateMapKey) {
        this._privateMapKey = privateMapKey;
    }

    @WXComponentProp(name = "volumeEvaluation")
    public void setVolumeEvaluation(Integer volumeEvaluation) {
        this._volumeEvaluation = volumeEvaluation;
        // Only positive values enable evaluation. A value of 0 or less is stored but sends
        // nothing, so it does not turn off an earlier setting.
        if (_volumeEvaluation > 0) {
            TCCloud.sharedInstance(getContext()).enableAudioVolumeEvaluation(_volumeEvaluation);
        }
    }

    @Override
    public void addEvent(String event) {
        super.addEvent(event);
        // Only statechange is tracked; any other event name goes only to the base class.
        if (event.equals("statechange")) {
            this._statuschange = true;
        }
    }

    @Override
    public void removeEvent(String event) {
        super.removeEvent(event);
        if(event.equals("statechange")) {
            this._statuschange = false;
        }
    }

    @JSMethod(uiThread = true)
    public void leaveRoom() {
        // exitRoom has to run on the existing shared instance before destroySharedInstance
        // releases it.
        TCCloud.sharedInstance(getContext()).exitRoom();
        TCCloud.destroySharedInstance();
    }

    @JSMethod(uiThread = true)
    public void joinRoom() {

        // Builds the entry parameters purely from cached property values. Unlike enterRoom, it
        // applies no encoder settings and takes no callback from script.
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("appId", _appId);
        paramsJson.put("appKey", _appKey);
        paramsJson.put("userId", _userId);
        paramsJson.put("userSig", _userSig);
        paramsJson.put("roomId", _roomId);
        paramsJson.put("privateMapKey", _privateMapKey);
        paramsJson.put("role", _role);
        paramsJson.put("streamId", _streamId);
        paramsJson.put("scene", _scene);
        // One-shot and keep-alive results are both wrapped as {detail: data} and fired as
        // statechange, so script receives every state report as the same event.
        TCCloud.sharedInstance(getContext()).enterRoom(paramsJson, (new JSCallback() {

            @Override
            public void invoke(Object data) {
                JSONObject retJson = new JSONObject();
                retJson.put("detail", data);
                fireEvent("statechange", retJson);
            }
    
            @Override
            public void invokeAndKeepAlive(Object data) {

                JSONObject retJson = new JSONObject();
                retJson.put("detail", data);
                fireEvent("statechange", retJson);
            }
        }));
    }


    @JSMethod
    public void playBGM(String path) {
        TCCloud.sharedInstance(getContext()).playBGM(path);
    }

    @JSMethod(uiThread = true)
    public void stopBGM() {
        TCCloud.sharedInstance(getContext()).stopBGM();
    }

    @JSMethod(uiThread = true)
    public void pauseBGM() {
        TCCloud.sharedInstance(getContext()).pauseBGM();
    }

    @JSMethod(uiThread = true)
    public void resumeBGM() {
        TCCloud.sharedInstance(getContext()).resumeBGM();
    }
    /**
     * 播放音效
     *
     * @param params
     */
    @JSMethod(uiThread = true)
    public void playAudioEffect(JSONObject params) {
        TCCloud.sharedInstance(getContext()).playAudioEffect(params);
    }

    /**
     * 设置音效的音量
     *
     * @param effectId
     * @param volume
     */
    @JSMethod(uiThread = true)
    public void setAudioEffectVolume(int effectId, int volume) {
        TCCloud.sharedInstance(getContext()).setAudioEffectVolume(effectId, volume);
    }

    @JSMethod(uiThread = true)
    public void stopAudioEffect(int effectId) {
        TCCloud.sharedInstance(getContext()).stopAudioEffect(effectId);

    }

    @JSMethod(uiThread = true)
    public void stopAllAudioEffects() {
        TCCloud.sharedInstance(getContext()).stopAllAudioEffects();
    }


    @JSMethod(uiThread = true)
    public void setAllAudioEffectsVolume(int volume) {
        TCCloud.sharedInstance(getContext()).setAllAudioEffectsVolume(volume);
    }

    @JSMethod(uiThread = true)
    public void pauseAudioEffect(int effectId) {
        TCCloud.sharedInstance(getContext()).pauseAudioEffect(effectId);
    }

    @JSMethod(uiThread = true)
    public void resumeAudioEffect(int effectId) {
        TCCloud.sharedInstance(getContext()).resumeAudioEffect(effectId);
    }

    /**
     * 进入房间
     * @param params
     */
    @JSMethod(uiThread = true)
    public void enterRoom(JSONObject params ,JSCallback callback) {
            // Each key present in params overwrites the cached field before that field is copied
            // into the entry JSON, so a later joinRoom or mix update sees the new value. Missing
            // keys fall back to earlier property values or the field defaults. Example: params
            // {roomId: 5}, with userId set earlier as a property, enters room 5 as that user.
            JSONObject paramsJson = new JSONObject();
            if(params.containsKey("appId")) {
                _appId = params.getInteger("appId");
            }
            paramsJson.put("appId", _appId);

            if(params.containsKey("appKey")) {
                _appKey = params.getString("appKey");
            }
            paramsJson.put("appKey", _appKey);

            if(params.containsKey("userId")) {
                _userId = params.getString("userId");
            }
            paramsJson.put("userId", _userId);

            if(params.containsKey("userSig")) {
            _userSig = params.getString("userSig");
            }
            paramsJson.put("userSig", _userSig);

            if(params.containsKey("roomId")) {
            _roomId = params.getInteger("roomId");
            }
            paramsJson.put("roomId", _roomId);

            if(params.containsKey("privateMapKey")) {
                _privateMapKey = params.getString("privateMapKey");
            }
            paramsJson.put("privateMapKey", _privateMapKey);

        if(params.containsKey("role")) {
            _role = params.getInteger("role");
        }
            paramsJson.put("role", _role);

            if(params.containsKey("streamId")) {
            _streamId = params.getString("streamId");
        }
            paramsJson.put("streamId", _streamId);

            if(params.containsKey("scene")) {
            _scene = params.getInteger("scene");
        }
            paramsJson.put("scene", _scene);

        // Encoder keys are cached but are not part of the entry JSON; they reach TCCloud only
        // through setVideoEncoderParam below.
        if(params.containsKey("videoResolution")) {
            _videoResolution = params.getInteger("videoResolution");
        }
        if(params.containsKey("videoFps")) {
            _videoFps = params.getInteger("videoFps");
        }
        if(params.containsKey("videoBitrate")) {
            _videoBitrate = params.getInteger("videoBitrate");
        }
        if(params.containsKey("resMode")) {
            _resMode = params.getInteger("resMode");
        }

            // Built from all four cached encoder fields, including any just read from params, and
            // sent before the room is entered so it applies from entry.
            TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
            encParam.videoResolution = _videoResolution;
            encParam.videoFps = _videoFps ;
            encParam.videoBitrate = _videoBitrate;
            encParam.videoResolutionMode = _resMode;
            TCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParam);

            // 进入 RTC 房间

            TCCloud.sharedInstance(getContext()).enterRoom(paramsJson, callback);
    }


    @JSMethod(uiThread = true)
    public void startLocalPreview() {
        // The need flag is set even when the request is skipped, so onRequestPermissionsResult can
        // chain a camera request after a pending audio dialog.
        TCCloud.mNeedVideo = true;
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            TCCloud.sharedInstance(getContext()).startLocalPreview(true, getHostView());
        } else {
            // Without permission, the host view is saved on TCCloud so the permission callback can
            // start preview on it later. If a camera or audio request is already in flight, this
            // returns and relies on that chaining.
            TCCloud.localCloudView = getHostView();
            if (TCCloud.mIsRequest) {
                return;
            }
            String[] permissionList = {android.Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions((Activity) getContext(), permissionList, RESULT_CODE_STARTCAMERA);
            // Marked in flight after requesting; onRequestPermissionsResult clears the mark.
            TCCloud.mIsRequest = true;
        }
    }

    @JSMethod(uiThread = true)
    public void switchCamera() {
        TCCloud.sharedInstance(getContext()).switchCamera();
    }

    @JSMethod(uiThread = true)
    public void stopLocalPreview() {
        TCCloud.sharedInstance(getContext()).stopLocalPreview();
    }

    /**
     * 多人通话模式 观看指定用户的视频画面
     * @param remoteUserId 房间中指定用户 Id
     */
    @JSMethod(uiThread = true)
    public void startRemoteView(String remoteUserId) {

        // Renders the given user's main stream into this component's host view; setting the
        // remoteUserId prop triggers the same call.
        TCCloud.sharedInstance(getContext()).startRemoteView(remoteUserId, getHostView());
    }

    @JSMethod(uiThread = true)
    public void stopRemoteView(String remoteUserId) {
        TCCloud.sharedInstance(getContext()).stopRemoteView(remoteUserId);
    }

    @JSMethod(uiThread = true)
    public void startRemoteSubStreamView(String remoteSubUserId) {
        TCCloud.sharedInstance(getContext()).startRemoteSubStreamView(remoteSubUserId, getHostView());
    }

    @JSMethod(uiThread = true)
    public void stopRemoteSubStreamView(String remoteSubUserId) {
        TCCloud.sharedInstance(getContext()).stopRemoteSubStreamView(remoteSubUserId);
    }

    public void requestAudio() {
        // Works like startLocalPreview for the microphone but saves no view. Example: with neither
        // permission granted, enabling preview asks for the camera; enabling audio then returns
        // here because a request is pending, and the camera result chains the audio request.
        TCCloud.mNeedAudio = true;
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            TCCloud.sharedInstance(getContext()).startLocalAudio();
        } else {
            if (TCCloud.mIsRequest) {
                return;
            }
            String[] permissionList = {android.Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions((Activity) getContext(), permissionList, RESULT_CODE_STARTAUDIO);
            TCCloud.mIsRequest = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The dialog has ended; a request chained below marks itself in flight again.
        TCCloud.mIsRequest = false;
        switch (requestCode) {
            case RESULT_CODE_STARTCAMERA:
                // Marking the camera dialog finished stops the audio branch from asking for the
                // camera again, even after a denial.
                TCCloud.mIsRequestVideoFinish = true;
                boolean cameraPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (cameraPermission) {
                    TCCloud tc = TCCloud.sharedInstance(getContext());
                    // The saved view comes from startLocalPreview; if only audio was ever
                    // requested, none may be set and preview is skipped.
                    if (null != TCCloud.localCloudView) {
                        tc.startLocalPreview(true, TCCloud.localCloudView);
                    }
                    // Whether the camera was granted or not, audio is requested next only if a
                    // caller asked for it, it is still missing and no audio dialog has finished
                    // yet.
                    if (TCCloud.mNeedAudio &&
                            ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.RECORD_AUDIO)
                                    != PackageManager.PERMISSION_GRANTED && !TCCloud.mIsRequestAudioFinish) {
                        String[] permissionList = {android.Manifest.permission.RECORD_AUDIO};
                        ActivityCompat.requestPermissions((Activity) getContext(), permissionList, RESULT_CODE_STARTAUDIO);
                        TCCloud.mIsRequest = true;
                    }
                } else
                if (TCCloud.mNeedAudio &&
                        ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.RECORD_AUDIO)
                                != PackageManager.PERMISSION_GRANTED && !TCCloud.mIsRequestAudioFinish) {
                    String[] permissionList = {android.Manifest.permission.RECORD_AUDIO};
                    ActivityCompat.requestPermissions((Activity) getContext(), permissionList, RESULT_CODE_STARTAUDIO);
                    TCCloud.mIsRequest = true;
                }
                break;
            case RESULT_CODE_STARTAUDIO:
                boolean audioPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // Audio starts only when granted. The finished flag set next stops a later camera
                // result from asking for audio again, and the camera is chained only if it is
                // needed, missing and not yet asked.
                if (audioPermission) {
                    TCCloud.sharedInstance(getContext()).startLocalAudio();
                }
                TCCloud.mIsRequestAudioFinish = true;
                if (TCCloud.mNeedVideo && (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED && !TCCloud.mIsRequestVideoFinish)) {
                    String[] permissionList = {android.Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions((Activity) getContext(), permissionList, RESULT_CODE_STARTCAMERA);
                    TCCloud.mIsRequest = true;
                }
                break;
            default:
                break;
        }
    }

    public void updateCloudMixtureParams() {

        // 按分辨率确定混流画面尺寸、码率以及小画面尺寸
        int videoWidth = 720;
        // Starting canvas, bitrate, small-tile size and bottom margin, kept when no case below
        // matches.
        int videoHeight = 1280;
        int videoBitrate = 200;
        int subWidth = 180;
        int subHeight = 320;
        int offsetBottom = 50;

        // Cases are resolution values as cached in _videoResolution. A value not listed keeps the
        // starting 720 by 1280 canvas at 200, and case 112 changes only the bitrate, to 1500.
        // offsetBottom stays 50 except in cases 3 and 104.
        switch (_videoResolution) {
            case 3:
                videoWidth = 160;
                videoHeight = 160;
                videoBitrate = 200;
                subWidth = 27;
                subHeight = 48;
                offsetBottom = 20;
                break;
            case 7:
                videoWidth = 480;
                videoHeight = 480;
                videoBitrate = 600;
                subWidth = 72;
                subHeight = 128;
                break;
            case 56:
                videoWidth = 240;
                videoHeight = 320;
                videoBitrate = 400;
                subWidth = 54;
                subHeight = 96;
                break;
            case 62:
                videoWidth = 480;
                videoHeight = 640;
                videoBitrate = 800;
                subWidth = 90;
                subHeight = 160;
                break;
            case 104:
                videoWidth = 192;
                videoHeight = 336;
                videoBitrate = 400;
                subWidth = 54;
                subHeight = 96;
                offsetBottom = 30;
                break;
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360:
                videoWidth = 368;
                videoHeight = 640;
                videoBitrate = 800;
                subWidth = 90;
                subHeight = 160;
                break;
            case 110:
                videoWidth = 544;
                videoHeight = 960;
                videoBitrate = 1000;
                subWidth = 171;
                subHeight = 304;
                break;
            case 112:
                videoBitrate = 1500;
                break;
            default:
                break;
        }

        // The canvas size comes from the resolution table above. The main-picture overrides below
        // change only the broadcaster tile, not config.videoWidth or config.videoHeight.
        TRTCCloudDef.TRTCTranscodingConfig config = new TRTCCloudDef.TRTCTranscodingConfig();
        config.appId = _txAppId; // 腾讯云直播 appId 需要填写
        config.bizId = _bizId; // 腾讯云直播 bizid 需要填写
        config.videoWidth = videoWidth;
        config.videoHeight = videoHeight;
        config.videoGOP = 1;
        config.videoFramerate = 15;
        config.videoBitrate = videoBitrate;
        config.audioSampleRate = 48000;
        config.audioBitrate = 64;
        config.audioChannels = 1;

        //自定义主画面的大小和位置
        if(_videoWidth > 0) videoWidth = _videoWidth;
        if(_videoHeight > 0) videoHeight = _videoHeight;
        // Offsets of zero or less clamp to 0. The overridden size also drives the default
        // small-tile positions below.
        int videoX = _videoX;
        if(videoX <= 0) videoX = 0;
        int videoY = _videoY;
        if(videoY <= 0) videoY = 0;


        //主画面
        TRTCCloudDef.TRTCMixUser broadCaster = new TRTCCloudDef.TRTCMixUser();
        // The local user is always the first mix entry, at zOrder 0, filling the main rectangle.
        broadCaster.userId = _userId;
        broadCaster.zOrder = 0;
        broadCaster.x = videoX;
        broadCaster.y = videoY;
        broadCaster.width = videoWidth;
        broadCaster.height = videoHeight;

        config.mixUsers = new ArrayList<>();
        config.mixUsers.add(broadCaster);


        try {
            // Any failure is printed, including a null or malformed array or a field of the wrong
            // type. Entries added before the failure stay, and the config is still sent; if
            // parsing fails outright, only the broadcaster is mixed.
            JSONArray cloudJsonArray = new JSONArray(_cloudMixtures);

            //观众画面
            for (int i = 0; i < cloudJsonArray.length(); i++) {
                TRTCCloudDef.TRTCMixUser audience = new TRTCCloudDef.TRTCMixUser();
                org.json.JSONObject cloudJson = cloudJsonArray.getJSONObject(i);

                // Every extra entry is tagged with this component's cached room id; userId is set
                // only when the entry has one.
                audience.roomId = _roomId.toString();

                if(cloudJson.has("userId")) {
                    audience.userId = cloudJson.getString("userId");
                }
                audience.streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
                // zOrder 1, 2, 3 and so on stacks each tile above the main picture and above
                // earlier tiles.
                audience.zOrder = i + 1;

                // The first three tiles default to a right-hand column rising from the bottom, and
                // any of x, y, w or h in the entry overrides the default. Example with the
                // TRTC_VIDEO_RESOLUTION_640_360 case and no main-picture override: x = 368 - 5 -
                // 90 = 273, and y = 640 - 50 - 160 = 430, then 270 and 110 for i = 0, 1, 2.
                if(i<3 ) {
                    int x = videoWidth - 5 - subWidth;
                    int y = videoHeight - offsetBottom - subHeight * (i+1);

                    if(cloudJson.has("x") ) {
                        x = cloudJson.getInt("x");
                    }

                    if(cloudJson.has("y") ) {
                        y = cloudJson.getInt("y");
                    }

                    int w = subWidth;
                    int h = subHeight;

                    if(cloudJson.has("w") ) {
                        w = cloudJson.getInt("w");
                    }

                    if(cloudJson.has("h") ) {
                        h = cloudJson.getInt("h");
                    }


                    audience.x = x;
                    audience.y = y;
                    audience.width = w;
                    audience.height = h;
                } else if(i < 6 ) {
                    // Entries 3 to 5 form a left column at x = 5 with the fixed tile size and no
                    // per-entry overrides; i - 2 restarts the count, so i = 3 sits at the same
                    // height as i = 0. Entries from index 6 on get no position or size here but
                    // are still added.
                    int y = videoHeight - offsetBottom - subHeight * (i-2);

                    audience.x = 5;
                    audience.y = y;
                    audience.width = subWidth;
                    audience.height = subHeight;
                }
                config.mixUsers.add(audience);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // Sent even when parsing failed, so the mix includes at least the local user.
        TCCloud.sharedInstance(getContext()).setMixTranscodingConfig(config);
    }

    private class TXTRTCCloudListenerImpl extends TRTCCloudListener {
    }
}
