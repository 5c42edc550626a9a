/*
 * Reads the engine's S8i image files from app resources or the file system into raw 16-bit or
 * 32-bit pixel data, filling a caller-supplied header and bit mask along the way. Both public
 * readers open a JFile and hand it to readS8iFromFileStream, which reads the header, then the
 * pixels, then the mask, and closes the file. A failed open, an out-of-memory error or an unknown
 * format comes back as a null result.
 */
package com.belratix.dolphin.drive.images;

import android.util.Log;

import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.JFile;
import com.belratix.dolphin.drive.geometry.Rect;

public class PixelBuffer {
	public final static int PB_RGBA = 6408;
	public final static int PB_RGB = 6407;
	public PixelBufferBitMask mask;
	public String filePath;
	protected boolean unloadable;
	public boolean unloaded;
	public Header header;
	public final static int S8i_16_BIT = 1;
	public final static int S8i_32_BIT = 2;

	static public class Header {
		int file_format;
		long size;
		long format;
		long bpp;
		Rect rect;

		public Header() {
			rect = new Rect();
		}

		public void set(Header other) {
			if (other != null) {
				file_format = other.file_format;
				size = other.size;
				format = other.format;
				bpp = other.bpp;
				rect.set(other.rect);
			}
		}

		/**
		 * Fixed layout: one format byte, an int format, seven skipped bytes, an int bpp, then x,
		 * y, width and height as floats. size is not set here and keeps its earlier value.
		 */
		void readFromJFile(JFile file) {
			file_format = file.readByte();
			format = file.readInt();
			file.readByte();
			file.readByte();
			file.readByte();
			file.readByte();
			file.readByte();
			file.readByte();
			file.readByte();
			bpp = file.readInt();
			rect.x = file.readFloat();
			rect.y = file.readFloat();
			rect.width = file.readFloat();
			rect.height = file.readFloat();
		}

		void reset() {
			file_format = 0;
			size = 0;
			format = 0;
			bpp = 0;
			rect.x = 0;
			rect.y = 0;
			rect.width = 0;
			rect.height = 0;
		}
	}

	public PixelBuffer() {
		this.mask = new PixelBufferBitMask();
		unloadable = false;
		unloaded = false;
		this.header = new Header();
	}

	public PixelBufferBitMask getMask() {
		return this.mask;
	}

	public String getFilePath() {
		return this.filePath;
	}

	/**
	 * 32 bits per pixel selects RGBA; any other value, such as 24 or 16, selects RGB.
	 */
	public void setPixelFormat(int pbpp) {
		this.header.bpp = pbpp;
		switch ((int) this.header.bpp) {
		case 32:
			this.header.format = PB_RGBA;
			break;
		default:
			this.header.format = PB_RGB;
			break;
		}
	}

	/**
	 * If memory runs out while reading, null is returned, but the header and mask may already be
	 * partly filled.
	 */
	public static RawPixelData readS8iFromResource(String path,
			PixelBufferBitMask mask, Header header) {
		RawPixelData pdata = null;
		JFile file = new JFile();
		try {
			if (file.openFromResource(path, CallCenter.getGameActivity())) {
				pdata = readS8iFromFileStream(file, mask, header);
			}
		} catch (java.lang.OutOfMemoryError e) {
		}
		return pdata;
	}

	public static RawPixelData readS8iFromFile(String path,
			PixelBufferBitMask mask, Header header) {
		RawPixelData pdata = null;
		JFile file = new JFile();
		try {
			if (file.openFromFile(path)) {
				pdata = readS8iFromFileStream(file, mask, header);
			}
		} catch (java.lang.OutOfMemoryError e) {
		}
		return pdata;
	}

	private static RawPixelData readS8iFromFileStream(JFile file,
			PixelBufferBitMask mask, Header header) {
		RawPixelData pdata;
		if (file == null)
			pdata = null;
		else {
			short s16data[];
			byte b32data[];
			long s_size;
			pdata = new RawPixelData();
			header.readFromJFile(file);
			// The pixel count comes from the header rect: a 64x32 image needs 2048 shorts in
			// 16-bit form or 8192 bytes in 32-bit form. An unknown format gives a null result, but
			// the mask is still read.
			switch (header.file_format) {
			case S8i_16_BIT:
				s_size = (int) header.rect.width * (int) header.rect.height;
				s16data = pdata.pixel16Data = new short[(int) s_size];
				if (pdata != null) {
					file.readShorts(s16data);
				}
				break;
			case S8i_32_BIT:
				s_size = (int) header.rect.width * (int) header.rect.height;
				b32data = pdata.pixel32Data = new byte[(int) s_size * 4];
				if (pdata != null) {
					file.readBytes(b32data);
				}
				break;
			default:
				pdata = null;
				break;
			}

			// The mask follows the pixels as size, width and height ints, then size bytes. A
			// non-positive width or height only logs and skips the bytes. Errors while filling are
			// swallowed, which can leave the mask partly filled.
			synchronized (mask) {
				mask.size = file.readInt();

				mask.width = file.readInt();
				mask.height = file.readInt();
				if (mask.width <= 0 || mask.height <= 0) {
					Log.d("opengl",
							"PixelBuffer.readS8iFromFileStream: mask had a bad width or height! ("
									+ file.path() + "[" + mask.width + ", "
									+ mask.height + "])");
				} else {
					try {
						mask.create(mask.width, mask.height);
						for (int i = 0; i < mask.size; i++) {
							mask.mask[i] = file.readByte();
						}
					} catch (Exception e) {
					}

				}
			}

			file.close();
		}
		return pdata;
	}
}
