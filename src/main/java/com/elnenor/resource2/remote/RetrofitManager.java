/*
 * Keeps one lazily created manager that owns a single OkHttp client with 15-second connect and
 * read timeouts. createService looks up, or builds under the manager's lock, the Retrofit for a
 * base URL and converter-factory class. It then creates the service interface from it. Every
 * Retrofit it builds shares that client.
 */
package com.elnenor.resource2.remote;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit services of the resource platform, one Retrofit per base URL and converter.
 * Callbacks arrive on the main thread, where the pages that enqueue the calls update their views.
 */
public class RetrofitManager {
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile RetrofitManager instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A plain HashMap; createService being synchronized is what keeps concurrent lookups and puts
     * from overlapping.
     */
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    private RetrofitManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    public synchronized <S> S createService(@NonNull String baseUrl, @NonNull Class<S> service, @NonNull Converter.Factory factory) {
        // The key uses the factory's class, not the instance. Two factories of the same class on
        // one URL therefore share whichever Retrofit was built first, together with that first
        // factory's settings.
        String key = baseUrl + "|" + factory.getClass().getName();
        Retrofit retrofit = retrofits.get(key);
        if (retrofit == null) {
            // Each new Retrofit reuses the one client, so connection pooling and timeouts are
            // common to all services.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(factory)
                    .callbackExecutor(mainHandler::post)
                    .build();
            retrofits.put(key, retrofit);
        }
        // Only the Retrofit is cached; create() makes a new service proxy on every call.
        return retrofit.create(service);
    }
}
