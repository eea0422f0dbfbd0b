/*
 * Interprets mouse and key input on the drawing canvas to create and edit Bezier paths, using a
 * small state machine whose value, set on press, decides what later drags and releases do.
 * mousePressed branches on the canvas tool mode (add, move, remove, convert, or the default pen
 * editing) and records the node, anchor, handle and press location that mouseDragged then changes.
 * mouseReleased finishes removals and returns the state to its next mode. Hit tests work in
 * path-local coordinates, made by subtracting the node's location, with a 5-unit radius for
 * anchors and handles and a 10-unit distance for the path itself. paintOverNode draws handles for
 * the edited node from the same selected-point list that pressing and dragging update.
 */
package flush.canvas;

import flush.canvas.DrawingCanvas.ToolMode;
import flush.geom.BoxNode;
import flush.geom.PathNode;
import flush.geom.PathNode.BezierPoint;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.joshy.util.u;

public class PathEditHandler extends SelectionHandler {
	/**
	 * When set, paintOverNode also traces the edited path, flattened into straight segments, in
	 * blue.
	 */
	private boolean DEBUG_DRAW_CURVE_SEGMENTS = false;
	
	/**
	 * The gesture in progress: set by mousePressed and keyPressed, read by mouseDragged and
	 * mouseReleased.
	 */
	private static enum State {
		Nothing,
		AddingPoint,
		RemovingPoint,
		ConvertingPoint,
		MovingBrokenControlPoint,
		MovingBoundControlPoint,
		MovingPoint,
		MovingShape
	}
	private State state = State.Nothing;

	
    /**
     * The path being edited; its points are relative to its location, so every hit test converts
     * the mouse point first.
     */
    private PathNode currentNode = null;
    /**
     * Anchor that drags act on while adding, converting or moving a handle.
     */
    private BezierPoint currentPoint = null;
    /**
     * The grabbed handle of currentPoint; mouseDragged compares it by reference with cp1 and cp2,
     * so it must be the very object stored on the point.
     */
    private Point2D currentControlPoint = null;
    /**
     * Canvas-space location of the last press or drag; shape and point moves use the difference
     * from it and then reset it, so each drag step is incremental.
     */
    private Point2D pressedPoint = null;

    /**
     * Points whose handles are shown and which move together while in MovingPoint; shift-click
     * toggles membership.
     */
    private List<BezierPoint> selectedPoints = new ArrayList<BezierPoint>();

    /**
     * Built in the constructor; these stay null if reading the images fails, because the exception
     * is only printed.
     */
    Cursor ADD_CURSOR;
    Cursor POINTER_CURSOR;
    Cursor REMOVE_CURSOR;
    Cursor CONVERT_CURSOR;
    Cursor CLOSE_CURSOR;
    Cursor SELECT_POINT_CURSOR;
    Cursor POINTER_CONVERT_CURSOR;
    Cursor PEN_CURSOR;

