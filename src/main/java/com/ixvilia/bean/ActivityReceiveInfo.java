/*
 * Holds the prize returned by a claim, filled field by field through setters; claimPrize treats a
 * null object or an empty prize_id as no prize.
 */
package com.ixvilia.bean;

public class ActivityReceiveInfo {
    //奖品种类
    private int prize_category;
    //奖品id
    private String prize_id;
    //奖品图片
    private String prize_image;
    //奖品名称
    private String prize_name;
    public int getPrize_category() {
        return prize_category;
    }

    public String getPrize_id() {
        return prize_id;
    }

    public String getPrize_image() {
        return prize_image;
    }

    public String getPrize_name() {
        return prize_name;
    }

    public void setPrize_category(int prize_category) {
        this.prize_category = prize_category;
    }

    public void setPrize_id(String prize_id) {
        this.prize_id = prize_id;
    }

    public void setPrize_image(String prize_image) {
        this.prize_image = prize_image;
    }

    public void setPrize_name(String prize_name) {
        this.prize_name = prize_name;
    }
}
