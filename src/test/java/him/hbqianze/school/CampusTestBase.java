package him.hbqianze.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the campus area's tests: screens, list rows, hint dialogs and popups. */
public abstract class CampusTestBase extends AppTestBase {

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type, String extra, String value) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra, value));
    }

    /** The next activity the screen started, checked to be of that class. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** The list's adapter once it shows that many rows. */
    protected static Adapter rows(AdapterView<?> list, int count) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list.getAdapter();
    }

    /** The first image under the view with a click listener: the banner page that has a url. */
    protected static View clickable(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return view instanceof ImageView && view.hasOnClickListeners() ? view : null;
    }

    protected static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected List<JSONObject> rowsOf(String table, String key, Object value) {
        return server.store().where(table, key, value);
    }
}
