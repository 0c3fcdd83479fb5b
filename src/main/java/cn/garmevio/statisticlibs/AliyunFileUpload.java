/*
 * Uploads a byte array to OSS in two stages: it first fetches an upload policy over HTTP and
 * decodes it into an UploadInfo2, then puts the bytes at the bucket and key that policy names. The
 * OSS client is built once and reused. Its credential provider reads whatever uploadInfo the
 * latest uploadFile stored, so each upload refreshes the credentials the client hands out.
 * Failures at any stage are printed and swallowed, so callers get no success or failure signal.
 */
package cn.garmevio.statisticlibs;

import android.content.Context;

import cn.garmevio.protocol.PocoProtocol;
import cn.garmevio.storagesystemlibs.StorageUtils;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import org.json.JSONObject;

public class AliyunFileUpload {

    private UploadInfo2 uploadInfo;
    private OSSClient    ossClient;

    /**
     * Sends fixed version, os and imei values with a single channel parameter, and returns the raw
     * response bytes, or null when the request throws.
     */
    private byte[] requestUploadPolicy() {
        byte[] data = null;

        String url = "http://api.example/index.php?r=api/v1/oss/app-policy";
        String version = "1.0.0";
        String os = "beauty_camera_android";
        String imei = "123456789";

        try {
            JSONObject params = new JSONObject();
            params.put("channel", "info");

            data = PocoProtocol.Get(url, version,os, false,imei, params, null);

        } catch(Throwable t) {
            t.printStackTrace();
        }
        return data;
    }

    public synchronized OSSClient GetOSS(Context ctx) {
        if(ossClient == null) {
            ossClient = StorageUtils.MakeOSS(ctx, new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    // Returns null until uploadFile has stored a decoded policy; each request
                    // builds a new token from the current uploadInfo.
                    if(uploadInfo != null) {
                        return new OSSFederationToken(uploadInfo.mAccessKeyId, uploadInfo.mAccessKeySecret,uploadInfo.mSecurityToken, uploadInfo.mExpire);
                    }
                    return null;
                }
            });
        }
        return ossClient;
    }

    public void uploadFile(Context ctx, byte[] file) {
        if(file != null) {
            try {
                uploadInfo = fetchUploadInfo();

                // fetchUploadInfo always returns an object, so a missing mUrl is what marks a
                // failed or empty policy and skips the upload.
                if(uploadInfo != null && uploadInfo.mUrl != null) {
                    OSSClient OssClient = GetOSS(ctx);
                    if(OssClient != null) {
                        OssClient.putObject(new PutObjectRequest(uploadInfo.mBucketName, uploadInfo.mKey, file));
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    private UploadInfo2 fetchUploadInfo() {
         UploadInfo2 info = new UploadInfo2();

        try {
            byte[] data = requestUploadPolicy();
            if(data != null) {
                info.DecodeData(new String(data));
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
        return info;
    }
}
