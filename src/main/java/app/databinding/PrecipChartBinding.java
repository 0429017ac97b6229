/*
 * Typed holder for a precipitation chart panel with a RelativeLayout root. The root contains a
 * collapse icon, an alert text, a graph container, a splash icon, an amount button and a
 * FluidPrecipChart. bind is the only factory: it takes an already inflated view, resolves the six
 * children by id in a fixed order and builds the holder. If any child is missing, it throws a
 * NullPointerException naming that id, so the caller must inflate or include the layout first.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldavia.app.R;
import com.jaldavia.app.views.widget.FluidPrecipChart;

public final class PrecipChartBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView collapse;

  @NonNull
  public final TextView graphAlertText;

  @NonNull
  public final LinearLayout graphContainer;

  @NonNull
  public final ImageView graphSplashIcon;

  @NonNull
  public final Button precipAmount;

  @NonNull
  public final FluidPrecipChart precipChart;

  private PrecipChartBinding(@NonNull RelativeLayout rootView, @NonNull ImageView collapse,
      @NonNull TextView graphAlertText, @NonNull LinearLayout graphContainer,
      @NonNull ImageView graphSplashIcon, @NonNull Button precipAmount,
      @NonNull FluidPrecipChart precipChart) {
    this.rootView = rootView;
    this.collapse = collapse;
    this.graphAlertText = graphAlertText;
    this.graphContainer = graphContainer;
    this.graphSplashIcon = graphSplashIcon;
    this.precipAmount = precipAmount;
    this.precipChart = precipChart;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrecipChartBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // Order matters only for the error: with both collapse and precip_chart missing, the message
      // names collapse.
      id = R.id.collapse;
      ImageView collapse = ViewBindings.findChildViewById(rootView, id);
      if (collapse == null) {
        break missingId;
      }

      id = R.id.graph_alert_text;
      TextView graphAlertText = ViewBindings.findChildViewById(rootView, id);
      if (graphAlertText == null) {
        break missingId;
      }

      id = R.id.graph_container;
      LinearLayout graphContainer = ViewBindings.findChildViewById(rootView, id);
      if (graphContainer == null) {
        break missingId;
      }

      id = R.id.graph_splash_icon;
      ImageView graphSplashIcon = ViewBindings.findChildViewById(rootView, id);
      if (graphSplashIcon == null) {
        break missingId;
      }

      id = R.id.precip_amount;
      // Declared as Button, so a view of another class under this id throws ClassCastException.
      Button precipAmount = ViewBindings.findChildViewById(rootView, id);
      if (precipAmount == null) {
        break missingId;
      }

      id = R.id.precip_chart;
      FluidPrecipChart precipChart = ViewBindings.findChildViewById(rootView, id);
      if (precipChart == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; passing a view of another type fails here.
      return new PrecipChartBinding((RelativeLayout) rootView, collapse, graphAlertText,
          graphContainer, graphSplashIcon, precipAmount, precipChart);
    }
    // id holds the value set just before the failing lookup, so the message names that view's
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
