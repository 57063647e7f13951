/*
 * Full-screen PopupWindow form of the share panel. The constructor inflates popup_share_main,
 * fills the share grid and the optional action grid through ShareItemAdapter, and shows or
 * collapses the title, all from its arguments. A tap on either grid passes this window and the
 * tapped id to ShareCallback, while a tap elsewhere on the content dismisses it. show() then
 * places the popup at the bottom of the anchor's window.
 */
package com.alneren.android.pynoo.components.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alneren.android.pynoo.R;

public class SharePopupWindow extends PopupWindow {

	/**
	 * context must be an Activity for the display metrics; shareItems.length is read directly,
	 * while actionItems may be null or empty.
	 */
	public SharePopupWindow(Context context, String title, final int[] shareItems, final int[] actionItems, final ShareCallback shareCallback){
		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_share_main, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		//主体部分
		GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
		// Cells here are narrower than in ShareFragment: 68 dp per item and 65 dp columns.
		configureGridView((Activity)context, gridView, shareItems.length, 68, 65);
		gridView.setAdapter(new ShareItemAdapter(context, shareItems)); //设置适配器
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				shareCallback.onSelectedShareItem(SharePopupWindow.this, shareItems[position]);
			}
		});
		//附加部分处理
		if (actionItems != null && actionItems.length > 0) {
			contentView.findViewById(R.id.linearView).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.linearOther).setVisibility(View.VISIBLE);
			gridView = (GridView) contentView.findViewById(R.id.gridViewOther);
			configureGridView((Activity)context, gridView, actionItems.length, 70, 65);
			gridView.setAdapter(new ShareItemAdapter(context, actionItems)); //设置适配器
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					shareCallback.onSelectedShareItem(SharePopupWindow.this, actionItems[position]);
				}
			});
		}
		//标题部分处理
		TextView textView = (TextView) contentView.findViewById(R.id.textView);
		if (title != null) {
			textView.setText(title);
		} else {
			textView.setVisibility(View.INVISIBLE);
			// INVISIBLE keeps the title's space, so its layout height is also zeroed.
			textView.getLayoutParams().height = 0;
		}

		setFocusable(true);
		// A transparent background together with focusable and outside-touchable lets outside
		// touches and the back key close the window.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setAnimationStyle(R.style.share_pop_window_animation);

		// The content fills the screen, so a tap on any part that no child handles closes the
		// popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	//配置网格视图
	//@Param [GridView gridView 网格视图; int itemCount 项数; int itemWidth 每项宽度; int columnWidth 每列大小（包含文本）]
	//@return void
	private void configureGridView(Activity activity, GridView gridView, int itemCount, int itemWidth, int columnWidth) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;

		// 设置宽度
		int width = (int) (itemWidth * itemCount * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);

		gridView.setColumnWidth((int) (columnWidth * density));
		gridView.setHorizontalSpacing(4); //图片之间的间距
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(itemCount); //设置列数
	}

	public void show(View view) {
		// The anchor only supplies the window token; the popup sits at the bottom with no offset.
		this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * window is null when the selection comes from ShareFragment.
	 */
	public interface ShareCallback {
		void onSelectedShareItem(SharePopupWindow window, int shareItem);
	}
}
