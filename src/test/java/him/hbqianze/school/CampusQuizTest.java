/*
 * Covers the quiz screens in Robolectric: the entry screen, the question list, the result ranking,
 * the list of my quizzes and the review of my answers. Tests move between screens by taking the
 * intent each screen started, through started(), and opening it, or by opening a screen with an
 * info or id extra. Results are checked on screen and in the server store's attempts table. Quiz 2
 * is the current quiz, and QUIZ opens its questions directly. In scoringAndOneAttempt, users 50,
 * 52 and 51 take it in that order, so each step relies on the attempts added before it.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import him.hbqianze.school.ui.AnswerInfoActivity;
import him.hbqianze.school.ui.AnswerListActivity;
import him.hbqianze.school.ui.AnswerResultActivity;
import him.hbqianze.school.ui.MyAnswerActivity;
import him.hbqianze.school.ui.MyAnswerInfoActivity;
import him.hbqianze.school.ui.MyAnswerinfoWithAnswer;
import him.hbqianze.school.ui.adpter.AnswerRankListAdpter;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Take the current quiz, review my quizzes and their correct answers. */
public class CampusQuizTest extends CampusTestBase {

    /**
     * The info extra that AnswerListActivity reads to load quiz 2's questions.
     */
    private static final String QUIZ = "{\"id\":\"2\"}";

    @Test
    public void takeAQuiz() throws Exception {
        signIn("50");
        AnswerInfoActivity entry = open(AnswerInfoActivity.class, new Intent());
        waitFor(() -> "校史知识答题竞赛".equals(text(entry, R.id.title)));
        assertEquals("参与人数：1", text(entry, R.id.num));
        // Submit on the entry screen shows a popup, and only its ok button starts the question
        // list.
        click(entry, R.id.submit);
        click(popup().getContentView().findViewById(R.id.ok));
        AnswerListActivity quiz = open(AnswerListActivity.class, started(entry, AnswerListActivity.class));
        waitFor(() -> "共2题".equals(text(quiz, R.id.num)));

        // Option 0 is the right pick for question 1, and options 0 and 1 together are the exact
        // set for the multiple-choice question 2, which gives the grade of 100 below.
        choose(quiz, 0);
        click(quiz, R.id.next);
        assertEquals("2. 以下哪些是我校的校区？（多选）", text(quiz, R.id.title));
        // On the last question the next button's label changes to 提交, and clicking it submits the
        // quiz.
        assertEquals("提交", text(quiz, R.id.next));
        choose(quiz, 0);
        choose(quiz, 1);
        click(quiz, R.id.next);

        // The question screen finishes after posting the attempt, so the test waits for both the
        // stored attempt and isFinishing.
        waitFor(() -> !server.store().where("attempts", "user_id", "50").isEmpty() && quiz.isFinishing());
        // The result screen gets the grade and rank as a JSON string in the info extra, and the
        // same string fills its score view.
        Intent result = started(quiz, AnswerResultActivity.class);
        JSONObject info = JSONObject.parseObject(result.getStringExtra("info"));
        assertEquals("100", info.getString("grade"));
        assertEquals("1", info.getString("rank"));
        AnswerResultActivity ranks = open(AnswerResultActivity.class, result);
        assertEquals("100", text(ranks, R.id.score));
        assertEquals("小林", ((JSONObject) rows(ranks.findViewById(R.id.mylist), 2).getItem(0)).getString("nickname"));
        unanswered(() -> click(open(AnswerInfoActivity.class, new Intent()), R.id.share));
        // a reused rank row shows its own rank only
        AnswerRankListAdpter medals = new AnswerRankListAdpter(ranks, JSONArray.parseArray("[{\"mingci\":4},{\"mingci\":1}]"));
        View rank = medals.getView(0, null, null);
        assertEquals("", text(medals.getView(1, rank, null), R.id.right));
        assertNull(medals.getView(0, rank, null).findViewById(R.id.right).getBackground());
    }

