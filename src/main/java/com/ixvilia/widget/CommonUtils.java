/*
 * Stateless static helpers used across the SDK; each call works only on its arguments plus, for
 * getStringRes, the context held in SdkManager.appContext. Null input is mostly absorbed by
 * toSafeString, which most other helpers run strings through before parsing or concatenating. The
 * intent helpers add FLAG_ACTIVITY_NEW_TASK and catch launch failures, showing a short toast
 * instead, so they can be called from a non-Activity context without crashing when no app handles
 * the intent.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilia.SdkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small shared helpers: strings, resources, dates, sizes, and the intents for the browser, the
 * dialer, QQ and the clipboard.
 */
public class CommonUtils {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static String toSafeString(Object value) {
        // Null gives an empty string; anything else goes through String.valueOf, so 0 becomes "0".
        return value == null ? "" : String.valueOf(value);
    }

    public static String getStringByName(Context context, String name) {
        // Looks the resource up by name at run time; an unknown name yields id 0, and getString
        // then throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static String getStringRes(int resId) {
        // Depends on SdkManager.appContext having been set before the first call.
        return SdkManager.appContext.getString(resId);
    }

    /** The date as yyyy-MM-dd HH:mm:ss; null means now. */
    public static String formatDate(Date date) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date == null ? new Date() : date);
    }

    /** A mainland mobile number: 11 digits starting with 13-19. */
    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole string to fit, so 13812345678 passes while 12812345678 or a
        // number containing spaces fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 13812345678 -> 138****5678. */
    public static String maskPhone(String phone) {
        // Shorter input is returned as is and null becomes an empty string, so nothing is masked.
        if (phone == null || phone.length() < 11) {
            return toSafeString(phone);
        }
        // Longer input keeps its first three and last four characters, e.g. 8613812345678 gives
        // 861****5678.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** Shrinks the view's text size until the text fits in maxWidth pixels. */
    public static void fitTextSize(TextView textView, int maxWidth, String text) {
        if (textView == null || isEmpty(text) || maxWidth <= 0) {
            return;
        }
        float size = textView.getTextSize();
        // Steps down one pixel at a time and stops at 8 px even if the text still overflows;
        // measureText sees each new size because setTextSize updates the view's paint.
        while (size > 8 && textView.getPaint().measureText(text) > maxWidth) {
            size--;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /** {number, unit} of a byte count, e.g. {"1.50", "MB"}. */
    public static String[] formatFileSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB: 1572864 bytes gives
        // 1536 KB, then 1.5 MB, returning {"1.50", "MB"}.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Plain bytes keep the integer count without decimals, e.g. 500 gives {"500", "B"};
        // Locale.US keeps a dot as the decimal mark.
        return new String[]{unit == 0 ? String.valueOf(bytes) : String.format(Locale.US, "%.2f", size), units[unit]};
    }

    public static boolean isApkUrl(String url) {
        // Only the path is tested, so a query such as ?v=2 after .apk does not hide the extension,
        // and case is ignored.
        String path = Uri.parse(toSafeString(url)).getPath();
        return path != null && path.toLowerCase(Locale.US).endsWith(".apk");
    }

    public static String getQueryParam(String url, String name) {
        // Returns null when the parameter is absent; a present value comes back decoded.
        return Uri.parse(toSafeString(url)).getQueryParameter(name);
    }

    /** Adds the scheme to an address given without one ("//host/a.png" or "host/a.png"). */
    public static String addHttpPrefix(String url) {
        if (isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return url.startsWith("//") ? "http:" + url : "http://" + url;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", toSafeString(text)));
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }

    public static void openUrl(Context context, String url) {
        startView(context, Uri.parse(toSafeString(url)), "无法打开链接");
    }

    public static void dialPhone(Context context, String phone) {
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + toSafeString(phone).trim()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "无法拨打电话", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openQqChat(Context context, String qq) {
        // The number is trimmed and joined unencoded into the QQ URI; without an app that handles
        // the scheme, startView shows the install hint.
        startView(context, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + toSafeString(qq).trim()), "请先安装QQ");
    }

    public static void openQqGroupCard(Context context, String group) {
        startView(context, Uri.parse("mqqapi://card/show_pslcard?src_type=internal&version=1&card_type=group&source=qrcode&uin="
                + toSafeString(group).trim()), "请先安装QQ");
    }

    private static void startView(Context context, Uri uri, String failure) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A missing handler throws ActivityNotFoundException, which is caught here and shown
            // as the given toast.
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, failure, Toast.LENGTH_SHORT).show();
        }
    }

    /** Saves what the view shows as a PNG in the public Pictures folder; true when saved. */
    public static boolean captureView(Activity activity, View view) {
        try {
            // Before layout the view has zero size, and Bitmap.createBitmap would reject that, so
            // this returns false early.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                return false;
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            // The millisecond timestamp keeps successive saves from overwriting each other.
            File file = new File(dir, "account_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closed in finally so the file handle is released even if compress throws.
                out.close();
            }
            // Asks the media scanner to index the file so gallery apps can list it.
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
            return true;
        } catch (Exception e) {
            // Any exception, such as a failed storage write, is reported as false instead of being
            // thrown.
            return false;
        }
    }
}
