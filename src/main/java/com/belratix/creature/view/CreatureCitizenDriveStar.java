/*
 * Keeps the on-screen billboards of one citizen in step with its model: a motion sprite, a status
 * badge and a lazily created shadow. Per-stage sizes, textures and offsets come from the
 * `driveStarData` dictionaries `shadowTextures` and `citizenStatusBillboardOffsets`, keyed by the
 * citizen's current stage. `position()` also places all three billboards relative to the citizen
 * as a side effect. `selfRefresh` runs at most every 500 ms; it sets visibility from the game
 * mode, the current activity and whether the citizen has a cell, and sets draw priorities.
 * `billboardList` adds the shadow to the parent's list when it is visible.
 */
package com.belratix.creature.view;

import com.belratix.app.activity.CitizenDetailsActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Citizen;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.creature.model.CreatureBoardManager;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.CitizenDriveStarBase;

public class CreatureCitizenDriveStar extends CitizenDriveStarBase
{
    /**
     * Created on first call to `shadowBillboard()` and released in `dealloc`; code that may run
     * before creation should go through that accessor.
     */
    protected BillboardPrimitive shadowBillboard;
    /**
     * Set by `resetMotionBillboardScale` from the stage data, falling back to `cachedVertex` when
     * the lookup fails.
     */
    public Vertex statusBillboardStageOffset;
    public Vertex shadowBillboardOffset;

    /**
     * Scratch vertices reused on every call so that positioning allocates nothing;
     * `cachedResultForAdd` is overwritten twice within `position()`.
     */
    private Vertex cachedResultForAdd = Vertex.make();
    private Vertex cachedVertexToReturn = Vertex.make();

    private long lastRefreshTime = 0;
    /**
     * -1 means no visibility saved; otherwise 0 means the motion billboard was hidden and 1 means
     * shown before editing mode hid it.
     */
    private int cachedPreviousState = -1;

    protected CreatureCitizenDriveStar(DriveModel model)
    {
        super(model);
        Citizen citizen = this.citizen();
        // Calling `shadowBillboard()` here creates the shadow early, with its texture and stage
        // sizing.
        if (citizen != null)
            this.shadowBillboard().setHidden(citizen.swimming);     // no shadow while swimming
        if (this.shadowBillboardOffset == null)
            this.shadowBillboardOffset = this.cachedVertex;

        this.statusBillboard().setWidth(GameContext.instance().appConstants.citizenStatusBillboardWidth);
        this.statusBillboard().setHeight(GameContext.instance().appConstants.citizenStatusBillboardHeight);
        // The status badge stays hidden in `selfRefresh` until a caller sets this to true.
        this.showAdStatusBillboard = false;
    }

    public void dealloc()
    {
        // The shadow is released before `super.dealloc()`, and the null reset stops later calls
        // from reusing a freed billboard.
        if (this.shadowBillboard != null)
        {
            this.shadowBillboard.ownerRelease();
            this.shadowBillboard.dealloc();
            this.shadowBillboard = null;
        }

        super.dealloc();
    }

    /**
     * Sizes the shadow from the stage entry, draws it one priority below the citizen on layer 100,
     * and recomputes the offset.
     */
    protected void prepareShadowBillboard()
    {
        Citizen citizen = this.citizen();
        if (citizen != null)
        {
            StormHashMap shadowTexturesData = GameContext.instance().driveStarData.getDictionary("shadowTextures");
            StormHashMap theStageDefs = shadowTexturesData.getDictionary(String.valueOf(citizen.currentStage()));

            if (this.shadowBillboard != null)
            {
                this.shadowBillboard.setWidth(theStageDefs.getFloat("width"));
                this.shadowBillboard.setHeight(theStageDefs.getFloat("height"));
                this.shadowBillboard.priority = citizen.priority - 1;
                this.shadowBillboard.setLayer(100);
            }

            // Only Y scales with the citizen: for example offsetY 10 with scale 2 gives 10 * 2 / 5
            // = 4.
            float offsetY = theStageDefs.getFloat("offsetY") * citizen.scale / 5;

            this.shadowBillboardOffset = Vertex.make(theStageDefs.getFloat("offsetX"),
            		offsetY,
            		theStageDefs.getFloat("offsetZ"));
        }
    }

