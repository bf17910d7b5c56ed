/*
 * Holds SDK-wide static state and small helpers. It covers request codes, class-name strings and
 * mutable fields that other classes read, string storage in a private preferences file named "SP",
 * a global double-click guard, hex digests, Base64 round-tripping, a blocking HTTP GET reader and
 * toast helpers. Both digest entry points share one path: an encode overload picks the algorithm
 * and charset, hashes the bytes, and hands the digest to byte2hex. The digest, Base64 and URL
 * helpers report failure by returning an empty string or null instead of throwing, so callers must
 * check what they get back.
 */
package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

public class Utils {
    public static Activity basectivity;


    /**
     * The request codes form one consecutive block of distinct values; a new code must not reuse
     * any of them.
     */
    public static final int REQUEST_CODE_INIT           = 2130;
    public static final int REQUEST_CODE_LOGIN          = 2131;
    public static final int REQUEST_CODE_PAY            = 2132;
    public static final int REQUEST_CODE_CUSTOMSERVICE  = 2133;
    protected static final int REQUEST_CODE_FACEBOOK    = 2134;
    public static final int REQUEST_CODE_GOOGLE         = 2135;
    public static final int REQUEST_CODE_GOOGLEIAP_PURCHASE   = 2136;
    public static final int REQUEST_CODE_BIND           = 2137;
    public static final int REQUEST_CODE_SHOW           = 2138;

    public static String baseURL                        = "https://api.sdk.example/";
    public static String device                         = "android";

    public static String packageName                    = "com.lansavel.gamesdk";
    /**
     * These paths are built from packageName when the class initialises, so assigning packageName
     * later does not change them.
     */
    public static String GAMEMAINACTIVITY_PATH          = packageName + ".GameMainActivity";
    public static String NUTSPLAYSHOWMAINACTIVITY_PATH  = packageName + ".LansavelShowMainActivity";
    public static String BINDACTIVITY_PATH              = packageName + ".TouristBindActivity";
    public static String PAYACTIVITY_PATH               = packageName + ".PayActivity";
    public static String CUSTOMSERVICEACTIVITY_PATH     = packageName + ".CSPageActivity";
    public static String GOOGLEIAPACTIVITY_PATH         = packageName + ".google.GoogleIapActivity";
    public static String GOOGLELOGINACTIVITY_PATH       = packageName + ".GoogleActivity";
    public static String FACEBOOKLOGINACTIVITY_PATH     = packageName + ".FacebookActivity";

    public static String base64EncodedPublicKey = "";

    public static String facebookUserID = "";

    public static boolean LoginMainShown = false;

    public static String initCache = null;

    public static String FacebookAppID = null;

    /**
     * commit() writes synchronously on the calling thread; takeTicket reads the same "SP" file, so
     * both must keep that file name.
     */
    public static void storageTicket(Context context, String key, String val) {
        SharedPreferences sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();//获取编辑器
        editor.putString(key, val);
        editor.commit();//提交修改
    }

    /**
     * Shared by every caller of isFastDoubleClick, so a tap on one button can turn a tap on
     * another button within 500 ms into a double click.
     */
    private static long lastClickTime = 0L;

    /**
     * Returns true when the last accepted call was 1 to 499 ms ago and then leaves lastClickTime
     * alone, so the window runs from the last accepted click: with an accepted call at 1000, a
     * call at 1300 returns true and one at 1600 returns false. A difference of 0 or less, for
     * example after a clock change, counts as a new click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < 500 ) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Returns "" for a key that was never stored, so an absent key looks the same as a stored
     * empty value.
     */
    public static String takeTicket(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; any exception ends the copy silently with
     * whatever was already written, and neither stream is flushed or closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        final int bs = 1024;
        byte buff[] = new byte[bs];
        int count = 0;
        try {
            while ((count = is.read(buff, 0, bs)) != -1) {
                os.write(buff, 0,count);
            }
        } catch (Exception ex){}
    }

    /**
     * Hashes the UTF-8 bytes of val; use the overload that takes charsetName to hash other bytes.
     */
    public static String getMD5(String val) {
        return encode(val,"MD5");
    }

    public static String getSHA1(String val) {
        return encode(val,"SHA-1");
    }

    public static String getMD5(String val, String charsetName) {
        return encode(val,"MD5", charsetName);
    }

