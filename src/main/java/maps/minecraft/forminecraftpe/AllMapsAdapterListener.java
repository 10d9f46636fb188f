/*
 * Callbacks a map list adapter makes; pos is the tapped row's adapter position.
 */
package maps.minecraft.forminecraftpe;

import android.view.View;

/**
 * Receives the taps on a map row: the card or its text, and the row's button.
 */
public interface AllMapsAdapterListener {
    void onCardClicked(View view, int pos);

    void onButtonClicked(View view, int pos);
}