    public PathEditHandler(DrawingCanvas canvas) {
    	super(canvas);
        try {
        	// Hotspot for the cursor built on the selection-arrow image; the pen-based cursors use
        	// the other one.
        	Point pointerHotspot = new Point(5,1);
        	Point hotspot = new Point(3,0);
        	BufferedImage pointer = ImageIO.read(PathEditHandler.class.getResource("../resources/stock_draw-selection-16.png"));
        	BufferedImage base = ImageIO.read(PathEditHandler.class.getResource("../resources/pentool_cursor.png"));
        	POINTER_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(pointer, hotspot, "Edit Point");

        	
        	// Each variant copies the base image onto a transparent 22x22 image and adds a small
        	// black badge near the bottom-right corner, such as a plus for add, a minus for remove
        	// or a circle for close.
        	int size = 22;
        	BufferedImage im2 = new BufferedImage(size,size,BufferedImage.TYPE_INT_ARGB);
        	Graphics2D g2 = im2.createGraphics();
        	g2.drawImage(base,0,0,null);
        	g2.setColor(Color.BLACK);
        	g2.drawLine(size-3,size-5,size-3,size-1);
        	g2.drawLine(size-5,size-3,size-1,size-3);
        	g2.dispose();
        	ADD_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(im2, hotspot, "Add Point");

        	im2 = new BufferedImage(size,size,BufferedImage.TYPE_INT_ARGB);
        	g2 = im2.createGraphics();
        	g2.drawImage(base,0,0,null);
        	g2.setColor(Color.BLACK);
        	g2.drawLine(size-5,size-3,size-1,size-3);
        	g2.dispose();
        	REMOVE_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(im2, hotspot, "Remove Point");

        	// The convert cursor is drawn from two lines only, without the base image.
        	im2 = new BufferedImage(size,size,BufferedImage.TYPE_INT_ARGB);
        	g2 = im2.createGraphics();
        	g2.setColor(Color.BLACK);
        	g2.drawLine(2,2,10,8);
        	g2.drawLine(2,2,2,12);
        	g2.dispose();
			CONVERT_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(im2, hotspot, "Convert Point");        	

        	im2 = new BufferedImage(size,size,BufferedImage.TYPE_INT_ARGB);
        	g2 = im2.createGraphics();
        	g2.drawImage(base,0,0,null);
        	g2.setColor(Color.BLACK);
        	g2.drawOval(size-7,size-7,6,6);
        	g2.dispose();
        	CLOSE_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(im2, hotspot, "Close Point");        	

        	im2 = new BufferedImage(size,size,BufferedImage.TYPE_INT_ARGB);
        	g2 = im2.createGraphics();
        	g2.drawImage(base,0,0,null);
        	g2.setColor(Color.BLACK);
        	g2.drawLine(size-7,size-7,size-7,size-1);
        	g2.drawLine(size-7,size-7,size-3,size-3);
        	g2.dispose();
        	POINTER_CONVERT_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(im2, hotspot, "Convert Point");
        	
        	im2 = new BufferedImage(size,size,BufferedImage.TYPE_INT_ARGB);
        	g2 = im2.createGraphics();
        	g2.drawImage(pointer,0,0,null);
        	g2.setColor(Color.BLACK);
        	g2.fillRect(size-7,size-7,6,6);
        	g2.dispose();
        	SELECT_POINT_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(im2, pointerHotspot, "Select Point");        	

        	im2 = new BufferedImage(size,size,BufferedImage.TYPE_INT_ARGB);
        	g2 = im2.createGraphics();
        	g2.drawImage(base,0,0,null);
        	g2.dispose();
        	PEN_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(im2, hotspot, "Convert Point");
       	
        } catch(Exception ex) {
        	u.p(ex);
        }
    }
    /**
     * Keeps the canvas selection in step with the edited node: clears it, then selects nd unless
     * it is null.
     */
    private void setCurrentNode(PathNode nd) {
    	currentNode = nd;
    	canvas.clearSelection();
    	if(nd != null) {
    		canvas.addSelectedNode(nd);
    	}
    }
    /**
     * Picks the hover cursor: near the path in add mode; over an anchor by tool mode, and in pen
     * mode by whether the anchor is first (close), last (convert) or in between; over a handle in
     * convert mode; otherwise pen or pointer.
     */
    public void mouseMoved(MouseEvent evt, Point2D pt) {
        if(currentNode != null) {
            pt = convertPointToPath(currentNode, pt);
            if (canvas.getToolMode() == ToolMode.PathAddPoint) {
            	// Near means less than 10 units from the path in path-local coordinates.
            	if (currentNode.distanceToPath(pt) < 10) {
            		canvas.setCursor(ADD_CURSOR);
            		return;
            	}
            }

            BezierPoint bz = findPoint(pt,currentNode);
            if(bz != null) {
                if (canvas.getToolMode() == ToolMode.PathEdit) {
                	if(currentNode.isFirstPoint(bz)) {
                		canvas.setCursor(CLOSE_CURSOR);
                	} else if(currentNode.isLastPoint(bz)) {
                		canvas.setCursor(POINTER_CONVERT_CURSOR);
                	} else {
                		canvas.setCursor(REMOVE_CURSOR);
                	}
                	return;
                } else if (canvas.getToolMode() == ToolMode.PathRemovePoint) {
                    canvas.setCursor(REMOVE_CURSOR);
                    return;
                } else if (canvas.getToolMode() == ToolMode.PathConvertPoint) {
                    canvas.setCursor(CONVERT_CURSOR);
                    return;
                } else if (canvas.getToolMode() == ToolMode.PathMovePoint) {
                    canvas.setCursor(SELECT_POINT_CURSOR);
                    return;
                }
            }
            bz = findByControlPoint(pt);
            if(bz != null && findControlPoint(bz,pt) != null) {
                if (canvas.getToolMode() == ToolMode.PathConvertPoint) {
                    canvas.setCursor(CONVERT_CURSOR);
                    return;
                }
            }
        }
        if (canvas.getToolMode() == ToolMode.PathEdit) {
            canvas.setCursor(PEN_CURSOR);
        } else {
            canvas.setCursor(POINTER_CURSOR);
        }
    }

