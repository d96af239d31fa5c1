/*
 * Binds one region row: a LinearLayout root with the region's title and station-count texts.
 * inflate passes the root to bind, which looks both ids up and throws at the first one absent.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;

/** Holds the views of cr_regions_item: a region's name and its number of stations. */
public final class CrRegionsItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView regionTitle;

  @NonNull
  public final TextView regionStationsCount;

  public CrRegionsItemBinding(@NonNull LinearLayout rootView, @NonNull TextView regionTitle, @NonNull TextView regionStationsCount) {
    this.rootView = rootView;
    this.regionTitle = regionTitle;
    this.regionStationsCount = regionStationsCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrRegionsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only sets layout params; the row is added below only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.cr_regions_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrRegionsItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups go title then count, so a row missing both reports R.id.region_title.
    missingId: {
      id = R.id.region_title;
      TextView regionTitle = ViewBindings.findChildViewById(rootView, id);
      if (regionTitle == null) {
        break missingId;
      }

      id = R.id.region_stations_count;
      TextView regionStationsCount = ViewBindings.findChildViewById(rootView, id);
      if (regionStationsCount == null) {
        break missingId;
      }

      // Reached with both texts found; the cast needs the row's root to be a LinearLayout.
      return new CrRegionsItemBinding((LinearLayout) rootView, regionTitle, regionStationsCount);
    }
    // getResourceName gives package:id/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
