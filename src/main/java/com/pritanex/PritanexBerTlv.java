package com.pritanex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Class holds information about a BER-TLV object, and allows the user of the
 * library to look up sub-objects by tag value.
 * 
 * <p>
 * EMV payment cards store their data in this format. This class allows
 * developers to interpret the raw data returned from the card when performing
 * an EMV payment transaction.
 * </p>
 * 
 */
public final class PritanexBerTlv {
	/**
	 * Search cursor for findNextObjectByTag. It is set when this node is returned and cleared only
	 * by resetObjectFoundFlags, so two searches over the same tree share one position and disturb
	 * each other.
	 */
	private boolean objectFoundAlready = false;

	private byte[] tagLengthRawData = null;
	private int tag = 0;
	private int length = 0;
	private boolean valueIsPrimitive = false;
	private byte[] primitiveValue = null;
	/**
	 * This is an empty array, never null, for primitive objects, so the tree walks can loop over
	 * it without a null check.
	 */
	private PritanexBerTlv[] bertlvValue = null;

	/**
	 * Parse the provided byte array as a BERTLV object
	 * 
	 * @param data
	 *            An array containing BERTLV data.
	 * @throws PritanexIOException
	 */
	public PritanexBerTlv(byte[] data) throws PritanexIOException {
		ByteArrayInputStream dataStream = new ByteArrayInputStream(data);
		// Only the first object in data is parsed, and any bytes after it are ignored.
		readObject(dataStream);
	}

	/**
	 * Parse an input stream of data as a BERTLV object
	 * 
	 * @param dataStream
	 *            a data stream containing BERTLV data.
	 */
	public PritanexBerTlv(ByteArrayInputStream dataStream) throws PritanexIOException {
		// Reads exactly one object from the current position and leaves the stream just past it.
		// readObject relies on this to parse sibling objects one after another.
		readObject(dataStream);
	}

	/**
	 * Retrieve the tag value of this object
	 * 
	 * @return The tag value
	 */
	public int getTag() {
		return tag;
	}

	/**
	 * Determines if this BERTLV object has a primitive value type or a BERTLV
	 * object as a value type. BERTLV is inherantly recursive.
	 * 
	 * @return true if primitive, false if BERTLV object
	 */
	public boolean isValuePrimitive() {
		return valueIsPrimitive;
	}

	/**
	 * Determines if this BERTLV object has a primitive value type or a BERTLV
	 * object as a value type. BERTLV is inherantly recursive.
	 * 
	 * @return true if it is a BERTLV object, false if it has a primitive value
	 */
	public boolean isValueBerTlv() {
		return (valueIsPrimitive == false);
	}

	/**
	 * Retrieves the raw value data of this BERTLV field.
	 * 
	 * @return Array of data
	 */
	public byte[] getPrimitiveValue() {
		return primitiveValue;
	}

	/**
	 * Retrieves an array of BERTLV objects from a tag which has a composite
	 * value type.
	 * 
	 * @return Array of BERTLV objects
	 */
	public PritanexBerTlv[] getBerTlvValue() {
		return bertlvValue;
	}

	/**
	 * Retrieves the raw tag/length/value data of this object
	 * 
	 * @return the raw tag/length/value data
	 */
	public byte[] getRawData() {
		ByteArrayOutputStream rawDataStream = new ByteArrayOutputStream();
		try {
			rawDataStream.write(tagLengthRawData);
			rawDataStream.write(primitiveValue);
		} catch (IOException ex) {
		}

		return rawDataStream.toByteArray();
	}

	/**
	 * Traverses the tree from the current object and resets all the
	 * objectFoundAlready boolean flags. This is done to allow subsequent calls
	 * to findObjectByTag() to be able to return the same tag again. To reset
	 * every BERTLV object that was read, this operation recurses down the tree.
	 */
	private void resetObjectFoundFlags() {
		// Recurse down the tree...
		objectFoundAlready = false;
		for (int i = 0; i < bertlvValue.length; i++) {
			bertlvValue[i].resetObjectFoundFlags();
		}
	}