    public void mousePressed(MouseEvent e, Point2D pt) {
		canvas.requestFocusInWindow();
		// A meta-press drops all edit state and the selection instead of editing.
		if(e.isMetaDown()) {
			canvas.clearSelection();
			currentNode = null;
			currentPoint = null;
			pressedPoint = pt;
			currentControlPoint = null;
			state = State.Nothing;
			canvas.repaint();
			return;
		}
		
		pressedPoint = pt;

		// Add-point mode: a press within 10 units of the path splits the nearest segment at the
		// closest curve fraction, replacing its two end points with the three points splitCurve
		// returns.
		if(canvas.getToolMode() == ToolMode.PathAddPoint && currentNode != null) {
			pt = convertPointToPath(currentNode, pt);
           	double dist = currentNode.distanceToPath(pt);
			if(dist < 10) {
				BezierPoint[] bezs = currentNode.getClosestSegment(pt);
            	CubicCurve2D curve = PathNode.BezierPoint.createCurve(bezs[0],bezs[1]);
            	double fract = currentNode.getClosestCurveFraction(curve,pt);
            	BezierPoint[] newbez = PathNode.splitCurve(bezs, fract);
				int n = currentNode.indexOfPoint(bezs[0]);
				int n2 = currentNode.indexOfPoint(bezs[1]);
				currentNode.removePoint(bezs[0]);
				currentNode.removePoint(bezs[1]);
				// When the segment's second point is index 0, the segment runs from the last point
				// back to the first, so the new points are appended to the end instead of
				// inserted.
				if(n2 == 0) {
                    currentNode.addPoint(newbez[0]);
                    currentNode.addPoint(newbez[1]);
                    currentNode.addPoint(newbez[2]);
				} else {
                    // Otherwise they go in at the old index of the first end point; splitting
                    // between points 2 and 3 puts the new points at 2, 3 and 4.
                    currentNode.addPoint(n,newbez[0]);
                    currentNode.addPoint(n+1,newbez[1]);
                    currentNode.addPoint(n+2,newbez[2]);
				}
			}
			state = State.Nothing;
			return;
		}

		
		// Move mode tries, in order: an anchor of the current path, a handle of the current path,
		// any path under the cursor (possibly with an anchor), and otherwise deselects.
		if(canvas.getToolMode() == ToolMode.PathMovePoint) {
			//is over selected path?
			if(currentNode != null) {
				BezierPoint bez = findPoint(convertPointToPath(currentNode,pt),currentNode);
				if(bez != null) {
					adjustSelectedPoints(bez, e);
					state = State.MovingPoint;
					return;
				}
				
				// A grabbed handle here moves as a bound handle, mirroring its partner.
				for(BezierPoint bp: currentNode.getPoints()) {
					if(findControlPoint(bp,convertPointToPath(currentNode,pt)) != null) {
						currentPoint = bp;
						currentControlPoint = findControlPoint(bp,convertPointToPath(currentNode,pt));
						state = State.MovingBoundControlPoint;
						canvas.repaint();
						return;
					}
				}
			}
			
			//if over any path, then select that path
			PathNode nd = findPathNode(pt);
			// A path found here becomes the edited node before the anchor test, because findPoint
			// reads its points.
			if(nd != null) {
				setCurrentNode(nd);
				pressedPoint = pt;
				//is over a point?
				BezierPoint bez = findPoint(convertPointToPath(currentNode,pt),currentNode);
				if(bez != null) {
					adjustSelectedPoints(bez, e);
					state = State.MovingPoint;
					return;
				}

				//otherwise move the shape
				state = State.MovingShape;
				canvas.repaint();
				return;
			}
			
			//no path under cursor, deselect
			setCurrentNode(null);
			selectedPoints.clear();
			state = State.Nothing;
			canvas.repaint();
			return;
		}
		
		// Remove mode only selects the path under the press; the anchor itself is removed on
		// release.
		if(canvas.getToolMode() == ToolMode.PathRemovePoint) {
            PathNode nd = findPathNode(pt);
            if(nd != null) {
                setCurrentNode(nd);
                canvas.repaint();
            }
			state = State.RemovingPoint;
			return;
		}

		// Convert mode: pressing an anchor turns a curved point into a corner and enters
		// ConvertingPoint, so a following drag pulls out new mirrored handles; pressing a handle
		// lets it move on its own.
		if(canvas.getToolMode() == ToolMode.PathConvertPoint) {
			//is it on a path node?
			if(currentNode == null) {                            
				setCurrentNode(findPathNode(pt));
            }
            if(currentNode == null) {
                state = State.Nothing;
                canvas.repaint();
                return;
            }
            currentPoint = findPoint(convertPointToPath(currentNode,pt),currentNode);
            if(currentPoint != null) {
            	if(!selectedPoints.contains(currentPoint)) selectedPoints.add(currentPoint);
                if(currentPoint.getType() == BezierPoint.Type.Curved) {
                    currentPoint.setType(BezierPoint.Type.Corner);
                    currentNode.fireChanged();
                }
                state = State.ConvertingPoint;
            } else {
                currentPoint = findByControlPoint(convertPointToPath(currentNode,pt));
                if(currentPoint != null) {
                    currentControlPoint = findControlPoint(currentPoint,convertPointToPath(currentNode,pt));
                    state = State.MovingBrokenControlPoint;
                    currentNode.fireChanged();
                    return;
                }
                state = State.Nothing;
            }
            canvas.repaint();
			return;
		}

		
		
		
		
        
		// Pen mode with no gesture: start a new path placed at the press, holding one anchor at
		// local (0,0), and add it to the current layer.
		if(state == State.Nothing) {
			setCurrentNode(new PathNode());
			currentNode.setLocation(pt);
			currentPoint = new BezierPoint(new Point(0,0));
			currentNode.addPoint(currentPoint);
			canvas.getCurrentLayer().addNode(currentNode);
			state = State.AddingPoint;
    		return;
		}

		
		// While adding: pressing the first anchor closes the path, pressing the last lets a drag
		// reshape its handles, pressing another anchor deletes it, and empty space appends a new
		// anchor that becomes the only selected point.
		if(state == State.AddingPoint) {
			pt = convertPointToPath(currentNode, pt);
			BezierPoint bez = findPoint(pt,currentNode);
			if(bez == currentNode.getFirstPoint()) {
			    currentNode.closePath();
			    state = State.Nothing;
			    return;
			}
			if(currentNode.isLastPoint(bez)) {
			    state = State.ConvertingPoint;
			    return;
			}
			if(bez != null) {
			    currentNode.removePoint(bez);
			} else {
			    currentPoint = new BezierPoint(pt);
			    currentNode.addPoint(currentPoint);
			    selectedPoints.clear();
			    selectedPoints.add(currentPoint);
			}
		}

    }

