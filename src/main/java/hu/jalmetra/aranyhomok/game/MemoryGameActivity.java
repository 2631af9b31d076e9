/*
 * Runs a timed memory card game. It loads a task from the database using intent extras, lays out a
 * grid of image cards and assigns each picture to two random cards. The player flips two cards at
 * a time until every pair is found or the countdown runs out. A Timer thread lowers the remaining
 * time once a second while pauseTimer is clear, and posts display updates to the UI thread.
 * Finishing, running out of time or confirming quit stores a GameState entry through MyPreferences
 * and ends the activity with RESULT_OK.
 */
package hu.jalmetra.aranyhomok.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameState;
import hu.jalmetra.EContentViewer.Bean.Game.GameTask;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Bean.Game.TaskItemMemory;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameItemDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTaskDAO;
import hu.jalmetra.EContentViewer.db.DAO.GameTypeDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.aranyhomok.AsyncTasks.SpinnerTask;
import hu.jalmetra.aranyhomok.MyPreferences;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.dialog.ImageDialog;
import hu.jalmetra.aranyhomok.dialog.InfoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Game state lives in fields shared by click listeners, chained animation callbacks and the
 * countdown; handlers run on the UI thread except the TimerTask body, which runs on the Timer's
 * own thread.
 */
public class MemoryGameActivity extends Activity {

	/**
	 * These are defaults only; getGame replaces both with the task item's grid size before
	 * anything is sized from them.
	 */
	private int columns = 4;
	private int rows = 5;

	/**
	 * Holds one decoded picture per pair, so its length is half the card count, rounded down.
	 */
	private Bitmap[] bitmaps;

	/**
	 * Holds the card views in row-major order (index = row * columns + column), filled by initUI.
	 */
	private ImageView[] images;
	private ImageView ivQuit;

	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Written on the UI thread and read by the Timer thread; while it is true each tick does
	 * nothing, so the countdown freezes.
	 */
	private volatile boolean pauseTimer = false;

	/**
	 * These are the four flip stages: 1 and 2 turn a card face up, 3 and 4 turn it back down.
	 */
	private MyObjectAnimator animator1;
	private MyObjectAnimator animator2;
	private MyObjectAnimator animator3;
	private MyObjectAnimator animator4;

	// Tag keys: the card has an image assigned / the card's pair has been found
	private final int KEY_FILLED = R.string.ok;
	private final int KEY_GOTCHA = R.string.action_settings;

	/**
	 * These hold the indexes of the first and second face-up cards of the current turn; -1 means
	 * that slot is empty.
	 */
	private int firstPos = -1;
	private int secondPos = -1;

	/**
	 * Counts cards turned face up, not pairs tried.
	 */
	private int steps = 0;

	/**
	 * Remaining countdown in milliseconds, set from the task's minutes in initTimer.
	 */
	private long time;

	/**
	 * Cleared while a face-up flip animates, so clicks are ignored until that flip ends.
	 */
	private boolean enabled = true;

	/**
	 * These are the results of check(): all pairs found, this pair matches, or no match.
	 */
	private static final int CHECK_ALL = 14;
	private static final int CHECK_YES = 13;
	private static final int CHECK_NO = 12;

	private TextView tvHelp;
	private TextView tvInfo;

	private TextView tvTaskDescription;

	private TextView tvTime;
	private TextView tvSteps;

	private String sTime;
	private String sSteps;

	private LinearLayout llContainer;
	private Game game;
	private GameTask task;
	private GameItem gameItem;
	private TaskItemMemory taskItem;
	/**
	 * Wall-clock start used for the completion time; for game item type 2 it is reset when the
	 * start dialog closes.
	 */
	private long start;

	private String lang;

