/*
 * Checks PacketCodec in two ways. A data frame it encodes must parse back as one frame, and the
 * same frame with one bit flipped must parse to null. findLostIds must list the ids between two
 * received ones across the Integer.MAX_VALUE wrap, and return null when nothing lies between.
 */
package app.rennerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PacketCodecTest {

    @Test
    public void corruptFrameIsRejectedAndGapsAcrossWrapAreFound() {
        PacketCodec codec = new PacketCodec(1);
        byte[] frame = codec.encodeData(0, 1000, 8080, new byte[]{1, 2, 3}, 3);
        assertEquals(1, codec.parseFrames(frame, frame.length, null).size());
        frame[21] ^= 0x40;
        assertNull(codec.parseFrames(frame, frame.length, null));
        // Between MAX_VALUE - 1 and 3 the missing ids are MAX_VALUE, 1 and 2: after the wrap,
        // numbering resumes at 1, not 0.
        assertEquals(Arrays.asList(Integer.MAX_VALUE, 1, 2), codec.findLostIds(Integer.MAX_VALUE - 1, 3));
        assertNull(codec.findLostIds(Integer.MAX_VALUE, 1));
    }
}
