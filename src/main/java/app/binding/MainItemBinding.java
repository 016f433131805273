/*
 * Wraps a LinearLayout that contains a single required RecyclerView and exposes it under two field
 * names. bind looks the list up once and throws naming R.id.cliMainItemRv if it is absent.
 * PcAndDisplayFeatureBinding builds one from its cliView child.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

/**
 * 包含cliMainItemRv列表的布局的ViewBinding
 */
public final class MainItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView mainItemRv;
  /**
   * The same views under the names the callers use.
   */
  @NonNull
  public final RecyclerView featureList;

  private MainItemBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView mainItemRv) {
    this.rootView = rootView;
    // featureList and mainItemRv are the same RecyclerView reference.
    this.featureList = mainItemRv;
    this.mainItemRv = mainItemRv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainItemBinding bind(@NonNull View rootView) {
    // With only one lookup, no labelled block is needed, and the throw sits inline.
    int id = R.id.cliMainItemRv;
    RecyclerView mainItemRv = ViewBindings.findChildViewById(rootView, id);
    if (mainItemRv == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new MainItemBinding((LinearLayout) rootView, mainItemRv);
  }
}
