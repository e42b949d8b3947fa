/*
 * Holds the timed welfare campaign's settings: id, banner text, daily start and end times and
 * countdown length. One shared instance is created empty on demand or replaced through
 * setInstance. TimedWelfareManager reads it through getInstance only when a manager is built, so a
 * later replacement reaches only managers built after it.
 */
package com.ixvilia.bean;

public class ActivityWelfareInfo {
    /**
     * Public and static, so it can also be read or set directly, bypassing getInstance.
     */
    public static ActivityWelfareInfo activityWelfareInfo = null;
    private String id;
    //游戏id
    private String game_id;
    //活动类别
    private String category;
    //活动名称
    private String name;
    //用户限制
    private String user_limit;
    //是否显示首页福利入口
    private String banner_switch;
    //首页入口文字
    private String banner_text;
    //活动开始和结束时间（HH:mm:ss）
    private String start_time;
    private String end_time;
    //限时时间（秒）
    private int timer_seconds;
    //活动描述
    private String description;

    /**
     * Returns the current shared instance, creating an empty one with all fields null or 0 the
     * first time.
     */
    public static ActivityWelfareInfo getInstance(){
        if (activityWelfareInfo == null) {
            synchronized (ActivityWelfareInfo.class){
                if(activityWelfareInfo==null){
                    activityWelfareInfo = new ActivityWelfareInfo();
                }
            }
        }
        return activityWelfareInfo;
    }
    /**
     * Passing null clears the instance, and the next getInstance call then creates an empty one.
     */
    public static void setInstance(ActivityWelfareInfo activityWelfareInfo) {
        ActivityWelfareInfo.activityWelfareInfo = activityWelfareInfo;
    }

    public String getBanner_switch() {
        return banner_switch;
    }

    public String getBanner_text() {
        return banner_text;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStart_time() {
        return start_time;
    }
    /**
     * Zero or negative values fall back to 6 seconds: 0 or -3 give 6, and 30 gives 30; toString
     * still shows the stored raw value.
     */
    public int getTimer_seconds() {
        return timer_seconds<=0?6:timer_seconds;
    }

    public String getUser_limit() {
        return user_limit;
    }

    public void setBanner_switch(String banner_switch) {
        this.banner_switch = banner_switch;
    }

    public void setBanner_text(String banner_text) {
        this.banner_text = banner_text;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setTimer_seconds(int timer_seconds) {
        this.timer_seconds = timer_seconds;
    }

    public void setUser_limit(String user_limit) {
        this.user_limit = user_limit;
    }

    /**
     * Lists every field, with timer_seconds as stored rather than as getTimer_seconds returns it.
     */
    @Override
    public String toString() {
        return "ActivityWelfareInfo{" +
                "id='" + id + '\'' +
                ", game_id='" + game_id + '\'' +
                ", category='" + category + '\'' +
                ", name='" + name + '\'' +
                ", user_limit='" + user_limit + '\'' +
                ", banner_switch='" + banner_switch + '\'' +
                ", banner_text='" + banner_text + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", description='" + description + '\'' +
                ", timer_seconds=" + timer_seconds +
                '}';
    }
}
