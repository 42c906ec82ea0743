/*
 * Holds and advances the whole state of one run of a side-scrolling game. That state covers the
 * player, a road built from blocks, several enemy kinds, a boss with its projectiles, collectible
 * birds, a single power-up slot, and the player's breath weapon, shield and magnet. update() is
 * called once per tick and follows a fixed order: scroll roads and layers, resolve weapon hits,
 * move enemies and the player, check landing and damage, handle birds and the power-up, prune
 * objects, advance the boss, then spawn new content and retune difficulty from the distance run.
 * onTouchDown, onTouch and onTouchUp turn touches near HUD controls into pause, jump, shield,
 * magnet and breath actions, with gameState deciding what is allowed. Renderers read the state
 * through getters that hand out the live objects and lists.
 */
package com.lorrorel.game.devil2_xmas.logic;

import android.graphics.Point;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

/**
 * Positions are pixels, and screen.centerX and centerY serve as the spawn and removal limits on
 * the right and at the bottom. distance is summed in tenths of a meter, so every distance / 10 in
 * this class is meters.
 */
public final class UiModel
{
    /**
     * The touch-controlled runner. As this class uses its states: 1 on the ground, 2 rising after
     * a jump, 3 falling, 4 crash fall that costs a life, 5 transformed by a power-up, 6 set once
     * the boss is in state 6, 7 after game over. update() skips movement and damage in states 0,
     * 5, 6 and 7.
     */
    public BossController player;

    /**
     * Birds are added by addBird; update() scrolls them, and overlapping the player turns one to
     * state 2 and adds one charge piece.
     */
    public LinkedList<Bird> birds;
    public ParallaxLayer backLayer;
    public ParallaxLayer frontLayer;
    /**
     * Holds three breath weapons: a beam while getActive() is 1, a list of points and a list of
     * Flicker bullets. fireBreath chooses which one a tap creates.
     */
    private BulletPool breath;
    /**
     * Road blocks in left-to-right order. generateRoad appends to the right of getLast(), and
     * update() drops blocks whose right edge passes 0. All blocks from one generateRoad call share
     * a group id.
     */
    private LinkedList<Body> roads;

    /**
     * Darts are Crate objects created by addDart. State 1 is live, 2 is hit and drifting right,
     * and 0 is removed in the prune pass.
     */
    private LinkedList<Crate> darts;
    /**
     * Walkers on the road. Mode 1 walks, 2 drops, 3 is hit, 4 only scrolls, and 0 is pruned.
     */
    private LinkedList<Walker> walkers;
    /**
     * Spark effects are added where breath points or bullets strike the boss; the prune loop drops
     * one as soon as its state is no longer 1.
     */
    private LinkedList<Effect> sparks;
    /**
     * Soldiers (Bomb), archers (Drone) and cannons (Missile) are created by updateShooters from
     * the boss. The hit state that every collision loop skips is 3 for soldiers and missiles and 4
     * for archers.
     */
    private LinkedList<Bomb> soldiers;
    private LinkedList<Drone> archers;
    private LinkedList<Missile> cannons;

    /**
     * The boss. State 0 means absent, 1 hovers and attacks, 4 climbs off screen, and 6 sinks after
     * the final defeat; launchBoss brings it in through tryLaunch.
     */
    private Player boss;
    private Sparkle sparkle;
    /**
     * A single power-up slot. kind 0 means empty, and spawnPowerupDrop refuses to place another
     * while kind is non-zero, so at most one power-up exists at a time.
     */
    private Camera powerups;
    /**
     * The shield (Banner) and magnet (Snowman) are timed area weapons; while visible they destroy
     * what they overlap in update(). The magnet is repositioned onto the player every tick.
     */
    private Banner shield;
    private Snowman magnet;
    /**
     * The HUD sprite supplies touch zones by control type (1 jump, 2 breath, 3 pause, 5 shield, 6
     * magnet, 7 end) and runs the milestone, tilt, blink, flash and charge animations.
     */
    private PlayerSprite hud;

    /**
     * Game flow values: 1 playing, 2 paused by touch, 3 finished (after endTimer or the end
     * control), 4 reached after transitionTimer, 5 game-over sequence, 6 boss-defeat sequence.
     * onTouch ignores touches in 3, 4 and 6.
     */
    public int gameState;

    private Random random = new Random();

    private ScreenBounds screen;
    /**
     * The meter mark that maybeSpawnBoss compares against (plus 500). It starts at 0 and grows by
     * 600 each time the check passes.
     */
    private int bossThreshold = 0;
    /**
     * Pacing of a timed dart wave. setSpawnTarget resets all three, and spawnTimedDart releases
     * darts until spawnedCount reaches spawnTarget.
     */
    private int spawnTick = 0;
    private int spawnedCount = 0;
    private int spawnTarget = 0;

    /**
     * Holds 1 or 2, selecting cruising speed 9 or 10. setPhase(3) halts scrolling without storing
     * 3, so phase keeps the last moving value, which the transform ending reads to restore speed.
     */
    private int phase;
    /**
     * The sum of scrollSpeed over all ticks. It never shrinks, because scrollSpeed is only ever
     * set to 0, 9, 10 or 12.
     */
    private int distance;
    /**
     * Ranges 0 to 2 and sets how many enemy kinds spawnRandomEnemy can roll.
     */
    private int difficulty;
    private int levelId;
    /**
     * The sum of every positive piece count passed to addCharge.
     */
    private int score;
    /**
     * Progress toward the next first or second token. addCharge converts 30 pieces into one token
     * and restarts the charge at 0.
     */
    private int firstCharge;
    private int secondCharge;
    /**
     * Spendable uses: first tokens start the shield, second tokens start the magnet. The run
     * begins with one shield token.
     */
    private int firstTokens;
    private int secondTokens;
    /**
     * Both counters only ever increase: hitCount on each destroyed dart or walker, pickupCount on
     * each placed power-up.
     */
    private int hitCount;
    private int pickupCount;
    private int lives;
    /**
     * Ticks left before a collision can cost another life. It is set to 20 after each hit and
     * after each respawn.
     */
    private int hitCooldown;

    /**
     * Wall-clock milliseconds of the last breath point, dart and walker. They back rate limits
     * that do not depend on the tick rate.
     */
    private long lastBreathTime;
    private long lastDartTime;
    private long lastSwoopTime;

    /**
     * Tick counter and threshold for shouldSpawnDragon, which gates walker spawning.
     */
    private int dragonTimer;
    private int dragonDelay;
    /**
     * Tick counter for shouldSpawnEnemy, compared against dartDelay.
     */
    private int enemySpawnTimer;
    private int dartDelay;
    /**
     * Countdowns in ticks. When transitionTimer runs out, update() sets gameState 4; when endTimer
     * runs out, gameState 3.
     */
    private int transitionTimer;
    private int endTimer;

    /**
     * Pixels per tick that roads, enemies, birds and the power-up shift left. It is 9 or 10 by
     * phase, 12 while transformed, and 0 once halted.
     */
    private int scrollSpeed;
    /**
     * Bound of a 1-in-n random roll used by both spawn gates. currentSpawnChance replaces it with
     * 2 while transformed.
     */
    private int spawnChance;
    /**
     * A new road group gets minSegments plus 0 to segmentRange-1 segments of 250 px.
     */
    private int minSegments;
    private int segmentRange;
    /**
     * How far left of centerX kind 1 and kind 3 random enemies may appear.
     */
    private int edgeMargin;
    /**
     * When 1, spawnWalker also makes swooping walkers on rolls 4 and 5.
     */
    private int hardMode;
    private int roadSerial;
    /**
     * At 0, new group heights stay near 195 and depend on the previous group. Non-zero values roll
     * wider heights, and in update() the value is also the pixels per tick that the player's road
     * group drifts back toward 195 to 205.
     */
    private int roadStyle;
    /**
     * Lets live darts whose bottom lies between 150 and 165 keep diving.
     */
    private boolean dragonFast;

    /**
     * Width of the band left of centerX-150 in which the hovering boss moves randomly.
     */
    private int gapOffset;
    /**
     * idleTicks counts consecutive boss-free ticks; isIdleTooLong fires once the count passes
     * idleLimit.
     */
    private int idleTicks;
    private int idleLimit;
    /**
     * Ticks between boss dart waves, counted by bossTimer while the boss hovers.
     */
    private int bossInterval;
    private int bossTimer;

    /**
     * Size of the dart wave that launchBoss and updateShooters arm through setSpawnTarget. It is
     * set per distance tier in updateDifficulty.
     */
    private int bossType;
    /**
     * Each shooter kind has its own interval and counter in updateShooters. Soldier and archer
     * counters restart when the boss launches.
     */
    private int soldierInterval;
    private int soldierTimer;
    private int archerInterval;
    private int archerTimer;
    private int cannonInterval;
    private int cannonTimer;
    /**
     * Cannon shots fired in the current burst; a burst ends after maxCannonShots.
     */
    private int cannonShots;
    private int maxCannonShots;
    /**
     * Ticks since a kind 5 pickup. At 150 the transform speed boost ends.
     */
    private int transformTicks;

    /**
     * Builds a run at distance 0 with 3 lives, one shield token, gameState 1 and a reset player.
     * The final updateDifficulty call fills every tuning field from the lowest tiers.
     */
    public UiModel(ScreenBounds screenBounds, int levelId)
    {
        this.bossThreshold = 0;
        this.dragonTimer = 0;
        this.enemySpawnTimer = 0;
        this.spawnTick = 0;
        this.spawnedCount = 0;
        this.spawnTarget = 0;
        this.hitCount = 0;
        this.lastBreathTime = 0L;
        this.transitionTimer = 0;
        this.endTimer = 0;

        this.screen = screenBounds;
        this.levelId = levelId;

        // The two layers differ in their first argument (1138 against 1200). Speeds of 0.3 and 5.0
        // make the back layer move far slower than the front one.
        this.backLayer = new ParallaxLayer(1138, screenBounds.centerX, screenBounds.centerY);
        this.backLayer.setSpeed(0.3f);

        this.frontLayer = new ParallaxLayer(1200, screenBounds.centerX, screenBounds.centerY);
        this.frontLayer.setSpeed(5.0f);

        this.roads = new LinkedList<Body>();
        this.roadSerial = 0;
        this.roadStyle = 0;
        this.distance = 0;

        // phase is still 0 here, so setPhase(1) is not skipped and sets scrollSpeed to 9.
        this.setPhase(1);
        this.hud = new PlayerSprite(this.screen);
        this.sparkle = new Sparkle();

        this.gameState = 1;
        this.lives = 3;
        this.hitCooldown = 20;

        this.powerups = new Camera();
        this.firstCharge = 0;
        this.secondCharge = 0;

        this.player = new BossController();
        this.player.resetState();

        this.breath = new BulletPool();
        this.shield = new Banner(screenBounds.centerX);
        this.magnet = new Snowman(screenBounds.centerX);

        this.firstTokens = 1;
        this.secondTokens = 0;

        this.darts = new LinkedList<Crate>();
        // Both timestamps start now, so the 3.5 s wait in shouldSpawnEnemy and the 2.5 s wait in
        // shouldSpawnDragon count from construction.
        this.lastDartTime = System.currentTimeMillis();
        this.dartDelay = 45;
        this.difficulty = 0;

        this.walkers = new LinkedList<Walker>();
        this.dragonDelay = 40;
        this.lastSwoopTime = System.currentTimeMillis();

        // boss has no initializer, so inside the constructor it is still null and this block
        // always runs.
        if(this.boss == null)
        {
            this.boss = new Player();

            // 900 boss-free ticks must pass before isIdleTooLong lets launchBoss try.
            this.idleLimit = 900;

            this.soldiers = new LinkedList<Bomb>();
            this.soldierTimer = 0;

            this.archers = new LinkedList<Drone>();
            this.archerTimer = 0;

            this.cannons = new LinkedList<Missile>();
            this.cannonTimer = 0;
            this.cannonShots = 0;
            this.maxCannonShots = 0;

            this.sparks = new LinkedList<Effect>();
        }

        this.birds = new LinkedList<Bird>();
        this.updateDifficulty();
    }

    /**
     * Returns the bound for a 1-in-n roll: 2 while the player is in state 5, otherwise the tier's
     * spawnChance (3 early on, 2 from 5000 m).
     */
    private int currentSpawnChance()
    {
        return (this.player.getState() == 5) ? 2 : this.spawnChance;
    }

