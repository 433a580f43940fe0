/*
 * Runs the scripted behaviour of two object roles and paints the object as flat-coloured
 * triangles. For role 13, enroll saves the spawn point and places the object over the nearest road
 * point at the same height. move then steps a status machine: wait while trying abductions, then
 * weave side to side along the road at the player's pace, then leave once behind the camera and
 * die. ufoAbduct picks a racer or obstacle, lifts it and drops it. For role 23, move flies toward
 * the target racer and hits it on arrival. qSortFaces orders faces by average Y so that paint can
 * draw them back to front.
 */
package com.cylazo.mm.jskdc;

public class WObject2D3D extends WObject {
    /**
     * Slot indices into the inherited data array, which role 13 enroll sizes to UFO_DATACNT
     * entries.
     */
    public static final int _STATUS = 0;
    public static final int _SPEED = 1;
    public static final int _COUNTER = 2;
    public static final int _ABDUCOUNTER = 3;//ufo
    public static final int _XPOS = 4;
    public static final int _YPOS = 5;
    public static final int _ZPOS = 6;
    public static final int _ALTITUDE = 7;
    public static final int _ACTIONRADIUS = 8;
    public static final int _GOTRACER = 9;
    public static final int _GOESLEFT = 10;

    public static final int UFO_DATACNT = 11;

    /**
     * Face ids kept parallel to faceAvgY; swap always exchanges both arrays together, so entry k
     * of each describes the same face.
     */
    byte sortedF[];
    int faceAvgY[];
    /**
     * Each row's first three bytes index the trPts array passed to paint.
     */
    byte faces[][];
    /**
     * Used when cvFRAMES is 0; otherwise paint advances cv through colorVariants once every
     * cvFRAMES ticks.
     */
    int[] colorVariant;
    int[][] colorVariants;
    byte cvFRAMES;
    byte cv;
    int vertex[];
    int scale;
    /**
     * Object being abducted or hit
     */
    WObject target;

    /**
     * Movement direction
     */
    WPoint dir;
    /**
     * Scratch points reused by move, so no tick allocates new points.
     */
    private final WPoint tmpMV = new WPoint();
    private final WPoint tmpRD = new WPoint();

    public WObject2D3D(byte type) {
        super(type);
        scale = M.FP_1;
        cvFRAMES = 0;
        target = null;
    }

    /**
     * data[_ABDUCOUNTER] serves as both search cooldown and carry timer. When no target is held
     * and the counter drops below 0, this looks for a racer without flag 512, then for an
     * obstacle, within _ACTIONRADIUS, and starts a carry of roleDT[role][4] ticks. With 3 ticks,
     * the counter goes 2, 1, 0: each step lifts the target, and the step that reaches 0 also drops
     * it.
     */
    private void ufoAbduct() {
        if (--data[_ABDUCOUNTER] < 0) {
            data[_ABDUCOUNTER] = 0;
            if (target == null) {
                Racer t = Game.instance.getClosestRacer(id, pos.x, pos.y, prevRPIdx, data[_ACTIONRADIUS], false);
                if ((t != null) &&
                        !t.has(512)) {

                    target = t;
                    data[_GOTRACER] = 1;
                } else {
                    data[_GOTRACER] = 0;
                }

                if (target == null) {
                    target = Game.instance.getClosestObstacle(pos, data[_ACTIONRADIUS]);
                }

                if (target != null) data[_ABDUCOUNTER] = Game.instance.roleDT[role][4];
            }
        } else {
            if (target != null) {
                // _GOTRACER records that the target came from the racer search, so the Racer cast
                // runs only for racers. A racer that gains flag 512 mid-carry is dropped at once.
                if ((data[_GOTRACER] != 0) && ((Racer) target).has(512)) {
                    target.falling = true;
                    target = null;
                    data[_ABDUCOUNTER] = Game.instance.roleDT[role][6];
                    return;
                } else {
                    target.pos.set(pos.x, pos.y, target.pos.z + Game.instance.roleDT[role][5]);
                }

                if (data[_ABDUCOUNTER] == 0) {
                    target.falling = true;
                    target.impactCommon(Racer.hitPENALTY);
                    // Dropping the player sends this object to status 2, its leaving state.
                    if (target == Game.player) data[_STATUS] = 2;
                    target = null;
                    data[_ABDUCOUNTER] = Game.instance.roleDT[role][6];
                }
            }
        }
    }

