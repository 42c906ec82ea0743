package com.lorrorel.game.devil2_xmas.logic;

public final class Camera
{
  public int kind, dropDelay;
  private int x, y, drops;
  
  public Camera()
  {
    // Kind 0 does not count, so a new camera starts with 0 drops.
    setup(0, 0, 0);
  }
  
  public final void reset()
  {
    kind=0; 
    dropDelay=190;
  }
  
  public final void moveX(int offset) {this.x+=offset;}
  public final void setup(int kind, int x, int y)
  {
    this.kind=kind;
    dropDelay=190; 
    this.x=x;
    this.y=y;
    // Every setup with a non-zero kind is counted, including repeats of the same kind.
    if(kind!=0) drops++;
  }
  
  public final int getX() {return x;}
  public final void moveY(int offset) {this.y+=offset;}
  public final int getY() {return y;}

  /**
   * The right and bottom edges of the 30 px icon.
   */
  public final int getRight() {return x + 30;}
  public final int getBottom() {return y + 30;}  
  public final int getDropCount() {return drops;}
}
