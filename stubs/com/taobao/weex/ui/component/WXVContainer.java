// Stand-in for the JS host's parent container; the plug-in only hands it on.
package com.taobao.weex.ui.component;

public class WXVContainer {
}
