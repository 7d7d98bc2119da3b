/*
 * Exposes a real-time audio/video room as a Weex UI component whose host view is a
 * TXCloudVideoView. Props set from JS are stored in fields, and most of them are pushed straight
 * to the shared TCCloud instance (beauty, encoder, mirror, filter and remote views). Room identity
 * props are only stored until joinRoom or enterRoom reads them. Camera and microphone start either
 * directly or after a runtime permission dialog, coordinated through static flags on TCCloud so
 * that this component's requests do not overlap and the second one is chained from
 * onRequestPermissionsResult. Setting cloudMixtures builds a transcoding layout from the stored
 * resolution, position and room fields.
 */
package com.tencent.liteav.trtc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

/**
 * The rendering calls in this class pass getHostView() to the shared TCCloud instance, so local
 * preview, remote view and remote sub-stream view all draw into the same TXCloudVideoView.
 */
public class TXPlayView extends WXComponent<TXCloudVideoView> {
    private String _appKey;
    private Integer _bizId = 0;

    /**
     * JSON array text describing extra mix users; it is parsed in updateCloudMixtureParams each
     * time it is set to a non-empty value.
     */
    private String _cloudMixtures;
    private TRTCCloudListener mTRTCListener;
    /**
     * Request codes for the permission dialogs; onRequestPermissionsResult switches on them to
     * know which permission was answered.
     */
    private static final int RESULT_CODE_STARTCAMERA = 1;
    private static final int RESULT_CODE_STARTAUDIO = 2;
    private String _filterFile;
    private int _txAppId;
    /**
     * Optional local-user rectangle in the mixed stream; position values of zero or below fall
     * back to the origin, and size values of zero or below fall back to the canvas size chosen
     * from _videoResolution.
     */
    private int _videoX;
    private int _videoY;
    private int _videoWidth;
    private int _videoHeight;
    /**
     * Set while JS has a 'statechange' listener registered through addEvent, and cleared by
     * removeEvent.
     */
    private boolean _statuschange;
    private Integer _appId = 0;
    private String _userSig = "";
    private Integer _roomId = 0;
    private String _userId = "";
    private Integer _role = TRTCCloudDef.TRTCRoleAnchor;
    private Integer _scene = 0;
    private Integer _beautyStyle = 0;
    private Integer _beauty = 0;
    private Integer _whiteness = 0;
    private Integer _ruddiness = 0;
    /**
     * Encoder defaults. The four encoder fields are always sent together, so changing one prop
     * resends the other three as they are currently stored.
     */
    private Integer _videoResolution= TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360;
    private Integer _videoBitrate = 550;
    private Integer _videoFps = 15;
    private Integer _resMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
    private String _streamId = "";
    private String _remoteSubStreamUserId;
    /**
     * Fill mode for the remote sub-stream view; it is non-null by default, so
     * setRemoteSubStreamUserId can start the view before this prop arrives.
     */
    private Integer _remoteSubStreamModel = 0;
    private String _privateMapKey = "";
    private Integer _volumeEvaluation = 0;
    private Boolean _enableLocalPreview;
    private Boolean _enableLocalAudio;
    private String _remoteUserId;
    private Boolean _mirror;
/**
 * Both constructors only pass through to WXComponent; the native view is created later in
 * initComponentHostView.
 */
public TXPlayView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public TXPlayView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    private class TXTRTCCloudListenerImpl extends TRTCCloudListener {

    }

    @Override
    protected TXCloudVideoView initComponentHostView(Context context) {
        return new TXCloudVideoView(context);
    }

    @WXComponentProp(name = "beatyStyle")
    public void setBeautyStyle(Integer beautyStyle) {
        this._beautyStyle = beautyStyle;
        // All four beauty values are sent in one call, so each beauty setter re-sends the others
        // from their fields (default 0), and the props can arrive in any order.
        TCCloud.sharedInstance(getContext()).setBeautyStyle(this._beautyStyle,this._beauty,this._whiteness,this._ruddiness);
    }

    @WXComponentProp(name = "beauty")
    public void setBeauty(Integer beauty) {
        this._beauty = beauty;
        TCCloud.sharedInstance(getContext()).setBeautyStyle(this._beautyStyle,this._beauty,this._whiteness,this._ruddiness);
    }

