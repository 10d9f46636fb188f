/*
 * Holds one catalogue entry: five fixed fields from the constructor and four mutable ones that
 * MainActivity sets right after parsing. The lock flag is a snapshot of the unlocked_maps
 * preference taken at load time, and this class never saves it.
 */
package maps.minecraft.forminecraftpe.datamodel;

import java.io.Serializable;

/**
 * One map of the catalogue. It is Serializable because it travels in the details fragment's arguments.
 */
public class Map implements Serializable {
    private final String name;
    private final String img;
    private final String mapUrl;
    private final String description;
    private final String category;
    // "0" means the map has no Russian description.
    private String description_Ru = "0";
    /**
     * Null when the catalogue gives no backup address.
     */
    private String mapUrlBackup;
    private boolean premium;
    /**
     * Set from premium and the saved unlocks when the catalogue loads, so a non-premium map is
     * never locked by that load.
     */
    private boolean locked;

    public Map(String name, String img, String mapUrl, String description, String category) {
        this.name = name;
        this.img = img;
        this.mapUrl = mapUrl;
        this.description = description;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription_Ru() {
        return description_Ru;
    }

    public void setDescription_Ru(String description_Ru) {
        this.description_Ru = description_Ru;
    }

    public String getMapUrlBackup() {
        return mapUrlBackup;
    }

    public void setMapUrlBackup(String mapUrlBackup) {
        this.mapUrlBackup = mapUrlBackup;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
