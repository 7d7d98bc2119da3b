/*
 * Puts one image on screen as a floating overlay, reading every setting from the shared TCCloud
 * rather than from the starting intent. onCreate builds window parameters from the stored position
 * and size, loads the stored image path and adds the view to the WindowManager. A tap invokes the
 * stored JS callback, removes the view and stops the service. onDestroy removes any view still
 * shown and clears TCCloud's float status, so the flag and the visible overlay end together.
 */
package com.tencent.liteav.trtc;

import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

/**
 * Shows the floatImg image as an overlay at floatX/floatY with floatWidth/floatHeight, as set on
 * TXFloatPlayView. A tap reports onFloatViewClick to the showFloatView callback and closes it.
 */
public class FloatService extends Service {
    private WindowManager mWindowManager;
    /**
     * Null once removed, which lets both the tap and onDestroy call removeFloatView without
     * removing the view twice.
     */
    private ImageView mFloatView;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final TCCloud cloud = TCCloud.sharedInstance(this);
        // A value still -1 was never set: position 0, size WRAP_CONTENT.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                cloud.getFloatWidth() == -1 ? WindowManager.LayoutParams.WRAP_CONTENT : cloud.getFloatWidth(),
                cloud.getFloatHeight() == -1 ? WindowManager.LayoutParams.WRAP_CONTENT : cloud.getFloatHeight(),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With TOP|LEFT gravity, x and y count from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = cloud.getFloatX() == -1 ? 0 : cloud.getFloatX();
        params.y = cloud.getFloatY() == -1 ? 0 : cloud.getFloatY();

        mFloatView = new ImageView(this);
        // A file that cannot be decoded gives no image, but the view is still added.
        if (cloud.getFloatImg() != null) {
            mFloatView.setImageBitmap(BitmapFactory.decodeFile(cloud.getFloatImg()));
        }
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSCallback callback = cloud.getFloatViewCallback();
                if (callback != null) {
                    JSONObject json = new JSONObject();
                    json.put("type", "onFloatViewClick");
                    // Keep-alive lets the page reuse the same callback for a later float view.
                    callback.invokeAndKeepAlive(json);
                }
                // Removing first leaves mFloatView null, so onDestroy, which follows stopSelf,
                // skips the removal.
                removeFloatView();
                stopSelf();
            }
        });
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatView, params);
    }

    private void removeFloatView() {
        if (mFloatView != null) {
            mWindowManager.removeView(mFloatView);
            mFloatView = null;
        }
    }

    @Override
    public void onDestroy() {
        removeFloatView();
        // Lets showFloatView start the service again.
        TCCloud.sharedInstance(this).setFloatStatus(false);
        super.onDestroy();
    }
}
