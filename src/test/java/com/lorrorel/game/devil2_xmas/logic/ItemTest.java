/*
 * Covers the two token items started by taps on the HUD and the power-ups picked up from the road,
 * all on landed models. A tap returns the action it chose: 5 at (320, 240) spends a first token on
 * the shield, and 6 at (330, 290) spends a second token on the wave. Token counts are set by
 * reflection with Models.set. Effects are read back through the model's getters, the sounds played
 * and the player's state.
 */
package com.lorrorel.game.devil2_xmas.logic;

import static com.lorrorel.game.devil2_xmas.logic.Models.landed;
import static com.lorrorel.game.devil2_xmas.logic.Models.played;
import static com.lorrorel.game.devil2_xmas.logic.Models.set;
import static com.lorrorel.game.devil2_xmas.logic.Models.tap;
import static com.lorrorel.game.devil2_xmas.logic.Models.ticks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrorel.game.devil2_xmas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Jobs 6 and 7: the shield and wave items, and the power-ups
@RunWith(RobolectricTestRunner.class)
public class ItemTest {
    @Test
    public void shieldTokenSweepsKillsJumpsRoadBlocksAndHurtsTheBoss() {
        UiModel model = landed();
        // The shield gets three targets: a dart away from the player, a road segment with its
        // block raised, and the launched boss.
        Crate dart = new Crate(200, 60, false, false);
        model.getDarts().add(dart);
        Body block = new Body(1, 300, 195, 250, 185, 2, 0, 1, 10);
        model.getRoads().add(block);
        model.getBoss().tryLaunch(330);

        // The landed model starts with one first token, and this tap spends it.
        assertEquals(5, tap(model, 320, 240));
        assertTrue(model.getShield().isVisible());
        assertEquals(0, model.getFirstTokens());
        assertTrue(played(R.raw.power_line));

        // Waits at most 30 ticks for the sweep to move the dart out of state 1; state 2 is the
        // killed state, as the wave test also expects.
        for (int i = 0; i < 30 && dart.getState() == 1; i++) {
            model.update();
        }
        assertEquals(2, dart.getState());
        // 100 more ticks let the shield run out.
        ticks(model, 100);
        assertFalse(model.getShield().isVisible());
        assertFalse(block.isActive());
        assertTrue(model.getBoss().getEnergy() < 60);
    }

    @Test
    public void waveTokenStartsTheWaveOnThePlayerAndKills() {
        UiModel model = landed();
        set(model, "secondTokens", 1);
        Crate dart = new Crate(150, 150, false, false);
        model.getDarts().add(dart);

        assertEquals(6, tap(model, 330, 290));
        assertTrue(model.getMagnet().isVisible());
        assertEquals(0, model.getSecondTokens());
        assertEquals(model.player.getPosX(), model.getMagnet().getPosX());
        assertTrue(played(R.raw.fire_wave));
        model.update();
        assertEquals(2, dart.getState());
    }

    @Test
    public void noTokenIsSpentWhileItsItemRunsNorOnTheWaveWhileTransformed() {
        UiModel model = landed();
        // This tap spends the landed model's one token; the refilled token then survives a second
        // tap made while the shield is still showing.
        tap(model, 320, 240);
        set(model, "firstTokens", 1);
        tap(model, 320, 240);
        assertEquals(1, model.getFirstTokens());

        set(model, "secondTokens", 2);
        // The first tap takes the count from 2 to 1, and the second finds the wave running and is
        // refused.
        tap(model, 330, 290);
        tap(model, 330, 290);
        assertEquals(1, model.getSecondTokens());

        UiModel transformed = landed();
        set(transformed, "secondTokens", 1);
        // State 5 is the transform, as the last test shows; the tap still reports action 6 but
        // spends nothing and starts no wave.
        transformed.player.setState(5);
        assertEquals(6, tap(transformed, 330, 290));
        assertEquals(1, transformed.getSecondTokens());
        assertFalse(transformed.getMagnet().isVisible());
    }

    @Test
    public void eachPowerUpDoesItsWorkAndFliesToTheHud() {
        // Kind 5, the transform, has its own test below.
        int[] kinds = {1, 2, 3, 6, 7};
        for (int kind : kinds) {
            UiModel model = landed();
            model.getPowerups().setup(kind, 90, 170);
            model.update();
            assertEquals(0, model.getPowerups().kind);
            assertEquals(kind, model.getHud().getMoveType());
            // Expected per kind: 1 adds a life, 3 to 4; 2 and 3 give the breath 30 or 60 points
            // and raise its flag; 6 and 7 add 6/30 to the first or second meter.
            assertEquals(kind == 1 ? 4 : 3, model.getLives());
            assertEquals(kind == 2 ? 30 : kind == 3 ? 60 : 0, model.getBreath().pointsLeft);
            assertEquals(kind == 2 || kind == 3 ? 1 : 0, model.getBreath().getFlag());
            assertEquals(kind == 6 ? 6 / 30f : 0, model.getCharge(1), 1e-6);
            assertEquals(kind == 7 ? 6 / 30f : 0, model.getCharge(2), 1e-6);
        }
        assertTrue(played(R.raw.food));
    }

    @Test
    public void transformRunsFasterKillsWhatItTouchesFiresThreeFireballsAndEnds() {
        UiModel model = landed();
        model.getPowerups().setup(5, 90, 170);
        model.update();
        assertEquals(5, model.player.getState());
        assertFalse(model.getHud().isMoving());
        assertTrue(played(R.raw.power));

        int distance = model.getDistance();
        // The faster run shows as 12 distance in 10 ticks.
        ticks(model, 10);
        assertEquals(distance + 12, model.getDistance());

        Crate dart = new Crate(60, 150, false, false);
        model.getDarts().add(dart);
        model.update();
        assertEquals(2, dart.getState());
        assertEquals(3, model.getLives());

        // Counting the pickup update as 1, 149 updates have run so far with no fireball. Update
        // 150 fires three at once, and the update after it adds none.
        ticks(model, 137);
        assertTrue(model.getBreath().getBullets().isEmpty());
        model.update();
        assertEquals(3, model.getBreath().getBullets().size());
        model.update();
        assertEquals(3, model.getBreath().getBullets().size());

        // frames 9 to 11 lead into state 3, which here lands at once
        for (int i = 0; i < 30 && model.player.getState() == 5; i++) {
            model.update();
        }
        assertEquals(1, model.player.getState());
    }
}
