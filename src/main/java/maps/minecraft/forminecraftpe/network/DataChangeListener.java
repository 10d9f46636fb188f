/*
 * Single callback; MainActivity calls it on attach and after each unlock.
 */
package maps.minecraft.forminecraftpe.network;

/**
 * Told when the map data may have changed, so that it can rebuild what it shows.
 */
public interface DataChangeListener {
    void onDataChanged();
}
