/*
 * Holds typed references to the views of the R.layout.activity_webcam tree, so callers reach each
 * control through a field instead of a lookup. Either inflate overload builds the tree and passes
 * its root to bind, and bind can also be called on a tree inflated elsewhere. bind looks up each
 * required id in a fixed order, stops at the first one that is absent and throws a
 * NullPointerException naming it; only when every lookup succeeds does it call the private
 * constructor. Four close-button slots hold CloseButtonBinding objects made from the found view
 * instead of the raw view. An instance keeps no state beyond these final references.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class WebcamBinding implements ViewBinding {
  /**
   * The view given to bind, cast to ConstraintLayout there; getRoot returns this reference, and it
   * is the only field not exposed directly.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields from here down follow the same order as the constructor parameters, the
   * assignments and the lookups in bind, so adding a view means inserting it at the matching place
   * in all four.
   */
  @NonNull
  public final ConstraintLayout advCamSelectSettings;

  @NonNull
  public final ConstraintLayout advSubTrackEn;

  @NonNull
  public final ConstraintLayout advSubTrackSettings;

  /**
   * A CameraX PreviewView from androidx.camera.view; the binding only holds the reference and
   * attaches nothing to it.
   */
  @NonNull
  public final PreviewView previewView;

  /**
   * The binding sets no range, progress or listener on this or the other SeekBar fields; they keep
   * what the layout declares until other code changes them.
   */
  @NonNull
  public final SeekBar seekBarBlurStrength;

  @NonNull
  public final SeekBar seekBarCamSelect;

  @NonNull
  public final SeekBar seekBarCamZoom;

  @NonNull
  public final SeekBar seekBarFaceMovement;

  @NonNull
  public final SeekBar seekBarFaceOccupy;

  /**
   * Typed as android.widget.Switch; the cast at its assignment in bind means a layout widget of a
   * class that is not a Switch makes bind throw ClassCastException, not the missing-view
   * exception.
   */
  @NonNull
  public final Switch switchFaceTrack;

  /**
   * The TextView fields are looked up by id only; their text comes from the layout until callers
   * set it.
   */
  @NonNull
  public final TextView textViewAdvCamSelect;

  @NonNull
  public final TextView textViewAdvCamSelectValue;

  @NonNull
  public final TextView textViewBackground;

  @NonNull
  public final TextView textViewBlurStrength;

  @NonNull
  public final TextView textViewBlurStrengthValue;

  @NonNull
  public final TextView textViewCamZoom;

  @NonNull
  public final TextView textViewCameraVideoMute;

  @NonNull
  public final TextView textViewFaceMovement;

  @NonNull
  public final TextView textViewFaceMovementValue;

  @NonNull
  public final TextView textViewFaceOccupy;

  @NonNull
  public final TextView textViewFaceOccupyValue;

  @NonNull
  public final TextView textViewFacing;

  @NonNull
  public final TextView textViewMoreSettings;

  @NonNull
  public final TextView textViewOssLicense;

  @NonNull
  public final TextView textViewSubjectTrack;

  @NonNull
  public final TextView textViewSubjectTracking;

  @NonNull
  public final TextView textViewTorch;

  /**
   * The ImageButton fields are plain references; the binding registers no click listeners on them.
   */
  @NonNull
  public final ImageButton webcamBackground;

  /**
   * Unlike most fields this is a nested binding: bind finds the view under
   * R.id.webcamCameraSelectClose and stores what CloseButtonBinding.bind returns for it. The same
   * holds for webcamSubTrackClose, webcamToolBackgroundEffectClose and
   * webcamToolMoreSettingsClose.
   */
  @NonNull
  public final CloseButtonBinding webcamCameraSelectClose;

  @NonNull
  public final ImageButton webcamFacing;

  @NonNull
  public final ImageButton webcamMoreSettings;

  @NonNull
  public final ConstraintLayout webcamOssTextGroup;

  @NonNull
  public final ImageButton webcamSelect;

  @NonNull
  public final CloseButtonBinding webcamSubTrackClose;

  @NonNull
  public final ImageButton webcamSubjectTracking;

  @NonNull
  public final ConstraintLayout webcamToolAdvCameraSelect;

  @NonNull
  public final ConstraintLayout webcamToolAdvSubTracking;

  @NonNull
  public final ConstraintLayout webcamToolBackgroundEffect;

  @NonNull
  public final CloseButtonBinding webcamToolBackgroundEffectClose;

  @NonNull
  public final ConstraintLayout webcamToolBlurEffectSettings;

  @NonNull
  public final ConstraintLayout webcamToolGroupBackgroundEffect;

  @NonNull
  public final ConstraintLayout webcamToolGroupFacingCamera;

  @NonNull
  public final ConstraintLayout webcamToolGroupMoreSettings;

  @NonNull
  public final ConstraintLayout webcamToolGroupMuteCamera;

  @NonNull
  public final ConstraintLayout webcamToolGroupSelectCamera;

  @NonNull
  public final ConstraintLayout webcamToolGroupSubjectTracking;

  @NonNull
  public final ConstraintLayout webcamToolGroupTorch;

  @NonNull
  public final ConstraintLayout webcamToolGrouping;

  /**
   * A ConstraintLayout Flow helper; it is itself a View, so the same id lookup and null check
   * apply to it as to the visible widgets.
   */
  @NonNull
  public final Flow webcamToolGroupingFlow;

  @NonNull
  public final ConstraintLayout webcamToolMoreSettings;

  @NonNull
  public final CloseButtonBinding webcamToolMoreSettingsClose;

  @NonNull
  public final ConstraintLayout webcamTools;

  @NonNull
  public final ImageButton webcamTorch;

  @NonNull
  public final ImageButton webcamVideoMute;

  /**
   * A WebView reference only; no settings, client or content are applied to it here.
   */
  @NonNull
  public final WebView webviewOssLicense;

  /**
   * Called only from bind after every lookup has succeeded. It copies each argument into the field
   * of the same name without checks, so argument order must match the field it feeds: many
   * parameters share a type, and a swap would still compile.
   */
  private WebcamBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout advCamSelectSettings, @NonNull ConstraintLayout advSubTrackEn,
      @NonNull ConstraintLayout advSubTrackSettings, @NonNull PreviewView previewView,
      @NonNull SeekBar seekBarBlurStrength, @NonNull SeekBar seekBarCamSelect,
      @NonNull SeekBar seekBarCamZoom, @NonNull SeekBar seekBarFaceMovement,
      @NonNull SeekBar seekBarFaceOccupy, @NonNull Switch switchFaceTrack,
      @NonNull TextView textViewAdvCamSelect, @NonNull TextView textViewAdvCamSelectValue,
      @NonNull TextView textViewBackground, @NonNull TextView textViewBlurStrength,
      @NonNull TextView textViewBlurStrengthValue, @NonNull TextView textViewCamZoom,
      @NonNull TextView textViewCameraVideoMute, @NonNull TextView textViewFaceMovement,
      @NonNull TextView textViewFaceMovementValue, @NonNull TextView textViewFaceOccupy,
      @NonNull TextView textViewFaceOccupyValue, @NonNull TextView textViewFacing,
      @NonNull TextView textViewMoreSettings, @NonNull TextView textViewOssLicense,
      @NonNull TextView textViewSubjectTrack, @NonNull TextView textViewSubjectTracking,
      @NonNull TextView textViewTorch, @NonNull ImageButton webcamBackground,
      @NonNull CloseButtonBinding webcamCameraSelectClose, @NonNull ImageButton webcamFacing,
      @NonNull ImageButton webcamMoreSettings, @NonNull ConstraintLayout webcamOssTextGroup,
      @NonNull ImageButton webcamSelect, @NonNull CloseButtonBinding webcamSubTrackClose,
      @NonNull ImageButton webcamSubjectTracking,
      @NonNull ConstraintLayout webcamToolAdvCameraSelect,
      @NonNull ConstraintLayout webcamToolAdvSubTracking,
      @NonNull ConstraintLayout webcamToolBackgroundEffect,
      @NonNull CloseButtonBinding webcamToolBackgroundEffectClose,
      @NonNull ConstraintLayout webcamToolBlurEffectSettings,
      @NonNull ConstraintLayout webcamToolGroupBackgroundEffect,
      @NonNull ConstraintLayout webcamToolGroupFacingCamera,
      @NonNull ConstraintLayout webcamToolGroupMoreSettings,
      @NonNull ConstraintLayout webcamToolGroupMuteCamera,
      @NonNull ConstraintLayout webcamToolGroupSelectCamera,
      @NonNull ConstraintLayout webcamToolGroupSubjectTracking,
      @NonNull ConstraintLayout webcamToolGroupTorch, @NonNull ConstraintLayout webcamToolGrouping,
      @NonNull Flow webcamToolGroupingFlow, @NonNull ConstraintLayout webcamToolMoreSettings,
      @NonNull CloseButtonBinding webcamToolMoreSettingsClose, @NonNull ConstraintLayout webcamTools,
      @NonNull ImageButton webcamTorch, @NonNull ImageButton webcamVideoMute,
      @NonNull WebView webviewOssLicense) {
    // Plain reference copies; no view is inspected, detached or moved to another parent here.
    this.rootView = rootView;
    this.advCamSelectSettings = advCamSelectSettings;
    this.advSubTrackEn = advSubTrackEn;
    this.advSubTrackSettings = advSubTrackSettings;
    this.previewView = previewView;
    this.seekBarBlurStrength = seekBarBlurStrength;
    this.seekBarCamSelect = seekBarCamSelect;
    this.seekBarCamZoom = seekBarCamZoom;
    this.seekBarFaceMovement = seekBarFaceMovement;
    this.seekBarFaceOccupy = seekBarFaceOccupy;
    this.switchFaceTrack = switchFaceTrack;
    this.textViewAdvCamSelect = textViewAdvCamSelect;
    this.textViewAdvCamSelectValue = textViewAdvCamSelectValue;
    this.textViewBackground = textViewBackground;
    this.textViewBlurStrength = textViewBlurStrength;
    this.textViewBlurStrengthValue = textViewBlurStrengthValue;
    this.textViewCamZoom = textViewCamZoom;
    this.textViewCameraVideoMute = textViewCameraVideoMute;
    this.textViewFaceMovement = textViewFaceMovement;
    this.textViewFaceMovementValue = textViewFaceMovementValue;
    this.textViewFaceOccupy = textViewFaceOccupy;
    this.textViewFaceOccupyValue = textViewFaceOccupyValue;
    this.textViewFacing = textViewFacing;
    this.textViewMoreSettings = textViewMoreSettings;
    this.textViewOssLicense = textViewOssLicense;
    this.textViewSubjectTrack = textViewSubjectTrack;
    this.textViewSubjectTracking = textViewSubjectTracking;
    this.textViewTorch = textViewTorch;
    this.webcamBackground = webcamBackground;
    this.webcamCameraSelectClose = webcamCameraSelectClose;
    this.webcamFacing = webcamFacing;
    this.webcamMoreSettings = webcamMoreSettings;
    this.webcamOssTextGroup = webcamOssTextGroup;
    this.webcamSelect = webcamSelect;
    this.webcamSubTrackClose = webcamSubTrackClose;
    this.webcamSubjectTracking = webcamSubjectTracking;
    this.webcamToolAdvCameraSelect = webcamToolAdvCameraSelect;
    this.webcamToolAdvSubTracking = webcamToolAdvSubTracking;
    this.webcamToolBackgroundEffect = webcamToolBackgroundEffect;
    this.webcamToolBackgroundEffectClose = webcamToolBackgroundEffectClose;
    this.webcamToolBlurEffectSettings = webcamToolBlurEffectSettings;
    this.webcamToolGroupBackgroundEffect = webcamToolGroupBackgroundEffect;
    this.webcamToolGroupFacingCamera = webcamToolGroupFacingCamera;
    this.webcamToolGroupMoreSettings = webcamToolGroupMoreSettings;
    this.webcamToolGroupMuteCamera = webcamToolGroupMuteCamera;
    this.webcamToolGroupSelectCamera = webcamToolGroupSelectCamera;
    this.webcamToolGroupSubjectTracking = webcamToolGroupSubjectTracking;
    this.webcamToolGroupTorch = webcamToolGroupTorch;
    this.webcamToolGrouping = webcamToolGrouping;
    this.webcamToolGroupingFlow = webcamToolGroupingFlow;
    this.webcamToolMoreSettings = webcamToolMoreSettings;
    this.webcamToolMoreSettingsClose = webcamToolMoreSettingsClose;
    this.webcamTools = webcamTools;
    this.webcamTorch = webcamTorch;
    this.webcamVideoMute = webcamVideoMute;
    this.webviewOssLicense = webviewOssLicense;
  }

  /**
   * Returns the root typed as ConstraintLayout, narrower than the View that ViewBinding.getRoot
   * declares, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater cannot resolve the root's layout_ attributes against one, so the
   * root gets no layout params from the XML.
   */
  @NonNull
  public static WebcamBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, so the attach branch never runs from
    // this overload.
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since the attach step calls addView on
   * it.
   */
  @NonNull
  public static WebcamBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is never told to attach, even when attachToParent is true; passing parent still
    // lets it build layout params for the root, and the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_webcam, parent, false);
    if (attachToParent) {
      // Added after parent's existing children, keeping the layout params the inflater built from
      // parent.
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout missing any required id also fails during inflate.
    return bind(root);
  }

  /**
   * Accepts any view tree that holds every required id under the given root; the root's own class
   * is checked only in the final constructor call.
   */
  @NonNull
  public static WebcamBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be reported by name.
    int id;
    // The labeled block lets each failed lookup jump with break straight to the shared throw after
    // it, while the success path leaves through the return inside, so the throw is reached only
    // when some view is missing.
    missingId: {
      // Lookups run in field order and stop at the first null, so a layout missing several views
      // reports only the earliest one in this sequence.
      id = R.id.advCamSelectSettings;
      // findChildViewById is generic, so the cast to the declared type happens at this assignment;
      // a view of the wrong class throws ClassCastException here instead of reaching the
      // missing-id message.
      ConstraintLayout advCamSelectSettings = ViewBindings.findChildViewById(rootView, id);
      if (advCamSelectSettings == null) {
        break missingId;
      }

      // Example: if advCamSelectSettings is found but advSubTrackEn is not, this check breaks with
      // id equal to R.id.advSubTrackEn, none of the later ids are looked up, and the message names
      // advSubTrackEn's resource.
      id = R.id.advSubTrackEn;
      ConstraintLayout advSubTrackEn = ViewBindings.findChildViewById(rootView, id);
      if (advSubTrackEn == null) {
        break missingId;
      }

      id = R.id.advSubTrackSettings;
      ConstraintLayout advSubTrackSettings = ViewBindings.findChildViewById(rootView, id);
      if (advSubTrackSettings == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.seekBarBlurStrength;
      SeekBar seekBarBlurStrength = ViewBindings.findChildViewById(rootView, id);
      if (seekBarBlurStrength == null) {
        break missingId;
      }

      id = R.id.seekBarCamSelect;
      SeekBar seekBarCamSelect = ViewBindings.findChildViewById(rootView, id);
      if (seekBarCamSelect == null) {
        break missingId;
      }

      id = R.id.seekBarCamZoom;
      SeekBar seekBarCamZoom = ViewBindings.findChildViewById(rootView, id);
      if (seekBarCamZoom == null) {
        break missingId;
      }

      id = R.id.seekBarFaceMovement;
      SeekBar seekBarFaceMovement = ViewBindings.findChildViewById(rootView, id);
      if (seekBarFaceMovement == null) {
        break missingId;
      }

      id = R.id.seekBarFaceOccupy;
      SeekBar seekBarFaceOccupy = ViewBindings.findChildViewById(rootView, id);
      if (seekBarFaceOccupy == null) {
        break missingId;
      }

      id = R.id.switchFaceTrack;
      Switch switchFaceTrack = ViewBindings.findChildViewById(rootView, id);
      if (switchFaceTrack == null) {
        break missingId;
      }

      id = R.id.textViewAdvCamSelect;
      TextView textViewAdvCamSelect = ViewBindings.findChildViewById(rootView, id);
      if (textViewAdvCamSelect == null) {
        break missingId;
      }

      id = R.id.textViewAdvCamSelectValue;
      TextView textViewAdvCamSelectValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewAdvCamSelectValue == null) {
        break missingId;
      }

      id = R.id.textViewBackground;
      TextView textViewBackground = ViewBindings.findChildViewById(rootView, id);
      if (textViewBackground == null) {
        break missingId;
      }

      id = R.id.textViewBlurStrength;
      TextView textViewBlurStrength = ViewBindings.findChildViewById(rootView, id);
      if (textViewBlurStrength == null) {
        break missingId;
      }

      id = R.id.textViewBlurStrengthValue;
      TextView textViewBlurStrengthValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewBlurStrengthValue == null) {
        break missingId;
      }

      id = R.id.textViewCamZoom;
      TextView textViewCamZoom = ViewBindings.findChildViewById(rootView, id);
      if (textViewCamZoom == null) {
        break missingId;
      }

      id = R.id.textViewCameraVideoMute;
      TextView textViewCameraVideoMute = ViewBindings.findChildViewById(rootView, id);
      if (textViewCameraVideoMute == null) {
        break missingId;
      }

      id = R.id.textViewFaceMovement;
      TextView textViewFaceMovement = ViewBindings.findChildViewById(rootView, id);
      if (textViewFaceMovement == null) {
        break missingId;
      }

      id = R.id.textViewFaceMovementValue;
      TextView textViewFaceMovementValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewFaceMovementValue == null) {
        break missingId;
      }

      id = R.id.textViewFaceOccupy;
      TextView textViewFaceOccupy = ViewBindings.findChildViewById(rootView, id);
      if (textViewFaceOccupy == null) {
        break missingId;
      }

      id = R.id.textViewFaceOccupyValue;
      TextView textViewFaceOccupyValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewFaceOccupyValue == null) {
        break missingId;
      }

      id = R.id.textViewFacing;
      TextView textViewFacing = ViewBindings.findChildViewById(rootView, id);
      if (textViewFacing == null) {
        break missingId;
      }

      id = R.id.textViewMoreSettings;
      TextView textViewMoreSettings = ViewBindings.findChildViewById(rootView, id);
      if (textViewMoreSettings == null) {
        break missingId;
      }

      id = R.id.textViewOssLicense;
      TextView textViewOssLicense = ViewBindings.findChildViewById(rootView, id);
      if (textViewOssLicense == null) {
        break missingId;
      }

      id = R.id.textViewSubjectTrack;
      TextView textViewSubjectTrack = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubjectTrack == null) {
        break missingId;
      }

      id = R.id.textViewSubjectTracking;
      TextView textViewSubjectTracking = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubjectTracking == null) {
        break missingId;
      }

      id = R.id.textViewTorch;
      TextView textViewTorch = ViewBindings.findChildViewById(rootView, id);
      if (textViewTorch == null) {
        break missingId;
      }

      // From here, ImageButton and container lookups mix with the nested close-button ones; all of
      // them share the single id variable and the one exit path.
      id = R.id.webcamBackground;
      ImageButton webcamBackground = ViewBindings.findChildViewById(rootView, id);
      if (webcamBackground == null) {
        break missingId;
      }

      // Fetched as a plain View with no widget-class cast; only after the null check is it passed
      // to CloseButtonBinding.bind.
      id = R.id.webcamCameraSelectClose;
      View webcamCameraSelectClose = ViewBindings.findChildViewById(rootView, id);
      if (webcamCameraSelectClose == null) {
        break missingId;
      }
      // The nested bind runs partway through the sequence, before the remaining lookups; anything
      // it throws leaves this bind unchanged, since nothing here catches it.
      CloseButtonBinding binding_webcamCameraSelectClose = CloseButtonBinding.bind(webcamCameraSelectClose);

      id = R.id.webcamFacing;
      ImageButton webcamFacing = ViewBindings.findChildViewById(rootView, id);
      if (webcamFacing == null) {
        break missingId;
      }

      id = R.id.webcamMoreSettings;
      ImageButton webcamMoreSettings = ViewBindings.findChildViewById(rootView, id);
      if (webcamMoreSettings == null) {
        break missingId;
      }

      id = R.id.webcamOssTextGroup;
      ConstraintLayout webcamOssTextGroup = ViewBindings.findChildViewById(rootView, id);
      if (webcamOssTextGroup == null) {
        break missingId;
      }

      id = R.id.webcamSelect;
      ImageButton webcamSelect = ViewBindings.findChildViewById(rootView, id);
      if (webcamSelect == null) {
        break missingId;
      }

      id = R.id.webcamSubTrackClose;
      View webcamSubTrackClose = ViewBindings.findChildViewById(rootView, id);
      if (webcamSubTrackClose == null) {
        break missingId;
      }
      // Stored in the binding_ local so the field receives the nested binding, not the View found
      // above.
      CloseButtonBinding binding_webcamSubTrackClose = CloseButtonBinding.bind(webcamSubTrackClose);

      id = R.id.webcamSubjectTracking;
      ImageButton webcamSubjectTracking = ViewBindings.findChildViewById(rootView, id);
      if (webcamSubjectTracking == null) {
        break missingId;
      }

      id = R.id.webcamToolAdvCameraSelect;
      ConstraintLayout webcamToolAdvCameraSelect = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolAdvCameraSelect == null) {
        break missingId;
      }

      id = R.id.webcamToolAdvSubTracking;
      ConstraintLayout webcamToolAdvSubTracking = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolAdvSubTracking == null) {
        break missingId;
      }

      id = R.id.webcamToolBackgroundEffect;
      ConstraintLayout webcamToolBackgroundEffect = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolBackgroundEffect == null) {
        break missingId;
      }

      id = R.id.webcamToolBackgroundEffectClose;
      View webcamToolBackgroundEffectClose = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolBackgroundEffectClose == null) {
        break missingId;
      }
      // Same plain-View lookup and nested bind as the other close-button slots.
      CloseButtonBinding binding_webcamToolBackgroundEffectClose = CloseButtonBinding.bind(webcamToolBackgroundEffectClose);

      id = R.id.webcamToolBlurEffectSettings;
      ConstraintLayout webcamToolBlurEffectSettings = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolBlurEffectSettings == null) {
        break missingId;
      }

      id = R.id.webcamToolGroupBackgroundEffect;
      ConstraintLayout webcamToolGroupBackgroundEffect = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolGroupBackgroundEffect == null) {
        break missingId;
      }

      id = R.id.webcamToolGroupFacingCamera;
      ConstraintLayout webcamToolGroupFacingCamera = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolGroupFacingCamera == null) {
        break missingId;
      }

      id = R.id.webcamToolGroupMoreSettings;
      ConstraintLayout webcamToolGroupMoreSettings = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolGroupMoreSettings == null) {
        break missingId;
      }

      id = R.id.webcamToolGroupMuteCamera;
      ConstraintLayout webcamToolGroupMuteCamera = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolGroupMuteCamera == null) {
        break missingId;
      }

      id = R.id.webcamToolGroupSelectCamera;
      ConstraintLayout webcamToolGroupSelectCamera = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolGroupSelectCamera == null) {
        break missingId;
      }

      id = R.id.webcamToolGroupSubjectTracking;
      ConstraintLayout webcamToolGroupSubjectTracking = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolGroupSubjectTracking == null) {
        break missingId;
      }

      id = R.id.webcamToolGroupTorch;
      ConstraintLayout webcamToolGroupTorch = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolGroupTorch == null) {
        break missingId;
      }

      id = R.id.webcamToolGrouping;
      ConstraintLayout webcamToolGrouping = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolGrouping == null) {
        break missingId;
      }

      // The Flow helper is required like every other id; a layout without it fails here.
      id = R.id.webcamToolGroupingFlow;
      Flow webcamToolGroupingFlow = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolGroupingFlow == null) {
        break missingId;
      }

      id = R.id.webcamToolMoreSettings;
      ConstraintLayout webcamToolMoreSettings = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolMoreSettings == null) {
        break missingId;
      }

      id = R.id.webcamToolMoreSettingsClose;
      View webcamToolMoreSettingsClose = ViewBindings.findChildViewById(rootView, id);
      if (webcamToolMoreSettingsClose == null) {
        break missingId;
      }
      // The last nested binding; the lookups after it are ordinary widget and container views.
      CloseButtonBinding binding_webcamToolMoreSettingsClose = CloseButtonBinding.bind(webcamToolMoreSettingsClose);

      id = R.id.webcamTools;
      ConstraintLayout webcamTools = ViewBindings.findChildViewById(rootView, id);
      if (webcamTools == null) {
        break missingId;
      }

      id = R.id.webcamTorch;
      ImageButton webcamTorch = ViewBindings.findChildViewById(rootView, id);
      if (webcamTorch == null) {
        break missingId;
      }

      // webcamVideoMute and webcamTorch come after webcamTools only because of the shared
      // ordering; reordering these steps changes which id a layout with several missing views
      // reports, not the result for a complete one.
      id = R.id.webcamVideoMute;
      ImageButton webcamVideoMute = ViewBindings.findChildViewById(rootView, id);
      if (webcamVideoMute == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means every required id resolved to a non-null view
      // of its declared type.
      id = R.id.webviewOssLicense;
      WebView webviewOssLicense = ViewBindings.findChildViewById(rootView, id);
      if (webviewOssLicense == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all children are found; a root of
      // another class throws ClassCastException at this point.
      return new WebcamBinding((ConstraintLayout) rootView, advCamSelectSettings, advSubTrackEn,
          advSubTrackSettings, previewView, seekBarBlurStrength, seekBarCamSelect, seekBarCamZoom,
          seekBarFaceMovement, seekBarFaceOccupy, switchFaceTrack, textViewAdvCamSelect,
          textViewAdvCamSelectValue, textViewBackground, textViewBlurStrength,
          textViewBlurStrengthValue, textViewCamZoom, textViewCameraVideoMute, textViewFaceMovement,
          textViewFaceMovementValue, textViewFaceOccupy, textViewFaceOccupyValue, textViewFacing,
          textViewMoreSettings, textViewOssLicense, textViewSubjectTrack, textViewSubjectTracking,
          textViewTorch, webcamBackground, binding_webcamCameraSelectClose, webcamFacing,
          webcamMoreSettings, webcamOssTextGroup, webcamSelect, binding_webcamSubTrackClose,
          webcamSubjectTracking, webcamToolAdvCameraSelect, webcamToolAdvSubTracking,
          webcamToolBackgroundEffect, binding_webcamToolBackgroundEffectClose,
          webcamToolBlurEffectSettings, webcamToolGroupBackgroundEffect,
          webcamToolGroupFacingCamera, webcamToolGroupMoreSettings, webcamToolGroupMuteCamera,
          webcamToolGroupSelectCamera, webcamToolGroupSubjectTracking, webcamToolGroupTorch,
          webcamToolGrouping, webcamToolGroupingFlow, webcamToolMoreSettings,
          binding_webcamToolMoreSettingsClose, webcamTools, webcamTorch, webcamVideoMute,
          webviewOssLicense);
    }
    // Reached only through a break, so id holds the id whose lookup returned null; getResourceName
    // turns it into its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is "Missing required view with ID: " followed by that name; no binding is built,
    // since the constructor has not run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
