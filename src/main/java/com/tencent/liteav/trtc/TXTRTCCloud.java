/*
 * Exposes real-time audio and video calls to Weex script as one module. Most @JSMethod members
 * fetch the object from TCCloud.sharedInstance using the Weex instance's context and forward their
 * arguments to it, so they share that object rather than state kept in the module.
 * startScreenCapture builds encoder parameters from a JSON object with defaults, and the stop,
 * pause and resume screen-capture calls send TCCloud's return code back through the callback.
 * downloadUrls starts one background thread per URL; each thread saves its file under the external
 * Download folder and reports to the script through mainHandler. Ending a session is left to the
 * script, which calls exitRoom and destroySharedInstance.
 */
package com.tencent.liteav.trtc;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * A Weex module; DestroyableModule gives it the destroy hook at the end of the class.
 */
public class TXTRTCCloud extends WXSDKEngine.DestroyableModule {

    private final static int RESULT_CODE_STARTAUDIO = 2;
    private JSCallback callback;
    private TRTCCloudListener mTRTCListener;
    /**
     * Bound to the main looper; download threads post through it, so every download result reaches
     * the script from the main thread, not from the network thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());





    /**
     * The instance context is cast to Activity, so this needs a Weex instance hosted in an
     * Activity; mode goes to TXPermissionUtils unchanged.
     */
    @JSMethod(uiThread = true)
    public void checkPermission(int mode) {
        TXPermissionUtils.checkPermission((Activity) mWXSDKInstance.getContext(), mode);
    }


    @JSMethod(uiThread = true)
    public void startAudioRecording(JSONObject param, JSCallback callback) {
        // The context is passed again as an argument along with the callback, so any recording
        // result reaches the script from TCCloud, not from this module.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).startAudioRecording(mWXSDKInstance.getContext(), param, callback);

    }

