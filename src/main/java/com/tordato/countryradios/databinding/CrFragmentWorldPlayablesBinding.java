/*
 * Binds a screen layout made of a dynamic header, a loading spinner, a list and an empty-state
 * text under a ConstraintLayout root. inflate builds R.layout.cr_fragment_world_playables and
 * hands its root to bind. bind looks up the four children by ID in a fixed order and either
 * returns a binding with every field set or throws with the name of the first ID it could not
 * find.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

public final class CrFragmentWorldPlayablesBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader dynamicHeader;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvEmpty;

  public CrFragmentWorldPlayablesBinding(@NonNull ConstraintLayout rootView,
      @NonNull MainActivityDynamicHeader dynamicHeader, @NonNull ProgressBar pbLoading,
      @NonNull RecyclerView rvList, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.dynamicHeader = dynamicHeader;
    this.pbLoading = pbLoading;
    this.rvList = rvList;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater is told not to attach, so it returns the layout's root; when attachToParent is
   * true the root is added by hand, which requires a non-null parent.
   */
  @NonNull
  public static CrFragmentWorldPlayablesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_fragment_world_playables, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentWorldPlayablesBinding bind(@NonNull View rootView) {
    // id lives outside the labeled block and is set before each lookup, so after a break it names
    // the failed view: with R.id.rv_list absent, the header and spinner are found and id equals
    // R.id.rv_list.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are missing only the first in this order
      // is reported.
      id = R.id.dynamic_header;
      MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(rootView, id);
      if (dynamicHeader == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all four children are found; a root of
      // another class throws ClassCastException here.
      return new CrFragmentWorldPlayablesBinding((ConstraintLayout) rootView, dynamicHeader,
          pbLoading, rvList, tvEmpty);
    }
    // Turns the failed ID into its resource name for the message and throws instead of returning
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
