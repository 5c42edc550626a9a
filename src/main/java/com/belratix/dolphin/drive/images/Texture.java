/*
 * Turns pixel data into an OpenGL ES texture and tracks its GL name, its memory use and when it
 * was last used. Pixels either go to the card right away through createAndSendS8iTexture or wait
 * in pixelStore until use() uploads them. An upload generates a name, binds it and sets wrap and
 * filter modes. It then calls glTexImage2D in a format picked from the header bpp and color_type.
 * freeGraphicsCardImage and freeLocalCopy release the card copy and the local copy.
 */
package com.belratix.dolphin.drive.images;

import com.belratix.dolphin.drive.GLWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture extends PixelBuffer {
	private static final ByteBuffer vbb;
	private static final ByteBuffer tbb;
	private static final FloatBuffer verticesBuffer;
	private static final FloatBuffer texCoordsBuffer;

	static {
		int vbufferSize = 4 * 3 * 4;
		int tbufferSize = 4 * 2 * 4;
		vbb = ByteBuffer.allocateDirect(vbufferSize);
		vbb.order(ByteOrder.nativeOrder());
		verticesBuffer = vbb.asFloatBuffer();
		verticesBuffer.position(0);
		tbb = ByteBuffer.allocateDirect(tbufferSize);
		tbb.order(ByteOrder.nativeOrder());
		texCoordsBuffer = tbb.asFloatBuffer();
		texCoordsBuffer.position(0);
	}

	public RawPixelData pixelStore; // pixel data kept until it is sent to the card
	public int texID; // the hardware ID
	public int color_type;
	/**
	 * Milliseconds stamped by use(); 0 means use() has not been called, which unload() treats as
	 * free to release.
	 */
	public long lastUsedTime;
	/**
	 * Bytes recorded by a 32-bit upload in 16-bit color mode; the other upload paths leave it
	 * unchanged.
	 */
	public long memoryUsed;
	/**
	 * Chooses repeat wrapping instead of clamp-to-edge when the texture is uploaded.
	 */
	public boolean tiled;

	public final static int COLOR_FULL = 0;
	public final static int COLOR_16_BIT = 1;
	public int loadPiority;

	public Texture() {
		texID = 0;
	}

	public Texture(String name, boolean bool_tiled) {
		texID = 0;
		filePath = name;
		tiled = bool_tiled;
	}

	/**
	 * Releases both copies when a card image exists or the texture has never been used.
	 */
	public void unload() {
		if (texID != 0 || lastUsedTime == 0) {
			freeGraphicsCardImage();
			freeLocalCopy();
		}
	}

	/**
	 * Deletes the GL name when the object is collected, then runs the superclass finalizer.
	 */
	public void finalize() {
		freeGraphicsCardImage();
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setColorType(int t) {
		color_type = t;
	}

	public void freeLocalCopy() {
		pixelStore = null;
		mask.reset();
	}

	/**
	 * Resetting texID to 0 turns later calls into no-ops and makes use() upload again if pixels
	 * are pending.
	 */
	public void freeGraphicsCardImage() {
		if (texID != 0) {
			int[] texBuff = new int[1];
			texBuff[0] = texID;

			IntBuffer buffer = IntBuffer.wrap(texBuff);
			GLWrapper.gl.glDeleteTextures(1, buffer);
			texID = 0;
		}
	}

	/**
	 * Copies the mask and header into this texture and uploads at once with 16-bit color handling,
	 * without keeping the pixels in pixelStore.
	 */
	public void createAndSendS8iTexture(RawPixelData pixels,
			PixelBufferBitMask mask, Header header) {
		this.mask.set(mask);
		this.header.set(header);
		color_type = COLOR_16_BIT;
		sendImageToGraphicsCard(pixels);
	}

	/**
	 * Lazy upload: the first use with pending pixels sends them and, once a texture name exists,
	 * drops the local copy. Returns false while no texture name exists, but still stamps
	 * lastUsedTime.
	 */
	public boolean use() {
		// The upload also binds the new texture, so the first successful use leaves it bound too.
		if (texID == 0) {
			if (pixelStore != null) {
				sendImageToGraphicsCard(pixelStore);
				if (texID != 0)
					pixelStore = null;
			}
		} else {
			GLWrapper.gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);
		}
		this.lastUsedTime = System.currentTimeMillis();
		return texID != 0;
	}

	private void sendFullColorPixelDataToCard(RawPixelData data,
			int internal_format) {
		if (data.is32Bit()) {
			ByteBuffer pixelBuffer = ByteBuffer.wrap(data.pixel32Data);
			GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, internal_format,
					(int) header.rect.width, (int) header.rect.height, 0,
					internal_format, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
		} else {
			ShortBuffer pixelBuffer;
			try {
				ByteBuffer bb = ByteBuffer.allocateDirect(data.length() * 16);
				bb.order(ByteOrder.nativeOrder());
				pixelBuffer = bb.asShortBuffer();
			} catch (java.lang.OutOfMemoryError e) {
				// The generated name is released since no image was sent.
				freeGraphicsCardImage();
				return; // silently fails, no texture stored
			}
			// Short data is copied into a direct native-order buffer, and its position is reset
			// before the upload so GL reads from the first pixel.
			pixelBuffer.put(data.pixel16Data);
			pixelBuffer.position(0);

			// RGB takes shorts packed 5-6-5 and RGBA takes 4-4-4-4.
			GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, internal_format,
					(int) header.rect.width, (int) header.rect.height, 0,
					internal_format,
					internal_format == GL10.GL_RGB ? GL10.GL_UNSIGNED_SHORT_5_6_5
							: GL10.GL_UNSIGNED_SHORT_4_4_4_4, pixelBuffer);
		}
	}

	public int getWidth() {
		return (int) header.rect.width;
	}

	public int getHeight() {
		return (int) header.rect.height;
	}

	private void updateGraphicsCardImage(RawPixelData pixels) {
		if (GLWrapper.gl == null || pixels == null)
			return;
		int internal_format;
		// 24 bpp uses RGB; any other bpp uses RGBA.
		internal_format = GL10.GL_RGBA;
		if (header.bpp == 24) {
			internal_format = GL10.GL_RGB;
		}

		GLWrapper.gl.glEnable(GL10.GL_TEXTURE_2D);

		GLWrapper.gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);
		// In 16-bit mode, byte data is sent as unsigned bytes and memoryUsed becomes the byte
		// count, doubled unless bpp is 24: 8192 bytes for a 64x32 image record 16384 at 32 bpp.
		// Other color types go through sendFullColorPixelDataToCard.
		switch (color_type) {
		case COLOR_16_BIT:
			if (pixels.is32Bit()) {
				ByteBuffer pixelBuffer = ByteBuffer.wrap(pixels.pixel32Data);

				if (header.bpp == 24) {
					GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0,
							internal_format, (int) header.rect.width,
							(int) header.rect.height, 0, internal_format,
							GL10.GL_UNSIGNED_BYTE, pixelBuffer);
					memoryUsed = pixels.pixel32Data.length;
				} else {
					GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0,
							internal_format, (int) header.rect.width,
							(int) header.rect.height, 0, internal_format,
							GL10.GL_UNSIGNED_BYTE, pixelBuffer);
					memoryUsed = pixels.pixel32Data.length * 2;
				}
			} else {
				ShortBuffer pixelBuffer = ShortBuffer.wrap(pixels.pixel16Data);
				if (header.bpp == 24) {
					GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0,
							internal_format, (int) header.rect.width,
							(int) header.rect.height, 0, internal_format,
							GL10.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);
				} else {
					GLWrapper.gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0,
							internal_format, (int) header.rect.width,
							(int) header.rect.height, 0, internal_format,
							GL10.GL_UNSIGNED_SHORT_4_4_4_4, pixelBuffer);
				}
			}
			break;
		default:
			sendFullColorPixelDataToCard(pixels, internal_format);
		}
	}

	private void sendImageToGraphicsCard(RawPixelData pixels) {
		// With no GL context or no pixels nothing happens and texID stays as it was, so use()
		// keeps returning false.
		if (GLWrapper.gl == null || pixels == null)
			return;
		int tempInt[] = new int[1];
		tempInt[0] = texID;
		ByteBuffer theBytes = ByteBuffer.allocateDirect(4);
		theBytes.asIntBuffer();
		IntBuffer tempIntBuffer = IntBuffer.wrap(tempInt);

		// A fresh name is generated on every call and replaces any earlier texID. If GL does not
		// report it as a texture, the method stops before any image is sent.
		GLWrapper.gl.glGenTextures(1, tempIntBuffer);
		texID = tempIntBuffer.get(0);
		GLWrapper.gl.glEnable(GL10.GL_TEXTURE_2D);
		GLWrapper.gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);
		if (!GLWrapper.gl.glIsTexture(texID) || (texID == 0))
			return;

		if (tiled) {
			GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		} else {
			GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		}
		// Linear filtering for both minifying and magnifying, so the level 0 image alone is enough
		// to sample from.
		GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		GLWrapper.gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		updateGraphicsCardImage(pixels);
	}
}
