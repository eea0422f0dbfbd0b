/*
 * Wraps a timing-framework Animator whose duration starts at 1000 ms. It keeps its own list of the
 * targets added here, so they can be removed together or driven straight to a given time.
 */
package flush;

import java.util.ArrayList;
import java.util.List;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;

public class TrackableAnimator {
    private Animator anim = new Animator(1000);
    private List<TimingTarget> targets = new ArrayList<TimingTarget>();

    public void setDuration(int dur) {
        anim.setDuration(dur);
    }

    public void addTarget(TimingTarget target) {
        anim.addTarget(target);
        targets.add(target);
    }

    public void removeTarget(TimingTarget target) {
        anim.removeTarget(target);
        targets.remove(target);
        
    }

    /**
     * Only removes targets that were added through addTarget.
     */
    public void removeAllTargets() {
        for(TimingTarget t : targets) {
            anim.removeTarget(t);
        }
        targets.clear();
    }
    
    public void setEndBehavior(Animator.EndBehavior behavior) {
        anim.setEndBehavior(behavior);
    }

    public void start() {
        anim.start();
    }

    /**
     * Calls timingEvent on each tracked target without running the Animator; passing 0.5 puts them
     * at the midpoint.
     */
    public void setCurrentTime(float time) {
        for(TimingTarget t : targets) {
            t.timingEvent(time);
        }
    }
}
