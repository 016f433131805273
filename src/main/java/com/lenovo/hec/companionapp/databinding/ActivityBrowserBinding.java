/*
 * Binds the activity_browser layout, a ConstraintLayout root that holds a toolbar, a progress bar
 * and a WebView. inflate creates the layout, adds it to the parent only when asked to, and
 * delegates to bind. bind finds the three children in order and throws a NullPointerException
 * naming the first id that is absent.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class ActivityBrowserBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final Toolbar browserToolbar;

  public final ProgressBar progress;

  public final WebView wv;

  private ActivityBrowserBinding(ConstraintLayout rootView,
      Toolbar browserToolbar, ProgressBar progress, WebView wv) {
    this.rootView = rootView;
    this.browserToolbar = browserToolbar;
    this.progress = progress;
    this.wv = wv;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityBrowserBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityBrowserBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the layout root even when a parent is given. addView is
    // then done by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityBrowserBinding bind(View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.browser_toolbar;
      Toolbar browserToolbar = ViewBindings.findChildViewById(rootView, id);
      if (browserToolbar == null) {
        break missingId;
      }

      // R.id.progress is also bound by the auth layout, but the search covers only this root's
      // subtree, so only this tree's view can be returned.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.wv;
      WebView wv = ViewBindings.findChildViewById(rootView, id);
      if (wv == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout and throws
      // ClassCastException otherwise.
      return new ActivityBrowserBinding((ConstraintLayout) rootView, browserToolbar, progress, wv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
