/*
 * Holds the player's timers and screen layout points, which callers read each frame. The
 * constructor fixes anchors, box sizes and the progress bar position from a ScreenBounds. Start
 * methods such as startTilt, startDelay, startMove, startFlash, setMilestone, startCharge and
 * resetBlink then arm counters that later calls advance. Some getters advance state as they read:
 * getDelayedOffset, isOffscreen, updateFlash, updatePulse and getAnimFrame. Calling them twice per
 * frame doubles their speed. pressButton and releaseButton set flags that getFrameByType reads.
 */
package com.lorrorel.game.devil2_xmas.logic;

import android.graphics.Point;

/**
 * Player-side timers. Each update or get method below that advances a counter moves one tick: tilt
 * wobble, blink, delayed offset, flash, pulse phases, charge cycle, fire animation and an 8-step
 * move.
 */
public final class PlayerSprite
{
    /**
     * Only the literal values assigned in this class occur here, which is what lets updateTilt
     * compare floats with ==.
     */
    private float tilt;
    private int tiltTick;
    private boolean tilting;
    /**
     * 1 selects updateTilt's decaying sequence; any other value runs the counted wobble.
     */
    private int tiltMode;
    /**
     * Remaining counts of the mode-2 wobble.
     */
    private int tiltCount;
    /**
     * Ticks before updateTilt starts changing tilt: 3 for mode 2, 2 otherwise.
     */
    private int tiltInterval;
    private boolean spareZ;
    private int lives;
    private int animTick;
    private int animFrame;
    private int animInterval;
    /**
     * 255 when fully shown, 170 during the dim half of a blink.
     */
    private int alpha;

    private int flag1;
    private int flag2;
    private int flag3;
    private int flag5;
    private int flag6;

    /**
     * Per-type anchors, set once in the constructor; types without their own pair, such as 1 or 4,
     * use xDefault and yDefault.
     */
    private int xDefault;
    private int yDefault;
    private int xType2;
    private int yType2;
    private int xType3;
    private int yType3;
    private int xType5;
    private int yType5;
    private int xType6;
    private int yType6;
    private int xType7;
    private int yType7;

    private boolean spareFlag;
    private int spareCount;
    private int moveTick;
    /**
     * Steps taken by the current move, 0 to 9; eight steps move the position and the ninth advance
     * ends the move.
     */
    private int moveStep;
    /**
     * Current move position; getPosition returns this same object.
     */
    private Point position;
    private int moveType;

    /**
     * Per-step deltas, subtracted from position on each step of updateMove.
     */
    private int stepX;
    private int stepY;

    private Point bottomPoint;
    private Point rightPoint;
    private Point leftPoint;

    /**
     * Counts up from startDelay; getDelayedOffset returns 0 until it reaches delayTarget.
     */
    private int delayTicks;
    private boolean delayed;
    private int delayTarget;
    private ScreenBounds bounds;
    private long age;
    private int pulseStep;
    private int pulsePhase;
    private int progressBarY;
    private int flashTick;
    private int flashPhase;
    private int progressBarX;

    private int chargeTick;
    private int chargePhase;

    /**
     * These layout values are public, static and not final. The constructor reads hpBarWidth,
     * lifeMarginRight, lifeIconWidth, lifeIconY, progressBarTop, defaultX and defaultY only once,
     * so later changes do not move points already built.
     */
    public static int hitWidth = 50;

    public static int hitHeight = 25;

    public static int hitInsetX = 25;

    public static int hitInsetY = 25;

    public static int hpBarWidth = 127;

    public static int hpBarHeight = 32;

    public static int hpFillHeight = 22;

    public static int hpFillMaxWidth = 108;

    public static int defaultX = 70;

    public static int defaultY = 8;

    public static int digitWidth = 13;

    public static int digitHeight = 16;

    public static int markHeight = 22;

    public static int topInset = 220;

    public static int progressBarTop = 5;

