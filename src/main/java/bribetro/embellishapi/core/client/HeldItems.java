package bribetro.embellishapi.core.client;

/**
 * What the player holds and is doing with it. An empty hand has the id {@code ""}.
 *
 * @param breakProgress progress of breaking the targeted block, 0 while not breaking
 * @param durabilityMax 0 for an item without durability
 */
public record HeldItems(int selectedSlot, String mainHandId, String offHandId, boolean usingItem,
                        int useTicks, boolean blocking, double breakProgress, int durabilityLeft,
                        int durabilityMax) {

    public static final HeldItems EMPTY = new HeldItems(0, "", "", false, 0, false, 0.0, 0, 0);

    public boolean isHolding(String itemId) {
        return mainHandId.equals(itemId) || offHandId.equals(itemId);
    }

    public boolean hasDurability() {
        return durabilityMax > 0;
    }

    public double durabilityFraction() {
        return hasDurability() ? (double) durabilityLeft / durabilityMax : 1.0;
    }
}
