/*
 * Checks that the play view only starts camera preview once camera permission is granted, calling
 * it through js() and reading the state that sdk() returns.
 */
package com.tencent.liteav.trtc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Test;

public class TXPlayViewTest extends ComponentTest {

    @Override
    protected WXComponent<TXCloudVideoView> create() {
        return new TXPlayView(page, new WXVContainer(), new BasicComponentData());
    }

    @Test
    public void startFrontCameraNeedsCameraPermission() throws Exception {
        // The first call must not start preview. After grant(), the same call must start it, with
        // the front-camera flag still false.
        js("startFrontCamera");
        assertFalse(sdk().previewing);
        grant(Manifest.permission.CAMERA);
        js("startFrontCamera");
        assertTrue(sdk().previewing);
        assertFalse(sdk().frontCamera);
    }
}
