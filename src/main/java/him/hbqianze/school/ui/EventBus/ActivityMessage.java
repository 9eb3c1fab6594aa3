package him.hbqianze.school.ui.EventBus;

/**
 * EventBus event between screens, carrying one text such as "RWDetail" or "PUBLIC_WISH".
 */
public class ActivityMessage {

    private String message;

    public ActivityMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
