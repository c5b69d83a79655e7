/*
 * Stand-in for the energy meter unit ("RFPM"/"IMM", a device that cannot be had here). It is the UDP
 * peer of the app's BinaryUdpProtocol service: every request is a 72-byte header (8-byte id, zeros,
 * 8-byte token), the payload ([72-73] length, [74-77] packet id, [78..] command) and a CRC16; every
 * answer mirrors the request up to the command and puts its data at the offsets the app reads, with
 * a CRC16 of its own; an answer whose byte 0 is 0x00 is an error.
 *
 * State, all in memory: the password (checked when a token is asked for; a wrong one gets the error
 * answer), the 8-byte token handed out (required in bytes 64-71 of every file, history and value
 * request), the clock (UTC, settable) with its time zone offset in minutes, the meter points built
 * from a small table (pulse inputs EXTERNAL1 T1-T4 and EXTERNAL2 T1 with their 15 period points and
 * an OFFSET point, FORW/REV_ACTIVE_ENERGY per tariff and phase, water meters RFTM1-4 with STATUS, VALUE,
 * OST and period points), the counters behind them (a reading = offset + pulses counted since the
 * install on the 1st of January of last year, by a daily profile), export.imm generated from the
 * points, and price.imm (version 2), which setFile replaces. History files (per-minute counts of a UTC
 * day, per-day and per-month counts of a year, int32 little-endian, FFFFFFFF where there is none yet)
 * are computed from the same counters; after the answer to a history request the "event" datagram
 * the app waits for follows EVENT_DELAY_MS later.
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *            -Dexec.mainClass=stubs.meter.MeterStandIn -Dexec.args="9999 0"
 *        (arguments: UDP port, default 9999; password, default 0)
 */
