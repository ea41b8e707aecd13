/*
 * Replaces the Leonids particle library, which no registry that these machines reach serves: own
 * code written from this app's calls. A modifier changes a particle by its age in milliseconds.
 */
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.ParticleSystem.Particle;

public abstract class ParticleModifier {
    private final long startMillis, endMillis;

    protected ParticleModifier(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    /** Sets the value that the modifier gives at this age; before its start it leaves it. */
    public void apply(Particle particle, long age) {
        // Unlike Leonids, which sets the initial value before start.
        if (age >= startMillis) {
            float share = age >= endMillis ? 1 : (age - startMillis) / (float) (endMillis - startMillis);
            apply(particle, share);
        }
    }

    /** Sets the value at this share, 0 to 1, of the way from the initial to the final value. */
    protected abstract void apply(Particle particle, float share);
}