    /**
     * 此函数用来计算摘要
     * @param algorithm 摘要算法，如"MD5"
     * @return 大写十六进制摘要，失败时返回空字符串
     */
    private static String encode(String val, String algorithm) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(algorithm);
            // Fixing UTF-8 keeps the digest of a given string independent of the device's default
            // charset.
            md.update(val.getBytes("UTF-8"));
            return byte2hex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an unknown algorithm or a null val, because the NullPointerException from
        // getBytes is caught as well.
        return "";
    }

    /**
     * 此函数用来计算摘要
     * @param algorithm 摘要算法，如"MD5"
     * @param charsetName 编码类型
     * @return 大写十六进制摘要，失败时返回空字符串
     */
    private static String encode(String val, String algorithm, String charsetName) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(algorithm);
            // An unsupported charsetName throws UnsupportedEncodingException, which leads to the
            // empty-string return below.
            md.update(val.getBytes(charsetName));
            return byte2hex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 此函数用来将二进制内容转换成十六进制字符串
     * @param bytes 包含获得完整信息(如：摘要，秘钥等)的字节数组
     * @return 返回大写十六进制字符串
     */
    public static String byte2hex(byte[] bytes) {
        StringBuilder sign = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes to 0–255 before formatting; without it a byte
            // of -1 would print as "ffffffff".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Single hex digits are zero-padded so every byte gives exactly two characters, e.g.
            // 0x0A gives "0a", which becomes "0A" after upper-casing.
            if (hex.length() == 1) {
                sign.append("0").append(hex);
            } else
                sign.append(hex);
            }
        // The result is 2 × bytes.length characters long, e.g. 32 for a 16-byte MD5 digest.
        return sign.toString().toUpperCase();
    }

    /**
     * Base64位加密工具
     *
     * @param str 待加密的字符串
     * @return String 返回加密后的字符串(即：密文)
     */
    public static String encryptBASE64(String str) {
        // Null and empty input both give null, not "".
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            byte[] arrB = str.getBytes("UTF-8");
            // Base64.DEFAULT wraps long output into lines and ends it with a newline, so the
            // returned string carries a trailing "\n".
            byte[] encode = Base64.encode(arrB, 0, arrB.length, Base64.DEFAULT);
            return new String(encode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Base64解密
     *
     * @param str 待解密的字符串
     * @return String 返回解密后的字符串(即：原文)
     */
    public static String decryptBASE64(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            byte[] arrB = str.getBytes("UTF-8");
            // Malformed input makes Base64.decode throw IllegalArgumentException, which this catch
            // does not cover, so it reaches the caller.
            byte[] deCode = Base64.decode(arrB, 0, arrB.length, Base64.DEFAULT);
            // The decoded bytes are read as UTF-8, so data that was not UTF-8 text comes back with
            // replacement characters.
            return new String(deCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * 获取网络数据 HttpURLConnection
     *
     * @param url
     * @return 读取到的内容，出错时返回null
     */
    public static String readUrlByURLConnection(String url) {
        // 声明需要的变量
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            // 把字符串转成URL类对象
            URL realUrl = new URL(url);
            // 打开URL连接
            connection = (HttpURLConnection) realUrl.openConnection();
            // The network I/O runs on the calling thread, so on Android this must be called off
            // the main thread.
            connection.connect();
            // 从连接中读取输入流
            is = connection.getInputStream();
            // 通过内容长度，初始化ByteArrayOutputStream类的容量
            int contentLength = connection.getContentLength();
            // getContentLength gives -1 when the server sends no length; that value and 0 fall
            // back to 1024, which only sets the initial buffer size and does not limit how much is
            // read.
            contentLength = contentLength < 1 ? 1024 : contentLength;
            int count = -1;
            baos = new ByteArrayOutputStream(contentLength);
            byte[] bytes = new byte[1024];
            while ((count = is.read(bytes)) != -1) {
                baos.write(bytes, 0, count);
            }
            // The body is decoded with the platform default charset.
            return baos.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null)
                    baos.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null)
                connection.disconnect();
        }
        // Reached only after a caught MalformedURLException or IOException, once the streams are
        // closed and the connection is released.
        return null;
    }

    /**
     * Posts the toast to the handler's thread, so it can be called from a worker thread when
     * handler is bound to the main looper.
     */
    public static void showMessage(Handler handler, final Context ctx,final String message) {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Looks up the text by resource name through GameResource; there is no handler, so call it on
     * the UI thread.
     */
    public static void showToastWithoutHandler(Context c, String str_key){
        Toast.makeText(c, GameResource.getStringResourceByName(c, str_key),Toast.LENGTH_LONG).show();
    }
}
