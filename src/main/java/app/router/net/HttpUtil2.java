/*
 * Small HTTP and IPv4 helpers. fetch opens a GET through openHttpConnection with eight-second
 * timeouts and rejects any status other than 200. It then reads roughly the first 100 KB of the
 * body through readResponse, decoding with the Content-Type charset or UTF-8. intToIp and
 * isIpAddress format and check dotted IPv4 strings. getApplication hands out a static Application
 * that must be assigned before use.
 */
package app.router.net;

import android.app.Application;

import app.vpn.util.VpnLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Pattern;

public class HttpUtil2 {
    /**
     * Assigned from outside; getApplication throws NullPointerException until it is.
     */
    public static Application application;

    public static Application getApplication() {
        if (application == null) {
            throw new NullPointerException("init util first");
        }
        return application;
    }

    /**
     * Reads the int highest byte first. Example: 0xC0A80001 gives 192.168.0.1.
     */
    public static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append((ipInt >> 24) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append(ipInt & 0xFF);
        return sb.toString();
    }

    public static CharSequence readResponse(final URLConnection pConnection, final int pMaxLen) throws IOException {
        Reader reader = null;
        String reponseEncoding = "UTF-8";
        final String pReponseContentType = pConnection.getHeaderField("Content-Type");

        if (pReponseContentType != null) {
            // The encoding is the rest of the header after "charset=". Example: "text/html;
            // charset=ISO-8859-1" gives ISO-8859-1. An unknown name makes the InputStreamReader
            // constructor throw UnsupportedEncodingException.
            int marker = pReponseContentType.indexOf("charset=");
            if (marker >= 0) {
                reponseEncoding = pReponseContentType.substring(marker + 8);
            }
        }

        final StringBuilder sb = new StringBuilder();

        try {
            reader = new InputStreamReader(pConnection.getInputStream(), reponseEncoding);
            final char[] buffer = new char[1024];
            int len;
            // The limit is checked before each read, so the result can exceed pMaxLen by up to
            // 1023 chars. Example: with 100*1024 and full 1024-char reads, exactly 100 reads reach
            // the limit.
            while (sb.length() < pMaxLen && (len = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, len);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException ignore) {
                } catch (final NullPointerException ignore) {
                }
            }
        }
        // Returns the builder itself; callers use toString when they need a String.
        return sb;
    }

    /**
     * A non-200 response raises IOException carrying the server's reason phrase; disconnect runs
     * after the body is read or that exception is thrown.
     */
    public static CharSequence fetch(final String pUrl) throws IOException {
        HttpURLConnection connection = null;

        final URL url = new URL(pUrl);
        connection = openHttpConnection(url);
        connection.setReadTimeout(8000);
        connection.setConnectTimeout(8000);
        connection.setRequestMethod("GET");
        connection.connect();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(connection.getResponseMessage());
            }

            return readResponse(connection, 100 * 1024); // 100kb
        } finally {
            connection.disconnect();
        }
    }

    public static boolean isIpAddress(final CharSequence pStr) {
        if (pStr == null || pStr.length() <= 0) {
            return false;
        }

        return Pattern.matches("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)", pStr);
    }

    /**
     * A NullPointerException from openConnection becomes an IOException, logged when log-level bit
     * 4 is set. Schemes without an HttpURLConnection, such as file, get a message-less
     * IOException; https passes because its connection subclasses HttpURLConnection.
     */
    public static HttpURLConnection openHttpConnection(final URL pURL) throws IOException {
        URLConnection urlConnection;

        try {
            urlConnection = pURL.openConnection();
        } catch (final NullPointerException e) {
           String message = "Bad URI? " + pURL;
            if ((VpnLogger.logLevel & 4) == 4) {
                VpnLogger.logWithLevel(5, "HttpHelper", message, false);
            }
            throw new IOException(e);
        }

        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new IOException();
        }

        return (HttpURLConnection) urlConnection;
    }
}
