/*
 * Describes one payment order: server id, price, amount, goods id, order number, role id and name,
 * and two extra values. Five constructors each add one more trailing field to the one before, from
 * sid, price, amount, goodsId and orderNo up to var2. Only roleId and roleName have setters, so
 * all other fields are fixed once built; toString prints them all.
 */
package com.ixvilia.bean;

public class Order {
    //价格
    private int price;
    //数量
    private int amount;
    //自定义的订单号
    private String orderNo;
    // 商品id
    private int goodsId;
    //游戏的区服
    private String sid;
    //玩家角色Id
    private String roleId;
    //玩家角色名称
    private String roleName;
    //备注1
    private String var1;
    //备注2
    private String var2;
    /**
     * The base form; roleId, roleName, var1 and var2 stay null.
     */
    public Order(String sid, int price, int amount,int goodsId,String orderNo) {
        this.sid = sid;
        this.price = price;
        this.amount = amount;
        this.orderNo = orderNo;
        this.goodsId = goodsId;
    }
    /**
     * Note that goodsId comes before orderNo in every constructor, while the fields are declared
     * in the other order.
     */
    public Order(String sid, int price, int amount,int goodsId,String orderNo,String roleId) {
        this.sid = sid;
        this.price = price;
        this.amount = amount;
        this.orderNo = orderNo;
        this.goodsId = goodsId;
        this.roleId = roleId;
    }
    public Order(String sid, int price, int amount,int goodsId,String orderNo,String roleId,String roleName) {
        this.sid = sid;
        this.price = price;
        this.amount = amount;
        this.orderNo = orderNo;
        this.goodsId = goodsId;
        this.roleId = roleId;
        this.roleName = roleName;
    }
    public Order(String sid, int price, int amount,int goodsId,String orderNo,String roleId,String roleName,String var1) {
        this.sid = sid;
        this.price = price;
        this.amount = amount;
        this.orderNo = orderNo;
        this.goodsId = goodsId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.var1 = var1;
    }
    /**
     * Sets every field.
     */
    public Order(String sid, int price, int amount,int goodsId,String orderNo,String roleId,String roleName,String var1,String var2) {
        this.sid = sid;
        this.price = price;
        this.amount = amount;
        this.orderNo = orderNo;
        this.goodsId = goodsId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.var1 = var1;
        this.var2 = var2;
    }
    public int getAmount() {
        return amount;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getPrice() {
        return price;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getSid() {
        return sid;
    }

    public String getVar1() {
        return var1;
    }

    public String getVar2() {
        return var2;
    }

    /**
     * One of only two setters, so a role can be attached after the order is built.
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    @Override
    public String toString() {
        return "Order{" +
                "price=" + price +
                ", amount=" + amount +
                ", orderNo='" + orderNo + '\'' +
                ", goodsId=" + goodsId +
                ", sid='" + sid + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", var1='" + var1 + '\'' +
                ", var2='" + var2 + '\'' +
                '}';
    }
}
