package com.quavirex.poslib.TAMS.tams;

/**
 * The state of one ARC4 stream: the 256-byte permutation and the two indices.
 */
public class Arc4Key {
    private byte[] state = new byte[256];
    private int x;
    private int y;

    public byte[] getState() {
        return state;
    }

    public void setState(byte[] state) {
        this.state = state;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
