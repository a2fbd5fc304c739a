/*
 * Decodes a GIF byte array into fully composited ARGB bitmaps and plays them by reposting one
 * Runnable per frame. setBytes runs the inner Decoder, which fills the outer frames, delays and
 * loopCount fields directly. startAnimation then schedules nextFrame, which advances currentFrame,
 * counts down loopsLeft at each wrap and stops on the last frame when no loops remain. Everything
 * runs on the view's handler and calls setImageBitmap, so the methods belong on the UI thread;
 * detaching from the window stops the chain.
 */
package cn.mj.sdk.ui.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放GIF字节数据的ImageView。setBytes之前调用其他方法不做任何事。
 * 动画按GIF自身的循环次数播放（没有循环扩展时播放一遍），停在最后一帧。
 */
public class GifImageView extends ImageView {

    public interface OnAnimationStop {
        void onAnimationStop();
    }

    public interface OnAnimationStart {
        void onAnimationStart();
    }

    private Bitmap[] frames;
    private int[] delays;
    /** 额外循环次数，-1为无限循环 */
    private int loopCount;
    /**
     * Counts down the extra loops of the current run; it is reset from loopCount at each start,
     * and -1 never reaches 0.
     */
    private int loopsLeft;
    private int currentFrame;
    private boolean animating;
    private OnAnimationStop onAnimationStop;
    private OnAnimationStart onAnimationStart;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!animating || frames == null) {
                return;
            }
            // At the last frame the view either stops, keeping that frame on screen, or wraps to
            // frame 0; with loopCount 3 the GIF plays four times in total.
            if (currentFrame == frames.length - 1) {
                if (loopsLeft == 0) {
                    stopAnimation();
                    return;
                }
                if (loopsLeft > 0) loopsLeft--;
                currentFrame = 0;
            } else {
                currentFrame++;
            }
            setImageBitmap(frames[currentFrame]);
            postDelayed(this, delays[currentFrame]);
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public void setBytes(byte[] bytes) {
        // Stopping first removes the scheduled nextFrame, so it cannot index the arrays while they
        // are being replaced.
        stopAnimation();
        frames = null;
        try {
            // Decoder writes frames, delays and loopCount directly; frames stays null when no
            // frame was decoded.
            new Decoder(bytes).decode();
        } catch (RuntimeException e) {
            // 数据不完整时保留已解出的帧
            e.printStackTrace();
        }
        currentFrame = 0;
        if (frames != null) {
            setImageBitmap(frames[0]);
        }
    }

    public int getFrameCount() {
        return frames == null ? 0 : frames.length;
    }

    public void gotoFrame(int index) {
        if (frames == null || index < 0 || index >= frames.length) {
            return;
        }
        currentFrame = index;
        setImageBitmap(frames[index]);
    }

    public void startAnimation() {
        if (frames == null || animating) {
            return;
        }
        animating = true;
        loopsLeft = loopCount;
        if (onAnimationStart != null) onAnimationStart.onAnimationStart();
        // Resumes at currentFrame; after a single-play run has ended on the last frame, a restart
        // stops again after that frame's delay unless gotoFrame moves back first.
        setImageBitmap(frames[currentFrame]);
        postDelayed(nextFrame, delays[currentFrame]);
    }

    private void stopAnimation() {
        if (!animating) {
            return;
        }
        animating = false;
        removeCallbacks(nextFrame);
        if (onAnimationStop != null) onAnimationStop.onAnimationStop();
    }

    public void setOnAnimationStop(OnAnimationStop onAnimationStop) {
        this.onAnimationStop = onAnimationStop;
    }

    public void setOnAnimationStart(OnAnimationStart onAnimationStart) {
        this.onAnimationStart = onAnimationStart;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending callback so the view is not redrawn or kept queued after it is
        // detached.
        stopAnimation();
    }

    /**
     * GIF87a/89a解码：逐帧合成为完整画面（处理透明色与处置方式）。
     */
    private class Decoder {
        private final byte[] data;
        private int pos;

        Decoder(byte[] data) {
            this.data = data;
        }

        private int u8() {
            // Masks the signed byte to 0-255; reading past the end throws, which ends decoding
            // with the frames made so far.
            return data[pos++] & 0xff;
        }

        private int u16() {
            // Little-endian: the bytes 0x2C and 0x01 give 0x012C, which is 300.
            return u8() | (u8() << 8);
        }

        private int[] colorTable(int size) {
            int[] table = new int[size];
            for (int i = 0; i < size; i++) {
                table[i] = 0xff000000 | (u8() << 16) | (u8() << 8) | u8();
            }
            return table;
        }

        private void skipBlocks() {
            int len;
            while ((len = u8()) != 0) pos += len;
        }

        void decode() {
            List<Bitmap> bitmaps = new ArrayList<>();
            List<Integer> frameDelays = new ArrayList<>();
            // 不是GIF数据（如下载到的错误页面）时没有帧
            if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
                return;
            }
            try {
                // Skips the six-byte signature and version to reach the logical screen descriptor.
                pos = 6;
                int width = u16(), height = u16(), packed = u8();
                pos += 2;
                // Bit 7 flags a global colour table of 2 << n entries, where n is the low three
                // bits: n=1 gives 4 colours and n=7 gives 256.
                int[] globalTable = (packed & 0x80) != 0 ? colorTable(2 << (packed & 7)) : null;
                // One ARGB canvas accumulates every frame, so later frames draw over earlier ones
                // unless a disposal clears them.
                int[] canvas = new int[width * height];
                int[] saved = null;
                int disposal = 0, delay = 0, transparent = -1;
                int lastDisposal = 0, lx = 0, ly = 0, lw = 0, lh = 0;
                loopCount = 0;
                while (pos < data.length) {
                    int block = u8();
                    // 0x21 starts an extension and 0x2C an image; any other byte, including the
                    // trailer, ends the loop.
                    if (block == 0x21) {
                        int label = u8();
                        // Graphic control extension: its values apply only to the next image and
                        // are reset after that image is drawn.
                        if (label == 0xf9) {
                            pos++;
                            int flags = u8();
                            disposal = (flags >> 2) & 7;
                            // The delay is stored in hundredths of a second, so 5 becomes 50 ms.
                            delay = u16() * 10;
                            int index = u8();
                            transparent = (flags & 1) != 0 ? index : -1;
                            skipBlocks();
                        } else if (label == 0xff) {
                            int size = u8();
                            boolean netscape = new String(data, pos, size).startsWith("NETSCAPE");
                            pos += size;
                            int len;
                            while ((len = u8()) != 0) {
                                // A NETSCAPE sub-block with id 1 carries a little-endian loop
                                // count; 0 there means forever and maps to -1.
                                if (netscape && len >= 3 && data[pos] == 1) {
                                    int loops = (data[pos + 1] & 0xff) | ((data[pos + 2] & 0xff) << 8);
                                    loopCount = loops == 0 ? -1 : loops;
                                }
                                pos += len;
                            }
                        } else {
                            skipBlocks();
                        }
                    } else if (block == 0x2c) {
                        // 先按上一帧的处置方式处理画布
                        if (lastDisposal == 2) {
                            // Disposal 2 clears the previous frame's rectangle to transparent,
                            // clipped to the canvas.
                            for (int y = ly; y < ly + lh && y < height; y++) {
                                for (int x = lx; x < lx + lw && x < width; x++) canvas[y * width + x] = 0;
                            }
                        } else if (lastDisposal == 3 && saved != null) {
                            System.arraycopy(saved, 0, canvas, 0, canvas.length);
                        }
                        int ix = u16(), iy = u16(), iw = u16(), ih = u16(), ipacked = u8();
                        int[] table = (ipacked & 0x80) != 0 ? colorTable(2 << (ipacked & 7)) : globalTable;
                        boolean interlaced = (ipacked & 0x40) != 0;
                        byte[] pixels = lzw(iw * ih);
                        // For disposal 3 the canvas is snapshotted before drawing, so the next
                        // frame can restore it.
                        saved = disposal == 3 ? canvas.clone() : null;
                        for (int row = 0; row < ih; row++) {
                            int y = iy + (interlaced ? interlacedRow(row, ih) : row);
                            if (y >= height) continue;
                            for (int col = 0; col < iw; col++) {
                                int x = ix + col;
                                int index = pixels[row * iw + col] & 0xff;
                                // Transparent indexes and indexes beyond the table leave the
                                // canvas pixel unchanged; with no table at all, nothing is drawn.
                                if (x < width && index != transparent && table != null && index < table.length) {
                                    canvas[y * width + x] = table[index];
                                }
                            }
                        }
                        // createBitmap copies the canvas, so later drawing does not alter earlier
                        // frames.
                        bitmaps.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
                        // Delays under 20 ms, including a frame with no control block, become 100
                        // ms; for example, 10 ms turns into 100.
                        frameDelays.add(delay < 20 ? 100 : delay);
                        lastDisposal = disposal;
                        lx = ix;
                        ly = iy;
                        lw = iw;
                        lh = ih;
                        disposal = 0;
                        delay = 0;
                        transparent = -1;
                    } else {
                        break;
                    }
                }
            } finally {
                // Runs even when reading throws, so a truncated file still yields the frames
                // decoded before the cut.
                if (!bitmaps.isEmpty()) {
                    frames = bitmaps.toArray(new Bitmap[0]);
                    delays = new int[frameDelays.size()];
                    for (int i = 0; i < delays.length; i++) delays[i] = frameDelays.get(i);
                }
            }
        }

        private int interlacedRow(int row, int height) {
            // The passes take every 8th row from 0, every 8th from 4, every 4th from 2, then every
            // 2nd from 1. For height 10 this orders rows as 0,8; 4; 2,6; 1,3,5,7,9, so row index 3
            // maps to y=2 and row index 5 maps to y=1.
            int pass1 = (height + 7) / 8, pass2 = (height + 3) / 8, pass3 = (height + 1) / 4;
            if (row < pass1) return row * 8;
            row -= pass1;
            if (row < pass2) return 4 + row * 8;
            row -= pass2;
            if (row < pass3) return 2 + row * 4;
            return 1 + (row - pass3) * 2;
        }

        /**
         * 读取图像数据子块并做LZW解压，得到颜色索引
         */
        private byte[] lzw(int count) {
            int minSize = u8();
            // Example: a minSize of 2 gives clear code 4, end code 5, first free code 6 and 3-bit
            // codes.
            int clear = 1 << minSize, end = clear + 1;
            int codeSize = minSize + 1, next = clear + 2;
            short[] prefix = new short[4096];
            byte[] suffix = new byte[4096];
            // A chain holds at most 4096 entries, plus one slot for the repeated first byte.
            byte[] stack = new byte[4097];
            for (int i = 0; i < clear; i++) suffix[i] = (byte) i;
            byte[] out = new byte[count];
            int n = 0, old = -1, first = 0, bits = 0, datum = 0, blockLeft = 0;
            while (true) {
                while (bits < codeSize) {
                    if (blockLeft == 0) {
                        blockLeft = u8();
                        if (blockLeft == 0) return out;
                    }
                    // Codes are packed least-significant bit first across bytes; a zero-length
                    // sub-block ends the data early and returns what was decoded so far.
                    datum |= u8() << bits;
                    bits += 8;
                    blockLeft--;
                }
                int code = datum & ((1 << codeSize) - 1);
                datum >>= codeSize;
                bits -= codeSize;
                // A clear code resets the table and the code width; the next code is then emitted
                // directly.
                if (code == clear) {
                    codeSize = minSize + 1;
                    next = clear + 2;
                    old = -1;
                    continue;
                }
                if (code == end) {
                    break;
                }
                if (old == -1) {
                    if (n < count) out[n++] = suffix[code];
                    old = code;
                    first = code;
                    continue;
                }
                int in = code, sp = 0;
                // A code not yet in the table stands for the previous string plus that string's
                // own first byte.
                if (code >= next) {
                    stack[sp++] = (byte) first;
                    code = old;
                }
                // Follows the prefix links back to a root code, collecting the bytes in reverse
                // order on the stack.
                while (code >= clear) {
                    stack[sp++] = suffix[code];
                    code = prefix[code];
                }
                first = suffix[code] & 0xff;
                stack[sp++] = (byte) first;
                if (next < 4096) {
                    prefix[next] = (short) old;
                    suffix[next] = (byte) first;
                    next++;
                    // The code width grows once the table reaches the current limit: next reaching
                    // 8 with 3-bit codes switches to 4 bits, with a cap of 12 bits.
                    if (next == (1 << codeSize) && codeSize < 12) codeSize++;
                }
                old = in;
                while (sp > 0 && n < count) out[n++] = stack[--sp];
            }
            // 跳过剩余的数据子块
            pos += blockLeft;
            skipBlocks();
            return out;
        }
    }
}
