/*
 * Binds the fragment's nickname and change TextViews from the inflated view when ButterKnife.bind
 * runs. findRequiredView fails, naming the quoted field, if an id is missing from the layout;
 * unbind nulls both fields so the fragment no longer holds the views.
 */
package com.alneren.android.pynoo.components.share;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class ShareToWeiboActivity$ShareToWeiboFragment$$ViewBinder<T extends ShareToWeiboActivity.ShareToWeiboFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvNickNameShareWeibo, "field 'mTvNickName'");
    target.mTvNickName = finder.castView(view, R.id.tvNickNameShareWeibo, "field 'mTvNickName'");
    view = finder.findRequiredView(source, R.id.tvChangeShareWeibo, "field 'mTvChange'");
    target.mTvChange = finder.castView(view, R.id.tvChangeShareWeibo, "field 'mTvChange'");
  }

  @Override
  public void unbind(T target) {
    target.mTvNickName = null;
    target.mTvChange = null;
  }
}
