/*
 * Builds the objectives for one challenge at one location. The base LevelObjectives gets the
 * targets needed to pass, the expert set gets extra targets or limits, and some challenges also
 * set waitForExpert. Entries not written here keep LevelObjectives' defaults (aim 0, limit
 * Integer.MAX_VALUE), so they never block a win or cause a fail. Photo challenges also write the
 * static Photographer.shots, so create changes shared state beyond the instance it returns.
 */
package com.nordanix.android.thawk11;

/*
 *  Make LevelObjectives instances.
 */
class LevelObjectivesFactory {
    
    /**
     * Creates a new complex level objective instance for the specified location and challenge.
     * @param location ID of the location
     * @param challenge ID of the challenge
     * @return Newly created complex level objectives instance.
     */
    static ComplexLevelObjectives create(int location, int challenge) {

        ComplexLevelObjectives cobjectives = new ComplexLevelObjectives();
        LevelObjectives objectives = cobjectives.base;

        // Locations 0 to 2 each define challenges 0 to 3; any other pair leaves the instance as
        // ComplexLevelObjectives built it, with nothing written here.
        switch (location) {

            case 0:
                switch (challenge) {
                    case 0:
                        objectives.aims[LevelObjectives.COMPLETE_TUTORIAL]=1;
                        // 90*1000 = 90000; the fail check uses a strict '>', so the expert set
                        // fails once the time stat passes 90000.
                        cobjectives.expert.limits[LevelObjectives.TIME]=90*1000;
                        break;
                    case 1:
                        objectives.limits[LevelObjectives.TIME]=3*60*1000;
                        objectives.aims[LevelObjectives.SCORE]=1000;
                        // A limit of 0 with the strict '>' test means the first fall (to_fail
                        // count 1) breaks the expert objective.
                        cobjectives.expert.limits[LevelObjectives.FALLS]=0;
                        break;
                    case 2:
                        // Static count shared with Photographer; it is 15 here and 10 in the other
                        // two photo challenges.
                        Photographer.shots = 15;
                        objectives.aims[LevelObjectives.PHOTOS_VALUE] = 500;
                        // Met by one photo reported to LevelStats.onPhotoMade with gongHit true.
                        cobjectives.expert.aims[LevelObjectives.PHOTOS_WITH_GONG_HIT] = 1;
                        cobjectives.waitForExpert = true;
                        break;
                    case 3:
                        objectives.aims[LevelObjectives.COMPLEX_AIRS]=3;
                        cobjectives.expert.aims[LevelObjectives.GONG_HITS]=3;
                        cobjectives.expert.limits[LevelObjectives.TIME]=3*60*1000;
                        cobjectives.waitForExpert = true;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (challenge) {
                    case 0:
                        objectives.aims[LevelObjectives.COMPLEX_AIRS]=10;
                        objectives.limits[LevelObjectives.TIME]=3*60*1000;
                        cobjectives.expert.limits[LevelObjectives.FALLS]=0;
                        break;
                    case 1:
                        objectives.limits[LevelObjectives.TIME]=5*60*1000;
                        // Counted by LevelStats.onCrowdTeaserTrickPerformed; the expert limit of 0
                        // below fails on the first missed request.
                        objectives.aims[LevelObjectives.CROWD_TEASER_ASKED_TRICKS_PERFORMED]=5;
                        cobjectives.expert.limits[LevelObjectives.CROWD_TEASER_ASKED_TRICKS_NOT_PERFORMED]=0;
                        break;
                    case 2:
                        objectives.aims[LevelObjectives.SCORE]=2500;
                        cobjectives.expert.aims[LevelObjectives.SCORE]=3000;
                        cobjectives.expert.limits[LevelObjectives.TIME]=3*60*1000;
                        cobjectives.waitForExpert = true;
                        break;
                    case 3:
                        Photographer.shots = 10;
                        objectives.aims[LevelObjectives.PHOTOS_VALUE] = 600;
                        // PHOTOS counts every photo taken, so with a limit of 7 the eighth photo
                        // exceeds it, although ten shots are available.
                        cobjectives.expert.limits[LevelObjectives.PHOTOS] = 7;
                        break;
                    default:
                        break;
                }
                break;
            
            case 2:
                switch (challenge) {
                    case 0:
                        objectives.limits[LevelObjectives.TIME]=5*60*1000;
                        objectives.aims[LevelObjectives.CROWD_TEASER_ASKED_TRICKS_PERFORMED]=10;
                        cobjectives.expert.limits[LevelObjectives.FALLS]=0;
                        break;
                    case 1:
                        objectives.aims[LevelObjectives.COMPLEX_AIRS]=10;
                        objectives.limits[LevelObjectives.TIME]=3*60*1000;
                        cobjectives.expert.limits[LevelObjectives.BIRDS_HITS]=0;
                        break;
                    case 2:
                        Photographer.shots = 10;
                        objectives.aims[LevelObjectives.PHOTOS_VALUE] = 900;
                        // The expert aim raises the same stat, 1100 photo value against 900 for
                        // the base.
                        cobjectives.expert.aims[LevelObjectives.PHOTOS_VALUE] = 1100;
                        cobjectives.waitForExpert = true;
                        break;
                    case 3:
                        // Counted only for chains whose length and bonus are both at least 3, per
                        // LevelStats.onChainMade.
                        objectives.aims[LevelObjectives.TRICK_CHAINS]=8;
                        cobjectives.expert.aims[LevelObjectives.GONG_HITS]=8;
                        cobjectives.expert.limits[LevelObjectives.TIME]=5*60*1000;
                        cobjectives.waitForExpert = true;
                        break;
                    default:
                        break;
                }
                break;
            
            default:{}
        }
        
        return cobjectives;
    }
}
