package com.zz2217;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixvilia.dialog.WelcomeDialog;

/**
 * Shows the welcome ad (WelcomeDialog) over the game and closes when the dialog does.
 */
public class ZzWelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelcomeDialog dialog = new WelcomeDialog(this);
        // The activity only hosts the dialog, so every dismissal ends it, whatever closed the
        // dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }
}
