/*
 * Image helpers for three jobs: making a cache file for a captured photo, resolving a picked Uri
 * to a filesystem path, and binding remote images into ImageViews through xUtils. Path lookups go
 * through queryDataPath, which reads the content resolver's "_data" column, and getRealPath picks
 * the table and selection from the Uri's document authority or scheme. Three of the bind methods
 * use the "zz_piao" mipmap as the loading and failure placeholder, and one takes a resource name
 * instead. Placeholder IDs are looked up against SdkManager.currentActivity, so that must be set
 * before those bind calls.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.ixvilia.SdkManager;
import com.ixvilia.login.AccountStore;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageUtils
{
    public static File newCacheFile(Activity activity)
    {
        // The name comes from the current time in milliseconds, and the file goes in the app's
        // external cache directory.
        File outputImage = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        try
        {
            // An existing file of the same name is deleted so the caller gets a fresh target; the
            // new file itself is not created here.
            if (outputImage.exists()) {
                outputImage.delete(); }
        } catch (Exception e) { e.printStackTrace();
        }
        return outputImage;
    }


    public static String getPathFromIntent(Intent data, Activity context)
    {
        Uri uri = data.getData();
        // The Uri is queried directly, with no check of document authority; getRealPath handles
        // those cases.
        return queryDataPath(uri, null, context);
    }

    private static String queryDataPath(Uri uri, String selection, Activity context)
    {
        String path = null;

        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null)
        {
            // Only the first row is read. A missing "_data" column gives index -1, which leaves
            // the path null; the cursor is closed in both cases.
            if (cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0) {
                path = cursor.getString(cursor.getColumnIndex("_data"));
            }
            cursor.close();
        }
        return path;
    }

    public static void bindRoundedImage(ImageView avatarView, String url, int radius)
    {
        // The radius rounds the corners, and crop with FIT_CENTER keeps the whole image visible.
        ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_CENTER).setRadius(radius).setCrop(true).setLoadingDrawableId(AccountStore.getResourceId("zz_piao", "mipmap", SdkManager.currentActivity)).setFailureDrawableId(AccountStore.getResourceId("zz_piao", "mipmap", SdkManager.currentActivity)).build();


        x.image().bind(avatarView, url, imageOptions);
    }

    public static void bindImageWithPlaceholder(ImageView iconView, String avatarUrl, String resName)
    {
        ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_CENTER).setCrop(true).setLoadingDrawableId(AccountStore.getResourceId(resName, "mipmap", SdkManager.currentActivity)).setFailureDrawableId(AccountStore.getResourceId(resName, "mipmap", SdkManager.currentActivity)).build();



        x.image().bind(iconView, avatarUrl, imageOptions);
    }

    public static void bindCircularImage(ImageView iconView, String avatarUrl, boolean circular)
    {
        // A circular value of false gives a plain cropped image with the same placeholders.
        ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_CENTER).setCircular(circular).setCrop(true).setLoadingDrawableId(AccountStore.getResourceId("zz_piao", "mipmap", SdkManager.currentActivity)).setFailureDrawableId(AccountStore.getResourceId("zz_piao", "mipmap", SdkManager.currentActivity)).build();


        x.image().bind(iconView, avatarUrl, imageOptions);
    }

    public static void bindImageWithSize(ImageView imageView, String imageUrl, boolean circular, final SdkRequests.UploadCallback sizeCallback)
    {
        // No placeholders are set here, unlike the other bind methods.
        ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).setCircular(circular).setCrop(true).build();



        x.image().bind(imageView, imageUrl, imageOptions, new org.xutils.common.Callback.CommonCallback < Drawable > ()
        {
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}

            public void onError(Throwable ex, boolean isOnCallback) {}

            public void onFinished() {}

            public void onSuccess(Drawable result)
            {
                // Reports the intrinsic size as "width/height"; a 640 by 480 drawable gives
                // "640/480". On error or cancel, sizeCallback is never called.
                sizeCallback.onResult(result.getIntrinsicWidth() + "/" + result.getIntrinsicHeight());
            }
        });
    }







    public static String getRealPath(Intent data, Activity context)
    {
        String path = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(context, uri))
        {
            String docId = DocumentsContract.getDocumentId(uri);
            // The media document ID has the form type:id, so "image:42" gives id "42" and the
            // images table is queried with "_id=42".
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = "_id=" + id;
                path = queryDataPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, context);
            }
            else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A "raw:" ID carries the path itself after its four-character prefix.
                if (docId.startsWith("raw:")) {
                    path = docId.substring(4);
                } else if (docId.startsWith("msf:")) {
                    // An "msf:" ID is looked up by its number in the external files table.
                    path = queryDataPath(MediaStore.Files.getContentUri("external"), "_id=" + docId.split(":")[1], context);
                } else {
                    // Any other download ID must be numeric, or Long.valueOf throws
                    // NumberFormatException; the number is appended to the public downloads Uri.
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId).longValue());



                    path = queryDataPath(uri, null, context);
                }
            }
        }
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryDataPath(uri, null, context);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * A single-method string callback; LoginCallback sends it "success" or "fail", and
     * PathCallbackAdapter passes it raw response bodies.
     */
    public interface PathCallback
    {
        void onPath(String path);
    }
}
