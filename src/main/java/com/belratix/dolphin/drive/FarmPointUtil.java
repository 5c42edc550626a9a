package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

public class FarmPointUtil {

    /**
     * The world point of the cell's corner on the ground: the cell (3, 5) is (3, 0, 5).
     */
    public static Vertex convertToVertex(FarmPoint point) {
        return Vertex.make(point.x, 0.0f, point.z);
    }
}
