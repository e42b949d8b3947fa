/*
 * Base fragment that wraps a subclass's content layout inside a shared header layout with back,
 * right, title and switch views. onCreateView inflates the header, inflates getLayoutId() into its
 * content frame, binds the header views, and then calls the subclass hooks in a fixed order.
 * Header setters read fields bound during onCreateView. Navigation swaps fragments in one
 * container and records each swap on the back stack, so goBack undoes the last addFragment.
 * Resources are looked up by name through AccountStore.getResourceId rather than through generated
 * ids.
 */
package com.ixvilia;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.login.AccountStore;
import com.ixvilia.widget.CommonUtils;

public abstract class BaseHeadFragment extends Fragment {
    private View headView;
    private View headLayout;
    private ImageView rightButton;
    private ImageView backButton;
    private ImageView webBackButton;
    private TextView titleView;
    private TextView switchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        headView = inflater.inflate(AccountStore.getResourceId("zz_layout_head", "layout", getActivity()), container, false);
        FrameLayout contentView = (FrameLayout) headView.findViewById(AccountStore.getResourceId("zz_fl_content_view", "id", getActivity()));
        // Passing contentView as the root attaches the subclass layout directly into the header's
        // content frame.
        LayoutInflater.from(getActivity()).inflate(getLayoutId(), contentView);
        // Header views are bound before any subclass hook runs, so the hooks can already use
        // getBackButton, getTitleView and the setters.
        initHeadViews();
        // onContentReady receives the whole header view, not only the content frame, so subclasses
        // can find their own views under it.
        onContentReady(headView);
        initData();
        initListeners();
        initLayoutExtras();

        return headView;
    }

    protected abstract void onContentReady(View view);

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract void initLayoutExtras();

    /**
     * Binds the header fields from headView, so it must run after the inflate in onCreateView; the
     * setters below would hit null fields before that.
     */
    private void initHeadViews() {
        headLayout = headView.findViewById(AccountStore.getResourceId("zz_rl_head", "id", getActivity()));
        backButton = (ImageView) headView.findViewById(AccountStore.getResourceId("zz_img_back", "id", getActivity()));
        webBackButton = (ImageView) headView.findViewById(AccountStore.getResourceId("zz_img_web_back", "id", getActivity()));
        titleView = (TextView) headView.findViewById(AccountStore.getResourceId("zz_tv_title", "id", getActivity()));
        switchView = (TextView) headView.findViewById(AccountStore.getResourceId("zz_tv_switch", "id", getActivity()));
        rightButton = (ImageView) headView.findViewById(AccountStore.getResourceId("zz_img_right", "id", getActivity()));
        // The normal back button and the web back button both pop the back stack through goBack.
        backButton.setOnClickListener(new SdkManager.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                goBack();
            }
        });

        webBackButton.setOnClickListener(new SdkManager.DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                goBack();
            }
        });
    }

    /**
     * GONE also removes the header's space from the layout, unlike INVISIBLE.
     */
    public void setHeadVisible(boolean visible) {
        headLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        titleView.setText(CommonUtils.toSafeString(title));
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing fragment. Each listener
     * instance keeps its own lastClickTime, so separate listeners do not share the one-second
     * window.
     */
    public abstract class SafeClickListener implements View.OnClickListener {
        private long lastClickTime;

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // A click less than 1000 ms after the last accepted one is dropped without updating
            // the time. For example, clicks at 5000, 5600 and 6100 ms: 5600 is dropped (600 <
            // 1000) and 6100 runs (1100 since 5000). The first click runs because lastClickTime
            // starts at 0.
            if (currentTime - lastClickTime < 1000) {
                return;
            }
            lastClickTime = currentTime;
            onSafeClick(v);
        }

        public abstract void onSafeClick(View v);
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getRightButton() {
        return rightButton;
    }

    /**
     * Hides the whole header, shows the separate web back button with the mipmap named by key, and
     * returns that button so the caller can adjust it.
     */
    public ImageView showWebHeader(String key) {
        headLayout.setVisibility(View.GONE);
        webBackButton.setVisibility(View.VISIBLE);
        webBackButton.setImageResource(AccountStore.getResourceId(key, "mipmap", getActivity()));
        return webBackButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Empty text hides the switch view; any other text shows it. The view is returned in both
     * cases so the caller can attach a listener.
     */
    public TextView setSwitchText(String text) {
        if(CommonUtils.isEmpty(text)){
            switchView.setVisibility(View.GONE);
        }else {
            switchView.setVisibility(View.VISIBLE);
            switchView.setText(text);
        }

        return switchView;
    }

    /**
     * Pops only the top back-stack entry; with no entry on the stack, popBackStack does nothing.
     */
    public void goBack() {
        getFragmentManager().popBackStack();
    }

    /**
     * replace removes the fragment currently in the container before adding the new one.
     * addToBackStack lets goBack restore the previous fragment.
     */
    public void addFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(AccountStore.getResourceId("zz_fragment_container", "id", getActivity()), fragment);
        transaction.addToBackStack("fragment");
        // commit schedules the transaction, so the new fragment is not in place until the fragment
        // manager runs it.
        transaction.commit();
    }
}
