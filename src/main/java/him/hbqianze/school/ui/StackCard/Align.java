package him.hbqianze.school.ui.StackCard;

/**
 * Side on which the cards under the top card of a StackLayoutManager show.
 */
public enum Align {
    RIGHT
}
