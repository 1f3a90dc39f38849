/*
 * These unit tests run WfFileReader.readChunkFromStream over in-memory streams built by wf(). Each
 * chunk's first two data bytes copy its type and id, so a test can tell which chunk came back.
 */
package com.belribex.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class FilterWfFileTest {

    /** A little-endian container: 8-byte header text, then one 20-byte chunk per (type, id) pair. */
    private static ByteArrayInputStream wf(String header, int... typeIds) {
        ByteBuffer buffer = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        // The header text is cut or zero-padded to exactly 8 bytes, then followed by one zero byte
        // and the short 1.
        buffer.put(Arrays.copyOf(header.getBytes(), 8)).put((byte) 0).putShort((short) 1);
        for (int i = 0; i < typeIds.length; i += 2) {
            byte[] data = new byte[20];
            data[0] = (byte) typeIds[i];
            data[1] = (byte) typeIds[i + 1];
            // Each chunk takes 36 bytes: a 20-byte length, the type and id as ints, 20 data bytes
            // and the 4 bytes of "0000". The 512-byte buffer fits the header and up to 13 chunks.
            buffer.putInt(data.length).putInt(typeIds[i]).putInt(typeIds[i + 1]).put(data).put("0000".getBytes());
        }
        return new ByteArrayInputStream(Arrays.copyOf(buffer.array(), buffer.position()));
    }

    @Test
    public void readsTheChunkWhoseTypeHundredsAndIdMatch() throws IOException {
        // The pairs are (0,0), (1,0), (101,2), (1,2) and (-1,0). Asked for type 1 and id 2, the
        // reader returns the (101,2) chunk, because 101's hundreds digit is 1, before it reaches
        // the later (1,2). The type -1 chunk comes last, and a search with no match returns null.
        WfFileReader.Chunk chunk = WfFileReader.readChunkFromStream(wf("", 0, 0, 1, 0, 101, 2, 1, 2, -1, 0), 1, 2);
        assertEquals(101, chunk.data[0]);
        assertEquals(2, chunk.data[1]);
        assertNull(WfFileReader.readChunkFromStream(wf("", 0, 0, 1, 0, -1, 0), 0, 5));
    }

    @Test
    public void rejectsAnotherHeaderAndAFirstChunkThatIsNoHeader() {
        // The header text "WF" is rejected with "Not a WF file.". A stream whose first chunk has
        // type 1 instead of 0 fails the header-chunk check.
        assertEquals("Not a WF file.", assertThrows(IOException.class,
                () -> WfFileReader.readChunkFromStream(wf("WF", 0, 0, 1, 0, -1, 0), 0, 0)).getMessage());
        assertEquals("WF file first chunk is not a header", assertThrows(IOException.class,
                () -> WfFileReader.readChunkFromStream(wf("", 1, 0, -1, 0), 0, 0)).getMessage());
    }
}
