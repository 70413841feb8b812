/*
 * Moves position by velocity once per step call. Velocity grows by gravity/3 (3) each step until
 * position passes peakHeight (126), and each such pass resets position to 9 with velocity 20. From
 * the sixth pass on it sets crashed, slows by 2 per step and lands at groundY (81).
 */
package dance;

final class BounceMotion {

    static int startDelay = 9;
    static int maxHeight = 59;
    static int groundY = (59 + 22);
    private static int peakHeight = (maxHeight + 45 + 22);
    int position; // default 81
    private int stepCount = 0;
    int velocity;
    int gravity = 9;
    private boolean landed;
    public boolean crashed;

    public BounceMotion() {
        SplashCanvas.frameDelay = 35;
        this.position = groundY; // 81
    }

    public final void step() {
        if (landed) {
            return;
        }
        if (position > peakHeight) {
            this.position = maxHeight - 50; // 9
            stepCount++;
        }
        if (this.stepCount == 0) {
            velocity += gravity / 3;
        } else if (this.stepCount < 6) {
            this.velocity = 20;
        } else if (this.stepCount > 2) {
            this.crashed = true;
            // Example: after the sixth pass restarts at 9, velocities 18, 16, ..., 4 carry
            // position to 97, so the next call snaps it to 81 and lands.
            if (position >= groundY + 15) {
                position = groundY; // 81
                landed = true;
                return;
            }
            velocity -= 2;
        }
        position += velocity;
    }
}
