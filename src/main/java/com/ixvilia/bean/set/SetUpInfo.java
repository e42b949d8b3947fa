/*
 * Holds the user's settings profile: nick name, face, login name, gender, contact ids, coin, VIP
 * level, phone, three account flags and total paid. It is kept in one static instance. getInstance
 * creates that instance lazily, and setInstance replaces it. isExitSetUp tells whether the stored
 * instance carries a login name. getVip_level falls back to "0" when no level is set, but toString
 * prints the raw fields.
 */
package com.ixvilia.bean.set;

import com.ixvilia.widget.CommonUtils;

/**
 *******************************************************************************
 * @Description: 设置信息
 *******************************************************************************
 */
public class SetUpInfo {

    /**
     * login_name : 用户账号
     */

    private String nick_name;
    private String face;
    private String login_name;
    private int gender;
    private String qq;
    private String wechat;
    private String coin;
    private String vip_level;
    private String login_phone;
    private boolean is_realname_auth;//用户是否实名验证
    private boolean is_set_password;//用户是否设置登录密码
    private boolean is_set_pay_password;//用户否设置支付密码
    /**
     * A whole int, unlike coin and vip_level, which are Strings.
     */
    private int total_pay_money;

    /**
     * Same lazy creation as in Tips: it checks null again inside the class lock. It never returns
     * null, but a newly created instance has a null login name, so isExitSetUp stays false until
     * one is set.
     */
    public static SetUpInfo getInstance() {
        if (setUpInfo == null) {
            synchronized (SetUpInfo.class) {
                if (setUpInfo == null)
                    setUpInfo = new SetUpInfo();

            }
        }
        return setUpInfo;
    }

    /**
     * Stores the given object as is; null is accepted, after which isExitSetUp is false and the
     * next getInstance builds an empty instance.
     */
    public static void setInstance(SetUpInfo info) {
        SetUpInfo.setUpInfo = info;
    }

    /**
     * Does not create an instance; it returns false when none is stored or when
     * CommonUtils.isEmpty accepts the login name. For example, right after getInstance() on an
     * empty state the login name is null and the result is false.
     */
    public static boolean isExitSetUp() {

        if (setUpInfo == null || CommonUtils.isEmpty(setUpInfo.getLogin_name())) {
            return false;
        }
        return true;
    }

    /**
     * Private, so outside code reaches the shared instance only through getInstance, setInstance
     * and isExitSetUp.
     */
    private static SetUpInfo setUpInfo;

    public String getCoin() {
        return coin;
    }

    public String getFace() {
        return face;
    }

    public int getGender() {
        return gender;
    }

    public String getLogin_name() {
        return login_name;
    }

    public String getLogin_phone() {
        return login_phone;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getQq() {
        return qq;
    }

    public int getTotal_pay_money() {
        return total_pay_money;
    }

    /**
     * Substitutes "0" when CommonUtils.isEmpty accepts the stored level, so a level never set
     * reads as "0", while a stored "3" is returned unchanged.
     */
    public String getVip_level() {
        return CommonUtils.isEmpty(vip_level) ? "0" : vip_level;
    }

    public String getWechat() {
        return wechat;
    }

    public boolean isIs_realname_auth() {
        return is_realname_auth;
    }

    public boolean isIs_set_password() {
        return is_set_password;
    }

    public boolean isIs_set_pay_password() {
        return is_set_pay_password;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setIs_realname_auth(boolean is_realname_auth) {
        this.is_realname_auth = is_realname_auth;
    }

    public void setIs_set_password(boolean is_set_password) {
        this.is_set_password = is_set_password;
    }

    public void setIs_set_pay_password(boolean is_set_pay_password) {
        this.is_set_pay_password = is_set_pay_password;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setLogin_phone(String login_phone) {
        this.login_phone = login_phone;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setTotal_pay_money(int total_pay_money) {
        this.total_pay_money = total_pay_money;
    }

    public void setVip_level(String vip_level) {
        this.vip_level = vip_level;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    /**
     * Prints the raw vip_level field, so it can show null where getVip_level would give "0".
     */
    @Override
    public String toString() {
        return "SetUpInfo{" +
                "nick_name='" + nick_name + '\'' +
                ", face='" + face + '\'' +
                ", login_name='" + login_name + '\'' +
                ", gender=" + gender +
                ", qq='" + qq + '\'' +
                ", wechat='" + wechat + '\'' +
                ", coin='" + coin + '\'' +
                ", vip_level='" + vip_level + '\'' +
                ", login_phone='" + login_phone + '\'' +
                ", is_realname_auth=" + is_realname_auth +
                ", is_set_password=" + is_set_password +
                ", is_set_pay_password=" + is_set_pay_password +
                ", total_pay_money=" + total_pay_money +
                '}';
    }
}
