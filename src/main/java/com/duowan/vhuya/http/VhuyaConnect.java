/*
 * Wraps plain HttpURLConnection work: createConnection opens a request with a fixed ten-second
 * connect and read timeout, getParametersUrl builds an encoded query string from a map, and
 * getResponseFromConnection reads the whole reply body as UTF-8 text. A shared cached thread pool
 * runs submitted work off the calling thread, and the methods share no other state.
 */
package com.duowan.vhuya.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VhuyaConnect {

	/**
	 * A cached pool reuses idle threads and creates new ones when all are busy.
	 */
	private static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    private static final int TIME_OUT = 10000;// 超时时间

    public static void execute(Runnable run) {
        cachedThreadPool.execute(run);
    }
    
    public static HttpURLConnection createConnection(URL url, String mathod) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIME_OUT);
        connection.setReadTimeout(TIME_OUT);
        connection.setDoInput(true);
        connection.setRequestMethod(mathod);
        return connection;
    }

    /**
     * Returns null, not an empty string, for a null or empty map. Keys are appended raw and only
     * values are UTF-8 encoded, e.g. {q: "a b"} gives q=a+b.
     */
    public static String getParametersUrl(Map<String, String> params) throws UnsupportedEncodingException {
        String url = null;
        if (params != null && params.size() > 0) {
            StringBuilder urlBuilder = new StringBuilder();
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                urlBuilder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                // This adds "&" only between pairs, never after the last one.
                if (it.hasNext()) {
                    urlBuilder.append("&");
                }
            }
            url = urlBuilder.toString();
        }
        return url;
    }

    public static String getResponseFromConnection(HttpURLConnection con) throws IOException {
        final int responseCode = con.getResponseCode();
        // A code of -1 means the reply was not valid HTTP.
        if (responseCode == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }

        // Select the stream to read from.
        InputStream in;
        // getInputStream throws on error status codes, so the error body is returned instead.
        try {
            in = new BufferedInputStream(con.getInputStream());
        } catch (final IOException e) {
            in = new BufferedInputStream(con.getErrorStream());
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String readString = "";
            readString = reader.readLine();
            StringBuffer resultDate = new StringBuffer();
            // readLine drops line terminators, so the joined body has no line breaks.
            while (readString != null) {
                resultDate.append(readString);
                readString = reader.readLine();
            }
            String resultString = resultDate.toString();
            System.out.println(con.getURL().getHost() + "   responseCode:" + responseCode + "   response:" + resultString);
            return resultString;
        } finally {
            reader.close();
            in.close();
        }
    }
}