    public static int rightInset = 22;

    public static int markWidth = 22;

    public static int lifeMarginRight = 10;

    public static int gapX = 20;

    public static int lifeIconWidth = 23;

    public static int lifeIconY = 40;

    private int blinkTimer;
    private int blinkCount;
    /**
     * Ticks per step of updateMove and per phase of updateCharge.
     */
    private final int moveDelay;
    private final int blinkMax;
    /**
     * Ticks between alpha toggles in updateBlink.
     */
    private int blinkInterval;

    public final int maxLevel = 4;
    private int milestone;
    private int spareV;
    private int spareW;
    private boolean spareX;

    /**
     * Public; setting it directly starts or stops getAnimFrame's cycle, but updateCharge also
     * needs chargePhase, which only startCharge sets to 1.
     */
    public boolean charging;

    /**
     * Every anchor position is computed once, here, from bounds. With centerX 480 and centerY 320,
     * xType2 is 380 and yType2 is 250. xType7 is (480 - 200) / 2 = 140, progressBarX is 480 - 127 -
     * 10 = 343, and rightPoint is (447, 40).
     */
    public PlayerSprite(ScreenBounds bounds)
    {
        super();
        this.spareZ = false;
        this.lives = 0;
        this.spareFlag = false;
        this.spareCount = 0;
        this.blinkMax = 8;
        this.moveDelay = 3;
        this.charging = false;
        this.blinkTimer = 0;
        this.blinkCount = 0;
        this.delayTicks = 0;
        this.delayed = false;
        this.delayTarget = 0;
        this.bounds = bounds;
        this.age = ((long)0);
        this.xDefault = bounds.offsetX + 40;
        this.yDefault = bounds.centerY - 70;
        this.xType2 = bounds.centerX - 100;
        this.yType2 = bounds.centerY - 70;
        this.xType3 = bounds.offsetX + 10;
        this.yType3 = bounds.offsetY + 5;
        this.xType5 = bounds.centerX - 180;
        this.yType5 = bounds.centerY - 100;
        this.xType6 = bounds.centerX - 165;
        this.yType6 = bounds.centerY - 52;
        this.xType7 = (bounds.centerX - 200) / 2;
        this.yType7 = 80;
        // Button flags use 1 for inactive and 2 for active; flag6 is not set here and starts at 0.
        int inactive = 1;
        this.flag1 = inactive;
        this.flag2 = inactive;
        this.flag3 = inactive;
        this.flag5 = inactive;
        this.flashTick = 0;
        this.flashPhase = 0;
        this.progressBarX = bounds.centerX - PlayerSprite.hpBarWidth - PlayerSprite.lifeMarginRight;
        this.progressBarY = PlayerSprite.progressBarTop;
        this.moveType = 0;
        this.position = new Point();
        // leftPoint comes from the static defaults and bottomPoint is always (160, 0); neither
        // depends on bounds.
        this.leftPoint = new Point(PlayerSprite.defaultX, PlayerSprite.defaultY);
        this.rightPoint = new Point(bounds.centerX - PlayerSprite.lifeMarginRight - PlayerSprite.lifeIconWidth, PlayerSprite.lifeIconY);
        this.bottomPoint = new Point(160, 0);
        this.animFrame = 0;
        this.animInterval = 2;
        this.animTick = 0;
        this.spareV = 0;
        this.spareW = 0;
        this.spareX = false;
        this.alpha = 255;
        this.blinkInterval = 2;
    }

    public final float getTilt()
    {
        return this.tilt;
    }

    public final boolean isTilting()
    {
        return this.tilting;
    }

    /**
     * Arms 8 dim-and-restore blinks; updateBlink does the timing.
     */
    public final void resetBlink()
    {
        this.blinkCount = 8;
        this.blinkTimer = 0;
    }

