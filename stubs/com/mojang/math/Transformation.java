// Stand-in for Mojang's com.mojang.math.Transformation: a display transform as a matrix, built from a matrix or from translation, rotations and scale.
package com.mojang.math;

import java.util.Objects;

import javax.annotation.Nullable;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class Transformation {
    private static final Transformation IDENTITY = new Transformation(new Matrix4f());
    private final Matrix4f matrix;

    public Transformation(@Nullable Matrix4f matrix) {
        this.matrix = matrix == null ? new Matrix4f() : new Matrix4f(matrix);
    }

    /** translation * leftRotation * scale * rightRotation, as vanilla composes it. */
    public Transformation(@Nullable Vector3f translation, @Nullable Quaternionf leftRotation, @Nullable Vector3f scale,
                          @Nullable Quaternionf rightRotation) {
        Matrix4f m = new Matrix4f();
        if (translation != null) m.translation(translation);
        if (leftRotation != null) m.rotate(leftRotation);
        if (scale != null) m.scale(scale);
        if (rightRotation != null) m.rotate(rightRotation);
        this.matrix = m;
    }

    public static Transformation identity() {
        return IDENTITY;
    }

    public Matrix4f getMatrix() {
        return new Matrix4f(matrix);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Transformation t && t.matrix.equals(matrix);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(matrix);
    }
}
