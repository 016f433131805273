/*
 * Holds typed references to a RecyclerView and an ImageView inside a RelativeLayout-rooted item.
 * Only bind is offered, so callers pass a view inflated by other means. bind casts that view to
 * RelativeLayout after it finds both children.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class SettingItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView itemRv;

  @NonNull
  public final ImageView settingIv;

  private SettingItemBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView itemRv,
      @NonNull ImageView settingIv) {
    this.rootView = rootView;
    this.itemRv = itemRv;
    this.settingIv = settingIv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingItemBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // itemRv is tried before settingIv, so a missing itemRv is reported even when settingIv is
      // also absent.
      id = R.id.itemRv;
      RecyclerView itemRv = ViewBindings.findChildViewById(rootView, id);
      if (itemRv == null) {
        break missingId;
      }

      id = R.id.settingIv;
      ImageView settingIv = ViewBindings.findChildViewById(rootView, id);
      if (settingIv == null) {
        break missingId;
      }

      // Reached only when both lookups return non-null. A root that is not a RelativeLayout throws
      // ClassCastException here.
      return new SettingItemBinding((RelativeLayout) rootView, itemRv, settingIv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
