/*
 * Feeds JSON bodies through the project's GsonConverterFactory and RequestHelper.CallbackAdapter
 * to pin how the two-layer envelope is read. The outer layer is code and message; the inner data
 * object holds ret_code, ret_notice and ret_data. dispatch always wraps the converted body in a
 * successful Retrofit Response. Bodies that report failure therefore still reach onResponse, and
 * the adapter alone chooses the callback. Recorder turns that choice into one string that each
 * test compares.
 */
package com.elnenor.resource2.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.ThemeBeanNetwork;
import com.elnenor.resource2.converter.GsonConverterFactory;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;

/** The resource server's envelope: how a body becomes a ResourceResponse and which callback it reaches. */
@RunWith(RobolectricTestRunner.class)
public class ResponseEnvelopeTest {
    /**
     * The full generic type is needed so that Gson builds the nested beans down to
     * ThemeBeanNetwork instead of plain maps.
     */
    private static final Type TYPE = new TypeToken<ResourceResponse<ListBean<ThemeBeanNetwork>>>() {
    }.getType();

    /**
     * Records only the last callback. onStart and onFinish are ignored. An error stores its code
     * and message, for example "error 3 busy".
     */
    private static class Recorder implements ResultCallback<ResourceResponse<ListBean<ThemeBeanNetwork>>> {
        String got;
        ResourceResponse<ListBean<ThemeBeanNetwork>> data;

        @Override public void onStart() { }
        @Override public void onFailure(Call<ResourceResponse<ListBean<ThemeBeanNetwork>>> call, Throwable throwable) { got = "failure"; }
        @Override public void onSuccess(ResourceResponse<ListBean<ThemeBeanNetwork>> d) { got = "success"; data = d; }
        @Override public void onError(int code, String msg) { got = "error " + code + " " + msg; }
        @Override public void onExpired() { got = "expired"; }
        @Override public void onFinish() { }
    }

    @SuppressWarnings("unchecked")
    private static ResourceResponse<ListBean<ThemeBeanNetwork>> convert(String body) throws IOException {
        // No Retrofit instance is built; passing null works for this factory's response converter.
        Converter<ResponseBody, ?> c = GsonConverterFactory.create().responseBodyConverter(TYPE, new Annotation[0], null);
        return (ResourceResponse<ListBean<ThemeBeanNetwork>>) c.convert(ResponseBody.create(MediaType.parse("application/json"), body));
    }

    private static Recorder dispatch(String body) throws IOException {
        Recorder rec = new Recorder();
        // The Call is null; the adapter reads only the Response on this path.
        new RequestHelper.CallbackAdapter<>(rec).onResponse(null, Response.success(convert(body)));
        return rec;
    }

    /**
     * For example, envelope(3, "busy", null) gives
     * {"code":200,"message":"ok","data":{"ret_code":3,"ret_notice":"busy"}}. retMsg and retData
     * are pasted in without escaping, so they must already be valid JSON text.
     */
    private static String envelope(int retCode, String retMsg, String retData) {
        return "{\"code\":200,\"message\":\"ok\",\"data\":{\"ret_code\":" + retCode + ",\"ret_notice\":\"" + retMsg + "\""
                + (retData == null ? "" : ",\"ret_data\":" + retData) + "}}";
    }

    @Test
    public void retDataBecomesTheDataOfASuccess() throws IOException {
        // Ids and group arrive as JSON strings and stay strings. The "content" object is read back
        // through getContents.
        Recorder rec = dispatch(envelope(0, "", "{\"list\":[{\"art_id\":\"5\",\"group\":\"-1\",\"content\":{\"filters\":[{\"id\":\"9\",\"title\":\"F\"}]}}]}"));
        assertEquals("success", rec.got);
        ThemeBeanNetwork theme = rec.data.getData().getList().get(0);
        assertEquals("5", theme.getArtId());
        assertEquals("-1", theme.getGroup());
        assertEquals("9", theme.getContents().getFilters().get(0).getId());
    }

    @Test
    public void retCodesOtherThanZeroAreExpiredOrErrors() throws IOException {
        // ret_code 205 reaches onExpired even though ret_data is present.
        assertEquals("expired", dispatch(envelope(205, "", "{}")).got);
        // ret_data of a failed answer is dropped; the notice becomes the message.
        Recorder busy = dispatch(envelope(3, "busy", "{\"list\":[]}"));
        assertEquals("error 3 busy", busy.got);
    }

    @Test
    public void brokenAnswersBecomeErrors() throws IOException {
        // An outer code other than 200 reports that code and message. An envelope with no data
        // gives -4. A data object without ret_code gives -5.
        assertEquals("error 500 down", dispatch("{\"code\":500,\"message\":\"down\"}").got);
        assertEquals("error -4 Data is illegal", dispatch("{\"code\":200,\"message\":\"ok\"}").got);
        assertEquals("error -5 RestCode field does not exist", dispatch("{\"code\":200,\"message\":\"ok\",\"data\":{}}").got);
        // A body that is no JSON object converts to nothing at all.
        assertNull(convert("<html>busy</html>"));
        // The null body from the failed conversion reaches the adapter and becomes error -1.
        assertEquals("error -1 parse data error!", dispatch("<html>busy</html>").got);
    }
}