    /**
     * With blinkInterval 2, alpha turns 170 on calls 2, 6, 10 and so on up to 30, and back to 255
     * two calls after each dim. The eighth dim, at call 30, takes blinkCount to 0, and call 31
     * restores 255 through the first branch.
     */
    public final void updateBlink()
    {
        if(this.blinkCount <= 0)
        {
            this.alpha = 255;
        }
        else
        {
            int timer = this.blinkTimer + 1;
            this.blinkTimer = timer;
            if(timer >= this.blinkInterval)
            {
                this.blinkTimer = 0;
                if(this.alpha == 255)
                {
                    this.alpha = 170;
                    int remaining = this.blinkCount - 1;
                    this.blinkCount = remaining;
                }
                else
                {
                    this.alpha = 255;
                }
            }
        }

    }

    public final int getAlpha()
    {
        // Reports 255 as soon as blinkCount is 0, even while alpha still holds 170 until the next
        // updateBlink.
        int result = this.blinkCount > 0 ? this.alpha : 255;
        return result;
    }

    public final boolean isOpaque()
    {
        // Reads alpha directly, so right after the last dim it returns false while getAlpha
        // already returns 255.
        boolean opaque = this.alpha == 255 ? true : false;
        return opaque;
    }

    /**
     * Each call adds one to delayTicks, as updateTick also does while delayed. From delayTarget
     * on, the offset is 8 times (elapsed / 3 + 1): with target 10, ticks 10 to 12 give 8 and ticks
     * 13 to 15 give 16; before the target it is 0.
     */
    public final int getDelayedOffset()
    {
        int offset = 0;
        int ticks = this.delayTicks + 1;
        this.delayTicks = ticks;
        if(ticks >= this.delayTarget)
        {
            int elapsed = this.delayTicks - this.delayTarget;
            int divisor = 3;
            int step = (elapsed / divisor + 1) * 8;
            offset = step;
        }

        return offset;
    }

    public final boolean isDelayed()
    {
        return this.delayed;
    }

    public final boolean isOffscreen()
    {
        // Advances delayTicks through getDelayedOffset. With centerX 480 the limit is 630, first
        // reached at elapsed 234, where the offset is (78 + 1) * 8 = 632.
        int limit = this.bounds.centerX + 150;
        boolean offscreen = this.getDelayedOffset() >= limit ? true : false;
        return offscreen;
    }

    public final int getXByType(int type)
    {
        int x;
        if(type != 1)
        {
            if(type == 2)
            {
                x = this.xType2;
            }
            else if(type == 3)
            {
                x = this.xType3;
            }
            else if(type == 5)
            {
                x = this.xType5;
            }
            else if(type == 6)
            {
                x = this.xType6;
            }
            else if(type == 7)
            {
                x = this.xType7;
            }
            else
            {
                x = this.xDefault;
            }
        }
        else
        {
            x = this.xDefault;
        }

        return x;
    }

    /**
     * While delayed, delayTicks gains one here on top of each getDelayedOffset call.
     */
    public final void updateTick()
    {
        this.age = this.age + 1;
        if(this.delayed)
        {
            int ticks = this.delayTicks + 1;
            this.delayTicks = ticks;
        }

    }

    /**
     * Puts the position at the target and computes one eighth of the distance from an origin point
     * to it; updateMove then walks back from the target toward the origin. Origins: rightPoint for
     * type 1, leftPoint for 2 and 3, bottomPoint for 6, and bottomPoint 20 lower for any other
     * type.
     */
    public final void startMove(int type, int x, int y)
    {
        this.moveType = type;
        this.position.x = x;
        this.position.y = y;
        int originX;
        int originY;
        if(type == 1)
        {
            originX = this.rightPoint.x;
            originY = this.rightPoint.y;
        }
        else if(type != 2 && type != 3)
        {
            if(type == 6)
            {
                originX = this.bottomPoint.x;
                originY = this.bottomPoint.y;
            }
            else
            {
                originX = this.bottomPoint.x;
                originY = this.bottomPoint.y + 20;
            }
        }
        else
        {
            originX = this.leftPoint.x;
            originY = this.leftPoint.y;
        }

        // Integer division truncates toward zero. Type 1 from rightPoint (447, 40) to (100, 200)
        // gives stepX -347 / 8 = -43 and stepY 160 / 8 = 20, so after 8 steps the position is
        // (444, 40), 3 short of the origin in x.
        int steps = 8;
        this.stepX = (x - originX) / steps;
        this.stepY = (y - originY) / steps;
        this.moveTick = 0;
        this.moveStep = 0;
    }

