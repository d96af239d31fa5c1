/*
 * Binds the podcasts layout, whose root is a RelativeLayout, and four views below it: header,
 * podcast RecyclerView, loading bar and empty-state text. inflate passes the new root to bind,
 * which finds the four in order and throws naming the first id it cannot find.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

/**
 * Holds the views of cr_fragment_podcasts: header, podcast list, progress bar and empty text.
 */
public final class CrFragmentPodcastsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader dynamicHeader;

  @NonNull
  public final RecyclerView rvPodcasts;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvEmpty;

  public CrFragmentPodcastsBinding(@NonNull RelativeLayout rootView,
      @NonNull MainActivityDynamicHeader dynamicHeader, @NonNull RecyclerView rvPodcasts,
      @NonNull ProgressBar pbLoading, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.dynamicHeader = dynamicHeader;
    this.rvPodcasts = rvPodcasts;
    this.pbLoading = pbLoading;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentPodcastsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only sets layout params; the root is added below only when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.cr_fragment_podcasts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentPodcastsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup share one throw; id is set before each search, so
    // it still holds the failing id after break, e.g. R.id.pb_loading when only the loading bar is
    // absent.
    missingId: {
      id = R.id.dynamic_header;
      MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(rootView, id);
      if (dynamicHeader == null) {
        break missingId;
      }

      id = R.id.rv_podcasts;
      RecyclerView rvPodcasts = ViewBindings.findChildViewById(rootView, id);
      if (rvPodcasts == null) {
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

      // Cast to RelativeLayout: a layout with another root type fails here with ClassCastException
      // rather than with the missing-view message.
      return new CrFragmentPodcastsBinding((RelativeLayout) rootView, dynamicHeader, rvPodcasts,
          pbLoading, tvEmpty);
    }
    // The name comes from the root's resources as package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