	/**
	 * Both come from intent extras and key the GameState entry that is saved on exit.
	 */
	private int gameLevelId;
	private int gameId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this
				.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_memory_game);

		sTime = getString(R.string.your_time);
		sSteps = getString(R.string.your_steps);

		// The order matters: getGame() sets columns and rows, loadImages() sizes the images array
		// from them, initUI() fills that array and sets every KEY_FILLED tag to false, and
		// shuffle() casts those tags to Boolean, so it would fail on a card whose tag was never
		// set.
		getGame();
		loadImages();
		initUI();

		shuffle();
		initAnimations();
		start = System.currentTimeMillis();
		startTimer();
		updateSteps();

	}


	private void getGame() {
		// A missing extra yields 0 (null for lang), and the DAO lookups are run with those values.
		lang = getIntent().getStringExtra("lang");
		gameLevelId = getIntent().getIntExtra("level_id", 0);
		gameId = getIntent().getIntExtra("game_id", 0);

		int taskId = getIntent().getIntExtra("task_id", 0);
		// This local shadows the gameId field but reads the same extra, so both hold the same
		// value.
		int gameId = getIntent().getIntExtra("game_id", 0);
		int itemId = getIntent().getIntExtra("game_item_id", 0);

		GameTaskDAO taskDAO = GameTaskDAO.getInstance(this);
		task = taskDAO.selectById(gameLevelId, itemId, taskId);

		task.setGameId(gameId);
		task.setGameItemId(itemId);

		GameDAO gameDAO = GameDAO.getInstance(this);
		game = gameDAO.selectByIdAndLang(gameId, lang);

		GameItemDAO gameItemDAO = GameItemDAO.getInstance(this);
		gameItem = gameItemDAO.selectById(itemId);

		// Only the first task item is used, cast to TaskItemMemory; the grid size and picture
		// paths come from it.
		taskItem = (TaskItemMemory)task.getTaskItems().get(0);

		columns = taskItem.getColumn();
		rows = taskItem.getRow();
	}

	private void initTimer() {
		// Task time is in minutes; for example 3 gives 3 * 60 * 1000 = 180000 ms.
		time = task.getTime() * 60 * 1000;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// A paused tick is skipped, not made up later, so paused time is never taken off
				// the countdown.
				if (!pauseTimer) {
					time -= 1000;
					// time changes on the Timer thread, but views may only be touched on the UI
					// thread, hence runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateTimer();
							if (time <= 0) {
								// The timer is cancelled first, so no further ticks arrive after
								// the dialog is shown.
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
		long timeTimer = time;

		// For example, 125000 ms gives minutes 125000 / 1000 / 60 = 2 and seconds (125000 -
		// 120000) / 1000 = 5, shown as "02:05".
		int minutes = (int) (timeTimer / 1000 / 60);
		int seconds = (int) ((timeTimer - minutes * 1000 * 60) / 1000);
		tvTime.setText(sTime + ": " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
	}

	private void updateSteps() {
		tvSteps.setText(sSteps + ": " + steps);
	}

	private void initUI() {
		llContainer = findViewById(R.id.ll_container);

		int l = 0;
		// Card size comes from the full display width. With width 1080 and 4 columns, the margin
		// is 54 and the size is (1080 - 108 - 18) / 4 = 238 px, with 6 px gaps between cards.
		int width = Resources.getSystem().getDisplayMetrics().widthPixels;
		int size = (width - (width / 20) * 2 - (columns - 1) * 6) / columns;
		int margin = width / 20;
		for(int i = 0; i < taskItem.getRow(); i++) {
			LinearLayout horizontalLayout = new LinearLayout(this);
			LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
					.LayoutParams.WRAP_CONTENT);
				horizontalParams.leftMargin = margin;
				horizontalParams.rightMargin = margin;
				horizontalParams.bottomMargin = 6;
				horizontalParams.gravity = Gravity.CENTER;
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

			horizontalLayout.setLayoutParams(horizontalParams);
			for (int j = 0; j < taskItem.getColumn(); j++) {
				ImageView img = new ImageView(this);
				LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(size, size);
				// Only the last card in a row gets no right gap, so each row has columns - 1 gaps,
				// which matches the size formula.
				if (j < taskItem.getColumn() - 1) {
					imgParams.rightMargin = 6;
				}
				img.setLayoutParams(imgParams);
				horizontalLayout.addView(img);

				// l runs on across rows, giving row-major indexes into images.
				images[l] = img;
				l++;
			}
			llContainer.addView(horizontalLayout);
		}

		for (int i = 0; i < columns * rows; i++){
			final int pos = i;
			images[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// There are three turn states: no card up, one card up, or two cards up. With
					// two up, the next click turns both down and then flips the clicked card,
					// unless it is one of those two.
					if (enabled) {
					ImageView img = (ImageView)v;
					if (firstPos == -1 && secondPos == -1) {
						// Found cards are invisible, and this tag check also keeps a matched card
						// from being flipped again.
						if (!(Boolean)img.getTag(KEY_GOTCHA)) {
							turnOn(img, pos);
							steps++;
						}
					} else if (firstPos != -1 && secondPos == -1) {
						// This rejects a second click on the card already face up, which would
						// otherwise match itself in check().
						if (!(Boolean)img.getTag(KEY_GOTCHA) && img != images[firstPos]) {
							turnOn(img, pos);
							steps++;
						}
					} else {
							turnDown(images[firstPos]);
							turnDown(images[secondPos]);

						// Clicking one of the two face-up cards only turns them down; no new card
						// is flipped and no step is counted.
						if (firstPos != pos && secondPos != pos) {
							turnOn(img, pos);
							steps++;
						}
					}

					updateSteps();
				}
				}
			});
			// Both tags start false; shuffle and the click handler cast them with (Boolean), so
			// they must be set before either runs.
			images[i].setTag(KEY_FILLED, false);
			images[i].setTag(KEY_GOTCHA, false);
		}

		tvTime = findViewById(R.id.tv_time);
		tvSteps = findViewById(R.id.tv_steps);
		tvHelp = findViewById(R.id.tv_help);
		tvInfo = findViewById(R.id.tv_info);
		tvTaskDescription = findViewById(R.id.tv_task_description);

		tvHelp.setEnabled(false);

		tvHelp.setText("");
		tvTaskDescription.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDescriptionDialog();
			}
		});

		// The game item type decides the info link. Type 1 has none. Type 2 shows the long
		// description at start and pauses the countdown until that dialog closes. Type 3 offers it
		// only when a long description exists.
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

				pauseTimer = true;

				InfoDialog startDialog = new InfoDialog(this, GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML(), true) {
					@Override
					public void onBack() {
						pauseTimer = false;
						// Resetting start here keeps the time spent reading the start dialog out
						// of the completion time; the countdown is also paused until now.
						start = System.currentTimeMillis();
					}

					@Override
					public void onForward() {
						pauseTimer = false;
						start = System.currentTimeMillis();
					}
				};
				startDialog.setButtonText(getString(R.string.start_game));
				startDialog.show();
				break;
			case 3:
				boolean hasLongDescription = !TextUtils.isEmpty(GameItemDAO.getInstance(this).selectById(task.getGameItemId()).getLongDescriptionHTML());
				if (!hasLongDescription) {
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

		ivQuit = findViewById(R.id.iv_quit);
		ivQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer is paused before the dialog opens; the cancel paths in showQuitDialog
				// clear the flag again.
				pauseTimer = true;
				showQuitDialog();
			}
		});


	}

	private void loadImages() {
		List<String> files = new ArrayList<>();

		// For example, 4 columns x 5 rows = 20 cards gives 10 bitmaps and 20 image slots.
		bitmaps = new Bitmap[columns * rows / 2];
		this.images = new ImageView[bitmaps.length * 2];
		Random random = new Random();

		// Random indexes are drawn in 0..bitmaps.length - 1, and a path is kept only if it is not
		// already chosen, until there is one distinct path per pair.
		while (files.size() < bitmaps.length) {
			String file = taskItem.getFiles().get(random.nextInt(bitmaps.length));

			if (!files.contains(file)) {
				files.add(file);
			}
		}

		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i] = BitmapFactory.decodeFile(files.get(i));
		}
	}

	private void initAnimations() {
		// Each animator runs between two values. Face up goes 0 to -90, then -90 to -180; face
		// down goes the reverse way. turnOn and turnDown swap the picture at the -90 midpoint.
		animator1 = new MyObjectAnimator(0, -90);
		animator2 = new MyObjectAnimator(-90, -180);
		animator3 = new MyObjectAnimator(-180, -90);
		animator4 = new MyObjectAnimator(-90, 0);
	}

	private void shuffle() {
		List<Bitmap> array = new ArrayList<Bitmap>(Arrays.asList(bitmaps));

		Collections.shuffle(array);
		bitmaps = array.toArray(new Bitmap[array.size()]);

		int k;
		Random random = new Random();
		// Each picture goes to two distinct empty cards, found by retrying random indexes until
		// KEY_FILLED is false. Both cards get the same Bitmap object as their plain tag, which
		// check() compares. For example, 10 pictures fill all 20 cards.
		for (int i = 0; i < bitmaps.length; i++) {
			do {
				k = random.nextInt(images.length);
			} while ((Boolean)images[k].getTag(KEY_FILLED));
			images[k].setImageResource(R.drawable.card_back);
			images[k].setTag(KEY_FILLED, true);
			images[k].setTag(bitmaps[i]);

			do {
				k = random.nextInt(images.length);
			} while ( (Boolean)images[k].getTag(KEY_FILLED));
			images[k].setImageResource(R.drawable.card_back);
			images[k].setTag(KEY_FILLED, true);
			images[k].setTag(bitmaps[i]);
		}
	}

	private int check() {
		// A pair matches when both cards carry equal bitmap tags, which is true for the two cards
		// given the same picture in shuffle.
		if (images[firstPos].getTag().equals(images[secondPos].getTag())) {
			int found = 0;
			for (int i = 0; i < images.length; i++) {
				// This counts cards found before the current pair is marked, so total - 2 means
				// this pair was the last one: with 20 cards and 18 found, it returns CHECK_ALL.
				if ((Boolean)images[i].getTag(KEY_GOTCHA)) found++;
			}

			if (found == columns * rows - 2) return CHECK_ALL;


			return CHECK_YES;
		}

		return CHECK_NO;
	}

	private void clearTable() {
		for (int i = 0; i < images.length; i++) {
			images[i].setTag(KEY_FILLED, false);
			images[i].setTag(KEY_GOTCHA, false);
			images[i].setVisibility(View.VISIBLE);
			images[i].setVisibility(View.VISIBLE);
		}
	}

	private void turnOn(final ImageView img, final int pos) {
		// Further clicks are blocked until the second half of the flip ends.
		enabled = false;
		animator1.start(img, new MyObjectAnimator.MyListener() {
			@Override
			public void onAnimationEnd() {
				img.setImageBitmap((Bitmap)img.getTag());
				animator2.start(img, new MyObjectAnimator.MyListener() {
					@Override
					public void onAnimationEnd() {
						enabled = true;
						// The first flip of a turn only records its position. The second runs
						// check(); on CHECK_NO both cards stay face up and the positions stay set,
						// so the next click turns them down.
						if (firstPos == -1 && secondPos == -1) {
							firstPos = pos;
						} else if (firstPos != -1) {
							secondPos = pos;
							int result = check();

							if (result == CHECK_YES) {
								images[firstPos].setTag(KEY_GOTCHA, true);
								images[secondPos].setTag(KEY_GOTCHA, true);
								images[firstPos].setVisibility(View.INVISIBLE);
								images[secondPos].setVisibility(View.INVISIBLE);
								firstPos = -1;
								secondPos = -1;
							} else if (result == CHECK_ALL) {
								images[firstPos].setTag(KEY_GOTCHA, true);
								images[secondPos].setTag(KEY_GOTCHA, true);
								images[firstPos].setVisibility(View.INVISIBLE);
								images[secondPos].setVisibility(View.INVISIBLE);
								firstPos = -1;
								secondPos = -1;
								// The countdown stops here, so time keeps the remaining value that
								// getScore reads.
								timer.cancel();
								showCompletedDialog();
							}
						}
					}
				});
			}
		});
	}

	private void turnDown(final ImageView img) {
		animator3.start(img, new MyObjectAnimator.MyListener() {
			@Override
			public void onAnimationEnd() {
				img.setImageResource(R.drawable.card_back);
				animator4.start(img, new MyObjectAnimator.MyListener() {
					@Override
					public void onAnimationEnd() {
						// Positions are cleared only when the flip back finishes, not when it
						// starts.
						secondPos = -1;
						firstPos = -1;
					}
				});
			}
		});
	}

	private int getScore() {
		// Score scales with the share of time left. With score 100, task time 3 minutes and 90000
		// ms left: 90000 / 1000 = 90 (long division), 90 / 60.0 = 1.5 minutes, and 1.5 * 100 / 3 =
		// 50.
		int score = task.getScore();
		int maxTime = task.getTime();
		float currentTime = time / 1000 / 60.0F;

		currentTime = currentTime * score;
		return (int) (currentTime / maxTime);
	}

	private void showOutOfTimeDialog() {
		BaseDialog timeDialog = new BaseDialog(this, "", getString(R.string.ok), null) {
			@Override
			public void onNegativeButtonClicked() {

			}

			@Override
			public void onSend() {
				// Loading, updating and saving the states run through SpinnerTask; the entry for
				// this task is stored with score 0.
				new SpinnerTask(MemoryGameActivity.this, new Runnable() {
					@Override
					public void run() {
						List<GameState> states = MyPreferences.getGameStates(getContext());
						GameState stateOfGame = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
						GameState.Item item;

						// An existing state for this game and level gets the item added, or
						// replaced when an equal item is already in its list; otherwise a new
						// state holding just this item is appended.
						if (stateOfGame != null) {
							stateOfGame.setTime(System.currentTimeMillis());
							item = new GameState.Item();
							item.gameItemId = task.getGameItemId();
							item.gameTaskId = task.getId();
							item.score = 0;
							if (!stateOfGame.getCompletedItems().contains(item))
								stateOfGame.getCompletedItems().add(item);
							else {
								stateOfGame.getCompletedItems().set(stateOfGame.getCompletedItems().indexOf(item), item);
							}
							states.set(states.lastIndexOf(stateOfGame), stateOfGame);
						} else {
							GameState state = new GameState();
							state.setGameId(gameId);
							state.setGameLevelId(gameLevelId);
							state.setTime(System.currentTimeMillis());
							List<GameState.Item> itemList = new ArrayList<>();
							item = new GameState.Item();
							item.gameItemId = task.getGameItemId();
							item.gameTaskId = task.getId();
							item.score = 0;
							itemList.add(item);
							state.setCompletedItems(itemList);
							states.add(state);
						}

						MyPreferences.saveGameStates(getContext(), states);

						// RESULT_OK is returned for time out, completion and quit alike.
						setResult(Activity.RESULT_OK);
						finish();
					}
				}).start();

			}
		};
		timeDialog.setQuestion(getString(R.string.time_passed));
		timeDialog.setCancelable(false);
		timeDialog.show();
	}

	// Dialog – Congratulation Page
	private void showCompletedDialog() {
		// Elapsed wall time since start, including time the info dialog was open, because
		// showInfoDialog does not reset start. For example, 95000 ms gives 1 minute 35 seconds.
		long completedTime = System.currentTimeMillis() - start;
		int minutes = (int) (completedTime / 60000);
		int seconds = (int) (completedTime - minutes * 1000 * 60) / 1000;

		BaseDialog completedDialog = new BaseDialog(this, "", getString(R.string.ok), null) {
			@Override
			public void onNegativeButtonClicked() {
				getString(R.string.share_fb_memory, String.format("%02d", minutes) + ":" + String.format("%02d", seconds), "" + steps);
				finish();
			}

			@Override
			public void onSend() {
				new SpinnerTask(MemoryGameActivity.this, new Runnable() {
					@Override
					public void run() {
						List<GameState> states = MyPreferences.getGameStates(getContext());
						GameState stateOfGame = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
						GameState.Item item;

						if (stateOfGame != null) {
							stateOfGame.setTime(System.currentTimeMillis());
							item = new GameState.Item();
							item.gameItemId = task.getGameItemId();
							item.gameTaskId = task.getId();
							// Unlike the time-out and quit paths, the saved score here comes from
							// the remaining time.
							item.score = getScore();
							if (!stateOfGame.getCompletedItems().contains(item))
								stateOfGame.getCompletedItems().add(item);
							else {
								stateOfGame.getCompletedItems().set(stateOfGame.getCompletedItems().indexOf(item), item);
							}
							states.set(states.lastIndexOf(stateOfGame), stateOfGame);
						} else {
							GameState state = new GameState();
							state.setGameId(gameId);
							state.setGameLevelId(gameLevelId);
							state.setTime(System.currentTimeMillis());
							List<GameState.Item> itemList = new ArrayList<>();
							item = new GameState.Item();
							item.gameItemId = task.getGameItemId();
							item.gameTaskId = task.getId();
							item.score = getScore();
							itemList.add(item);
							state.setCompletedItems(itemList);
							states.add(state);
						}

						MyPreferences.saveGameStates(getContext(), states);

						setResult(Activity.RESULT_OK);
						finish();
					}
				}).start();
			}
		};
		completedDialog.setQuestion(getString(R.string.congrat) + " " + getString(R.string.your_time) + ": " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + ". \n" + sSteps + " " + steps);
		completedDialog.setCancelable(false);
		completedDialog.show();

		// One result image is picked at random from resultFiles, with the path
		// gameDir/gametask_<task id>/<name>; with no result files, no image dialog is shown.
		String file = "";
		if (!taskItem.getResultFiles().isEmpty()) {
			file = taskItem.getResultFiles().get(new Random().nextInt(taskItem.getResultFiles().size()));
			file = ApplicationContext.getGameDir(task.getGameId()) + File.separator + "gametask_" + task.getId() + File.separator + file;
		}
		if (!TextUtils.isEmpty(file)) {
			ImageDialog rewardDialog = new ImageDialog(this, BitmapFactory.decodeFile(file));
			rewardDialog.show();
		}
	}

	private void showDescriptionDialog() {
		String longDescription = "";
		// Falls back to empty text when no game type is found.
		GameType type = GameTypeDAO.getInstance(this).selectById(task.getGameType());
		if (type != null) {
			longDescription = type.getDescription();
		}
		BaseDialog baseDialog = new BaseDialog(this, "", getString(R.string.ok), "") {
			@Override
			public void onNegativeButtonClicked() {

			}

			@Override
			public void onSend() {

			}
		};
		baseDialog.setQuestion(longDescription);
		baseDialog.show();
	}

	private void showInfoDialog() {
		pauseTimer = true;
		// The countdown pauses while the info dialog is open, and either button resumes it; start
		// is not reset here.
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

	private void startTimer() {
		initTimer();
		// The first tick comes after 1 s, then one every 1 s.
		timer.schedule(timerTask, 1000, 1000);
	}

	private void stopTimer() {
		timer.cancel();
	}

	private void showQuitDialog() {
		BaseDialog quitDialog = new BaseDialog(this, null, getString(R.string.btn_yes), getString(R.string.cancel)) {
			@Override
			public void onNegativeButtonClicked() {
				pauseTimer = false;
			}

			@Override
			public void onSend() {
				// The timer stops before the save, so no tick can raise the out-of-time dialog
				// during it.
				stopTimer();
				new SpinnerTask(MemoryGameActivity.this, new Runnable() {
					@Override
					public void run() {
						List<GameState> states = MyPreferences.getGameStates(getContext());
						GameState stateOfGame = GameUtil.getInstance().getStateOfGame(gameId, gameLevelId);
						GameState.Item item;

						if (stateOfGame != null) {
							stateOfGame.setTime(System.currentTimeMillis());
							item = new GameState.Item();
							item.gameItemId = task.getGameItemId();
							item.gameTaskId = task.getId();
							item.score = 0;
							if (!stateOfGame.getCompletedItems().contains(item))
								stateOfGame.getCompletedItems().add(item);
							else {
								stateOfGame.getCompletedItems().set(stateOfGame.getCompletedItems().indexOf(item), item);
							}
							states.set(states.lastIndexOf(stateOfGame), stateOfGame);
						} else {
							GameState state = new GameState();
							state.setGameId(gameId);
							state.setGameLevelId(gameLevelId);
							state.setTime(System.currentTimeMillis());
							List<GameState.Item> itemList = new ArrayList<>();
							item = new GameState.Item();
							item.gameItemId = task.getGameItemId();
							item.gameTaskId = task.getId();
							item.score = 0;
							itemList.add(item);
							state.setCompletedItems(itemList);
							states.add(state);
						}

						MyPreferences.saveGameStates(getContext(), states);

						setResult(Activity.RESULT_OK);
						finish();
					}
				}).start();

			}
		};
		// Dismissing the dialog by cancelling it also resumes the countdown.
		quitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				pauseTimer = false;
			}
		});
		quitDialog.setQuestion(getString(R.string.sure_to_quit_game));
		quitDialog.show();
	}

	@Override
	public void onBackPressed() {
		// The countdown is paused while the quit dialog is shown, so no time is lost while it is
		// open.
		pauseTimer = true;
		showQuitDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the Timer so its thread and ticks do not outlive the activity.
		stopTimer();
	}


}
