/*
 * Immutable pair of int pen coordinates that Android can send through a Parcel; writeToParcel
 * writes x then y, and CREATOR rebuilds a point by reading them back.
 */
package com.pritanex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One pen point of a signature capture, as the service sends it to the listeners.
 */
public final class PritanexSignatureCapturePoint implements Parcelable
{
	public static final Parcelable.Creator<PritanexSignatureCapturePoint> CREATOR = new Parcelable.Creator<PritanexSignatureCapturePoint>() {
		public PritanexSignatureCapturePoint[] newArray(int size) {
			return new PritanexSignatureCapturePoint[size];
		}

		public PritanexSignatureCapturePoint createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first readInt becomes x, which
			// matches the order writeToParcel writes them.
			return new PritanexSignatureCapturePoint(source.readInt(), source.readInt());
		}
	};

	public final int x;
	public final int y;

	public PritanexSignatureCapturePoint(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(x);
		dest.writeInt(y);
	}
}