	/**
	 * Recursively searches the tree for the next object with the desired tag.
	 * 
	 * @param lookingForTag
	 *            The tag to look for
	 * @return The next object by the specified tag label, or null if not found
	 */
	private PritanexBerTlv findObjectByTagRecurse(int lookingForTag) {
		// The search is preorder and depth-first. A constructed node that matches is returned
		// before its children, and the next call skips it and searches them.
		if ((tag == lookingForTag) && (objectFoundAlready == false)) {
			objectFoundAlready = true;
			return this;
		}

		// if this object is primitive, then it means we've come to the end of
		// the recursion
		else if (valueIsPrimitive)
			return null;

		// this object is BERTLV recursively-defined, so search it
		else {
			for (int i = 0; i < bertlvValue.length; i++) {
				PritanexBerTlv tmp = bertlvValue[i].findObjectByTagRecurse(lookingForTag);
				if (tmp != null)
					return tmp;
			}
		}

		// if it gets here, then we didn't find the object
		return null;
	}

	/**
	 * Recursively searches the tree for the first object with the desired tag.
	 * 
	 * @param tag
	 *            The tag to look for
	 * @return The first object by the specified tag label, or null if not found
	 */
	public PritanexBerTlv findObjectByTag(int tag) {
		// Clearing the flags first makes this return the first match even after earlier
		// findNextObjectByTag calls.
		resetObjectFoundFlags();
		return findObjectByTagRecurse(tag);
	}

	/**
	 * Recursively searches the tree for the next object with the desired tag.
	 * This method should only be called after findObjectByTag. This method will
	 * return the next object with the same tag value which findObjectByTag had
	 * returned previously. It will return null if no more matches are found.
	 * 
	 * @param tag
	 *            The tag to look for
	 * @return The next object by the specified tag label, or null if not found
	 */
	public PritanexBerTlv findNextObjectByTag(int tag) {
		// There is no reset, so each call continues after the last match. On a tree that has never
		// been searched it finds the first match.
		return findObjectByTagRecurse(tag);
	}

	/**
	 * Reads a BERTLV data structure on an input stream
	 * 
	 * @param dataStream
	 *            The stream of data to read
	 * @throws PritanexIOException
	 */
	private void readObject(ByteArrayInputStream dataStream) throws PritanexIOException {
		ByteArrayOutputStream tagLengthDataStream = new ByteArrayOutputStream();

		// read the tag
		tag = parseTag(dataStream, tagLengthDataStream);

		// read the length
		length = parseLength(dataStream, tagLengthDataStream);

		// finished reading tag-length data
		tagLengthRawData = tagLengthDataStream.toByteArray();

		// read the data
		if (length > dataStream.available())
			throw new PritanexIOException("Unexpected end of data");
		primitiveValue = new byte[length];
		int i;
		// The value is read byte by byte so that a value shorter than its declared length fails
		// instead of being left zero-filled.
		for (i = 0; i < length; i++) {
			int currentByte = dataStream.read();
			if (currentByte < 0)
				throw new PritanexIOException("Unexpected end of data");
			else
				primitiveValue[i] = (byte) currentByte;
		}

		Vector<PritanexBerTlv> bertlvObjects = new Vector<PritanexBerTlv>();
		// if the value is not a primitive type, then we need to recurse...
		if (valueIsPrimitive == false) {
			// Children are parsed from a separate stream over this value only, so a child never
			// consumes the parent's following siblings. A child that runs past the value fails
			// with an end-of-data error.
			ByteArrayInputStream valueStream = new ByteArrayInputStream(primitiveValue);
			while (valueStream.available() > 0) {
				PritanexBerTlv tmpBerTlv = new PritanexBerTlv(valueStream);
				bertlvObjects.addElement(tmpBerTlv);
			}
		}

		// create the BERTLV array
		bertlvValue = new PritanexBerTlv[bertlvObjects.size()];
		for (i = 0; i < bertlvObjects.size(); i++) {
			bertlvValue[i] = bertlvObjects.elementAt(i);
		}
	}

