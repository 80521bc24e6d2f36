package com.lanberen.beauty.camera.plus.makeup.photo.editor.dla.splashdata.tokendata;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the app catalog. The catalog's address is the one setting BASE_URL: the system
 * property "catalog.url", else the stand-in catalog on this machine.
 */
public class CallAPI {
    public static String BASE_URL = System.getProperty("catalog.url", "http://localhost:8090/");

    public interface ResultCallBack {
        void onSuccess(int code, String body);

        void onFailure(int code, String body);

        void onCancelled();
    }

    /**
     * GETs BASE_URL + path on the caller's thread: a 2xx body goes to onSuccess, any other code or
     * an IOException to onFailure (code -1 when no answer came). The first and third arguments
     * change nothing in the request.
     */
    public static void callGet(String token, String path, boolean showProgress, ResultCallBack callBack) {
        int code = -1;
        String body;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            code = con.getResponseCode();
            body = read(code / 100 == 2 ? con.getInputStream() : con.getErrorStream());
        } catch (IOException e) {
            callBack.onFailure(code, e.toString());
            return;
        }
        if (code / 100 == 2) {
            callBack.onSuccess(code, body);
        } else {
            callBack.onFailure(code, body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream s = in) {
                byte[] buf = new byte[8192];
                for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
            }
        }
        return out.toString("UTF-8");
    }
}
