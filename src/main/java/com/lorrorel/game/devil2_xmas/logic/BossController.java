/*
 * Drives a Sprite subclass through numbered states, each with its own frame order, frame length
 * and size, plus an overlay sequence that runs alongside the main animation. Callers choose a
 * state with setState or resetState and then call update once per tick. Each update call first
 * advances the overlay and then the main frame. The update call can itself move state 2 to 3,
 * state 5 to 3, or state 7 to 0. setState zeroes stepCounter, so each new state gets a full first
 * frame.
 */
package com.lorrorel.game.devil2_xmas.logic;

import java.util.ArrayList;

/**
 * Sprite driven by a state number (1 to 7, 0 after state 7 ends) that picks the frame sequence,
 * the frame length and the size. A second counter, overlayPhase, runs a short overlay sequence on
 * top of it: 9, 10, 11 or 12, 13, 14, with 0 meaning idle.
 */
public final class BossController extends Sprite
{
    /**
     * Calls of update() per overlay phase; only startOverlay sets it, and update reads it only
     * while an overlay runs.
     */
    private int ticksPerFrame;
    /**
     * Calls of update() that the current main frame lasts; setState sets the first value and
     * update changes it per frame in states 1, 2, 3 and 5.
     */
    private int frameLimit;
    private int tick;
    /**
     * Counts entries into state 2; state 1, state 5 and resetState clear it.
     */
    private int jumpCount;
    /**
     * Calls of update() since the last main frame change, compared with frameLimit.
     */
    private int stepCounter;
    private ArrayList history;
    private int overlayPhase;
    /**
     * Calls since the last overlay phase change, compared with ticksPerFrame.
     */
    private int overlayTick;

    public BossController()
    {
        super();
        tick = 0;
        history = new ArrayList();
        stepCounter = 0;
    }

    /**
     * Starts the overlay at 9 (true) or 12 (false); each phase lasts ticksPerFrame (2) calls of
     * update(). In state 2 it also skips ahead one frame. States 2 to 4 shrink to
     * 70x70 until the overlay ends and update() restores the state's size.
     */
    public final void startOverlay(boolean useFirstSequence)
    {
        overlayPhase = useFirstSequence ? 9 : 12;
        overlayTick = 0;
        ticksPerFrame = 2;
        // The skip changes frame only, not frameLimit or stepCounter, so the new frame inherits
        // the old count: right after setState(2), skipping frame 1 leaves frameLimit 7, so frame 2
        // lasts 7 calls instead of 5.
        if(state == 2)
        {
            if(frame == 1)
            {
                frame = 2;
            }
            else if(frame == 2)
            {
                frame = 3;
            }
        }

        if(state == 2 || state == 3 || state == 4)
        {
            width = 70;
            height = 70;
        }
    }

    @Override
    public final void setPosY(int x)
    {
        int clamped;
        // Any y below -10 is stored as -10, so -25 becomes -10; the direct posY changes in
        // setState and resetState do not pass through this clamp.
        if(x < -10)
        {
            clamped = -10;
        }
        else
        {
            clamped = x;
        }

        super.setPosY(clamped);
    }

