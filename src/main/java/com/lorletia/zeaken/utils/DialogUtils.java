/*
 * Shows status dialogs built from R.layout.core_dialog and keeps the one on screen in a static
 * field. showDialog is the result-box shortcut; showDialogLoading always calls hideDialog first,
 * then picks progress or icon by type and button or no button by mode. A waiting box can only be
 * closed by hideDialog or by the next dialog.
 */
package com.lorletia.zeaken.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletia.zeaken.xian.R;

/**
 * 提示框。同一时间只显示一个，新的替换旧的。
 * type：1 失败/警告，2 成功，5 加载中；
 * mode：1 等待框(不可取消，没有按钮，直到 hideDialog 或被替换)，2 结果框(按钮关闭)
 */
public class DialogUtils {
	private static Dialog dialog;

	/**
	 * 结果提示框，按“确定”关闭
	 */
	public static void showDialog(Context context, String message, int type) {
		showDialogLoading(context, message, type, 2, null, null);
	}

	/**
	 * @param btnText 结果框按钮的文字，空时为“确定”
	 * @param listener 对话框关闭时调用，可为 null
	 */
	public static void showDialogLoading(Context context, String message, int type,
			int mode, String btnText, DialogInterface.OnDismissListener listener) {
		// Closing first keeps the rule of one dialog; the old dialog's dismiss listener runs here.
		hideDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.core_dialog, null);
		View progress = view.findViewById(R.id.core_dialog_progress);
		ImageView icon = (ImageView) view.findViewById(R.id.core_dialog_icon);
		TextView text = (TextView) view.findViewById(R.id.core_dialog_message);
		Button button = (Button) view.findViewById(R.id.core_dialog_button);

		// Type 5 keeps the progress view and hides the icon; every other type hides the progress
		// view and shows a check icon for 2 or an alert icon for anything else, e.g. 1 or 3.
		if (type == 5) {
			icon.setVisibility(View.GONE);
		} else {
			progress.setVisibility(View.GONE);
			icon.setImageResource(type == 2 ? android.R.drawable.checkbox_on_background
					: android.R.drawable.ic_dialog_alert);
		}
		text.setText(message);

		final Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(view);
		// Any mode other than 1 behaves as a result box.
		if (mode == 1) {
			button.setVisibility(View.GONE);
			// The back key and touches outside no longer close a waiting dialog.
			d.setCancelable(false);
		} else {
			button.setText(TextUtils.isEmpty(btnText) ? "确定" : btnText);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					d.dismiss();
				}
			});
		}
		// Set for both modes, so the listener also fires when hideDialog or a newer dialog
		// dismisses this one.
		d.setOnDismissListener(listener);
		dialog = d;
		d.show();
	}

	/**
	 * 关闭当前的对话框
	 */
	public static void hideDialog() {
		if (dialog != null) {
			// The field is cleared before dismiss, so a dismiss listener that opens a new dialog
			// leaves the field pointing at that new dialog, and returning here does not overwrite
			// it.
			Dialog d = dialog;
			dialog = null;
			if (d.isShowing()) {
				d.dismiss();
			}
		}
	}
}
