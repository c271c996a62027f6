package net.talrolor.panic.button;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.talrolor.panic.button.interfaces.NetWorkRequestConfig;
import net.talrolor.panic.button.utility.AESBase64Wrapper;

import org.json.JSONObject;

/**
 * Blocking form POSTs. Call it from a background thread.
 */
public class RestApi {

    private static final String TAG = RestApi.class.getSimpleName();

    /**
     * POSTs params form-encoded to url and returns the reply body, or null when the request fails
     * or the server answers with an error status.
     */
    public String getResponseNew(String url, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(NetWorkRequestConfig.MY_SOCKET_TIMEOUT_MS);
            conn.setReadTimeout(NetWorkRequestConfig.MY_SOCKET_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "getResponseNew: " + url + " answered " + status);
                return null;
            }
            return readBody(conn, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the whole reply body of conn in the given charset.
     */
    public static String readBody(HttpURLConnection conn, String charset) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        reader.close();
        return response.toString();
    }

    /**
     * POSTs json as the one encrypted "token" field and returns the "data" object of the decrypted
     * reply, or null when the request fails.
     */
    public JSONObject postToken(String url, JSONObject json) throws Exception {
        AESBase64Wrapper encodeDecode = new AESBase64Wrapper();
        HashMap<String, String> params = new HashMap<>();
        params.put("token", encodeDecode.encryptAndEncode(json.toString()));
        String response = getResponseNew(url, params);
        return response == null ? null : new JSONObject(encodeDecode.decodeAndDecrypt(response)).getJSONObject("data");
    }
}
