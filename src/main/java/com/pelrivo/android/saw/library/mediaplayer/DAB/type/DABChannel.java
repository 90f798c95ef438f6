package com.pelrivo.android.saw.library.mediaplayer.DAB.type;

import com.pelrivo.android.saw.library.mediaplayer.DAB.defaults.EBUChar;
import com.pelrivo.android.saw.library.mediaplayer.DAB.defaults.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One service found by a scan, as the tuner reports it in its channel data (data type 4100). The
 * channel data is a run of fixed-size records of {@link Utils#sCHDATA_SIZE} (44) bytes; numbers are
 * 32-bit little-endian ints:
 * <pre>
 * offset  size  field
 *  0      4     operationMode             (1, 2, 3, 4 and 10 are kept, other records are dropped)
 *  4      4     frequencyBlock            (block code, e.g. 51 for 5A ... 136 for 13F)
 *  8      4     sid                       (service id)
 * 12      4     subChannelId
 * 16      4     dataServiceComponentType  (-1 when the service has none)
 * 20      4     subChannelSize
 * 24      4     fecScheme
 * 28      16    sl                        (service label, EBU Latin characters, padded with 0x00
 *                                          or spaces)
 * </pre>
 */
public class DABChannel {

    private static final int LABEL_OFFSET = 28;
    private static final int LABEL_SIZE = 16;

    public int operationMode;
    private int frequencyBlock;
    private int sid;
    private int subChannelId;
    private int dataServiceComponentType;
    private int subChannelSize;
    private int fecScheme;
    private String sl;

    /**
     * Reads one channel record laid out as described above.
     */
    public static DABChannel getChDbFromData(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, Utils.sCHDATA_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        DABChannel channel = new DABChannel();
        channel.operationMode = buffer.getInt();
        channel.frequencyBlock = buffer.getInt();
        channel.sid = buffer.getInt();
        channel.subChannelId = buffer.getInt();
        channel.dataServiceComponentType = buffer.getInt();
        channel.subChannelSize = buffer.getInt();
        channel.fecScheme = buffer.getInt();

        // the label ends at the first 0x00; trailing padding spaces are dropped
        StringBuilder label = new StringBuilder();
        for (int i = LABEL_OFFSET; i < LABEL_OFFSET + LABEL_SIZE && data[i] != 0; i++) {
            label.append(EBUChar.EBU_SET[EBUChar.getRow(data[i])][EBUChar.getCel(data[i])]);
        }
        channel.sl = label.toString().trim();
        return channel;
    }

    public int getOperationMode() {
        return operationMode;
    }

    public int getFrequencyBlock() {
        return frequencyBlock;
    }

    public int getSid() {
        return sid;
    }

    public int getSubChannelId() {
        return subChannelId;
    }

    public int getDataServiceComponentType() {
        return dataServiceComponentType;
    }

    public int getSubChannelSize() {
        return subChannelSize;
    }

    public int getFecScheme() {
        return fecScheme;
    }

    /**
     * @return the service label, never null
     */
    public String getSl() {
        return sl;
    }
}