    public void mouseDragged(MouseEvent evt, Point2D pt) {
    	// Adding or converting pulls out mirrored handles: cp2 follows the mouse and cp1 is its
    	// reflection through the anchor, so an anchor at (10,10) with the mouse at local (14,13)
    	// gives cp2 (14,13) and cp1 (6,7).
    	if(state == State.AddingPoint || state == State.ConvertingPoint) {
            if(currentPoint.getType() == BezierPoint.Type.Corner) {
                currentPoint.setType(BezierPoint.Type.Curved);
            }
            currentPoint.cp2 = convertPointToPath(currentNode, pt);
            currentPoint.cp1 = new Point2D.Double(
                                currentPoint.getX()*2 - currentPoint.cp2.getX(),
                                currentPoint.getY()*2 - currentPoint.cp2.getY());
            currentNode.fireChanged();
            return;
    	}
    	// Bound handle: the grabbed handle follows the mouse and the other is mirrored;
    	// currentControlPoint is set to the new object so the reference test still matches on the
    	// next drag event.
    	if(state == State.MovingBoundControlPoint) {
                        if(currentPoint.cp1 == currentControlPoint) {
                            currentPoint.cp1 = convertPointToPath(currentNode, pt);
                            currentControlPoint = currentPoint.cp1;
                            currentPoint.cp2 = new Point2D.Double(
                                    currentPoint.getX()*2 - currentPoint.cp1.getX(),
                                    currentPoint.getY()*2 - currentPoint.cp1.getY());

                        }
                        // Since currentControlPoint now holds the new cp1 when the branch above
                        // ran, at most one of these two branches runs per event.
                        if(currentPoint.cp2 == currentControlPoint) {
                            currentPoint.cp2 = convertPointToPath(currentNode, pt);
                            currentControlPoint = currentPoint.cp2;
                            currentPoint.cp1 = new Point2D.Double(
                                    currentPoint.getX()*2 - currentPoint.cp2.getX(),
                                    currentPoint.getY()*2 - currentPoint.cp2.getY());

                        }
                        currentNode.fireChanged();
                        return;
    	}
    	// Broken handle: only the grabbed handle moves and the opposite one keeps its position.
    	if(state == State.MovingBrokenControlPoint) {
                        if(currentPoint.cp1 == currentControlPoint) {
                            currentPoint.cp1 = convertPointToPath(currentNode, pt);
                            currentControlPoint = currentPoint.cp1;
                        }
                        if(currentPoint.cp2 == currentControlPoint) {
                            currentPoint.cp2 = convertPointToPath(currentNode, pt);
                            currentControlPoint = currentPoint.cp2;
                        }
                        currentNode.fireChanged();
                        return;
    	}

		// Offsets are from the previous event, not the original press, because each move resets
		// pressedPoint.
		double offx = pt.getX()-pressedPoint.getX();
		double offy = pt.getY()-pressedPoint.getY();
    	if(state == State.MovingShape) {
			currentNode.translate(offx, offy);
			canvas.repaint();
			pressedPoint = pt;
    	}
        // Every selected point moves by the same offset, not just the one that was pressed.
        if(state == State.MovingPoint) {
			pressedPoint = pt;
            if(currentNode != null) {
            	if(!selectedPoints.isEmpty()) {
            		for(BezierPoint bez: selectedPoints) {
            			bez.translate(offx,offy);
                    }
                    currentNode.fireChanged();
            	}
            }
        }
    	
    }
    /**
     * In remove mode, the anchor under the release point, if any, is deleted.
     */
    public void mouseReleased(MouseEvent evt, Point2D pt) {
		if(state == State.RemovingPoint && currentNode != null) {
		    currentPoint = findPoint(convertPointToPath(currentNode,pt), currentNode);
		    if(currentPoint != null) {
		        currentNode.removePoint(currentPoint);
		        currentPoint = null;
		    }

		}
        // In pen mode, a release after reshaping the last anchor goes back to adding, so the next
        // press continues the path.
        if(canvas.getToolMode() == ToolMode.PathEdit) {
        	if(state == State.ConvertingPoint) {
        		state = State.AddingPoint;
        	}
        }
        if(canvas.getToolMode() == ToolMode.PathAddPoint) {
            state = State.Nothing;
        }

    }

