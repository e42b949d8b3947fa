/*
 * Renders one post's replies. Each row shows the author's name, an optional "reply to" label and
 * the text. Rows read straight from the list passed in, which may be only the newest part of a
 * post's replies.
 */
package com.ixvilia.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilia.bean.community.Pinglun;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.CommonUtils;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {
    /**
     * Used as given without copying, so it can be a subList view of a post's replies. getItem
     * returns these same objects, and deletion removes them from the post by object.
     */
    private List<Pinglun> replies;
    private Context context;

    public ReplyAdapter(Context context, List<Pinglun> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ReplyViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        AccountStore.getResourceId("zz_community_pinglun_adapter", "layout", context), null);
                holder = new ReplyViewHolder();
                holder.nickName = (TextView) convertView.findViewById(
                        AccountStore.getResourceId("zz_tv_pinglun_nick", "id", context));
                holder.replyToName = (TextView) convertView.findViewById(
                        AccountStore.getResourceId("zz_tv_pinglun_huifu_nick", "id", context));
                holder.contentText = (TextView) convertView.findViewById(
                        AccountStore.getResourceId("zz_tv_pinglun_content", "id", context));

                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }

            // The author's name is the reply-user nickname, or the user id when that is empty.
            holder.nickName.setText(CommonUtils.isEmpty(replies.get(position).getReply_user_nick_name()) ?
                    "" + replies.get(position).getUser_id() :
                    replies.get(position).getReply_user_nick_name());

            TextView textView;
            String replyToName;

            // The label always ends with the full-width colon. When to_user_id is empty or "0" the
            // label is just "：". Otherwise it is "回复" + the target's nickname, or the target's id
            // when the nickname is empty, + "："; a target nickname "abc" gives "回复abc：".
            replyToName = "：";
            if (CommonUtils.isEmpty(replies.get(position).getTo_user_id()) ||
                    replies.get(position).getTo_user_id().equals("0")) {
                textView = holder.replyToName;
            } else {
                textView = holder.replyToName;
                if (CommonUtils.isEmpty(replies.get(position).getTo_user_nick_name())) {
                    replyToName = "回复" + replies.get(position).getTo_user_id() + replyToName;
                } else {
                    replyToName = "回复" + replies.get(position).getTo_user_nick_name() + replyToName;
                }
            }
            textView.setText(replyToName);
            holder.contentText.setText(replies.get(position).getContent());
        } catch (Exception e) {
        }

        return convertView;
    }

    /**
     * Caches a reply row's three text views so that binding a recycled row needs no lookups.
     */
    class ReplyViewHolder {
        TextView nickName;
        TextView replyToName;
        TextView contentText;
    }
}
