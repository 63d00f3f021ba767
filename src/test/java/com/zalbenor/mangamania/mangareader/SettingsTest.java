/*
 * Robolectric tests for ScrollSetting, opened from the main screen's settings menu item. Saving
 * writes the scroll type, direction and language from the radio buttons into the "userData"
 * preferences, shows a toast, finishes, and hands back an intent for MainActivity that then loads
 * the grid in the chosen language. Reopening the screen checks the stored choices again. Saving
 * with a required choice missing shows a toast and writes nothing.
 */
package com.zalbenor.mangamania.mangareader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.zalbenor.mangamania.mangareader.activity.MainActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.MangaServer;

/**
 * Job 4: the settings screen, reached from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The same preferences file that the app reads, so the assertions see exactly what the screen
     * saved.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE);

    @Before
    public void startServer() throws Exception {
        MangaServer.start();
    }

    /**
     * The menu click only records the intent it starts; the settings activity is then built from
     * that intent by hand.
     */
    private ScrollSetting openSettings() throws Exception {
        MainActivity main = MainScreenTest.start();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Only checks that the intent targets ScrollSetting; the intent itself is passed on
        // unchanged.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScrollSetting.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ScrollSetting.class, intent).setup().get();
    }

    @Test
    public void saveStoresTheChoicesAndTheMainScreenUsesTheNewLanguage() throws Exception {
        ScrollSetting settings = openSettings();
        ((RadioButton) settings.findViewById(R.id.swipe)).setChecked(true);
        ((RadioButton) settings.findViewById(R.id.ltr)).setChecked(true);
        ((RadioButton) settings.findViewById(R.id.es)).setChecked(true);
        // All three groups have a choice here, so the save goes through.
        settings.findViewById(R.id.save).performClick();

        assertEquals("Swipe", prefs.getString("type_scroll", ""));
        assertEquals("Left to Right", prefs.getString("direction", ""));
        assertEquals("es", prefs.getString("language", ""));
        assertEquals(settings.getString(R.string.p_updated), ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        // The intent the settings screen starts on leaving; building MainActivity from it checks
        // that the grid now shows the Spanish list.
        Intent back = shadowOf(settings).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.recycler_view);
        Screens.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Sky Pirates", "Moon Garden", "Iron Chef Boy", "Night Club"), Screens.texts(grid, R.id.manga_name));

        // A fresh instance, so its checked buttons can only come from the stored preferences.
        ScrollSetting reopened = Robolectric.buildActivity(ScrollSetting.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.swipe)).isChecked());
        assertTrue(((RadioButton) reopened.findViewById(R.id.ltr)).isChecked());
        assertTrue(((RadioButton) reopened.findViewById(R.id.es)).isChecked());
        ((RadioButton) reopened.findViewById(R.id.scroll)).setChecked(true);
        reopened.findViewById(R.id.save).performClick();
        assertEquals("Scroll", prefs.getString("type_scroll", ""));
        // The default "x" tells a stored empty string apart from a missing key: saving in Scroll
        // mode stores the direction as "".
        assertEquals("", prefs.getString("direction", "x"));
    }

    @Test
    public void aMissingChoiceShowsAToastAndSavesNothing() throws Exception {
        ScrollSetting settings = openSettings();
        // Nothing is selected yet.
        settings.findViewById(R.id.save).performClick();
        assertEquals(settings.getString(R.string.select_option), ShadowToast.getTextOfLatestToast());

        ((RadioButton) settings.findViewById(R.id.swipe)).setChecked(true);
        // Cleared so that the next assertion sees a new toast and not the one left from the first
        // click.
        ShadowToast.reset();
        // Only the scroll type is chosen, which still is not enough to save.
        settings.findViewById(R.id.save).performClick();
        assertEquals(settings.getString(R.string.select_option), ShadowToast.getTextOfLatestToast());

        // Neither attempt wrote any key, and the screen stays open.
        assertFalse(prefs.contains("type_scroll"));
        assertFalse(settings.isFinishing());
    }
}
