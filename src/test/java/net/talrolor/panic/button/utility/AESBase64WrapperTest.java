package net.talrolor.panic.button.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import net.talrolor.panic.button.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

/** The token wrapping every tokened call rests on. */
public class AESBase64WrapperTest extends AppTestBase {

    private static String unwrap(String token) throws Exception {
        return new AESBase64Wrapper().decodeAndDecrypt(new JSONObject().put("token", token).toString());
    }

    @Test
    public void tokenWrapsBothWaysAndRefusesWrongTokens() throws Exception {
        String json = new JSONObject().put("imei", deviceId).put("lat", "-26.2041").put("lng", "28.0473").toString();
        String token = new AESBase64Wrapper().encryptAndEncode(json);
        assertNotEquals(json, token);
        assertEquals(json, unwrap(token));
        // Base64 of bytes that are no cipher text, a cut token, and a reply without "token" all fail.
        assertThrows(Exception.class, () -> unwrap("bm90IGEgdG9rZW4gYXQgYWxs"));
        assertThrows(Exception.class, () -> unwrap(token.substring(0, token.length() - 8)));
        assertThrows(Exception.class, () -> new AESBase64Wrapper().decodeAndDecrypt("{\"data\":\"" + token + "\"}"));
    }
}
