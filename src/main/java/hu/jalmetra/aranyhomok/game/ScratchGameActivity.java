/*
 * Runs one scratch-card quiz round. It loads a task from the database using the ids in the
 * launching intent, picks one of its scratch items at random, shuffles that item's answers and
 * shows three of them beside a ScratchView whose beige surface covers the item's picture. A
 * java.util.Timer counts the task's minutes down once per second on a background thread, and the
 * volatile pauseTimer flag lets dialogs on the UI thread freeze it. Picking an answer locks all
 * three choices; the evaluate button then stops the clock and marks right and wrong, and a second
 * tap opens the result dialog. Confirming the result, the timeout notice or the quit dialog each
 * writes a GameState item into MyPreferences inside a SpinnerTask, sets RESULT_OK and finishes.
 */
package hu.jalmetra.aranyhomok.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemScratch;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ScratchGameActivity extends Activity {

    /**
     * Localized time label prefix, built once in onCreate and reused on every tick so the string
     * resource is not fetched each second.
     */
    private String sTime;
    /**
     * Remaining countdown, lowered by the Timer thread and read on the UI thread by updateTimer.
     */
    private long time;     // time in millisec
    /**
     * Also reset when the intro info dialog of a type 2 game item closes, so the reported time
     * leaves out that reading time.
     */
    private long start;     // game start time in millisec
    private long gameEndTime;   // set when the answer is evaluated
    /**
     * Created fresh by initTimer; a cancelled Timer cannot take new tasks, so it is never
     * restarted after stopTimer.
     */
    private Timer timer;
    private TimerTask timerTask;

    private ImageView ivQuit;
    private TextView tvTime;
    private TextView tvEvaluate; //it could be evaluate or back button
    private TextView tvTaskDescription; // help to explain the task
    private TextView tvInfo; // show infos

    private String lang;
    private int gameLevelId;
    private int gameId;

    /**
     * Unchecked cast of the task's items; the list must be non-empty because nextInt throws on a
     * bound of zero.
     */
    private List<TaskItemScratch> taskItems;

    private GameItem gameItem;
    private GameTask task;
    /**
     * The single item drawn for this round; its answers are shuffled in place before showQuiz, so
     * index 0, 1 and 2 match tv1, tv2 and tv3.
     */
    private TaskItemScratch taskItem;

    /**
     * Written on the UI thread by dialogs and read on the Timer thread each tick, hence volatile;
     * while true, ticks skip the countdown.
     */
    private volatile boolean pauseTimer = false;

    private TextView tvQuestion;

    private TextView tv1;
    private TextView tv2;
    private TextView tv3;

    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;

    /**
     * Chooses what the evaluate button does: false runs evaluate, true opens the result dialog.
     */
    private boolean evaluated = false;

    /**
     * Only read after an answer tap has set it to 0, 1 or 2, because the evaluate button is shown
     * only by those taps.
     */
    int selectedAnswerIndex; // keep track on selected answer by player

    private ScratchView scratchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: getQuiz must run first since initUI reads task and gameItem,
        // and showQuiz needs the views that initUI binds.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scratch_game);

        sTime = getString(R.string.your_time) + ": ";

        getQuiz();
        initUI();
        showQuiz();
        // Taken after the UI is built, so loading and layout are not counted in the time shown on
        // the result dialog.
        start = System.currentTimeMillis();
        startTimer();
    }

    private void initUI() {
        tvTime = findViewById(R.id.tv_time);
        tvEvaluate = findViewById(R.id.tv_evaluate);
        tvTaskDescription = findViewById(R.id.tv_task_description);
        tvInfo = findViewById(R.id.tv_info);

        // The game type description drives the "?" button; with no matching type or an empty
        // description the label stays blank and has no listener.
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = "";
        if (gameType != null) description += gameType.getDescription();

        tvTaskDescription.setText("");
        if (!Toolkit.isNullOrEmpty(description)) {
            tvTaskDescription.setText("?"); // question mark opens the description
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDescriptionDialog();
                }
            });
        }

        // The game item's type id picks how the info label behaves; ids other than 1, 2 and 3
        // leave it as the layout defines it.
        switch (gameItem.getTypeId()) {
            // Type 3 offers the info link only when the item has a long HTML description.
            case 3:
                if (!TextUtils.isEmpty(GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML())) {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfoDialog();
                        }
                    });
                } else
                    tvInfo.setText("");
                break;
            // Type 2 shows the long description at once, with the clock frozen; either button
            // resumes it and resets start so the reading time is not reported.
            case 2:
                tvInfo.setText(getString(R.string.info));
                tvInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showInfoDialog();
                    }
                });
                pauseTimer = true;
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
            // Type 1 has no info text, so the label is blanked and disabled.
            case 1:
                tvInfo.setText("");
                tvInfo.setEnabled(false);
                break;
        }

        tvEvaluate.setText(""); // will set after answer and click on answer

        ivQuit = findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseTimer = true;
                showQuitDialog();
            }
        });

        tvQuestion = findViewById(R.id.tv_question);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);

        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);


        scratchView = findViewById(R.id.v_scratch);
        // The plain beige surface is what the player scratches away to reveal the bitmap set in
        // showQuiz.
        scratchView.setScratchSurfaceDrawable(new ColorDrawable(getResources().getColor(R.color.beige_light)));

    }

    /**
     * Called from every answer tap; the same listener later switches to "back" once evaluated
     * turns true.
     */
    private void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!evaluated) {
                    // The clock stops before evaluate records gameEndTime; evaluate cancels again,
                    // which has no further effect on a cancelled Timer.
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
        tvEvaluate.setOnClickListener(null);
    }

    private void showQuiz() {
        // Needs at least three answers; only the first three of the shuffled list are shown.
        tvQuestion.setText(taskItem.getQuestion());
        tv1.setText(taskItem.getAnswers().get(0).getText());
        tv2.setText(taskItem.getAnswers().get(1).getText());
        tv3.setText(taskItem.getAnswers().get(2).getText());

        // The picture is decoded from the item's file path and handed over with its rotate flag
        // for the view to draw under the surface.
        scratchView.setBackgroundBitmap(BitmapFactory.decodeFile(taskItem.getFile()), taskItem.isRotate());

        // Each tap reveals the evaluate button, locks all three choices so the answer cannot
        // change, records its index and highlights it.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEvaluateButton();
                disableAnswers();
                selectedAnswerIndex = 0;
                selectAnswer();
            }
        });

        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEvaluateButton();
                disableAnswers();
                selectedAnswerIndex = 1;
                selectAnswer();
            }
        });

        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEvaluateButton();
                disableAnswers();
                selectedAnswerIndex = 2;
                selectAnswer();

            }
        });


    }

    /**
     * Allows one answer per round; nothing in this class enables the choices again.
     */
    private void disableAnswers() {
        tv1.setEnabled(false);
        tv2.setEnabled(false);
        tv3.setEnabled(false);
    }

    /**
     * Marks the chosen answer with a red rounded background and white text.
     */
    private void selectAnswer() {
        if (selectedAnswerIndex == 0) {
            tv1.setBackground(getResources().getDrawable(R.drawable.bg_red_rounded));
            tv1.setTextColor(getResources().getColor(R.color.white));
        } else if (selectedAnswerIndex == 1) {
            tv2.setBackground(getResources().getDrawable(R.drawable.bg_red_rounded));
            tv2.setTextColor(getResources().getColor(R.color.white));
        } else if (selectedAnswerIndex == 2) {
            tv3.setBackground(getResources().getDrawable(R.drawable.bg_red_rounded));
            tv3.setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * Finds the first answer flagged true and marks it; if none is flagged, index 0 is marked as
     * correct. Example: correct at 2, player chose 0, so iv3 shows the tick and iv1 shows the
     * cross.
     */
    private void showCorrectAnswer() {
        List<ImageView> ivAnswers = new ArrayList<>();
        ivAnswers.add(iv1);
        ivAnswers.add(iv2);
        ivAnswers.add(iv3);

        int correctAnswer = 0;  // index of correct answer
        for (int i = 0; i < taskItem.getAnswers().size(); i++) {
            if (taskItem.getAnswers().get(i).isTrue()) {
                correctAnswer = i;
                break;
            }
        }

        //always show correct answer
        ivAnswers.get(correctAnswer).setVisibility(View.VISIBLE);
        ivAnswers.get(correctAnswer).setImageResource(R.drawable.ic_correct);

        // When the player chose right, only the tick icon is shown.
        if (correctAnswer != selectedAnswerIndex) { //it means, that the selected answer is wrong
            ivAnswers.get(selectedAnswerIndex).setVisibility(View.VISIBLE);
            ivAnswers.get(selectedAnswerIndex).setImageResource(R.drawable.ic_wrong);
        }

    }

    /**
     * All or nothing: the task's full score if the chosen answer is true, otherwise zero.
     */
    private int getScore() {
        if (taskItem.getAnswers().get(selectedAnswerIndex).isTrue()) {
            return task.getScore();

        } else {
            return 0;
        }

    }

    /**
     * Builds a new countdown from the task's minutes, for example 5 minutes gives 5 * 60 * 1000 =
     * 300000 ms.
     */
    private void initTimer() {
        timer = new Timer();

        time = (task.getTime() * 60) * 1000; // * 1000 because we are working on millisec!!

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // While paused the tick does nothing, so the remaining time holds still.
                if (!pauseTimer) {
                    time -= 1000;
                    // Views may only be touched on the UI thread, so the display update and the
                    // timeout check are posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // Cancelling here stops further ticks, so the out-of-time dialog is
                            // shown only once.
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

    /**
     * Example: 125000 ms gives totalSec 125 and min 2; sec = (125000 - 120000) / 1000 % 60 = 5, so
     * the label reads "02:05".
     */
    private void updateTimer() {
        int totalSec = (int) (time / 1000);   // c: 45 s
        int min = totalSec / 60; // c: 5 min
        int sec = (int) ((time - min * 1000 * 60) / 1000 % 60);   // c: 45 s

        tvTime.setText(sTime + String.format("%02d", min) + ":" + String.format("%02d", sec));

    }

    private void startTimer() {
        initTimer();
        // The first tick comes one second after start, then one every second.
        timer.schedule(timerTask, 1000, 1000);  // 1 sec

    }

    private void stopTimer() {
        timer.cancel();
    }

    /**
     * Marks the round as evaluated so the next tap on the button leads to the result dialog, and
     * fixes the end time used there.
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));

        showCorrectAnswer();
    }

    private void getQuiz() {
        // Missing int extras fall back to 0; the task lookup must return a task, since it is used
        // without a null check.
        lang = getIntent().getStringExtra("lang");
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);
        task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);
        taskItems = (List<TaskItemScratch>) task.getTaskItems();
        Random rand = new Random();

        // One scratch item is drawn at random from the task, so repeated plays can show different
        // pictures.
        taskItem = taskItems.get(rand.nextInt(taskItems.size()));

        // Must happen before showQuiz so the displayed order and selectedAnswerIndex refer to the
        // same list.
        shuffleAnswers();       // shuffle answers

        gameItem = GameItemDAO.getInstance(ScratchGameActivity.this).selectById(gameItemId);

    }

    private void shuffleAnswers() {
        Collections.shuffle(taskItem.getAnswers());
    }

    private void back() {
        showCompletedDialog();
    }

    /**
     * Looks the game type up again and shows its description; both callbacks are empty, so the
     * dialog changes no state here.
     */
    private void showDescriptionDialog() {
        GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
        String description = "";

        if (gameType != null)
            description += gameType.getDescription();
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onSend() {

            }
        };
        dialog.setQuestion(description);
        dialog.show();
    }

    /**
     * Spent time runs from start to gameEndTime. Example: start 10000, end 95000 gives 85000 ms,
     * 85 s, shown as "01:25". Info and quit dialogs opened mid-game do not reset start, so their
     * time is included.
     */
    private void showCompletedDialog() {
        long spentTime = gameEndTime - start;
        int totalSec = (int) (spentTime / 1000);   // c: 45 s
        int min = totalSec / 60; // c: 5 min
        int sec = (int) ((spentTime - min * 1000 * 60) / 1000 % 60);   // c: 45 s


        BaseDialog dialog = new BaseDialog(ScratchGameActivity.this, "", getString(R.string.ok), null) {

            @Override
            public void onSend() {

                // The save runs inside a SpinnerTask; setResult and finish are called at its end,
                // so the activity closes only after the states are saved.
                new SpinnerTask(ScratchGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Loads the whole stored list, changes one entry and writes the whole list
                        // back.
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());

                        // The state for this game and level comes from GameUtil, not from the list
                        // just loaded; it is matched back into that list further down.
                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            // Scores the chosen answer, so a wrong pick stores zero.
                            item.score = getScore();

                            // Whether the item exists is decided by GameState.Item's equals, so a
                            // replayed task replaces its earlier score instead of adding a second
                            // entry.
                            if (!gameState.getCompletedItems().contains(item)) { // if not exist, add
                                gameState.getCompletedItems().add(item);
                            } else {    // update
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item),
                                        item);
                            }
                            // Writes the changed state over the stored entry found by lastIndexOf,
                            // which matches by GameState's equals.
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            // First result for this game and level: a new state holding just this
                            // item is appended.
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> items = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            items.add(item);

                            gameState.setCompletedItems(items);

                            gameStates.add(gameState);
                        }

                        MyPreferences.saveGameStates(getContext(), gameStates);
                        ScratchGameActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                // Leaves through the negative button without saving any result.
                ScratchGameActivity.this.finish();
            }
        };
        dialog.setQuestion(getString(R.string.congrat) +
                " " + getString(R.string.your_time) + ": " + String.format("%02d", min) + ":" + String.format("%02d", sec) + ". " +
                getString(R.string.your_score) + " " + getScore());
        dialog.setCancelable(false); // can't press back
        dialog.show();
    }

    /**
     * Shown once the countdown reaches zero; the answer is not evaluated, and confirming stores a
     * zero score for this task.
     */
    private void showOutOfTimeDialog() {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onNegativeButtonClicked() {
            }

            @Override
            public void onSend() {

                new SpinnerTask(ScratchGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());

                        GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);

                        if (gameState != null) {
                            gameState.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            // Running out of time always records zero, whatever answer was picked.
                            item.score = 0;

                            if (!gameState.getCompletedItems().contains(item)) { // if not exist, add
                                gameState.getCompletedItems().add(item);
                            } else {    // update
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item),
                                        item);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> items = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);

                            gameState.setCompletedItems(items);

                            gameStates.add(gameState);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStates);
                        ScratchGameActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                }) {


                }.start();
            }
        };
        dialog.setQuestion(getString(R.string.time_passed));
        // Not cancelable, so the notice stays until the player confirms, which saves the zero
        // score.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Freezes the countdown while the long description is read; unlike the intro dialog, closing
     * it leaves start unchanged.
     */
    private void showInfoDialog() {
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
     * Quitting stores a zero score for this task; the caller is expected to have set pauseTimer
     * before opening it.
     */
    private void showQuitDialog() {
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onNegativeButtonClicked() {
                // Declining the quit resumes the countdown.
                pauseTimer = false;
            }

            @Override
            public void onSend() {
                // The clock is stopped first so a timeout cannot open another dialog during the
                // save.
                stopTimer();

                new SpinnerTask(ScratchGameActivity.this, new Runnable() {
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

                            if (!gameState.getCompletedItems().contains(item)) { // if not exist, add
                                gameState.getCompletedItems().add(item);
                            } else {    // update
                                gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item),
                                        item);
                            }
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            gameState = new GameState();
                            gameState.setGameId(gameId);
                            gameState.setGameLevelId(gameLevelId);
                            gameState.setTime(System.currentTimeMillis());

                            List<GameState.Item> items = new ArrayList<>();

                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);

                            gameState.setCompletedItems(items);

                            gameStates.add(gameState);
                        }

                        MyPreferences.saveGameStates(getContext(), gameStates);
                        ScratchGameActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }
        };
        // Dismissing the dialog without choosing also resumes the countdown, otherwise the clock
        // would stay frozen.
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
        // The timer is paused while asking, so the clock does not run out while the quit dialog
        // is open.
        pauseTimer = true;
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the Timer so no tick runs against a destroyed activity; cancelling an already
        // cancelled Timer has no effect.
        stopTimer();
    }
}
