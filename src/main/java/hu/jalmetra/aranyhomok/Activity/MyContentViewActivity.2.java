package hu.jalmetra.aranyhomok.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.tinymission.rss.SpinnerDialog;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.Activity.SchematicMapActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.Game.Game;
import hu.jalmetra.EContentViewer.Bean.Game.GameItem;
import hu.jalmetra.EContentViewer.Bean.Game.GameLevel;
import hu.jalmetra.EContentViewer.Bean.Tour;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.GameDAO;
import hu.jalmetra.EContentViewer.db.DAO.TourDAO;
import hu.jalmetra.aranyhomok.MyApplicationContext;
import hu.jalmetra.aranyhomok.R;
import hu.jalmetra.aranyhomok.dialog.ML_BaseDialog;
import hu.jalmetra.aranyhomok.game.CrossWordGameActivity;
import hu.jalmetra.aranyhomok.game.HangmanGameActivity;
import hu.jalmetra.aranyhomok.game.LetterShuffleGameActivity;
import hu.jalmetra.aranyhomok.game.MemoryGameActivity;
import hu.jalmetra.aranyhomok.game.OrderGameActivity;
import hu.jalmetra.aranyhomok.game.QuizGameActivity;
import hu.jalmetra.aranyhomok.game.ScratchGameActivity;
import hu.jalmetra.aranyhomok.game.SliderGameActivity;
import hu.jalmetra.aranyhomok.game.TypeQuizActivity;
import hu.jalmetra.aranyhomok.game.WordSearchGameActivity;
import hu.jalmetra.aranyhomok.game.YesNoQuizGameActivity;

import java.io.File;
import java.util.Iterator;

/**
 * Tartalom oldal
 */
public class MyContentViewActivity extends ContentViewActivity {

    @Override
    public void createWithNationalValueContent(int nationalValueId) {
        Log.d("MyContentViewActivity", String.format(">>>>> createWithNationalValueContent(%s)", nationalValueId));
        Intent myIntent = new Intent(this, MyContentViewActivity.class);
        // The content id depends on mLang, so each language gets its own national value page.
        myIntent.putExtra("ContentID", MyApplicationContext.getNationalValuePage(mLang));
        myIntent.putExtra("PageType", Enums.PageType.ptContent);
        myIntent.putExtra("NationalValueId", nationalValueId);
        startActivity(myIntent);
    }

    @Override
    public void launchTour(int tourId){
    	Tour mTour = TourDAO.getInstance(this).selectByIdAndLang(tourId, mLang);
        // The GPX file for a tour id is named after that id. Tour 12, for example, is looked up as
        // TOURS_DIR/12.gpx.
        File tourFile = new File(ApplicationContext.TOURS_DIR + File.separator + tourId + ".gpx");
    	if (mTour != null) {
    		// A tour with no items but with a GPX file always opens the GPX view, whether the
    		// device is online or not.
    		if ((mTour.getItems() == null || mTour.getItems().isEmpty()) && tourFile.exists()) {
    			Intent myIntent = new Intent(this, MLGpxActivity.class);
    			myIntent.putExtra("tour_id", tourId);
    			myIntent.putExtra("lang", mLang);
                myIntent.putExtra("has_contour", 1);
    			startActivity(myIntent);
    		}
    		else if(mTour.getItems() == null || mTour.getItems().isEmpty()){
    			return;
    		}
    		else if (tourFile.exists()) {
                // Any non-zero value from isOnline counts as online. Offline, the item list page
                // is shown instead of the GPX view.
                if (Conn.isOnline() != 0) {
                    Intent myIntent = new Intent(this, MLGpxActivity.class);
                    myIntent.putExtra("tour_id", tourId);
                    myIntent.putExtra("lang", mLang);
                    myIntent.putExtra("has_contour", 1);
                    startActivity(myIntent);
                }
                else{
                    Intent myIntent = new Intent(this, MyContentViewActivity.class);
                    // The item list is a content page of this same activity, chosen by language,
                    // and TourId tells it which tour to list.
                    myIntent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
                    myIntent.putExtra("PageType", Enums.PageType.ptContent);
                    myIntent.putExtra("TourId", tourId);
                    startActivity(myIntent);
                }
            }
    		else {
    			// From here on the tour has items but no GPX file. Map type 0 shows the item list,
    			// 2 behaves like the GPX case above, and 1 opens the schematic map. Any other map
    			// type opens nothing.
    			if (mTour.getMapType() == 0) {
                    Intent myIntent = new Intent(this, MyContentViewActivity.class);
                    myIntent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
                    myIntent.putExtra("PageType", Enums.PageType.ptContent);
                    myIntent.putExtra("TourId", tourId);
                    startActivity(myIntent);
				}
    			else if(mTour.getMapType() == 2) {
                    // The GPX view is opened here even though no GPX file was found. The offline
                    // fallback is the same item list page as in the other branches.
                    if (Conn.isOnline() != 0) {
                        Intent myIntent = new Intent(this, MLGpxActivity.class);
                        myIntent.putExtra("tour_id", tourId);
                        myIntent.putExtra("lang", mLang);
                        myIntent.putExtra("has_contour", 1);
                        startActivity(myIntent);
                    }
                    else{
                        Intent myIntent = new Intent(this, MyContentViewActivity.class);
                        myIntent.putExtra("ContentID", MyApplicationContext.getTourItemsListPage(mLang));
                        myIntent.putExtra("PageType", Enums.PageType.ptContent);
                        myIntent.putExtra("TourId", tourId);
                        startActivity(myIntent);
                    }
				}
    			else if (mTour.getMapType() == 1) {
    				// SchematicMapActivity reads its own extra names ("tourId", "tourItemId"),
    				// which differ from the "tour_id" key used for MLGpxActivity. It also receives
    				// the current mTourItemId as well as the tour id.
    				Intent myIntent = new Intent(this, SchematicMapActivity.class);
                    myIntent.putExtra("tourId", tourId);
                    myIntent.putExtra("tourItemId", mTourItemId);
                    myIntent.putExtra("lang", mLang);
                    startActivity(myIntent);
				}
    		}
    	}
    }

