package hu.jalmetra.aranyhomok.game;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.aranyhomok.Activity.GameScoresActivity;
import hu.jalmetra.aranyhomok.Activity.GameStatesActivity;
import hu.jalmetra.aranyhomok.Activity.MyContentViewActivity;
import hu.jalmetra.aranyhomok.Activity.MySplashActivity;
import hu.jalmetra.aranyhomok.AppTestBase;
import hu.jalmetra.aranyhomok.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each game played from the sample game page: a right answer, a wrong one and a quit, and what the page then shows. */
public class GamesTest extends AppTestBase {

    interface Play<T> { void on(T game) throws Exception; }

    MyContentViewActivity page;

    /** AppTestBase's reset also drops the Application's own instance, which the app sets in onCreate. */
    @Before
    public void appBack() {
        ((Application) app).onCreate();
    }

    static <T extends View> List<T> all(View v, Class<T> cls, Predicate<T> p, List<T> out) {
        if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE && p.test(cls.cast(v))) out.add(cls.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), cls, p, out);
        return out;
    }

    static <T extends View> List<T> all(Activity a, Class<T> cls, Predicate<T> p) {
        return all(a.getWindow().getDecorView(), cls, p, new ArrayList<>());
    }

    static TextView text(Activity a, String s) {
        return all(a, TextView.class, t -> t.getText().toString().equals(s)).get(0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Calls the page bridge's method as the page's script does (the bridge matches name and argument count). */
    static void js(Activity a, String name, String... args) throws Exception {
        Object plugin = shadowOf(all(a, WebView.class, w -> true).get(0)).getJavascriptInterface("MyPlugin");
        for (Method m : plugin.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.invoke(plugin, (Object[]) args);
                idle(0);
                return;
            }
        throw new AssertionError("no bridge method " + name + "/" + args.length);
    }

    /** Presses the positive button of the dialog on top. */
    static void ok() throws Exception {
        shownDialog().findViewById(R.id.btnSend).performClick();
        idle(0);
    }

    /** Evaluate, back, then OK on the completed dialog. */
    static void evaluateAndOk(Activity game) throws Exception {
        game.findViewById(R.id.tv_evaluate).performClick();
        game.findViewById(R.id.tv_evaluate).performClick();
        ok();
    }

    static Play<Activity> quit = game -> {
        game.onBackPressed();
        ok();
    };

    void openGamePage(int gameId) throws Exception {
        Robolectric.buildActivity(MySplashActivity.class).setup();
        MyContentViewActivity home = follow(MyContentViewActivity.class);
        waitUntil("games", () -> GameDAO.getInstance(app).selectByIdAndLang(gameId, "hu") != null);
        js(home, "navigateGameContent", "" + gameId);
        page = follow(MyContentViewActivity.class);
        install(gameId);
        page.refreshContent();
    }

    /** Puts the sample pack where the download leaves it and has the app process it. */
    static void install(int gameId) throws Exception {
        Path src = Paths.get("stubs/server/data/games/packs/game_" + gameId);
        new File(ApplicationContext.getGamesDir()).mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(ApplicationContext.getGameDir(gameId) + ".zip"));
             Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                z.putNextEntry(new ZipEntry(src.relativize(p).toString().replace(File.separatorChar, '/')));
                z.write(Files.readAllBytes(p));
            }
        }
        ApplicationContext.addGame(gameId);
        GameUtil.getInstance().processGamePack(gameId, "hu");
    }

    /** Taps the item on the level's list, plays it, goes back to the game page and returns the page's text. */
    <T extends Activity> String round(String item, Class<T> cls, Play<? super T> play) throws Exception {
        js(page, "launchGame", "1", "1");
        GameStatesActivity states = follow(GameStatesActivity.class);
        ListView lv = states.findViewById(R.id.lv_list);
        for (int i = 0; i < lv.getCount(); i++) if (lv.getItemAtPosition(i).toString().startsWith(item + "\n")) lv.performItemClick(null, i, i);
        T game = follow(cls);
        play.on(game);
        waitUntil("the game's end", game::isFinishing);
        shadowOf(states).receiveResult(game.getIntent(), shadowOf(game).getResultCode(), null);
        states.onBackPressed();
        shadowOf(page).receiveResult(states.getIntent(), shadowOf(states).getResultCode(), null);
        idle(0);
        return screen(page);
    }

    /** Plays the item wrong, right, then quits it; the page's progress follows each result. */
    <T extends Activity> void wrongRightQuit(String item, Class<T> cls, int score, Play<T> wrong, Play<T> right) throws Exception {
        openGamePage(1);
        has(screen(page), "0 / 12 feladat kész, 0 pont");
        has(round(item, cls, wrong), "1 / 12 feladat kész, 0 pont");
        has(round(item, cls, right), "1 / 12 feladat kész, " + score + " pont");
        has(round(item, cls, quit), "1 / 12 feladat kész, 0 pont");
    }

    static void has(String shown, String part) {
        assertTrue(shown, shown.contains(part));
    }

    static void tick(Activity a, String... answers) {
        for (String s : answers) all((View) text(a, s).getParent(), ImageView.class, v -> true, new ArrayList<>()).get(0).performClick();
    }

    @Test
    public void quiz() throws Exception {
        wrongRightQuit("Kvíz a homokról", QuizGameActivity.class, 20, q -> {
            tick(q, "Gleccserek", "Pálma");
            evaluateAndOk(q);
        }, q -> {
            tick(q, "Homokbuckák", "Boróka", "Nyárfa");
            evaluateAndOk(q);
        });
    }

    @Test
    public void oneQuestionQuiz() throws Exception {
        Play<QuizGameActivity> wrong = q -> {
            tick(q, all(q, TextView.class, t -> t.getText().toString().startsWith("A ten") || t.getText().toString().startsWith("Bükki")).get(0).getText().toString());
            evaluateAndOk(q);
        };
        wrongRightQuit("Egy kérdés", QuizGameActivity.class, 10, wrong, q -> {
            tick(q, all(q, TextView.class, t -> t.getText().toString().matches("A szél|Kiskunsági Nemzeti Park")).get(0).getText().toString());
            evaluateAndOk(q);
        });
    }

    @Test
    public void yesNo() throws Exception {
        String[] statements = {"A boróka örökzöld növény.", "A Kiskunságban magas hegyek vannak.", "A homokbuckákat a szél formálja."};
        wrongRightQuit("Igaz vagy hamis", YesNoQuizGameActivity.class, 30, q -> {
            for (String s : statements) ((View) text(q, s).getParent()).findViewById(s.contains("hegyek") ? R.id.iv_true : R.id.iv_false).performClick();
            evaluateAndOk(q);
        }, q -> {
            for (String s : statements) ((View) text(q, s).getParent()).findViewById(s.contains("hegyek") ? R.id.iv_false : R.id.iv_true).performClick();
            evaluateAndOk(q);
        });
    }

    static Play<TypeQuizActivity> typeQuiz(String a1, String a2) {
        return q -> {
            for (View b : all(q, View.class, v -> v.getId() == R.id.et_answer))
                ((EditText) b).setText(((TextView) ((View) b.getParent().getParent()).findViewById(R.id.tv_question)).getText().toString().contains("cserj") ? a1 : a2);
            evaluateAndOk(q);
        };
    }

    @Test
    public void typeQuiz() throws Exception {
        wrongRightQuit("Beírós kvíz", TypeQuizActivity.class, 20, typeQuiz("fenyő", "tél"), typeQuiz("Boróka", "NYÁR"));
    }

    static Play<LetterShuffleGameActivity> letters(String word) {
        return g -> {
            for (char c : word.toCharArray()) all((View) g.findViewById(R.id.fl_letters), TextView.class, t -> t.getText().toString().equals("" + c), new ArrayList<>()).get(0).performClick();
            evaluateAndOk(g);
        };
    }

    @Test
    public void letterShuffle() throws Exception {
        wrongRightQuit("Betűkeverő", LetterShuffleGameActivity.class, 10, letters("témeksceK"), letters("Kecskemét"));
    }

    static Play<HangmanGameActivity> keys(String letters) {
        return g -> {
            for (char c : letters.toCharArray()) all((View) g.findViewById(R.id.ll_abc), TextView.class, t -> t.getText().toString().equals("" + c), new ArrayList<>()).get(0).performClick();
            idle(1000);
            ok();
        };
    }

    @Test
    public void hangman() throws Exception {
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
        wrongRightQuit("Kaparós", ScratchGameActivity.class, 10, scratch("Tópart"), scratch("Homokbucka"));
    }
}