    /**
     * Arms a timed dart wave each time the run passes another mark: first at 500 m, then 600 m
     * after the previous mark. The wave is armed only while no boss is on screen; the threshold
     * still advances when it is not, so that mark is skipped.
     */
    private void maybeSpawnBoss()
    {
        int dist = this.distance / 10;
        int bossType = 7;

        if(dist < this.bossThreshold + 500)
        {
            // No boss needed
            return;
        }

        // The early return keeps distances below 500 out, so the bands give: 500 to 1999 m a wave
        // of 3, 2001 to 3999 m 4, 4001 to 5999 m 5, 6001 to 8999 m 6. Exactly 2000, 4000, 6000,
        // 9000 and 11000 reach the last test and give 0. 9001 to 10999 and above 11000 keep 7.
        if(dist >= 500 && dist < 2000)
        {
            bossType = 3;
        }
        else if(dist > 2000 && dist < 4000)
        {
            bossType = 4;
        }
        else if(dist > 4000 && dist < 6000)
        {
            bossType = 5;
        }
        else if(dist > 6000 && dist < 9000)
        {
            bossType = 6;
        }
        else if((dist <= 9000 || dist >= 11000) && dist <= 11000)
        {
            // Boundary distances call no darts
            bossType = 0;
        }

        // Advances on every pass, whether or not a wave is armed below.
        this.bossThreshold += 600;

        // A result of 0 passed to setSpawnTarget ends any wave in progress, because spawnTimedDart
        // then returns at once.
        if(this.boss.getState() == 0)
        {
            this.setSpawnTarget(bossType);
        }
        else
        {
            Log.v("UIMOdel", "checkAndCallDragonBossByMeter() boss exists");
        }
    }

    /**
     * Releases one dart of the armed wave every sixth call. The test short-circuits, so spawnTick
     * only counts while darts remain. Starting from 0, calls one to five return after raising it
     * to 5; the sixth sees 5, spawns and resets it.
     */
    private void spawnTimedDart()
    {
        if(this.spawnedCount >= this.spawnTarget || this.spawnTick++ < 5)
        {
            return;
        }

        this.spawnTick = 0;

        // Darts appear at x 250 to 449 and y 20 to 119. Both flags are true, so addDart plays the
        // swoop sound for each.
        int x = this.random.nextInt(200) + 250;
        int y = this.random.nextInt(100) + 20;

        this.addDart(x, y, true, true);

        // Optional SFX
        if(this.random.nextInt(3) == 0)
        {
            // Adds a second sound with odds 1 in 3.
            SoundManager.playSound(21);
        }

        this.spawnedCount++;
    }

    private void spawnRandomEnemy()
    {
        // The pool widens with difficulty. At 0 only kind 2 can appear; at 1, kinds 2 and 1 come
        // with equal odds; at 2, kinds 2, 1 and 3 come with equal odds.
        int result = this.random.nextInt(difficulty == 0 ? 3 : (difficulty == 1 ? 6 : 9));

        int enemyType;

        switch(result)
        {
            case 0:
            case 1:
            case 2:
                enemyType = 2;
                break;

            case 3:
            case 4:
            case 5:
                enemyType = 1;
                break;

            case 6:
            case 7:
            case 8:
                enemyType = 3;
                break;

            default:
                enemyType = 3;
                break;
        }

        int x;
        int y;

        // Kind 1 drops in from above at y -87. With edgeMargin 30, x lies in centerX-30 to
        // centerX+9. The +10 also keeps the nextInt bound positive when edgeMargin is 0.
        if(enemyType == 1)
        {
            x = this.screen.centerX - this.edgeMargin;
            y = -87;
            x += this.random.nextInt(this.edgeMargin + 10);
        }
        else if(enemyType == 2)
        {
            // Kind 2 enters just right of centerX at y 20 to 89.
            x = this.screen.centerX + 10;
            y = this.random.nextInt(70) + 20;
        }
        else
        {
            // Kind 3 appears at centerX-edgeMargin+10 to +19 and y 20 to 79.
            x = this.screen.centerX - this.edgeMargin + 10;
            x += this.random.nextInt(10);

            y = this.random.nextInt(60) + 20;
        }

        // The third flag is a coin flip. The fourth flag (swoop) is true only for kind 3, which
        // alone plays the swoop sound in addDart.
        this.addDart(
                x,
                y,
                this.random.nextInt(2) == 0,
                enemyType == 3);
    }

    /**
     * Moves the boss by state before boss.update() runs. State 6 sinks 2 px per tick until its y
     * reaches centerY. State 4 climbs 5 px per tick; once at or above y -150 it is cleared to 0, a
     * centred power-up is forced and birds are scattered. State 1 hovers. Other states are left to
     * boss.update().
     */
    private void updateBoss()
    {
        int attackState = 4;
        boolean rotate = true;

        int state = this.boss.getState();

        if(state == 0)
        {
            return;
        }

        if(state == 6)
        {
            int y = this.boss.getPosY();

            if(y < this.screen.centerY)
            {
                this.boss.moveY(2);
            }
        }
        else if(state == 4)
        {
            // Back to top
            int y = this.boss.getPosY();

           if(y > -150)
           {
               this.boss.moveY(-5);
           }
           else
           {
               this.boss.setState(0);
               // A centred drop ignores dropDelay, but it still places nothing while another
               // power-up is on screen.
               this.spawnPowerupDrop(true);

               // How many drops while boss is leaving?
               int dropCount = this.random.nextInt(8) + 6;

               // Birds land at x centerX+30..centerX+329 and y -10..-59, before addBird's (-21,
               // -14) shift.
               int baseX = this.screen.centerX + 30;
               for(int i = 0; i < dropCount; i++)
               {
                   // Types 1 and 2 both feed the first charge when collected in update().
                   int type = (this.random.nextInt(2) == 0) ? 1 : 2;
                   addBird(type, this.random.nextInt(300) + baseX, -10 - this.random.nextInt(50));
               }
           }
        }
        else if(state == 1)
        {
            // Adjust boss altitude in air
            int shift;
            // Keeps y in the band 130 to 219. Below 130, y grows by 4; at 220 or more it shrinks
            // by 2; in both cases horizontal movement is skipped for the tick. Inside the band, y
            // changes by +3, -2 or 0 with equal odds.
            if(this.boss.getPosY() < 130)
            {
                rotate = false;
                shift = 4;
            }
            else if(this.boss.getPosY() >= 220)
            {
                rotate = false;
                shift = -2;
            }
            else
            {
                // Move dragon in air
                switch (this.random.nextInt(3))
                {
                    case 0:
                        shift = 3;
                        break;

                    case 1:
                        shift = -2;
                        break;

                    case 2:
                        shift = 0;
                        break;

                    default:
                        shift = 0;
                        break;
                }
            }

            this.boss.moveY(shift);

            if(rotate)
            {
                // Example with centerX 400 and gapOffset 30: val1 is 220 and val2 is 250. At x 200
                // the boss keeps attackState 4 and moves right 4. At x 235 it moves +2 with odds
                // 4/8, -7 with 1/8, or stays with 3/8. At x 260 it moves left 2. It therefore
                // settles in the band just left of centerX-150, and larger gapOffset at later
                // tiers widens that band.
                int val1 = this.screen.centerX - 150 - this.gapOffset;
                int val2 = this.screen.centerX - 150;

                if(this.boss.getPosX() >= val1)
                {
                    if(this.boss.getPosX() >= val2)
                    {
                        attackState = -2;
                    }
                    else
                    {
                        val2 = this.random.nextInt(8);

                        switch (val2)
                        {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                attackState = 2;
                                break;

                            case 4:
                                attackState = -7;
                                break;

                            default:
                                attackState = 0;
                                break;
                        }
                    }
                }

                this.boss.moveX(attackState);
            }
        }
    }

    /**
     * Runs the hovering boss's attacks each tick unless it is absent (0), climbing away (4) or
     * sinking (6). Each attack has its own counter. When several fire in one tick, the last
     * setState call wins, so a cannon shot leaves the boss in state 5 even if a soldier was fired
     * too.
     */
    private void updateShooters()
    {
        int state = this.boss.getState();

        // Cannot make attack
        if(state == 4 || state == 0 || state == 6)
        {
            return;
        }

        ++this.bossTimer;

        // Every bossInterval ticks, a new dart wave of bossType darts replaces any unfinished one.
        if(this.bossTimer >= this.bossInterval)
        {
            this.bossTimer = 0;

            this.setSpawnTarget(this.bossType);
            this.boss.setState(5);
        }

        ++this.soldierTimer;

        // The strict comparison means one soldier every soldierInterval+1 ticks: an interval of
        // 300 gives one per 301 ticks. The same holds for archers below.
        if(this.soldierTimer > this.soldierInterval)
        {
            this.soldierTimer = 0;

            int x = this.boss.getFireX();
            int y = this.boss.getFireY();

            Bomb bomb = new Bomb(x, y);
            this.soldiers.add(bomb);

            // Animated shoot
            this.boss.setState(2);
        }

        ++this.archerTimer;

        if(this.archerTimer > this.archerInterval)
        {
            this.archerTimer = 0;

            int x = this.boss.getFireX();
            int y = this.boss.getFireY();

            Drone drone = new Drone(x, y);
            this.archers.add(drone);

            this.boss.setState(2);
        }

        ++this.cannonTimer;

        // Burst example with cannonInterval 200 and maxCannonShots 2. The first shot fires at tick
        // 200 and pulls the timer back to 180. The second fires 20 ticks later. At the third
        // crossing the counter and timer reset to 0, so bursts of two repeat every 240 ticks.
        if(this.cannonTimer >= this.cannonInterval)
        {
            if(this.cannonShots < this.maxCannonShots)
            {
                this.cannonTimer -= 20;
                ++this.cannonShots;

                int x = this.boss.getHeadX();
                int y = this.boss.getGroundY();

                int x2 = this.player.getPosX();
                int y2 = this.player.getPosY();

                // Aimed at the player's current position, 30 px lower, starting from the boss head
                // at ground level.
                Missile missile = new Missile(x, y, x2, y2 + 30);
                this.cannons.add(missile);

                this.boss.setState(5);
            }
            else
            {
                this.cannonTimer = 0;
                this.cannonShots = 0;
            }
        }
    }

    /**
     * Moves every soldier, archer and missile whose state is not 0, once per tick after
     * updateShooters.
     */
    private void updateEnemies()
    {
        for(Bomb soldier : this.soldiers)
        {
            int state = soldier.getState();

            if(state != 0)
            {
                int x;

                // Left or to -1/-2
                if(state == 1 || state == 2)
                {
                    x = -(this.scrollSpeed + 1);
                }
                else
                {
                    x = 3;
                }

                soldier.moveX(x);
                soldier.update();
            }
        }

        for(Drone archer : this.archers)
        {
            int state = archer.getState();

            if(state != 0)
            {
                int x = 0;
                int y = 0;
                int posX = archer.getRight();
                int posY = archer.getBottom();
                int status = 0;

                // Check road collision
                for(Body road : this.roads)
                {
                    if(posX >= road.getX() && posX <= road.getRight())
                    {
                        if(posY >= road.getHeadY() && posY <= road.getFootY())
                        {
                            status = road.getMidY();
                        }
                        else if(posY > road.getFootY())
                        {
                            status = 2;
                        }
                        else
                        {
                            status = 1;
                        }

                        break;
                    }
                }

                Log.v("UIModel", "checkOnRoad()-status:" + status);

                // Update archer state based on road status and current state
                if(status > 2)
                {
                    archer.setBottom(status);

                    if(archer.getState() == 1)
                    {
                        state = 2;
                        archer.setState(2);
                    }
                }
                else if(status == 2 || status == 0)
                {
                    // Falling
                    if(archer.getState() == 2)
                    {
                        state = 3;
                        archer.setState(3);
                    }
                }

                // Movement follows the state after those changes. State 1 falls 7 px. State 2 runs
                // left at scrollSpeed+2. State 3 falls 7 px while carried left with the road.
                // Other states, such as 4 after a hit, do not move here.
                if(state == 1)
                {
                    y = 7;
                }
                else if(state == 2)
                {
                    x = -(this.scrollSpeed + 2);
                }
                else if(state == 3)
                {
                    // Fall
                    x = -this.scrollSpeed;
                    y = 7;
                }

                archer.moveX(x);
                archer.moveY(y);
                archer.update();
            }
        }

        for(Missile missile : this.cannons)
        {
            if(missile.getState() != 0)
            {
                missile.move();
                missile.update();
            }
        }
    }

