/*
 * Connects UnreadMsgActivity's view fields and click handler to its layout. The constructors look
 * up tvTitle, tvCount and recyclerView by id and store them on the target. They also attach
 * debouncing listeners on tvBack and rlChooseAll, both of which call onViewClicked. unbind clears
 * those fields and listeners and may run only once; a second call throws IllegalStateException.
 */
package com.bravetro.healthmate.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravetro.healthmate.R;

public class UnreadMsgActivity_ViewBinding implements Unbinder {
  private UnreadMsgActivity target;

  private View tvBackView;
  private View rlChooseAllView;

  @UiThread
  public UnreadMsgActivity_ViewBinding(UnreadMsgActivity target) {
    // Uses the window's decor view as the root in which all ids are searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnreadMsgActivity_ViewBinding(final UnreadMsgActivity target, View source) {
    this.target = target;

    View view;
    // Fails if the view is missing or of another type; the description string names the field in
    // that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tvBack, "method 'onViewClicked'");
    tvBackView = view;
    // Filters quick repeated clicks before handing the view to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlChooseAll, "method 'onViewClicked'");
    rlChooseAllView = view;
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
    UnreadMsgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a second unbind hits the check above.
    this.target = null;

    target.tvTitle = null;
    target.tvCount = null;
    target.mRecyclerView = null;

    tvBackView.setOnClickListener(null);
    tvBackView = null;
    rlChooseAllView.setOnClickListener(null);
    rlChooseAllView = null;
  }
}
