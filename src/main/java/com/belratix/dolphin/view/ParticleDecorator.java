package com.belratix.dolphin.view;

import com.belratix.app.model.Item;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.particleSys.ParticleEmittersBillboardPrimitive;

/**
 * The particle effects of a drive star, drawn at the star's position: one-off event effects (a
 * hatching, a level up) and, for a star that is a ParticleDecoratorCallback, the lasting effect it
 * asks for. Scheme names are given without the ".sch" extension.
 */
public class ParticleDecorator {
    public int layer;

    private DriveStar owner;
    private int overrideLayer;
    private ParticleEmittersBillboardPrimitive particleBillboard;
    private String particleScheme;
    private ParticleEmittersBillboardPrimitive eventParticleBillboard;

    public ParticleDecorator(DriveStar owner) {
        this.owner = owner;
    }

    public void ownerRelease() {
        owner = null;
    }

    public void dealloc() {
        if (particleBillboard != null) {
            particleBillboard.dealloc();
            particleBillboard = null;
        }
        if (eventParticleBillboard != null) {
            eventParticleBillboard.dealloc();
            eventParticleBillboard = null;
        }
    }

    private ParticleEmittersBillboardPrimitive newParticle() {
        ParticleEmittersBillboardPrimitive billboard = new ParticleEmittersBillboardPrimitive(owner);
        billboard.setHidden(true);
        billboard.setLayer(layer);
        billboard.overrideLayer = overrideLayer;
        Item item = owner instanceof ParticleDecoratorCallback ? ((ParticleDecoratorCallback)owner).item() : null;
        if (item != null) {
            // sorted like the item's own billboards: a 240 by 120 item is 2 by 1 tiles
            billboard.setCachedBaseSize(item.width / 120.0f, item.height / 120.0f);
        }
        return billboard;
    }

    /**
     * The billboard event effects play on. Callers may scale it before showing an effect; the
     * scale stays for the effects after.
     */
    public ParticleEmittersBillboardPrimitive eventParticleBillboard() {
        if (eventParticleBillboard == null) {
            eventParticleBillboard = newParticle();
            eventParticleBillboard.priority = 9;
        }
        return eventParticleBillboard;
    }

    public void showEventParticle(String particleScheme) {
        showEventParticle(particleScheme, Vertex.make());
    }

    public void showEventParticle(String particleScheme, Vertex offset) {
        showEventParticle(particleScheme, offset, layer);
    }

    /**
     * Plays the scheme's emitters once at offset from the star's position, on the given render
     * layer (101 puts it over the items of layer 100). A new effect replaces one still playing.
     */
    public void showEventParticle(String particleScheme, Vertex offset, int depth) {
        ParticleEmittersBillboardPrimitive billboard = eventParticleBillboard();
        billboard.setOffset(offset);
        billboard.setLayer(depth);
        billboard.setSchemeFile(particleScheme + ".sch", 1, 0.0f);
        billboard.setHidden(false);
        DriveEngine.currentScene.dirtyBillboardSort();
    }

    /**
     * Shows the callback owner's lasting effect while it asks for one, restarting it only when the
     * scheme changes, and releases it when it no longer does.
     */
    public void updateParticles() {
        ParticleDecoratorCallback callback = (ParticleDecoratorCallback)owner;
        String scheme = callback.shouldShowParticle() ? callback.particleScheme() : null;
        if (scheme == null) {
            if (particleBillboard != null) {
                particleBillboard.dealloc();
                particleBillboard = null;
            }
        } else if (particleBillboard == null || !scheme.equals(particleScheme)) {
            if (particleBillboard == null) {
                particleBillboard = newParticle();
                particleBillboard.priority = 8;
            }
            particleBillboard.setSchemeFile(scheme + ".sch");
            particleBillboard.setHidden(false);
        }
        particleScheme = scheme;
    }

    /**
     * Living particles finish; no new ones start until reviveParticles.
     */
    public void killParticles() {
        setAllowParticleGeneration(false);
    }

    public void reviveParticles() {
        setAllowParticleGeneration(true);
    }

    private void setAllowParticleGeneration(boolean allow) {
        if (particleBillboard != null) {
            particleBillboard.setAllowParticleGeneration(allow);
        }
        if (eventParticleBillboard != null) {
            eventParticleBillboard.setAllowParticleGeneration(allow);
        }
    }

    public void setOverrideLayer(int overrideLayer) {
        this.overrideLayer = overrideLayer;
        if (particleBillboard != null) {
            particleBillboard.overrideLayer = overrideLayer;
        }
        if (eventParticleBillboard != null) {
            eventParticleBillboard.overrideLayer = overrideLayer;
        }
    }
}
