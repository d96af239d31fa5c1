/*
 * Wraps the rater layout, whose root FrameLayout is both the binding's root and its container, so
 * no id lookup is needed. Both inflate overloads end in bind, which only casts the root.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tordato.countryradios.R;

/**
 * Binding for the rater activity: its root is the container that holds the rater's steps.
 */
public final class ActivityRaterBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  public ActivityRaterBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRaterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRaterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach false lets it set the root's layout params without adding it;
    // the add happens just below, and only when attachToParent is true, which then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_rater, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRaterBinding bind(@NonNull View rootView) {
    // The layout root is the container itself.
    FrameLayout container = (FrameLayout) rootView;
    // The same view is passed twice, so rootView and container are one object.
    return new ActivityRaterBinding(container, container);
  }
}
