/*
 * Chooses a dialog from the response. It shows an ImageDialog with the image, link and title when
 * the image URL is non-empty and not the text "null". Otherwise it constructs a NoticeDialog, and
 * it does the same on a parse error or a request error.
 */
package com.ixvilia.widget;

import android.app.Activity;

import com.ixvilia.dialog.ImageDialog;
import com.ixvilia.dialog.NoticeDialog;
import com.ixvilia.http.HttpClient.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class ImageDialogCallback implements HttpCallback
{
    final Activity activity;

    ImageDialogCallback(Activity activity) {
        this.activity = activity;
    }

    public void onSuccess2(String result)
    {
        try {
            JSONObject data = new JSONObject(result);
            String img_url = data.getString("img_url");
            // All three keys are read before the check, so a missing link_url or title sends even
            // a valid image to the NoticeDialog branch.
            String link_url = data.getString("link_url");
            String title = data.getString("title");
            if ((!CommonUtils.isEmpty(img_url)) && (!CommonUtils.toSafeString(img_url).equals("null"))) {
                new ImageDialog(this.activity, img_url, link_url, title).show();
                
                return;
            }
            // show() is not called here; only the constructor runs.
            new NoticeDialog(this.activity);
            return;
        } catch (JSONException e) {
            e.printStackTrace();
            new NoticeDialog(this.activity); }
    }
    public void onError2(String result, int type) {
        new NoticeDialog(this.activity);
    }
}
