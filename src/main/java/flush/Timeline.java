package flush;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.Painter;

/**
 * Handles the display and editing of a timeline for the canvas.
 * It keeps a reference to a StateManager which manages states at 
 * various time points. 
 * 
 * Dragging on the timeline moves the playhead, snapping it to nearby
 * keyframes, and fires a "playhead" property change.
 */
public class Timeline extends JXPanel {
    
    private StateManager states;

    public Timeline() {
        setBackgroundPainter(new Painter() {
            public void paint(Graphics2D g, Object object, int width, int height) {
                g.setColor(Color.GRAY);
                g.fillRect(0,0,width,height);
                
                g.setColor(Color.DARK_GRAY);
                if(states != null) {
                    for(KeyFrame kf : states.getKeyFrames()) {
                        // a keyframe at 1.0 is drawn in the last column, not one past it
                        g.fillRect(Math.min((int) (((double)kf.getTime())*width), width-1), 0, 1, height);
                    }
                }
                
                //draw the timeline scrubber
                g.setColor(Color.RED);
                // The playhead in 0..1 is scaled to pixels; the thin line sits at x-1 and the 3 px
                // bar spans x-2 to x, inset from top and bottom.
                g.fillRect((int)(width*(double)playhead)-1,3,1,height-6);
                g.fillRect((int)(width*(double)playhead)-2,5,3,height-10);
           }
        });

        MouseInputAdapter mia = new MouseInputAdapter() {
            // A press alone does not move the playhead; only dragging does.
            public void mousePressed(MouseEvent e) {
            }
            public void mouseDragged(MouseEvent e) {
                float x = (float) e.getPoint().getX();
                
                // snap to other keyframes
                if(states != null) {
                    for(KeyFrame kf : states.getKeyFrames()) {
                        float kfx = kf.getTime()*getWidth();
                        // Snaps when within 5 pixels of a keyframe, and with no break the last
                        // close keyframe wins. Example: width 400, a keyframe at 0.5 lies at 200
                        // px, so a drag to 203 gives playhead 0.5.
                        if(Math.abs(kfx - x) < 5) {
                            x = kfx;
                        }
                    }
                }
                setPlayhead(x/getWidth());
            }
        };
        addMouseListener(mia);
        addMouseMotionListener(mia);
    }

	/** the playhead indicates the current time in the animation that is being played/edited */
    private float playhead = 0f;

    public float getPlayhead() {
        return playhead;
    }

	/**
	 * Setter for a playhead in the range [0-1]
	 */
    public void setPlayhead(float playhead) {
        float old = getPlayhead();
        //0 <= playhead <= 1
        if(playhead > 1.0f) playhead = 1.0f;
        if(playhead < 0f) playhead = 0.0f;
        this.playhead = playhead;
        firePropertyChange("playhead", old, getPlayhead());
        repaint();
    }

    public void setStateManager(StateManager stateManager) {
        this.states = stateManager;
    }
}
