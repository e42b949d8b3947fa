/*
 * Stand-in for the JiGuang JVerification SDK's JVerifyUIConfig (carrier one-key login, not served
 * by any registry): the look of the authorisation page. There is no page here, so the config only
 * keeps what the Builder was told, as settings keyed by setter name (without "set"), e.g.
 * "logBtnText" -> "一键登录"; addCustomView appends {view, finishOnClick, callback} to the list under
 * "customViews".
 */
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {
    public final Map<String, Object> settings;

    private JVerifyUIConfig(Map<String, Object> settings) {
        this.settings = Collections.unmodifiableMap(settings);
    }

    public static class Builder {
        private final Map<String, Object> settings = new LinkedHashMap<>();
        private final List<List<Object>> customViews = new ArrayList<>();

        private Builder put(String key, Object value) {
            settings.put(key, value);
            return this;
        }

        public Builder setAuthBGImgPath(String path) {
            return put("authBGImgPath", path);
        }

        public Builder setNavHidden(boolean hidden) {
            return put("navHidden", hidden);
        }

        public Builder setLogoHidden(boolean hidden) {
            return put("logoHidden", hidden);
        }

        public Builder setNumberColor(int color) {
            return put("numberColor", color);
        }

        public Builder setLogBtnText(String text) {
            return put("logBtnText", text);
        }

        public Builder setLogBtnTextColor(int color) {
            return put("logBtnTextColor", color);
        }

        public Builder setLogBtnImgPath(String path) {
            return put("logBtnImgPath", path);
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return put("appPrivacyColor", new int[] {baseColor, linkColor});
        }

        public Builder setUncheckedImgPath(String path) {
            return put("uncheckedImgPath", path);
        }

        public Builder setCheckedImgPath(String path) {
            return put("checkedImgPath", path);
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return put("appPrivacyOne", new String[] {name, url});
        }

        public Builder setSloganTextColor(int color) {
            return put("sloganTextColor", color);
        }

        /**
         * Offset, width, nav and logo settings are only stored: the stub's page stacks its views
         * in a vertical LinearLayout and reads none of these keys, unlike the SDK, which lays out
         * its page by them.
         */
        public Builder setNumFieldOffsetY(int offsetY) {
            return put("numFieldOffsetY", offsetY);
        }

        public Builder setSloganOffsetY(int offsetY) {
            return put("sloganOffsetY", offsetY);
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            return put("logBtnOffsetY", offsetY);
        }

        public Builder setLogBtnWidth(int width) {
            return put("logBtnWidth", width);
        }

        public Builder setPrivacyOffsetY(int offsetY) {
            return put("privacyOffsetY", offsetY);
        }

        public Builder setPrivacyOffsetX(int offsetX) {
            return put("privacyOffsetX", offsetX);
        }

        public Builder setPrivacyState(boolean checked) {
            return put("privacyState", checked);
        }

        /**
         * Only stored: the stub's page is a plain Dialog whatever this holds, whereas the SDK
         * shows the page as a window of this size and offset.
         */
        public Builder setDialogTheme(int width, int height, int offsetX, int offsetY, boolean isBottom) {
            return put("dialogTheme", new Object[] {width, height, offsetX, offsetY, isBottom});
        }

        public Builder enableHintToast(boolean enable, Toast toast) {
            return put("hintToast", new Object[] {enable, toast});
        }

        public Builder addCustomView(View view, boolean finishOnClick, JVerifyUIClickCallback callback) {
            customViews.add(Arrays.<Object>asList(view, finishOnClick, callback));
            return put("customViews", Collections.unmodifiableList(new ArrayList<>(customViews)));
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(new LinkedHashMap<>(settings));
        }
    }
}
