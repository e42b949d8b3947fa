package com.zz2217;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.ixvilia.login.AccountStore;
import com.ixvilia.support.WebFragment;

/**
 * Shows a web page (extras url and title) in the SDK's WebFragment, kept on the back stack under
 * the extra tag; the page's back button closes the activity once its history is empty.
 */
public class ZzHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountStore.getResourceId("zz_activity_help", "layout", this));
        // On a restore the fragment manager has brought the fragment back itself, so adding it
        // again would stack a second page.
        if (savedInstanceState != null) {
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("url", getIntent().getStringExtra("url"));
        arguments.putString("title", getIntent().getStringExtra("title"));
        WebFragment fragment = new WebFragment();
        fragment.setArguments(arguments);
        String tag = getIntent().getStringExtra("tag");
        getFragmentManager().beginTransaction()
                .add(AccountStore.getResourceId("zz_fragment_container", "id", this), fragment, tag)
                .addToBackStack(tag)
                .commit();
        // Back pops the page's only back-stack entry; an empty stack would leave a blank
        // container, so the activity closes.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
    }
}
