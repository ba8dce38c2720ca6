package bribetro.embellishapi.core.client;

/**
 * One hand as the game is about to render it.
 *
 * @param swingProgress 0 when no swing runs, rising to 1 over a swing
 */
public record HandState(boolean mainHand, String itemId, double swingProgress) {

    public boolean isEmpty() {
        return itemId.isEmpty() || itemId.endsWith(":air");
    }

    public boolean itemContains(String fragment) {
        return itemId.contains(fragment);
    }
}