    @JSMethod(uiThread = true)
    public void stopAudioRecording() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopAudioRecording();
    }


    @JSMethod(uiThread = true)
    public void startScreenCapture(JSONObject screenParamJsonObject, JSCallback callback) {

        // Each setting is read only when its key is present, so a null object or a missing key
        // keeps the default: false, 112, 1, 10 and 1500 in the order read. For example, {videoFps:
        // 15} gives 15 fps with every other field at its default.
        Boolean enableAdjustRes = false;
        if (screenParamJsonObject != null && screenParamJsonObject.containsKey("enableAdjustRes")) {
            enableAdjustRes = screenParamJsonObject.getBoolean("enableAdjustRes");
        }
        int videoResolution = 112;
        if (screenParamJsonObject != null && screenParamJsonObject.containsKey("videoResolution")) {
            videoResolution = screenParamJsonObject.getInteger("videoResolution");
        }
        int resMode = 1;
        if (screenParamJsonObject != null && screenParamJsonObject.containsKey("resMode")) {
            resMode = screenParamJsonObject.getInteger("resMode");
        }
        int videoFps = 10;
        if (screenParamJsonObject != null && screenParamJsonObject.containsKey("videoFps")) {
            videoFps = screenParamJsonObject.getInteger("videoFps");
        }
        int videoBitrate = 1500;
        if (screenParamJsonObject != null && screenParamJsonObject.containsKey("videoBitrate")) {
            videoBitrate = screenParamJsonObject.getInteger("videoBitrate");
        }

        TRTCCloudDef.TRTCVideoEncParam videoEncParam = new TRTCCloudDef.TRTCVideoEncParam();
        videoEncParam.enableAdjustRes = enableAdjustRes;
        videoEncParam.videoResolution = videoResolution;
        videoEncParam.videoResolutionMode = resMode;
        videoEncParam.videoFps = videoFps;
        videoEncParam.videoBitrate = videoBitrate;
        // A freshly built TRTCScreenShareParams with no field set goes in as the second argument.
        TRTCCloudDef.TRTCScreenShareParams params = new TRTCCloudDef.TRTCScreenShareParams();
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).startScreenCapture(videoEncParam, params);
        // ret is always 0 here, sent once startScreenCapture returns without reading any result
        // from it; invokeAndKeepAlive leaves the callback usable for further calls.
        JSONObject ob = new JSONObject();
        try {
            ob.put("ret", 0);
            if (callback != null)
                callback.invokeAndKeepAlive(ob);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void stopScreenCapture(JSONObject obj, JSCallback callback) {
        // Unlike startScreenCapture, the int returned by TCCloud is passed back as ret. obj is
        // never read.
        int ret = TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopScreenCapture();
        JSONObject ob = new JSONObject();
        try {
            ob.put("ret", ret);
            if (callback != null)
                callback.invokeAndKeepAlive(ob);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void pauseScreenCapture(JSONObject obj, JSCallback callback) {
        // Same shape as stopScreenCapture: TCCloud's return code goes back as ret and obj is
        // ignored.
        int ret = TCCloud.sharedInstance(mWXSDKInstance.getContext()).pauseScreenCapture();
        JSONObject ob = new JSONObject();
        try {
            ob.put("ret", ret);
            if (callback != null)
                callback.invokeAndKeepAlive(ob);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void resumeScreenCapture(JSONObject obj, JSCallback callback) {
        // TCCloud's return code goes back as ret, and the callback stays alive.
        int ret = TCCloud.sharedInstance(mWXSDKInstance.getContext()).resumeScreenCapture();
        JSONObject ob = new JSONObject();
        try {
            ob.put("ret", ret);
            if (callback != null)
                callback.invokeAndKeepAlive(ob);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void connectOtherRoom(String param) {
        // param is handed over as a raw string; nothing here parses or checks it.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).connectOtherRoom(param);

    }

    @JSMethod(uiThread = true)
    public void disconnectOtherRoom() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).disconnectOtherRoom();
    }

    @JSMethod(uiThread = true)
    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);

    }

    @JSMethod(uiThread = true)
    public void startPublishing(String streamId, int streamType) {
        // streamId and streamType go to TCCloud as given, and the script gets no result back.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).startPublishing(streamId, streamType);


    }

    @JSMethod(uiThread = true)
    public void stopPublishing() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopPublishing();

    }

    @JSMethod(uiThread = true)
    public void setLocalViewMirror(int localMirrorType) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setLocalViewMirror(localMirrorType);
    }


    @JSMethod(uiThread = true)
    public void setAudioCaptureVolume(int volume) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setAudioCaptureVolume(volume);

    }

    /**
     * uiThread = false keeps this off the UI thread so the int can go straight back to the script
     * as a synchronous return value; the same holds for getAudioPlayoutVolume.
     */
    @JSMethod(uiThread = false)
    public int getAudioCaptureVolume() {
        return TCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioCaptureVolume();
    }

    @JSMethod(uiThread = true)
    public void setAudioPlayoutVolume(int volume) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setAudioPlayoutVolume(volume);

    }

    @JSMethod(uiThread = false)
    public int getAudioPlayoutVolume() {
        return TCCloud.sharedInstance(mWXSDKInstance.getContext()).getAudioPlayoutVolume();
    }

    @JSMethod(uiThread = true)
    public void setRemoteAudioVolume(final String userId, final int volume) {
        // userId and volume pass through unchecked; any range rule is up to TCCloud.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setRemoteAudioVolume(userId, volume);
    }

    @JSMethod(uiThread = true)
    public void setAuidoQuality(int quality) {
        // Scripts call this by the exposed name setAuidoQuality; it forwards to setAudioQuality.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setAudioQuality(quality);
    }


    @JSMethod(uiThread = true)
    public void stopLocalPreview() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopLocalPreview();
    }


    @JSMethod(uiThread = true)
    public void stopRemoteView(final String userId) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopRemoteView(userId);
    }

    @JSMethod(uiThread = true)
    public void stopRemoteSubStreamView(final String userId) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopRemoteSubStreamView(userId);
    }

    @JSMethod(uiThread = true)
    public void exitRoom() {

        // Leaving the room is delegated wholesale; the module keeps no room state of its own to
        // reset.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).exitRoom();

    }

    @JSMethod(uiThread = true)
    public void destroySharedInstance() {
        // The static destroy runs right after a sharedInstance call made with this instance's
        // context. Later calls in this module reach TCCloud only through sharedInstance again.
        TCCloud.sharedInstance(mWXSDKInstance.getContext());
        TCCloud.destroySharedInstance();
    }


    @JSMethod(uiThread = true)
    public void setBeautyStyle(int beauty, int white, int ruddiness) {
        // A fixed 0 goes in as the first argument, followed by beauty, white and ruddiness in that
        // order.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setBeautyStyle(0,beauty,white,ruddiness);
    }


    @JSMethod(uiThread = true)
    public void muteLocalVideo(final boolean mute) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).muteLocalVideo(mute);
    }

    @JSMethod(uiThread = true)
    public void stopAllRemoteView() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopAllRemoteView();
    }

    @JSMethod(uiThread = true)
    public void muteRemoteVideoStream(final String userId, final boolean mute) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).muteRemoteVideoStream(userId, mute);
    }

    @JSMethod(uiThread = true)
    public void muteAllRemoteVideoStreams(final boolean mute) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).muteAllRemoteVideoStreams(mute);
    }

    /*************************Video相关API（结束）**************************/

    /*************************Audio相关API（开始）**************************/
    @JSMethod(uiThread = true)
    public void startLocalAudio() {
        // Like the video calls above, the audio and BGM methods are plain pass-throughs with no
        // range checks in this module.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).startLocalAudio();
    }

    @JSMethod(uiThread = true)
    public void stopLocalAudio() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopLocalAudio();
    }

    @JSMethod(uiThread = true)
    public void muteLocalAudio(final boolean mute) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).muteLocalAudio(mute);
    }


    @JSMethod(uiThread = true)
    public void muteRemoteAudio(final String userId, final boolean mute) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).muteRemoteAudio(userId, mute);

    }

    @JSMethod(uiThread = true)
    public void muteAllRemoteAudio(final boolean mute) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).muteAllRemoteAudio(mute);
    }


    @JSMethod(uiThread = true)
    public void switchCamera() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).switchCamera();
    }

    @JSMethod(uiThread = true)
    public void setAudioRoute(int route) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setAudioRoute(route);
    }


    @JSMethod(uiThread = true)
    public void switchRole(int role) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).switchRole(role);
    }

    //TODO: 没有WX回调
    @JSMethod
    public void sendCustomCmdMsg(int cmdID, String data, boolean reliable, boolean ordered) {
        // cmdID, data and the two delivery flags go to TCCloud in the same order.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).sendCustomCmdMsg(cmdID,data,reliable,ordered);
    }

    @JSMethod
    public void sendSEIMsg(String data, int repeatCount) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).sendSEIMsg(data,repeatCount);
    }

    @JSMethod
    public void enterRoom(JSONObject params, JSCallback callback) {

        // The whole params object and the callback go to TCCloud, which reads the room fields and
        // answers the script; this module inspects neither.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).enterRoom(params, callback);
    }

    @JSMethod
    public void enableAudioVolumeEvaluation(int intervalMs) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).enableAudioVolumeEvaluation(intervalMs);
    }

    @JSMethod
    public void setLocalViewRotation(int rotation) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setLocalViewRotation(rotation);
    }

    @JSMethod
    public void setRemoteViewRotation(String userId, int rotation) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setRemoteViewRotation(userId, rotation);
    }

    @JSMethod
    public void playBGM(String path) {
        // path is used as given; a filePath returned by downloadUrls can be passed here.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).playBGM(path);
    }

    @JSMethod(uiThread = true)
    public void stopBGM() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopBGM();
    }

    @JSMethod(uiThread = true)
    public void pauseBGM() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).pauseBGM();
    }

    @JSMethod(uiThread = true)
    public void resumeBGM() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).resumeBGM();
    }

    @JSMethod(uiThread = true)
    public void playAudioEffect(JSONObject object) {
        // The JSON object is forwarded whole, so its keys are read by TCCloud, not here.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).playAudioEffect(object);
    }

    @JSMethod(uiThread = true)
    public void setAudioEffectVolume(int effectId,int volume) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setAudioEffectVolume(effectId,volume);
    }

    @JSMethod(uiThread = true)
    public void stopAudioEffect(int effectId) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopAudioEffect(effectId);
    }

    @JSMethod(uiThread = true)
    public void stopAllAudioEffects() {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopAllAudioEffects();
    }

    @JSMethod(uiThread = true)
    public void setAllAudioEffectsVolume(int volume) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setAllAudioEffectsVolume(volume);
    }

    @JSMethod(uiThread = true)
    public void pauseAudioEffect(int effectId) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).pauseAudioEffect(effectId);
    }

    @JSMethod(uiThread = true)
    public void resumeAudioEffect(int effectId) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).resumeAudioEffect(effectId);
    }



    /*************************下载资源************************/
    @JSMethod
    public void downloadUrls(String urls, final JSCallback downLoadCallBack) {
        // Splits on commas and starts one downFile thread per entry, so downloads run in parallel
        // and the callback fires once per URL in whatever order they finish. String.split drops
        // trailing empty entries, so "a,b," starts two downloads. "a,,b" starts three, and the
        // empty middle entry fails in new URL and comes back as an errMsg result. A null urls
        // throws here before any thread starts.
        List<String> downloadUrls = Arrays.asList(urls.split(","));
        for (String s : downloadUrls) {
            downFile(s, downLoadCallBack);
        }

    }

    @JSMethod(uiThread = true)
    public void setGSensorMode(int mode) {
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setGSensorMode(mode);
    }

    @JSMethod(uiThread = true)
    public void startPlayMusic(JSONObject jsonObject,JSCallback jsCallback){
        // Context, options and callback go through together, so any playback events reach the
        // script from TCCloud.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).startPlayMusic(mWXSDKInstance.getContext(),jsonObject,jsCallback);
    }

    @JSMethod(uiThread = true)
    public void stopPlayMusic(JSONObject jsonObject){
        // The stop, pause, resume and volume music calls below all pass the context and the whole
        // JSON object, and return nothing to the script.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).stopPlayMusic(mWXSDKInstance.getContext(),jsonObject);
    }

    @JSMethod(uiThread = true)
    public void pausePlayMusic(JSONObject jsonObject){
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).pausePlayMusic(mWXSDKInstance.getContext(),jsonObject);
    }

    @JSMethod(uiThread = true)
    public void resumePlayMusic(JSONObject jsonObject){
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).resumePlayMusic(mWXSDKInstance.getContext(),jsonObject);
    }

    @JSMethod(uiThread = true)
    public void setMusicPublishVolume(JSONObject jsonObject){
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setMusicPublishVolume(mWXSDKInstance.getContext(),jsonObject);
    }

    @JSMethod(uiThread = true)
    public void setMusicPlayoutVolume(JSONObject jsonObject){
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setMusicPlayoutVolume(mWXSDKInstance.getContext(),jsonObject);
    }

    @JSMethod(uiThread = true)
    public void setAllMusicVolume(JSONObject jsonObject){
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setAllMusicVolume(mWXSDKInstance.getContext(),jsonObject);
    }



    @JSMethod(uiThread = true)
    public void setLocalViewFillMode(int mode){
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setLocalViewFillMode(mode);
    }

    @JSMethod(uiThread = true)
    public void setLocalRenderParams(JSONObject jsonObject){
        // The context and the JSON object are forwarded together; the render fields are read by
        // TCCloud.
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setLocalRenderParams(mWXSDKInstance.getContext(),jsonObject);
    }

    @JSMethod(uiThread = true)
    public void setSystemVolumeType(int type){
        TCCloud.sharedInstance(mWXSDKInstance.getContext()).setSystemVolumeType(type);
    }

    /**
     * 下载到外部存储的 Download 目录，完成后回调 url 和 filePath，失败时回调 url 和 errMsg
     *
     * @param urlString 下载连接
     * @param downLoadCallBack 下载完成回调
     */

    private void downFile(String urlString, final JSCallback downLoadCallBack) {

        // Each call gets its own new Thread, so network and file work stay off the caller's
        // thread, and results come back only through downLoadCallBack.
        new Thread() {
            @Override
            public void run() {

                try {
                    // When external storage is not mounted, the thread ends here without posting
                    // anything, so the script never hears about that URL.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        return;
                    }
                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 5 * 100000 is 500,000 ms, a connect timeout of about 8.3 minutes; no read
                    // timeout is set.
                    conn.setConnectTimeout(5 * 100000);
                    Log.e("TAG", "conn" + conn.getInputStream());
                    final InputStream is = conn.getInputStream();
                    // Makes the Download folder one level under external storage before the output
                    // file is opened there; an existing folder is left as it is.
                    createSDDir("Download");
                    // The file name is everything after the last '/', so a URL ending in
                    // /media/song.mp3 saves as Download/song.mp3. Any query string stays part of
                    // the name, and a later download with the same last segment overwrites the
                    // file.
                    final File file = new File(Environment.getExternalStorageDirectory().getCanonicalFile() + "/" + "Download" + "/" + urlString.substring(urlString.lastIndexOf("/") + 1));
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedInputStream bis = new BufferedInputStream(is);
                    byte[] buffer = new byte[1024];
                    long contentLength = conn.getContentLength();
                    long len = 0;
                    int length;
                    // Reads straight from is in 1 KB chunks, while bis wraps the same stream and
                    // is only closed. len counts the bytes written, for the length check below.
                    while ((length = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                        len += length;
                    }
                    // A server that sends no length (-1) is done when the stream ends.
                    final int progress = contentLength < 0 ? 100 : (int) (len * 100D / contentLength);
                    // progress is worked out once, after the loop, so the callback fires only when
                    // the bytes read match the reported length. 2048 of 2048 gives 100 and sends
                    // url and filePath; 1500 of 2048 gives 73, and the posted Runnable sends
                    // nothing.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progress == 100) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("url",urlString);
                                    json.put("filePath", file.toString());
                                    if (downLoadCallBack != null) {
                                        downLoadCallBack.invokeAndKeepAlive(json);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                    // The streams are closed on this worker thread; the posted Runnable uses only
                    // urlString and the file path.
                    fos.close();
                    bis.close();
                    is.close();

                } catch (final Exception e) {
                    // Any exception from the URL, connection, folder, file or read lands here. It
                    // is reported on the main thread as url plus errMsg, the exception's toString,
                    // with no file path.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject json = new JSONObject();
                            json.put("url", urlString);
                            json.put("errMsg", e.toString());
                            if (downLoadCallBack != null) {
                                downLoadCallBack.invokeAndKeepAlive(json);
                            }
                        }
                    });

                    e.printStackTrace();
                }
            }
        }.start();



    }

    public File createSDDir(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory().toString()
                + "/" + dirName);
        // mkdir creates only the last folder and its boolean result is ignored, so the same File
        // comes back whether the folder was created, already existed or could not be made. In this
        // class only downFile calls it.
        dir.mkdir();
        return dir;
    }


    /**
     * Nothing is released when Weex destroys the module. Neither exitRoom nor
     * destroySharedInstance is called here, so ending the session depends on the script calling
     * those methods.
     */
    @Override
    public void destroy() {

    }
}
