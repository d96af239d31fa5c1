/*
 * Binds the main screen's LinearLayout root and three views found under it: the banner's frame,
 * the bottom navigation bar and the mini player's frame. Both inflate overloads end in bind, which
 * finds each id in a fixed order and throws at the first one not found, naming it.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tordato.countryradios.R;

/**
 * Binding for the main screen: the banner, the mini player's container and the bottom bar; the nav
 * host is found by its id.
 */
public final class CrActivityMainBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final BottomNavigationView crBottombar;

  @NonNull
  public final FrameLayout crMiniplayerContainer;

  public CrActivityMainBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout bannerContainer,
      @NonNull BottomNavigationView crBottombar, @NonNull FrameLayout crMiniplayerContainer) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.crBottombar = crBottombar;
    this.crMiniplayerContainer = crMiniplayerContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; adding it happens below, only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.cr_activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, and a break jumps past the return with id still set to
    // the failed lookup; with no bottom bar, id is R.id.cr_bottombar and the mini player is never
    // searched.
    missingId: {
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.cr_bottombar;
      BottomNavigationView crBottombar = ViewBindings.findChildViewById(rootView, id);
      if (crBottombar == null) {
        break missingId;
      }

      id = R.id.cr_miniplayer_container;
      FrameLayout crMiniplayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (crMiniplayerContainer == null) {
        break missingId;
      }

      // Reached only when all three were found; the root cast throws if the layout's root is not a
      // LinearLayout.
      return new CrActivityMainBinding((LinearLayout) rootView, bannerContainer, crBottombar,
          crMiniplayerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