    public final int getYByType(int type)
    {
        int y;
        if(type != 1)
        {
            if ( type == 2 )
            {
                y = this.yType2;
            }
            else if (type == 3)
            {
                y = this.yType3;
            }
            else if (type == 5)
            {
                y = this.yType5;
            }
            else if (type == 6)
            {
                y = this.yType6;
            }
            else if (type == 7)
            {
                y = this.yType7;
            }
            else
            {
                y = this.yDefault;
            }
        }
        else
        {
            y = this.yDefault;
        }

        return y;
    }

    public final void startFlash()
    {
        this.flashTick = 0;
        this.flashPhase = 1;
    }

    /**
     * Returns the phase after this call's tick. After startFlash, the first 3 calls return 1,
     * calls 4 to 7 return 2, and call 8 returns 0, which then stays 0.
     */
    public final int updateFlash()
    {
        int phase = 0;
        if(this.flashPhase != phase)
        {
            int ticks = this.flashTick + 1;
            this.flashTick = ticks;
            if(ticks == 4)
            {
                this.flashTick = phase;
                switch(this.flashPhase)
                {
                    case 1:
                    {
                        this.flashPhase = 2;
                        break;
                    }
                    case 2:
                    {
                        this.flashPhase = phase;
                        break;
                    }
                    default:
                    {
                        this.flashPhase = phase;
                        break;
                    }
                }
            }

            phase = this.flashPhase;
        }

        return phase;
    }

    /**
     * Right edge of each type's box: the x anchor plus a width of 30 for type 3, 40 for 5 and 6,
     * 200 for 7 and 60 for the rest; with centerX 480, type 7 spans 140 to 340.
     */
    public final int getRightByType(int type)
    {
        int x;
        if(type != 1)
        {
            if(type == 2)
            {
                x = this.xType2 + 60;
            }
            else if(type == 3)
            {
                x = this.xType3 + 30;
            }
            else if(type == 5)
            {
                x = this.xType5 + 40;
            }
            else if(type == 6)
            {
                x = this.xType6 + 40;
            }
            else if(type == 7)
            {
                x = this.xType7 + 200;
            }
            else
            {
                x = this.xDefault + 60;
            }
        }
        else
        {
            x = this.xDefault + 60;
        }

        return x;
    }

    public final int getLives()
    {
        return this.lives;
    }

    /**
     * Bottom edge: the y anchor plus a height of 30 for type 3, 40 for 5 and 6, 45 for 7 and 60
     * for the rest; with centerY 320, type 2 spans 250 to 310.
     */
    public final int getBottomByType(int type)
    {
        int y;
        if(type != 1)
        {
            if(type == 2)
            {
                y = this.yType2 + 60;
            }
            else if(type == 3)
            {
                y = this.yType3 + 30;
            }
            else if(type == 5)
            {
                y = this.yType5 + 40;
            }
            else if(type == 6)
            {
                y = this.yType6 + 40;
            }
            else if(type == 7)
            {
                y = this.yType7 + 45;
            }
            else
            {
                y = this.yDefault + 60;
            }
        }
        else
        {
            y = this.yDefault + 60;
        }

        return y;
    }

    public final int getProgressBarX()
    {
        return this.progressBarX;
    }

