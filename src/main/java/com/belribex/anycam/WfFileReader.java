/*
 * Reads a chunked container from a stream or a random-access file and returns the first data chunk
 * whose type group and id match the request, with its data decrypted. Both readers check an 8-byte
 * signature, take the byte order from the next byte, skip a 2-byte value and require a header
 * chunk of type 0. They then scan chunk records until a match, or until an end chunk of type -1,
 * which makes them return null. The source is closed on a match or an end chunk.
 */
package com.belribex.anycam;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class WfFileReader {
    /**
     * One record: data size, type and id as 4-byte ints in the file's byte order, then data of
     * that size (left null when the size is 0 or less), then 4 checksum bytes kept as a string.
     */
    public static final class Chunk {
        /**
         * The hundreds part is the group matched against the request, and the remainder modulo 100
         * selects the decryption; for example, 503 is group 5 with scheme 3.
         */
        int type;
        int id;
        public byte[] data;
        String checksum;
    }

    /**
     * Replaces each chunk's data by removing a leading prefix, 16 bytes for schemes 2 and 5 and 8
     * bytes for 3 and 4, and decrypting the rest. Other remainders, including the negative ones
     * that negative types give in Java (for example, -103 % 100 is -3), leave the data as it is.
     * Data shorter than the prefix, or null data, throws.
     */
    private static void decryptChunks(List<Chunk> chunks) {
        for (Chunk chunk : chunks) {
            switch (chunk.type % 100) {
                case 2: {
                    byte[] passwordBytes = new byte[16];
                    System.arraycopy(chunk.data, 0, passwordBytes, 0, passwordBytes.length);
                    byte[] encrypted = new byte[(chunk.data.length - 16)];
                    System.arraycopy(chunk.data, 16, encrypted, 0, encrypted.length);
                    // The result is taken from encrypted itself, so this call must write its
                    // output into that array.
                    CryptoUtils.decryptInPlace(passwordBytes, encrypted);
                    chunk.data = encrypted;
                    break;
                }
                case 3: {
                    byte[] key = new byte[8];
                    System.arraycopy(chunk.data, 0, key, 0, key.length);
                    byte[] data = new byte[(chunk.data.length - 8)];
                    System.arraycopy(chunk.data, 8, data, 0, data.length);
                    // Schemes 3, 4 and 5 use DES, DESede and AES with key sizes 64, 192 and 128,
                    // and pass the chunk's prefix as the separate byte argument.
                    chunk.data = CryptoUtils.decrypt("DES", CryptoUtils.deriveKey(new String(new byte[]{}), CryptoUtils.createSalt(new String(new byte[]{})), 64), key, data);
                    break;
                }
                case 4: {
                    byte[] key = new byte[8];
                    System.arraycopy(chunk.data, 0, key, 0, key.length);
                    byte[] data = new byte[(chunk.data.length - 8)];
                    System.arraycopy(chunk.data, 8, data, 0, data.length);
                    chunk.data = CryptoUtils.decrypt("DESede", CryptoUtils.deriveKey(new String(new byte[]{}), CryptoUtils.createSalt(new String(new byte[]{})), 192), key, data);
                    break;
                }
                case 5: {
                    byte[] key16 = new byte[16];
                    System.arraycopy(chunk.data, 0, key16, 0, key16.length);
                    byte[] data16 = new byte[(chunk.data.length - 16)];
                    System.arraycopy(chunk.data, 16, data16, 0, data16.length);
                    chunk.data = CryptoUtils.decrypt("AES", CryptoUtils.deriveKey(new String(new byte[]{}), CryptoUtils.createSalt(new String(new byte[]{})), 128), key16, data16);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The caller's stream is closed here on a match or an end chunk, so it must not be used again
     * afterwards; if an exception is thrown, it is left open.
     */
    public static Chunk readChunkFromStream(InputStream stream, int type, int id) throws IOException {
        boolean littleEndian = true;
        List<Chunk> chunks = new ArrayList<>();
        if ("".equals(CryptoUtils.bytesToString(readBytes(stream, 8)))) {
            // A nonzero flag byte switches every later multi-byte field to big-endian.
            if (readBytes(stream, 1)[0] != (byte) 0) {
                littleEndian = false;
            }
            decodeUnsignedShort(readBytes(stream, 2), littleEndian);
            // The first record after the preamble must be the header of type 0; its contents are
            // read and then discarded.
            if (readChunkStream(stream, littleEndian).type != 0) {
                throw new IOException("WF file first chunk is not a header");
            }
            Chunk chunk;
            do {
                chunk = readChunkStream(stream, littleEndian);
                if (chunk.type == -1) {
                    stream.close();
                    return null;
                }
                checkChunkType(chunk.type);
            } while (chunk.type / 100 != type || chunk.id != id);
            chunks.add(chunk);
            // Only the matched chunk is in the list, so only that chunk is decrypted.
            decryptChunks(chunks);
            stream.close();
            return chunk;
        }
        throw new IOException("Not a WF file.");
    }

    public static Chunk readChunkFromFile(String filePath, int type, int id) throws IOException {
        boolean littleEndian = true;
        List<Chunk> chunks = new ArrayList<>();
        RandomAccessFile randomAccessFile = new RandomAccessFile(new File(filePath), "");
        byte[] buffer = new byte[8];
        randomAccessFile.readFully(buffer);
        if ("".equals(CryptoUtils.bytesToString(buffer))) {
            // read() returns the byte as 0 to 255, or -1 at the end of the file, and -1 also
            // selects big-endian.
            if (randomAccessFile.read() != 0) {
                littleEndian = false;
            }
            // RandomAccessFile reads big-endian by itself, so only the little-endian case needs
            // manual decoding; both branches discard the value.
            if (littleEndian) {
                byte[] shortBuffer = new byte[2];
                randomAccessFile.readFully(shortBuffer);
                decodeUnsignedShort(shortBuffer, true);
            } else {
                randomAccessFile.readUnsignedShort();
            }
            if (readChunkFile(randomAccessFile, littleEndian).type != 0) {
                throw new IOException("WF file first chunk is not a header");
            }
            Chunk chunk;
            do {
                chunk = readChunkFile(randomAccessFile, littleEndian);
                if (chunk.type == -1) {
                    randomAccessFile.close();
                    return null;
                }
                checkChunkType(chunk.type);
            } while (chunk.type / 100 != type || chunk.id != id);
            chunks.add(chunk);
            decryptChunks(chunks);
            randomAccessFile.close();
            return chunk;
        }
        throw new IOException("Not a WF file.");
    }

    private static Chunk readChunkFile(RandomAccessFile file, boolean littleEndian) throws IOException {
        Chunk chunk = new Chunk();
        int dataSize = littleEndian ? readLittleEndianInt(file) : file.readInt();
        chunk.type = littleEndian ? readLittleEndianInt(file) : file.readInt();
        chunk.id = littleEndian ? readLittleEndianInt(file) : file.readInt();
        if (dataSize > 0) {
            // Compares the declared size with the bytes left before allocating, so a bad size
            // throws EOFException instead of allocating a large array.
            if (dataSize > file.length() - file.getFilePointer()) {
                throw new EOFException();
            }
            byte[] data = new byte[dataSize];
            file.readFully(data);
            chunk.data = data;
        }
        byte[] checksumBytes = new byte[4];
        file.readFully(checksumBytes);
        chunk.checksum = CryptoUtils.bytesToString(checksumBytes);
        return chunk;
    }

    /**
     * Here a short read at the end of the stream shows up as BufferUnderflowException from
     * decodeInt, not EOFException, and a short data read just gives a shorter array.
     */
    private static Chunk readChunkStream(InputStream stream, boolean littleEndian) throws IOException {
        Chunk chunk = new Chunk();
        int dataSize = decodeInt(readBytes(stream, 4), littleEndian);
        chunk.type = decodeInt(readBytes(stream, 4), littleEndian);
        chunk.id = decodeInt(readBytes(stream, 4), littleEndian);
        if (dataSize > 0) {
            chunk.data = readBytes(stream, dataSize);
        }
        chunk.checksum = CryptoUtils.bytesToString(readBytes(stream, 4));
        return chunk;
    }

    private static void checkChunkType(int chunkType) throws IOException {
        if (chunkType == 0) {
            throw new IOException("Data chunk type can not be header chunk type: 0x0");
        } else if (chunkType == -1) {
            throw new IOException("Data chunk type can not be end chunk type: 0xffffffff");
        }
    }

    private static int decodeUnsignedShort(byte[] shortBytes, boolean littleEndian) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(shortBytes.length);
        buffer.order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        buffer.put(shortBytes);
        ((Buffer) buffer).flip();
        // The mask keeps values above 32767 positive; for example, bytes FF FF give 65535 instead
        // of -1.
        return buffer.getShort() & 65535;
    }

    private static int decodeInt(byte[] intBytes, boolean littleEndian) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(intBytes.length);
        buffer.order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        buffer.put(intBytes);
        ((Buffer) buffer).flip();
        // Needs 4 bytes; for example, 01 00 00 00 gives 1 read as little-endian and 16777216 read
        // as big-endian.
        return buffer.getInt();
    }

    private static int readLittleEndianInt(RandomAccessFile file) throws IOException {
        byte[] intBytes = new byte[4];
        file.readFully(intBytes);
        return decodeInt(intBytes, true);
    }

    /**
     * Returns exactly length bytes, or fewer if the stream ends first; a length of 0 or less reads
     * to the end of the stream. Each read takes at most 16384 bytes.
     */
    private static byte[] readBytes(InputStream stream, int length) throws IOException {
        ByteArrayOutputStream outputStream;
        byte[] buffer;
        if (length <= 0) {
            outputStream = new ByteArrayOutputStream(32);
        } else {
            outputStream = new ByteArrayOutputStream(Math.min(length, 16384));
        }
        int bytesRead;
        if (length <= 0) {
            buffer = new byte[16384];
            while (true) {
                bytesRead = stream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                outputStream.write(buffer, 0, bytesRead);
            }
        } else {
            int bufferSize;
            if (length < 16384) {
                bufferSize = length;
            } else {
                bufferSize = 16384;
            }
            buffer = new byte[bufferSize];
            int totalBytesRead = 0;
            while (true) {
                bytesRead = stream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                outputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
                if (totalBytesRead == length) {
                    break;
                } else if (length - totalBytesRead < bufferSize) {
                    buffer = new byte[(length - totalBytesRead)];
                }
            }
        }
        flushQuietly(outputStream);
        byte[] readBytes = outputStream.toByteArray();
        closeQuietly(outputStream);
        return readBytes;
    }

    /**
     * Skips null entries and ignores any exception; here it only handles the in-memory output
     * stream.
     */
    private static void flushQuietly(Flushable... flushables) {
        for (Flushable flushable : flushables) {
            if (flushable != null) {
                try {
                    flushable.flush();
                } catch (Exception e) {
                }
            }
        }
    }

    private static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
