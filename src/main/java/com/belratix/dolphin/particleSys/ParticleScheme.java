package com.belratix.dolphin.particleSys;

import com.belratix.base.ModelObject;

/**
 * One emitter of a particle scheme file (.sch). Distances are in board units relative to the
 * billboard, times in seconds, colours as r, g, b, a from 0 to 1.
 */
public class ParticleScheme extends ModelObject {
    public String texture;
    public float rate;            // particles emitted per second
    public int maxParticles;      // alive at once
    public float duration;        // length of one emission cycle
    public int count;             // cycles a billboard runs when not told otherwise; 0 = endless
    public float life, lifeVariance;
    public float x, y, z;         // where particles are born
    public float spreadX, spreadY, spreadZ; // ... plus or minus this
    public float velocityX, velocityY, velocityZ;
    public float velocityVariance; // plus or minus on each axis
    public float gravity;          // acceleration along y
    public float startSize, endSize;
    public float red = 1, green = 1, blue = 1, alpha = 1;          // at birth
    public float endRed = 1, endGreen = 1, endBlue = 1, endAlpha = 0; // at death
}
