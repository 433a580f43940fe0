package com.cylazo.mm.jskdc;

/**
 * Mutable integer 3D vector. Most methods change this instance and return it for chaining.
 */
public final class WPoint {
    public int x, y, z;

    public WPoint() {
    }

    public WPoint(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public WPoint(WPoint p) {
        this.set(p);
    }

    /**
     * @param tx increment x
     * @param ty increment y
     * @param tz increment z
     * @return Self
     */
    public final WPoint add(int tx, int ty, int tz) {
        x += tx;
        y += ty;
        z += tz;
        return this;
    }

    /**
     * ADD a point into primary point value
     *
     * @param p A point to add
     * @return Self
     */
    public final WPoint add(WPoint p) {
        x += p.x;
        y += p.y;
        z += p.z;
        return this;
    }

    /**
     * ADD a point amount of times
     *
     * @param p A point to add
     * @return Self
     */
    public final WPoint addMul(WPoint p, int amount) {
        x += M.mul(p.x, amount);
        y += M.mul(p.y, amount);
        z += M.mul(p.z, amount);
        return this;
    }

    public final int cross(WPoint b) {
        return M.mul(x, b.y) - M.mul(y, b.x);
    }

    /**
     * Each difference is shifted right by 2 before the magnitude, and the result is shifted back.
     * The low two bits are lost, so a difference of 7 on one axis alone reads as 4.
     */
    public final int dist(WPoint b) {
        return M.mag((x - b.x) >> 2, (y - b.y) >> 2, (z - b.z) >> 2) << 2;
    }

    /**
     * Get the distance in XY plane from current point to the given one
     *
     * @param px x of the given point
     * @param py y of the given point
     * @return the distance in XY plane
     */
    public final int distXY(int px, int py) {
        // Same shift by 2 as dist, in the XY plane only.
        return M.mag((x - px) >> 2, (y - py) >> 2) << 2;
    }

    /**
     * Divides the point's internal values by the given divisor
     *
     * @param divisor
     */
    public final WPoint div(int divisor) {
        x = M.div(x, divisor);
        y = M.div(y, divisor);
        z = M.div(z, divisor);
        return this;
    }

    /**
     * Normalizes current vector and returns its former length
     *
     * @return lenth of current vector
     */
    public final int getNormalized() {
        // Returns the length before scaling. A zero vector is left unchanged and 0 is returned.
        int mag = M.mag(x, y, z);
        if (mag != 0) {
            x = M.div(x, mag);
            y = M.div(y, mag);
            z = M.div(z, mag);
        }
        return mag;
    }

    /**
     * Normalizes current vector by its XY length and returns that length
     *
     * @return lenth of current vector in XY plane
     */
    public final int getNormalizedXY() {
        // Only x and y give the length, but z is divided by it too, so z keeps its ratio to the XY
        // length.
        int mag = M.mag(x, y);
        if (mag != 0) {
            x = M.div(x, mag);
            y = M.div(y, mag);
            z = M.div(z, mag);
        }
        return mag;
    }

    /**
     * Checks if current object is equals to the given one
     *
     * @param v given vector
     * @return true, if are equal, otherwise false
     */
    public final boolean is(WPoint v) {
        return (x == v.x && y == v.y && z == v.z);
    }

    public final boolean isZero() {
        return (x == 0 && y == 0 && z == 0);
    }

    /**
     * Multiplies the point's internal values by the given factor
     *
     * @param val
     */
    public final WPoint mul(int val) {
        x = M.mul(x, val);
        y = M.mul(y, val);
        z = M.mul(z, val);
        return this;
    }

    /**
     * Negates current internal values
     */
    public final WPoint neg() {
        x = -x;
        y = -y;
        z = -z;
        return this;
    }

    /**
     * Normalize current vector
     *
     * @return a self reference
     */
    public final WPoint normalize() {
        int mag = M.mag(x, y, z);
        if (mag != 0) {
            x = M.div(x, mag);
            y = M.div(y, mag);
            z = M.div(z, mag);
        }
        return this;
    }

    /**
     * Normalize current vector in 2d
     *
     * @return a self reference
     */
    public final WPoint normalizeXY() {
        // As in getNormalizedXY, z is also divided by the XY length.
        int mag = M.mag(x, y);
        if (mag != 0) {
            x = M.div(x, mag);
            y = M.div(y, mag);
            z = M.div(z, mag);
        }
        return this;
    }

    /**
     * Sets this point with the given values
     *
     * @param tx new value
     * @param ty new value
     * @param tz new value
     */
    public final WPoint set(int tx, int ty, int tz) {
        x = tx;
        y = ty;
        z = tz;
        return this;
    }

    /**
     * Update current obj values with the given ones
     *
     * @param v a vector
     */
    public final WPoint set(WPoint v) {
        x = v.x;
        y = v.y;
        z = v.z;
        return this;
    }

    /**
     * Substract increments x y z to value
     *
     * @param tx value
     * @param ty value
     * @param tz value
     * @return Self
     */
    public final WPoint sub(int tx, int ty, int tz) {
        x -= tx;
        y -= ty;
        z -= tz;
        return this;
    }

    /**
     * Substract the given vector from value
     *
     * @param p a vector
     * @return Self
     */
    public final WPoint sub(WPoint p) {
        x -= p.x;
        y -= p.y;
        z -= p.z;
        return this;
    }

}
