package com.belratix.dolphin.model;

import com.belratix.dolphin.drive.DriveModel;

import java.util.ArrayList;

/**
 * One wall along an edge of the board, as a row of tiles one world unit wide. Wall type 1 runs
 * along x at z 0, type 2 along z at x 0. A tile may carry a decoration item, a door for instance.
 */
public class Wall extends DriveModel {
    public static class WallTile {
        public int itemId;
        public int decorationItemId;
        public boolean openDoor;

        public void setOpenDoor(boolean openDoor) {
            this.openDoor = openDoor;
        }
    }

    /**
     * A door tile of a wall.
     */
    public static class RestaurantDoor {
        public Wall wall;
        public int position;

        public RestaurantDoor(Wall wall, int position) {
            this.wall = wall;
            this.position = position;
        }
    }

    public int wallType;
    public ArrayList<WallTile> tiles = new ArrayList<WallTile>();

    public Wall(int wallType) {
        this.wallType = wallType;
    }

    /**
     * The tile at a position along the wall (world units), or null past its ends.
     */
    public WallTile getWallTile(int position) {
        return position >= 0 && position < tiles.size() ? tiles.get(position) : null;
    }

    public int getDecorationItemId(int position) {
        WallTile tile = getWallTile(position);
        return tile == null ? 0 : tile.decorationItemId;
    }
}
