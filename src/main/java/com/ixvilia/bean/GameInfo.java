/*
 * Holds one game's listing details: category, description, entry link, logo link, screen type with
 * its display text, name, package name and platform. All fields are strings with no constructor,
 * so each getter returns null until its setter has run.
 */
package com.ixvilia.bean;

public class GameInfo {
    private String  game_category_name;
    private String  game_description;
    private String  game_enter_game_url;
    private String  game_home_list_logo_url;
    private String  game_screen_type;
    private String  game_screen_type_display;
    private String  name;
    private String  package_name;
    private String  platform;

    public String getGame_category_name() {
        return game_category_name;
    }

    public String getGame_description() {
        return game_description;
    }

    public String getGame_enter_game_url() {
        return game_enter_game_url;
    }

    public String getGame_home_list_logo_url() {
        return game_home_list_logo_url;
    }

    public String getGame_screen_type() {
        return game_screen_type;
    }

    public String getGame_screen_type_display() {
        return game_screen_type_display;
    }

    public String getName() {
        return name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getPlatform() {
        return platform;
    }

    public void setGame_category_name(String game_category_name) {
        this.game_category_name = game_category_name;
    }

    public void setGame_description(String game_description) {
        this.game_description = game_description;
    }

    public void setGame_enter_game_url(String game_enter_game_url) {
        this.game_enter_game_url = game_enter_game_url;
    }

    public void setGame_home_list_logo_url(String game_home_list_logo_url) {
        this.game_home_list_logo_url = game_home_list_logo_url;
    }

    public void setGame_screen_type(String game_screen_type) {
        this.game_screen_type = game_screen_type;
    }

    public void setGame_screen_type_display(String game_screen_type_display) {
        this.game_screen_type_display = game_screen_type_display;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
