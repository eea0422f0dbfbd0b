package flush;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Joins the timeline to the animator: each move of the playhead sets the animator's current time.
 */
public class AnimationManager {
    private TrackableAnimator animator;

    public AnimationManager(final Timeline timeline, TrackableAnimator animator) {
        this.animator = animator;
        timeline.addPropertyChangeListener("playhead", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                AnimationManager.this.animator.setCurrentTime(timeline.getPlayhead());
            }
        });
    }
}
