/*
 * Plays a 55×70 effect once: frames 1, 2 and 3 each last three update() calls, so on the ninth
 * call frame and state drop to 0, and later calls return at once.
 */
package com.lorrorel.game.devil2_xmas.logic;

public final class Effect extends Sprite
{
  private int timer, interval;
  
  public Effect(int x, int y)
  {
    posX = x;
    posY = y;
    width=55;
    height=70;
    
    frame=1;
    state=1;
    interval=3;
    timer=0;
  }
  
  @Override
  public final void update()
  {
    if(state==0) return;
    
    timer++;
    
    if (timer>=interval)
    {
      timer = 0;

      if (frame==1) frame=2; 
      else if (frame==2) frame=3; 
      else if (frame==3) 
      {
        frame=0; 
        state=0;
      }
    }
  }
}
