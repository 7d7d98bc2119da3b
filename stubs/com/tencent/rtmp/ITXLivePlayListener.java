// Stand-in for the RTC SDK's stream player listener (the maker's own SDK, never fetched).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
