package him.hbqianze.school;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/** What the task tests share: opening screens, their popups and hint dialogs, the task tables. */
public abstract class TaskTestBase extends AppTestBase {

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A popup a screen keeps in a field, once shown. */
    protected static PopupWindow popup(Object owner, String field) {
        try {
            Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            PopupWindow window = (PopupWindow) f.get(owner);
            waitFor(window::isShowing);
            return window;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static View inPopup(PopupWindow window, int id) {
        return window.getContentView().findViewById(id);
    }

    /** Waits for the hint dialog (Common.showHintDialog) with that message. */
    protected static void waitForHint(String message) {
        waitFor(() -> message.equals(hint()));
    }

    protected JSONObject task(String id) {
        return server.store().find("tasks", "id", id);
    }

    protected JSONObject receive(String taskId, String userId) {
        for (JSONObject r : server.store().where("receives", "task_id", taskId)) {
            if (r.getString("user_id").equals(userId)) {
                return r;
            }
        }
        return null;
    }
}
