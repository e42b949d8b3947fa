/*
 * Holds one reply on a community post: its content and id, the replying user's id and nick name,
 * and the id and nick name of the user being replied to. Community keeps these in its reply list.
 */
package com.ixvilia.bean.community;

public class Pinglun {

    /**
     * dynamic_user_id : 动态id
     * id : 回复id
     * reply_user_nick_name : 回复用户昵称
     * to_user_id : 回复的用户id
     * to_user_nick_name : 回复的用户昵称
     * user_id : 回复用户id
     */

    private String content;
    private String dynamic_user_id;
    private String id;
    private String reply_user_nick_name;
    /**
     * The target user's id and nick name sit beside the author's user_id and reply_user_nick_name,
     * so a reply carries both sides; nothing here checks that an id matches its nick name.
     */
    private String to_user_id;
    private String to_user_nick_name;
    private String user_id;

    public String getContent() {
        return content;
    }

    public String getDynamic_user_id() {
        return dynamic_user_id;
    }

    public String getId() {
        return id;
    }

    public String getReply_user_nick_name() {
        return reply_user_nick_name;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public String getTo_user_nick_name() {
        return to_user_nick_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDynamic_user_id(String dynamic_user_id) {
        this.dynamic_user_id = dynamic_user_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReply_user_nick_name(String reply_user_nick_name) {
        this.reply_user_nick_name = reply_user_nick_name;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public void setTo_user_nick_name(String to_user_nick_name) {
        this.to_user_nick_name = to_user_nick_name;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
