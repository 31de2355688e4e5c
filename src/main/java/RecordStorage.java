import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage
{
	// These track the amount of records and their layout in each RecordStore.

	// Set in allocateField.
	private static final byte[] recordCounts = new byte[4];

	private static final byte[] fieldCounts = new byte[4];

	private static final byte[][] fieldSizes = new byte[4][];

	// Initialized statically.
	private static final byte[] recordSizes;
	private static final byte[][] fieldOffsets;

	static
	{
		byte[] sizes;

		sizes = allocateField(0, 2, 1);

		sizes[0] = 1;
		sizes[1] = 1;

		sizes = allocateField(1, 4, 1);

		sizes[0] = 1;
		sizes[1] = 1;
		sizes[2] = 1;
		sizes[3] = 1;

		sizes = allocateField(2, 1, 2);

		sizes[0] = 4;

		sizes = allocateField(3, 1, 1);

		sizes[0] = 1;

		// Initialize the tables that make CRUD much easier.

		recordSizes = new byte[fieldCounts.length];
		fieldOffsets = new byte[fieldCounts.length][];

		for (int i = 0; i < fieldCounts.length; ++i)
		{
				fieldOffsets[i] = new byte[fieldCounts[i]];

				for (int j = 1; j < fieldCounts[i]; ++j)
				{
						fieldOffsets[i][j] = (byte)
							(fieldOffsets[i][j - 1] + fieldSizes[i][j - 1]);

						if (j == fieldCounts[i] - 1)
						{
								recordSizes[i] = (byte)
									(fieldOffsets[i][j] + fieldSizes[i][j]);
						}
				}

				recordSizes[i] = (byte)
					(fieldOffsets[i][fieldCounts[i] - 1] + fieldSizes[i][fieldCounts[i] - 1]);
		} // for each record-store.
	}

	// Create field-size record.
	private static byte[] allocateField(int store, int fieldCount, int recordCount)
	{
		fieldCounts[store] = (byte) fieldCount;
		recordCounts[store] = (byte) recordCount;

		byte[] sizes = new byte[fieldCount];

		fieldSizes[store] = sizes;

		return sizes;
	}

	// Set default values for new records.
	private static void initRecord(int store, int index, byte[] fields)
	{
		// Set any non-zero defaults explicitly here.

		switch(store)
		{
			case 0:

				fields[0] = 1;
				break;
		}
	}

	// Returns true if no stores existed and they were created.
	public static final boolean createStores()
	{
		if(RecordStore.listRecordStores() == null)
		{
			RecordStore store = null;

			try
			{
				for(int i = 0; i < recordCounts.length; ++i)
				{
					store = RecordStore.openRecordStore(Integer.toString(i), true);

					for(int j = 0; j < recordCounts[i]; ++j)
					{
						byte[] fields = new byte[recordSizes[i]];

						initRecord(i, j, fields);

						store.addRecord(fields, 0, fields.length);
					}

					store.closeRecordStore();
				}
			}
			catch(RecordStoreException ex)
			{
				closeQuietly(store);
			}

			return true;
		}
		else
		{
			return false;
		}
	}


	public static final void rewriteStore(int storeIndex)
	{
		RecordStore store = null;

		try
		{
			store = RecordStore.openRecordStore(Integer.toString(storeIndex), false);

			// Record-index integers in RMS are 1-based, not 0-based.
			for(int j = 0; j < recordCounts[storeIndex]; ++j)
			{
				byte[] fields = new byte[recordSizes[storeIndex]];

				initRecord(storeIndex, j, fields);

				store.setRecord(j + 1, fields, 0, fields.length);
			}

			store.closeRecordStore();
		}
		catch(RecordStoreException ex)
		{
			closeQuietly(store);
		}
	}

	// Return raw bytes from any field in any record.
	public static final byte[] readField(int store, int record, int field)
	{
		byte[] fieldBytes = new byte[fieldSizes[store][field]];

		RecordStore rs = null;

		try
		{
			rs = RecordStore.openRecordStore(Integer.toString(store), false);

			byte[] fields = rs.getRecord(record + 1); // 1-based.

			rs.closeRecordStore();

			System.arraycopy(fields, fieldOffsets[store][field], fieldBytes, 0, fieldBytes.length);
		}
		catch(Exception ex)
		{
			closeQuietly(rs);
		}

		return fieldBytes;
	}


	// Return field as integer (big-endian).
	public static final int readInt(int store, int record, int field)
	{
		byte[] fieldBytes = readField(store, record, field);

		int result = 0;

		for (int i = fieldBytes.length - 1; i >= 0; --i)
		{
				result |= (0xFF & fieldBytes[i]) << (8 * (fieldBytes.length - 1 - i));
		}

		return result;
	}


	// Return true if field read exactly 1, false otherwise.

	public static final boolean readFlag(int store, int record, int field)
	{
		return (readInt(store, record, field) == 1);
	}


	// Write any byte array to any field in a record.

	public static final void writeField(int store, int record, int field, byte[] src)
	{
		RecordStore rs = null;

		try
		{
			rs = RecordStore.openRecordStore(Integer.toString(store), false);

			byte[] fields = rs.getRecord(record + 1); // 1-based.

			System.arraycopy(src, 0, fields, fieldOffsets[store][field], fieldSizes[store][field]);

			rs.setRecord(record + 1, fields, 0, fields.length); // 1-based.

			rs.closeRecordStore();
		}
		catch(Exception ex)
		{
			closeQuietly(rs);
		}
	}


	// Alternative writer that doesn't require the number to be placed into a byte array first.

	public static final void writeInt(int store, int record, int field, int src)
	{
		byte[] fieldBytes = new byte[fieldSizes[store][field]];

		for (int i = fieldBytes.length - 1; i >= 0; --i)
		{
				fieldBytes[fieldBytes.length - 1 - i] = (byte) (src >>> (8 * i));
		}

		writeField(store, record, field, fieldBytes);
	}

	private static void closeQuietly(RecordStore store)
	{
		try
		{ store.closeRecordStore(); }
		catch(Exception ex2)
		{}
	}
}
