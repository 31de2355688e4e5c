/*
 * Lazily loads and caches game resources by category and index, either as loose files named by
 * index plus the category extension or as byte ranges inside numbered .rpk packs located through
 * an index read from /1.rpk. Each resource has a flag byte at offsets[category]+index: 0x8 cached,
 * 0x2 loose file, 0x40 packed, 0x20 keep raw bytes instead of a decoded Image, 0x4 load during the
 * startup pass. setListener must run first to build the cache and offsets; runLoader then makes
 * the startup pass, reporting progress and a status code to the GameCanvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class ResourceLoader {

	private static Object[][] cache;

	private static int[] counts;

	private static byte[] flags;

	public static final String[] EXTENSIONS = { null, ".png", ".mid", null, null, ".dat", ".plt", ".gtf", ".mmf", ".mp3", ".wav", ".qcp",
			".ott" };

	/**
	 * While true, loadPackedResource leaves the pack stream open so consecutive entries reuse it;
	 * cleared by closeStream and before the last image in loadImages.
	 */
	private static boolean loading = true;

	private static int[] offsets;

	private static InputStream stream;

	private static int[][] sizes = null;

	private static byte[][] packages = null;

	private static int currentPackage = 2;

	private static DataInputStream dataStream;

	/**
	 * Bytes consumed from the open pack, used to skip forward without reopening it.
	 */
	private static int bytesRead = 0;

	private static int loadedCount = 0;

	private static GameCanvas listener;

	private static boolean paused = false;

	private static Object lock = new Object();

	private static Class resourceClass;

	/**
	 * Walks each category from 1, indexing flags by a running total that equals offsets[i];
	 * entries with flag 0 or already cached only count toward progress. Always returns 0, and the
	 * finally block closes any pack stream even when a load throws.
	 */
	private static int loadAll() throws IOException, RecordStoreException {
		listener.setHudText(1);
		try {
			int total = 0;
			int i = 1;
			int categoryCount = counts.length;
			while (i < categoryCount) {
				int count = counts[i];
				if (count >= 1) {
					for (int j = 0; j < count; j++) {
						waitWhilePaused();
						int flag = flags[total + j];
						if (flag == 0 || (flag & 0x8) != 0) {
							loadedCount++;
							continue;
						}
						// Startup-marked entries load from a loose file when 0x2 is set, else from
						// a pack when 0x40 is set.
						if ((flag & 0x4) != 0) {
							if ((flag & 0x2) != 0) {
								preloadResource(i, j);
							} else if ((flag & 0x40) != 0) {
								loadPackedResource(i, j);
							}
						}
						listener.setProgress(++loadedCount, offsets[0]);
						Thread.yield();
					}
					total += count;
				}
				i++;
			}
		} finally {
			closeStream(null);
		}
		return 0;
	}

	/**
	 * Checks the paused flag under lock every 100 ms and returns once it is false; interruptions
	 * are ignored.
	 */
	private static void waitWhilePaused() {
		while (true) {
			synchronized (lock) {
				if (!paused) {
					return;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	private static void closeStream(OutputStream out) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
		}
		stream = null;
		dataStream = null;
		loading = false;
	}

	/**
	 * Example: counts {x, 3, 2} gives offsets[1]=0, offsets[2]=3 and offsets[0]=5, the total used
	 * as the progress maximum.
	 */
	public static final void setListener(GameCanvas canvas) {
		listener = canvas;
		resourceClass = canvas.getClass();
		counts = ResourceTable.counts;
		flags = ResourceTable.flags;
		int categoryCount = counts.length;
		cache = new Object[categoryCount][];
		offsets = new int[categoryCount];
		int running = 0;
		for (int i = 1; i < categoryCount; i++) {
			int count = counts[i];
			if (count > 0) {
				cache[i] = new Object[count];
			}
			offsets[i] = running;
			running += count;
		}
		offsets[0] = running;
	}

	/**
	 * Loads count consecutive image ids into dest, which then needs count slots, or into a new
	 * array; loading stays true until the last one so a pack is read in one pass and then closed.
	 * With evict, each cache entry is dropped after decoding.
	 */
	public static final Image[] loadImages(Image[] dest, int startIdx, int count, int colorKey, boolean evict) {
		Image[] result = dest;
		if (dest == null) {
			result = new Image[count];
		}
		loading = true;
		for (int i = 0; i < count; i++) {
			waitWhilePaused();
			if (i == count - 1) {
				loading = false;
			}
			result[i] = null;
			result[i] = loadImage(startIdx, colorKey);
			if (evict) {
				releaseResource(1, startIdx);
			}
			startIdx++;
			Thread.yield();
		}
		return result;
	}

	/**
	 * The low 16 bits select the image and the sign-extended rest the palette: (3<<16)|12 loads
	 * image 12 with palette 3.
	 */
	public static final Image imageById(int packed) {
		int resId = packed & 0xffff;
		int param = packed >> 16;
		return loadImage(resId, param);
	}

	public static final Image loadImage(int id, int colorKey) {
		Image result = null;
		if (cache[1][id] == null) {
			preloadResource(1, id);
		}
		// Raw-byte images are decoded on every call, so a palette can be applied; others return
		// the cached Image.
		if ((flags[offsets[1] + id] & 0x20) != 0) {
			byte[] originalPalette = (byte[]) cache[1][id];
			byte[] saved = null;
			int swatchOffset = 41;
			int replLen = 0;
			if (colorKey != 0) {
				// temporarily patch the stored image bytes with another palette before decoding
				byte[] newPalette = getBytes(6, colorKey);
				// The palette replaces exactly its own length of bytes from offset 41, and those
				// bytes are saved first.
				replLen = newPalette.length;
				saved = new byte[replLen];
				System.arraycopy(originalPalette, swatchOffset, saved, 0, replLen);
				System.arraycopy(newPalette, 0, originalPalette, swatchOffset, replLen);
			}
			result = Image.createImage(originalPalette, 0, originalPalette.length);
			if (colorKey != 0) {
				// Restores the saved bytes so the cached data is unchanged for the next call with
				// any palette.
				System.arraycopy(saved, 0, originalPalette, swatchOffset, replLen);
			}
		} else {
			result = (Image) cache[1][id];
		}
		return result;
	}

	/**
	 * Loads on first use; returns null if the load failed, since load failures are swallowed.
	 */
	public static final byte[] getBytes(int type, int index) {
		if (cache[type][index] == null) {
			preloadResource(type, index);
		}
		return (byte[]) cache[type][index];
	}

	/**
	 * Uncached loose files and packed entries stream straight from the jar, packed ones skipped to
	 * the entry's start; cached entries are served from their bytes.
	 */
	public static final InputStream openStream(int type, int index) {
		InputStream result = null;
		int flag = flags[offsets[type] + index];
		if ((flag & 0x8) == 0 && (flag & 0x2) != 0) {
			StringBuffer sb = new StringBuffer();
			sb.append("/").append(index).append(EXTENSIONS[type]);
			result = resourceClass.getResourceAsStream(sb.toString());
		} else if ((flag & 0x8) == 0 && (flag & 0x40) != 0) {
			result = resourceClass.getResourceAsStream(new StringBuffer().append("/").append(packages[type][index]).append(".rpk").toString());
			try {
				if (sizes[type][index] > 0) {
					new DataInputStream(result).skipBytes(sizes[type][index]);
				}
			} catch (Exception e) {
			}
		} else {
			result = new ByteArrayInputStream(getBytes(type, index));
		}
		return result;
	}

	/**
	 * Per category from 1: an int count, then count pairs of int offset and pack-number byte,
	 * stored at indices 1..count; slot 0 stays 0, and the extra slot lets index+1 be read.
	 */
	public static final void readIndex() throws IOException {
		InputStream in = resourceClass.getResourceAsStream("/1.rpk");
		DataInputStream dis = new DataInputStream(in);
		sizes = new int[counts.length][];
		packages = new byte[counts.length][];
		int i = 1;
		int categoryCount = counts.length;
		while (i < categoryCount) {
			int count = dis.readInt();
			sizes[i] = new int[count + 1];
			packages[i] = new byte[count + 1];
			int j = 1;
			while (j <= count) {
				sizes[i][j] = dis.readInt();
				packages[i][j] = dis.readByte();
				j++;
			}
			i++;
		}
		dis.close();
	}

	public static final void loadPackedResource(int type, int index) {
		try {
			int flagBase = offsets[type];
			int flag = flags[flagBase + index];
			if ((flag & 0x8) == 0) {
				if ((flag & 0x40) == 0) {
					throw new IOException("err res:" + type + "," + index);
				}
				if (sizes == null) {
					readIndex();
				}
				// A negative start means reading from the pack's beginning with the next value as
				// the size; a negative next value is the negated size; otherwise the size is next
				// minus start, e.g. 100 and 350 give 250.
				int rawOffset = sizes[type][index];
				int offset = rawOffset;
				if (offset < 0) {
					offset = 0;
				}
				int nextOffset = sizes[type][index + 1];
				// reuse the open pack stream when the entry lies further ahead in the same pack
				if (stream == null || currentPackage != packages[type][index] || bytesRead > offset) {
					if (stream != null) {
						stream.close();
						stream = null;
					}
					stream = resourceClass.getResourceAsStream("/" + packages[type][index] + ".rpk");
					dataStream = new DataInputStream(stream);
					bytesRead = dataStream.skipBytes(offset);
				} else {
					bytesRead += dataStream.skipBytes(offset - bytesRead);
				}
				currentPackage = packages[type][index];
				int entrySize = 0;
				if (nextOffset < 0) {
					entrySize = -nextOffset;
				} else if (rawOffset < 0) {
					entrySize = nextOffset;
				} else {
					entrySize = nextOffset - offset;
				}
				byte[] buf = new byte[entrySize];
				dataStream.readFully(buf, 0, entrySize);
				bytesRead += entrySize;
				// Outside a loading pass the pack is closed after each read.
				if (!loading) {
					try {
						stream.close();
					} catch (IOException e) {
					}
					dataStream = null;
					stream = null;
				}
				int cacheType = type;
				// Category-1 entries without 0x20 are decoded to Images; all others keep their
				// bytes.
				int dispatch = (flag & 0x20) != 0 ? 0 : cacheType;
				switch (dispatch) {
				default:
					cache[cacheType][index] = buf;
					break;
				case 1:
					cache[dispatch][index] = Image.createImage(buf, 0, entrySize);
					break;
				}
				// Marked cached only after success; exceptions are swallowed, leaving the entry
				// uncached so later calls retry.
				flags[flagBase + index] |= 8;
			}
		} catch (Exception e) {
		}
	}

	public static final void preloadResource(int type, int index) {
		try {
			byte[] buf = null;
			int flagBase = offsets[type];
			int flag = flags[flagBase + index];
			if ((flag & 0x8) == 0) {
				if ((flag & 0x2) != 0) {
					// The loose path is a slash, the index and the category extension.
					StringBuffer sb = new StringBuffer(8);
					sb.append("/");
					sb.append(index);
					sb.append(EXTENSIONS[type]);
					int cacheType = type;
					int dispatch = (flag & 0x20) != 0 ? 0 : cacheType;
					switch (dispatch) {
					default:
						buf = readResourceBytes(sb.toString());
						cache[cacheType][index] = buf;
						break;
					case 1:
						cache[dispatch][index] = Image.createImage(sb.toString());
						break;
					}
				} else {
					if ((flag & 0x40) == 0) {
						throw new IOException("err res:" + type + "," + index);
					}
					// marks the entry loaded itself, once it has loaded
					loadPackedResource(type, index);
					return;
				}
				flags[flagBase + index] |= 8;
			}
		} catch (Exception e) {
		}
	}

	public static final byte[] readResourceBytes(String path) throws IOException {
		// Reads in 5120-byte chunks until read returns no data.
		byte[] buf = new byte[5120];
		InputStream in = resourceClass.getResourceAsStream(path);
		DataInputStream dis = new DataInputStream(in);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int n = buf.length;
		int read;
		while ((read = dis.read(buf, 0, n)) > 0) {
			baos.write(buf, 0, read);
		}
		in.close();
		return baos.toByteArray();
	}

	public static final boolean releaseResource(int type, int index) {
		if (cache[type][index] != null) {
			int flagBase = offsets[type];
			cache[type][index] = null;
			// And-ing with -9 clears only the cached bit 0x8, so the entry can load again; returns
			// false when nothing was cached.
			flags[flagBase + index] = (byte) (flags[flagBase + index] & -9);
			return true;
		}
		return false;
	}

	public static final void releaseRange(int type, int start, int count) {
		int i = count - 1;
		while (i >= 0) {
			releaseResource(type, start);
			i--;
			start++;
		}
	}

	/**
	 * Status codes: 0 from loadAll, 4 for a full record store, 3 for other record-store errors, 2
	 * for anything else; the full-store catch must stay ahead of its superclass
	 * RecordStoreException.
	 */
	public static final void runLoader() {
		try {
			int result = loadAll();
			listener.resetProgress(result, null);
		} catch (RecordStoreFullException e) {
			listener.resetProgress(4, null);
		} catch (RecordStoreException e) {
			listener.resetProgress(3, null);
		} catch (Exception e) {
			listener.resetProgress(2, null);
		}
	}

}
