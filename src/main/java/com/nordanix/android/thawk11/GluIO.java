/*
 * Reads big-endian primitive arrays from binary streams, packs and unpacks ints and shorts in byte
 * arrays in the same byte order, and loads "key:value" text resources into a Hashtable. Each
 * stream reader consumes exactly the bytes it parses and leaves the stream just after them, so
 * callers must call the readers in the order the fields appear in the data.
 */
package com.nordanix.android.thawk11;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class GluIO {

    public static byte[] readByteArray(DataInputStream diStrm, int arraySize)
    	throws IOException
    {
    	// readFully fills the whole array or throws EOFException, so a short stream never yields a
    	// partly filled result.
    	byte[] data = new byte[arraySize];
    	diStrm.readFully(data);
    	return data;
    }

    public static int[] readIntArray(DataInputStream diStrm, int arraySize)
    	throws IOException
    {
    	int[] array = new int[arraySize];
    	for (int i = 0; i < arraySize; ++i) {
    		array[i] = diStrm.readInt();
        }
    	return array;
    }
    
	public static byte[] initArrayByte(DataInputStream dis) throws Exception
	{
		// The count prefix is a signed 16-bit value, so at most 32767 elements fit; a prefix with
		// its top bit set is negative and makes the allocation throw.
		int length = dis.readShort();
		byte[] ret = new byte[length];

		for(int i = 0; i < length; i++)
		{
			ret[i] = dis.readByte();
		}

		return ret;
	}

	public static byte[][] initArrayByte2(DataInputStream dis) throws Exception
	{
		int length = dis.readShort();
		// Each row carries its own count prefix, so the rows may differ in length.
		byte[][] ret = new byte[length][];

		for (int i = 0; i < length; i++)
		{
			ret[i] = initArrayByte(dis);
		}

		return ret;
	}

	public static short[] initArrayShort(DataInputStream dis) throws Exception
	{
		int length = dis.readShort();
		short[] ret = new short[length];

		for(int i = 0; i < length; i++)
		{
			ret[i] = dis.readShort();
		}

		return ret;
	}

	public static short[][] initArrayShort2(DataInputStream dis) throws Exception
	{
		int length = dis.readShort();
		short[][] ret = new short[length][];

		for (int i = 0; i < length; i++)
		{
			ret[i] = initArrayShort(dis);
		}

		return ret;
	}

	public static int[] initArrayInt(DataInputStream dis) throws Exception
	{
		int length = dis.readShort();
		int[] ret = new int[length];

		for(int i = 0; i < length; i++)
		{
			ret[i] = dis.readInt();
		}

		return ret;
	}

	public static int[][] initArrayInt2(DataInputStream dis) throws Exception
	{
		int length = dis.readShort();
		int[][] ret = new int[length][];

		for (int i = 0; i < length; i++)
		{
			ret[i] = initArrayInt(dis);
		}

		return ret;
	}

	public static short[] initArrayUbyte(DataInputStream dis) throws Exception
	{
		int length = dis.readShort();
		short[] ret = new short[length];

		for(int i = 0; i < length; i++)
		{
			// read() returns 0..255, which is stored in a short to stay unsigned; at the end of
			// the stream it returns -1, which is stored unchanged.
			ret[i] = (short) dis.read();
		}

		return ret;
	}

	public static short[][] initArrayUbyte2(DataInputStream dis) throws Exception
	{
		int length = dis.readShort();
		short[][] ret = new short[length][];

		for (int i = 0; i < length; i++)
		{
			ret[i] = initArrayUbyte(dis);
		}

		return ret;
	}
	
	public static int readInt(byte data[], int offset)
	{
		// The masks strip the sign extension that Java applies to byte operands, e.g. bytes 0x12,
		// 0x34, 0x56, 0x78 give 0x12345678.
		return (data[offset] << 24) & 0xFF000000 |
			   (data[offset + 1] << 16) & 0xFF0000 |
			   (data[offset + 2] << 8) & 0xFF00 |
			   data[offset + 3] & 0xFF;
	}
	
	public static short readShort(byte data[], int offset)
	{
		return (short)((data[offset] << 8) & 0xFF00 |
					   data[offset + 1] & 0xFF);
	}
	
	public static int writeInt(byte data[], int offset, int value)
	{
		data[offset] = (byte)((value >> 24) & 0xFF);
		data[offset + 1] = (byte)((value >> 16) & 0xFF);
		data[offset + 2] = (byte)((value >> 8) & 0xFF);
		data[offset + 3] = (byte)(value & 0xFF);
		
		// Returns the value it wrote, so a call can be used inside an expression.
		return value;
	}

	public static short writeShort(byte data[], int offset, short value)
	{
		data[offset] = (byte)((value >> 8) & 0xFF);
		data[offset + 1] = (byte)(value & 0xFF);
		
		return value;
	}

	public static void readProperties(Hashtable table, String filename)
	{
		int ch;
		InputStream iStrm = table.getClass().getResourceAsStream(filename);
		
		if (iStrm != null)
		{
			InputStreamReader reader = new InputStreamReader(iStrm);
			StringBuffer sb = new StringBuffer();
		
			while(true)
			{
				try 
				{
					// End of stream with text still buffered is handled by the branch below; only
					// the next -1 read, with the buffer empty, ends the loop.
					if ((ch = reader.read()) == -1 && sb.length() == 0)
					{
						break;
					}
					else if (ch == '\n' || ch == -1)
					{
						String line = sb.toString().trim();
						sb.setLength(0);
						// A line with no ':' (including an empty line) makes substring throw; the
						// catch below drops that line. Only the whole line is trimmed, so "a: b"
						// stores the value " b".
						int idx = line.indexOf(':');
						table.put(line.substring(0, idx), line.substring(idx + 1));
					}
					else
						sb.append((char)ch);
				}
				catch (Exception e)
				{
				}
			}
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