    public BillboardPrimitive shadowBillboard()
    {
        if (this.shadowBillboard == null)
        {
            this.shadowBillboard = new BillboardPrimitive(this);
            Citizen citizen = this.citizen();

            try
            {
				StormHashMap shadowTexturesData = GameContext.instance().driveStarData.getDictionary(
						"shadowTextures");
				StormHashMap theStageDefs = shadowTexturesData.getDictionary(String.valueOf(citizen.currentStage()));
				this.shadowBillboard.setTextureFile(theStageDefs.getString("texture"));

			} catch (Exception e)
			{
			}
            this.prepareShadowBillboard();
        }

        return this.shadowBillboard;
    }

    public void updateOrientation()
    {
        Citizen citizen = this.citizen();
        if (citizen != null)
        {
            int orientation = citizen.orientation();
            // Orientations 1 and 2 mirror the sprite, and the shadow is mirrored the same way so
            // the two stay aligned.
            this.motionBillboard().horizontalFlip = (orientation == 1 ||
                                                     orientation == 2);
            this.shadowBillboard().horizontalFlip = (orientation == 1 ||
                                                     orientation == 2);
        }
    }

    public Vertex position()
    {
        Citizen citizen = this.citizen();
        if (citizen == null)
            return this.cachedVertex;

        Vertex citizenRealPosition = citizen.position();
        if (citizenRealPosition != null)
            citizenRealPosition.add(this.shadowBillboardOffset, this.cachedResultForAdd);
        else
        {
            if (this.shadowBillboardOffset != null)
            {
                this.cachedResultForAdd.set(shadowBillboardOffset.x,
                                            shadowBillboardOffset.y,
                                            shadowBillboardOffset.z);
            }
            else
            {
                this.cachedResultForAdd.set(0, 0, 0);
            }
        }

        this.shadowBillboard().setOffset(cachedResultForAdd);
        this.motionBillboard().setOffset(citizenRealPosition);

        // The same scratch vertex is reused, so the shadow offset must already be handed over
        // before this overwrites it.
        if (citizenRealPosition != null)
            citizenRealPosition.add(this.statusBillboardStageOffset, this.cachedResultForAdd);
        else
        {
            if (this.statusBillboardStageOffset != null)
            {
                this.cachedResultForAdd.set(statusBillboardStageOffset.x,
                                            statusBillboardStageOffset.y,
                                            statusBillboardStageOffset.z);
            }
            else
            {
                this.cachedResultForAdd.set(0, 0, 0);
            }
        }
        this.statusBillboard().setOffset(cachedResultForAdd);

        Cell citizenCell = citizen.cell;
        if (citizenCell == null)
            return super.position();

        // reuse the cached vertex instead of allocating a new one
        citizenCell.updateToCellPoint(this.cachedVertexToReturn);
        return this.cachedVertexToReturn;
    }

    public Vertex displayPosition()
    {
        Vertex billboardPosition = this.motionBillboard().getPosition().add(this.motionBillboard().getOffset());
        billboardPosition.subtract(this.position(), billboardPosition);
        return billboardPosition;
    }

    public void resetMotionBillboardScale()
    {
        Citizen citizen = this.citizen();

        if (citizen != null)
        {
            this.motionBillboard().setWidth(citizen.scale);
            this.motionBillboard().setHeight(citizen.scale);
        }

        try
        {
			StormHashMap statusBillboards = GameContext.instance().driveStarData.getDictionary(
					"citizenStatusBillboardOffsets");
			StormHashMap stageData = statusBillboards.getDictionary(String.valueOf(citizen.currentStage()));
			this.statusBillboardStageOffset = Vertex.make(stageData.getFloat("x"),
					stageData.getFloat("y"), stageData.getFloat("z"));
		} catch (Exception e)
		{
			this.statusBillboardStageOffset = this.cachedVertex;
		}

        this.prepareShadowBillboard();
    }

    public void resetMotionBillboardCacheItem()
    {
        Citizen citizen;
        float width;
        int height;

        try
        {
            citizen = this.citizen();
            Cell cell = citizen.cell;
            Item item = cell.getItem();
            width = item.width;
            height = item.height;
        }
        catch (Exception e)
        {
            return;
        }

        // Item dimensions are divided by 120; for example, a 240 x 120 item gives a base size of
        // 2.0 x 1.0 for all three billboards.
        float w = width / 120.0f;
        float h = height / 120.0f;

        this.motionBillboard().setCachedBaseSize(w, h);
        this.shadowBillboard().setCachedBaseSize(w, h);
        this.statusBillboard().setCachedBaseSize(w, h);
    }

    public boolean showAdStatusBillboard;

