/*
 * Wraps one private SharedPreferences file named "hurray" behind a lazily created singleton, with
 * typed getters and setters for game settings, counters and account data. Each setter opens an
 * editor and calls apply(), so later reads see the new value at once while the disk write happens
 * in the background. Profiles, stats, config and the user-info map are stored as Gson JSON strings
 * and decoded again on each read; storing null for them removes the key. Getters return fixed
 * defaults for missing keys, and a few defaults, such as player names, are computed on every call.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.cat.mycards.MainApplication;
import com.cat.mycards.R;
import com.google.gson.Gson;

import app.model.GameConfig;
import app.model.PlayerProfile;
import app.model.UserStats;

import org.json.JSONObject;

public class PreferenceStore {

    private final SharedPreferences preferences;
    private final Context context;
    private static PreferenceStore instance;

    /**
     * MainApplication's context must be available when this first runs; MODE_PRIVATE limits the
     * file to this app.
     */
    private PreferenceStore() {
        context = MainApplication.getAppContext();
        preferences = context.getSharedPreferences("hurray", Context.MODE_PRIVATE);
    }

    /**
     * Drops only the cached object; stored values stay on disk, and the next getInstance reopens
     * the same file.
     */
    public void clearInstance() {
        instance = null;
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }

        return instance;
    }

    public void setChallengeEnabled(boolean enableChallenge) {
        preferences.edit().putBoolean("enable_challenge", enableChallenge).apply();
    }

    public void setStackingEnabled(boolean enableStacking) {
        preferences.edit().putBoolean("enable_stacking", enableStacking).apply();
    }

    public void setAutoOpt(boolean set) {
        preferences.edit().putBoolean("preferences_autoOpt", set).apply();
    }

    public void setDisableApp(boolean disableReleased) {
        preferences.edit().putBoolean("DisableApp", disableReleased).apply();
    }

    public void setTncAccepted(boolean accepted) {
        preferences.edit().putBoolean("preferences_tNc", accepted).apply();
    }

    public void setFriendStatus(boolean status) {
        preferences.edit().putBoolean("preferences_FriendStatus", status).apply();
    }

    public void setGcmIdRegistered(boolean registered) {
        preferences.edit().putBoolean("GcmIdRegistered", registered).apply();
    }

    public void setTournament(boolean val) {
        preferences.edit().putBoolean("tournament", val).apply();
    }

    public void setStatsUpdateAvailable(boolean val) {
        preferences.edit().putBoolean("preferences_statsUpdateAvailable", val).apply();
    }

    public void setCompletedGames(int num) {
        preferences.edit().putInt("preference_completedGames", num).apply();
    }

    public void setWinCount(int count) {
        preferences.edit().putInt("preference_winCount", count).apply();
    }

    public void setFirstTimeUser(boolean val) {
        preferences.edit().putBoolean("preference_firstTimeUser", val).apply();
    }

    public void setAppSessions(int sessions) {
        preferences.edit().putInt("preference_appSessions", sessions).apply();
    }

    public void setReviewDialogLastShownAt(int sessions) {
        preferences.edit().putInt("preference_reviewDialogLastShownAt", sessions).apply();
    }

    public void setReviewed(boolean reviewed) {
        preferences.edit().putBoolean("preference_reviewed", reviewed).apply();
    }

    /**
     * Keys are namespaced, e.g. key "x" is stored as "preference_appInfo_x". LoginManager keeps
     * its own app-info map under "preferences_FBMapping" instead.
     */
    public void setAppInfo(String key, String value) {
        preferences.edit().putString("preference_appInfo_" + key, value).apply();
    }

    public void setSoundState(boolean turnSoundON) {
        preferences.edit().putBoolean("soundState", turnSoundON).apply();
    }

    public void setMusicState(boolean turnMusicON) {
        preferences.edit().putBoolean("musicState", turnMusicON).apply();
    }



    public void setMinSupportedAppVersion(String minVersion) {
        preferences.edit().putString("preferences_minSupportedAppVersion", minVersion).apply();
    }

    public void setLastServerId(long value) {
        preferences.edit().putLong("preferences_lastServerId", value).apply();
    }

    public void setLastGameId(String value) {
        preferences.edit().putString("preferences_lastGameId", value).apply();
    }

    public void setSpeedState(int speedState) {
        preferences.edit().putInt("speedState", speedState).apply();
    }

    public void setDragCardsState(boolean enableDragCards) {
        preferences.edit().putBoolean("dragCardsState", enableDragCards).apply();
    }

    public void setHandCountState(int handCountState) {
        preferences.edit().putInt("handCountState", handCountState).apply();
    }



    public void setSayHurray(boolean sayHurray) {
        preferences.edit().putBoolean("say_hurray", sayHurray).apply();
    }

    public void setPlayerCount(int count) {
        preferences.edit().putInt("playerCount", count).apply();
    }

    /**
     * One key per player, e.g. id 2 uses "playerName2"; getPlayerName supplies a default while it
     * is unset.
     */
    public void setPlayerName(int playerId, String name) {
        preferences.edit().putString("playerName" + playerId, name).apply();
    }

    public void setPlayerScore(int playerId, int score) {
        preferences.edit().putInt("playerScore" + playerId, score).apply();
    }

    /**
     * Same per-player key scheme as names, e.g. id 1 uses "imageNo1".
     */
    public void setImageNo(int playerId, int imageNo) {
        preferences.edit().putInt("imageNo" + playerId, imageNo).apply();
    }

    public void setSavedRoom(String room) {
        preferences.edit().putString("preference_savedRoom", room).apply();
    }

    public void setSavedApps(String val) {
        preferences.edit().putString("preferences_savedApps", val).apply();
    }

    public void setSavedRoomFee(long fee) {
        preferences.edit().putLong("preferences_saved_room_fee", fee).apply();
    }

    public void markShared() {
        preferences.edit().putBoolean("shared", true).apply();
    }

    public void markNameRestored() {
        preferences.edit().putBoolean("restored_name", true).apply();
    }

    public void markRated() {
        preferences.edit().putBoolean("rated", true).apply();
    }

    public void setHandsCompleted(int count) {
        preferences.edit().putInt("handsCompleted", count).apply();
    }

    public void setConfigVersion(long version) {
        preferences.edit().putLong("currentConfigVersion", version).apply();
    }

    /**
     * val must be non-null since it is trimmed; surrounding whitespace is not stored.
     */
    public void setAvailableServerIds(String val) {
        preferences.edit().putString("preferences_available_server_ids", val.trim()).apply();
    }

    /**
     * The name is used as the key as-is, so a flag named like another key here overwrites that
     * setting, e.g. setFlag("soundState", false) turns isSoundState off.
     */
    public void setFlag(String flagName, boolean state) {
        preferences.edit().putBoolean(flagName, state).apply();
    }

    public void setRandomSearched(String value) {
        preferences.edit().putString("preferences_RandomSearched", value).apply();
    }

    public void setHardAppStop(boolean value) {
        preferences.edit().putBoolean("preferences_isHardAppStop", value).apply();
    }

    /**
     * Holds LoginManager's whole app-info map as one JSON object string.
     */
    public void setFbMapping(String mapping) {
        preferences.edit().putString("preferences_FBMapping", mapping).apply();
    }
    public void setFcmId(String id) {
        preferences.edit().putString("FcmId", id).apply();
    }

    public boolean isMusicState() {
        // Music is on until explicitly turned off.
        return preferences.getBoolean("musicState", true);
    }


    public int getPlayerScore(int id) {
        return preferences.getInt("playerScore" + id, 0);
    }



    public boolean isRestoredName() {
        return preferences.getBoolean("restored_name", false);
    }

    public int getReviewDialogLastShownAt() {
        return preferences.getInt("preference_reviewDialogLastShownAt", 0);
    }

    public boolean isReviewed() {
        return preferences.getBoolean("preference_reviewed", false);
    }

    public String getSavedApps() {
        // The default is the string "2", not a number.
        return preferences.getString("preferences_savedApps", "2");
    }

    public String getSavedRoom() {
        // Null means no room has been saved.
        return preferences.getString("preference_savedRoom", null);
    }

    public long getSavedRoomFee() {
        // -1 means no fee has been saved.
        return preferences.getLong("preferences_saved_room_fee", -1);
    }

    public boolean isSayHurray() {
        // On by default.
        return preferences.getBoolean("say_hurray", true);
    }


    public boolean isSoundState() {
        // Sound is on until explicitly turned off.
        return preferences.getBoolean("soundState", true);
    }


    public int getSortState() {
        return preferences.getInt("sortState", 1);
    }

    public int getSpeedState() {
        // Both sort and speed states default to 1 when unset.
        return preferences.getInt("speedState", 1);
    }

    public boolean isStackingEnabled() {
        return preferences.getBoolean("enable_stacking", false);
    }

    public boolean isChallengeEnabled() {
        return preferences.getBoolean("enable_challenge", false);
    }

    public boolean isStatsUpdateAvailable() {
        return preferences.getBoolean("preferences_statsUpdateAvailable", false);
    }

    public boolean isTncAccepted() {
        return preferences.getBoolean("preferences_tNc", false);
    }

    /**
     * A null user stores null, which SharedPreferences treats as removing the key. Either way the
     * restored-name flag is set, which LoginManager.syncUser reads to keep the cloud profile on
     * later logins.
     */
    public void saveUser(PlayerProfile user) {
        Gson gson = new Gson();
        String userData = null;

        if (user != null) {
            userData = gson.toJson(user);
        }

        preferences.edit().putString("user_data", userData).apply();
        markNameRestored();
    }

    /**
     * Returns null when nothing is stored. The JSON is decoded anew on each call, so changes to
     * the returned object persist only through saveUser.
     */
    public PlayerProfile getUser() {
        Gson gson = new Gson();
        PlayerProfile playerProfile;
        String profileJson = preferences.getString("user_data", null);
        if (profileJson != null) {
            playerProfile = gson.fromJson(profileJson, PlayerProfile.class);

        } else {
            playerProfile = null;
        }

        return playerProfile;
    }

    /**
     * The JSONObject is serialized with Gson rather than its own toString, and getUserInfoMap
     * decodes it the same way, so both sides must change together.
     */
    public void saveUserInfoMap(JSONObject map) {
        String json = null;
        if (map != null) {
            Gson gson = new Gson();
            json = gson.toJson(map);
        }
        preferences.edit().putString("preferences_UserInfoMap", json).apply();
    }

    public JSONObject getUserInfoMap() {
        String json = preferences.getString("preferences_UserInfoMap", null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, JSONObject.class);
        }

        return null;
    }


    /**
     * Same null handling as saveUser: a null value removes the stored stats.
     */
    public void saveUserStats(UserStats stats) {
        String statsJson = null;

        if (stats != null) {
            Gson gson = new Gson();
            statsJson = gson.toJson(stats);
        }
        preferences.edit().putString("userStats", statsJson).apply();
    }

    public UserStats getUserStats() {
        Gson gson = new Gson();
        String statsJson = preferences.getString("userStats", null);
        if (statsJson != null) {
            return gson.fromJson(statsJson, UserStats.class);
        } else {
            return null;
        }
    }


    public int getWinCount() {
        return preferences.getInt("preference_winCount", 0);
    }

    public boolean isTournament() {
        return preferences.getBoolean("tournament", false);
    }

    /**
     * The default is playerId + 1, so player 0 gets image 1 and player 3 image 4 until set.
     */
    public int getImageNo(int playerId) {
        return preferences.getInt("imageNo" + playerId, playerId + 1);
    }

    /**
     * Defaults to 4. Values of 6 or more come back as 6 and smaller values unchanged, e.g. stored
     * 8 returns 6 and stored 2 returns 2.
     */
    public int getPlayerCount() {
        int playerCount = preferences.getInt("playerCount", 4);

        return playerCount >= 6 ? 6 : playerCount;
    }

    /**
     * The default for player 0 is the me1 string; other players get the player string followed by
     * id + 1, e.g. id 2 gives that string plus "3". Resources are read on every call, even when a
     * name is stored.
     */
    public String getPlayerName(int playerId) {
        final Resources resources = context.getResources();
        return preferences.getString("playerName" + playerId,
                (playerId == 0) ? resources.getString(R.string.me1)
                        : resources.getString(R.string.player) + (playerId + 1));
    }

    public String getAppInfo(String key) {
        return preferences.getString("preference_appInfo_" + key, null);
    }

    public boolean isAutoOpt() {
        // Auto opt is on by default.
        return preferences.getBoolean("preferences_autoOpt", true);
    }

    public String getAvailableServerIds() {
        // An empty string, not null, means no server ids are stored.
        return preferences.getString("preferences_available_server_ids", "");
    }

    /**
     * A null config removes the stored one; getConfig then returns null.
     */
    public void saveConfig(GameConfig config) {
        String configJson = null;
        if (config != null) {
            Gson gson = new Gson();
            configJson = gson.toJson(config);
        }
        preferences.edit().putString("config_data", configJson).apply();
    }

    public GameConfig getConfig() {
        String configFromJson = preferences.getString("config_data", null);
        if (configFromJson != null) {
            Gson gson = new Gson();
            return gson.fromJson(configFromJson, GameConfig.class);
        }

        return null;
    }

    public String getBetRooms() {
        // The default is computed by ShareUtils on every call, even when a value is stored.
        return preferences.getString("preferences_betRooms", ShareUtils.getDefaultBetRooms());
    }

    public long getConfigVersion() {
        // 0 means no config version has been recorded.
        return preferences.getLong("currentConfigVersion", 0);
    }

    public Boolean getFlag(String flagName) {
        // A flag that was never set reads as true. The result is an autoboxed primitive, so it is
        // never null.
        return preferences.getBoolean(flagName, true);
    }

    public boolean isDebugMode() {
        return preferences.getBoolean("preferences_debugMode", false);
    }

    public boolean isAppDisabled() {
        return preferences.getBoolean("DisableApp", false);
    }

    public boolean isDragCardsState() {
        return preferences.getBoolean("dragCardsState", false);
    }

    public int getHandCountState() {
        // Defaults to 5 when unset.
        return preferences.getInt("handCountState", 5);
    }

    public boolean isHardAppStop() {
        return preferences.getBoolean("preferences_isHardAppStop", false);
    }

    public int getHandsCompleted() {
        return preferences.getInt("handsCompleted", 0);
    }

    public String getFbMapping() {
        return preferences.getString("preferences_FBMapping", null);
    }

    public String getFcmId() {
        return preferences.getString("FcmId", null);
    }

    public int getAppSessions() {
        return preferences.getInt("preference_appSessions", 0);
    }

    public int getCompletedGames() {
        return preferences.getInt("preference_completedGames", 0);
    }

    public String getCountryCode() {
        // Null when no country code is stored.
        return preferences.getString("preference_countryCode", null);
    }

    public boolean isFirstTimeUser() {
        // True until something stores false.
        return preferences.getBoolean("preference_firstTimeUser", true);
    }

    public boolean isFriendStatus() {
        return preferences.getBoolean("preferences_FriendStatus", true);
    }

    public boolean isGcmIdRegistered() {
        return preferences.getBoolean("GcmIdRegistered", false);
    }

    public String getMinSupportedAppVersion() {
        return preferences.getString("preferences_minSupportedAppVersion", null);
    }

    public String getFourPlayerActiveBetRoomsId() {
        // Both active bet-room ids default to "1".
        return preferences.getString("preferences_FourPlayerActiveBetRoomsId", "1");
    }

    public String getFriendsActiveBetRoomsId() {
        return preferences.getString("preferences_FriendsActiveBetRoomsId", "1");
    }

    public int getShareCounter() {
        return preferences.getInt("shareCounter", 0);
    }

    public void incrementShareCount() {
        // Stores the current count plus one, e.g. 4 becomes 5; an unset counter becomes 1.
        preferences.edit().putInt("shareCounter", getShareCounter() + 1).apply();
    }

    public void setLastShareCounter(int counter) {
        preferences.edit().putInt("lastShareCounter", counter).apply();
    }

    public boolean isOnlineStatusPending() {
        return preferences.getBoolean("onlineStatusPending", false);
    }

    public void setOnlineStatusPending(boolean pending) {
        preferences.edit().putBoolean("onlineStatusPending", pending).apply();
    }

    public boolean isDataLoaded() {
        return preferences.getBoolean("dataLoaded", false);
    }

    public void setDataLoaded(boolean loaded) {
        preferences.edit().putBoolean("dataLoaded", loaded).apply();
    }
}
