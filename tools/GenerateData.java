import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/**
 * Writes the game's raw data (src/main/res/raw, the 73 files R.raw names) from tools/strings.txt and the
 * placeholder art defined below. Run from the project root: java tools/GenerateData.java
 * Formats and ids: the readers in com.nordanix.android.thawk11 (ResMgr, GluIO, GluFont, SG_Home, SG_Presenter).
 * All multi-byte values are big-endian (DataOutputStream), as DataInputStream reads them.
 */
public class GenerateData {

    /**
     * Both paths are relative or fixed, so the tool must run from the project root on a machine
     * with DejaVu in that folder.
     */
    static final Path RAW = Paths.get("src/main/res/raw");
    static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";

    // Strings the code reads through keysets 0x101 / 0x102 (CrowdTeaser): the crowd's cheers and boos.
    static final int[] CHEERS = { 0x12A, 0x132, 0x141 }, BOOS = { 0x14A, 0x156, 0x15A };

    // Full ids as the code passes them to ResMgr: type << 24 | aggregate << 16 | real id (0xff = locale bundle).
    static int stringId(int real) { return 0x21FF0000 | real; }

    public static void main(String[] args) throws Exception {
        // Set before any AWT class is used, so fonts and images render without a display.
        System.setProperty("java.awt.headless", "true");
        Map<Integer, String> strings = readStrings(Paths.get("tools/strings.txt"));

        // r_1: the locale bundle "en", entry id = real id, UTF-8 text; r_2..r_8: the other bundles R lists, empty.
        TreeMap<Integer, byte[]> bundle = new TreeMap<>();
        strings.forEach((id, text) -> bundle.put(id, text.getBytes(StandardCharsets.UTF_8)));
        write("r_1", aggregate(bundle));
        // An empty aggregate is 8 bytes: flags 0, count 0 and end offset 8.
        for (int i = 2; i <= 8; i++) write("r_" + i, aggregate(new TreeMap<>()));

        writeKeysets();
        writeFonts(strings);
        writeSprites();
        writeImages();
        writeSounds();
    }

    // ------------------------------------------------------------------ strings

