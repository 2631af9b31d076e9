/*
 * Runs one timed multiple-choice quiz task. Intent ids select a task, its questions and a game
 * item from the database; the answers are shuffled, shown as checkbox rows, and a one-second Timer
 * counts down the task's minutes. Once every question has a ticked answer an evaluate button
 * appears: its first press stops the clock and redraws the quiz marked, filling the per-question
 * scores, and its second press shows the result. Completing, timing out or quitting writes a
 * result item into the game states kept in preferences and finishes with RESULT_OK, the last two
 * with score 0. A volatile pause flag lets open dialogs freeze the countdown.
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
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemQuiz;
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
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class QuizGameActivity extends Activity {
    private GameTask task;
    private GameItem gameItem;
    private String lang;
    private int quizType;
    private int gameLevelId;
    private int gameId;

    private TextView tvTime;
    private TextView tvEvaluate;
    private TextView tvTaskDescription;
    private TextView tvInfo;
    private ImageView ivQuit;
    private LinearLayout llContainer;
    private List<TaskItemQuiz> taskItems;

    /**
     * One entry per shown question, filled only while the quiz is redrawn after evaluation: it
     * collects points for correct ticks and becomes -1 as soon as a wrong answer is ticked.
     */
    private int[] scores;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Wall-clock millis when play began; reset when the start-up info dialog closes, so reading
     * that dialog isn't counted in the final time.
     */
    private long start;
    /**
     * Remaining countdown in millis, decremented on the timer thread and read on the UI thread.
     */
    private long time;
    /**
     * Volatile because the UI thread sets it and the timer thread reads it on each tick; while it
     * is true, ticks are skipped and the countdown holds.
     */
    private volatile boolean pauseTimer = false;
    /**
     * Switches showQuiz and the evaluate button from answering mode to marked/result mode.
     */
    private boolean evaluated = false;
    /**
     * Set at evaluation; together with start it gives the time shown in the completion dialog.
     */
    private long gameEndTime;

    private String sTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature has to be requested before setContentView, so it must stay above
        // that call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quiz);
        sTime = getString(R.string.your_time);

        // Order matters: initUI reads the task and gameItem loaded by getQuiz, and showQuiz needs
        // the container that initUI looks up.
        getQuiz();
        initUI();
        showQuiz();

        // Recorded after the UI is built; the countdown's first tick comes one second after
        // startTimer.
        start = System.currentTimeMillis();
        startTimer();
    }

    private void initUI() {
        tvTime = findViewById(R.id.tv_time);
        tvEvaluate = findViewById(R.id.tv_evaluate);
        tvTaskDescription = findViewById(R.id.tv_task_description);
        tvInfo = findViewById(R.id.tv_info);
        llContainer = findViewById(R.id.ll_container);

        // The "?" link appears only when the task's game type has a description; the same lookup
        // is repeated when the dialog opens.
        GameTypeDAO gameTypeDAO = GameTypeDAO.getInstance(this);
        GameType gameType = gameTypeDAO.selectById(task.getGameType());
        String desc = "";
        if (gameType != null) {
            desc += gameType.getDescription();
        }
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
        GameItemDAO gameItemDAO;
        // The game item's type decides the info link: type 1 gets none, type 2 gets a link plus an
        // info dialog shown at once before play, and type 3 gets a link only if the item has a
        // long description. Other types leave tvInfo as laid out.
        switch (gameItem.getTypeId()) {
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
                // The timer waits until the info dialog is closed
                pauseTimer = true;
                InfoDialog infoDialog = new InfoDialog(this, GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML(), true) {
                    @Override
                    public void onBack() {
                        pauseTimer = false;
                        // Resetting the clock base here keeps the reading time out of the
                        // completion time; the countdown itself was already held by pauseTimer.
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
                gameItemDAO = GameItemDAO.getInstance(this);
                // This local shadows the gameItem field and is fetched again by the task's item
                // id.
                GameItem gameItem = gameItemDAO.selectById(task.getGameItemId());
                if (!TextUtils.isEmpty(gameItem.getLongDescriptionHTML())) {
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
                // The timer is paused so it cannot expire while the quit dialog is open.
                pauseTimer = true;
                showQuitDialog();
            }
        });
    }

    /**
     * Makes tvEvaluate a two-step button. Before evaluation the listener stops the clock and marks
     * the answers; after it, the same listener (its label now "back") opens the completion dialog.
     */
    private void showEvaluateButton() {
        tvEvaluate.setText(getString(R.string.evaluate));
        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!evaluated) {
                    // evaluate also cancels the timer; calling Timer.cancel a second time has no
                    // effect.
                    stopTimer();
                    evaluate();
                } else {
                    back();
                }
            }
        });
    }

    /**
     * Removes the button again when an untick leaves some question unanswered, so evaluation can't
     * start early.
     */
    private void hideEvaluateButton() {
        tvEvaluate.setText("");
        tvEvaluate.setOnClickListener(null);
    }

    /**
     * Reads ids from the intent (quiz type defaults to 1, the other ids to 0) and loads the task,
     * which must exist because it is used straight away.
     */
    private void getQuiz() {
        lang = getIntent().getStringExtra("lang");
        quizType = getIntent().getIntExtra("quiz_type", 1);

        gameLevelId = getIntent().getIntExtra("level_id", 0);
        gameId = getIntent().getIntExtra("game_id", 0);
        int taskId = getIntent().getIntExtra("task_id", 0);
        int gameItemId = getIntent().getIntExtra("game_item_id", 0);
        GameTaskDAO gameTaskDAO = GameTaskDAO.getInstance(this);
        task = gameTaskDAO.selectById(gameLevelId, gameItemId, taskId);
        task.setGameId(gameId);
        task.setGameItemId(gameItemId);

        // The cast assumes this task holds quiz items.
        taskItems = (List<TaskItemQuiz>) task.getTaskItems();
        // Quiz type 2: only one randomly chosen question is asked
        if (quizType == 2) {
            // For example, with 5 questions nextInt(5) picks an index from 0 to 4 and the list is
            // cut down to that one question; an empty list would make nextInt throw.
            TaskItemQuiz taskItemQuiz = taskItems.get(new Random().nextInt(taskItems.size()));
            taskItems.clear();
            taskItems.add(taskItemQuiz);
        }

        // Sized after the optional trim, so its indices match the rendered question blocks.
        scores = new int[taskItems.size()];

        // Shuffled only here, so the marked redraw after evaluation keeps the order the player
        // answered in.
        shuffleAnswers();

        gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
    }

    /**
     * Builds one block per question. It runs once for answering and again after evaluation, when
     * evaluated turns the rows from click handlers into correct/wrong icons and fills scores; i is
     * the question index into scores.
     */
    private void showQuiz() {
        llContainer.removeAllViews();
        View v;
        int i = 0;
        for (final TaskItemQuiz item : taskItems) {
            v = getLayoutInflater().inflate(R.layout.block_quiz, null, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = 40;
            v.setLayoutParams(lp);
            TextView tvQuestion = v.findViewById(R.id.tv_question);
            // Each block has six fixed answer rows, so a question can have at most six answers;
            // only the first size() rows are made visible.
            LinearLayout[] llAnswers = {v.findViewById(R.id.ll_1), v.findViewById(R.id.ll_2),
                    v.findViewById(R.id.ll_3), v.findViewById(R.id.ll_4),
                    v.findViewById(R.id.ll_5), v.findViewById(R.id.ll_6)};
            View[] dividers = {v.findViewById(R.id.v_1), v.findViewById(R.id.v_2),
                    v.findViewById(R.id.v_3), v.findViewById(R.id.v_4),
                    v.findViewById(R.id.v_5), v.findViewById(R.id.v_6)};
            final ImageView[] ivAnswers = {v.findViewById(R.id.iv_1), v.findViewById(R.id.iv_2),
                    v.findViewById(R.id.iv_3), v.findViewById(R.id.iv_4),
                    v.findViewById(R.id.iv_5), v.findViewById(R.id.iv_6)};
            TextView[] tvAnswers = {v.findViewById(R.id.tv_answer_1), v.findViewById(R.id.tv_answer_2),
                    v.findViewById(R.id.tv_answer_3), v.findViewById(R.id.tv_answer_4),
                    v.findViewById(R.id.tv_answer_5), v.findViewById(R.id.tv_answer_6)};
            tvQuestion.setText(item.getQuestion());
            for (int j = 0; j < item.getAnswers().size(); j++) {
                llAnswers[j].setVisibility(View.VISIBLE);
                dividers[j].setVisibility(View.VISIBLE);
                tvAnswers[j].setText(item.getAnswers().get(j).getAnswer());
                if (!evaluated) {
                    final int finalJ = j;
                    // A tap toggles the answer's checked flag in the model, which marking later
                    // reads, then rechecks whether every question now has a tick.
                    ivAnswers[j].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.getAnswers().get(finalJ).setChecked(!item.getAnswers().get(finalJ).isChecked());
                            if (item.getAnswers().get(finalJ).isChecked()) {
                                ivAnswers[finalJ].setImageResource(R.drawable.ic_cb_checked);
                            } else {
                                ivAnswers[finalJ].setImageResource(R.drawable.ic_cb_unchecked);
                            }
                            if (checkAllAnswered()) {
                                showEvaluateButton();
                            } else {
                                hideEvaluateButton();
                            }
                        }
                    });
                } else {
                    // A correct tick adds task.getScore() unless the question is already -1, and
                    // any wrong tick sets -1. Example: A and B are correct and the player ticks A
                    // and C; in either order, C leaves the question at -1.
                    if (item.getAnswers().get(j).isChecked()) {
                        if (item.getAnswers().get(j).getCorrect() == 1) {
                            ivAnswers[j].setImageResource(R.drawable.ic_cb_correct);
                            if (scores[i] >= 0) {
                                scores[i] += task.getScore();
                            }
                        } else {
                            ivAnswers[j].setImageResource(R.drawable.ic_cb_wrong);
                            scores[i] = -1;
                        }
                    } else {
                        // Unticked correct answers still get the correct icon, so the player sees
                        // what was missed.
                        ivAnswers[j].setImageResource(item.getAnswers().get(j).getCorrect() == 1 ? R.drawable.ic_cb_correct : R.drawable.ic_cb_unchecked);
                    }
                }
            }
            llContainer.addView(v);
            i++;
        }
    }

    /**
     * True when each question has at least one ticked answer; it stops at the first unanswered
     * question, and with no questions it returns true.
     */
    private boolean checkAllAnswered() {
        boolean result = true;
        for (TaskItemQuiz item : taskItems) {
            boolean checked = false;
            for (final TaskItemQuiz.QuizAnswer answer : item.getAnswers()) {
                if (answer.isChecked()) {
                    checked = true;
                    break;
                }
            }
            if (!checked) {
                result = false;
                break;
            }
        }
        return result;
    }

    private void shuffleAnswers() {
        for (TaskItemQuiz item : taskItems) {
            Collections.shuffle(item.getAnswers());
        }
    }

    /**
     * Awards a flat task.getScore() for each question not marked -1, however many correct ticks it
     * got, so it is meaningful only after the marked redraw has filled scores. Example: scores
     * {20, -1, 10} with a task score of 10 gives 20.
     */
    private int getScore() {
        int score = 0;
        for (int questionScore : scores) {
            if (questionScore >= 0) {
                score += task.getScore();
            }
        }
        return score;
    }

    /**
     * Converts the task's minutes to millis, e.g. 2 minutes gives 120000. Each unpaused tick takes
     * 1000 ms off on the timer thread; the UI thread then redraws and, at zero or below, cancels
     * the timer and shows the fail dialog.
     */
    private void initTimer() {
        timer = new Timer();
        time = task.getTime() * 60 * 1000;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!pauseTimer) {
                    time -= 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTimer();
                            if (time <= 0) {
                                timer.cancel();
                                showFailDialog();
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Splits the remaining millis into mm:ss. Example: 119000 gives 1 minute and (119000 − 60000)
     * / 1000 = 59 seconds, shown as "01:59".
     */
    private void updateTimer() {
        int minutes = (int) (time / 1000 / 60);
        int seconds = (int) ((time - minutes * 1000 * 60) / 1000);
        tvTime.setText(sTime + ": " + String.format("%02d", minutes)
                + ":" + String.format("%02d", seconds));
    }

    private void startTimer() {
        initTimer();
        // Creates a fresh Timer and task on each call, because a cancelled Timer can't be
        // scheduled again; the first tick comes after one second, then one every second.
        timer.schedule(timerTask, 1 * 1000, 1 * 1000);
    }

    private void stopTimer() {
        timer.cancel();
    }

    /**
     * The end time is fixed before the redraw, so time spent studying the marked answers isn't
     * counted.
     */
    private void evaluate() {
        evaluated = true;
        gameEndTime = System.currentTimeMillis();
        stopTimer();
        tvEvaluate.setText(getString(R.string.back));
        showQuiz();
    }

    private void back() {
        showCompletedDialog();
    }

    /**
     * Shows the game type description in a one-button dialog whose callbacks do nothing, so it
     * only informs and leaves the timer running.
     */
    private void showDescriptionDialog() {
        GameTypeDAO gameTypeDAO = GameTypeDAO.getInstance(this);
        GameType gameType = gameTypeDAO.selectById(task.getGameType());
        String desc = "";
        if (gameType != null) {
            desc += gameType.getDescription();
        }
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), "") {
            @Override
            public void onSend() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }
        };
        dialog.setQuestion(desc);
        dialog.show();
    }

    /**
     * Elapsed time is gameEndTime − start. Example: 95000 ms gives 1 minute and 35 seconds, shown
     * as "01:35". The dialog isn't cancelable: OK saves the result, and the negative callback
     * finishes without saving.
     */
    private void showCompletedDialog() {
        long time = gameEndTime - this.start;
        int minutes = (int) (time / 60000);
        int seconds = (int) ((time - minutes * 1000 * 60) / 1000);
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(QuizGameActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Loads every stored state and looks up this game/level's state. It then
                        // adds this task's result item, or replaces an equal item found through
                        // contains/indexOf, so matching follows the item's equals.
                        List<GameState> gameStates = MyPreferences.getGameStates(getContext());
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
                            // Puts the updated state back at the position of its matching entry in
                            // the freshly loaded list, then the whole list is written back.
                            gameStates.set(gameStates.lastIndexOf(gameState), gameState);
                        } else {
                            GameState newState = new GameState();
                            newState.setGameId(gameId);
                            newState.setGameLevelId(gameLevelId);
                            newState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = getScore();
                            items.add(item);
                            newState.setCompletedItems(items);
                            gameStates.add(newState);
                        }
                        MyPreferences.saveGameStates(getContext(), gameStates);

                        // The caller receives RESULT_OK only after the result is stored.
                        setResult(RESULT_OK);
                        finish();
                    }
                }).start();
            }

            @Override
            public void onNegativeButtonClicked() {
                finish();
            }
        };
        dialog.setQuestion(this.getString(R.string.congrat) + " " + this.getString(R.string.your_time) + ": "
                + String.format("%02d", minutes)
                + ":" + String.format("%02d", seconds)
                + ". " + this.getString(R.string.your_score) + " " + getScore());
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown when the countdown reaches zero. OK records this task with score 0, stored the same
     * way as a completion; the dialog can't be cancelled and its negative callback does nothing.
     */
    private void showFailDialog() {
        BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
            @Override
            public void onSend() {
                new SpinnerTask(QuizGameActivity.this, new Runnable() {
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
                            GameState newState = new GameState();
                            newState.setGameId(gameId);
                            newState.setGameLevelId(gameLevelId);
                            newState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            newState.setCompletedItems(items);
                            gameStates.add(newState);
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
        dialog.setQuestion(this.getString(R.string.time_passed));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Pauses the countdown while the item's long description is open. Unlike the start-up dialog
     * it leaves start alone, so this reading time does count in the completion time.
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
     * Yes stops the timer and records the task with score 0 before finishing; No resumes the
     * countdown that the caller paused.
     */
    private void showQuitDialog() {
        BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
            @Override
            public void onSend() {
                stopTimer();
                new SpinnerTask(QuizGameActivity.this, new Runnable() {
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
                            GameState newState = new GameState();
                            newState.setGameId(gameId);
                            newState.setGameLevelId(gameLevelId);
                            newState.setTime(System.currentTimeMillis());
                            List<GameState.Item> items = new ArrayList<>();
                            GameState.Item item = new GameState.Item();
                            item.gameItemId = task.getGameItemId();
                            item.gameTaskId = task.getId();
                            item.score = 0;
                            items.add(item);
                            newState.setCompletedItems(items);
                            gameStates.add(newState);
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
        // Dismissing by cancel resumes the timer too, as the No button does.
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
        // Back asks for confirmation instead of leaving, and the pause keeps the clock from
        // running out while the dialog is open.
        pauseTimer = true;
        showQuitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its ticks stop once the activity is gone.
        stopTimer();
    }
}
