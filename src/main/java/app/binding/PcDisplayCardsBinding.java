/*
 * Binds a scrolling page that holds two parallel cards, a PC card and a display card, each with an
 * icon, a title, a description and guide text. Only bind is offered, so the caller supplies a root
 * that is already inflated and must be a NestedScrollView. bind checks ten child IDs in a fixed
 * order, all the display views before all the PC views. The private constructor then stores them
 * along with three alias fields that point at the same objects.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.motorola.readyfor.plugin.appstreaming.R;

public final class PcDisplayCardsBinding implements ViewBinding {
  @NonNull
  private final androidx.core.widget.NestedScrollView rootView;

  @NonNull
  public final CardView displayCard;

  @NonNull
  public final TextView displayDescription;

  @NonNull
  public final TextView displayGuide;

  @NonNull
  public final ImageView displayIcon;

  @NonNull
  public final TextView displayTitle;

  @NonNull
  public final CardView pcCard;

  @NonNull
  public final TextView pcDescription;

  @NonNull
  public final TextView pcGuide;

  @NonNull
  public final ImageView pcIcon;

  @NonNull
  public final TextView pcTitle;
  /**
   * The same views under the names the callers use.
   */
  @NonNull
  public final TextView pcTutorialButton;

  @NonNull
  public final TextView displayTutorialButton;

  @NonNull
  public final CardView pcFeatureButton;

  private PcDisplayCardsBinding(@NonNull androidx.core.widget.NestedScrollView rootView,
      @NonNull CardView displayCard, @NonNull TextView displayDescription,
      @NonNull TextView displayGuide, @NonNull ImageView displayIcon,
      @NonNull TextView displayTitle, @NonNull CardView pcCard,
      @NonNull TextView pcDescription, @NonNull TextView pcGuide, @NonNull ImageView pcIcon,
      @NonNull TextView pcTitle) {
    this.rootView = rootView;
    // Aliases: pcTutorialButton and displayTutorialButton are the two guide TextViews, and
    // pcFeatureButton is the whole PC CardView. The display card has no such alias, so a click
    // handler for it has to go through displayCard.
    this.pcTutorialButton = pcGuide;
    this.displayTutorialButton = displayGuide;
    this.pcFeatureButton = pcCard;
    this.displayCard = displayCard;
    this.displayDescription = displayDescription;
    this.displayGuide = displayGuide;
    this.displayIcon = displayIcon;
    this.displayTitle = displayTitle;
    this.pcCard = pcCard;
    this.pcDescription = pcDescription;
    this.pcGuide = pcGuide;
    this.pcIcon = pcIcon;
    this.pcTitle = pcTitle;
  }

  @Override
  @NonNull
  public androidx.core.widget.NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PcDisplayCardsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before searching, so on a break id holds exactly the ID that was
    // not found. For example, a layout missing both pcIv and pcTitleTv reports pcIv, because pcIv
    // is checked ninth and the search stops there.
    missingId: {
      id = R.id.displayCv;
      CardView displayCard = ViewBindings.findChildViewById(rootView, id);
      if (displayCard == null) {
        break missingId;
      }

      id = R.id.displayDesTv;
      TextView displayDescription = ViewBindings.findChildViewById(rootView, id);
      if (displayDescription == null) {
        break missingId;
      }

      id = R.id.displayGuideTv;
      TextView displayGuide = ViewBindings.findChildViewById(rootView, id);
      if (displayGuide == null) {
        break missingId;
      }

      id = R.id.displayIv;
      ImageView displayIcon = ViewBindings.findChildViewById(rootView, id);
      if (displayIcon == null) {
        break missingId;
      }

      id = R.id.displayTitleTv;
      TextView displayTitle = ViewBindings.findChildViewById(rootView, id);
      if (displayTitle == null) {
        break missingId;
      }

      id = R.id.pcCv;
      CardView pcCard = ViewBindings.findChildViewById(rootView, id);
      if (pcCard == null) {
        break missingId;
      }

      id = R.id.pcDesTv;
      TextView pcDescription = ViewBindings.findChildViewById(rootView, id);
      if (pcDescription == null) {
        break missingId;
      }

      id = R.id.pcGuideTv;
      TextView pcGuide = ViewBindings.findChildViewById(rootView, id);
      if (pcGuide == null) {
        break missingId;
      }

      id = R.id.pcIv;
      ImageView pcIcon = ViewBindings.findChildViewById(rootView, id);
      if (pcIcon == null) {
        break missingId;
      }

      id = R.id.pcTitleTv;
      TextView pcTitle = ViewBindings.findChildViewById(rootView, id);
      if (pcTitle == null) {
        break missingId;
      }

      // The cast to NestedScrollView is unchecked. A root of any other type throws
      // ClassCastException after all ten lookups have passed.
      return new PcDisplayCardsBinding((androidx.core.widget.NestedScrollView) rootView,
          displayCard, displayDescription, displayGuide, displayIcon, displayTitle, pcCard,
          pcDescription, pcGuide, pcIcon, pcTitle);
    }
    // getResourceName yields the package-qualified entry name of the failed ID, which becomes the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
