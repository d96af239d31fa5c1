/*
 * Binds a layout whose one required child is a dynamic header under a RelativeLayout root. inflate
 * builds R.layout.cr_fragment_near_me_with_search and passes the root to bind. bind looks up the
 * header by ID and either wraps both views or throws with the missing ID's resource name.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

public final class CrFragmentNearMeWithSearchBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader dynamicHeader;

  public CrFragmentNearMeWithSearchBinding(@NonNull RelativeLayout rootView,
      @NonNull MainActivityDynamicHeader dynamicHeader) {
    this.rootView = rootView;
    this.dynamicHeader = dynamicHeader;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching, then adds the root to parent by hand when attachToParent is true,
   * which needs parent to be non-null in that case.
   */
  @NonNull
  public static CrFragmentNearMeWithSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_fragment_near_me_with_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentNearMeWithSearchBinding bind(@NonNull View rootView) {
    // With a single lookup there is no labeled block; a failed check throws at once, naming
    // R.id.dynamic_header's resource name in the message.
    int id = R.id.dynamic_header;
    MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(rootView, id);
    if (dynamicHeader == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a RelativeLayout, and the cast comes only after the header is found.
    return new CrFragmentNearMeWithSearchBinding((RelativeLayout) rootView, dynamicHeader);
  }
}
