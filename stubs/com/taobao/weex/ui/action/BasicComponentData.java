// Stand-in for the JS host's component description; the plug-in only hands it on.
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
