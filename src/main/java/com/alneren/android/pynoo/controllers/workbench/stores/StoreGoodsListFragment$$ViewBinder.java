/*
 * Binds the fragment's recycler view: bind looks up ultimate_recycler_view in the source, casts it
 * and stores it in mRecyclerView, and unbind clears that field again.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.view.View;

import butterknife.ButterKnife;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.alneren.android.pynoo.R;

public class StoreGoodsListFragment$$ViewBinder<T extends com.alneren.android.pynoo.controllers.workbench.stores.StoreGoodsListFragment> implements
		ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails, naming the quoted field, if the layout lacks this id, so a
		// missing id shows up here and not later as a null.
		view = finder.findRequiredView(source, R.id.ultimate_recycler_view, "field 'mRecyclerView'");
		target.mRecyclerView = finder.castView(view, R.id.ultimate_recycler_view,
				"field 'mRecyclerView'");
	}

	@Override
	public void unbind(T target) {
		target.mRecyclerView = null;
	}
}
