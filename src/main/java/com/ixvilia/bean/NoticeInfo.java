/*
 * Holds one notice: category, title, creation date, body and an entry link. The constructor takes
 * the first four, so the link stays null until setMobile_sdk_enter_url is called; toString prints
 * all five.
 */
package com.ixvilia.bean;

public class NoticeInfo {
    private String category_name;
    private String title;
    private String create_date;
    private String body;
    private String mobile_sdk_enter_url;


    @Override
    public String toString() {
        return "NoticeInfo{" +
                "category_name='" + category_name + '\'' +
                ", title='" + title + '\'' +
                ", create_date='" + create_date + '\'' +
                ", body='" + body + '\'' +
                ", mobile_sdk_enter_url='" + mobile_sdk_enter_url + '\'' +
                '}';
    }

    /**
     * Does not take the entry link; set it separately when needed.
     */
    public NoticeInfo(String category_name, String title, String create_date, String body  ) {
        this.category_name = category_name;
        this.title = title;
        this.create_date = create_date;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getMobile_sdk_enter_url() {
        return mobile_sdk_enter_url;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setMobile_sdk_enter_url(String mobile_sdk_enter_url) {
        this.mobile_sdk_enter_url = mobile_sdk_enter_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
