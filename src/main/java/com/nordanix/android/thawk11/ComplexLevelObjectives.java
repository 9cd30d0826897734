package com.nordanix.android.thawk11;

// compile skeleton: replaced by the gameplay work
class ComplexLevelObjectives {
    LevelObjectives base = new LevelObjectives();
    LevelObjectives expert = new LevelObjectives();
    boolean waitForExpert;

    int getProgressStatus(LevelStats stats) {
        return base.getProgressStatus(stats);
    }
}
