package com.lorrorel.game.devil2_xmas.logic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Random;

// Drives UiModel as the app does: a 480x320 screen, ticks and taps on the HUD anchors
public final class Models {
    private Models() {
    }

    public static UiModel model() {
        SoundManager.loadSounds(RuntimeEnvironment.getApplication());
        set(SoundManager.class, "lastSound", 0);
        return steady(new UiModel(new ScreenBounds(480, 320), 1));
    }

    // Gives the model's own Random the highest value on every draw: no roll spawns an enemy,
    // roads get no obstacles, and every kill drops a bird. Nor does the clock spawn one: the
    // last walker and dart are made to lie in the future.
    public static UiModel steady(UiModel model) {
        set(model, "lastSwoopTime", Long.MAX_VALUE);
        set(model, "lastDartTime", Long.MAX_VALUE);
        set(model, "random", new Random() {
            @Override
            public int nextInt(int bound) {
                return bound - 1;
            }
        });
        return model;
    }

    // Running on the first road, with the start's 20 ticks of grace over
    public static UiModel landed() {
        UiModel model = model();
        for (int i = 0; i < 100 && model.player.getState() != 1; i++) {
            model.update();
        }
        ticks(model, 20);
        assertEquals(1, model.player.getState());
        return model;
    }

    // Launches the boss and waits until it hovers; many lives, as enemies run into the player
    // meanwhile
    public static Player hoveringBoss(UiModel model) {
        set(model, "lives", 99);
        Player boss = model.getBoss();
        boss.tryLaunch(330);
        for (int i = 0; i < 100 && boss.getPosY() < 130; i++) {
            model.update();
        }
        return boss;
    }

    // Fireballs where the next tick finds them on the boss
    public static void shootBoss(UiModel model, int count) {
        Player boss = model.getBoss();
        for (int i = 0; i < count; i++) {
            model.getBreath().addBullet(boss.getPosX() + 3, boss.getPosY() + 20);
        }
    }

    public static void ticks(UiModel model, int count) {
        for (int i = 0; i < count; i++) {
            model.update();
        }
    }

    // As GameView hands on a touch: down, then up
    public static int tap(UiModel model, int x, int y) {
        model.onTouchDown(x, y);
        int action = model.onTouch(x, y);
        model.onTouchUp();
        return action;
    }

    public static boolean played(int sound) {
        SoundPool pool = get(SoundManager.class, "soundPool");
        return shadowOf(pool).wasResourcePlayed(sound);
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String name) {
        try {
            return (T) field(target, name).get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }
}
