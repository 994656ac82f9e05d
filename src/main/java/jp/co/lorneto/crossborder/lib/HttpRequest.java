/*
 * Wraps Apache HttpClient for form POST and query GET calls, then reads the stored response.
 * doPost and doGet build the request and hand it to send. send runs it on a fresh
 * DefaultHttpClient carrying _cookieStore, keeps the client's cookies after a 200, and returns
 * null in every other case. HttpRequestSync stores the result in response. The status, header,
 * body and JSON getters all dereference that field, so they throw NullPointerException while it is
 * null. The static helpers split and decode query strings.
 */
package jp.co.lorneto.crossborder.lib;

import android.os.Handler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class HttpRequest {
    final String TAG = getClass().getSimpleName();

    public HttpResponse response;
    public JSONObject responseJSON;
    public Handler handler;

    /**
     * Selectors for HttpRequestSync.execute: 0 sends POST and 1 sends GET.
     */
    public static final int method_post = 0;
    public static final int method_get = 1;
    private CookieStore _cookieStore;

    // レスポンスのステータスコードを取得
    public int getStatusCode() {
        return response.getStatusLine().getStatusCode();
    }

    // レスポンスのヘッダーを ヘッダ名=ヘッダ値 の連想配列として取得
    public HashMap<String, String> getAllHeadersToString() {
        Header[] headers = getAllHeaders();
        HashMap<String, String> ret = new HashMap<String, String>();
        // A header name that repeats keeps only its last value, since put overwrites the earlier
        // one.
        for (Header header : headers) {
            String key = header.getName();
            String val = header.getValue();
            ret.put(key, val);
        }
        return ret;
    }

    // レスポンスのヘッダを全取得
    public Header[] getAllHeaders() {
        return response.getAllHeaders();
    }

    // 指定したヘッダの値を取得
    public String getHeader(String key) {
        ArrayList<String> headers = getHeaders(key);
        if (headers != null && headers.size() > 0) {
            return headers.get(0);
        } else {
            return null;
        }
    }

    // 指定したヘッダの値を全取得
    public ArrayList<String> getHeaders(String key) {
        Header[] headers = response.getHeaders(key);
        ArrayList<String> ret = new ArrayList<String>();
        // Returns null, not an empty list, when the header is absent; getHeader relies on that
        // null check.
        if (headers.length > 0) {
            for (Header header : headers) {
                ret.add(header.getValue());
            }
            return ret;
        }
        return null;
    }

    // 複数のヘッダを連想配列にパースして取得
    // 引数 キーの配列 取得するヘッダ名 ヘッダ名の値 を連想配列に保存
    public HashMap<String, String> parseHeaders(String... keys) {
        HashMap<String, String> ret = new HashMap<String, String>();
        for (String key : keys) {
            // Only the first value of a repeated header is kept.
            String header = getHeader(key);
            if (header != null) {
                ret.put(key, header);
            } else {
                // もし全てのヘッダを取れなければ、nullを返す
                ret = null;
                break;
            }
        }
        return ret;
    }

    // レスポンスのボディをString型で取得
    public String getResponseEntity() {
        String ret = null;
        try {
            // UTF-8 applies only when the response declares no charset. A parse or read failure is
            // printed and leaves the result null.
            ret = EntityUtils.toString(response.getEntity(), "UTF-8");

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    // レスポンスボディをJSONにパースできるか
    public boolean toJSON() {
        boolean ret = false;
        String entity = getResponseEntity();
        // False for a missing body and for text that is not a JSON object, e.g. a top-level array.
        if (entity == null) {
            return ret;
        }
        try {
            responseJSON = new JSONObject(entity);
            ret = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    // レスポンスボディのJSONを取得 なければnull
    public JSONObject getResponseJSON() {
        // Parsing runs only while responseJSON is null; once it is set, it is returned as it is.
        if (responseJSON == null) {
            toJSON();
        }
        return responseJSON;
    }

    public CookieStore getCookie() {
        return this._cookieStore;
    }

    public void setCookie(CookieStore cookieStore) {
        this._cookieStore = cookieStore;
    }

    public boolean isURL(String url) {
        boolean result = true;
        try {
            // Only URI syntax is checked. Relative text such as "abc" passes and a space fails.
            // Null makes the URI constructor throw NullPointerException, which is not caught here.
            new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            AppUtil.log(getClass().getSimpleName(), e.toString());
            result = false;
        }
        return result;
    }

    public HttpResponse doPost(String url, HashMap<String, String> params) {
        HttpPost request = pairPostParams(url, params);
        return send(request);
    }

    // GETリクエストにパラメータをクエリ文字列として付けて送信する
    public HttpResponse doGet(String url, HashMap<String, String> params) {
        // Parameters are form-encoded and appended after "?", e.g. {q: "a b"} gives url?q=a+b. An
        // empty map leaves the URL ending in "?".
        return send(new HttpGet(url + "?" + URLEncodedUtils.format(pairParams(params), "UTF-8")));
    }

    // POST/GET共通の送信処理 (Cookieの引き継ぎとステータスの判定)
    private HttpResponse send(HttpUriRequest request) {
        HttpResponse http_response = null;
        try {
            // A new client is made for each call, so the only state carried between requests is
            // _cookieStore.
            DefaultHttpClient client = new DefaultHttpClient();
            client.setCookieStore(this._cookieStore);

            http_response = client.execute(request);

            final int status = http_response.getStatusLine().getStatusCode();
            AppUtil.log("status code", String.valueOf(status));

            // Any status other than 200 goes to the catch and returns null, and the cookie store
            // is then left as it was.
            if (status != HttpStatus.SC_OK) {
                throw new Exception("");
            }

            {
                // Cookies the server sent are saved back only after a 200, so the next request
                // sends them.
                this._cookieStore = client.getCookieStore();
                List<Cookie> clist = this._cookieStore.getCookies();
                for (int i = 0; i < clist.size(); i++) {
                    Cookie cookie = clist.get(i);
                    AppUtil.log(String.format("%s:%s", TAG, "cookie"), String.format("%s:%s", cookie.getName(), cookie.getValue()));
                }
            }
        } catch (Exception e) {
            // Any exception, from a network failure to the status check above, yields null.
            AppUtil.log("doPost", e.toString());
            http_response = null;
        }
        return http_response;
    }

    // ポストリクエストにパラメータを設定する
    public HttpPost pairPostParams(String url, HashMap<String, String> params) {
        HttpPost method = new HttpPost(url);
        List<NameValuePair> post_params = pairParams(params);

        try {
            // The body is a UTF-8 form; on UnsupportedEncodingException the request is returned
            // without a body.
            method.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));
            method.setHeader("Connection", "Keep-Alive");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return method;
    }

    /**
     * The order follows HashMap iteration, not insertion order. A null map throws
     * NullPointerException.
     */
    private static List<NameValuePair> pairParams(HashMap<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return pairs;
    }

    public static HashMap<String, String> getQueryMap(String url) {
        // Expects only the query part; with a full URL, the path would become part of the first
        // key. Splitting uses & and =, so "a=1=2" keeps "1", while "a" and "a=" both map a to "".
        // URLDecoder turns + and %20 into a space, so "name=x%20y&flag" gives {name: "x y", flag:
        // ""}. A repeated key keeps its last value.
        String[] params = url.split("&");
        HashMap<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            try {
                String[] splitted = param.split("=");
                if (splitted.length >= 2) {
                    String name = URLDecoder.decode(splitted[0], "utf-8");
                    map.put(name, URLDecoder.decode(splitted[1], "utf-8"));
                } else if (splitted.length == 1) {
                    String name = URLDecoder.decode(splitted[0], "utf-8");
                    map.put(name, "");
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // A decoding failure, also a % not followed by two hex digits, discards the whole
                // map and returns null.
                map = null;
                break;
            } catch (ArrayIndexOutOfBoundsException e) {
                map = null;
                break;
            }
        }
        return map;
    }

    // リクエストパラメータから指定keyに当たる値を配列にして返す
    public static HashMap<String, String> parseRequestParams(String params, String... keys) {
        // Null when any requested key is missing or the query does not decode; a present key
        // with an empty value still counts.
        HashMap<String, String> query = HttpRequestSync.getQueryMap(params);
        // With no keys, the result is an empty map even when the query failed to decode. Keys that
        // were not requested are left out.
        HashMap<String, String> ret = new HashMap<String, String>();
        for (String key : keys) {
            if (query != null && query.containsKey(key)) {
                ret.put(key, query.get(key));
            } else {
                ret = null;
                break;
            }
        }
        return ret;
    }
}
