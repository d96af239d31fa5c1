/*
 * Binds the regions list layout: a LinearLayout root holding the header, the regions RecyclerView,
 * a loading bar and an empty-state text. inflate always goes through bind, which checks the four
 * ids in that order and throws at the first one it cannot find, so a binding it returns has all
 * four.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

/** Holds the views of cr_fragment_regions_list: the header, the regions, the loading and empty states. */
public final class CrFragmentRegionsListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader dynamicHeader;

  @NonNull
  public final RecyclerView regionsList;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvEmpty;

  public CrFragmentRegionsListBinding(@NonNull LinearLayout rootView, @NonNull MainActivityDynamicHeader dynamicHeader, @NonNull RecyclerView regionsList, @NonNull ProgressBar pbLoading, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.dynamicHeader = dynamicHeader;
    this.regionsList = regionsList;
    this.pbLoading = pbLoading;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentRegionsListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only sets layout params; the root is added below only when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.cr_fragment_regions_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentRegionsListBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; breaking out with it lets the code after the block report
    // which view is absent, e.g. R.id.tv_empty when only the empty text is missing.
    missingId: {
      id = R.id.dynamic_header;
      MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(rootView, id);
      if (dynamicHeader == null) {
        break missingId;
      }

      id = R.id.regionsList;
      RecyclerView regionsList = ViewBindings.findChildViewById(rootView, id);
      if (regionsList == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // Only reached with all four found; the cast needs the root to be a LinearLayout.
      return new CrFragmentRegionsListBinding((LinearLayout) rootView, dynamicHeader, regionsList, pbLoading, tvEmpty);
    }
    // getResourceName turns the int id into package:id/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
