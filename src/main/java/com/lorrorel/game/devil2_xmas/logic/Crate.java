/*
 * Animates a 100×82 crate with a hit box inset 15 px at each side and 5 px at the bottom. State 1
 * loops frames 1–4, and state 3 plays frames 5–8 and then falls back to state 1. State 2 shrinks
 * the crate, plays frames 1–4 and ends at state 0, frame 0. Frames change every third update()
 * call.
 */
package com.lorrorel.game.devil2_xmas.logic;

public final class Crate extends Sprite
{
  public int timer, interval;
  private boolean flagged;
  
  public Crate(int x, int y, boolean flagged, boolean action)
  {
    // state is still 0 from Sprite at this point, so this block runs on every construction, and
    // action picks state 3 instead of 1 as the start.
    if(state==0)
    {
      posX = x;
      posY = y;
      width=100;
      height=82;
      if(action==false)
      {
        state=1;
        frame=1;
      }
      else
      {
        state=3;
        frame=5;
      }
      timer=0;
      interval=3;
      setHitBox(15,0,15,5);
      
      this.flagged=flagged;
    }
  }
  
  @Override
  public final void setState(int secondState)
  {
    if(secondState==1)
    {
      frame=1;
      timer=0;
      interval=3;
    }
    else if(secondState==2)
    {
      frame=1;
      timer=0;
      interval=3;
      posX+=10;
      width=65;
      height=75;
    }   
    state=secondState;
  }  
  
  @Override
  public final void update()
  {    
    timer++;
    
    if (timer>=interval)
    {
      timer = 0;

      if (state==1)
      {
        if (frame==1) frame=2; 
        else if (frame==2) frame=3; 
        else if (frame==3) frame=4; 
        else if (frame==4) frame=1; 
      } 
      else if (state==2)
      {
        if (frame==1) frame=2; 
        else if (frame==2) frame=3; 
        else if (frame==3) frame=4; 
        else if (frame==4) 
        {
          state=0; 
          frame=0;
        }
      }       
      else if (state==3)
      {
        if (frame==5) frame=6; 
        else if (frame==6) frame=7; 
        else if (frame==7) frame=8; 
        else if (frame==8)
        {
          state=1; 
          frame=1;
        }
      } 
    }    
  }
  
  public final boolean isFlagged() {return flagged;}
}