    @Override
    public final void setState(int newState)
    {
        // Any state change cancels the overlay; the branch below then sets the size, not update's
        // overlay-end code.
        overlayPhase = 0;
        int previousState = state;
        if(newState == 1)
        {
            frameLimit = 2;
            frame = 1;
            this.jumpCount = 0;
            // Coming down from state 2 or 3 moves the sprite 10 lower and back to 70x70, undoing
            // state 2's 10 lift and 80x80 size; from other states, position and size stay as they
            // were.
            if(previousState == 2 || previousState == 3)
            {
                this.posY += 10;
                this.width = 70;
                this.height = 70;
            }
        }
        else if(newState == 2)
        {
            ++this.jumpCount;
            this.frameLimit = 7;
            this.frame = 1;
            // Only a move from state 1 lifts by 10, matching the drop that state 1 applies on the
            // way back.
            if(previousState == 1)
            {
                this.posY -= 10;
            }

            this.width = 80;
            this.height = 80;
        }
        else if(newState == 3)
        {
            this.frameLimit = 4;
            // State 3 starts on frame 4 because update's state-3 branch handles frames 4, 5 and 6.
            this.frame = 4;
            this.width = 80;
            this.height = 80;
        }
        else if(newState == 5)
        {
            this.jumpCount = 0;
            this.frameLimit = 6;
            this.frame = 1;
            this.width = 100;
            this.height = 100;
        }
        else if(newState == 4)
        {
            this.frameLimit = 4;
            this.frame = 1;
            this.width = 70;
            this.height = 70;
        }
        else if(newState == 6)
        {
            this.frameLimit = 6;
            this.frame = 1;
            // The bottom edge read before the resize is written back afterwards, so it stays in
            // place while the size changes to 90x90.
            int bottom = this.getBottom();
            this.width = 90;
            this.height = 90;
            this.setBottom(bottom);
        }
        else if(newState == 7)
        {
            // State 7 keeps its current size and runs frames 15, 16 and 17 for 10 calls each.
            this.frameLimit = 10;
            this.frame = 15;
        }

        // Values outside 1 to 7 match no branch: the state is stored and the overlay cleared, but
        // frame, frameLimit and size keep their old values.
        this.state = newState;
        this.stepCounter = 0;
    }

    public final int getMidY()
    {
        return this.posY + 20;
    }

    public final int getOverlayFrame()
    {
        return this.overlayPhase;
    }

    /**
     * Maps frames 9, 10 and 11 to 3, 2 and 1; any other frame, for example 6, is returned
     * unchanged.
     */
    public final int getTransformFrame()
    {
        int result;
        int current = this.frame;
        if(this.frame != 9)
        {
            if(this.frame == 10)
            {
                result = 2;
            }
            else
            {
                if(this.frame == 11)
                {
                    result = 1;
                    return result;
                }

                result = current;
            }
        }
        else
        {
            result = 3;
        }

        return result;
    }

    public final boolean isOverlayRunning()
    {
        // startOverlay only sets 9 or 12, and update only moves through 9 to 14 or to 0, so this
        // is the same as overlayPhase != 0.
        return this.overlayPhase == 9 || this.overlayPhase == 10 || this.overlayPhase == 11
                || this.overlayPhase == 12 || this.overlayPhase == 13 || this.overlayPhase == 14;
    }

