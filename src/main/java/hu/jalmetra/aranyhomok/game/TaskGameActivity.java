/*
 * onCreate reads the launch extras, loads the task and its item through the DAOs, builds the
 * shared header, lets the subclass build its board through initGame and then starts a countdown.
 * Subclasses call showEvaluateButton once their board exists and evaluate when the player
 * finishes, which stops the clock, switches the button to "back" and lets the subclass showResult.
 * The end dialog, reached by timeout or after evaluation, and the quit dialog both end in save,
 * which writes the score into the stored game states and finishes the activity. The fields
 * evaluated and pauseTimer are read both by the subclasses' input handlers and by the timer
 * thread.
 */
package hu.jalmetra.aranyhomok.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.DAO.GameItemDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.aranyhomok.AsyncTasks.SpinnerTask;
import hu.jalmetra.aranyhomok.MyPreferences;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.dialog.InfoDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The parts the slider, word search and crossword games share, as the other games have them: the task from the
 * launch extras, the header (description "?", info, quit, evaluate/back), the countdown, the dialogs and the save
 * of the task's score into the game states. The countdown pauses while an info or quit dialog is open.
 */
public abstract class TaskGameActivity extends Activity {

    protected String lang;
    protected int gameLevelId, gameId;
    protected GameTask task;
    protected GameItem gameItem;
    /**
     * Set only by evaluate; subclasses check it to ignore input afterwards, and it decides whether
     * the end dialog saves a real score.
     */
    protected boolean evaluated;

    /**
     * time is the remaining countdown in ms, start the moment elapsed time is counted from,
     * gameEndTime the moment of evaluation.
     */
    private long time, start, gameEndTime;
    private Timer timer;
    /**
     * Volatile because the UI thread writes it and the Timer's thread reads it.
     */
    private volatile boolean pauseTimer;
    private TextView tvTime, tvEvaluate;

    protected abstract int getLayoutId();

    /** Builds the board from task's first item. */
    protected abstract void initGame();

    /** Shows the right solution next to the player's. */
    protected abstract void showResult();