    /**
     * Counts consecutive ticks without a boss; any tick with a boss resets the count. With limit
     * 900 it returns true on the 901st boss-free tick and starts counting again, so launchBoss is
     * tried at most once per 901 such ticks.
     */
    private boolean isIdleTooLong()
    {
        if(this.boss.getState() != 0)
        {
            this.idleTicks = 0;
            return false;
        }

        ++this.idleTicks;

        if(this.idleTicks > this.idleLimit)
        {
            this.idleTicks = 0;
            return true;
        }

        return false;
    }

    /**
     * Tries to bring the boss in at x centerX-150, the same line updateBoss hovers around. On
     * success the soldier and archer counters restart, so their first shots come a full interval
     * later, and a dart wave is armed.
     */
    private boolean launchBoss()
    {
        boolean activated = false;

        int launchX = this.screen.centerX - 150;

        if(this.boss.tryLaunch(launchX))
        {
            this.soldierTimer = 0;
            this.archerTimer = 0;

            this.setSpawnTarget(this.bossType);

            // HUD effects and sound depend on the launch count modulo 6. Count 1 tilts the HUD,
            // plays 11 and resets the blink half the time. Count 2 plays 24. Count 3 tilts and
            // plays 11. Count 4 does nothing more. Count 5 resets the blink and plays 24. Count 0
            // plays 24.
            int count = this.boss.getCount() % 6;

            if(count == 1)
            {
                if(this.random.nextInt(2) == 0)
                {
                    this.hud.resetBlink();
                }

                this.hud.startTilt(2);
                SoundManager.playSound(11);
            }
            else if(count != 2)
            {
                if(count != 3)
                {
                    if(count != 4)
                    {
                        if(count == 5)
                        {
                            this.hud.resetBlink();
                        }

                        SoundManager.playSound(24);
                    }
                }
                else
                {
                    this.hud.startTilt(2);
                    SoundManager.playSound(11);
                }
            }
            else
            {
                SoundManager.playSound(24);
            }

            activated = true;
        }

        return activated;
    }

    /**
     * Spawns one walker on a road segment ahead. Rolls 0 and 1 give a walker entering at
     * centerX+10. Rolls 2 and 3 give a swooping one at centerX-109 to centerX-30. Rolls 4 and 5
     * swoop only when hardMode is set.
     */
    private void spawnWalker()
    {
        int path = this.random.nextInt(6);
        boolean swoop;

        switch (path)
        {
            case 0:
            case 1:
                swoop = false;
                break;

            case 2:
            case 3:
                swoop = true;
                break;

            default:
                swoop = this.hardMode != 0;
                break;
        }

        int x;

        if(swoop)
        {
            x = this.screen.centerX - 30 - this.random.nextInt(80);
        }
        else
        {
            x  = this.screen.centerX + 10;
        }

        int y = -1;     // Not found

        // Takes the first segment (index 2) whose left edge lies right of centerX-100 for
        // swoopers, or right of centerX-5 for walkers. Start and end blocks are skipped. If no
        // segment qualifies, nothing spawns.
        for(Body road : this.roads)
        {
            if(swoop)
            {
                if(road.getIndex() != 2 || road.getX() <= this.screen.centerX - 100)
                {
                    continue;
                }
            }
            else if(road.getIndex() != 2 || road.getX() <= this.screen.centerX - 5)
            {
                continue;
            }

            y = road.getMidY();
            break;
        }

        if(y != -1)
        {
            // Confirmed Walker position
            y -= 75;

            // One walker in three is created bouncy.
            boolean bouncy = (this.random.nextInt(3) == 0);

            Walker walker = new Walker(x, y, bouncy, swoop);
            this.walkers.add(walker);

            if(swoop)
            {
                SoundManager.playSound(17);
            }
        }
    }

    /**
     * Returns true only when it actually starts the shield, so onTouch spends a token only then. A
     * visible shield is never restarted.
     */
    private boolean useShield()
    {
        if(this.shield.isVisible())
        {
            return false;
        }

        this.shield.start();
        SoundManager.playSound(11);
        this.hud.startTilt(2);
        return true;
    }

    /**
     * Appends one road group to the right of the last block. All blocks added by one call share
     * roadSerial.
     */
    private void generateRoad()
    {
        // Every block created by this call gets the new serial as its group id.
        ++this.roadSerial;

        int prevY;
        int nextX;
        int y = 195;

        // The first call builds a flat runway at y 195 from x 0: 25 to 28 segments of 250 px (6250
        // to 7000 px), then a 90 px end block. It has no start block and no obstacles.
        if(this.roads.isEmpty())
        {
            nextX = 0;

            // Start road with fixed length rectangle
            int count = this.random.nextInt(4) + 25;

            // First road setup
            for(int i = 0; i < count; i++)
            {
                Body road = new Body(this.roadSerial, nextX, 195, 250, -1, 2, 0, 0, 0);
                this.roads.add(road);

                nextX += 250;
            }

            // Add End-of-Road block
            Body road = new Body(this.roadSerial, nextX, 195, 90, -1, 3, 0, 0, 0);
            this.roads.add(road);

            return;
        }

        // Next road linked to previous road

        Body prevRoad = this.roads.getLast();
        // The next group is measured from the previous block's right edge; the gap is added
        // further down.
        nextX = prevRoad.getRight();

        // prevY, the previous block's y, limits the next height when roadStyle is 0.
        prevY = prevRoad.getY();

        // When roadStyle is non-zero the previous height is ignored: 260 and 140 each come with
        // odds 1/8, otherwise 160 or 235 evenly.
        if(this.roadStyle != 0)
        {
            switch (this.random.nextInt(8))
            {
                case 0:
                    y = 260;
                    break;

                case 1:
                    y = 140;
                    break;

                default:
                    y = this.random.nextInt(2);
                    y = (y == 0) ? 160 : 235;
                    break;
            }
        }
        else if(prevY == 0 || prevY == 195)
        {
            // With roadStyle 0, a group after 195 (or 0) goes to 180, 195 or 205; after 180 it
            // goes to 180 or 195; after anything else it goes to 195 or 235. Heights therefore
            // stay within 180 to 235.
            switch (this.random.nextInt(3))
            {
                case 0:
                    y = 180;
                    break;

                case 1:
                    y = 195;
                    break;

                case 2:
                    y = 205;
                    break;
            }
        }
        else if(prevY == 180)
        {
            switch (this.random.nextInt(2))
            {
                case 0:
                    y = 180;
                    break;

                case 1:
                    y = 195;
                    break;
            }
        }
        else
        {
            switch (this.random.nextInt(2))
            {
                case 0:
                    y = 195;
                    break;

                case 1:
                    y = 235;
                    break;
            }
        }

        // Gap between two roads
        nextX += this.random.nextInt(100) + 40;

        // Each group opens with a 90 px start block (index 1) placed 40 to 139 px after the
        // previous edge. For example, a previous right edge of 1000 and a roll of 60 put it at x
        // 1100.
        Body road = new Body(this.roadSerial, nextX, y, 90, 185, 1, 0, 0, 0);
        this.roads.add(road);

        // Number of segments: minSegments 7 and segmentRange 6 give 7 to 12. segmentRange must
        // stay positive for nextInt.
        int totalRoads = this.minSegments + this.random.nextInt(this.segmentRange);

        int roadType;
        boolean obstacle = false;

        nextX += 90;

        // Add road segments
        for(int i = 0; i < totalRoads; i++)
        {
            // Rules for obstacles: never on the first or last segment, never on the segment right
            // after an obstacle (the else branch clears the flag), and none while the player is
            // transformed. Otherwise types 1, 2 and 3 each come with odds 1/8. With 5 segments,
            // only segments 1 to 3 can carry one, and if segment 1 does, segment 2 is plain.
            if(!obstacle && i > 0 && i < totalRoads - 1)
            {
                // No obstacle while transformed
                if(this.player.getState() == 5)
                {
                    roadType = 0;
                }
                else
                {
                    switch (this.random.nextInt(8))
                    {
                        case 0:
                            roadType = 1;
                            break;

                        case 1:
                            roadType = 2;
                            break;

                        case 2:
                            roadType = 3;
                            break;

                        default:
                            roadType = 0;
                            break;
                    }
                }

                // No obstacle right after another one
                obstacle = (roadType != 0);
            }
            else
            {
                // No obstacle on first or last segment
                obstacle = false;
                roadType = 0;
            }

            // Height and offset are rolled for every segment, even when roadType is 0.
            int obstacleHeight = this.random.nextInt(30) + 20;
            int obstacleOffset = this.random.nextInt(20) + 5;

            road = new Body(this.roadSerial, nextX, y, 250, 185, 2, obstacleHeight, roadType, obstacleOffset);

            this.roads.add(road);
            nextX += 250;
        }

        // Add End-of-road block
        road = new Body(this.roadSerial, nextX, y, 90, 185, 3, 0, 0, 0);
        this.roads.add(road);
    }

    /**
     * Starts the game-over sequence only from gameState 1, so repeated calls do nothing. The
     * player goes to state 7, scrolling halts, and 360 ticks later update() sets gameState 3.
     */
    private void triggerGameOver()
    {
        if(this.gameState != 1)
        {
            return;
        }

        this.gameState = 5;
        this.player.setState(7);
        this.setPhase(3);

        this.endTimer = 360;
        this.hud.startDelay(90);
    }

    private void addBird(int type, int x, int y)
    {
        // The bird is stored 21 px left of and 14 px above the given point.
        Bird bird = new Bird(type, x - 21, y - 14);
        this.birds.add(bird);
    }

    private void addDart(int x, int y, boolean left, boolean swoop)
    {
        // Only swooping darts play a sound on creation.
        Crate crate = new Crate(x, y, left, swoop);
        this.darts.add(crate);

        if(swoop)
        {
            SoundManager.playSound(17);
        }
    }

    /**
     * Null is ignored. The state set here (3) is the one every missile collision loop skips, so a
     * hit missile cannot be hit again.
     */
    private static void hitCannon(Missile missile)
    {
        if(missile != null)
        {
            missile.setState(3);
            SoundManager.playSound(8);
        }
    }

    /**
     * Like hitCannon, but for soldiers, which likewise end in the skipped state 3.
     */
    private static void hitSoldier(Bomb soldier)
    {
        if(soldier != null)
        {
            // Hit: change state
            soldier.setState(3);
            SoundManager.playSound(8);
        }
    }

    /**
     * Archers end in state 4, which the archer loops skip.
     */
    private static void hitArcher(Drone arrow)
    {
        if(arrow != null)
        {
            // Hit: change state
            arrow.setState(4);
            SoundManager.playSound(8);
        }
    }

    /**
     * A hit dart adds to hitCount and, with odds 1/2, leaves a bird at its centre, except while
     * the shield is up or the player is transformed.
     */
    private void hitDart(Crate crate)
    {
        if(crate != null)
        {
            crate.setState(2);
            SoundManager.playSound(8);
            this.hitCount++;

            if(!this.shield.isVisible() && this.player.getState() != 5 && this.random.nextInt(2) != 0)
            {
                Point point = crate.getCenter();
                this.spawnBirdAt(point.x, point.y);
            }
        }
    }

    /**
     * Walkers follow the same rules as darts, ending in mode 3.
     */
    private void hitWalker(Walker walker)
    {
        if(walker != null)
        {
            walker.setMode(3);
            SoundManager.playSound(8);
            this.hitCount++;

            if(!this.shield.isVisible() && this.player.getState() != 5 && this.random.nextInt(2) != 0)
            {
                Point point = walker.getCenter();
                this.spawnBirdAt(point.x, point.y);
            }
        }
    }

