package com.belratix.dolphin.drive.geometry;

/**
 * Stored column-major like Matrix4x4: data[0], data[1], data[2] are the first column.
 */
public class Matrix3x3 {
    public float[] data = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };

    public Vertex transformVertex3x3(Vertex p) {
        return Vertex.make(p.x * data[0] + p.y * data[3] + p.z * data[6],
                p.x * data[1] + p.y * data[4] + p.z * data[7],
                p.x * data[2] + p.y * data[5] + p.z * data[8]);
    }
}
