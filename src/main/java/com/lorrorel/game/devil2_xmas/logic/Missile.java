/*
 * Moves a missile leftward toward the target given at construction. Each move() in state 1 or 2
 * shifts it left by speed (or speed - 1) and up by steps, the vertical distance per move. State 3
 * grows the missile to 80 px, drifts it right and down, and plays frames 1–3 at one per six
 * update() calls before ending at state 0.
 */
package com.lorrorel.game.devil2_xmas.logic;

import android.graphics.Point;

public final class Missile extends Sprite
{
  private int timer, interval;
  private Point target;
  private int speed, steps;
  
  public Missile(int x, int y, int targetX, int targetY)
  {
    posX = x;
    posY = y;
    
    width=35;
    height=35;
    
    interval=3;
    timer=0;
  
    setState(1);
    
    target=new Point(targetX, targetY);

    speed=10;
    int h = (posX-targetX);
    int v = (posY-targetY);
    // vertical distance covered per frame, derived from the number of horizontal steps (one, when
    // the target is less than a step away)
    steps=(int)(1f*h/speed);
    // For example, from (400, 100) to (100, 40), h is 300 and v is 60, giving 30 moves of 2 px.
    // The division truncates, so v = 50 would give 1 px per move.
    steps = steps == 0 ? v : v/steps;
  }
  
  @Override
  public final void setState(int secondState)
  {
    if(secondState==1)
    {
      frame=1;
      resize(35, 35);
    }
    else if(secondState==2)
    {
      frame=1;
      resize(50, 50);
    }
    else if(secondState==3)
    {
      frame=1;
      interval=6;
      timer=0;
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
        else if (frame==3) 
        {
          state=0;
          frame=0;
        }        
      }  
    }
  }
  
  public final void move()
  {
    if(state==1)
    {
      posX-=speed;
      posY-=steps;
    }  
    else if(state==2)
    {
      posX-=speed-1;
      posY-=steps;
    }
    else if(state==3)
    {
      posX+=4;
      posY+=2;
    }
  }
}
