package com.belratix.dolphin.drive;

/**
 * A model as a list of triangles: every three entries of vertices, up to vertexCount, make one.
 */
public class Model3D {
    public InterleavedVertex[] vertices;
    public int vertexCount;

    public Model3D() {
        this(0);
    }

    /**
     * Room for capacity vertices; vertexCount starts at 0.
     */
    public Model3D(int capacity) {
        vertices = new InterleavedVertex[capacity];
    }

    /**
     * A copy with its own vertices.
     */
    public Model3D(Model3D other) {
        this(other.vertexCount);
        for (int i = 0; i < other.vertexCount; i++) {
            vertices[i] = new InterleavedVertex(other.vertices[i]);
        }
        vertexCount = other.vertexCount;
    }

    private void addVertex(InterleavedVertex vertex) {
        if (vertexCount == vertices.length) {
            InterleavedVertex[] grown = new InterleavedVertex[Math.max(6, vertexCount * 2)];
            System.arraycopy(vertices, 0, grown, 0, vertexCount);
            vertices = grown;
        }
        vertices[vertexCount++] = new InterleavedVertex(vertex);
    }

    /**
     * Adds the quad 0-1-2-3 as the triangles 0-1-2 and 0-2-3. The vertices are copied, so the
     * caller may reuse the array for the next quad.
     */
    public void addQuad(InterleavedVertex[] quad) {
        addVertex(quad[0]);
        addVertex(quad[1]);
        addVertex(quad[2]);
        addVertex(quad[0]);
        addVertex(quad[2]);
        addVertex(quad[3]);
    }
}
