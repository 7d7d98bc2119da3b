// Stand-in for the JS host's engine (the Weex-style framework that loads this plug-in): only the
// module base class that the plug-in's module extends.
package com.taobao.weex;

public class WXSDKEngine {

    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
