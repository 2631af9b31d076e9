/*
 * Runs a timed fill-in quiz. It loads a task and its question items from the database using intent
 * extras, shuffles the items, and renders one answer block per item. A java.util.Timer counts the
 * remaining time down once a second on its own thread, skipping ticks while the volatile
 * pauseTimer flag is set, and posts display updates to the UI thread. Once every answer field
 * holds text, the evaluate button appears; evaluating re-renders the blocks with correct or wrong
 * marks and totals the score. Completing, running out of time or confirming quit each store a
 * GameState entry in preferences and finish with RESULT_OK, and only completion stores a nonzero
 * score.
 */
package hu.jalmetra.aranyhomok.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemTypeQuiz;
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

public class TypeQuizActivity extends Activity {
    private ImageView ivQuit;
    private TextView tvTime;
    private TextView tvEvaluate;
    private TextView tvTaskDescription;
    private TextView tvInfo;
    private LinearLayout llContainer;

    /**
     * Written on the UI thread and read by the timer thread, hence volatile. While true, ticks
     * neither decrement time nor refresh the display, so the countdown freezes.
     */
    private volatile boolean pauseTimer = false;
    /**
     * Switches showQuiz between answer entry and result display, and switches the evaluate view's
     * click from evaluating to opening the completed dialog.
     */
    private boolean evaluated = false;

    /**
     * Wall-clock start used with gameEndTime to get the elapsed time shown on completion. Only the
     * type 2 opening info dialog resets it; other pauses leave it unchanged.
     */
    private long start;
    private long gameEndTime;
    /**
     * Starts at 0 and grows only while showQuiz renders results.
     */
    private int score;

