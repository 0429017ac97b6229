/*
 * View binding for the fragment_google_maps layout. inflate builds the layout detached, optionally
 * adds it to a parent, and hands the root to bind. bind resolves eighteen required views by id in
 * a fixed order. It wraps the two included layouts in their own AlertRowBinding and
 * PrecipChartBinding instead of keeping the raw views. At the first null lookup, bind leaves the
 * labelled block and throws a NullPointerException that names the missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;

public final class GoogleMapsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final LinearLayout controlsBar;

  @NonNull
  public final ImageView expand;

  @NonNull
  public final ImageButton gotoSelectedLocation;

  @NonNull
  public final TextView imageTime;

  /**
   * Holds the binding of the layout found under info_button, not the view itself. Reach its child
   * views through this binding.
   */
  @NonNull
  public final AlertRowBinding infoButton;

  @NonNull
  public final RadioButton lastHour;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final Button locationButton;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final RadioButton nextTwoHours;

  @NonNull
  public final CheckBox playPause;

  /**
   * Holds the PrecipChartBinding built from the view found under precipiation_graph.
   */
  @NonNull
  public final PrecipChartBinding precipitationGraph;

  @NonNull
  public final ImageButton settings;

  @NonNull
  public final LinearLayout splashGroup;

  @NonNull
  public final RadioGroup splashSelectionGroup;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; instances come only from bind, which has already null-checked every argument.
   */
  private GoogleMapsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull FrameLayout content,
      @NonNull LinearLayout controlsBar, @NonNull ImageView expand,
      @NonNull ImageButton gotoSelectedLocation, @NonNull TextView imageTime,
      @NonNull AlertRowBinding infoButton, @NonNull RadioButton lastHour,
      @NonNull ProgressBar loadingProgress, @NonNull Button locationButton,
      @NonNull FrameLayout mapContainer, @NonNull RadioButton nextTwoHours,
      @NonNull CheckBox playPause, @NonNull PrecipChartBinding precipitationGraph,
      @NonNull ImageButton settings, @NonNull LinearLayout splashGroup,
      @NonNull RadioGroup splashSelectionGroup, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.content = content;
    this.controlsBar = controlsBar;
    this.expand = expand;
    this.gotoSelectedLocation = gotoSelectedLocation;
    this.imageTime = imageTime;
    this.infoButton = infoButton;
    this.lastHour = lastHour;
    this.loadingProgress = loadingProgress;
    this.locationButton = locationButton;
    this.mapContainer = mapContainer;
    this.nextTwoHours = nextTwoHours;
    this.playPause = playPause;
    this.precipitationGraph = precipitationGraph;
    this.settings = settings;
    this.splashGroup = splashGroup;
    this.splashSelectionGroup = splashSelectionGroup;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GoogleMapsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the LinearLayout root itself, which bind
    // needs for its cast.
    View root = inflater.inflate(R.layout.fragment_google_maps, parent, false);
    if (attachToParent) {
      // parent must be non-null here; it is only optional when attachToParent is false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GoogleMapsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out to the shared error path, and id still names the view that was
    // missing.
    missingId: {
      id = R.id.banner_container;
      // findChildViewById returns a generic View type that is cast at assignment. A view of
      // another class under this id throws ClassCastException here instead of returning null.
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.controls_bar;
      LinearLayout controlsBar = ViewBindings.findChildViewById(rootView, id);
      if (controlsBar == null) {
        break missingId;
      }

      id = R.id.expand;
      ImageView expand = ViewBindings.findChildViewById(rootView, id);
      if (expand == null) {
        break missingId;
      }

      id = R.id.gotoSelectedLocation;
      ImageButton gotoSelectedLocation = ViewBindings.findChildViewById(rootView, id);
      if (gotoSelectedLocation == null) {
        break missingId;
      }

      id = R.id.image_time;
      TextView imageTime = ViewBindings.findChildViewById(rootView, id);
      if (imageTime == null) {
        break missingId;
      }

      id = R.id.info_button;
      View infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }
      // The included layout is bound right after its null check, before any of the later ids are
      // looked up.
      AlertRowBinding binding_infoButton = AlertRowBinding.bind(infoButton);

      id = R.id.last_hour;
      RadioButton lastHour = ViewBindings.findChildViewById(rootView, id);
      if (lastHour == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.location_button;
      Button locationButton = ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      id = R.id.map_container;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.next_two_hours;
      RadioButton nextTwoHours = ViewBindings.findChildViewById(rootView, id);
      if (nextTwoHours == null) {
        break missingId;
      }

      id = R.id.play_pause;
      CheckBox playPause = ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      // The lookup uses the resource id exactly as spelled in R, which differs from the field name
      // precipitationGraph.
      id = R.id.precipiation_graph;
      View precipitationGraph = ViewBindings.findChildViewById(rootView, id);
      if (precipitationGraph == null) {
        break missingId;
      }
      PrecipChartBinding binding_precipitationGraph = PrecipChartBinding.bind(precipitationGraph);

      id = R.id.settings;
      ImageButton settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.splash_group;
      LinearLayout splashGroup = ViewBindings.findChildViewById(rootView, id);
      if (splashGroup == null) {
        break missingId;
      }

      id = R.id.splash_selection_group;
      RadioGroup splashSelectionGroup = ViewBindings.findChildViewById(rootView, id);
      if (splashSelectionGroup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Several neighbours share a type
      // (three FrameLayouts, two ImageButtons, two RadioButtons, two LinearLayouts), so a swap
      // would still compile but would store the wrong view.
      return new GoogleMapsFragmentBinding((LinearLayout) rootView, bannerContainer, content,
          controlsBar, expand, gotoSelectedLocation, imageTime, binding_infoButton, lastHour,
          loadingProgress, locationButton, mapContainer, nextTwoHours, playPause,
          binding_precipitationGraph, settings, splashGroup, splashSelectionGroup, toolbar);
    }
    // Reached only through a break. id is the last id assigned, which is the one whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
