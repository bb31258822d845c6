/*
 * Connects SignDataErrorFragment's annotated fields and click handler to views in the inflated
 * layout. The constructor looks up each required view by id and assigns it to the fragment. It
 * routes clicks on tvSubmitDay to onViewClicked through a debouncing listener, and unbind reverses
 * all of this.
 */
package com.bravetro.healthmate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravetro.healthmate.R;

public class SignDataErrorFragment_ViewBinding implements Unbinder {
  private SignDataErrorFragment target;

  private View tvSubmitDayView;

  @UiThread
  public SignDataErrorFragment_ViewBinding(final SignDataErrorFragment target, View source) {
    this.target = target;

    View view;
    target.tvShowCount = Utils.findRequiredViewAsType(source, R.id.tvShowCount, "field 'tvShowCount'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.editDays = Utils.findRequiredViewAsType(source, R.id.editDays, "field 'editDays'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvSubmitDay, "method 'onViewClicked'");
    tvSubmitDayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignDataErrorFragment target = this.target;
    // A second unbind fails here, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvShowCount = null;
    target.mRecyclerView = null;
    target.editDays = null;

    // Removing the listener stops the button from reaching the fragment after unbinding.
    tvSubmitDayView.setOnClickListener(null);
    tvSubmitDayView = null;
  }
}
