/*
 * Shows a list of image URLs as a full-screen, swipeable pager inside a dialog, starting at a
 * given index with a "current/total" counter. The constructor stores its arguments and calls show
 * at once. show inflates the layout, attaches an inner PagerAdapter that builds one zoomable image
 * per URL, and stretches the dialog window to the display size. A page listener keeps the position
 * field and the counter in step with swiping, and tapping any image closes the dialog. Failures
 * while building the dialog or a page dismiss it instead of propagating.
 */
package com.ixvilia.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.login.AccountStore;
import com.ixvilia.view.ZoomImageView;
import com.ixvilia.widget.HackyViewPager;
import com.ixvilia.widget.ImageUtils;

import java.util.List;

/**
 * 图片预览
 */
public class BigImageDialog {

    private Activity activity;
    /**
     * Zero-based index of the page on screen; set by the constructor, then overwritten on each
     * page selection.
     */
    private int position=0;
    private List<String> imageUrls;

    private Dialog dialog ;
    private HackyViewPager pager;
    private TextView pageNumText;

    /**
     * Shows the dialog straight away, so callers only construct it; position must index into
     * imageUrls for the counter and first page to agree.
     */
    public BigImageDialog(Activity activity, List<String> imageUrls, int position) {
        super();
        this.activity = activity;
        this.imageUrls = imageUrls;
        this.position = position;
        show();
    }
    /**
     * 设置全屏
     */
    private void setFullScreen(){
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
        } else {
            // Fullscreen flags are set only on KitKat and later; older versions keep the window's
            // default decor.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    public void show(){
        try {
            // A new Dialog is built on each call, replacing whatever the dialog field held before.
            dialog = new Dialog(activity,
                    AccountStore.getResourceId("zz_MyDialogStyle", "style", activity));
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(AccountStore.getResourceId("zz_bigimage_fragment", "layout", activity), null);

            pager = (HackyViewPager) root.findViewById(AccountStore.getResourceId("zz_vp_img", "id", activity));
            pageNumText = (TextView) root.findViewById(AccountStore.getResourceId("zz_tv_num", "id", activity));
            // The counter is one-based: position 2 with 5 URLs reads 3/5.
            pageNumText.setText((position+1)+"/"+imageUrls.size());
            ImagePagerAdapter adapter = new ImagePagerAdapter();
            pager.setAdapter(adapter);
            // Set after the adapter so the pager has pages to move to.
            pager.setCurrentItem(position);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int page) {
                    position = page;
                    pageNumText.setText((page+1)+"/"+imageUrls.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            setFullScreen();
            dialog.addContentView(root, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                    LinearLayout.LayoutParams.MATCH_PARENT));
            // The window is resized to the display's full pixel size, for example 1080 by 1920,
            // instead of the style's default dialog size.
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
            lp.width = width;
            lp.height = height;   
            dialogWindow.setAttributes(lp);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch(Exception e) {
            // Any failure while building or showing takes down a partly set-up dialog.
            if (dialog!=null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Each page's object is the view itself, so destroyItem removes that object and
     * isViewFromObject compares by identity.
     */
    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.size();
        }
        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                ZoomImageView imageView = new ZoomImageView(activity);
                ImageUtils.bindCircularImage(imageView, imageUrls.get(position), false);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Tapping anywhere on an image closes the whole preview.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                return imageView;
            } catch (Exception e) {
                if (dialog!=null) {
                    dialog.dismiss();
                }
                // A page that fails to build closes the preview and hands null back to the pager.
                return null;
            }
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
