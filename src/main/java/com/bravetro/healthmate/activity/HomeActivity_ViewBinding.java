/*
 * Connects HomeActivity's fields and tab clicks to the views in its layout. The constructor looks
 * up each view by id, casts it and stores it in the activity's fields. It also gives the four tab
 * containers click listeners that forward to `onViewClicked`, keeping those containers so `unbind`
 * can detach them later. `unbind` clears every reference and can succeed only once.
 */
package com.bravetro.healthmate.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravetro.healthmate.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  private View llHomeView;
  private View llManagerView;
  private View llUserView;
  private View llUnitView;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Uses the window's decor view as the root to search, so the activity's content must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup stops with an exception if the id is absent or the view has the wrong type. The
    // quoted string names the field in that message.
    target.llBottomTab = Utils.findRequiredViewAsType(source, R.id.llBottomTab, "field 'llBottomTab'", LinearLayout.class);
    target.mIvHome = Utils.findRequiredViewAsType(source, R.id.ivHome, "field 'mIvHome'", ImageView.class);
    target.mTvHome = Utils.findRequiredViewAsType(source, R.id.tvHome, "field 'mTvHome'", TextView.class);
    target.mIvManager = Utils.findRequiredViewAsType(source, R.id.ivManager, "field 'mIvManager'", ImageView.class);
    target.mTvManager = Utils.findRequiredViewAsType(source, R.id.tvManager, "field 'mTvManager'", TextView.class);
    target.mIvUser = Utils.findRequiredViewAsType(source, R.id.ivUser, "field 'mIvUser'", ImageView.class);
    target.mTvMe = Utils.findRequiredViewAsType(source, R.id.tv_me, "field 'mTvMe'", TextView.class);
    target.mIvUnit = Utils.findRequiredViewAsType(source, R.id.ivUnit, "field 'mIvUnit'", ImageView.class);
    target.mTvUnit = Utils.findRequiredViewAsType(source, R.id.tvUnit, "field 'mTvUnit'", TextView.class);
    // The tab containers only need click handling, so they are kept as plain View and not cast.
    view = Utils.findRequiredView(source, R.id.llHome, "method 'onViewClicked'");
    llHomeView = view;
    // The debouncing listener drops a click that arrives before the main thread has moved on from
    // the previous one, so a fast double tap reaches `onViewClicked` once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llManager, "method 'onViewClicked'");
    llManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llUser, "method 'onViewClicked'");
    llUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llUnit, "method 'onViewClicked'");
    llUnitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // A second call finds `target` already null and throws. Clearing it first makes any later call
    // fail the same way.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llBottomTab = null;
    target.mIvHome = null;
    target.mTvHome = null;
    target.mIvManager = null;
    target.mTvManager = null;
    target.mIvUser = null;
    target.mTvMe = null;
    target.mIvUnit = null;
    target.mTvUnit = null;

    // Removing the listeners drops the anonymous classes that capture the activity, so the views
    // stop referencing it after unbinding.
    llHomeView.setOnClickListener(null);
    llHomeView = null;
    llManagerView.setOnClickListener(null);
    llManagerView = null;
    llUserView.setOnClickListener(null);
    llUserView = null;
    llUnitView.setOnClickListener(null);
    llUnitView = null;
  }
}
