/*
 * Reads an APK's signing block with plain FileChannel reads. findApkSigningBlock first finds the
 * ZIP End of Central Directory record to learn where the central directory starts. It then reads
 * the 24-byte footer just before that point, and uses the footer's size to read the whole block,
 * which it returns together with its file offset. findIdValues splits such a block into its
 * length-prefixed id-value pairs. Each read sets the channel's position itself, so the calls do
 * not depend on where the channel was left.
 */
package fusion.mj.communal.walle;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the APK Signing Block (it ends right before the ZIP central directory) and its id-value pairs.
 */
final class ApkUtil {
    /**
     * The EOCD record is 22 bytes, followed by a comment of up to 65535 bytes; the comment's
     * length is stored in the record's last two bytes.
     */
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"
    private static final int APK_SIG_BLOCK_MIN_SIZE = 32;

    private ApkUtil() {
    }

    /** @return the offset of the central directory, read from the End of Central Directory record */
    private static long findCentralDirectoryOffset(FileChannel fc) throws IOException {
        long size = fc.size();
        if (size < EOCD_MIN_SIZE) {
            throw new IOException("APK too small for a ZIP End of Central Directory record");
        }
        // The window covers the record plus the longest comment the file can hold. For a 1000-byte
        // file, maxComment is 978 and the window is the whole file.
        int maxComment = (int) Math.min(0xffff, size - EOCD_MIN_SIZE);
        ByteBuffer buf = ByteBuffer.allocate(EOCD_MIN_SIZE + maxComment).order(ByteOrder.LITTLE_ENDIAN);
        long start = size - buf.capacity();
        fc.position(start);
        readFully(fc, buf);
        // Scanning from comment length 0 upward finds the record nearest the end first. Requiring
        // the stored comment length to equal the distance to the file's end rejects signature
        // bytes that merely sit inside a comment.
        for (int comment = 0; comment <= maxComment; comment++) {
            int pos = buf.capacity() - EOCD_MIN_SIZE - comment;
            if (buf.getInt(pos) == EOCD_SIGNATURE && (buf.getShort(pos + 20) & 0xffff) == comment) {
                // The central directory offset is an unsigned 32-bit field at byte 16, so it is
                // masked into a long.
                return buf.getInt(pos + 16) & 0xffffffffL;
            }
        }
        throw new IOException("ZIP End of Central Directory record not found");
    }

    public static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel fc) throws IOException, SignatureNotFoundException {
        long cdOffset = findCentralDirectoryOffset(fc);
        if (cdOffset < APK_SIG_BLOCK_MIN_SIZE) {
            throw new SignatureNotFoundException("APK too small for APK Signing Block");
        }
        // footer: uint64 size of block, 16-byte magic
        ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        fc.position(cdOffset - footer.capacity());
        readFully(fc, footer);
        if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
            throw new SignatureNotFoundException("No APK Signing Block before ZIP Central Directory");
        }
        // The footer size counts everything after the block's leading 8-byte size field. A value
        // of 4096 therefore means 4104 bytes ending at cdOffset, and the upper bound keeps that
        // sum inside an int.
        long sizeInFooter = footer.getLong(0);
        if (sizeInFooter < footer.capacity() || sizeInFooter > Integer.MAX_VALUE - 8) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + sizeInFooter);
        }
        int totalSize = (int) (sizeInFooter + 8);
        long blockOffset = cdOffset - totalSize;
        if (blockOffset < 0) {
            throw new SignatureNotFoundException("APK Signing Block offset out of range: " + blockOffset);
        }
        ByteBuffer block = ByteBuffer.allocate(totalSize).order(ByteOrder.LITTLE_ENDIAN);
        fc.position(blockOffset);
        readFully(fc, block);
        // The block begins with the same size as its footer; a mismatch means the bytes before the
        // footer are not one block.
        if (block.getLong(0) != sizeInFooter) {
            throw new SignatureNotFoundException("APK Signing Block sizes in header and footer do not match");
        }
        return new Pair<>(block, blockOffset);
    }

    /** @return each pair's id with its value (a slice of the block) */
    public static Map<Integer, ByteBuffer> findIdValues(ByteBuffer apkSigningBlock) throws SignatureNotFoundException {
        // Working on a duplicate leaves the caller's position and limit untouched.
        ByteBuffer block = apkSigningBlock.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        // pairs lie between the leading size (8 bytes) and the footer (24 bytes)
        block.position(8);
        block.limit(block.capacity() - 24);
        ByteBuffer pairs = block.slice().order(ByteOrder.LITTLE_ENDIAN);
        Map<Integer, ByteBuffer> idValues = new LinkedHashMap<>();
        int entry = 0;
        while (pairs.hasRemaining()) {
            entry++;
            // Each pair is a uint64 length, followed by a uint32 id and then length minus 4 value
            // bytes. A length of 12, for example, gives an id and 8 value bytes.
            if (pairs.remaining() < 8) {
                throw new SignatureNotFoundException("Insufficient data to read size of APK Signing Block entry #" + entry);
            }
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                throw new SignatureNotFoundException("APK Signing Block entry #" + entry + " size out of range: " + length);
            }
            int next = pairs.position() + (int) length;
            int id = pairs.getInt();
            ByteBuffer value = pairs.duplicate();
            value.limit(next);
            // The value shares the block's bytes and, being a slice, starts in big-endian order. A
            // repeated id replaces the earlier value but keeps that id's place in the
            // LinkedHashMap.
            idValues.put(id, value.slice());
            pairs.position(next);
        }
        return idValues;
    }

    private static void readFully(FileChannel fc, ByteBuffer buf) throws IOException {
        // A single read may return fewer bytes than asked for, so it repeats until the buffer is
        // full; flip then exposes the bytes from index 0.
        while (buf.hasRemaining()) {
            if (fc.read(buf) < 0) {
                throw new IOException("Unexpected end of file");
            }
        }
        buf.flip();
    }
}
