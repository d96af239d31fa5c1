package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

/**
 * Holds the views of cr_fragment_search: the included search header and the progress bar. The
 * two result lists are filled by child fragments, found by id.
 */
public final class CrFragmentSearchBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final CrSearchHeaderWithoutLogoBinding dynamicHeader;

  @NonNull
  public final ProgressBar pbLoading;

  public CrFragmentSearchBinding(@NonNull LinearLayout rootView,
      @NonNull CrSearchHeaderWithoutLogoBinding dynamicHeader, @NonNull ProgressBar pbLoading) {
    this.rootView = rootView;
    this.dynamicHeader = dynamicHeader;
    this.pbLoading = pbLoading;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentSearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dynamic_header;
      View dynamicHeader = ViewBindings.findChildViewById(rootView, id);
      if (dynamicHeader == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      return new CrFragmentSearchBinding((LinearLayout) rootView,
          CrSearchHeaderWithoutLogoBinding.bind(dynamicHeader), pbLoading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
