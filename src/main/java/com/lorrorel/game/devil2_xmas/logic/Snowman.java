package com.lorrorel.game.devil2_xmas.logic;

public final class Snowman extends Sprite
{
  private int timer = 0, interval = 4;
  private boolean active = false;
  private int state2 = 1;
  
  public Snowman(int rightX)
  {   
    posX=0;
    posY=0;
    // Width is rightX - 109; for example, rightX 569 gives 460.
    width=rightX - 569 + 460;
    height=180;  
  }
  
  @Override
  public final int getFrame() {return state2;}
  
  @Override
  public final void update()
  {
    timer++;
    
    // Frames 1–6 last 4, 10, 10, 9, 7 and 4 calls, 44 in total, then state2 stays 0.
    if(timer>=interval)
    {
      timer=0;
      
      if(state2==1)
      {
        state2=2;
        interval=10;
      }  
      else if(state2==2)
      {
        state2=3;
        interval=10;
      }      
      else if(state2==3)
      {
        state2=4;
        interval=9;
      }  
      else if(state2==4)
      {
        interval=7;
        state2=5;
      }
      else if(state2==5)
      {
        interval=4;
        state2=6;
      }
      else if(state2==6)
      {
        state2=0;
        active=false;
      }
    }
  }
  
  public final void start()
  {
    active=true;
    // The timer is not reset, so the first frame may end early.
    interval=4;
    state2=1;
  }
  public final boolean isVisible(){return active;}
}
