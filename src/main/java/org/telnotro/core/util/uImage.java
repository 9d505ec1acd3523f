/*
 * Reads an image through ImageIO, noting the detected format name, redraws it with bilinear
 * interpolation into a new buffer, and writes the result out. scale and cut keep the source
 * format. scaleToPng always writes PNG, so transparent padding is kept.
 */
package org.telnotro.core.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * 图片缩放与裁剪（JDK ImageIO）；scale、cut 按原图格式输出，scaleToPng 输出 PNG
 */
public class uImage {

	/** 按比例缩放：flag 为 true 时宽高乘以 scale，false 时除以 scale */
	public static void scale(InputStream in, OutputStream out, float scale, boolean flag) throws IOException {
		// A one-element array serves as an out-parameter, so read can report the format name
		// alongside the image.
		String[] format = new String[1];
		BufferedImage src = read(in, format);
		// Sizes are rounded and kept at least 1 pixel; e.g. a 300x200 image with scale 2 gives
		// 600x400 when flag is true and 150x100 when false.
		int w = Math.max(1, Math.round(flag ? src.getWidth() * scale : src.getWidth() / scale));
		int h = Math.max(1, Math.round(flag ? src.getHeight() * scale : src.getHeight() / scale));
		write(draw(src, w, h, 0, 0, w, h), format[0], out);
	}

	/** 裁剪：左上角 (x,y)、宽 w、高 h 的区域，超出原图的部分去掉 */
	public static void cut(InputStream in, OutputStream out, int x, int y, int w, int h) throws IOException {
		String[] format = new String[1];
		BufferedImage src = read(in, format);
		// The origin is clamped into the image and the size trimmed to what remains. E.g. on a
		// 100x80 image, x=90, y=70, w=50, h=50 cuts a 10x10 region; negative coordinates start at
		// 0.
		int x0 = Math.max(0, Math.min(x, src.getWidth() - 1));
		int y0 = Math.max(0, Math.min(y, src.getHeight() - 1));
		int cw = Math.max(1, Math.min(w, src.getWidth() - x0));
		int ch = Math.max(1, Math.min(h, src.getHeight() - y0));
		// getSubimage shares pixels with the source, so drawing it into a new buffer gives an
		// independent image of exactly the cut size.
		write(draw(src.getSubimage(x0, y0, cw, ch), cw, ch, 0, 0, cw, ch), format[0], out);
	}

	/** 缩放为 w×h 的 PNG：keepRatio 为 true 时按比例放入其中（居中，其余透明），否则拉伸 */
	public static void scaleToPng(InputStream in, OutputStream out, int w, int h, boolean keepRatio) throws IOException {
		BufferedImage src = read(in, new String[1]);
		int dw = w, dh = h;
		if (keepRatio) {
			// The smaller ratio makes the whole image fit; e.g. 400x200 into 100x100 gives 0.25,
			// so a 100x50 picture is drawn at offset (0,25).
			double r = Math.min((double) w / src.getWidth(), (double) h / src.getHeight());
			dw = Math.max(1, (int) Math.round(src.getWidth() * r));
			dh = Math.max(1, (int) Math.round(src.getHeight() * r));
		}
		// When keepRatio is false, dw and dh equal w and h, so both offsets are 0 and the picture
		// is stretched.
		ImageIO.write(draw(src, w, h, (w - dw) / 2, (h - dh) / 2, dw, dh), "png", out);
	}

	private static BufferedImage read(InputStream in, String[] format) throws IOException {
		ImageInputStream iis = ImageIO.createImageInputStream(in);
		try {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			if (!readers.hasNext()) {
				throw new IOException("不是可识别的图片");
			}
			ImageReader reader = readers.next();
			// The name is lowercased so that write's "jpeg" and "bmp" checks match.
			format[0] = reader.getFormatName().toLowerCase();
			reader.setInput(iis);
			BufferedImage image = reader.read(0);
			reader.dispose();
			return image;
		} finally {
			iis.close();
		}
	}

	private static BufferedImage draw(BufferedImage src, int w, int h, int x, int y, int dw, int dh) {
		// An alpha buffer is used when the source has alpha or when letterboxing leaves uncovered
		// space, so that space stays transparent instead of black.
		BufferedImage dst = new BufferedImage(w, h, src.getColorModel().hasAlpha() || w != dw || h != dh
				? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, x, y, dw, dh, null);
		g.dispose();
		return dst;
	}

	private static void write(BufferedImage image, String format, OutputStream out) throws IOException {
		// An ARGB image is first flattened onto an RGB buffer for these formats, because ImageIO
		// may find no writer for alpha in them and write nothing.
		if ((format.equals("jpeg") || format.equals("bmp")) && image.getType() == BufferedImage.TYPE_INT_ARGB) {
			BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(image, 0, 0, null);
			image = rgb;
		}
		ImageIO.write(image, format, out);
	}
}
