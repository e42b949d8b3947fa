/*
 * Wraps the community requests and their confirm or input dialogs for the adapters, and maps level
 * numbers to icons. Each action either shows a dialog or sends a request, and reports success
 * through ResultCallback. It passes the server's JSON when something is created and an empty
 * string when something is removed. Every onError2 here is empty, so callbacks fire only on
 * success and failures leave the caller's data unchanged. findMyPraise lets the caller decide
 * between praising and unpraising before sendPraise builds its URL.
 */
package com.ixvilia.community;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixvilia.SdkManager;
import com.ixvilia.bean.community.Community;
import com.ixvilia.bean.community.DianZan;
import com.ixvilia.bean.community.Pinglun;
import com.ixvilia.dialog.ConfirmDialog;
import com.ixvilia.dialog.InputCallback;
import com.ixvilia.dialog.InputDialog;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class CommunityHelper {

    /**
     * The URL is momentsUrl, then "/", then the post id, then praisePath when presentPraise is
     * null or unpraisePath otherwise. The callback gets the server's JSON for a new praise or an
     * empty string after a removal.
     */
    public static void sendPraise(final Activity activity, final DianZan presentPraise,
                                  String communityId, final ResultCallback callback) {
        final RequestParams params;

        params = new RequestParams(ApiConfig.momentsUrl + "/" + communityId +
                (presentPraise == null ? ApiConfig.praisePath : ApiConfig.unpraisePath));
        HttpClient.request(HttpMethod.POST, activity, params, false,
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess2(String response) {
                        if (presentPraise == null) {
                            callback.onResult(response);
                        } else {
                            callback.onResult("");
                        }
                    }

                    @Override
                    public void onError2(String e, int code) {
                    }
                });
    }

    /**
     * On confirm this sends a delete for the reply's id. The dialog's content string is passed
     * along but never put in the request, because submitReply skips the body for deletes.
     */
    public static void confirmDeleteReply(final Activity activity, final Pinglun reply,
                                          final ResultCallback callback) {
        new ConfirmDialog(activity, "提示", "您确定要删除这条评论吗？",
                new InputCallback() {
                    @Override
                    public void onCancel(String content) {
                    }

                    @Override
                    public void onConfirm(String content) {
                        submitReply(activity, reply, content, "", true, callback);
                    }
                }).show();
    }

    /**
     * The hint comes from the zz_pinglun string resource. When answering a comment, the dialog is
     * also given that comment's reply-user nickname, or its user id when that is empty; a
     * top-level comment gets an empty name.
     */
    public static void showReplyDialog(final Activity activity, final Pinglun reply,
                                       final String communityId, final ResultCallback callback) {
        String hint;
        String replyToName;

        hint = activity.getResources().getString(
                AccountStore.getResourceId("zz_pinglun", "string", activity));

        replyToName = "";
        if (reply != null) {
            if (CommonUtils.isEmpty(reply.getReply_user_nick_name())) {
                replyToName += reply.getUser_id();
            } else {
                replyToName += reply.getReply_user_nick_name();
            }
        }
        new InputDialog(activity, hint, replyToName, new InputCallback() {
            @Override
            public void onCancel(String content) {
            }

            @Override
            public void onConfirm(String content) {
                // Empty input is ignored, so no request is sent and the callback never runs.
                if (CommonUtils.isEmpty(content)) {
                    return;
                }
                submitReply(activity, reply, content, communityId, false, callback);
            }
        }).show();
    }

    /**
     * Sends a DELETE to momentsUrl + "/" + post id. The callback runs before the toast, so the row
     * is already gone when the message appears.
     */
    private static void deleteCommunity(final Activity activity, final Community community,
                                        final ResultCallback callback) {
        RequestParams params;

        params = new RequestParams(ApiConfig.momentsUrl + "/" + community.getId());
        HttpClient.request(HttpMethod.DELETE, activity, params, false,
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess2(String response) {
                        callback.onResult(response);
                        SdkManager.sendToast("删除成功");
                    }

                    @Override
                    public void onError2(String e, int code) {
                    }
                });
    }

    /**
     * Builds one of three URLs. Take post id c1 and reply id r9: a delete goes to
     * momentsUrl+replyPath+"/r9", a top-level comment to momentsUrl+"/c1"+replyPath, and an answer
     * to momentsUrl+"/c1"+replyPath+"/r9"+replyPath.
     */
    private static void submitReply(final Activity activity, Pinglun reply, String content,
                                    String communityId, final boolean isDelete,
                                    final ResultCallback callback) {
        RequestParams params;
        Map<String, String> data;
        String fullUrl;

        data = new HashMap<>();
        // This starting value survives only on the delete path; the other two branches replace it.
        fullUrl = ApiConfig.momentsUrl + ApiConfig.replyPath;
        if (isDelete) {
            fullUrl = fullUrl + "/" + reply.getId();
        } else if (reply == null) {
            fullUrl = ApiConfig.momentsUrl + "/" + communityId + ApiConfig.replyPath;
        } else {
            fullUrl = ApiConfig.momentsUrl + "/" + communityId + ApiConfig.replyPath + "/" +
                    reply.getId() + ApiConfig.replyPath;
        }

        if (!isDelete) {
            data.put("content", content);
        }

        params = new RequestParams(fullUrl);
        // Only a new comment carries a body, the JSON object {"content": text}; deletes send none.
        if (!isDelete) {
            params.setBodyContent(JsonUtil.mapToJsonString(data));
        }

        HttpClient.request(isDelete ? HttpMethod.DELETE : HttpMethod.POST, activity, params, false,
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess2(String response) {
                        String msg;

                        // A delete reports an empty string, while a new comment reports the
                        // server's JSON, which CommunityAdapter.addReply parses as a Pinglun.
                        if (isDelete) {
                            callback.onResult("");
                            msg = "删除成功";
                        } else {
                            callback.onResult(response);
                            msg = "评论成功";
                        }
                        SdkManager.sendToast(msg);
                    }

                    @Override
                    public void onError2(String e, int code) {
                    }
                });
    }

    /**
     * Linear search that returns the first praise whose user id equals ApiConfig.userId. An empty
     * list or no match gives null, which sendPraise takes as "not yet praised"; a null list would
     * throw on size().
     */
    public static DianZan findMyPraise(List<DianZan> praises) {
        for (int i = 0; i < praises.size(); i++) {
            if (praises.get(i).getUser_id().equals(ApiConfig.userId)) {
                return praises.get(i);
            }
        }
        return null;
    }

    /**
     * The post is deleted only after the user confirms; cancelling does nothing.
     */
    public static void confirmDeleteCommunity(final Activity activity, final Community community,
                                              final ResultCallback callback) {
        new ConfirmDialog(activity, "提示", "您确定要删除这条动态吗？",
                new InputCallback() {
                    @Override
                    public void onCancel(String content) {
                    }

                    @Override
                    public void onConfirm(String content) {
                        deleteCommunity(activity, community, callback);
                    }
                }).show();
    }

    /**
     * Levels 1 to 10 pick the matching grade drawable by name. Any other value, such as 0, a
     * negative number or 11, hides the view and returns before an image is set.
     */
    public static void setGradeIcon(Context context, int gradeNum, ImageView iconView) {
        String drawableName;
        iconView.setVisibility(View.VISIBLE);
        switch (gradeNum) {
            case 1:
                drawableName = "zz_community_grade_1";
                break;
            case 2:
                drawableName = "zz_community_grade_2";
                break;
            case 3:
                drawableName = "zz_community_grade_3";
                break;
            case 4:
                drawableName = "zz_community_grade_4";
                break;
            case 5:
                drawableName = "zz_community_grade_5";
                break;
            case 6:
                drawableName = "zz_community_grade_6";
                break;
            case 7:
                drawableName = "zz_community_grade_7";
                break;
            case 8:
                drawableName = "zz_community_grade_8";
                break;
            case 9:
                drawableName = "zz_community_grade_9";
                break;
            case 10:
                drawableName = "zz_community_grade_10";
                break;
            default:
                iconView.setVisibility(View.GONE);
                return;
        }
        iconView.setImageResource(
                AccountStore.getResourceId(drawableName, "mipmap", context));
    }

    /**
     * Same mapping as setGradeIcon, over the contribution drawables.
     */
    public static void setDevoteIcon(Context context, int devoteDegree, ImageView iconView) {
        String drawableName;
        iconView.setVisibility(View.VISIBLE);
        switch (devoteDegree) {
            case 1:
                drawableName = "zz_community_devote_1";
                break;
            case 2:
                drawableName = "zz_community_devote_2";
                break;
            case 3:
                drawableName = "zz_community_devote_3";
                break;
            case 4:
                drawableName = "zz_community_devote_4";
                break;
            case 5:
                drawableName = "zz_community_devote_5";
                break;
            case 6:
                drawableName = "zz_community_devote_6";
                break;
            case 7:
                drawableName = "zz_community_devote_7";
                break;
            case 8:
                drawableName = "zz_community_devote_8";
                break;
            case 9:
                drawableName = "zz_community_devote_9";
                break;
            case 10:
                drawableName = "zz_community_devote_10";
                break;
            default:
                iconView.setVisibility(View.GONE);
                return;
        }
        iconView.setImageResource(
                AccountStore.getResourceId(drawableName, "mipmap", context));
    }

    /**
     * Receives the raw result string: the server's JSON for a creation, or an empty string for a
     * removal.
     */
    public interface ResultCallback {
        void onResult(String jsonResult);
    }
}
