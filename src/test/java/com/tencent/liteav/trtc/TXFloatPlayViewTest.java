/*
 * Runs the shared component tests on TXFloatPlayView and adds its floating-window behaviour.
 * enableFloat opens the overlay permission screen only when drawing overlays is not allowed.
 * showFloatView hands the float props to FloatService by starting it, and only once while a float
 * is shown. The tests build each started service by hand from the recorded intent and inspect the
 * views its WindowManager holds.
 */
package com.tencent.liteav.trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TXFloatPlayViewTest extends ComponentTest {

    @Override
    protected WXComponent<TXCloudVideoView> create() {
        return new TXFloatPlayView(page, new WXVContainer(), new BasicComponentData());
    }

    /**
     * Robolectric records started services without running them, so the service is built from the
     * intent; create() runs onCreate, which adds the overlay.
     */
    private ServiceController<FloatService> startFloatService() {
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(FloatService.class, started).create();
    }

    /** The image views on the window manager, beside the activity's own window. */
    private List<View> floatViews(FloatService service) {
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            if (view instanceof ImageView) {
                views.add(view);
            }
        }
        return views;
    }

    @Test
    public void enableFloatOpensOverlayPermissionScreenWhenMissing() throws Exception {
        // Overlays are not allowed, so enableFloat is expected to open this app's overlay settings
        // page for a result with request code 1234.
        ShadowSettings.setCanDrawOverlays(false);
        prop("enableFloat", true);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), screen.intent.getDataString());
        assertEquals(1234, screen.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        prop("enableFloat", true);
        // Once overlays are allowed, nothing is opened.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void floatViewShowsOnceAndTapClosesIt() throws Exception {
        // FloatService decodes the image from a file path, so the asset is first copied to a real
        // file.
        File image = new File(activity.getCacheDir(), "float.png");
        try (InputStream png = activity.getAssets().open("filter.png")) {
            Files.copy(png, image.toPath());
        }
        prop("floatX", 10);
        prop("floatY", 20);
        prop("floatWidth", 120);
        prop("floatHeight", 90);
        prop("floatImg", image.getPath());
        js("showFloatView", callback);
        // The second call starts nothing because the float status is already set, so no further
        // started service remains after the first is taken.
        js("showFloatView", callback);
        ServiceController<FloatService> controller = startFloatService();
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        List<View> views = floatViews(controller.get());
        assertEquals(1, views.size());
        // The props come through unchanged as window parameters.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(0).getLayoutParams();
        assertEquals(10, params.x);
        assertEquals(20, params.y);
        assertEquals(120, params.width);
        assertEquals(90, params.height);
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertNotNull(((ImageView) views.get(0)).getDrawable());

        // The tap reports through invokeAndKeepAlive, which the page callback records like invoke,
        // then removes the view and stops the service.
        views.get(0).performClick();
        assertEquals("onFloatViewClick", lastCall().getString("type"));
        assertTrue(floatViews(controller.get()).isEmpty());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // destroy clears the float status, so showFloatView starts the service again, and that new
        // service is destroyed at once.
        controller.destroy();
        js("showFloatView", callback);
        startFloatService().destroy();
    }

    @Test
    public void unsetFloatValuesPlaceAtOriginWithWrapContent() throws Exception {
        // -1 counts as unset, giving the origin and WRAP_CONTENT.
        prop("floatX", -1);
        prop("floatY", -1);
        prop("floatWidth", -1);
        prop("floatHeight", -1);
        // Without an image path, the view is added with no drawable.
        prop("floatImg", null);
        js("showFloatView", callback);
        ServiceController<FloatService> controller = startFloatService();
        View view = floatViews(controller.get()).get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(0, params.x + params.y);
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(WindowManager.LayoutParams.WRAP_CONTENT, params.height);
        assertNull(((ImageView) view).getDrawable());
        // onDestroy removes the overlay even when it was never tapped.
        controller.destroy();
        assertTrue(floatViews(controller.get()).isEmpty());
    }
}
