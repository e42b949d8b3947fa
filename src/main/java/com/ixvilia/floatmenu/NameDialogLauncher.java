/*
 * Toggles the side dialog. If a FloatSideDialog is showing, the overlay resumes and the dialog is
 * dismissed. Otherwise a new dialog is created, the overlay is hidden, and the dialog is shown in
 * the current activity under the tag "EditNameDialog". Any exception drops the dialog and retries
 * the whole toggle.
 */
package com.ixvilia.floatmenu;

import com.ixvilia.SdkManager;
import com.ixvilia.overlay.OverlayManager;
import com.ixvilia.widget.ApiConfig;

public class NameDialogLauncher {
	public static FloatSideDialog fragment;

	private static int failCount = 0;
	// 显示或关闭弹窗，失败时最多重试3次
	public static void showNameDialog() {
		try {
			if (fragment != null && fragment.getDialog() != null
					&& fragment.getDialog().isShowing()) {
				OverlayManager.getInstance().resume();
				fragment.dismiss();
			} else {
				fragment = new FloatSideDialog();
				OverlayManager.getInstance().hide();
				if (fragment.isAdded()
						&& SdkManager.getInstance().getCurrentActivity() != null) {
					fragment.getActivity().getFragmentManager().beginTransaction().remove(fragment).commit();
					fragment.show(SdkManager.getInstance().getCurrentActivity().getFragmentManager(),
							"EditNameDialog");
				} else {
					// When ApiConfig.isFloatVisible is false nothing is shown, though the overlay
					// was already hidden above.
					if (!ApiConfig.isFloatVisible) {
						return;
					}
					fragment.show(SdkManager.getInstance().getCurrentActivity().getFragmentManager(),
							"EditNameDialog");
				}
			}
		} catch (Exception e) {
			// The retry limit is process-wide: failCount is never reset, and it is incremented
			// before the recursive attempt.
			if (failCount < 3) {
				fragment = null;
				failCount++;
				showNameDialog();
			}
		}

	}
}
