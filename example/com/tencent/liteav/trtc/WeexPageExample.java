package com.tencent.liteav.trtc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The start: plays the JS host's part for one page. It loads the module and a TXPlayView as the
 * host does, enters a room, joins with the view, previews, lets a remote user come in through the
 * SDK stand-in's listener, then leaves. Each callback payload and fired event is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexPageExample {

    @Test
    public void runPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before anything starts, so preview and microphone begin at once and no
        // permission dialog is left waiting.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        WXSDKInstance page = new WXSDKInstance(activity);

        TXTRTCCloud module = new TXTRTCCloud();
        // The module fires its callbacks and page events through this instance, so it is set
        // before enterRoom.
        module.mWXSDKInstance = page;
        TXPlayView playView = new TXPlayView(page, new WXVContainer(), new BasicComponentData());
        playView.createView();

        module.enterRoom(JSONObject.parseObject("{\"appId\":1400000001,\"appKey\":\"example-key\",\"userId\":\"alice\",\"roomId\":1001}"),
                new JSCallback() {
                    @Override
                    public void invoke(Object data) {
                        System.out.println("callback: " + JSON.toJSONString(data));
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        invoke(data);
                    }
                });

        playView.setUserId("alice");
        playView.setRoomId(1001);
        playView.setAppId(1400000001);
        playView.setAppKey("example-key");
        playView.joinRoom();
        playView.startLocalPreview();

        // Calls the listener registered on the shared SDK instance as if bob had joined; a
        // listener must already be set by this point.
        TRTCCloud.sharedInstance(activity).listener.onRemoteUserEnterRoom("bob");
        module.exitRoom();

        // Every event fired on the page during the run, including those from the remote user and
        // the exit.
        for (Map.Entry<String, Map<String, Object>> event : page.firedEvents) {
            System.out.println("event: " + event.getKey() + " " + JSON.toJSONString(event.getValue()));
        }
    }
}
