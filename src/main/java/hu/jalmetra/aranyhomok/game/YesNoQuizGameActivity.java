/*
 * Runs one timed true-or-false quiz task: the task, its statements and its game item are loaded
 * from the intent ids, the statements are shuffled and shown as rows, and a countdown runs on a
 * Timer. Once every statement has an answer, an evaluate control appears; evaluating stops the
 * countdown, redraws the rows with correct and wrong marks and adds up the score. Each way out
 * (finishing, running out of time, or quitting) saves a completed item into the stored game
 * states, then returns RESULT_OK and finishes. The shared pauseTimer flag lets the dialogs stop
 * the countdown while they are open.
 */
package hu.jalmetra.aranyhomok.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemYesNoQuiz;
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
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for a single yes/no quiz task; a rendering flag switches showQuiz between answer mode and
 * result mode.
 */
public class YesNoQuizGameActivity extends Activity  {

    /**
     * tvEvaluate is reused: it is empty until all statements are answered, then shows evaluate,
     * then back once results are shown.
     */
    private TextView tvTaskDescription, tvTime, tvEvaluate, tvInfo ;
    private ImageView ivQuit;
    private LinearLayout llContainer;
    private String lang;
    private int gameLevelId, gameId;
    private GameTask task;
    private List<TaskItemYesNoQuiz> taskItems;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Localized label put before the remaining time in tvTime.
     */
    private String sTime;
    /**
     * Remaining countdown in milliseconds; the timer thread lowers it and the UI thread reads it.
     */
    private long time;
    /**
     * Sum of the per-statement points, filled only while showQuiz renders the results.
     */
    private int score;
    /**
     * Wall-clock start of play in milliseconds; reset when the intro dialog closes, so intro
     * reading time is not counted.
     */
    private long start;
    private long gameEndTime;
    private GameItem gameItem;
    /**
     * Volatile because dialogs and buttons set it on the UI thread while the Timer thread reads it
     * on every tick.
     */
    private volatile boolean pauseTimer = false;
    /**
     * Once true, showQuiz draws results instead of answer listeners, and the evaluate control acts
     * as back.
     */
    private boolean evaluated = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why the content view is
        // set last in this block.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_yes_no_quiz);

        sTime = getString(R.string.your_time);
        // getQuiz must run first because initUI reads task and gameItem. initUI must run before
        // showQuiz, which fills llContainer.
        getQuiz();
        initUI();

        showQuiz();

