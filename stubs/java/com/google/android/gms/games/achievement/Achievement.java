/*
 * Stand-in for a Play Games achievement (play-services-games); see Games.
 */
package com.google.android.gms.games.achievement;

/**
 * This is a plain class here, but in Play Games Achievement is an interface.
 */
public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    private final String id;
    private final int type;
    private final int currentSteps;

    public Achievement(String id, int type, int currentSteps) {
        this.id = id;
        this.type = type;
        this.currentSteps = currentSteps;
    }

    public int getType() {
        return type;
    }

    public String getAchievementId() {
        return id;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
