/*
 * Holds the animation keyframes keyed by their time and starts with frames at 0.0 and 1.0.
 * getKeyFrame creates a missing frame on demand, and getKeyFrames returns the frames in ascending
 * time order.
 */
package flush;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateManager {
    private Map<Float,KeyFrame> keyframeMap = new HashMap<Float,KeyFrame>();

    public StateManager() {
        keyframeMap.put(0.0f,new KeyFrame(0.0f));
        keyframeMap.put(1.0f,new KeyFrame(1.0f));
    }
    
    /**
     * Times match by exact float equality, so 0.5f and 0.50000006f give two separate frames.
     */
    public KeyFrame getKeyFrame(float time) {
        if(!keyframeMap.containsKey(time)) {
            keyframeMap.put(time,new KeyFrame(time));
        }
        return keyframeMap.get(time);
    }
    
    public Collection<KeyFrame> getKeyFrames() {
        List<Float> frameKeys = new ArrayList<Float>();
        frameKeys.addAll(keyframeMap.keySet());
        // The HashMap keeps no order, so the keys are copied and sorted first.
        Collections.sort(frameKeys);
        List<KeyFrame> frames = new ArrayList<KeyFrame>();
        for(Float f : frameKeys ) {
            frames.add(keyframeMap.get(f));
        }
        return frames;
    }
}
