/*
 * GameState records one level's progress in a game as a list of items with scores. getScore
 * recomputes the sum on every call. Equality uses only the game and the level, and the nested Item
 * is also Serializable.
 */
package hu.jalmetra.EContentViewer.Bean.Game;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The progress of one game level: the items played so far with their scores. */
public class GameState implements Serializable {

    private int gameId, gameLevelId;
    private long time;
    /**
     * setCompletedItems stores the caller's list reference without copying it.
     */
    private List<Item> completedItems = new ArrayList<>();

    public int getGameId() { return gameId; }
    public void setGameId(int gameId) { this.gameId = gameId; }
    public int getGameLevelId() { return gameLevelId; }
    public void setGameLevelId(int gameLevelId) { this.gameLevelId = gameLevelId; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public List<Item> getCompletedItems() { return completedItems; }
    public void setCompletedItems(List<Item> completedItems) { this.completedItems = completedItems; }

    public int getScore() {
        int score = 0;
        // Items scoring 10 and 5 give 15; an empty list gives 0.
        for (Item i : completedItems) score += i.score;
        return score;
    }

    /** Game and level identify a state. */
    @Override
    public boolean equals(Object o) {
        // time and completedItems are ignored, so two states for the same level compare equal
        // whatever their progress.
        return o instanceof GameState && ((GameState) o).gameId == gameId && ((GameState) o).gameLevelId == gameLevelId;
    }

    @Override
    public int hashCode() { return gameId * 31 + gameLevelId; }

    public static class Item implements Serializable {
        public int gameItemId, gameTaskId, score;

        /** Item and task identify an entry, so a replay replaces its score. */
        @Override
        public boolean equals(Object o) {
            // score is left out, so indexOf or remove on completedItems finds an entry whatever
            // its score.
            return o instanceof Item && ((Item) o).gameItemId == gameItemId && ((Item) o).gameTaskId == gameTaskId;
        }

        @Override
        public int hashCode() { return gameItemId * 31 + gameTaskId; }
    }
}
