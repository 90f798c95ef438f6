/*
 * Turns Dmb data events into channel lists, text and images for two listeners. onData dispatches
 * on the event category. The channel-signal payload is cut into fixed-size records, and each
 * record is parsed into a DABChannel. DLS payloads become a String and SLS payloads become a
 * Bitmap; three other categories are only logged. DLS and SLS use the same layout: a little-endian
 * int header, a little-endian int byte length, and then that many bytes starting at offset 8.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelrivo.android.saw.library.mediaplayer.DAB.defaults.EBUChar;
import com.pelrivo.android.saw.library.mediaplayer.DAB.defaults.Utils;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBChannelSignal;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBPlayerDataChanged;
import com.pelrivo.android.saw.library.mediaplayer.DAB.type.DABChannel;
import com.lge.broadcast.tdmb.Dmb;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class DataCallback implements Dmb.DataCallback {
    private static final String TAG = DataCallback.class.getSimpleName();

    private final DMBChannelSignal channelListener;
    private final DMBPlayerDataChanged dataListener;

    public DataCallback(DMBChannelSignal channelListener, DMBPlayerDataChanged dataListener) {
        this.channelListener = channelListener;
        this.dataListener = dataListener;
    }


    public ArrayList<DABChannel> processChannelSignalReceived(int dataSize, byte[] dataArray) {
        Log.d(TAG, "processChannelSignalReceived()");
        ArrayList<DABChannel> channels = new ArrayList<DABChannel>();

        // The count is clamped to the real array length, so a dataSize larger than the array
        // cannot read past its end. A null array gives zero records and an empty list.
        int receiveSize = dataArray == null ? 0 : Math.min(dataSize, dataArray.length);
        byte[] tmpBuffer;

        // Integer division drops any trailing partial record; for example, a payload two and a
        // half records long yields 2 channels.
        int receiveChNum = receiveSize / Utils.sCHDATA_SIZE;
        Log.d(TAG, "receiveChNum = " + receiveChNum);

        for (int i = 0; i < receiveChNum; i++) {
            tmpBuffer = new byte[Utils.sCHDATA_SIZE];
            System.arraycopy(dataArray, i * Utils.sCHDATA_SIZE, tmpBuffer, 0, Utils.sCHDATA_SIZE);
            DABChannel c  = DABChannel.getChDbFromData(tmpBuffer);
            // Only records whose operationMode is one of these five values are kept; all others
            // are dropped without a log entry.
            if (c.operationMode == 1 || c.operationMode == 2 || c.operationMode == 3 || c.operationMode == 10 || c.operationMode == 4) {
                channels.add(c);
            }
        }
        return channels;
    }

    public void processDLSReceiveDone(byte[] data) {
        Log.d(TAG, "processDLSReceiveDone()");
        // With no data listener, the payload is not decoded at all.
        DMBPlayerDataChanged curListener = this.dataListener;
        if (curListener != null) {
            String dls = decodeDLS(data);
            curListener.onTextChanged(dls);
        }
    }


    public void processSSTriggeringMode(byte[] data) {
        Log.d(TAG, "processSSTriggeringMode()");
        DMBPlayerDataChanged curListener = this.dataListener;
        if (curListener != null) {
            Bitmap bmp = decodeSLS(data);
            curListener.onImageChanged(bmp);
        }
    }

    /**
     * Returns null if the array is shorter than the 8-byte header, or if the declared length is
     * negative or longer than the bytes after the header. For example, a 20-byte array accepts
     * lengths from 0 to 12. A charSet value that matches no branch also returns null, because dls
     * stays null.
     */
    public static String decodeDLS(byte[] encdata) {
        Log.d(TAG, "decodeDLS()");
        if (encdata == null || encdata.length < 8) {
            return null;
        }
        // The byte order is set before both getInt calls, so the header is read little-endian. The
        // rewind is needed because put leaves the position at the end of the buffer.
        ByteBuffer bb = ByteBuffer.allocate(encdata.length);
        bb.put(encdata);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) bb).rewind();

        int charSet = bb.getInt();
        Log.d(TAG, "charSet = " + charSet);
        int strLength = bb.getInt();
        Log.d(TAG, "strLength = " + strLength);
        if (strLength < 0 || strLength > encdata.length - 8) {
            return null;
        }

        byte[] sArray = new byte[strLength];
        System.arraycopy(encdata, 8, sArray, 0, strLength);

        String dls = null;
        // If the runtime does not support a named charset, the catch returns a fixed placeholder
        // string instead of null.
        try {
            // EBU : 0
            // ISO-LATIN-1 : 4
            // ISO-LATIN-2 : 5
            // KSC5601 : 6
            // ISO/IEC 10646 UCS2 : 15
            if (charSet == 6) { // KSC5601
                dls = new String(sArray, 0, strLength, "KSC5601");
            } else if (charSet == 4 || charSet == 4) { // ISO-LATIN-1
                dls = new String(sArray, 0, strLength, "ISO-8859-1");
            } else if (charSet == 0) { // EBU
				String teststr = "";
				dls = "";
				// Each byte is looked up in the EBUChar.EBU_SET table by its getRow and getCel
				// indexes, and the characters are appended in order.
				for(int i=0; i < strLength; i++) {
					byte temp = sArray[i];
					teststr += " " + String.format("%02x", temp);
					dls += EBUChar.EBU_SET[EBUChar.getRow(temp)][EBUChar.getCel(temp)];
				}
            } else if (charSet == 15) { // ISO/IEC 10646 UCS2
                dls = new String(sArray, 0, strLength, "UTF8");
            }
        } catch (UnsupportedEncodingException e) {
            dls = new String("unsupported DLS string");
            e.printStackTrace();
        }
        Log.d(TAG, "dls = " + dls);
        return dls;
    }

    /**
     * Applies the same header and length checks as decodeDLS. The first int is only logged, and
     * BitmapFactory returns null when the bytes are not a decodable image.
     */
    public static Bitmap decodeSLS(byte[] encdata) {
        Log.d(TAG, "decodeSLS() called ");
        if (encdata == null || encdata.length < 8) {
            return null;
        }

        ByteBuffer bb = ByteBuffer.allocate(encdata.length);
        bb.put(encdata);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) bb).rewind();

        int imgSet = bb.getInt();
        Log.d(TAG, "imgSet = " + imgSet);

        int imgLength = bb.getInt();
        Log.d(TAG, "imgLength = " + imgLength);
        if (imgLength < 0 || imgLength > encdata.length - 8) {
            return null;
        }
        byte[] image = new byte[imgLength];
        System.arraycopy(encdata, 8, image, 0, imgLength);
        return BitmapFactory.decodeByteArray(image, 0, imgLength);
    }

    @Override
    public void onData(int eventCategory, int param1, byte[] data, Dmb dmbService) {
        // The channel list is built only when a channel listener exists. param1 carries the byte
        // count that limits parsing.
        if (eventCategory == 4100) {
            Log.d(TAG, "DMB_CHANNEL_SIGNAL_RECEIVED");
            DMBChannelSignal curListener = this.channelListener;
            if (curListener != null) {
                ArrayList<DABChannel> channels = processChannelSignalReceived(param1,data);
                curListener.onChannelSignalReceived(channels);
            }
        } else if (eventCategory == 4097) {
            Log.d(TAG, "DMB_DLS_RECEIVED");
            processDLSReceiveDone(data);
        } else if (eventCategory == 4098) {
            Log.d(TAG, "DMB_SLS_RECEIVED");
            processSSTriggeringMode(data);
        } else if (eventCategory == 4160) {
            // These three categories only log the payload size; nothing is passed to a listener.
            Log.d(TAG, "FIC length = " + data.length);
        } else if (eventCategory == 4224) {
            Log.d(TAG, "PAD DataGroup length = " + data.length);
        } else if (eventCategory == 4352) {
            Log.d(TAG, "PACKET DataGroup length = " + data.length);
        }

    }
}
