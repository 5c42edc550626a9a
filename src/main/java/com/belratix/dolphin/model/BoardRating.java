package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;

/**
 * The board rating targets from a player level on, one per rating parameter of the board, kept in
 * GameContext.boardRatings by that level.
 */
public class BoardRating extends ModelObject {
    public int level;
    public ArrayList<Integer> targets;

    /**
     * The rating of the highest level not above level, or null.
     */
    public static BoardRating ratingForLevel(int level) {
        StormHashMap boardRatings = GameContext.instance().boardRatings;
        BoardRating result = null;
        if (boardRatings != null) {
            for (Object value : boardRatings.values()) {
                BoardRating rating = (BoardRating)value;
                if (rating.level <= level && (result == null || rating.level > result.level)) {
                    result = rating;
                }
            }
        }
        return result;
    }
}
