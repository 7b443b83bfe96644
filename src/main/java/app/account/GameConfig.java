package app.account;

import java.util.ArrayList;

/**
 * Settings and running state of one match. The hosting fragment fills it, the game world reads the
 * rules from it and adds each hand's points to scores, and the score dialog shows it.
 */
public class GameConfig {
    public int playerCount;
    public ArrayList<String> names;
    public ArrayList<String> avatars;
    public ArrayList<Integer> scores;
    // Online only: each seat's room id ("p1".."p4") and whether a computer plays it.
    public ArrayList<String> playerIds;
    public ArrayList<Boolean> playerAI;

    public boolean stackingEnabled;
    public boolean challengeEnabled;
    // On unless the local rules turn it off: the online table plays with it (its Hurray moves 4~, 7~, 8~).
    public boolean sayHurray = true;
    public boolean dragCardsState;
    public int speedState;
    public boolean soundState;
    public boolean musicState;
    public boolean useOldCard;
    public int sortState;

    // Hands in the match, and hands played so far; moveNumber counts the moves of the hand.
    public int handCountState;
    public int handsCompleted;
    public int moveNumber;
    public int roundNumber;

    public boolean online;
    public boolean vsComputer;
    public boolean multiplayer;
    public boolean roomGame;
    public boolean autoStart;
    public int botLevel;
    public long seed;
    public long lastServerId;
    public String roomCode;
    public String roomName;
}
