/*
 * Binds a list of GameInfo objects to inflated rows and opens a game when its row or enter button
 * is tapped. getView inflates a row once and caches its views in a GameViewHolder stored as the
 * view tag. On every bind it rewrites the name, the combined category and description text, the
 * logo and the click listener for the game at that position. The adapter keeps the list reference
 * it was given, so a caller that changes that list and calls notifyDataSetChanged sees the new
 * games. openGame and toast are static and work without an adapter instance.
 */
package com.ixvilia.game;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilia.SdkManager;
import com.ixvilia.bean.GameInfo;
import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.CommonUtils;
import com.ixvilia.widget.ImageUtils;

import java.util.List;

/**
 * Game rows (logo, name, category and description, an "enter" button). The adapter handles the
 * row tap itself, since the home tab sets no item listener on its list: see {@link #openGame}.
 */
public class GameAdapter extends BaseAdapter {
    private Activity activity;
    private List<GameInfo> games;

    public GameAdapter(Activity activity, List<GameInfo> games) {
        this.activity = activity;
        this.games = games;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return games == null ? 0 : games.size();
    }

    @Override
    public Object getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class GameViewHolder {
        ImageView logoImage;
        TextView nameText;
        TextView descText;
        TextView enterButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameViewHolder holder;
        // Only a new row is inflated and searched for views; a recycled row takes its holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    AccountStore.getResourceId("zz_game_item", "layout", activity), parent, false);
            holder = new GameViewHolder();
            holder.logoImage = (ImageView) convertView.findViewById(AccountStore.getResourceId("zz_img_game_logo", "id", activity));
            holder.nameText = (TextView) convertView.findViewById(AccountStore.getResourceId("zz_tv_game_name", "id", activity));
            holder.descText = (TextView) convertView.findViewById(AccountStore.getResourceId("zz_tv_game_desc", "id", activity));
            holder.enterButton = (TextView) convertView.findViewById(AccountStore.getResourceId("zz_tv_game_enter", "id", activity));
            convertView.setTag(holder);
        } else {
            holder = (GameViewHolder) convertView.getTag();
        }

        final GameInfo game = games.get(position);
        holder.nameText.setText(CommonUtils.toSafeString(game.getName()));
        holder.descText.setText(describe(game));
        if (!CommonUtils.isEmpty(game.getGame_home_list_logo_url())) {
            ImageUtils.bindRoundedImage(holder.logoImage, game.getGame_home_list_logo_url(),
                    CommonUtils.dpToPx(activity, 8));
        } else {
            // Clearing the logo keeps a recycled row from showing the previous game's image when
            // this game has no logo URL.
            holder.logoImage.setImageDrawable(null);
        }

        // A fresh listener is made on every bind so it captures this position's game. The row and
        // the enter button share it, so both open the same game.
        View.OnClickListener open = new SdkManager.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openGame(activity, game);
            }
        };
        convertView.setOnClickListener(open);
        holder.enterButton.setOnClickListener(open);
        return convertView;
    }

    /** "category · description", or whichever of the two is set. */
    private static String describe(GameInfo game) {
        String category = CommonUtils.toSafeString(game.getGame_category_name()).trim();
        String description = CommonUtils.toSafeString(game.getGame_description()).trim();
        // Example: category "RPG" with description "Epic" gives "RPG · Epic". "RPG" with a blank
        // description gives "RPG", and a blank category gives the description alone, which may be
        // empty.
        if (category.isEmpty()) {
            return description;
        }
        return description.isEmpty() ? category : category + " · " + description;
    }

    /**
     * Opens a listed game, as the web page does for game links: this app's own package toasts
     * "您已在游戏中"; an installed package is launched; otherwise the game's enter URL is opened in
     * the browser.
     */
    public static void openGame(Activity activity, GameInfo game) {
        if (activity == null || game == null) {
            return;
        }
        String packageName = CommonUtils.toSafeString(game.getPackage_name()).trim();
        if (!packageName.isEmpty()) {
            // A game whose package is this app itself is not relaunched; the player only gets a
            // toast.
            if (packageName.equals(activity.getPackageName())) {
                toast(activity, "您已在游戏中");
                return;
            }
            Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null) {
                // If starting the launch intent throws, the method goes on to the enter URL as if
                // the package were not installed.
                try {
                    activity.startActivity(launch);
                    return;
                } catch (Exception e) {
                    // fall through to the game's page
                }
            }
        }
        String url = game.getGame_enter_game_url();
        if (CommonUtils.isEmpty(url)) {
            toast(activity, CommonUtils.getStringByName(activity, "zz_game_no_url"));
            return;
        }
        CommonUtils.openUrl(activity, url);
    }

    private static void toast(Activity activity, String text) {
        // SdkManager.sendToast is used when its uiHandler is set; otherwise the toast is shown
        // directly on the activity.
        if (SdkManager.uiHandler != null) {
            SdkManager.sendToast(text);
        } else {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
