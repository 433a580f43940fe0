/*
 * A sprite-drawn object that, for role 16, is thrown from a racer, arcs onto the road, sticks
 * behind the closest racer, and explodes after a countdown. enrollDyna copies the thrower's
 * position, heading and road indices, then calls enroll, which builds the skin sprite. move steps
 * status 0 (flying) to 1 (attached) to 3 (exploding, handed to addAutoKill). updateDistanceAnim
 * selects the sprite path from the camera distance.
 */
package com.cylazo.mm.jskdc;

public class WObjectGe extends WObject {
    public static final int _STATUS = 0;
    public static final int _SPEED = 1;
    public static final int _COUNTER = 2;

    /**
     * Data slots used by role 16.
     */
    public static final int DYNA_DATACNT = 3;

    Sprite skin;
    Racer target;
    /*** Movement direction */
    WPoint dir;
    /**
     * Set by enrollDyna before enroll, since enroll builds the skin from it.
     */
    byte skinId;
    boolean hFlipped;

    public WObjectGe() {
        super((byte) 2);
        target = null;
        hFlipped = false;
    }

    public WObjectGe(byte rl) {
        super((byte) 2);
        role = rl;
    }

    public void dispose() {
        super.dispose();
        skin = null;
        dir = null;
    }

    public boolean enroll() {
        boolean r = super.enroll();
        skin = new Sprite(skinId);
        skin.visible = true;
        // A flipped object swaps directOrientation between 0 and 1.
        if (hFlipped) {
            if (skin.directOrientation == 0)
                skin.directOrientation = 1;
            else
                skin.directOrientation = 0;
        }
        return r;
    }

    /**
     * role must be set first, because the tables are indexed by role. Launch speed is the
     * thrower's speed plus roleDT[role][0], and dir.z starts at roleDT[role][1].
     */
    public boolean enrollDyna(Racer r) {
        id = r.id;
        pos.set(r.pos);
        dir = new WPoint().set(r.dir);
        data = new int[DYNA_DATACNT];
        data[_STATUS] = 0;
        skinId = Game.instance.roleST[role][0];
        data[_SPEED] = r.speed + Game.instance.roleDT[role][0];
        dir.z = Game.instance.roleDT[role][1];
        prevRPIdx = r.prevRPIdx;
        nearRPIdx = r.nearRPIdx;
        nextRPIdx = r.nextRPIdx;
        return enroll();
    }

    public void impactCommon(byte penalty) {
    }

    public void kill() {
        super.kill();
        target = null;
        skin.visible = false;
    }

    public void move() {
        super.fall();
        switch (role) {
            case 16://dynamite
                switch (data[_STATUS]) {
                    case 0: {//flying dynamite
                        // Each tick the heading follows the road's forward direction while gravity
                        // reduces z, then the vector is renormalized, which yields an arc.
                        dir.x = Game.instance.roadPoints[nearRPIdx % Game.roadCNT][2].x;
                        dir.y = Game.instance.roadPoints[nearRPIdx % Game.roadCNT][2].y;
                        dir.z -= Game.WORLD_GRAVITY_Z;
                        dir.normalize();
                        pos.addMul(dir, data[_SPEED]);
                        // On landing, z is clamped to the road, then a racer within roleDT[16][2]
                        // is sought; without one it explodes where it lands.
                        if (pos.z <= Game.instance.roadPoints[nearRPIdx % Game.roadCNT][0].z) {
                            pos.z = Game.instance.roadPoints[nearRPIdx % Game.roadCNT][0].z;
                            target = Game.instance.getClosestRacer(id, pos.x, pos.y, prevRPIdx, Game.instance.roleDT[16][2], false);
                            if (target != null) {
                                data[_STATUS] = 1;
                                skin = new Sprite(Game.instance.roleST[16][1]);
                                data[_COUNTER] = Game.instance.roleDT[16][3];
                            } else {
                                data[_STATUS] = 3;//dead
                                skin = new Sprite(Game.instance.roleST[16][2]);
                                Game.instance.addAutoKill(this);
                            }
                        }
                        break;
                    }
                    case 1: {
                        // Stays at a fixed offset opposite the target's vndir, raised above it,
                        // until the counter runs out.
                        dir.set(target.vndir).neg();
                        pos.set(target.pos).addMul(dir, 6553);
                        pos.z += M.FP_1;
                        if (--data[_COUNTER] < 0) {
                            data[_STATUS] = 3;//dead
                            target.impactCommon(Racer.dynaPENALTY);
                            skin = new Sprite(Game.instance.roleST[16][2]);
                            Game.instance.addAutoKill(this);
                        }
                    }
                }
                break;
            default:
        }
    }

    public void paint(WPoint[] trPts) {
        skin.paint(Game.CAMX(scrPos.x), Game.CAMY(scrPos.z));
    }

    /**
     * path is the first band in roadDIST that exceeds dst, clamped to the sprite's last path. With
     * roadDIST {10,20}, dst 15 gives 1, and dst 25 gives 2, which becomes 1 for a sprite with two
     * paths.
     */
    public void updateDistanceAnim(int dst) {
        if (skin.visible) {
            int curFrame = skin.getFrame();//cache frame
            int path = Game.roadDIST.length;
            for (int i = 0; i < Game.roadDIST.length; i++) {
                if (dst < Game.roadDIST[i]) {
                    path = i;
                    break;
                }
            }
            path = path >= skin.getPathsCount() ? skin.getPathsCount() - 1 : path;

            updatePath(skin, path, curFrame);
        }
    }

    /**
     * Switches path only when it changes, and keeps the cached frame if the frame count allows it.
     * update runs on every call.
     */
    protected void updatePath(Sprite spr, int path, int frame) {
        if (path != spr.getPlayPath()) {
            spr.playPath(path);
            if (frame >= 0 && frame < spr.getFramesCount()) spr.setVariant(path, frame);
        }
        spr.update();
    }

}