    /**
     * Types 1, 2, 5 and 6 clear each other, but only some of them. Type 3 sets flag3 without
     * clearing 5 or 6, and only releaseButton(3) clears flag3. Other values change nothing.
     */
    public final void pressButton(int type)
    {
        int active = 2;
        int inactive = 1;
        if ( type == 1 )
        {
            this.flag1 = active;
            this.flag2 = inactive;
            this.flag5 = inactive;
            this.flag6 = inactive;
        }
        else if ( type == 2 )
        {
            this.flag2 = active;
            this.flag1 = inactive;
            this.flag5 = inactive;
            this.flag6 = inactive;
        }
        else if ( type == 3 )
        {
            this.flag3 = active;
            this.flag2 = inactive;
            this.flag1 = inactive;
        }
        else if ( type == 5 )
        {
            this.flag5 = active;
            this.flag6 = inactive;
            this.flag2 = inactive;
            this.flag1 = inactive;
        }
        else if ( type == 6 )
        {
            this.flag6 = active;
            this.flag5 = inactive;
            this.flag2 = inactive;
            this.flag1 = inactive;
        }
    }

    public final int getProgressBarY()
    {
        return this.progressBarY;
    }

    /**
     * Sets only the named flag back to 1; other flags stay as pressButton left them, and unknown
     * types change nothing.
     */
    public final void releaseButton(int type)
    {
        int inactive = 1;
        if(type != 1)
        {
            if(type == 2)
            {
                this.flag2 = inactive;
            }
            else if(type == 3)
            {
                this.flag3 = inactive;
            }
            else if(type == 5)
            {
                this.flag5 = inactive;
            }
            else if(type == 6)
            {
                this.flag6 = inactive;
            }
        }
        else
        {
            this.flag1 = inactive;
        }
    }

    /**
     * Steps through phases 1 to 5 and then 0. The comparison uses pulseStep before the increment,
     * so each phase lasts 6 calls, 30 in all. pulseStep is zeroed on every change, so it is 0
     * whenever the phase is idle.
     */
    public final int updatePulse()
    {
        int phase = 0;
        if(this.pulsePhase != 0)
        {
            int step = this.pulseStep;
            this.pulseStep = step + 1;
            if(step == 5)
            {
                this.pulseStep = 0;
                if(this.pulsePhase == 1)
                {
                    this.pulsePhase = 2;
                }
                else if(this.pulsePhase == 2)
                {
                    this.pulsePhase = 3;
                }
                else if(this.pulsePhase == 3)
                {
                    this.pulsePhase = 4;
                }
                else if(this.pulsePhase == 4)
                {
                    this.pulsePhase = 5;
                }
                else
                {
                    this.pulsePhase = 0;
                }
            }

            phase = this.pulsePhase;
        }

        return phase;
    }

    /**
     * Only types 1 and 2 read their flags: 2 when active, 1 otherwise. Types 3 and 5 always give 1
     * whatever flag3 or flag5 hold, type 6 always gives 2, and any other type gives 0.
     */
    public final int getFrameByType(int type)
    {
        int frame = 1;
        if ( type == 1 )
        {
            if ( this.flag1 != 1 )
            {
                frame = 2;
            }
        }
        else if ( type == 2 )
        {
            if ( this.flag2 != 1 )
            {
                frame = 2;
            }
        }
        else if ( type != 3 && type != 5 )
        {
            if ( type == 6 )
            {
                frame = 2;
            }
            else
            {
                frame = 0;
            }
        }

        return frame;
    }

    public final int getMilestone()
    {
        return this.milestone;
    }

    /**
     * Restarts the pulse at phase 1 without zeroing pulseStep, so if called mid-pulse the first
     * phase can end in fewer than 6 calls.
     */
    public final void setMilestone(int level)
    {
        this.milestone = level;
        int startPhase = 1;
        this.pulsePhase = startPhase;
    }

