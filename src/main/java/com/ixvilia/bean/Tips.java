/*
 * Holds four on/off flags for red-dot hints (community, gift code, VIP, red packet) in one shared
 * instance. Callers normally reach it through getInstance, which creates it lazily. setTips can
 * swap in another object or clear it. Every flag starts false on a new instance.
 */
package com.ixvilia.bean;

/**
 *******************************************************************************
 * @Description: 红点提示信息
 *******************************************************************************
 */
public class Tips {
    /**
     * Public, so code that reads this field directly instead of calling getInstance can get null
     * before the first getInstance or after setTips(null).
     */
    public static Tips tips;
    /**
     * 社区动态 是否显示Tip
     */
    private boolean communityTip;
    /**
     * 礼包兑换码 是否显示Tip
     */
    private boolean giftTip;
    /**
     * vip 是否显示Tip
     */
    private boolean vipTip;
    /**
     * 红包 是否显示Tip
     */
    private boolean redbagTip;


    /**
     * Checks for null once without the lock and again while holding the Tips class lock, then
     * creates the instance, so later calls skip locking.
     */
    public static Tips getInstance() {
        if (tips == null) {
            synchronized (Tips.class) {
                if (tips == null)
                    tips = new Tips();
            }
        }
        return tips;
    }

    /**
     * Replaces the shared instance with the given object as is; after setTips(null) the next
     * getInstance builds a new one with all flags false.
     */
    public static void setTips(Tips tips) {
        Tips.tips = tips;
    }

    public boolean isCommunityTip() {
        return communityTip;
    }

    public boolean isGiftTip() {
        return giftTip;
    }

    public boolean isRedbagTip() {
        return redbagTip;
    }

    public boolean isVipTip() {
        return vipTip;
    }

    public void setCommunityTip(boolean communityTip) {
        this.communityTip = communityTip;
    }

    public void setGiftTip(boolean giftTip) {
        this.giftTip = giftTip;
    }

    public void setRedbagTip(boolean redbagTip) {
        this.redbagTip = redbagTip;
    }

    public void setVipTip(boolean vipTip) {
        this.vipTip = vipTip;
    }
}
