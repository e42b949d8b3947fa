/*
 * Holds a user's token, user id, login name and nick name. All four are set in the constructor,
 * and only the nick name can change afterwards.
 */
package com.ixvilia.bean;

public class User {

    private String token;

    private String userId;

    private String loginName;
    private String nickName;

    /**
     * All four parameters are Strings in the order token, userId, loginName, nickName, so passing
     * them in the wrong order still compiles.
     */
    public User(String token, String userId, String loginName,String nickName) {
        this.token = token;
        this.userId = userId;
        this.loginName = loginName;
        this.nickName = nickName;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
