/*
 * Builds the share panel as a fragment. setArguments copies the title, share item ids, optional
 * action item ids and a friend-share flag into fields. onCreateView later reads those fields to
 * inflate one of two layouts, fill up to two single-row grids through ShareItemAdapter, and show
 * or collapse the title. A tap on either grid hands the tapped id to the callback given through
 * setShareCallback.
 */
package com.alneren.android.pynoo.components.share;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragment;

public class ShareFragment extends YCBaseFragment {

	private String title; //分享标题
	private int[] shareItems; //分享项
	private int[] actionItems; //操作项
	private SharePopupWindow.ShareCallback shareCallback; //分享回调
	/**
	 * Selects the friend layout in onCreateView; it stays false unless the arguments carry the
	 * IsFriendShare key.
	 */
	private boolean isFriendShare = false;

	public static final String TITLE = "title";
	public static final String SHARE_ITEMS = "shareItems";
	public static final String ACTION_ITEMS = "actionItems";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
		View contentView = null;
		if (isFriendShare) {
			contentView = inflater.inflate(R.layout.popup_share_friend_main, vg, false);
		} else {
			contentView = inflater.inflate(R.layout.popup_share_main, vg, false);
		}

		// Without share items, no grid, action row or title is configured, so the bare inflated
		// layout is returned.
		if (shareItems == null) {
			return contentView; //直接返回
		}

		//主体部分
		GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
		// The cast is needed because display metrics come from the activity's window manager; each
		// item gets 75 dp of grid width and each column 70 dp.
		configureGridView((Activity) mContext, gridView, shareItems.length, 75, 70);
		gridView.setAdapter(new ShareItemAdapter(mContext, shareItems)); //设置适配器
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// shareCallback must be set before the first tap; null is passed as the window
				// because this panel is not a popup.
				shareCallback.onSelectedShareItem(null, shareItems[position]);
			}
		});
		//附加部分处理
		if (actionItems != null && actionItems.length > 0) {
			contentView.findViewById(R.id.linearView).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.linearOther).setVisibility(View.VISIBLE);
			gridView = (GridView) contentView.findViewById(R.id.gridViewOther);
			configureGridView((Activity) mContext, gridView, actionItems.length, 80, 70);
			gridView.setAdapter(new ShareItemAdapter(mContext, actionItems)); //设置适配器
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					shareCallback.onSelectedShareItem(null, actionItems[position]);
				}
			});
		}
		//标题部分处理
		TextView textView = (TextView) contentView.findViewById(R.id.textView);
		if (title != null) {
			textView.setText(title);
			// Restores wrap_content so the title takes the height of its text.
			textView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			// INVISIBLE alone would keep the title's space, so its height is also set to 0 to
			// collapse it.
			textView.setVisibility(View.INVISIBLE);
			textView.setHeight(0);
		}

		return contentView;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

		Log.d("ShareFragment", args.toString());

		title = args.getString(TITLE);
		shareItems = args.getIntArray(SHARE_ITEMS);
		if (args.containsKey(ACTION_ITEMS)) {
			actionItems = args.getIntArray(ACTION_ITEMS);
		}
		if (args.containsKey("IsFriendShare")) {
			isFriendShare = args.getBoolean("IsFriendShare");
		}
	}

	public void setShareCallback(SharePopupWindow.ShareCallback shareCallback) {
		this.shareCallback = shareCallback;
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
		gridView.setHorizontalSpacing(5); //图片之间的间距
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(itemCount); //设置列数
	}
}
