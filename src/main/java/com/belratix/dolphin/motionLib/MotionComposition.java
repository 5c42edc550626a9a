package com.belratix.dolphin.motionLib;

import com.belratix.base.ModelObject;

import java.util.ArrayList;

/**
 * An animation as authored: a stage of width by height pixels played at frameRate frames per
 * second, its layers from back to front, and the library of symbols the keyframes place.
 */
public class MotionComposition extends ModelObject {
    public float frameRate;
    public float width, height;
    public ArrayList<MotionLayer> layers = new ArrayList<MotionLayer>();
    public ArrayList<MotionSymbolItem> symbols = new ArrayList<MotionSymbolItem>();

    /** The frame count: up to the end of the last keyframe of any layer. */
    public int numFrames() {
        int numFrames = 0;
        for (MotionLayer layer : layers) {
            for (MotionFrame frame : layer.frames) {
                numFrames = Math.max(numFrames, frame.index + frame.duration);
            }
        }
        return numFrames;
    }

    MotionSymbolItem symbol(String name) {
        for (MotionSymbolItem item : symbols) {
            if (item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }

    /** How many bitmap quads frame f places, counting hidden ones. */
    int quadCount(int f) {
        int count = 0;
        for (MotionLayer layer : layers) {
            MotionFrame frame = layer.frameAt(f);
            if (frame != null) {
                for (MotionSymbolInstance instance : frame.instances) {
                    count += symbol(instance.symbol).bitmaps.size();
                }
            }
        }
        return count;
    }
}