	/**
	 * Holding Alt in pen mode with a current anchor switches to converting, so a drag reshapes
	 * that anchor's handles.
	 */
	public void keyPressed(KeyEvent evt) {
        if(evt.isAltDown()) {
            if(canvas.getToolMode() == ToolMode.PathEdit && currentPoint != null) {
	            canvas.setCursor(CONVERT_CURSOR);
                state = State.ConvertingPoint;
            }
        }
	}
	/**
	 * Any key release resets the cursor and the gesture, so the next pen-mode press starts a new
	 * path.
	 */
	public void keyReleased(KeyEvent evt) {
		canvas.setCursor(POINTER_CURSOR);
        state = State.Nothing;
	}

	public void keyTyped(KeyEvent evt) {
	}

    /**
     * Truncates the double coordinates to ints for the AWT line call.
     */
    private static void drawLine(Graphics2D g, double x1, double y1, double x2, double y2) {
        g.drawLine((int)x1,(int)y1,(int)x2,(int)y2);
    }
	/**
	 * Decorates only the node being edited, drawing handles at the path-local coordinates of its
	 * points.
	 */
	public void paintOverNode(Graphics2D g, BoxNode node) {
		if(node == currentNode) {
			g.setColor(Color.BLUE);
			if(DEBUG_DRAW_CURVE_SEGMENTS) {
    			if(currentNode.getPath() != null) {
        			// Flattens with flatness 10; a SEG_LINETO draws from the last position and
        			// falls through into SEG_MOVETO, which stores the end point as the new
        			// position, while other segment types are ignored.
        			PathIterator it = currentNode.getPath().getPathIterator(new AffineTransform(), 10);
        			double x = 0, y=0;
        			while(!it.isDone()) {
        			    double[] coords = new double[6];
        			    int type = it.currentSegment(coords);
        			    switch(type) {
        			        case PathIterator.SEG_LINETO: {
        			            drawLine(g,x,y,coords[0],coords[1]);
        			        }
        			        case PathIterator.SEG_MOVETO: {
        			            x = coords[0];
        			            y = coords[1];
        			        }
        			    }
            			it.next();
        			}
    			}
			}
			//draw selection handles
			for(BezierPoint p: currentNode.getPoints()) {
			    // Selected anchors are filled and show green handles, filled when grabbed, joined
			    // to the anchor by lines; others show only an outlined anchor.
			    if(selectedPoints.contains(p)) {
			        drawHandle(g,p,Color.BLUE,true);
			        drawHandle(g,p.cp1,Color.GREEN,p.cp1.equals(currentControlPoint));
			        drawHandle(g,p.cp2,Color.GREEN,p.cp2.equals(currentControlPoint));
    				g.drawLine((int)p.getX(), (int)p.getY(),(int)p.cp1.getX(), (int)p.cp1.getY());				        			        
    				g.drawLine((int)p.getX(), (int)p.getY(),(int)p.cp2.getX(), (int)p.cp2.getY());				        			        
			    } else {
			        drawHandle(g,p,Color.BLUE,false);
			    }
			}
		}
	}
    /**
     * Draws a 6-unit square centred on p; p at (20,30) gives a square with its corner at (17,27).
     */
    private void drawHandle(Graphics2D g, Point2D p, Paint paint, boolean filled) {
        int size = 6;
        g.setPaint(paint);
        if(filled) {
            g.fillRect((int)p.getX()-size/2,(int)p.getY()-size/2,size,size);            
        } else {
            g.drawRect((int)p.getX()-size/2,(int)p.getY()-size/2,size,size);            
        }

    }


    
    /**
     * Returns the first PathNode in the current layer's node order that contains the canvas point;
     * nodes inside groups are not searched.
     */
    private PathNode findPathNode(Point2D pt) {
    	for(BoxNode nd : canvas.getCurrentLayer().getNodes()) {
			if(nd instanceof PathNode) {
				if(nd.contains(pt)) {
					return (PathNode) nd;
				}
			}
		}
		return null;
    }
    
