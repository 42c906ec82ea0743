/*
 * Tracks one tile's horizontal span inside a loop of width wrap. advance() shifts startX by speed
 * and folds it back by wrap once it passes that width. When the tile crosses the edge, endX is
 * smaller than startX and the tile splits in two, which getFirstWidth() and getSecondStart()
 * describe.
 */
package com.lorrorel.game.devil2_xmas.logic;

public final class ParallaxLayer
{
  private float startX, endX, startY, endY, speed, phase, travelled;
  private int tileWidth, tileHeight, screenWidth, wrap;
  
  public ParallaxLayer(int wrap, int tileWidth, int tileHeight)
  {
    speed=0;
    this.wrap=wrap;
    this.screenWidth=320;
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
   
    offset=0;
    startX=0; 
    endX=startX+this.tileWidth;
    startY=0; 
    endY=startY+this.tileHeight;
    phase=0;    
    travelled=0;
  }
  
  public final float getStartX() {return startX;}
  public final float getEndX() {return endX;}
  public final int getTileWidth() {return tileWidth;}
  public final int getTileHeight() {return tileHeight;}
  public final float getFirstWidth()
  {
      // For example, wrap 480, tileWidth 320 and startX 400 give endX 240. The first piece is then
      // 80 wide and getSecondStart() returns 240, the part past the edge, so 80 + 240 = 320.
      return endX>startX ? tileWidth : wrap-startX;
  }
  public final float getSecondStart()
  {
      return endX>startX ? 0 : endX;
  }
  
   private float offset=0.0f;
  // moves the tile by the current speed, wrapping around at the wrap width
  public final void advance(){  
      
      float actualStartX=startX + speed;
      
      travelled += speed;
      
     
      
      if (actualStartX>wrap)
      {
           startX=actualStartX - (float)wrap; 
           endX=startX+ (float)tileWidth;
      }
      else
      {
           if (actualStartX<=wrap)
           {
               startX=actualStartX;
               
               if((startX + (float)tileWidth)>wrap)
               {
                   endX= ((startX + (float)tileWidth) - (float)wrap);
               }
               else
               {
                   endX= (startX + (float)tileWidth);
               }
           }
      }
  }
  
  public final void setSpeed(float speed) {this.speed=speed;}
}
