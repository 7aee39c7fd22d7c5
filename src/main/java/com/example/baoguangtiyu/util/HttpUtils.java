/*
 * Sends HTTP requests with HttpURLConnection and returns the body as UTF-8 text. get puts the JSON
 * object's fields into the query string, post sends the object as a JSON body, and postForm sends
 * one URL-encoded form field named data. All three end in request, which adds the X-Access-Token
 * header when a token is given, writes any body, and reads the response, taking the error stream
 * for status codes of 400 and up.
 */
package com.example.baoguangtiyu.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * HTTP calls to the server. Each returns the response body as UTF-8 text, or "" when the request
 * fails. Run them on a background thread.
 */
public class HttpUtils {

    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 10000;

    /**
     * GET，参数拼接为URL编码的查询串
     */
    public static String get(String url, JSONObject params, String token) {
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (query.length() > 0) {
                        query.append("&");
                    }
                    // Values go through String.valueOf, so a JSON null is sent as the text null;
                    // example: {"page":1,"name":"a b"} becomes page=1&name=a+b, in the order
                    // keys() yields.
                    query.append(URLEncoder.encode(key, "UTF-8")).append("=")
                            .append(URLEncoder.encode(String.valueOf(params.opt(key)), "UTF-8"));
                }
            }
            if (query.length() > 0) {
                // Joined with & when the URL already has a query and with ? otherwise; null or
                // empty params leave the URL unchanged.
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            return request(url, "GET", null, null, token);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * POST，JSON请求体
     */
    public static String post(String url, JSONObject params, String token) {
        // A null params still sends an empty JSON object, so every post carries a body and a
        // Content-Type.
        String body = params == null ? "{}" : params.toString();
        return request(url, "POST", "application/json;charset=UTF-8", body, token);
    }

    /**
     * POST，表单字段data
     */
    public static String postForm(String url, String data, String token) {
        try {
            // The whole string goes into one field; example: a=b is sent as data=a%3Db.
            String body = "data=" + URLEncoder.encode(data, "UTF-8");
            return request(url, "POST", "application/x-www-form-urlencoded;charset=UTF-8", body, token);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String request(String url, String method, String contentType, String body, String token) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A null or empty token sends the request without the header.
            if (token != null && token.length() > 0) {
                conn.setRequestProperty("X-Access-Token", token);
            }
            if (body != null) {
                // setDoOutput has to come before getOutputStream; the body is written fully before
                // the status is read.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // getInputStream throws for 4xx and 5xx, so the error stream is read instead and the
            // server's error text is returned like a normal body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // getErrorStream can be null, for example when the error response has no body.
            if (in == null) {
                return "";
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // Bytes are collected first and decoded once, so a UTF-8 character split across two
            // 4096-byte reads stays whole.
            return new String(buf.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Being in finally, disconnect runs on success, on failure and on the early return
            // alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
