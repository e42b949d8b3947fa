/*
 * Builds the entry list for a side dialog. setLeftInfos appends three fixed entries, with titles
 * and descriptions picked by ApiConfig.isLandscape, to the given or a new list and stores it as
 * the shared list. isUseLeft checks that the list's last entry matches the current orientation's
 * last title. Instances are plain holders with setters.
 */
package com.ixvilia.bean;

import com.ixvilia.widget.ApiConfig;

import java.util.ArrayList;
import java.util.List;

public class LeftDialogInfo {
    private String icon;//图标
    private String name;//名称
    private String desc;//描述
    private String url;//链接
    private String id;
    private boolean frist;//是否是第一条
    private boolean dot;//是否有消息提示
    /**
     * The shared list returned by getInstance and replaced by setLeftInfos.
     */
    private static List<LeftDialogInfo> leftInfos;
    private static String[] contents = new String[]{"找到与你一起玩的伙伴","7*24小时专属服务",""};
    private static String[] titles = new String[]{"社区","专属客服","更多游戏"};
    private static String[] titles_v = new String[]{"VIP专属","社区","专属客服"};
    private static String[] contents_v = new String[]{"","找到与你一起玩的伙伴","7*24小时专属服务"};
    /**
     * Creates an empty list on first use and returns the same shared list after that, so callers'
     * changes show up everywhere.
     */
    public static List<LeftDialogInfo> getInstance() {
        if(leftInfos==null){
            leftInfos = new ArrayList<>();
        }
        return leftInfos;

    }
    public static void setLeftInfos(List<LeftDialogInfo> infos) {
        // A non-null list is changed in place: the three generated entries go after whatever it
        // already holds.
        List<LeftDialogInfo> leftDialogInfos = (infos == null ? new ArrayList<LeftDialogInfo>() : infos);
        for (int i=0;i< contents.length;i++){
            LeftDialogInfo info = new LeftDialogInfo();
            // The title set follows isLandscape at the moment of the call, and the description
            // set follows the titles.
            info.setName(ApiConfig.isLandscape?titles[i]:titles_v[i]);
            info.setDesc(ApiConfig.isLandscape?contents[i]:contents_v[i]);
            // In portrait the community entry sits at index 1 of titles_v, yet its name still
            // equals titles[0], so it is matched in both orientations.
            if(titles[0].equals(info.getName())){
                // Only the community entry can show a message dot.
                info.setDot(Tips.getInstance().isCommunityTip());
            }else {
                info.setDot(false);
            }
            leftDialogInfos.add(info);
        }
        leftInfos = leftDialogInfos;
    }
    /**
     * Expects setLeftInfos to have filled the list; it returns false when the orientation changed
     * since then, because the last generated title differs between the two sets.
     */
    public static boolean isUseLeft(){
        String name = leftInfos.get(leftInfos.size()-1).getName();
        String name1 = ApiConfig.isLandscape?titles[titles.length-1]:titles_v[titles_v.length-1];
        return name.equals(name1);
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDot() {
        return dot;
    }

    public boolean isFrist() {
        return frist;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDot(boolean dot) {
        this.dot = dot;
    }

    public void setFrist(boolean frist) {
        this.frist = frist;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
