/*
 * Runs one round of a hangman-style word game: it loads a task from the database using ids from
 * the launching intent, picks one of its hangman items at random, and builds the question, a
 * keyboard of letter keys, a row of hearts and one box per answer character. onCreate must call
 * getQuiz, initUI and showQuiz in that order, because each step reads fields the one before it
 * set. It then starts a one-second countdown on a java.util.Timer thread, which talks to the UI
 * through the volatile pauseTimer flag and runOnUiThread. Key presses reveal matching boxes or
 * cost a life, and the round ends with a dialog when every box is revealed, the lives or the time
 * run out, or the player confirms quitting. Confirming any of these dialogs saves a GameState
 * entry to MyPreferences, with the task's score on success and 0 otherwise, then sets RESULT_OK
 * and finishes.
 */
package hu.jalmetra.aranyhomok.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemHangman;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.GameItemDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.aranyhomok.AsyncTasks.SpinnerTask;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.MyPreferences;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.dialog.InfoDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class HangmanGameActivity extends Activity {

    /**
     * Both keys are id resources because View.setTag(int, Object) rejects keys that are not
     * resource ids; the ids serve here only as tag keys. KEY_HAS_LETTER means opposite things on
     * the two kinds of view: on a keyboard key, true means it can still be pressed, and on an
     * answer box, true means the box is revealed.
     */
    private final int KEY_HAS_LETTER = R.id.about_year;
    private final int KEY_LETTER = R.id.action_settings;

    private GameTask task;
    private TaskItemHangman taskItem;
    private List<TextView> tvAbcList;
    private List<TextView> tvAnswerList;
    private List<TaskItemHangman> taskItems;

    /**
     * There are 35 uppercase keys, including accented vowels, and showAbc lays them out 7 per row,
     * which gives exactly 5 full rows. Answer characters are matched against these keys ignoring
     * case, so lower-case answers work too.
     */
    private String[] abc = {"A", "Á", "B", "C", "D", "E", "É", "F", "G", "H", "I", "Í", "J", "K", "L", "M", "N", "O", "Ó", "Ö", "Ő", "P", "Q", "R", "S", "T", "U", "Ú", "Ü", "Ű", "V", "W", "X", "Y", "Z"};

    /**
     * These sizes are computed when the activity object is constructed, before onCreate. With a
     * first screen dimension of 720, ITEM_SIZE is 60 px for answer boxes and ABC_ITEM_SIZE is 80
     * px for keys, while LIFE_SIZE is 70% of ITEM_SIZE truncated to int.
     */
    private final int ITEM_SIZE = MyApplicationContext.getScreenDimension()[0] / 12;
    private final int ABC_ITEM_SIZE = MyApplicationContext.getScreenDimension()[0] / 9;
    private final int LIFE_SIZE = (int) (ITEM_SIZE * 0.7);

    /**
     * The intent ids are kept so the end dialogs can find or create the GameState entry for this
     * game and level.
     */
    private int gameLevelId;
    private int gameId;
    /**
     * Wall-clock start of play, reset when the info-first dialog closes. The completion dialog
     * shows gameEndTime - start, which includes any paused time spent in later dialogs.
     */
    private long start;
    private long gameEndTime;
    private ImageView ivQuit;
    private TextView tvQuestion;
    private TextView tvEvaluate;
    private TextView tvTime;
    private TextView tvTaskDescription;
    private TextView tvInfo;
    private String lang;

    /**
     * Remaining lives start at the chosen item's attempt count; each miss decrements them, and
     * showLives redraws the hearts from this value.
     */
    private int lives;
    private ImageView[] ivLives;
    private LinearLayout llLives;
    private LinearLayout llLetters;
    private LinearLayout llAbc;

    private GameItem gameItem;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Remaining countdown in milliseconds, decremented on the Timer thread and read on the UI
     * thread by updateTimer.
     */
    private long time;
    private String sTime;

    /**
     * Written on the UI thread and read by the Timer thread, hence volatile. While it is true the
     * timer task skips its tick, so the remaining time does not drop.
     */
    private volatile boolean pauseTimer = false;
    /**
     * Set once by evaluate; after that, key presses are ignored.
     */
    private boolean evaluated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game_hangman);
        sTime = getString(R.string.your_time);
        // initUI reads task and gameItem, which getQuiz sets, and showQuiz fills the layouts that
        // initUI looks up, so this order must hold.
        getQuiz();
        initUI();
        showQuiz();
        // start is taken after the UI is built; for info-first items the dialog callbacks
        // overwrite it when the player closes the dialog.
        start = System.currentTimeMillis();
        startTimer();
    }

    private void initUI() {
        tvTime = findViewById(R.id.tv_time);
        tvEvaluate = findViewById(R.id.tv_evaluate);
        tvTaskDescription = findViewById(R.id.tv_task_description);
        tvInfo = findViewById(R.id.tv_info);
        tvQuestion = findViewById(R.id.tv_question);
        llLives = findViewById(R.id.ll_lives);
        llLetters = findViewById(R.id.ll_letters);
        llAbc = findViewById(R.id.ll_abc);
        // The description falls back to empty when the game type is missing, and the '?' help link
        // is only wired up when the description is not empty.
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = (gameType != null ? "" + gameType.getDescription() : "");
        tvTaskDescription.setText("");
        if (!Toolkit.isNullOrEmpty(description)) {
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        }
        // The item's type id picks how the long info text is offered: 1 hides it, 2 shows it
        // before play and 3 offers it on demand. Any other id matches no case and leaves tvInfo as
        // the layout set it.
        switch (gameItem.getTypeId()) {

            //NONE
            case 1:
                tvInfo.setText("");
                tvInfo.setEnabled(false);
                break;

            //INFO FIRST
            case 2:
                tvInfo.setText(getString(R.string.info));
                tvInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfoDialog();
                    }
                });

                // The timer is started only after initUI returns, so setting the flag here keeps
                // the first ticks from counting while the player reads.
                pauseTimer = true;

                InfoDialog infoDialog = new InfoDialog(this, GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML(), true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        // Resetting start keeps the reading time out of the completion time shown
                        // at the end.
                        start = System.currentTimeMillis();
                    }

                    @Override
                    public void onForward() {
                        pauseTimer = false;
                        start = System.currentTimeMillis();
                    }

                };
                infoDialog.setButtonText(getString(R.string.start_game));
                infoDialog.show();

                break;


            //ANYTIME INFO
            case 3:
                // The item is loaded again here. The link appears only when its long description
                // is non-empty; otherwise the text is cleared and no listener is set.
                if (!TextUtils.isEmpty(GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML())) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                } else {
                    tvInfo.setText("");
                }

                break;
        }
        tvEvaluate.setText("");
        ivQuit = findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused before the dialog opens; the quit dialog's cancel paths
                // set the flag back to false.
                pauseTimer = true;
                showQuitDialog();
            }
        });

    }

    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);

        // Each id defaults to 0 when its extra is absent. gameId and gameItemId are written onto
        // the task because the save code in the end dialogs reads them from the task.
        task = GameTaskDAO.getInstance(HangmanGameActivity.this).selectById(gameLevelId, gameItemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);

        // The cast is unchecked and assumes the task's items are hangman items.
        taskItems = (List<TaskItemHangman>) task.getTaskItems();

        Random rand = new Random();
        // One item is picked at random on each launch; an empty item list makes nextInt throw
        // IllegalArgumentException.
        taskItem = taskItems.get(rand.nextInt(taskItems.size()));

        lives = taskItem.getAttempt();
        ivLives = new ImageView[lives];

        gameItem = GameItemDAO.getInstance(HangmanGameActivity.this).selectById(gameItemId);
    }

    private void showLives() {
        // Every heart is rebuilt from scratch, so this can be called after each miss. Example:
        // with 5 attempts and lives at 3, hearts 0 to 2 are full and hearts 3 and 4 are empty.
        llLives.removeAllViews();
        for (int i = 0; i < taskItem.getAttempt(); i++) {
            ImageView iv = new ImageView(HangmanGameActivity.this);
            iv.setAdjustViewBounds(true);
            iv.setPadding(2, 2, 2, 2);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LIFE_SIZE, LIFE_SIZE));
            if (i < lives) {
                iv.setImageResource(R.drawable.ic_heart_full);
            } else {
                iv.setImageResource(R.drawable.ic_heart_empty);
            }
            llLives.addView(iv);
        }
    }

    private void showAbc() {
        LinearLayout linearLayout = null;
        for (int i = 0; i < abc.length; i++) {
            // A new row starts at indexes 0, 7, 14, 21 and 28, so linearLayout is already set when
            // the first key is added.
            if (i % 7 == 0) {
                linearLayout = new LinearLayout(HangmanGameActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = 10;
                linearLayout.setLayoutParams(params);
                llAbc.addView(linearLayout);
            }
            TextView tv = new TextView(HangmanGameActivity.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ABC_ITEM_SIZE, ABC_ITEM_SIZE);
            params.rightMargin = 10;
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundResource(R.drawable.bg_red_rounded);
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setTypeface(ResourcesCompat.getFont(HangmanGameActivity.this, R.font.ubuntu), Typeface.BOLD);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv.setText(abc[i]);
            tv.setTag(KEY_LETTER, abc[i]);
            // true means the key can still be picked. Only a hit clears it. A wrong letter stays
            // active, and each press of it costs another life.
            tv.setTag(KEY_HAS_LETTER, true);
            tv.setLayoutParams(params);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Presses do nothing after evaluation, or on a key whose letter was already
                    // found.
                    if (!evaluated) {
                        if (tv.getTag(KEY_HAS_LETTER).equals(true)) {
                            // A miss costs a life, and at 0 lives the failed dialog ends the
                            // round. A hit is followed by a completion check, because only the
                            // last needed letter finishes the word.
                            if (!pickLetter(tv, (String) tv.getTag(KEY_LETTER))) {
                                lives--;
                                showLives();
                                if (lives == 0) {
                                    showFailedDialog();
                                }
                            } else {
                                if (checkCompleted()) {
                                    evaluate();
                                }
                            }
                        }
                    }

                }
            });
            linearLayout.addView(tv);
        }
    }

    private void showSolution() {
        LinearLayout linearLayout = null;
        int i = 0;
        for (int j = 0; j < taskItem.getAnswer().length(); j++) {
            // A row starts every 10 boxes and at each space. The space also resets i to 0, so the
            // next letter opens one more row. For "AB CD" that gives rows [A B], an empty row,
            // then [C D]. A 12-letter word fills a row of 10 and then a row of 2.
            if (i % 10 == 0 || taskItem.getAnswer().charAt(j) == ' ') {
                linearLayout = new LinearLayout(HangmanGameActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = 10;
                linearLayout.setLayoutParams(params);
                llLetters.addView(linearLayout);
            }
            // Spaces get no box and stay out of tvAnswerList. Every other character gets a box,
            // and checkCompleted needs all of them revealed; one that no key has (a digit, '-')
            // is shown revealed from the start.
            if (taskItem.getAnswer().charAt(j) != ' ') {
                TextView tv = new TextView(HangmanGameActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
                params.rightMargin = 10;
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.bg_grey_rounded);
                tv.setTextColor(getResources().getColor(R.color.text_dark));
                tv.setTypeface(ResourcesCompat.getFont(HangmanGameActivity.this, R.font.ubuntu), Typeface.BOLD);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                boolean hasKey = false;
                // Each key is compared with the character ignoring case, so 'a' and 'A' both match
                // key A.
                for (String key : abc) {
                    hasKey |= key.equalsIgnoreCase(taskItem.getAnswer().charAt(j) + "");
                }
                tv.setTag(KEY_LETTER, taskItem.getAnswer().charAt(j) + "");
                // On answer boxes the flag means revealed, so a box starts hidden exactly when
                // some key can reveal it. Its character is kept in KEY_LETTER and is only shown
                // once guessed.
                tv.setTag(KEY_HAS_LETTER, !hasKey);
                if (!hasKey) {
                    tv.setText(taskItem.getAnswer().charAt(j) + "");
                }
                tv.setLayoutParams(params);
                linearLayout.addView(tv);
                // i counts only boxes, so it tracks how many boxes the current row holds.
                tvAnswerList.add(tv);
                i++;
            } else {
                i = 0;
            }
        }
    }

    private void showQuiz() {
        tvQuestion.setText(taskItem.getQuestion());
        // Both lists are created before any views are built, since showSolution adds every box to
        // tvAnswerList and both pickLetter and checkCompleted walk it.
        tvAbcList = new ArrayList<>();
        tvAnswerList = new ArrayList<>();

        showAbc();
        showLives();
        showSolution();
    }

    /**
     * Reveals every hidden box whose character equals letter ignoring case, and stores and shows
     * the key's uppercase letter in place of the answer's own character. Example: for the answer
     * "alma", key A reveals boxes 0 and 3 as "A", while key E reveals none. On any hit the pressed
     * key is blanked and deactivated. Returns whether anything was revealed.
     */
    private boolean pickLetter(final TextView tv, String letter) {
        boolean has = false;
        for (TextView tvAnswer : tvAnswerList) {
            if (tvAnswer.getTag(KEY_HAS_LETTER).equals(false) && ((String) tvAnswer.getTag(KEY_LETTER)).equalsIgnoreCase(letter)) {
                tvAnswer.setTag(KEY_HAS_LETTER, true);
                tvAnswer.setTag(KEY_LETTER, letter);
                tvAnswer.setText(letter);
                has = true;
            }
        }
        if (has) {
            tv.setTag(KEY_HAS_LETTER, false);
            tv.setTag(KEY_LETTER, "");
            tv.setText("");

        }
        return has;
    }

    private int getScore() {
        // The task's fixed score; lives left and time taken do not change it.
        return task.getScore();
    }

    private void evaluate() {
        // evaluated is set first so key presses stop at once, and the end time is fixed before the
        // one-second delay, so the delay is not counted. new Handler() binds to the calling
        // thread's looper, which here is the UI thread.
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showCompletedDialog();
            }
        }, 1000);

    }

    private boolean checkCompleted() {
        // True only when every answer box is revealed. Boxes for characters that have no key start
        // revealed, so they never block completion.
        for (TextView tvAnswer : tvAnswerList) {
            if (!tvAnswer.getTag(KEY_HAS_LETTER).equals(true)) {
                return false;
            }
        }
        return true;
    }

    private void initTimer() {
        timer = new Timer();
        // task.getTime() is in minutes: a value of 2 gives 120000 ms, so the first display after
        // one second reads 01:59.
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!pauseTimer) {
                    // The decrement happens on the Timer thread, while the display update and the
                    // end check are posted to the UI thread.
                    time = time - 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // At or below zero the timer is cancelled before the dialog opens, so
                            // no further ticks run and post another out-of-time dialog.
                            if (time <= 0) {
                                timer.cancel();
                                showOutOfTimeDialog();
                            }
                        }
                    });
                }
            }
        };
    }

    private void updateTimer() {
        // Splits the milliseconds into minutes and leftover seconds: 95000 ms gives 1 and 35,
        // shown as 01:35.
        int min = (int) (time / 1000 / 60);
        int sec = (int) ((time - min * 1000 * 60) / 1000);
        tvTime.setText(sTime + ": " + String.format("%02d", min) + ":" + String.format("%02d", sec));
    }

    private void startTimer() {
        initTimer();
        // The first tick comes after one second, then one every second with a fixed delay. A
        // cancelled Timer can't be scheduled again, which is why initTimer builds a new one each
        // time.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        // Timer.cancel has no effect after the first call, so calling this from several end paths
        // and again in onDestroy does no harm.
        timer.cancel();
    }

    private void showEvaluateButton() {
        // Before evaluation, a tap stops the timer and evaluates at once, even with boxes still
        // hidden; after evaluation, a tap reopens the completion dialog.
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!evaluated) {
                    stopTimer();
                    evaluate();
                } else {
                    back();
                }
            }
        });
    }

    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        // The listener is cleared as well as the text, so the blank label no longer reacts to
        // taps.
        tvEvaluate.setOnClickListener(null);
    }

    private void back() {
        showCompletedDialog();
    }

    private void showDescriptionDialog() {
        // The game type is looked up again rather than kept from initUI; both dialog callbacks do
        // nothing.
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = (gameType != null ? "" + gameType.getDescription() : "");
        BaseDialog descriptionDialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        descriptionDialog.setQuestion(description);
        descriptionDialog.show();
    }

    private void showCompletedDialog() {
        // The local time shadows the countdown field and holds elapsed play time: 83500 ms gives 1
        // minute and 23 seconds, shown as 01:23.
        long time = gameEndTime - start;
        int min = (int) (time / 60000);
        int sec = (int) ((time - min * 1000 * 60) / 1000);
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                // Saving runs through SpinnerTask, and the activity finishes with RESULT_OK only
                // after saveGameStates returns.
                new SpinnerTask(HangmanGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        // If a state already exists for this game and level, this task's entry is
                        // added to it, or replaced when an equal item is already there, so a later
                        // play overwrites the earlier score.
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            // gameState comes from GameUtil, not from gameStates, so it is located
                            // with lastIndexOf through GameState equality; if no equal element is
                            // in the list, set(-1, ...) throws IndexOutOfBoundsException.
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            // With no state yet, a new one holding only this task's entry is
                            // appended.
                            GameState newGameState = new GameState();
                            newGameState.setGameId(gameId);
                            newGameState.setGameLevelId(gameLevelId);
                            newGameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> list = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            list.add(item);

                            newGameState.setCompletedItems(list);

                            gameStates.add(newGameState);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Leaves without saving anything.
                finish();
            }
        };
        dialog.setQuestion(getString(R.string.congrat) + " " + getString(R.string.your_time) + ": " + String.format("%02d", min) + ":" + String.format("%02d", sec) + ". " + getString(R.string.your_score) + " " + getScore());
        // The dialog is not cancelable, so the round can only end through its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showOutOfTimeDialog() {
        // Shown by the timer tick after it has cancelled the timer. Confirming saves the same way
        // as a completion but with score 0, which replaces any earlier score for this task.
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(HangmanGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            GameState newGameState = new GameState();
                            newGameState.setGameId(gameId);
                            newGameState.setGameLevelId(gameLevelId);
                            newGameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> list = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            list.add(item);

                            newGameState.setCompletedItems(list);

                            gameStates.add(newGameState);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                }) {
                }.start();
            }

            // The negative callback does nothing, so only OK leaves the activity.
            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(getString(R.string.time_passed));
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showFailedDialog() {
        // The timer is stopped first so the countdown can't also reach zero and open the
        // out-of-time dialog over this one.
        stopTimer();
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(HangmanGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            GameState newGameState = new GameState();
                            newGameState.setGameId(gameId);
                            newGameState.setGameLevelId(gameLevelId);
                            newGameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> list = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            list.add(item);

                            newGameState.setCompletedItems(list);

                            gameStates.add(newGameState);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                }) {
                }.start();
            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(getString(R.string.run_out_of_lives));
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showInfoDialog() {
        // Unlike the info-first dialog, closing this one does not reset start, so reading time
        // still counts in the completion time even though the countdown is paused.
        pauseTimer = true;
        InfoDialog infoDialog = new InfoDialog(this, GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML(), true) {
            @Override
            public void onBack() {
                pauseTimer = false;
            }

            @Override
            public void onForward() {
                pauseTimer = false;
            }
        };
        infoDialog.setButtonText(getString(R.string.back_to_game));
        infoDialog.show();
    }

    private void showQuitDialog() {
        // Confirming stops the timer and records the task with score 0, overwriting any earlier
        // score for it; Cancel resumes the countdown.
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();
                new SpinnerTask(HangmanGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!gameState.getCompletedItems().contains(item)) {
                                gameState.getCompletedItems().add(item);
                            } else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            GameState newGameState = new GameState();
                            newGameState.setGameId(gameId);
                            newGameState.setGameLevelId(gameLevelId);
                            newGameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> list = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            list.add(item);

                            newGameState.setCompletedItems(list);

                            gameStates.add(newGameState);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                pauseTimer = false;
            }
        };
        // Cancelling the dialog without a button goes through onCancel rather than the negative
        // callback, so both paths have to clear pauseTimer.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pauseTimer = false;
            }
        });
        dialog.setQuestion(getString(R.string.sure_to_quit_game));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The countdown is paused while asking, so time cannot run out while the quit dialog is
        // open.
        pauseTimer = true;
        // super.onBackPressed() is not called, so Back never closes the activity directly; only
        // the dialog's confirm path finishes it.
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread so it does not keep posting ticks to a destroyed activity.
        stopTimer();
    }
}
