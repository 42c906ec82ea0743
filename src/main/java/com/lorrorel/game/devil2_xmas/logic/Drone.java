/*
 * Animates a 50×50 drone that switches to state 4 after five takeHit() calls. In state 4 it grows
 * to 80 px, plays frames 1–3 at one frame per six update() calls and ends at state 0, frame 0.
 * State 1 holds frame 1 and state 2 loops frames 2–4, each frame lasting three calls.
 */
package com.lorrorel.game.devil2_xmas.logic;

public final class Drone extends Sprite
{
  private int timer, interval;
  /**
   * Number of takeHit() calls left before the drone switches to state 4.
   */
  private int countdown;
  
  public Drone(int x, int y)
  {
    posX = x;
    posY = y;
    
    width=50;
    height=50;
    
    interval=3;
    timer=0;
    countdown=5;
    
    setState(1);
  }
  
  @Override
  public final void setState(int secondState)
  {
    if(secondState==1)
    {
      frame=1;
      
      resize(50, 50);      
    }
    else if(secondState==2)
    {
      frame=2;
    }  
    else if(secondState==4)
    {
      frame=1;
      countdown=0;
      interval=6;
      timer=0;
      width=80;
      height=80;

      resize(80, 80);
    }        
    state=secondState;
  }  
  
  @Override
  public final void update()
  {
    if(state==0) return;
    
    timer++;
    
    if (timer>=interval)
    {
      timer = 0;

      if (state==1)
      {
        frame=1;
      } 
      else if (state==2)
      {
        if (frame==2) frame=3; 
        else if (frame==3) frame=4;
        else if (frame==4) frame=2;
      }            
      else if (state==4)
      {
        if (frame==1) frame=2; 
        else if (frame==2) frame=3;
        else if (frame==3)
        {
          state=0;
          frame=0;
        }        
      }  
    }    
  }

  public final void takeHit()
  {
    // Hits during state 4 or after the end are ignored, so setState(4) runs once and countdown
    // never goes below zero.
    if(state==0 || state==4) return;
  
    countdown--;
    if (countdown<=0) setState(4);    
  }
}
