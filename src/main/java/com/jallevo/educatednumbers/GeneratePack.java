package com.jallevo.educatednumbers;

import java.util.HashMap;

/**
 * One game's generation settings, its current state and the screen styler.
 */
public class GeneratePack {

    public Settings settings;
    public State state;
    public ScreenStyler styler;

    /** The fixed rules of the game, as GenerateSettings builds them. */
    public static class Settings {
        public String title;
        public boolean titleVisible;
        public int layout;
        public int idBase;
        public int idOffset;
        public int historyLength;
        public int rowSize;
        public int mainCount;
        public int mainMaxMatches;
        public int mainMinMatches;
        public int bonusCount;
        public int bonusMaxMatches;
        public int maxNumber;
        public int maxBonus;
        public boolean hasBonus;
        public boolean bonusInMain;
        public boolean showStats;
        public boolean showHistory;
        public boolean showChecks;
        public String[] drawTimes;
        public RankRule[] rankRules;
        public RankRule[] extraRules;
        public HashMap<String, Integer> versionLimits;
        public int timeoutMs;
    }

    /** What may change while the app runs. */
    public static class State {
        public boolean enabled;
        /** The level the user can buy next, 0 when none. */
        public int upgradeVersion;
    }
}
