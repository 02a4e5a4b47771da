package com.lenovo.launcher.lockscreen.lockpattern;

/**
 * A grid cell of the pattern (column x, row y) or a pixel centre of a node. Equal coordinates give
 * equal points, and toString is the form LockPattern stores, e.g. "(1,2)".
 */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        // Also false for null.
        if (!(o instanceof Point)) {
            return false;
        }
        Point other = (Point) o;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        // Equal coordinates give equal hashes, as equals needs. The fields are public, so changing
        // a point held in a hash set breaks lookups.
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
