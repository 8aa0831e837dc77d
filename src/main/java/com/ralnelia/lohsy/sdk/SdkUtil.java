package com.ralnelia.lohsy.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * common utility functions
 */
public final class SdkUtil implements PTConstants {
    /**
     * the hex digit characters
     */
    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
    /**
     * <p>the Toast that ensures only one Toast instance is shown at a
     * time.</p>
     * <p>'하나이상의' Toast가 화면에 나타나는 것을 막기 위해 집중적으로 관리한다.</p>
     */
    private static Toast toast;
    /**
     * Starts at 1. nextId hands out values from 1 to 16777215 (0xFFFFFF) and never returns 0.
     */
    private static final AtomicInteger counter = new AtomicInteger(1);

    /**
     * <p>UTF-8 문자셋으로 URL 문자열을 인코딩하여 인코딩이 실패하면 "" 을 반환한다.</p>
     *
     * @param value the string value to encode
     * @return the encoded string in UTF-8. In case of error, empty string.
     */
    public static String urlEncode(String value) {
        return urlEncodeWithCharset(value, "UTF-8");
    }

    /**
     * <p>Builds the 'charset' encoded URL string.<br> In case of error, empty string.</p>
     * <p>지정된 문자셋(charset)으로 URL 문자열을 인코딩하여 인코딩이 실패하면 "" 을 반환한다.</p>
     *
     * @param value   the value to encode
     * @param charset the name of charset to encode
     * @return the encoded string.
     */
    private static String urlEncodeWithCharset(String value, String charset) {
        // Returns "" for a null or empty value, an empty charset, or an unsupported charset.
        // URLEncoder uses form encoding, so "a b&c" becomes "a+b%26c".
        String result = "";
        if (value != null && !value.isEmpty()) {
            if (!charset.isEmpty()) {
                try {
                    result = URLEncoder.encode(value, charset);
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * <p>open the url by a VIEW intent</p>
     *
     * @param context The Context to use. Usually your Activity object.
     * @param url     The URL to open with the Intent
     * @return true if the intent was started. else false
     */
    public static boolean openUrl(Context context, String url) {
        boolean isOpen = false;
        if (context != null && url != null && !url.isEmpty()) {
            // Returns true as soon as startActivity returns; false when no activity handles the
            // intent or the context can't start it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            try {
                context.startActivity(intent);
                isOpen = true;
            } catch (ActivityNotFoundException | AndroidRuntimeException e) {
                PTLog.error("openUrl " + url + ": " + e);
            }
        }
        return isOpen;
    }

    /**
     * <p>builds an HTTPS URL from host, path and query string and returns the text of the request.</p>
     */
    public static String requestHttps(String method, String host, String path, String queryString, String body) {
        String url;
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        sb.append(host);
        sb.append(path);
        if (!queryString.isEmpty()) {
            sb.append('?');
            sb.append(queryString);
        }
        try {
            url = sb.toString();
            return httpRequest(new URL(url), method, body, Boolean.TRUE);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * <p>md5 hex digest</p>
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            try {
                // If "UTF8" were unsupported, the digest of empty input would be returned. MD5
                // gives 16 bytes, which toHex turns into 32 hex characters.
                digest.update(s.getBytes("UTF8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] messageDigest = digest.digest();
            return toHex(messageDigest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * <p>Retrieves the package info of this app.</p>
     *
     * @param context the application context
     * @return the package info, or null if the package was not found.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 request only the basic package info. Only NameNotFoundException is caught,
            // so a null context throws.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return packageInfo;
    }

    /**
     * <p>Sends the request and returns the response body, or null when the server cannot be reached
     * or answers an error status.
     * The system property mosdk.server (e.g. "http://127.0.0.1:54321"), when set, takes the place of
     * the URL's scheme, host and port.</p>
     */
    public static InputStream openRequest(URL url, String method, String data) {
        try {
            String server = System.getProperty("mosdk.server");
            if (server != null && !server.isEmpty()) {
                url = new URL(server + url.getFile());
            }
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            if (data != null && !"GET".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(data.getBytes("UTF-8"));
                out.close();
            }
            return conn.getInputStream();
        } catch (IOException e) {
            PTLog.error("request " + url.getPath() + ": " + e);
        }
        return null;
    }

    /**
     * @param context the context from which to get the resource id
     * @param type    the resource id type such as "layout", "string" and so on.
     * @param name    the resource name
     * @return the resource id. default : 0
     */
    private static int getResourceId(Context context, String type, String name) {
        int resId = 0;
        if (context != null) {
            // type must be non-null. Any null or empty argument, or an unknown name, yields 0, which
            // getIdentifier also uses for "not found".
            if (!type.isEmpty()) {
                if (name != null) {
                    if (!name.isEmpty()) {
                        resId = context.getResources().getIdentifier(name, type, context.getPackageName());
                    }
                }
            }
        }
        return resId;
    }

    /**
     * @param r the application context
     * @param n the name of the view to get id
     * @return the id of the view
     */
    public static int getViewId(Context r, String n) {
        return getResourceId(r, "id", n);
    }

    /**
     * 지정된 리소스 이름으로 스트링 리소스를 반환한다.
     */
    public static String getStringResource(Context context, String name) {
        String result = "";
        if (context != null) {
            if (name != null && !name.isEmpty()) {
                Resources r = context.getResources();
                int id = r.getIdentifier(name, "string", context.getPackageName());
                // An id of 0 means no such string, and the result stays "".
                if (id != 0) {
                    result = r.getString(id);
                }
            }
        }
        return result;
    }

    /**
     * @param context the application context
     * @param resId   the string resource name used as format
     * @param args    the format arguments
     * @return the formatted string
     */
    public static String formatString(Context context, String resId, Object... args) {
        // A missing format resource formats "" and yields "". Extra args are ignored by
        // String.format.
        return String.format(getStringResource(context, resId), args);
    }

    /**
     * @param c Context
     * @param n the color name
     * @return the color value, or -1 if not found
     */
    public static int getColor(Context c, String n) {
        int resId = getResourceId(c, "color", n);
        int color = -1;
        if (resId != 0) {
            color = c.getResources().getColor(resId);
        }
        return color;
    }

    /**
     * @param c Context
     * @param n the drawable name
     * @return the drawable id
     */
    public static int getDrawableId(Context c, String n) {
        return getResourceId(c, "drawable", n);
    }

    /**
     * @param c Context
     * @param n the layout name
     * @return the layout id
     */
    public static int getLayoutId(Context c, String n) {
        return getResourceId(c, "layout", n);
    }

    /**
     * @param c the application context
     * @param n the style name
     * @return the style id
     */
    public static int getStyleId(Context c, String n) {
        return getResourceId(c, "style", n);
    }

    /**
     * <p>Show a Toast with the given text.<br/>
     * This ensures only one Toast is shown at a time<br/>
     * </p>
     */
    public static void showToast(Context context, String text) {
        if (context == null) {
            return;
        }
        // The previous toast is cancelled before the new one is made, so a new message replaces
        // the old one at once instead of queuing.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * @param context      the application context
     * @param message      the message to show
     */
    public static void showInfoMessage(Context context, String message) {
        getStringResource(context, "mosdk_str_alert_info");
        showToast(context, message);
    }

    /**
     * @param a the application context from which to get resource
     * @param r the string resource name to show toast with
     */
    public static void showInfoResource(Context a, String r) {
        getStringResource(a, "mosdk_str_alert_info");
        showToast(a, getStringResource(a, r));
    }

    /**
     * @param a the application context from which to get resource
     * @param r the string resource name to show toast with
     */
    public static void showWarningResource(Context a, String r) {
        getStringResource(a, "mosdk_str_alert_warning");
        showToast(a, getStringResource(a, r));
    }


    /**
     * @param context      the application context
     * @param message      the message to show
     */
    public static void showErrorMessage(Context context, String message) {
        getStringResource(context, "mosdk_str_alert_error");
        showToast(context, message);
    }

    /**
     * @param a   the application context from which to get resource
     * @param res the string resource name to show toast with
     */
    public static void showErrorResource(Context a, String res) {
        getStringResource(a, "mosdk_str_alert_error");
        showToast(a, getStringResource(a, res));
    }

    /**
     * @param appContext the application context from which to get resource
     * @param errorCode  the received Server error code
     */
    public static void showErrorByCode(Context appContext, int errorCode) {
        getStringResource(appContext, "mosdk_str_alert_error");
        showToast(appContext, getErrorMessage(appContext, errorCode));
    }

    /**
     * @param appContext the application context from which to get resources
     * @param errorCode  the received server error code
     * @return the resource string for the error code
     */
    public static String getErrorMessage(Context appContext, int errorCode) {
        // For example, error code 1001 looks up "mosdk_1001". A missing or empty string, or one
        // beginning with "mosdk_", falls back to the unknown-error text.
        StringBuffer key = new StringBuffer("mosdk_").append(errorCode);
        String str = getStringResource(appContext, key.toString());
        if (str == null || str.isEmpty() || str.startsWith("mosdk_")) {
            str = getStringResource(appContext, "mosdk_unkown_server_error_code");
        }
        return str;
    }

    /**
     * <p>Measures the view with unspecified width and height.</p>
     *
     * @param view the view to measure
     */
    public static void measureView(View view) {
        if (view == null) {
            return;
        }
        // UNSPECIFIED in both directions lets the view report its natural size via
        // getMeasuredWidth and getMeasuredHeight.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /**
     * <p>className이 typeClass의 자식클래스인 경우에 생성된 객체를 반환한다. If any error occurred, or className's not the typeClass's child class, then null.</p>
     *
     * @param className the class name to find and make an instance
     * @param typeClass the super class type
     * @return the successfully created instance, else null
     */
    public static Object newInstanceOf(String className, Class<?> typeClass) {
        Object instance = null;
        if (className != null && !className.isEmpty()) {
            try {
                // The class needs an accessible no-arg constructor. typeClass must be non-null.
                // Any exception, including a missing class, is logged and yields null.
                Class<?> clazz = Class.forName(className);
                if (typeClass.isAssignableFrom(clazz)) {
                    instance = clazz.newInstance();
                }
            } catch (Exception e) {
                // 감추지 않고 로그에 표시.
                PTLog.info("MOUtil.newInstance: " + e.toString());
            }
        }
        return instance;
    }

    /**
     * 자리 수 제한 없는 영문 + 숫자로만 구성된 패턴
     */
    private static final String USER_ID_PATTERN = "^[A-Za-z0-9]+$";

    /**
     * The top-level domain must be 2 to 4 letters, so longer ones are rejected.
     */
    private static final String EMAIL_PATTERN = "^([0-9a-zA-Z_\\-\\.]+)@(([0-9a-zA-Z\\-]+\\.)+[a-zA-Z]{2,4})$";
    private static final String AUTHDATA_PATTERN = "^([0-9a-fA-F]+)$";
    private static final String TOKEN_PATTERN = "^([0-9a-zA-Z]+)$";

    /**
     * <p>영문 + 숫자로만 구성된 자리 수 제한 없는 문자열</p>
     */
    public static boolean isAlphanumeric(String input) {
        return (input != null && !input.isEmpty()) && input.matches(USER_ID_PATTERN);
    }

    /**
     * <p>nonEmpty string ? true : false</p>
     */
    public static boolean isNonEmpty(String input) {
        return (input != null && !input.isEmpty());
    }

    /**
     * hasContent string ? true : false
     */
    public static boolean hasContent(String input) {
        return (!(input == null || input.isEmpty()));
    }

    /**
     * 이메일용 정규 문자 패턴
     */
    public static boolean isValidEmail(String input) {
        return (input != null && !input.isEmpty()) && input.matches(EMAIL_PATTERN);
    }

    /**
     * <p>32 자리 수 hex 패턴</p>
     */
    public static boolean isMd5Hash(String input) {
        // Exactly 32 hex digits, either case. isHexDigest32 applies the identical test.
        return (input != null && !input.isEmpty()) && (32 == input.length() && input.matches(AUTHDATA_PATTERN));
    }

    /**
     * <p>32 자리 수 hex 패턴</p>
     */
    public static boolean isHexDigest32(String input) {
        return (input != null && !input.isEmpty()) && (32 == input.length() && input.matches(AUTHDATA_PATTERN));
    }

    /**
     * <p>minimum length of 6</p>
     */
    public static boolean hasMinimumLength(String input) {
        // At least 6 characters with no upper bound. Characters are counted as UTF-16 units.
        return (input != null && !input.isEmpty()) && (6 <= input.length());
    }

    /**
     * <p>알파벳과 숫자로 구성된 32 자리 토큰</p>
     */
    public static boolean isAlnum32Token(String input) {
        // Exactly 32 ASCII letters or digits.
        return (input != null && !input.isEmpty()) && (32 == input.length() && input.matches(TOKEN_PATTERN));
    }

    /**
     * 지정된 바이트 배열을 16진 문자열로 반환한다.
     */
    public static String toHex(byte[] bytes) {

        // Capacity is two characters per byte, high nibble first. For example, byte 0xA7 (-89)
        // gives "a7". The masks remove the sign bits that widening to int adds.
        final StringBuilder buffer = new StringBuilder(bytes.length << 1);
        for (byte b : bytes) {
            int pos = (b & 0xF0) >>> 4;
            buffer.append(HEX_DIGITS[pos]);
            pos = (b & 0x0F);
            buffer.append(HEX_DIGITS[pos]);
        }
        return buffer.toString();
    }

    /**
     * <p>숫자로만 구성된 문자열인지 확인한다.</p>
     */
    public static boolean isDigitsOnly(String value) {
        boolean isDigits = false;
        if (value != null && !value.isEmpty()) {
            int len = value.length();
            isDigits = true;
            for (int i = 0; i < len; i++) {
                char ch = value.charAt(i);
                // Only ASCII '0' to '9' count, so "-1" and "+1" return false even though
                // parseIntOrDefault accepts them.
                if (ch < '0' || ch > '9') {
                    isDigits = false;
                    break;
                }
            }
        }
        return isDigits;
    }

    /**
     * String인 값이 Integer로 형변환 할 수 없다면, 디폴트 값을 갖도록 만든다.
     */
    public static int parseIntOrDefault(String text, int defaultValue) {
        int result = defaultValue;
        if (text != null && !text.isEmpty()) {
            try {
                // A leading sign is accepted. Out-of-range text such as "2147483648" throws and
                // leaves the default.
                result = Integer.parseInt(text);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    /**
     * <p>thread-safe integer counter, wrapping back to 1 after 16777215</p>
     */
    public static int nextId() {
        // The compare-and-set loop retries if another thread changed the counter in between. The
        // value before the increment is returned, so 16777215 is handed out and then 1.
        for (; ; ) {
            int last = counter.get();
            int next = (last + 1);
            if (next > 16777215) {
                next = 1;
            }
            if (counter.compareAndSet(last, next)) {
                return last;
            }
        }
    }

    /**
     * @return the fields every platform request carries: app id, app version and device id
     */
    public static String commonParams(Context context) {
        String[] app = getPackageAndVersion(context);
        return "appid=" + urlEncode(app[0]) + "&version=" + urlEncode(app[1]) + "&device=" + urlEncode(getDeviceId(context));
    }

    /**
     * @return the common fields with the user's id, token and the sign the server gave it
     */
    public static String userParams(Context context, PTUser user) {
        return commonParams(context) + "&userid=" + urlEncode(user.getID()) + "&token=" + urlEncode(user.getToken())
                + "&sign=" + urlEncode(user.getSign());
    }

    /**
     * @return the response text, or "" when the server cannot be reached
     */
    public static String httpRequest(URL url, String method, String data, Boolean secureConnection) {
        InputStream in = openRequest(url, method, data);
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            PTLog.error("response " + url.getPath() + ": " + e);
        }
        return "";
    }

    /**
     * @param params the map of parameters
     */
    private static String buildQuery(Map<String, String> params) {
        // key=value pairs joined by '&', values URL-encoded; a null value is sent as "".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(urlEncode(e.getKey())).append('=').append(urlEncode(e.getValue()));
        }
        return sb.toString();
    }

    /**
     * @param params  the map of parameters
     * @param pattern the pattern of query string to build
     */
    public static String buildQuery(Map<String, String> params, String pattern) {
        // The pattern is a format with one %s for the built query, e.g. "%s&fmt=json"; null or
        // empty gives the query as it is.
        String query = buildQuery(params);
        return (pattern == null || pattern.isEmpty()) ? query : String.format(pattern, query);
    }

    /**
     * @return the app's package name and version name ("" when unknown)
     */
    public static String[] getPackageAndVersion(Context appContext) {
        PackageInfo info = getPackageInfo(appContext);
        String version = (info == null || info.versionName == null) ? "" : info.versionName;
        return new String[]{appContext.getPackageName(), version};
    }

    /**
     * @return the device id: ANDROID_ID, else a random id kept in the "mosdk" preferences
     */
    private static String getDeviceId(Context context) {
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            android.content.SharedPreferences sp = context.getSharedPreferences("mosdk", Context.MODE_PRIVATE);
            id = sp.getString("mosdk.device.id", "");
            if (id.isEmpty()) {
                id = java.util.UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("mosdk.device.id", id).apply();
            }
        }
        return id;
    }

    /**
     * @param dip the density independent pixel
     * @return the pixel value calculated from the scaled dip value
     */
    public static int dpToPx(Context context, float dip) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Adding 0.5 rounds half up for positive values. For example, 5 dip at density 1.5 gives
        // 7.5 + 0.5 = 8 px. Negative results truncate toward zero.
        return (int) (dip * dm.density + 0.5f);
    }
}
