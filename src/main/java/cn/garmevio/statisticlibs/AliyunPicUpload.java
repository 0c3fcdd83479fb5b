/*
 * Uploads a picture to OSS and then reports its URL to a save endpoint. uploadPic posts a signed
 * JSON request to data.tokenUrl, decodes the reply into an UploadInfo, and puts the bytes at the
 * bucket and key it names. On success it posts the returned mUrl to data.saveUrl. The lazily built
 * OSS client reads credentials from the uploadInfo field on every request, so it uses the token
 * fetched most recently. The caller gets the picture URL, or null when any step fails.
 */
package cn.garmevio.statisticlibs;

import android.content.Context;
import android.os.Build;

import cn.garmevio.storagesystemlibs.StorageUtils;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class AliyunPicUpload {

    private UploadInfo uploadInfo;
    private OSSClient ossClient;

    /**
     * Puts user_id and file_ext under param, adds a sign_code cut from the MD5 of param's JSON
     * wrapped in fixed text, and URL-encodes the whole envelope into one req form field; returns
     * the response bytes, or null if the post fails or throws.
     */
    private byte[] requestUploadToken(String ver, String poco_id, PhotoStat.Data data) {
        byte[] out_data = null;

        try {
            JSONObject obj = new JSONObject();
            JSONObject obj1 = new JSONObject();
            obj1.put("user_id", poco_id);
            obj1.put("file_ext", "jpg");

            String sign_content = "SIGN_SALT_" + obj1.toString() + "_app";
            String sign_content_md5 = CommonUtils.Encrypt("MD5", sign_content);
            // For a 32-character hex digest this keeps indexes 5 through 23, which is 19
            // characters.
            String sign_code = sign_content_md5.substring(5, sign_content_md5.length() - 8);

            obj.put("param", obj1);
            obj.put("sign_code", sign_code);
            obj.put("version", ver);
            obj.put("os_type", "android");
            // ctime is in milliseconds since the epoch.
            obj.put("ctime", System.currentTimeMillis());
            obj.put("is_enc", 0);
            obj.put("app_name", data.appName);
            obj.put("imei", data.imei);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("req", URLEncoder.encode(obj.toString()));

            NetCore2.NetMsg msg = new NetCore2().HttpPost(data.tokenUrl, map, null);
            if (msg != null) {
                out_data = msg.m_data;
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return out_data;
    }

    public synchronized OSSClient GetOSS(Context ctx) {
        if (ossClient == null) {
            ossClient = StorageUtils.MakeOSS(ctx, new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    if (uploadInfo != null) {
                        return new OSSFederationToken(uploadInfo.mAccessKeyId, uploadInfo.mAccessKeySecret, uploadInfo.mSecurityToken, uploadInfo.mExpire);
                    }
                    return null;
                }
            });
        }
        return ossClient;
    }


    public String uploadPic(Context ctx, String poco_id, PhotoStat.Data data, byte[] buf) {
        String out = null;
        if (buf != null) {
            try {
                // The token is always requested with user id "0"; the real poco_id is sent only in
                // the later save report.
                uploadInfo = fetchUploadInfo(data.appVer, "0", data);

                // fetchUploadInfo returns a new object even on failure, so this mUrl check is what
                // detects a missing token.
                if (uploadInfo != null && uploadInfo.mUrl != null) {
                    OSSClient OssClient = GetOSS(ctx);
                    if (OssClient != null) {
                        String key = uploadInfo.mKey;

                        PutObjectRequest put = new PutObjectRequest(uploadInfo.mBucketName, key, buf);
                        try {
                            OssClient.putObject(put);
                            // out is set only after putObject returns, so a client or service
                            // exception leaves the result null and skips the report.
                            out = uploadInfo.mUrl;

                            // A failed report is swallowed inside reportSavedPic and does not
                            // change the returned URL.
                            reportSavedPic(data.appVer, poco_id, data, out);

                        } catch (ClientException e) {
                            e.printStackTrace();
                        } catch (ServiceException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return out;
    }

    /**
     * Posts user_id (only when poco_id is non-null), the device model and the uploaded URL in the
     * same signed envelope as the token request; the response is ignored.
     */
    private void reportSavedPic(String ver, String poco_id, PhotoStat.Data data, String url) {
        try {
            JSONObject obj = new JSONObject();
            JSONObject tmp1 = null;

            tmp1 = new JSONObject();

            if (poco_id != null) tmp1.put("user_id", poco_id);
            tmp1.put("mobile_type", Build.MODEL);
            tmp1.put("original_url", url);

            String sign_content = "SIGN_SALT_" + tmp1.toString() + "_app";
            String sign_content_md5 = CommonUtils.Encrypt("MD5", sign_content);
            String sign_code = sign_content_md5.substring(5, sign_content_md5.length() - 8);

            obj.put("param", tmp1);
            obj.put("sign_code", sign_code);
            obj.put("version", ver);
            obj.put("os_type", "android");
            obj.put("ctime", System.currentTimeMillis());
            obj.put("is_enc", 0);
            obj.put("app_name", data.appName);
            obj.put("imei", data.imei);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("req", URLEncoder.encode(obj.toString()));
            NetCore2 net = new NetCore2();
            net.HttpPost(data.saveUrl, map, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Never returns null: on a null response or a decode error it returns the newly constructed
     * UploadInfo, which may be empty or only partly filled.
     */
    private UploadInfo fetchUploadInfo(String ver, String id, PhotoStat.Data data) {
        UploadInfo info = new UploadInfo();

        try {
            byte[] bytes = requestUploadToken(ver, id, data);
            if (bytes != null) {
                info.DecodeData(new String(bytes));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return info;
    }
}
