/*
 * Inflates the app's layouts through their generated binding classes under a themed Robolectric
 * context. A missing view id, a wrong view type or an unresolved theme attribute then fails the
 * test at inflation or binding. The second test sets a data-binding variable through setVariable
 * and checks the resulting visibility. It also checks that DataBindingUtil maps BR ids to the
 * expected names and finds a binding for each listed layout.
 */
package app.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.jaldavia.app.R;

import consent.ui.binding.*;
import databinding.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each layout holds the views its binding looks up, with the ids and the types it casts to. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {
    /**
     * The app theme is wrapped around the application context so that theme attributes used in the
     * layouts resolve.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

    @Test
    public void layoutsInflateThroughTheirBindings() {
        SplashFlashRowBinding row = SplashFlashRowBinding.inflate(inflater, null, false);
        // The two included rows must be separate view objects, not one layout bound twice.
        assertNotSame(row.flashWarning.title, row.splashWarning.title);
        // The included row's root takes the id of its include tag, flash_warning.
        assertEquals(R.id.flash_warning, row.flashWarning.row.getId());
        PublisherItemBinding publisher = PublisherItemBinding.inflate(inflater, null, false);
        // The same holds for the publisher item: the included group's parentSwitch carries the
        // include id pmVlPublisherLayout.
        assertEquals(R.id.pmVlPublisherLayout, publisher.pmVlPublisherLayout.parentSwitch.getId());
        // Bindings with the one-argument inflate are created without a parent; creating them is
        // the whole check.
        MainDrawerBinding.inflate(inflater);
        MeteoBlockBinding.inflate(inflater, null, false);
        PageActualWeatherBinding.inflate(inflater, null, false);
        PageActualWeatherAstroBinding.inflate(inflater, null, false);
        FragmentMyWeatherBinding.inflate(inflater, null, false);
        CurrentAndExtremesBinding.inflate(inflater);
        EnsembleDetailBinding.inflate(inflater);
        GoogleMapsFragmentBinding.inflate(inflater, null, false);
        FlashHelpBinding.inflate(inflater, null, false);
        FragmentSplashHelpBinding.inflate(inflater, null, false);
        EnsemblesBinding.inflate(inflater);
        EnsembleItemBinding.inflate(inflater, null, false);
        RegionCheckerBinding.inflate(inflater);
        RegionItemBinding.inflate(inflater, null, false);
        LocalClimateBinding.inflate(inflater, null, false);
        AskForCookiesBinding.inflate(inflater);
        ActivityNativeAdsWebViewBinding.inflate(inflater);
        VendorsDetailsBinding.inflate(inflater, null, false);
        PurposesListBinding.inflate(inflater, null, false);
        ItemDisclosureBinding.inflate(inflater, null, false);
        ItemStackDetailsBinding.inflate(inflater, null, false);
        PurposeSwitchLayoutBinding.inflate(inflater, null, false);
        ResetIdDialogBinding.inflate(inflater, null, false);
        ShowHideListLayoutBinding.inflate(inflater, null, false);
        SwitchGroupParentBinding.inflate(inflater, null, false);
        VendorViewLayoutBinding.inflate(inflater, null, false);
        OurPartnersBinding.inflate(inflater, null, false);
        VendorsListBinding.inflate(inflater, null, false);
        WebviewScreenBinding.inflate(inflater, null, false);
        // Header and tab bar are inflated by hand and then bound, which checks their ids through
        // bind.
        PmHeaderBinding.bind(inflater.inflate(R.layout.lr_privacy_manager_header, null, false));
        TabBarBinding.bind(inflater.inflate(R.layout.lr_privacy_manager_tab_bar, null, false));
    }

    /** DataBindingUtil reaches the app's mapper; the layouts carry the tags it maps, the BR ids agree. */
    @Test
    public void dataBindingUtilReachesMappedBindings() {
        FragmentSettingsMenuBinding settings = FragmentSettingsMenuBinding.inflate(inflater, null, false);
        // setVariable returns true only when the layout declares a variable with BR id 13.
        assertTrue(settings.setVariable(13, false));
        settings.executePendingBindings();
        // Once the pending bindings run, false for that variable hides the detail block with GONE.
        assertEquals(View.GONE, settings.settingsMenuDetailBlock.getVisibility());
        // The BR table reached through DataBindingUtil must agree with the id used above: 13 is
        // visible and 2 is nativeAd.
        assertEquals("visible", DataBindingUtil.convertBrIdToString(13));
        assertEquals("nativeAd", DataBindingUtil.convertBrIdToString(2));
        int[] layouts = {R.layout.activity_introduction, R.layout.fragment_favorite_edit,
                R.layout.fragment_tutorial_final, R.layout.fragment_tutorial_image,
                R.layout.fragment_tutorial_welcome, R.layout.item_add_location_hint,
                R.layout.item_current_location, R.layout.item_favorite_location,
                R.layout.item_favorites_header, R.layout.item_subscription_button, R.layout.unified_ad};
        for (int layout : layouts) {
            // DataBindingUtil.inflate gives null when no mapper knows the layout, so each non-null
            // result shows that the app's mapper is reached.
            assertNotNull(DataBindingUtil.inflate(inflater, layout, null, false));
        }
    }
}
