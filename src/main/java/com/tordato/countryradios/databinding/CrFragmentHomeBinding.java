/*
 * Binds the home layout: a LinearLayout root and seven views under it, the header, the tabs'
 * frame, the tab strip, the pager, a shadow view, the progress bar and the error text. inflate
 * hands the root to bind, which looks each id up in turn and builds the binding only when all
 * seven are found; the first absent id ends the search and is named in a NullPointerException.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

/** Holds the views of cr_fragment_home: the header, the tabs and their pages, the loading and error states. */
public final class CrFragmentHomeBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader dynamicHeader;

  @NonNull
  public final FrameLayout crHomeTabsContainer;

  @NonNull
  public final TabLayout crHomeTabs;

  @NonNull
  public final ViewPager2 crHomeViewPager;

  /**
   * Typed as a plain View, so only View methods apply without a cast.
   */
  @NonNull
  public final View emptyContentShadow;

  @NonNull
  public final ProgressBar crHomeProgress;

  @NonNull
  public final TextView tvError;

  /**
   * Assigns without checks; the non-null guarantee comes from bind, which only calls this after
   * every lookup succeeds.
   */
  public CrFragmentHomeBinding(@NonNull LinearLayout rootView, @NonNull MainActivityDynamicHeader dynamicHeader, @NonNull FrameLayout crHomeTabsContainer, @NonNull TabLayout crHomeTabs, @NonNull ViewPager2 crHomeViewPager, @NonNull View emptyContentShadow, @NonNull ProgressBar crHomeProgress, @NonNull TextView tvError) {
    this.rootView = rootView;
    this.dynamicHeader = dynamicHeader;
    this.crHomeTabsContainer = crHomeTabsContainer;
    this.crHomeTabs = crHomeTabs;
    this.crHomeViewPager = crHomeViewPager;
    this.emptyContentShadow = emptyContentShadow;
    this.crHomeProgress = crHomeProgress;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only sets layout params; adding the root happens below and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.cr_fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order decides which id is reported when several are absent: with both the pager
    // and the error text missing, the pager's id is reported, since it is checked first.
    missingId: {
      id = R.id.dynamic_header;
      MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(rootView, id);
      if (dynamicHeader == null) {
        break missingId;
      }

      id = R.id.cr_home_tabs_container;
      FrameLayout crHomeTabsContainer = ViewBindings.findChildViewById(rootView, id);
      if (crHomeTabsContainer == null) {
        break missingId;
      }

      id = R.id.cr_home_tabs;
      TabLayout crHomeTabs = ViewBindings.findChildViewById(rootView, id);
      if (crHomeTabs == null) {
        break missingId;
      }

      id = R.id.cr_home_view_pager;
      ViewPager2 crHomeViewPager = ViewBindings.findChildViewById(rootView, id);
      if (crHomeViewPager == null) {
        break missingId;
      }

      id = R.id.empty_content_shadow;
      // Bound as View, so any widget type under this id passes.
      View emptyContentShadow = ViewBindings.findChildViewById(rootView, id);
      if (emptyContentShadow == null) {
        break missingId;
      }

      id = R.id.cr_home_progress;
      ProgressBar crHomeProgress = ViewBindings.findChildViewById(rootView, id);
      if (crHomeProgress == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      // Reached only after all seven checks; the cast requires the root to be a LinearLayout.
      return new CrFragmentHomeBinding((LinearLayout) rootView, dynamicHeader, crHomeTabsContainer, crHomeTabs, crHomeViewPager, emptyContentShadow, crHomeProgress, tvError);
    }
    // getResourceName turns the int id into package:id/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