    @Override
    public void launchGame(int gameId) {
        super.launchGame(mGameId);
        Game mGame = GameDAO.getInstance(this).selectByIdAndLang(gameId, mLang);

        // held in an array so the download callback below can update it
        final int[] levelId = {mGame.getLevels() != null && !mGame.getLevels().isEmpty() ? ((GameLevel) mGame.getLevels().get(0)).getId() : 0};
        if (MyApplicationContext.isGameExists(gameId)) {
            // The level is stored in the application context before any game activity is started.
            MyApplicationContext.setSelectedGameLevel(levelId[0]);
            // A game with exactly one item opens that item's task directly. Any other item count
            // goes to GameStatesActivity instead.
            if (mGame.getItems().size() == 1) {
                GameItem gameItem = (GameItem) mGame.getItems().get(0);
                int taskId = 0;
                int gameType = 0;
                // Only the first mapping for the chosen level counts. If no mapping matches,
                // taskId stays 0.
                for (GameItem.TaskToLevel ttl : gameItem.getTaskToLevels()) {
                    if (ttl.gameLevelId == levelId[0]) {
                        taskId = ttl.gameTaskId;
                        gameType = ttl.gameType;
                        break;
                    }
                }
                // A taskId of 0 means the level has no task, so nothing is started. A gameType not
                // listed below also starts nothing.
                if (taskId != 0) {
                    if (gameType == 3) {
                        Intent myIntent = new Intent(this, MemoryGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        // Every launch here uses request code 233. A result therefore cannot tell
                        // the game types apart by its request code.
                        startActivityForResult(myIntent, 233);
                    } else if (gameType == 4) {
                        Intent myIntent = new Intent(this, SliderGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, 233);
                    } else if (gameType == 2) {
                        // Types 2 and 1 both open QuizGameActivity, and quiz_type tells that
                        // activity which one it got. Only these two branches send that extra.
                        Intent myIntent = new Intent(this, QuizGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("quiz_type", gameType);
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, 233);
                    } else if (gameType == 1) {
                        Intent myIntent = new Intent(this, QuizGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("quiz_type", gameType);
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, 233);
                    } else if (gameType == 12) {
                        Intent myIntent = new Intent(this, YesNoQuizGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, 233);
                    } else if (gameType == 13) {
                        Intent myIntent = new Intent(this, TypeQuizActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, 233);
                    } else if (gameType == 5) {
                        Intent myIntent = new Intent(this, LetterShuffleGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, 233);
                    } else if (gameType == 9) {
                        Intent myIntent = new Intent(this, ScratchGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, 233);
                    } else if (gameType == 11) {
                        Intent myIntent = new Intent(this, OrderGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, 233);
                    } else if (gameType == 6) {
                        Intent myIntent = new Intent(this, HangmanGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, 233);
                    } else if (gameType == 7) {
                        Intent myIntent = new Intent(this, WordSearchGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, 233);
                    } else if (gameType == 15) {
                        Intent myIntent = new Intent(this, CrossWordGameActivity.class);
                        myIntent.putExtra("task_id", taskId);
                        myIntent.putExtra("level_id", levelId[0]);
                        myIntent.putExtra("game_id", gameId);
                        myIntent.putExtra("game_item_id", gameItem.getId());
                        myIntent.putExtra("lang", mLang);
                        startActivityForResult(myIntent, 233);
                    }
                }
            } else {
                Intent myIntent = new Intent(this, GameStatesActivity.class);
                myIntent.putExtra("game_id", gameId);
                myIntent.putExtra("level_id", levelId[0]);
                myIntent.putExtra("lang", mLang);
                startActivityForResult(myIntent, 233);
            }
        } else {
            // The download path runs only through the network-check dialog, which decides when
            // this Runnable is called.
            MyApplicationContext.doWithCheckNetDialog(this, new Runnable() {
                @Override
                public void run() {
                    // The game is read again inside the Runnable. If it is null, nothing is
                    // registered and no dialog is shown.
                    final Game game = GameDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(gameId, mLang);
                    if (game != null) {
                        // The game id is registered before the user answers the download dialog,
                        // so it is recorded even if the download is cancelled.
                        ApplicationContext.addGame(gameId);
                        game.getZipFile();

                        String downloadStr = getString(R.string.download);
                        String ok = getString(R.string.ok);
                        String cancel = getString(R.string.cancel);
                        // Pressing OK (onSend) starts the download task. Cancel does nothing, and
                        // the game is not launched.
                        ML_BaseDialog d = new ML_BaseDialog(MyContentViewActivity.this, downloadStr, ok, cancel) {
                            @Override
                            public void onSend() {
                                (new AsyncTask<Void, Void, Void>() {
                                    SpinnerDialog sd;
                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        sd = new SpinnerDialog(MyContentViewActivity.this);

                                        // The spinner cannot be dismissed by the user while the
                                        // download and processing run. Only onPostExecute closes
                                        // it.
                                        sd.setCancelable(false);
                                        // If showing the spinner throws, the exception is only
                                        // printed, and the download still goes ahead.
                                        try {
                                            sd.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // This runs off the UI thread. The pack has to be
                                        // downloaded before processGamePack can process it, so
                                        // these two calls must stay in this order.
                                        Conn.downloadGame(game.getZipFile(), game.getId());
                                        GameUtil.getInstance().processGamePack(gameId, mLang);
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        // The spinner is closed before the game activity is
                                        // launched.
                                        sd.dismiss();
                                        // The update flag is cleared both in memory and in the
                                        // database, so the two stay in step.
                                        game.setHasUpdate(false);
                                        GameDAO.getInstance(MyContentViewActivity.this).setUpdate(gameId, false);
                                        // The game is read again after processing, so the level
                                        // and item lists come from the pack that was just
                                        // processed and not from the copy captured before the
                                        // download.
                                        Game mGame = GameDAO.getInstance(MyContentViewActivity.this).selectByIdAndLang(gameId, mLang);
                                        // The level is read again after processing, and the
                                        // callback stores it in the shared array that the launch
                                        // code below reads.
                                        levelId[0] = ((GameLevel) mGame.getLevels().get(0)).getId();
                                        if (mGame.getItems().size() == 1) {
                                            GameItem gameItem = (GameItem) mGame.getItems().get(0);
                                            int taskId = 0;
                                            int gameType = 0;
                                            for (GameItem.TaskToLevel ttl : gameItem.getTaskToLevels()) {
                                                if (ttl.gameLevelId == levelId[0]) {
                                                    taskId = ttl.gameTaskId;
                                                    gameType = ttl.gameType;
                                                    break;
                                                }
                                            }
                                            if (taskId != 0) {
                                                if (gameType == 3) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, MemoryGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, 233);
                                                } else if (gameType == 4) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, SliderGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, 233);
                                                } else if (gameType == 2) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, QuizGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("quiz_type", gameType);
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, 233);
                                                } else if (gameType == 1) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, QuizGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("quiz_type", gameType);
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, 233);
                                                } else if (gameType == 12) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, YesNoQuizGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, 233);
                                                } else if (gameType == 13) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, TypeQuizActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, 233);
                                                } else if (gameType == 5) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, LetterShuffleGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, 233);
                                                } else if (gameType == 9) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, ScratchGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, 233);
                                                } else if (gameType == 11) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, OrderGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, 233);
                                                } else if (gameType == 6) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, HangmanGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, 233);
                                                } else if (gameType == 7) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, WordSearchGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, 233);
                                                } else if (gameType == 15) {
                                                    Intent myIntent = new Intent(MyContentViewActivity.this, CrossWordGameActivity.class);
                                                    myIntent.putExtra("task_id", taskId);
                                                    myIntent.putExtra("level_id", levelId[0]);
                                                    myIntent.putExtra("game_id", gameId);
                                                    myIntent.putExtra("game_item_id", gameItem.getId());
                                                    myIntent.putExtra("lang", mLang);
                                                    startActivityForResult(myIntent, 233);
                                                }
                                            }
                                        } else {
                                            Intent myIntent = new Intent(MyContentViewActivity.this, GameStatesActivity.class);
                                            myIntent.putExtra("game_id", gameId);
                                            myIntent.putExtra("level_id", levelId[0]);
                                            myIntent.putExtra("lang", mLang);
                                            startActivityForResult(myIntent, 233);
                                        }
                                    }
                                }).execute();
                            }

                            @Override
                            public void onNegativeButtonClicked() {

                            }
                        };
                        // The zip size is divided by 1000 twice, so 2,500,000 gives "2.5".
                        // String.format uses the default locale, so the decimal separator can come
                        // out as a comma.
                        d.setQuestion(getString(R.string.msg_expected_size, String.format("%.1f", ((float)game.getZipFileSize() / 1000f / 1000f))));
                        d.show();
                    }
                }
            });
        }
    }
}
