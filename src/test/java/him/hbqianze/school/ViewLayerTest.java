/*
 * Drives the app's custom views, popups, cart and stack layout under Robolectric, each test on a
 * bare Activity that host() builds fresh before it. Popups are measured and laid out by laidOut()
 * before any wheel or list inside them is touched, since the drag helpers and RecyclerView
 * children depend on real sizes. turn() moves a PickerView wheel with synthetic touch events, and
 * selected() reads it back. Callbacks from popups append strings to reported, so each assertion
 * checks both the order and the content of what a popup sent out.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.StackCard.Config;
import him.hbqianze.school.ui.StackCard.StackLayoutManager;
import him.hbqianze.school.ui.adpter.CatListAdpter;
import him.hbqianze.school.ui.myview.MyRadioGroup;
import him.hbqianze.school.ui.utils.CityDBManager;
import him.hbqianze.school.ui.utils.ShopCar;
import him.hbqianze.school.ui.utils.ShopCarSpUtil;
import him.hbqianze.school.ui.views.PickerView;
import him.hbqianze.school.ui.views.PopGuige;
import him.hbqianze.school.ui.views.SelectAddresPopWindow;
import him.hbqianze.school.ui.views.SelectBirthdayPopWindow;
import him.hbqianze.school.ui.views.SquareLayouts32_With_CircleLine_Center;
import him.hbqianze.school.ui.views.mDrawTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

public class ViewLayerTest extends AppTestBase {

    private Activity activity;
    /**
     * JUnit builds a new test object for each test method, so this list starts empty in every
     * test; reported.get(1) therefore means the second callback of the current test.
     */
    private final List<String> reported = new ArrayList<String>();

    @Before
    public void host() {
        // setup() takes the Activity through create, start and resume, so views built on it get a
        // context with the app's resources and theme.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lays a popup's content out on a 1080x1920 screen, as showing it would. */
    private static View laidOut(PopupWindow popup) {
        View content = popup.getContentView();
        // Exact specs force the full screen size; without this pass a PickerView's height is 0,
        // and turn() would compute a row height of 0 and drag nothing.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        return content;
    }

    /** Drags a wheel by that many rows (positive = towards later items) and lets it go. */
    private static void turn(View content, int wheel, int rows) {
        PickerView picker = content.findViewById(wheel);
        // Treats the wheel as showing five rows, so one row of drag is a fifth of its height: a
        // 500px-tall wheel gives 100px per row.
        float row = picker.getHeight() / 5f;
        // Starting in the middle keeps short drags either way on the view; long drags such as 40
        // rows simply push the selection to the end of the list.
        float y = picker.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moving up (y falls) by rows * row advances to later items; a negative rows drags down
        // towards earlier ones. Time steps of 10ms keep down, move and up in order.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
    }

    private static String selected(View content, int wheel) {
        return ((PickerView) content.findViewById(wheel)).getSelect();
    }

    @Test
    public void addressPopupWalksProvinceCityAreaFromTheCityDatabase() {
        SelectAddresPopWindow popup = new SelectAddresPopWindow(activity,
                (type, province, city, area) -> reported.add(type + " " + province + " " + city + " " + area));
        View content = laidOut(popup);
        popup.setClearVisible(true);
        assertEquals(View.VISIBLE, content.findViewById(R.id.clear).getVisibility());
        // These are the values the three wheels open on, read from the city database.
        assertEquals("湖北省", selected(content, R.id.type1));
        assertEquals("武汉市", selected(content, R.id.type2));
        assertEquals("江岸区", selected(content, R.id.type3));

        // Turning the province resets both lower wheels to the first city and area of the new
        // province.
        turn(content, R.id.type1, 1);
        assertEquals("广东省", selected(content, R.id.type1));
        assertEquals("广州市", selected(content, R.id.type2));
        assertEquals("荔湾区", selected(content, R.id.type3));
        // One row on the city wheel reaches 深圳市 (as the report below shows), and the area wheel
        // again resets to that city's first area.
        turn(content, R.id.type2, 1);
        assertEquals("罗湖区", selected(content, R.id.type3));
        // Nine rows down the area list land on 南山区.
        turn(content, R.id.type3, 9);
        content.findViewById(R.id.ok).performClick();
        // The confirm button reports type 1 with the three names currently selected.
        assertEquals("[1 广东省 深圳市 南山区]", reported.toString());

        CityDBManager db = new CityDBManager(activity);
        db.openDatabase();
        assertEquals("440000", db.queryIProvinceCode("广东省"));
        assertEquals("440300", db.queryICityCode("深圳市"));
        // The area lookup is also given the city code, 440300 here, alongside the area name.
        assertEquals("440305", db.queryIAreaCode("南山区", "440300"));
        db.closeDatabase();

        content.findViewById(R.id.cancle).performClick();
        // Cancel reports too, with type 2 and the same selections, as the second entry.
        assertEquals("2 广东省 深圳市 南山区", reported.get(1));
    }

    @Test
    public void timePopupOffersTheDaysOfTheChosenMonth() {
        SelectBirthdayPopWindow popup = new SelectBirthdayPopWindow(activity,
                (type, year, month, day, hour, minute) -> reported.add(year + "-" + month + "-" + day
                        + " " + hour + ":" + minute));
        View content = laidOut(popup);
        popup.setClearVisible(false);
        // Hiding the clear button uses GONE, so it takes no space, not INVISIBLE.
        assertEquals(View.GONE, content.findViewById(R.id.clear).getVisibility());
        // The day wheel first lists the days of the current month; a 40-row drag overshoots every
        // month, so it stops on the last day, e.g. 30日 in a 30-day month.
        String monthEnd = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + "日";
        turn(content, R.id.type2, 40);
        assertEquals(monthEnd, selected(content, R.id.type2));
        // One year forward and back must rebuild the day list for the same month, still ending on
        // monthEnd.
        turn(content, R.id.type, 1);
        turn(content, R.id.type, -1);
        turn(content, R.id.type2, 40);
        assertEquals(monthEnd, selected(content, R.id.type2));
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int leap = thisYear + 1;
        // Takes the first later year divisible by 4; only that rule is applied. If thisYear % 4 ==
        // 1, leap is thisYear + 3 and the year wheel turns three rows.
        while (leap % 4 != 0) {
            leap++;
        }
        turn(content, R.id.type, leap - thisYear);
        assertEquals(leap + "年", selected(content, R.id.type));
        // Changing the year resets the month wheel to January.
        assertEquals("1月", selected(content, R.id.type1));
        turn(content, R.id.type1, 1);
        turn(content, R.id.type2, 40);
        // February in that leap year ends on the 29th.
        assertEquals("29日", selected(content, R.id.type2));

        turn(content, R.id.type, 1);
        turn(content, R.id.type1, 1);
        turn(content, R.id.type2, 40);
        // One year later is not divisible by 4, so February ends on the 28th.
        assertEquals("28日", selected(content, R.id.type2));
        turn(content, R.id.type1, 2);
        turn(content, R.id.type2, 40);
        // Two months on from February is April, which ends on the 30th.
        assertEquals("30日", selected(content, R.id.type2));
        turn(content, R.id.type1, -3);
        // Back three months to January, and the day wheel dragged to its first entry.
        turn(content, R.id.type2, -40);
        content.findViewById(R.id.ok).performClick();
        // Month and day are zero-padded, and hour and minute stay at 00 since those wheels were
        // never turned.
        assertEquals("[" + (leap + 1) + "-01-01 00:00]", reported.toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedViewsHoldAndDrawTheirParts() {
        MyRadioGroup group = new MyRadioGroup(activity);
        for (int i = 0; i < 5; i++) {
            View child = new View(activity);
            child.setMinimumWidth(100);
            child.setMinimumHeight(40);
            group.addView(child);
            // Height spec 0 is UNSPECIFIED with size 0, so the group picks its own height; the
            // check after each of the five additions requires that height to end exactly at the
            // newest child's bottom.
            group.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
            group.layout(0, 0, 300, group.getMeasuredHeight());
            assertEquals(child.getBottom(), group.getMeasuredHeight());
        }

        SquareLayouts32_With_CircleLine_Center card = new SquareLayouts32_With_CircleLine_Center(activity);
        card.setBackgroundColor(Color.BLACK);
        // As above, an UNSPECIFIED height lets the card choose it; the bitmap is 600x300.
        card.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
        card.layout(0, 0, 600, card.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        // The background is black, so white at (20, 100) can only come from the card's own
        // drawing.
        assertEquals(Color.WHITE, bitmap.getPixel(20, 100));

        mDrawTextView text = new mDrawTextView(activity);
        text.setDrawableTop(R.drawable.defalt);
        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top drawable;
        // the view sizes it to 20x20 whatever the drawable's own size.
        assertEquals(new Rect(0, 0, 20, 20), text.getCompoundDrawables()[1].getBounds());
        text.setDrawableLeft(R.drawable.defalt);
        assertEquals(new Rect(0, 0, 20, 20), text.getCompoundDrawables()[0].getBounds());
    }

    private static JSONObject product() {
        // One picture, a price as a string, and two specs with ids 11 and 12, named S and L.
        JSONObject infos = JSONObject.parseObject("{\"pic\":[\"http://www.campus-app.example/img/goods_1.png\"],"
                + "\"price\":\"12.50\",\"speclist\":[{\"id\":\"11\",\"name\":\"S\"},{\"id\":\"12\",\"name\":\"L\"}]}");
        return infos;
    }

    @Test
    public void specPopupReportsTheChosenSpecAndCount() {
        PopGuige popup = new PopGuige(activity, new PopGuige.ConfirmGuigeListener() {
            @Override
            public void confirm(String count, int position, String name, String id) {
                reported.add(count + " " + position + " " + name + " " + id);
            }

            @Override
            public void confirm(String count, String name) {
                reported.add(count + " " + name);
            }
        }, product());
        popup.setType("add");
        View content = laidOut(popup);
        // The price is shown with a "￥ " prefix.
        assertEquals("￥ 12.50", ((TextView) content.findViewById(R.id.price)).getText().toString());
        RecyclerView specs = content.findViewById(R.id.mRecycle);
        // Two child rows exist only because laidOut() gave the RecyclerView a real size.
        assertEquals(2, specs.getChildCount());
        // Clicking the second row selects L at position 1.
        specs.getChildAt(1).findViewById(R.id.item).performClick();
        assertEquals("已选规格: L", ((TextView) content.findViewById(R.id.guige)).getText().toString());
        // The count starts at 1: two adds and one delete give 1 + 2 - 1 = 2.
        content.findViewById(R.id.add_count).performClick();
        content.findViewById(R.id.add_count).performClick();
        content.findViewById(R.id.del_count).performClick();
        content.findViewById(R.id.submit).performClick();
        // With type "add" the four-argument callback fires: count, position, name and spec id.
        assertEquals("[2 1 L 12]", reported.toString());

        // With any other type the two-argument callback fires instead.
        popup.setType("");
        content.findViewById(R.id.del_count).performClick();
        // Three deletes from 2 would give -1, but the report is 0, so the count never drops below
        // zero.
        content.findViewById(R.id.del_count).performClick();
        content.findViewById(R.id.del_count).performClick();
        content.findViewById(R.id.submit).performClick();
        assertEquals("0 L", reported.get(1));
    }

    private static JSONObject goods(String id, String spec, int num, String price) {
        JSONObject goods = JSONObject.parseObject("{\"id\":\"" + id + "\",\"guige\":{\"id\":\"" + spec
                + "\",\"name\":\"规格" + spec + "\"},\"price\":\"" + price + "\"}");
        // num is put as an int after parsing, so the cart reads a number, not a string.
        goods.put("num", num);
        return goods;
    }

    @Test
    public void cartKeepsCountsAndTotalsAcrossReloads() {
        // Resets the stored cart to an empty JSON object before the shared ShopCar instance is
        // used.
        ShopCarSpUtil.save(activity, "{}");
        ShopCar.getInstance().addCar(goods("7", "1", 2, "2.5"));
        // Same goods id and spec as the line above, so it merges: still one line, with quantity 2
        // + 1 = 3.
        ShopCar.getInstance().addCar(goods("7", "1", 1, "2.5"));
        ShopCar.getInstance().addCar(goods("8", "3", 1, "10"));
        assertEquals(2, ShopCar.getInstance().getCount());
        // Lines: 2 (ids 7 and 8); pieces: 3 + 1 = 4; total 3 * 2.5 + 1 * 10 = 17.5.
        assertEquals(4, ShopCar.getInstance().getTotalNum());
        assertEquals(17.5, ShopCar.getInstance().getTotalPrice(), 0.001);
        // No line is checked yet, so the checked price is 0.
        assertEquals(0, ShopCar.getInstance().getCheckedPrice(), 0.001);
        // The stored key joins the goods id 7 and the spec id 1 as "71".
        assertTrue(ShopCarSpUtil.getInfo(activity).containsKey("71"));

        JSONObject line = ShopCar.getInstance().getList().getJSONObject(0);
        line.put("check", true);
        ShopCar.getInstance().updateCar(line);
        // Which line comes first isn't fixed by the test, so the expected sum is computed from
        // that line itself.
        double checked = line.getIntValue("num") * line.getDoubleValue("price");
        assertEquals(checked, ShopCar.getInstance().getCheckedPrice(), 0.001);
        // getTotalPrice(true) counts only checked lines, the same sum as getCheckedPrice().
        assertEquals(checked, ShopCar.getInstance().getTotalPrice(true), 0.001);
        assertEquals(1, ShopCar.getInstance().getSubmitList().size());

        // removeCheck() drops the checked line and returns the lines left, one here.
        JSONArray left = ShopCar.getInstance().removeCheck();
        assertEquals(1, left.size());
        assertEquals(1, ShopCar.getInstance().getCount());
        assertEquals(17.5 - checked, ShopCar.getInstance().getTotalPrice(), 0.001);
    }

    /** A card: a plain view the stack lays out. */
    private static class Cards extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View card = new View(parent.getContext());
            // Fixed 600x800 cards, so every card has the same size.
            card.setLayoutParams(new RecyclerView.LayoutParams(600, 800));
            return new RecyclerView.ViewHolder(card) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // Six items, positions 0 to 5.
            return 6;
        }
    }

    @Test
    public void stackLaysOutTheTopCardsAndRecyclesTheOthers() {
        Config config = new Config();
        // Five cards in the stack, though only four children are laid out below.
        config.initialStackCount = 5;
        RecyclerView stack = new RecyclerView(activity);
        StackLayoutManager manager = new StackLayoutManager(config);
        stack.setLayoutManager(manager);
        stack.setAdapter(new Cards());
        activity.setContentView(stack);
        // Waits for the first layout pass after the RecyclerView is attached.
        waitFor(() -> stack.getChildCount() > 0);

        assertEquals(4, stack.getChildCount());
        // The last adapter position, 5, is the top card at full scale; the cards below it show at
        // 0.8 and then 0.72.
        View top = manager.findViewByPosition(5);
        View second = manager.findViewByPosition(4);
        assertEquals(1f, top.getScaleX(), 0.001);
        assertEquals(0.8f, second.getScaleX(), 0.001);
        assertEquals(0.72f, manager.findViewByPosition(3).getScaleX(), 0.001);
        // Each card below sits config.space further right than the one above it.
        assertEquals(top.getLeft() + config.space, second.getLeft());
        assertNull(manager.findViewByPosition(1));

        // One scroll unit is the content width; scrolling by it takes the top card off.
        int unit = stack.getWidth() - stack.getPaddingLeft() - stack.getPaddingRight();
        stack.scrollBy(unit, 0);
        assertNull(manager.findViewByPosition(5));
        assertEquals(1f, manager.findViewByPosition(4).getScaleX(), 0.001);
        // Position 5 is gone and 4 is now top at full scale, yet the count stays 4 because another
        // card is laid out underneath; the old top view is detached.
        assertEquals(4, stack.getChildCount());
        assertNull(top.getParent());
        stack.scrollBy(-unit, 0);
        // Scrolling back returns the very same View object to position 5, reused from the
        // recycler.
        assertEquals(top, manager.findViewByPosition(5));
        assertEquals(1f, top.getScaleX(), 0.001);

        // Ten units overshoot the items; scrolling stops with only position 0 left.
        stack.scrollBy(unit * 10, 0);
        assertEquals(1, stack.getChildCount());
        assertEquals(0, stack.getChildAdapterPosition(stack.getChildAt(0)));
    }

    @Test
    public void catListIdsArePositions() {
        JSONArray tags = JSONArray.parseArray("[{\"tarname\":\"跑腿\"},{\"tarname\":\"代课\",\"check\":true}]");
        CatListAdpter adapter = new CatListAdpter(activity, tags);
        // The item id is simply the position.
        assertEquals(1, adapter.getItemId(1));
        // A null convertView makes the adapter inflate a new row; a null parent is accepted here.
        TextView name = adapter.getView(1, null, null).findViewById(R.id.name);
        assertEquals("代课", name.getText().toString());
        // The checked entry's text takes the main colour.
        assertEquals(activity.getResources().getColor(R.color.main), name.getCurrentTextColor());
    }
}
