/*
 * Renders a Citizen model as a drive star built from a motion billboard, a status billboard and a
 * particle decorator, each created on first use and placed at the citizen's world position.
 * startAnimation loads a motion file into the motion billboard and sets its play count, speed and
 * looping. animated(cycle) then forwards progress to the citizen, or tells it once that the
 * animation stopped when the play count is reached; isAnimationStopped guards that single
 * notification. setHidden fades the billboards and kills or revives particles, and dealloc
 * releases the three owned primitives before the superclass teardown.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Citizen;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.motionLib.MotionBillboardPrimitive;
import com.belratix.dolphin.motionLib.MotionDelegate;

public class CitizenDriveStarBase extends SelfRefreshDriveStar implements MotionDelegate, ParticleDecoratorCallback {

    protected MotionBillboardPrimitive motionBillboard;
    protected BillboardPrimitive statusBillboard;
    protected ParticleDecorator particleDecorator;
    /**
     * Last value given to setHidden; it only acts on primitives that already exist when setHidden
     * is called.
     */
    protected boolean hidden;

    /**
     * Starts true; startAnimation clears it and animated sets it again on reaching the play count,
     * so animationStopped reaches the citizen at most once per start.
     */
    public boolean isAnimationStopped = true;

    /**
     * Origin returned by position() when the model is not a Citizen.
     */
    protected Vertex cachedVertex;

    protected CitizenDriveStarBase(DriveModel model) {
        super(model, 15);
        cachedVertex = Vertex.make(0.f, 0.f, 0.f);
    }

    /**
     * Each primitive is released by its owner and deallocated, then nulled so later checks treat
     * it as absent, before the superclass runs its own teardown.
     */
    public void dealloc() {
        if (motionBillboard != null) {
            motionBillboard.ownerRelease();
            motionBillboard.dealloc();
            motionBillboard = null;
        }
        if (statusBillboard != null) {
            statusBillboard.ownerRelease();
            statusBillboard.dealloc();
            statusBillboard = null;
        }
        if (particleDecorator != null) {
            particleDecorator.ownerRelease();
            particleDecorator.dealloc();
            particleDecorator = null;
        }
        super.dealloc();
    }

    public void clear() {
        super.clear();
    }

    public Citizen citizen() {
        DriveModel driveModel;
        driveModel = getModel();
        // Yields null for any model that is not a Citizen; each caller in this class checks for
        // that null.
        Citizen citizen = (driveModel != null) && (driveModel instanceof Citizen) ? (Citizen) driveModel : null;
        return citizen;
    }

    public MotionBillboardPrimitive motionBillboard() {
        if (motionBillboard == null) {
            // Built on first request; width and height both take citizen.scale, so the billboard
            // stays square.
            motionBillboard = new MotionBillboardPrimitive(this);
            Citizen citizen = citizen();
            if (citizen != null) {
                motionBillboard.setWidth(citizen.scale);
                motionBillboard.setHeight(citizen.scale);
                motionBillboard.priority = citizen.priority;
            }
            motionBillboard.setLayer(100);
        }
        return motionBillboard;
    }

    public BillboardPrimitive statusBillboard() {
        if (statusBillboard == null) {
            Citizen citizen = citizen();
            statusBillboard = BillboardFactory.newBillboardWithOwner(this);
            float offsetX = 0f;
            float offsetZ = 0f;
            // Offsets come from the "status" dictionary of the item's view when one exists;
            // otherwise the billboard sits at zero offset.
            if (citizen != null && citizen.item() != null && citizen.item().itemView != null) {
                StormHashMap statusImageParameters = citizen.item().itemView.getDictionary("status");
                offsetX = statusImageParameters.getFloat("offsetX");
                offsetZ = statusImageParameters.getFloat("offsetZ");
            }
            statusBillboard.setOffset(Vertex.make(offsetX,0,offsetZ));
            // Starts hidden with the "empty" texture, so billboardList leaves it out until it is
            // unhidden.
            statusBillboard.setHidden(true);
            statusBillboard.setLayer(100);
            if (citizen != null) {
                statusBillboard.priority = citizen.priority;
            }
            statusBillboard.setTextureFile("empty");
        }
        return statusBillboard;
    }

    /*****************************************************************************/
