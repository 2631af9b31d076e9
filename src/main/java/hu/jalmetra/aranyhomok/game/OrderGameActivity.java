/*
 * Runs a timed ordering puzzle: one item set is picked at random from a stored task, shuffled, and
 * shown as a vertical stack of text tiles that the player drags onto one another to swap places.
 * The tvs array mirrors the on-screen order, so each swap also swaps it, and evaluation reads that
 * order back and compares it with the item list after sorting. A java.util.Timer counts down once
 * a second off the UI thread and skips ticks while the shared pauseTimer flag, set and cleared by
 * the dialogs, is true. The confirm buttons of the completed, time-out and quit dialogs each write
 * a GameState entry to preferences inside a SpinnerTask, set RESULT_OK and finish.
 */
package hu.jalmetra.aranyhomok.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemOrder;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemOrder.OrderItem;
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
import java.util.Timer;
import java.util.TimerTask;

public class OrderGameActivity extends Activity {

	/**
	 * Wall-clock milliseconds when play began; the intro dialog resets it, and showCompletedDialog
	 * subtracts it from gameEndTime to get the elapsed time.
	 */
	private long start;
	private long gameEndTime;
	/**
	 * Remaining countdown in milliseconds; the Timer thread decrements it and the UI thread reads
	 * it.
	 */
	private long time;
	private String sTime;
	private TextView tvTime;
	private TextView tvTaskDescription;
	private TextView tvInfo;
	private TextView tvEvaluate;
	private TextView tvQuestion;
	private ImageView ivQuit;
	private RelativeLayout rlContainer;
	/**
	 * Tiles in their current on-screen order, index 0 at the top; swapInArray keeps this in step
	 * with the tile positions.
	 */
	private TextView[] tvs;
	/**
	 * Result rows built after evaluation, in the same index order as myOrder and correctAnswers.
	 */
	private LinearLayout[] lls;
	/**
	 * Sizes come from the first entry of getScreenDimension(); if that entry is 1080, tiles are
	 * 864 wide and 120 high, with a margin of 36.
	 */
	private final int ITEM_WIDTH = ((int) (MyApplicationContext.getScreenDimension()[0] * 0.8));
	private final int ITEM_HEIGHT = MyApplicationContext.getScreenDimension()[0] / 9;
	private final int MARGIN = MyApplicationContext.getScreenDimension()[0] / 30;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Volatile because the UI thread writes it and the Timer thread reads it.
	 */
	private volatile boolean pauseTimer = false;
	/**
	 * Switches showQuiz between draggable tiles and result rows, and switches the evaluate button
	 * between evaluating and going back.
	 */
	private boolean evaluated = false;
	/**
	 * Set by move and cleared when its animation ends; touches are ignored while it is true, so
	 * tiles cannot be grabbed mid-swap.
	 */
	private boolean isAnimating = false;
	private int score;
	private String lang;
	private int gameLevelId;
	private int gameId;
	private TaskItemOrder taskItem;
	private List<TaskItemOrder> taskItems;
	private GameItem gameItem;
	private GameTask task;
	private List<OrderItem> myOrder;
	/**
	 * One flag per position, filled by getScore; positions that do not match stay false.
	 */
	private boolean[] correctAnswers;
	