        // start is taken after the UI is built; for type 2 items the intro dialog resets it again
        // when it closes.
        start = System.currentTimeMillis();
        startTimer();
    }


    private void initUI(){
        tvTime = findViewById(R.id.tv_time);
        tvEvaluate = findViewById(R.id.tv_evaluate);
        tvTaskDescription = findViewById(R.id.tv_task_description);
        tvInfo = findViewById(R.id.tv_info);
        llContainer = findViewById(R.id.ll_container);

        // The "?" link appears only if the task's game type has a non-empty description; the
        // dialog then reloads the type when clicked.
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String taskDescription = "";
        if (gameType != null){
            taskDescription += gameType.getDescription();
        }

        tvTaskDescription.setText("");
        if (!Toolkit.isNullOrEmpty(taskDescription)){
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        }

        // Type 1 has no info link. Type 2 has an info link and also opens the long description
        // straight away. Type 3 shows the link only if a long description exists. Other type ids
        // leave tvInfo as the layout defines it.
        switch (gameItem.getTypeId()){
            case 1:
                tvInfo.setText("");
                tvInfo.setEnabled(false);
                break;
            case 2:
                tvInfo.setText(getString(R.string.info));
                tvInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInfoDialog();
                    }
                });
                // the timer waits until the intro dialog is closed
                pauseTimer = true;
                // Both dialog buttons resume the countdown and restart the elapsed-time clock, so
                // the time shown at the end starts when play begins.
                InfoDialog infoDialog = new InfoDialog(this, GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML(), true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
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
            case 3:
                String description = GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML();
                if (!TextUtils.isEmpty(description)){
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                }else {
                    tvInfo.setText("");
                }
                break;
        }

        tvEvaluate.setText("");


        ivQuit = findViewById(R.id.iv_quit);

        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stays paused while the quit confirmation is open; the dialog's
                // cancel paths clear the flag again.
                pauseTimer = true;
                showQuitDialog();
            }
        });
    }

    /**
     * A single listener handles both phases: before evaluation it scores the answers, after
     * evaluation it opens the completion dialog.
     */
    private void showEvaluateButton(){
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!evaluated){
                    // evaluate also cancels the timer; cancelling a java.util.Timer a second time
                    // has no effect.
                    stopTimer();
                    evaluate();
                }else {
                    back();
                }
            }
        });
    }

    /**
     * Runs when an answer tap leaves some statement still unanswered, so the control shows nothing
     * and does nothing.
     */
    private void hideEvaluateButton(){
        tvEvaluate.setText("");
        tvEvaluate.setOnClickListener(null);
    }


    /**
     * Missing int extras default to 0. The task is looked up by level, game item and task id, and
     * is then given the game and item ids that the save and info dialog code read later.
     */
    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);

        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);

        // Unchecked cast: the task's item list is taken to hold yes/no quiz items.
        taskItems = (List<TaskItemYesNoQuiz>) task.getTaskItems();
        shuffleStatements();

        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
    }

    /**
     * Shuffles the loaded list in place, so each launch shows the statements in a new order, and
     * the result view keeps that same order.
     */
    private void shuffleStatements(){
        Collections.shuffle(taskItems);
    }

    private int getScore(){
        return score;
    }


    /**
     * Converts the task's time from minutes to milliseconds, for example 2 minutes gives 120000.
     * The task ticks once per second on the Timer's own thread and takes 1000 off each tick unless
     * paused. It hands the display and the timeout check to the UI thread.
     */
    private void initTimer(){
        timer = new Timer();
        time = task.getTime() * 60 * 1000;

        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!pauseTimer){
                    time -=1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();

                            // The timeout dialog opens from the tick that takes the time to zero
                            // or below; the timer is cancelled first so no further ticks arrive.
                            if (time <= 0){
                                timer.cancel();
                                showOutOfTimeDialog();
                            }
                        }
                    });
                }

            }
        };
    }

    /**
     * Splits the remaining milliseconds into zero-padded minutes and seconds. For 125000: minute =
     * 2, restMsec = 125000 - 120000 = 5000, second = 5, so the label reads "02:05".
     */
    private void updateTimer(){
        int allmsec = (int)time ;
        int minute = allmsec / 1000 / 60;
        int restMsec = allmsec - minute * 1000 * 60;
        int second = restMsec /1000;

        tvTime.setText(sTime + ": " + String.format("%02d", minute) + ":"+ String.format("%02d", second));
    }

    /**
     * The first tick comes after one second, so tvTime keeps its layout text until then. A new
     * Timer is built on each call because a cancelled Timer cannot be scheduled again.
     */
    private void startTimer(){
        initTimer();
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer(){
        timer.cancel();
    }

    /**
     * gameEndTime is taken before rendering, so the completion dialog measures play from start up
     * to this tap.
     */
    private void evaluate(){
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        // This second render is the one that fills score, because only result mode adds points.
        showQuiz();
    }

    /**
     * Rows are rebuilt from scratch each call; an answer tap updates its row's images directly and
     * does not re-render.
     */
    private void showQuiz(){
        llContainer.removeAllViews();

        for (final TaskItemYesNoQuiz taskItem : taskItems){
            // Each row gets its own final references, so its listeners change only their own item
            // and images.
            final LinearLayout llRow = (LinearLayout) getLayoutInflater().inflate(R.layout.row_yes_no_quiz, null, false);
            TextView tvStatement = llRow.findViewById(R.id.tv_statement);
            final ImageView ivTrue = llRow.findViewById(R.id.iv_true);
            final ImageView ivFalse = llRow.findViewById(R.id.iv_false);

            tvStatement.setText(taskItem.getText());

            // checked: 1 = answered true, -1 = answered false, 0 = unanswered
            if (!evaluated){
                ivTrue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        taskItem.setChecked(1);
                        ivTrue.setImageResource(R.drawable.ic_cb_checked);
                        ivFalse.setImageResource(R.drawable.ic_cb_unchecked);
                        // Answers can only switch between 1 and -1 once given, so the evaluate
                        // control appears once every row has been tapped at least once.
                        if (checkAllAnswered()){
                            showEvaluateButton();
                        }else {
                            hideEvaluateButton();
                        }
                    }
                });

                ivFalse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        taskItem.setChecked(-1);
                        ivTrue.setImageResource(R.drawable.ic_cb_unchecked);
                        ivFalse.setImageResource(R.drawable.ic_cb_checked);
                        if (checkAllAnswered()){
                            showEvaluateButton();
                        }else {
                            hideEvaluateButton();
                        }
                    }
                });
            }else {
                // Result mode: the correct box of each row is marked correct, and a wrong answer
                // is marked wrong in the box that was picked. Any answer other than -1 counts as
                // true. Each correct answer adds task.getScore(), so with 5 statements worth 2
                // points and 4 right, score is 8.
                if (taskItem.getChecked() == -1){
                    if (taskItem.isTrue()){
                        ivTrue.setImageResource(R.drawable.ic_cb_correct);
                        ivFalse.setImageResource(R.drawable.ic_cb_wrong);
                    }else {
                        ivFalse.setImageResource(R.drawable.ic_cb_correct);
                        score += task.getScore();
                    }
                }else {
                    if (taskItem.isTrue()){
                        ivTrue.setImageResource(R.drawable.ic_cb_correct);
                        score += task.getScore();
                    }else {
                        ivFalse.setImageResource(R.drawable.ic_cb_correct);
                        ivTrue.setImageResource(R.drawable.ic_cb_wrong);
                    }
                }
            }


            llContainer.addView(llRow);
        }
    }

    /**
     * Returns false on the first unanswered item; an empty list counts as fully answered.
     */
    private boolean checkAllAnswered(){
        for (TaskItemYesNoQuiz taskItemYesNoQuiz : taskItems){
            if (taskItemYesNoQuiz.getChecked() == 0){
                return false;
            }
        }
        return true;
    }

    private void back(){
        showCompletedDialog();
    }


    /**
     * Shows only the game type description with a single OK button; both callbacks are empty.
     */
    private void showDescriptionDialog(){
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String gameTypeDescription = "";
        if (gameType != null){
            gameTypeDescription = "" + gameType.getDescription();
        }

        BaseDialog dialog = new BaseDialog(this,
                "",
                getString(R.string.ok),
                "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };

        dialog.setQuestion(gameTypeDescription);
        dialog.show();
    }

    /**
     * Elapsed time uses the same minute and second split as updateTimer. For 95000 ms that gives 1
     * minute and 35 seconds, shown as "01:35".
     */
    private void showCompletedDialog(){
        long time = gameEndTime - start;
        int allmsec = (int)time;
        int minute = allmsec / 1000 / 60;
        int restMsec = allmsec - minute * 1000 * 60;
        int second = restMsec /1000;

        BaseDialog dialog = new BaseDialog(this,
                "",
                getString(R.string.ok),
                null) {
            @Override
            public void onSend() {
                // The save runs inside SpinnerTask. If a state already exists for this game and
                // level, the item is added, or it replaces an equal item found with contains and
                // indexOf. That state is then written back at the position lastIndexOf finds.
                // Otherwise a new state is created with this single item.
                new SpinnerTask(YesNoQuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null){
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            if (!gameState.getCompletedItems().contains(item)){
                                gameState.getCompletedItems().add(item);
                            }else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        }else {
                            GameState newGameState = new GameState();
                            newGameState.setGameId(gameId);
                            newGameState.setGameLevelId(gameLevelId);
                            newGameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> completedItems = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            completedItems.add(item);
                            newGameState.setCompletedItems(completedItems);
                            gameStates.add(newGameState);
                        }
                        // The result is set and the activity finished only after the updated list
                        // has been saved.
                        MyPreferences.saveGameStates(getContext(), gameStates);
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Leaving this way finishes without saving and without setting a result.
                finish();
            }


        };
        dialog.setQuestion(getString(R.string.congrat ) + " " + getString(R.string.your_time) + ": " + String.format("%02d", minute) + ":" + String.format("%02d", second) + ". " + getString(R.string.your_score) + " " + getScore());
        // Not cancelable, so the player must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Same save flow as completion, but the item's score is fixed at 0. The dialog cannot be
     * cancelled, and the empty negative callback leaves OK as the only way forward.
     */
    private void showOutOfTimeDialog(){
        BaseDialog dialog = new BaseDialog(this,
                "",
                getString(R.string.ok),
                null) {
            @Override
            public void onSend() {
                new SpinnerTask(YesNoQuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null){
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!gameState.getCompletedItems().contains(item)){
                                gameState.getCompletedItems().add(item);
                            }else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        }else {
                            GameState newGameState = new GameState();
                            newGameState.setGameId(gameId);
                            newGameState.setGameLevelId(gameLevelId);
                            newGameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> completedItems = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            completedItems.add(item);
                            newGameState.setCompletedItems(completedItems);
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

            }

        };
        dialog.setQuestion(getString(R.string.time_passed));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Pauses the countdown while the description is shown. Unlike the intro dialog, it does not
     * reset start, so this reading time still counts toward the elapsed time shown at the end.
     */
    private void showInfoDialog(){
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

    /**
     * Confirming stops the timer and saves the item with score 0 before finishing. The cancel
     * button and cancelling the dialog (for example with back) both resume the countdown.
     */
    private void showQuitDialog(){
        BaseDialog dialog = new BaseDialog(this,
                null,
                getString(R.string.btn_yes),
                getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();
                new SpinnerTask(YesNoQuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (gameState != null){
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!gameState.getCompletedItems().contains(item)){
                                gameState.getCompletedItems().add(item);
                            }else {
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        }else {
                            GameState newGameState = new GameState();
                            newGameState.setGameId(gameId);
                            newGameState.setGameLevelId(gameLevelId);
                            newGameState.setTime(System.currentTimeMillis());
                            List<GameState.Item> completedItems = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            completedItems.add(item);
                            newGameState.setCompletedItems(completedItems);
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
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pauseTimer = false;
            }
        });
        dialog.setQuestion(getString(R.string.sure_to_quit_game));
        dialog.show();
    }

    /**
     * Back is turned into the quit confirmation, with the countdown paused, instead of closing the
     * screen straight away.
     */
    @Override
    public void onBackPressed() {
        pauseTimer = true;
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick posts UI work after the activity is destroyed.
        stopTimer();
    }
}
