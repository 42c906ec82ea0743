/*
 * Plain holder for the screen centre values that PlayerSprite reads in its constructor; the
 * offsets start at 0.
 */
package com.lorrorel.game.devil2_xmas.logic;

public final class ScreenBounds
{
    public int centerX;
    public int centerY;
    public int offsetX;
    public int offsetY;

    public ScreenBounds(int centerX, int centerY)
    {
        super();
        this.centerX = centerX;
        this.centerY = centerY;
        this.offsetX = 0;
        this.offsetY = 0;
    }
}
