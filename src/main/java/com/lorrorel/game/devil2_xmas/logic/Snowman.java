/*
 * Plays a one-shot animation through frame2, which getFrame() reports, giving each frame its own
 * interval and then leaving frame2 at 0. start() sets it visible and rewinds frame2 and interval,
 * but not timer. update() advances frame2 whether or not active is set.
 */
package com.lorrorel.game.devil2_xmas.logic;

public final class Snowman extends Sprite
{
  private int timer = 0, interval = 4;
  private boolean active = false;
  private int frame2 = 1;
  
  public Snowman(int rightX)
  {   
    posX=0;
    posY=0;
    // This is rightX - 109, so for rightX 569 the width is 460.
    width=rightX - 569 + 460;
    height=180;  
  }
  
  @Override
  public final int getFrame() {return frame2;}
  
  @Override
  public final void update()
  {
    timer++;
    
    // Frames 1–6 last 4, 10, 10, 9, 7 and 4 calls, 44 in total, then frame2 stays 0.
    if(timer>=interval)
    {
      timer=0;
      
      if(frame2==1)
      {
        frame2=2;
        interval=10;
      }  
      else if(frame2==2)
      {
        frame2=3;
        interval=10;
      }      
      else if(frame2==3)
      {
        frame2=4;
        interval=9;
      }  
      else if(frame2==4)
      {
        interval=7;
        frame2=5;
      }
      else if(frame2==5)
      {
        interval=4;
        frame2=6;
      }
      else if(frame2==6)
      {
        frame2=0;
        active=false;
      }
    }
  }
  
  public final void start()
  {
    active=true;
    interval=4;
    frame2=1;
  }
  public final boolean isVisible(){return active;}
}
