/*
 * Binds pairing_code_layout, a ConstraintLayout root that is exposed both as itself and as
 * pairingParentLayout, along with three TextViews. bind takes the root directly, then looks up
 * tv_pair_code_title, tv_pairing_code and tv_timer in that order. It throws for the first one
 * missing.
 */
package com.lenovo.hec.companionapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lenovo.hec.companionapp.R;

public final class PairingCodeLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout pairingParentLayout;

  @NonNull
  public final TextView tvPairCodeTitle;

  @NonNull
  public final TextView tvPairingCode;

  @NonNull
  public final TextView tvTimer;

  private PairingCodeLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout pairingParentLayout, @NonNull TextView tvPairCodeTitle,
      @NonNull TextView tvPairingCode, @NonNull TextView tvTimer) {
    this.rootView = rootView;
    this.pairingParentLayout = pairingParentLayout;
    this.tvPairCodeTitle = tvPairCodeTitle;
    this.tvPairingCode = tvPairingCode;
    this.tvTimer = tvTimer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PairingCodeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PairingCodeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the inflated root, not parent. attachToParent true
    // then attaches it through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pairing_code_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PairingCodeLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Not looked up: the root is cast straight to ConstraintLayout, so this field can never be
      // the missing one. A root of the wrong type throws ClassCastException before any lookup
      // runs.
      ConstraintLayout pairingParentLayout = (ConstraintLayout) rootView;

      // Checked first, so a layout missing all three TextViews reports tv_pair_code_title.
      id = R.id.tv_pair_code_title;
      TextView tvPairCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPairCodeTitle == null) {
        break missingId;
      }

      id = R.id.tv_pairing_code;
      TextView tvPairingCode = ViewBindings.findChildViewById(rootView, id);
      if (tvPairingCode == null) {
        break missingId;
      }

      id = R.id.tv_timer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      // rootView and pairingParentLayout are passed as the same object.
      return new PairingCodeLayoutBinding((ConstraintLayout) rootView, pairingParentLayout,
          tvPairCodeTitle, tvPairingCode, tvTimer);
    }
    // id holds whichever of the three TextView ids failed, because the pairingParentLayout step
    // never sets it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
