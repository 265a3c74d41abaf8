/*
 * Turns a binary RSA public key blob, read from a file or a byte array, into a Java PublicKey. The
 * parse checks the header, the algorithm id and the magic string, then reads the little-endian bit
 * length and exponent. It reverses the modulus into big-endian order and builds the key through
 * the RSA KeyFactory. Every failure path returns null rather than throwing. main is a command-line
 * front end that prints the key's fields and can save its encoded form. It reads the static
 * keysize, which only the byte-array parse sets, so it must call getPublicKey first.
 */
package com.dsi.client.lib;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public class MSKeyToJKey {
    private static final byte PUBLICKEYBLOB = 0x6;
    private static final byte CUR_BLOB_VERSION = 0x2;
    private static final short RESERVED = 0x0;
    private static final int CALG_RSA_KEYX = 0x0000a400;
    private static final int CALG_RSA_SIGN = 0x00002400;
    private static final String MAGIC = "RSA1";
    /**
     * Set by getPublicKey(byte[]) as soon as the bit length field is read, even if the blob is
     * then rejected, and shared by every call.
     */
    private static int keysize = 0;

    public static void main(String[] args) {
        java.security.PublicKey pubkey;
        RSAPublicKey rsakey;

        // Takes either the blob path alone or the blob path plus an output file for the encoded
        // key; any other count prints usage.
        if (args.length != 1 && args.length != 2) {
            System.out
                    .println("Usage: java  MSKeytoJkey <PUBLICKEYBLOB file>  [SubjectPublicKeyInfo_pubkey]");
            return;
        }

        pubkey = getPublicKey(args[0]);
        // Casting null yields null, so a failed parse reaches the else branch below.
        rsakey = (RSAPublicKey) pubkey;

        if (rsakey != null) {

            System.out.println("\n---- Public key data for '" + args[0]
                    + "' ----");
            System.out.println("RSA keysize:  " + keysize + " bits");

            BigInteger mod = rsakey.getModulus();
            System.out.println("\nModulus: (base 10)\n" + mod.toString());
            System.out.println("\nModulus: (hex)");
            // toByteArray is two's-complement, so a modulus whose top bit is set shows an extra
            // leading 00 byte.
            displayData(mod.toByteArray());

            BigInteger exp = rsakey.getPublicExponent();
            System.out.println("\nPublic Exponent:\n" + exp.toString());

            System.out.println("\nSubjectPublicKeyInfo encoding:");
            // getEncoded gives the X.509 SubjectPublicKeyInfo DER bytes of the key, and the same
            // bytes go to the optional output file.
            displayData(rsakey.getEncoded());

            if (args.length == 2) {
                try {
                    FileOutputStream fos = new FileOutputStream(args[1]);
                    fos.write(rsakey.getEncoded());
                    fos.close();
                    System.out.println("Wrote SubjectPublicKeyInfo file '"
                            + args[1] + "'");
                } catch (IOException ex) {
                    System.err.println(ex);
                }
            }
        } else {
            System.out.println("FAILED to get PublicKey");
        }
        return;
    }

    public static PublicKey getPublicKey(String mspublickeyblobfile) {
        File blobfile = new File(mspublickeyblobfile);
        // A missing file gives null, the same signal as any parse failure.
        if (!blobfile.exists()) {
            return null;
        }
        int blobsize = (int) blobfile.length();
        byte[] blobdata = new byte[blobsize];

        try {
            FileInputStream freader = new FileInputStream(blobfile);
            freader.read(blobdata, 0, blobsize);
            freader.close();
            return getPublicKey(blobdata);
        } catch (IOException ioe) {
            return null;
        }

    }

    public static PublicKey getPublicKey(byte[] mspublickeyblob) {
        PublicKey pubKey;
        int jint = 0;
        int bitlen = 0;
        int pubexp = 0;
        byte aiKeyAlg[] = new byte[4];
        StringBuffer magic = new StringBuffer(4); // 4 byte string
        DataInputStream dis = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(mspublickeyblob);
            dis = new DataInputStream(bis);

            // The && short-circuits, so the version and reserved fields are read only after the
            // first byte matches; the reserved short must be 0.
            if ((dis.readByte() == PUBLICKEYBLOB)
                    && (dis.readByte() == CUR_BLOB_VERSION)
                    && (dis.readShort() == RESERVED)) {
                jint = 0;
                // Byte i is weighted by 256^i (little-endian), so bytes 00 A4 00 00 give 0xA400,
                // equal to CALG_RSA_KEYX.
                for (int i = 0; i < aiKeyAlg.length; i++) {
                    jint += dis.readUnsignedByte()
                            * (int) (Math.pow(256, i));
                }

            } else {
                return null;
            }

            if (jint == CALG_RSA_KEYX || jint == CALG_RSA_SIGN) {
                // The next four bytes, each taken as one char, must spell MAGIC exactly.
                for (int i = 1; i <= 4; i++) {
                    magic.append((char) dis.readByte());
                }

                if (!magic.toString().equals(MAGIC)) {
                    return null;
                }

                // The bit length and exponent use the same weighting; e.g. bytes 00 08 00 00 give
                // 2048.
                for (int i = 0; i < 4; i++) {
                    bitlen += dis.readUnsignedByte() * (int) (Math.pow(256, i));
                }

                for (int i = 0; i < 4; i++) {
                    pubexp += dis.readUnsignedByte() * (int) (Math.pow(256, i));
                }

                keysize = bitlen;
                // Length is bitlen/8, so 2048 bits means 256 bytes; a shorter read returns null.
                byte[] modulus = new byte[(bitlen / 8)];
                int modbytes = dis.read(modulus);

                if (modbytes != (bitlen / 8)) {
                    return null;
                } else {
                    // The modulus is stored least significant byte first while BigInteger wants
                    // big-endian; signum 1 keeps it positive even when the top bit is set.
                    ReverseMemory(modulus);
                    RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(
                            new BigInteger(1, modulus),
                            BigInteger.valueOf(pubexp));
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    pubKey = keyFactory.generatePublic(pubKeySpec);
                    return pubKey;
                }
            } else {
                return null;
            }
        } catch (Exception exc) {
            return null;
        } finally {
            // Close errors are swallowed so they cannot replace the value already chosen.
            try {
                dis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Swaps mirrored pairs up to the midpoint in place; the middle byte of an odd length stays
     * put, and an empty array is untouched.
     */
    private static void ReverseMemory(byte[] pBuffer) {
        byte btmp;
        int iLength = pBuffer.length;
        for (int i = 0; i < iLength / 2; i++) {
            btmp = pBuffer[i];
            pBuffer[i] = pBuffer[iLength - i - 1];
            pBuffer[iLength - i - 1] = btmp;
        }
    }

    /**
     * Prints each byte as two uppercase hex digits and a space, padding values below 16 (10 prints
     * as 0A), and breaks the line after every 16th byte.
     */
    private static void displayData(byte[] data) {
        int bytecon = 0;
        for (int i = 1; i <= data.length; i++) {
            bytecon = (int) data[i - 1] & 0xff;
            if (bytecon < 16) {
                System.out.print("0"
                        + Integer.toHexString(bytecon).toUpperCase() + " ");
            } else {
                System.out.print(Integer.toHexString(bytecon).toUpperCase()
                        + " ");
            }

            if (i % 16 == 0) {
                System.out.println();
            }
        }
        // When the length is a multiple of 16, this final newline leaves a blank line.
        System.out.println();
    }
}
