/*
 * Binds SignMeasureFragment to its layout. The count label, list and days box are found in the
 * source view and set on the fragment, and clicks on the submit-days button reach onViewClicked
 * through a debouncing listener. unbind nulls those fields and detaches the listener, and throws
 * if the bindings were already cleared.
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

public class SignMeasureFragment_ViewBinding implements Unbinder {
  private SignMeasureFragment target;

  private View view7f08009a;

  @UiThread
  public SignMeasureFragment_ViewBinding(final SignMeasureFragment target, View source) {
    this.target = target;

    View view;
    target.tvShowCount = Utils.findRequiredViewAsType(source, R.id.tvShowCount, "field 'tvShowCount'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.editDays = Utils.findRequiredViewAsType(source, R.id.editDays, "field 'editDays'", EditText.class);
    // The submit button has no field; its view is kept only so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.tvSubmitDay, "method 'onViewClicked'");
    view7f08009a = view;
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
    SignMeasureFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvShowCount = null;
    target.mRecyclerView = null;
    target.editDays = null;

    view7f08009a.setOnClickListener(null);
    view7f08009a = null;
  }
}
