package com.belratix.dolphin.drive;

/**
 * A game object that is shown in the scene. Its view, the DriveStar that
 * driveStarInstanceForThisModel builds, is created on first use and refreshed when marked dirty.
 */
public class DriveModel {
    private DriveStar associatedView;
    /** When set, the next associatedView() refreshes the view before returning it. */
    protected boolean associatedViewDirty;

    /**
     * Builds the model's view. Models that are drawn override it; this one draws nothing.
     */
    public DriveStar driveStarInstanceForThisModel() {
        return new DriveStar(this);
    }

    public DriveStar associatedView() {
        if (associatedView == null) {
            associatedView = driveStarInstanceForThisModel();
            associatedViewDirty = true;
        }
        // The flag is cleared before refreshing, so a refresh that asks for the view again does
        // not recurse.
        if (associatedViewDirty && associatedView != null) {
            associatedViewDirty = false;
            associatedView.refresh();
        }
        return associatedView;
    }

    /**
     * Updates the view from the model at once, building it if there is none yet.
     */
    public void refreshView() {
        associatedViewDirty = true;
        associatedView();
    }

    /**
     * Deallocates the view; the next associatedView() builds a new one.
     */
    public void clearAssociatedView() {
        if (associatedView != null) {
            DriveStar view = associatedView;
            associatedView = null;
            view.dealloc();
        }
    }

    public void dealloc() {
        clearAssociatedView();
    }
}
