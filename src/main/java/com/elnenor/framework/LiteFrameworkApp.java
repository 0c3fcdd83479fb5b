/*
 * Framework application whose shared instance getLiteApp fetches by class; its lifecycle overrides
 * only delegate to FrameworkApp.
 */
package com.elnenor.framework;

import cn.garmevio.framework2.FrameworkApp;

public class LiteFrameworkApp extends FrameworkApp {

    public static FrameworkApp getLiteApp() {
        return FrameworkApp.getInstance(LiteFrameworkApp.class);
    }

    @Override
    public void onAppStart() {
        super.onAppStart();
    }

    @Override
    public void onAllActivityDestroyed() {
        super.onAllActivityDestroyed();
    }
}
