/*
 * Holds one praising user as an id plus a face image URL; Community keeps a list of these in
 * praise_user.
 */
package com.ixvilia.bean.community;

public class DianZan {

    private String user_face_url;
    private String user_id;

    public String getUser_face_url() {
        return user_face_url;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_face_url(String user_face_url) {
        this.user_face_url = user_face_url;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
