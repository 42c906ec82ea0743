/*
 * Shows a 55×55 sparkle at random moments. While inactive, update() counts calls, and once more
 * than delay have passed each call has an even chance to start it at a random spot. An active
 * sparkle shows phase 1, then 0, then 2 for three calls each, then goes inactive and restarts the
 * count.
 */
package com.lorrorel.game.devil2_xmas.logic;

import java.util.Random;

public final class Sparkle extends Sprite
{
  private Random random;
  private int delay, counter, frameCounter, phase;
  private boolean active;
  
  public Sparkle()
  {
    delay=100;
    counter=0;
    frameCounter=0;
    active=false;
    random=new Random();
    
    posX=0;
    posY=0;
    width=55;
    height=55;    
  }
  
  @Override
  public final int getFrame() {return phase;}
  
  @Override
  public final void update()
  {
    if(!active)
    {
      counter++;
      if(counter>delay)
      {
        if (random.nextInt(2)==0)
        {
          frameCounter=0;
          active=true;
          phase=1;
          
          // x falls in 100–399 and y in 10–24.
          posX=random.nextInt(300)+100;
          posY=random.nextInt(15)+10;          
        }
      }
    }
    else
    {
      frameCounter++;
      if(frameCounter>=3)
      {
        frameCounter=0;
        if(phase==1)
        {
          phase=0;
        }
        else if(phase==0)
        {
          phase=2;
        }
        else
        {
          active=false;
          phase=0;
          counter=0;
        }
      }
    }
  }
}