    @Override
    public final void update()
    {
        // Trace for startOverlay(true): phase 9 holds through call 1, call 2 moves to 10, call 4
        // to 11 and call 6 to 0, so the overlay lasts 6 calls while the main frame keeps advancing
        // in the same calls.
        if(this.overlayPhase != 0)
        {
            ++this.overlayTick;
            if(this.overlayTick >= this.ticksPerFrame)
            {
                this.overlayTick = 0;
                if(this.overlayPhase == 9)
                {
                    this.overlayPhase = 10;
                }
                else if(this.overlayPhase == 10)
                {
                    this.overlayPhase = 11;
                }
                else if(this.overlayPhase == 11)
                {
                    this.overlayPhase = 0;
                }
                else if(this.overlayPhase == 12)
                {
                    this.overlayPhase = 13;
                }
                else if(this.overlayPhase == 13)
                {
                    this.overlayPhase = 14;
                }
                else if(this.overlayPhase == 14)
                {
                    this.overlayPhase = 0;
                }

                // When the overlay ends, states 2 and 3 go back to 80x80 and states 1 and 4 to
                // 70x70; states 5, 6 and 7 keep their current size.
                if(this.overlayPhase == 0)
                {
                    if(this.state == 2 || this.state == 3)
                    {
                        this.width = 80;
                        this.height = 80;
                    }
                    else if(this.state == 1)
                    {
                        this.width = 70;
                        this.height = 70;
                    }
                    else if(this.state == 4)
                    {
                        this.width = 70;
                        this.height = 70;
                    }
                }
            }
        }

        ++this.stepCounter;
        if(this.stepCounter >= this.frameLimit)
        {
            this.stepCounter = 0;
            // State 1 loops frames 1 to 8 at 2 calls each, so one loop takes 16 calls.
            if(this.state == 1)
            {
                this.frameLimit = 2;
                if(this.frame == 1)
                {
                    this.frame = 2;
                }
                else if(this.frame == 2)
                {
                    this.frame = 3;
                }
                else if(this.frame == 3)
                {
                    this.frame = 4;
                }
                else if(this.frame == 4)
                {
                    this.frame = 5;
                }
                else if(this.frame == 5)
                {
                    this.frame = 6;
                }
                else if(this.frame == 6)
                {
                    this.frame = 7;
                }
                else if(this.frame == 7)
                {
                    this.frame = 8;
                }
                else if(this.frame == 8)
                {
                    this.frame = 1;
                }
            }
            else if(this.state == 2)
            {
                // Frame 1 lasts 7 calls (the limit from setState), frame 2 lasts 5 and frame 3
                // lasts 4; then setState(3) takes over, so a full state 2 takes 16 calls.
                if(this.frame == 1)
                {
                    this.frame = 2;
                    this.frameLimit = 5;
                }
                else if(this.frame == 2)
                {
                    this.frame = 3;
                    this.frameLimit = 4;
                }
                else if(this.frame == 3)
                {
                    this.setState(3);
                }
            }
            else if(this.state == 3)
            {
                // Frames 4 and 5 last 4 and 5 calls. Frame 6 has no branch, so the sprite stays on
                // 6 while stepCounter wraps every 7 calls.
                if(this.frame == 4)
                {
                    this.frame = 5;
                    this.frameLimit = 5;
                }
                else if(this.frame == 5)
                {
                    this.frame = 6;
                    this.frameLimit = 7;
                }
            }
            else if(this.state == 5)
            {
                // Frames 1 to 3 last 6 calls each from setState's limit, then frames 4 to 8 loop
                // at 3 calls each.
                if(this.frame == 1)
                {
                    this.frame = 2;
                }
                else if(this.frame == 2)
                {
                    this.frame = 3;
                }
                else if(this.frame == 3)
                {
                    this.frame = 4;
                    this.frameLimit = 3;
                }
                else if(this.frame == 4)
                {
                    this.frame = 5;
                }
                else if(this.frame == 5)
                {
                    this.frame = 6;
                }
                else if(this.frame == 6)
                {
                    this.frame = 7;
                }
                else if(this.frame == 7)
                {
                    this.frame = 8;
                }
                else if(this.frame == 8)
                {
                    this.frame = 4;
                }
                else if(this.frame == 9)
                {
                    this.frame = 10;
                }
                else if(this.frame == 10)
                {
                    this.frame = 11;
                }
                else if(this.frame == 11)
                {
                    this.setState(3);
                }
                else
                {
                    // Any other frame, such as 0 or 15, is pulled back into the 4-to-8 loop.
                    this.frame = 4;
                }
            }
            else if(this.state == 4)
            {
                // No branch changes the frame in state 4, so it holds.
                if(this.frame == 1)
                {
                    this.frame = 1;
                }
            }
            else if(this.state == 6)
            {
                if(this.frame == 1)
                {
                    this.frame = 2;
                }
                else if(this.frame == 2)
                {
                    this.frame = 3;
                }
                else if(this.frame == 3)
                {
                    this.frame = 1;
                }
            }
            else if(this.state == 7)
            {
                // After frame 17 the sprite drops to state 0 and frame 0 by direct assignment
                // rather than setState, so the overlay is not cleared; state 0 has no branch, so
                // frame stays 0.
                if(this.frame == 15)
                {
                    this.frame = 16;
                }
                else if(this.frame == 16)
                {
                    this.frame = 17;
                }
                else
                {
                    this.state = 0;
                    this.frame = 0;
                }
            }
        }

        return;
    }

    /**
     * Puts the sprite at (45, 40), 80x80, in state 3 on frame 4, and clears jumpCount and the
     * overlay. stepCounter is left as it was.
     */
    public final void resetState()
    {
        this.posX = 45;
        this.posY = 40;
        this.width = 80;
        this.height = 80;
        this.setHitBox(30, 6, 2, 10);
        this.frameLimit = 4;
        // state is written directly, so none of setState's posY shifts apply.
        this.state = 3;
        this.frame = 4;
        this.jumpCount = 0;
        this.overlayPhase = 0;
    }

    public final int getJumpCount()
    {
        return this.jumpCount;
    }
}
