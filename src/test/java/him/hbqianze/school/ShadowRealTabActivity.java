package him.hbqianze.school;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own TabActivity shadow hands out a detached TabHost of its own; this one lets
 * getTabHost() return the TabHost of the activity's layout, as a device does (MainActivity).
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowTabActivity {

    @RealObject
    private TabActivity realActivity;

    @Implementation
    protected TabHost getTabHost() {
        return reflector(TabActivityReflector.class, realActivity).getTabHost();
    }

    @ForType(TabActivity.class)
    interface TabActivityReflector {
        @Direct
        TabHost getTabHost();
    }
}
