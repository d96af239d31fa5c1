/*
 * Holds fixed references to the views of the premium purchase screen so callers can reach each one
 * without repeated lookups. Callers either call inflate, which builds
 * R.layout.cr_fragment_buy_premium and passes its root to bind, or call bind on a view tree that
 * is already inflated. bind resolves twenty child views by ID in a fixed order and builds the
 * binding only after every lookup succeeds. If any view is absent it throws, so it never returns a
 * partly filled object. The fields are final, so each binding stays tied to the one view tree it
 * was built from.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

public final class CrFragmentBuyPremiumBinding implements ViewBinding {
  /**
   * The root of the bound tree, returned by getRoot; bind gets it by casting the view it was
   * given, so the layout's top element must be a ConstraintLayout or bind throws
   * ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final Button btnPrivacyPolicy;

  @NonNull
  public final Button btnTermsConditions;

  /**
   * Declared as a RelativeLayout: bind assigns the found view to a local of this type, so a view
   * with this ID of any other class makes bind throw ClassCastException instead of the
   * missing-view error.
   */
  @NonNull
  public final RelativeLayout cvBuyApp;

  @NonNull
  public final ImageView flBuyAppBackground;

  @NonNull
  public final LinearLayout flPrivacyBackground;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final ImageView ivPriceBackground;

  @NonNull
  public final ImageView ivSubtitleBackground;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final FrameLayout priceStrikethroughEffect;

  @NonNull
  public final TextView tvBadgeLimitedBackground;

  @NonNull
  public final TextView tvErrorMessage;

  @NonNull
  public final TextView tvFormattedPrice;

  @NonNull
  public final TextView tvFormattedPriceWithoutDiscount;

  @NonNull
  public final TextView tvLoremIpsum;

  @NonNull
  public final TextView tvSubtitlePremium;

  @NonNull
  public final TextView tvTitlePremium;

  @NonNull
  public final TextView tvWinSoundEqualizer;

  @NonNull
  public final TextView tvWinWithoutVisualAds;

  public CrFragmentBuyPremiumBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnClose, @NonNull Button btnPrivacyPolicy,
      @NonNull Button btnTermsConditions, @NonNull RelativeLayout cvBuyApp,
      @NonNull ImageView flBuyAppBackground, @NonNull LinearLayout flPrivacyBackground,
      @NonNull ImageView ivAppIcon, @NonNull ImageView ivPriceBackground,
      @NonNull ImageView ivSubtitleBackground, @NonNull ProgressBar pbLoading,
      @NonNull FrameLayout priceStrikethroughEffect, @NonNull TextView tvBadgeLimitedBackground,
      @NonNull TextView tvErrorMessage, @NonNull TextView tvFormattedPrice,
      @NonNull TextView tvFormattedPriceWithoutDiscount, @NonNull TextView tvLoremIpsum,
      @NonNull TextView tvSubtitlePremium, @NonNull TextView tvTitlePremium,
      @NonNull TextView tvWinSoundEqualizer, @NonNull TextView tvWinWithoutVisualAds) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnPrivacyPolicy = btnPrivacyPolicy;
    this.btnTermsConditions = btnTermsConditions;
    this.cvBuyApp = cvBuyApp;
    this.flBuyAppBackground = flBuyAppBackground;
    this.flPrivacyBackground = flPrivacyBackground;
    this.ivAppIcon = ivAppIcon;
    this.ivPriceBackground = ivPriceBackground;
    this.ivSubtitleBackground = ivSubtitleBackground;
    this.pbLoading = pbLoading;
    this.priceStrikethroughEffect = priceStrikethroughEffect;
    this.tvBadgeLimitedBackground = tvBadgeLimitedBackground;
    this.tvErrorMessage = tvErrorMessage;
    this.tvFormattedPrice = tvFormattedPrice;
    this.tvFormattedPriceWithoutDiscount = tvFormattedPriceWithoutDiscount;
    this.tvLoremIpsum = tvLoremIpsum;
    this.tvSubtitlePremium = tvSubtitlePremium;
    this.tvTitlePremium = tvTitlePremium;
    this.tvWinSoundEqualizer = tvWinSoundEqualizer;
    this.tvWinWithoutVisualAds = tvWinWithoutVisualAds;
  }

  /**
   * Returns the stored root, which is the same view object bind received, not a copy.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes false to the inflater so it returns the layout's own root rather than the parent, then
   * attaches by hand only when asked; parent is still passed so the root's layout params are built
   * for it. When attachToParent is true, parent must not be null, or addView throws
   * NullPointerException.
   */
  @NonNull
  public static CrFragmentBuyPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_fragment_buy_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so the same lookups happen whether or not the root is
    // attached.
    return bind(root);
  }

  /**
   * Looks up each required child of rootView by ID, one at a time in field order, and returns a
   * binding only when all twenty are found; the labeled block missingId lets any failed lookup
   * jump past the return to the error code below it.
   */
  @NonNull
  public static CrFragmentBuyPremiumBinding bind(@NonNull View rootView) {
    // id is declared outside the block and reassigned before each lookup, so after a break it
    // still holds the ID that failed: if R.id.pb_loading is absent, the nine earlier lookups
    // succeed and id equals R.id.pb_loading when control leaves the block.
    int id;
    missingId: {
      id = R.id.btn_close;
      // findChildViewById searches rootView's descendants; the local's declared type casts the
      // result, so only a null result leads to the break, while a wrong class throws right here.
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_privacy_policy;
      Button btnPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.btn_terms_conditions;
      Button btnTermsConditions = ViewBindings.findChildViewById(rootView, id);
      if (btnTermsConditions == null) {
        break missingId;
      }

      id = R.id.cv_buy_app;
      RelativeLayout cvBuyApp = ViewBindings.findChildViewById(rootView, id);
      if (cvBuyApp == null) {
        break missingId;
      }

      id = R.id.fl_buy_app_background;
      ImageView flBuyAppBackground = ViewBindings.findChildViewById(rootView, id);
      if (flBuyAppBackground == null) {
        break missingId;
      }

      id = R.id.fl_privacy_background;
      LinearLayout flPrivacyBackground = ViewBindings.findChildViewById(rootView, id);
      if (flPrivacyBackground == null) {
        break missingId;
      }

      id = R.id.iv_app_icon;
      ImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.iv_price_background;
      ImageView ivPriceBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivPriceBackground == null) {
        break missingId;
      }

      id = R.id.iv_subtitle_background;
      ImageView ivSubtitleBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivSubtitleBackground == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.price_strikethrough_effect;
      FrameLayout priceStrikethroughEffect = ViewBindings.findChildViewById(rootView, id);
      if (priceStrikethroughEffect == null) {
        break missingId;
      }

      id = R.id.tv_badge_limited_background;
      TextView tvBadgeLimitedBackground = ViewBindings.findChildViewById(rootView, id);
      if (tvBadgeLimitedBackground == null) {
        break missingId;
      }

      id = R.id.tv_error_message;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      id = R.id.tv_formatted_price;
      TextView tvFormattedPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvFormattedPrice == null) {
        break missingId;
      }

      id = R.id.tv_formatted_price_without_discount;
      TextView tvFormattedPriceWithoutDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvFormattedPriceWithoutDiscount == null) {
        break missingId;
      }

      id = R.id.tv_lorem_ipsum;
      TextView tvLoremIpsum = ViewBindings.findChildViewById(rootView, id);
      if (tvLoremIpsum == null) {
        break missingId;
      }

      id = R.id.tv_subtitle_premium;
      TextView tvSubtitlePremium = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitlePremium == null) {
        break missingId;
      }

      id = R.id.tv_title_premium;
      TextView tvTitlePremium = ViewBindings.findChildViewById(rootView, id);
      if (tvTitlePremium == null) {
        break missingId;
      }

      id = R.id.tv_win_sound_equalizer;
      TextView tvWinSoundEqualizer = ViewBindings.findChildViewById(rootView, id);
      if (tvWinSoundEqualizer == null) {
        break missingId;
      }

      id = R.id.tv_win_without_visual_ads;
      TextView tvWinWithoutVisualAds = ViewBindings.findChildViewById(rootView, id);
      if (tvWinWithoutVisualAds == null) {
        break missingId;
      }

      // The root is cast only after every child lookup succeeds, so a missing child is reported
      // before a wrong root type would be.
      return new CrFragmentBuyPremiumBinding((ConstraintLayout) rootView, btnClose, btnPrivacyPolicy,
          btnTermsConditions, cvBuyApp, flBuyAppBackground, flPrivacyBackground, ivAppIcon,
          ivPriceBackground, ivSubtitleBackground, pbLoading, priceStrikethroughEffect,
          tvBadgeLimitedBackground, tvErrorMessage, tvFormattedPrice, tvFormattedPriceWithoutDiscount,
          tvLoremIpsum, tvSubtitlePremium, tvTitlePremium, tvWinSoundEqualizer,
          tvWinWithoutVisualAds);
    }
    // getResourceName turns the numeric ID into its readable name in the form package:type/entry,
    // ending in id/pb_loading for the example above, so the message names the view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers never receive a binding with an empty field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
