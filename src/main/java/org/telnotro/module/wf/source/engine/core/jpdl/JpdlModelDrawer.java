/*
 * Renders a parsed jPDL model to an RGB image that is just large enough for all nodes. draw sizes
 * the canvas from each node's right and bottom edge plus a margin and paints it white. It then
 * draws every transition before any node, so node shapes cover the line ends that run into them. A
 * transition whose target name is not in the model is skipped. Line ends are clipped to node
 * borders by border, and labels are centred by text.
 */
package org.telnotro.module.wf.source.engine.core.jpdl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import org.telnotro.module.wf.source.engine.core.jpdl.model.JpdlModel;
import org.telnotro.module.wf.source.engine.core.jpdl.model.JpdlModel.JpdlNode;

/**
 * Draws a JpdlModel as the process diagram: start and end as circles (green, red), decision as a
 * diamond, fork and join as a diamond with "+", every other node as a rounded box with its name,
 * and each transition as an arrow between the node borders, labelled with its name.
 */
public class JpdlModelDrawer {

	private static final int MARGIN = 20;

	public BufferedImage draw(JpdlModel model) {
		// Starting at 1 keeps the image at least 1×1 when the model has no nodes. As an example, a
		// node at x=100 with width 80 gives w = 200.
		int w = 1, h = 1;
		for (JpdlNode n : model.getNodes().values()) {
			w = Math.max(w, n.x + n.width + MARGIN);
			h = Math.max(h, n.y + n.height + MARGIN);
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setStroke(new BasicStroke(1.5f));
		for (JpdlNode n : model.getNodes().values()) {
			// Each transition is {name, target}, and the target is looked up by node name.
			for (String[] t : n.transitions) {
				JpdlNode to = model.getNodes().get(t[1]);
				if (to != null) {
					drawTransition(g, n, to, t[0]);
				}
			}
		}
		for (JpdlNode n : model.getNodes().values()) {
			drawNode(g, n);
		}
		g.dispose();
		return image;
	}

	private void drawNode(Graphics2D g, JpdlNode n) {
		int cx = n.x + n.width / 2, cy = n.y + n.height / 2;
		if ("start".equals(n.type) || "end".equals(n.type)) {
			g.setColor("start".equals(n.type) ? new Color(0x4CAF50) : new Color(0xE53935));
			g.fillOval(n.x, n.y, n.width, n.height);
			g.setColor(Color.DARK_GRAY);
			g.drawOval(n.x, n.y, n.width, n.height);
			// The name goes 12 pixels below the shape and is drawn in the outline colour,
			// DARK_GRAY.
			text(g, n.name, cx, n.y + n.height + 12);
		} else if ("decision".equals(n.type) || "fork".equals(n.type) || "join".equals(n.type)) {
			// The diamond's vertices are top centre, right middle, bottom centre and left middle.
			Polygon p = new Polygon(new int[] { cx, n.x + n.width, cx, n.x }, new int[] { n.y, cy, n.y + n.height, cy }, 4);
			g.setColor(new Color(0xFFF59D));
			g.fillPolygon(p);
			g.setColor(Color.DARK_GRAY);
			g.drawPolygon(p);
			// Adding 5 to the baseline roughly centres the glyph vertically on the shape's middle.
			text(g, "decision".equals(n.type) ? "?" : "+", cx, cy + 5);
			text(g, n.name, cx, n.y + n.height + 12);
		} else {
			g.setColor(new Color(0xE3F2FD));
			g.fillRoundRect(n.x, n.y, n.width, n.height, 10, 10);
			g.setColor(new Color(0x1565C0));
			g.drawRoundRect(n.x, n.y, n.width, n.height, 10, 10);
			g.setColor(Color.BLACK);
			text(g, n.name, cx, cy + 5);
		}
	}

	private void drawTransition(Graphics2D g, JpdlNode from, JpdlNode to, String name) {
		double x1 = from.x + from.width / 2.0, y1 = from.y + from.height / 2.0;
		double x2 = to.x + to.width / 2.0, y2 = to.y + to.height / 2.0;
		// Each end is clipped at its own node's box, along the direction towards the other node's
		// centre.
		double[] a = border(from, x2 - x1, y2 - y1), b = border(to, x1 - x2, y1 - y2);
		g.setColor(Color.GRAY);
		g.drawLine((int) a[0], (int) a[1], (int) b[0], (int) b[1]);
		// The arrowhead's two back corners lie 10 pixels behind the tip, 0.4 radians either side
		// of the line's direction.
		double angle = Math.atan2(b[1] - a[1], b[0] - a[0]);
		Polygon head = new Polygon();
		head.addPoint((int) b[0], (int) b[1]);
		head.addPoint((int) (b[0] - 10 * Math.cos(angle - 0.4)), (int) (b[1] - 10 * Math.sin(angle - 0.4)));
		head.addPoint((int) (b[0] - 10 * Math.cos(angle + 0.4)), (int) (b[1] - 10 * Math.sin(angle + 0.4)));
		g.fillPolygon(head);
		if (name != null && !"".equals(name)) {
			g.setColor(Color.BLACK);
			// The label is centred on the midpoint of the line, 4 pixels above it.
			text(g, name, (int) ((a[0] + b[0]) / 2), (int) ((a[1] + b[1]) / 2) - 4);
		}
	}

	/** The point where a ray from the centre of n along (dx, dy) leaves its box. */
	private double[] border(JpdlNode n, double dx, double dy) {
		double cx = n.x + n.width / 2.0, cy = n.y + n.height / 2.0;
		// sx and sy scale the ray to reach the vertical and horizontal edges; a zero component
		// never reaches its edge, so it gets MAX_VALUE. The smaller factor wins, capped at 1.
		// Example: a 100×40 box with dx=200 and dy=50 gives sx=0.25, sy=0.4 and s=0.25, a point 50
		// right of and 12.5 below the centre.
		double sx = dx == 0 ? Double.MAX_VALUE : (n.width / 2.0) / Math.abs(dx);
		double sy = dy == 0 ? Double.MAX_VALUE : (n.height / 2.0) / Math.abs(dy);
		double s = Math.min(Math.min(sx, sy), 1);
		return new double[] { cx + dx * s, cy + dy * s };
	}

	private void text(Graphics2D g, String s, int cx, int baseline) {
		FontMetrics fm = g.getFontMetrics();
		// Centres the string horizontally on cx using the current font's width; the baseline is
		// used as given.
		g.drawString(s, cx - fm.stringWidth(s) / 2, baseline);
	}
}
