/*
 * Holds a fixed-length message signature together with the compressed and uncompressed data sizes,
 * and moves them to and from a ByteBuffer.
 */
package com.mirirel.mvwremotecustclient;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class CMsgSign {
    byte[] byArrSign;                   //Byte array to hold signature.
    int nCompressedDataSize;            //Size of compressed data.
    int nActualDataSize;                //Size of data before compression.

    CMsgSign() {
        byArrSign = new byte[AppConstants.GCSL_MESSAGE_SIGNATURE_LENGTH];
        Arrays.fill(byArrSign, (byte)0);
        nCompressedDataSize = 0;
        nActualDataSize = 0;
    }

    public ByteBuffer ToByteBuffer() {

        // Only the signature bytes are written into the 18-byte buffer, and it comes back with its
        // position just past them, so a reader must flip or rewind it first.
        ByteBuffer byBuffer = ByteBuffer.allocate(18);
        byBuffer.put(byArrSign);
        return byBuffer;
    }

    public void FromByteBuffer(ByteBuffer byBuffer) {

        // Reads in order: enough bytes to fill the signature array, then the compressed size, then
        // the actual size, each as a four-byte int in the buffer's byte order.
        byBuffer.get(this.byArrSign);
        this.nCompressedDataSize = byBuffer.getInt();
        this.nActualDataSize = byBuffer.getInt();
    }
}
