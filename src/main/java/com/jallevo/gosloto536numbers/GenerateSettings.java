/*
 * Holds this app's game configuration and builds the GeneratePack view model from it.
 * createViewModel fills the settings first, derives the state from them through GenerateConfig,
 * then picks a styler and registers the listener. The settings describe rows of 5 main numbers up
 * to 36 plus 1 bonus up to 4, five prize ranks and the draw times. applyViewStyle is what the
 * screens call to style their views.
 */
package com.jallevo.gosloto536numbers;

import android.content.Context;
import android.view.View;

import com.jallevo.educatednumbers.GenerateConfig;
import com.jallevo.educatednumbers.GenerateListener;
import com.jallevo.educatednumbers.GeneratePack;
import com.jallevo.educatednumbers.RankRule;
import com.jallevo.educatednumbers.ScreenStyler;
import com.jallevo.educatednumbers.Utils;

import java.util.HashMap;

public class GenerateSettings {
    /**
     * Static flag that the fragments pass to backup, restore and stats code; nothing in this class
     * sets it.
     */
    public static boolean enabled;

    GenerateSettings() {}


    protected static final float[] probabilityWeights = {
            0.7f, /* 1 */
            0.8f, /* 2 */
            0.8f, /* 3 */
            0.8f, /* 4 */
            0.8f, /* 5 */
            0.85f, /* 6 */
            0.75f, /* 7 */
            0.85f, /* 8 */
    };

    /**
     * rowSize 6 equals mainCount 5 plus bonusCount 1, and mainMinMatches and mainMaxMatches are
     * both 5. A new Settings object comes back on each call.
     */
    private GeneratePack.Settings buildGenerateSettings() {
        GeneratePack.Settings mainSettings = new GeneratePack.Settings();
        // build the title
        mainSettings.title = Utils.getTitle(null);
        mainSettings.titleVisible = false;
        mainSettings.layout = GenerateConfig.layoutFor(R.layout.generate_main_container_ver_1);
        mainSettings.idBase = 31700;
        mainSettings.idOffset = 0;

        mainSettings.historyLength = 30;
        mainSettings.rowSize = 6;
        mainSettings.mainCount = 5;
        mainSettings.mainMaxMatches = 5;
        mainSettings.mainMinMatches = 5;

        mainSettings.bonusCount = 1;
        mainSettings.bonusMaxMatches = 1;

        mainSettings.maxNumber = 36;
        mainSettings.maxBonus = 4;
        mainSettings.hasBonus = true;
        mainSettings.bonusInMain = false;
        mainSettings.showStats = true;
        mainSettings.showHistory = true;
        mainSettings.showChecks = true;
        mainSettings.drawTimes = new String[] {
                "",
                "12:00",
                "15:00",
                "18:00",
                "21:00",
                "23:59"
        };
        // The rank table comes from buildRankRules, whose match counts stay within mainCount 5 and
        // bonusCount 1.
        mainSettings.rankRules = buildRankRules();

        mainSettings.extraRules = null;

        mainSettings.versionLimits = new HashMap<>();
        mainSettings.versionLimits.put("0.9",333);
        mainSettings.versionLimits.put("9.1",9999);
        mainSettings.timeoutMs = 30000;
        return mainSettings;
    }

    /**
     * Index 0 is red, and indexes 1 to 3 share numbersTitleColor.
     */
    static int[] getTitleColors(Context context) {
        int colorTextRed = context.getResources().getColor(R.color.red);
        int colorTextBlue = context.getResources().getColor(R.color.numbersTitleColor);
        return new int[] {colorTextRed, colorTextBlue, colorTextBlue, colorTextBlue};
    }

    /**
     * Index 0 holds the lowest rank and index 4 the highest. "Rang 1" needs 5 main and 1 bonus and
     * "Rang 2" 5 main. "Rang 3" to "Rang 5" need 4, 3 and 2 main matches, all with no bonus.
     */
    private RankRule[] buildRankRules() {
        RankRule[] matchRules = new RankRule[5];
        matchRules[4] = new RankRule();
        matchRules[4].name = "Rang 1";
        matchRules[4].mainMatches = 5;
        matchRules[4].bonusMatches = 1;
        matchRules[3] = new RankRule();
        matchRules[3].name = "Rang 2";
        matchRules[3].mainMatches = 5;
        matchRules[3].bonusMatches = 0;
        matchRules[2] = new RankRule();
        matchRules[2].name = "Rang 3";
        matchRules[2].mainMatches = 4;
        matchRules[2].bonusMatches = 0;
        matchRules[1] = new RankRule();
        matchRules[1].name = "Rang 4";
        matchRules[1].mainMatches = 3;
        matchRules[1].bonusMatches = 0;
        matchRules[0] = new RankRule();
        matchRules[0].name = "Rang 5";
        matchRules[0].mainMatches = 2;
        matchRules[0].bonusMatches = 0;
        return matchRules;
    }

    static void applyViewStyle(GeneratePack generatePack, ScreenStyler screenStyler, View view, int screen) {
        // Only generatePack.state.enabled is read, so generatePack and its state must be non-null.
        ScreenStyler.applyStyle(generatePack.state.enabled, screenStyler, view);
    }

    GeneratePack createViewModel(int formCount, Context context, GenerateListener listener){
        GeneratePack pack = new GeneratePack();
        pack.settings = buildGenerateSettings();
        // createState reads pack.settings, so the settings must be assigned on the line before.
        pack.state = GenerateConfig.createState(formCount, pack.settings);
        // A styler exists when the state is enabled or "savedUserLevel" (default 1) is below 4.
        // For example, level 4 with a disabled state gives a null styler.
        pack.styler = (pack.state.enabled || Utils.getPreferences(context).getInt("savedUserLevel", 1) < 4)? ScreenStyler.create() : null;
        GenerateConfig.setListener(listener);

        return pack;
    }
}
