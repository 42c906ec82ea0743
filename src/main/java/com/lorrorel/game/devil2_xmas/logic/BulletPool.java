package com.lorrorel.game.devil2_xmas.logic;

import android.graphics.Point;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Holds moving bullets, a list of points and a two-stage shot whose end point grows from 60 to 110
 * in x.
 */
public final class BulletPool
{
    private int flag;
    private int active;
    private int stage;
    private int stageTicks;
    private int originX;
    private int originY;
    private int timerA;
    private int timerB;
    public int missCount;
    private LinkedList points;
    private LinkedList bullets;

    public BulletPool()
    {
        super();
        this.flag = 0;
        this.active = 0;
        this.stage = 0;
        this.stageTicks = 0;
        this.points = new LinkedList();
        this.bullets = new LinkedList();
    }

    /**
     * Moves bullets at speed 7 until the first with status 0; bullets after it are not moved this
     * call.
     */
    public final void updateBullets()
    {
        Iterator iterator = this.bullets.iterator();
        do
        {
            boolean hasMore = iterator.hasNext();
            if(!hasMore)
            {
                break;
            }
            else
            {
                Object item = iterator.next();
                if(((Flicker)item).getState() == 0)
                {
                    break;
                }
                else
                {
                    int bulletSpeed = 7;
                    ((Flicker)item).moveX(bulletSpeed);
                    ((Flicker)item).update();
                }
            }

        }
        while(true);

    }

    /**
     * Starts only when flag is 0 and no shot is active, and returns whether it started.
     * updateStage then moves stage 1 to 2 to 0, two ticks each.
     */
    public final boolean startShot(int x, int y)
    {
        boolean started = false;
        if(this.flag == 0)
        {
            int running = 1;
            if(this.active != running)
            {
                this.active = running;
                this.stage = running;
                this.stageTicks = 0;
                this.originX = x;
                this.originY = y;
                this.timerA = 60;
                this.timerB = 60;
                started = true;
            }
        }

        return started;
    }

    /**
     * Free points are always added. Otherwise each point uses one missCount and is refused when
     * none are left, with the count kept at 0 rather than going negative.
     */
    public final boolean addPoint(int x, int y, boolean free)
    {
        boolean added = false;
        if(!free)
        {
            int remaining = this.missCount - 1;
            this.missCount = remaining;
            if(remaining < 0)
            {
                this.missCount = 0;
                return added;
            }
        }

        this.points.add(new Point(x, y));
        added = true;
        return added;
    }

    public final LinkedList getBullets()
    {
        return this.bullets;
    }

    public final boolean addBullet(int x, int y)
    {
        this.bullets.add(new Flicker(x, y));
        return true;
    }

    /**
     * Shifts every point 7 pixels right; nothing is removed here.
     */
    public final void movePoints()
    {
        Iterator iterator = this.points.iterator();
        do
        {
            boolean hasMore = iterator.hasNext();
            if(hasMore)
            {
                Object item = iterator.next();
                int step = 7;
                ((Point)item).x += step;
                continue;
            }

            return;
        }
        while(true);
    }

    /**
     * Flag 0 clears stage and missCount but leaves active as it is; any other flag adds amount to
     * missCount.
     */
    public final void setFlag(int flag, int amount)
    {
        this.flag = flag;
        if(this.flag == 0)
        {
            int cleared = 0;
            this.stage = cleared;
            this.missCount = cleared;
        }
        else
        {
            this.missCount += amount;
        }

    }

    public final LinkedList getPoints()
    {
        return this.points;
    }

    public final int getActive()
    {
        return this.active;
    }

    public final int getStage()
    {
        return this.stage;
    }

    public final void updateStage()
    {
        if(this.active != 0)
        {
            int ticks = this.stageTicks + 1;
            this.stageTicks = ticks;
            if(ticks >= 2)
            {
                this.stageTicks = 0;
                int firstStage = 1;
                if(this.stage == firstStage)
                {
                    int secondStage = 2;
                    this.stage = secondStage;
                    this.timerA = 110;
                }
                else if(this.stage == 2)
                {
                    int finished = 0;
                    this.stage = finished;
                    this.active = finished;
                }
            }
        }

    }

    public final int getFlag()
    {
        return this.flag;
    }

    public final int getOriginX()
    {
        return this.originX;
    }

    public final int getOriginY()
    {
        return this.originY;
    }

    /**
     * Origin plus 60 during stage 1 and plus 110 from stage 2 on; the y end is always origin plus
     * 60.
     */
    public final int getEndX()
    {
        return this.originX + this.timerA;
    }

    public final int getEndY()
    {
        return this.originY + this.timerB;
    }
}
