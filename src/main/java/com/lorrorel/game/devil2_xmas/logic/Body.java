/*
 * Holds a body's position and action code: 1–3 count as active, 4 and 5 form a jump sequence
 * stepped by stepAction(), and 0 means ended. The edge getters add fixed offsets to y. The draw
 * rectangle is offset from x by bodyOffset and shifted up, but only when the starting action is
 * nonzero.
 */
package com.lorrorel.game.devil2_xmas.logic;

public final class Body
{
  private int x, y;
  private int group, bodyWidth, headOffset, index, ticks;
  private int action, standHeight, jumpHeight, speed, jumpOffset, frameCounter;
  private int drawOffsetX, drawOffsetY, drawOffset, drawHeight;
  
  public Body(int group, int x, int y, int bodyWidth, int headOffset, int index, int ticks, int action, int bodyOffset)
  {
    this.group=group;
    this.x=x;
    this.y=y;
    this.bodyWidth=bodyWidth;
    this.headOffset=headOffset;
    this.index=index;
    this.speed=0;
    this.standHeight=57;
    this.jumpHeight=140;
    this.ticks=ticks;
    // Works out to -136.
    jumpOffset=-(jumpHeight - 4);
    this.action=action;
    this.drawOffsetX=50;
    this.drawHeight=60;
    
    if(this.action!=0)
    {
      drawOffset=bodyOffset;
      // This is -(60 - 2) = -58, so getDrawY() is y - 28 and getDrawBottom() is y + 32.
      this.drawOffsetY=-(drawHeight - 2);
    }
    else
    {
      drawOffset=0;
      this.drawOffsetY=0;
    }
  }
  
  public final int getX() {return x;}
  public final void moveX(int x){this.x+=x;}
  public final int getRight() {return x + bodyWidth;}
  public final void moveY(int y) {this.y+=y;}
  public final int getY() {return y;}
  public final int getHeadY() {return y + 25;}
  public final int getFootY() {return y + 55;}
  public final int getMidY() {return y + 30;}
  public final int getIndex() {return index;}
  
  // actions 4 and 5 last three calls each, then the action ends at 0
  public final int stepAction()
  {
    if(action==4 || action==5)
    {
      frameCounter++;
      if(frameCounter>=3)
      {
        frameCounter=0;
        if(action==4)
        {
          action=5;
        }
        else action=0;
      }
    }
    return action;    
  }
  /**
   * A jump starts only from an active action, and frameCounter is cleared so action 4 gets its
   * full three calls. While 4 or 5 runs, isActive() is false, so another jump or a cancel is
   * ignored.
   */
  public final void startJump(){if(isActive()){frameCounter=0;action=4;}}
  public final void cancelAction() {if(isActive()) action=0;}
  public final boolean isActive() {return action>0 && action<=3;}
  
  public final int getDrawX(){return x + drawOffset;}
  public final int getDrawRight() {return getDrawX() + drawOffsetX;}
  public final int getDrawY() {return y + 30 + drawOffsetY;}
  public final int getDrawBottom() {return getDrawY() + drawHeight;}  
  
  public final int getGroup() {return group;}
}
