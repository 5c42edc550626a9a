package com.belratix.dolphin.drive.geometry;

/**
 * A ray from start through end, as Camera.getRay builds it for picking. The intersection tests
 * accept hits anywhere from start onward along that direction, never behind start, and write the
 * hit point into the given vertex only when they return true.
 */
public class Line {
    public final Vertex start = Vertex.make();
    public final Vertex end = Vertex.make();

    /**
     * False when the ray runs parallel to the plane or points away from it. Example: a ray from
     * (0, 10, 0) through (1, 9, 0) meets the ground plane y = 0 at (10, 0, 0).
     */
    public boolean intersectsPlane(Plane plane, Vertex result) {
        Vertex dir = end.subtract(start);
        float denom = plane.normal.dot(dir);
        if (denom == 0.0f) {
            return false;
        }
        float t = plane.normal.dot(plane.origin.subtract(start)) / denom;
        if (t < 0.0f) {
            return false;
        }
        result.set(start.x + dir.x * t, start.y + dir.y * t, start.z + dir.z * t);
        return true;
    }

    /**
     * Hits either face of the triangle, edges included (the Moller-Trumbore test).
     */
    public boolean intersectsTriangle(Triangle triangle, Vertex result) {
        Vertex v0 = triangle.vertex[0];
        Vertex dir = end.subtract(start);
        Vertex e1 = triangle.vertex[1].subtract(v0);
        Vertex e2 = triangle.vertex[2].subtract(v0);
        Vertex p = Vertex.make();
        dir.cross(e2, p);
        float det = e1.dot(p);
        if (det == 0.0f) {
            return false;
        }
        Vertex s = start.subtract(v0);
        float a = s.dot(p) / det;
        if (a < 0.0f || a > 1.0f) {
            return false;
        }
        Vertex q = Vertex.make();
        s.cross(e1, q);
        float b = dir.dot(q) / det;
        if (b < 0.0f || a + b > 1.0f) {
            return false;
        }
        float t = e2.dot(q) / det;
        if (t < 0.0f) {
            return false;
        }
        result.set(start.x + dir.x * t, start.y + dir.y * t, start.z + dir.z * t);
        return true;
    }

    /**
     * Tests the triangles 0-1-2, then 0-2-3. On a hit, hitTriangle gets that triangle's corners and
     * texture coordinates, so hitTriangle.getUVFromVertex(result) gives the quad's u and v there.
     */
    public boolean intersectsQuad(Quad quad, Vertex result, Triangle hitTriangle) {
        for (int second = 0; second < 2; second++) {
            int[] corners = second == 0 ? new int[] { 0, 1, 2 } : new int[] { 0, 2, 3 };
            for (int i = 0; i < 3; i++) {
                hitTriangle.vertex[i].set(quad.vertex[corners[i]]);
                hitTriangle.u[i] = quad.u[corners[i]];
                hitTriangle.v[i] = quad.v[corners[i]];
            }
            if (intersectsTriangle(hitTriangle, result)) {
                return true;
            }
        }
        return false;
    }
}