    private Timer timer;
    /**
     * Remaining milliseconds, lowered by 1000 on each unpaused tick.
     */
    private long time;
    private int gameId;
    private int gameLevelId;
    private String sTime;
    private List<TaskItemTypeQuiz> taskItems;
    /**
     * Indexed by position in the shuffled taskItems, so entry i is the text typed into block i.
     */
    private String[] answers;
    private String lang;
    private TimerTask timerTask;
    private GameTask task;
    private GameItem gameItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_type_quiz);
        // Cached label prefix that updateTimer uses on every tick.
        sTime = getString(R.string.your_time);
        getQuiz();
        initUI();
        showQuiz();
        start = System.currentTimeMillis();
        startTimer();
    }

    private void initUI() {
        tvTime = findViewById(R.id.tv_time);
        tvEvaluate = findViewById(R.id.tv_evaluate);
        tvTaskDescription = findViewById(R.id.tv_task_description);
        tvInfo = findViewById(R.id.tv_info);
        llContainer = findViewById(R.id.ll_container);
        //task description
        GameTypeDAO dao = GameTypeDAO.getInstance(this);
        GameType gameType = dao.selectById(task.getGameType());
        String desc = "";
        if (gameType != null) {
            desc = desc + gameType.getDescription();
        }
        // The "?" text doubles as a help button and is shown only when the game type has a
        // description.
        tvTaskDescription.setText("");
        if (!Toolkit.isNullOrEmpty(desc)) {
            tvTaskDescription.setText("?");
            tvTaskDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDescriptionDialog();
                }
            });
        }
        // Info button behaviour depends on the game item type
        switch (gameItem.getTypeId()) {
            // Type 1 has no info. Type 2 shows an info button and also opens the info dialog at
            // once. Type 3 shows the button only when a long description exists. Any other id
            // leaves tvInfo as the layout defines it.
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
                        //Show info dialog
                    }
                });

                // The timer started at the end of onCreate would otherwise tick while this opening
                // dialog is still on screen.
                pauseTimer = true;
                InfoDialog infoDialog = new InfoDialog(this, GameItemDAO.getInstance(this).selectById(task.getGameItemId())
                        .getLongDescriptionHTML(), true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        // Measuring elapsed time from the dialog's dismissal means time spent
                        // reading the intro is not counted.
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
                GameItemDAO gameItemDAO = GameItemDAO.getInstance(this);
                GameItem gItem = gameItemDAO.selectById(task.getGameItemId());
                String longDescriptionHTML = gItem.getLongDescriptionHTML();
                if (TextUtils.isEmpty(longDescriptionHTML)) {
                    tvInfo.setText("");
                } else {
                    tvInfo.setText(getString(R.string.info));
                    tvInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showInfoDialog();
                        }
                    });
                }
                break;
        }
        // Kept empty until every field holds text; see the text watcher in showQuiz.
        tvEvaluate.setText("");

        ivQuit = findViewById(R.id.iv_quit);
        ivQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paused before the quit dialog appears. Its negative button or a cancel clears
                // the flag again.
                pauseTimer = true;
                showQuitDialog();
            }
        });
    }

    /**
     * The same view acts first as the evaluate button and then, after evaluate changes its text,
     * as the back button. The evaluated flag picks the action on each click.
     */
    private void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!evaluated) {
                    // evaluate also cancels the timer. Calling Timer.cancel a second time has no
                    // effect.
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

    private void getQuiz() {
        //Get task
        lang = getIntent().getStringExtra("lang");
        // Each missing int extra defaults to 0.
        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);
        GameTaskDAO dao = GameTaskDAO.getInstance(this);
        task = dao.selectById(gameLevelId, gameItemId, taskId);
        // The ids are copied onto the task because the dialogs and state saving read
        // task.getGameItemId() later.
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);

        //Get task items and create answers
        taskItems = (List<TaskItemTypeQuiz>) task.getTaskItems();

        // Same length as taskItems. The shuffle happens before any index is captured by showQuiz,
        // so the positions stay aligned.
        answers = new String[taskItems.size()];

        //Shuffle statements
        shuffleStatements();

        //Get game item
        GameItemDAO gameItemDAO = GameItemDAO.getInstance(this);
        gameItem = gameItemDAO.selectById(gameItemId);
    }

    private void shuffleStatements() {
        // Shuffles in place, reordering the list the task returned.
        Collections.shuffle(taskItems);
    }

    private int getScore() {
        return score;
    }

    private void initTimer() {
        timer = new Timer();
        // task.getTime() is in minutes; for example, 5 minutes becomes 300000 ms.
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!pauseTimer) {
                    // Time is changed here on the timer thread but read on the UI thread inside
                    // updateTimer.
                    time = time - 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            // The check runs on the UI thread, so the dialog is created on the
                            // main thread. Cancelling first stops any further ticks.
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
     * Splits the remaining milliseconds into minutes and seconds. For example, 125000 gives 125 s
     * and 2 min, then (125000 − 120000) / 1000 = 5, displayed as 02:05.
     */
    private void updateTimer() {
        long t = time;
        int seconds = (int) (t / 1000);
        int minutes = seconds / 60;
        seconds = (int) ((t - minutes * 1000 * 60) / 1000);
        tvTime.setText(sTime + ": " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
    }

    private void startTimer() {
        initTimer();
        // The first tick comes after one second, then one tick each second using Timer's
        // fixed-delay scheduling.
        timer.schedule(timerTask, 1000, 1000);
    }

    private void stopTimer() {
        // A cancelled Timer cannot be rescheduled, which is why startTimer always builds a new one
        // through initTimer.
        timer.cancel();
    }

    private void evaluate() {
        // Set before showQuiz so the blocks are rebuilt in result mode. gameEndTime fixes the end
        // point for the completed dialog.
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        showQuiz();
    }

    /**
     * Removes and rebuilds every block. It runs once in answer mode from onCreate and once in
     * result mode from evaluate. In result mode it adds to score during rendering without
     * resetting it first.
     */
    private void showQuiz() {
        llContainer.removeAllViews();
        for (int i = 0; i < taskItems.size(); i++) {
            // A final copy of the loop index, captured by the watcher so it writes to the right
            // answers slot.
            final int index = i;
            final TaskItemTypeQuiz taskItem = taskItems.get(i);
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.block_type_quiz, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, not dp.
            params.bottomMargin = 40;
            ll.setLayoutParams(params);
            TextView question = ll.findViewById(R.id.tv_question);
            TextView correctAnswer = ll.findViewById(R.id.tv_correct_answer);
            EditText etAnswer = ll.findViewById(R.id.et_answer);
            ImageView ivEvaluation = ll.findViewById(R.id.iv_evaluation);
            question.setText(taskItem.getQuestion());
            correctAnswer.setText("");
            if (!evaluated) {
                // A listener is attached only while answering. Result blocks get none, so edits
                // after evaluation change nothing.
                etAnswer.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Answered means non-empty; a field holding only spaces still counts,
                        // because TextUtils.isEmpty checks length alone.
                        taskItem.setAnswered(!TextUtils.isEmpty(s));
                        answers[index] = s.toString();
                        // An empty field hides the button; otherwise it shows once every field holds text.
                        if (taskItem.isAnswered()) {
                            if (checkAllAnswered()) {
                                showEvaluateButton();
                            } else {
                                hideEvaluateButton();
                            }
                        } else {
                            hideEvaluateButton();
                        }
                    }
                });
            } else {
                // Every slot is filled by now, because the evaluate button only appears once all
                // fields are non-empty.
                etAnswer.setText(answers[index]);
                // The match ignores case but nothing else, so "Buda " does not equal "Buda".
                if (taskItem.getAnswer().equalsIgnoreCase(etAnswer.getText().toString())) {
                    // Each correct item adds the task's full score. For example, with a task score
                    // of 5 and 3 of 4 items correct, the total is 15.
                    score = score + task.getScore();
                    ivEvaluation.setImageResource(R.drawable.ic_correct);

                } else {
                    ivEvaluation.setImageResource(R.drawable.ic_wrong);
                    String wrongMessage = etAnswer.getText().toString() + " Helyes v\u00e1lasz: " + taskItem.getAnswer();
                    // The expected answer is shown only under wrong items; correct ones keep the
                    // empty text set above.
                    correctAnswer.setText("Helyes v\u00e1lasz: " + taskItem.getAnswer());

                }
                ivEvaluation.setVisibility(View.VISIBLE);
            }
            llContainer.addView(ll);

        }
    }

    /**
     * If the list is empty, this returns true, but then no field exists to trigger the watcher, so
     * the evaluate button never appears.
     */
    private boolean checkAllAnswered() {
        for (TaskItemTypeQuiz item : taskItems) {
            if (!item.isAnswered()) {
                return false;
            }
        }
        return true;
    }

    private void back() {
        showCompletedDialog();
    }

    /**
     * Looks the game type up again on every click and shows its description with only an OK
     * button.
     */
    private void showDescriptionDialog() {
        GameTypeDAO dao = GameTypeDAO.getInstance(this);
        GameType gameType = dao.selectById(task.getGameType());
        String desc = "";
        if (gameType != null) {
            desc = desc + gameType.getDescription();
        }
        BaseDialog baseDialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        baseDialog.setQuestion(desc);
        baseDialog.show();
    }

    private void showCompletedDialog() {
        // Elapsed time from start to evaluation. For example, 95400 ms gives 95 s and 1 min, then
        // (95400 − 60000) / 1000 = 35, shown as 01:35.
        long elapsed = gameEndTime - start;
        int seconds = (int) (elapsed / 1000);
        int minutes = seconds / 60;
        seconds = (int) ((elapsed - minutes * 1000 * 60) / 1000);
        // OK saves the score and finishes. The negative callback finishes without saving anything.
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(TypeQuizActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> states = MyPreferences.getGameStates(getContext());
                        // The state is found through GameUtil, but the list is loaded separately
                        // from preferences. The lookup result is written back at the position of
                        // the last equal entry in that list, so GameState equality must match the
                        // game and level lookup.
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId,
                                gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            // GameState.Item equality decides between add and replace. A repeat
                            // play overwrites the earlier item in place, even when the new score
                            // is lower.
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            states.set(states.lastIndexOf(state), state);
                        } else {
                            // When there is no state yet for this game and level, a new one is
                            // created holding just this item.
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            items.add(item);
                            state.setCompletedItems(items);
                            states.add(state);
                        }
                        MyPreferences.saveGameStates(getContext(), states);

                        // RESULT_OK is set only after the states are saved, and then the activity
                        // closes.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                finish();
            }
        };
        dialog.setQuestion(getString(R.string.congrat) + " " + getString(R.string.your_time) + ": " +
                String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ". " + getString(R.string.your_score) + " " + getScore());
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Appears when the countdown hits zero. The dialog cannot be cancelled, its negative callback
     * does nothing, and OK records this task with a score of 0.
     */
    private void showOutOfTimeDialog() {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(TypeQuizActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> states = MyPreferences.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId,
                                gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            states.set(states.lastIndexOf(state), state);
                        } else {
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            state.setCompletedItems(items);
                            states.add(state);
                        }
                        MyPreferences.saveGameStates(getContext(), states);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }) {
                }.start();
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
     * Pauses the countdown while the long description is open, and either button resumes it.
     * Unlike the opening dialog, start is not reset, so this time still counts in the elapsed
     * figure.
     */
    private void showInfoDialog() {
        pauseTimer = true;
        InfoDialog infoDialog = new InfoDialog(this, GameItemDAO.getInstance(this).selectById(task.getGameItemId())
                .getLongDescriptionHTML(), true) {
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
     * Callers set pauseTimer before showing this. Cancel resumes the countdown, while yes stops
     * the timer and records the task with a score of 0.
     */
    private void showQuitDialog() {
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onNegativeButtonClicked() {
                pauseTimer = false;
            }

            @Override
            public void onSend() {
                stopTimer();
                new SpinnerTask(TypeQuizActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        List<GameState> states = MyPreferences.getGameStates(getContext());
                        GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
                        if (state != null) {
                            state.setTime(System.currentTimeMillis());
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            if (!state.getCompletedItems().contains(item)) {
                                state.getCompletedItems().add(item);
                            } else {
                                state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
                            }
                            states.set(states.lastIndexOf(state), state);
                        } else {
                            state = new GameState();
                            state.setGameId(gameId);
                            state.setGameLevelId(gameLevelId);
                            state.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            state.setCompletedItems(items);
                            states.add(state);
                        }
                        MyPreferences.saveGameStates(getContext(), states);
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }).start();
            }
        };
        // Dismissing with back or a touch outside also resumes the countdown, matching the cancel
        // button.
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
        // The timer is paused while the question is shown, so no time is lost.
        pauseTimer = true;
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer thread from posting updates to an activity that is
        // already destroyed.
        stopTimer();
    }
}
