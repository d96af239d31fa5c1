/*
 * Binds a filtered list screen: a loading spinner, a list, an appcompat Toolbar and an
 * empty-message text under a ConstraintLayout root. inflate builds
 * R.layout.cr_fragment_world_playables_filter_list and hands the root to bind. bind resolves the
 * four children by ID in a fixed order and returns a binding only if all exist, otherwise it
 * throws naming the first missing ID.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

public final class CrFragmentWorldPlayablesFilterListBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvRadiosList;

  /**
   * Held as the androidx appcompat Toolbar; a view with this ID of another toolbar class fails the
   * cast in bind.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvEmptyMessage;

  public CrFragmentWorldPlayablesFilterListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar pbLoading, @NonNull RecyclerView rvRadiosList, @NonNull Toolbar toolbar,
      @NonNull TextView tvEmptyMessage) {
    this.rootView = rootView;
    this.pbLoading = pbLoading;
    this.rvRadiosList = rvRadiosList;
    this.toolbar = toolbar;
    this.tvEmptyMessage = tvEmptyMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached so the returned view is the layout root, then attaches it manually when
   * attachToParent is true; parent must be non-null in that case.
   */
  @NonNull
  public static CrFragmentWorldPlayablesFilterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_fragment_world_playables_filter_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentWorldPlayablesFilterListBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a break leaves id equal to the ID that failed; if R.id.toolbar
    // is missing, the spinner and list are found and the exception names the toolbar's ID.
    int id;
    missingId: {
      // This layout uses the IDs R.id.pbLoading, R.id.rvRadiosList and R.id.tvEmptyMessage, which
      // are separate resource IDs from the snake_case R.id.pb_loading used by other layouts.
      id = R.id.pbLoading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.rvRadiosList;
      RecyclerView rvRadiosList = ViewBindings.findChildViewById(rootView, id);
      if (rvRadiosList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvEmptyMessage;
      TextView tvEmptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyMessage == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child lookup has succeeded.
      return new CrFragmentWorldPlayablesFilterListBinding((ConstraintLayout) rootView, pbLoading,
          rvRadiosList, toolbar, tvEmptyMessage);
    }
    // Resolves the failed ID to its resource name for the message and throws rather than returning
    // a partial binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
