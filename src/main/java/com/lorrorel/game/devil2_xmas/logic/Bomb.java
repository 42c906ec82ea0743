/*
 * Animates a bomb whose state sets its size. States 1 and 2 loop frames 1–3 at 50 and 35 px, and
 * state 3 grows to 80 px, plays frames 1–4 and then ends at state 0, frame 0. Frames change every
 * third update() call.
 */
package com.lorrorel.game.devil2_xmas.logic;

public final class Bomb extends Sprite
{
  private int timer, interval;
  
  public Bomb(int x, int y)
  {
    posX = x;
    posY = y;
    
    width=50;
    height=50;
    
    interval=3;
    timer=0;
    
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
      frame=1;
      
      // resize() keeps the centre, so going from 50 to 35 moves posX and posY in by 7.
      resize(35, 35);      
    }  
    else  if(secondState==3)
    {
      frame=1;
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

      if (state==1 || state==2)
      {
        if (frame==1) frame=2; 
        else if (frame==2) frame=3; 
        else if (frame==3) frame=1; 
      } 
      else if (state==3)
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
    }    
  }
}
