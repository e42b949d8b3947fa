/*
 * Holds one VIP level award entry: coin amount, id, status code and VIP level. VIPInfo keeps a
 * list of these in user_vip_award. The id is a String while the level and coin amount are ints.
 */
package com.ixvilia.bean.set;

public class MyVIPInfo {

    /**
     * id : vip等级id
     * status : vip晋级到账状态
     * vip_level : vip等级
     */

    private int coin_amount;
    private String id;
    private int status;
    private int vip_level;

    public int getCoin_amount() {
        return coin_amount;
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getVip_level() {
        return vip_level;
    }

    public void setCoin_amount(int coin_amount) {
        this.coin_amount = coin_amount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }
}
