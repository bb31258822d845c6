/*
 * Wires a SignFragment to its inflated layout. The constructor finds the title, search box, tab
 * strip, pager and menu icon in the source view and stores them in the fragment's fields. Clicks
 * on the menu and card icons go through debouncing listeners to the fragment's onViewClicked, and
 * both clicked views are kept so unbind can detach their listeners. unbind clears everything once;
 * a second call throws.
 */
package com.bravetro.healthmate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravetro.healthmate.R;

public class SignFragment_ViewBinding implements Unbinder {
  private SignFragment target;

  private View view7f080094;

  private View view7f080120;

  @UiThread
  public SignFragment_ViewBinding(final SignFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.editSearch, "field 'editSearch'", EditText.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    // The menu icon is both a field and a click source, so it is found as a plain View first, then
    // cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.ivMenu, "field 'ivMenu' and method 'onViewClicked'");
    target.ivMenu = Utils.castView(view, R.id.ivMenu, "field 'ivMenu'", ImageView.class);
    view7f080094 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The card icon has no field on the fragment; it is looked up only to take a click listener.
    view = Utils.findRequiredView(source, R.id.ivCard, "method 'onViewClicked'");
    view7f080120 = view;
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
    SignFragment target = this.target;
    // Clearing target first makes a repeated unbind fail at once instead of running the clearing
    // steps again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.editSearch = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.ivMenu = null;

    view7f080094.setOnClickListener(null);
    view7f080094 = null;
    view7f080120.setOnClickListener(null);
    view7f080120 = null;
  }
}
