/*
 * Keeps one two-stage shot with an origin and an end point, plus two lists that each move 7 along
 * x per tick: plain points and Flicker bullets. startShot begins a shot only when flag is 0 and no
 * shot is active, and updateStage ends it after 4 calls. setFlag also tops up the budget that
 * non-free addPoint calls spend.
 */
package com.lorrorel.game.devil2_xmas.logic;

import android.graphics.Point;

import java.util.Iterator;
import java.util.LinkedList;

public final class BulletPool
{
    /**
     * 0 lets startShot begin a shot; any other value blocks it.
     */
    private int flag;
    /**
     * 1 while a shot runs, else 0.
     */
    private int active;
    private int stage;
    private int stageTicks;
    private int originX;
    private int originY;
    /**
     * The end point is origin plus these offsets: 60, 60 at start, then 110, 60 in stage 2.
     */
    private int endOffsetX;
    private int endOffsetY;
    public int pointsLeft;
    private LinkedList<Point> points;
    private LinkedList<Flicker> bullets;

    public BulletPool()
    {
        super();
        this.flag = 0;
        this.active = 0;
        this.stage = 0;
        this.stageTicks = 0;
        this.points = new LinkedList<Point>();
        this.bullets = new LinkedList<Flicker>();
    }

    /**
     * Walks the bullets in list order and stops at the first one whose state is 0; each bullet
     * before it moves 7 along x and is updated.
     */
    public final void updateBullets()
    {
        Iterator<Flicker> iterator = this.bullets.iterator();
        do
        {
            if(!iterator.hasNext())
            {
                break;
            }
            else
            {
                Flicker item = iterator.next();
                if(item.getState() == 0)
                {
                    break;
                }
                else
                {
                    item.moveX(7);
                    item.update();
                }
            }

        }
        while(true);

    }

    /**
     * Returns true only when a new shot starts; a running shot or a non-zero flag leaves all
     * fields unchanged and returns false.
     */
    public final boolean startShot(int x, int y)
    {
        boolean started = false;
        if(this.flag == 0)
        {
            if(this.active != 1)
            {
                this.active = 1;
                this.stage = 1;
                this.stageTicks = 0;
                this.originX = x;
                this.originY = y;
                this.endOffsetX = 60;
                this.endOffsetY = 60;
                started = true;
            }
        }

        return started;
    }

    /**
     * Free points are always added. Otherwise each point uses one of pointsLeft and is refused when
     * none are left, with the count kept at 0 rather than going negative.
     */
    public final boolean addPoint(int x, int y, boolean free)
    {
        if(!free)
        {
            if(--this.pointsLeft < 0)
            {
                this.pointsLeft = 0;
                return false;
            }
        }

        this.points.add(new Point(x, y));
        return true;
    }

    /**
     * Returns the live list, so callers' changes are seen by updateBullets.
     */
    public final LinkedList<Flicker> getBullets()
    {
        return this.bullets;
    }

    public final boolean addBullet(int x, int y)
    {
        this.bullets.add(new Flicker(x, y));
        return true;
    }

    public final void movePoints()
    {
        Iterator<Point> iterator = this.points.iterator();
        do
        {
            if(iterator.hasNext())
            {
                // Points change in place, so Point objects taken from getPoints move too.
                iterator.next().x += 7;
                continue;
            }

            return;
        }
        while(true);
    }

    /**
     * Flag 0 clears stage and pointsLeft but leaves active as it is; any other flag adds amount to
     * pointsLeft.
     */
    public final void setFlag(int flag, int amount)
    {
        this.flag = flag;
        if(this.flag == 0)
        {
            this.stage = 0;
            this.pointsLeft = 0;
        }
        else
        {
            this.pointsLeft += amount;
        }

    }

    public final LinkedList<Point> getPoints()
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

    /**
     * Each stage lasts 2 calls: with origin (100, 50) the end is (160, 110) in stage 1 and (210,
     * 110) in stage 2, and after 4 calls active and stage are both 0.
     */
    public final void updateStage()
    {
        if(this.active != 0)
        {
            if(++this.stageTicks >= 2)
            {
                this.stageTicks = 0;
                if(this.stage == 1)
                {
                    this.stage = 2;
                    this.endOffsetX = 110;
                }
                else if(this.stage == 2)
                {
                    this.stage = 0;
                    this.active = 0;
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

    public final int getEndX()
    {
        return this.originX + this.endOffsetX;
    }

    public final int getEndY()
    {
        return this.originY + this.endOffsetY;
    }
}
