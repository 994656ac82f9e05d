/*
 * Runs one HttpRequest call synchronously and stores the reply in the inherited response field,
 * then reports whether a reply came back. The shorter execute overloads default to an empty
 * parameter map and POST.
 */
package jp.co.lorneto.crossborder.lib;

import java.util.HashMap;

public class HttpRequestSync extends HttpRequest {
    final String TAG = getClass().getSimpleName();

    public HttpRequestSync() {
        super();
    }

    public boolean execute(String url) {
        return execute(url, new HashMap<String, String>());
    }

    public boolean execute(String url, HashMap<String, String> params) {
        return execute(url, params, method_post);
    }

    public boolean execute(String url, HashMap<String, String> params, int method) {
        boolean result = false;
        // An invalid URL returns false without sending anything and without touching response.
        if (isURL(url)) {
            switch (method) {
                case method_post:
                    try {
                        response = doPost(url, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case method_get:
                    response = doGet(url, params);
                    break;
            }

            // send returns null for anything but a 200, so after a POST or GET, true means the
            // server answered 200.
            if (response != null)
                result = true;
        }
        return result;
    }
}
