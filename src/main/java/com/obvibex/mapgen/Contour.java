/*
 * Represents one map shape, either a polygon or curve path or an oval arc, stored as points in
 * unscaled map coordinates together with its style values. getShape turns the points into a
 * java.awt.Shape for given width and height scale factors and caches it. Any change to the
 * geometry must call invalidate so the next call rebuilds it. addPtx adds points, and the fractal
 * style subdivides long segments with randomly displaced midpoints. The static currentShape holds
 * the contour being edited and is shared with the editor.
 */
package com.obvibex.mapgen;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

public class Contour {
	/**
	 * Counts every rebuild in getShape across all instances; it is static and nothing here resets
	 * it.
	 */
	public static int CACHE_MISS_COUNT = 0;

	/**
	 * Code that edits this list directly must call invalidate afterwards, or getShape keeps
	 * returning the old cached shape.
	 */
	List<Point> points;
	private Object fill;
	private Object border;
	private double width;
	private double opacity;
	private int type;
	int layer;
	boolean snap;
	boolean isRoomOrCorridor;
	boolean passable;
	/**
	 * FRACTAL changes how addPtx adds points, and CURVE changes how getShape builds the path.
	 */
	Line.Creation_Style creationStyle;
	
	public static final int POLYGON = 100;
	public static final int OVAL = 101;
	public static final int BELOW = 225;   //layer info
	public static final int ABOVE = 275;

	//below is generated from above data
	private Shape shape;
	/**
	 * These hold the scale factors of the cached shape, multiplied by 100000 and truncated to int.
	 */
	private int wFactor;
	private int hFactor;
	
	/**
	 * These are used only for OVAL shapes, as the Arc2D start, extent and closure type, and their
	 * setters invalidate the cache.
	 */
	private int startangle;
	private int endangle;
	private int closure;
	
	//Static
	public static Contour currentShape = null;

	public Contour(int tp, int layr, boolean roomOrCorridor, boolean passblty, Object fll, Object brdr, double opc, double wdth,
			boolean sn, Line.Creation_Style style) {
		type = tp;
		layer=layr;
		isRoomOrCorridor=roomOrCorridor;
		passable = passblty;
		fill=fll;
		border = brdr;
		opacity=opc;
		width=wdth;
		snap=sn;
		creationStyle=style;

		points = new ArrayList<Point>();
	}
	
	@Override
	public String toString() {
		return "width:" + width + " fill:" + fill + " bordercolor:"+ border + " points:"+points;
	}


	public void invalidate() {
		shape = null;
	}
	
	/**
	 * The first point is always added directly, even in FRACTAL style, because fractalize needs a
	 * previous point to measure from.
	 */
	public void addPtx(Point pt) {
		invalidate();
		if (creationStyle == Line.Creation_Style.FRACTAL && points.size() != 0) {
			fractalize(pt);
		} else {
			points.add(pt);
		}
	}
	//Recursively inserts randomly displaced midpoints until segments are short enough
		public void fractalize(Point pt2) {
			Point priorpt = points.get(points.size() - 1);
			double distance = priorpt.distance(pt2);
			// Segments shorter than 45 map units are kept as they are, which ends the recursion.
			if (distance < 45) {
				points.add(pt2);
			} else {
				// Each offset is uniform in [-d/3, d/3); for a 90-unit segment the midpoint moves
				// up to 30 units on each axis. The first half is filled in before the second, so
				// the points stay in path order.
				int dx = (int) ((Math.random() * distance * 2 / 3) - (distance / 3));
				int dy = (int) ((Math.random() * distance * 2 / 3) - (distance / 3));
				Point midpoint = new Point((priorpt.x + pt2.x) / 2 + dx, (priorpt.y + pt2.y) / 2 + dy);
				fractalize(midpoint);
				fractalize(pt2);
			}

		}


