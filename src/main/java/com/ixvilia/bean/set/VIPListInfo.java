/*
 * Describes one VIP level setting: level-up award text, amount to reach, rebate rate, grade id and
 * level number.
 */
package com.ixvilia.bean.set;

public class VIPListInfo {

    /**
     * levelup_award : 晋级奖励
     * reach_money : 达成金额
     * rebate_rate : 返利比例
     * vipGradeId : vip 等级id
     * vip_level : vip 等级
     */

    private String levelup_award;
    /**
     * Both values are stored with no calculation here, so their units depend on whatever fills
     * them.
     */
    private int reach_money;
    private double rebate_rate;
    private String vipGradeId;
    /**
     * An int here, while SetUpInfo keeps vip_level as a String, so comparing the two needs a
     * conversion.
     */
    private int vip_level;

    public String getLevelup_award() {
        return levelup_award;
    }

    public int getReach_money() {
        return reach_money;
    }

    public double getRebate_rate() {
        return rebate_rate;
    }

    public String getVipGradeId() {
        return vipGradeId;
    }

    public int getVip_level() {
        return vip_level;
    }

    public void setLevelup_award(String levelup_award) {
        this.levelup_award = levelup_award;
    }

    public void setReach_money(int reach_money) {
        this.reach_money = reach_money;
    }

    public void setRebate_rate(double rebate_rate) {
        this.rebate_rate = rebate_rate;
    }

    public void setVipGradeId(String vipGradeId) {
        this.vipGradeId = vipGradeId;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }
}
