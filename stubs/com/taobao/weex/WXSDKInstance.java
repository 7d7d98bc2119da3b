// Stand-in for the JS host's page instance (the Weex-style framework that loads this plug-in; no
// registry serves it). It keeps each event that a component fires, in order, for the page to read.
package com.taobao.weex;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    private final Context mContext;
    public final List<Map.Entry<String, Map<String, Object>>> firedEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void fireEvent(String type, Map<String, Object> data) {
        firedEvents.add(new AbstractMap.SimpleEntry<>(type, data));
    }
}
