package com.quavirex.poslib.TAMS.tams;

public class ARC4 {
    public static byte[] hexStringToBytes(String s) {
        byte[] arr = new byte[(s.length() / 2)];
        int j = 0;
        for (int i = 0; i < s.length(); i += 2) {
            arr[j++] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
        }
        return arr;
    }

    public void ARC4Init(byte[] abyte0, int i, Arc4Key arc4key) {
        byte abyte1[] = arc4key.getState();

        for (int j = 0; j < 256; j++)
            abyte1[j] = (byte) j;

        arc4key.setX(0);
        arc4key.setY(0);
        int k = 0;
        for (int l = 0; i > 0 && l < 256; k &= 255) {
            k = (abyte1[l] + abyte0[l % i]) + k & 255;
            byte byte0 = abyte1[l];
            abyte1[l] = abyte1[k];
            abyte1[k] = byte0;
            l++;
        }
        arc4key.setState(abyte1);
    }

    public void ARC4Update( byte[] data, int length, Arc4Key key) {
        int tmp = key.getX();
        int i1 = key.getY();
        byte[] state = key.getState();
        for (int j1 = 0; j1 < length; ++j1) {
            tmp = ((tmp + 1) & 0xff);
            i1 = ((i1 + (state[tmp] & 0xff)) & 0xff);
            byte byte0 = state[tmp];
            state[tmp] = state[i1];
            state[i1] = byte0;
            byte byte1 = data[j1];
            data[j1] = (byte) (state[(((state[tmp] & 0xff) + (byte0 & 0xff)) & 0xff)] ^ byte1);
        }

        key.setY(i1);
        key.setX(tmp);
    }
}
