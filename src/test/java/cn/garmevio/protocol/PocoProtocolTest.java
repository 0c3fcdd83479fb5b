/*
 * Checks the JSON envelope that PocoProtocol.MakeProtocolJson builds: each plain field, the nested
 * param and the sign_code. signOf recomputes the sign independently from param's string form. The
 * second test covers the encrypted flag, a null imei and a null param.
 */
package cn.garmevio.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PocoProtocolTest {

    private static String signOf(String param) throws Exception {
        // The signed text is the param JSON wrapped as poco_<json>_app, encoded as UTF-8 before
        // hashing.
        byte[] d = MessageDigest.getInstance("MD5").digest(("poco_" + param + "_app").getBytes(StandardCharsets.UTF_8));
        // %032x pads to 32 hex digits, keeping the leading zeros that BigInteger's own hex form
        // would drop.
        String hex = String.format("%032x", new BigInteger(1, d));
        // From the 32-digit hex only indices 5 to 23 are kept: 32 - 8 = 24 is the exclusive end,
        // so the code is 19 characters long.
        return hex.substring(5, hex.length() - 8);
    }

    @Test
    public void envelopeCarriesTheSignedParam() throws Exception {
        JSONObject param = new JSONObject().put("user_id", "7").put("channel", "store");
        JSONObject env = new JSONObject(PocoProtocol.MakeProtocolJson("1.2.0", "21camera_app_android", false, "imei-1", param));

        assertEquals("1.2.0", env.getString("version"));
        assertEquals("android", env.getString("os_type"));
        assertEquals("21camera_app_android", env.getString("app_name"));
        assertEquals(0, env.getInt("is_enc"));
        assertEquals("imei-1", env.getString("imei"));
        assertEquals("7", env.getJSONObject("param").getString("user_id"));
        // Both sides sign param.toString(), so the envelope must sign the same string that
        // JSONObject produces for the param it embeds.
        assertEquals(signOf(param.toString()), env.getString("sign_code"));
    }

    @Test
    public void encryptedFlagNoImeiAndNoParam() throws Exception {
        // With a null imei the field is left out entirely, and with a null param an empty object
        // is sent and the sign is computed over "{}".
        JSONObject env = new JSONObject(PocoProtocol.MakeProtocolJson("1.2.0", "app", true, null, null));

        assertEquals(1, env.getInt("is_enc"));
        assertFalse(env.has("imei"));
        assertEquals(0, env.getJSONObject("param").length());
        assertEquals(signOf("{}"), env.getString("sign_code"));
    }
}
