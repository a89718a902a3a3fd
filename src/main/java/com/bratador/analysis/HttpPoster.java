/*
 * Sends POST bodies over HttpURLConnection and wraps the HTTP status and response text in an
 * HttpResult. Each of the three post methods first passes its URL through redirect. Redirect swaps
 * in the scheme, host and port from the academy.server system property when it is set. postData
 * and postPhp return null without touching the network while the stored IS_IN_BLACK_LIST flag is
 * true, so Preferences.init must have run before they are called; postDataDirect skips that check
 * and needs no preferences.
 */
package com.bratador.analysis;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * http post数据类
 */

class HttpPoster {
    /**
     * The one setting that points the SDK at another server: the JVM system property
     * academy.server (e.g. http://127.0.0.1:8080). When set, the scheme, host and port of every
     * URL posted to are replaced by its own, path and query stay; unset, URLs stay as written.
     */
    private static String redirect(String url) {
        // The property is read on every call, so setting or clearing it affects the very next
        // post.
        String server = System.getProperty("academy.server");
        // A missing property (null) and an empty one both leave the URL unchanged.
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        try {
            URI target = new URI(server);
            URI original = new URI(url);
            StringBuilder builder = new StringBuilder();
            // Only scheme, host and port come from the property; its path and query are ignored,
            // and the original URL's scheme, host, port, user info and fragment are dropped.
            // Example: a property with scheme http, host H and port 8080, and a URL with path /a/b
            // and query c=1, build http, H, :8080, then /a/b?c=1.
            builder.append(target.getScheme()).append("://").append(target.getHost());
            // getPort returns -1 when the property names no port, so no port is appended and the
            // scheme's default port applies.
            if (target.getPort() != -1) {
                builder.append(":").append(target.getPort());
            }
            // Raw path and query keep their percent-escapes as written, so they are copied without
            // being decoded and re-encoded.
            if (original.getRawPath() != null) {
                builder.append(original.getRawPath());
            }
            if (original.getRawQuery() != null) {
                builder.append("?").append(original.getRawQuery());
            }
            return builder.toString();
        } catch (URISyntaxException e) {
            Logger.logErrorWithException(HttpPoster.class, "academy.server redirect", e);
            return url;
        }
    }

    /**
     * 提交数据的方法，在黑名单中时不提交并返回null
     *
     * @param context    上下文
     * @param url        地址
     * @param data       数据
     * @param compressed 是否压缩
     * @return 请求结果
     */

    static HttpResult postData(Context context, String url, String data, boolean compressed) {
        // data.length() runs before any other step, so data must be non-null. The whole body is
        // written to the debug log.
        Logger.logDebug(HttpPoster.class, url + "  data LENGTH:" + data.length() + " *** Data ***  = " + data);
        // This stays null when the blacklist flag is set, so callers must null-check the result.
        HttpResult httpResult = null;
        if (Preferences.getInstance().getBoolean(Preferences.PrefKey.IS_IN_BLACK_LIST)) {
            Logger.logDebug(HttpPoster.class, url + " isInBlackList = " + Preferences.getInstance().getBoolean(Preferences.PrefKey.IS_IN_BLACK_LIST));
        } else {
            // Created before the try so that any later exception still returns a non-null result,
            // one whose success and message were never set.
            httpResult = new HttpResult();
            try {
                URL postUrl = new URL(redirect(url));
                HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
                connection.setRequestProperty("Cookie", "sjkid=" + DeviceInfo.getWifiMacMd5(context));
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setRequestMethod("POST");
                connection.setReadTimeout(SjkConstants.readTimeout);
                connection.setConnectTimeout(SjkConstants.connectTimeout);
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // getOutputStream opens the connection, so every request property and setting
                // above must come before it.
                OutputStream outputStream = connection.getOutputStream();
                byte[] compress_buf;
                if (compressed) {
                    // If GzipUtil.compress returns null, nothing is written and the request is
                    // sent with an empty body.
                    compress_buf = GzipUtil.compress(data);
                    if (compress_buf != null) {
                        outputStream.write(compress_buf);
                    }
                } else {
                    // getBytes uses the platform default charset.
                    outputStream.write(data.getBytes());
                }
                outputStream.flush();
                outputStream.close();
                // getResponseCode sends the request and reads the status. For statuses of 400 and
                // above, HttpURLConnection.getInputStream throws IOException, so those cases reach
                // the catch block rather than the default branch below.
                int status = connection.getResponseCode();
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // The body is read in 1024-byte chunks until read returns -1, and all of it is
                // held in memory.
                byte[] buf = new byte[1024];
                int count;
                while ((count = is.read(buf)) != -1) {
                    os.write(buf, 0, count);
                }
                is.close();
                String returnString;
                // The response is gunzipped only when the request was compressed; otherwise the
                // bytes are decoded with the default charset.
                if (compressed) {
                    Logger.logDebug(HttpPoster.class, url + "  os.toByteArray() = " + os.toString());
                    returnString = GzipUtil.decompress(os.toByteArray());
                } else {
                    returnString = os.toString();
                }
                os.close();
                // TextUtils.isEmpty is also true for null, so a null result from decompress
                // becomes "".
                if (TextUtils.isEmpty(returnString)) {
                    returnString = "";
                }
                Logger.logDebug(HttpPoster.class, url + "  post returnString = " + returnString);
                // Only 200 counts as success. For example, 204 takes the default branch with
                // success false, though its text is still stored as the message.
                switch (status) {
                    case HttpURLConnection.HTTP_OK:
                        Logger.logInfo(HttpPoster.class, url + "  post data success   status = " + status);
                        httpResult.setSuccess(true);
                        httpResult.setMessage(returnString);
                        break;
                    default:
                        Logger.logError(HttpPoster.class, url + "  post data fail   status = " + status);
                        httpResult.setSuccess(false);
                        httpResult.setMessage(returnString);
                        break;
                }
            } catch (Exception e) {
                // Exceptions from URL parsing, the connection, stream I/O or GzipUtil are logged
                // here and swallowed.
                Logger.logErrorWithException(HttpPoster.class, url + "  post Exception", e);
            }
        }

        return httpResult;
    }

