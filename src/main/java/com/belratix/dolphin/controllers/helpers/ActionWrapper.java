package com.belratix.dolphin.controllers.helpers;

import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * One board action waiting in the ActionQueue: the action number (2 plant, 3 harvest, 5 start a
 * contract, 6 prepare, 7 add, 8 clear, 10 unstore, 11 fertilize, 12 water...), the point of the
 * cell it targets and the item it involves. itemRotation is set for items placed on walls.
 */
public class ActionWrapper
{
    public int action;
    public int itemId;
    public int itemRotation;
    protected Vertex targetPoint;

    public ActionWrapper(int action, Vertex point, int itemId)
    {
        this.action = action;
        // A copy, so later changes to the caller's vertex don't move the action.
        this.targetPoint = Vertex.make(point);
        this.itemId = itemId;
    }

    public static ActionWrapper wrapperWithAction(int action, Vertex point, int itemId)
    {
        return new ActionWrapper(action, point, itemId);
    }

    public Vertex getTargetPoint()
    {
        return targetPoint;
    }
}
