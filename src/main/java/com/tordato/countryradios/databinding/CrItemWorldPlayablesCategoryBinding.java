/*
 * Binds a category item layout whose CardView root holds an arrow icon and a title text. inflate
 * builds R.layout.cr_item_world_playables_category and passes the root to bind. bind finds both
 * children by ID in order and returns a binding, or throws with the resource name of the first ID
 * it could not find.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

public final class CrItemWorldPlayablesCategoryBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final ImageView regionArrowIcon;

  @NonNull
  public final TextView regionTitle;

  public CrItemWorldPlayablesCategoryBinding(@NonNull CardView rootView,
      @NonNull ImageView regionArrowIcon, @NonNull TextView regionTitle) {
    this.rootView = rootView;
    this.regionArrowIcon = regionArrowIcon;
    this.regionTitle = regionTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching so the returned view is the item root, then adds it to parent by
   * hand only when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static CrItemWorldPlayablesCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_item_world_playables_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrItemWorldPlayablesCategoryBinding bind(@NonNull View rootView) {
    // id keeps the last ID tried after a break: with R.id.region_arrow_icon present and
    // R.id.region_title absent, id equals R.id.region_title when control reaches the throw.
    int id;
    missingId: {
      id = R.id.region_arrow_icon;
      ImageView regionArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (regionArrowIcon == null) {
        break missingId;
      }

      id = R.id.region_title;
      TextView regionTitle = ViewBindings.findChildViewById(rootView, id);
      if (regionTitle == null) {
        break missingId;
      }

      // The CardView cast runs only after both children are found.
      return new CrItemWorldPlayablesCategoryBinding((CardView) rootView, regionArrowIcon,
          regionTitle);
    }
    // Maps the failed ID to its readable resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
