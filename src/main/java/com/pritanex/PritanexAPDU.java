/*
 * Models a smart card command APDU whose case is fixed by the constructor used: header only (1),
 * header plus Le (2), header plus data (3), or header, data and Le (4). getAPDU() builds the bytes
 * from that case, and the Parcel constructor reads back the seven fields in the order
 * writeToParcel writes them.
 */
package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 
 * @see javax.smartcardio.CommandAPDU
 */
public final class PritanexAPDU {
	private final int cla;
	private final int ins;
	private final int p1;
	private final int p2;
	/**
	 * createFromParcel relies on the private Parcel constructor, so reads there must stay in the
	 * same order as the writes in writeToParcel.
	 */
	static Parcelable.Creator<PritanexAPDU> CREATOR = new Parcelable.Creator<PritanexAPDU>() {
		public PritanexAPDU createFromParcel(Parcel p) {
			return new PritanexAPDU(p);
		}

		public PritanexAPDU[] newArray(int size) {
			return new PritanexAPDU[size];
		}
	};

	int describeContents() {
		return 0;
	}

	void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.cla);
		dest.writeInt(this.ins);
		dest.writeInt(this.p1);
		dest.writeInt(this.p2);
		dest.writeByteArray(this.data);
		dest.writeInt(this.le);
		dest.writeInt(this.apduCase);
	}

	private PritanexAPDU(Parcel p) {
		this.cla = p.readInt();
		this.ins = p.readInt();
		this.p1 = p.readInt();
		this.p2 = p.readInt();
		this.data = p.createByteArray();
		this.le = p.readInt();
		this.apduCase = p.readInt();
	}

	private final int apduCase;
	private final byte[] data;
	private final int le;

	public PritanexAPDU(int cla, int ins, int p1, int p2) {
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;

		this.apduCase = 1;
		this.data = new byte[0];
		this.le = 0;
	}

	public PritanexAPDU(int cla, int ins, int p1, int p2, int le) {
		// Le must fit in one byte; 0 stands for 256, as getNe() shows.
		if ((le < 0) || (le > 255)) {
			throw new IllegalArgumentException(
					"le must be between 0 and 255 inclusive (0 encodes 256)");
		}
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		this.le = le;

		this.apduCase = 2;
		this.data = new byte[0];
	}

	public PritanexAPDU(int cla, int ins, int p1, int p2, byte[] data) {
		if (data == null)
			throw new NullPointerException();
		// A data length of 256 is allowed because getLc() encodes it as 0 in the single Lc byte.
		if ((data.length < 1) || (data.length > 256)) {
			throw new IllegalArgumentException(
					"data length must be between 1 and 256 inclusive");
		}
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		this.data = data;

		this.apduCase = 3;
		this.le = 0;
	}

	public PritanexAPDU(int cla, int ins, int p1, int p2, byte[] data,
			int le) {
		if (data == null)
			throw new NullPointerException();
		if ((le < 0) || (le > 255)) {
			throw new IllegalArgumentException(
					"le must be between 0 and 255 inclusive (0 encodes 256)");
		}
		if ((data.length < 1) || (data.length > 256)) {
			throw new IllegalArgumentException(
					"data length must be between 1 and 256 inclusive");
		}
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		this.data = data;
		this.le = le;

		this.apduCase = 4;
	}

	/**
	 * Get the entire APDU as a byte array
	 * 
	 * @return The APDU as a byte array
	 */
	public byte[] getAPDU() {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// ByteArrayOutputStream.write(int) keeps only the low 8 bits, so header values above 255
		// are truncated to one byte.
		byteStream.write(cla);
		byteStream.write(ins);
		byteStream.write(p1);
		byteStream.write(p2);
		if ((apduCase == 3) || (apduCase == 4)) {
			// For case 4 with 3 data bytes and le 0, the output is 4 header bytes, 03, the 3 data
			// bytes, then 00: 9 bytes in all.
			byteStream.write(getLc());
			try {
				byteStream.write(data);
			} catch (IOException e) {
				/* Can't happen since we are in memory bytestream */
			}
		}
		if ((apduCase == 2) || (apduCase == 4)) {
			byteStream.write(le);
		}
		return byteStream.toByteArray();
	}

	int getNe() {
		// Turns the one-byte Le into a count, for example le 0 gives 256 and le 16 gives 16.
		return le == 0 ? 256 : le;
	}

	public int getCLA() {
		return cla;
	}

	public int getINS() {
		return ins;
	}

	public int getP1() {
		return p1;
	}

	public int getP2() {
		return p2;
	}

	public int getLc() {
		// A length of 256 does not fit in one byte, so it is written as 0; lengths 1 to 255 are
		// written as is.
		return data.length < 256 ? data.length : 0;
	}

	public byte[] getLcData() {
		// Returns a copy, so a caller changing the result does not change the bytes getAPDU()
		// writes.
		return data.clone();
	}

	public int getCase() {
		return apduCase;
	}

	public int getLe() {
		return le;
	}

	@Override
	public String toString() {
		return PritanexUtil.getHexString(getAPDU());
	}
}
