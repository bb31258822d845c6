package com.bravetro.healthmate.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravetro.healthmate.R;

public class SignPeopleFragment_ViewBinding implements Unbinder {
  private SignPeopleFragment target;

  @UiThread
  public SignPeopleFragment_ViewBinding(SignPeopleFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.tvShowCount = Utils.findRequiredViewAsType(source, R.id.tvShowCount, "field 'tvShowCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignPeopleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.tvShowCount = null;
  }
}
