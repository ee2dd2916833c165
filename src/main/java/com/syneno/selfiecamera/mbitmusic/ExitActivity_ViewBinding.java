/*
 * Fills ExitActivity's four annotated view fields from a root view, by default the window's decor
 * view, and clears them in unbind. findRequiredViewAsType fails if an id is missing or has the
 * wrong type, naming the field in its message. unbind may run once; a second call throws because
 * target is already null.
 */
package com.syneno.selfiecamera.mbitmusic;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

public class ExitActivity_ViewBinding implements Unbinder {
  private ExitActivity target;

  public ExitActivity_ViewBinding(ExitActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ExitActivity_ViewBinding(ExitActivity target, View source) {
    this.target = target;

    target.tvYes = Utils.findRequiredViewAsType(source, R.id.tvYes, "field 'tvYes'", TextView.class);
    target.tvNo = Utils.findRequiredViewAsType(source, R.id.tvNo, "field 'tvNo'", TextView.class);
    target.llRate = Utils.findRequiredViewAsType(source, R.id.llRate, "field 'llRate'", LottieAnimationView.class);
    target.rvAppList = Utils.findRequiredViewAsType(source, R.id.rvAppList, "field 'rvAppList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ExitActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvYes = null;
    target.tvNo = null;
    target.llRate = null;
    target.rvAppList = null;
  }
}
