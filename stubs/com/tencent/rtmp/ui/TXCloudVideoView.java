// Stand-in for the RTC SDK's video view (the maker's own renderer, never fetched): a plain
// FrameLayout that the SDK stand-ins are handed.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