    /**
     * Places a power-up if the slot is empty. update() calls it each tick with center false, gated
     * by dropDelay; updateBoss calls it with center true when the boss leaves.
     */
    private void spawnPowerupDrop(boolean center)
    {
        // A non-centre drop waits until powerups.dropDelay, decremented every tick in update(), has
        // reached 0 or below.
        if(!center && this.powerups.dropDelay > 0)
        {
            return;
        }

        if(this.powerups.kind != 0)
        {
            return;
        }

        int drop = 1;
        // Odds over the 12 rolls: kind 2 at 3/12, plus 1/48 through roll 9. Roll 6 gives kind 1
        // unless lives are already 7 or more, in which case kind 3. Roll 11 gives 0, meaning no
        // drop.
        int rand = this.randomInt(12);
        int pick;

        switch (rand)
        {
            case 0:
            case 1:
            case 2:
                drop = 2;
                break;

            case 3:
                drop = 3;
                break;

            case 4:
                drop = 6;
                break;

            case 5:
                drop = 7;
                break;

            case 6:
                if(this.lives >= 7)
                {
                    drop = 3;
                }
                break;

            case 7:
                drop = 5;
                break;

            case 8:
                pick = this.randomInt(3);

                drop = (pick == 0) ? 3 : ((pick == 1) ? 6 : 5);
                break;

            case 9:
                pick = this.randomInt(4);

                if(pick == 0)
                {
                    drop = 2;
                }
                else if(pick == 2)
                {
                    drop = 3;
                }
                else if(pick != 1)
                {
                    drop = 5;
                }
                // Roll 9 with pick 1 leaves the initial drop of 1.
                break;

            case 10:
                pick = this.randomInt(4);
                drop = (pick == 0) ? 3 : ((pick == 1) ? 6 : 7);
                break;

            default:
                drop = 0;
                break;
        }

        // These overrides by getDropCount() replace the rolled kind, even a roll of 0.
        if(this.powerups.getDropCount() == 0)
        {
            drop = 3;
        }
        else if(this.powerups.getDropCount() == 4)
        {
            drop = 2;
        }

        if(drop == 0)
        {
            // A 0 empties the slot and returns without counting a pickup.
            this.powerups.reset();
            return;
        }

        int x;
        int y;

        if(center)
        {
            // Centred drops appear at centerX-50, 20 px above the top.
            x = this.screen.centerX - 50;
            y = -20;

            if(drop == 4)
            {
                rand = this.random.nextInt(4);

                switch(rand)
                {
                    case 0:
                        drop = 3;
                        break;

                    case 1:
                        drop = 6;
                        break;

                    case 2:
                    case 3:
                        drop = 7;
                        break;
                }
            }
        }
        else
        {
            // Other drops enter at centerX+10: kind 5 at y 105, the rest at y 96 to 120. update()
            // then pulls y into 100 to 160.
            x = this.screen.centerX + 10;

            if(drop == 5)
            {
                y = 105;
            }
            else
            {
                y = 120 - this.random.nextInt(25);
            }
        }

        this.powerups.setup(drop, x, y);
        // Counts placed power-ups, collected or not.
        ++this.pickupCount;
    }

    /**
     * Sets scrolling for a phase. Phase 3 halts roads and both layers and is not stored. Phase 2
     * runs at 10 with front layer speed 6. Any other value runs at 9 with front layer speed 5.
     * Repeating the current phase does nothing.
     */
    private void setPhase(int phase)
    {
        if(phase == this.phase)
        {
            return;
        }
        else if(phase == 3)
        {
            this.scrollSpeed = 0;

            this.backLayer.setSpeed(0.0f);
            this.frontLayer.setSpeed(0.0f);
        }
        else if(phase == 2)
        {
            this.scrollSpeed = 10;
            this.frontLayer.setSpeed(6.0f);
        }
        else
        {
            this.scrollSpeed = 9;
            this.frontLayer.setSpeed(5.0f);
        }

        if(phase != 3)
        {
            this.phase = phase;
        }
    }

    /**
     * Only works in gameState 1 and not while transformed. A long press adds a bullet. A tap
     * starts the beam when point mode is off and no beam is active. In point mode (set by a kind 2
     * or 3 pickup), a tap adds one point at most every 90 ms; a faster tap adds nothing. The
     * player overlay and a sound follow only when something was added.
     */
    private void fireBreath(boolean longPress)
    {
        if(this.gameState != 1 || this.player.getState() == 5)
        {
            return;
        }

        boolean added;
        boolean ready = false;
        int result;
        int x;
        int y;

        if(longPress)
        {
            x = this.player.getPosX();
            y = this.player.getPosY();

            added = this.breath.addBullet(x, y);
            result = 1;
            ready = true;
        }
        else if(this.breath.getFlag() == 0)
        {
            if(this.breath.getActive() == 1)
            {
                return;
            }

            x = this.player.getPosX();
            y = this.player.getPosY();

            added = this.breath.startShot(x, y);
            result = 2;
        }
        else if(System.currentTimeMillis() - this.lastBreathTime >= 90L)
        {
            this.lastBreathTime = System.currentTimeMillis();

            x = this.player.getPosX();
            y = this.player.getMidY();

            // Points start at the player's mid height; bullets and the beam start at getPosY().
            added = this.breath.addPoint(x, y, false);

            // The point mode ends by itself once pointsLeft reaches 0.
            if(this.breath.pointsLeft == 0)
            {
                this.breath.setFlag(0, 0);
            }

            result = 3;
            ready = true;
        }
        else
        {
            added = false;
            result = 0;
            ready = true;
        }

        // Result 0 always comes with added false, so a blocked tap plays nothing.
        if(added)
        {
            this.player.startOverlay(ready);

            if(result == 1)
            {
                SoundManager.playSound(7);
            }
            else if(result == 2)
            {
                SoundManager.playSound(5);
            }
            else
            {
                SoundManager.playSound(6);
            }
        }
    }

    /**
     * Arms a wave of max darts. Resetting spawnTick delays the first dart to the sixth following
     * call of spawnTimedDart. A max of 0 stops the current wave.
     */
    private void setSpawnTarget(int max)
    {
        this.spawnTarget = max;
        this.spawnedCount = 0;
        this.spawnTick = 0;
    }

    /**
     * Type 1 feeds the first charge; any other value feeds the second. Positive pieces also add to
     * score, while negative ones only lower the charge, clamped at 0. At 30 or more, one token is
     * granted and the charge restarts at 0, dropping any surplus: 27 plus a 6-piece pickup gives a
     * token and charge 0, not 3.
     */
    private void addCharge(int type, int pieces)
    {
        if(pieces == 0)
        {
            return;
        }
        else if(pieces > 0)
        {
            this.score += pieces;
        }

        if(type == 1)
        {
            this.firstCharge += pieces;

            if(this.firstCharge >= 30)
            {
                ++this.firstTokens;

                SoundManager.playSound(20);
                this.firstCharge = 0;
            }
            else if(this.firstCharge < 0)
            {
                this.firstCharge = 0;
            }
        }
        else
        {
            this.secondCharge += pieces;

            if(this.secondCharge >= 30)
            {
                ++this.secondTokens;

                SoundManager.playSound(20);
                this.secondCharge = 0;
            }
            else if(this.secondCharge < 0)
            {
                this.secondCharge = 0;
            }
        }
    }

    /**
     * Picks type 1, 2, 3 or 4 with odds 1/4 each. Types 1 and 2 later feed the first charge, 3 and
     * 4 the second.
     */
    private void spawnBirdAt(int x, int y)
    {
        int rand = this.random.nextInt(4);
        int type = 2;

        if(rand != 0)
        {
            if(rand == 1)
            {
                type = 1;
            }
            else if(rand == 2)
            {
                type = 3;
            }
            else
            {
                type = 4;
            }
        }

        this.addBird(type, x, y);
    }

    /**
     * Returns false and does nothing when boss.getEnergy() is 0 or less. type is passed to
     * addEnergy: -1 for breath points, shield and magnet, -2 for bullets, which alone play sound
     * 8.
     */
    private boolean damageBoss(int type)
    {
        if(this.boss.getEnergy() <= 0)
        {
            return false;
        }

        this.boss.addEnergy(type);

        if(type == -2)
        {
            SoundManager.playSound(8);
        }

        // If after the hit the boss is in state 4 (the state updateBoss flies off screen) and the
        // run is below 45000 m, only a sound plays. At 45000 m or more it sinks instead (state 6).
        // While playing, every live walker and dart is then destroyed, gameState becomes 6,
        // scrolling halts, and 330 ticks later update() sets gameState 4.
        if(this.boss.getState() == 4)
        {
            if(this.distance / 10 < 45000)
            {
                SoundManager.playSound(18);
            }
            else
            {
                this.boss.setState(6);
                SoundManager.playSound(19);

                if(this.gameState == 1)
                {
                    for(Walker enemy : this.walkers)
                    {
                        // Not dead
                        type = enemy.getMode();

                        // Modes 3 and 0 are already hit or gone and are skipped.
                        if(type != 3 && type != 0)
                        {
                            this.hitWalker(enemy);
                        }
                    }

                    for(Crate enemy : this.darts)
                    {
                        if(enemy.getState() == 1)
                        {
                            this.hitDart(enemy);
                        }
                    }

                    this.gameState = 6;
                    this.setPhase(3);

                    this.transitionTimer = 330;
                    this.hud.startDelay(150);
                }
            }
        }

        return true;
    }

    private int randomInt(int rand)
    {
        // The bound must be positive, or nextInt throws IllegalArgumentException.
        return this.random.nextInt(rand);
    }

    /**
     * Runs every tick and retunes spawning and roads from meters. In the first table, later tiers
     * set only some fields, and since distance never shrinks the rest keep the previous tier's
     * values. So 800 to 2000 m keeps roadStyle 0, 5000 to 12000 m keeps dragonFast true, and
     * exactly 45000 m matches no tier.
     */
    private void updateDifficulty()
    {
        int dist = this.distance / 10;

        if(dist <= 800)
        {
            // difficulty = 0
            this.dragonDelay = 30;
            this.dartDelay = 35;
            this.minSegments = 10;
            this.segmentRange = 10;
            this.edgeMargin = 0;
            this.dragonFast = false;
            this.difficulty = 0;
            this.spawnChance = 3;
            this.hardMode = 0;

            this.roadStyle = 0;
        }
        else if(dist > 800 && dist <= 2000)
        {
            // difficulty = 1
            this.dragonDelay = 25;
            this.dartDelay = 25;
            this.minSegments = 7;
            this.segmentRange = 6;
            this.edgeMargin = 30;
            this.dragonFast = false;
            this.difficulty = 1;
            this.spawnChance = 3;
            this.hardMode = 0;
        }
        else if(dist > 2000 && dist <= 5000)
        {
            // difficulty = 2
            this.dragonDelay = 15;
            this.dartDelay = 20;
            this.minSegments = 5;
            this.segmentRange = 5;
            this.edgeMargin = 70;
            this.dragonFast = true;
            this.difficulty = 2;
            this.spawnChance = 3;
            this.hardMode = 0;

            this.roadStyle = 1;
        }
        else if(dist > 5000 && dist <= 12000)
        {
            // From 5000 m, spawnChance 2 makes the 1-in-n spawn rolls pass half the time, and
            // roadStyle 2 both widens new heights and doubles the road drift in update().
            this.dragonDelay = 20;
            this.dartDelay = 16;
            this.minSegments = 4;
            this.segmentRange = 4;
            this.edgeMargin = 150;
            this.difficulty = 2;

            this.spawnChance = 2;
            this.hardMode = 1;
            this.roadStyle = 2;
        }
        else if(dist > 12000 && dist < 45000)
        {
            // Only segment count and spawn delays change here; every other field stays as in the
            // 5000 to 12000 m tier.
            this.minSegments = 3;
            this.dragonDelay = 14;
            this.dartDelay = 16;
        }
        else if(dist > 45000)
        {
            // With minSegments 3, groups beyond 45000 m hold 3 to 82 segments.
            this.segmentRange = 80;
        }

        dist = this.distance / 10;

        // The second table sets the boss fields in every tier. At 2500 m, for example: a 3-dart
        // wave every 260 hover ticks, soldiers every 201 ticks, archers every 801, one cannon shot
        // per 220-tick cycle, and a 50 px wandering band.
        if(dist < 2000)
        {
            this.bossInterval = 250;
            this.bossType = 3;

            this.soldierInterval = 300;
            this.archerInterval = 1000;
            this.cannonInterval = 1000;
            this.maxCannonShots = 1;

            this.gapOffset = 30;
        }
        else if(dist >= 2000 && dist < 3000)
        {
            this.bossInterval = 260;
            this.bossType = 3;

            this.soldierInterval = 200;
            this.archerInterval = 800;
            this.cannonInterval = 200;
            this.maxCannonShots = 1;

            this.gapOffset = 50;
        }
        else if(dist >= 3000 && dist < 5000)
        {
            this.bossInterval = 220;
            this.bossType = 4;

            this.soldierInterval = 170;
            this.archerInterval = 280;
            this.cannonInterval = 320;
            this.maxCannonShots = 1;

            this.gapOffset = 60;
        }
        else if(dist >= 5000 && dist < 8000)
        {
            this.bossInterval = 200;
            this.bossType = 5;

            this.soldierInterval = 150;
            this.archerInterval = 220;
            this.cannonInterval = 250;
            this.maxCannonShots = 2;

            this.gapOffset = 90;
        }
        else if(dist >= 8000 && dist < 13000)
        {
            this.soldierInterval = 180;
            this.bossType = 6;

            this.bossInterval = 140;
            this.archerInterval = 200;
            this.cannonInterval = 170;
            this.maxCannonShots = 2;

            this.gapOffset = 130;
        }
        else if(dist >= 13000 && dist < 23000)
        {
            this.soldierInterval = 130;
            this.bossType = 6;

            this.bossInterval = 110;
            this.archerInterval = 130;
            this.cannonInterval = 150;
            this.maxCannonShots = 3;

            this.gapOffset = 140;
        }
        else if(dist >= 23000)
        {
            this.soldierInterval = 110;
            this.bossType = 7;

            this.bossInterval = 100;
            this.archerInterval = 110;
            this.cannonInterval = 140;
            this.maxCannonShots = 4;

            this.gapOffset = 140;
        }
    }

