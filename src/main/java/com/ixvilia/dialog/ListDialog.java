/*
 * Builds a list-picker dialog at run time. configure turns each string in items into a tappable
 * TextView row inside itemsLayout, drawing a one-pixel divider before every row except the first
 * when the title is hidden. bindListeners then gives each stored row a listener that closes the
 * dialog and reports the item and its index. The constructor copies the item list, so later
 * changes to the caller's list alter neither the rows nor the reported items.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项列表弹窗（选择性别、选择图片来源、选择登录账号等）：标题为空时隐藏，每个选项一行，
 * 与当前值相同的选项以蓝色加粗标出；点击某一行回调 {@link ItemListener} 并关闭弹窗。
 */
public class ListDialog extends BaseDialog {

    private Activity activity;
    /** 标题文本视图 **/
    private TextView titleView;
    /** 选项行的容器 **/
    private LinearLayout itemsLayout;
    /** 选项行视图 **/
    private List<TextView> rows = new ArrayList<>();
    /** 选项文本 **/
    private List<String> items;
    /** 弹窗标题 **/
    private String title;
    /** 当前值，与之相同的选项被标出 **/
    private String current;
    /** 选项点击回调 **/
    private ItemListener listener;

    /**
     * 选项点击回调接口
     */
    public interface ItemListener {
        /**
         * @param item 被点击选项的文本
         * @param position 被点击选项的序号（从0开始）
         */
        void onItemSelected(String item, int position);
    }

    /**
     * @param activity Activity实例
     * @param items 选项文本列表
     * @param title 标题，为空时不显示
     * @param current 当前值，与之相同的选项被标出
     * @param listener 选项点击回调
     */
    public ListDialog(Activity activity, List<String> items, String title, String current, ItemListener listener) {
        super(activity);
        this.activity = activity;
        // A null list becomes an empty one, giving a dialog with no rows.
        this.items = items == null ? new ArrayList<String>() : new ArrayList<>(items);
        this.title = title;
        this.current = current;
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return AccountStore.getResourceId("zz_dialog_list", "layout", activity);
    }

    @Override
    public void findViews() {
        titleView = (TextView) findViewById(AccountStore.getResourceId("zz_tv_list_title", "id", activity));
        itemsLayout = (LinearLayout) findViewById(AccountStore.getResourceId("zz_ll_list_items", "id", activity));
    }

    /**
     * 设置尺寸与标题，并为每个选项生成一行
     */
    @Override
    public void configure() {
        applyDefaultSize(ApiConfig.isLandscape ? RATIO_33 : RATIO_67, 0);
        if (!CommonUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Row padding of 13dp is converted to pixels for this screen, and the three colours are
        // read once before the loop rather than for every row.
        int padding = CommonUtils.dpToPx(activity, 13);
        int dividerColor = activity.getResources().getColor(AccountStore.getResourceId("zz_dlg_divider", "color", activity));
        int normalColor = activity.getResources().getColor(AccountStore.getResourceId("zz_black", "color", activity));
        int currentColor = activity.getResources().getColor(AccountStore.getResourceId("zz_blue", "color", activity));
        for (int i = 0; i < items.size(); i++) {
            // Each row shows the text as returned by toSafeString, but the listener later gets the
            // item exactly as stored in items.
            String item = CommonUtils.toSafeString(items.get(i));
            // 标题或上一行与本行之间的分隔线
            if (i > 0 || titleView.getVisibility() == View.VISIBLE) {
                View divider = new View(activity);
                divider.setBackgroundColor(dividerColor);
                itemsLayout.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView row = new TextView(activity);
            row.setText(item);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setBackgroundResource(AccountStore.getResourceId("zz_dlg_row_bg", "drawable", activity));
            // 当前值所在行标蓝加粗
            boolean isCurrent = item.equals(current);
            row.setTextColor(isCurrent ? currentColor : normalColor);
            row.setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
            itemsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // rows keeps only the item rows, not the dividers, so its index equals the item index
            // used by bindListeners.
            rows.add(row);
        }
    }

    /**
     * 点击某一行：关闭弹窗并回调选项文本与序号
     */
    @Override
    public void bindListeners() {
        for (int i = 0; i < rows.size(); i++) {
            // The index is copied into a final local so each anonymous listener captures its own
            // position; for example, the third row reports position 2.
            final int position = i;
            rows.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onItemSelected(items.get(position), position);
                    }
                }
            });
        }
    }
}
