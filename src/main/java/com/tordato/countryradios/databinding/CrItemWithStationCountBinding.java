/*
 * Binds a list item layout whose CardView root holds an arrow icon, a stations count text and a
 * title text. inflate builds R.layout.cr_item_with_station_count and passes the root to bind,
 * which looks up the three children by ID in order and throws with the name of the first one
 * missing.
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

public final class CrItemWithStationCountBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final ImageView itemArrowIcon;

  @NonNull
  public final TextView itemStationsCount;

  @NonNull
  public final TextView itemTitle;

  public CrItemWithStationCountBinding(@NonNull CardView rootView,
      @NonNull ImageView itemArrowIcon, @NonNull TextView itemStationsCount,
      @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.itemArrowIcon = itemArrowIcon;
    this.itemStationsCount = itemStationsCount;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * parent is passed to the inflater only for layout params, because attachToParent is applied by
   * hand afterwards; with attachToParent true, parent must not be null.
   */
  @NonNull
  public static CrItemWithStationCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_item_with_station_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrItemWithStationCountBinding bind(@NonNull View rootView) {
    // id is set before each lookup and survives the labeled block, so a break leaves it on the
    // failing ID: if R.id.item_title is missing, the icon and count are found and the exception
    // names item_title.
    int id;
    missingId: {
      id = R.id.item_arrow_icon;
      ImageView itemArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemArrowIcon == null) {
        break missingId;
      }

      id = R.id.item_stations_count;
      TextView itemStationsCount = ViewBindings.findChildViewById(rootView, id);
      if (itemStationsCount == null) {
        break missingId;
      }

      id = R.id.item_title;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // The root must be a CardView; the cast happens only after all three children are found, so
      // a missing child is reported first.
      return new CrItemWithStationCountBinding((CardView) rootView, itemArrowIcon,
          itemStationsCount, itemTitle);
    }
    // Converts the failed ID to its resource name for the message and throws, so no binding with
    // an empty field is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
