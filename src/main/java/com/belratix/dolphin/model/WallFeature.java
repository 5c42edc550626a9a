package com.belratix.dolphin.model;

import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

/**
 * The two walls of a board (along x and along z) and the doors through which avatars come in.
 */
public class WallFeature extends BoardFeature {
    private Wall wallx;
    private Wall wallz;

    public WallFeature(Wall wallx, Wall wallz) {
        this.wallx = wallx;
        this.wallz = wallz;
    }

    @Override
    public FeatureType featureType() {
        return FeatureType.WALL_FEATURE_TYPE;
    }

    public Wall wallx() {
        return wallx;
    }

    public Wall wallz() {
        return wallz;
    }

    /**
     * A door of either wall picked at random, or null when the walls have none.
     */
    public Wall.RestaurantDoor findARandomUsableDoor() {
        List<Wall.RestaurantDoor> doors = new ArrayList<Wall.RestaurantDoor>();
        for (Wall wall : new Wall[] { wallx, wallz }) {
            if (wall != null) {
                for (int position = 0; position < wall.tiles.size(); position++) {
                    Item item = Item.loadById(wall.getDecorationItemId(position));
                    if (item != null && item.isDoor()) {
                        doors.add(new Wall.RestaurantDoor(wall, position));
                    }
                }
            }
        }
        return doors.isEmpty() ? null : doors.get((int)(Math.random() * doors.size()));
    }

    /**
     * The world point in front of the door, on the board's edge.
     */
    public Vertex locationForDoor(Wall.RestaurantDoor door) {
        return door.wall == wallx ? Vertex.make(door.position, 0, 0) : Vertex.make(0, 0, door.position);
    }
}
