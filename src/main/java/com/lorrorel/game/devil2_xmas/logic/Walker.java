/*
 * Drives a 75×75 walker whose hit box is inset 10, 5, 15 and 0 px. Mode 1 loops frames 1–5 and
 * mode 2 holds frame 1. Mode 3 plays frames 1–5 and then sets mode 0 with frame2 left at 5, and
 * mode 4 plays frames 6–9 before handing over to mode 1. Frames change every third update() call.
 */
package com.lorrorel.game.devil2_xmas.logic;

/**
 * Animates its own mode and frame2 fields through update(), not Sprite's state and frame.
 */
public final class Walker extends Sprite
{
  private int timer = 0, interval;
  private boolean flipped;
  private int mode, frame2;
  
  public Walker(int x, int y, boolean flipped, boolean action)
  {
    posX = x;
    posY = y;
    width=75;
    height=75;

    timer=0;
    interval=3;
    
    this.flipped=flipped;
    if(action==false)
    {
      mode=1;
      frame2=1;
    }
    else
    {
      mode=4;
      frame2=6;
    }
    setHitBox(10, 5, 15, 0);
  }
  
  public final void setMode(int mode)
  {
    this.mode=mode;
    
    // Only modes 2 and 3 rewind frame2 and timer. Switching to mode 1 keeps the frame, and any
    // frame outside 1–5 is reset to 1 on the next step.
    if(mode==2)
    {
      frame2=1;
      timer=0;
    }  
    else if(mode==3)
    {
      frame2=1;
      timer=0;
    }
  }
  
  public final boolean isFlipped() {return flipped;}
  public final int getMode() {return mode;}
  public final int getFrame2() {return frame2;}
  
  @Override
  public final void update()
  {
    timer++;

    // An exact match works because timer is cleared each time it reaches interval.
    if (timer==interval)
    {
      timer=0;

      if(mode==1)
      {
        if (frame2==1) frame2=2;
        else if (frame2==2) frame2=3;
        else if (frame2==3) frame2=4;
        else if (frame2==4) frame2=5;
        else if (frame2==5) frame2=1;
        else frame2=1;
      }
      else if(mode==2)
      {
        if (frame2==1) frame2=1;
      }
      else if(mode==3)
      {
        if (frame2==1) frame2=2;
        else if (frame2==2) frame2=3;
        else if (frame2==3) frame2=4;
        else if (frame2==4) frame2=5;
        else if (frame2==5) mode=0;
      }
      else if(mode==4)
      {
        if (frame2==6) frame2=7;
        else if (frame2==7) frame2=8;
        else if (frame2==8) frame2=9;
        else if (frame2==9)
        {
          frame2=1;
          mode=1;
        }
      }
    }
  }
}
