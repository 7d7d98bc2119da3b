/*
 * Before each test it clears TCCloud's static permission and preview state and destroys the shared
 * TRTCCloud, so sdk() hands out a fresh one. It then opens an Activity and a WXSDKInstance on it,
 * and clears the float status. Tests read SDK state through sdk(), JS replies through calls and
 * lastCall(), and page events through lastState().
 */
package com.tencent.liteav.trtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.trtc.TRTCCloud;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A page on a Robolectric Activity, with the shared TCCloud flags and the SDK stand-in reset, and a
 * JS callback that keeps what it is handed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTest {
    protected Activity activity;
    protected WXSDKInstance page;
    protected final List<JSONObject> calls = new ArrayList<>();
    /**
     * Both invoke paths record alike, so a test sees a reply whichever one the code uses.
     */
    protected final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            calls.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    };

    @Before
    public void openPage() {
        // These fields are static, so without this reset one test's flags would carry into the
        // next.
        TCCloud.mIsRequest = false;
        TCCloud.mIsRequestAudioFinish = false;
        TCCloud.mIsRequestVideoFinish = false;
        TCCloud.mNeedAudio = false;
        TCCloud.mNeedVideo = false;
        TCCloud.localCloudView = null;
        TRTCCloud.destroySharedInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new WXSDKInstance(activity);
        // Cleared so that showFloatView may start FloatService.
        TCCloud.sharedInstance(activity).setFloatStatus(false);
    }

    protected TRTCCloud sdk() {
        return TRTCCloud.sharedInstance(activity);
    }

    protected void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    protected JSONObject lastCall() {
        // Throws if nothing has been called back yet.
        return calls.get(calls.size() - 1);
    }

    /** The detail of the newest statechange event. */
    protected JSONObject lastState() {
        Map.Entry<String, Map<String, Object>> event = page.firedEvents.get(page.firedEvents.size() - 1);
        assertEquals("statechange", event.getKey());
        return (JSONObject) event.getValue().get("detail");
    }
}
