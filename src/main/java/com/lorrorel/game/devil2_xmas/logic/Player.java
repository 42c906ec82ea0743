/*
 * Runs the player's cycle. State 0 waits for tryLaunch(), which places the player at returnX, y =
 * -150, in state 1 with full energy for the launch's tier. addEnergy() adds or subtracts energy,
 * showing state 3 or switching to state 4 when energy reaches 0. States 2, 3 and 5 play short
 * sequences and return to state 1, and state 6 grows to 200 px and plays frames 1–5.
 */
package com.lorrorel.game.devil2_xmas.logic;

public final class Player extends Sprite
{
  private int 
  timer, 
  interval, maxEnergy, energy, count, level;

  public Player()
  {
    posX=0;
    posY=0;

    width=150;
    height=150;

    timer=0;
    interval=3;
    maxEnergy = 0;
    energy = 0;  

    this.count=0;
    this.level=2;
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
      frame=6;
      
    }  
    else if(secondState==3)
    {
      frame=9;
    }        
    else if(secondState==0)
    {
      frame=0;
    }  
    else if(secondState==4)
    {
      // States 1 and 4 share frames 1–5, so coming from state 1 keeps the running frame.
      if (state!=1) frame=1;
    } 
    else if(secondState==5)
    {
      frame=12;
    }  
    else if(secondState==6)
    {
      // The slower interval stays 4 afterwards, since no other setState branch restores 3.
      interval=4;
      frame=1;
      resize(200, 200);            
    }     
    super.setState(secondState);
  }  
  
  public final boolean tryLaunch(int returnX)
  {  
    if (getState()!=0) return false;
    
    setPosX(returnX);
    setPosY(-150);
    setState(1);
    
    int maxEnergyNew=0, levelNew=0;
    
    // count is raised before the tier check. Launches 1–2 get 60 energy at level 2, 3–4 get 80 at
    // level 3, 5–8 get 100 at level 4, and every later one gets 140 at level 5.
    count++;
    
    // later launches get more energy and a higher level
    if(count<=2)
    { 
      maxEnergyNew = 60;
      levelNew = 2;
    } 
    else if(count<=4)
    { 
      maxEnergyNew = 80; 
      levelNew = 3;
    } 
    else if(count<=8)
    { 
      maxEnergyNew =100;  
      levelNew = 4;
    } 
    else
    { 
      maxEnergyNew =140;  
      levelNew = 5;
    } 
    maxEnergy = maxEnergyNew;
    energy = maxEnergy;  
    level = levelNew;

    return true;
  }
  
  public final void addEnergy(int amount)
  {
    // Calls are ignored while waiting for launch or in state 4, so a drained player takes no
    // further change here.
    if(state==0 || state==4) return;
      
    energy+=amount;
    
    // Only the low end is clamped, so positive amounts are added without a maxEnergy cap and
    // change no state. For example, 10 energy and -25 clamp to 0 and set state 4, while 30 and -10
    // leave 20 and set state 3.
    if(energy<0)
    {
      energy =0;
    }
    
    if(amount<0)
    {
      if (energy==0 && state!=4)
      {
        setState(4);
      }
      else
      {
        setState(3);
      }
    }
  }

  @Override
  public final void update()
  {
    timer++;

    if (timer>=interval)
    {
      timer = 0;

      if (state==1 || state==4)
      {
        if (frame==1) frame=2; 
        else if (frame==2) frame=3; 
        else if (frame==3) frame=4; 
        else if (frame==4) frame=5;
        else if (frame==5) frame=1; 

        return;
      }  
      else if (state==2)
      {
        if (frame==6) frame=7; 
        else if (frame==7) frame=8; 
        else if (frame==8)
        {
          state=1;
          frame=1; 
        }

        return;
      }
      else if (state==3)
      {
        if (frame==9) frame=10; 
        else if (frame==10) frame=11; 
        else if (frame==11)
        {
          state=1;
          frame=1; 
        }

        return;
      }  
      else if (state==5)
      {
        if (frame==12) frame=13; 
        else if (frame==13) frame=14; 
        else if (frame==14) frame=15; 
        else if (frame==15)
        {
          state=1;
          frame=1; 
        }

        return;
      }
      else if (state==6)
      {
        // The state stays 6 once frame 0 is reached, and no branch advances frame 0, so the
        // animation stops there.
        if (frame==1) frame=2; 
        else if (frame==2) frame=3; 
        else if (frame==3) frame=4; 
        else if (frame==4) frame=5; 
        else if (frame==5) frame=0; 
        
        return;
      }            
    }
  }

  public final int getEnergy(){return energy;}
  public final int getMaxEnergy() {return maxEnergy;}
  public final int getFireY() {return posY + 40;}
  public final int getFireX() {return posX+5;}  
  
  public final int getHeadX() {return posX+5;}
  public final int getGroundY() {return posY+80;}

  public final int getCount() {return count;}
  public final int getLevel() {return level;}
}
