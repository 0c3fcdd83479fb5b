/*
 * Starts app-wide initialization. The update switch is loaded on the calling thread, and three
 * named background threads then handle config, red-dot and beauty-effect setup. Resource settings
 * are initialized last, on the calling thread, for the current user mode. The threads are not
 * joined, so nothing orders them against each other or against that final step.
 */
package app.startup;

import android.content.Context;

import com.elnenor.net.SeeSdkUpdater;
import com.elnenor.net.UpdateSwitchMaster;
import com.elnenor.resource.ResInitializer;
import com.elnenor.resource2.cache.ResourceInitializer;
import com.elnenor.setting.SettingStorage;

public class AppInitializer {
    public static void start(Context context) {
        // 加载更新开关
        new UpdateSwitchMaster().load(context, null);
        // 加载 线上配置化
        Thread ota_thread = new Thread(() -> {
            SeeSdkUpdater.saveOutOfDateTag(context);
        });
        ota_thread.setName("config_init_thread");
        ota_thread.start();
        Thread init_thread = new Thread(() -> {
            ResInitializer.preloadRedDot(context);
        });
        init_thread.setName("resource_init_thread");
        init_thread.start();
        // 初始化美颜资源
        Thread shape_resInit_thread = new Thread(() -> {
            ResInitializer.initEffectManagers(context);
        });
        shape_resInit_thread.setName("beauty_shape_init_thread");
        shape_resInit_thread.start();
        // 初始化素材设置
        initResourceSettings(context.getApplicationContext());
    }

    /**
     * Receives the application context from start and uses the user mode read at this moment.
     */
    private static void initResourceSettings(Context context) {
        ResourceInitializer.initAll(context, SettingStorage.getAppUserMode());
    }
}
