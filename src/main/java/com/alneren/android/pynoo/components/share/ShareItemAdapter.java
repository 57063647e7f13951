/*
 * Adapts an array of share item ids to grid cells. The constructor loads share_configuration.json
 * into a map keyed by each id's decimal text. getView looks up each id in that map to fill the
 * caption and icon of a recycled list_item_share view.
 */
package com.alneren.android.pynoo.components.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.models.base.ICGson;
import com.alneren.android.pynoo.utils.FileUtil;

import java.util.Map;

public class ShareItemAdapter extends BaseAdapter {

	private Context context;
	private int[] itemIds;
	/**
	 * Keys are strings, so id 3 is looked up as "3"; an id absent from the file yields a null
	 * model.
	 */
	private Map<String, ShareItemModel> itemMap;

	public ShareItemAdapter(Context context, int[] itemIds) {
		super();
		this.context = context;
		this.itemIds = itemIds;
		String json = FileUtil.readJsonString(context, "share_configuration.json");
		// Each adapter instance reads and parses the file again, so a panel with two grids parses
		// it twice.
		itemMap = ICGson.getInstance().fromJson(json, new TypeToken<Map<String, ShareItemModel>>(){}.getType());
	}

	@Override
	public int getCount() {
		// A null id array is shown as an empty grid.
		return itemIds == null ? 0 : itemIds.length;
	}

	@Override
	public Object getItem(int position) {
		String key = "" + itemIds[position];
		return itemMap.get(key);
	}

	@Override
	public long getItemId(int position) {
		// Returns the share id itself rather than the position.
		return itemIds[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated once and carries its ViewHolder as a tag; recycled cells reuse
		// that holder to skip repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_share, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		String key = "" + itemIds[position];
		ShareItemModel model = itemMap.get(key);
		holder.titleView.setText(model.title);
		// model.image is a name that FileUtil resolves into a Drawable.
		Drawable drawable = FileUtil.getDrawable(context, model.image);
		holder.imageView.setImageDrawable(drawable);

		return convertView;
	}

	public class ViewHolder {
		private TextView titleView;
		private ImageView imageView;

		public ViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.textView);
			imageView = (ImageView) view.findViewById(R.id.imageView);
		}
	}
}