    /**
     * 提交数据的方法，在黑名单中时不提交并返回null
     *
     * @param url  提交的地址
     * @param data 提交的数据
     * @return 数据
     */
    static HttpResult postPhp(String url, String data) {
        // As in postData, data must be non-null, and the full body is logged.
        Logger.logDebug(HttpPoster.class, url + "  postPHP data LENGTH:" + data.length() + " *** Data ***  = " + data);
        HttpResult httpResult = null;
        if (Preferences.getInstance().getBoolean(Preferences.PrefKey.IS_IN_BLACK_LIST)) {
            Logger.logDebug(HttpPoster.class, url + " isInBlackList = " + Preferences.getInstance().getBoolean(Preferences.PrefKey.IS_IN_BLACK_LIST));
        } else {
            httpResult = new HttpResult();
            try {
                URL postUrl = new URL(redirect(url));
                HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
                // Unlike postData, no Accept-Encoding header is set. The Cookie header is the
                // stored LOGIN_TOKEN string as is, which is "" when it was never set.
                connection.setRequestProperty("User-Agent", "Sjk-Android");
                connection.setRequestProperty("Cookie", Preferences.getInstance().getString(Preferences.PrefKey.LOGIN_TOKEN));
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Accept-Charset", "UTF-8");
                connection.setRequestMethod("POST");
                connection.setReadTimeout(SjkConstants.readTimeout);
                connection.setConnectTimeout(SjkConstants.connectTimeout);
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                // The request body is always gzip-compressed here; there is no uncompressed
                // option.
                byte[] compress_buf = GzipUtil.compress(data);
                if (compress_buf != null) {
                    outputStream.write(compress_buf);
                }
                outputStream.flush();
                outputStream.close();
                int status = connection.getResponseCode();
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int count;
                while ((count = is.read(buf)) != -1) {
                    os.write(buf, 0, count);
                }
                is.close();
                // The response is always treated as gzip data and passed to GzipUtil.decompress.
                String returnString = GzipUtil.decompress(os.toByteArray());
                os.close();
                if (TextUtils.isEmpty(returnString)) {
                    returnString = "";
                }
                Logger.logDebug(HttpPoster.class, url + "  postPHP returnString = " + returnString);
                // Same status rule as postData: 200 is success, every other received status is
                // failure.
                switch (status) {
                    case HttpURLConnection.HTTP_OK:
                        Logger.logInfo(HttpPoster.class, url + "  postPHP success   status = 200");
                        httpResult.setSuccess(true);
                        httpResult.setMessage(returnString);
                        break;
                    default:
                        Logger.logInfo(HttpPoster.class, url + "  postPHP fail   status = " + status);
                        httpResult.setSuccess(false);
                        httpResult.setMessage(returnString);
                        break;
                }
            } catch (Exception e) {
                Logger.logErrorWithException(HttpPoster.class, url + "  postPHP Exception", e);
            }
        }

        return httpResult;
    }

    /**
     * 提交数据的方法，不检查黑名单
     *
     * @param context    上下文
     * @param url        地址
     * @param data       数据
     * @param compressed 是否压缩
     * @return 请求结果
     */

    static HttpResult postDataDirect(Context context, String url, String data, boolean compressed) {
        // Same request and response handling as postData, but with no blacklist check.
        Logger.logDebug(HttpPoster.class, url + "  data LENGTH:" + data.length() + " *** Data ***  = " + data);
        // Created up front and always returned, so this method never returns null.
        HttpResult httpResult = new HttpResult();
        try {
            URL postUrl = new URL(redirect(url));
            HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
            connection.setRequestProperty("Cookie", "sjkid=" + DeviceInfo.getWifiMacMd5(context));
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestMethod("POST");
            connection.setReadTimeout(SjkConstants.readTimeout);
            connection.setConnectTimeout(SjkConstants.connectTimeout);
            connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            byte[] compress_buf;
            if (compressed) {
                compress_buf = GzipUtil.compress(data);
                if (compress_buf != null) {
                    outputStream.write(compress_buf);
                }
            } else {
                outputStream.write(data.getBytes());
            }
            outputStream.flush();
            outputStream.close();
            int status = connection.getResponseCode();
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int count;
            while ((count = is.read(buf)) != -1) {
                os.write(buf, 0, count);
            }
            is.close();
            String returnString;
            if (compressed) {
                Logger.logDebug(HttpPoster.class, url + "  os.toByteArray() = " + os.toString());
                returnString = GzipUtil.decompress(os.toByteArray());
            } else {
                returnString = os.toString();
            }
            os.close();
            if (TextUtils.isEmpty(returnString)) {
                returnString = "";
            }
            Logger.logDebug(HttpPoster.class, url + "  post returnString = " + returnString);
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    Logger.logInfo(HttpPoster.class, url + "  post data success   status = " + status);
                    httpResult.setSuccess(true);
                    httpResult.setMessage(returnString);
                    break;
                default:
                    Logger.logError(HttpPoster.class, url + "  post data fail   status = " + status);
                    httpResult.setSuccess(false);
                    httpResult.setMessage(returnString);
                    break;
            }
        } catch (Exception e) {
            Logger.logErrorWithException(HttpPoster.class, url + "  post Exception", e);
        }

        return httpResult;
    }
}
