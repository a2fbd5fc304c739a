/*
 * Builds tiny APK files in a temporary folder and points the Robolectric application's sourceDir
 * at them, so the Walle channel readers parse real bytes. writeApk makes a one-entry zip and, when
 * signed, splices in an APK Signing Block with three id-value pairs. The test reads the channel,
 * the channel map and the merged map from the signed file, then checks the null maps and the
 * default channel for the unsigned one.
 */
package fusion.mj.communal.walle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J25: the channel block read from the APK's signing block. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalleChannelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void channelAndOtherBlocksAreReadFromTheApkSigningBlock() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The test relies on the readers finding the APK through ApplicationInfo.sourceDir, so
        // swapping this path is enough to change the file they parse.
        context.getApplicationInfo().sourceDir = writeApk("signed.apk", true).getAbsolutePath();

        assertEquals("ch_test", WalleChannelCache.getChannel(context));
        Map<String, String> info = WalleChannelReader.getChannelInfoMap(context);
        assertEquals("12", info.get("plan_id"));
        assertEquals("34", info.get("package_id"));
        Map<String, String> all = WalleChannelReader.getOtherChannelInfoMap(context);
        assertEquals("h9", all.get("hume_channel_id"));
        assertEquals("ch_test", all.get("channel"));
        // Four keys: channel, plan_id and package_id from the first JSON value, plus
        // hume_channel_id from the second; the five-byte third value adds none.
        assertEquals(4, all.size());

        context.getApplicationInfo().sourceDir = writeApk("plain.apk", false).getAbsolutePath();
        assertNull(WalleChannelReader.getChannelInfoMap(context));
        assertNull(WalleChannelReader.getOtherChannelInfoMap(context));
        assertEquals("def", WalleChannelReader.getChannel(context, "def"));
    }

    /** a one-entry zip, with an APK Signing Block before its central directory when signed */
    private File writeApk(String name, boolean signed) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zos.write("<manifest/>".getBytes(StandardCharsets.UTF_8));
            zos.closeEntry();
        }
        byte[] zip = bos.toByteArray();
        File file = new File(tmp.getRoot(), name);
        if (!signed) {
            Files.write(file.toPath(), zip);
            return file;
        }
        ByteBuffer zipBuf = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // ZipOutputStream writes no archive comment here, so the End of Central Directory record
        // is exactly the last 22 bytes, and its offset 16 holds where the central directory
        // starts.
        int eocd = zip.length - 22;
        int cdOffset = zipBuf.getInt(eocd + 16);

        byte[][] values = {
                "{\"channel\":\"ch_test\",\"plan_id\":\"12\",\"package_id\":\"34\"}".getBytes(StandardCharsets.UTF_8),
                "{\"hume_channel_id\":\"h9\"}".getBytes(StandardCharsets.UTF_8),
                {1, 2, 3, 4, 5}};
        int[] ids = {0x71777777, 0x12345678, 0x7109871a};
        int pairsSize = 0;
        // Each pair costs 8 length bytes, 4 id bytes and its value: 66 + 36 + 17 = 119 for the
        // 54-, 24- and 5-byte values.
        for (byte[] v : values) pairsSize += 12 + v.length;
        // Leading size field, the pairs, then a second size field and the 16-byte magic: 8 + 119 +
        // 24 = 151 bytes; both size fields hold 143, the block without its first field.
        ByteBuffer block = ByteBuffer.allocate(8 + pairsSize + 24).order(ByteOrder.LITTLE_ENDIAN);
        block.putLong(pairsSize + 24);
        for (int i = 0; i < ids.length; i++) {
            // A pair's length counts its id and value but not the length field itself.
            block.putLong(4 + values[i].length).putInt(ids[i]).put(values[i]);
        }
        block.putLong(pairsSize + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));

        ByteBuffer apk = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The block sits between the last entry and the central directory, where a reader finds it
        // by reading the size field and magic just before the central directory's start.
        apk.put(zip, 0, cdOffset).put(block.array()).put(zip, cdOffset, zip.length - cdOffset);
        // Everything from the central directory on now starts 151 bytes later, so the EOCD's own
        // offset field is found at its shifted position and set to the new start.
        apk.putInt(eocd + block.capacity() + 16, cdOffset + block.capacity());
        Files.write(file.toPath(), apk.array());
        return file;
    }
}