    /** tools/strings.txt: "<hex real id> <text>" a line, "\n" a newline, '#' lines and blank lines skipped. */
    static Map<Integer, String> readStrings(Path file) throws IOException {
        TreeMap<Integer, String> needed = new TreeMap<>();
        for (int id : codeStringIds()) needed.put(id, null);
        for (int id : CHEERS) needed.put(id, null);
        for (int id : BOOS) needed.put(id, null);

        TreeMap<Integer, String> out = new TreeMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            // Strips a byte order mark, which only an editor puts on the first line.
            if (line.startsWith("\uFEFF")) line = line.substring(1);
            if (line.isBlank() || line.startsWith("#")) continue;
            int sp = line.indexOf(' ');
            // A line with no space is an id with empty text. A non-hex id throws
            // NumberFormatException.
            int id = Integer.parseInt(sp < 0 ? line.trim() : line.substring(0, sp), 16);
            // Only the two characters backslash and n become a newline; no other escape is read.
            String text = sp < 0 ? "" : line.substring(sp + 1).replace("\\n", "\n");
            // An unknown id is only warned about. A repeat is fatal, even if the first text was
            // empty, since put returns that non-null "".
            if (!needed.containsKey(id)) {
                System.err.printf("strings.txt: %X is not read by the code, left out%n", id);
            } else if (out.put(id, text) != null) {
                throw new IllegalStateException(String.format("strings.txt: %X given twice", id));
            }
        }
        // What is left is every needed id without text; all of them are reported in one error.
        needed.keySet().removeAll(out.keySet());
        if (!needed.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int id : needed.keySet()) sb.append(String.format(" %X", id));
            throw new IllegalStateException("strings.txt lacks ids the code needs:" + sb);
        }
        return out;
    }

    /** The string ids the code names: every literal 0x21FF0108..0x21FF01EF (decimal or hex) in src/main/java. */
    static TreeSet<Integer> codeStringIds() throws IOException {
        // Only plain literals match: "\b" fails before a suffix letter such as L. The decimal form
        // covers 570300000..570399999, and 0x21FF0000 is 570359808. The hex form takes the low 12
        // bits.
        Pattern literal = Pattern.compile("\\b(5703[0-9]{5})\\b|\\b0x21[fF]{2}(0[0-9a-fA-F]{3})\\b");
        TreeSet<Integer> ids = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // The cast turns the stream's iterator method into an Iterable so a for-each can throw
            // the IOException of readString.
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                Matcher m = literal.matcher(Files.readString(p));
                while (m.find()) {
                    // A 9-digit number fits an int. For example, 570360072 − 0x21FF0000 = 0x108.
                    // Decimals below 570359808 go negative and fail the range check.
                    int real = m.group(1) != null ? Integer.parseInt(m.group(1)) - 0x21FF0000 : Integer.parseInt(m.group(2), 16);
                    if (real >= 0x108 && real <= 0x1EF) ids.add(real);
                }
            }
        }
        return ids;
    }

    // ------------------------------------------------------------------ containers

    static class Out extends DataOutputStream {
        Out() { super(new ByteArrayOutputStream()); }
        /**
         * "out" is DataOutputStream's underlying stream, the ByteArrayOutputStream handed to
         * super.
         */
        byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
        /**
         * writeShort and writeByte keep only the low 16 or 8 bits. A negative s8 such as −1 is
         * written as 0xFF and read back by readByte as −1.
         */
        Out s16(int v) throws IOException { writeShort(v); return this; }
        Out s32(int v) throws IOException { writeInt(v); return this; }
        Out u8(int v) throws IOException { writeByte(v); return this; }
    }

    /**
     * ResMgr.openAggregate: u16 flags, u16 n, n x (u16 real id, offset), s32 end offset, data. Offsets are absolute
     * from the file start. The ids are always listed (flag 0x8000, consecutive ids, is not used); offsets are 32-bit
     * (flag 0x4000) once the file passes 64 KB. A zero-length entry reads as "" (ResMgr returns the byte {0}).
     */
    static byte[] aggregate(TreeMap<Integer, byte[]> entries) throws IOException {
        int n = entries.size(), total = 0;
        for (byte[] b : entries.values()) total += b.length;
        // Header: 2 bytes flags, 2 bytes count and 4 bytes end offset, then 4 bytes per entry, or
        // 6 when wide. For example, 100 entries of 60,000 bytes give 8 + 400 + 60000 = 60408,
        // which stays narrow, with data from offset 408.
        boolean wide = 8 + 4 * n + total > 0xFFFF;
        int offset = 8 + (wide ? 6 : 4) * n;
        Out o = new Out().s16(wide ? 0x4000 : 0).s16(n);
        for (Map.Entry<Integer, byte[]> e : entries.entrySet()) {
            o.s16(e.getKey());
            if (wide) o.s32(offset); else o.s16(offset);
            offset += e.getValue().length;
        }
        o.s32(offset);
        // Same TreeMap order as the offsets above, so each offset points at its own entry.
        for (byte[] b : entries.values()) o.write(b);
        return o.bytes();
    }

    /** GluIO.initArrayInt: s16 count, count x s32. */
    static byte[] keyset(int... ids) throws IOException {
        Out o = new Out().s16(ids.length);
        for (int id : ids) o.s32(id);
        return o.bytes();
    }

    static void write(String name, byte[] data) throws IOException {
        Files.createDirectories(RAW);
        Files.write(RAW.resolve(name), data);
    }

    // ------------------------------------------------------------------ r_16: keysets and INIT_DATA

    static final int LOGO = 0x0200018E;
    // The sounds DeviceSound plays (type 0x0A MP3, 0x0B MIDI); stored as r_<id>.mp3 / .mid so aapt keeps them
    // uncompressed, which MediaPlayer.create needs.
    static final int[] SOUNDS = { 0x0A00010D, 0x0A000135, 0x0A00015D, 0x0A000185, 0x0A00019C, 0x0A0001AC,
            0x0B000108, 0x0B00010B, 0x0B00011A, 0x0B000127, 0x0B000128, 0x0B000166, 0x0B000167, 0x0B000170,
            0x0B00017C, 0x0B000183, 0x0B0001B1, 0x0B0001DD, 0x0B0001DF, 0x0B0001E2 };

    static void writeKeysets() throws IOException {
        TreeMap<Integer, byte[]> e = new TreeMap<>();
        e.put(0x100, keyset(LOGO));                                   // splash images (States.preloadResources)
        int[] cheers = new int[CHEERS.length], boos = new int[BOOS.length];
        for (int i = 0; i < cheers.length; i++) cheers[i] = stringId(CHEERS[i]);
        for (int i = 0; i < boos.length; i++) boos[i] = stringId(BOOS[i]);
        e.put(0x101, keyset(cheers));                                 // CrowdTeaser: positive exclamations
        e.put(0x102, keyset(boos));                                   // CrowdTeaser: negative exclamations
        e.put(0x103, keyset(SOUNDS));                                 // sounds to prefetch (prefetch does nothing)
        e.put(0x105, keyset());                                       // initResources: nothing to pre-cache
        int[] levelArchetypes = new int[17];                          // preloadResources (the progress bar):
        // Archetype 2 is 0x030001F4 and 18 is 0x03000204, matching the files r_1f4..r_204 written
        // below.
        for (int a = 2; a <= 18; a++) levelArchetypes[a - 2] = 0x030001F2 + a;  // archetypes 2..18
        e.put(0x106, keyset(levelArchetypes));
        // INIT_DATA: no meta ids; one locale, "en", whose bundle is aggregate 1 (only & 0x7fff is used).
        Out init = new Out().s32(0).u8(1);
        init.writeUTF("en");
        init.writeUTF("English");
        // Bundle id 0x08000001: its low 15 bits, 1, name aggregate r_1.
        init.s32(0x08000001);
        e.put(0x107, init.bytes());
        write("r_16", aggregate(e));
    }

    // ------------------------------------------------------------------ fonts

    /**
     * Three glyph sheets drawn from DejaVu: main (titles, menu items, HUD: white on the menus' olive rows, the black
     * start screens and the play scene), text (help, about, loading, hint bubbles: the bubble is white, so a dark
     * outline and a warm fill), lock (locked challenges: grey). Each glyph carries a 1-pixel dark outline so that it
     * reads on any of those backgrounds.
     */
    static void writeFonts(Map<Integer, String> strings) throws Exception {
        TreeSet<Character> chars = new TreeSet<>();
        // Printable ASCII is always included. Control characters such as the newline are left out.
        // The TreeSet sorts ascending, as GluFont's binary search needs.
        for (char c = 32; c < 127; c++) chars.add(c);
        for (String s : strings.values()) for (char c : s.toCharArray()) if (c >= 32) chars.add(c);
        Font bold = Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + "DejaVuSans-Bold.ttf"));
        Font book = Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + "DejaVuSans.ttf"));
        font("r_195", "r_122", bold.deriveFont(12f), 0xFFFFFF, 0x000000, chars);
        font("r_180", "r_157", book.deriveFont(11f), 0xFFE27A, 0x1A1A1A, chars);
        font("r_10c", "r_12f", bold.deriveFont(12f), 0x9A9A9A, 0x303030, chars);
    }

    /**
     * GluFont.loadFont: u8 x4 flags, u8 baseline, u8 height, s8 charSpacing, s8 pad, u16 charCount, u16 ctrlCount,
     * UTF glyph characters (ascending: GluFont binary-searches them), charCount x (s16 x, s16 y, s8 w, s8 h,
     * s8 xAdj, s8 yAdj, s8 advance, s8 pad), UTF control characters, ctrlCount x (s8 type, s8 spacing).
     * A glyph is the rectangle (x, y, w, h) of the sheet, drawn at pen + (xAdj, yAdj) from the line's top.
     */
    static void font(String sheetName, String metricsName, Font f, int fill, int outline, TreeSet<Character> chars)
            throws IOException {
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics fm = probe.createGraphics().getFontMetrics(f);
        // The cell is three times the point size, 36 for 12 pt, in a 72×72 image. The pen at a
        // third of the cell leaves room for glyphs that overhang left or up.
        int ascent = fm.getAscent(), descent = fm.getDescent(), cell = f.getSize() * 3;
        int baseline = ascent + 1, height = ascent + descent + 2;   // one pixel of outline above and below
        List<int[]> boxes = new ArrayList<>();                      // per glyph: x, y, w, h, xAdj, yAdj, advance
        List<BufferedImage> crops = new ArrayList<>();
        StringBuilder glyphs = new StringBuilder();
        for (char c : chars) {
            // A character skipped here has no glyph in the sheet, though strings.txt may use it.
            if (!f.canDisplay(c)) {
                System.err.printf("%s: DejaVu has no glyph for U+%04X, left out%n", sheetName, (int) c);
                continue;
            }
            // Draw the character with its outline into a cell, pen at (cell/3, cell/3 + ascent), then crop.
            BufferedImage img = new BufferedImage(cell * 2, cell * 2, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(f);
            int px = cell / 3, py = cell / 3 + ascent;
            String s = String.valueOf(c);
            g.setColor(new Color(outline));
            // The fill is drawn over the outline, which is the same glyph at all 8 one-pixel
            // offsets.
            for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++) if (dx != 0 || dy != 0) g.drawString(s, px + dx, py + dy);
            g.setColor(new Color(fill));
            g.drawString(s, px, py);
            g.dispose();
            // The box of non-transparent pixels. x1 stays −1 when nothing was drawn.
            int x0 = img.getWidth(), y0 = img.getHeight(), x1 = -1, y1 = -1;
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++)
                    if ((img.getRGB(x, y) >>> 24) != 0) { x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y); }
            // The +1 makes room for the outline's extra pixel column.
            int advance = fm.charWidth(c) + 1;
            glyphs.append(c);
            if (x1 < 0) {   // a space: nothing to draw, only the advance
                boxes.add(new int[] { 0, 0, 0, 0, 0, 0, advance });
                crops.add(null);
            } else {
                // xAdj is 0 when the outline starts one pixel left of the pen. yAdj is measured
                // from the line's top, py − baseline. w, h and the adjustments must fit a signed
                // byte.
                boxes.add(new int[] { 0, 0, x1 - x0 + 1, y1 - y0 + 1, x0 - px + 1, y0 - (py - baseline), advance });
                crops.add(img.getSubimage(x0, y0, x1 - x0 + 1, y1 - y0 + 1));
            }
        }
        // Shelf-pack the glyphs into a sheet 256 pixels wide.
        int sx = 0, sy = 0, rowH = 0;
        for (int[] b : boxes) {
            // A new row starts when the next glyph would pass 256 px. There is a 1-px gap between
            // glyphs and between rows.
            if (sx + b[2] > 256) { sx = 0; sy += rowH + 1; rowH = 0; }
            b[0] = sx; b[1] = sy;
            sx += b[2] + 1;
            rowH = Math.max(rowH, b[3]);
        }
        BufferedImage sheet = new BufferedImage(256, sy + rowH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = sheet.createGraphics();
        for (int i = 0; i < boxes.size(); i++) if (crops.get(i) != null) g.drawImage(crops.get(i), boxes.get(i)[0], boxes.get(i)[1], null);
        g.dispose();
        write(sheetName, png(sheet));

        // Four zero flag bytes, then baseline and height, then charSpacing 0 and pad 0.
        Out o = new Out().u8(0).u8(0).u8(0).u8(0).u8(baseline).u8(height).u8(0).u8(0);
        // There are no control characters, so the count is 0 and an empty UTF string follows the
        // glyph table.
        o.s16(boxes.size()).s16(0);
        o.writeUTF(glyphs.toString());
        for (int[] b : boxes) o.s16(b[0]).s16(b[1]).u8(b[2]).u8(b[3]).u8(b[4]).u8(b[5]).u8(b[6]).u8(0);
        o.writeUTF("");
        write(metricsName, o.bytes());
    }

    // ------------------------------------------------------------------ sprites

    // SG_Home's fixed counts: 0x162 images in 13 packs, 0x370 image sprites, then rectangle sprites 880..882.
    static final int IMAGE_COUNT = 0x162, IMAGE_SPRITES = 880, PACKS = 13;
    static final int RECT_SPACER = 880, RECT_MENU_BG = 881;

    /**
     * Image sprite i shows image i, untransformed; sprites are shared by equal (width, height, colour). Images are
     * never shared between sprites: SG_Home drops an image when it dumps a character whose sprites nobody else uses,
     * which would take it from another sprite too. The sprites nothing uses point at the last image, which nothing
     * loads (SG_Home.init wants every entry in range).
     */
    static final List<int[]> images = new ArrayList<>();            // w, h, rgb
    static final Map<String, Integer> spriteOf = new HashMap<>();

    static int[] box(int x, int y, int w, int h, int rgb) {
        // Sprites are keyed by size and colour only; the position travels in the {sprite, x, y}
        // triple. A sprite's index is its image's index, since each new key adds one image.
        Integer s = spriteOf.computeIfAbsent(w + "x" + h + "#" + rgb, k -> { images.add(new int[] { w, h, rgb }); return images.size() - 1; });
        return new int[] { s, x, y };
    }

    static int[] rect(int sprite, int x, int y) { return new int[] { sprite, x, y }; }

    /** An archetype (SG_Home.loadArchetype) with one character that uses every image sprite of its layers. */
    static class Arch {
        final List<int[][]> layers = new ArrayList<>();
        final List<int[]> anims = new ArrayList<>();

        /** A layer: its sprites as {sprite, x, y} relative to the draw point. SG_Presenter draws the last one first. */
        int layer(int[]... sprites) { layers.add(sprites); return layers.size() - 1; }

        /** An animation: pairs of (layer, duration in ms). */
        Arch anim(int... frames) { anims.add(frames); return this; }

        /** A one-frame animation of a new layer. */
        Arch still(int[]... sprites) { return anim(layer(sprites), 100); }

        byte[] bytes() throws IOException {
            Out o = new Out().s16(layers.size());
            // (880 + 7) / 8 = 110 bytes. Rectangle sprites, 880 and up, get no bit.
            byte[] used = new byte[(IMAGE_SPRITES + 7) / 8];
            for (int[][] l : layers) {
                o.u8(l.length);
                for (int[] s : l) {
                    o.s16(s[0]).s16(s[1]).s16(s[2]);
                    if (s[0] < IMAGE_SPRITES) used[s[0] >> 3] |= 1 << (s[0] & 7);
                }
            }
            o.s16(anims.size());
            for (int[] a : anims) {
                o.u8(a.length / 2);
                // Durations are written in 10 ms units, so 150 becomes 15 and anything under 10 ms
                // becomes 0.
                for (int i = 0; i < a.length; i += 2) o.s16(a[i]).s16(a[i + 1] / 10);   // duration in 10 ms units
            }
            // one character; its sprite-use vector in BitVector's stream form: u16 bit count, then the bytes
            o.u8(1).s16(IMAGE_SPRITES).write(used);
            return o.bytes();
        }
    }

    // Colours: UI boxes olive/blue, skater red, ramp wood, sky blue, background grey-brown.
    static final int WHITE = 0xFFFFFF, GREY = 0x505050, ORANGE = 0xF2B700, RED = 0xD02020, GREEN = 0x20B040,
            BOARD = 0x3A2410, SKIN = 0xE0B090, SELECT = 0x1F4E9C;

    /** Pack of each archetype's images (packs are filled in order; pack p is aggregate 9 + p). */
    static final int[] PACK_OF_ARCHETYPE = { 0, 0, 1, 2, 3, 4, 5, 6, 6, 6, 7, 8, 9, 9, 10, 11, 11, 11, 12 };

    static final List<Arch> arch = new ArrayList<>();
    static final List<Integer> imagesAfter = new ArrayList<>();   // image count once each archetype was built

    /** Adds the archetype just built: the images box() made since the previous one are its own. */
    static void add(Arch a) { arch.add(a); imagesAfter.add(images.size()); }

    static void writeSprites() throws IOException {

        // 0 loading: 0 empty bar, 1 full bar, drawn over it clipped to the progress (centred; width = text wrap)
        add(new Arch().still(box(-90, 4, 180, 8, GREY)).still(box(-90, 4, 180, 8, ORANGE)));

        // 1 menu UI (ViewForm.th_menu_anim; a row is 20 high, the 170-px column has 4-px edges)
        int rowD = 0x5C6A12, rowL = 0x6F7F18, cap = 0x3A4410, capEnd = 0x2A320A;
        Arch ui = new Arch()
                .still(box(-75, -9, 150, 18, SELECT))               // 0 selected item, centred on the row
                .still(box(-8, -5, 7, 10, WHITE))                   // 1 arrow left of the point (mirrored: right)
                .still(box(-120, -40, 240, 40, 0x2B2B3A))           // 2 skyline above the bottom edge
                .still(box(0, 0, 4, 20, rowD))                      // 3 dark row, left edge: its height is the row's
                .still(box(0, 0, 4, 20, rowL))                      // 4 light row, left edge
                .still(box(-4, 0, 4, 20, rowD))                     // 5 dark row, right edge
                .still(box(-4, 0, 4, 20, rowL))                     // 6 light row, right edge
                .still(box(0, 0, 10, 28, capEnd))                   // 7 caption, right end
                .still(box(0, 0, 10, 28, capEnd))                   // 8 caption, left end (its height: caption's)
                .still(box(0, 0, 15, 28, cap))                      // 9 caption, middle tile (10 x 15 = 150)
                .still(box(-6, -6, 12, 6, WHITE))                   // 10 scroll arrow above the point (flipped: below)
                .still(box(-75, -9, 150, 18, 0x9C3F1F))             // 11 selected item, second style
                .still(box(-5, -5, 10, 10, GREEN))                  // 12 tick
                .still(box(-5, -5, 10, 10, RED))                    // 13 cross
                .still(rect(RECT_MENU_BG, -120, 0));                // 14 menu background (a filled rectangle)
        // A layer with no sprites is an empty frame, which makes the marker blink.
        ui.anim(ui.layer(box(-8, -8, 16, 16, 0xFFE040)), 300, ui.layer(), 300);   // 15 blinking touch marker
        add(ui);

        // 2..4 ramps of locations 0..2 (SkaterHalfPipe.initHalfPipe). The ramp picture (anim 4) hangs from the far
        // coping, 480 wide (13-px margins, (480 - 26) * PIXEL_SIZE = FULL_WIDTH), 200 down to the near coping; the
        // near quarter (anim 3) hangs from the near coping. Backgrounds stand on their draw point (bottom-left):
        // the far one (anim 0, sky) and the near one (anim 1) with the gong at (+120, -275), whose hit flash is anim 2.
        int[][] loc = { // sky, near background, ramp, near quarter, gong
                { 0x6FA8DC, 0x7A6A58, 0xC8A070, 0x8A6A40, 0xE0B020 },
                { 0x2A3A6A, 0x4A4060, 0xB09070, 0x705038, 0xE0B020 },
                { 0xBFE8FF, 0x5A7A50, 0xD0B080, 0x907048, 0xE0B020 } };
        for (int[] c : loc) {
            Arch r = new Arch()
                    .still(box(0, -360, 300, 360, c[0]))
                    .still(box(105, -290, 30, 30, c[4]), box(0, -300, 360, 300, c[1]));
            r.anim(r.layer(box(100, -295, 40, 40, WHITE)), 100, r.layer(box(95, -300, 50, 50, 0xFFF080)), 100);
            r.still(box(0, 0, 480, 60, c[3]))
                    .still(box(0, 0, 480, 4, 0x909090), box(0, 0, 480, 200, c[2]))
                    .still(box(10, 4, 80, 22, WHITE), rect(RECT_SPACER, 0, 0));   // 5 clouds: one 120-px tile
            add(r);
        }

        // 5 skater, far side, and 6 skater, near side (bigger): the code draws them at (x - 5, feet - 5), so the
        // sprites sit 5 px right and down of the draw point; 74 px tall (TONY_HALF_HEIGHT_PIXELS = 37).
        add(skater(1, true));
        add(skater(1.25, false));

        // 7 balance meter (Balancer, init(ui_balancer, 0, 1, 2, 3)): 0 bar centred on the draw point, 1 marker
        // centred on it, 2 / 3 the bar's left / right danger ends.
        add(new Arch().still(box(-32, -4, 64, 8, 0x303030)).still(box(-3, -7, 6, 14, WHITE))
                .still(box(-32, -4, 12, 8, RED)).still(box(20, -4, 12, 8, RED)));
        // 8 speed meter, up and left of its point at the right edge: 0 empty, 1 full (drawn clipped)
        add(new Arch().still(box(-12, -100, 12, 100, GREY)).still(box(-12, -100, 12, 100, 0xF06020)));
        // 9 photo aim: a 90x70 frame centred on the point with a 9-px bar under it; 1 the shot's flash, which ends
        Arch aim = new Arch();
        int frame = aim.layer(box(-45, -35, 90, 2, WHITE), box(-45, 33, 90, 2, WHITE), box(-45, -35, 2, 70, WHITE),
                box(43, -35, 2, 70, WHITE), box(-45, 35, 90, 9, 0x303030));
        aim.anim(frame, 100).anim(aim.layer(box(-45, -35, 90, 70, WHITE)), 100, frame, 200);
        add(aim);
        // 10 pickups, centred: 0 bird (loops), 1 bird hit (ends), 2 bonus (loops)
        Arch pick = new Arch();
        pick.anim(pick.layer(box(-8, -4, 16, 8, 0x202020)), 150, pick.layer(box(-8, -6, 16, 12, 0x202020)), 150);
        pick.anim(pick.layer(box(-10, -10, 20, 20, 0xF0F0F0)), 150, pick.layer(box(-6, -6, 12, 12, 0xF0F0F0)), 150);
        pick.anim(pick.layer(box(-7, -7, 14, 14, 0xFFD000)), 200, pick.layer(box(-5, -7, 10, 14, 0xFFD000)), 200);
        add(pick);
        // 11 hint advisor, standing on its point at the bottom-left: 0 appearing, 1 talking (loops)
        Arch adv = new Arch();
        adv.anim(adv.layer(box(15, -100, 30, 30, SKIN), box(0, -70, 60, 70, 0x208080)), 300);
        adv.anim(0, 300, adv.layer(box(15, -98, 30, 28, SKIN), box(0, -70, 60, 70, 0x208080)), 300);
        add(adv);
        // 12 trick-chain effects, centred, both end: 0 big, 1 small
        Arch fx = new Arch();
        fx.anim(fx.layer(box(-12, -12, 24, 24, 0xFFE040)), 100, fx.layer(box(-16, -16, 32, 32, 0xFF9020)), 100);
        fx.anim(fx.layer(box(-8, -8, 16, 16, 0xFFE040)), 100, fx.layer(box(-10, -10, 20, 20, 0xFF9020)), 100);
        add(fx);
        // 13 air-trick icons above their point, a colour for each trick (900, super, walk, heelflip indy, rocket air,
        // japan air: icons 2t and 2t + 1); 1, 3, 5, 6, 8, 10 are the selected looks (big, bright) of 0, 2, 4, 7, 9, 11
        int[] trick = { 0xFFD040, 0xFF6060, 0x60E060, 0x60A0FF, 0xFF9A30, 0xE070E0 };
        Arch icons = new Arch();
        for (int i = 0; i < 12; i++) {
            // 0x56A sets bits 1, 3, 5, 6, 8 and 10, the big icons.
            boolean big = (0x56A >> i & 1) != 0;
            // Halves each channel for the small icons: 0xFFD040 becomes 0x7F6820.
            icons.still(big ? box(-18, -36, 36, 36, trick[i / 2]) : box(-14, -28, 28, 28, trick[i / 2] >> 1 & 0x7F7F7F));
        }
        add(icons);
        // 14 crowd banner standing on its point: 0 end (left of the point; mirrored, right), 1 middle tile
        add(new Arch().still(box(-8, -22, 8, 22, 0x301848)).still(box(0, -22, 16, 22, 0x502878)));
        // 15..17 roof cut scenes of locations 0..2: anim 0 plays once (2.4 s), standing on its point
        for (int c : new int[] { 0xF0A0C0, 0xA0F0C0, 0xC0A0F0 }) {
            Arch cut = new Arch();
            int alone = cut.layer(box(-20, -100, 40, 100, c));
            // Three frames of 800 ms give the 2.4 s.
            cut.anim(alone, 800, cut.layer(box(-45, -100, 40, 100, c), box(5, -74, 20, 74, RED)), 800, alone, 800);
            add(cut);
        }
        // 18 final scene, centred, loops
        Arch fin = new Arch();
        fin.anim(fin.layer(box(-60, -60, 120, 120, 0xFFC020)), 400, fin.layer(box(-50, -70, 100, 140, 0xFFC020)), 400);
        add(fin);

        // Archetype a becomes r_(0x1F2 + a): 0 is r_1f2 and 18 is r_204.
        for (int a = 0; a < arch.size(); a++) write(String.format("r_%x", 0x1F2 + a), arch.get(a).bytes());
        writeGlobalsAndPacks();
    }

    /**
     * The skater (SkaterHalfPipe): 29 animations far side (archetype 5), 9 near side (6). Layers: 0 upright,
     * 1 tucked, 2 grab, 3 lying, 4 crouching. Animations (Trick ids): 0 air, 13/14 and 6/8 slides, 17/19 and 2/3 lip
     * tricks (loop), 15/16/18/24..28 and 4/5 air tricks (end, so the trick lands), 20 idle (loops), 21 start
     * (ends), 22 falling (loops), 23 fallen (ends); the rest show the skater upright.
     */
    static Arch skater(double k, boolean far) {
        int body = RED;
        Arch s = new Arch();
        // The board's bottom sits at y = 5 (top + bh). At k = 1.25, w is 25, h 85, bw 37, bh 7 and
        // top −2.
        int w = (int) (20 * k), h = (int) (68 * k), bw = (int) (30 * k), bh = (int) (6 * k), top = 5 - bh;  // board top
        int[] board = box(5 - bw / 2, top, bw, bh, BOARD);
        int up = s.layer(box(5 - w / 2, top - h, w, h, body), board);
        int tuck = s.layer(box(5 - w / 2, top - h * 2 / 3, w, h * 2 / 3, body), board);
        // The grabbed board stands upright, bh wide and bw tall, beside the body.
        int grab = s.layer(box(5 - w / 2, top - h * 2 / 3, w, h * 2 / 3, body), box(5 + w / 2, 5 - bw, bh, bw, BOARD));
        int lying = s.layer(box(5 - h / 2, top - w, h, w, body), board);
        int crouch = s.layer(box(5 - w / 2, top - h * 3 / 4, w, h * 3 / 4, body), board);
        int count = far ? 29 : 9;
        for (int a = 0; a < count; a++) {
            // The tests run in order, so an id takes the first branch it matches.
            if (a == 0) s.anim(up, 200);
            else if (far ? (a == 13 || a == 14) : (a == 6 || a == 8)) s.anim(tuck, 150, up, 150);
            else if (far ? (a == 17 || a == 19) : (a == 2 || a == 3)) s.anim(grab, 200, up, 200);
            else if (far ? (a == 15 || a == 16 || a == 18 || a >= 24) : (a == 4 || a == 5)) s.anim(tuck, 150, grab, 150, tuck, 150);
            else if (far && a == 20) s.anim(up, 500, crouch, 500);
            else if (far && a == 21) s.anim(crouch, 200, up, 200);
            else if (far && a == 22) s.anim(lying, 100, tuck, 100);
            else if (far && a == 23) s.anim(lying, 1000);
            else s.anim(up, 100);
        }
        return s;
    }

    /**
     * r_1f1 (SG_Home.init): 13 x s16 images per pack, 880 x (s16 image, s8 transform), 3 x (s32 colour, s16 w,
     * s16 h) for the rectangle sprites (colour -1: an invisible box, here a spacer that widens the cloud tile).
     * Pack p (aggregate 9 + p) holds images of its archetypes; image i is its entry 0x205 + i.
     */
    static void writeGlobalsAndPacks() throws IOException {
        // Image IMAGE_COUNT − 1 must stay free for the unused sprites, so at most 0x161 images may
        // be built.
        if (images.size() >= IMAGE_COUNT) throw new IllegalStateException("too many images: " + images.size());
        int[] packEnd = new int[PACKS];
        // Archetypes come in order, so the last archetype of a pack sets that pack's end. This
        // needs at most 19 archetypes.
        for (int a = 0; a < arch.size(); a++) packEnd[PACK_OF_ARCHETYPE[a]] = imagesAfter.get(a);
        packEnd[PACKS - 1] = IMAGE_COUNT;                             // the last pack also counts the unused images
        Out o = new Out();
        for (int p = 0, start = 0; p < PACKS; start = packEnd[p++]) {
            // The count runs up to packEnd, but only built images are written, so the last pack
            // lists fewer entries than it counts.
            o.s16(packEnd[p] - start);
            TreeMap<Integer, byte[]> pack = new TreeMap<>();
            for (int i = start; i < Math.min(packEnd[p], images.size()); i++) {
                int[] im = images.get(i);
                // Image 0 is entry 0x205 of its pack.
                pack.put(0x205 + i, flat(im[0], im[1], im[2]));
            }
            // Packs become r_9..r_15 in hex (9 + 12 = 0x15), just below the keysets' r_16.
            write("r_" + Integer.toHexString(9 + p), aggregate(pack));
        }
        // Transform 0 for every sprite. Sprites beyond the built images point at image 0x161.
        for (int s = 0; s < IMAGE_SPRITES; s++) o.s16(s < images.size() ? s : IMAGE_COUNT - 1).u8(0);
        o.s32(-1).s16(120).s16(30);                                  // 880: spacer
        o.s32(0x1A2430).s16(240).s16(427);                           // 881: menu background, the whole canvas
        o.s32(-1).s16(0).s16(0);                                     // 882: unused
        write("r_1f1", o.bytes());
    }

    // ------------------------------------------------------------------ images

    /** The plain images: soft keys (only its height is used), logo, hint bubble pointer, control aide phone and keys. */
    static void writeImages() throws IOException {
        write("r_116", flat(240, 16, 0x202020));
        write("r_18e", flat(200, 80, ORANGE));
        write("r_144", flat(25, 12, WHITE));
        write("r_18f", flat(132, 200, 0x333333));
        write("r_1cc", flat(100, 150, 0x777777));
    }

    static byte[] flat(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    // ------------------------------------------------------------------ sounds

    /**
     * The sounds MediaPlayer plays: a silent MP3 (20 MPEG-1 layer III frames, 32 kbit/s, 44.1 kHz, mono: a header,
     * then zero side information and zero data, i.e. silence; 144 * 32000 / 44100 = 104 bytes a frame) and a minimal
     * MIDI file (SMF format 0, one track holding only its end).
     */
    static void writeSounds() throws IOException {
        byte[] mp3 = new byte[20 * 104];
        // Only each frame's 4-byte header is set; the other 100 bytes stay zero.
        for (int f = 0; f < 20; f++) System.arraycopy(new byte[] { (byte) 0xFF, (byte) 0xFB, 0x10, (byte) 0xC4 }, 0, mp3, f * 104, 4);
        byte[] mid = new Out().s32(0x4D546864).s32(6).s16(0).s16(1).s16(96)        // "MThd", format 0, 1 track
                .s32(0x4D54726B).s32(4).s32(0x00FF2F00).bytes();                    // "MTrk": end of track
        // Type 0x0A gives MP3, anything else MIDI. The low 15 bits name the file, so 0x0A00010D
        // becomes r_10d.mp3.
        for (int id : SOUNDS) write(String.format((id >>> 24) == 0x0A ? "r_%x.mp3" : "r_%x.mid", id & 0x7FFF), (id >>> 24) == 0x0A ? mp3 : mid);
    }
}
