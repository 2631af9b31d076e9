/*
 * Runs a timed letter-shuffle puzzle. It reads the level, game, task and game-item ids from the
 * launching intent and loads the task. It picks one random task item and shows that item's answer
 * letters, shuffled, as red tiles above a row of the same number of empty grey answer slots.
 * Tapping a tile fills the next slot and pushes a Move onto a stack, so the back tile can undo
 * moves newest-first; once every slot is filled an evaluate control scores the answer. A Timer
 * thread counts the task's minutes down and posts display updates to the UI thread, and the shared
 * pauseTimer flag halts the countdown while dialogs are open. Finishing, running out of time or
 * confirming quit writes a GameState entry into preferences before the activity closes.
 */
package hu.jalmetra.aranyhomok.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameState.Item;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemLetterShuffle;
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
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class LetterShuffleGameActivity extends Activity {
	/**
	 * Existing resource ids are used only as keys for View.setTag(int, Object), which requires
	 * application resource ids. KEY_HAS_LETTER marks whether a letter tile still holds its letter.
	 * KEY_LETTER holds the Character shown on a tile or answer slot.
	 */
	private final int KEY_HAS_LETTER = R.id.about_year;
	private final int KEY_LETTER = R.id.action_settings;
	/**
	 * Tile edge in pixels, set when the instance is constructed: a tenth of the first value from
	 * getScreenDimension(). For example, 1080 gives 108.
	 */
	private final int ITEM_SIZE = MyApplicationContext.getScreenDimension()[0] /10; 
	private TextView tvTaskDescription;
	private int gameLevelId;
	private int gameId;
	private ImageView ivQuit;
	private GameTask task;
	private List<TaskItemLetterShuffle> taskItems;
	private String lang;
	private TaskItemLetterShuffle taskItem;
	private List<Character>	characters;
	private List<TextView> tvLetterList;
	private List<TextView> tvAnswerList;
	/**
	 * Index of the next empty answer slot, which is also the number of letters placed. pickLetter
	 * raises it, backLetter lowers it, and it equals characters.size() when every slot is filled.
	 */
	private int nextLetterIndex;
	/**
	 * Placements in order, with the most recent on top; backLetter pops from here, so undo always
	 * reverses the latest move.
	 */
	private Stack<Move> moves;
	private TextView tvEvaluate;
	/**
	 * Set once by evaluate. After that, tile and back taps are ignored and the evaluate control
	 * acts as a back button.
	 */
	private boolean evaluated;
	/**
	 * start is taken in onCreate and reset when the type-2 intro dialog closes. gameEndTime is
	 * taken in evaluate. Their difference is the time shown in the completed dialog.
	 */
	private long start, gameEndTime;
	private TextView tvInfo;
	private GameItem gameItem;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Remaining milliseconds. The Timer thread decrements it and the UI-thread runnable reads it.
	 */
	private long time;
	private TextView tvTime;
	private String sTime;
	/**
	 * Volatile because the UI thread writes it and the Timer thread reads it. While it is true,
	 * ticks skip without taking any time off.
	 */
	private volatile boolean pauseTimer = false;
	/**
	 * Set by evaluate to the task's score for a correct answer and to 0 otherwise. It stays 0
	 * before evaluation.
	 */
	private int score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_letter_shuffle_game);
		sTime = getString(R.string.your_time);
		
		// get task from intent
		getQuiz();
		
		// fill UI with quiz data
		initUI();
		showQuiz();
		
		// The countdown begins only after the UI is built. For type-2 items, initUI has already
		// set pauseTimer, so the timer starts paused until the intro dialog is closed.
		start = System.currentTimeMillis();
        startTimer();
	}

	private void initUI() {
		// init local UI elements
		tvTime = findViewById(R.id.tv_time);
		tvEvaluate = findViewById(R.id.tv_evaluate);
		tvTaskDescription = findViewById(R.id.tv_task_description);
		tvInfo = findViewById(R.id.tv_info);
		
		// set task description button
		GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
		// The description starts empty, so a missing game type leaves the "?" control blank and
		// without a click listener.
		String description = "";
		if (gameType != null) {
			description += gameType.getDescription();
		}
		tvTaskDescription.setText("");
		if (!Toolkit.isNullOrEmpty(description)) {
			tvTaskDescription.setText("?");
			tvTaskDescription.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDescriptionDialog();
				}
			});
		}
		
		// The game-item type id selects the info behaviour. Type 1 shows no info control. Type 2
		// shows the control and also opens the intro dialog at once. Type 3 shows the control only
		// when a long description exists. Any other id leaves tvInfo as the layout defines it.
		switch (gameItem.getTypeId()) {
		case 1:
			tvInfo.setText("");
			tvInfo.setEnabled(false);
			break;
		case 2:
			tvInfo.setText(getString(R.string.info));
			tvInfo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showInfoDialog();
				}
			});
			// The countdown is paused while the intro is read. Both dialog exits unpause it and
			// reset start, so the elapsed time counts from when the dialog is closed.
			pauseTimer = true;
			InfoDialog infoDialog = new InfoDialog(this, GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML(), true) {
				
				@Override
				public void onForward() {
					pauseTimer  = false;
					start = System.currentTimeMillis();
				}
				
				@Override
				public void onBack() {
					pauseTimer  = false;
					start = System.currentTimeMillis();
				}
			};
			infoDialog.setButtonText(getString(R.string.start_game));
			infoDialog.show();
			
			break;
		case 3:
			if (!TextUtils.isEmpty(GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML())) {
				tvInfo.setText(getString(R.string.info));
				tvInfo.setOnClickListener(new OnClickListener() {
					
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
		ivQuit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The quit dialog's cancel and negative paths set pauseTimer back to false; its
				// yes path stops the timer.
				pauseTimer = true;
				showQuitDialog();
			}
		});
	}

	private void getQuiz() {
		lang = getIntent().getStringExtra("lang");
		// Missing int extras default to 0.
		gameLevelId = getIntent().getIntExtra("level_id", 0);
		gameId = getIntent().getIntExtra("game_id", 0);
		int taskId = getIntent().getIntExtra("task_id", 0);
		int gameItemId = getIntent().getIntExtra("game_item_id", 0);
		
		task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
		task.setGameId(gameId);
		task.setGameItemId(gameItemId);
		// pick a random task item
		taskItems = (List<TaskItemLetterShuffle>) task.getTaskItems();
		// The chosen item is uniform over the list; for example, three items give an index from 0
		// to 2. Random.nextInt throws when the list is empty, so the task must have at least one
		// item.
		taskItem = taskItems.get(new Random().nextInt(taskItems.size()));
	
		characters = new ArrayList<Character>();
		shuffleLetters();
		moves = new Stack<LetterShuffleGameActivity.Move>();
		gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
	}

	/**
	 * Adds one Character for each char of the answer, spaces included, so the tile count and slot
	 * count both equal the answer length. Collections.shuffle can leave the original order
	 * unchanged.
	 */
	private void shuffleLetters() {
		characters.clear();
		String answer = taskItem.getAnswer();
		
		for (int i=0; i<answer.length(); i++) {
			characters.add(answer.charAt(i));
		}
		// random shuffle
		Collections.shuffle(characters);
	}
	
	private int getScore() {
		return score;
	}
	
	private void initTimer() {
		timer = new Timer();
		// Task minutes in milliseconds; for example, 2 becomes 120000.
		time = task.getTime() * 60 * 1000;
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				// A paused tick neither takes time off nor refreshes the display.
				if ( !pauseTimer ) {
					time -= 1000;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							updateTimer();
							// The zero check runs on the UI thread after the display update, and
							// cancelling here stops further ticks before the out-of-time dialog
							// opens.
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
		// For example, 95000 ms gives minutes = 1 and seconds = (95000 - 60000) / 1000 = 35, which
		// displays as "01:35".
		int minutes = (int)(time/1000.0/60.0);
		int seconds = (int)((time - minutes * 1000 * 60)/1000.0);
		tvTime.setText(sTime + ": " +String.format("%02d", minutes) +":"+ String.format("%02d", seconds));
	}
	
	private void startTimer() {
		initTimer();
    	// The first tick comes after one second, then one tick every second on the Timer's own
    	// thread.
    	timer.schedule(timerTask, 1000, 1000);
	}
	
	private void stopTimer() {
		// Timer.cancel has no effect after the first call, so the repeated calls from the evaluate
		// click, evaluate itself and onDestroy are harmless.
		timer.cancel();
	}
	
	
	private void showEvaluateButton() {
		tvEvaluate.setText(getString(R.string.evaluate));
		tvEvaluate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap stops the timer and scores the answer. Once evaluated is set, the
				// next tap opens the completed dialog through back.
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
		// Removing the listener keeps the blank control from reacting to taps.
		tvEvaluate.setOnClickListener(null);
	}

	private void showQuiz() {
		// Builds two parallel lists in the same order: one letter tile and one answer slot for
		// each character.
		tvLetterList = new ArrayList<TextView>();
		tvAnswerList = new ArrayList<TextView>();
		TextView tvQuestion = findViewById(R.id.tv_question);
		FlexboxLayout flLetters = findViewById(R.id.fl_letters);
		FlexboxLayout flAnswer = findViewById(R.id.fl_answer);
		
		tvQuestion.setText(taskItem.getQuestion());
		
		int size = ITEM_SIZE;
		for (int i=0; i<characters.size(); i++) {
			char ch = characters.get(i);
			if (ch == ' ') {
				// Spaces are shown and tagged as '_'. evaluate makes the same substitution in the
				// expected answer, so the two sides compare equal.
				ch = '_';
			}
						
			final TextView tvLetter = new TextView(this);
			tvLetter.setBackground(getResources().getDrawable(R.drawable.bg_red_rounded));
			tvLetter.setGravity(Gravity.CENTER);
			tvLetter.setTag(KEY_LETTER, ch);
			tvLetter.setTag(KEY_HAS_LETTER, true);
			tvLetter.setText(ch + "");
			tvLetter.setTypeface(tvLetter.getTypeface(), Typeface.BOLD);
			tvLetter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tvLetter.setTextColor(getResources().getColor(R.color.white));
			FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(size, size);
			layoutParams.bottomMargin = 5;
			layoutParams.topMargin = 5;
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			tvLetter.setLayoutParams(layoutParams);
			
			tvLetter.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// no free answer slot once every letter has been placed
					if (!evaluated && nextLetterIndex < tvAnswerList.size()) {
						// The target slot is always nextLetterIndex, so letters fill the slots
						// left to right whichever tile is tapped. pickLetter ignores a tile that
						// is already empty.
						Move move = new Move(tvLetter, tvAnswerList.get(nextLetterIndex));	
						pickLetter(move);
						if (checkAllAnswered()) {
							showEvaluateButton();
						} else {
							hideEvaluateButton();
						}
					}
				}
			});
			tvLetterList.add(tvLetter);
			flLetters.addView(tvLetter);
			// The back tile is added once, after the last letter tile, so it ends the letter row.
			// An empty answer produces no tiles, no slots and no back tile.
			if (i==characters.size()-1) {
				TextView tvBack = new TextView(this);
				tvBack.setBackground(getResources().getDrawable(R.drawable.ic_withdraw));
				
				FlexboxLayout.LayoutParams layoutParams2 = new FlexboxLayout.LayoutParams(size, size);
				layoutParams2.bottomMargin = 5;
				layoutParams2.topMargin = 5;
				layoutParams2.leftMargin = 5;
				layoutParams2.rightMargin = 5;
				tvBack.setLayoutParams(layoutParams);
				
				tvBack.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// An undo always leaves fewer letters placed than slots, so the evaluate
						// control is hidden.
						if (!evaluated && !moves.isEmpty()) {
							backLetter();
							hideEvaluateButton();
						}
					}
				});
				flLetters.addView(tvBack);
			}
			
			TextView tvAns = new TextView(this);
			tvAns.setBackground(getResources().getDrawable(R.drawable.bg_grey_rounded));
			tvAns.setGravity(Gravity.CENTER);
			// A slot starts with a null letter tag; evaluate concatenates these tags in slot
			// order.
			tvAns.setTag(KEY_LETTER, null);
			tvAns.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			tvAns.setTextColor(getResources().getColor(R.color.text_dark));
			tvAns.setTypeface(tvLetter.getTypeface(), Typeface.BOLD);
			FlexboxLayout.LayoutParams layoutParams1 = new FlexboxLayout.LayoutParams(200, 200);
			layoutParams1.bottomMargin = 5;
			layoutParams1.topMargin = 5;
			layoutParams1.leftMargin = 5;
			layoutParams1.rightMargin = 5;
			tvAns.setLayoutParams(layoutParams1);
			tvAnswerList.add(tvAns);
			flAnswer.addView(tvAns);
		}
	}
	
	
	/**
	 * Acts only when the source tile still holds its letter. It copies the char into the slot,
	 * clears the tile, advances the slot index and records the move. Tapping the same tile twice
	 * places its letter once and returns false the second time.
	 */
	private boolean pickLetter(Move move) {
		if (move.tvLetterUp.getTag(KEY_HAS_LETTER).equals(true)) {
			char ch = (Character) move.tvLetterUp.getTag(KEY_LETTER);
			move.tvLetterUp.setTag(KEY_HAS_LETTER, false);
			move.tvLetterUp.setText("");
			move.tvLetterDown.setText(ch + "");
			move.tvLetterDown.setTag(KEY_LETTER, ch);
			nextLetterIndex++;
			moves.push(move);
			return true;
		}
		return false;
	}
	
	private boolean backLetter() {
		// Each push in pickLetter comes with an increment, so an index of 0 means the stack is
		// empty.
		if (nextLetterIndex == 0) {
			return false;
		}
		Move move = moves.pop(); 
		// The letter is read back from the slot's tag and restored onto the exact tile recorded in
		// the Move.
		char ch = (Character) move.tvLetterDown.getTag(KEY_LETTER);
		move.tvLetterUp.setText(ch + "");
		move.tvLetterUp.setTag(KEY_HAS_LETTER, true);
		move.tvLetterDown.setText("");
		move.tvLetterDown.setTag(KEY_LETTER, null);
		nextLetterIndex--;
		return true;
	}
	
	private boolean checkAllAnswered() {
		// For example, with 5 letters and 5 placed this returns true.
		return nextLetterIndex == characters.size() ? true : false;
	}
	
	private void evaluate() {
		evaluated = true;
		gameEndTime =System.currentTimeMillis();
		stopTimer();
		
		tvEvaluate.setText(getString(R.string.back));
		String answer = "";
		// Joins the slot tags in order. This runs only from the evaluate control, which is shown
		// only when every slot is filled.
		for (TextView tv : tvAnswerList) {
			answer += tv.getTag(KEY_LETTER);
		}
		boolean correct = false;
		// The comparison ignores case, against the answer with spaces replaced by '_'. For
		// example, answer "ab c" expects "ab_c", and slots a, b, _, c match it.
		if (answer.equalsIgnoreCase(taskItem.getAnswer().replaceAll(" ", "_"))) {
			correct = true;
		}
		int color = 0;
		if (correct) {
			color = getResources().getColor(R.color.green);
			score = task.getScore();
		} else {
			color = getResources().getColor(R.color.red_header);
			score = 0;
		}
		for (TextView tv : tvAnswerList) {
			tv.setTextColor(color);
		}
	}
		
	private void back() {
		showCompletedDialog();		
	}

	
	
	private void showDescriptionDialog() {
		GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
		String description = "";
		if (gameType != null) {
			description += gameType.getDescription();
		}
		BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), "") {
			
			@Override
			public void onSend() {
				
			}
			
			@Override
			public void onNegativeButtonClicked() {

			}
		};
		dialog.setQuestion(description);
		dialog.show();
	}
	
	private void showCompletedDialog() {
		// For example, 83500 ms gives 1 minute and (83500 - 60000) / 1000 = 23 seconds, which
		// displays as "01:23".
		long elapsed = gameEndTime - start;
		int minutes = (int)(elapsed/60000.0);
		int seconds = (int)((elapsed - minutes * 1000 * 60)/1000.0);
		
		BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
			
			@Override
			public void onSend() {
				// Saves through SpinnerTask. It loads all states and looks up this game and level.
				// An existing state gets a new time and this item added, or replaced when an equal
				// GameState.Item is already present. The state is then written back at the
				// position of an equal entry in the loaded list. With no state, a new one is
				// created holding just this item. Finally everything is saved, the result is set
				// and the activity finishes.
				new SpinnerTask(LetterShuffleGameActivity.this, new Runnable() {
					
					@Override
					public void run() {
						List<GameState> gameStates = MyPreferences.getGameStates(getContext());
						GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
						if (state != null) {
							// update existing game state
							state.setTime(System.currentTimeMillis());
							GameState.Item item = new GameState.Item();
							item.gameItemId = task.getGameItemId();
							item.gameTaskId = task.getId();
							item.score = getScore();
							if (!state.getCompletedItems().contains(item)) {
								state.getCompletedItems().add(item);
							} else {
								state.getCompletedItems().set(state.getCompletedItems().indexOf(item), item);
							}
							gameStates.set(gameStates.lastIndexOf(state), state);
						} else {
							// add new gamestate to preferences
							state = new GameState();
							state.setGameId(gameId);
							state.setGameLevelId(gameLevelId);
							state.setTime(System.currentTimeMillis()); 
							List<Item> completedItems = new ArrayList<GameState.Item>();
							GameState.Item item = new GameState.Item();
							item.gameItemId = task.getGameItemId();
							item.gameTaskId = task.getId();
							item.score = getScore();
							completedItems.add(item);
							state.setCompletedItems(completedItems);
							gameStates.add(state);
						}
						MyPreferences.saveGameStates(getContext(), gameStates);
						setResult(RESULT_OK);
						finish();
					}
				}).start();
				
			}
			
			@Override
			public void onNegativeButtonClicked() {				
				// This choice finishes without saving a state or setting a result.
				finish();
			}
		};
		dialog.setQuestion(getString(R.string.congrat) + " " +getString(R.string.your_time) + ": " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ". " + getString(R.string.your_score) + " " + getScore());
		// The dialog cannot be cancelled, so the player must choose one of its buttons.
		dialog.setCancelable(false);
		dialog.show();	
	}
	
	/**
	 * Runs when the countdown reaches zero. It saves the same way as the completed dialog but with
	 * a score of 0; its negative callback does nothing.
	 */
	private void showOutOfTimeDialog() {
		BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {
			
			@Override
			public void onSend() {
				new SpinnerTask(LetterShuffleGameActivity.this, new Runnable() {
					
					@Override
					public void run() {
						List<GameState> gameStates = MyPreferences.getGameStates(getContext());
						GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
						if (state != null) {
							// update existing game state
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
							gameStates.set(gameStates.lastIndexOf(state), state);
						} else {
							// add new gamestate to preferences
							state = new GameState();
							state.setGameId(gameId);
							state.setGameLevelId(gameLevelId);
							state.setTime(System.currentTimeMillis()); 
							List<Item> completedItems = new ArrayList<GameState.Item>();
							GameState.Item item = new GameState.Item();
							item.gameItemId = task.getGameItemId();
							item.gameTaskId = task.getId();
							item.score = 0;
							completedItems.add(item);
							state.setCompletedItems(completedItems);
							gameStates.add(state);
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
		dialog.setQuestion(getString(R.string.time_passed));
		dialog.setCancelable(false);
		dialog.show();
	}
	
	private void showInfoDialog() {
		// Both exits resume the countdown without resetting start. The reading time is therefore
		// not taken off the clock, but it is counted in the time shown after evaluation.
		pauseTimer = true;
		InfoDialog infoDialog = new InfoDialog(this, GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML(), true) {
			
			@Override
			public void onForward() {
				pauseTimer = false;
			}
			
			@Override
			public void onBack() {
				pauseTimer = false;
			}
		};
		infoDialog.setButtonText(getString(R.string.back_to_game));
		infoDialog.show();
	}
	
	private void showQuitDialog() {
		BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
			
			@Override
			public void onSend() {
				// Confirming quit records a score of 0 for this item, replacing any earlier score
				// held under an equal item.
				stopTimer();
				new SpinnerTask(LetterShuffleGameActivity.this, new Runnable() {
					
					@Override
					public void run() {
						List<GameState> gameStates = MyPreferences.getGameStates(getContext());
						GameState state = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
						if (state != null) {
							// update existing game state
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
							gameStates.set(gameStates.lastIndexOf(state), state);
						} else {
							// add new gamestate to preferences
							state = new GameState();
							state.setGameId(gameId);
							state.setGameLevelId(gameLevelId);
							state.setTime(System.currentTimeMillis()); 
							List<Item> completedItems = new ArrayList<GameState.Item>();
							GameState.Item item = new GameState.Item();
							item.gameItemId = task.getGameItemId();
							item.gameTaskId = task.getId();
							item.score = 0;
							completedItems.add(item);
							state.setCompletedItems(completedItems);
							gameStates.add(state);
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
		// Dismissing the dialog without a button also resumes the countdown.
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
		// The timer is paused during the quit dialog so no time is taken off while it is open.
		pauseTimer = true;
		// super.onBackPressed is not called, so Back never closes the activity directly; only the
		// quit dialog's yes path finishes it.
		showQuitDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops ticks from posting UI work after the activity is destroyed.
		stopTimer();
	}
	
	/**
	 * Pairs the tile a letter came from with the slot it filled, so backLetter can return the
	 * letter to that exact tile.
	 */
	private class Move {
		public TextView tvLetterUp;
		public TextView tvLetterDown;
		
		public Move(TextView tvUp, TextView tvDown) {
			tvLetterUp = tvUp;
			tvLetterDown = tvDown;
		}
	}
}
