package org.britevel.android.utils.update;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * A flight-controller firmware image read from a file: a PX4 ".px4" file (JSON with board_id,
 * image_size and the image as base64 of zlib data) or a raw ".bin" image. The image is padded with
 * 0xFF to a multiple of 4 bytes, as the bootloader programs words. A file that cannot be read or
 * decoded leaves the image null.
 */
public class Firmware {

    /** Board id the .px4 file is built for; -1 for a raw image, which fits any board. */
    private int boardId = -1;
    private byte[] image;

    public Firmware(String path) {
        try {
            byte[] bytes = readFile(new File(path));
            if (path.toLowerCase().endsWith(".px4")) {
                JSONObject json = new JSONObject(new String(bytes, "UTF-8"));
                boardId = json.getInt("board_id");
                byte[] packed = Base64.decode(json.getString("image"), Base64.DEFAULT);
                bytes = inflate(packed, json.getInt("image_size"));
            }
            if (bytes.length > 0) image = pad(bytes);
        } catch (IOException | JSONException | DataFormatException | IllegalArgumentException e) {
            e.printStackTrace();
            image = null;
        }
    }

    public byte[] getImage() {
        return image;
    }

    public int getBoardId() {
        return boardId;
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static byte[] inflate(byte[] packed, int size) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(packed);
        byte[] out = new byte[size];
        int n = 0;
        while (n < size && !inflater.finished()) {
            int r = inflater.inflate(out, n, size - n);
            if (r == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
            n += r;
        }
        boolean complete = inflater.finished() && n == size;
        inflater.end();
        if (!complete) throw new DataFormatException("image is not " + size + " bytes");
        return out;
    }

    private static byte[] pad(byte[] bytes) {
        int size = (bytes.length + 3) / 4 * 4;
        byte[] padded = Arrays.copyOf(bytes, size);
        Arrays.fill(padded, bytes.length, size, (byte) 0xFF);
        return padded;
    }
}
