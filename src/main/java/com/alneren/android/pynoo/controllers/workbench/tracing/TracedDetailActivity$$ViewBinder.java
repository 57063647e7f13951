/*
 * Connects TracedDetailActivity's annotated fields to the views of an inflated layout, and sends
 * clicks on five of those views to the activity's onClicks method. bind looks up each id through
 * the Finder, casts the view to the field's declared type and stores it on the target. The four
 * transport icons and the commit row also receive a click listener. unbind clears the same fields
 * again, so bind has to run after the activity's layout is set and before any bound field is read.
 */
package com.alneren.android.pynoo.controllers.workbench.tracing;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alneren.android.pynoo.R;

/**
 * Generic over the activity type so one binder also serves subclasses; it writes to
 * package-visible fields, which is why the activity's bound fields are not private.
 */
public class TracedDetailActivity$$ViewBinder<T extends com.alneren.android.pynoo.controllers.workbench.tracing.TracedDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object views are searched in (here the activity itself); each lookup string is
   * only the description used in the error message if the lookup fails.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with an exception naming the field when the id is missing from the
    // layout, and castView fails likewise when the view is not of the field's type, so a layout
    // change surfaces on the first bind rather than as a later null.
    target.tv_name = finder.castView((View)finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'"), R.id.tv_name, "field 'tv_name'");
    target.ed_cityname = finder.castView((View)finder.findRequiredView(source, R.id.ed_cityname, "field 'ed_cityname'"), R.id.ed_cityname, "field 'ed_cityname'");
    target.ed_production_cycle = finder.castView((View)finder.findRequiredView(source, R.id.ed_production_cycle, "field 'ed_production_cycle'"), R.id.ed_production_cycle, "field 'ed_production_cycle'");
    target.ed_expiration = finder.castView((View)finder.findRequiredView(source, R.id.ed_expiration, "field 'ed_expiration'"), R.id.ed_expiration, "field 'ed_expiration'");
    target.ed_licence = finder.castView((View)finder.findRequiredView(source, R.id.ed_licence, "field 'ed_licence'"), R.id.ed_licence, "field 'ed_licence'");
    target.ed_quarantine = finder.castView((View)finder.findRequiredView(source, R.id.ed_quarantine, "field 'ed_quarantine'"), R.id.ed_quarantine, "field 'ed_quarantine'");
    target.ed_manufacturers = finder.castView((View)finder.findRequiredView(source, R.id.ed_manufacturers, "field 'ed_manufacturers'"), R.id.ed_manufacturers, "field 'ed_manufacturers'");
    target.ed_production_date = finder.castView((View)finder.findRequiredView(source, R.id.ed_production_date, "field 'ed_production_date'"), R.id.ed_production_date, "field 'ed_production_date'");
    target.ed_manufacture_date = finder.castView((View)finder.findRequiredView(source, R.id.ed_manufacture_date, "field 'ed_manufacture_date'"), R.id.ed_manufacture_date, "field 'ed_manufacture_date'");
    target.ed_factory_batch = finder.castView((View)finder.findRequiredView(source, R.id.ed_factory_batch, "field 'ed_factory_batch'"), R.id.ed_factory_batch, "field 'ed_factory_batch'");
    target.ed_warehouse_quality_inspector = finder.castView((View)finder.findRequiredView(source, R.id.ed_warehouse_quality_inspector, "field 'ed_warehouse_quality_inspector'"), R.id.ed_warehouse_quality_inspector, "field 'ed_warehouse_quality_inspector'");
    target.ed_quality_date = finder.castView((View)finder.findRequiredView(source, R.id.ed_quality_date, "field 'ed_quality_date'"), R.id.ed_quality_date, "field 'ed_quality_date'");
    target.ed_dealer = finder.castView((View)finder.findRequiredView(source, R.id.ed_dealer, "field 'ed_dealer'"), R.id.ed_dealer, "field 'ed_dealer'");
    target.ed_contact_way = finder.castView((View)finder.findRequiredView(source, R.id.ed_contact_way, "field 'ed_contact_way'"), R.id.ed_contact_way, "field 'ed_contact_way'");
    target.ed_sells_to_area = finder.castView((View)finder.findRequiredView(source, R.id.ed_sells_to_area, "field 'ed_sells_to_area'"), R.id.ed_sells_to_area, "field 'ed_sells_to_area'");
    target.ed_charge = finder.castView((View)finder.findRequiredView(source, R.id.ed_charge, "field 'ed_charge'"), R.id.ed_charge, "field 'ed_charge'");
    target.ed_departure_date = finder.castView((View)finder.findRequiredView(source, R.id.ed_departure_date, "field 'ed_departure_date'"), R.id.ed_departure_date, "field 'ed_departure_date'");
    target.ed_arrival_date = finder.castView((View)finder.findRequiredView(source, R.id.ed_arrival_date, "field 'ed_arrival_date'"), R.id.ed_arrival_date, "field 'ed_arrival_date'");
    target.ed_merchant = finder.castView((View)finder.findRequiredView(source, R.id.ed_merchant, "field 'ed_merchant'"), R.id.ed_merchant, "field 'ed_merchant'");
    target.ed_putaway_quality_inspector = finder.castView((View)finder.findRequiredView(source, R.id.ed_putaway_quality_inspector, "field 'ed_putaway_quality_inspector'"), R.id.ed_putaway_quality_inspector, "field 'ed_putaway_quality_inspector'");
    target.ed_warehouse_date = finder.castView((View)finder.findRequiredView(source, R.id.ed_warehouse_date, "field 'ed_warehouse_date'"), R.id.ed_warehouse_date, "field 'ed_warehouse_date'");
    target.ed_putaway_date = finder.castView((View)finder.findRequiredView(source, R.id.ed_putaway_date, "field 'ed_putaway_date'"), R.id.ed_putaway_date, "field 'ed_putaway_date'");
    target.ed_remark = finder.castView((View)finder.findRequiredView(source, R.id.ed_remark, "field 'ed_remark'"), R.id.ed_remark, "field 'ed_remark'");
    // One local is reused for every view that needs both a field and a click listener, so each is
    // looked up only once.
    View view;
    // The description mentions both the field and the method, so a missing view reports both
    // bindings that depend on it.
    view = (View)finder.findRequiredView(source, R.id.iv_aircraft, "field 'iv_aircraft' and method 'onClicks'");
    target.iv_aircraft = finder.castView(view, R.id.iv_aircraft, "field 'iv_aircraft'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
     @Override
     public void doClick(View v) {
       // All five listeners call the same method; onClicks tells the views apart by their id.
       target.onClicks(v);
     }
    });
    view = (View)finder.findRequiredView(source, R.id.iv_train, "field 'iv_train' and method 'onClicks'");
    target.iv_train = finder.castView(view, R.id.iv_train, "field 'iv_train'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
     @Override
     public void doClick(View v) {
       target.onClicks(v);
     }
    });
    view = (View)finder.findRequiredView(source, R.id.iv_ship, "field 'iv_ship' and method 'onClicks'");
    target.iv_ship = finder.castView(view, R.id.iv_ship, "field 'iv_ship'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
     @Override
     public void doClick(View v) {
       target.onClicks(v);
     }
    });
    view = (View)finder.findRequiredView(source, R.id.iv_automobile, "field 'iv_automobile' and method 'onClicks'");
    target.iv_automobile = finder.castView(view, R.id.iv_automobile, "field 'iv_automobile'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
     @Override
     public void doClick(View v) {
       target.onClicks(v);
     }
    });
    // The field name differs from the layout id, so renaming either side means updating both this
    // binder and the @Bind annotation in the activity.
    target.mRecyclerView = finder.castView((View)finder.findRequiredView(source, R.id.edt_Pic_recycler_view, "field 'mRecyclerView'"), R.id.edt_Pic_recycler_view, "field 'mRecyclerView'");
    target.scrollv = finder.castView((View)finder.findRequiredView(source, R.id.scrollv, "field 'scrollv'"), R.id.scrollv, "field 'scrollv'");
    // Same mismatch: the field llProductModelList is bound to the id
    // llProductModelListForProductModifyInfo.
    target.llProductModelList = finder.castView((View)finder.findRequiredView(source, R.id.llProductModelListForProductModifyInfo, "field 'llProductModelList'"), R.id.llProductModelListForProductModifyInfo, "field 'llProductModelList'");
    view = (View)finder.findRequiredView(source, R.id.rl_commit, "field 'rl_commit' and method 'onClicks'");
    target.rl_commit = finder.castView(view, R.id.rl_commit, "field 'rl_commit'");
    ((View)view).setOnClickListener(new DebouncingOnClickListener() {
     @Override
     public void doClick(View v) {
       target.onClicks(v);
     }
    });
    target.iv_img = finder.castView((View)finder.findRequiredView(source, R.id.iv_img, "field 'iv_img'"), R.id.iv_img, "field 'iv_img'");
  }

  /**
   * Only drops the references held by the activity; the click listeners set in bind stay attached
   * to their views.
   */
  @Override
  public void unbind(T target) {
    target.tv_name = null;
    target.ed_cityname = null;
    target.ed_production_cycle = null;
    target.ed_expiration = null;
    target.ed_licence = null;
    target.ed_quarantine = null;
    target.ed_manufacturers = null;
    target.ed_production_date = null;
    target.ed_manufacture_date = null;
    target.ed_factory_batch = null;
    target.ed_warehouse_quality_inspector = null;
    target.ed_quality_date = null;
    target.ed_dealer = null;
    target.ed_contact_way = null;
    target.ed_sells_to_area = null;
    target.ed_charge = null;
    target.ed_departure_date = null;
    target.ed_arrival_date = null;
    target.ed_merchant = null;
    target.ed_putaway_quality_inspector = null;
    target.ed_warehouse_date = null;
    target.ed_putaway_date = null;
    target.ed_remark = null;
    target.iv_aircraft = null;
    target.iv_train = null;
    target.iv_ship = null;
    target.iv_automobile = null;
    target.mRecyclerView = null;
    target.scrollv = null;
    target.llProductModelList = null;
    target.rl_commit = null;
    target.iv_img = null;
  }
}
