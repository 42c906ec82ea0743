/*
 * Exercises the game's states through UiModel: pause and resume, game over and its Tap control,
 * stage clear after the boss at 45000 m, one level-up per thousand metres, and the road groups
 * chosen by distance band. Each test starts from model() or landed() and drives update or ticks
 * directly. gameState is compared with 1 for running, 2 for paused, 5 for game over, 3 for the
 * ended game, 6 for the beaten boss and 4 for stage clear.
 */
package com.lorrorel.game.devil2_xmas.logic;

import static com.lorrorel.game.devil2_xmas.logic.Models.hoveringBoss;
import static com.lorrorel.game.devil2_xmas.logic.Models.landed;
import static com.lorrorel.game.devil2_xmas.logic.Models.model;
import static com.lorrorel.game.devil2_xmas.logic.Models.played;
import static com.lorrorel.game.devil2_xmas.logic.Models.set;
import static com.lorrorel.game.devil2_xmas.logic.Models.shootBoss;
import static com.lorrorel.game.devil2_xmas.logic.Models.tap;
import static com.lorrorel.game.devil2_xmas.logic.Models.ticks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrorel.game.devil2_xmas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

// Jobs 9 and 10: pause, game over, stage clear, level-ups and the difficulty bands
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
    @Test
    public void pauseAndAnyTapResumes() {
        UiModel model = landed();
        // The model's reply to the tap is 3 for the pause and 4 for the resume, and any position
        // resumes.
        assertEquals(3, tap(model, 20, 20));
        assertEquals(2, model.gameState);
        assertTrue(played(R.raw.pause));
        assertEquals(4, tap(model, 240, 100));
        assertEquals(1, model.gameState);
    }

    @Test
    public void gameOverStopsTheRunAndTheTapControlEndsIt() {
        UiModel model = landed();
        set(model, "lives", 1);
        model.getDarts().add(new Crate(60, 150, false, false));
        model.update();
        assertEquals(0, model.getLives());
        assertEquals(5, model.gameState);
        assertEquals(7, model.player.getState());
        int distance = model.getDistance();
        ticks(model, 10);
        assertEquals(distance, model.getDistance());

        // the Tap control is live only once the fade has crossed the screen
        assertEquals(0, tap(model, 240, 100));
        assertEquals(5, model.gameState);
        ticks(model, 320);
        assertEquals(5, model.gameState);
        tap(model, 240, 100);
        assertEquals(3, model.gameState);
    }

    @Test
    public void beatingTheBossAt45000MetresClearsTheStage() {
        UiModel model = landed();
        set(model, "distance", 450000);
        Player boss = hoveringBoss(model);
        Walker walker = new Walker(200, 150, false, false);
        model.getWalkers().add(walker);
        shootBoss(model, 30);
        model.update();
        assertEquals(6, boss.getState());
        assertEquals(6, model.gameState);
        assertEquals(3, walker.getMode());
        assertTrue(played(R.raw.boss_dead));

        // State 6 lasts through the killing update and 328 more; the 329th update after the kill
        // switches to 4.
        ticks(model, 328);
        assertEquals(6, model.gameState);
        model.update();
        assertEquals(4, model.gameState);
    }

    @Test
    public void everyThousandMetresLevelsUpOnce() {
        UiModel model = landed();
        PlayerSprite hud = model.getHud();
        set(model, "distance", 9990);
        model.update();
        assertEquals(0, hud.getMilestone());
        model.update();
        assertEquals(1000, hud.getMilestone());
        assertTrue(played(R.raw.meterwarn));
        // Crossing starts one pulse, and 100 more ticks at the same thousand do not raise the
        // milestone again.
        assertEquals(1, hud.updatePulse());
        ticks(model, 100);
        assertEquals(1000, hud.getMilestone());
    }

    @Test
    public void difficultyBandsShapeTheRoadsAhead() {
        // distance before a tick (metres after it), segments of the next group, its height
        int[][] bands = {{8000, 19, 205}, {8010, 12, 205}, {25000, 9, 235}};
        // 8000 and 8010 are one update apart across a band boundary, so the segment count changes
        // from 19 to 12 at the same height of 205.
        for (int[] band : bands) {
            UiModel model = model();
            set(model, "distance", band[0]);
            model.update();
            LinkedList<Body> roads = model.getRoads();
            roads.clear();
            // Only one road is left in the list, so the next update appends a fresh group. The
            // expected size is the band's segment count plus 3, one of which is this body, and
            // index 1 is the first piece of the new group.
            roads.add(new Body(99, 0, 195, 90, 185, 3, 0, 0, 0));
            model.update();
            assertEquals("at " + band[0], band[1] + 3, roads.size());
            assertEquals("at " + band[0], band[2], roads.get(1).getY());
        }
    }
}