package stubs.meter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeterStandIn {

    /** Delay between the answer to a history request and the event datagram that follows it. */
    public static final int EVENT_DELAY_MS = 500;

    private static final int BLOCK = 1024;
    private static final int EXPORT_VERSION = 0x00010302;
    private static final int PRICE_VERSION = 2;
    private static final int[] FIRMWARE = {1, 3, 2, 0};
    /** Share of the daily consumption per hour of the (UTC) day. */
    private static final int[] PROFILE = {40, 30, 30, 30, 30, 50, 100, 150, 130, 110, 100, 100,
            110, 100, 90, 100, 120, 150, 180, 180, 150, 150, 100, 70};
    private static final int PROFILE_MINUTES = 60 * Arrays.stream(PROFILE).sum();
    /** Map records of export.imm: code, ratio (pulses per unit), unit. */
    private static final Object[][] MAPS = {{1, 1000, "kWh"}, {2, 1000, "m3"}, {3, 100, "m3"}, {4, 1, ""}};
    private static final int KWH = 1, WATER = 2, GAS = 3, PLAIN = 4;
    /** Period points in the order of EnergyRecord.periodValues: L? now, BL? start of period, 2L? start of the one before. */
    private static final String[] PERIODS = {"LH", "BLH", "2LH", "LD", "BLD", "2LD", "LW", "BLW", "2LW",
            "LM", "BLM", "2LM", "LY", "BLY", "2LY"};
    private static final ChronoUnit[] PERIOD_UNITS = {ChronoUnit.HOURS, ChronoUnit.DAYS, ChronoUnit.WEEKS,
            ChronoUnit.MONTHS, ChronoUnit.YEARS};
    private static final int MAIN = -1, OFFSET = 15, STATUS = 16;

    private final int port;
    private int password;
    /** Every request received, as "command details", for whoever drives the stand-in. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final List<Point> points = new ArrayList<>();
    private final Map<Integer, Point> byAddress = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final long installMillis;
    private byte[] token;
    private long clockShift;
    private int timezoneOffset;
    private byte[] priceFile;
    private byte[] fileOut, historyOut;
    private String uploadName;
    private byte[] upload;
    private final BitSet uploadBlocks = new BitSet();
    private DatagramSocket socket;

    /** A pulse counter: its reading is offset + pulses counted since the install. */
    private static final class Counter {
        final int rate, seed;
        int offset;

        Counter(int rate, int seed, int offset) {
            this.rate = rate;
            this.seed = seed;
            this.offset = offset;
        }
    }

    /** One record of export.imm. kind: MAIN, 0-14 a period of PERIODS, OFFSET (also OST) or STATUS. */
    private static final class Point {
        final String name;
        final int address, map, kind;
        final Counter counter;

        Point(String name, int address, int map, int kind, Counter counter) {
            this.name = name;
            this.address = address;
            this.map = map;
            this.kind = kind;
            this.counter = counter;
        }
    }

    public MeterStandIn(int port, int password) {
        this.port = port;
        this.password = password;
        ZonedDateTime now = now();
        this.installMillis = now.withDayOfYear(1).truncatedTo(ChronoUnit.DAYS).minusYears(1).toInstant().toEpochMilli();
        buildPoints();
        this.priceFile = defaultPriceFile(now.getYear());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9999;
        int password = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        MeterStandIn meter = new MeterStandIn(port, password);
        meter.start();
        System.out.println("meter stand-in on 127.0.0.1:" + port + " (" + meter.points.size() + " meter points)");
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::serve, "meter-udp");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        if (socket != null) socket.close();
    }

    public synchronized void setPassword(int password) {
        this.password = password;
    }

    /** Sets the meter's clock (UTC, epoch millis); it runs on from there. */
    public synchronized void setClock(long millis) {
        clockShift = millis - System.currentTimeMillis();
    }

    /** Time zone offset of the meter in minutes, as getState reports it. */
    public synchronized void setTimezoneOffset(int minutes) {
        timezoneOffset = minutes;
    }

    /** The token handed out last, or null before the first right password. */
    public synchronized byte[] token() {
        return token == null ? null : token.clone();
    }

    public synchronized byte[] priceFile() {
        return priceFile.clone();
    }

    /** The value getValues answers for the named meter point now, unsigned. */
    public synchronized long value(String name) {
        for (Point p : points) {
            if (p.name.equals(name)) return valueOf(p) & 0xFFFFFFFFL;
        }
        throw new IllegalArgumentException(name);
    }

    // ---------------------------------------------------------------- meter points

    private void buildPoints() {
        add(new Point("RFPM_STATUS", address(0x0E, 1, 0x12), PLAIN, STATUS, null));
        for (int t = 1; t <= 4; t++) {
            counterWithPeriods("T" + t + "_EXTERNAL1_PULSES", 0x0F, t, KWH, 400 / t);
        }
        counterWithPeriods("T1_EXTERNAL2_PULSES", 0x10, 1, GAS, 30);
        String[] directions = {"FORW", "REV"};
        for (int d = 0; d < 2; d++) {
            for (int t = 1; t <= 4; t++) {
                for (int phase = 0; phase <= 3; phase++) {
                    String name = "T" + t + (phase == 0 ? "" : "_L" + phase) + "_" + directions[d] + "_ACTIVE_ENERGY";
                    int rate = (d == 0 ? 600 : 40) / t / (phase == 0 ? 1 : 3);
                    add(new Point(name, address(0x11 + d, t + 0x10 * phase, 1), KWH, MAIN, counter(rate)));
                }
            }
        }
        for (int n = 1; n <= 4; n++) {
            add(new Point("RFTM" + n + "_STATUS", address(0x20 + n, 1, 0x12), PLAIN, STATUS, null));
            Counter c = counter(4 + 2 * n);
            add(new Point("RFTM" + n + "_VALUE", address(0x20 + n, 1, 1), WATER, MAIN, c));
            add(new Point("RFTM" + n + "_OST", address(0x20 + n, 1, 0x11), WATER, OFFSET, c));
            periods("RFTM" + n + "_VALUE", 0x20 + n, 1, WATER, c);
        }
    }

    /** A counter, its 15 period points and its offset point, in the order parseExportFile needs. */
    private void counterWithPeriods(String name, int device, int channel, int map, int rate) {
        Counter c = counter(rate);
        add(new Point(name, address(device, channel, 1), map, MAIN, c));
        periods(name, device, channel, map, c);
        add(new Point(name + "_OFFSET", address(device, channel, 0x11), map, OFFSET, c));
    }

    private void periods(String name, int device, int channel, int map, Counter c) {
        for (int i = 0; i < PERIODS.length; i++) {
            add(new Point(name + "_" + PERIODS[i], address(device, channel, 2 + i), map, i, c));
        }
    }

    /** Reading at the install: about three years of earlier use. */
    private Counter counter(int rate) {
        return new Counter(rate, points.size(), rate * 24 * 365 * 3);
    }

    private void add(Point p) {
        points.add(p);
        byAddress.put(p.address, p);
    }

    private static int address(int device, int channel, int kind) {
        return 0x01 << 24 | device << 16 | channel << 8 | kind;
    }

    // ---------------------------------------------------------------- counting

    private ZonedDateTime now() {
        return Instant.ofEpochMilli(System.currentTimeMillis() + clockShift).atZone(ZoneOffset.UTC);
    }

    private long minutesSinceInstall(ZonedDateTime time) {
        return Math.max(0, Math.floorDiv(time.toInstant().toEpochMilli() - installMillis, 60000L));
    }

    private static long dayTotal(Counter c, long day) {
        return c.rate * 24L * (80 + Math.floorMod(day * 37 + c.seed * 11L, 41)) / 100;
    }

    /** Profile share of the first `minute` minutes of a day, out of PROFILE_MINUTES. */
    private static long profile(int minute) {
        long sum = 0;
        for (int h = 0; h < 24 && minute > 0; h++) {
            int m = Math.min(60, minute);
            sum += (long) m * PROFILE[h];
            minute -= m;
        }
        return sum;
    }

    private static long partOfDay(Counter c, long day, int minute) {
        return dayTotal(c, day) * profile(minute) / PROFILE_MINUTES;
    }

    private long pulses(Counter c, long minutes) {
        long day = minutes / 1440, sum = 0;
        for (long d = 0; d < day; d++) sum += dayTotal(c, d);
        return sum + partOfDay(c, day, (int) (minutes % 1440));
    }

    private int reading(Counter c, ZonedDateTime time) {
        ZonedDateTime now = now();
        return (int) (c.offset + pulses(c, minutesSinceInstall(time.isAfter(now) ? now : time)));
    }

    private int valueOf(Point p) {
        if (p.kind == STATUS) return 0;
        if (p.kind == OFFSET) return p.counter.offset;
        ZonedDateTime at = now();
        if (p.kind != MAIN && p.kind % 3 != 0) {
            ChronoUnit unit = PERIOD_UNITS[p.kind / 3];
            at = unit == ChronoUnit.HOURS ? at.truncatedTo(ChronoUnit.HOURS) : at.truncatedTo(ChronoUnit.DAYS);
            if (unit == ChronoUnit.WEEKS) at = at.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            if (unit == ChronoUnit.MONTHS) at = at.withDayOfMonth(1);
            if (unit == ChronoUnit.YEARS) at = at.withDayOfYear(1);
            if (p.kind % 3 == 2) at = at.minus(1, unit);
        }
        return reading(p.counter, at);
    }

    private long today() {
        return minutesSinceInstall(now()) / 1440;
    }

    private long dayIndex(LocalDate date) {
        return date.toEpochDay() - Math.floorDiv(installMillis, 86400000L);
    }

    /** Pulses counted from 00:00 to the end of each minute of a UTC day; null before the install or after today. */
    private byte[] dayHistory(Counter c, LocalDate date) {
        long day = dayIndex(date), today = today();
        if (day < 0 || day > today) return null;
        int minuteNow = (int) (minutesSinceInstall(now()) % 1440);
        int[] values = new int[1440];
        for (int m = 0; m < values.length; m++) {
            values[m] = day < today || m + 1 <= minuteNow ? (int) partOfDay(c, day, m + 1) : -1;
        }
        return littleEndian(values);
    }

    /**
     * 13 blocks of 32 slots: block 0 slot m the pulses from the 1st of January to the end of month m,
     * block m slot d those to the end of day d of month m; null for a year the meter has no data of.
     */
    private byte[] yearHistory(Counter c, int year) {
        ZonedDateTime now = now();
        if (year > now.getYear() || dayIndex(LocalDate.of(year, 12, 31)) < 0) return null;
        int[] slots = new int[13 * 32];
        Arrays.fill(slots, -1);
        long today = today(), running = 0;
        for (LocalDate date = LocalDate.of(year, 1, 1); date.getYear() == year; date = date.plusDays(1)) {
            long day = dayIndex(date);
            if (day < 0) continue;
            if (day > today) break;
            long total = day < today ? dayTotal(c, day) : partOfDay(c, day, (int) (minutesSinceInstall(now) % 1440));
            running += total;
            slots[date.getMonthValue() * 32 + date.getDayOfMonth()] = (int) running;
            slots[date.getMonthValue()] = (int) running;
        }
        return littleEndian(slots);
    }

    private static byte[] littleEndian(int[] values) {
        byte[] bytes = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            for (int b = 0; b < 4; b++) bytes[i * 4 + b] = (byte) (values[i] >>> (8 * b));
        }
        return bytes;
    }

    // ---------------------------------------------------------------- files

    /** export.imm: version, map records, meter records, then (parseExportFile leaves 8 bytes) length and CRC32. */
    private byte[] exportFile() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, EXPORT_VERSION);
        writeInt(out, MAPS.length);
        for (Object[] map : MAPS) {
            writeInt(out, (Integer) map[0]);
            writeInt(out, (Integer) map[1]);
            writeText(out, (String) map[2], 128);
        }
        for (Point p : points) {
            writeInt(out, p.address);
            writeInt(out, 0x0100 | (p.address >>> 16 & 0xFF));   // device code
            writeInt(out, p.address >>> 8 & 0xFF);               // channel code
            writeInt(out, p.kind == STATUS ? 1 : 4);             // value format: bytes of the value
            writeInt(out, p.kind == MAIN ? 0 : p.kind + 1);      // extra code: kind of point
            writeInt(out, 0);                                    // log stamp
            writeInt(out, p.map);
            writeText(out, p.name, 128);
        }
        return withTrailer(out);
    }

    /** price.imm: version 2, currency, per medium (type, default price, entries), length, CRC32. */
    private static byte[] defaultPriceFile(int year) {
        int[][] table = {{0, 450}, {1, 250}, {5, 9000}, {7, 1500}};   // types: 0-3 electricity T1-T4, 4 + ordinal others
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, PRICE_VERSION);
        writeText(out, "CZK", 128);
        for (int[] row : table) {
            writeInt(out, row[0]);
            writeInt(out, row[1]);
            out.write(1);
            // valid 1.1. - 31.12. of this year; months 0-11, as uploadPrices writes and parsePriceFile reads them
            out.write(new byte[]{1, 0, (byte) (year >> 8), (byte) year, 31, 11, (byte) (year >> 8), (byte) year}, 0, 8);
            writeInt(out, row[1]);
        }
        return withTrailer(out);
    }

    private static boolean validPriceFile(byte[] file) {
        int n = file.length;
        return n >= 4 + 128 + 8 && readInt(file, 0) == PRICE_VERSION && readInt(file, n - 8) == n - 8
                && readInt(file, n - 4) == (int) crc(file, n - 4);
    }

    private static byte[] withTrailer(ByteArrayOutputStream out) {
        writeInt(out, out.size());
        byte[] body = out.toByteArray();
        writeInt(out, (int) crc(body, body.length));
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(intBytes(value), 0, 4);
    }

    private static void writeText(ByteArrayOutputStream out, String text, int length) {
        out.write(Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), length), 0, length);
    }

    // ---------------------------------------------------------------- UDP

    private void serve() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException closed) {
                return;
            }
            byte[] request = Arrays.copyOf(packet.getData(), packet.getLength());
            SocketAddress from = packet.getSocketAddress();
            byte[][] answers;
            synchronized (this) {
                answers = handle(request);
            }
            send(answers[0], from);
            if (answers.length > 1) {
                Thread event = new Thread(() -> {
                    try {
                        Thread.sleep(EVENT_DELAY_MS);
                    } catch (InterruptedException ignored) {
                    }
                    send(answers[1], from);
                }, "meter-event");
                event.setDaemon(true);
                event.start();
            }
        }
    }

    private void send(byte[] bytes, SocketAddress to) {
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, to));
        } catch (IOException ignored) {
        }
    }

    /** The answer to one request, and for a history request the event datagram after it. */
    private byte[][] handle(byte[] req) {
        int n = req.length;
        if (n < 84 || (int) (crc(req, n - 2) & 0xFFFF) != ((req[n - 2] & 0xFF) << 8 | req[n - 1] & 0xFF)) {
            requests.add("bad packet (" + n + " bytes)");
            return new byte[][]{error(req, 1)};
        }
        int command = readInt(req, 78);
        switch (command) {
            case 0x01400500:
                requests.add("getProtocol");
                return one(answer(req, 82, intBytes(EXPORT_VERSION)));
            case 0x01700302:
                requests.add("getUnitInfo");
                byte[] info = new byte[16];
                System.arraycopy(intBytes(0x00012345), 0, info, 0, 4);                        // serial number
                info[4] = 1;                                                                  // hardware 1.0.0.0
                for (int i = 0; i < 4; i++) info[12 + i] = (byte) FIRMWARE[i];              // bytes 94-97
                return one(answer(req, 82, info));
            case 0x01400601:
                boolean right = n >= 89 && readInt(req, 83) == password;
                requests.add("getAuthorizationToken " + (right ? "granted" : "wrong password"));
                if (!right) return one(error(req, 2));
                do {
                    token = new byte[8];
                    random.nextBytes(token);
                } while (Arrays.equals(token, new byte[8]));
                return one(answer(req, 82, token));
            case 0x01400300:
                requests.add("getState");
                return one(answer(req, 81, state()));
            default:
        }
        if (token == null || !Arrays.equals(token, Arrays.copyOfRange(req, 64, 72))) {
            requests.add(String.format("rejected %08x: no valid token", command));
            return one(error(req, 3));
        }
        int block = (req[82] & 0xFF) << 8 | req[83] & 0xFF;
        switch (command) {
            case 0x01600201: {
                String name = readText(req, 82);
                requests.add("getFile " + name);
                fileOut = name.equals("export.imm") ? exportFile() : name.equals("price.imm") ? priceFile.clone() : null;
                return one(fileOut == null ? error(req, 4) : answer(req, 82, intBytes(fileOut.length)));
            }
            case 0x01600202:
                requests.add("getFileBlock " + block);
                return one(fileOut == null ? error(req, 4) : answer(req, 84, slice(fileOut, block)));
            case 0x01600101: {
                int size = readInt(req, 82);
                uploadName = readText(req, 86);
                requests.add("setFile " + uploadName + " " + size);
                if (!uploadName.equals("price.imm") || size <= 0 || size > 256 * BLOCK) {
                    upload = null;
                    return one(error(req, 4));
                }
                upload = new byte[size];
                uploadBlocks.clear();
                return one(answer(req, 82, new byte[0]));
            }
            case 0x01600102: {
                int length = n - 2 - 84;
                requests.add("setFileBlock " + block + " " + length);
                if (upload == null || length <= 0 || block * BLOCK + length > upload.length) return one(error(req, 4));
                System.arraycopy(req, 84, upload, block * BLOCK, length);
                uploadBlocks.set(block);
                if (uploadBlocks.cardinality() == (upload.length + BLOCK - 1) / BLOCK) {
                    boolean valid = validPriceFile(upload);
                    if (valid) priceFile = upload;
                    requests.add(uploadName + (valid ? " replaced" : " rejected: bad length or CRC32"));
                    upload = null;
                }
                return one(answer(req, 84, new byte[0]));
            }
            case 0x01600203:
            case 0x01600205:
                return history(req, command == 0x01600205);
            case 0x01600204:
                requests.add("getHistoryBlock " + block);
                return one(historyOut == null ? error(req, 4) : answer(req, 84, slice(historyOut, block)));
            case 0x01010100:
            case 0x01020100:
                return values(req, command == 0x01020100);
            default:
                requests.add(String.format("unknown command %08x", command));
                return one(error(req, 4));
        }
    }

    private byte[][] history(byte[] req, boolean year) {
        Point p = req.length >= 95 ? byAddress.get(readInt(req, 82)) : null;
        int day = req[89] & 0xFF, month = req[90] & 0xFF, y = (req[91] & 0xFF) << 8 | req[92] & 0xFF;
        requests.add("getHistoryFile " + (year ? "year " : "day ") + (p == null ? "?" : p.name)
                + String.format(" %04d-%02d-%02d", y, month, day));
        historyOut = null;
        if (p != null && p.kind == MAIN && p.counter != null) {
            try {
                historyOut = year ? yearHistory(p.counter, y) : dayHistory(p.counter, LocalDate.of(y, month, day));
            } catch (java.time.DateTimeException badDate) {
                historyOut = null;
            }
        }
        if (historyOut == null) {
            byte[] none = frame(req, 82, intBytes(0));
            none[78] = (byte) 0x84;                                   // no history data
            return one(seal(none));
        }
        byte[] answer = answer(req, 82, intBytes(historyOut.length));
        return new byte[][]{answer, answer.clone()};                  // answer, then the "file ready" event
    }

    private byte[][] values(byte[] req, boolean set) {
        int count = req[82] & 0xFF, size = set ? 8 : 4;
        if (req.length < 83 + count * size + 2) {
            requests.add((set ? "setValues" : "getValues") + " too short");
            return one(error(req, 4));
        }
        StringBuilder log = new StringBuilder(set ? "setValues" : "getValues");
        byte[] data = new byte[set ? 0 : 4 * count];
        for (int i = 0; i < count; i++) {
            Point p = byAddress.get(readInt(req, 83 + i * size));
            log.append(' ').append(p == null ? String.format("%08x", readInt(req, 83 + i * size)) : p.name);
            if (!set) {
                System.arraycopy(intBytes(p == null ? -1 : valueOf(p)), 0, data, 4 * i, 4);
            } else if (p != null && p.kind == OFFSET) {
                p.counter.offset = readInt(req, 87 + i * size);
                log.append('=').append(p.counter.offset);
            } else {
                log.append(" (not writable, ignored)");        // the app sends 00000000 for points without offset
            }
        }
        requests.add(log.toString());
        return one(answer(req, 83, data));
    }

    /** getState: state byte at 81, uptime, time (hour .. year) at 87-93, weekday, zone offset at 95-96. */
    private byte[] state() {
        ZonedDateTime t = now().plusMinutes(timezoneOffset);
        byte[] s = {1, 0, 0, 0, 0, 0, (byte) t.getHour(), (byte) t.getMinute(), (byte) t.getSecond(),
                (byte) t.getDayOfMonth(), (byte) t.getMonthValue(), (byte) (t.getYear() >> 8), (byte) t.getYear(),
                (byte) t.getDayOfWeek().getValue(), (byte) (timezoneOffset >> 8), (byte) timezoneOffset};
        System.arraycopy(intBytes((int) (minutesSinceInstall(now()) * 60)), 0, s, 1, 4);
        return s;
    }

    // ---------------------------------------------------------------- framing

    private static byte[][] one(byte[] answer) {
        return new byte[][]{answer};
    }

    private static byte[] slice(byte[] file, int block) {
        int from = Math.min(file.length, block * BLOCK);
        return Arrays.copyOfRange(file, from, Math.min(file.length, from + BLOCK));
    }

    /** The first `keep` bytes of the request (header, length, packet id, command), then data. */
    private static byte[] frame(byte[] req, int keep, byte[] data) {
        byte[] a = Arrays.copyOf(req, keep + data.length);
        System.arraycopy(data, 0, a, keep, data.length);
        return a;
    }

    /** Sets the total length in bytes 72-73 and appends the CRC16, high byte first. */
    private static byte[] seal(byte[] a) {
        byte[] s = Arrays.copyOf(a, a.length + 2);
        s[72] = (byte) (s.length >> 8);
        s[73] = (byte) s.length;
        int crc = (int) crc(s, a.length);
        s[a.length] = (byte) (crc >> 8);
        s[a.length + 1] = (byte) crc;
        return s;
    }

    private static byte[] answer(byte[] req, int keep, byte[] data) {
        return seal(frame(req, keep, data));
    }

    /** Byte 0 = 0x00 is what the app takes for an error; the code follows the command. */
    private static byte[] error(byte[] req, int code) {
        byte[] a = frame(req, 82, new byte[]{(byte) code});
        Arrays.fill(a, 0, 8, (byte) 0);
        return seal(a);
    }

    /**
     * The meter's CRC: a register starting at 1 takes the bits of each byte LSB first and is XORed
     * with 0x1083 when bit 15 was set. The packet CRC16 is its low 16 bits, a file's CRC32 all 32.
     */
    static long crc(byte[] data, int length) {
        int reg = 1;
        for (int i = 0; i < length; i++) {
            int dat = data[i];
            for (int j = 0; j < 8; j++) {
                reg = (reg & 0x8000) != 0 ? (reg << 1 | dat & 1) ^ 0x1083 : reg << 1 | dat & 1;
                dat >>= 1;
            }
        }
        return reg & 0xFFFFFFFFL;
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF;
    }

    private static byte[] intBytes(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static String readText(byte[] b, int at) {
        int end = at;
        while (end < b.length - 2 && b[end] != 0) end++;
        return new String(b, at, end - at, StandardCharsets.ISO_8859_1);
    }
}
