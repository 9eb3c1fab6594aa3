package him.hbqianze.school.ui.StackCard;

/**
 * Settings of a StackLayoutManager.
 */
public class Config {
    /**
     * Scale of the card right under the top card.
     */
    public float secondaryScale = 0.8f;
    /**
     * Each deeper card loses this share of the gap between 1 and secondaryScale once more. With
     * 0.8 and 0.4 the cards are 1, 0.8, 0.72, 0.64.
     */
    public float scaleRatio = 0.4f;
    /**
     * Cards shown at once, the top card included.
     */
    public int maxStackCount = 4;
    /**
     * Adapter position of the card on top at first; the positions under it lie below it in the
     * stack, the ones above it start swiped away.
     */
    public int initialStackCount = 0;
    /**
     * Px by which each card under the top one sticks out beside the card above it.
     */
    public int space = 15;
    public Align align = Align.RIGHT;
}
