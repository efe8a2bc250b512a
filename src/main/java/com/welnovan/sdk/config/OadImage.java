/*
 * Holds a firmware image in memory and cuts it into numbered blocks for transfer. The constructor
 * keeps the raw bytes and creates an OadImageHeader over them, but the header fields are filled
 * only when validate() runs. validate() must therefore come before getHeaderForImageNotify() and
 * getVersion(), which read those fields. setBlockSize() must come before getBlockCount() and
 * getBlockDataForTransfer(), since it works out the block count and the last block size they use.
 */
package com.welnovan.sdk.config;

import com.welnovan.sdk.logging.BlkiLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

class OadImage {

    /**
     * The whole file as read; blocks are slices of it, and getRawImageData() returns this array
     * itself.
     */
    private byte[] mRawData;
    private int mBlockSize;
    private int mBlockCount;
    private int mLastBlockSize;
    private OadImageHeader mImageHeader;

    OadImage(byte[] rawData) {
        mRawData = rawData;
        mImageHeader = new OadImageHeader(rawData);
    }

    /**
     * mtuSize is the full block size, including the 4-byte index, and must exceed 4, since 4 makes
     * the divisor zero. For example, 244 gives 240 payload bytes; 1000 raw bytes then give 4 full
     * blocks plus a 40-byte remainder, so 5 blocks.
     */
    void setBlockSize(int mtuSize) {
        mBlockSize = mtuSize;
        int dataBlockSize = mBlockSize - 4;
        mBlockCount = mRawData.length / dataBlockSize;
        mLastBlockSize = mRawData.length - (dataBlockSize * mBlockCount);
        // A zero remainder means the data divides evenly (960 bytes at 240 gives 4 blocks), so no
        // block is added and the last block counts as full size, not empty.
        if (mLastBlockSize > 0)
            mBlockCount += 1;
        else
            mLastBlockSize = dataBlockSize;

        BlkiLog.debug("setBlockSize: raw=%d, mBlockSize=%d, mBlockCount=%d, mLastBlockSize=%d",
                mRawData.length, mBlockSize, mBlockCount, mLastBlockSize);
    }

    int getBlockCount() {
        return mBlockCount;
    }

    /**
     * The payload starts at index times the full payload size, even for the shorter last block.
     * With mBlockSize 244, index 4 of 5 starts at offset 960, carries 40 bytes and yields a
     * 44-byte packet. The index is not range-checked here.
     */
    byte[] getBlockDataForTransfer(int index) {
        int headerSize = 4;
        int payLoadSize = mBlockSize - headerSize;
        int offset = payLoadSize * index;
        if (index == (mBlockCount - 1)) {
            // last block has another size
            payLoadSize = mLastBlockSize;
        }

        int count = payLoadSize + headerSize;
        ByteBuffer buffer = ByteBuffer.wrap(new byte[count]);

        // size 4 bytes (Interpreted as block index, LSO first)
        for (int i = 0; i < 4; i++) {
            buffer.put((byte) ((index >> (i * 8)) & 0xff));
        }

        // payload of firmware binary
        byte[] bytes = Arrays.copyOfRange(mRawData, offset, offset + payLoadSize);
        buffer.put(bytes);

        // The buffer was sized to exactly the header plus the payload, so its backing array is the
        // finished packet.
        bytes = buffer.array();

        BlkiLog.debug("getBlockDataForTransfer: bytes=%s", Util.dataToHexString(bytes));

        return bytes;
    }

    /**
     * Gets image header for image notify. Only 22 bytes so no MTU issue.
     */
    public byte[] getHeaderForImageNotify() {
        // 22 bytes header data
        byte[] data = new byte[22];
        // The fields total 8+1+1+4+4+4 = 22 bytes and are zero until validate() has parsed the
        // header.
        int destPos = 0;
        int len = 0;

        // 1.) image ID value
        len = mImageHeader.TIOADEoadImageIdentificationValue.length;
        System.arraycopy(mImageHeader.TIOADEoadImageIdentificationValue, 0, data, destPos, len);
        destPos += mImageHeader.TIOADEoadImageIdentificationValue.length;

        //2) BIM version
        data[destPos] = mImageHeader.TIOADEoadBIMVersion;
        destPos++;

        //3) Image Header version
        data[destPos] = mImageHeader.TIOADEoadImageHeaderVersion;
        destPos++;

        //4) Image information
        System.arraycopy(mImageHeader.TIOADEoadImageInformation, 0, data, destPos, mImageHeader.TIOADEoadImageInformation.length);
        destPos += mImageHeader.TIOADEoadImageInformation.length;

        //5) Image length - only lower 4 bytes are needed in the notify message
        for (int i = 0; i < 4; i++) {
            // Writes the length low byte first; 0x00012345 becomes 45 23 01 00.
            data[destPos] = (byte) ((int) (mImageHeader.TIOADEoadImageLength >> (8 * i)) & 0xFF);
            destPos++;
        }

        //6) Image software version - only lower 4 bytes are needed in the notify message
        System.arraycopy(mImageHeader.TIOADEoadImageSoftwareVersion, 0, data, destPos, mImageHeader.TIOADEoadImageSoftwareVersion.length);
        destPos += mImageHeader.TIOADEoadImageSoftwareVersion.length;

        BlkiLog.debug("getHeaderForImageNotify: data=%s", Util.dataToHexString(data));

        return data;
    }

    public byte[] getRawImageData() {
        return mRawData;
    }

    /**
     * Turns the four version bytes into characters, passes that string through
     * Util.stringToHexData, and prints the first two resulting bytes as zero-padded three-digit
     * decimals joined by a dot. It returns null when the version array does not hold exactly four
     * bytes.
     */
    String getVersion() {
        byte[] versionBytes = mImageHeader.TIOADEoadImageSoftwareVersion;
        if (versionBytes == null || versionBytes.length != 4) {
            BlkiLog.error("getVersion: version not defined");
            return null;
        }
        String versionString = String.format("%c%c%c%c", versionBytes[0], versionBytes[1], versionBytes[2], versionBytes[3]);
        versionBytes = Util.stringToHexData(versionString);
        String version = String.format(Locale.getDefault(),"%03d.%03d", versionBytes[0], versionBytes[1]);
        BlkiLog.debug("getVersion: %s", version);
        return version;
    }

    /**
     * Parses the header from the raw data as a side effect. It returns false on short data, an ID
     * mismatch, a missing security segment or a signer mismatch.
     */
    boolean validate() {
        return mImageHeader.validateImage();
    }
}
