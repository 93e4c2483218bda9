/*
 * Checks that a missile aimed at a chunk claimed by the shooter's own town is refused while one
 * aimed at another nation's town launches, that disabling towny lets both through, and that
 * prevent_nation also refuses a town of the shooter's own nation.
 */
package me.elravex.rowmissiles;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TownyTest extends ServerTest {

    /**
     * Expected in Steve's chat whenever a target is refused.
     */
    private static final String REFUSED = "[chat Steve] Missiles | You cant target your own town/nation!";

    /** Steve lives in A of nation N1; his launchers at 0 0 and 10 0 aim at a chunk of A and at one of B, in N2. */
    private String fireAtOwnTownThenOther(boolean vault, String... config) throws Exception {
        start(vault, config);
        run("player Steve 0 65 -5", "player Bob 500 65 500", "town Steve A N1", "town Bob B N2", "claim A 100 0", "claim B 0 100");
        launcher(0, 0, "100 0", "standard_missile");
        launcher(10, 0, "0 100", "standard_missile");
        // Called before powering so that the final take returns only what powering the launchers
        // produced.
        take();
        run("power 0 65 0", "power 10 65 0");
        return take();
    }

    @Test
    void refusesTheOwnTownButNotAnotherNations() throws Exception {
        String log = fireAtOwnTownThenOther(true);
        assertTrue(log.contains(REFUSED), log);
        // Matched without a missile name, so no launch of any kind may reach the own town's chunk.
        assertFalse(log.contains("launched at x:100 z:0"));
        assertTrue(log.contains("Standard Missile launched at x:0 z:100"));
    }

    @Test
    void allowsEveryTargetWithTownyDisabled() throws Exception {
        String log = fireAtOwnTownThenOther(true, "towny:\n  enabled: true", "towny:\n  enabled: false");
        assertFalse(log.contains(REFUSED), log);
        assertTrue(log.contains("launched at x:100 z:0"));
    }

    @Test
    void refusesTheOwnNationWithPreventNation() throws Exception {
        start(true, "prevent_nation: false", "prevent_nation: true");
        // Ally's town C shares nation N1 with Steve's A, so only the nation rule can refuse it.
        run("player Steve 0 65 -5", "player Ally 500 65 500", "town Steve A N1", "town Ally C N1", "claim C 100 0");
        launcher(0, 0, "100 0", "standard_missile");
        take();
        run("power 0 65 0");
        String log = take();
        assertTrue(log.contains(REFUSED), log);
        assertFalse(log.contains("launched"));
    }
}
