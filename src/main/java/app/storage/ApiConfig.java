/*
 * Supplies the app name, version and device key required by PocoInfo, InfoService and IPOCO, plus
 * the server endpoint URLs. One instance is created lazily by getInstance. Each call to
 * getInstance with a non-null Context also refreshes the static version and IMEI fields, so
 * GetAppVer and GetMKey return null until some caller has passed a Context. The API base URL is
 * fixed when the instance is built, but the report URL rereads the debug flag on every call.
 */
package app.storage;

import android.content.Context;

import cn.garmevio.pocointerfacelibs.IPOCO;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.framework.MyApplication;
import com.elnenor.net.InfoService;

import app.json.PocoInfo;

/**
 * 动态应用于传给服务端的基础必须参数.
 *
 * <p>必须参数一共有：应用名称、mkey、版本号这三个参
 */
public class ApiConfig implements PocoInfo, InfoService, IPOCO {
    protected static ApiConfig instance;
    protected static String appVersion;
    protected static String imei;

    /**
     * 服务端的Base Url.
     */
    private final String baseUrl;

    private ApiConfig() {
        String url;
        // The debug choice is read only here, at construction. Calling AppPreferences.setDebug
        // after the first getInstance does not move the switch, update or config endpoints.
        if (AppPreferences.isDebug(MyApplication.getInstance())) {
            url = "https://api-beta.photo-app.example";
        } else {
            url = "https://api.photo-app.example";
        }
        // The setting app.server.url points the host at another server, e.g. the loopback stand-in.
        String server = System.getProperty("app.server.url");
        baseUrl = server != null ? server : url;
    }

    public static synchronized ApiConfig getInstance(Context context) {
        if (instance == null) {
            instance = new ApiConfig();
        }

        // A null context still returns the instance and leaves the previously stored version and
        // key in place.
        if (context != null) {
            appVersion = CommonUtils.GetAppVer(context);
            AppPreferences.getFullAppVersion(context);
            imei = CommonUtils.GetIMEI(context);
        }
        return instance;
    }

    @Override
    public String GetAppVer() {
        return appVersion;
    }

    @Override
    public String GetAppName() {
        // 名称
        return "21camera_app_android";
    }

    @Override
    public String GetMKey() {
        // mkey
        return imei;
    }

    /**
     * 获取上报URL
     */
    public String getReportUrl() {
        // Unlike baseUrl, this is decided on each call, so it follows the current debug flag.
        if (AppPreferences.isDebug(MyApplication.getInstance())) {
            return "https://report-beta.photo-app.example/zt/web/index.php?r=report/show/index";
        } else {
            return "https://report.photo-app.example/index.php?r=report/show/index";
        }
    }


    /**
     * 获取开关接口.
     */
    public String getSwitchUrl() {
        return baseUrl + "/v1/switch";
    }

    /**
     * 获取升级信息接口.
     */
    public String getUpdateAppUrl() {
        return baseUrl + "/v1/init/update-app";
    }

    /**
     * 获取App配置接口.
     */
    public String getAppConfigUrl() {
        return baseUrl + "/v1/init/app-config";
    }
}
