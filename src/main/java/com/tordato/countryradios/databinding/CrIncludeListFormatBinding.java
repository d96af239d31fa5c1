/*
 * Binds two image buttons that the layout adds straight into a given parent, so that parent itself
 * serves as the binding's root. inflate attaches the layout to the parent, then binds the parent;
 * bind can also take any view that already holds both ids.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

/** Binding for the list/grid buttons, merged into their parent. */
public final class CrIncludeListFormatBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton ibListingTypeGrid;

  @NonNull
  public final ImageButton ibListingTypeList;

  public CrIncludeListFormatBinding(@NonNull View rootView, @NonNull ImageButton ibListingTypeGrid,
      @NonNull ImageButton ibListingTypeList) {
    this.rootView = rootView;
    this.ibListingTypeGrid = ibListingTypeGrid;
    this.ibListingTypeList = ibListingTypeList;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static CrIncludeListFormatBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The two-argument inflate attaches to parent, so its return value is not kept; the parent is
    // then searched for the buttons and becomes the root.
    inflater.inflate(R.layout.cr_include_list_format, parent);
    return bind(parent);
  }

  @NonNull
  public static CrIncludeListFormatBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ib_listing_type_grid;
      ImageButton ibListingTypeGrid = ViewBindings.findChildViewById(rootView, id);
      if (ibListingTypeGrid == null) {
        break missingId;
      }

      id = R.id.ib_listing_type_list;
      ImageButton ibListingTypeList = ViewBindings.findChildViewById(rootView, id);
      if (ibListingTypeList == null) {
        break missingId;
      }

      // No cast: the root stays a plain View, since it is whatever view the caller gave.
      return new CrIncludeListFormatBinding(rootView, ibListingTypeGrid, ibListingTypeList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
