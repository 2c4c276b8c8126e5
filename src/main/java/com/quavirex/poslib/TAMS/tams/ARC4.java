/*
 * Implements the RC4 stream cipher over a caller-held Arc4Key. ARC4Init resets x and y and
 * key-schedules the 256-byte state. Each later ARC4Update XORs the keystream into a buffer in
 * place and stores x and y back, so successive calls continue one stream.
 */
package com.quavirex.poslib.TAMS.tams;

public class ARC4 {
    /**
     * Reads two hex digits per output byte, so "0aff" becomes {0x0a, (byte) 0xff}; an odd-length
     * string throws on its last pair.
     */
    public static byte[] hexStringToBytes(String s) {
        byte[] arr = new byte[(s.length() / 2)];
        int j = 0;
        for (int i = 0; i < s.length(); i += 2) {
            arr[j++] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
        }
        return arr;
    }

    public void ARC4Init(byte[] key, int keyLength, Arc4Key arc4key) {
        byte state[] = arc4key.getState();

        for (int j = 0; j < 256; j++)
            state[j] = (byte) j;

        arc4key.setX(0);
        arc4key.setY(0);
        int j = 0;
        // With keyLength 0 the loop body never runs, and state stays the identity permutation set
        // above.
        for (int i = 0; keyLength > 0 && i < 256; j &= 255) {
            j = (state[i] + key[i % keyLength]) + j & 255;
            byte swap = state[i];
            state[i] = state[j];
            state[j] = swap;
            i++;
        }
        arc4key.setState(state);
    }

    public void ARC4Update( byte[] data, int length, Arc4Key key) {
        int x = key.getX();
        int y = key.getY();
        byte[] state = key.getState();
        for (int n = 0; n < length; ++n) {
            x = ((x + 1) & 0xff);
            y = ((y + (state[x] & 0xff)) & 0xff);
            byte swap = state[x];
            state[x] = state[y];
            state[y] = swap;
            byte in = data[n];
            // swap holds the old state[x], which now sits at state[y], so the keystream byte is
            // state[(state[x] + state[y]) & 0xff].
            data[n] = (byte) (state[(((state[x] & 0xff) + (swap & 0xff)) & 0xff)] ^ in);
        }

        key.setY(y);
        key.setX(x);
    }
}
