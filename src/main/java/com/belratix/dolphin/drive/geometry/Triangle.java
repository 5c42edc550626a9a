package com.belratix.dolphin.drive.geometry;

/**
 * Three corners with their texture coordinates.
 */
public class Triangle {
    public Vertex[] vertex = { Vertex.make(), Vertex.make(), Vertex.make() };
    public float[] u = new float[3];
    public float[] v = new float[3];

    /**
     * Interpolates the corners' texture coordinates at a point in the triangle's plane, using the
     * point's barycentric weights. The result holds u in x and v in y. Example: the middle of the
     * edge from corner 0 (u 0) to corner 1 (u 1) gives u 0.5. A degenerate triangle gives corner
     * 0's coordinates.
     */
    public Vertex getUVFromVertex(Vertex point) {
        Vertex e1 = vertex[1].subtract(vertex[0]);
        Vertex e2 = vertex[2].subtract(vertex[0]);
        Vertex p = point.subtract(vertex[0]);
        float d11 = e1.dot(e1);
        float d12 = e1.dot(e2);
        float d22 = e2.dot(e2);
        float dp1 = p.dot(e1);
        float dp2 = p.dot(e2);
        float denom = d11 * d22 - d12 * d12;
        float b1 = 0.0f;
        float b2 = 0.0f;
        if (denom != 0.0f) {
            b1 = (d22 * dp1 - d12 * dp2) / denom;
            b2 = (d11 * dp2 - d12 * dp1) / denom;
        }
        float b0 = 1.0f - b1 - b2;
        return Vertex.make(b0 * u[0] + b1 * u[1] + b2 * u[2], b0 * v[0] + b1 * v[1] + b2 * v[2], 0.0f);
    }
}
