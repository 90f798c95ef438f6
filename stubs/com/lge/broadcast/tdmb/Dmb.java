// Stand-in for the T-DMB/DAB tuner device API (com.lge.broadcast.tdmb.Dmb), which no registry
// serves and which needs the tuner hardware. It plays no audio: it answers the app's DAB code
// (mediaplayer/DAB) through the same callbacks, with channels and data read from an input file.
//
// Input: the system property "dmb.input" names a text file (UTF-8). Without the property the tuner
// finds no channel on any frequency block. A named file that cannot be read makes open() throw
// (the app then treats DAB as unsupported). One entry a line; blank lines and lines starting with
// '#' are skipped; numbers are decimal:
//
//   channel <block> <hex>            one channel record for frequency block <block> (e.g. 136), in
//                                    hex (spaces allowed), exactly as the device delivers it: the
//                                    record DABChannel.getChDbFromData reads, Utils.sCHDATA_SIZE
//                                    bytes. A block with at least one record has a signal.
//   dls <block> <subChannelId> <text> a DLS text for that service, sent as charset 4
//                                    (ISO-8859-1): 4-byte little-endian charset, 4-byte
//                                    little-endian length, then the bytes.
//   sls <block> <subChannelId> <file> an SLS image file (path relative to the input file's
//                                    folder), sent as 4-byte little-endian image type 0, 4-byte
//                                    little-endian length, then the file's bytes.
//
// Behaviour, as the DAB code expects it:
//   find(block)        onSignal(0x101) when the block has channel records, else onSignal(0).
//   data(4100, 1)      onData(4100, length, all channel records of the tuned block) once (an empty
//                      array when it has none).
//   init(..., cb)      keeps cb for the events of later selects.
//   select(mode, block, subChannelId, ...)
//                      event 2049 (service ok) when the block has channel records, else 3073
//                      (channel could not be set); once a service is selected, data(4097, 1) sends
//                      its DLS texts and data(4098, 1) its SLS images, in file order.
//   data(type, 0)      stops that data type; exit() stops the service and all data.
//   getSignal          the tuned block's lock status (0x101 or 0).
//   getFic, getDataGroup, setAudio, setVideoDimension
//                      nothing: the stand-in has no FIC, data groups, audio or video output.
//   release()          ends the tuner; later calls do nothing.
// Callbacks arrive in call order on the main thread (the app's DAB listeners update views), never
// inside the call that asked.
package com.lge.broadcast.tdmb;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dmb {

    public interface AudioCallback {
        void onAudio(int eventCategory, int param, Dmb dmbService);
    }

    public interface DataCallback {
        void onData(int eventCategory, int param1, byte[] data, Dmb dmbService);
    }

    public interface EventCallback {
        void onEvent(int event, Dmb dmbService);
    }

    public interface SignalCallback {
        void onSignal(int lockStatus, Dmb dmbService);
    }

    public interface VideoCallback {
        void onVideo(int eventCategory, int param, Dmb dmbService);
    }

    private static final String TAG = "Dmb";
    private static final String INPUT_PROPERTY = "dmb.input";

    private static final int DATA_CHANNELS = 4100;
    private static final int DATA_DLS = 4097;
    private static final int DATA_SLS = 4098;
    private static final int EVENT_SERVICE_OK = 2049;
    private static final int EVENT_ERROR_SET_CHANNEL = 3073;
    private static final int SIGNAL_LOCKED = 0x101;
    private static final int SIGNAL_NONE = 0;
    private static final int CHARSET_LATIN1 = 4;

    /** Input read at open: channel records by block, DLS/SLS payloads by service key. */
    private final Map<Integer, List<byte[]>> channels;
    private final Map<String, List<byte[]>> dls;
    private final Map<String, List<byte[]>> sls;

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private boolean released;
    private int tunedBlock = -1;
    private EventCallback eventCallback;
    /** "block/subChannelId" of the selected service, or null. */
    private String selectedService;
    private DataCallback dlsCallback;
    private DataCallback slsCallback;

    private Dmb(Map<Integer, List<byte[]>> channels, Map<String, List<byte[]>> dls, Map<String, List<byte[]>> sls) {
        this.channels = channels;
        this.dls = dls;
        this.sls = sls;
    }

    /** Opens the tuner with the input named by the "dmb.input" system property (none: no channels). */
    public static Dmb open() {
        Map<Integer, List<byte[]>> channels = new HashMap<>();
        Map<String, List<byte[]>> dls = new HashMap<>();
        Map<String, List<byte[]>> sls = new HashMap<>();
        String input = System.getProperty(INPUT_PROPERTY);
        if (input != null && !input.isEmpty()) {
            try {
                readInput(new File(input), channels, dls, sls);
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Cannot read DMB input " + input + ": " + e.getMessage(), e);
            }
        }
        return new Dmb(channels, dls, sls);
    }

    public synchronized void init(int mode, int onOff, int option, EventCallback callback) {
        if (released) {
            return;
        }
        eventCallback = callback;
    }

    public synchronized void exit() {
        selectedService = null;
        dlsCallback = null;
        slsCallback = null;
    }

    public synchronized void release() {
        exit();
        eventCallback = null;
        released = true;
        mainThread.removeCallbacksAndMessages(null);
    }

    public synchronized void find(int frequencyBlock, final SignalCallback callback) {
        if (released) {
            return;
        }
        tunedBlock = frequencyBlock;
        final int lock = lockStatus(frequencyBlock);
        post(() -> callback.onSignal(lock, this));
    }

    public synchronized void setFreq(int frequencyBlock) {
        tunedBlock = frequencyBlock;
    }

    public synchronized int getSignal(int option) {
        return lockStatus(tunedBlock);
    }

    public synchronized void data(final int dataType, int onOff, final DataCallback callback) {
        if (released) {
            return;
        }
        if (dataType == DATA_CHANNELS) {
            if (onOff != 0) {
                final byte[] records = concat(channels.get(tunedBlock));
                post(() -> callback.onData(DATA_CHANNELS, records.length, records, this));
            }
        } else if (dataType == DATA_DLS) {
            dlsCallback = onOff != 0 ? callback : null;
            sendServiceData(DATA_DLS, dls, dlsCallback);
        } else if (dataType == DATA_SLS) {
            slsCallback = onOff != 0 ? callback : null;
            sendServiceData(DATA_SLS, sls, slsCallback);
        }
    }

    public void select(int mode, int frequencyBlock, int subChannelId, VideoCallback videoCallback, AudioCallback audioCallback) {
        selectService(frequencyBlock, subChannelId);
    }

    public void select(int mode, int frequencyBlock, int subChannelId, int dataServiceComponentType, int subChannelSize,
            int fecScheme, VideoCallback videoCallback, AudioCallback audioCallback) {
        selectService(frequencyBlock, subChannelId);
    }

    public void getFic(int frequencyBlock) {
    }

    public void getDataGroup(int group) {
    }

    public void setAudio(int volume, int option) {
    }

    public void setVideoDimension(int x, int y, int width, int height, int rotation, SurfaceHolder holder) {
    }

    private synchronized void selectService(int frequencyBlock, int subChannelId) {
        if (released) {
            return;
        }
        tunedBlock = frequencyBlock;
        final boolean found = lockStatus(frequencyBlock) == SIGNAL_LOCKED;
        selectedService = found ? serviceKey(frequencyBlock, subChannelId) : null;
        final EventCallback callback = eventCallback;
        if (callback != null) {
            final int event = found ? EVENT_SERVICE_OK : EVENT_ERROR_SET_CHANNEL;
            post(() -> callback.onEvent(event, this));
        }
        if (found) {
            sendServiceData(DATA_DLS, dls, dlsCallback);
            sendServiceData(DATA_SLS, sls, slsCallback);
        }
    }

    /** Sends the selected service's payloads of one type, when both a service and a callback are set. */
    private void sendServiceData(final int dataType, Map<String, List<byte[]>> payloads, final DataCallback callback) {
        if (callback == null || selectedService == null) {
            return;
        }
        List<byte[]> list = payloads.get(selectedService);
        if (list == null) {
            return;
        }
        for (final byte[] payload : list) {
            post(() -> callback.onData(dataType, payload.length, payload, this));
        }
    }

    private int lockStatus(int frequencyBlock) {
        List<byte[]> records = channels.get(frequencyBlock);
        return records != null && !records.isEmpty() ? SIGNAL_LOCKED : SIGNAL_NONE;
    }

    private void post(Runnable callback) {
        mainThread.post(() -> {
            try {
                callback.run();
            } catch (RuntimeException e) {
                Log.w(TAG, "callback failed", e);
            }
        });
    }

    private static String serviceKey(int frequencyBlock, int subChannelId) {
        return frequencyBlock + "/" + subChannelId;
    }

    private static byte[] concat(List<byte[]> parts) {
        if (parts == null) {
            return new byte[0];
        }
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        ByteBuffer buffer = ByteBuffer.allocate(length);
        for (byte[] part : parts) {
            buffer.put(part);
        }
        return buffer.array();
    }

    /** A payload with the 8-byte little-endian header (type, length) the DAB code decodes. */
    private static byte[] withHeader(int type, byte[] body) {
        return ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(type).putInt(body.length).put(body).array();
    }

    private static void readInput(File file, Map<Integer, List<byte[]>> channels,
            Map<String, List<byte[]>> dls, Map<String, List<byte[]>> sls) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        File folder = file.getAbsoluteFile().getParentFile();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 4);
            String kind = parts[0];
            if (kind.equals("channel") && parts.length >= 3) {
                int block = Integer.parseInt(parts[1]);
                String hex = line.split("\\s+", 3)[2].replaceAll("\\s+", "");
                add(channels, block, hex(hex, i + 1));
            } else if (kind.equals("dls") && parts.length == 4) {
                String key = serviceKey(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                add(dls, key, withHeader(CHARSET_LATIN1, parts[3].getBytes(StandardCharsets.ISO_8859_1)));
            } else if (kind.equals("sls") && parts.length == 4) {
                String key = serviceKey(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                File image = new File(parts[3]);
                if (!image.isAbsolute()) {
                    image = new File(folder, parts[3]);
                }
                add(sls, key, withHeader(0, Files.readAllBytes(image.toPath())));
            } else {
                throw new IOException("line " + (i + 1) + " is not an entry: " + line);
            }
        }
    }

    private static <K> void add(Map<K, List<byte[]>> map, K key, byte[] value) {
        List<byte[]> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }

    private static byte[] hex(String hex, int lineNumber) throws IOException {
        if (hex.length() % 2 != 0) {
            throw new IOException("line " + lineNumber + ": odd number of hex digits");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IOException("line " + lineNumber + ": not hex: " + hex);
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }
}
