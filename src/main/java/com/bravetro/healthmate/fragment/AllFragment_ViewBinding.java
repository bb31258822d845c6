/*
 * Binds AllFragment's views and click handlers to an inflated layout, and later releases them. The
 * constructor looks up seven required views by id and stores them in the fragment's fields. It
 * then routes clicks on ivCard and ivMenu to the fragment's single onViewClicked handler. unbind
 * reverses all of this and may run only once per binding.
 */
package com.bravetro.healthmate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravetro.healthmate.R;

public class AllFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the binding as already cleared.
   */
  private AllFragment target;

  private View ivCardView;
  private View ivMenuView;

  @UiThread
  public AllFragment_ViewBinding(final AllFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.editSearch, "field 'editSearch'", EditText.class);
    target.tvAllCount = Utils.findRequiredViewAsType(source, R.id.tvAllCount, "field 'tvAllCount'", TextView.class);
    target.tvBuildCount = Utils.findRequiredViewAsType(source, R.id.tvBuildCount, "field 'tvBuildCount'", TextView.class);
    target.tvNoBuildCount = Utils.findRequiredViewAsType(source, R.id.tvNoBuildCount, "field 'tvNoBuildCount'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
    target.rlTitleBar = Utils.findRequiredViewAsType(source, R.id.rlTitleBar, "field 'rlTitleBar'", RelativeLayout.class);
    // findRequiredView throws if source has no view with this id; the description string names the
    // binding in that error.
    view = Utils.findRequiredView(source, R.id.ivCard, "method 'onViewClicked'");
    ivCardView = view;
    // DebouncingOnClickListener drops a click that follows another in quick succession, and both
    // views share the same debounced route to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivMenu, "method 'onViewClicked'");
    ivMenuView = view;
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
    AllFragment target = this.target;
    // A second call stops here, because the first call already dropped the references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.editSearch = null;
    target.tvAllCount = null;
    target.tvBuildCount = null;
    target.tvNoBuildCount = null;
    target.mListView = null;
    target.rlTitleBar = null;

    // Listeners are removed before the references are dropped, so the views no longer call back
    // into the fragment.
    ivCardView.setOnClickListener(null);
    ivCardView = null;
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
  }
}
