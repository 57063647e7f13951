/*
 * Shows a confirmation dialog without a title on top of an activity whose own layout is
 * dialog_null. The message comes from the launching Intent's "description" extra, and the confirm
 * button opens the "myvalue" extra as a URI. Confirming, pressing cancel and cancelling the dialog
 * each end with finish(), so the host activity is not left behind empty.
 */
package com.alneren.android.pynoo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class DialogActivity extends Activity {
	private String url;
	/**
	 * The "" default is overwritten in onCreate by getStringExtra, which returns null when the
	 * extra is absent; TextView.setText treats null as empty text.
	 */
	private String description="";
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_null);
		context=this;
		Intent intent = getIntent();
		url=intent.getStringExtra("myvalue");
		description=intent.getStringExtra("description");
		// 1.创建一个dialog对象
		final Dialog dialog = new Dialog(context);

		// 2.设置对话框无标题
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 3.设置加载视图
		dialog.setContentView(R.layout.dialog);
		
		TextView dialog_context=(TextView)dialog.findViewById(R.id.dialog_context);
		dialog_context.setText(description);
		// 4.获取并设置确定按钮的点击事件
		Button setButton = (Button) dialog.findViewById(R.id.dialog_go);
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setData(Uri.parse(url));
				intent.addCategory("android.intent.category.DEFAULT");
				// No component is set, so the system picks the target from the URI and the DEFAULT
				// category. If nothing handles it, startActivity throws ActivityNotFoundException
				// and the dismiss and finish below never run.
				context.startActivity(intent);
				dialog.dismiss();
				// 结束加载
				finish();
			}
		});
		// 5.获取并设置取消按钮的点击事件
		Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				finish();
			}
		});

		// 6.显示对话框
		dialog.show();
	}

}
