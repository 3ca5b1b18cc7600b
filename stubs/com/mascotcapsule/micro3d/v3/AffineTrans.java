/*
 * Stand-in for the Mascot Capsule v3 renderer's AffineTrans, which no registry serves: a 3x4
 * fixed-point matrix (4096 = 1.0) with a real multiply.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
    public int m00, m01, m02, m03;
    public int m10, m11, m12, m13;
    public int m20, m21, m22, m23;

    public void setIdentity() {
        set(new int[] { 4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, 0 });
    }

    public void set(AffineTrans a) {
        set(a.values());
    }

    /** This = this * a, the fourth row taken as (0, 0, 0, 1). */
    public void mul(AffineTrans a) {
        int[] l = values();
        int[] r = a.values();
        int[] m = new int[12];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 4; col++) {
                long sum = 0;
                for (int k = 0; k < 3; k++) {
                    sum += (long) l[row * 4 + k] * r[k * 4 + col];
                }
                m[row * 4 + col] = (int) (sum >> 12) + (col == 3 ? l[row * 4 + 3] : 0);
            }
        }
        set(m);
    }

    private int[] values() {
        return new int[] { m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23 };
    }

    private void set(int[] m) {
        m00 = m[0]; m01 = m[1]; m02 = m[2]; m03 = m[3];
        m10 = m[4]; m11 = m[5]; m12 = m[6]; m13 = m[7];
        m20 = m[8]; m21 = m[9]; m22 = m[10]; m23 = m[11];
    }
}
