/*
 * Drives CardsListAdapter inside a plain Activity with three maps (free, locked premium and
 * unlocked premium) to check each case apart from the catalogue. It checks the shown name, which
 * rows have a visible button, and which listener method each tap reaches with which position.
 */
package maps.minecraft.forminecraftpe.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.redstonemaps.mcpe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import maps.minecraft.forminecraftpe.AllMapsAdapterListener;
import maps.minecraft.forminecraftpe.MainActivityTest;
import maps.minecraft.forminecraftpe.datamodel.Map;

@RunWith(RobolectricTestRunner.class)
public class CardsListAdapterTest {

    private static Map map(String name, boolean premium, boolean locked) {
        // Only the name and the two flags matter to these checks; the other strings are left
        // empty.
        Map map = new Map(name, "https://maps.example/" + name + ".jpg", "", "", "");
        map.setPremium(premium);
        map.setLocked(locked);
        return map;
    }

    @Test
    public void cardsShowNamesRouteTapsAndShowTheButtonOnlyWhenLocked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> taps = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new CardsListAdapter(new ArrayList<>(Arrays.asList(
                map("free", false, false), map("locked", true, true), map("unlocked", true, false))),
                activity, new AllMapsAdapterListener() {
            @Override
            public void onCardClicked(View view, int pos) {
                taps.add("card " + pos);
            }

            @Override
            public void onButtonClicked(View view, int pos) {
                taps.add("button " + pos);
            }
        }));
        // Lays the list out so all three rows get view holders.
        MainActivityTest.layOut(list);

        View free = list.findViewHolderForAdapterPosition(0).itemView;
        View locked = list.findViewHolderForAdapterPosition(1).itemView;
        View unlocked = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("locked", ((TextView) locked.findViewById(R.id.textView)).getText().toString());
        // A free row carries no button view at all, while an unlocked premium row has one but
        // hides it.
        assertNull(free.findViewById(R.id.button));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.button).getVisibility());
        assertEquals(View.GONE, unlocked.findViewById(R.id.button).getVisibility());

        free.performClick();
        // Taps on the image and on the text count as card taps, like a tap on the row itself; only
        // the button reaches onButtonClicked.
        locked.findViewById(R.id.imageView).performClick();
        locked.findViewById(R.id.button).performClick();
        unlocked.findViewById(R.id.textView).performClick();
        assertEquals(Arrays.asList("card 0", "card 1", "button 1", "card 2"), taps);
    }
}
