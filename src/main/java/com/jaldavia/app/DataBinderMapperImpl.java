/*
 * Resolves a layout resource id to the binding object for an inflated view, and maps tag strings
 * and binding variable ids back to resource ids and names. getDataBinder turns the resource id
 * into a local code through INTERNAL_LAYOUT_ID_LOOKUP. It then requires the view's tag to equal
 * that layout's "layout/<name>_0" string before building the binding. getLayoutId runs the reverse
 * path through InnerLayoutIdLookup, whose keys are those same tag strings. All tables are static,
 * filled once at class initialisation and only read afterwards, and the binding class for a layout
 * need not share its name, as fragment_tutorial_final builds ScrollTextBinding.
 */
package com.jaldavia.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.databinding.ActivityIntroductionBinding;
import app.databinding.FavoriteEditBindingImpl;
import app.databinding.FragmentSettingsMenuBindingImpl;
import app.databinding.FragmentTutorialImageBinding;
import app.databinding.FragmentTutorialWelcomeBinding;
import app.databinding.ItemAddLocationHintBinding;
import app.databinding.ItemCurrentLocationBinding;
import app.databinding.ItemFavoriteLocationBinding;
import app.databinding.ItemFavoritesHeaderBinding;
import app.databinding.ItemSubscriptionButtonBinding;
import app.databinding.NativeAdBindingImpl;
import app.databinding.ScrollTextBinding;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {
  /**
   * Local layout codes run from 1 to 12 and leave 0 free, because SparseIntArray.get returns 0 for
   * an absent key and getDataBinder reads 0 as "not a layout of this mapper".
   */
  private static final int LAYOUT_ACTIVITYINTRODUCTION = 1;

  private static final int LAYOUT_FRAGMENTFAVORITEEDIT = 2;

  private static final int LAYOUT_FRAGMENTSETTINGSMENU = 3;

  private static final int LAYOUT_FRAGMENTTUTORIALFINAL = 4;

  private static final int LAYOUT_FRAGMENTTUTORIALIMAGE = 5;

  private static final int LAYOUT_FRAGMENTTUTORIALWELCOME = 6;

  private static final int LAYOUT_ITEMADDLOCATIONHINT = 7;

  private static final int LAYOUT_ITEMCURRENTLOCATION = 8;

  private static final int LAYOUT_ITEMFAVORITELOCATION = 9;

  private static final int LAYOUT_ITEMFAVORITESHEADER = 10;

  private static final int LAYOUT_ITEMSUBSCRIPTIONBUTTON = 11;

  private static final int LAYOUT_UNIFIEDAD = 12;

  /**
   * Capacity 12 matches the twelve layouts put in the static block below; an added layout needs an
   * entry here, a new code, a switch case and a tag in InnerLayoutIdLookup.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_introduction, LAYOUT_ACTIVITYINTRODUCTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_favorite_edit, LAYOUT_FRAGMENTFAVORITEEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings_menu, LAYOUT_FRAGMENTSETTINGSMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tutorial_final, LAYOUT_FRAGMENTTUTORIALFINAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tutorial_image, LAYOUT_FRAGMENTTUTORIALIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tutorial_welcome, LAYOUT_FRAGMENTTUTORIALWELCOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_add_location_hint, LAYOUT_ITEMADDLOCATIONHINT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_current_location, LAYOUT_ITEMCURRENTLOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_favorite_location, LAYOUT_ITEMFAVORITELOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_favorites_header, LAYOUT_ITEMFAVORITESHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_subscription_button, LAYOUT_ITEMSUBSCRIPTIONBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.unified_ad, LAYOUT_UNIFIEDAD);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A resource id missing from the table yields 0, so the guard below skips the switch and the
    // method falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // The tag names the layout variant the view was inflated from; without it the view cannot
        // be matched, so a known layout with an untagged view fails hard instead of returning
        // null.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYINTRODUCTION: {
          // Comparing with the literal on the left keeps equals safe for any tag type; a tag from
          // a different layout or variant throws rather than binding the wrong class to this view.
          if ("layout/activity_introduction_0".equals(tag)) {
            return new ActivityIntroductionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_introduction is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFAVORITEEDIT: {
          if ("layout/fragment_favorite_edit_0".equals(tag)) {
            return new FavoriteEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_favorite_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTINGSMENU: {
          if ("layout/fragment_settings_menu_0".equals(tag)) {
            return new FragmentSettingsMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTUTORIALFINAL: {
          if ("layout/fragment_tutorial_final_0".equals(tag)) {
            return new ScrollTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tutorial_final is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTUTORIALIMAGE: {
          if ("layout/fragment_tutorial_image_0".equals(tag)) {
            return new FragmentTutorialImageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tutorial_image is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTUTORIALWELCOME: {
          if ("layout/fragment_tutorial_welcome_0".equals(tag)) {
            return new FragmentTutorialWelcomeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tutorial_welcome is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMADDLOCATIONHINT: {
          if ("layout/item_add_location_hint_0".equals(tag)) {
            return new ItemAddLocationHintBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_add_location_hint is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCURRENTLOCATION: {
          if ("layout/item_current_location_0".equals(tag)) {
            return new ItemCurrentLocationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_current_location is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFAVORITELOCATION: {
          if ("layout/item_favorite_location_0".equals(tag)) {
            return new ItemFavoriteLocationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_favorite_location is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFAVORITESHEADER: {
          if ("layout/item_favorites_header_0".equals(tag)) {
            return new ItemFavoritesHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_favorites_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSUBSCRIPTIONBUTTON: {
          if ("layout/item_subscription_button_0".equals(tag)) {
            return new ItemSubscriptionButtonBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_subscription_button is invalid. Received: " + tag);
        }
        case  LAYOUT_UNIFIEDAD: {
          if ("layout/unified_ad_0".equals(tag)) {
            return new NativeAdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for unified_ad is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for resource ids not in INTERNAL_LAYOUT_ID_LOOKUP; every known id either
    // returns a binding or throws above.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout this only enforces that the first root view is tagged; no case builds a
    // binding from several root views, so the method returns null whenever it does not throw.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map keys are the same tags getDataBinder checks, so for example "layout/unified_ad_0"
    // gives R.layout.unified_ad; any unknown tag, like a null one, gives 0.
    Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, so ids outside 0 to 13 yield null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // One dependency mapper is returned, matching the list's capacity of 1.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Kept in a nested class so its table is built on the first call to convertBrIdToString, not
   * when the outer mapper class loads.
   */
  private static class InnerBrLookup {
    /**
     * Binding variable names indexed by id, as the binding classes use them. Id 0 is "_all", and
     * capacity 14 matches the entries.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(14);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "active");
      sKeys.put(2, "nativeAd");
      sKeys.put(3, "background");
      sKeys.put(4, "deleteListener");
      sKeys.put(5, "description");
      sKeys.put(6, "lastPage");
      sKeys.put(7, "location");
      sKeys.put(8, "price");
      sKeys.put(9, "subscriptionsAvailable");
      sKeys.put(10, "swipeActive");
      sKeys.put(11, "title");
      sKeys.put(12, "tutorialText");
      sKeys.put(13, "visible");
    }
  }

  /**
   * Inverse of the tag checks in getDataBinder: each tag string maps to its layout resource id,
   * loaded on first use by getLayoutId.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Capacity 12 matches the twelve tags added below, one per layout in
     * INTERNAL_LAYOUT_ID_LOOKUP.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout/activity_introduction_0", R.layout.activity_introduction);
      sKeys.put("layout/fragment_favorite_edit_0", R.layout.fragment_favorite_edit);
      sKeys.put("layout/fragment_settings_menu_0", R.layout.fragment_settings_menu);
      sKeys.put("layout/fragment_tutorial_final_0", R.layout.fragment_tutorial_final);
      sKeys.put("layout/fragment_tutorial_image_0", R.layout.fragment_tutorial_image);
      sKeys.put("layout/fragment_tutorial_welcome_0", R.layout.fragment_tutorial_welcome);
      sKeys.put("layout/item_add_location_hint_0", R.layout.item_add_location_hint);
      sKeys.put("layout/item_current_location_0", R.layout.item_current_location);
      sKeys.put("layout/item_favorite_location_0", R.layout.item_favorite_location);
      sKeys.put("layout/item_favorites_header_0", R.layout.item_favorites_header);
      sKeys.put("layout/item_subscription_button_0", R.layout.item_subscription_button);
      sKeys.put("layout/unified_ad_0", R.layout.unified_ad);
    }
  }
}
