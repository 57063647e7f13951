/*
 * Lets the user pick one price range and any number of brands, then opens
 * SourceProductListActivity with them as extras. onCreate wires the buttons, then loadBrands
 * fetches brands and, only on success, calls loadPriceRanges, whose success calls bindData. The
 * filter UI is therefore built only after both requests succeed; a failure at either step sets
 * result 1 and shows an error dialog instead. bindData builds a price section, a single-choice
 * list driven by PriceRangeAdapter that writes the chosen range into price, and a brand section of
 * check boxes whose listeners keep selectedBrands in step. The commit listener reads those two
 * fields to build its extras.
 */
package com.alneren.android.pynoo.controllers.sourcecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.base.YCBaseFragmentActivity;
import com.alneren.android.pynoo.service.ApiProductCenterRequest;
import com.alneren.android.pynoo.service.ICHttpManager;
import com.alneren.android.pynoo.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterActivity extends YCBaseFragmentActivity {
	/**
	 * Chosen price range text, written by PriceRangeAdapter when a row is first bound or clicked;
	 * it stays empty until the price list shows a row.
	 */
	public String price = "";
	/**
	 * Brand ids (the second element of brandList entries) for the checked boxes, added and removed
	 * by the check box listeners; the order follows the order of checking.
	 */
	private List<String> selectedBrands = new ArrayList<String>();
	/**
	 * Every brand check box created by bindFilterItemList, kept so the clear button can uncheck
	 * them all.
	 */
	private ArrayList<CheckBox> brandCheckBoxes = new ArrayList<CheckBox>();
	private LinearLayout filterList;
	private View.OnClickListener commitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SystemUtil.hideKeyboard(mContext);	
			// Joins the ids with commas and no trailing comma, e.g. ["3", "7"] gives "3,7"; with
			// nothing selected the extra is an empty string.
			String brands = "";
			for (int i = 0; i < selectedBrands.size(); i++) {
				if (i != (selectedBrands.size() - 1)) {
					brands += selectedBrands.get(i) + ",";
				} else {
					brands += selectedBrands.get(i);
				}
			}
			Intent intent = new Intent();
			intent.putExtra("filter", "filter");			
			intent.putExtra("filter_price", price);
			intent.putExtra("filter_brand", brands);
			intent.setClass(mContext, SourceProductListActivity.class);
			// finish() runs right after the launch, so this screen does not stay behind the
			// product list.
			startActivityForResult(intent, 1047);			
			finish();
		}
	};

	private View.OnClickListener clearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SystemUtil.hideKeyboard(mContext);	
			// Unchecking fires each box's change listener, which removes its brand id from
			// selectedBrands; the chosen price is left as it is.
			for (CheckBox checkBox : brandCheckBoxes) {
				checkBox.setChecked(false);
			}
		}
	};

	private View.OnClickListener toggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SystemUtil.hideKeyboard(mContext);
			// The tag is the section's item list, set in bindData, so a click on the tool icon
			// collapses or expands that section and swaps the icon to match.
			View view = (View) v.getTag();
			if (view.getVisibility() == View.VISIBLE) {
				if (v instanceof ImageView) {
					((ImageView) v).setImageResource(R.drawable.self_common_selector_button_banner_tool_bg_hide1);
				}
				view.setVisibility(View.GONE);
			} else {
				if (v instanceof ImageView) {
					((ImageView) v).setImageResource(R.drawable.self_common_selector_button_banner_tool_bg_show);
				}
				view.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Filled by loadBrands with {brand, brand_id} pairs; the check box listeners map a shown brand
	 * name back to its id through this list.
	 */
	List<String[]> brandList = new ArrayList<String[]>();
	/**
	 * Range strings from loadPriceRanges, also used as PriceRangeAdapter's backing list.
	 */
	List<String> priceRanges = new ArrayList<String>();

	/**
	 * Builds the two filter sections in order, price then brand; each is a [tag, title, items]
	 * array whose tag and title are the same string resource.
	 */
	private void bindData() {
		ArrayList<String[]> filterItems = new ArrayList<String[]>();
		String filterItemList3 = "";
		for (int i = 0; i < priceRanges.size(); i++) {
			filterItemList3 = priceRanges.get(i) + filterItemList3
					+ "|" + priceRanges.get(i)
					+ ";";
		}
		filterItems.add(new String[] { String.valueOf(getString(R.string.text_price_tween)), String.valueOf(getString(R.string.text_price_tween)), filterItemList3, });
		String filterItemList4 = "";
		for (int i = 0; i < brandList.size(); i++) {
			filterItemList4 = brandList.get(i)[0] + filterItemList4 + "|"
					+ brandList.get(i)[0] + ";";
		}
		filterItems.add(new String[] {
				String.valueOf(getString(R.string.text_band)),
				String.valueOf(getString(R.string.text_band)), filterItemList4, });
		// Each section gets its own inflated header row; the first (price) is filled as a radio
		// list, the others from their item string as check boxes.
		for (int i = 0; i < filterItems.size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View filterView = inflater.inflate(
					R.layout.self_vw_sourcingcenter_filterlist_item, null);
			filterView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			filterView.setTag(filterItems.get(i)[0]);
			TextView filtername = (TextView) filterView
					.findViewById(R.id.tvFilterNameForSourcingCenterFilterFilterListItem);
			filtername.setText(filterItems.get(i)[1]);
			filtername.setTag(filterItems.get(i)[0]);
			LinearLayout filteritemslist = (LinearLayout) filterView
					.findViewById(R.id.llFilterItemListForSourcingCenterFilterFilterListItem);
			filteritemslist.setTag(filterItems.get(i)[0]);
			if (i == 0) {
				bindFilterItem1CList(filteritemslist);
			} else {
				bindFilterItemList(filteritemslist, filterItems.get(i)[2]);
			}

			ImageView toolview = (ImageView) filterView
					.findViewById(R.id.ivToolForSourcingCenterFilterFilterListItem);
			// Links the toggle icon to this section's list so toggleListener can reach it through
			// getTag.
			toolview.setTag(filteritemslist);
			toolview.setOnClickListener(toggleListener);
			filterList.addView(filterView);
		}
	}

	/**
	 * Inflates one item row, hides its check box area, shows the radio area and puts a ListView
	 * backed by priceRanges inside it; the section starts expanded.
	 */
	public void bindFilterItem1CList(LinearLayout filteritemslist) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View filterItemView = inflater
				.inflate(
						R.layout.self_vw_sourcingcenter_filterlist_item_filteritemlis_item,
						null);
		LinearLayout llCheckBox = (LinearLayout) filterItemView
				.findViewById(R.id.llCheckBox);
		LinearLayout llRadioGroup = (LinearLayout) filterItemView
				.findViewById(R.id.llRadioGroup);
		llCheckBox.setVisibility(View.GONE);
		llRadioGroup.setVisibility(View.VISIBLE);

		ListView listView = (ListView) llRadioGroup.findViewById(R.id.listView1);
		PriceRangeAdapter adapter = new PriceRangeAdapter(mContext, priceRanges);
		listView.setAdapter(adapter);
		// The radio marks themselves are drawn from PriceRangeAdapter's checkedStates, not from
		// the ListView's checked item.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		filteritemslist.addView(filterItemView);
		filteritemslist.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds one check box row per "tag|name" entry of the ";"-separated list.
	 * 
	 * @param filteritemslist
	 * @param itemslist
	 */
	public void bindFilterItemList(LinearLayout filteritemslist,
			String itemslist) {
		// Empty pieces, such as the one after a trailing ';', are skipped.
		String[] filterItems = itemslist.split(";");
		for (String filterItem : filterItems) {
			if (filterItem.length() == 0) {
				continue;
			}
			// Each piece must contain a '|'; value[0] becomes the row tag and value[1] the label
			// text and check box tag.
			String[] value = filterItem.split("\\|");
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View filteritemView = inflater
					.inflate(
							R.layout.self_vw_sourcingcenter_filterlist_item_filteritemlis_item,
							null);
			LinearLayout llCheckBox = (LinearLayout) filteritemView
					.findViewById(R.id.llCheckBox);
			LinearLayout llRadioGroup = (LinearLayout) filteritemView
					.findViewById(R.id.llRadioGroup);
			llCheckBox.setVisibility(View.VISIBLE);
			llRadioGroup.setVisibility(View.GONE);
			filteritemView.setTag(value[0]);
			TextView tvFilterItemName = (TextView) filteritemView
					.findViewById(R.id.tvFilterItemNameForSourcingCenterFilterFilterListItem);
			tvFilterItemName.setText(value[1]);
			tvFilterItemName.setTag(value[0]);			
			CheckBox cbxChosed = (CheckBox) filteritemView
					.findViewById(R.id.cbxChosedForSourcingCenterFilterFilterListItem);		
			// The box's tag is the shown name; the listener below matches it against brand names
			// in brandList to find the id.
			cbxChosed.setTag(value[1]);
			cbxChosed
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Every brandList entry whose name equals the tag contributes its id,
							// so two brands with the same name are added together.
							if (isChecked) {
								for (int i = 0; i < brandList.size(); i++) {
									if (brandList.get(i)[0].equals(buttonView
											.getTag().toString())) {
										selectedBrands.add(brandList.get(i)[1]);
									}
								}
							} else {
								for (int i = 0; i < brandList.size(); i++) {
									if (brandList.get(i)[0].equals(buttonView
											.getTag().toString())) {
										// List.remove drops only the first equal id, undoing one
										// add per matching brand.
										selectedBrands.remove(brandList.get(i)[1]);
									}
								}
							}
						}
					});
			brandCheckBoxes.add(cbxChosed);
			filteritemslist.addView(filteritemView);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		if (null != this.getSupportActionBar()) {
			this.getSupportActionBar().setTitle(R.string.title_activity_filter);
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		initViews();
		// Starts the request chain; the price request only begins after brands load.
		loadBrands();
	}

	private void loadBrands() {
		final MaterialDialog dialog = SystemUtil.showMtrlProgress(mContext);
		ApiProductCenterRequest.getBrandList(mContext,
				new ICHttpManager.HttpServiceRequestCallBack() {
					@Override
					public void onSuccess(Object requestObject,
							Object responseObject) {

						if (null != dialog)
							dialog.dismiss();

						// A null array ends here with the dialog closed, so no price request is
						// made and no filter sections are built.
						JSONArray array = (JSONArray) responseObject;
						if (null == array) {

							return;
						}
						for (int i = 0; i < array.length(); i++) {
							final JSONObject result = array.optJSONObject(i);
							if (null != result) {
								brandList
										.add(new String[] {
												result.optString("brand"),
												result.optString("brand_id"), });
							}
						}
						
						// Chained here so bindData later runs with brandList already filled.
						loadPriceRanges();
	
					}

					@Override
					public void onFailure(Object requestObject,
							Object responseObject) {

						if (null != dialog)
							dialog.dismiss();

						// Result code 1 marks the failure for a caller that started this screen
						// for result.
						setResult(1);

						String errorMsg = null;
						if (null != responseObject) {
							JSONObject result = ((JSONObject) responseObject);
							errorMsg = result.optString("message");
						}

						SystemUtil.showMtrlDialog(
								mContext,
								FilterActivity.this
										.getString(R.string.error_get_message_failed),
								errorMsg);

					}
				});
	}
	
	private void loadPriceRanges(){
		final MaterialDialog dialog = SystemUtil.showMtrlProgress(mContext);
		ApiProductCenterRequest.getPriceRangeList(mContext,
				new ICHttpManager.HttpServiceRequestCallBack() {
					@Override
					public void onSuccess(Object requestObject,
							Object responseObject) {
						
						if (null != dialog)
							dialog.dismiss();
						
						JSONArray array = (JSONArray) responseObject;
						if (null == array) {
							return;
						}
						for (int i = 0; i < array.length(); i++) {
							final JSONObject result = array.optJSONObject(i);
							if (null != result) {
								String priceRange = result.optString("range");
								priceRanges.add(priceRange);
							}
						}
						
						// Both lists are filled by now, so the sections can be built.
						bindData();
						
					}
					
					@Override
					public void onFailure(Object requestObject,
							Object responseObject) {
						
						if (null != dialog)
							dialog.dismiss();
						
						setResult(1);
						
						String errorMsg = null;
						if (null != responseObject) {
							JSONObject result = ((JSONObject) responseObject);
							errorMsg = result.optString("message");
						}
						
						SystemUtil.showMtrlDialog(
								mContext,
								FilterActivity.this
								.getString(R.string.error_get_message_failed),
								errorMsg);
						
					}
				});
	}

	/**
	 * Finds the filter views and wires the commit and clear buttons.
	 */
	private void initViews() {
		filterList = (LinearLayout) findViewById(R.id.llFilterListForSourcingCenterFilter);
		TextView tvComit = (TextView) findViewById(R.id.tvCommitForSourcingCenterFilter);
		TextView tvClear = (TextView) findViewById(R.id.tvClearForSourcingCenterFilter);
		tvComit.setOnClickListener(commitListener);
		tvClear.setOnClickListener(clearListener);
	}

	@Override
	protected void bindParam(Bundle savedInstanceState) {
		
	}

	/**
	 * Single-choice list of price ranges with one radio per row; the selection is tracked in
	 * checkedStates by position.
	 */
	class PriceRangeAdapter extends BaseAdapter {
		class ViewHolder {
			TextView label;
			RadioButton radioButton;
		}

		private List<String> items;
		/**
		 * Keyed by position as a string; true marks the selected row. Rows not yet bound have no
		 * entry.
		 */
		HashMap<String, Boolean> checkedStates = new HashMap<String, Boolean>();
		/**
		 * True only until the first getView call, which preselects whatever row is bound first.
		 */
		private Boolean initialBind = false;
		private Context context;

		public PriceRangeAdapter(Context context, List<String> items) {
			initialBind = true;
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			String item = items.get(position);
			ViewHolder holder = null;
			LayoutInflater inflatorInstance = LayoutInflater.from(context);
			if (convertView == null) {
				convertView = inflatorInstance.inflate(
						R.layout.radio_without_button, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.textRadioButton);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.label.setText(item);
			final RadioButton radioButton = (RadioButton) convertView
					.findViewById(R.id.radioButton);
			holder.radioButton = radioButton;
			radioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears every recorded selection before marking the clicked row, keeping at
					// most one true entry.
					for (String key : checkedStates.keySet()) {
						checkedStates.put(key, false);
					}
					// A click on a RadioButton leaves it checked, so this stores true for the
					// clicked position.
					checkedStates.put(String.valueOf(position),
							radioButton.isChecked());
					FilterActivity.this.price = items.get(position);
					// Redraws all rows so the others pick up their now-false state and show
					// unchecked.
					notifyDataSetChanged();
				}
			});

			// The first row bound is preselected.
			if (initialBind) {
				initialBind = false;
				checkedStates.put(String.valueOf(position), true);
				holder.radioButton.setChecked(true);
				FilterActivity.this.price = holder.label.getText().toString();
			} else {
				boolean res = false;
				// Missing or false entries show unchecked, and a missing one is recorded as false
				// so a later click handler resets it too.
				if (checkedStates.get(String.valueOf(position)) == null
						|| checkedStates.get(String.valueOf(position)) == false) {
					res = false;
					checkedStates.put(String.valueOf(position), false);
				} else
					res = true;
				holder.radioButton.setChecked(res);
			}
			return convertView;
		}

	}
}
