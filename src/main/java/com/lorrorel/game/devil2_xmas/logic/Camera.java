package com.lorrorel.game.devil2_xmas.logic;

public final class Camera
{
  public int kind, groundY;
  private int offsetX, offsetY, hits;
  
  public Camera()
  {
    // Kind 0 does not count, so a new camera starts with 0 hits.
    setup(0, 0, 0);
  }
  
  public final void reset()
  {
    kind=0; 
    groundY=190;
  }
  
  public final void addOffsetX(int offset) {this.offsetX+=offset;}
  public final void setup(int kind, int offsetX, int offsetY)
  {
    this.kind=kind;
    groundY=190; 
    this.offsetX=offsetX;
    this.offsetY=offsetY;
    // Every setup with a non-zero kind is counted, including repeats of the same kind.
    if(kind!=0) hits++;
  }
  
  public final int getOffsetX() {return offsetX;}
  public final void addOffsetY(int offset) {this.offsetY+=offset;}
  public final int getOffsetY() {return offsetY;}

  /**
   * Both draw positions are the offsets plus 30.
   */
  public final int getDrawX() {return offsetX + 30;}
  public final int getDrawY() {return offsetY + 30;}  
  public final int getHits() {return hits;}
}
