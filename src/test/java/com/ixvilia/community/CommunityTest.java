/*
 * Robolectric tests that walk a logged-in player through the community pages that open from the
 * float ball's user centre. openCommunity launches the game, logs in, opens the user centre and
 * the community pager, and sets game; every view and resource helper relies on that. The helpers
 * find views by resource name and send raw touch events for taps, long presses and pulls. The
 * tests then check the views against the shared test server's posts, replies, praises and recorded
 * requests. Several tests make the server fail or slow one path so that refreshes and answers
 * arrive out of order.
 */
package com.ixvilia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.ZzManager;
import com.ixvilia.floatmenu.NameDialogLauncher;
import com.ixvilia.widget.RefreshListView;

import org.cocos2dx.javascript.Device;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The community jobs, from the user centre's community row, as a player goes through them. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own Device.
     */
    private final Device device = new Device();
    /**
     * Null until openCommunity sets it; resource() and the helpers built on it need it set.
     */
    private Activity game;

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @After
    public void forget() {
        Device.forget();
    }

    /** The player logs in, taps the float ball the game shows and the user centre's community row. */
    private void openCommunity() throws Exception {
        game = device.launch();
        device.logIn(StandInServer.PLAYER, StandInServer.PLAYER_PASSWORD);
        ZzManager.showFloat();
        // The float ball appears only after showFloat and the login, so the test waits for it to
        // be shown before clicking it.
        device.waitUntil("the float ball", 5000, () -> ball() != null && ball().isShown());
        ball().performClick();
        // The user centre opens as a dialog fragment; its menu rows fill in later, so the wait
        // also needs the community row.
        device.waitUntil("the user centre's menu", 10000, () -> NameDialogLauncher.fragment != null
                && NameDialogLauncher.fragment.getDialog() != null && menuRow("社区") != null);
        find(menuRow("社区"), "zz_rl_menu_item").performClick();
        // The community is ready once its pager exists and the first tab has at least one post.
        device.waitUntil("the first posts", 10000, () -> screen().findViewById(resource("zz_vp_community", "id")) != null
                && posts(list(0)) > 0);
    }

    /** The float ball over the game: the view of the game's content that shows the ball's icon. */
    private View ball() {
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            // The ball is recognised by the resource its drawable was created from, which
            // Robolectric's shadow records; the first match is returned.
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId() == resource("zz_piao", "mipmap")) {
                return child;
            }
        }
        return null;
    }

    /** The row of the user centre's menu that shows that title. */
    private View menuRow(String title) {
        View menu = screen().findViewById(resource("zz_lv_item1", "id"));
        // The menu can be absent while the dialog lays out. The null guard then returns null, and
        // the wait in openCommunity keeps polling.
        for (int i = 0; menu != null && i < ((ViewGroup) menu).getChildCount(); i++) {
            if (Device.texts(((ViewGroup) menu).getChildAt(i)).contains(title)) {
                return ((ViewGroup) menu).getChildAt(i);
            }
        }
        return null;
    }

    /** What the player sees of the user centre. */
    private View screen() {
        // Assumes the user-centre fragment and its dialog exist, as they do once openCommunity has
        // returned.
        return NameDialogLauncher.fragment.getDialog().getWindow().getDecorView();
    }

    private View view(String idName) {
        return find(screen(), idName);
    }

    private View find(View in, String idName) {
        View view = in.findViewById(resource(idName, "id"));
        // Fails with the view's name instead of a later NullPointerException.
        assertNotNull("no " + idName, view);
        return view;
    }

    /** The posts of a tab (0 this game, 1 all, 2 essence): the pager's pages lie side by side. */
    private RefreshListView list(int tab) {
        // The pager's child order need not match tab order, so the pages are sorted by left edge.
        // The leftmost page is tab 0, the next one tab 1, and so on.
        ViewPager pager = (ViewPager) view("zz_vp_community");
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        pages.sort((a, b) -> a.getLeft() - b.getLeft());
        return (RefreshListView) pages.get(tab);
    }

    /** The row of the tab's post at index, scrolled into view. */
    private View row(RefreshListView list, int index) throws Exception {
        // Adapter position 0 comes before the first post; posts() also takes two non-post rows off
        // the count. So post index maps to position index + 1.
        list.setSelection(index + 1);
        device.run(200);
        // getChildAt counts from the first visible row. For example, with post 5 at position 6 and
        // position 3 first visible, the row is child 3.
        return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
    }

    private int posts(RefreshListView list) {
        // For an adapter count of 12, this gives 10 posts.
        return list.getAdapter().getCount() - 2;
    }

    private String text(View in, String idName) {
        return ((TextView) find(in, idName)).getText().toString();
    }

    /** The player touches the list at the middle of its child at position: a tap, or held for a long press. */
    private void touch(AbsListView list, int position, boolean hold) throws Exception {
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        // Touches at the child's centre, in list coordinates, since getLeft and getTop are
        // relative to the list.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // 60 ms stays under the platform's long-press timeout, so it counts as a tap; 800 ms goes
        // past it, so it counts as a long press.
        device.run(hold ? 800 : 60);
        // The up event keeps the down event's time t, so together they form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        device.run(100);
    }

    /** The player pulls the list down from its top and lets go. */
    private void pull(ListView list) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Starts 10 px below the top of the list and moves to y = 60, 110 … 410, eight moves in
        // all, so the list is pulled 400 px before release.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 410; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // No time is run after the release, so callers can still see the refreshing text at once.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
    }

    /** The player writes in the input dialog and confirms. */
    private void write(String text) throws Exception {
        // Waits for the dialog that holds the input field before typing into it.
        Dialog dialog = input();
        Device.type(dialog, "zz_et_input", text);
        Device.tap(dialog, "zz_btn_input_confirm");
    }

    @Test
    public void listTabsRefreshAndMore() throws Exception {
        openCommunity();
        RefreshListView games = list(0);
        // The first page holds 10 posts, and the first one ends in #15.
        assertEquals(10, posts(games));
        assertEquals("新区开了，一起来玩！ #15", text(row(games, 0), "zz_tv_community_content"));
        // The game tab's requests carry the game id 1001.
        assertTrue("the game tab asks for its game's posts",
                device.server.requests("/moments").stream().anyMatch(r -> "1001".equals(r.query("game_id"))));

        int before = device.server.requests("/moments").size();
        pull(games);
        assertTrue(Device.texts(games).contains("正在刷新..."));
        // A pull shows the refreshing text at once; the refresh is done once that text is gone.
        device.waitUntil("the refresh", 10000, () -> !Device.texts(games).contains("正在刷新..."));
        // A refresh sends exactly one more /moments request, for page 1.
        assertEquals(before + 1, device.server.requests("/moments").size());
        assertEquals("1", device.server.last("/moments").query("page"));

        // Scrolling to the last post loads page 2, which brings the count from 10 to 12.
        row(games, posts(games) - 1);
        device.waitUntil("the next page", 10000, () -> posts(games) == 12);
        assertEquals("2", device.server.last("/moments").query("page"));
        // The greedy pattern drops everything up to the last space. For example, 新区开了，一起来玩！ #4
        // becomes #4.
        assertEquals("#4", text(row(games, 11), "zz_tv_community_content").replaceAll(".* ", ""));

        view("zz_tv_community_all").performClick();
        idle();
        // The chosen tab's label turns the zz_black colour.
        assertEquals(game.getResources().getColor(resource("zz_black", "color")), ((TextView) view("zz_tv_community_all")).getCurrentTextColor());
        assertEquals(10, posts(list(1)));
        view("zz_tv_community_essence").performClick();
        idle();
        RefreshListView essence = list(2);
        int sent = device.server.requests("/moments").size();
        pull(essence);
        device.waitUntil("the essence refresh", 10000, () -> !Device.texts(essence).contains("正在刷新..."));
        assertEquals(sent + 1, device.server.requests("/moments").size());
        // The essence tab asks for type=good and shows posts #15, #10 and #5, in that order.
        assertEquals("good", device.server.last("/moments").query("type"));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < posts(essence); i++) {
            shown.add(text(row(essence, i), "zz_tv_community_content").replaceAll(".* ", ""));
        }
        assertEquals("[#15, #10, #5]", shown.toString());
    }

    private int resource(String name, String type) {
        // getIdentifier returns 0 when the name has no resource of that type.
        return game.getResources().getIdentifier(name, type, game.getPackageName());
    }

    private Dialog confirmDialog() throws Exception {
        // A confirm dialog is recognised by its right-hand button.
        return dialogWith("zz_btn_right");
    }

    private Dialog input() throws Exception {
        return dialogWith("zz_et_input");
    }

    /** The dialog shown now, once it is one with that view. */
    private Dialog dialogWith(String idName) throws Exception {
        // Polls for up to 5 s until the shown dialog holds that view, then returns that dialog.
        device.waitUntil("a dialog with " + idName, 5000, () -> Device.shownDialog() != null && Device.shownDialog().findViewById(resource(idName, "id")) != null);
        return Device.shownDialog();
    }

    @Test
    public void postDetail() throws Exception {
        openCommunity();
        // Tapping a post's avatar opens its detail page.
        find(row(list(0), 0), "zz_img_head").performClick();
        device.waitUntil("the post's page", 5000, () -> Device.texts(screen()).contains("动态详情"));
        List<String> texts = Device.texts(screen());
        assertTrue(texts.contains("新区开了，一起来玩！ #15"));
        // The detail page lists all 12 replies, 第1楼 to 第12楼.
        for (int i = 1; i <= 12; i++) {
            assertTrue("reply " + i, texts.contains("第" + i + "楼"));
        }
        // The player did not write this post, so no delete label shows, and no link to all
        // comments appears either.
        assertFalse("not the player's post", texts.contains("删除"));
        assertFalse(texts.contains("查看全部评论"));
    }

    @Test
    public void likeAndUnlike() throws Exception {
        // The first post on the server is the one shown in row 0; the test keeps it to check its
        // praise list.
        StandInServer.Post thread = device.server.posts.get(0);
        String me = device.server.accounts.get(StandInServer.PLAYER).userId;
        openCommunity();
        RefreshListView games = list(0);
        find(row(games, 0), "zz_img_dianzan").performClick();
        // The like count goes from 2 to 3; the player's id is the first praise, and the icon
        // switches to its selected image.
        device.waitUntil("the like", 10000, () -> "3".equals(text(row(games, 0), "zz_tv_dianzan_num")));
        assertEquals(me, thread.praises.get(0));
        ImageView like = (ImageView) find(row(games, 0), "zz_img_dianzan");
        assertEquals(resource("zz_dianzan_select", "mipmap"), shadowOf(like.getDrawable()).getCreatedFromResId());

        like.performClick();
        // A second tap takes the like back: the count returns to 2 and the unselected image is
        // shown.
        device.waitUntil("the like taken back", 10000, () -> "2".equals(text(row(games, 0), "zz_tv_dianzan_num")));
        assertFalse(thread.praises.contains(me));
        like = (ImageView) find(row(games, 0), "zz_img_dianzan");
        assertEquals(resource("zz_dianzan_unselect", "mipmap"), shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void replyAnswerAndDelete() throws Exception {
        StandInServer.Account me = device.server.accounts.get(StandInServer.PLAYER);
        // The player's own post with a single reply from user 20001 becomes the newest post, so it
        // is shown in row 0.
        StandInServer.Post mine = device.server.addPost(me.userId, "1001", "我的第一条动态", new ArrayList<String>());
        device.server.addReply(mine, "20001", "0", "欢迎新人");
        openCommunity();
        RefreshListView games = list(0);
        assertEquals("我的第一条动态", text(row(games, 0), "zz_tv_community_content"));

        find(row(games, 0), "zz_img_pinglun").performClick();
        // The comment icon opens the input dialog; the reply appears in the row's reply list,
        // followed by the 评论成功 toast.
        write("谢谢支持");
        device.waitUntil("the reply", 10000, () -> Device.texts(row(games, 0)).contains("谢谢支持"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // A tap on reply position 0 opens the input dialog pre-filled with that reply's author
        // name, so the new reply answers user 20001.
        touch((ListView) find(row(games, 0), "zz_lv_pinglun"), 0, false);
        assertEquals("风之子", ((TextView) Device.view(input(), "zz_et_input")).getText().toString());
        write("一起玩");
        device.waitUntil("the answer", 10000, () -> Device.texts(row(games, 0)).contains("一起玩"));
        assertTrue(Device.texts(row(games, 0)).contains("回复风之子："));
        // Replies 0 and 1 are the first reply and the player's reply, so the answer is index 2 and
        // must be addressed to 20001.
        assertEquals("20001", mine.replies.get(2).toUserId);

        // A long press on reply position 1, the player's own reply, asks for confirmation and
        // deletes it, which leaves two replies.
        touch((ListView) find(row(games, 0), "zz_lv_pinglun"), 1, true);
        Device.tap(confirmDialog(), "zz_btn_right");
        device.waitUntil("the reply deleted", 10000, () -> !Device.texts(row(games, 0)).contains("谢谢支持"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, mine.replies.size());

        // A long press on the player's own avatar offers to delete the whole post; afterwards the
        // server no longer has it.
        assertTrue(find(row(games, 0), "zz_img_head").performLongClick());
        Device.tap(confirmDialog(), "zz_btn_right");
        device.waitUntil("the post deleted", 10000, () -> !"我的第一条动态".equals(text(row(games, 0), "zz_tv_community_content")));
        assertTrue(device.server.postById(mine.id) == null);
    }

    /** A reply tap on a post with more than 10 replies acts on the tapped reply (the row shows the last 10). */
    @Test
    public void longThreadRepliesActOnTheTappedReply() throws Exception {
        StandInServer.Post thread = device.server.posts.get(0);
        openCommunity();
        RefreshListView games = list(0);
        // The post has 12 replies and the row shows the last 10, indices 2 to 11. Position 0 is
        // therefore reply 2, whose author name fills the input.
        touch((ListView) find(row(games, 0), "zz_lv_pinglun"), 0, false);
        assertEquals("战神归来", ((TextView) Device.view(input(), "zz_et_input")).getText().toString());
        write("说得好");
        device.waitUntil("the answer", 10000, () -> thread.replies.size() == 13);
        // The answer becomes reply 12, addressed to reply 2's author.
        assertEquals(thread.replies.get(2).userId, thread.replies.get(12).toUserId);

        device.waitUntil("the answer shown", 10000, () -> Device.texts(row(games, 0)).contains("说得好"));
        // With 13 replies the row shows indices 3 to 12, so position 9 is index 12, the answer.
        // Deleting it leaves 12 replies, with 第12楼 last.
        touch((ListView) find(row(games, 0), "zz_lv_pinglun"), 9, true);
        Device.tap(confirmDialog(), "zz_btn_right");
        device.waitUntil("the answer deleted", 10000, () -> thread.replies.size() == 12);
        assertEquals("第12楼", thread.replies.get(11).content);
    }

    @Test
    public void bigImages() throws Exception {
        openCommunity();
        AbsListView grid = (AbsListView) find(row(list(0), 0), "zz_gv_community_img");
        // Tapping the second image opens the viewer at 2/3; moving the pager to item 2 shows 3/3.
        touch(grid, 1, false);
        device.waitUntil("the big images", 5000, () -> Device.shownDialog() != null && Device.texts(Device.shownDialog().getWindow().getDecorView()).contains("2/3"));
        Dialog big = Device.shownDialog();
        ViewPager pager = Device.view(big, "zz_vp_img");
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) Device.view(big, "zz_tv_num")).getText().toString());
        idle();
        View image = pager.getChildAt(0);
        // After idling, the rightmost child is the last page, the one now shown; clicking it
        // closes the viewer.
        for (int i = 1; i < pager.getChildCount(); i++) {
            image = pager.getChildAt(i).getLeft() > image.getLeft() ? pager.getChildAt(i) : image;
        }
        image.performClick();
        assertFalse(big.isShowing());
    }

    /** The player taps the add tile of the publish page and takes a photo, or picks one from the gallery. */
    private void addPhoto(boolean camera) throws Exception {
        AbsListView grid = (AbsListView) view("zz_gv_community_img");
        // The grid's last tile is the add tile, so the count before adding is the number of photos
        // plus one.
        int tiles = grid.getCount();
        touch(grid, tiles - 1, false);
        Device.tapText(dialogWith("zz_ll_list_items"), camera ? "拍照" : "相册");
        // Robolectric records the activity the app started for a result; its intent tells camera
        // and gallery apart.
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        Intent result = null;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            // the camera writes the photo to the file the app's FileProvider URI names (its cache folder)
            Uri photo = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera intent's output URI must use the app's FileProvider authority.
            assertEquals("com.zz2217.ttfjdz.fileProvider", photo.getAuthority());
            // The PNG is written to the external cache file the URI names, and the result intent
            // stays null.
            try (OutputStream out = new FileOutputStream(new File(game.getExternalCacheDir(), photo.getLastPathSegment()))) {
                out.write(StandInServer.PNG);
            }
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
            // The file name carries the tile count. The first gallery pick on an empty grid is
            // picked1.png and the second is picked2.png.
            File picked = new File(game.getFilesDir(), "picked" + tiles + ".png");
            try (OutputStream out = new FileOutputStream(picked)) {
                out.write(StandInServer.PNG);
            }
            result = new Intent().setData(Uri.fromFile(picked));
        }
        // Delivers the result to the activity, as the camera or gallery would, then gives the page
        // time to add the tile.
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void publishWithPhotos() throws Exception {
        StandInServer.Account me = device.server.accounts.get(StandInServer.PLAYER);
        // An empty nickname makes the publish page show its set-nickname row first.
        me.nickname = "";
        openCommunity();
        view("zz_img_community_publish").performClick();
        device.waitUntil("the publish page", 5000, () -> Device.texts(screen()).contains("发布动态"));
        assertTrue("no nickname yet", view("zz_ll_set_nick").isShown());
        view("zz_tv_set_nick").performClick();
        write("小白");
        // The nickname is saved on the server, and the row is hidden once the 修改成功 toast shows.
        device.waitUntil("the nickname", 10000, () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小白", me.nickname);
        assertFalse(view("zz_ll_set_nick").isShown());

        addPhoto(true);
        addPhoto(false);
        // Two photos plus the add tile make three tiles.
        assertEquals(3, ((AbsListView) view("zz_gv_community_img")).getCount());
        ((TextView) view("zz_et_community_content")).setText("我的新阵容");
        view("zz_btn_publish").performClick();
        device.waitUntil("the post", 10000, () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        StandInServer.Post post = device.server.posts.get(0);
        assertEquals(me.userId, post.userId);
        assertEquals("我的新阵容", post.content);
        // Only the two photos are uploaded, and each becomes an image URL under the server's
        // upload path.
        assertEquals(2, post.imgs.size());
        assertTrue(post.imgs.get(0).startsWith("https://files.sdkhost.example/files/upload/"));
        device.waitUntil("the community again", 5000, () -> Device.texts(screen()).contains("我的新阵容"));
        // After publishing, the page returns to the community, where the new post shows the new
        // nickname.
        assertEquals("小白", text(row(list(0), 0), "zz_tv_nick"));
    }

    /** PublishFragment posts exactly 8 images (the add tile is no image to upload). */
    @Test
    public void publishEightPhotos() throws Exception {
        openCommunity();
        view("zz_img_community_publish").performClick();
        device.waitUntil("the publish page", 5000, () -> Device.texts(screen()).contains("发布动态"));
        for (int i = 0; i < 8; i++) {
            addPhoto(false);
        }
        view("zz_btn_publish").performClick();
        device.waitUntil("the post", 10000, () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // Eight picks lead to exactly eight uploads and eight images in the post.
        assertEquals(8, device.server.requests("/upload").size());
        assertEquals(8, device.server.posts.get(0).imgs.size());
    }

    private void idle() throws Exception {
        device.run(300);
    }

    /** A refresh that fails ends its indicator and keeps the posts shown, and says so. */
    @Test
    public void failedRefreshKeepsThePosts() throws Exception {
        openCommunity();
        RefreshListView games = list(0);
        // Every /moments request now fails, so the pull's refresh fails.
        device.server.fail = "/moments";
        pull(games);
        device.waitUntil("the refresh to end", 10000, () -> !Device.texts(games).contains("正在刷新..."));
        // The 10 posts stay shown, and a toast reports the failed request.
        assertEquals(10, posts(games));
        assertEquals("请求失败，请检查网络连接是否正常！", ShadowToast.getTextOfLatestToast());
    }

    /** A like answered after a refresh goes to the post that was liked, not to the row now at its index. */
    @Test
    public void likeAnsweredAfterARefreshStaysOnItsPost() throws Exception {
        openCommunity();
        RefreshListView games = list(0);
        // Holds back the answer to the like, so the refresh below finishes first.
        device.server.slow = "/praise";
        find(row(games, 0), "zz_img_dianzan").performClick();
        // A new post from another user becomes the newest, so after the refresh the liked post
        // moves to index 1.
        device.server.addPost("20003", StandInServer.GAME_ID, "刚到的新动态", new ArrayList<String>());
        pull(games);
        device.waitUntil("the refresh", 10000, () -> "刚到的新动态".equals(text(row(games, 0), "zz_tv_community_content")));
        String me = device.server.accounts.get(StandInServer.PLAYER).userId;
        // The late like lands on posts.get(1), the post that was liked.
        device.waitUntil("the like", 10000, () -> device.server.posts.get(1).praises.contains(me));
        device.run(500);
        // After 500 ms more, the new row 0 still shows no likes.
        assertEquals("0", text(row(games, 0), "zz_tv_dianzan_num"));
    }

    /** The post page's reply count follows a reply and its deletion. */
    @Test
    public void postPageCountsRepliesAddedAndDeleted() throws Exception {
        openCommunity();
        find(row(list(0), 0), "zz_img_head").performClick();
        device.waitUntil("the post's page", 5000, () -> Device.texts(screen()).contains("动态详情"));
        // The detail page counts 12 replies, then 13 after the player's reply; the long press on
        // position 12, the new reply, deletes it and the count returns to 12.
        assertEquals("12", text(screen(), "zz_tv_pinglun_num"));
        view("zz_img_pinglun").performClick();
        write("沙发");
        device.waitUntil("the reply", 10000, () -> Device.texts(screen()).contains("沙发"));
        assertEquals("13", text(screen(), "zz_tv_pinglun_num"));
        touch((ListView) view("zz_lv_pinglun"), 12, true);
        Device.tap(confirmDialog(), "zz_btn_right");
        device.waitUntil("the reply deleted", 10000, () -> !Device.texts(screen()).contains("沙发"));
        assertEquals("12", text(screen(), "zz_tv_pinglun_num"));
    }

    /** A post's images keep the order the player chose, whichever upload ends first; the closed page is let go. */
    @Test
    public void publishedImagesKeepTheirOrder() throws Exception {
        openCommunity();
        view("zz_img_community_publish").performClick();
        device.waitUntil("the publish page", 5000, () -> Device.texts(screen()).contains("发布动态"));
        addPhoto(false);
        addPhoto(false);
        // picked1.png, picked first, is slowed so that its upload ends after picked2.png's.
        device.server.slow = "picked1.png";
        view("zz_btn_publish").performClick();
        device.waitUntil("the post", 10000, () -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        List<String> imgs = device.server.posts.get(0).imgs;
        // The first image's URL is expected to end in /2.png and the second's in /1.png, so the
        // post keeps the picking order.
        assertTrue(imgs.toString(), imgs.get(0).endsWith("/2.png") && imgs.get(1).endsWith("/1.png"));
        idle();
        // After the page has closed and the looper has idled, PublishFragment.instance is null
        // again.
        assertTrue(PublishFragment.instance == null);
    }
}
