package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single glyph that can be drawn onto graphics.
 */
public final class Glyph {

	/**
	 * Draws glyph onto provided Graphics
	 * 
	 * @param g
	 *            Graphics to draw on
	 * @param x
	 *            x coordinate of destination
	 * @param y
	 *            y coordinate of destination
	 */
	public final void draw(Graphics g, int x, int y) {
		g.setClip(x, y, width, height);
		// The image is shifted by the tile offset so that only this tile lands inside the clip.
		g.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws only inside the overlap of the glyph cell and clip, and returns the visible height.
	 * That height is zero or negative when the two do not overlap. The glyph without an image
	 * returns 0 and leaves the Graphics clip untouched. The public clip fields keep the result of
	 * the last call.
	 */
	public int drawClipped(Graphics g, int x, int y, Rect clip) {
		if (image == null) {
			return 0;
		}
		drawX = x;
		drawY = y;
		clipWidth = width;
		clipHeight = height;
		clipRight = drawX + clipWidth;
		clipBottom = drawY + clipHeight;
		drawX = clip.x > drawX ? clip.x : drawX;
		drawY = clip.y > drawY ? clip.y : drawY;
		clipRight = clip.right < clipRight ? clip.right : clipRight;
		clipBottom = clip.bottom < clipBottom ? clip.bottom : clipBottom;
		clipWidth = clipRight - drawX;
		clipHeight = clipBottom - drawY;
		g.setClip(drawX, drawY, clipWidth, clipHeight);
	
		if (clipWidth > 0 && clipHeight > 0) {
			g.drawImage(image, x - offsetX, y - offsetY, Graphics.TOP | Graphics.LEFT);
		}
		return clipHeight;

	}

	public int clipBottom;
	public int clipRight;
	public int clipHeight;
	public int clipWidth;
	public int drawY;
	public int drawX;

	/**
	 * 
	 * @param image
	 *            image containing the glyph
	 * @param offsetX
	 *            x offset of glyph in image
	 * @param offsetY
	 *            y offset of glyph in image
	 * @param width
	 *            width of glyph
	 * @param height
	 *            height of glyph
	 */
	public Glyph(Image image, int offsetX, int offsetY, int width, int height) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.image = image;

	}

	public int offsetX;
	public int offsetY;
	public Image image;
	public int width;
	public int height;
}