	/**
	 * Milliseconds for a tile move; grab and release zoom in half of it, 100 ms.
	 */
	public static final int SWAP_DURATION = 200;
	public static final float GRAB_ZOOM = 1.1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pur_order_game);
		
		sTime = getString(R.string.your_time);
		
		// The order matters: getQuiz loads the task and gameItem that initUI switches on, and
		// sizes tvs, which showQuiz then fills.
		getQuiz();
		initUI();
		showQuiz();

		// Set only after the UI is built; for info type 2 the intro dialog resets it again when it
		// closes.
		start = System.currentTimeMillis();
		// Starts even while the type 2 intro dialog is open, but pauseTimer is already true then,
		// so no time is taken off.
		startTimer();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only after the window has focus does rlContainer have a real screen position; isIn
		// subtracts it from the raw touch y.
		getHeaderHeight();
	}

	private void getQuiz() {
		// Missing int extras fall back to 0.
		lang = getIntent().getStringExtra("lang");
		gameLevelId = getIntent().getIntExtra("level_id", 0);
		gameId = getIntent().getIntExtra("game_id", 0);
		int taskId = getIntent().getIntExtra("task_id", 0);
		int gameItemId = getIntent().getIntExtra("game_item_id", 0);
		
		// The task must exist, because it is used straight away.
		task = GameTaskDAO.getInstance(this).selectById(gameLevelId, gameItemId, taskId);
		task.setGameId(gameId);
		task.setGameItemId(gameItemId);
		
		// The cast assumes this task holds ordering items.
		taskItems = (List<TaskItemOrder>) task.getTaskItems();
		// Picks one item set at random; an empty list makes nextInt throw.
		taskItem = taskItems.get(new Random().nextInt(taskItems.size()));
		// All three arrays are sized by the chosen set's item count, so their indexes line up with
		// tile positions.
		tvs = new TextView[taskItem.getItems().size()];
		lls = new LinearLayout[taskItem.getItems().size()];
		correctAnswers = new boolean[taskItem.getItems().size()];
	
		// Shuffles the chosen list in place so the tiles start in a random order; getScore later
		// sorts the same list to get the correct order.
		shuffleAnswers();
		
		gameItem = GameItemDAO.getInstance(this).selectById(gameItemId);
	}

	private void shuffleAnswers() {
		Collections.shuffle(taskItem.getItems());
	}

	private void initUI() {
		tvTime = findViewById(R.id.tv_time);
		tvEvaluate = findViewById(R.id.tv_evaluate);
		tvTaskDescription = findViewById(R.id.tv_task_description);	
		tvInfo = findViewById(R.id.tv_info);
		tvQuestion = findViewById(R.id.tv_question);
		rlContainer = findViewById(R.id.rl_container);
		
		GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
		String description = "";
		if(gameType != null)
			description += gameType.getDescription();
		tvTaskDescription.setText("");
		// The "?" button appears only when the game type has a description.
		if(!Toolkit.isNullOrEmpty(description)) {
			tvTaskDescription.setText("?");
			tvTaskDescription.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showDescriptionDialog();		
				}
			});
		}
		
		// Type 1: no info, type 2: info shown before the game starts, type 3: info only if there is any
		switch (gameItem.getTypeId()) {
		// Behaviour depends on the game item's type id; any id other than 1, 2 or 3 leaves the
		// info view untouched.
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
			// Paused before the intro dialog shows; both of its buttons resume the timer and
			// restart the clock, so reading time is not counted.
			pauseTimer = true;
			InfoDialog dialog = new InfoDialog(this, GameItemDAO.getInstance(this)
					.selectById(task.getGameItemId()).getLongDescriptionHTML(), true) {
				
				@Override
				public void onForward() {
					pauseTimer = false;
					start = System.currentTimeMillis();
				}
				
				@Override
				public void onBack() {
					pauseTimer = false;
					start = System.currentTimeMillis();
				}
			};
			dialog.setButtonText(getString(R.string.start_game));
			dialog.show();
			break;
		case 3:
			// The info button is offered only when the long description is not empty.
			if(!TextUtils.isEmpty(GameItemDAO.getInstance(this)
					.selectById(task.getGameItemId()).getLongDescriptionHTML())) {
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
		default:
			break;
		}
		
		tvEvaluate.setText("");
		ivQuit = findViewById(R.id.iv_quit);
		ivQuit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Paused while the quit dialog is open; its cancel button or a dismiss resumes the
				// timer.
				pauseTimer = true;
				showQuitDialog();
			}
		});
		
		showEvaluateButton();
	}
	
	private void showEvaluateButton() {
		tvEvaluate.setText(getString(R.string.evaluate));
		tvEvaluate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap evaluates; after that the same listener calls back(), which opens
				// the completed dialog, and evaluate has changed the label to back.
				if (!evaluated) {
					stopTimer();
					evaluate();
				} else
					back();
			}
		});
	}
	
	private void hideEvaluateButton() {
		tvEvaluate.setText("");
		tvEvaluate.setOnClickListener(null);
	}
	
	private void getHeaderHeight() {
		int viewLocation[] = new int[2];
		rlContainer.getLocationOnScreen(viewLocation);
		// The container's top edge on screen, used to turn raw touch y into container coordinates.
		headerHeight = viewLocation[1];
	}

	private void showQuiz() {
		// Cleared first, so calling it again after evaluation replaces the tiles with result rows.
		rlContainer.removeAllViews();
		tvQuestion.setText(taskItem.getQuestion());
		
		if(!evaluated) {
			// Create views for answers:
			TextView tv = null;
			// Each tile must be stored in tvs before the next is built, because getElement anchors
			// tile i below tvs[i - 1].
			for(int i = 0; i < taskItem.getItems().size(); i++) {
				tv = getElement(taskItem.getItems().get(i), i);
				tv.setOnTouchListener(touchListener);
				rlContainer.addView(tv);
				tvs[i] = tv;
			}
			
		} else {
			// Create Linearlayouts for result:
			LinearLayout ll = null;
			// Rows follow the order the player left, and each row's icon comes from correctAnswers
			// at the same index.
			for(int i = 0; i < myOrder.size(); i++) {
				ll = getElementWithCheck(myOrder.get(i), i);
				ImageView iv = (ImageView) ll.getChildAt(0);
				TextView tv = (TextView) ll.getChildAt(1);
				if(correctAnswers[i]) {
					iv.setBackground(getResources().getDrawable(R.drawable.ic_correct));
				} else {
					iv.setBackground(getResources().getDrawable(R.drawable.ic_wrong));
				}
				rlContainer.addView(ll);
				lls[i] = ll;
			}
			
		}
	}

	private TextView getElement(OrderItem item, int index) {
		TextView tv = new TextView(this);
		// Ids 1 to n let the BELOW rule chain each tile under the one before it.
		tv.setId(index + 1);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv.setBackground(getResources().getDrawable(R.drawable.bg_beige_rounded));
		tv.setTextColor(getResources().getColor(R.color.text_dark));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
		tv.setText(item.getText());
		tv.setPadding(MARGIN * 2, MARGIN / 2, MARGIN * 2, MARGIN / 2);
		
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ITEM_WIDTH, ITEM_HEIGHT);
		rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlParams.topMargin = MARGIN;
		if(index != 0) {
			// Relies on showQuiz having already stored the previous tile in tvs.
			rlParams.addRule(RelativeLayout.BELOW, tvs[index - 1].getId());
		}

		tv.setLayoutParams(rlParams);
		// The tag carries the OrderItem that getScore reads back.
		tv.setTag(item);
		
		return tv;
	}
	
	private LinearLayout getElementWithCheck(OrderItem item, int index) {
		LinearLayout ll = new LinearLayout(this);
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if(index != 0) {
			// Relies on showQuiz having stored the previous row in lls.
			rlParams.addRule(RelativeLayout.BELOW, lls[index - 1].getId());
		}
		rlParams.topMargin = MARGIN;
		ll.setId(index + 1);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER);

		ll.setLayoutParams(rlParams);
		ImageView iv = new ImageView(this);
		iv.setAdjustViewBounds(true);
		// A square icon ITEM_HEIGHT on each side, then the text at 90% of the tile width; with
		// width 864 the text gets 777 after the int cast.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ITEM_HEIGHT, ITEM_HEIGHT);
		llParams.rightMargin = MARGIN;
		iv.setLayoutParams(llParams);
		ll.addView(iv);
		
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv.setBackground(getResources().getDrawable(R.drawable.bg_beige_rounded));
		tv.setTextColor(getResources().getColor(R.color.text_dark));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
		tv.setText(item.getText());
		tv.setPadding(MARGIN * 2, MARGIN / 2, MARGIN * 2, MARGIN / 2);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams((int) (ITEM_WIDTH * 0.9), ITEM_HEIGHT);
		tv.setLayoutParams(lParams);
		tv.setTag(item);
		ll.addView(tv);
		
		return ll;
	}

	private int getScore() {
		int scr = 0;
		boolean isCorrect = true;
		
		// Rebuilt from the tile tags in tvs order, which is the order the player arranged.
		myOrder = new ArrayList<OrderItem>();
		for(TextView tv : tvs) {
			myOrder.add((OrderItem) tv.getTag());
		}
		
		// Sorts the item list in place by OrderItem's natural ordering; the sorted list is the
		// answer the tiles are compared with.
		Collections.sort(taskItem.getItems());
		for(int i = 0; i < tvs.length; i++) {
			OrderItem tag = (OrderItem) tvs[i].getTag();
			if(!tag.equals(taskItem.getItems().get(i))) {
				isCorrect = false;
			} else {
				correctAnswers[i] = true;
			}
		}
		
		// All or nothing: the task's full score only when every position matches, otherwise 0.
		// With 4 items and two of them swapped, two flags are true and the score is still 0.
		if(isCorrect) {
			scr = task.getScore();
		}
		
		return scr;
	}

	private void initTimer() {
		timer = new Timer();

		// Task time is in minutes, so 2 gives 120000 ms.
		time = task.getTime() * 60 * 1000;
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// A paused tick is skipped entirely rather than delayed.
				if(!pauseTimer) {
					time -= 1000;
					// View changes and dialogs have to run on the main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							updateTimer();
							// Reached after task.getTime() * 60 unpaused ticks; cancelling stops
							// further ticks before the failure dialog opens.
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

	private void updateTimer() {
		// For 125000 ms, min is 2 and sec is (125000 - 120000) / 1000 = 5, shown as 02:05.
		int min = (int) ( time / 1000 / 60);
		int sec = (int) ( (time - ( min * 1000 * 60) ) / 1000);
		tvTime.setText(sTime + ": " + String.format("%02d", min) + ":"
				+ String.format("%02d", sec));
	}

	private void startTimer() {
		initTimer();
		// The first tick comes after one second and then one every second.
		timer.schedule(timerTask, 1000, 1000);
	}

	private void stopTimer() {
		// A cancelled Timer cannot be scheduled again; cancelling twice does no harm.
		timer.cancel();
	}

	private void evaluate() {
		// Set before showQuiz so it draws result rows; getScore runs first because it fills
		// myOrder and correctAnswers, which showQuiz reads.
		evaluated = true;
		gameEndTime = System.currentTimeMillis();
		stopTimer();
		tvEvaluate.setText(getString(R.string.back));
		score = getScore();
		showQuiz();
	}
	
	private void back() {
		showCompletedDialog();
	}

	private void showDescriptionDialog() {
		GameType gameType = GameTypeDAO.getInstance(this).selectById(task.getGameType());
		String description = "";
		if(gameType != null)
			description += gameType.getDescription();

		// Only OK is labelled, and both callbacks do nothing, so the dialog just closes.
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
		// Elapsed play time; 95000 ms gives min 1 and sec 35.
		long time = gameEndTime - start;
		final int min = (int) (time / 60000);
		final int sec = (int) ((time - (min * 1000 * 60)) / 1000);
		BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {

			@Override
			public void onSend() {
				
				new SpinnerTask(OrderGameActivity.this, new Runnable() {
					
					@Override
					public void run() {
						// Loads all saved states and looks up the one for this game and level.
						List<GameState> states = MyPreferences.getGameStates(getContext());
			        	GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
			        	if(gameState != null) {
			        		gameState.setTime(System.currentTimeMillis());
			        		GameState.Item item = new GameState.Item();
			        		item.gameItemId = task.getGameItemId();
			        		item.gameTaskId = task.getId();
			        		item.score = getScore();
			        		// contains and indexOf rely on GameState.Item.equals; a matching entry
			        		// is replaced, so the latest score overwrites the old one.
			        		if(!gameState.getCompletedItems().contains(item)) {
			        			gameState.getCompletedItems().add(item);
			        		} else {
			        			gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
			        		}
			        		
			        		// lastIndexOf must find the state returned by GameUtil in the loaded
			        		// list, or set gets index -1 and throws.
			        		states.set(states.lastIndexOf(gameState), gameState);
			        	} else {
			        		// kell egy új
			        		GameState state = new GameState();
			        		state.setGameId(gameId);
			        		state.setGameLevelId(gameLevelId);
			        		state.setTime(System.currentTimeMillis());
			        		GameState.Item item = new GameState.Item();
			        		item.gameItemId = task.getGameItemId();
			        		item.gameTaskId = task.getId();
			        		item.score = getScore();
			        		List<GameState.Item> completed = new ArrayList<GameState.Item>();
			        		completed.add(item);
			        		state.setCompletedItems(completed);
			        		
			        		states.add(state);
			        	}
			        	// The list is saved before the result is set and the activity finishes.
			        	MyPreferences.saveGameStates(getContext(), states);
			        	setResult(RESULT_OK);
			   			finish();
					}
				}).start();

			}

			@Override
			public void onNegativeButtonClicked() {
				// Finishes without saving any state.
				finish();
			}

		};
		dialog.setQuestion(getString(R.string.congrat) + " " + getString(R.string.your_time)
				+ ": " + String.format("%02d", min) + ":"
				+ String.format("%02d", sec) + ". " + getString(R.string.your_score)
				+ " " + getScore());
		// Not cancellable, so the player has to choose a button.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showFailDialog() {
		// Same saving flow as the completed dialog but with score 0; the negative button does
		// nothing, so OK is the only way out.
		BaseDialog dialog = new BaseDialog(this, "", getString(R.string.ok), null) {

			@Override
			public void onSend() {

				new SpinnerTask(OrderGameActivity.this, new Runnable() {
					
					@Override
					public void run() {

				    	List<GameState> states = MyPreferences.getGameStates(getContext());
			        	GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
			        	if(gameState != null) {
			        		gameState.setTime(System.currentTimeMillis());
			        		GameState.Item item = new GameState.Item();
			        		item.gameItemId = task.getGameItemId();
			        		item.gameTaskId = task.getId();
			        		item.score = 0;
			        		if(!gameState.getCompletedItems().contains(item)) {
			        			gameState.getCompletedItems().add(item);
			        		} else {
			        			gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
			        		}
			        		
			        		states.set(states.lastIndexOf(gameState), gameState);
			        	} else {
			        		// kell egy új
			        		GameState state = new GameState();
			        		state.setGameId(gameId);
			        		state.setGameLevelId(gameLevelId);
			        		state.setTime(System.currentTimeMillis());
			        		GameState.Item item = new GameState.Item();
			        		item.gameItemId = task.getGameItemId();
			        		item.gameTaskId = task.getId();
			        		item.score = 0;
			        		List<GameState.Item> completed = new ArrayList<GameState.Item>();
			        		completed.add(item);
			        		state.setCompletedItems(completed);
			        		
			        		states.add(state);
			        	}
			        	MyPreferences.saveGameStates(getContext(), states);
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
	
	private void showInfoDialog() {
		// Paused while reading; unlike the intro dialog, start is not reset here.
		pauseTimer = true;
		InfoDialog dialog = new InfoDialog(this, GameItemDAO.getInstance(this)
				.selectById(task.getGameItemId()).getLongDescriptionHTML(),	true) {

			@Override
			public void onForward() {
				pauseTimer = false;
			}

			@Override
			public void onBack() {
				pauseTimer = false;			}

		};
		dialog.setButtonText(getString(R.string.back_to_game));
		dialog.show();
	}

	private void showQuitDialog() {
		BaseDialog dialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {

			@Override
			public void onSend() {
				// Stops the countdown before saving, so no tick can open the failure dialog
				// meanwhile.
				stopTimer();

				new SpinnerTask(OrderGameActivity.this, new Runnable() {
					
					@Override
					public void run() {
						List<GameState> states = MyPreferences.getGameStates(getContext());
			        	GameState gameState = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
			        	if(gameState != null) {
			        		gameState.setTime(System.currentTimeMillis());
			        		GameState.Item item = new GameState.Item();
			        		item.gameItemId = task.getGameItemId();
			        		item.gameTaskId = task.getId();
			        		// Quitting is recorded as an attempt with score 0.
			        		item.score = 0;
			        		if(!gameState.getCompletedItems().contains(item)) {
			        			gameState.getCompletedItems().add(item);
			        		} else {
			        			gameState.getCompletedItems().set(gameState.getCompletedItems().indexOf(item), item);
			        		}
			        		
			        		states.set(states.lastIndexOf(gameState), gameState);
			        	} else {
			        		// kell egy új
			        		GameState state = new GameState();
			        		state.setGameId(gameId);
			        		state.setGameLevelId(gameLevelId);
			        		state.setTime(System.currentTimeMillis());
			        		GameState.Item item = new GameState.Item();
			        		item.gameItemId = task.getGameItemId();
			        		item.gameTaskId = task.getId();
			        		item.score = 0;
			        		List<GameState.Item> completed = new ArrayList<GameState.Item>();
			        		completed.add(item);
			        		state.setCompletedItems(completed);
			        		
			        		states.add(state);
			        	}
			        	MyPreferences.saveGameStates(getContext(), states);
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

	@Override
	public void onBackPressed() {
		// The countdown is paused while asking whether to quit.
		pauseTimer = true;
		showQuitDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer so no tick posts work to a destroyed activity.
		stopTimer();
	}
	
	/**
	 * Tile being dragged, or null when no drag is in progress.
	 */
	private TextView tvGrab;
	/**
	 * Tile chosen to swap with on release.
	 */
	private TextView tvTarget;
	
	/**
	 * Previous raw pointer position; 0 means no sample yet.
	 */
	private float lastX = 0;
	private float lastY = 0;
	
	/**
	 * The dragged tile's position when grabbed, used for the swap or to snap it back.
	 */
	private int grabX;
	private int grabY;
	
	private float headerHeight;
	
	private OnTouchListener touchListener =  new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event is consumed, and while a swap animates all of them are ignored.
			if(!isAnimating) {
				float x = event.getRawX();
				float y = event.getRawY();
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					// Found by hit-testing all tiles with raw coordinates, not from v.
					tvGrab = getGrabbed(x, y);
					if(tvGrab != null) {
						// Brought to the front so the dragged tile draws above the others.
						tvGrab.bringToFront();
						grabX = (int) tvGrab.getX();
						grabY = (int) tvGrab.getY();
						grab(tvGrab);
					}
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if(tvGrab != null) {
						tvTarget = getNearest(tvGrab);
						if(tvTarget != null) {
							// The dragged tile moves to the target's spot and the target moves to
							// the dragged tile's original spot.
							move(tvGrab, tvTarget.getX(), tvTarget.getY());
							move(tvTarget, grabX, grabY);
							// Swaps the array entries too, so tvs keeps matching the screen order.
							swapInArray(tvGrab, tvTarget);
						} else {
							move(tvGrab, grabX, grabY);
						}
						release(tvGrab);
						tvGrab = null;
						// Reset so the next drag starts with no stale sample.
						lastX = 0;
						lastY = 0;
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if(tvGrab != null) {
						// The first move after a grab seeds the sample, so that move has zero
						// delta.
						if(lastX == 0)
							lastX = x;
						if(lastY == 0)
							lastY = y;
						
						float dx = x - lastX;
						float dy = y - lastY;
						
						// The tile follows the finger by the change since the last sample; a
						// finger going from y 500 to 530 moves it 30 px down.
						tvGrab.setX(tvGrab.getX() + dx);
						tvGrab.setY(tvGrab.getY() + dy);
						
						lastX = x;
						lastY = y;						
					}
				}
			}
			
			// Returning true keeps the move and up events coming.
			return true;
		}
	};

	private void swapInArray(TextView grab, TextView target) {
		int iGrab = 0;
		int iTarget = 0;
		for(int i = 0; i < tvs.length; i++) {
			if(grab.equals(tvs[i])) {
				iGrab = i;
			}
			if(target.equals(tvs[i])) {
				iTarget = i;
			}
		}
		// Finds both indexes, then swaps; for [A, B, C], swapping A and C gives [C, B, A].
		tvs[iGrab] = target;
		tvs[iTarget] = grab;
	}

	private void grab(TextView tvGrab) {
		// Enlarges the grabbed tile as feedback.
		tvGrab.animate()
		.scaleX(GRAB_ZOOM)
		.scaleY(GRAB_ZOOM)
		.setDuration(SWAP_DURATION / 2)
		.start();;
	}
	
	private void release(TextView tvGrab) {
		// Returns the tile to normal size.
		tvGrab.animate()
		.scaleX(1)
		.scaleY(1)
		.setDuration(SWAP_DURATION / 2)
		.start();
	}

	private TextView getGrabbed(float x, float y) {
		TextView res = null;
		// Returns the first tile containing the point, or null when the touch misses every tile.
		for(TextView t : tvs) {
			if(isIn(t, x, y)) {
				res = t;
				break;
			}
		}
		
		return res;
	}

	private boolean isIn(TextView t, float x, float y) {
		// x is used as given while y is shifted by headerHeight; measured sizes are used and edges
		// do not count as inside.
		return x > t.getX() && x < t.getX() + t.getMeasuredWidth()
				&& y - headerHeight > t.getY() && y - headerHeight < t.getY() + t.getMeasuredHeight();
	}

	private TextView getNearest(TextView grabbed) {
		// Compares centre points by Euclidean distance, skipping the dragged tile.
		float x = grabbed.getX() + grabbed.getMeasuredWidth() / 2;
		float y = grabbed.getY() + grabbed.getMeasuredHeight() / 2;
		double min = Double.MAX_VALUE;
		
		TextView nearest = null;
		
		float lx = 0;
		float ly = 0;
		
		for(TextView t : tvs) {
			if(!t.equals(grabbed)) {
			
				lx = t.getX() + t.getMeasuredWidth() / 2;
				ly = t.getY() + t.getMeasuredHeight() / 2;
				
				double distance = Math.sqrt(Math.pow(lx - x, 2) + Math.pow(ly - y, 2));

				if(distance < min) {
					min = distance;
					nearest = t;
				}
			}
				
		}
		
		// Only swap when the nearest item overlaps the grabbed one
		if(nearest != null 
				&& ( !(Math.abs(nearest.getX() - grabbed.getX()) < grabbed.getMeasuredWidth())
				|| !(Math.abs(nearest.getY() - grabbed.getY()) < grabbed.getMeasuredHeight()) ) )
			nearest = null;
		
		// With 864 x 120 tiles, a nearest tile whose y is 100 px away is kept (100 < 120), but at
		// 130 px it is dropped and the dragged tile snaps back.
		return nearest;
	}
	
	private void move(TextView tv, float x, float y) {
		// Touches stay blocked until the listener clears the flag when the animation ends.
		isAnimating = true;
		// Translates by the difference between the target and the current position.
		tv.animate()
		.translationXBy(x - tv.getX())
		.translationYBy(y - tv.getY())
		.setDuration(SWAP_DURATION)
		.setListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				isAnimating = false;
			}
		})
		.start();
	}
}