    /**
     * Puts the magnet at the player's x, centred vertically on the player. With a magnet 120 px
     * tall and a player 70 px tall, the magnet's top sits 25 px above the player's.
     */
    private void updateMagnet()
    {
        int x = this.player.getPosX();
        int y = this.player.getPosY();
        y -= (this.magnet.getHeight() - this.player.getHeight()) / 2;

        this.magnet.setPosX(x);
        this.magnet.setPosY(y);
    }

    private boolean canSpawnRoad()
    {
        // A new group is appended only once the last block's right edge has scrolled left of
        // centerX. An empty list always passes, which builds the first runway.
        return this.roads.isEmpty() || this.roads.getLast().getRight() < this.screen.centerX;
    }

    /**
     * Walker gate, counted in ticks. After dragonDelay ticks it passes only if fewer than 6
     * walkers exist and some segment or end block starts right of centerX+1. It then also needs
     * either 2.5 s since the last walker or a hit on the 1-in-currentSpawnChance roll. A refusal
     * restarts the timer at 5, so with dragonDelay 30 the next try comes 25 ticks later.
     */
    private boolean shouldSpawnDragon()
    {
        boolean needed = false;

        this.dragonTimer++;

        if(this.dragonTimer >= this.dragonDelay)
        {
            boolean hasAhead = false;

            if(this.walkers.size() < 6)
            {
                for(Body road : this.roads)
                {
                    if(road.getIndex() == 2 || road.getIndex() == 3)
                    {
                        if(road.getX() > this.screen.centerX + 1)
                        {
                            hasAhead = true;
                            break;
                        }
                    }
                }
            }

            if(hasAhead)
            {
                needed = System.currentTimeMillis() - this.lastSwoopTime >= 2500L || this.random.nextInt(this.currentSpawnChance()) == 0;
            }

            if(!needed)
            {
                this.dragonTimer = 5;
            }
            else
            {
                this.dragonTimer = 0;
                this.lastSwoopTime = System.currentTimeMillis();
            }
        }

        return needed;
    }

    /**
     * Dart gate. After dartDelay ticks it refuses when 6 darts exist, or when the last dart is at
     * most 3.5 s old and the roll misses. Past 3.5 s it always passes below 6 darts. With
     * spawnChance 3, a try within 3.5 s passes with odds 1/3. A refusal restarts the timer at 5.
     */
    private boolean shouldSpawnEnemy()
    {
        boolean allowed = true;
        boolean spawned = false;

        this.enemySpawnTimer++;

        if(this.enemySpawnTimer >= this.dartDelay)
        {
            if(this.darts.size() >= 6 ||
                    (System.currentTimeMillis() - this.lastDartTime <= 3500L && this.random.nextInt(this.currentSpawnChance()) != 0))
            {
                allowed = false;
            }

            if(!allowed)
            {
                this.enemySpawnTimer = 5;
            }
            else
            {
                this.enemySpawnTimer = 0;
                this.lastDartTime = System.currentTimeMillis();
            }

            spawned = allowed;
        }

        return spawned;
    }

    public final float getCharge(int type)
    {
        // Charge as a fraction for the HUD: 15 of 30 gives 0.5. addCharge keeps the value below
        // 30, so the result stays below 1.
        return ((type == 1) ? this.firstCharge : this.secondCharge) * 1.0F / 30.0F;
    }

