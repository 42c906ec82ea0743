/*
 * Base for the game's animated objects: holds position, size, state and frame, and tests overlap
 * on a hit box that setHitBox() insets from the bounds. Subclasses override update(), setState()
 * and sometimes getFrame() to run their animations. resize() and setBottom() adjust placement from
 * the current size.
 */
package com.lorrorel.game.devil2_xmas.logic;

import android.graphics.Point;
import android.graphics.Rect;

public class Sprite
{
  protected int posX=0, posY=0;
  protected int width=0,height=0, state=0, frame=0;

  public void update()
  {
    
  }  
  
  private int hitLeft, hitRight, hitTop, hitBottom;

  public Sprite()
  {
    hitLeft=0; hitRight=0; hitTop=0; hitBottom=0;
  }

  /**
   * The hit-box edges that overlaps() and overlapsRect() use.
   */
  private int hitLeft(){return posX + hitLeft;}  
  private int hitRight(){return  getRight() - hitRight;}
  private int hitTop(){return posY + hitTop;}
  private int hitBottom(){return  getBottom() - hitBottom;}

  public final int getPosX() {return posX;}
  public final void setPosX(int x) {posX = x;}
  
  // keeps the centre in place while changing the size
  public final void resize(int newWidth, int newHeight)
  {
    // Integer division can shift the centre by a pixel: 50 wide at posX 0 resized to 35 gives posX
    // 7 and a centre of 24 instead of 25.
    int x=posX + (width - newWidth)/2;
    int y=posY + (height - newHeight)/2;
    posX = x;
    posY = y;
    width = newWidth;
    height = newHeight;
  }

  /**
   * Right and bottom insets are measured inward from the right and bottom edges. For a 75×75
   * sprite, setHitBox(10, 5, 15, 0) gives a hit area from posX+10 to posX+60 and from posY+5 to
   * posY+75.
   */
  public final void setHitBox(int left, int top, int right, int bottom)
  {
    hitLeft = left;
    hitTop = top;
    hitRight = right;
    hitBottom = bottom;
  }

  public final boolean overlaps(Sprite other) 
  {
    // The comparisons are strict, so boxes that only touch along an edge do not overlap.
    return other.hitLeft() < hitRight() 
        && other.hitRight() > hitLeft()
        && other.hitTop() < hitBottom()
        && other.hitBottom() > hitTop();
  }  

  public final boolean overlapsRect(int left, int top, int right, int bottom) 
  {
   return left < hitRight() 
        && right > hitLeft()
        && top < hitBottom()
        && bottom > hitTop();
  }  

  public final int getRight() {return posX + width;}

  public void setPosY(int y) {posY = y;}
  public final int getPosY() {return posY;}

  /**
   * Uses the current height, so call it after any resize.
   */
  public final void setBottom(int bottom) {posY = bottom - height;}  
  public final int getBottom() {return posY + height;}

  public final void moveX(int amount) {posX += amount;}
  public final int getWidth() {return width;}

  public final void moveY(int amount) {posY += amount;}  
  public final int getHeight() {return height;}

  public void setState(int secondState) {state=secondState;}
  public final Rect getBounds()
  {return new Rect(posX, posY, getRight(), getBottom());}
  public final int getState() {return state;}  

  public int getFrame() {return frame;}
  /**
   * Has no effect on what subclasses that override getFrame() with their own counter report.
   */
  public final void setFinalFrame() {frame=9;}
  
  public final Point getCenter()
  {
    int x = posX + width/2;
    int y = posY + height/2;
    return new Point(x,y);
  }
}
