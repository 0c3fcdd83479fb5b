/*
 * Turns a server response into T in three steps: it decrypts the body, checks a two-level envelope
 * of code and data.ret_code, and rebuilds a small JSON object of code, message and data for the
 * adapter to parse. Each failed check yields an envelope with its own negative code instead of
 * throwing. The one exception is text that is not JSON, which returns null.
 */
package com.elnenor.resource2.converter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elnenor.filecrypt.NativeCrypt;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.adapter = adapter;
    }

    @Override
    public T convert(@NonNull ResponseBody value) throws IOException {
        try {
            //解密返回信息
            byte[] secbuf = value.bytes();
            byte[] buf = null;
            String strBody = null;
            // When df yields nothing, the raw bytes are used as the text, so an unencrypted body
            // still passes; both paths decode with the platform default charset.
            if (secbuf != null && secbuf.length > 0) {
                buf = NativeCrypt.df(new ByteArrayInputStream(secbuf));
                if (buf != null && buf.length > 0) {
                    strBody = new String(buf);
                } else {
                    strBody = new String(secbuf);
                }
            }
            if (TextUtils.isEmpty(strBody)) {
                return adapter.fromJson(errorJson(-1, "Response body is null or empty"));
            }
            JSONObject root = null;
            jsonParseError:
            {
                try {
                    root = new JSONObject(strBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                    break jsonParseError;
                }
            }
            if (root == null) {
                return null;
            }
            // A missing code reads as -2, and any value other than 200 ends here with the server
            // message passed on.
            int code = root.optInt("code", -2);
            String message = root.optString("message", "Response is illegal");
            if (code != 200) {
                return adapter.fromJson(errorJson(code, message));
            }
            if (!root.has("data")) {
                return adapter.fromJson(errorJson(-4, "Data is illegal"));
            }
            JSONObject data = null;
            try {
                data = root.getJSONObject("data");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (data == null) {
                return adapter.fromJson(errorJson(-4, "Data is illegal"));
            }

            if (!data.has("ret_code")) {
                return adapter.fromJson(errorJson(-5, "RestCode field does not exist"));
            }

            //返回数据的错误码，为0是正常结果
            int retError = -6;
            try {
                retError = data.getInt("ret_code");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // -6 marks a ret_code that failed to parse, and a server that sends -6 itself lands in
            // the same branch.
            if (retError == -6) {
                return adapter.fromJson(errorJson(-6, "RestCode is illegal"));
            }
            String retMsg = data.optString("ret_msg");
            //异常提示
            if (TextUtils.isEmpty(retMsg)) {
                retMsg = data.optString("ret_notice");
            }
            String retData = null;
            // ret_data is kept only when ret_code is 0; for any other code the envelope's data is
            // null even if the server sent some.
            if (retError == 0) {
                retData = data.optString("ret_data");
            }

            // optString returns a nested object or array as its JSON text, which jsonResponse then
            // splices in unquoted as data.
            return adapter.fromJson(jsonResponse(retError, emptyToNull(retMsg), emptyToNull(retData)));
        } catch (Exception e) {
            // Only the message is carried over, so the original exception is not attached as the
            // cause.
            throw new RuntimeException(e.getMessage());
        } finally {
            value.close();
        }
    }

    private String emptyToNull(String string) {
        return TextUtils.isEmpty(string) ? null : string;
    }

    @NonNull
    private String errorJson(int errorCode, String message) {
        return jsonResponse(errorCode, message, null);
    }

    @NonNull
    private String jsonResponse(int errorCode, String message, String data) {
        // For code 0, a null message and data {"a":1}, this gives {"code":0, "message":"null",
        // "data":{"a":1}}. String.valueOf turns the null message into the text null before
        // quoting, while null data is written as a bare JSON null.
        return "{" +
                "\"code\":" + errorCode +
                ", \"message\":" + JSONObject.quote(String.valueOf(message)) +
                ", \"data\":" + data +
                "}";
    }
}
