/*
 * Exercises the boss through UiModel alone: it launches after an idle wait, hovers and lunges,
 * fires bombs, drones and aimed missiles, loses energy to bullets, points and the wave, and leaves
 * when beaten. Each test builds a fresh model with the Models helpers, drives it with update or
 * ticks, and reads the results through getters, with played reporting which sounds were started.
 * hoveringBoss puts the boss straight into its hovering state, and shootBoss adds the given number
 * of bullets aimed at it.
 */
package com.lorrorel.game.devil2_xmas.logic;

import static com.lorrorel.game.devil2_xmas.logic.Models.hoveringBoss;
import static com.lorrorel.game.devil2_xmas.logic.Models.landed;
import static com.lorrorel.game.devil2_xmas.logic.Models.model;
import static com.lorrorel.game.devil2_xmas.logic.Models.played;
import static com.lorrorel.game.devil2_xmas.logic.Models.set;
import static com.lorrorel.game.devil2_xmas.logic.Models.shootBoss;
import static com.lorrorel.game.devil2_xmas.logic.Models.ticks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorrorel.game.devil2_xmas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;

// Job 8: the boss
@RunWith(RobolectricTestRunner.class)
public class BossTest {
    @Test
    public void launchesAfterTheIdleWaitThenHoversAndLunges() {
        UiModel model = model();
        set(model, "lives", 99);
        Player boss = model.getBoss();
        // After 900 ticks the boss is still idle; the very next update launches it at x 330, y
        // -150, above the screen.
        ticks(model, 900);
        assertEquals(0, boss.getState());
        model.update();
        assertEquals(1, boss.getState());
        assertEquals(-150, boss.getPosY());
        assertEquals(330, boss.getPosX());
        assertTrue(played(R.raw.power_line));

        // Eighty ticks later it has come down into y 130 to 219 and moved left of its launch x.
        ticks(model, 80);
        assertTrue(boss.getPosY() >= 130 && boss.getPosY() < 220);
        assertTrue(boss.getPosX() < 330);
    }

    @Test
    public void firesBombsDronesAndAimedMissilesAndAPointSplitsABomb() {
        UiModel model = landed();
        hoveringBoss(model);
        LinkedList<Bomb> bombs = model.getSoldiers();
        // Waits up to 400 updates for the boss to drop its first bomb.
        for (int i = 0; i < 400 && bombs.isEmpty(); i++) {
            model.update();
        }
        Bomb bomb = bombs.getFirst();
        assertEquals(1, bomb.getState());

        // clear of the boss, a point splits the bomb, and the next point kills a half
        ticks(model, 8);
        // A point 2 px left of the bomb and 10 px below its position splits it into two halves in
        // state 2. A second point 5 px below kills the first half (state 3).
        model.getBreath().addPoint(bomb.getPosX() - 2, bomb.getPosY() + 10, true);
        model.update();
        assertEquals(2, bombs.size());
        assertEquals(2, bomb.getState());
        assertEquals(2, bombs.getLast().getState());
        model.getBreath().addPoint(bomb.getPosX() - 2, bomb.getPosY() + 5, true);
        model.update();
        assertEquals(3, bomb.getState());

        LinkedList<Missile> missiles = model.getCannons();
        // Runs until there is at least one missile and one drone (the archers list), giving up
        // after 1100 updates.
        for (int i = 0; i < 1100 && (missiles.isEmpty() || model.getArchers().isEmpty()); i++) {
            model.update();
        }
        assertFalse(model.getArchers().isEmpty());
        Missile missile = missiles.getFirst();
        int x = missile.getPosX();
        int y = missile.getPosY();
        // aimed 30 px below where the player stood: left, and down to it
        int target = model.player.getPosY() + 30;
        model.update();
        // A missile moves 10 px left per update, and its y never gets farther from its target.
        assertEquals(x - 10, missile.getPosX());
        assertTrue(Math.abs(missile.getPosY() - target) <= Math.abs(y - target));
    }

    @Test
    public void aMissileFiredFromBesideItsTargetDropsOntoItInOneStep() {
        // The target x of 45 lies within one 10 px step of the start x of 50, so a single move
        // puts the missile at x 40 with y set straight to the target's 130.
        Missile missile = new Missile(50, 100, 45, 130);
        missile.move();
        assertEquals(40, missile.getPosX());
        assertEquals(130, missile.getPosY());
    }

    @Test
    public void bulletsPointsAndTheWaveHurtIt() {
        UiModel model = landed();
        Player boss = hoveringBoss(model);

        // One bullet costs one energy (58), is removed, leaves one spark and plays enemy_dead.
        shootBoss(model, 1);
        model.update();
        assertEquals(58, boss.getEnergy());
        assertTrue(model.getBreath().getBullets().isEmpty());
        assertEquals(1, model.getSparks().size());
        assertTrue(played(R.raw.enemy_dead));

        // A point 40 px into the boss's box costs one more energy (57).
        model.getBreath().addPoint(boss.getPosX() + 40, boss.getPosY() + 40, true);
        model.update();
        assertEquals(57, boss.getEnergy());

        // The wave is fired only after the boss is back in state 1; with one token, tapping
        // 330,290 costs one more energy.
        for (int i = 0; i < 20 && boss.getState() != 1; i++) {
            model.update();
        }
        set(model, "secondTokens", 1);
        model.onTouch(330, 290);
        model.update();
        assertEquals(56, boss.getEnergy());
    }

    @Test
    public void beatenItLeavesWithABirdShowerAndAPowerUp() {
        UiModel model = landed();
        Player boss = hoveringBoss(model);
        // Thirty bullets beat it, so it enters state 4, escaping, with the boss_escape sound.
        shootBoss(model, 30);
        model.update();
        assertEquals(4, boss.getState());
        assertTrue(played(R.raw.boss_escape));

        // The power-up is reset first, so the kind and x read later come from the boss leaving.
        model.getPowerups().reset();
        int birds = model.birds.size();
        for (int i = 0; i < 100 && boss.getState() != 0; i++) {
            model.update();
        }
        assertEquals(0, boss.getState());
        // By the time it is back in state 0 it has dropped at least six birds and a non-empty
        // power-up at x 430.
        assertTrue(model.birds.size() >= birds + 6);
        assertEquals(430, model.getPowerups().getX());
        assertTrue(model.getPowerups().kind != 0);
    }
}
