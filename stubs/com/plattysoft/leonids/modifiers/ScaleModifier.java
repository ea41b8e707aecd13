/*
 * Replaces the Leonids particle library, which no registry that these machines reach serves: own
 * code written from this app's calls. Scales a particle from one size to another.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem.Particle;

public class ScaleModifier extends ParticleModifier {
    private final float initialValue, finalValue;

    public ScaleModifier(float initialValue, float finalValue, long startMillis, long endMillis) {
        super(startMillis, endMillis);
        this.initialValue = initialValue;
        this.finalValue = finalValue;
    }

    @Override
    protected void apply(Particle particle, float share) {
        // Linear only; Leonids also accepts an interpolator.
        particle.scale = initialValue + (finalValue - initialValue) * share;
    }
}
