package com.nordanix.android.thawk11;

/**
 * The objectives of a challenge: the base set to pass it and the expert set
 * to pass it as expert. The expert set only counts once the base set is won.
 */
/* package */ class ComplexLevelObjectives {

    /** The objectives to pass the challenge */
    LevelObjectives base = new LevelObjectives();

    /** The further objectives to pass it as expert */
    LevelObjectives expert = new LevelObjectives();

    /** A won base set does not end the level while the expert set is still in progress */
    boolean waitForExpert = false;

    /**
     * Returns the progress status for the level:
     * -1 (failed), 0 (in progress), 1 (passed) or 2 (passed as expert).
     * A level whose stats say it is finished (a photographer level
     * out of shots) is judged as it stands.
     *
     * @param stat
     *            the LevelStats object for this current
     *            instance of the level
     * @return the progress status
     */
    final int getProgressStatus( LevelStats stat) {
        int status = base.getProgressStatus( stat);

        if (status == LevelObjectives.FAIL) {
            return -1;
        }

        if (status == LevelObjectives.IN_PROGRESS) {
            return stat.levelFinished ? -1 : 0;
        }

        status = expert.getProgressStatus( stat);

        if (status == LevelObjectives.WIN) {
            return 2;
        }

        if (status == LevelObjectives.IN_PROGRESS && waitForExpert && !stat.levelFinished) {
            return 0;
        }

        return 1;
    }
}
