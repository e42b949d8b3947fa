/*
 * Stand-in for the ByteDance Hume SDK's HumeSDK (channel reader for ad attribution, not served by
 * any registry). The channel is the text of the entry META-INF/hume_channel in the installed APK
 * (ApplicationInfo.sourceDir); an APK without that entry, or one that cannot be read, gives null.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HumeSDK {
    private static final String CHANNEL_ENTRY = "META-INF/hume_channel";

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry(CHANNEL_ENTRY);
            if (entry == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = apk.getInputStream(entry)) {
                byte[] buffer = new byte[256];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            String channel = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
            return channel.isEmpty() ? null : channel;
        } catch (Exception e) {
            return null;
        }
    }
}