    /**
     * For role 13, restores the spawn position saved by enroll, because enroll moved pos onto the
     * road.
     */
    public void dispose() {
        switch (role) {
            case 13:// UFO
                pos.x = data[_XPOS];
                pos.y = data[_YPOS];
                pos.z = data[_ZPOS];
                break;
            default:
        }

        super.dispose();

        dir = null;
    }

    public boolean enroll() {
        boolean r = super.enroll();
        switch (role) {
            case 13: {
                data = new int[UFO_DATACNT];
                r = true;
                dir = new WPoint();
                Game.instance.findNearPoints(this);
                data[_XPOS] = pos.x;
                data[_YPOS] = pos.y;
                data[_ZPOS] = pos.z;
                // Keeps the spawn height relative to the road: spawn z 50 over road z 20 gives
                // altitude 30, so after snapping to the road point z is 20 + 30 = 50 again.
                data[_ALTITUDE] = pos.z - Game.instance.roadPoints[nearRPIdx % Game.roadCNT][0].z;
                pos.set(Game.instance.roadPoints[nearRPIdx % Game.roadCNT][0]);
                pos.z += data[_ALTITUDE];
                // The parity of the random value picks the starting side.
                data[_GOESLEFT] = Utils.randomBits(10) % 2;
                data[_STATUS] = 0;
                data[_SPEED] = Game.instance.roleDT[role][0];
                data[_COUNTER] = Game.instance.roleDT[role][1];
                data[_ACTIONRADIUS] = Game.instance.roleDT[role][7];
            }
            break;
            default:
        }
        return r;
    }

    /**
     * The penalty is ignored; any hit on role 13 releases the carried target and sends it to
     * status 2.
     */
    public void impactCommon(byte penalty) {
        switch (role) {
            case 13:
                if (target != null) {
                    target.falling = true;
                    target = null;
                }
                data[_STATUS] = 2;
                break;
            default:
        }
    }

    public void kill() {
        super.kill();
        target = null;
    }

    public void move() {
        super.fall();

        switch (role) {
            case 13://UFO
                switch (data[_STATUS]) {
                    case 0: //out of orbit
                        // Status 0 waits roleDT[role][1] ticks while trying abductions, then
                        // enters status 1 for roleDT[role][2] ticks.
                        if (--data[_COUNTER] < 0) {
                            data[_STATUS] = 1;
                            data[_COUNTER] = Game.instance.roleDT[role][2];
                        } else {
                            ufoAbduct();
                        }
                        break;
                    case 1: // in orbit
                        if (--data[_COUNTER] < 0) {
                            if (target != null) {
                                target.falling = true;
                                target = null;
                            }
                            data[_STATUS] = 2;
                        } else {
                            int idx = nearRPIdx % Game.roadCNT;
                            final WPoint SDIR_FW = Game.instance.roadPoints[idx][2];
                            final WPoint POS = Game.instance.roadPoints[idx][0];

                            if (data[_GOESLEFT] != 0) {//Left
                                // Rotating the road's forward vector by 90 degrees gives a
                                // sideways heading; the sign chooses left or right.
                                dir.set(-SDIR_FW.y, SDIR_FW.x, 0);
                            } else {//Right
                                dir.set(SDIR_FW.y, -SDIR_FW.x, 0);
                            }

                            pos.addMul(dir, data[_SPEED]);
                            // Also advances along the road by a roleDT[role][3] percentage of the
                            // player's speed, so it keeps up with the race.
                            pos.addMul(tmpRD.set(SDIR_FW).normalize(), M.pct(Game.player.speed, Game.instance.roleDT[role][3]));

                            /* MOVE TO POSITION */
                            tmpMV.set(pos).sub(POS);
                            //Position along the road direction
                            final int r = M.mul(tmpMV.x, SDIR_FW.x) - M.mul(tmpMV.y, -SDIR_FW.y);
                            //Lateral offset too large
                            if (M.abs(
                                    M.mul(tmpMV.x, -SDIR_FW.y) + M.mul(tmpMV.y, SDIR_FW.x)
                            ) >= M.pct(Game.roadWIDTH, 80)) {
                                //change route
                                data[_GOESLEFT] = ++data[_GOESLEFT] % 2;
                            }
                            /*z*/
                            pos.z = M.mul(SDIR_FW.z, r) + Game.instance.roadPoints[idx][0].z + data[_ALTITUDE];

                            /* CHECK FOR ACTION */
                            ufoAbduct();
                        }
                        break;
                    case 2: // out of screen
                        // Waits until the road index ahead has fallen behind backRPIdx, that is
                        // off screen, before killing.
                        if (nextRPIdx < Game.instance.backRPIdx) {
                            pos.z += data[_SPEED] << 1;
                            data[_STATUS] = 3;//dead
                            kill();
                        }
                        break;
                }
                break;
            // getNormalizedXY turns tmpMV into an XY unit direction and returns the distance.
            // Zeroing z keeps each step level, and height is then fixed at road z plus
            // roleDT[role][2]. On arrival the target is cast to Racer, given the bonus sprite,
            // status bit 0x400 and roleDT[role][4] bonus frames, then the laser penalty, and this
            // object dies.
            case 23:
                // move ray of laser
                int step = Game.instance.roleDT[role][3];
                int dist = tmpMV.set(target.pos).sub(pos).getNormalizedXY();
                if (dist > step) {// not yet arrived
                    tmpMV.z = 0;
                    pos.addMul(tmpMV, step);
                    pos.z = Game.instance.roadPoints[nearRPIdx % Game.roadCNT][0].z + Game.instance.roleDT[role][2];
                } else {
                    ((Racer) target).bonus = new Sprite(Game.instance.roleST[role][0]);
                    ((Racer) target).bonus.playPath(((Racer) target).distIdx);
                    ((Racer) target).bonus.update();
                    ((Racer) target).status |= 0x400;
                    ((Racer) target).noAngleBonus = true;
                    ((Racer) target).bonusFrames = Game.instance.roleDT[role][4];

                    target.impactCommon(Racer.laserPENALTY);

                    kill();
                }
                break;
            default:
        }
    }