    /**
     * Returns the first anchor within 5 units of pt, which must be path-local; the parameter hides
     * the field of the same name.
     */
    private BezierPoint findPoint(Point2D pt, PathNode currentNode) {
		if(currentNode == null) return null;
		for (BezierPoint p : currentNode.getPoints()) {
			if(p.distance(pt) < 5) {
				return p;
			}
		}
		return null;
	}
    /**
     * Returns the handle object itself, cp1 before cp2, so callers can compare it by reference;
     * null when no path is being edited.
     */
    private Point2D findControlPoint(BezierPoint p, Point2D pt) {
        if(currentNode == null) return null;
        if(p.cp1.distance(pt) < 5) {
            return p.cp1;
        }
        if(p.cp2.distance(pt) < 5) {
            return p.cp2;
        }
        return null;
    }
    /**
     * Returns the first point with either handle within 5 units of the path-local pt.
     */
    private BezierPoint findByControlPoint(Point2D pt) {
        if(currentNode == null) return null;
        for (BezierPoint p : currentNode.getPoints()) {
            if(p.cp1.distance(pt) < 5) {
                return p;
            }
            if(p.cp2.distance(pt) < 5) {
                return p;
            }
        }
        return null;
    }

    /**
     * Shift toggles bez; a plain press selects only bez unless it is already selected, which keeps
     * a multi-selection so a drag moves all of it.
     */
    private void adjustSelectedPoints(BezierPoint bez, MouseEvent e) {
		if (e.isShiftDown()) {
			if (selectedPoints.contains(bez)) {
				selectedPoints.remove(bez);
			} else {
				selectedPoints.add(bez);
			}
		} else {
			if (!selectedPoints.contains(bez)) {
				selectedPoints.clear();
				selectedPoints.add(bez);
			}
		}
		canvas.repaint();
    }
    
    /**
     * Subtracts the node's location: a node at (100,50) and a canvas point (130,70) give (30,20).
     */
    public static Point2D convertPointToPath(PathNode node, Point2D pt) {
        return new Point2D.Double(pt.getX()-node.getX(), pt.getY()-node.getY());
    }

}