// DriveStar methods

    public Vertex position() {
        Citizen citizen = citizen();
        return citizen == null ? cachedVertex : citizen.worldPosition();
    }

    public void startAnimation(StormHashMap animationTiming, String animationBaseName) {
        // Count 0 means no play limit, because animated only stops on a positive numberOfPlays.
        startAnimation(animationTiming, animationBaseName, 0, 1f);
    }
    public void startAnimation(StormHashMap animationTiming, String animationBaseName, int count) {
        startAnimation(animationTiming, animationBaseName, count, 1f);
    }
    /**
     * The motion file name joins the base name, the timing's "file" value and ".json", so base
     * "walk_" and file "01" give "walk_01.json". A missing or non-positive speedScale counts as 1,
     * so scale 2 with speedScale 1.5 gives 3. Looping is false unless the timing says otherwise.
     */
    public void startAnimation(StormHashMap animationTiming, String animationBaseName, int count, float scale) {
        if (animationTiming != null) {
            String fileName = animationTiming.getString("file");
            if (fileName != null) {
                StringBuffer jsonFileNameBuffer = new StringBuffer(animationBaseName);
                    jsonFileNameBuffer.append(fileName);
                    jsonFileNameBuffer.append(".json");
                    motionBillboard().loadMotionFile(jsonFileNameBuffer.toString(), animationBaseName);
            }
        }
        motionBillboard().numberOfPlays = count;
        float speedScale = animationTiming != null ? animationTiming.getFloat("speedScale") : 0.f;
        if (speedScale <= 0) {
            speedScale = 1.f;
        }
        motionBillboard().setSpeedScale(scale * speedScale);
        motionBillboard().looping = false;
        if (animationTiming != null) {
            motionBillboard().looping = animationTiming.getBoolean("looping");
        }
        updateOrientation();
        isAnimationStopped = false;

    }

    /**
     * Does nothing in this class; startAnimation calls it after each animation is configured.
     */
    public void updateOrientation() {

    }
    /**
     * Like resume and stop, this creates the motion billboard if it does not exist yet.
     */
    public void pauseAnimation() {
        motionBillboard().setIsPaused(true);
    }

    public void resumeAnimation() {
        motionBillboard().setIsPaused(false);

    }

    public void stopAnimation() {
        motionBillboard().stop();
    }

    /*****************************************************************************/
// SelfRefreshDriveStar methods

    protected void selfRefresh() {
        return;
    }

    /**
     * Gets the current cycle. With numberOfPlays 2, a cycle of 2.0 marks the animation stopped and
     * notifies the citizen once; later calls do nothing. With numberOfPlays 0, every call forwards
     * animationUpdated.
     */
    public void animated(float cycle) {
        Citizen citizen = citizen();
        MotionBillboardPrimitive p = motionBillboard();
        if (p.numberOfPlays > 0 && p.numberOfPlays <= cycle) {
            if (!isAnimationStopped) {
                isAnimationStopped = true;
                if (citizen != null) {
                    citizen.animationStopped();
                }
            }
        } else if (citizen != null){
            citizen.animationUpdated(cycle);
        }
    }

    /*****************************************************************************/
// ParticleDecoratorCallback methods

    public ParticleDecorator particleDecorator() {
        // Created on first request at layer 100, the same layer as both billboards.
        if (particleDecorator == null) {
            particleDecorator = new ParticleDecorator(this);
            particleDecorator.layer = 100;
        }
        return particleDecorator;
    }

    public Item item() {
        Citizen citizen = citizen();
        return citizen != null ? citizen.item() : null;
    }

    public String particleScheme() {
        // Subclass decides it.
        return null;
    }

    public boolean shouldShowParticle() {
        // Subclass decides it.
        return false;
    }

    public void updateParticles() {
        particleDecorator().updateParticles();
    }

    /*****************************************************************************/
// Getters and setters

    public int overrideLayer() {
        // Returns 0 while no motion billboard exists.
        return motionBillboard != null ? motionBillboard.overrideLayer : 0;
    }

    /**
     * Writes the visible billboards into the caller's array, motion billboard first, and returns
     * how many it wrote. A length-1 array with both visible receives only the motion billboard and
     * returns 1; a null array returns 0.
     */
    public int billboardList(BillboardPrimitive[] list) {
        int count = 0;
        if (list != null) {
            if (motionBillboard != null && !motionBillboard.isHidden() && list.length >= 1) {
                list[count++] = motionBillboard;
            }
            if (statusBillboard != null && !statusBillboard.isHidden() && list.length >= count + 1) {
                list[count++] = statusBillboard;
            }
        }
        return count;
    }

    public void setOverrideLayer(int overrideLayer) {
        super.setOverrideLayer(overrideLayer);
        // Creates the particle decorator if needed so that it receives the override too.
        particleDecorator().setOverrideLayer(overrideLayer);
    }

    public boolean hidden() { return hidden;}
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (motionBillboard != null) {
            // The pause state follows the hidden flag, so a hidden citizen's animation does not
            // advance.
            motionBillboard.setIsPaused(hidden);
        }
        if (hidden) {
            if (motionBillboard != null) {
                motionBillboard.alphaMultiplier = 0.f;
            }
            if (statusBillboard != null) {
                statusBillboard.alphaMultiplier = 0.f;
            }
            if (particleDecorator != null) {
                particleDecorator.killParticles();
            }
        } else {
            if (motionBillboard != null) {
                motionBillboard.alphaMultiplier = 1.f;
            }
            if (statusBillboard != null) {
                statusBillboard.alphaMultiplier = 1.f;
            }
            if (particleDecorator != null) {
                particleDecorator.reviveParticles();
            }
        }
    }
}