    @WXComponentProp(name = "whiteness")
    public void setWhiteness(Integer whiteness) {
        this._whiteness = whiteness;
        TCCloud.sharedInstance(getContext()).setBeautyStyle(this._beautyStyle,this._beauty,this._whiteness,this._ruddiness);
    }

    @WXComponentProp(name = "ruddiness")
    public void setRuddiness(Integer ruddiness) {
        this._ruddiness = ruddiness;
        TCCloud.sharedInstance(getContext()).setBeautyStyle(this._beautyStyle,this._beauty,this._whiteness,this._ruddiness);
    }

    @WXComponentProp(name = "enableLocalPreview")
    public void setEnableLocalPreview(Boolean enableLocalPreview) {
        this._enableLocalPreview = enableLocalPreview;
        // The value is unboxed here, so the prop must be non-null. True goes through the
        // permission-aware startLocalPreview; false stops preview directly.
        if (enableLocalPreview) {
            startLocalPreview();
        }else{
            stopLocalPreview();
        }
    }

    @WXComponentProp(name = "enableLocalAudio")
    public void setEnableLocalAudio(Boolean enableLocalAudio) {
        this._enableLocalAudio = enableLocalAudio;
        if (enableLocalAudio) {
            // requestAudio may only raise a permission dialog; in that case audio starts later
            // from onRequestPermissionsResult if permission is granted.
            requestAudio();
        }else{
            // Stopping audio needs no permission, so false goes straight to TCCloud.
            TCCloud.sharedInstance(getContext()).stopLocalAudio();
        }
    }

    @WXComponentProp(name = "mirror")
    public void setMirror(Boolean mirror) {
        this._mirror = mirror;
        TCCloud.sharedInstance(getContext()).setVideoEncoderMirror(this._mirror);
    }

    @WXComponentProp(name = "remoteUserId")
    public void setRemoteUserId(String remoteUserId) {
        this._remoteUserId = remoteUserId;
        // A null or empty id leaves any remote view already started untouched; nothing is stopped
        // here.
        if (remoteUserId != null && remoteUserId.length() != 0) {
            startRemoteView(this._remoteUserId);
        }

    }

    @WXComponentProp(name = "remoteSubStreamUserId")
    public void setRemoteSubStreamUserId(String remoteSubStreamUserId) {
        this._remoteSubStreamUserId = remoteSubStreamUserId;
        // The sub-stream view is started first and then given the stored fill mode.
        if (remoteSubStreamUserId != null && this._remoteSubStreamModel != null) {
            startRemoteSubStreamView(remoteSubStreamUserId);
            TCCloud.sharedInstance(getContext()).setRemoteSubStreamViewFillMode(this._remoteSubStreamUserId,this._remoteSubStreamModel);
        }

    }

    @WXComponentProp(name = "cloudMixtures")
    public void setCloudMixtures(String cloudMixtures) {
        this._cloudMixtures = cloudMixtures;
        // The mix layout reads _videoResolution, _txAppId, _bizId, _userId, _roomId and the video
        // position fields at this moment, so those must already be set to take effect. An empty
        // string skips the rebuild.
        if (!cloudMixtures.equals("")) {
            updateCloudMixtureParams();
        }
    }

    @WXComponentProp(name = "streamId")
    public void setStreamId(String streamId) {
        this._streamId = streamId;
    }

    @WXComponentProp(name = "appId")
    public void setAppId(Integer appId){this._appId = appId;}

    @WXComponentProp(name = "txAppId")
    public void setTXAppId(Integer txAppId){this._txAppId = txAppId;}

    @WXComponentProp(name = "videoX")
    public void setVideoX(Integer videoX){this._videoX = videoX;}

    @WXComponentProp(name = "videoY")
    public void setVideoY(Integer videoY){this._videoY = videoY;}

    @WXComponentProp(name = "videoWidth")
    public void setVideoWidth(Integer videoWidth){this._videoWidth = videoWidth;}

    @WXComponentProp(name = "videoHeight")
    public void setVideoHeight(Integer videoHeight){this._videoHeight = videoHeight;}

    @WXComponentProp(name = "appKey")
    public void setAppKey(String appKey){this._appKey = appKey;}

