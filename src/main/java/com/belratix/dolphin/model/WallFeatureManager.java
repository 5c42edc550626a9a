package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * Tells which wall of the current board a screen point falls on.
 */
public class WallFeatureManager {
    private static WallFeatureManager instance;

    public static WallFeatureManager instance() {
        if (instance == null) {
            instance = new WallFeatureManager();
        }
        return instance;
    }

    /**
     * 1 for the wall along x (z below 1), 2 for the wall along z (x below 1), 0 when the board has
     * no walls or the point is on neither.
     */
    public int wallTypeForWallIntersection(CGPoint screenPoint) {
        Board board = Board.currentBoard();
        if (screenPoint == null || board == null || board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) == null) {
            return 0;
        }
        Vertex point = DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint);
        if (point.z < 1.0f) {
            return 1;
        } else if (point.x < 1.0f) {
            return 2;
        }
        return 0;
    }
}
