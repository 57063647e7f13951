/*
 * Binds one store row's image, title, description and clickable container to views in the row
 * layout, and clears them on unbind.
 */
package com.alneren.android.pynoo.controllers.workbench.stores;

import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class StoreMainFragment$StoreListAdapter$PersonViewHolder$$ViewBinder<T extends com.alneren.android.pynoo.controllers.workbench.stores.StoreMainFragment.StoreListAdapter.PersonViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivStoreListItem, "field 'ivPic'");
    target.ivPic = finder.castView(view, R.id.ivStoreListItem, "field 'ivPic'");
    view = finder.findRequiredView(source, R.id.tvTitleStoreListItem, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitleStoreListItem, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvContentStoreListItem, "field 'tvContent'");
    target.tvContent = finder.castView(view, R.id.tvContentStoreListItem, "field 'tvContent'");
    // The container bound here is the view that the adapter gives the click listener for opening
    // the store's detail screen.
    view = finder.findRequiredView(source, R.id.storeItemForStoreMain, "field 'linearStoreMainItem'");
    target.linearStoreMainItem = finder.castView(view, R.id.storeItemForStoreMain, "field 'linearStoreMainItem'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the holder's references to the row views once the binding is
    // released.
    target.ivPic = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.linearStoreMainItem = null;
  }
}
