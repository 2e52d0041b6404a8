// Stand-in for WorldEdit: a 3D vector of doubles.
package com.sk89q.worldedit.math;

public record Vector3(double x, double y, double z) {}