    /**
     * Returns the resource id that the check image's drawable was made from, so a mark can be
     * compared with R.drawable constants.
     */
    private static int mark(View option) {
        return shadowOf(((ImageView) option.findViewById(R.id.check)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void reviewMyQuizAndItsAnswers() throws Exception {
        signIn("50");
        // User 50 has one quiz attempt here, so the list settles at one row.
        MyAnswerActivity mine = open(MyAnswerActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        rows(list, 1);
        row(list, 0).performClick();
        MyAnswerInfoActivity info = open(MyAnswerInfoActivity.class, started(mine, MyAnswerInfoActivity.class));
        waitFor(() -> "国庆知识竞答".equals(text(info, R.id.title)));
        assertEquals("2", text(info, R.id.rank));
        assertEquals("参与人数：2", text(info, R.id.num));

        click(info, R.id.detail);
        MyAnswerinfoWithAnswer answers = open(MyAnswerinfoWithAnswer.class, started(info, MyAnswerinfoWithAnswer.class));
        waitFor(() -> "1. 中华人民共和国成立于哪一年？".equals(text(answers, R.id.title)));
        // The time view shows the attempt's stored datitime, the same field the quiz-9 attempt
        // below sets to 30.
        assertEquals("120", text(answers, R.id.time));
        ListView options = answers.findViewById(R.id.term);
        // Option 0 was the user's pick on question 1 and was right, so its check is visible with
        // the right-pick drawable.
        assertEquals(View.VISIBLE, row(options, 0).findViewById(R.id.check).getVisibility());
        assertEquals("a right pick's mark", R.drawable.yixuanzhong, mark(row(options, 0)));
        click(answers, R.id.next);
        click(answers, R.id.next);
        assertEquals("2. 国庆节是每年的几月几日？", text(answers, R.id.title));
        // On question 2 the user picked option 1, which was wrong, so it shows the x mark, and the
        // unpicked option 0 hides its check.
        assertEquals(View.VISIBLE, row(options, 1).findViewById(R.id.check).getVisibility());
        assertEquals("a wrong pick's mark", R.drawable.x, mark(row(options, 1)));
        assertEquals(View.INVISIBLE, row(options, 0).findViewById(R.id.check).getVisibility());
        // Keeps a row view drawn for question 2 so that, after going back, the adapter must reset
        // it for question 1 and not carry over the wrong mark or the selected state.
        View reused = row(options, 1);
        click(answers, R.id.goback);
        assertEquals("a right pick's mark on a reused row", R.drawable.yixuanzhong, mark(options.getAdapter().getView(0, reused, options)));
        assertFalse(options.getAdapter().getView(1, reused, options).findViewById(R.id.tagA).isSelected());
        click(answers, R.id.finish);
        assertTrue(answers.isFinishing());

        unanswered(() -> click(open(MyAnswerinfoWithAnswer.class, "id", "1"), R.id.next));
        // a quiz without questions: its time shows, and next and back stay on the placeholder
        server.store().table("attempts").add(JSONObject.parseObject("{\"quiz_id\":\"9\",\"user_id\":\"50\",\"answers\":[],\"datitime\":\"30\",\"grade\":\"0\"}"));
        MyAnswerinfoWithAnswer none = open(MyAnswerinfoWithAnswer.class, "id", "9");
        waitFor(() -> "30".equals(text(none, R.id.time)));
        click(none, R.id.next);
        click(none, R.id.goback);
        assertEquals("答题详情", text(none, R.id.title));
    }

    /** A load-more lost to the network is asked for again (my quizzes, a ranking); a return to my quizzes reloads page 1. */
    @Test
    public void myQuizPages() throws Exception {
        signIn("50");
        // Ten more quiz-1 attempts for user 50, next to the one already listed, make 11: a first
        // page of 10 and one more on page 2.
        for (int i = 0; i < 10; i++) {
            server.store().table("attempts").add(JSONObject.parseObject("{\"quiz_id\":\"1\",\"user_id\":\"50\"}"));
        }
        // The controller is kept so that pause and resume can be driven on the same screen later.
        ActivityController<MyAnswerActivity> mine = Robolectric.buildActivity(MyAnswerActivity.class).setup();
        ListView list = ((PullToRefreshListView) mine.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        rows(list, 10);
        unanswered(() -> mine.get().onPullUpToRefresh(null));
        mine.get().onPullUpToRefresh(null);
        rows(list, 11);
        // Coming back to the screen reloads page 1 only, so the 11 rows drop back to 10.
        mine.pause().resume();
        rows(list, 10);

        // The ranking of quiz 1 loads 10 rows first; after one pull-up lost and one answered, it
        // holds 12.
        AnswerResultActivity ranks = open(AnswerResultActivity.class, "info", "{\"id\":\"1\"}");
        rows(ranks.findViewById(R.id.mylist), 10);
        unanswered(() -> ranks.onPullUpToRefresh(null));
        ranks.onPullUpToRefresh(null);
        rows(ranks.findViewById(R.id.mylist), 12);
    }

    /** The server scores exact choices only, takes one attempt per user, and a quit submits what was chosen. */
    @Test
    public void scoringAndOneAttempt() {
        signIn("50");
        AnswerListActivity wrong = open(AnswerListActivity.class, "info", QUIZ);
        waitFor(() -> "共2题".equals(text(wrong, R.id.num)));
        // Next is refused until the current question has a pick, and back is refused on the first
        // question, each with a hint.
        click(wrong, R.id.next);
        assertEquals("请先答题！", hint());
        click(wrong, R.id.goback);
        assertEquals("没有上一题了", hint());
        // Option 1 on question 1 and option 0 alone on the multiple-choice question 2 are both
        // wrong. A partial multiple pick earns nothing, so the grade is 0 and the rank is 2,
        // behind the attempt the store already held.
        choose(wrong, 1);
        click(wrong, R.id.next);
        choose(wrong, 0);
        click(wrong, R.id.next);
        waitFor(() -> wrong.isFinishing());
        assertEquals("0", attempt("50").getString("grade"));
        assertEquals("2", JSONObject.parseObject(started(wrong, AnswerResultActivity.class).getStringExtra("info")).getString("rank"));

        signIn("52");
        AnswerListActivity quit = open(AnswerListActivity.class, "info", QUIZ);
        waitFor(() -> "共2题".equals(text(quit, R.id.num)));
        // User 52 answers question 1 correctly and then quits. The back key only asks, while the
        // back button's popup ok finishes the screen and submits what was chosen: one right out of
        // two gives 50. The unanswered second question is stored with an empty itemid.
        choose(quit, 0);
        quit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        quit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("the back key asks first", quit.isFinishing());
        click(quit, R.id.back);
        click(popup().getContentView().findViewById(R.id.ok));
        assertTrue(quit.isFinishing());
        waitFor(() -> attempt("52") != null);
        assertEquals("50", attempt("52").getString("grade"));
        assertEquals("", attempt("52").getJSONArray("answers").getJSONObject(1).getString("itemid"));

        // User 51 holds the attempt the store started with. With 50 and 52 added, the count reads
        // 3, the entry screen hides submit, and a new submission is refused with the count left at
        // 3.
        signIn("51");
        AnswerInfoActivity entry = open(AnswerInfoActivity.class, new Intent());
        waitFor(() -> "参与人数：3".equals(text(entry, R.id.num)));
        assertEquals(View.GONE, entry.findViewById(R.id.submit).getVisibility());
        AnswerListActivity again = open(AnswerListActivity.class, "info", QUIZ);
        waitFor(() -> "共2题".equals(text(again, R.id.num)));
        choose(again, 0);
        click(again, R.id.next);
        choose(again, 2);
        click(again, R.id.next);
        waitForHint("您已经答过题了");
        assertEquals(3, server.store().where("attempts", "quiz_id", "2").size());
    }

    /**
     * Clicks a newly built row view rather than going through the list, so a pick counts only
     * through the click handling the adapter puts on each row.
     */
    private static void choose(AnswerListActivity quiz, int option) {
        ListView options = quiz.findViewById(R.id.term);
        row(options, option).performClick();
    }

    /**
     * The user's first attempt at quiz 2, or null if there is none yet.
     */
    private JSONObject attempt(String user) {
        return server.store().where("attempts", "user_id", user).stream()
                .filter(a -> "2".equals(a.getString("quiz_id"))).findFirst().orElse(null);
    }
}
