/*
 * Groups a total pay amount with two lists: award entries (MyVIPInfo) and per-level settings
 * (VIPListInfo). Both list fields are package-private and null until set. The getters return the
 * stored lists rather than copies.
 */
package com.ixvilia.bean.set;

import java.util.List;

public class VIPInfo {

    private int total_pay_money;
    List<MyVIPInfo> user_vip_award;
    List<VIPListInfo> user_vip_config;

    public int getTotal_pay_money() {
        return total_pay_money;
    }

    public List<MyVIPInfo> getUser_vip_award() {
        return user_vip_award;
    }

    public List<VIPListInfo> getUser_vip_config() {
        return user_vip_config;
    }

    public void setTotal_pay_money(int total_pay_money) {
        this.total_pay_money = total_pay_money;
    }

    public void setUser_vip_award(List<MyVIPInfo> user_vip_award) {
        this.user_vip_award = user_vip_award;
    }

    public void setUser_vip_config(List<VIPListInfo> user_vip_config) {
        this.user_vip_config = user_vip_config;
    }
}
