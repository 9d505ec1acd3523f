/*
 * Draws the given code onto a w by h PNG: a pale random background, 12 random lines, scattered
 * noise pixels, then each character in a random dark colour, tilted up to 20 degrees either way.
 * All colours and positions come from one shared Random, so each call gives a different picture.
 */
package org.telnotro.core.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * 验证码图片（PNG）：浅色底、干扰线和噪点，字符颜色与角度随机
 */
public class uVerifyCodeUtils {

	private static final Random random = new Random();

	public static void outputImage(int w, int h, OutputStream os, String code) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Each channel is 240 to 255, a near-white background that stays lighter than the lines
		// and the text.
		g.setColor(new Color(240 + random.nextInt(16), 240 + random.nextInt(16), 240 + random.nextInt(16)));
		g.fillRect(0, 0, w, h);

		g.setStroke(new BasicStroke(1f));
		for (int i = 0; i < 12; i++) {
			g.setColor(randomColor(150, 220));
			g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
		}
		// About one pixel in twenty gets a random colour; e.g. 100x40 sets 200 pixels, some of
		// them possibly twice.
		for (int i = 0; i < w * h / 20; i++) {
			image.setRGB(random.nextInt(w), random.nextInt(h), randomColor(100, 250).getRGB());
		}

		int len = code.length();
		// The font size follows the height with a floor of 8; e.g. h 40 gives 36.
		int fontSize = Math.max(h - 4, 8);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, fontSize));
		for (int i = 0; i < len; i++) {
			g.setColor(randomColor(20, 130));
			// Characters are spread evenly across the width, with a 5-pixel margin at each side;
			// e.g. w 100 with 4 characters puts them at x 5, 27.5, 50 and 72.5.
			double x = (w - 10) / (double) len * i + 5;
			double y = h / 2.0 + fontSize / 2.0 - 4;
			// nextInt(41) gives 0 to 40, so subtracting 20 gives -20 to 20 degrees.
			double angle = Math.toRadians(random.nextInt(41) - 20);
			g.rotate(angle, x + fontSize / 4.0, h / 2.0);
			g.drawString(String.valueOf(code.charAt(i)), (float) x, (float) y);
			// Rotating back by the same angle about the same point restores the transform, so each
			// character's tilt is independent of the others.
			g.rotate(-angle, x + fontSize / 4.0, h / 2.0);
		}
		g.dispose();
		ImageIO.write(image, "png", os);
	}

	private static Color randomColor(int from, int to) {
		// Each channel falls between from and to-1; e.g. (20,130) gives 20 to 129. to must exceed
		// from, or nextInt throws.
		return new Color(from + random.nextInt(to - from), from + random.nextInt(to - from), from + random.nextInt(to - from));
	}
}
