/*
 * Animates a 42×28 bird. State 1 loops frames 1–3, state 2 plays frames 4–6 and then ends at state
 * 0, frame 0, and state 0 freezes update(). Each frame lasts five update() calls. The falling flag
 * starts true and is cleared by land() or setState(0).
 */
package com.lorrorel.game.devil2_xmas.logic;

public final class Bird extends Sprite
{
  private int timer, interval;
  private int type;
  private boolean falling;
  
  public Bird(int type, int x, int y)
  {
    posX = x;
    posY = y;
    this.type=type;
    
    width=42;
    height=28;
    
    timer=0;
    interval=5;
  
    setState(1);
    falling=true;
  }
  
  @Override
  public final void setState(int secondState)
  {
    if(secondState==1)
    {
      frame=1;
    }
    else if(secondState==2)
    {
      frame=4;      
    }   
    else if(secondState==0)
    {
      frame=0;
      // Only state 0 clears falling this way.
      falling=false;      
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
        if (frame==1) frame=2; 
        else if (frame==2) frame=3; 
        else if (frame==3) frame=1; 
      } 
      else if (state==2)
      {
        if (frame==4) frame=5; 
        else if (frame==5) frame=6; 
        else if (frame==6) 
        {
          // This is assigned directly, not through setState(0), so ending the state 2 animation
          // leaves falling as it was.
          state=0;
          frame=0;
        }        
      }  
    }    
  }

  public final int getType(){return type;}
  /**
   * Clears falling without changing state or frame, so the animation keeps running.
   */
  public final void land(){falling=false;}
  public final boolean isFalling(){return falling;}
}
