package com.belratix.dolphin.particleSys;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.Camera;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the emitters of one scheme file at the billboard's position. Particles move in units
 * relative to that position, so they follow the owner, stretched per axis by the billboard's
 * scale; they are drawn as camera-facing quads, one interleaved array per emitter.
 */
public class ParticleEmittersBillboardPrimitive extends BillboardPrimitive {

    private static final Random random = new Random();
    private static final int FLOATS_PER_PARTICLE = 8;   // x, y, z, vx, vy, vz, age, life
    private static final int FLOATS_PER_VERTEX = 9;     // x, y, z, s, t, r, g, b, a
    private static final float[] CORNERS = { -1, -1, 1, -1, 1, 1, -1, -1, 1, 1, -1, 1 }; // two triangles

    /** Emission waits until this billboard has ended. */
    public ParticleEmittersBillboardPrimitive waitOnParticleBillboard;

    private String schemeFile;
    private int count;
    private float delay;
    private ArrayList<Emitter> emitters;
    private boolean allowParticleGeneration = true;
    private long lastDrawTime = -1;

    private float[] vertexData;
    private FloatBuffer vertexBuffer;

    public ParticleEmittersBillboardPrimitive(DriveStar owner) {
        super(owner);
    }

    public void setSchemeFile(String file) {
        setSchemeFile(file, -1, 0.0f);
    }

    /**
     * Restarts with the emitters of file. count is how many emission cycles to run, -1 for the
     * scheme's own count; delay is the number of seconds before the first particle.
     */
    public void setSchemeFile(String file, int count, float delay) {
        schemeFile = file;
        this.count = count;
        this.delay = delay;
        emitters = null;
        lastDrawTime = -1;
    }

    /** Drops the emitters and their particles at once; the billboard is then ended. */
    public void clearEmitters() {
        schemeFile = null;
        emitters = null;
    }

    /** Turning generation off lets living particles finish but emits no new ones. */
    public void setAllowParticleGeneration(boolean allow) {
        allowParticleGeneration = allow;
    }

