// Written as the view binding generator would write it for res/layout/activity_home.xml.
package com.quamelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quamelia.R;

/**
 * Holds the home layout's views, looked up once by id, so callers use these fields instead of
 * repeated findViewById calls.
 */
public final class ActivityHomeBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView bannerWebView;

  @NonNull
  public final ImageView bgImage;

  @NonNull
  public final ListView listView;

  @NonNull
  public final FrameLayout mainLayout;

  @NonNull
  public final TextView txtVersion;

  private ActivityHomeBinding(@NonNull FrameLayout rootView, @NonNull WebView bannerWebView,
      @NonNull ImageView bgImage, @NonNull ListView listView, @NonNull FrameLayout mainLayout,
      @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.bannerWebView = bannerWebView;
    this.bgImage = bgImage;
    this.listView = listView;
    this.mainLayout = mainLayout;
    this.txtVersion = txtVersion;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent and no attach gives a detached root, which the caller is expected
    // to set as the content view through getRoot.
    return bind(inflater.inflate(R.layout.activity_home, null, false));
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // id holds the last id looked up, so the failure message names the first view missing in check
    // order.
    int id;
    // Any missing view breaks out of this block to the throw below. The block is left normally
    // only through the return.
    missingId: {
      id = R.id.bannerWebView;
      WebView bannerWebView = rootView.findViewById(id);
      if (bannerWebView == null) {
        break missingId;
      }

      id = R.id.bgImage;
      ImageView bgImage = rootView.findViewById(id);
      if (bgImage == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = rootView.findViewById(id);
      if (listView == null) {
        break missingId;
      }

      // The root itself serves as mainLayout, so it has no id lookup and no null check. A root
      // that is not a FrameLayout throws ClassCastException here.
      FrameLayout mainLayout = (FrameLayout) rootView;

      id = R.id.txtVersion;
      TextView txtVersion = rootView.findViewById(id);
      if (txtVersion == null) {
        break missingId;
      }

      return new ActivityHomeBinding((FrameLayout) rootView, bannerWebView, bgImage, listView,
          mainLayout, txtVersion);
    }
    // getResourceName gives the package-qualified name of the missing id, in the form
    // package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