	/**
	 * The point must already be in the scaled space given by the factors; the result is false
	 * whenever no shape can be built.
	 */
	public boolean contains(Point pt, double wfactor, double hfactor) {
		Shape shape = getShape(wfactor, hfactor);
		if (shape != null) {
			return shape.contains(pt.getX(), pt.getY());
		}
		return false;
	}

	public Shape getShape(double wfactor, double hfactor) {
			// For example, 0.5 and 0.5000000001 both give 50000, so the cached shape is reused.
			int wf = (int) (wfactor * 100000);
			int hf = (int) (hfactor * 100000);
			if (shape != null && wf == wFactor && hf == hFactor) {
				return shape;
			} else {
				//Small random differences due to double-precision being what it is.
				//So for caching stored the factor scaled as an int.
				CACHE_MISS_COUNT++;

				// The cache is cleared first so that a type or point count that builds nothing
				// returns null instead of the old shape.
				shape = null;
				wFactor = wf;
				hFactor = hf;
				if (type == POLYGON) {
					int[] xs = new int[getPoints().size()];
					int[] ys = new int[getPoints().size()];
					int i = 0;
					for (Point pt : getPoints()) {
						xs[i] = (int) (pt.x * wfactor);
						ys[i] = (int) (pt.y * hfactor);
						i++;
					}
					// The first point starts the path and each later triple is control, control,
					// end of a cubic segment. With 7 points, j = 1 and j = 4 give two curves. With
					// 6 points, only j = 1 runs and the last two points are not drawn. An empty
					// list leaves the shape null.
					if (this.creationStyle == Line.Creation_Style.CURVE) {
						Path2D.Double p = new Path2D.Double();
						if (xs.length > 0) {
							p.moveTo(xs[0], ys[0]);
							for (int j = 1; j < xs.length - 2; j += 3) {
								p.curveTo(xs[j], ys[j], xs[j + 1], ys[j + 1], xs[j + 2], ys[j + 2]);
							}
							shape = p;
						}
					} else {
						shape = new Polygon(xs, ys, ys.length);
					}
				}
				// The first two points are opposite corners of the bounding box in either order,
				// and min and abs normalise them. endangle is passed as the Arc2D extent, not as
				// an end angle.
				if (type == OVAL && points.size() > 1) {
					shape = new Arc2D.Double(Math.min(points.get(0).x * wfactor, points.get(1).x * wfactor), Math.min(points.get(0).y* hfactor, points.get(1).y * hfactor), Math.abs(points.get(0).x * wfactor - points.get(1).x * wfactor),
							Math.abs(points.get(0).y * hfactor - points.get(1).y * hfactor), startangle, endangle, closure);
				}
			}
		return shape;
	}

	public List<Point> getPoints() {
		return points;
	}

	public int getType() {
		return type;
	}

	public Object getFill() {
		return fill;
	}
	/**
	 * The style setters do not invalidate, because the cached Shape depends only on points, type,
	 * style and arc values.
	 */
	public void setFillx(Object value) {
		fill = value;
	}

	public Object getBorder() {
		return border;
	}

	public void setBorderx(Object value) {
		border = value;
	}

	public double getOpacity() {
		return opacity;
	}

	public void setOpacityx(double value) {
		opacity = value;
	}

	public double getWidth() {
		return width;
	}

	public void setWidthx(double value) {
		width = value;
	}

	public int getStartangle() {
		return startangle;
	}

	public void setStartanglex(int startangle) {
		this.startangle = startangle;
		invalidate();
	}

	public int getEndangle() {
		return endangle;
	}

	public void setEndanglex(int endangle) {
		this.endangle = endangle;
		invalidate();
	}

	public int getClosure() {
		return closure;
	}

	public void setClosurex(int closure) {
		this.closure = closure;
		invalidate();
	}

	public boolean isSnap() {
		return snap;
	}

	public void setSnapx(boolean snap) {
		this.snap = snap;
	}

}
