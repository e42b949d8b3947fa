package com.ixvilia.notch;

import android.view.DisplayCutout;

/**
 * Cutout variant of BoolCallback; implementers also receive the boolean result through onResult.
 */
public interface CutoutCallback extends BoolCallback {
    /**
     * Receives the display cutout.
     */
    void onCutoutChanged(DisplayCutout cutout);
}