    /**
     * Roads and distance advance first, so the landing, hit and spawn checks below all see this
     * tick's positions.
     */
    public final void update()
    {
        // Move parallax layers
        this.backLayer.advance();
        this.frontLayer.advance();

        for(Body road : this.roads)
        {
            road.moveX(-this.scrollSpeed);
        }

        // At speed 9 the run gains 9 tenths per tick, about one meter every 1.1 ticks.
        this.distance += this.scrollSpeed;

        // Real-time road fix: the road group under the player drifts back towards the standard height
        int groupId = -1;
        int groupY = 0;

        // Finds the first block within 7 px of the player horizontally whose head-to-foot band
        // holds the player's bottom. Only that block's group is moved.
        for(Body road : this.roads)
        {
            if(this.player.getPosX() >= road.getX() - 7 && this.player.getPosX() <= road.getRight() + 7
                    && this.player.getBottom() >= road.getHeadY() && this.player.getBottom() <= road.getFootY())
            {
                groupId = road.getGroup();
                groupY = road.getY();

                break;
            }
        }

        // A group whose height is under 195 gets moveY(+roadStyle) each tick, and one over 205
        // gets moveY(-roadStyle). With roadStyle 0, nothing moves.
        if(groupId != -1)
        {
            if(groupY < 195)
            {
                for(Body road : this.roads)
                {
                    if(road.getGroup() == groupId)
                    {
                        road.moveY(this.roadStyle);
                    }
                }
            }
            else if(groupY > 205)
            {
                for(Body road : this.roads)
                {
                    if(road.getGroup() == groupId)
                    {
                        road.moveY(-this.roadStyle);
                    }
                }
            }
        }

        // Kills by the breath beam
        if(this.breath.getActive() == 1)
        {
            // Every live target overlapping the beam rectangle is hit this tick. The beam is not
            // used up by hits.
            int originX = this.breath.getOriginX();
            int originY = this.breath.getOriginY();
            int maxX = this.breath.getEndX();
            int maxY = this.breath.getEndY();

            for(Walker enemy : this.walkers)
            {
                if(enemy.getMode() != 0 && enemy.getMode() != 3)
                {
                    if(enemy.overlapsRect(originX, originY, maxX, maxY))
                    {
                        this.hitWalker(enemy);
                    }
                }
            }

            for(Crate enemy : this.darts)
            {
                if(enemy.getState() != 2 && enemy.getState() != 0)
                {
                    if(enemy.overlapsRect(originX, originY, maxX, maxY))
                    {
                        this.hitDart(enemy);
                    }
                }
            }

            for(Bomb soldier : this.soldiers)
            {
                if(soldier.getState() != 0 && soldier.getState() != 3)
                {
                    if(soldier.overlapsRect(originX, originY, maxX, maxY))
                    {
                        this.hitSoldier(soldier);
                    }
                }
            }

            for(Drone arrow : this.archers)
            {
                if(arrow.getState() != 0 && arrow.getState() != 4)
                {
                    if(arrow.overlapsRect(originX, originY, maxX, maxY))
                    {
                        this.hitArcher(arrow);
                    }
                }
            }

            for(Missile missile : this.cannons)
            {
                if(missile.getState() != 0 && missile.getState() != 3)
                {
                    if(missile.overlapsRect(originX, originY, maxX, maxY))
                    {
                        this.hitCannon(missile);
                    }
                }
            }
        }

        // Kills by breath points; each point is used up by its first hit
        this.breath.movePoints();

        // Points were moved just before this, so the hit tests use this tick's positions.
        LinkedList list = this.breath.getPoints();

        if(!list.isEmpty())
        {
            // Each walker consumes at most one point, and each point at most one target, because
            // the point is removed and the inner loop breaks. The strict comparisons exclude
            // points lying on a box edge.
            for(Walker enemy : this.walkers)
            {
                if(enemy.getMode() != 3 && enemy.getMode() != 0)
                {
                    Iterator<Point> iterator = list.iterator();

                    while(iterator.hasNext())
                    {
                        Point point = iterator.next();

                        if(enemy.getPosX() < point.x && point.x < enemy.getRight() &&
                                enemy.getPosY() < point.y && point.y < enemy.getBottom())
                        {
                            Log.v("UIModel", "handleWeaponMove()--swoop:Dead!");

                            this.hitWalker(enemy);

                            iterator.remove();
                            break;
                        }
                    }
                }
            }

            for(Crate enemy : this.darts)
            {
                if(enemy.getState() == 1)
                {
                    Iterator<Point> iterator = list.iterator();

                    while(iterator.hasNext())
                    {
                        Point point = iterator.next();

                        if(enemy.getPosX() < point.x && point.x < enemy.getRight() &&
                                enemy.getPosY() < point.y && point.y < enemy.getBottom())
                        {
                            this.hitDart(enemy);

                            iterator.remove();
                            break;
                        }
                    }
                }
            }

            // At most one point per tick can damage the boss. Its test box reaches 20 px up and
            // left of the point, unlike the down-right box used for soldiers, archers and
            // missiles.
            Iterator<Point> iterator = list.iterator();

            while(iterator.hasNext())
            {
                Point point = iterator.next();

                if(this.boss.getState() != 0 && this.boss.overlapsRect(point.x - 20, point.y - 20, point.x, point.y))
                {
                    this.damageBoss(-1);
                    this.sparks.add(new Effect(point.x, point.y));

                    iterator.remove();
                    break;
                }
            }

            // A first hit splits a soldier in two
            LinkedList<Bomb> clones = new LinkedList<Bomb>();

            for(Bomb soldier : this.soldiers)
            {
                if(soldier.getState() != 0 && soldier.getState() != 3)
                {
                    iterator = list.iterator();

                    while(iterator.hasNext())
                    {
                        Point point = iterator.next();

                        if(soldier.overlapsRect(point.x, point.y, point.x + 20, point.y + 20))
                        {
                            // A first hit on a state 1 soldier splits it: it is pushed right 20
                            // px, and a clone appears 20 px right and 30 px below the point, both
                            // in state 2. A hit on state 2 destroys it.
                            if(soldier.getState() == 1)
                            {
                                soldier.setState(2);
                                soldier.moveX(20);

                                int x = point.x + 20;
                                int y = point.y + 30;

                                Bomb clone = new Bomb(x, y);
                                clones.add(clone);

                                clone.setState(2);
                            }
                            else
                            {
                                this.hitSoldier(soldier);
                            }

                            iterator.remove();
                            break;
                        }
                    }
                }
            }

            // Clones are added only after the loop, because adding to soldiers while iterating it
            // would make the iterator throw ConcurrentModificationException.
            this.soldiers.addAll(clones);

            for(Drone arrow : this.archers)
            {
                if(arrow.getState() != 0 && arrow.getState() != 4)
                {
                    iterator = list.iterator();

                    while(iterator.hasNext())
                    {
                        Point point = iterator.next();

                        if(arrow.overlapsRect(point.x, point.y, point.x + 20, point.y + 20))
                        {
                            // takeHit decides the outcome; a sound plays only when the archer ends
                            // up in state 4.
                            arrow.takeHit();

                            if(arrow.getState() == 4)
                            {
                                SoundManager.playSound(8);
                            }

                            iterator.remove();
                            break;
                        }
                    }
                }
            }

            for(Missile missile: this.cannons)
            {
                if(missile.getState() != 0 && missile.getState() != 3)
                {
                    iterator = list.iterator();

                    while(iterator.hasNext())
                    {
                        Point point = iterator.next();

                        if(missile.overlapsRect(point.x, point.y, point.x + 20, point.y + 20))
                        {
                            // A first hit on a state 1 missile deflects it into state 2 and pushes
                            // it right 5 px; a later hit destroys it.
                            if(missile.getState() == 1)
                            {
                                missile.setState(2);
                                missile.moveX(5);
                            }
                            else
                            {
                                this.hitCannon(missile);
                            }

                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }

        // Bullets update
        this.breath.updateBullets();

        // The raw list variable is reused for bullets; the loop below iterates it as Flicker.
        list = this.breath.getBullets();

        // A bullet hits every overlapping target without being used up. Only striking the boss
        // removes it, dealing -2 and leaving a spark.
        for(Iterator<Flicker> outerImpact = list.iterator(); outerImpact.hasNext(); )
        {
            Flicker bullet = outerImpact.next();

            for(Walker enemy : this.walkers)
            {
                if(enemy.getMode() != 0 && enemy.getMode() != 3 && enemy.overlaps(bullet))
                {
                    this.hitWalker(enemy);
                }
            }

            for(Crate enemy : this.darts)
            {
                if(enemy.getState() == 1 && enemy.overlaps(bullet))
                {
                    this.hitDart(enemy);
                }
            }

            for(Bomb soldier : this.soldiers)
            {
                if(soldier.getState() != 0 && soldier.getState() != 3 && soldier.overlaps(bullet))
                {
                    this.hitSoldier(soldier);
                }
            }

            for(Drone arrow : this.archers)
            {
                if(arrow.getState() != 0 && arrow.getState() != 4 && arrow.overlaps(bullet))
                {
                    this.hitArcher(arrow);
                }
            }

            for(Missile missile : this.cannons)
            {
                if(missile.getState() != 0 && missile.getState() != 3 && missile.overlaps(bullet))
                {
                    this.hitCannon(missile);
                }
            }

            if(this.boss.getState() != 0 && this.boss.overlaps(bullet))
            {
                this.damageBoss(-2);
                this.sparks.add(new Effect(bullet.getPosX(), bullet.getPosY()));

                // Remove current bullet
                outerImpact.remove();
            }
        }

        this.breath.updateStage();

        // Shield rules: walkers and darts are hit only at or left of centerX. Active road blocks
        // it overlaps start their jump. The boss loses energy on each tick it overlaps while
        // hovering (state 1). At most one soldier, one archer and one missile per tick, because of
        // the breaks.
        if(this.shield.isVisible())
        {
            this.shield.update();

            for(Walker enemy : this.walkers)
            {
                if(enemy.getMode() != 0 && enemy.getMode() != 3)
                {
                    if(enemy.getPosX() <= this.screen.centerX && this.shield.overlaps(enemy))
                    {
                        this.hitWalker(enemy);
                    }
                }
            }

            for(Crate enemy : this.darts)
            {
                if(enemy.getState() != 2 && enemy.getState() != 0)
                {
                    if(enemy.getPosX() <= this.screen.centerX && this.shield.overlaps(enemy))
                    {
                        this.hitDart(enemy);
                    }
                }
            }

            for(Body road : this.roads)
            {
                if(road.isActive() && this.shield.overlapsRect(road.getDrawX(), road.getDrawY(), road.getDrawRight(), road.getDrawBottom()))
                {
                    road.startJump();
                }
            }

            if(this.boss.getState() == 1 && this.shield.overlaps(this.boss))
            {
                this.damageBoss(-1);
            }

            for(Bomb soldier : this.soldiers)
            {
                if(soldier.getState() != 0 && soldier.getState() != 3)
                {
                    if(this.shield.overlaps(soldier))
                    {
                        this.hitSoldier(soldier);
                        break;
                    }
                }
            }

            for(Drone arrow : this.archers)
            {
                if(arrow.getState() != 0 && arrow.getState() != 4)
                {
                    if(this.shield.overlaps(arrow))
                    {
                        this.hitArcher(arrow);
                        break;
                    }
                }
            }

            for(Missile missile : this.cannons)
            {
                if(missile.getState() != 0 && missile.getState() != 3)
                {
                    if(this.shield.overlaps(missile))
                    {
                        this.hitCannon(missile);
                        break;
                    }
                }
            }
        }

        // The magnet follows the same rules as the shield, after being moved onto the player.
        if(this.magnet.isVisible())
        {
            this.updateMagnet();
            this.magnet.update();

            for(Walker enemy : this.walkers)
            {
                if(enemy.getMode() != 0 && enemy.getMode() != 3)
                {
                    if(enemy.getPosX() <= this.screen.centerX && this.magnet.overlaps(enemy))
                    {
                        this.hitWalker(enemy);
                    }
                }
            }

            for(Crate enemy : this.darts)
            {
                if(enemy.getState() != 2 && enemy.getState() != 0)
                {
                    if(enemy.getPosX() <= this.screen.centerX && this.magnet.overlaps(enemy))
                    {
                        this.hitDart(enemy);
                    }
                }
            }

            // Break the road
            for(Body object : this.roads)
            {
                if(object.isActive() && this.magnet.overlapsRect(object.getDrawX(), object.getDrawY(), object.getDrawRight(), object.getDrawBottom()))
                {
                    object.startJump();
                }
            }

            if(this.boss.getState() == 1 && this.magnet.overlaps(this.boss))
            {
                this.damageBoss(-1);
            }

            for(Bomb soldier : this.soldiers)
            {
                if(soldier.getState() != 0 && soldier.getState() != 3)
                {
                    if(this.magnet.overlaps(soldier))
                    {
                        this.hitSoldier(soldier);
                        break;
                    }
                }
            }

            for(Drone arrow : this.archers)
            {
                if(arrow.getState() != 0 && arrow.getState() != 4)
                {
                    if(this.magnet.overlaps(arrow))
                    {
                        this.hitArcher(arrow);
                        break;
                    }
                }
            }

            for(Missile missile : this.cannons)
            {
                if(missile.getState() != 0 && missile.getState() != 3)
                {
                    if(this.magnet.overlaps(missile))
                    {
                        this.hitCannon(missile);
                        break;
                    }
                }
            }
        }

        // Walker movement
        for(Walker enemy : this.walkers)
        {
            // Movement by walker mode: walking below, 4 rides with the road, 2 drops 5 px per tick
            // while scrolling, and 3 (hit) drifts right 2.
            int state = enemy.getMode();

            if(state == 0)
            {
                continue;
            }
            else if(state == 1)
            {
                // walk
                int step = enemy.isFlipped() ? -2 - this.scrollSpeed - 1 : -2 - this.scrollSpeed;
                // A walking walker moves left by scrollSpeed+2, or by one more when isFlipped() is
                // true: -11 or -12 at speed 9.
                enemy.moveX(step);
            }
            else if(state == 4)
            {
                enemy.moveX(-this.scrollSpeed);
            }
            else if(state == 2)
            {
                // drop state
                enemy.moveX(-this.scrollSpeed);
                enemy.moveY(5);
            }
            else if(state == 3)
            {
                enemy.moveX(2);
            }
        }

        // Walkers follow the road or drop when it ends
        if(!this.walkers.isEmpty())
        {
            // For each walking walker, the first block whose x range holds the walker's centre and
            // whose band holds its bottom is its ground. With none, it switches to dropping and is
            // shoved 15 px left.
            for(Walker enemy : this.walkers)
            {
                if(enemy.getMode() == 1)
                {
                    boolean onRoad = false;
                    int roadY = 0;

                    for(Body road : this.roads)
                    {
                        int centerX = enemy.getPosX() + enemy.getWidth() / 2;

                        if(centerX > road.getX() && centerX <= road.getRight()
                                && enemy.getBottom() >= road.getHeadY() && enemy.getBottom() <= road.getFootY())
                        {
                            roadY = road.getMidY();
                            onRoad = true;
                            break;
                        }
                    }

                    // Empty air below walker
                    if(!onRoad)
                    {
                        enemy.setMode(2);
                        enemy.moveX(-15);
                    }
                    else
                    {
                        // Keeps the walker glued to the road height, which may be drifting in the
                        // road fix above.
                        enemy.setBottom(roadY);
                    }
                }
            }
        }

        for(Walker enemy : this.walkers)
        {
            // Runs after all moves, so each walker's update() sees its final position for the
            // tick.
            enemy.update();
        }

        for(Crate enemy : this.darts)
        {
            int state = enemy.getState();

            // Live darts outrun the scroll by 3 px. Vertically, in order of the tests: at or above
            // a line re-rolled each tick in 20 to 44 they descend 5. With bottom past 150 they
            // dive 6 more only while dragonFast and the bottom is under 165. Otherwise unflagged
            // darts sink 1 px with odds 1/2, and flagged ones sink 5.
            if(state == 1)
            {
                enemy.moveX(-this.scrollSpeed - 3);

                if(enemy.getPosY() <= this.random.nextInt(25) + 20)
                {
                    enemy.moveY(5);
                    continue;
                }
                else if(enemy.getBottom() > 150)
                {
                    if(this.dragonFast && enemy.getBottom() < 165)
                    {
                        enemy.moveY(6);
                    }
                }
                else if(!enemy.isFlagged())
                {
                    if(this.random.nextInt(2) == 0)
                    {
                        enemy.moveY(1);
                    }
                }
                else
                {
                    enemy.moveY(5);
                }
            }
            else if(state == 2)
            {
                // Hit darts drift right 2 until their own update clears them.
                enemy.moveX(2);
            }
        }

        for(Crate enemy : this.darts)
        {
            enemy.update();
        }

        this.player.update();

        int roleState = this.player.getState();

        // The labelled block lets game over, a crash fall and a fresh crash skip the rest of the
        // player logic through break roleAction.
        roleAction:
        if(roleState != 5 && roleState != 6 && roleState != 7 && roleState != 0)
        {
            // Fell below the screen
            if(this.player.getPosY() > this.screen.centerY + 50 && this.player.getState() == 4)
            {
                // Dropping below centerY+50 in crash state costs a life. The last life starts game
                // over. Otherwise the player is reset with 20 ticks of protection and five breath
                // points in a column from 40 px above to 120 px below.
                if(--this.lives <= 0)
                {
                    this.triggerGameOver();
                    break roleAction;
                }

                this.player.resetState();
                this.hitCooldown = 20;
                SoundManager.playSound(6);

                this.breath.addPoint(this.player.getPosX(), this.player.getPosY() - 40, true);
                this.breath.addPoint(this.player.getPosX(), this.player.getPosY() + 0, true);
                this.breath.addPoint(this.player.getPosX(), this.player.getPosY() + 40, true);
                this.breath.addPoint(this.player.getPosX(), this.player.getPosY() + 80, true);
                this.breath.addPoint(this.player.getPosX(), this.player.getPosY() + 120, true);
            }

            roleState = this.player.getState();

            // A rise covers 8 px per tick, or 3 on frame 3. Falling below covers 7 px, or 3 on
            // frame 4.
            if(roleState == 2)
            {
                int rise = this.player.getFrame() == 3 ? 3 : 8;

                this.player.setPosY(this.player.getPosY() - rise);
            }
            else
            {
                if(roleState == 3)
                {
                    int fall = this.player.getFrame() == 4 ? 3 : 7;
                    fall += this.player.getPosY();

                    this.player.setPosY(fall);
                }
                else if(roleState == 4)
                {
                    // Crash falling
                    this.player.setPosY(this.player.getPosY() + 7);
                    // A crash fall skips the ground and damage checks entirely.
                    break roleAction;
                }

                // Check the ground
                int ground = -1;
                // Blocks outside the player's x (±7) set ground 3 and are passed over. The first
                // block spanning x decides: bottom within head to foot gives 1 with its midY, more
                // than 40 px below the foot gives 4, anything else gives 3. With no roads at all,
                // ground stays -1 and nothing changes.
                int groundY = 0;

                for(Body object : this.roads)
                {
                    int posX = this.player.getPosX();

                    if(posX < object.getX() - 7 || posX > object.getRight() + 7)
                    {
                        ground = 3;
                        continue;
                    }

                    if(this.player.getBottom() >= object.getHeadY() && this.player.getBottom() <= object.getFootY())
                    {
                        ground = 1;     // Running on the ground
                        groundY = object.getMidY();
                    }
                    else if(this.player.getBottom() > object.getFootY() + 40)
                    {
                        ground = 4;     // Fall into air
                    }
                    else
                    {
                        ground = 3;
                    }

                    break;
                }

                if(ground == 1)
                {
                    // Landing
                    if(this.player.getState() != 1)
                    {
                        // Landing applies in any state that reaches here, including rising.
                        this.player.setState(1);
                        SoundManager.playSound(15);
                        SoundManager.vibrate();
                    }

                    // The player is placed 70 px above the road's midY.
                    this.player.setPosY(groundY - 70);
                }
                else if(ground == 4)
                {
                    // Dropping well past a road while running or falling becomes a crash, and the
                    // rest is skipped.
                    if(this.player.getState() == 1 || this.player.getState() == 3)
                    {
                        this.player.setState(4);
                        SoundManager.playSound(2);

                        break roleAction;
                    }
                }
                else if(ground == 3)
                {
                    // Running off a block starts a fall; a rising player keeps rising.
                    if(this.player.getState() == 1)
                    {
                        this.player.setState(3);
                    }
                }

                if(this.boss.getState() == 6 && this.player.getState() == 1)
                {
                    // Moves the player to state 6, which keeps it out of this block from the next
                    // tick on.
                    this.player.setState(6);
                }

                // Damage is checked only once hitCooldown has counted down. Targets are tried in a
                // fixed order, and the !hit guards make the first contact found the only one
                // counted, so a tick costs at most one life.
                if(--this.hitCooldown <= 0)
                {
                    this.hitCooldown = 0;
                    boolean hit = false;

                    for(Crate enemy : this.darts)
                    {
                        if(enemy.getState() != 2 && enemy.getState() != 0)
                        {
                            if(!hit && this.player.overlaps(enemy))
                            {
                                Log.v("UIModel", "handleRoleAction():Hit by dragon");
                                hit = true;
                            }
                        }
                    }

                    if(!hit)
                    {
                        for(Walker enemy : this.walkers)
                        {
                            if(enemy.getMode() == 1)
                            {
                                if(!hit && this.player.overlaps(enemy))
                                {
                                    Log.v("UIModel", "handleRoleAction():Hit by enemy");
                                    hit = true;
                                }
                            }
                        }
                    }

                    if(!hit)
                    {
                        for(Bomb soldier: this.soldiers)
                        {
                            if(soldier.getState() != 0 && soldier.getState() != 3)
                            {
                                if(!hit && this.player.overlaps(soldier))
                                {
                                    hit = true;
                                }
                            }
                        }
                    }

                    if(!hit)
                    {
                        for(Drone arrow: this.archers)
                        {
                            if(arrow.getState() != 0 && arrow.getState() != 4)
                            {
                                if(!hit && this.player.overlaps(arrow))
                                {
                                    hit = true;
                                }
                            }
                        }
                    }

                    if(!hit)
                    {
                        for(Missile missile: this.cannons)
                        {
                            if(missile.getState() != 0 && missile.getState() != 3)
                            {
                                if(!hit && this.player.overlaps(missile))
                                {
                                    hit = true;
                                }
                            }
                        }
                    }

                    if(!hit)
                    {
                        for(Body object : this.roads)
                        {
                            if(object.isActive() && !hit)
                            {
                                // Only active blocks count, with their box trimmed 5 px at the top
                                // and right.
                                if(this.player.overlapsRect(object.getDrawX(), object.getDrawY() + 5, object.getDrawRight() - 5, object.getDrawBottom()))
                                {
                                    Log.v("UIModel", "handleRoleAction():Hit by roadblock");
                                    hit = true;
                                }
                            }
                        }
                    }

                    if(hit)
                    {
                        this.hud.startFlash();
                        // Each hit restarts the 20-tick protection.
                        this.hitCooldown = 20;

                        int livesLeft;
                        int playerState = this.player.getState();

                        if(playerState != 7 && playerState != 0)
                        {
                            // Lives clamp at 0, and the last life plays a different sound from the
                            // others.
                            if(--this.lives <= 0)
                            {
                            	this.lives = 0;
                                SoundManager.playSound(2);
                            }
                            else
                            {
                                SoundManager.playSound(12);
                            }

                            livesLeft = this.lives;
                        }
                        else
                        {
                            livesLeft = 0;
                        }

                        if(livesLeft == 0)
                        {
                            // Ends through triggerGameOver, which acts only while gameState is 1.
                            this.triggerGameOver();
                        }
                    }
                }
            }
        }

        // Live birds scroll 1 px faster than the road. Falling birds step 3 px toward a target y
        // re-rolled each tick in 106 to 135, and land once their y lies between the target and 20
        // px below it.
        for(Bird bird : this.birds)
        {
            int state = bird.getState();

            if(state != 0)
            {
                bird.update();
                bird.moveX(-this.scrollSpeed - 1);

                if(!bird.isFalling())
                {
                    continue;
                }

                int targetY = 135 - this.random.nextInt(30);

                if(bird.getPosY() < targetY)
                {
                    bird.moveY(3);
                }
                else if(bird.getPosY() > targetY + 20)
                {
                    bird.moveY(-3);
                }
                else
                {
                    bird.land();
                }
            }
        }

        // States 0 and 2 are skipped, so each bird pays one piece only once. Types 1 and 2 feed
        // the first charge, the rest the second.
        for(Bird bird : this.birds)
        {
            int state = bird.getState();

            // Collected by the player?
            if(state != 0 && state != 2)
            {
                if(bird.overlaps(this.player))
                {
                    bird.setState(2);

                    int kind = bird.getType();
                    kind = (kind == 1 || kind == 2) ? 1 : 2;

                    this.addCharge(kind, 1);
                    SoundManager.playSound(25);
                }
            }
        }

        // Decremented even while the slot is empty, so it can go negative and then allows a drop
        // on every tick.
        --this.powerups.dropDelay;

        pickup:
        if(this.powerups.kind != 0)
        {
            // The power-up scrolls with the road and is pulled into y 100 to 160: down 7 below
            // 100, up 3 above 160.
            this.powerups.moveX(-this.scrollSpeed);

            int lift = 0;

            if(this.powerups.getY() < 100)
            {
                lift = 7;
            }
            else if(this.powerups.getY() > 160)
            {
                lift = -3;
            }
            this.powerups.moveY(lift);

            // Once its right edge is negative the power-up is discarded.
            if(this.powerups.getRight() >= 0)
            {
                if(this.player.overlapsRect(
                        this.powerups.getX(),
                        this.powerups.getY(),
                        this.powerups.getRight(),
                        this.powerups.getBottom()))
                {
                    // Pickup effects: 1 adds a life; 2 and 3 set breath point mode with 30 or 60;
                    // 4 starts the shield; 5 transforms; 6 and 7 add six pieces to the first or
                    // second charge. Any other kind empties the slot and skips the HUD animation.
                    int kind = this.powerups.kind;
                    int pickX = this.powerups.getX();
                    int pickY = this.powerups.getY();

                    SoundManager.playSound(9);

                    if(kind == 1)
                    {
                        // +1 life
                        ++this.lives;
                    }
                    else if(kind == 4)
                    {
                        // A shield from a pickup costs no token.
                        this.useShield();
                    }
                    else if(kind == 2)
                    {
                        this.breath.setFlag(1, 30);
                    }
                    else if(kind == 3)
                    {
                        this.breath.setFlag(1, 60);
                    }
                    else if(kind == 5)
                    {
                        // Transforming lifts the player 30 px above the pickup and speeds
                        // scrolling to 12 until transformTicks reaches 150.
                        this.player.setState(5);
                        this.player.setPosY(pickY - 30);

                        this.transformTicks = 0;
                        this.scrollSpeed = 12;
                        SoundManager.playSound(10);
                    }
                    else if(kind == 6)
                    {
                        this.addCharge(1, 6);
                    }
                    else if(kind == 7)
                    {
                        this.addCharge(2, 6);
                    }
                    else
                    {
                        this.powerups.reset();
                        break pickup;
                    }

                    // The HUD fly animation runs for kinds 1, 2, 3, 6 and 7, not for the shield or
                    // the transform.
                    if(kind == 1 || kind == 2 || kind == 3 || kind == 6 || kind == 7)
                    {
                        this.hud.startMove(kind, pickX, pickY);
                    }

                    this.powerups.reset();
                }
            }
            else
            {
                this.powerups.reset();
            }
        }

        // Prune pass: roads whose right edge has passed 0 are removed.
        Iterator<Body> roadIterator = this.roads.iterator();

        while(roadIterator.hasNext())
        {
            Body road = roadIterator.next();
            if(road.getRight() < 0)
            {
                roadIterator.remove();
            }
        }

        // Walkers are removed when gone (mode 0), past 20 px left of the screen, or below centerY.
        Iterator<Walker> outerWalker = this.walkers.iterator();

        while(outerWalker.hasNext())
        {
            Walker walker = outerWalker.next();

            if(walker.getMode() == 0)
            {
                outerWalker.remove();
            }
            else if(walker.getRight() < -20)
            {
                outerWalker.remove();
            }
            else if(walker.getPosY() > this.screen.centerY)
            {
                outerWalker.remove();
            }
        }

        Iterator<Crate> outerCrate = this.darts.iterator();
        while(outerCrate.hasNext())
        {
            Crate crate = outerCrate.next();

            if(crate.getState() == 0)
            {
                outerCrate.remove();
            }
            else if(crate.getRight() < 0)
            {
                outerCrate.remove();
            }
        }

        // Points and bullets are removed once past centerX-10, and bullets also when their state
        // is 0.
        for(Iterator<Point> outerImpact = this.breath.getPoints().iterator(); outerImpact.hasNext(); )
        {
            Point point = outerImpact.next();
            if(point.x > this.screen.centerX - 10)
            {
                // Point moved off screen
                outerImpact.remove();
            }
        }

        for(Iterator<Flicker> outerImpact = this.breath.getBullets().iterator(); outerImpact.hasNext(); )
        {
            Flicker bullet = outerImpact.next();

            if(bullet.getState() == 0 || bullet.getPosX() > this.screen.centerX - 10)
            {
                outerImpact.remove();
            }
        }

        for(Iterator<Bomb> outerImpact = this.soldiers.iterator(); outerImpact.hasNext(); )
        {
            Bomb arrow = outerImpact.next();

            if(arrow.getState() == 0 || arrow.getRight() < 0 || arrow.getState() == 0)
            {
                outerImpact.remove();
            }
        }

        for(Iterator<Drone> outerImpact = this.archers.iterator(); outerImpact.hasNext(); )
        {
            Drone arrow = outerImpact.next();

            // Archers are also removed when their bottom is below centerY.
            if(arrow.getState() == 0 || arrow.getRight() < 0 || arrow.getBottom() > this.screen.centerY || arrow.getState() == 0)
            {
                outerImpact.remove();
            }
        }

        for(Iterator<Missile> outerImpact = this.cannons.iterator(); outerImpact.hasNext(); )
        {
            Missile missile = outerImpact.next();

            if(missile.getState() == 0 || missile.getRight() < 0 || missile.getState() == 0)
            {
                outerImpact.remove();
            }
        }

        this.hud.updateTick();

        // Announce every further 1000 meters
        int meters = this.distance / 10;
        // Advances the HUD milestone one step per tick at most: with milestone 2000 and 3005 m, i
        // is 2, the milestone becomes 3000 and a sound plays. The loop covers marks up to 100000
        // m, and a milestone that is not a multiple of 1000 never advances.
        boolean levelUp = false;

        for(int i = 0; i < 100; i++)
        {
            int next = (i + 1) * 1000;

            if(this.hud.getMilestone() == i * 1000 && meters >= next)
            {
                this.hud.setMilestone(next);

                levelUp = true;
                break;
            }
        }

        if(levelUp)
        {
            SoundManager.playSound(13);
        }

        this.hud.updateTilt();
        this.hud.updateBlink();

        if(this.hud.isMoving())
        {
            this.hud.updateMove();
        }

        this.hud.updateCharge();

        // Transform the player
        if(this.player.getState() == 5)
        {
            // 150 ticks after a kind 5 pickup, guarded by getFrame() < 9, the scroll speed of the
            // stored phase is restored and three bullets fire at 40 px above, 30 px below and 100
            // px below the player.
            if(this.player.getState() == 5)
            {
                ++this.transformTicks;

                if(this.transformTicks >= 150)
                {
                    if(this.player.getFrame() < 9)
                    {
                        this.player.setFinalFrame();

                        if(this.phase == 1)
                        {
                            this.scrollSpeed = 9;
                            this.frontLayer.setSpeed(5.0f);
                        }
                        else if(this.phase == 2)
                        {
                            this.scrollSpeed = 10;
                            this.frontLayer.setSpeed(6.0f);
                        }
                        else
                        {
                            this.scrollSpeed = 9;
                            this.frontLayer.setSpeed(5.0f);
                        }

                        this.breath.addBullet(this.player.getPosX(), this.player.getPosY() - 40);
                        this.breath.addBullet(this.player.getPosX(), this.player.getPosY() + 30);
                        this.breath.addBullet(this.player.getPosX(), this.player.getPosY() + 100);
                    }
                }
            }

            // While transformed, active road blocks whose left edge lies in centerX+1 to
            // centerX+50 are cancelled. Overlapped darts and walkers are destroyed, and at most
            // one soldier, archer and missile per tick.
            int leftX = this.screen.centerX;
            int rightX = leftX + 50;

            for(Body road : this.roads)
            {
                if(road.isActive())
                {
                    if(leftX < road.getX() && rightX >= road.getX())
                    {
                        road.cancelAction();
                    }
                }
            }

            for(Crate enemy : this.darts)
            {
                if(enemy.getState() != 2 && enemy.getState() != 0)
                {
                    if(this.player.overlaps(enemy))
                    {
                        this.hitDart(enemy);
                    }
                }
            }

            for(Walker enemy : this.walkers)
            {
                if(enemy.getMode() == 1)
                {
                    if(this.player.overlaps(enemy))
                    {
                        this.hitWalker(enemy);
                    }
                }
            }

            for(Bomb soldier : this.soldiers)
            {
                if(soldier.getState() != 0 && soldier.getState() != 3)
                {
                    if(this.player.overlaps(soldier))
                    {
                        this.hitSoldier(soldier);
                        break;
                    }
                }
            }

            for(Drone arrow : this.archers)
            {
                if(arrow.getState() != 0 && arrow.getState() != 4)
                {
                    if(this.player.overlaps(arrow))
                    {
                        this.hitArcher(arrow);
                        break;
                    }
                }
            }

            for(Missile missile : this.cannons)
            {
                if(missile.getState() != 0 && missile.getState() != 3)
                {
                    if(this.player.overlaps(missile))
                    {
                        this.hitCannon(missile);
                        break;
                    }
                }
            }
        }

        this.sparkle.update();
        // updateBoss moves the boss before boss.update() runs, and updateShooters reads the state
        // that results.
        this.updateBoss();
        this.boss.update();
        this.updateShooters();
        this.updateEnemies();

        for(Iterator<Effect> outerImpact = this.sparks.iterator(); outerImpact.hasNext(); )
        {
            Effect effect = outerImpact.next();

            // Effects whose state is no longer 1 are dropped before updating; the rest advance.
            if(effect.getState() != 1)
            {
                outerImpact.remove();
            }
            else
            {
                effect.update();
            }
        }

        // transitionTimer is started by the boss defeat in damageBoss, and endTimer by
        // triggerGameOver.
        if(this.transitionTimer > 0)
        {
            --this.transitionTimer;

            if(this.transitionTimer <= 0)
            {
                this.gameState = 4;
            }
        }

        if(this.endTimer > 0)
        {
            --this.endTimer;
            if(this.endTimer <= 0)
            {
                this.gameState = 3;
            }
        }

        // Both flags end spawning: nothing new spawns and difficulty stops changing during the
        // game-over (5) and boss-defeat (6) sequences.
        boolean bossActive = false;
        boolean bossExiting = false;

        if(this.gameState == 5)
        {
            bossActive = true;
        }

        if(this.gameState == 6)
        {
            bossExiting = true;
        }

        if(!bossActive && !bossExiting)
        {
            // Generate roads
            if(this.canSpawnRoad())
            {
                this.generateRoad();
            }

            if(this.shouldSpawnDragon())
            {
                this.spawnWalker();
            }

            if(this.shouldSpawnEnemy())
            {
                this.spawnRandomEnemy();
            }

            if(this.isIdleTooLong())
            {
                this.launchBoss();
            }

            // Powerup drop
            this.spawnPowerupDrop(false);

            // Runs after the non-centred power-up check. The boss-mark check comes before
            // spawnTimedDart, so a wave armed this tick can release its first dart only after six
            // more calls.
            this.maybeSpawnBoss();
            this.spawnTimedDart();
            this.updateDifficulty();
        }
    }

    /**
     * Starts the hold state when the touch lies near the type-2 HUD control. onTouchUp ends the
     * hold and fires the long-press breath.
     */
    public final void onTouchDown(int x, int y)
    {
        // Hold zone: x from the breath control's x minus 80 to the right with no limit, y from its
        // top minus 80 to its bottom plus 60. This is tighter than onTouch's breath zone, and
        // gameState is not checked.
        int centerX = this.hud.getXByType(2);

        if(x < centerX - 80)
        {
            return;
        }

        if(y < this.hud.getYByType(2) - 80)
        {
            return;
        }

        if(y > this.hud.getBottomByType(2) + 60)
        {
            return;
        }

        this.hud.startCharge();
    }

    /**
     * Returns what a tap did: 0 nothing, 1 jump zone, 2 breath, 3 pause, 4 resume, 5 shield zone,
     * 6 magnet zone. Zones are tried in a fixed order, and the first match wins.
     */
    public final int onTouch(int x, int y)
    {
        if(this.gameState == 3 || this.gameState == 4 || this.gameState == 6)
        {
            // No touch available
            return 0;
        }
        else if(this.gameState == 5)
        {
            // During game over, once the HUD reports offscreen, a tap within 15 px of control 7
            // ends the run by setting gameState 3; the return is still 0.
            if(this.hud.isOffscreen())
            {
                int margin = 15;

                if(x > this.hud.getXByType(7) - margin && x < this.hud.getRightByType(7) + margin
                        && y > this.hud.getYByType(7) - margin && y < this.hud.getBottomByType(7) + margin)
                {
                    this.gameState = 3;
                }
            }
        }
        else if(this.gameState == 2)
        {
            // Resume game
            this.gameState = 1;

            // While paused, any tap resumes play.
            return 4;
        }
        else
        {
            // The pause zone is the HUD's upper left corner, up to 10 px right of and 60 px below
            // control 3.
            if(x <= this.hud.getRightByType(3) + 10 && y <= this.hud.getBottomByType(3) + 60)
            {
                // Pause game
                this.gameState = 2;

                this.hud.pressButton(3);
                SoundManager.playSound(3);

                return 3;
            }

            int y2 = this.hud.getBottomByType(1) + 100;

            // Jump zone. It returns 1 even when no jump starts; jumping needs states 1 to 3 and a
            // jump count below 2.
            if(x <= this.hud.getRightByType(1) + 100 && y >= this.hud.getYByType(1) - 100 && y <= y2)
            {
                this.hud.pressButton(1);

                int roleState = this.player.getState();

                if(roleState == 1 || roleState == 2 || roleState == 3)
                {
                    // Jump only while player.getJumpCount() is below 2.
                    if(this.player.getJumpCount() < 2)
                    {
                        this.player.setState(2);
                        SoundManager.playSound(14);
                    }
                }

                return 1;
            }

            // The shield zone needs a token. It returns 5 even when the shield is already up, but
            // a token is taken only when useShield succeeds.
            if(this.firstTokens > 0)
            {
                y2 = this.hud.getXByType(5);

                if(x >= y2 - 15 && x <= this.hud.getRightByType(5) + 15)
                {
                    int centerY = this.hud.getYByType(5);

                    if(y >= centerY - 15 && y <= this.hud.getBottomByType(5) + 10)
                    {
                        this.hud.pressButton(5);

                        if(this.useShield())
                        {
                            --this.firstTokens;

                            if(this.firstTokens < 0)
                            {
                                this.firstTokens = 0;
                            }
                        }

                        return 5;
                    }
                }
            }

            if(this.secondTokens > 0)
            {
                // y2 here holds the magnet control's top, less 5 px. While transformed, the zone
                // returns 6 without pressing the button or starting the magnet.
                y2 = this.hud.getYByType(6);

                if(x >= this.hud.getXByType(6) - 15 && x <= this.hud.getRightByType(6) + 15)
                {
                    y2 -= 5;
                    int centerY = this.hud.getBottomByType(6);

                    if(y >= y2 && y <= centerY + 15)
                    {
                        if(this.player.getState() == 5)
                        {
                            return 6;
                        }

                        this.hud.pressButton(6);

                        boolean used = true;

                        if(this.magnet.isVisible())
                        {
                            // Already active: no token is spent
                            used = false;
                        }
                        else
                        {
                            this.player.startOverlay(false);
                            this.magnet.start();
                            this.updateMagnet();

                            SoundManager.playSound(23);
                            this.hud.startTilt(1);
                        }

                        if(used)
                        {
                            --this.secondTokens;

                            if(this.secondTokens < 0)
                            {
                                this.secondTokens = 0;
                            }
                        }

                        return 6;
                    }
                }
            }

            // Breath zone: x from control 2's x minus 100 to the right, y from 100 px above its
            // top to 100 px below its bottom.
            y2 = this.hud.getXByType(2);

            if(x >= y2 - 100 && y >= this.hud.getYByType(2) - 100)
            {
                y2 = this.hud.getBottomByType(2) + 100;

                if(y <= y2)
                {
                    this.hud.pressButton(2);
                    this.fireBreath(false);

                    return 2;
                }
            }
        }

        return 0;
    }

    /**
     * Releases the pause, jump, breath and shield buttons but not the magnet's. A hold started by
     * onTouchDown that is still charging ends here and fires the long-press breath, which acts
     * only in gameState 1 and not while transformed.
     */
    public final void onTouchUp()
    {
        this.hud.releaseButton(3);
        this.hud.releaseButton(1);
        this.hud.releaseButton(2);
        this.hud.releaseButton(5);

        if(this.hud.isCharging())
        {
            this.hud.stopCharge();
            this.fireBreath(true);
        }
    }

    /**
     * Returns the list itself, not a copy; update() moves and prunes it every tick.
     */
    public final LinkedList getWalkers()
    {
        return this.walkers;
    }

    /**
     * The live dart list, modified by update().
     */
    public final LinkedList getDarts()
    {
        return this.darts;
    }

    public final PlayerSprite getHud()
    {
        return this.hud;
    }

    public final Camera getPowerups()
    {
        return this.powerups;
    }

    /**
     * In meters: a distance of 12345 tenths returns 1234.
     */
    public final int getDistance()
    {
        return this.distance / 10;
    }

    public final int getLives()
    {
        return this.lives;
    }

    public final BulletPool getBreath()
    {
        return this.breath;
    }

    public final Banner getShield()
    {
        return this.shield;
    }

    public final Snowman getMagnet()
    {
        return this.magnet;
    }

    public final Sparkle getSparkle()
    {
        return this.sparkle;
    }

    public final Player getBoss()
    {
        return this.boss;
    }

    /**
     * The live soldier list, including clones from splits.
     */
    public final LinkedList getSoldiers()
    {
        return this.soldiers;
    }

    public final LinkedList getArchers()
    {
        return this.archers;
    }

    public final LinkedList getCannons()
    {
        return this.cannons;
    }

    public final LinkedList getSparks()
    {
        return this.sparks;
    }

    /**
     * The live road list, ordered left to right.
     */
    public final LinkedList getRoads()
    {
        return this.roads;
    }

    /**
     * Sum of the positive charge pieces collected.
     */
    public final int getScore()
    {
        return this.score;
    }

    /**
     * Shield tokens still available.
     */
    public final int getFirstTokens()
    {
        return this.firstTokens;
    }

    /**
     * Magnet tokens still available.
     */
    public final int getSecondTokens()
    {
        return this.secondTokens;
    }
}
