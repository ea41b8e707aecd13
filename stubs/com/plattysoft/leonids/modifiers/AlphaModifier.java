/*
 * Replaces the Leonids particle library, which no registry that these machines reach serves: own
 * code written from this app's calls. Fades a particle from one alpha to another.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem.Particle;

public class AlphaModifier extends ParticleModifier {
    private final int initialValue, finalValue;

    public AlphaModifier(int initialValue, int finalValue, long startMillis, long endMillis) {
        super(startMillis, endMillis);
        this.initialValue = initialValue;
        this.finalValue = finalValue;
    }

    @Override
    protected void apply(Particle particle, float share) {
        particle.alpha = Math.round(initialValue + (finalValue - initialValue) * share);
    }
}
