/*
 * Builds tasks that load, refresh and clear the resource caches of the music, filter and
 * ThemeBelriNorManager managers, and runs them off the calling thread. initAll creates the
 * refresh, init and update tasks in that order and hands them to runInitializers, which calls each
 * onInit in turn on one new thread. The update task also prunes entries with missing files from
 * the refreshed filter and music lists. clearAllCaches empties the temp, music and sticker
 * directories and resets load times for both user modes.
 */
package com.elnenor.resource2.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.config.ContextInitializer;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.UserModeContext;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.FileUtils2;

import app.cache.CacheKey;
import app.cache.ResultHolder;

import java.util.ArrayList;

/**
 * 资源初始化器
 * <p>
 * 职责：
 * - 在后台线程执行资源加载与刷新任务，不阻塞 UI
 * - 统一管理初始化流程
 */
public class ResourceInitializer {
	/**
	 * 执行初始化任务列表
	 * <p>
	 * 在子线程中依次执行每个任务的 onInit
	 *
	 * @param context      应用上下文
	 * @param initializers 初始化任务列表
	 */
	public static void runInitializers(final Context context, final ArrayList<ContextInitializer> initializers) {
		// Null or empty input returns at once without creating a thread.
		if (initializers == null || initializers.size() == 0) {
            return;
        }

		Thread t = new Thread(() -> {
			if (initializers.size() > 0) {
                for (ContextInitializer item : initializers) {
                    // Null tasks are skipped; an exception from one onInit is not caught, so it
                    // ends the thread and the tasks after it do not run.
                    if (item == null) {
                        continue;
                    }
                    item.onInit(context);
                }
            }
		});
		t.setName("resource_init_thread");
		t.start();
	}

	/**
	 * 创建资源初始化任务
	 * <p>
	 * 加载：教学线、主题音乐、主题滤镜
	 *
	 * @param appUserMode 用户模式
	 * @return ContextInitializer 初始化任务
	 */
	public static ContextInitializer createInitTask(@NonNull final AppUserMode appUserMode) {
		// The user mode is wrapped once when the task is built and shared by every call inside
		// onInit.
		final UserModeContext userMode = new UserModeContext(appUserMode);
		return new ContextInitializer() {
			@Override
			public void onInit(Context context) {
				// Passing the application context keeps the singleton managers from holding a
				// shorter-lived context such as an activity.
				Context appContext = context.getApplicationContext();

				// 加载教学线数据
				ThemeBelriNorManager.getInstance().loadAsync(appContext, userMode, new ResultHolder<>(data -> {}));

				// 加载音乐数据
				ThemeMusicManager.getInstance().loadAsync(appContext, null, new ResultHolder<>(data -> {}));

				// 主题滤镜资源
				ThemeFilterResManager.getInstance().loadAsync(appContext, userMode, new ResultHolder<>(data -> {}));
			}
		};
	}

	/**
	 * 创建资源更新任务（后台刷新）
	 * <p>
	 * 刷新：主题滤镜、基础滤镜、主题音乐、音乐
	 *
	 * @param appUserMode 用户模式
	 * @return ContextInitializer 更新任务
	 */
	public static ContextInitializer createUpdateTask(@NonNull final AppUserMode appUserMode) {
		final UserModeContext userMode = new UserModeContext(appUserMode);
		return new ContextInitializer() {
			@Override
			public void onInit(Context context) {
				// 主题滤镜资源
				ThemeFilterResManager.getInstance().refreshAsync(context, userMode, new ResultHolder<>(data -> {}));
				// 基础滤镜
				FilterResCache.getInstance().refreshAsync(context, userMode, new ResultHolder<>(data -> {
					// When the refreshed filter list arrives, entries whose files are gone are
					// removed from it in place.
					if (data != null) {
						FilterResCache.removeMissingFiles(data);
					}
				}));
				// 主题音乐资源
				ThemeMusicManager.getInstance().refreshAsync(context, null, new ResultHolder<>(data -> {}));
				// 音乐
				MusicResManager.getInstance().refreshAsync(context, null, new ResultHolder<>(data -> {
					// The music managers get a null key; MusicResManager's file paths ignore the
					// key. Entries without a local file are pruned from the refreshed list.
					if (data != null) {
						MusicResManager.removeMissingFiles(data);
					}
				}));
			}
		};
	}

	/**
	 * 创建资源刷新任务
	 * <p>
	 * 刷新：教学线、主题音乐、主题滤镜
	 *
	 * @param appUserMode 用户模式
	 * @return ContextInitializer 刷新任务
	 */
	public static ContextInitializer createRefreshTask(@NonNull final AppUserMode appUserMode) {
		final UserModeContext userMode = new UserModeContext(appUserMode);
		return new ContextInitializer() {
			@Override
			public void onInit(Context context) {
				Context appContext = context.getApplicationContext();

				// 加载教学线数据
				ThemeBelriNorManager.getInstance().loadWithCallback(appContext, userMode, true, new ResultHolder<>(data -> {}));

				// 加载音乐数据
				ThemeMusicManager.getInstance().loadWithCallback(appContext, null, true, new ResultHolder<>(data -> {}));

				// 主题滤镜资源
				ThemeFilterResManager.getInstance().loadWithCallback(appContext, userMode, true, new ResultHolder<>(data -> {}));
			}
		};
	}

	/**
	 * 初始化所有任务，在子线程执行
	 *
	 * @param context     应用上下文
	 * @param appUserMode 用户模式
	 */
	public static void initAll(@NonNull Context context, @NonNull AppUserMode appUserMode) {
		// 添加初始化任务
		ArrayList<ContextInitializer> initializers = new ArrayList<>();
		// All three tasks run on the same thread in this order, so the refresh task's calls are
		// started before those of the init and update tasks.
		initializers.add(createRefreshTask(appUserMode));
		initializers.add(createInitTask(appUserMode));
		initializers.add(createUpdateTask(appUserMode));
		runInitializers(context, initializers);
	}

	/**
	 * 清除所有资源全局缓存。
	 */
	public static void clearAllCaches(){
		// Both user modes are reset, not only the current one, since each mode has its own keyed
		// cache entries.
		final Runnable runnable = ()->{
			CacheKey maleCacheKey = new UserModeContext(AppUserMode.male);
			CacheKey femaleCacheKey = new UserModeContext(AppUserMode.female);

			// 清理temp目录
			FileUtils2.clearFolder(ResourceManager.getInstance().tempDir);
			// 清理主题滤镜缓存
			ThemeFilterResManager.getInstance().clearLoadTime(maleCacheKey);
			ThemeFilterResManager.getInstance().clearLoadTime(femaleCacheKey);
			// 清理基础滤镜缓存
			FilterResCache.getInstance().clearLoadTime(maleCacheKey);
			FilterResCache.getInstance().clearLoadTime(femaleCacheKey);

			// 清理音乐目录
			FileUtils2.clearFolder(ResourceManager.getInstance().musicDir);
			// 清理音乐缓存
			ThemeMusicManager.getInstance().invalidate();
			MusicResManager.getInstance().invalidate();

			// 清理贴纸目录
			FileUtils2.clearFolder(ResourceManager.getInstance().stickerDir);
			// 清理教学线缓存
			ThemeBelriNorManager.getInstance().clearLoadTime(maleCacheKey);
			ThemeBelriNorManager.getInstance().clearLoadTime(femaleCacheKey);
		};
		// From the UI thread the work moves to a new thread and this method returns before it
		// finishes; from any other thread it runs synchronously.
		if(CommonUtils.IsUiThread()){
			new Thread(runnable).start();
		}else{
			runnable.run();
		}
	}
}
