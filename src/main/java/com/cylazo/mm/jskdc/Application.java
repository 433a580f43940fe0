/*
 * Abstract set of callbacks for a driven program: lifecycle (start, pause, resume, destroy),
 * resizing, pointer, key and character input, plus update and paint; only pointer press and
 * release return a value.
 */
package com.cylazo.mm.jskdc;

public abstract class Application
{
  public abstract void destroy();

  public abstract void sizeChanged( int w, int h );

  public abstract void start();

  public abstract void pause();

  public abstract void resume();

  public abstract int pointerPressed( int x, int y );

  public abstract int pointerReleased( int x, int y );

  public abstract void pointerDragged( int x, int y );

  public abstract void keyPressed( int key );

  public abstract void keyReleased( int key );

  public abstract void characterTyped( char chr );

  public abstract void update();

  public abstract void paint();
}
