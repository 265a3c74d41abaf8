package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Response Class for APDU commands.
 */
public final class PritanexResponseAPDU
{
	private final byte[] data;
	private final int SW1;
	private final int SW2;

	static Parcelable.Creator<PritanexResponseAPDU> CREATOR = new Parcelable.Creator<PritanexResponseAPDU>()
	{       

		@Override
		public PritanexResponseAPDU[] newArray(int size)
		{           
			return new PritanexResponseAPDU[size];
		}           

		@Override
		public PritanexResponseAPDU createFromParcel(Parcel source)
		{
			return new PritanexResponseAPDU(source);
		}           

	};

	/**
	 * Write order data, SW1, SW2 must match the read order in the Parcel constructor.
	 */
	void writeToParcel(Parcel dest, int parcelableWriteReturnValue)
	{
		dest.writeByteArray(data);
		dest.writeInt(SW1);
		dest.writeInt(SW2);
	}

	private PritanexResponseAPDU(Parcel source)
	{
		this.data = source.createByteArray();
		this.SW1 = source.readInt();
		this.SW2 = source.readInt();
	}

	/**
	 * Empty data with status 0/0, so isSuccessful returns false.
	 */
	PritanexResponseAPDU()
	{
		this.data = new byte[0];
		this.SW1 = 0;
		this.SW2 = 0;
	}



	/**
	 * Creates a PritanexResponseAPDU instance.
	 * @param data The response data.
	 * @param sw1 The SW1 part of the status word.
	 * @param sw2 The SW2 part of the status word.
	 */
	public PritanexResponseAPDU(byte[] data, int sw1, int sw2)
	{
		// The array is stored without copying. Masking keeps each status byte in 0..255; for
		// example, -112 (a sign-extended 0x90) becomes 144.
		this.data = data;
		SW1 = sw1 & 0xff;
		SW2 = sw2 & 0xff;
	}

	/**
	 * Creates a PritanexResponseAPDU instance from a byte-stream.
	 * @param stream The response data followed by the two status bytes.
	 */
	public PritanexResponseAPDU(byte[] stream)
	{
		if (stream.length < 2)
		{
			throw new IllegalArgumentException("stream must be >= 2 bytes long");
		}

		// The last two bytes are the status word. For example, {01 02 90 00} gives data {01 02},
		// SW1 0x90 and SW2 0x00, while exactly two bytes gives empty data.
		this.data = new byte[stream.length-2];
		System.arraycopy(stream, 0, data, 0, data.length);

		SW1 = Util.unsigned(stream[stream.length-2]);
		SW2 = Util.unsigned(stream[stream.length-1]);
	}


	/**
	 * Gets the SW status bytes.
	 * @return The SW1 part of the status word.
	 */
	public int getSW1()
	{
		return SW1;
	}

	/**
	 * Gets the SW status bytes.
	 * @return The SW2 part of the status word.
	 */
	public int getSW2()
	{
		return SW2;
	}

	/**
	 * Gets the data portion of the response package.
	 * @return The data part of the response.
	 */
	public byte[] getData()
	{
		// A copy, so callers cannot alter this response's data.
		return (byte[]) data.clone();
	}

	/**
	 * Determines success of the operation.
	 * @return True if response status words indicates success. 
	 */
	public boolean isSuccessful()
	{
		// Only 90 00 counts; every other status word returns false.
		return SW1 == 0x90 && SW2 == 0x00;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(PritanexUtil.getHexString(data));
		sb.append(" ");
		sb.append(PritanexUtil.getHexString((byte)SW1, (byte)SW2));
		return sb.toString();
	}

}