    /**
     * True once every emitter has run its cycles and its last particle has died, or when there is
     * no scheme. A scheme still loading has not ended; endless emitters never end.
     */
    public boolean isEnded() {
        if (schemeFile == null) {
            return true;
        }
        if (emitters == null) {
            return false;
        }
        for (Emitter emitter : emitters) {
            if (!emitter.isEnded()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setHidden(boolean shouldBeHidden) {
        super.setHidden(shouldBeHidden);
        // time spent hidden is not played
        lastDrawTime = -1;
    }

    /** Advances all emitters by seconds. */
    void update(float seconds) {
        if (waitOnParticleBillboard != null) {
            if (!waitOnParticleBillboard.isEnded()) {
                return;
            }
            waitOnParticleBillboard = null;
        }
        if (delay > 0) {
            delay -= seconds;
            if (delay > 0) {
                return;
            }
            seconds = -delay;
            delay = 0;
        }
        for (Emitter emitter : emitters) {
            emitter.update(seconds, allowParticleGeneration ? ParticleSystem.instance.throttle : 0);
        }
    }

    @Override
    public void draw() {
        if (hidden || owner == null || schemeFile == null) {
            return;
        }
        if (emitters == null) {
            ArrayList<ParticleScheme> schemes = ParticleSystem.instance.schemesFromFile(schemeFile);
            if (schemes == null) {
                return;
            }
            emitters = new ArrayList<Emitter>();
            int maxParticles = 0;
            for (ParticleScheme scheme : schemes) {
                emitters.add(new Emitter(scheme, count < 0 ? scheme.count : count));
                maxParticles = Math.max(maxParticles, scheme.maxParticles);
            }
            int floats = maxParticles * 6 * FLOATS_PER_VERTEX;
            if (vertexData == null || vertexData.length < floats) {
                vertexData = new float[floats];
                vertexBuffer = ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            }
        }

        long now = System.currentTimeMillis();
        if (lastDrawTime < 0) {
            lastDrawTime = now;
        }
        update(Math.max(0, now - lastDrawTime) / 1000.0f);
        lastDrawTime = now;

        Vertex pos = getPosition();
        float cx = pos.x + offset.x, cy = pos.y + offset.y, cz = pos.z + offset.z;
        float sizeScale = (scale.x + scale.y + scale.z) / 3.0f;
        Camera camera = DriveEngine.currentScene.camera;
        Vertex right = camera.rightVector;
        Vertex up = camera.upVector;

        for (Emitter emitter : emitters) {
            if (emitter.live == 0 || !TextureManager.instance.use(emitter.texKey)) {
                continue;
            }
            ParticleScheme scheme = emitter.scheme;
            float[] p = emitter.particles;
            int v = 0;
            for (int i = 0; i < emitter.live; i++) {
                int o = i * FLOATS_PER_PARTICLE;
                float k = p[o + 6] / p[o + 7];
                float half = (scheme.startSize + (scheme.endSize - scheme.startSize) * k) * sizeScale * 0.5f;
                float x = cx + p[o] * scale.x, y = cy + p[o + 1] * scale.y, z = cz + p[o + 2] * scale.z;
                for (int c = 0; c < 12; c += 2) {
                    float along = CORNERS[c] * half, above = CORNERS[c + 1] * half;
                    vertexData[v++] = x + along * right.x + above * up.x;
                    vertexData[v++] = y + along * right.y + above * up.y;
                    vertexData[v++] = z + along * right.z + above * up.z;
                    vertexData[v++] = (CORNERS[c] + 1) * 0.5f;
                    vertexData[v++] = (CORNERS[c + 1] + 1) * 0.5f;
                    vertexData[v++] = scheme.red + (scheme.endRed - scheme.red) * k;
                    vertexData[v++] = scheme.green + (scheme.endGreen - scheme.green) * k;
                    vertexData[v++] = scheme.blue + (scheme.endBlue - scheme.blue) * k;
                    vertexData[v++] = scheme.alpha + (scheme.endAlpha - scheme.alpha) * k;
                }
            }
            vertexBuffer.position(0);
            vertexBuffer.put(vertexData, 0, v).position(0);
            GLWrapper.glDrawArraysWithVertexArray(vertexBuffer, GL10.GL_TRIANGLES, 0, emitter.live * 6);
        }
    }

    /** The running state of one scheme: its clock and its living particles. */
    private static class Emitter {
        final ParticleScheme scheme;
        final float emitTime;    // seconds of emission in all; endless when not positive
        final int texKey;
        final float[] particles;
        float time;
        float pending;           // particles owed but not yet emitted
        int live;

        Emitter(ParticleScheme scheme, int cycles) {
            this.scheme = scheme;
            emitTime = cycles > 0 ? cycles * scheme.duration : -1;
            texKey = TextureManager.instance.texKeyForTexFile(scheme.texture);
            particles = new float[scheme.maxParticles * FLOATS_PER_PARTICLE];
        }

        boolean isEnded() {
            return emitTime >= 0 && time >= emitTime && live == 0;
        }

        /** rateScale multiplies the emission rate; 0 emits nothing. */
        void update(float seconds, float rateScale) {
            // age and move the living particles, the dead ones swapped out by the last
            for (int i = 0; i < live; ) {
                int o = i * FLOATS_PER_PARTICLE;
                particles[o + 6] += seconds;
                if (particles[o + 6] >= particles[o + 7]) {
                    live--;
                    System.arraycopy(particles, live * FLOATS_PER_PARTICLE, particles, o, FLOATS_PER_PARTICLE);
                    continue;
                }
                particles[o + 4] += scheme.gravity * seconds;
                particles[o] += particles[o + 3] * seconds;
                particles[o + 1] += particles[o + 4] * seconds;
                particles[o + 2] += particles[o + 5] * seconds;
                i++;
            }

            // only the part of the step before the emission ends emits
            float emitting = emitTime < 0 ? seconds : Math.max(0, Math.min(time + seconds, emitTime) - time);
            time += seconds;
            pending += scheme.rate * rateScale * emitting;
            while (pending >= 1 && live < scheme.maxParticles) {
                int o = live++ * FLOATS_PER_PARTICLE;
                particles[o] = scheme.x + spread(scheme.spreadX);
                particles[o + 1] = scheme.y + spread(scheme.spreadY);
                particles[o + 2] = scheme.z + spread(scheme.spreadZ);
                particles[o + 3] = scheme.velocityX + spread(scheme.velocityVariance);
                particles[o + 4] = scheme.velocityY + spread(scheme.velocityVariance);
                particles[o + 5] = scheme.velocityZ + spread(scheme.velocityVariance);
                particles[o + 6] = 0;
                // a life of 0 would make age / life undefined when the particle is drawn
                particles[o + 7] = Math.max(0.01f, scheme.life + spread(scheme.lifeVariance));
                pending -= 1;
            }
            // a full emitter does not save up particles for later
            if (live == scheme.maxParticles) {
                pending = 0;
            }
        }

        private static float spread(float range) {
            return (random.nextFloat() * 2 - 1) * range;
        }
    }
}