    protected abstract int getScore();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());

        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);
        // Missing extras fall back to id 0.
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, getIntent().getIntExtra("task_id", 0));
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);

        // initHeader must run first, since it looks up tvEvaluate, which showEvaluateButton in
        // initGame uses.
        initHeader();
        initGame();
        // Task time is in minutes: 3 gives 180000 ms.
        time = task.getTime() * 60 * 1000L;
        start = System.currentTimeMillis();
        startTimer();
    }

    private void initHeader() {
        tvTime = findViewById(R.id.tv_time);
        tvEvaluate = findViewById(R.id.tv_evaluate);
        TextView tvTaskDescription = findViewById(R.id.tv_task_description);
        TextView tvInfo = findViewById(R.id.tv_info);

        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        // Without a game type or description the "?" stays empty and has no listener.
        final String description = gameType == null ? "" : gameType.getDescription();
        tvTaskDescription.setText("");
        if (!Toolkit.isNullOrEmpty(description)) {
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(v -> {
                BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), "") {
                    @Override
                    public void onSend() { }

                    @Override
                    public void onNegativeButtonClicked() { }
                };
                dialog.setQuestion(description);
                dialog.show();
            });
        }

        tvInfo.setText("");
        String info = gameItem.getLongDescriptionHTML();
        // Type 2 always gets the info button and shows the info at start; type 3 gets it only when
        // it has info text; every other type has it disabled.
        if (gameItem.getTypeId() == 2 || (gameItem.getTypeId() == 3 && !Toolkit.isNullOrEmpty(info))) {
            tvInfo.setText(getString(R.string.info));
            tvInfo.setOnClickListener(v -> showInfoDialog(R.string.back_to_game, false));
            // With restart, closing this first dialog resets start, so reading time is not counted
            // in the elapsed time.
            if (gameItem.getTypeId() == 2) showInfoDialog(R.string.start_game, true);
        } else
            tvInfo.setEnabled(false);

        tvEvaluate.setText("");
        findViewById(R.id.iv_quit).setOnClickListener(v -> onBackPressed());
    }

    private void showInfoDialog(int buttonText, final boolean restart) {
        // The countdown stops while the dialog is open; both of its buttons resume it through
        // onForward.
        pauseTimer = true;
        InfoDialog infoDialog = new InfoDialog(this, gameItem.getLongDescriptionHTML(), true) {
            @Override
            public void onBack() { onForward(); }

            @Override
            public void onForward() {
                pauseTimer = false;
                if (restart) start = System.currentTimeMillis();
            }
        };
        infoDialog.setButtonText(getString(buttonText));
        infoDialog.show();
    }

    /** Evaluate first, then back to the completed dialog. */
    protected void showEvaluateButton() {
        // Before evaluation the button evaluates; after it, the same button opens the completed
        // dialog.
        tvEvaluate.setText(getString(evaluated ? R.string.back : R.string.evaluate));
        tvEvaluate.setOnClickListener(v -> {
            if (!evaluated) evaluate();
            else showCompletedDialog();
        });
    }

    protected void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setOnClickListener(null);
    }

    protected void evaluate() {
        // Set first so input handlers stop at once and the timer thread no longer times out.
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        showEvaluateButton();
        showResult();
    }

    private void startTimer() {
        timer = new Timer();
        // Ticks every second after a one-second delay on the Timer's own thread; a paused tick
        // skips without counting down. From 180000 the first tick shows 02:59.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (pauseTimer) return;
                time -= 1000;
                // Views can only be changed on the UI thread.
                runOnUiThread(() -> {
                    tvTime.setText(getString(R.string.your_time) + ": " + mmss(time));
                    // Running out after evaluation shows no dialog.
                    if (time <= 0 && !evaluated) {
                        stopTimer();
                        showEndDialog(getString(R.string.time_passed));
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * A cancelled Timer cannot be reused, but cancelling it again has no effect, so stopTimer is
     * called freely.
     */
    private void stopTimer() { timer.cancel(); }

    private static String mmss(long ms) {
        // Negative times show as 00:00; 65000 ms gives 65 s and "01:05".
        long s = Math.max(0, ms) / 1000;
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    private void showCompletedDialog() {
        int score = getScore();
        // Elapsed time runs from start, possibly reset by the first info dialog, to the moment of
        // evaluation.
        showEndDialog(getString(R.string.congrat) + " " + getString(R.string.your_time) + ": " + mmss(gameEndTime - start) + ". "
                + getString(R.string.your_score) + " " + score);
    }

    /** Only OK: saves the score (0 unless the task was solved). */
    private void showEndDialog(String text) {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() { save(evaluated ? getScore() : 0); }

            @Override
            public void onNegativeButtonClicked() { }
        };
        dialog.setQuestion(text);
        // Not cancelable, so OK and save are the only way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The countdown stops while the quit prompt is open.
        pauseTimer = true;
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();
                // Quitting saves 0 and closes the game.
                save(0);
            }

            @Override
            public void onNegativeButtonClicked() { pauseTimer = false; }
        };
        // Back or a touch outside cancels the prompt and resumes the countdown too.
        dialog.setOnCancelListener(d -> pauseTimer = false);
        dialog.setQuestion(getString(R.string.sure_to_quit_game));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so nothing runs after the activity is gone.
        stopTimer();
    }

    /** Puts the task's score into its game state, as the other games do, and closes with RESULT_OK. */
    private void save(final int score) {
        new SpinnerTask(this, () -> {
            List<GameState> gameStates = MyPreferences.getGameStates(this);
            GameState.Item item = new GameState.Item();
            item.gameItemId = task.getGameItemId();
            item.gameTaskId = task.getId();
            item.score = score;
            // The state of this game and level, if one exists.
            GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
            if (gameState != null) {
                gameState.setTime(System.currentTimeMillis());
                // indexOf uses the item's equality, so playing a task again replaces its earlier
                // entry instead of adding another.
                int i = gameState.getCompletedItems().indexOf(item);
                if (i < 0) gameState.getCompletedItems().add(item);
                else gameState.getCompletedItems().set(i, item);
                // Writes the state back at the last position of an equal state in the stored list.
                gameStates.set(gameStates.lastIndexOf(gameState), gameState);
            } else {
                gameState = new GameState();
                gameState.setGameId(gameId);
                gameState.setGameLevelId(gameLevelId);
                gameState.setTime(System.currentTimeMillis());
                List<GameState.Item> items = new ArrayList<>();
                items.add(item);
                gameState.setCompletedItems(items);
                gameStates.add(gameState);
            }
            MyPreferences.saveGameStates(this, gameStates);
            setResult(RESULT_OK);
            finish();
        }).start();
    }
}
