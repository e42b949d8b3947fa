/*
 * Describes one gift pack: category, id, name, description, expiry flag and group details. It also
 * keeps one shared static list of packs. getInstance lazily supplies an empty list, and
 * setGiftInfos swaps the list and turns null into an empty list.
 */
package com.ixvilia.bean.gift;

import java.util.ArrayList;
import java.util.List;

public class GiftInfo {
    /**
     * 类型
     */
    private int category;
    /**
     * 描述
     */
    private String description;
    /**
     * 礼包id
     */
    private int id;
    /**
     * 是否过期
     */
    private boolean is_past;
    /**
     * 名称
     */
    private String name;
    /**
     * 礼包QQ群
     */
    private String qq_group;

    /**
     * Link string kept alongside qq_group; the two are set separately and not checked against each
     * other.
     */
    private String qq_group_url;

    public int getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getQq_group() {
        return qq_group;
    }

    public String getQq_group_url() {
        return qq_group_url;
    }

    public boolean isIs_past() {
        return is_past;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_past(boolean is_past) {
        this.is_past = is_past;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQq_group(String qq_group) {
        this.qq_group = qq_group;
    }

    public void setQq_group_url(String qq_group_url) {
        this.qq_group_url = qq_group_url;
    }

    /**
     * Never returns null: it creates an empty list when none is stored, and returns the same list
     * object until it is replaced, so additions by one caller are seen by all.
     */
    public static List<GiftInfo> getInstance() {
        if (giftInfos == null) {
            giftInfos = new ArrayList<>();
        }
        return giftInfos;
    }
    /**
     * Keeps the given list itself rather than a copy; a null argument is replaced by a new empty
     * list.
     */
    public static void setGiftInfos(List<GiftInfo> infos) {
        if (infos==null){
            infos = new ArrayList<>();
        }
        giftInfos = infos;
    }
    /**
     * Public, so code reading it directly can still see null before getInstance or after direct
     * assignment; getInstance handles that case.
     */
    public static List<GiftInfo> giftInfos;
}
