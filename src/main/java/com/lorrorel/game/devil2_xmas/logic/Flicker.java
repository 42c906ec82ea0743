/*
 * Loops a 55×55 flicker through frames 1–5 at one frame per two update() calls, so a full cycle
 * takes ten calls. setState(0) hides it at frame 0 and stops update(), and setState(1) restarts at
 * frame 1 but keeps the timer.
 */
package com.lorrorel.game.devil2_xmas.logic;

public final class Flicker extends Sprite
{
    private int timer;
    
  public Flicker(int x, int y)
  {    
    posX = x;
    posY = y;
    width=55;
    height=55;
    
    state=1;
    frame=1;
    timer=0;
  }
    
  @Override
  public final void setState(int secondState)
  {
    if(secondState==0)
    {
      frame=0;
    }  
    else if(secondState==1)
    {
      frame=1;
    }

    state=secondState;
  }  
  
  @Override
  public final void update()
  {
    if(state==0) return;

    timer++;

    if (timer>=2)
    {
      timer = 0; 
      if (frame==1) frame=2; 
      else if (frame==2) frame=3;
      else if (frame==3) frame=4; 
      else if (frame==4) frame=5; 
      else if (frame==5) frame=1; 
    }
  }
}
