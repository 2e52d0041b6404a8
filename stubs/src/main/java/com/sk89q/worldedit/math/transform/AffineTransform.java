// Stand-in for WorldEdit: an affine transform (a 3x4 matrix); rotations are exact at multiples of 90 degrees.
package com.sk89q.worldedit.math.transform;

import com.sk89q.worldedit.math.Vector3;

public class AffineTransform {
    private final double[] m;

    public AffineTransform() {
        this(new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0});
    }

    private AffineTransform(double[] m) {
        this.m = m;
    }

    /** This transform, then that one. */
    public AffineTransform combine(AffineTransform that) {
        double[] r = new double[12];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                double v = j == 3 ? that.m[i * 4 + 3] : 0;
                for (int k = 0; k < 3; k++) v += that.m[i * 4 + k] * m[k * 4 + j];
                r[i * 4 + j] = v;
            }
        }
        return new AffineTransform(r);
    }

    public AffineTransform rotateY(double degrees) {
        double cos = Math.rint(Math.cos(Math.toRadians(degrees)) * 1e12) / 1e12;
        double sin = Math.rint(Math.sin(Math.toRadians(degrees)) * 1e12) / 1e12;
        return combine(new AffineTransform(new double[] {cos, 0, sin, 0, 0, 1, 0, 0, -sin, 0, cos, 0}));
    }

    public AffineTransform scale(double x, double y, double z) {
        return combine(new AffineTransform(new double[] {x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0}));
    }

    public Vector3 apply(Vector3 v) {
        double[] r = new double[3];
        for (int i = 0; i < 3; i++) r[i] = m[i * 4] * v.x() + m[i * 4 + 1] * v.y() + m[i * 4 + 2] * v.z() + m[i * 4 + 3];
        return new Vector3(r[0], r[1], r[2]);
    }
}
