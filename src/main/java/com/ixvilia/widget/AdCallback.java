/*
 * Handles the response to an ad request by reading the first object of a JSON array and storing
 * its URLs in static ApiConfig fields. The type given at construction picks the branch: any value
 * other than 1 stores exit-ad data, and 1 stores welcome-ad data. For type 1 it opens
 * ZzWelcomeActivity when the first-welcome flag is set, the position is "1" and an image URL is
 * present. A parse failure or a request error sets isWelcomeDone.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.content.Intent;

import com.zz2217.ZzWelcomeActivity;
import com.ixvilia.http.HttpClient.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

final class AdCallback implements HttpCallback
{
    final int type;
    final Activity activity;

    AdCallback(int type, Activity activity) {
        this.type = type;
        this.activity = activity;
    }

    public void onSuccess2(String result)
    {
        try {
            // Only element 0 is read, so an empty array throws here and lands in the catch block.
            JSONObject ad = new JSONArray(result).getJSONObject(0);
            if (type != 1) {
                ApiConfig.oaid = CommonUtils.toSafeString(ad.getString("img_url"));
                ApiConfig.exitAdLinkUrl = CommonUtils.toSafeString(ad.getString("click_enter_url"));
                return;
            }

            ApiConfig.welcomeAdLinkUrl = ad.getString("click_enter_url");
            ApiConfig.welcomeAdImageUrl = ad.getString("img_url");
            ApiConfig.welcomeAdPosition = ad.getString("position");
            if ((ApiConfig.isFirstWelcome) && (ApiConfig.welcomeAdPosition.equals("1")))
            {
                if (!CommonUtils.isEmpty(ApiConfig.welcomeAdImageUrl)) {
                    // Also rejects the text "null", which org.json's getString returns for a JSON
                    // null value.
                    if (!CommonUtils.toSafeString(ApiConfig.welcomeAdImageUrl)
                            .equals("null"))
                    {
                        // The flag is cleared before the launch, so a later welcome response
                        // cannot start the activity a second time.
                        ApiConfig.isFirstWelcome = false;
                        Intent intent = new Intent(this.activity, ZzWelcomeActivity.class);
                        this.activity.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed response ends the welcome step in the same way that onError2 does.
            ApiConfig.isWelcomeDone = true;
        }
    }

    public void onError2(String result, int type)
    {
        ApiConfig.isWelcomeDone = true;
    }
}