	/**
	 * Read the tag data from an input stream
	 * 
	 * @param dataStream
	 *            The stream of data to read
	 * @param tagLengthStream
	 *            A stream to copy the tag data to
	 * @return The tag value
	 * @throws PritanexIOException
	 */
	private int parseTag(ByteArrayInputStream dataStream, ByteArrayOutputStream tagLengthStream)
			throws PritanexIOException {
		int currentByte = 0;
		int tagLength = 0;
		int tag = 0;

		// tags shall not be 0, so search for a non-zero byte
		while (currentByte == 0) {
			currentByte = dataStream.read();
			if (currentByte < 0)
				throw new PritanexIOException("Unexpected end of data");
			else if (tagLengthStream != null)
				tagLengthStream.write(currentByte);
		}

		// grab first byte of tag
		tag = currentByte;
		tagLength++;

		// if the constructed bit (0x20) is not set, then this tag holds a
		// primitive value
		if ((currentByte & 0x20) == 0) {
			valueIsPrimitive = true;
		}

		// if bits 0-4 are all set, a second byte must be read at the minimum
		if ((currentByte & 0x1F) == 0x1F) {
			while (true) {
				// make sure we haven't read too much
				if (tagLength > 3)
					throw new PritanexIOException("Tag length is greater than 3");

				// read next byte. if bit 7 is set, then this is also part of
				// the tag. if bits 0-6 all zero, then we've reached the end
				currentByte = dataStream.read();

				if (tagLengthStream != null)
					tagLengthStream.write(currentByte);

				if (currentByte < 0)
					throw new PritanexIOException("Unexpected end of data");

				tag = (tag << 8) | currentByte;
				tagLength++;

				if (((currentByte & 0x80) == 0) || ((currentByte & 0x7F) == 0))
					break;
			}
		}

		return tag;
	}

	/**
	 * Read the length data from an input stream
	 * 
	 * @param dataStream
	 *            The stream of data to read
	 * @param tagLengthStream
	 *            A stream to copy the length data to
	 * @return The length of the data field
	 * @throws PritanexIOException
	 */
	private int parseLength(ByteArrayInputStream dataStream, ByteArrayOutputStream tagLengthStream)
			throws PritanexIOException {

		// first byte values 0x00 to 0x7f indicate the value size in bytes
		int currentByte = dataStream.read();

		if (tagLengthStream != null)
			tagLengthStream.write(currentByte);

		if (currentByte < 0)
			throw new PritanexIOException("Unexpected end of data");
		else if (currentByte >= 0x80) {
			// use long to avoid overflow while accumulating the length
			long length = 0;

			// the first byte indicates the length size. make sure we haven't
			// read too much
			int fieldLength = currentByte & 0x7F;

			// More than four length bytes cannot fit in an int.
			if (fieldLength > 4) {
				throw new PritanexIOException("Length is longer than 2GB - this is unsupported");
			} else {

				// the amount of following length bytes is indicated by the
				// first byte

				int i = 0;
				// Length bytes are shifted in big-endian. For example, 0x82 0x01 0x2C reads two
				// bytes, giving 0x012C = 300. A first byte of exactly 0x80 runs the loop zero
				// times and gives a length of 0.
				for (i = 0; i < fieldLength; i++) {
					currentByte = dataStream.read();

					if (tagLengthStream != null)
						tagLengthStream.write(currentByte);

					if (currentByte < 0) {
						throw new PritanexIOException("Unexpected end of data");
					}

					length = (length << 8) | currentByte;
				}

				// Four bytes can reach 0xFFFFFFFF, which would turn negative in an int, so the
				// length is accumulated in a long and checked here.
				if (length > Integer.MAX_VALUE) {
					throw new PritanexIOException("Length is longer than 2GB - this is unsupported");
				}

				currentByte = (int) length;
			}
		}
		// In the short form the first byte itself is the length, from 0 to 127.
		return currentByte;
	}
}
