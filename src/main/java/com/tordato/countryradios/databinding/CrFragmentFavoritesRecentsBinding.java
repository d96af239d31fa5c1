/*
 * Binds the favorites-and-recents layout: its LinearLayout root and the header view below it.
 * inflate calls bind, which throws a NullPointerException naming the id if the header is not
 * found.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

/** Holds the views of cr_fragment_favorites_recents: the header (the two lists are child fragments). */
public final class CrFragmentFavoritesRecentsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader dynamicHeader;

  public CrFragmentFavoritesRecentsBinding(@NonNull LinearLayout rootView, @NonNull MainActivityDynamicHeader dynamicHeader) {
    this.rootView = rootView;
    this.dynamicHeader = dynamicHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentFavoritesRecentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, which may be null, only sets layout params; the root is added below only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.cr_fragment_favorites_recents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentFavoritesRecentsBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, a break can only leave id as R.id.dynamic_header, so that is the only
    // name the message can carry.
    missingId: {
      id = R.id.dynamic_header;
      MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(rootView, id);
      if (dynamicHeader == null) {
        break missingId;
      }

      return new CrFragmentFavoritesRecentsBinding((LinearLayout) rootView, dynamicHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
