package com.cylazo.mm.jskdc;

public abstract class WObject
{
    static final int _FLYIN = 0;
    static final int _ACTION = 1;
    static final int _FLYOUT = 2;
    static final int _END = 3;

    byte role;
    final WPoint pos = new WPoint();
    final WPoint camPos = new WPoint(); //world view
    final WPoint scrPos = new WPoint(); //screen view

    int boundR = M.FP_1;
    int hitBoundR = M.FP_1;
    int objArrayID = -1;
    int objID = -1; // obj id of this array
    int prevRPIdx; //prev roadpointID
    int nextRPIdx; //next roadpointID
    int nearRPIdx; // nearest roadpointID
    boolean enrolled; // true: in world array
    boolean alive;  //alive like in world(need to simulate)
    boolean falling;
    byte id = -1; //object attr type
    int[] data;  //obj data
    byte mainType;

    public WObject(final byte type)
    {
        mainType = type;
    }

    public abstract void impactCommon(final byte penalty);

    public abstract void updateDistanceAnim(final int dst);

    public abstract void move();

    public abstract void paint(final WPoint[] trPts);

    public void dispose()
    {
        // Clears both flags and data; kill() clears only alive, so a killed object stays enrolled.
        enrolled = false;
        alive = false;
        data = null;
    }

    public boolean enroll()
    {
        // Always returns false.
        alive = true;
        enrolled = true;
        return false;
    }

    protected void fall()
    {
        if(falling)
        {
            // Each call drops z by 196608 (3 × 65536) until it passes below the road, then snaps
            // to it. From z = 200000 over a road at 0, the first call leaves 3392 and the second
            // clamps to 0.
            pos.z -= M.FP_3;

            // The modulo wraps the index onto the road, so nearRPIdx must not be negative. Only
            // the first point of each entry gives the height.
            int roadPointZ = Game.instance.roadPoints[nearRPIdx % Game.roadCNT][0].z; // road height in game world.
            if(pos.z < roadPointZ)
            {
                pos.z = roadPointZ;
                falling = false;
            }
        }
    }

    public void kill()
    {
        alive = false;
    }
}
