package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.ListingTypeView;

/**
 * Holds the views of cr_search_header_without_logo, the header of the search screen: back, the
 * query, the list or grid toggle and settings.
 */
public final class CrSearchHeaderWithoutLogoBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final EditText editText;

  @NonNull
  public final ListingTypeView listingType;

  @NonNull
  public final ImageButton btnSettings;

  public CrSearchHeaderWithoutLogoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull EditText editText,
      @NonNull ListingTypeView listingType, @NonNull ImageButton btnSettings) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.editText = editText;
    this.listingType = listingType;
    this.btnSettings = btnSettings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrSearchHeaderWithoutLogoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.listing_type;
      ListingTypeView listingType = ViewBindings.findChildViewById(rootView, id);
      if (listingType == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      return new CrSearchHeaderWithoutLogoBinding((LinearLayout) rootView, backButton, editText,
          listingType, btnSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
