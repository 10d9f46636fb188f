/*
 * Hosts the map screens in a TabsFragment whose child container first holds the list fragment, and
 * that fragment becomes the listener told of data changes once it attaches. prepareAllMapsArray
 * fills the shared allList from the bundled JSON catalogue and takes each premium map's lock from
 * the unlocked_maps preferences. Unlocking writes that preference and then tells the listener,
 * which must reload before any flag in allList changes. The share item and the game launch only
 * act on state set elsewhere: a share intent, and an installed game.
 */
package maps.minecraft.forminecraftpe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.citymaps.mcpe.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import ads.RewardedVideoAd;
import maps.minecraft.forminecraftpe.datamodel.Map;
import maps.minecraft.forminecraftpe.fragments.AllmapsActivity;
import maps.minecraft.forminecraftpe.network.DataChangeListener;

/**
 * The launcher: shows the map list, keeps the maps and their unlocks, and opens the game.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Package id of the game; both the launch check and openApp look it up through the package
     * manager.
     */
    public static final String GAME_PACKAGE = "com.mojang.minecraftpe";
    /**
     * Preferences file whose keys are map names and whose true values mark unlocked maps.
     */
    private static final String PREFS_UNLOCKED = "unlocked_maps";

    // One list for the activity's life: the list fragment keeps a reference to it.
    public final ArrayList<Map> allList = new ArrayList<>();
    public final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd();
    /**
     * Set by TabsFragment when the list fragment attaches; null before that, which is why unlock
     * checks it.
     */
    DataChangeListener dataChangeListener;
    Intent shareIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the TabsFragment, so adding one here as well
        // would stack a second copy.
        if (savedInstanceState == null) {
            TabsFragment tabs = new TabsFragment();
            // As the primary navigation fragment, its child back stack is popped by Back.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, tabs)
                    .setPrimaryNavigationFragment(tabs)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /** The share action shares the intent last set, once a map's details have set one. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without a share intent the tap goes to the superclass instead of opening a chooser with
        // nothing to share.
        if (item.getItemId() == R.id.menu_item_share && shareIntent != null) {
            startActivity(Intent.createChooser(shareIntent, item.getTitle()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setShareIntent(Intent intent) {
        shareIntent = intent;
    }

    /** Refills allList in place from the catalogue in res/raw; a premium map stays locked until unlocked. */
    public void prepareAllMapsArray() {
        // Clearing instead of replacing keeps valid the reference the list fragment holds; every
        // Map is built anew, so lock flags are re-read from the preferences, not carried over.
        allList.clear();
        SharedPreferences unlocked = getSharedPreferences(PREFS_UNLOCKED, MODE_PRIVATE);
        try (InputStream in = getResources().openRawResource(R.raw.maps)) {
            // The \A delimiter matches only the start of input, so next() returns the whole
            // resource as one string.
            JSONArray maps = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < maps.length(); i++) {
                JSONObject json = maps.getJSONObject(i);
                // The five keys read with getString are required: a missing one throws
                // JSONException, which ends up as the IllegalStateException below.
                Map map = new Map(json.getString("name"), json.getString("img"), json.getString("url"),
                        json.getString("description"), json.getString("category"));
                // Absent optional keys fall back: no Russian text gives the "0" sentinel, no
                // backup gives null, and no premium flag gives false.
                map.setDescription_Ru(json.optString("description_ru", "0"));
                map.setMapUrlBackup(json.optString("backup", null));
                map.setPremium(json.optBoolean("premium"));
                // Unlocks are keyed by map name, so maps sharing a name share one unlock. Example:
                // a premium "Sky Castle" with no saved value loads locked; after unlock("Sky
                // Castle") the next load finds true and leaves it unlocked.
                map.setLocked(map.isPremium() && !unlocked.getBoolean(map.getName(), false));
                allList.add(map);
            }
        } catch (IOException | JSONException e) {
            // The catalogue is bundled with the app, so a read or parse failure is raised
            // unchecked rather than leaving an empty list.
            throw new IllegalStateException("The map catalogue can't be read", e);
        }
    }

    /** Keeps the map of that name unlocked and refreshes the list. */
    public void unlock(String name) {
        // Changes no Map object itself: the flags in allList change only when the listener
        // rebuilds them from this preference. apply() writes to disk later but updates the
        // in-memory value at once, so a reload right after sees it.
        getSharedPreferences(PREFS_UNLOCKED, MODE_PRIVATE).edit().putBoolean(name, true).apply();
        if (dataChangeListener != null) dataChangeListener.onDataChanged();
    }

    /** Offers the rewarded video; its reward unlocks the map. */
    public void showRewarded(final Map map) {
        // The map is captured in the callback and unlocked by name only when the ad reports the
        // reward; if it never does, nothing changes.
        rewardedVideoAd.show(new RewardedVideoAd.RewardListener() {
            @Override
            public void onRewarded() {
                unlock(map.getName());
            }
        });
    }

    public boolean canAccessMCPE() {
        // getLaunchIntentForPackage gives null both when the game is not installed and when it has
        // no launcher activity.
        return getPackageManager().getLaunchIntentForPackage(GAME_PACKAGE) != null;
    }

    public void openApp() {
        // Expects canAccessMCPE() to have returned true; otherwise the launch intent passed here
        // is null.
        startActivity(getPackageManager().getLaunchIntentForPackage(GAME_PACKAGE));
    }

    /**
     * Holds tab_container, where the map list shows and a map's details replace it on the back stack.
     */
    public static class TabsFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                // Only on a fresh start: after recreation the child fragment manager restores the
                // list fragment itself.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.tab_container, AllmapsActivity.newInstance())
                        .commit();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The container is built in code and given the tab_container id so child transactions,
            // including the replacement by a details screen, can target it.
            FrameLayout tabContainer = new FrameLayout(getActivity());
            tabContainer.setId(R.id.tab_container);
            return tabContainer;
        }

        @Override
        public void onAttachFragment(Fragment childFragment) {
            // The list is told of new data from now on, starting with the catalogue itself.
            if (childFragment instanceof DataChangeListener) {
                ((MainActivity) getActivity()).dataChangeListener = (DataChangeListener) childFragment;
                ((DataChangeListener) childFragment).onDataChanged();
            }
        }
    }
}
