/*
 * Holds one rebate record: id, rebate amount, status code, top-up date, top-up amount and an
 * is_top flag. Amounts and dates are stored as Strings with no arithmetic or parsing here.
 */
package com.ixvilia.bean.set;

public class FanLiVIP {
    /**
     * rebate_amount : 返利金额
     * status : 返利到账状态
     * topup_date : 充值日期
     * topup_money : 充值流水
     */

    private String id;
    private String rebate_amount;
    private int status;
    private String topup_date;
    private String topup_money;
    private boolean is_top;

    /**
     * Leaves the strings null, status 0 and is_top false, for filling through setters.
     */
    public FanLiVIP() {
    }

    /**
     * The parameter order (id, status, rebate_amount, topup_date, topup_money, is_top) differs
     * from the field order, with status before rebate_amount; callers must follow this order.
     */
    public FanLiVIP(String id, int status, String rebate_amount, String topup_date, String topup_money, boolean is_top) {
        this.id = id;
        this.status = status;
        this.rebate_amount = rebate_amount;
        this.topup_date = topup_date;
        this.topup_money = topup_money;
        this.is_top = is_top;
    }

    public String getId() {
        return id;
    }

    public String getRebate_amount() {
        return rebate_amount;
    }

    public int getStatus() {
        return status;
    }

    public String getTopup_date() {
        return topup_date;
    }

    public String getTopup_money() {
        return topup_money;
    }

    public boolean isIs_top() {
        return is_top;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_top(boolean is_top) {
        this.is_top = is_top;
    }

    public void setRebate_amount(String rebate_amount) {
        this.rebate_amount = rebate_amount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTopup_date(String topup_date) {
        this.topup_date = topup_date;
    }

    public void setTopup_money(String topup_money) {
        this.topup_money = topup_money;
    }
}
