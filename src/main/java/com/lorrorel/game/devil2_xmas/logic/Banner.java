/*
 * Slides a 480×270 banner right from x = -480 while active and turns it off once posX reaches
 * endX. getFrame() cycles its own frame2 through 1–4, and start() rewinds position and frame so
 * the banner can run again.
 */
package com.lorrorel.game.devil2_xmas.logic;

public final class Banner extends Sprite
{
  private int frame2, frameCounter, frameInterval;
  private boolean active;
  private int endX;
  
  public Banner(int endX)
  {
    posX=-480;
    posY=30;
    width=480;
    height=270;
    
    frameCounter=0;
    active=false;
    frameInterval=4;
    frame2=1;
    this.endX=endX;
  }
  
  @Override
  public final int getFrame()
  {
    // Each call counts toward the next frame, so frame2 advances once every four getFrame() calls.
    frameCounter++;
    
    if(frameCounter>=frameInterval)
    {
      frameCounter=0;
      
      switch(frame2)
      {
        case 1:
          frame2=2;
          break;
        case 2:
          frame2=3;
          break;
        case 3:
          frame2=4;
          break;
        case 4:
          frame2=1;
          break;
      }
    }
    return frame2;    
  }  
  
  public final void start()
  {
    active=true;  
    posX=-480;
    frame2=1;
  }

  public final boolean isVisible(){return active;}
  @Override
  public final void update()
  {
    if(active)
    {
      // This moves 9 px per update, so with endX 0 the banner stops after 54 updates, at posX 6.
      moveX(3*3);
      if(posX>=endX)
      {
        active=false;
      }
    }
  }
}