    /**
     * Draws from the highest sorted index downward, using x and z as screen coordinates. When
     * mainType is 0, drawing stops at the first face whose average Y is not beyond camF2SCR; since
     * faceAvgY is ascending, every lower entry fails the test as well.
     */
    public void paint(WPoint[] trPts) {
        int[] fClrs;
        int m = sortedF.length - 1;
        byte a, b, c;

        if (cvFRAMES != 0) {
            if (Game.globTicker % cvFRAMES == 0)
                cv = (byte) ((cv + 1) % colorVariants.length);
            fClrs = colorVariants[cv];
        } else
            fClrs = colorVariant;

        while (m >= 0 && (mainType != 0 || faceAvgY[m] > Game.camF2SCR)) {

            a = faces[sortedF[m]][0];
            b = faces[sortedF[m]][1];
            c = faces[sortedF[m]][2];
            // draw the resulting face
            Game.g.setColor(Utils.getCompressedRGB(fClrs, sortedF[m]));
            Game.g.fillTriangle(Game.CAMX(trPts[a].x), Game.CAMY(trPts[a].z),
                    Game.CAMX(trPts[b].x), Game.CAMY(trPts[b].z),
                    Game.CAMX(trPts[c].x), Game.CAMY(trPts[c].z));
            m--;
        }
    }

    /**
     * Ascending quicksort of faceAvgY[l..r] that uses faceAvgY[l] as pivot. i skips entries at or
     * below the pivot and j skips entries above it, mismatched pairs are swapped, then the pivot
     * is moved to j and both sides are sorted. Ranges of fewer than two entries return at once.
     */
    public void qSortFaces(int l, int r) {
        int i, j, p;
        i = l;
        j = r;
        if (r - l < 1) return;
        p = faceAvgY[l];
        while (j > i) {
            while ((faceAvgY[i] <= p) && (i <= r) && (j > i)) i++;
            while ((faceAvgY[j] > p) && (j >= l) && (j >= i)) j--;
            if (j > i) {
                swap(i, j);
            }
        }
        swap(l, j);
        qSortFaces(l, j - 1);
        qSortFaces(j + 1, r);
    }

    public final void swap(int a, int b) {
        byte _faceId = sortedF[a];
        sortedF[a] = sortedF[b];
        sortedF[b] = _faceId;
        int _faceAvg = faceAvgY[a];
        faceAvgY[a] = faceAvgY[b];
        faceAvgY[b] = _faceAvg;
    }

    public void updateDistanceAnim(int dst) {
    }

}
