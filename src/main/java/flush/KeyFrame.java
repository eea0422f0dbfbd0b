package flush;

/**
 * A point on the timeline, as a fraction of the animation from 0 to 1.
 */
public class KeyFrame {
    private float time;

    public KeyFrame(float time) {
        this.time = time;
    }

    public float getTime() {
        return time;
    }
}
