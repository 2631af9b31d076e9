/*
 * Plays each game type of the sample game through its activity and checks the progress and score
 * text the game page then shows. openGamePage sets the shared page field, and round opens level
 * 1's task list on that page. task then taps a named item, runs a Play callback on the game, waits
 * for the game to finish, and passes its result to GameStatesActivity and on to the page by hand
 * before reading the page text. wrongRightQuit chains three rounds on one item. The static helpers
 * find visible views by walking the view tree, and ok presses the positive button of the top
 * dialog.
 */
package hu.jalmetra.aranyhomok.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Predicate;

import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;
import hu.jalmetra.aranyhomok.Activity.GameScoresActivity;
import hu.jalmetra.aranyhomok.Activity.GameStatesActivity;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.ContentTestBase;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each game played from the sample game page: a right answer, a wrong one and a quit, and what the page then shows. */
public class GamesTest extends ContentTestBase {

    /**
     * A step on the open game activity; unlike the standard functional interfaces, it may throw
     * checked exceptions such as InterruptedException.
     */
    interface Play<T> { void on(T game) throws Exception; }

    /**
     * Set by openGamePage and read by round, task and the tests, so openGamePage must run first.
     */
    MyContentViewActivity page;

    /**
     * Walks the tree depth first, parent before children, adding each visible view of the class
     * that passes the test. Only the view's own visibility counts, so children are always searched
     * and a visible child of a hidden parent is still added.
     */
    static <T extends View> List<T> all(View v, Class<T> cls, Predicate<T> p, List<T> out) {
        if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE && p.test(cls.cast(v))) out.add(cls.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), cls, p, out);
        return out;
    }

    /**
     * Starts from the activity window's decor view, so dialogs, which have their own windows, are
     * not searched.
     */
    static <T extends View> List<T> all(Activity a, Class<T> cls, Predicate<T> p) {
        return all(a.getWindow().getDecorView(), cls, p, new ArrayList<>());
    }

    /**
     * Takes the first visible TextView whose whole text equals s; if there is none, get(0) throws.
     */
    static TextView text(Activity a, String s) {
        return all(a, TextView.class, t -> t.getText().toString().equals(s)).get(0);
    }

    /**
     * Moves the main looper's clock on by ms and runs what falls due; idle(0) runs only what is
     * already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Presses the positive button of the dialog on top. */
    static void ok() throws Exception {
        // A one-slot array, because the lambda below cannot assign a local variable.
        Dialog[] top = new Dialog[1];
        // Among the shown dialogs that are still showing and hold a btnSend, reduce keeps the last
        // one, taken as the top.
        waitUntil("an OK dialog", () -> (top[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.btnSend) != null).reduce((a, b) -> b).orElse(null)) != null);
        top[0].findViewById(R.id.btnSend).performClick();
        // Runs what the click posted to the main looper.
        idle(0);
    }

    /** Evaluate, back, then OK on the completed dialog. */
    static void evaluateAndOk(Activity game) throws Exception {
        game.findViewById(R.id.tv_evaluate).performClick();
        // The same view is clicked again for the second step.
        game.findViewById(R.id.tv_evaluate).performClick();
        ok();
    }

    static Play<Activity> quit = game -> {
        // Back asks whether to quit, and ok confirms it; as wrongRightQuit checks, the task then
        // shows 0 points.
        game.onBackPressed();
        ok();
    };

    /** The game's page, with its pack downloaded from the page's download button. */
    void openGamePage(int gameId) throws Exception {
        openGamePage(gameId, true);
    }

    void openGamePage(int gameId, boolean download) throws Exception {
        MyContentViewActivity home = firstPage();
        // Polls until game gameId has a Hungarian record, before its page is asked for.
        waitUntil("games", () -> GameDAO.getInstance(app).selectByIdAndLang(gameId, "hu") != null);
        plugin(home).navigateGameContent("" + gameId);
        page = follow(MyContentViewActivity.class);
        // Without the download, the page is left as opened, for the tests that press play before
        // the pack is in.
        if (!download) return;
        plugin(page).downloadGame("" + gameId);
        ok();
        // The download counts as done once the page html holds the text Törlés.
        waitUntil("the pack", () -> html(page).contains("Törlés"));
    }

    /** Taps the item on the level's list, plays it, goes back to the game page and returns the page's text. */
    <T extends Activity> String round(String item, Class<T> cls, Play<? super T> play) throws Exception {
        // Game 1, level 1: its task list opens, and task takes over from there.
        plugin(page).launchGame("1", "1");
        return task(item, cls, play);
    }

    /** Plays the item on the open task list, goes back to the game page and returns the page's text. */
    <T extends Activity> String task(String item, Class<T> cls, Play<? super T> play) throws Exception {
        // Lets the start of the task list be processed before follow looks for it.
        idle(0);
        GameStatesActivity states = follow(GameStatesActivity.class);
        ListView lv = states.findViewById(R.id.lv_list);
        // A row matches when it begins with the item title and a newline, so a title that is only
        // the start of a longer title does not match.
        for (int i = 0; i < lv.getCount(); i++) if (lv.getItemAtPosition(i).toString().startsWith(item + "\n")) lv.performItemClick(null, i, i);
        T game = follow(cls);
        play.on(game);
        waitUntil("the game's end", game::isFinishing);
        // Results are passed up by hand: the game's result code goes to the task list, then, after
        // the list's back press, the list's result code goes to the page.
        shadowOf(states).receiveResult(game.getIntent(), shadowOf(game).getResultCode(), null);
        states.onBackPressed();
        shadowOf(page).receiveResult(states.getIntent(), shadowOf(states).getResultCode(), null);
        idle(0);
        return screen(page);
    }

    /** Plays the item wrong, right, then quits it; the page's progress follows each result. */
    <T extends Activity> void wrongRightQuit(String item, Class<T> cls, int score, Play<? super T> wrong, Play<? super T> right) throws Exception {
        openGamePage(1);
        has(screen(page), "0 / 12 feladat kész, 0 pont");
        // A wrong answer still counts the task as done with 0 points, a right one adds the score,
        // and a quit keeps the task done with 0 points, so the count stays at 1 of 12.
        has(round(item, cls, wrong), "1 / 12 feladat kész, 0 pont");
        has(round(item, cls, right), "1 / 12 feladat kész, " + score + " pont");
        has(round(item, cls, quit), "1 / 12 feladat kész, 0 pont");
    }

    static void has(String shown, String part) {
        assertTrue(shown, shown.contains(part));
    }

    static void tick(Activity a, String... answers) {
        // For each answer text, the first visible ImageView in that text's row is clicked to tick
        // it.
        for (String s : answers) all((View) text(a, s).getParent(), ImageView.class, v -> true, new ArrayList<>()).get(0).performClick();
    }

    @Test
    public void quiz() throws Exception {
        // The wrong play ticks two options; the right play ticks three, worth 20 points.
        wrongRightQuit("Kvíz a homokról", QuizGameActivity.class, 20, q -> {
            tick(q, "Gleccserek", "Pálma");
            evaluateAndOk(q);
        }, q -> {
            tick(q, "Homokbuckák", "Boróka", "Nyárfa");
            evaluateAndOk(q);
        });
        // newGame resets the game's progress to nothing done.
        plugin(page).newGame("1");
        has(html(page), "0 / 12 feladat kész, 0 pont");
    }

    @Test
    public void oneQuestionQuiz() throws Exception {
        Play<QuizGameActivity> wrong = q -> {
            // The wrong option is whichever visible text starts with one of these two beginnings.
            tick(q, all(q, TextView.class, t -> t.getText().toString().startsWith("A ten") || t.getText().toString().startsWith("Bükki")).get(0).getText().toString());
            evaluateAndOk(q);
        };
        wrongRightQuit("Egy kérdés", QuizGameActivity.class, 10, wrong, q -> {
            // The right option is whichever visible text equals one of these two.
            tick(q, all(q, TextView.class, t -> t.getText().toString().matches("A szél|Kiskunsági Nemzeti Park")).get(0).getText().toString());
            evaluateAndOk(q);
        });
    }

    @Test
    public void yesNo() throws Exception {
        String[] statements = {"A boróka örökzöld növény.", "A Kiskunságban magas hegyek vannak.", "A homokbuckákat a szél formálja."};
        wrongRightQuit("Igaz vagy hamis", YesNoQuizGameActivity.class, 30, q -> {
            // In the wrong play, the statement containing hegyek is marked true and the others
            // false; the right play reverses every mark and is worth 30 points.
            for (String s : statements) ((View) text(q, s).getParent()).findViewById(s.contains("hegyek") ? R.id.iv_true : R.id.iv_false).performClick();
            evaluateAndOk(q);
        }, q -> {
            for (String s : statements) ((View) text(q, s).getParent()).findViewById(s.contains("hegyek") ? R.id.iv_false : R.id.iv_true).performClick();
            evaluateAndOk(q);
        });
    }

    static Play<TypeQuizActivity> typeQuiz(String a1, String a2) {
        return q -> {
            // Fills each answer field according to its question, found two parents up: a question
            // containing cserj gets a1, and any other gets a2.
            for (View b : all(q, View.class, v -> v.getId() == R.id.et_answer))
                ((EditText) b).setText(((TextView) ((View) b.getParent().getParent()).findViewById(R.id.tv_question)).getText().toString().contains("cserj") ? a1 : a2);
            evaluateAndOk(q);
        };
    }

    @Test
    public void typeQuiz() throws Exception {
        // The right play types NYÁR in capitals and still scores 20, so the answer check does not
        // depend on case.
        wrongRightQuit("Beírós kvíz", TypeQuizActivity.class, 20, typeQuiz("fenyő", "tél"), typeQuiz("Boróka", "NYÁR"));
    }

    static Play<LetterShuffleGameActivity> letters(String word) {
        return g -> {
            // Each character clicks the first visible tile in fl_letters that shows exactly that
            // character.
            for (char c : word.toCharArray()) all((View) g.findViewById(R.id.fl_letters), TextView.class, t -> t.getText().toString().equals("" + c), new ArrayList<>()).get(0).performClick();
            evaluateAndOk(g);
        };
    }

    @Test
    public void letterShuffle() throws Exception {
        // The wrong word is the right one reversed, so it uses the same tiles.
        wrongRightQuit("Betűkeverő", LetterShuffleGameActivity.class, 10, letters("témeksceK"), letters("Kecskemét"));
    }

    static Play<HangmanGameActivity> keys(String letters) {
        return g -> {
            for (char c : letters.toCharArray()) all((View) g.findViewById(R.id.ll_abc), TextView.class, t -> t.getText().toString().equals("" + c), new ArrayList<>()).get(0).performClick();
            // Runs a second of looper time before the dialog on top is confirmed.
            idle(1000);
            ok();
        };
    }

    @Test
    public void hangman() throws Exception {
        // Of the first string's keys, only B is in the answer, so the other six are misses.
        wrongRightQuit("Akasztófa", HangmanGameActivity.class, 10, keys("BXYZQWV"), keys("BUGAC"));
    }

    static Play<ScratchGameActivity> scratch(String answer) {
        return g -> {
            text(g, answer).performClick();
            evaluateAndOk(g);
        };
    }

    @Test
    public void scratch() throws Exception {
        // Each play taps one option's text; only Homokbucka scores.
        wrongRightQuit("Kaparós", ScratchGameActivity.class, 10, scratch("Tópart"), scratch("Homokbucka"));
    }

    static Play<MemoryGameActivity> pairs = g -> {
        Map<Object, List<ImageView>> pairs = new HashMap<>();
        // Cards are grouped by their tag: cards whose tags are equal land in one list, taken as a
        // pair.
        for (ImageView card : all(g, ImageView.class, v -> v.getTag() instanceof android.graphics.Bitmap))
            pairs.computeIfAbsent(card.getTag(), k -> new ArrayList<>()).add(card);
        for (List<ImageView> pair : pairs.values())
            for (ImageView card : pair) {
                card.performClick();
                // Half a second of looper time between clicks lets the game handle each card
                // before the next one.
                idle(500);
            }
        shownDialog().onBackPressed(); // the reward picture
        ok();
    };

    @Test
    public void memory() throws Exception {
        openGamePage(1);
        String solved = round("Memória", MemoryGameActivity.class, pairs);
        // The score is not fixed, so any one- or two-digit number from 1 upward passes.
        assertTrue(solved, solved.matches("(?s).*1 / 12 feladat kész, [1-9]\\d? pont.*"));
        has(round("Memória", MemoryGameActivity.class, quit), "1 / 12 feladat kész, 0 pont");
    }

    /** Drags each item onto the slot it belongs to, as a finger does. */
    static Play<OrderGameActivity> order(String... wanted) {
        return g -> {
            // Tells the game its window has focus before any drag.
            g.onWindowFocusChanged(true);
            for (int i = 0; i < wanted.length; i++) {
                List<TextView> slots = all(g.findViewById(R.id.rl_container), TextView.class, t -> true, new ArrayList<>());
                // The slots are sorted top to bottom, so slot i is the i-th place.
                slots.sort((a, b) -> Float.compare(a.getY(), b.getY()));
                TextView from = text(g, wanted[i]);
                int[] a = new int[2], b = new int[2];
                from.getLocationOnScreen(a);
                slots.get(i).getLocationOnScreen(b);
                // The drag starts at the centre of the item and moves straight up or down by dy,
                // the distance between the top of the item and the top of the slot.
                float x = a[0] + from.getWidth() / 2f, y = a[1] + from.getHeight() / 2f, dy = b[1] - a[1];
                // Down and a move at the start point, then a move and up at the slot; the second
                // column is 0 for the start point and 1 for the slot.
                for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}})
                    from.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], x, y + e[1] * dy, 0));
                // Lets each drop settle before the next item is looked up.
                idle(300);
            }
            evaluateAndOk(g);
        };
    }

    @Test
    public void order() throws Exception {
        // The wrong order is the right one reversed.
        wrongRightQuit("Sorrend", OrderGameActivity.class, 10, order("Éjfél", "Alkony", "Dél", "Hajnal"), order("Hajnal", "Dél", "Alkony", "Éjfél"));
    }

    /** Slides the tiles home (breadth-first search over the board the player sees). */
    static void solveSlider(Activity g) {
        List<TextView> cells = all(g.findViewById(R.id.ll_board), TextView.class, t -> true, new ArrayList<>());
        // The board is n by n, and the blank cell is written as the character '0' + n*n.
        int n = (int) Math.sqrt(cells.size());
        StringBuilder start = new StringBuilder();
        for (TextView c : cells) start.append(c.getText().length() == 0 ? (char) ('0' + n * n) : c.getText().charAt(0));
        // The goal is the board's characters sorted, which puts the blank last when every tile
        // label sorts below it; for n = 3 the blank is '9' and the goal is 123456789.
        String goal = start.chars().sorted().collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        Map<String, String> from = new HashMap<>();
        ArrayDeque<String> queue = new ArrayDeque<>(List.of(start.toString()));
        from.put(start.toString(), "");
        // A breadth-first search over board strings: from maps each reached board to the board it
        // came from, and the start maps to an empty string.
        while (!from.containsKey(goal)) {
            String b = queue.poll();
            int e = b.indexOf('0' + n * n);
            // The blank at e has up to four neighbours: one row up, one row down, left unless it
            // is in the first column, right unless it is in the last; -1 and out-of-range
            // positions are dropped.
            for (int m : new int[]{e - n, e + n, e % n > 0 ? e - 1 : -1, e % n < n - 1 ? e + 1 : -1})
                if (m >= 0 && m < b.length()) {
                    char[] c = b.toCharArray();
                    // Sliding the tile at m into the blank swaps the two characters; putIfAbsent
                    // keeps the first path found to a board and queues only boards not seen
                    // before.
                    c[e] = c[m];
                    c[m] = (char) ('0' + n * n);
                    if (from.putIfAbsent(new String(c), b) == null) queue.add(new String(c));
                }
        }
        List<Integer> taps = new ArrayList<>();
        // Walking back from the goal, each board's blank position is the cell tapped to reach it,
        // and adding at the front puts the taps in play order. For example, with n = 3 the start
        // 123456798 has its blank at 7; swapping with cell 8 gives the goal, so the one tap is
        // cell 8.
        for (String b = goal; !b.equals(start.toString()); b = from.get(b)) taps.add(0, b.indexOf('0' + n * n));
        for (int t : taps) cells.get(t).performClick();
    }

    /**
     * Runs the solve, then a single evaluate click and ok, unlike the two clicks of evaluateAndOk.
     */
    static Play<Activity> solved(Play<Activity> solve) {
        return g -> {
            solve.on(g);
            g.findViewById(R.id.tv_evaluate).performClick();
            ok();
        };
    }

    @Test
    public void slider() throws Exception {
        // The wrong play evaluates the unsolved board.
        wrongRightQuit("Kirakó", SliderGameActivity.class, 10, GamesTest::evaluateAndOk, solved(GamesTest::solveSlider));
    }

    @Test
    public void wordSearch() throws Exception {
        wrongRightQuit("Szókereső", WordSearchGameActivity.class, 10, GamesTest::evaluateAndOk, solved(g -> {
            List<TextView> cells = all(g.findViewById(R.id.ll_board), TextView.class, t -> true, new ArrayList<>());
            int n = (int) Math.sqrt(cells.size());
            // Each word is looked for from every cell in all eight directions; the first full
            // match clicks its first and last cell, then the search moves on to the next word.
            for (String w : new String[]{"HOMOK", "BORÓKA", "GYÍK", "NYÁR"})
                find:
                for (int p = 0; p < cells.size(); p++)
                    for (int dr = -1; dr <= 1; dr++)
                        for (int dc = -1; dc <= 1; dc++) {
                            // k counts the letters matched along direction (dr, dc) while the
                            // position stays on the board.
                            int r = p / n, c = p % n, k = 0;
                            while (k < w.length() && r + k * dr >= 0 && r + k * dr < n && c + k * dc >= 0 && c + k * dc < n
                                    && cells.get((r + k * dr) * n + c + k * dc).getText().charAt(0) == w.charAt(k)) k++;
                            // Direction (0, 0) is excluded, since it stays on one cell.
                            if (k == w.length() && (dr != 0 || dc != 0)) {
                                cells.get(p).performClick();
                                cells.get((r + (k - 1) * dr) * n + c + (k - 1) * dc).performClick();
                                break find;
                            }
                        }
        }));
    }

    static Play<CrossWordGameActivity> crossWord(String letters) {
        return g -> {
            List<EditText> cells = all(g, EditText.class, v -> true);
            // Letters go to the answer fields in view-tree order, one per field.
            for (int i = 0; i < cells.size(); i++) cells.get(i).setText("" + letters.charAt(i));
            evaluateAndOk(g);
        };
    }

    @Test
    public void crossWord() throws Exception {
        // The right letters are in lower case and still score; the wrong string differs from them
        // in its last letter.
        wrongRightQuit("Keresztrejtvény", CrossWordGameActivity.class, 10, crossWord("HOMOKÉÚZS"), crossWord("homokéúzt"));
    }

    /** A one-item game: the page's play button downloads the pack and starts the first level's game, whose end shows the score; each level starts its own. */
    @Test
    public void launchDispatch() throws Exception {
        openGamePage(2, false);
        // Without the pack, the page offers launchGame('2').
        has(html(page), "launchGame('2')");
        plugin(page).launchGame("2");
        // Confirming the play button's dialog downloads the pack and starts the first level's
        // game.
        ok();
        MemoryGameActivity g = follow(MemoryGameActivity.class);
        // The game started is the memory game of level 21.
        assertEquals(21, g.getIntent().getIntExtra("level_id", 0));
        pairs.on(g);
        waitUntil("the game's end", g::isFinishing);
        shadowOf(page).receiveResult(g.getIntent(), shadowOf(g).getResultCode(), null);
        // After the result reaches the page, a dialog shows the level's message.
        has(screen(shownDialog().getWindow().getDecorView()), "Hibátlan memória!");
        ok();
        plugin(page).launchGame("2", "22");
        // Level 22 starts a slider game on task 2002.
        assertEquals(2002, follow(SliderGameActivity.class).getIntent().getIntExtra("task_id", 0));
    }

    /** The play button of a game whose pack is not on the device: the pack downloads and the task list's result shows on the page. */
    @Test
    public void playBeforeTheDownload() throws Exception {
        openGamePage(1, false);
        plugin(page).launchGame("1");
        // Confirming downloads the pack and opens the task list, where task takes over.
        ok();
        has(task("Betűkeverő", LetterShuffleGameActivity.class, letters("Kecskemét")), "1 / 12 feladat kész, 10 pont");
    }

    /** Completing a level's last task shows the score with the level's message; the result goes to the score board. */
    @Test
    public void levelCompletedToScoreBoard() throws Exception {
        openGamePage(2);
        plugin(page).launchGame("2", "22");
        SliderGameActivity g = follow(SliderGameActivity.class);
        // bt_forward closes a dialog that is showing when the slider opens.
        shownDialog().findViewById(R.id.bt_forward).performClick();
        solved(GamesTest::solveSlider).on(g);
        waitUntil("the game's end", g::isFinishing);
        shadowOf(page).receiveResult(g.getIntent(), shadowOf(g).getResultCode(), null);
        // The score, 20, and the level's message, separated by a blank line.
        has(screen(shownDialog().getWindow().getDecorView()), "20\n\nSzép kirakás!");
        ok();
        has(html(page), "0 / 1 feladat kész, 0 pont");
        plugin(page).showScoreBoard("2", "22");
        // The score board lists the result in first place with its 20 points.
        has(screen(follow(GameScoresActivity.class)), "1. Player – 20 pont");
    }

    /** Update is offered once the server has a newer pack and brings it, and the offer goes; delete takes the pack off and the page offers the download. */
    @Test
    public void updateAndDeletePack() throws Exception {
        openGamePage(2);
        assertFalse(html(page).contains("updateGame('2')"));
        serve("games/games.json", set("id", 2, "updated_at", later()));
        // Game 2 gets a newer time in the list, and its pack a task score of 25 instead of 20, so
        // the stored score tells which pack is in.
        serve("games/packs/game_2/game.json", s -> s.replace("\"score\": 20", "\"score\": 25"));
        refreshData();
        page.refreshContent();
        assertTrue(html(page).contains("updateGame('2')"));
        plugin(page).updateGame("2");
        // updateGame takes the old pack off before its dialog is even confirmed.
        assertFalse(MyApplicationContext.isGameExists(2));
        ok();
        // The update is done when the game exists again and no dialog is still showing.
        waitUntil("the pack again", () -> MyApplicationContext.isGameExists(2) && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(25, GameTaskDAO.getInstance(app).selectById(22, 201, 2002).getScore());
        assertFalse(html(page).contains("updateGame('2')"));
        plugin(page).deleteGame("2");
        assertFalse(MyApplicationContext.isGameExists(2));
        has(html(page), "downloadGame('2')");
    }

    /**
     * Title and activity class of the games with a countdown.
     */
    static final Object[][] TIMED = {{"Kvíz a homokról", QuizGameActivity.class}, {"Igaz vagy hamis", YesNoQuizGameActivity.class},
            {"Beírós kvíz", TypeQuizActivity.class}, {"Betűkeverő", LetterShuffleGameActivity.class}, {"Akasztófa", HangmanGameActivity.class},
            {"Kaparós", ScratchGameActivity.class}, {"Memória", MemoryGameActivity.class}, {"Sorrend", OrderGameActivity.class}};

    /** Cancelling the quit question, by its button or the back key, lets the countdown go on until the time runs out. */
    @Test
    public void cancelledQuitKeepsTheCountdown() throws Exception {
        openGamePage(1);
        for (int i = 0; i < TIMED.length; i++) {
            // Even indexes quit with the iv_quit icon and cancel with btn2; odd indexes use the
            // back key for both.
            boolean icon = i % 2 == 0;
            // Each timed-out task counts as done with 0 points, so the count grows by one per
            // game.
            has(round((String) TIMED[i][0], (Class<? extends Activity>) TIMED[i][1], g -> {
                if (icon) g.findViewById(R.id.iv_quit).performClick();
                else g.onBackPressed();
                // The field named time is set to 1000 ms, so the time runs out soon after the
                // cancel.
                ReflectionHelpers.setField(g, "time", 1000L);
                if (icon) shownDialog().findViewById(R.id.btn2).performClick();
                else shownDialog().onBackPressed();
                ok(); // the time is up
            }), (i + 1) + " / 12 feladat kész, 0 pont");
        }
    }

    /** The countdown stands while the info is read, and goes on once the player is back in the game. */
    @Test
    public void infoPausesTheCountdown() throws Exception {
        openGamePage(1);
        // Every game item's stored JSON gets type_id 3 in place of type_id 1, and a
        // long_description of Info in place of an empty one, before any game is played.
        DatabaseHandler.getInstance(app).getDb().execSQL("UPDATE game_items SET json = replace(replace(json, ?, ?), ?, ?)",
                new Object[]{"\"type_id\":1", "\"type_id\":3", "\"long_description\":\"\"", "\"long_description\":\"Info\""});
        for (Object[] t : TIMED)
            round((String) t[0], (Class<? extends Activity>) t[1], g -> {
                g.findViewById(R.id.tv_info).performClick();
                // The time field is set after the info opens; real time passes because the
                // countdown runs on a java.util.Timer thread, and the value must still be 1000
                // after 1.5 s.
                ReflectionHelpers.setField(g, "time", 1000L);
                Thread.sleep(1500);
                assertEquals((String) t[0], 1000L, (long) ReflectionHelpers.getField(g, "time"));
                // bt_forward leaves the info; the countdown then goes on from 1000 ms and runs
                // out.
                shownDialog().findViewById(R.id.bt_forward).performClick();
                ok(); // the time is up
            });
    }

    /** A game that the system destroys mid-play stops its countdown. */
    @Test
    public void destroyedGameStopsItsTimer() throws Exception {
        openGamePage(1);
        // The three games that have a timer but are not in TIMED are added, eleven games in all.
        List<Object[]> games = new ArrayList<>(List.of(TIMED));
        games.addAll(List.of(new Object[][]{{"Kirakó", SliderGameActivity.class}, {"Szókereső", WordSearchGameActivity.class},
                {"Keresztrejtvény", CrossWordGameActivity.class}}));
        for (Object[] t : games)
            round((String) t[0], (Class<? extends Activity>) t[1], g -> {
                // Destroys the game as the system would, without finishing it.
                getInstrumentation().callActivityOnDestroy(g);
                try { // a cancelled Timer takes no more tasks
                    ((Timer) ReflectionHelpers.getField(g, "timer")).schedule(new TimerTask() { public void run() { } }, 60000);
                    throw new AssertionError(t[0] + ": the timer runs on");
                } catch (IllegalStateException cancelled) {
                    // finish lets round's wait for the end of the game return.
                    g.finish();
                }
            });
    }

    /** A hangman answer with a character that no key has: that character shows from the start, so the letters win. */
    @Test
    public void hangmanAnswerWithAHyphen() throws Exception {
        openGamePage(1);
        // The stored answer Bugac becomes Bugac-2, and the keys BUGAC still win 10 points.
        DatabaseHandler.getInstance(app).getDb().execSQL("UPDATE game_tasks SET json = replace(json, ?, ?)", new Object[]{"\"Bugac\"", "\"Bugac-2\""});
        has(round("Akasztófa", HangmanGameActivity.class, keys("BUGAC")), "1 / 12 feladat kész, 10 pont");
    }

    /** Clearing an answer after all were given takes the evaluate button away. */
    @Test
    public void typeQuizClearedAnswer() throws Exception {
        openGamePage(1);
        round("Beírós kvíz", TypeQuizActivity.class, q -> {
            List<EditText> fields = all(q, EditText.class, v -> true);
            for (EditText e : fields) e.setText("x");
            // With every field filled, the evaluate button shows its label.
            assertEquals(q.getString(R.string.evaluate), ((TextView) q.findViewById(R.id.tv_evaluate)).getText().toString());
            fields.get(0).setText("");
            // With one field empty, the label is empty.
            assertEquals("", ((TextView) q.findViewById(R.id.tv_evaluate)).getText().toString());
            // Quits the task so that round can finish.
            quit.on(q);
        });
    }

    /** A game without levels downloads and starts no level; a game id with no record opens nothing. */
    @Test
    public void gameWithoutLevelsOrRecord() throws Exception {
        serve("games/games.json", s -> {
            JSONArray games = new JSONArray(s);
            // The second game in the served list gets an empty levels array.
            games.getJSONObject(1).put("levels", new JSONArray());
            return games.toString();
        });
        openGamePage(2, false);
        plugin(page).launchGame("2");
        ok();
        // The download must end with game 2 on the device and no dialog left showing.
        waitUntil("the download's end", () -> MyApplicationContext.isGameExists(2) && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // For an id with no game record, no dialog shows.
        plugin(page).launchGame("99");
        idle(0);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    /** Cancelling the size dialog of the download or the play button records no game. */
    @Test
    public void cancelledDownloadRecordsNoGame() throws Exception {
        openGamePage(2, false);
        plugin(page).downloadGame("2");
        // btn2 cancels the dialog, and the games set in the econtentviewer preferences must not
        // hold 2.
        shownDialog().findViewById(R.id.btn2).performClick();
        assertFalse(app.getSharedPreferences("econtentviewer", 0).getStringSet("games", new HashSet<>()).contains("2"));
        plugin(page).launchGame("2");
        // The play button's dialog is cancelled the same way.
        shownDialog().findViewById(R.id.btn2).performClick();
        assertFalse(app.getSharedPreferences("econtentviewer", 0).getStringSet("games", new HashSet<>()).contains("2"));
    }

    /** A game's end while the app holds a level with no stored state (as after its process was restarted) shows a score of 0. */
    @Test
    public void gameEndWithoutAStoredStateScoresZero() throws Exception {
        openGamePage(2);
        plugin(page).launchGame("2", "21");
        // The game's start intent, taken without running the game.
        Intent game = shadowOf(page).getNextStartedActivityForResult().intent;
        // Clears the selected level before the result arrives, as after a process restart.
        MyApplicationContext.setSelectedGameLevel(0);
        shadowOf(page).receiveResult(game, Activity.RESULT_OK, null);
        // The dialog's score line shows 0.
        has(screen(shownDialog().getWindow().getDecorView()), "\n0\n\n");
    }
}
