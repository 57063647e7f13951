/*
 * Connects a CommentViewHolder to its row. bind finds the comment edit box by id and casts it into
 * edtComment, failing with the given description if the view is missing. unbind sets the field
 * back to null.
 */
package com.alneren.android.pynoo.controllers.cart;

import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.ButterKnife;

import com.alneren.android.pynoo.R;

public class OrderPreviewAdapter$CommentViewHolder$$ViewBinder<T extends OrderPreviewAdapter.CommentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edtComment, "field 'edtComment'");
    target.edtComment = finder.castView(view, R.id.edtComment, "field 'edtComment'");
  }

  @Override public void unbind(T target) {
    target.edtComment = null;
  }
}
