/*
 * Launches the real MainActivity under Robolectric and checks the list, opening and leaving a
 * map's details, unlocking through the rewarded ad, and sharing. The other test classes reuse its
 * static helpers: layOut gives a RecyclerView a real size so its rows get view holders, and
 * openDetails pushes a details screen the same way a tap does. Every test here relies on the
 * bundled catalogue of four maps, two free ones followed by two premium ones.
 */
package maps.minecraft.forminecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.redstonemaps.mcpe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import maps.minecraft.forminecraftpe.datamodel.Map;
import maps.minecraft.forminecraftpe.fragments.DetailsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static MainActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so the list
        // fragment has attached before the helpers look for rows.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static RecyclerView list(MainActivity activity) {
        return layOut((RecyclerView) activity.findViewById(R.id.my_recycler_view));
    }

    /** Lays the list out tall enough for every row to have its view. */
    public static RecyclerView layOut(RecyclerView list) {
        // Without an explicit measure and layout no rows are bound, and
        // findViewHolderForAdapterPosition gives null; 4000 px of height fits every row these
        // tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    static View row(MainActivity activity, int position) {
        // Throws if that position has not been laid out, so callers rely on layOut having bound
        // it.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static Fragment shown(MainActivity activity) {
        // The primary navigation fragment is the TabsFragment, and whatever sits in its
        // tab_container is the screen on show.
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().findFragmentById(R.id.tab_container);
    }

    /** Opens a map's details in tab_container, as a tap on its row does. */
    public static DetailsFragment openDetails(MainActivity activity, Map map) {
        activity.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .beginTransaction().replace(R.id.tab_container, DetailsFragment.newInstance(map))
                .addToBackStack(null).commit();
        // Commits run later on the main looper, so the looper is idled before the new fragment is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        return (DetailsFragment) shown(activity);
    }

    @Test
    public void startShowsFreeMapsFirstWithTheirButtonsOnlyOnLockedRows() {
        MainActivity activity = launch();
        String[][] rows = {{"Parkour Run", "Parkour"}, {"Survival Island", "Survival"},
                {"Sky Castle", "Adventure"}, {"Redstone Lab", "Redstone"}};
        assertEquals(rows.length, list(activity).getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            View row = row(activity, i);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.textView)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.textView2)).getText().toString());
            Button button = row.findViewById(R.id.button);
            // A free row may lack the button view entirely, hence the null check; only rows 2 and
            // 3, the premium maps, show the button.
            assertEquals(i >= 2, button != null && button.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void tapOpensDetailsAndBackReturnsToTheList() {
        MainActivity activity = launch();
        row(activity, 1).findViewById(R.id.textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DetailsFragment details = (DetailsFragment) shown(activity);
        assertEquals("Survival Island", details.map.getName());

        // Back pops the child back stack because TabsFragment is the primary navigation fragment.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(activity) instanceof DetailsFragment);
        assertEquals("Parkour Run", ((TextView) row(activity, 0).findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void rewardUnlocksTheTappedMapForGood() {
        MainActivity activity = launch();
        // deliverReward does nothing unless a listener is waiting, so the checks below also prove
        // that this tap left one waiting in the ad.
        row(activity, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("a locked map does not open", shown(activity) instanceof DetailsFragment);
        assertTrue(activity.allList.get(3).isLocked());

        activity.rewardedVideoAd.deliverReward();
        // The unlock rebuilds allList, and the same name at index 3 shows that the order survives
        // the reload.
        assertEquals("Redstone Lab", activity.allList.get(3).getName());
        assertFalse(activity.allList.get(3).isLocked());
        assertEquals(View.GONE, row(activity, 3).findViewById(R.id.button).getVisibility());
        // Unlocks go by name, so Sky Castle keeps its own lock.
        assertTrue("the other premium map stays locked", activity.allList.get(2).isLocked());

        // A second activity in the same test shares the preferences, so it loads Redstone Lab
        // already unlocked.
        MainActivity restarted = launch();
        assertFalse(restarted.allList.get(3).isLocked());
        row(restarted, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Redstone Lab", ((DetailsFragment) shown(restarted)).map.getName());
    }

    @Test
    public void lockedMapDetailsButtonUnlocksIt() {
        MainActivity activity = launch();
        Map skyCastle = activity.allList.get(2);
        View details = openDetails(activity, skyCastle).getView();
        // No reward is delivered here, so this click alone must unlock the map, and it must do so
        // before performClick returns.
        details.findViewById(R.id.details_button_download).performClick();
        assertEquals("Sky Castle", activity.allList.get(2).getName());
        assertFalse(activity.allList.get(2).isLocked());
    }

    @Test
    public void detailsShareTheMapAndAskForStorageOnlyWhenNotGranted() {
        MainActivity activity = launch();
        openDetails(activity, activity.allList.get(0));
        // clickMenuItem returns true only when a share intent is set, so opening the details alone
        // must have set one.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the shared intent as EXTRA_INTENT, and that intent's text must name
        // both the map and the app's package.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Parkour Run") && text.contains(activity.getPackageName()));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        MainActivity granted = launch();
        shadowOf(granted).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openDetails(granted, granted.allList.get(1));
        // With the permission granted beforehand, opening the details records no permission
        // request at all.
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
