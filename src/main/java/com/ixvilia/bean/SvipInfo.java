/*
 * Holds one VIP gift: its category, name, id, the top-up and VIP thresholds and its list of items.
 * PacketItemInfo describes each item by picture link, name and count.
 */
package com.ixvilia.bean;

import java.util.ArrayList;
import java.util.List;

public class SvipInfo {
    private int gift_category;
    private String gift_name;
    private String id;
    private int reach_topup;
    private int reach_vip;
    /**
     * Starts as an empty list, so getProp_list never returns null unless setProp_list was given
     * null.
     */
    private List<PacketItemInfo> prop_list = new ArrayList<>();

    public int getGift_category() {
        return gift_category;
    }

    public String getGift_name() {
        return gift_name;
    }

    public String getId() {
        return id;
    }

    public List<PacketItemInfo> getProp_list() {
        return prop_list;
    }

    public int getReach_topup() {
        return reach_topup;
    }

    public int getReach_vip() {
        return reach_vip;
    }

    public void setGift_category(int gift_category) {
        this.gift_category = gift_category;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Stores the given list itself, so the caller's later changes to it show up here.
     */
    public void setProp_list(List<PacketItemInfo> prop_list) {
        this.prop_list = prop_list;
    }

    public void setReach_topup(int reach_topup) {
        this.reach_topup = reach_topup;
    }

    public void setReach_vip(int reach_vip) {
        this.reach_vip = reach_vip;
    }

    /**
     * A plain holder nested as a static class, so items can be built without a SvipInfo.
     */
    public static class PacketItemInfo {
        private String material_url;
        private String prop_name;
        private int prop_num;

        public String getMaterial_url() {
            return material_url;
        }

        public String getProp_name() {
            return prop_name;
        }

        public int getProp_num() {
            return prop_num;
        }

        public void setMaterial_url(String material_url) {
            this.material_url = material_url;
        }

        public void setProp_name(String prop_name) {
            this.prop_name = prop_name;
        }

        public void setProp_num(int prop_num) {
            this.prop_num = prop_num;
        }
    }
}
