/*
 * Wraps one wheel Reward, whose id and label can only be read through getters because no setter is
 * shown.
 */
package com.ixmelia.assistant;

public class LuckyWheelResult {
    private Reward reward;

    public final Reward getReward() {
        return reward;
    }

    public static class Reward {
        private String id;
        private String label;

        public final String getId() {
            return id;
        }

        public final String getLabel() {
            return label;
        }
    }
}