    /**
     * Every mode other than 2 starts at 2.5, but only mode 1 gets the decaying sequence; mode 3,
     * for example, has tiltCount 0, so the first update past the interval sets tilt to 0 and
     * stops.
     */
    public final void startTilt(int mode)
    {
        this.tilting = true;
        this.tiltTick = 0;
        this.tiltMode = mode;
        if(mode == 2)
        {
            this.tilt = 0.8F;
            this.tiltInterval = 3;
            int count = 90;
            this.tiltCount = count;
        }
        else
        {
            this.tilt = 2.5F;
            int interval = 2;
            this.tiltInterval = interval;
            int count = 0;
            this.tiltCount = count;
        }

    }

    public final boolean isMoving()
    {
        boolean moving = this.moveType != 0 ? true : false;
        return moving;
    }

    /**
     * Each step waits moveDelay (3) calls. Steps 0 to 7 subtract stepX and stepY, and the ninth
     * advance, on call 27, clears moveType, leaving the position at its last value.
     */
    public final void updateMove()
    {
        if(this.isMoving())
        {
            int ticks = this.moveTick + 1;
            this.moveTick = ticks;
            if(ticks >= moveDelay)
            {
                this.moveTick = 0;
                int step = this.moveStep;
                this.moveStep = step + 1;
                if(step == 8)
                {
                    this.moveType = 0;
                }
                else
                {
                    this.position.y -= this.stepY;
                    this.position.x -= this.stepX;
                }
            }
        }

    }

    /**
     * Resets delayTicks, so getDelayedOffset returns 0 until the target is reached; with target 1
     * or less, the first call already returns 8.
     */
    public final void startDelay(int target)
    {
        this.delayed = true;
        this.delayTicks = 0;
        this.delayTarget = target;
    }

    public final Point getPosition()
    {
        return this.position;
    }

    /**
     * Falls linearly with moveStep: 240 at the start, 225 after one step, 120 after eight and 105
     * once the move ends with moveStep 9.
     */
    public final int getMoveProgress()
    {
        int factor = 15;
        int remaining = 8 - this.moveStep;
        int progress = remaining * factor + 120;
        return progress;
    }

    public final int getMoveType()
    {
        return this.moveType;
    }

    /**
     * Advances the animation as a side effect. While charging it cycles frames 1 to 4, each held
     * animInterval (2) calls, and it returns 0 otherwise.
     */
    public final int getAnimFrame()
    {
        int first = 1;
        if(!charging)
        {
            this.animFrame = 0;
        }
        else if(this.animFrame == 0)
        {
            this.animFrame = first;
            this.animTick = 0;
        }
        else
        {
            int ticks = this.animTick + 1;
            this.animTick = ticks;
            if(ticks >= this.animInterval)
            {
                this.animTick = 0;
                int second = 2;
                int third = 3;
                int fourth = 4;
                if(this.animFrame == first)
                {
                    this.animFrame = second;
                }
                else if(this.animFrame == second)
                {
                    this.animFrame = third;
                }
                else if(this.animFrame == third)
                {
                    this.animFrame = fourth;
                }
                else if(this.animFrame == fourth)
                {
                    this.animFrame = first;
                }
            }
        }

        return this.animFrame;
    }

    /**
     * Uses the charging flag, so it also starts the getAnimFrame cycle, and stopCharge stops
     * both.
     */
    public final void startCharge()
    {
        this.chargePhase = 1;
        this.chargeTick = 0;
        this.charging = true;
    }

    /**
     * chargeTick is left as it is, but startCharge zeroes it before the next cycle.
     */
    public final void stopCharge()
    {
        this.chargePhase = 0;
        this.charging = false;
    }

