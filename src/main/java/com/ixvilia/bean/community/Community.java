/*
 * Data holder for one community post: author, game, text, image list, praise list and reply list.
 * Field names use underscores and each has a plain getter and setter. The reply list starts empty,
 * while imgs and praise_user stay null until set. Each DianZan entry carries a praising user's id
 * and face URL, and each Pinglun entry holds one reply.
 */
package com.ixvilia.bean.community;

import java.util.ArrayList;
import java.util.List;

public class Community {

    /**
     * create_time : 提交日期
     * dynamic_title : 标题类型
     * dynamic_title_display : 标题类型 文本显示
     * id : 动态id
     * imgs : 图片列表
     * praise_user : 点赞用户列表
     * reply : 回复列表
     */

    private String create_time;
    /**
     * Numeric title type; dynamic_title_display holds its text form, and nothing here keeps the
     * two consistent.
     */
    private int dynamic_title;
    private String dynamic_title_display;
    private int game_id;
    private String game_name;
    private String game_url;
    private String id;
    private String nick_name;
    private String user_face_url;
    private String content;
    /**
     * Null until setImgs is called, so readers must handle a missing image list.
     */
    private List<String> imgs;
    /**
     * Null until setPraise_user is called, unlike reply, which has an empty default.
     */
    private List<DianZan> praise_user;
    /**
     * Starts as an empty list so getReply gives a usable list even if no replies were ever set.
     */
    private List<Pinglun> reply = new ArrayList<>();
    private int dynamic_contribute;
    private String user_id;

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getDynamic_contribute() {
        return dynamic_contribute;
    }

    public int getDynamic_title() {
        return dynamic_title;
    }

    public String getDynamic_title_display() {
        return dynamic_title_display;
    }

    public int getGame_id() {
        return game_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getGame_url() {
        return game_url;
    }

    public String getId() {
        return id;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public String getNick_name() {
        return nick_name;
    }

    public List<DianZan> getPraise_user() {
        return praise_user;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this post's replies.
     */
    public List<Pinglun> getReply() {
        return reply;
    }

    public String getUser_face_url() {
        return user_face_url;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDynamic_contribute(int dynamic_contribute) {
        this.dynamic_contribute = dynamic_contribute;
    }

    public void setDynamic_title(int dynamic_title) {
        this.dynamic_title = dynamic_title;
    }

    public void setDynamic_title_display(String dynamic_title_display) {
        this.dynamic_title_display = dynamic_title_display;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public void setGame_url(String game_url) {
        this.game_url = game_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setPraise_user(List<DianZan> praise_user) {
        this.praise_user = praise_user;
    }

    /**
     * Stores the given list as is; passing null removes the empty default, and getReply then
     * returns null.
     */
    public void setReply(List<Pinglun> reply) {
        this.reply = reply;
    }

    public void setUser_face_url(String user_face_url) {
        this.user_face_url = user_face_url;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
