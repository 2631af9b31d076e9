package hu.jalmetra.EContentViewer.Bean.Game;

/** A finished level's score on the score board. */
public class GameSave {

    public int gameId, gameLevelId, score;
    public long time;
    public String playerName, lang;
}