    @WXComponentProp(name = "bizId")
    public void setBizId(Integer bizId){this._bizId = bizId;}

    @WXComponentProp(name = "userSig")
    public void setUserSig(String userSig){this._userSig = userSig;}

    @WXComponentProp(name = "roomId")
    public void setRoomId(Integer roomId){this._roomId = roomId;}

    @WXComponentProp(name = "userId")
    public void setUserId(String userId){this._userId = userId;}


    @WXComponentProp(name = "role")
    public void setRole(Integer role){this._role = role;}

    @WXComponentProp(name = "videoResolution")
    public void setVideoResolution(Integer videoResolution){
        this._videoResolution = videoResolution;

        // A fresh encoder param is filled from all four stored fields, so the other settings keep
        // their earlier values rather than being reset.
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();

        encParam.videoResolution = this._videoResolution;
        encParam.videoFps = this._videoFps;
        encParam.videoBitrate = this._videoBitrate;
        encParam.videoResolutionMode = this._resMode;

        TCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParam);
    }

    @WXComponentProp(name = "videoBitrate")
    public void setVideoBitrate(Integer videoBitrate){
        this._videoBitrate = videoBitrate;

        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();

        encParam.videoResolution = this._videoResolution;
        encParam.videoFps = this._videoFps;
        encParam.videoBitrate = this._videoBitrate;
        encParam.videoResolutionMode = this._resMode;

        TCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParam);
    }

    @WXComponentProp(name = "videoFps")
    public void setVideoFps(Integer videoFps){
        this._videoFps = videoFps;

        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();

        encParam.videoResolution = this._videoResolution;
        encParam.videoFps = this._videoFps;
        encParam.videoBitrate = this._videoBitrate;
        encParam.videoResolutionMode = this._resMode;

        TCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParam);
    }

    @WXComponentProp(name = "resMode")
    public void setResMode(Integer resMode){
        this._resMode = resMode;

        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();

        encParam.videoResolution = this._videoResolution;
        encParam.videoFps = this._videoFps;
        encParam.videoBitrate = this._videoBitrate;
        encParam.videoResolutionMode = this._resMode;

        TCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParam);
    }

    @WXComponentProp(name = "remoteSubStreamModel")
    public void setRemoteSubStreamModel(Integer remoteSubStreamModel){
        this._remoteSubStreamModel = remoteSubStreamModel;
        // Uses whatever _remoteSubStreamUserId holds now; if this prop arrives before the user id,
        // the fill mode is sent with a null id.
        TCCloud.sharedInstance(getContext()).setRemoteSubStreamViewFillMode(this._remoteSubStreamUserId,this._remoteSubStreamModel);
    }

    @WXComponentProp(name = "scene")
    public void setScene(Integer scene){this._scene = scene;}

    @WXComponentProp(name = "filterFileName")
    public void setFilterFileName(String filterFileName){
        this._filterFile = filterFileName;
        // The name is resolved against the app's bundled assets, not the file system.
        AssetManager assetManager = getContext().getAssets();
        // try-with-resources closes the stream. An IOException, such as a missing asset, is
        // printed and no filter is applied.
        try (InputStream in = assetManager.open(filterFileName)) {
            Bitmap b = BitmapFactory.decodeStream(in);
            TCCloud.sharedInstance(getContext()).setFilter(b);
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    @WXComponentProp(name = "privateMapKey")
    public void setPrivateMapKey(String privateMapKey){this._privateMapKey = privateMapKey;}

    @WXComponentProp(name = "volumeEvaluation")
    public void setVolumeEvaluation(Integer volumeEvaluation){
        this._volumeEvaluation = volumeEvaluation;
        // Only positive values turn evaluation on. Zero or less is stored but sends nothing, so an
        // evaluation already enabled is not switched off here.
        if (volumeEvaluation.intValue() > 0) {
            TCCloud.sharedInstance(getContext()).enableAudioVolumeEvaluation(this._volumeEvaluation);
        }
    }

    @Override
    public void addEvent(String eventName) {
        super.addEvent(eventName);
        // Only the 'statechange' listener is tracked; other event names pass through to the base
        // class alone.
        if (eventName.equals("statechange")) {
            _statuschange = true;
        }
    }

    @Override
    public void removeEvent(String eventName) {
        super.removeEvent(eventName);
        if (eventName.equals("statechange")) {
            _statuschange = false;
        }
    }

    @JSMethod(uiThread = true)
    public void leaveRoom() {
        // The exit must go to the shared instance before destroySharedInstance discards it.
        TCCloud.sharedInstance(getContext()).exitRoom();
        TCCloud.destroySharedInstance();
    }

    @JSMethod(uiThread = true)
    public void joinRoom() {
        // Builds the room parameters purely from stored props. Unlike enterRoom, it takes no
        // arguments and does not push encoder settings first.
        JSONObject params = new JSONObject();
        params.put("appId",_appId);
        params.put("appKey",_appKey);
        params.put("userId",_userId);
        params.put("userSig",_userSig);
        params.put("roomId",_roomId);

        params.put("privateMapKey",_privateMapKey);
        params.put("role",_role);
        params.put("streamId",_streamId);
        params.put("scene",_scene);

        // Both one-shot and keep-alive results are wrapped as {detail: data} and fired as
        // 'statechange', so JS sees them identically.
        TCCloud.sharedInstance(getContext()).enterRoom(params, new JSCallback() {
            @Override
            public void invoke(Object data) {
                JSONObject state = new JSONObject();
                state.put("detail",data);
                fireEvent("statechange", state);

            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                JSONObject state = new JSONObject();
                state.put("detail",data);
                fireEvent("statechange", state);
            }
        });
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

    @JSMethod(uiThread = true)
    public void playAudioEffect(JSONObject audioEffect) {
        TCCloud.sharedInstance(getContext()).playAudioEffect(audioEffect);
    }
    @JSMethod(uiThread = true)
    public void setAudioEffectVolume(int soundID, int volume) {
        TCCloud.sharedInstance(getContext()).setAudioEffectVolume(soundID, volume);
    }

    @JSMethod(uiThread = true)
    public void stopAudioEffect(int soundId) {
        TCCloud.sharedInstance(getContext()).stopAudioEffect(soundId);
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
    public void pauseAudioEffect(int soundID) {
        TCCloud.sharedInstance(getContext()).pauseAudioEffect(soundID);
    }

    @JSMethod(uiThread = true)
    public void resumeAudioEffect(int soundID) {
        TCCloud.sharedInstance(getContext()).resumeAudioEffect(soundID);
    }

    @JSMethod(uiThread = true)
    public void enterRoom(JSONObject params,JSCallback callback) {
        JSONObject rparams = new JSONObject();
        if (params.containsKey("appId")) {
            _appId = params.getInteger("appId");
        }
        rparams.put("appId",_appId);
        if (params.containsKey("appKey")) {
            _appKey = params.getString("appKey");
        }
        rparams.put("appKey",_appKey);


        if (params.containsKey("userId")) {
            _userId = params.getString("userId");
        }
        rparams.put("userId",_userId);

        if (params.containsKey("userSig")) {
            _userSig = params.getString("userSig");
        }
        rparams.put("userSig",_userSig);

        if (params.containsKey("roomId")) {
            _roomId = params.getInteger("roomId");
        }
        rparams.put("roomId",_roomId);

        if (params.containsKey("privateMapKey")) {
            _privateMapKey = params.getString("privateMapKey");
        }
        rparams.put("privateMapKey",_privateMapKey);

        if (params.containsKey("role")) {
            _role = params.getInteger("role");
        }
        rparams.put("role",_role);

        if (params.containsKey("streamId")) {
            _streamId = params.getString("streamId");
        }
        rparams.put("streamId",_streamId);

        if (params.containsKey("scene")) {
            _scene = params.getInteger("scene");
        }
        rparams.put("scene",_scene);

        // These four keys only update encoder fields; they are not part of the room parameters
        // sent below.
        if (params.containsKey("videoResolution")) {
            _videoResolution = params.getInteger("videoResolution");
        }

        if (params.containsKey("videoFps")) {
            _videoFps = params.getInteger("videoFps");
        }

        if (params.containsKey("videoBitrate")) {
            _videoBitrate = params.getInteger("videoBitrate");
        }

        if (params.containsKey("resMode")) {
            _resMode = params.getInteger("resMode");
        }

        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();

        encParam.videoResolution = this._videoResolution;
        encParam.videoFps = this._videoFps;
        encParam.videoBitrate = this._videoBitrate;
        encParam.videoResolutionMode = this._resMode;

        // Encoder settings are pushed before entering, including any values just merged from
        // params.
        TCCloud.sharedInstance(getContext()).setVideoEncoderParam(encParam);

        // The JS callback is passed straight through, so results go to the caller instead of
        // arriving as a 'statechange' event as in joinRoom.
        TCCloud.sharedInstance(getContext()).enterRoom(rparams,callback);
    }

    @JSMethod(uiThread = true)
    public void startLocalPreview() {
        // Records that video is wanted even when permission is missing, so a later audio
        // permission result can chain the camera request.
        TCCloud.mNeedVideo = true;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            TCCloud.sharedInstance(getContext()).startLocalPreview(true, getHostView());
        } else {
            // Stores this view so onRequestPermissionsResult can start preview on it once the
            // camera is granted. The field is static, so the last component to reach here wins.
            TCCloud.localCloudView = getHostView();
            // A pending dialog, whether for camera or audio, suppresses a second one; the pending
            // result handler chains this request because mNeedVideo is set.
            if (TCCloud.mIsRequest) {
                return;
            }
            String[] permissions = new String[] { Manifest.permission.CAMERA};
            // getContext() must be an Activity for this cast; the answer arrives in
            // onRequestPermissionsResult under RESULT_CODE_STARTCAMERA.
            ActivityCompat.requestPermissions( (Activity) getContext() , permissions, RESULT_CODE_STARTCAMERA);
            TCCloud.mIsRequest = true;
        }
    }

    @JSMethod(uiThread = true)
    public void startFrontCamera() {
        // Starts only when permission is already granted. Unlike startLocalPreview, it neither
        // requests permission nor sets the need flag, and it passes false where startLocalPreview
        // passes true.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            TCCloud.sharedInstance(getContext()).startLocalPreview(false, getHostView());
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

    @JSMethod(uiThread = true)
    public void startRemoteView(String remoteUserId) {
        // Renders into this component's host view, the same view local preview uses.
        TCCloud.sharedInstance(getContext()).startRemoteView(remoteUserId,getHostView());
    }

    @JSMethod(uiThread = true)
    public void stopRemoteView(String remoteUserId) {
        TCCloud.sharedInstance(getContext()).stopRemoteView(remoteUserId);
    }

    @JSMethod(uiThread = true)
    public void startRemoteSubStreamView(String remoteUserId) {
        TCCloud.sharedInstance(getContext()).startRemoteSubStreamView(remoteUserId,getHostView());
    }

    @JSMethod(uiThread = true)
    public void stopRemoteSubStreamView(String remoteUserId) {
        TCCloud.sharedInstance(getContext()).stopRemoteSubStreamView(remoteUserId);
    }

    public void requestAudio() {
        // Marks audio as wanted so a camera permission result can chain the microphone request.
        TCCloud.mNeedAudio = true;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            TCCloud.sharedInstance(getContext()).startLocalAudio();
        }else {
            // Shares the single in-flight flag with camera requests, so only one dialog is raised
            // at a time; the camera result handler asks for audio afterwards.
            if (TCCloud.mIsRequest) {
                return;
            }
            String[] permissions = new String[]{ Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions((Activity) getContext(), permissions, RESULT_CODE_STARTAUDIO);
            TCCloud.mIsRequest = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The dialog has ended; a request chained below marks itself in flight again.
        TCCloud.mIsRequest = false;
        // Worked order: if startLocalPreview and requestAudio both run without permission, only
        // the camera dialog is raised. Its result starts preview if granted and, since mNeedAudio
        // is set, asks for the microphone. That result starts audio and skips the camera, because
        // mIsRequestVideoFinish is already true.
        switch(requestCode){
            case RESULT_CODE_STARTCAMERA: {
                // Marked before the answer is checked, so a denied camera is not asked for again
                // by the audio branch's chaining.
                TCCloud.mIsRequestVideoFinish = true;
                // An empty grantResults array, as when the dialog is interrupted, counts as
                // denied.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    TCCloud trtc = TCCloud.sharedInstance(getContext());
                    // Preview starts only if a view was stored while the request was pending.
                    if (TCCloud.localCloudView != null) {
                        trtc.startLocalPreview(true, TCCloud.localCloudView);
                    }

                    // Audio is chained whether or not the camera was granted, as long as audio is
                    // wanted, still missing and not yet asked for through this flow.
                    if (TCCloud.mNeedAudio && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && !TCCloud.mIsRequestAudioFinish) {
                        String[] permissionsAudio = new String[]{Manifest.permission.RECORD_AUDIO};
                        ActivityCompat.requestPermissions((Activity) getContext(), permissionsAudio, RESULT_CODE_STARTAUDIO);
                        TCCloud.mIsRequest = true;
                    }
                } else {
                    if (TCCloud.mNeedAudio && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && !TCCloud.mIsRequestAudioFinish) {
                        String[] permissionsAudio = new String[]{Manifest.permission.RECORD_AUDIO};
                        ActivityCompat.requestPermissions((Activity) getContext(), permissionsAudio, RESULT_CODE_STARTAUDIO);
                        TCCloud.mIsRequest = true;
                    }
                }
                break;
            }
            case RESULT_CODE_STARTAUDIO: {
                boolean audioAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if(audioAccepted){
                    TCCloud.sharedInstance(getContext()).startLocalAudio();
                }
                // Set regardless of the answer, so the camera branch does not ask for the
                // microphone again.
                TCCloud.mIsRequestAudioFinish = true;

                // Mirrors the camera case: ask for the camera next if video is wanted, still
                // missing and not yet answered.
                if (TCCloud.mNeedVideo && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && !TCCloud.mIsRequestVideoFinish) {
                    String[] permissionsCamera = new String[]{Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions((Activity) getContext(), permissionsCamera, RESULT_CODE_STARTCAMERA);
                    TCCloud.mIsRequest = true;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds the cloud transcoding layout from the stored fields and _cloudMixtures, then sends it
     * in one setMixTranscodingConfig call.
     */
    public void updateCloudMixtureParams() {
        // Defaults used when _videoResolution matches no case: a 720x1280 canvas at 200 kbps with
        // 180x320 tiles.
        int videoWidth = 720;
        int videoHeight = 1280;
        int videoBitrate = 200;
        int placeholderImageWidth = 180;
        int placeholderImageHeight = 320;
        int paddingX = 5;
        int paddingY = 50;

        // Each resolution code picks the canvas size, bitrate and tile size. _videoResolution must
        // be non-null, because switching on an Integer unboxes it.
        switch (_videoResolution) {
            case 3:
            {
                videoWidth = 160;
                videoHeight = 160;
                videoBitrate = 200;
                placeholderImageWidth = 27;
                placeholderImageHeight = 48;
                paddingY = 20;

            }
            break;
            case 7:
            {
                videoWidth = 480;
                videoHeight = 480;
                videoBitrate = 600;
                placeholderImageWidth = 72;
                placeholderImageHeight = 128;

            }
            break;
            case 56:
            {
                videoWidth = 240;
                videoHeight = 320;
                videoBitrate = 400;
                placeholderImageWidth = 54;
                placeholderImageHeight = 96;

            }
            break;
            case 62:
            {
                videoWidth = 480;
                videoHeight = 640;
                videoBitrate = 800;
                placeholderImageWidth = 90;
                placeholderImageHeight = 160;

            }
            break;
            case 104:
            {
                videoWidth = 192;
                videoHeight = 336;
                videoBitrate = 400;
                placeholderImageWidth = 54;
                placeholderImageHeight = 96;
                paddingY = 30;

            }
            break;
            // For the default resolution, the canvas is 368x640 with 90x160 tiles; the tile
            // examples below use these numbers.
            case TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_360:
            {
                videoWidth = 368;
                videoHeight = 640;
                videoBitrate = 800;
                placeholderImageWidth = 90;
                placeholderImageHeight = 160;

            }
            break;
            case 110:
            {
                videoWidth = 544;
                videoHeight = 960;
                videoBitrate = 1000;
                placeholderImageWidth = 171;
                placeholderImageHeight = 304;

            }
            break;
            case 112:
            {
                videoWidth = 720;
                videoHeight = 1280;
                videoBitrate = 1500;
                placeholderImageWidth = 180;
                placeholderImageHeight = 320;

            }
            break;
            default:
            {
            }
            break;
        }
        TRTCCloudDef.TRTCTranscodingConfig config = new TRTCCloudDef.TRTCTranscodingConfig();
        config.appId = this._txAppId;
        config.bizId = this._bizId;

        // Canvas size is fixed here from the switch; the _videoWidth and _videoHeight overrides
        // below do not change it.
        config.videoWidth = videoWidth;
        config.videoHeight = videoHeight;
        config.videoGOP = 1;
        config.videoFramerate = 15;
        config.videoBitrate = videoBitrate;

        // Audio and GOP settings are fixed and do not depend on any prop.
        config.audioSampleRate = 48000;
        config.audioBitrate = 64;
        config.audioChannels = 1;

        // Overrides apply only from here on: to the local user's rectangle, and as the base for
        // tile positions.
        if (this._videoWidth > 0) {
            videoWidth = this._videoWidth;
        }
        if (this._videoHeight > 0) {
            videoHeight = this._videoHeight;
        }

        // Offsets of zero or below place the local user at the origin.
        int videoX = this._videoX <= 0 ? 0 : this._videoX;
        int videoY = this._videoY <= 0 ? 0 : this._videoY;

        TRTCCloudDef.TRTCMixUser local = new TRTCCloudDef.TRTCMixUser();
        local.userId = this._userId;
        // The local user is added first at zOrder 0, so every entry from the JSON draws above it.
        local.zOrder = 0;
        local.x = videoX;
        local.y = videoY;
        local.width = videoWidth;
        local.height = videoHeight;

        config.mixUsers = new ArrayList<>();
        config.mixUsers.add(local);

        try {
            // A parse or type error anywhere jumps to the catch. Users added before it stay in the
            // list, and the config is still sent below with them.
            JSONArray cloudMixtures = new JSONArray(_cloudMixtures);
            for (int i = 0; i < cloudMixtures.length(); ++i) {
                TRTCCloudDef.TRTCMixUser user = new TRTCCloudDef.TRTCMixUser();
                org.json.JSONObject object = cloudMixtures.getJSONObject(i);

                // Every listed user is taken from this room, using the room id in string form.
                user.roomId = this._roomId.toString();
                if (object.has("userId")) {
                    user.userId = object.getString("userId");
                }
                user.streamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG;
                // zOrder follows array order, so later entries draw over earlier ones.
                user.zOrder = i + 1;

                if (i < 3) { //底部 x y w h
                    // The first three entries stack upward in a right-hand column. With a 368x640
                    // canvas, entry 0 gets x = 368 - 5 - 90 = 273 and y = 640 - 50 - 160 = 430;
                    // entry 1 gets y = 270 and entry 2 gets y = 110.
                    int x = videoWidth - paddingX - placeholderImageWidth;
                    int y = videoHeight - paddingY - i * placeholderImageHeight - placeholderImageHeight;
                    int w = placeholderImageWidth;
                    int h = placeholderImageHeight;

                    // Each of x, y, w and h may be overridden on its own by the entry; missing
                    // keys keep the computed slot.
                    if (object.has("x")) {
                        x = object.getInt("x");
                    }
                    if (object.has("y")) {
                        y = object.getInt("y");
                    }
                    if (object.has("w")) {
                        w = object.getInt("w");
                    }
                    if (object.has("h")) {
                        h = object.getInt("h");
                    }
                    user.x = x;
                    user.y = y;
                    user.width = w;
                    user.height = h;

                } else if (i < 6) { //左边
                    // Entries 3 to 5 fill a left column at x = 5 using the same heights; for
                    // example, entry 3 lands at y = 430 on a 368x640 canvas. Per-entry x, y, w and
                    // h keys are not read in this branch.
                    int index = i - 3;
                    int x = paddingX;
                    int y = videoHeight - paddingY - index * placeholderImageHeight - placeholderImageHeight;
                    int w = placeholderImageWidth;
                    int h = placeholderImageHeight;
                    user.x = x;
                    user.y = y;
                    user.width = w;
                    user.height = h;
                }

                // Entries from index 6 on are added without any position or size set in this
                // method.
                config.mixUsers.add(user);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        TCCloud.sharedInstance(getContext()).setMixTranscodingConfig(config);
    }
}