    /**
     * Cycles phases 1, 2, 3 every moveDelay (3) ticks, only while charging.
     */
    public final void updateCharge()
    {
        if(this.charging)
        {
            int idle = 0;
            if(this.chargePhase != idle)
            {
                int ticks = this.chargeTick + 1;
                this.chargeTick = ticks;
                if(ticks >= this.moveDelay)
                {
                    this.chargeTick = idle;
                    if(this.chargePhase == 1)
                    {
                        this.chargePhase = 2;
                    }
                    else if(this.chargePhase == 2)
                    {
                        this.chargePhase = 3;
                    }
                    else if(this.chargePhase == 3)
                    {
                        this.chargePhase = 1;
                    }
                }
            }
        }

    }

    public final int getChargePhase()
    {
        return this.chargePhase;
    }

    public final boolean isCharging()
    {
        return this.charging;
    }

    /**
     * getLeftX/Y and getRightX/Y bound a 130-wide square around the 60x60 type-2 box, with 35 to
     * spare on each side: with anchor (380, 250) it spans 345 to 475 in x and 215 to 345 in y.
     */
    public final int getLeftX()
    {
        int x = this.xType2 - 35;
        return x;
    }

    public final int getLeftY()
    {
        int y = this.yType2 - 35;
        return y;
    }

    public final int getRightX()
    {
        int x = this.xType2 - 35 + 130;
        return x;
    }

    public final int getRightY()
    {
        int y = this.yType2 - 35 + 130;
        return y;
    }

    /**
     * Returns the Point itself; startMove reads leftPoint and bottomPoint, so changing these
     * objects moves the origins of later moves.
     */
    public final Point getLeftPoint()
    {
        return this.leftPoint;
    }

    public final Point getBottomPoint()
    {
        return this.bottomPoint;
    }

    public final void updateTilt()
    {
        if(this.tilting)
        {
            // tiltTick is not reset, so once the interval is reached the tilt changes every tick
            int ticks = this.tiltTick + 1;
            this.tiltTick = ticks;
            if(ticks >= this.tiltInterval)
            {
                // Mode 1: after the 2-tick wait, each call takes the next value in the order 2.5,
                // -2.4, 2.3, -2.2, 2.0, -1.8, 1.5, -1.2, 1.0, -0.5, 0.0, stopping on 0.0 at call
                // 11.
                if(this.tiltMode == 1)
                {
                    if(this.tilt == 2.5F)
                    {
                        this.tilt = -2.4F;
                    }
                    else if(this.tilt == -2.4F)
                    {
                        this.tilt = 2.3F;
                    }
                    else if(this.tilt == 2.3F)
                    {
                        this.tilt = -2.2F;
                    }
                    else if(this.tilt == -2.2F)
                    {
                        this.tilt = 2.0F;
                    }
                    else if(this.tilt == 2.0F)
                    {
                        this.tilt = -1.8F;
                    }
                    else if(this.tilt == -1.8F)
                    {
                        this.tilt = 1.5F;
                    }
                    else if(this.tilt == 1.5F)
                    {
                        this.tilt = -1.2F;
                    }
                    else if(this.tilt == -1.2F)
                    {
                        this.tilt = 1.0F;
                    }
                    else if(this.tilt == 1.0F)
                    {
                        this.tilt = -0.5F;
                    }
                    else if(this.tilt == -0.5F)
                    {
                        this.tilt = 0.0F;
                        this.tilting = false;
                    }
                    else if(this.tilt == 0.0F)
                    {
                        this.tilting = false;
                    }
                }
                else
                {
                    // Mode 2: from call 3, each call uses one of the 90 counts and flips the sign;
                    // the 89th flip falls on call 91, and call 92 sets tilt to 0 and stops.
                    this.tiltCount = tiltCount - 1;
                    if(tiltCount > 0)
                    {
                        if(tilt == 0.8F)
                        {
                            tilt = -0.8F;
                        }
                        else if(tilt == -0.8F)
                        {
                           tilt = 0.8F;
                        }
                    }
                    else
                    {
                        tilt = 0.0F;
                        tilting = false;
                    }
                }

            }
        }
        else
        {
            // While idle, tilt is forced to 0 on every call.
            this.tilt = 0.0F;
        }

    }
}