    protected void selfRefresh()
    {
        // In moving/editing mode or mode 27, the motion and shadow billboards are hidden once, the
        // prior motion visibility is saved, and every call returns early without refreshing.
        if (CallCenter.getGameActivity().inMovingEditingMode() || CallCenter.getGameActivity().mode == 27)
        {
            if (this.cachedPreviousState == -1)
            {
                this.cachedPreviousState = (this.motionBillboard().isHidden() ? 0 : 1);
                this.motionBillboard().setHidden(true);
                this.shadowBillboard().setHidden(true);
            }

            return;
        }

        // On leaving that mode, both billboards are restored from the motion billboard's saved
        // state; the shadow follows it until the throttled refresh below recomputes it.
        if (this.cachedPreviousState != -1)
        {
            this.motionBillboard().setHidden(this.cachedPreviousState == 0);
            this.shadowBillboard().setHidden(this.cachedPreviousState == 0);
            this.cachedPreviousState = -1;
        }

        // only refresh every 0.5s
        long currentTime = System.currentTimeMillis();
        // Throttle: with `lastRefreshTime` starting at 0, the first call always passes, and later
        // calls within 500 ms are skipped.
        if (currentTime - this.lastRefreshTime < 500)
            return;

        this.lastRefreshTime = currentTime;

        DriveModel model = this.getModel();
        boolean noLocation = true;
        Citizen citizen = null;
        try
        {
            // If the model is not a `Citizen`, `citizen` stays null and `noLocation` stays true,
            // so everything ends up hidden.
            citizen = (Citizen)model;
            Cell cell = citizen.cell;
            noLocation = (cell == null);
        }
        catch (Exception e)
        {
            // intentionally ignored
        }

        boolean isInCitizenDetailsActivity = AppBase.instance().currentActivity() instanceof CitizenDetailsActivity;

        int activityCitizenId = -1;
        if (isInCitizenDetailsActivity)
            activityCitizenId = (Integer) CallCenter.get("CitizenDetailsActivity", "citizenId");

        boolean isNotCitizenJustViewed = false;

        // With a null citizen this stays false, so only other known citizens are hidden in the
        // details screen.
        if (citizen != null)
        {
            if (activityCitizenId != citizen.citizenId)
                isNotCitizenJustViewed = true;
            else
                isNotCitizenJustViewed = false;
        }

        boolean alwaysHidden;

        // do not show other citizens in the citizen details view
        if (isInCitizenDetailsActivity && isNotCitizenJustViewed)
            alwaysHidden = true;
        else
            alwaysHidden = false;

        if (alwaysHidden || noLocation)
        {
            this.statusBillboard().setHidden(true);
            this.motionBillboard().setHidden(true);
            this.shadowBillboard().setHidden(true);
        }
        else
        {
            // The status badge needs `showAdStatusBillboard` set and is always hidden in the
            // details screen.
            this.statusBillboard().setHidden(!this.showAdStatusBillboard || isInCitizenDetailsActivity);

            this.motionBillboard().setHidden(false);

            boolean isSwimming = (citizen != null ? citizen.swimming : false);
            this.shadowBillboard().setHidden(isSwimming);

            // The base priority comes from the building view at the citizen's location; any
            // failure along that chain leaves it at 0.
            int baseZPriority = 0;
            try
            {
                CreatureBoardManager boardManager = CreatureBoardManager.instance();
                Cell cell = boardManager.locationOfCitizen(citizen);

                CreatureBuildingDriveStar building = (CreatureBuildingDriveStar)cell.associatedView();
                baseZPriority = building.billboard().priority;
            }
            catch (Exception e)
            {
                // intentionally ignored
            }

            // For example, base 5 with motion offsets x 1.2 and z 0.3 gives 5 + 1,000,000 + 1,500
            // = 1,001,505; the status badge gets 1,001,506, and the shadow stays at base + 1 = 6.
            int offset = baseZPriority + 1000 * 1000 + (int)Math.floor(1000 * (this.motionBillboard().getOffsetX() + this.motionBillboard().getOffsetZ()));
            this.statusBillboard().priority = offset + 1;
            this.motionBillboard().priority = offset;
            this.shadowBillboard().priority = baseZPriority + 1;
        }

        super.selfRefresh();
    }

    /**
     * The shadow is appended only if the array has room for one more entry and the shadow exists
     * and is visible; the returned count includes it.
     */
    public int billboardList(BillboardPrimitive[] list)
    {
        int length = super.billboardList(list);

        if (list != null && list.length >= length + 1)
        {
            if (this.shadowBillboard != null && !this.shadowBillboard.isHidden())
            {
                list[length++] = this.shadowBillboard;
            }
        }

        return length;
    }
}
