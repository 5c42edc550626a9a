package com.belratix.dolphin.activity;

import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.List;

/**
 * A screen that floats reward labels over a point of the board.
 */
public interface AnimatedLabelInterface {
    /**
     * resources is a flat list of pairs: an amount, then the drawable of its icon.
     */
    public void showAnimatedLabel(List<Long> resources, Vertex point);

    public void showAnimatedLabel(long coins, long gems, long experience, long karma, Vertex point);
}
