/*
 * Binds the views of a list screen layout with a header, back button, title, loading spinner, item
 * list and empty-state text. inflate builds R.layout.cr_fragment_list_with_stations_count and
 * passes its root to bind. bind finds the six children by ID in order and throws with the name of
 * the first one that is absent. The binding keeps final references into one view tree and exposes
 * its RelativeLayout root through getRoot.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

public final class CrFragmentListWithStationsCountBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Typed as the app's MainActivityDynamicHeader; bind's lookup casts to this class, so the layout
   * must use it for R.id.dynamic_header or bind throws ClassCastException.
   */
  @NonNull
  public final MainActivityDynamicHeader dynamicHeader;

  @NonNull
  public final ImageButton ibBack;

  @NonNull
  public final TextView listTitle;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvEmpty;

  public CrFragmentListWithStationsCountBinding(@NonNull RelativeLayout rootView,
      @NonNull MainActivityDynamicHeader dynamicHeader, @NonNull ImageButton ibBack,
      @NonNull TextView listTitle, @NonNull ProgressBar pbLoading, @NonNull RecyclerView rvItems,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.dynamicHeader = dynamicHeader;
    this.ibBack = ibBack;
    this.listTitle = listTitle;
    this.pbLoading = pbLoading;
    this.rvItems = rvItems;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater is told not to attach, so it returns the layout root itself; attaching then
   * happens by hand, which needs a non-null parent whenever attachToParent is true.
   */
  @NonNull
  public static CrFragmentListWithStationsCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_fragment_list_with_stations_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentListWithStationsCountBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this block and skips the return; id keeps the last ID tried,
    // so if R.id.list_title is missing, the first two lookups succeed and that ID's name goes into
    // the exception.
    missingId: {
      id = R.id.dynamic_header;
      MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(rootView, id);
      if (dynamicHeader == null) {
        break missingId;
      }

      id = R.id.ib_back;
      ImageButton ibBack = ViewBindings.findChildViewById(rootView, id);
      if (ibBack == null) {
        break missingId;
      }

      id = R.id.list_title;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.rv_items;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all six children are found.
      return new CrFragmentListWithStationsCountBinding((RelativeLayout) rootView, dynamicHeader,
          ibBack, listTitle, pbLoading, rvItems, tvEmpty);
    }
    // Builds the message from the resource name of the ID that failed and throws, so no partly
    // built binding is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
