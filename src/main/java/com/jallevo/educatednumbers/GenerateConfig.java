package com.jallevo.educatednumbers;

/**
 * Builds the parts of a GeneratePack that do not come from the game's fixed settings.
 */
public class GenerateConfig {

    static GenerateListener listener;

    public static int layoutFor(int layoutId) {
        return layoutId;
    }

    public static GeneratePack.State createState(int formCount, GeneratePack.Settings settings) {
        return new GeneratePack.State();
    }

    public static void setListener(GenerateListener generateListener) {
        listener = generateListener;
    }
}
