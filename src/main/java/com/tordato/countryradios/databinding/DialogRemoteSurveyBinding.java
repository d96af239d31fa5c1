/*
 * Binds the survey dialog layout: a FrameLayout root with a close button, a progress bar and a
 * WebView. The one-argument inflate passes no parent; both inflate overloads end in bind, which
 * finds the three ids in order and throws a NullPointerException naming the first absent one.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

/**
 * Binding for the remote survey dialog: the page's web view, its loading spinner and the close
 * button.
 */
public final class DialogRemoteSurveyBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final WebView webview;

  public DialogRemoteSurveyBinding(@NonNull FrameLayout rootView, @NonNull Button closeButton,
      @NonNull ProgressBar progressBar, @NonNull WebView webview) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.progressBar = progressBar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRemoteSurveyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied, and the view stays detached
    // for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRemoteSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only sets layout params; adding happens below and only when attachToParent is
    // true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_remote_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRemoteSurveyBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a missing WebView leaves id as R.id.webview when the break
    // lands after the block.
    missingId: {
      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Reached with all three found; the cast needs a FrameLayout root.
      return new DialogRemoteSurveyBinding((FrameLayout) rootView, closeButton, progressBar,
          webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
