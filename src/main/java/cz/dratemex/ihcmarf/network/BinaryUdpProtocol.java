/*
 * Runs as an Android service that talks to one metering unit over UDP. Each start command picks a
 * job, and each job runs on a single background thread. A job exchanges request and reply
 * datagrams built from a 72-byte header, a command payload and a 2-byte checksum. Most jobs first
 * query unit info and state, renew the authorization token when it is stale, then move data: the
 * export file describing meter points, the price file, per-record current and offset values, and
 * daily, weekly and yearly history. Files travel in 1024-byte blocks, are parsed from
 * space-separated hex text into EnergyRecord and PriceEntry objects saved through the providers,
 * and are followed by a price recalculation. Jobs share mutable fields (authToken, errorFlag,
 * historyMissingFlag, stopRequested, retryRequested, the file buffers) and report progress as
 * broadcasts named by the package name plus a suffix.
 */
package cz.dratemex.ihcmarf.network;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.common.TimezoneHelper;
import cz.dratemex.ihcmarf.model.DeviceInfo;
import cz.dratemex.ihcmarf.model.EnergyRecord;
import cz.dratemex.ihcmarf.model.EnergyRecord.EnergyType;
import cz.dratemex.ihcmarf.model.PriceEntry;
import cz.dratemex.ihcmarf.energy.EnergyConstants;
import cz.dratemex.ihcmarf.provider.DeviceProvider;
import cz.dratemex.ihcmarf.provider.MeterPointProvider;
import cz.dratemex.ihcmarf.provider.PriceProvider;
import statistics.SeriesStatistics;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Used only as a started service, since onBind returns null; each onStartCommand reloads the
 * active device and dispatches one Command taken from the intent.
 */
public class BinaryUdpProtocol extends Service {

    /**
     * The device being addressed; its ip and port are the UDP destination in sendAndReceive. It is
     * reloaded from DeviceProvider.getActive on each start command and written back with
     * DeviceProvider.save after token, state and value exchanges.
     */
    private DeviceInfo unitInfo;

    /**
     * First 8 header bytes for queryProtocol only; every other request starts with unitInfoHeader
     * instead.
     */
    private byte[] broadcastHeader = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    /**
     * First 8 header bytes of every request except queryProtocol, copied into packet bytes 0–7
     * before the padding.
     */
    private byte[] unitInfoHeader = {(byte) 0xA8, (byte) 0x2C, (byte) 0x53, (byte) 0x20, (byte) 0xCA, (byte) 0x62, (byte) 0x49, (byte) 0x13};
    private byte[] protocolHeader = {(byte) 0x1A, (byte) 0xC4, (byte) 0x17, (byte) 0x05, (byte) 0x47, (byte) 0xE8, (byte) 0xA3, (byte) 0x83};
    /**
     * Zeros for header bytes 8–63: payloadOffset 64 minus the 8-byte prefix gives 56.
     */
    private byte[] padding = new byte[56];

    /**
     * Eight-byte token copied into header bytes 64–71 of authenticated requests.
     * requestAuthorizationToken overwrites it in place, and each job replaces it with the stored
     * token from unitInfo when that is non-empty and different.
     */
    private byte[] authToken = new byte[8];
    private byte deviceState = 0x00;

    /**
     * Big-endian 4-byte file length copied from a GETFILE reply. Both downloadFileExport and
     * requestHistoryFileExport reuse it, so it holds whichever length was read last.
     */
    private byte[] exportLengthBytes = new byte[4];
    /**
     * Length field of the last price.imm reply, read the same way as exportLengthBytes.
     */
    private byte[] priceLengthBytes = new byte[4];

    /**
     * Reassembled file contents. parsePriceFile reads priceFileBytes again for the checksum and
     * currency, so it is valid only right after downloadFilePrice.
     */
    private byte[] fileExportBytes, priceFileBytes, historyFileBytes;

    /**
     * One entry per downloaded block, each block as space-separated hex pairs; joinWithSpaces
     * turns the list into the single string that the parsers split.
     */
    private List<String> exportBlocks = new ArrayList<>();
    private List<String> priceBlocks = new ArrayList<>();

    /**
     * The payload starts at byte 72: 8 prefix bytes, 56 padding bytes and 8 token bytes. The
     * payload's first two bytes carry the packet length, and most builders fill only the second of
     * them.
     */
    private int headerLength = 72;
    /**
     * Offset of the 8-byte token area; replies are also logged from this offset.
     */
    private int payloadOffset = 64;

    /**
     * Bytes per meter record in export.imm. 156 / 39 = 4, so the record splits into seven 4-byte
     * fields followed by a 128-byte name (bytes 28–155).
     */
    private int exportRecordSize = 156;
    /**
     * Bytes per map entry in export.imm. 136 / 34 = 4, giving a 4-byte code, a 4-byte ratio and
     * 128 bytes of unit text.
     */
    private int mapRecordSize = 136;
    /**
     * A yearly history file holds 13 blocks of slotsPerBlock values. Block 0 carries the 12 month
     * totals in slots 1–12, and blocks 1–12 carry the days of each month.
     */
    private int blockCount = 13;
    /**
     * Width of the zero-padded currency field that follows the 4-byte version in price.imm, both
     * on upload and on parse.
     */
    private int maxCurrencyLength = 128;
    /**
     * Values per history block; slot 0 of each block is never used as a day value.
     */
    private int slotsPerBlock = 32;
    /**
     * Width of integers in price.imm and also the length of its trailing checksum, so
     * verifyChecksum picks crc32.
     */
    private int intByteCount = 4;
    /**
     * Upper limit on blocks per file; readFileLength rejects lengths of maxFileBlocks × 1024 bytes
     * or more.
     */
    private int maxFileBlocks = 256;
    /**
     * Indexes into the flattened day list for days that share today's WEEK_OF_YEAR.
     * requestHistoryFileExport fills it during a yearly parse and adjustWeekValues reads it, so
     * callers clear it before each record.
     */
    private List<Integer> currentWeekSlots = new ArrayList<>();

    private int counter = 0;
    int requestCount = 0;

    /**
     * A single worker thread, so jobs from successive commands run one after another and never use
     * the shared fields or the fixed local port at the same time.
     */
    private static final Executor commandExecutor = Executors.newSingleThreadExecutor();

    // Queues a command 60 s later, so the wait holds up no other command.
    private static final Executor delayedCommandExecutor = new Executor() {
        @Override
        public void execute(final Runnable command) {
            // The Handler is bound to the main looper, so execute may be called from any thread.
            // After the delay, the task joins the queue of commandExecutor behind any jobs added
            // meanwhile.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    commandExecutor.execute(command);
                }
            }, 60 * 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Application.getInstance();
        localPort = Application.udpPort;
        // Ports outside 1–65535, such as 0 or 70000, fall back to 65535.
        if (localPort <= 0 || localPort > 65535) {
            localPort = 65535;
        }
    }

    /**
     * Set by sendAndReceive on a reply whose first byte is zero or on a timeout. It is never
     * cleared there; each job checks it after a step and resets it, and queryUnitInfo clears it
     * unconditionally.
     */
    private boolean errorFlag = false;
    /**
     * Set when a history reply carries 0x84 at payload byte 6, when a history length is out of
     * range, or when no history reply arrives. Callers reset it before each record and then copy
     * it into record.historyMissing.
     */
    private boolean historyMissingFlag = false;
    /**
     * Set by the stopService command and reset when a history job starts. The history loops test
     * it before each record and abort, clearing the shared history schedule.
     */
    private boolean stopRequested = false;
    /**
     * Drives the retry loop in startFullDownload. downloadFileExport sets it false on a completed
     * download and true on no reply or an oversized length.
     */
    private boolean retryRequested = false;
    /**
     * Every exchange binds this same local port, including the reopened socket that waits for a
     * history event in sendAndReceive.
     */
    private int localPort = 65535;

    /**
     * Returns null, so clients can only start the service with intents, never bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * stopSelf does not touch the static executors, so jobs already queued keep running after the
     * task is removed.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Job selector read from the IMM_COMM_TYPE extra; onStartCommand maps each value to one job
     * method, and stopService only raises the stop flag.
     */
    public enum Command {
        getRfpmAll,
        getRfpmValues,
        setRfpmValues,
        getAllRfpmOffset,
        getRfpmHistoryCurrentDay,
        stopService,
        getUnitInfo,
        getRfpmStatusValues,
        getPrices,
        setPrices
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Calendar cal = Calendar.getInstance(Locale.getDefault());

        // Every command works on the active device; when there is none, the command is dropped
        // before the intent is even read.
        unitInfo = DeviceProvider.getActive();
        if (unitInfo == null) return START_NOT_STICKY;

        // Copies the saved token into authToken only when it is non-empty and differs, so requests
        // built before any token request already carry the stored token.
        if (!TextUtils.isEmpty(unitInfo.authorizationToken) && DeviceInfo.isDifferent(unitInfo.getTokenBytes(), authToken)) {
            authToken = unitInfo.getTokenBytes();
        }

        // Requires a non-null intent with the IMM_COMM_TYPE extra, because a switch on a null enum
        // throws NullPointerException.
        Command command = (Command) intent.getSerializableExtra("IMM_COMM_TYPE");
        switch (command) {
            case stopService:

                Log.d("IMM", "SERVICE stopCurrentTask");

                // The flag takes effect only at the next per-record check in a running history
                // loop; it does not interrupt a network exchange in progress.
                stopRequested = true;
                stopSelf();
                break;

            case getRfpmAll:

                startFullDownload();
                break;

            case getUnitInfo:

                if (unitInfo == null) {
                    unitInfo = new DeviceInfo();
                }
                // The IP and port from the intent replace the active device's address for this
                // job; the port defaults to 9999 when the extra is absent.
                unitInfo.ip = intent.getStringExtra("rfpmIP");
                unitInfo.port = intent.getIntExtra("rfpmPort", 9999);

                syncUnitInfo();
                break;

            case getRfpmValues:

                syncRfpmValues();
                break;

            case setRfpmValues:

                saveOffsets();
                break;

            case getAllRfpmOffset:

                loadAllOffsets();
                break;

            case getPrices:

                fetchPrices();
                break;

            case setPrices:

                uploadPrices();

                break;

            case getRfpmHistoryCurrentDay:

                downloadHistoryToday();

                break;

            case getRfpmStatusValues:

                // Only the presence of the extra matters; its value is never read.
                boolean loadHistory = intent.hasExtra("IMM_COMM_HISTORY_DOWNLOAD");

                downloadStatusValues(loadHistory);

                break;
        }

        // START_NOT_STICKY means that if the process is killed, Android does not recreate the
        // service to redeliver a null intent.
        return Service.START_NOT_STICKY;
    }

    /**
     * Full resync: it announces the start, probes the unit, fetches a token and state, then
     * downloads and parses export.imm. Parsing repeats until at least 50 records are stored or
     * three attempts have failed.
     */
    private void startFullDownload() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Each broadcast action is the package name with the suffix appended directly,
                // with no separator, and every receiver must match that exact string.
                sendBroadcast(new Intent(getPackageName() + "download_start"));

                queryUnitInfo();

                // Both probes always return false and their results are ignored. queryUnitInfo
                // clears errorFlag at its end, so the check below reflects only queryProtocol's
                // exchange.
                queryProtocol();

                if (errorFlag) {

                    errorFlag = false;

                    sendBroadcast(new Intent(getPackageName() + "download_error"));

                } else {

                    // Here the token is requested unconditionally, while the other jobs renew it
                    // only when it is over 60 s old or invalid.
                    requestAuthorizationToken();

                    if (!TextUtils.isEmpty(unitInfo.authorizationToken) && DeviceInfo.isDifferent(unitInfo.getTokenBytes(), authToken)) {
                        authToken = unitInfo.getTokenBytes();
                    }

                    // The state query must come after the token, because it carries authToken in
                    // header bytes 64–71.
                    queryState();

                    sendBroadcast(new Intent(getPackageName() + "update_start"));

                    EnergyRecord[] records = MeterPointProvider.getRecords(false);

                    // The export is fetched only when fewer than 50 records are already stored (or
                    // none at all); otherwise the job goes straight to update_end.
                    if (records == null || records.length < 50) {

                        retryRequested = true;

                        int retryCount = 0;
                        // Each pass downloads and parses once. retryRequested is set false by a
                        // completed download and true again when no reply arrives, the length is
                        // too large, or fewer than 50 records exist after parsing. Attempts are
                        // numbered 0, 1 and 2; when retryCount reaches 3, an error with showDialog
                        // is broadcast and the loop ends.
                        while (retryRequested) {

                            if (retryCount == 3) {

                                Intent intent = new Intent(getPackageName() + "download_error");
                                intent.putExtra("showDialog", true);
                                sendBroadcast(intent);

                                break;

                            } else {

                                if (downloadFileExport()) {

                                    // The parser reads the hex text collected in exportBlocks, not
                                    // fileExportBytes, so every downloaded block is parsed whole,
                                    // including bytes past the declared length.
                                    parseExportFile(joinWithSpaces(exportBlocks));

                                    //DETECT IF MISSING DEVICES IN APPLICATION
                                    if (MeterPointProvider.getAll() != null) {
                                        records = MeterPointProvider.getRecords(false);
                                        if (records.length < 50) {
                                            retryRequested = true;
                                        }
                                    }

                                } else {
                                    // A failed download broadcasts an error but keeps looping
                                    // while retryRequested stays true, up to the three-attempt
                                    // limit.
                                    sendBroadcast(new Intent(getPackageName() + "download_error"));
                                }

                                retryCount++;
                            }

                        }
                    }

                    sendBroadcast(new Intent(getPackageName() + "update_end"));

                    // These run after parseExportFile, so they replace the FORW_ACTIVE_ENERGY type
                    // that the parser stored.
                    AppPreferences.INSTANCE.putString("used_type", "EXTERNAL1_PULSES");
                    AppPreferences.INSTANCE.putString("used_tarif", "T1");

                    //RELOAD DATA
                    sendBroadcast(new Intent(getPackageName() + "download_end"));
                }

                return null;
            }
        }.executeOnExecutor(commandExecutor);
    }

    /**
     * Only refreshes the firmware version. That request sends zeros in the token area, so no token
     * is needed first.
     */
    private void syncUnitInfo() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                queryUnitInfo();

                return null;
            }
        }.executeOnExecutor(commandExecutor);
    }

    /**
     * Refreshes current values of the history records: it queries info and state, renews the token
     * if stale, then reads all records in one request.
     */
    private void syncRfpmValues() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                queryUnitInfo();

                queryState();

                EnergyRecord[] energyRecords = MeterPointProvider.getHistoryRecords();

                // Renewal rule shared by every job: a new token is requested when the last
                // recorded exchange is more than 60 000 ms old or the stored token is not valid.
                // Token replies and successful value reads update lastCommunication.
                if (unitInfo.lastCommunication + 60000 < Calendar.getInstance().getTimeInMillis() || !unitInfo.hasValidToken()) {
                    requestAuthorizationToken();
                }

                if (!TextUtils.isEmpty(unitInfo.authorizationToken) && DeviceInfo.isDifferent(unitInfo.getTokenBytes(), authToken)) {
                    authToken = unitInfo.getTokenBytes();
                }

                // errorFlag here can come from queryState or the token request; it is cleared and
                // the value read is skipped for this run.
                if (errorFlag) {
                    errorFlag = false;
                } else {
                    if (energyRecords != null) {
                        requestActualValues(energyRecords, false);
                    }
                }

                return null;
            }
        }.executeOnExecutor(commandExecutor);
    }

    /**
     * Writes each main record's offsetValue back to the unit through sendActualValues in offset
     * mode, so the value goes to the record's offsetAddress.
     */
    private void saveOffsets() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                queryUnitInfo();

                queryState();

                EnergyRecord[] energyRecords = MeterPointProvider.getRecords(false);
                // The main records are the set actually sent.
                energyRecords = MeterPointProvider.getMainRecords(false);

                if (unitInfo.lastCommunication + 60000 < Calendar.getInstance().getTimeInMillis() || !unitInfo.hasValidToken()) {
                    requestAuthorizationToken();
                }

                if (!TextUtils.isEmpty(unitInfo.authorizationToken) && DeviceInfo.isDifferent(unitInfo.getTokenBytes(), authToken)) {
                    authToken = unitInfo.getTokenBytes();
                }

                if (errorFlag) {

                    errorFlag = false;

                    sendBroadcast(new Intent(getPackageName() + "save_offset_error"));

                } else {

                    if (energyRecords != null) {

                        List<EnergyRecord> list = new ArrayList<>();

                        for (EnergyRecord record : energyRecords) {

                            // Phase (_L1, _L2, _L3) and offset-named records are excluded. Every
                            // record that remains must carry an offsetAddress, because
                            // packPriceValues copies it byte by byte.
                            if (!record.name.contains("_L1") && !record.name.contains("_L2") && !record.name.contains("_L3") && !record.name.contains("OFFSET") && !record.name.contains("OST")) {
                                list.add(record);
                            }
                        }

                        EnergyRecord[] array = new EnergyRecord[list.size()];
                        energyRecords = list.toArray(array);

                        // With nothing left to send, save_offset_end is still broadcast.
                        if (energyRecords.length > 0) {

                            sendActualValues(energyRecords, true);

                            if (errorFlag) {
                                errorFlag = false;
                                sendBroadcast(new Intent(getPackageName() + "save_offset_error"));
                                return null;
                            }
                        }

                        sendBroadcast(new Intent(getPackageName() + "save_offset_end"));
                    }
                }

                return null;
            }
        }.executeOnExecutor(commandExecutor);
    }

    /**
     * Reads the current offset values from the unit for every stored record that has a usable
     * 4-byte offset address, storing them as offsetValue.
     */
    private void loadAllOffsets() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                queryUnitInfo();

                EnergyRecord[] energyRecords = MeterPointProvider.getAll();

                if (unitInfo.lastCommunication + 60000 < Calendar.getInstance().getTimeInMillis() || !unitInfo.hasValidToken()) {
                    requestAuthorizationToken();
                }

                if (!TextUtils.isEmpty(unitInfo.authorizationToken) && DeviceInfo.isDifferent(unitInfo.getTokenBytes(), authToken)) {
                    authToken = unitInfo.getTokenBytes();
                }

                if (errorFlag) {

                    errorFlag = false;

                } else {

                    if (energyRecords != null) {

                        List<EnergyRecord> list = new ArrayList<>();

                        for (EnergyRecord record : energyRecords) {

                            if (record.offsetAddress != null) {

                                if (record.offsetAddress.length == 4) {

                                    // All four bytes must be non-zero, which is stricter than
                                    // uploadOffsets: an address such as 01 10 00 02 is skipped
                                    // here but accepted there.
                                    if (record.offsetAddress[0] != 0 && record.offsetAddress[1] != 0 && record.offsetAddress[2] != 0 && record.offsetAddress[3] != 0) {
                                        list.add(record);
                                    }

                                }
                            }
                        }

                        EnergyRecord[] array = new EnergyRecord[list.size()];
                        energyRecords = list.toArray(array);

                        if (energyRecords.length > 0) {
                            // With offset = true, requestActualValues sends each offsetAddress and
                            // stores raw / ratio in offsetValue instead of value.
                            requestActualValues(energyRecords, true);
                        }
                    }
                }

                return null;
            }
        }.executeOnExecutor(commandExecutor);
    }

    /**
     * Downloads price.imm and replaces the stored prices with its contents; every failure path
     * broadcasts download_error.
     */
    private void fetchPrices() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                queryUnitInfo();

                queryState();

                if (unitInfo.lastCommunication + 60000 < Calendar.getInstance().getTimeInMillis() || !unitInfo.hasValidToken()) {
                    requestAuthorizationToken();
                }

                if (!TextUtils.isEmpty(unitInfo.authorizationToken) && DeviceInfo.isDifferent(unitInfo.getTokenBytes(), authToken)) {
                    authToken = unitInfo.getTokenBytes();
                }

                if (errorFlag) {
                    errorFlag = false;
                } else {
                    if (downloadFilePrice()) {

                        // downloadFileBlock ignores errorFlag, so a block that timed out or
                        // returned an error reply surfaces here after the download reports
                        // success.
                        if (errorFlag) {
                            errorFlag = false;
                            sendBroadcast(new Intent(getPackageName() + "download_error"));
                        } else {

                            // parsePriceFile returns false only for a non-hex type code. A wrong
                            // version or a bad checksum returns true and leaves the stored prices
                            // unchanged.
                            boolean priceSuccess = parsePriceFile(joinWithSpaces(priceBlocks));

                            if (!priceSuccess) {
                                sendBroadcast(new Intent(getPackageName() + "download_error"));
                            }
                        }

                    } else {
                        sendBroadcast(new Intent(getPackageName() + "download_error"));
                    }
                }

                return null;
            }
        }.executeOnExecutor(commandExecutor);
    }

    /**
     * Builds price.imm in memory from the stored prices and uploads it with sendFileRequest. The
     * layout matches what parsePriceFile reads back.
     */
    private void uploadPrices() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                queryUnitInfo();

                queryState();

                if (unitInfo.lastCommunication + 60000 < Calendar.getInstance().getTimeInMillis() || !unitInfo.hasValidToken()) {
                    requestAuthorizationToken();
                }

                if (!TextUtils.isEmpty(unitInfo.authorizationToken) && DeviceInfo.isDifferent(unitInfo.getTokenBytes(), authToken)) {
                    authToken = unitInfo.getTokenBytes();
                }

                if (errorFlag) {

                    errorFlag = false;

                } else {

                    // Nothing is uploaded when no prices are stored.
                    if (PriceProvider.getAll().size() > 0) {

                        // Bytes are collected as boxed values because the final size depends on
                        // how many tariff sections and entries exist; they are copied into an
                        // array at the end.
                        List<Byte> array = new ArrayList<>();

                        // File layout: a 4-byte version of 2, the 128-byte currency field, then
                        // one section per tariff or energy type, then a 4-byte length of
                        // everything before it, and finally a 4-byte checksum.
                        byte[] block = intToBytes(2);
                        for (byte value : block) {
                            array.add(value);
                        }

                        // Currency text longer than 128 encoded bytes is cut at byte 128 by
                        // toFixedBytes; shorter text is zero-padded, which parsePriceFile uses as
                        // its terminator.
                        byte[] currencyBytes = toFixedBytes(AppPreferences.INSTANCE.getString("currency"), "UTF-8", maxCurrencyLength);
                        for (byte value : currencyBytes) {
                            array.add(value);
                        }

                        // Electricity produces up to four tariff sections (T1–T4); every other
                        // energy type produces one section, even when it has no entries.
                        for (EnergyType type : EnergyType.values()) {

                            List<PriceEntry> prices = PriceProvider.getPrices(type);
                            // TreeMap keeps the keys sorted, so sections are written T1, T2, T3,
                            // T4 whatever order entries arrive in.
                            Map<String, List<PriceEntry>> tarifList = new TreeMap<>();

                            if (type == EnergyType.electricity) {

                                // An entry joins the list of every tariff whose price is positive,
                                // so one PriceEntry can sit in several lists. entry.price ends up
                                // holding the last positive tariff, which is why the writer below
                                // rereads priceT1–priceT4 by key.
                                for (PriceEntry entry : prices) {

                                    if (entry.priceT1 > 0) {
                                        entry.price = entry.priceT1;

                                        if (!tarifList.containsKey("T1")) {
                                            List<PriceEntry> list = new ArrayList<>();
                                            list.add(entry);
                                            tarifList.put("T1", list);
                                        } else {
                                            tarifList.get("T1").add(entry);
                                        }
                                    }
                                    if (entry.priceT2 > 0) {
                                        entry.price = entry.priceT2;

                                        if (!tarifList.containsKey("T2")) {
                                            List<PriceEntry> list = new ArrayList<>();
                                            list.add(entry);
                                            tarifList.put("T2", list);
                                        } else {
                                            tarifList.get("T2").add(entry);
                                        }
                                    }
                                    if (entry.priceT3 > 0) {
                                        entry.price = entry.priceT3;

                                        if (!tarifList.containsKey("T3")) {
                                            List<PriceEntry> list = new ArrayList<>();
                                            list.add(entry);
                                            tarifList.put("T3", list);
                                        } else {
                                            tarifList.get("T3").add(entry);
                                        }
                                    }
                                    if (entry.priceT4 > 0) {
                                        entry.price = entry.priceT4;

                                        if (!tarifList.containsKey("T4")) {
                                            List<PriceEntry> list = new ArrayList<>();
                                            list.add(entry);
                                            tarifList.put("T4", list);
                                        } else {
                                            tarifList.get("T4").add(entry);
                                        }
                                    }
                                }

                                int counter = 0;

                                for (String key : tarifList.keySet()) {

                                    List<PriceEntry> list = tarifList.get(key);
                                    if (list != null) {

                                        int subCounter = 0;

                                        for (PriceEntry price : list) {
                                            // The section header is written once, before the first
                                            // entry. It holds the 4-byte type code (tariff number
                                            // minus one, so T1 → 0 and T4 → 3), the default price
                                            // in hundredths, and a one-byte entry count; counts
                                            // above 255 wrap.
                                            if (subCounter == 0) {

                                                byte[] typeBytes = intToBytes(Integer.parseInt(key.substring(1)) - 1);
                                                for (byte value : typeBytes) {
                                                    array.add(value);
                                                }

                                                // The cast truncates: 4.567 × 100 = 456.7 is written
                                                // as 456.
                                                byte[] costBytes = intToBytes((int) (price.defaultPrice * 100));
                                                for (byte value : costBytes) {
                                                    array.add(value);
                                                }

                                                array.add((byte) list.size());
                                            }

                                            // Each entry is 12 bytes: from-day, from-month, the
                                            // year's low 16 bits (high byte first), the same three
                                            // for the end date, then a 4-byte price in hundredths.
                                            // parsePriceFile reads exactly these 12 bytes.
                                            Calendar calendar = Calendar.getInstance(Locale.getDefault());
                                            calendar.setTimeInMillis(price.validFrom);
                                            array.add((byte) calendar.get(Calendar.DAY_OF_MONTH));
                                            // Calendar.MONTH is zero-based (January is 0) and is
                                            // written unchanged; parsePriceFile sets it back the
                                            // same way, so both sides agree.
                                            array.add((byte) calendar.get(Calendar.MONTH));

                                            block = intToBytes(calendar.get(Calendar.YEAR));
                                            array.add(block[2]);
                                            array.add(block[3]);

                                            calendar = Calendar.getInstance(Locale.getDefault());
                                            calendar.setTimeInMillis(price.validTo);
                                            array.add((byte) calendar.get(Calendar.DAY_OF_MONTH));
                                            array.add((byte) calendar.get(Calendar.MONTH));

                                            block = intToBytes(calendar.get(Calendar.YEAR));
                                            array.add(block[2]);
                                            array.add(block[3]);

                                            // The value from price.price is always replaced,
                                            // because the key decides which tariff field is
                                            // written: an entry in the T2 list writes priceT2 even
                                            // if price holds T4.
                                            block = intToBytes((int) (price.price * 100));
                                            switch (key) {
                                                case "T1":
                                                    block = intToBytes((int) (price.priceT1 * 100));
                                                    break;
                                                case "T2":
                                                    block = intToBytes((int) (price.priceT2 * 100));
                                                    break;
                                                case "T3":
                                                    block = intToBytes((int) (price.priceT3 * 100));
                                                    break;
                                                case "T4":
                                                    block = intToBytes((int) (price.priceT4 * 100));
                                                    break;
                                            }
                                            for (byte value : block) {
                                                array.add(value);
                                            }

                                            subCounter++;
                                        }
                                    }

                                    counter++;
                                }

                            } else {

                                int counter = 0;

                                for (PriceEntry price : prices) {

                                    if (counter == 0) {

                                        // Non-electricity type codes start at 4 (ordinal + 4),
                                        // above the electricity tariff codes 0–3; parsePriceFile
                                        // maps a code b back with values()[b - 4].
                                        byte[] typeBytes = intToBytes(price.energyType.ordinal() + 4);
                                        for (byte value : typeBytes) {
                                            array.add(value);
                                        }

                                        byte[] costBytes = intToBytes((int) (price.defaultPrice * 100));
                                        for (byte value : costBytes) {
                                            array.add(value);
                                        }

                                        // One-byte count of all entries for this type, written
                                        // only with the first entry; a type with no entries writes
                                        // no header at all.
                                        array.add((byte) prices.size());
                                    }

                                    Calendar calendar = Calendar.getInstance(Locale.getDefault());
                                    calendar.setTimeInMillis(price.validFrom);
                                    array.add((byte) calendar.get(Calendar.DAY_OF_MONTH));
                                    array.add((byte) calendar.get(Calendar.MONTH));

                                    block = intToBytes(calendar.get(Calendar.YEAR));
                                    array.add(block[2]);
                                    array.add(block[3]);

                                    calendar = Calendar.getInstance(Locale.getDefault());
                                    calendar.setTimeInMillis(price.validTo);
                                    array.add((byte) calendar.get(Calendar.DAY_OF_MONTH));
                                    array.add((byte) calendar.get(Calendar.MONTH));

                                    block = intToBytes(calendar.get(Calendar.YEAR));
                                    array.add(block[2]);
                                    array.add(block[3]);

                                    byte[] costBytes = intToBytes((int) (price.price * 100));
                                    for (byte value : costBytes) {
                                        array.add(value);
                                    }

                                    counter++;
                                }
                            }
                        }


                        // Appends the length of everything written so far, excluding this field
                        // and the checksum that follows.
                        block = intToBytes(array.size());
                        for (byte value : block) {
                            array.add(value);
                        }

                        byte[] fileBytes = new byte[array.size()];
                        for (int i = 0; i < fileBytes.length; i++) {
                            fileBytes[i] = array.get(i);
                        }

                        // The checksum covers the length field too; verifyChecksum on download
                        // compares the last 4 bytes against crc32 of everything before them.
                        byte[] crcBytes = crc32(fileBytes);

                        byte[] dataBytes = new byte[fileBytes.length + crcBytes.length];
                        for (int i = 0; i < dataBytes.length; i++) {

                            if (i < fileBytes.length) {
                                dataBytes[i] = fileBytes[i];
                            } else {
                                dataBytes[i] = crcBytes[i - fileBytes.length];
                            }
                        }

                        Log.d("IMM", "setRFPMPrices");
                        Log.d("IMM", toHexString(bytesToLatin1(dataBytes)));

                        // The file name and "idm" go out null-terminated. sendFileRequest
                        // announces the size first and then sends 1024-byte blocks.
                        if (sendFileRequest(dataBytes, "price.imm", "idm")) {

                            Log.d("IMM", "setRFPMPrices successful");
                        }
                    }
                }

                return null;
            }
        }.executeOnExecutor(commandExecutor);
    }

    /**
     * Downloads yearly and hourly history for every history record, throttled to once per 10
     * minutes through shared Application fields, then reprices the history. It schedules a delayed
     * second pass when any record is still missing data.
     */
    private void downloadHistoryToday() {

        // Reset on the calling thread before queueing, so a stop issued before this command does
        // not abort the new run.
        stopRequested = false;

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                queryUnitInfo();

                queryState();

                Calendar calendar = Calendar.getInstance(Locale.getDefault());

                EnergyRecord[] energyRecords = MeterPointProvider.getHistoryRecords();

                if (energyRecords != null) {

                    Log.d("IMM check", "history lastTime " + Application.nextHistoryDownload + " nowTime " + Calendar.getInstance().getTimeInMillis() + " downloadingNow " + Application.historyDownloading);

                    // historyDownloading and nextHistoryDownload live in Application and are
                    // shared with the status job, so the lock and the throttle apply across both
                    // history paths.
                    if (!Application.historyDownloading) {

                        if (Application.nextHistoryDownload < Calendar.getInstance().getTimeInMillis()) {

                            Log.d("IMM check", "history downloading now...");

                            // The lock and the throttle are set only when there are records; an
                            // empty list leaves the schedule untouched.
                            if (energyRecords.length > 0) {
                                Application.historyDownloading = true;
                                Application.nextHistoryDownload = Calendar.getInstance().getTimeInMillis() + 600000; // 10 MINUTES
                            }

                            for (EnergyRecord record : energyRecords) {

                                // Offset records and REV_ACTIVE_ENERGY records are never fetched.
                                if (!record.name.contains("OST") && !record.name.contains("OFFSET") && !record.name.contains("REV_ACTIVE_ENERGY")) {

                                    // Aborting also sets nextHistoryDownload to 0, so the next
                                    // request downloads at once instead of waiting out the
                                    // throttle.
                                    if (stopRequested) {
                                        stopRequested = false;
                                        Application.historyDownloading = false;
                                        historyMissingFlag = false;
                                        Application.nextHistoryDownload = 0;
                                        sendBroadcast(new Intent(getPackageName() + "update_end"));
                                        return null;
                                    }

                                    // checkAuthorization renews the token if it is stale and
                                    // returns false while errorFlag is set. A false result skips
                                    // only this record, and because errorFlag stays set, later
                                    // records are skipped too until something clears it.
                                    if (checkAuthorization()) {

                                        sendBroadcast(new Intent(getPackageName() + "update_start"));

                                        // Cleared for each record, because the yearly parse
                                        // appends the current week's day indexes for the record
                                        // being processed and adjustWeekValues reads them straight
                                        // away.
                                        currentWeekSlots.clear();

                                        historyMissingFlag = false;
                                        record.historyMissing = false;

                                        // Yearly request: week = true switches the history
                                        // sub-command byte to 0x05, and the month is sent 1-based.
                                        // Its parse fills the day, month, month-day and week
                                        // arrays.
                                        requestHistoryFileExport(record, 0, 0, 0, 5, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), true, 0);
                                        // Today's hourly file, parsed into hourValues (type 0) and
                                        // turned into per-hour consumption.
                                        requestHistoryFileExport(record, 0, 0, 0, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), false, 0);

                                        // A positive device timezone offset also fetches yesterday
                                        // (type 1); a negative one fetches tomorrow (type 2).
                                        // adjustHistoryValues then moves hours across midnight.
                                        // The offset is in minutes, since it is divided by 60
                                        // there.
                                        if (unitInfo.timezoneOffset > 0) {
                                            Calendar calTemp = Calendar.getInstance(Locale.getDefault());
                                            calTemp.add(Calendar.DATE, -1);
                                            requestHistoryFileExport(record, 0, 0, 0, calTemp.get(Calendar.DAY_OF_MONTH), calTemp.get(Calendar.MONTH) + 1, calTemp.get(Calendar.YEAR), false, 1);
                                        }
                                        if (unitInfo.timezoneOffset < 0) {
                                            Calendar calTemp = Calendar.getInstance(Locale.getDefault());
                                            calTemp.add(Calendar.DATE, 1);
                                            requestHistoryFileExport(record, 0, 0, 0, calTemp.get(Calendar.DAY_OF_MONTH), calTemp.get(Calendar.MONTH) + 1, calTemp.get(Calendar.YEAR), false, 2);
                                        }

                                        // Any of the requests above may set historyMissingFlag.
                                        // The record is saved flagged, so onPostExecute finds it
                                        // through getRecordsWithMissingHistory and schedules a
                                        // repeat.
                                        if (historyMissingFlag) {
                                            record.historyMissing = true;
                                            MeterPointProvider.save(record);

                                            if (errorFlag) {
                                                showToast(getString(R.string.rfpmHistoryError, record.energyType.getTitle()));
                                            }
                                        }

                                        sendBroadcast(new Intent(getPackageName() + "update_end"));
                                    }
                                }
                            }

                            //REPEAT CALCULATION OF DATA, TO CALCULATE PRICE
                            recalculateAllHistoryPrices();

                            // Only the lock is released; the throttle time stays, so another run
                            // must wait until 10 minutes after this one started.
                            Application.historyDownloading = false;

                            Log.d("IMM check", "history downloading now finished...");

                        } else {
                            Log.d("IMM check", "history already downloaded...");
                        }
                    } else {
                        Log.d("IMM check", "history downloading now, so not will be started again");
                    }
                }

                return null;
            }

            // Runs on the main thread after the job. If any record is still flagged as missing
            // history, a second pass is queued behind the 60-second delay.
            @Override
            protected void onPostExecute(final Void result) {

                super.onPostExecute(result);

                EnergyRecord[] records = MeterPointProvider.getRecordsWithMissingHistory();
                if (records.length != 0) {
                    repeatHistoryDownload();
                }
            }

        }.executeOnExecutor(commandExecutor);

    }

    /**
     * Second pass over records flagged as missing history: the same per-record requests, without
     * the lock or the throttle. It runs once and never schedules a further repeat.
     */
    private void repeatHistoryDownload() {

        stopRequested = false;

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Log.d("IMM repeat", "--------------------------------------------REPEAT HISTORY DATA - TIMER 1 MIN--------------------------------------------");

                //BEFORE LOADING FROM DEVICE, WAIT 60 SEC (delayedCommandExecutor)

                Log.d("IMM repeat", "--------------------------------------------REPEAT HISTORY DATA - STARTED--------------------------------------------");

                Calendar calendar = Calendar.getInstance(Locale.getDefault());

                // The device is reloaded from the provider because at least a minute has passed
                // since the job was queued.
                unitInfo = DeviceProvider.getActive();
                if (unitInfo != null) {

                    queryUnitInfo();

                    EnergyRecord[] energyRecords = MeterPointProvider.getRecordsWithMissingHistory();

                    for (EnergyRecord record : energyRecords) {

                        if (!record.name.contains("OST") && !record.name.contains("OFFSET") && !record.name.contains("REV_ACTIVE_ENERGY")) {

                            if (stopRequested) {
                                stopRequested = false;
                                Application.historyDownloading = false;
                                historyMissingFlag = false;
                                Application.nextHistoryDownload = 0;
                                sendBroadcast(new Intent(getPackageName() + "update_end"));
                                return null;
                            }

                            if (checkAuthorization()) {

                                sendBroadcast(new Intent(getPackageName() + "update_start"));

                                historyMissingFlag = false;
                                record.historyMissing = false;

                                requestHistoryFileExport(record, 0, 0, 0, 5, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), true, 0);
                                requestHistoryFileExport(record, 0, 0, 0, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), false, 0);

                                if (unitInfo.timezoneOffset > 0) {
                                    Calendar calTemp = Calendar.getInstance(Locale.getDefault());
                                    calTemp.add(Calendar.DATE, -1);
                                    requestHistoryFileExport(record, 0, 0, 0, calTemp.get(Calendar.DAY_OF_MONTH), calTemp.get(Calendar.MONTH) + 1, calTemp.get(Calendar.YEAR), false, 1);
                                }
                                if (unitInfo.timezoneOffset < 0) {
                                    Calendar calTemp = Calendar.getInstance(Locale.getDefault());
                                    calTemp.add(Calendar.DATE, 1);
                                    requestHistoryFileExport(record, 0, 0, 0, calTemp.get(Calendar.DAY_OF_MONTH), calTemp.get(Calendar.MONTH) + 1, calTemp.get(Calendar.YEAR), false, 2);
                                }

                                // Failures here only re-flag the record; no toast is shown in this
                                // pass.
                                if (historyMissingFlag) {
                                    record.historyMissing = true;
                                    MeterPointProvider.save(record);
                                }

                                sendBroadcast(new Intent(getPackageName() + "update_end"));
                            }
                        }
                    }

                    //REPEAT CALCULATION OF DATA, TO CALCULATE PRICE
                    recalculateAllHistoryPrices();

                    Log.d("IMM repeat", "--------------------------------------------REPEAT HISTORY DATA - ENDED--------------------------------------------");
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {

                super.onPostExecute(result);
            }

        }.executeOnExecutor(delayedCommandExecutor);

    }

    /**
     * Reads current values of the chosen records in batches, then optionally runs the throttled
     * history download. It ends with repeat_actual_download on every successful run, with or
     * without history.
     */
    private void downloadStatusValues(final boolean loadHistory) {

        stopRequested = false;

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                queryUnitInfo();

                queryState();

                // actualRecords are all candidates; priceRecords (the main records) decide which
                // period records are worth reading.
                EnergyRecord[] actualRecords = MeterPointProvider.getRecords(true);
                EnergyRecord[] priceRecords = MeterPointProvider.getMainRecords(true);

                if (unitInfo.lastCommunication + 60000 < Calendar.getInstance().getTimeInMillis() || !unitInfo.hasValidToken()) {
                    requestAuthorizationToken();
                }

                if (!TextUtils.isEmpty(unitInfo.authorizationToken) && DeviceInfo.isDifferent(unitInfo.getTokenBytes(), authToken)) {
                    authToken = unitInfo.getTokenBytes();
                }

                if (errorFlag) {

                    errorFlag = false;

                } else {

                    if (actualRecords != null) {

                        sendBroadcast(new Intent(getPackageName() + "update_actual_start"));

                        // Batches close once they exceed 250 records, so a batch holds at most 251
                        // and its count fits the one-byte field of requestActualValues.
                        List<ArrayList<EnergyRecord>> listsFinal = new ArrayList<>();
                        ArrayList<EnergyRecord> recordsFinal = new ArrayList<>();

                        int counter = 0;

                        for (EnergyRecord tempRecordActual : actualRecords) {

                            counter++;

                            // Period records are the names containing LH, LD, LW, LM or LY; the B
                            // and 2 variants contain those too. Each is kept when its name
                            // contains a main record's name or a non-empty offsetName; with no
                            // main records, all are kept.
                            if (tempRecordActual.name.contains("LH") || tempRecordActual.name.contains("BLH") || tempRecordActual.name.contains("2LH") ||
                                    tempRecordActual.name.contains("LD") || tempRecordActual.name.contains("BLD") || tempRecordActual.name.contains("2LD") ||
                                    tempRecordActual.name.contains("LW") || tempRecordActual.name.contains("BLW") || tempRecordActual.name.contains("2LW") ||
                                    tempRecordActual.name.contains("LM") || tempRecordActual.name.contains("BLM") || tempRecordActual.name.contains("2LM") ||
                                    tempRecordActual.name.contains("LY") || tempRecordActual.name.contains("BLY") || tempRecordActual.name.contains("2LY")) {

                                if (priceRecords != null) {

                                    for (EnergyRecord priceRecord : priceRecords) {

                                        if (tempRecordActual.name.contains(priceRecord.name) || (tempRecordActual.name.contains(priceRecord.offsetName) && !TextUtils.isEmpty(priceRecord.offsetName))) {
                                            recordsFinal.add(tempRecordActual);
                                            break;
                                        }
                                    }
                                } else {
                                    recordsFinal.add(tempRecordActual);
                                }

                                if (recordsFinal.size() > 250) {
                                    listsFinal.add(recordsFinal);
                                    recordsFinal = new ArrayList<>();
                                }

                                // Whichever branch handles the last record closes the final batch,
                                // so the current batch is added exactly once at the end, even when
                                // empty; empty batches are skipped below.
                                if (counter == actualRecords.length) {
                                    listsFinal.add(recordsFinal);
                                }

                            } else {

                                // Non-period records are added only when the SELECTED_ELE_TYPE
                                // preference is 0, and then only those without phase, offset or
                                // reverse-energy names.
                                if (AppPreferences.INSTANCE.getInteger("SELECTED_ELE_TYPE") == 0) {
                                    if (!tempRecordActual.name.contains("_L1") && !tempRecordActual.name.contains("_L2") && !tempRecordActual.name.contains("_L3") && !tempRecordActual.name.contains("OFFSET") && !tempRecordActual.name.contains("OST") && !tempRecordActual.name.contains("REV_ACTIVE_ENERGY")) {
                                        recordsFinal.add(tempRecordActual);
                                    }
                                }

                                if (counter == actualRecords.length) {
                                    listsFinal.add(recordsFinal);
                                }
                            }
                        }

                        for (ArrayList<EnergyRecord> records : listsFinal) {

                            EnergyRecord[] array = new EnergyRecord[records.size()];

                            EnergyRecord[] recordsRequest = records.toArray(array);

                            if (recordsRequest.length > 0) {
                                requestActualValues(recordsRequest, false);
                            }

                        }

                        sendBroadcast(new Intent(getPackageName() + "update_actual_end"));

                        // The same per-record history sequence as downloadHistoryToday, with a
                        // 4-minute throttle and the records walked from last to first.
                        if (loadHistory) {

                            stopRequested = false;

                            Calendar calendar = Calendar.getInstance(Locale.getDefault());

                            EnergyRecord[] energyRecords = MeterPointProvider.getHistoryRecords();

                            Log.d("IMM check", "history lastTime " + Application.nextHistoryDownload + " nowTime " + Calendar.getInstance().getTimeInMillis() + " downloadingNow " + Application.historyDownloading);

                            if (!Application.historyDownloading) {

                                if (Application.nextHistoryDownload < Calendar.getInstance().getTimeInMillis()) {

                                    Log.d("IMM check", "history downloading now...");

                                    if (energyRecords != null) {

                                        if (energyRecords.length > 0) {
                                            Application.historyDownloading = true;
                                            // A 4-minute throttle here against 10 minutes in
                                            // downloadHistoryToday; both write the same
                                            // Application field, so whichever ran last sets the
                                            // next allowed time.
                                            Application.nextHistoryDownload = Calendar.getInstance().getTimeInMillis() + 240000; // 4 MINUTES
                                        }

                                        // Walks backwards, so the last history record is requested
                                        // first.
                                        for (int i = energyRecords.length - 1; i >= 0; i--) {

                                            EnergyRecord record = energyRecords[i];

                                            if (!record.name.contains("OST") && !record.name.contains("OFFSET") && !record.name.contains("REV_ACTIVE_ENERGY")) {

                                                if (stopRequested) {
                                                    stopRequested = false;
                                                    Application.historyDownloading = false;
                                                    historyMissingFlag = false;
                                                    Application.nextHistoryDownload = 0;
                                                    sendBroadcast(new Intent(getPackageName() + "update_end"));
                                                    return null;
                                                }

                                                if (checkAuthorization()) {

                                                    sendBroadcast(new Intent(getPackageName() + "update_start"));

                                                    currentWeekSlots.clear();

                                                    historyMissingFlag = false;
                                                    record.historyMissing = false;

                                                    requestHistoryFileExport(record, 0, 0, 0, 5, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), true, 0);
                                                    requestHistoryFileExport(record, 0, 0, 0, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), false, 0);

                                                    if (unitInfo.timezoneOffset > 0) {
                                                        Calendar calTemp = Calendar.getInstance(Locale.getDefault());
                                                        calTemp.add(Calendar.DATE, -1);
                                                        requestHistoryFileExport(record, 0, 0, 0, calTemp.get(Calendar.DAY_OF_MONTH), calTemp.get(Calendar.MONTH) + 1, calTemp.get(Calendar.YEAR), false, 1);
                                                    }
                                                    if (unitInfo.timezoneOffset < 0) {
                                                        Calendar calTemp = Calendar.getInstance(Locale.getDefault());
                                                        calTemp.add(Calendar.DATE, 1);
                                                        requestHistoryFileExport(record, 0, 0, 0, calTemp.get(Calendar.DAY_OF_MONTH), calTemp.get(Calendar.MONTH) + 1, calTemp.get(Calendar.YEAR), false, 2);
                                                    }

                                                    if (historyMissingFlag) {
                                                        record.historyMissing = true;
                                                        MeterPointProvider.save(record);

                                                        if (errorFlag) {
                                                            showToast(getString(R.string.rfpmHistoryError, record.energyType.getTitle()));
                                                        }
                                                    }

                                                    sendBroadcast(new Intent(getPackageName() + "update_end"));
                                                }
                                            }
                                        }

                                        //REPEAT CALCULATION OF DATA, TO CALCULATE PRICE
                                        recalculateAllHistoryPrices();
                                    }

                                    // The lock is released even when there were no history
                                    // records.
                                    Application.historyDownloading = false;

                                    Log.d("IMM check", "history downloading now finished...");

                                } else {
                                    Log.d("IMM check", "history already downloaded...");
                                }
                            } else {
                                Log.d("IMM check", "history downloading now, so not will be started again");
                            }
                        }

                        // Broadcast after every run that got past the token check, whether or not
                        // history was loaded.
                        sendBroadcast(new Intent(getPackageName() + "repeat_actual_download"));
                    }
                }

                return null;
            }

            // The repeat pass is scheduled only for runs that loaded history, and only when some
            // record is still flagged.
            @Override
            protected void onPostExecute(final Void result) {

                super.onPostExecute(result);

                //START REPEATED HISTORY DOWNLOAD
                if (loadHistory) {

                    EnergyRecord[] energyRecords = MeterPointProvider.getRecordsWithMissingHistory();
                    if (energyRecords.length != 0) {
                        repeatHistoryDownload();
                    }
                }
            }

        }.executeOnExecutor(commandExecutor);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends one datagram from localPort to the device's ip and port and returns the reply packet,
     * or null on timeout, on an error reply or on any exception. A timeout of 20000 marks a
     * history request: the reply gets 5 s, then the socket is reopened to wait up to 20 s for one
     * further datagram, the event.
     */
    private DatagramPacket sendAndReceive(byte[] bytes, int timeout) {

        DatagramPacket response;
        int serverPort;

        InetAddress address;
        DatagramSocket socket = null;

        serverPort = unitInfo.port;
        // Replies longer than 1110 bytes are truncated into this buffer; getLength reports only
        // the bytes stored.
        byte[] receiveData = new byte[1110];

        try {

            address = InetAddress.getByName(unitInfo.ip);
            // Binding the fixed local port fails while another socket holds it; the exception is
            // caught below and the call returns null.
            socket = new DatagramSocket(localPort);

            //ALWAYS REUSE NETWORK ADDRESS
            socket.setReuseAddress(true);

            // For history requests the first reply gets 5 s; the full 20 s is used only for the
            // follow-up event.
            if (timeout == 20000) {
                socket.setSoTimeout(5000);
            } else {
                socket.setSoTimeout(timeout);
            }

            DatagramPacket dSend = new DatagramPacket(bytes, bytes.length, address, serverPort);
            socket.send(dSend);

            DatagramPacket dReceive = new DatagramPacket(receiveData, receiveData.length);
            dReceive.setAddress(address);
            dReceive.setPort(serverPort);

            Log.d("IMM check", "Local port: " + socket.getLocalPort());
            Log.d("IMM check", "Local IP: " + socket.getLocalAddress());
            Log.d("IMM check", "Remote port: " + socket.getPort());
            Log.d("IMM check", "Remote IP: " + socket.getInetAddress());

            Log.d("IMM check", "dSend port: " + dSend.getPort());
            Log.d("IMM check", "dSend IP: " + dSend.getAddress());
            Log.d("IMM check", "dReceive port: " + dReceive.getPort());
            Log.d("IMM check", "dReceive IP: " + dReceive.getAddress());

            Log.d("IMM check", "Sent packet: " + dSend.getData() + "  " + dSend.getLength());
            Log.d("IMM check", "Receive packet: " + dReceive.getData() + "  " + dReceive.getLength());

            try {

                socket.receive(dReceive);

                //error code
                if (dReceive.getData()[0] == 0x00) {

                    // A reply whose first byte is zero counts as an error: errorFlag is set and
                    // null returned, and the finally block still closes the socket.
                    Log.d("IMM check", "error");
                    errorFlag = true;
                    return null;
                }

                response = dReceive;

                // Ordinary exchanges close the socket at once, which also skips the event wait
                // below; history exchanges keep it open.
                if (timeout != 20000) {
                    socket.close();
                }

                //no history data present
                if (dReceive.getData()[(headerLength) + 6] == (byte) 0x84) {
                    // 0x84 at payload byte 6 (packet byte 78) marks missing history. Closing the
                    // socket here skips the event wait, but the reply itself is still returned.
                    Log.d("IMM check event", "No history data, not event");
                    socket.close();
                    historyMissingFlag = true;
                }

            } catch (SocketTimeoutException e) {

                Log.d("IMM check", "" + e);

                // A timeout counts as an error for callers, just like an error reply.
                errorFlag = true;

                response = null;

                return null;
            }

            // The socket is still open only after a normal reply to a history request, so only
            // that case waits for the event.
            if (!socket.isClosed()) {

                //listen again for the event
                if (timeout == 20000) {

                    Log.d("IMM check event", "start event listen");

                    // The socket is closed and rebound to the same port with the full 20 s timeout
                    // for the event datagram.
                    socket.close();
                    socket = new DatagramSocket(localPort);

                    //ALWAYS REUSE NETWORK ADDRESS
                    socket.setReuseAddress(true);

                    socket.setSoTimeout(timeout);

                    byte[] receiveDataEvent = new byte[1110];
                    DatagramPacket dReceiveEvent = new DatagramPacket(receiveDataEvent, receiveDataEvent.length);
                    dReceiveEvent.setAddress(address);
                    dReceiveEvent.setPort(serverPort);

                    try {

                        //MOVE TO LISTEN FOR EVENT
                        do {
                            socket.receive(dReceiveEvent);
                        } while (dReceiveEvent.getData() == dReceive.getData());

                        // The two packets own separate buffers, so the reference comparison is
                        // false and exactly one datagram is taken as the event.
                        Log.d("IMM check event", "RESPONDED");
                        Log.d("IMM check event", toHexString(decodeLatin1Range(dReceiveEvent.getData(), dReceiveEvent.getLength(), payloadOffset)));

                        // IF NO HISTORY DATA, DEVICE SEND THIS CODE
                        if (dReceiveEvent.getData()[(headerLength) + 6] == (byte) 0x84) {
                            Log.d("IMM check event", "No history data");
                            historyMissingFlag = true;
                        }

                    } catch (SocketTimeoutException e) {
                        Log.d("IMM check event", "NOT RESPONDED: " + e);
                        // When no event arrives within 20 s, the whole call returns null even
                        // though a reply came, and errorFlag stays as it was.
                        return null;
                    }

                    //close in any way, for socket receive not stuck
                    socket.close();
                }
            }

            return response;

        } catch (Exception e) {

            e.printStackTrace();

            return null;

        } finally {

            // Closing here covers every exit path, including the early returns and exceptions
            // above.
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Probes the unit using the broadcast header and a zero token, then logs any reply. It always
     * returns false; its only lasting effect is errorFlag set by sendAndReceive.
     */
    private Boolean queryProtocol() {

        // GETPROTOCOL

        Log.d("IMM check", "getProtocol()");

        DatagramPacket response;

        byte[] packetId = nextPacketId();

        // Payload: 2 length bytes (filled below), a 4-byte packet id, then the command bytes.
        // Header bytes 64–71 stay zero, so no token is sent.
        byte[] data0x00 = {0x00, 0x00, packetId[0], packetId[1], packetId[2], packetId[3], 0x01, 0x40, 0x05, 0x00};

        byte[] bytes = new byte[headerLength + data0x00.length];

        for (int i = 0; i < bytes.length; i++) {

            if (i < broadcastHeader.length) {
                bytes[i] = broadcastHeader[i];
            } else if (i >= broadcastHeader.length && i < payloadOffset) {
                bytes[i] = padding[i - broadcastHeader.length];
            } else if (i >= payloadOffset && i < headerLength) {
                bytes[i] = 0x00;
            } else {
                bytes[i] = data0x00[i - headerLength];
            }
        }

        // Only the low length byte is written, and the count includes the 2 checksum bytes: 72 +
        // 10 = 82 bytes plus 2 gives 84 (0x54) in byte 73, while byte 72 stays 0.
        bytes[headerLength + 1] = (byte) (bytes.length + 2);

        // The checksum covers header and payload and is appended high byte first.
        byte[] crcBytes = crc16(bytes);

        byte[] packetBytes = new byte[(bytes.length + crcBytes.length)];

        for (int i = 0; i < packetBytes.length; i++) {

            if (i < bytes.length) {
                packetBytes[i] = bytes[i];
            } else {
                packetBytes[i] = crcBytes[i - bytes.length];
            }
        }

        Log.d("IMM check protocol", "length: " + packetBytes.length);

        response = sendAndReceive(packetBytes, 5000);

        if (response != null) {
            Log.d("IMM check protocol", toHexString(decodeLatin1Range(response.getData(), response.getLength(), payloadOffset)));
        }

        return false;
    }

    /**
     * Asks the unit for its information with a zero token, records the firmware version on the
     * stored device that matches this ip and port, and always clears errorFlag.
     */
    private Boolean queryUnitInfo() {

        // GETUNITINFO

        Log.d("IMM check", "getUnitInfo()");

        DatagramPacket response;

        byte[] packetId = nextPacketId();

        // A 19-byte payload: length, packet id, command bytes and zero filler; 72 + 19 + 2 = 93
        // bytes in total.
        byte[] data0x00 = {0x00, 0x00, packetId[0], packetId[1], packetId[2], packetId[3], 0x01, 0x70, 0x03, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        byte[] bytes = new byte[headerLength + data0x00.length];

        for (int i = 0; i < bytes.length; i++) {

            if (i < unitInfoHeader.length) {
                bytes[i] = unitInfoHeader[i];
            } else if (i >= unitInfoHeader.length && i < payloadOffset) {
                bytes[i] = padding[i - unitInfoHeader.length];
            } else if (i >= payloadOffset && i < headerLength) {
                bytes[i] = 0x00;
            } else {
                bytes[i] = data0x00[i - headerLength];
            }
        }

        bytes[headerLength + 1] = (byte) (bytes.length + 2);

        byte[] crcBytes = crc16(bytes);

        byte[] packetBytes = new byte[(bytes.length + crcBytes.length)];

        for (int i = 0; i < packetBytes.length; i++) {

            if (i < bytes.length) {
                packetBytes[i] = bytes[i];
            } else {
                packetBytes[i] = crcBytes[i - bytes.length];
            }
        }

        Log.d("IMM check unitinfo", "length: " + packetBytes.length);
        Log.d("IMM check unitinfo", "message: " + toHexString(bytesToLatin1(packetBytes)));

        response = sendAndReceive(packetBytes, 5000);

        if (response != null) {
            Log.d("IMM check unitinfo", toHexString(decodeLatin1Range(response.getData(), response.getLength(), headerLength + 10)));

            //parse FW
            String[] parts = toHexString(decodeLatin1Range(response.getData(), response.getLength(), headerLength + 10)).split(" ");
            final String version = parts[12] + "." + parts[13] + "." + parts[14] + "." + parts[15];

            Log.d("IMM FW version:", version);

            // The version is set on the device found by ip and port; this method does not call
            // DeviceProvider.save for it.
            DeviceInfo tempInfo = DeviceProvider.find(unitInfo.ip, unitInfo.port);
            if (tempInfo != null) {
                tempInfo.firmwareVersion = version;
            }
        }

        // Cleared whatever happened, so a failed info query never blocks the steps that follow.
        errorFlag = false;

        return false;
    }

    /**
     * Requests a new 8-byte token using the device password. It stores the token in authToken and,
     * as text, in unitInfo, stamps lastCommunication and saves the device. It always returns
     * false; failure shows only in errorFlag.
     */
    private boolean requestAuthorizationToken() {

        // GETAUTHORIZATIONTOKEN

        Log.d("IMM check", "getAuthorizationToken()");

        DatagramPacket response;

        byte[] packetId = nextPacketId();

        // Payload: length, packet id, command bytes, then the 4-byte big-endian password appended
        // below; the header token area stays zero.
        byte[] data0x00 = {0x00, 0x00, packetId[0], packetId[1], packetId[2], packetId[3], 0x01, 0x40, 0x06, 0x01, 0x02};

        byte[] passwordBytes = intToBytes(unitInfo.password);

        byte[] bytes = new byte[data0x00.length + passwordBytes.length];

        for (int i = 0; i < bytes.length; i++) {
            if (i < data0x00.length) {
                bytes[i] = data0x00[i];
            } else {
                bytes[i] = passwordBytes[i - data0x00.length];
            }
        }

        byte[] data0x99 = new byte[headerLength + bytes.length];

        for (int i = 0; i < data0x99.length; i++) {

            if (i < unitInfoHeader.length) {
                data0x99[i] = unitInfoHeader[i];
            } else if (i >= unitInfoHeader.length && i < payloadOffset) {
                data0x99[i] = padding[i - unitInfoHeader.length];
            } else if (i >= payloadOffset && i < headerLength) {
                data0x99[i] = 0x00;
            } else {
                data0x99[i] = bytes[i - headerLength];
            }
        }

        // 72 + 11 + 4 = 87 bytes, plus 2 for the checksum gives 89 in byte 73.
        data0x99[headerLength + 1] = (byte) (data0x99.length + 2);

        byte[] crcBytes = crc16(data0x99);

        byte[] packetBytes = new byte[(data0x99.length + crcBytes.length)];

        for (int i = 0; i < packetBytes.length; i++) {

            if (i < data0x99.length) {
                packetBytes[i] = data0x99[i];
            } else {
                packetBytes[i] = crcBytes[i - data0x99.length];
            }
        }

        Log.d("IMM check user", "length: " + packetBytes.length);

        response = sendAndReceive(packetBytes, 5000);

        if (response != null) {

            // The token starts one byte before the end of the request's fixed part, at 72 + 11 − 1
            // = packet byte 82, and fills bytes 82–89. It is also stored as signed decimals
            // separated by spaces, for example 0x05 0xF0 becomes "5 -16".
            int start = headerLength + data0x00.length - 1;

            unitInfo.authorizationToken = "";

            for (int i = start; i < authToken.length + start; i++) {
                authToken[i - start] = response.getData()[i];
                unitInfo.authorizationToken += (int) response.getData()[i] + " ";
            }

            // Drops the trailing space left by the loop above.
            unitInfo.authorizationToken = unitInfo.authorizationToken.substring(0, unitInfo.authorizationToken.length() - 1);

            // This timestamp is what the 60-second renewal rule compares against.
            unitInfo.lastCommunication = Calendar.getInstance().getTimeInMillis();

            //PERSISTENCE
            DeviceProvider.save(unitInfo);
        }

        return false;
    }

    /**
     * Renewal step shared by the per-record loops: it renews a stale or invalid token, syncs
     * authToken from the stored text, and reports success as !errorFlag without clearing the flag.
     */
    private boolean checkAuthorization() {

        if (unitInfo.lastCommunication + 60000 < Calendar.getInstance().getTimeInMillis() || !unitInfo.hasValidToken()) {
            requestAuthorizationToken();
        }

        if (!TextUtils.isEmpty(unitInfo.authorizationToken) && DeviceInfo.isDifferent(unitInfo.getTokenBytes(), authToken)) {
            authToken = unitInfo.getTokenBytes();
        }

        return !errorFlag;
    }

    /**
     * Reads the unit's state byte, clock and timezone, then saves the time text and the timezone
     * offset on unitInfo. The offset drives the history shifting and the tariff clock.
     */
    private boolean queryState() {

        // GETSTATE

        Log.d("IMM check", "getState()");

        DatagramPacket response;

        byte[] packetId = nextPacketId();

        byte[] data0x00 = {0x00, 0x00, packetId[0], packetId[1], packetId[2], packetId[3], 0x01, 0x40, 0x03, 0x00};

        byte[] bytes = new byte[headerLength + data0x00.length];

        for (int i = 0; i < bytes.length; i++) {

            if (i < unitInfoHeader.length) {
                bytes[i] = unitInfoHeader[i];
            } else if (i >= unitInfoHeader.length && i < payloadOffset) {
                bytes[i] = padding[i - unitInfoHeader.length];
            } else if (i >= payloadOffset && i < headerLength) {
                // Unlike the info and protocol probes, this request carries the current token.
                bytes[i] = authToken[i - payloadOffset];
            } else {
                bytes[i] = data0x00[i - headerLength];
            }
        }

        bytes[headerLength + 1] = (byte) (bytes.length + 2);

        byte[] crcBytes = crc16(bytes);

        byte[] packetBytes = new byte[(bytes.length + crcBytes.length)];

        for (int i = 0; i < packetBytes.length; i++) {

            if (i < bytes.length) {
                packetBytes[i] = bytes[i];
            } else {
                packetBytes[i] = crcBytes[i - bytes.length];
            }
        }

        Log.d("IMM check state", "length: " + packetBytes.length);

        response = sendAndReceive(packetBytes, 5000);

        if (response != null) {
            Log.d("IMM check state", toHexString(decodeLatin1Range(response.getData(), response.getLength(), headerLength + data0x00.length)));

            // The state byte is packet byte 81, the last byte of the request-sized prefix. The
            // clock fields are read from packet byte 87 (82 + 5) onward.
            int stateByte = (headerLength + data0x00.length - 1);
            int start = headerLength + data0x00.length;

            deviceState = response.getData()[stateByte];

            //parse time
            String[] parts = toHexString(decodeLatin1Range(response.getData(), response.getLength(), start + 5)).split(" ");

            DecimalFormat decimalFormat = new DecimalFormat("00");

            // Parts 0 and 1 give hour:minute, parts 3 and 4 give day.month, and parts 5–6 form a
            // 16-bit year, each printed as at least two decimal digits; for example 0e 1e gives
            // "14:30". Parts 8–9 form a 16-bit value that TimezoneHelper converts into the offset.
            String date = decimalFormat.format(Integer.parseInt(parts[0], 16)) + ":" + decimalFormat.format(Integer.parseInt(parts[1], 16)) + " " + decimalFormat.format(Integer.parseInt(parts[3], 16)) + "." + decimalFormat.format(Integer.parseInt(parts[4], 16)) + "." + decimalFormat.format(Integer.parseInt(parts[5] + parts[6], 16));
            int timezone = TimezoneHelper.convertOffset(Integer.parseInt(parts[8] + parts[9], 16), false);

            Log.d("IMM TIME:", date + " TIMEZONE " + timezone);

            if (unitInfo != null) {

                unitInfo.deviceTime = date;
                unitInfo.timezoneOffset = timezone;
                DeviceProvider.save(unitInfo);
            }
        }

        return false;
    }

    /**
     * Fetches export.imm: it asks for the file, reads its length, then pulls 1024-byte blocks into
     * fileExportBytes and exportBlocks. It returns true only when a non-empty file was fetched,
     * and sets retryRequested for startFullDownload.
     */
    private boolean downloadFileExport() {

        // GETFILE

        boolean success = false;

        Log.d("IMM check", "getFileExport()");

        DatagramPacket response;

        byte[] packetId = nextPacketId();

        // GETFILE request; the null-terminated file name "export.imm" and the string "idm" follow
        // the fixed part.
        byte[] data0x00 = {0x00, 0x00, packetId[0], packetId[1], packetId[2], packetId[3], 0x01, 0x60, 0x02, 0x01};

        byte[] fileNameBytes = toNullTerminatedBytes("export.imm");

        byte[] idmBytes = toNullTerminatedBytes("idm");

        byte[] bytes = new byte[data0x00.length + fileNameBytes.length + idmBytes.length];

        for (int i = 0; i < bytes.length; i++) {
            if (i < data0x00.length) {
                bytes[i] = data0x00[i];
            } else if (i >= data0x00.length && i < data0x00.length + fileNameBytes.length) {
                bytes[i] = fileNameBytes[i - data0x00.length];
            } else {
                bytes[i] = idmBytes[i - data0x00.length - fileNameBytes.length];
            }
        }

        byte[] data0x99 = new byte[headerLength + bytes.length];

        for (int i = 0; i < data0x99.length; i++) {

            if (i < unitInfoHeader.length) {
                data0x99[i] = unitInfoHeader[i];
            } else if (i >= unitInfoHeader.length && i < payloadOffset) {
                data0x99[i] = padding[i - unitInfoHeader.length];
            } else if (i >= payloadOffset && i < headerLength) {
                data0x99[i] = authToken[i - payloadOffset];
            } else {
                data0x99[i] = bytes[i - headerLength];
            }
        }

        data0x99[headerLength + 1] = (byte) (data0x99.length + 2);

        byte[] crcBytes = crc16(data0x99);

        byte[] packetBytes = new byte[(data0x99.length + crcBytes.length)];

        for (int i = 0; i < packetBytes.length; i++) {

            if (i < data0x99.length) {
                packetBytes[i] = data0x99[i];
            } else {
                packetBytes[i] = crcBytes[i - data0x99.length];
            }
        }

        Log.d("IMM check export", "length: " + packetBytes.length);

        response = sendAndReceive(packetBytes, 5000);

        if (response != null) {

            Log.d("IMM check", toHexString(decodeLatin1Range(response.getData(), response.getLength(), payloadOffset)));

            // The file length sits right after the request's 10-byte fixed part, in packet bytes
            // 82–85.
            int start = headerLength + data0x00.length;

            for (int i = start; i < exportLengthBytes.length + start; i++) {
                exportLengthBytes[i - start] = response.getData()[i];
            }

            int exportLength = readFileLength(exportLengthBytes);
            // A length of 262144 bytes or more cannot be addressed with one-byte block numbers, so
            // the attempt is failed and retried.
            if (exportLength < 0) {
                retryRequested = true;
                return false;
            }

            fileExportBytes = new byte[exportLength];
            // exportBlocks is replaced, so blocks from an earlier failed attempt never reach the
            // parser.
            exportBlocks = new ArrayList<>();

            // A zero-length file returns false without changing retryRequested.
            if (fileExportBytes.length != 0) {

                int bufferOffset = 0;
                int lengthExport = fileExportBytes.length;

                // The block count is length / 1024 rounded down, plus one: 2500 bytes → 2048 +
                // 1024 = 3072 → 3 requests. An exact 2048 also gives 3 requests.
                int tempLengthExport = (lengthExport - lengthExport % 1024) + 1024;
                int requestCount = (tempLengthExport / 1024);

                for (int i = 0; i < requestCount; i++) {

                    byte[] tempByte;

                    tempByte = downloadFileBlock(i);

                    exportBlocks.add(toHexString(bytesToLatin1(tempByte)));

                    // Copies the block at bufferOffset and drops bytes past the declared length. A
                    // lost reply yields 1024 zero bytes and a too-short reply yields none, and
                    // both still advance bufferOffset by that size.
                    for (int j = bufferOffset; j < bufferOffset + tempByte.length; j++) {
                        if (j < fileExportBytes.length) {
                            if (j - bufferOffset < tempByte.length) {
                                fileExportBytes[j] = tempByte[j - bufferOffset];
                            }
                        }
                    }

                    bufferOffset += tempByte.length;
                }

                // Success is reported once every block was requested, whatever each block
                // returned.
                retryRequested = false;
                success = true;
            }
        } else {
            retryRequested = true;
        }

        return success;
    }

    /**
     * The same transfer as downloadFileExport but for price.imm; it never touches retryRequested
     * and returns false on no reply, an empty file or a bad length.
     */
    private boolean downloadFilePrice() {

        // GETFILE

        Log.d("IMM check", "getFilePrice()");

        DatagramPacket response;

        byte[] packetId = nextPacketId();

        byte[] data0x00 = {0x00, 0x00, packetId[0], packetId[1], packetId[2], packetId[3], 0x01, 0x60, 0x02, 0x01};

        byte[] fileNameBytes = toNullTerminatedBytes("price.imm");

        byte[] idmBytes = toNullTerminatedBytes("idm");

        byte[] bytes = new byte[data0x00.length + fileNameBytes.length + idmBytes.length];

        for (int i = 0; i < bytes.length; i++) {
            if (i < data0x00.length) {
                bytes[i] = data0x00[i];
            } else if (i >= data0x00.length && i < data0x00.length + fileNameBytes.length) {
                bytes[i] = fileNameBytes[i - data0x00.length];
            } else {
                bytes[i] = idmBytes[i - data0x00.length - fileNameBytes.length];
            }
        }

        byte[] data0x99 = new byte[headerLength + bytes.length];

        for (int i = 0; i < data0x99.length; i++) {

            if (i < unitInfoHeader.length) {
                data0x99[i] = unitInfoHeader[i];
            } else if (i >= unitInfoHeader.length && i < payloadOffset) {
                data0x99[i] = padding[i - unitInfoHeader.length];
            } else if (i >= payloadOffset && i < headerLength) {
                data0x99[i] = authToken[i - payloadOffset];
            } else {
                data0x99[i] = bytes[i - headerLength];
            }
        }

        data0x99[headerLength + 1] = (byte) (data0x99.length + 2);

        byte[] crcBytes = crc16(data0x99);

        byte[] packetBytes = new byte[(data0x99.length + crcBytes.length)];

        for (int i = 0; i < packetBytes.length; i++) {

            if (i < data0x99.length) {
                packetBytes[i] = data0x99[i];
            } else {
                packetBytes[i] = crcBytes[i - data0x99.length];
            }
        }

        Log.d("IMM check price", "length: " + packetBytes.length);

        response = sendAndReceive(packetBytes, 5000);

        if (response != null) {

            Log.d("IMM check", toHexString(decodeLatin1Range(response.getData(), response.getLength(), payloadOffset)));

            int start = headerLength + data0x00.length;

            for (int i = start; i < priceLengthBytes.length + start; i++) {
                priceLengthBytes[i - start] = response.getData()[i];
            }

            // Sizes of 262144 bytes or more are rejected before any block is requested.
            int priceLength = readFileLength(priceLengthBytes);
            if (priceLength < 0) {
                return false;
            }

            priceFileBytes = new byte[priceLength];
            priceBlocks = new ArrayList<>();

            if (priceFileBytes.length != 0) {

                int bufferOffset = 0;
                int lengthExport = priceFileBytes.length;

                int tempLengthExport = (lengthExport - lengthExport % 1024) + 1024;
                int requestCount = (tempLengthExport / 1024);

                for (int i = 0; i < requestCount; i++) {

                    byte[] tempByte;

                    tempByte = downloadFileBlock(i);

                    priceBlocks.add(toHexString(bytesToLatin1(tempByte)));

                    for (int j = bufferOffset; j < bufferOffset + tempByte.length; j++) {
                        if (priceFileBytes.length > j) {
                            if (tempByte.length > j - bufferOffset) {
                                priceFileBytes[j] = tempByte[j - bufferOffset];
                            }
                        }
                    }

                    bufferOffset += tempByte.length;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Uploads a file: one SETFILE request announces its name and size, then the data follows in
     * 1024-byte blocks through uploadFileBlock.
     */
    private boolean sendFileRequest(byte[] dataBytes, String fileName, String idmName) {

        // SETFILE

        if (dataBytes.length > 0) {

            Log.d("IMM check", "setFileRequest()");

            DatagramPacket response;

            byte[] packetId = nextPacketId();

            int filesize = dataBytes.length;

            // After the command bytes comes the total file size as 4 big-endian bytes, followed by
            // the null-terminated file name and idmName.
            byte[] data0x00 = {0x00, 0x00, packetId[0], packetId[1], packetId[2], packetId[3], 0x01, 0x60, 0x01, 0x01,
                    (byte) ((filesize & 0xFF000000) >> 24),
                    (byte) ((filesize & 0xFF0000) >> 16),
                    (byte) ((filesize & 0xFF00) >> 8),
                    (byte) (filesize & 0xFF)};

            byte[] fileNameBytes = toNullTerminatedBytes(fileName);

            byte[] idmBytes = toNullTerminatedBytes(idmName);

            byte[] bytes = new byte[data0x00.length + fileNameBytes.length + idmBytes.length];

            for (int i = 0; i < bytes.length; i++) {
                if (i < data0x00.length) {
                    bytes[i] = data0x00[i];
                } else if (i >= data0x00.length && i < data0x00.length + fileNameBytes.length) {
                    bytes[i] = fileNameBytes[i - data0x00.length];
                } else {
                    bytes[i] = idmBytes[i - data0x00.length - fileNameBytes.length];
                }
            }

            byte[] data0x99 = new byte[headerLength + bytes.length];

            for (int i = 0; i < data0x99.length; i++) {

                if (i < unitInfoHeader.length) {
                    data0x99[i] = unitInfoHeader[i];
                } else if (i >= unitInfoHeader.length && i < payloadOffset) {
                    data0x99[i] = padding[i - unitInfoHeader.length];
                } else if (i >= payloadOffset && i < headerLength) {
                    data0x99[i] = authToken[i - payloadOffset];
                } else {
                    data0x99[i] = bytes[i - headerLength];
                }
            }

            data0x99[headerLength + 1] = (byte) (data0x99.length + 2);

            byte[] crcBytes = crc16(data0x99);

            byte[] packetBytes = new byte[(data0x99.length + crcBytes.length)];

            for (int i = 0; i < packetBytes.length; i++) {

                if (i < data0x99.length) {
                    packetBytes[i] = data0x99[i];
                } else {
                    packetBytes[i] = crcBytes[i - data0x99.length];
                }
            }

            Log.d("IMM check price", "length: " + packetBytes.length);
            Log.d("IMM check setFileReq", toHexString(bytesToLatin1(packetBytes)));

            response = sendAndReceive(packetBytes, 5000);

            if (response != null) {

                Log.d("IMM check", toHexString(decodeLatin1Range(response.getData(), response.getLength(), payloadOffset)));

                // The same count as downloads: 1500 bytes → 2 blocks of 1024 and 476. An exact
                // 2048 bytes gives 3, and the third block has Math.min(1024, 0) = 0 bytes, which
                // uploadFileBlock skips.
                int count = (dataBytes.length - dataBytes.length % 1024) + 1024;
                int requestCount = (count / 1024);

                if (requestCount > 0) {

                    for (int i = 0; i < requestCount; i++) {

                        byte[] tempByte = new byte[Math.min(1024, dataBytes.length - i * 1024)];

                        for (int j = 0; j < tempByte.length; j++) {
                            tempByte[j] = dataBytes[(i * 1024) + j];
                        }

                        // Block results are not checked, and the blocks go out one at a time, each
                        // waiting for its own reply.
                        uploadFileBlock(i, tempByte);
                    }
                }
            }

            // Returns true once the announcement was sent, whether or not a reply came or any
            // block failed.
            return true;
        }

        return false;
    }

    /**
     * Requests block blockNumber of the file opened by the last GETFILE request and returns its
     * data bytes. It returns 1024 zero bytes when no reply arrives and an empty array when the
     * reply is too short.
     */
    private byte[] downloadFileBlock(int blockNumber) {

        // GETFILE

        Log.d("IMM check", "getFileBlock()");

        DatagramPacket response;

        // This default is returned when sendAndReceive gives null.
        byte[] bytes = new byte[1024];

        byte[] packetId = nextPacketId();

        byte[] data0x00 = {0x00, 0x00, packetId[0], packetId[1], packetId[2], packetId[3], 0x01, 0x60, 0x02, 0x02};

        // The block number goes out as two bytes with the high byte fixed at 0, so only blocks
        // 0–255 can be addressed, which is why readFileLength caps the length.
        byte[] numberBytes = {0x00, (byte) blockNumber};

        byte[] bytes1 = new byte[data0x00.length + numberBytes.length];

        for (int i = 0; i < bytes1.length; i++) {
            if (i < data0x00.length) {
                bytes1[i] = data0x00[i];
            } else {
                bytes1[i] = numberBytes[i - data0x00.length];
            }
        }

        byte[] data0x99 = new byte[headerLength + bytes1.length];

        for (int i = 0; i < data0x99.length; i++) {

            if (i < unitInfoHeader.length) {
                data0x99[i] = unitInfoHeader[i];
            } else if (i >= unitInfoHeader.length && i < payloadOffset) {
                data0x99[i] = padding[i - unitInfoHeader.length];
            } else if (i >= payloadOffset && i < headerLength) {
                data0x99[i] = authToken[i - payloadOffset];
            } else {
                data0x99[i] = bytes1[i - headerLength];
            }
        }

        data0x99[headerLength + 1] = (byte) (data0x99.length + 2);

        byte[] crcBytes = crc16(data0x99);

        byte[] packetBytes = new byte[(data0x99.length + crcBytes.length)];

        for (int i = 0; i < packetBytes.length; i++) {

            if (i < data0x99.length) {
                packetBytes[i] = data0x99[i];
            } else {
                packetBytes[i] = crcBytes[i - data0x99.length];
            }
        }

        Log.d("IMM check fileBlock", "length: " + packetBytes.length);

        response = sendAndReceive(packetBytes, 5000);

        if (response != null) {

            int start = headerLength + data0x00.length;

            Log.d("IMM check", toHexString(decodeLatin1Range(response.getData(), response.getLength(), payloadOffset)));
            Log.d("IMM check fileBlock", hexToString(toHexString(decodeLatin1Range(response.getData(), response.getLength(), start))));

            // A reply must cover the fixed part, the 2 echoed block-number bytes and the 2
            // checksum bytes; anything shorter yields an empty block.
            if (response.getLength() < start + numberBytes.length + crcBytes.length) {
                return new byte[0];
            }

            // The data runs from packet byte 84 (82 + 2 number bytes) up to the last 2 checksum
            // bytes: a full 1110-byte reply gives 1110 − 82 − 2 − 2 = 1024 data bytes.
            bytes = new byte[response.getLength() - start - numberBytes.length - crcBytes.length];

            for (int i = numberBytes.length + start; i < response.getLength() - 2; i++) {
                bytes[i - (numberBytes.length + start)] = response.getData()[i];
            }
        }

        return bytes;
    }

    /**
     * Sends one block of an upload started by sendFileRequest. Empty blocks are skipped and return
     * false; any reply returns true.
     */
    private boolean uploadFileBlock(int blockNumber, byte[] blockBytes) {

        // SETFILE

        if (blockBytes.length > 0) {

            Log.d("IMM check", "setFileBlock()");

            DatagramPacket response;

            byte[] packetId = nextPacketId();

            byte[] data0x00 = {0x00, 0x00, packetId[0], packetId[1], packetId[2], packetId[3], 0x01, 0x60, 0x01, 0x02};

            byte[] numberBytes = {0x00, (byte) blockNumber};

            byte[] bytes1 = new byte[data0x00.length + numberBytes.length];

            for (int i = 0; i < bytes1.length; i++) {
                if (i < data0x00.length) {
                    bytes1[i] = data0x00[i];
                } else {
                    bytes1[i] = numberBytes[i - data0x00.length];
                }
            }

            byte[] bytes2 = new byte[bytes1.length + blockBytes.length];

            for (int i = 0; i < bytes2.length; i++) {
                if (i < bytes1.length) {
                    bytes2[i] = bytes1[i];
                } else {
                    bytes2[i] = blockBytes[i - bytes1.length];
                }
            }

            byte[] data0x99 = new byte[headerLength + bytes2.length];

            for (int i = 0; i < data0x99.length; i++) {

                if (i < unitInfoHeader.length) {
                    data0x99[i] = unitInfoHeader[i];
                } else if (i >= unitInfoHeader.length && i < payloadOffset) {
                    data0x99[i] = padding[i - unitInfoHeader.length];
                } else if (i >= payloadOffset && i < headerLength) {
                    data0x99[i] = authToken[i - payloadOffset];
                } else {
                    data0x99[i] = bytes2[i - headerLength];
                }
            }

            // Block packets exceed 255 bytes, so both length bytes are written: 72 + 12 + 1024 =
            // 1108 plus 2 gives 1110 = 0x0456, so byte 72 becomes 0x04 and byte 73 becomes 0x56.
            byte[] temp = intToBytes(data0x99.length + 2);

            data0x99[headerLength + 1] = temp[3];
            data0x99[headerLength + 0] = temp[2];

            byte[] crcBytes = crc16(data0x99);

            byte[] packetBytes = new byte[(data0x99.length + crcBytes.length)];

            for (int i = 0; i < packetBytes.length; i++) {

                if (i < data0x99.length) {
                    packetBytes[i] = data0x99[i];
                } else {
                    packetBytes[i] = crcBytes[i - data0x99.length];
                }
            }

            Log.d("IMM check setFileBlock", "length: " + packetBytes.length);
            Log.d("IMM check setFileBlock", toHexString(bytesToLatin1(packetBytes)));

            response = sendAndReceive(packetBytes, 5000);

            if (response != null) {

                int start = headerLength + data0x00.length;

                Log.d("IMM check", toHexString(decodeLatin1Range(response.getData(), response.getLength(), payloadOffset)));
                Log.d("IMM check setFileBlock", hexToString(toHexString(decodeLatin1Range(response.getData(), response.getLength(), start))));

                return true;
            }
        }

        return false;
    }

    /**
     * Requests one record's history for a date, downloads its blocks and parses them. With week =
     * true it fills day, month, month-day and week arrays and calls adjustWeekValues. Otherwise it
     * builds a 24-hour profile stored in hourValues (type 0) or adjacentDayHourValues (types 1 and
     * 2) and calls adjustHistoryValues. It always returns false; failures show in
     * historyMissingFlag and record.historyMissing.
     */
    private boolean requestHistoryFileExport(EnergyRecord record, final int hour, final int minutes, final int seconds, final int day, final int month, final int year, boolean week, final int type) {

        // GETHISTORYFILE

        Log.d("IMM check", "getHistoryFileExport()");
        Log.d("IMM check", day + " " + month + " " + year + " DATE");

        DatagramPacket response;

        byte[] packetId = nextPacketId();

        byte[] data0x00 = {0x00, 0x00, packetId[0], packetId[1], packetId[2], packetId[3], 0x01, 0x60, 0x02, 0x03};

        //HISTORY WEEK-DAY VALUES SPECIFIC
        if (week) {
            // Byte 9 is the history sub-command; week requests use 0x05 instead of 0x03.
            data0x00[9] = 0x05;
        }

        // Time and date: hour, minute, second, day, 1-based month, then the year's high and low
        // bytes.
        byte[] timeDateBytes = {(byte) hour, (byte) minutes, (byte) seconds, (byte) day, (byte) month, (byte) (year >>> 8), (byte) year};

        // The record's address is packed into 4 bytes the same way as for a value read.
        byte[] codeBytes = packActualValues(new EnergyRecord[]{record}, false);

        byte[] bytes = new byte[data0x00.length + codeBytes.length + timeDateBytes.length];

        for (int i = 0; i < bytes.length; i++) {
            if (i < data0x00.length) {
                bytes[i] = data0x00[i];
            } else if (i >= data0x00.length && i < data0x00.length + codeBytes.length) {
                bytes[i] = codeBytes[i - data0x00.length];
            } else {
                bytes[i] = timeDateBytes[i - data0x00.length - codeBytes.length];
            }
        }

        byte[] data0x99 = new byte[headerLength + bytes.length];

        for (int i = 0; i < data0x99.length; i++) {

            if (i < unitInfoHeader.length) {
                data0x99[i] = unitInfoHeader[i];
            } else if (i >= unitInfoHeader.length && i < payloadOffset) {
                data0x99[i] = padding[i - unitInfoHeader.length];
            } else if (i >= payloadOffset && i < headerLength) {
                data0x99[i] = authToken[i - payloadOffset];
            } else {
                data0x99[i] = bytes[i - headerLength];
            }
        }

        data0x99[headerLength + 1] = (byte) (data0x99.length + 2);

        byte[] crcBytes = crc16(data0x99);

        byte[] packetBytes = new byte[(data0x99.length + crcBytes.length)];

        for (int i = 0; i < packetBytes.length; i++) {

            if (i < data0x99.length) {
                packetBytes[i] = data0x99[i];
            } else {
                packetBytes[i] = crcBytes[i - data0x99.length];
            }
        }

        Log.d("IMM check history", "length: " + packetBytes.length);

        Log.d("IMM check history", toHexString(decodeLatin1Range(packetBytes, packetBytes.length, payloadOffset)));

        // 20000 selects the event-wait path in sendAndReceive, whose 0x84 check can set
        // historyMissingFlag even when a reply is returned.
        response = sendAndReceive(packetBytes, 20000);

        if (response != null) {

            Log.d("IMM check", toHexString(decodeLatin1Range(response.getData(), response.getLength(), payloadOffset)));

            int start = headerLength + data0x00.length;

            // The length field is read into the shared exportLengthBytes buffer, overwriting the
            // export file's length.
            for (int i = start; i < exportLengthBytes.length + start; i++) {
                exportLengthBytes[i - start] = response.getData()[i];
            }

            int historyLength = readFileLength(exportLengthBytes);
            if (historyLength < 0) {
                record.historyMissing = true;
                historyMissingFlag = true;
                return false;
            }

            historyFileBytes = new byte[historyLength];

            if (historyFileBytes.length != 0) {

                int bufferOffset = 0;
                int lengthExport = historyFileBytes.length;

                int tempLengthExport = (lengthExport - lengthExport % 1024) + 1024;
                int requestCount = (tempLengthExport / 1024);

                for (int i = 0; i < requestCount; i++) {

                    byte[] tempByte;

                    tempByte = downloadHistoryBlock(i);

                    for (int j = bufferOffset; j < bufferOffset + tempByte.length; j++) {
                        if (historyFileBytes.length > j) {
                            if (tempByte.length > j - bufferOffset) {
                                historyFileBytes[j] = tempByte[j - bufferOffset];
                            }
                        }
                    }

                    bufferOffset += tempByte.length;
                }

                Calendar calendarToday = Calendar.getInstance(Locale.getDefault());

                //return values
                if (week) {

                    Log.d("IMM check calendar", toHexString(bytesToLatin1(historyFileBytes)));

                    // The file is a sequence of 4-byte little-endian values. Each group of four
                    // hex pairs is concatenated in reverse order, so 10 27 00 00 becomes
                    // "00002710", which is 10000.
                    String[] parts = toHexString(bytesToLatin1(historyFileBytes)).split(" ");

                    //Number of elements needed
                    String[] arrayX = new String[(parts.length / 4)];

                    // Runs (parts.length − 4) / 4 + 1 times. The yearly parse below reads 13 × 32
                    // = 416 values, so the file must hold at least 1664 bytes.
                    for (int i = 0; i <= (parts.length - 4) / 4; i++) {

                        String temp = "";

                        for (int j = 0; j < 4; j++) {
                            if (i * 4 + j < parts.length) {
                                temp = parts[(i * 4) + j] + temp;
                            }
                        }

                        arrayX[i] = temp;
                    }

                    Calendar calendar = Calendar.getInstance(Locale.getDefault());
                    calendar.set(Calendar.YEAR, year);

                    List<Float> tempArrayX_All = new ArrayList<>();
                    // tempArrayY_All gets the 12 month values, tempArrayZ_All gets 7 values
                    // indexed by DAY_OF_WEEK − 1 (Sunday is 0), tempArrayAll gets up to 366 days
                    // in file order, and tempArrayYearZ_All gets one array per month.
                    float[] tempArrayY_All = new float[12];
                    float[] tempArrayZ_All = new float[7];
                    float[] tempArrayAll = new float[366];
                    List<float[]> tempArrayYearZ_All = new ArrayList<>();

                    int counter = 0;
                    int counterSum = 0;

                    for (int i = 0; i < blockCount; i++) {

                        Log.d("IMM check calendar", "BLOK > " + i);

                        String[] tempArrayX = new String[slotsPerBlock];

                        // Block i is month i − 1 in Calendar's zero-based months, so block 1 is
                        // January. For block 0 the month is −1, which Calendar rolls into the
                        // previous year's December; that day count is never used.
                        calendar.set(year, i - 1, 1);

                        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                        float[] tempArrayZ = new float[daysInMonth];

                        for (int j = 0; j < slotsPerBlock; j++) {

                            String valueS = arrayX[counter];
                            counter++;

                            // Slots holding all ones (ffffffff) are read as 0.
                            if (valueS.equals("ffffffff")) {
                                valueS = "0";
                            }

                            tempArrayX[j] = valueS;

                            // Block 0 slots 1–12 are the twelve month values. Slot 0 of every
                            // block and the rest of block 0 are never stored.
                            if (i == 0 && j > 0 && j < 13) {
                                tempArrayY_All[j - 1] = Long.parseLong(valueS.trim(), 16);
                            } else {

                                if (j > 0 && i != 0) {

                                    // Slots past the month's length, such as 29–31 in a 28-day
                                    // February, are skipped, so the flattened list holds exactly
                                    // one value per day of the year.
                                    if (j <= daysInMonth) {

                                        float tempFloat = Long.parseLong(valueS.trim(), 16);

                                        if (j - 2 >= 0) {
                                            tempArrayZ[j - 1] = tempFloat;
                                        } else {
                                            tempArrayZ[j - 1] = tempFloat;
                                        }

                                        //EXPORT ALL VALUES
                                        tempArrayX_All.add(tempFloat);
                                        tempArrayAll[counterSum] = tempFloat;

                                        calendar.set(Calendar.DAY_OF_MONTH, j);

                                        // A day in the same WEEK_OF_YEAR as today has its value
                                        // placed in tempArrayZ_All by weekday and its flattened
                                        // index recorded in currentWeekSlots.
                                        int weekNum = calendarToday.get(Calendar.WEEK_OF_YEAR);
                                        int weekTemp = calendar.get(Calendar.WEEK_OF_YEAR);
                                        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

                                        if (weekNum == weekTemp) {
                                            tempArrayZ_All[weekDay - 1] = Long.parseLong(valueS.trim(), 16);
                                            currentWeekSlots.add(counterSum);
                                        }

                                        counterSum++;
                                    }
                                }
                            }
                        }

                        if (i > 0) {
                            tempArrayYearZ_All.add(tempArrayZ);
                        }
                    }

                    record.dayValues = tempArrayX_All;
                    record.monthValues = tempArrayY_All;
                    record.monthDayValues = tempArrayYearZ_All;
                    record.weekValues = tempArrayZ_All;
                    record.value = String.valueOf(SeriesStatistics.sum(tempArrayAll));

                    adjustWeekValues(record);

                } else {

                    // Hourly file: value 0 becomes the day's starting reading, every 60th value
                    // (indexes 60, 120, …) becomes hour index / 60, and the values in between fill
                    // tempArrayY by minute within the hour.
                    String[] parts = toHexString(bytesToLatin1(historyFileBytes)).split(" ");

                    float[] tempArrayX = new float[24];
                    long dataHistIncrement = 0;
                    long dataHistIncrementPrev = 0;
                    long[] tempArrayY = new long[60];

                    for (int i = 0; i <= (parts.length - 4) / 4; i++) {

                        String temp = "";

                        for (int j = 0; j < 4; j++) {
                            if (i * 4 + j < parts.length) {
                                temp = parts[(i * 4) + j] + temp;
                            }
                        }

                        String valueS = temp;

                        if (valueS.equals("ffffffff")) {
                            valueS = "0";
                        }

                        long tempIncrement = Long.parseLong(valueS.trim(), 16);
                        // Keeps the first positive value in the file; it later replaces hour 0.
                        if (tempIncrement > 0 && dataHistIncrementPrev <= 0) {
                            dataHistIncrementPrev = tempIncrement;
                        }

                        // The hour index i / 60 must stay below 24, so the file may hold at most
                        // 1440 values; value 1440 would address hour 24.
                        if (i % 60 == 0 && i != 0) {

                            long tempLong2 = Long.parseLong(valueS.trim(), 16);
                            long tempIncrementAverage = SeriesStatistics.average(tempArrayY);

                            if (i == 1) {
                                tempArrayX[i / 60] = tempLong2 - dataHistIncrement;
                            } else {
                                if (tempLong2 > tempIncrementAverage) {
                                    tempArrayX[i / 60] = tempLong2;
                                } else {
                                    tempArrayX[i / 60] = tempLong2;
                                }
                            }

                            // A non-positive hour value is replaced by the result of
                            // SeriesStatistics.average over the minute buffer.
                            if (tempArrayX[i / 60] <= 0) {
                                tempArrayX[i / 60] = SeriesStatistics.average(tempArrayY);
                            }

                        } else if (i % 60 == 0 && i == 0) {

                            dataHistIncrement = Long.parseLong(valueS.trim(), 16);
                            tempArrayX[i / 60] = 0;

                        } else {
                            long tempLong = Long.parseLong(valueS.trim(), 16);

                            if (i % 60 - 2 > 0) {
                                // Index i % 60 − 1 puts minute 1 into slot 0 and minute 59 into
                                // slot 58; slot 59 is never written.
                                tempArrayY[i % 60 - 1] = tempLong;
                            } else {
                                tempArrayY[i % 60 - 1] = tempLong;
                            }
                        }

                        if (i < parts.length - 1) {
                            valueS += ";";
                        }
                    }

                    // Hour 0 gets the first positive reading instead of the 0 set when i was 0.
                    tempArrayX[0] = dataHistIncrementPrev;

                    if (type == 0) {
                        record.hourValues = tempArrayX;
                    } else {
                        record.adjacentDayHourValues = tempArrayX;
                    }

                    adjustHistoryValues(record, type);
                }
            }
        } else {
            // With no reply at all, the record is flagged as missing history.
            record.historyMissing = true;
            historyMissingFlag = true;
        }

        return false;
    }

    /**
     * The same as downloadFileBlock but with history sub-command 0x04; it returns 1024 zero bytes
     * on no reply and an empty array on a short reply.
     */
    private byte[] downloadHistoryBlock(int blockNumber) {

        // GETFILE

        Log.d("IMM check", "getHistoryFileBlock()");

        DatagramPacket response;

        byte[] bytes = new byte[1024];

        byte[] packetId = nextPacketId();

        byte[] data0x00 = {0x00, 0x00, packetId[0], packetId[1], packetId[2], packetId[3], 0x01, 0x60, 0x02, 0x04};

        byte[] numberBytes = {0x00, (byte) blockNumber};

        byte[] bytes1 = new byte[data0x00.length + numberBytes.length];

        for (int i = 0; i < bytes1.length; i++) {
            if (i < data0x00.length) {
                bytes1[i] = data0x00[i];
            } else {
                bytes1[i] = numberBytes[i - data0x00.length];
            }
        }

        byte[] data0x99 = new byte[headerLength + bytes1.length];

        for (int i = 0; i < data0x99.length; i++) {

            if (i < unitInfoHeader.length) {
                data0x99[i] = unitInfoHeader[i];
            } else if (i >= unitInfoHeader.length && i < payloadOffset) {
                data0x99[i] = padding[i - unitInfoHeader.length];
            } else if (i >= payloadOffset && i < headerLength) {
                data0x99[i] = authToken[i - payloadOffset];
            } else {
                data0x99[i] = bytes1[i - headerLength];
            }
        }

        data0x99[headerLength + 1] = (byte) (data0x99.length + 2);

        byte[] crcBytes = crc16(data0x99);

        byte[] packetBytes = new byte[(data0x99.length + crcBytes.length)];

        for (int i = 0; i < packetBytes.length; i++) {

            if (i < data0x99.length) {
                packetBytes[i] = data0x99[i];
            } else {
                packetBytes[i] = crcBytes[i - data0x99.length];
            }
        }

        Log.d("IMM check historyBlock", "length: " + packetBytes.length);

        response = sendAndReceive(packetBytes, 5000);

        if (response != null) {

            int start = headerLength + data0x00.length;

            Log.d("IMM check historyBlock", toHexString(decodeLatin1Range(response.getData(), response.getLength(), start)));

            if (response.getLength() < start + numberBytes.length + crcBytes.length) {
                return new byte[0];
            }

            bytes = new byte[response.getLength() - start - numberBytes.length - crcBytes.length];

            for (int i = numberBytes.length + start; i < response.getLength() - 2; i++) {
                bytes[i - (numberBytes.length + start)] = response.getData()[i];
            }
        }

        return bytes;
    }

    /**
     * Reads one 4-byte value per record in a single request. With offset = true it sends each
     * offsetAddress and stores offsetValue. Otherwise it sends each address, stores value, and
     * copies period readings into the parent record's periodValues. After a complete reply it
     * recalculates all prices and stamps lastCommunication.
     */
    private boolean requestActualValues(EnergyRecord[] records, boolean offset) {

        Log.d("IMM check", "getActualValue()");

        DatagramPacket response;

        byte[] packetId = nextPacketId();

        // The record count is a single byte, so callers keep batches at 251 or fewer.
        byte[] data0x00 = {0x00, 0x00, packetId[0], packetId[1], packetId[2], packetId[3], 0x01, 0x01, 0x01, 0x00, (byte) records.length};

        byte[] bytes = new byte[headerLength + data0x00.length];

        for (int i = 0; i < bytes.length; i++) {

            if (i < unitInfoHeader.length) {
                bytes[i] = unitInfoHeader[i];
            } else if (i >= unitInfoHeader.length && i < payloadOffset) {
                bytes[i] = padding[i - unitInfoHeader.length];
            } else if (i >= payloadOffset && i < headerLength) {
                bytes[i] = authToken[i - payloadOffset];
            } else {
                bytes[i] = data0x00[i - headerLength];
            }
        }

        byte[] codeBytes = packActualValues(records, offset);

        // The two-byte total counts the addresses and the checksum: 10 records give 72 + 11 + 40 +
        // 2 = 125.
        bytes[(headerLength)] = (byte) ((bytes.length + 2 + codeBytes.length) >>> 8);
        bytes[(headerLength) + 1] = (byte) (bytes.length + 2 + codeBytes.length);

        byte[] bytes1 = new byte[bytes.length + codeBytes.length];

        for (int i = 0; i < bytes1.length; i++) {
            if (i < bytes.length) {
                bytes1[i] = bytes[i];
            } else {
                bytes1[i] = codeBytes[i - bytes.length];
            }
        }

        byte[] crcBytes = crc16(bytes1);

        byte[] packetBytes = new byte[(bytes1.length + crcBytes.length)];

        for (int i = 0; i < packetBytes.length; i++) {

            if (i < bytes1.length) {
                packetBytes[i] = bytes1[i];
            } else {
                packetBytes[i] = crcBytes[i - bytes1.length];
            }
        }

        Log.d("IMM check actual", "length: " + packetBytes.length);

        response = sendAndReceive(packetBytes, 5000);

        // An error reply is cleared here, so callers never see it in errorFlag.
        if (errorFlag) {

            errorFlag = false;

        } else {

            if (response != null) {

                Log.d("IMM check", toHexString(decodeLatin1Range(response.getData(), response.getLength(), headerLength + data0x00.length)));
                Log.d("IMM check", "getActualValue() - start parsing");

                // Values start at packet byte 83 (72 + 11), and the 2 checksum bytes are excluded.
                // Parsing happens only when exactly 4 bytes per record came back.
                String[] parts = toHexString(decodeLatin1Range(response.getData(), response.getLength() - 2, headerLength + data0x00.length)).split(" ");

                if (parts.length == records.length * 4) {

                    for (int i = 0; i < records.length; i++) {

                        String stampS = "";

                        for (int j = 0; j < 4; j++) {
                            // These values are big-endian (bytes concatenated in order), unlike
                            // the little-endian history files.
                            stampS += parts[(i * 4) + j];
                        }

                        String valueS = stampS;

                        if (valueS.equals("ffffffff")) {
                            valueS = "0";
                        }

                        if (offset) {

                            try {

                                // Offsets are raw / ratio truncated to two decimals: raw 12345
                                // with ratio 100 gives 123.45. A value above 0x7fffffff fails
                                // Integer.parseInt and stores 0.
                                records[i].offsetValue = (double) ((int) ((double) Integer.parseInt(valueS.trim(), 16) / records[i].ratio * 100)) / 100;

                            } catch (Exception e) {

                                records[i].offsetValue = 0;
                            }

                        } else {

                            //ABSOLUTE VALUE
                            records[i].value = "" + new BigInteger(valueS.trim(), 16).doubleValue();
                        }

                        MeterPointProvider.saveValue(records[i]);

                        if (!offset) {

                            // The parent is looked up only for value reads; offset reads stop
                            // after saving the value.
                            EnergyRecord energyRecord = MeterPointProvider.findParent(records[i], true);

                            //HOT WATER FILLING
                            if (i >= 48 && i < 50 && records.length < 251) {
                                Log.d("water", "hot");
                            }

                            if (!offset) {

                                if (energyRecord != null) {

                                    // Slot map: LH → 0, BLH → 1, 2LH → 2, LD → 3 and so on up to
                                    // 2LY → 14. The plain checks exclude the B and 2 variants, so
                                    // a BLH name does not also land in slot 0.
                                    if (records[i].name.contains(energyRecord.name) || records[i].name.contains(energyRecord.offsetName) && !TextUtils.isEmpty(energyRecord.offsetName)) {

                                        if (records[i].name.contains("LH") && !records[i].name.contains("BLH") && !records[i].name.contains("2LH")) {
                                            energyRecord.periodValues[0] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("BLH")) {
                                            energyRecord.periodValues[1] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("2LH")) {
                                            energyRecord.periodValues[2] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("LD") && !records[i].name.contains("BLD") && !records[i].name.contains("2LD")) {
                                            energyRecord.periodValues[3] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("BLD")) {
                                            energyRecord.periodValues[4] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("2LD")) {
                                            energyRecord.periodValues[5] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("LW") && !records[i].name.contains("BLW") && !records[i].name.contains("2LW")) {
                                            energyRecord.periodValues[6] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("BLW")) {
                                            energyRecord.periodValues[7] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("2LW")) {
                                            energyRecord.periodValues[8] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("LM") && !records[i].name.contains("BLM") && !records[i].name.contains("2LM")) {
                                            energyRecord.periodValues[9] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("BLM")) {
                                            energyRecord.periodValues[10] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("2LM")) {
                                            energyRecord.periodValues[11] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("LY") && !records[i].name.contains("BLY") && !records[i].name.contains("2LY")) {
                                            energyRecord.periodValues[12] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("BLY")) {
                                            energyRecord.periodValues[13] = Double.parseDouble(records[i].value);
                                        }
                                        if (records[i].name.contains("2LY")) {
                                            energyRecord.periodValues[14] = Double.parseDouble(records[i].value);
                                        }

                                        MeterPointProvider.savePeriodValues(energyRecord);
                                    }
                                }
                            }
                        }
                    }

                    //REPEAT CALCULATION OF DATA, TO CALCULATE PRICE
                    recalculateAllActualData();

                    // Set only after a fully parsed reply; this is the timestamp the token renewal
                    // rule checks.
                    unitInfo.lastCommunication = Calendar.getInstance().getTimeInMillis();

                    //PERSISTENCE
                    DeviceProvider.save(unitInfo);
                }

                Log.d("IMM check", "getActualValue() - end parsing");
            }
        }

        return false;
    }

    /**
     * Writes one value per record: packPriceValues sends each address (or offsetAddress) followed
     * by offsetValue × ratio, 8 bytes per record. The reply is only logged, and an error reply is
     * cleared here.
     */
    private boolean sendActualValues(EnergyRecord[] records, boolean offset) {

        Log.d("IMM check", "setActualValue()");

        DatagramPacket response;

        byte[] packetId = nextPacketId();

        byte[] data0x00 = {0x00, 0x00, packetId[0], packetId[1], packetId[2], packetId[3], 0x01, 0x02, 0x01, 0x00, (byte) records.length};

        byte[] bytes = new byte[headerLength + data0x00.length];

        for (int i = 0; i < bytes.length; i++) {

            if (i < unitInfoHeader.length) {
                bytes[i] = unitInfoHeader[i];
            } else if (i >= unitInfoHeader.length && i < payloadOffset) {
                bytes[i] = padding[i - unitInfoHeader.length];
            } else if (i >= payloadOffset && i < headerLength) {
                bytes[i] = authToken[i - payloadOffset];
            } else {
                bytes[i] = data0x00[i - headerLength];
            }
        }

        byte[] codeBytes = packPriceValues(records, offset);

        // For example, 3 records give 72 + 11 + 24 + 2 = 109.
        bytes[(headerLength)] = (byte) ((bytes.length + 2 + codeBytes.length) >>> 8);
        bytes[(headerLength) + 1] = (byte) (bytes.length + 2 + codeBytes.length);

        byte[] bytes1 = new byte[bytes.length + codeBytes.length];

        for (int i = 0; i < bytes1.length; i++) {
            if (i < bytes.length) {
                bytes1[i] = bytes[i];
            } else {
                bytes1[i] = codeBytes[i - bytes.length];
            }
        }

        byte[] crcBytes = crc16(bytes1);

        byte[] packetBytes = new byte[(bytes1.length + crcBytes.length)];

        for (int i = 0; i < packetBytes.length; i++) {

            if (i < bytes1.length) {
                packetBytes[i] = bytes1[i];
            } else {
                packetBytes[i] = crcBytes[i - bytes1.length];
            }
        }

        Log.d("IMM check set", "length: " + packetBytes.length);
        Log.d("IMM check set send", toHexString(decodeLatin1Range(packetBytes, packetBytes.length, payloadOffset)));

        response = sendAndReceive(packetBytes, 5000);

        if (errorFlag) {

            errorFlag = false;

        } else {

            if (response != null) {

                int start = headerLength + data0x00.length;

                Log.d("IMM check setResponse", toHexString(decodeLatin1Range(response.getData(), response.getLength(), start)));
            }
        }

        return false;
    }

    /**
     * Parses export.imm from hex text. The file holds a 4-byte version, a 4-byte map-entry count,
     * the map entries (code → ratio and unit text) from byte 8, then 156-byte meter records. Each
     * record is saved, offset entries attach their address to an earlier record, and at the end
     * offset values are read back from the unit.
     */
    private boolean parseExportFile(String fileContent) {

        String[] stringArray = fileContent.split(" ");
        int countLength = stringArray.length - 4 - 4 - 8;
        // The map-entry count is bytes 4–7 read as one big-endian hex number.
        int indexCount = Integer.parseInt((stringArray[4] + stringArray[5] + stringArray[6] + stringArray[7]).trim(), 16);
        String version = stringArray[0] + stringArray[1] + stringArray[2] + stringArray[3];

        Log.d("IMM Export version:", "0x" + version);

        // Only version 00010302 is accepted; any other value shows the old-firmware toast and
        // stores nothing.
        if (!version.equals("00010302")) {
            showToast(getString(R.string.rfpmOldFw));
            return false;
        }

        Log.d("IMM Export indexCount:", "0x" + stringArray[4] + stringArray[5] + stringArray[6] + stringArray[7]);

        // mapLength is the byte count left after the 16 header bytes and the map. recordCount
        // rounds up to whole records plus one, and the loop parses one fewer: 1000 bytes → 1000 %
        // 156 = 64 → (936 + 156) / 156 = 7 → 6 records.
        int mapLength = countLength - (mapRecordSize * indexCount);
        int recordCount = (mapLength - (mapLength % exportRecordSize) + exportRecordSize) / exportRecordSize;

        Map<String, List<String>> map = new HashMap<>();
        // each byte is written as two hex digits and a space
        String exportMapString = fileContent.substring(24, ((mapRecordSize * 3) * indexCount) + 12 + 12);
        String[] arrayMap = exportMapString.split(" ");

        for (int i = 0; i < indexCount; i++) {

            String code = "";
            String name = "";
            String values = "";

            // Per entry: bytes 0–3 form the lookup code (hex without spaces), bytes 4–7 the ratio
            // in hex, and bytes 8–135 the unit text.
            for (int j = 0; j < mapRecordSize; j++) {
                if (j < mapRecordSize / 34) {
                    code += arrayMap[(i * mapRecordSize) + j];
                } else if (j < (mapRecordSize / 34) * 2) {
                    name += arrayMap[(i * mapRecordSize) + j];
                } else {
                    values += arrayMap[(i * mapRecordSize) + j] + " ";
                }
            }

            // Drops the trailing space and every zero byte from the unit text before hexToString
            // decodes it.
            values = values.substring(0, values.length() - 1).replaceAll("00 ", "").replaceAll("00", "");

            List<String> list = new ArrayList<>();
            list.add(name);
            list.add(hexToString(values));

            map.put(code, list);

        }

        String exportRecordString = fileContent.substring(((mapRecordSize * 3) * indexCount) + 24, fileContent.length());
        String[] arrayRecord = exportRecordString.split(" ");
        List<EnergyRecord> records = new ArrayList<>();
        int recordCount1 = recordCount - 1;

        String lastTemporary = "";

        for (int i = 0; i < recordCount1; i++) {

            EnergyRecord tempRecord = new EnergyRecord();
            String logStamp = "";
            String logCode = "";

            for (int j = 0; j < exportRecordSize; j++) {

                String parsedCode = arrayRecord[(i * exportRecordSize) + j];

                // 156 / 39 = 4, so the fields are: bytes 0–3 address (kept as "xx;xx;xx;xx"), 4–7
                // deviceCode, 8–11 channelCode, 12–15 valueFormat, 16–19 extraCode, 20–23 a stamp,
                // 24–27 the map code, and 28–155 the name.
                if (j < exportRecordSize / 39) {
                    tempRecord.address += parsedCode + ";";
                } else if (j < (exportRecordSize / 39) * 2) {
                    tempRecord.deviceCode += parsedCode + " ";
                } else if (j < (exportRecordSize / 39) * 3) {
                    tempRecord.channelCode += parsedCode + " ";
                } else if (j < (exportRecordSize / 39) * 4) {
                    tempRecord.valueFormat += parsedCode + " ";
                } else if (j < (exportRecordSize / 39) * 5) {
                    tempRecord.extraCode += parsedCode + " ";
                } else if (j < (exportRecordSize / 39) * 6) {
                    logStamp += parsedCode;
                } else if (j < (exportRecordSize / 39) * 7) {
                    logCode += parsedCode;
                } else {
                    tempRecord.name += parsedCode + " ";
                }
            }

            // The map sets ratio (at least 1) and unit; a record whose code is not in the map
            // keeps EnergyRecord's own values.
            if (map.containsKey(logCode)) {

                tempRecord.ratio = Integer.parseInt(map.get(logCode).get(0).trim(), 16);

                if (tempRecord.ratio < 1) {
                    tempRecord.ratio = 1;
                }

                tempRecord.unit = map.get(logCode).get(1);
            }

            tempRecord.address = tempRecord.address.substring(0, tempRecord.address.length() - 1);
            tempRecord.deviceCode = tempRecord.deviceCode.substring(0, tempRecord.deviceCode.length() - 1);
            tempRecord.channelCode = tempRecord.channelCode.substring(0, tempRecord.channelCode.length() - 1);
            tempRecord.valueFormat = tempRecord.valueFormat.substring(0, tempRecord.valueFormat.length() - 1);

            tempRecord.name = tempRecord.name.substring(0, tempRecord.name.length() - 1);

            tempRecord.name = hexToString(tempRecord.name.replaceAll("00 ", "").replaceAll("00", ""));

            // Every METER_TYPES entry overwrites meterType in turn, so the last entry decides. If
            // the name contains it, that entry is used. If the name is non-empty and the previous
            // record's name had RFTM and STATUS, that entry is used too. Otherwise the record
            // becomes RFPM and electricity.
            for (String item : EnergyConstants.METER_TYPES) {
                if (tempRecord.name.contains(item)) {
                    tempRecord.meterType = item;
                } else if (!TextUtils.isEmpty(tempRecord.name) && lastTemporary.contains("RFTM") && lastTemporary.contains("STATUS")) {
                    tempRecord.meterType = item;
                } else {
                    tempRecord.meterType = "RFPM";
                    tempRecord.energyType = EnergyType.electricity; //if can't recognize, it's electricity default
                }
            }

            // Period records are hidden, saved and collected, and they skip everything below,
            // including the lastTemporary update.
            if (tempRecord.name.contains("LH") || tempRecord.name.contains("BLH") || tempRecord.name.contains("2LH")
                    || tempRecord.name.contains("LD") || tempRecord.name.contains("BLD") || tempRecord.name.contains("2LD")
                    || tempRecord.name.contains("LW") || tempRecord.name.contains("BLW") || tempRecord.name.contains("2LW")
                    || tempRecord.name.contains("LM") || tempRecord.name.contains("BLM") || tempRecord.name.contains("2LM")
                    || tempRecord.name.contains("LY") || tempRecord.name.contains("BLY") || tempRecord.name.contains("2LY")) {

                tempRecord.visible = false;
                records.add(tempRecord);
                MeterPointProvider.save(tempRecord);
                continue;
            }

            lastTemporary = tempRecord.name;

            // Records with empty names are neither saved nor collected.
            if (TextUtils.isEmpty(tempRecord.name)) {
                continue;
            }

            // Offset entries attach their 4 address bytes to an earlier record: OFFSET names to
            // the record 16 positions back (so at least 16 must already be collected), OST names
            // to the previous one. STATUS records are skipped. offsetName is the name up to its
            // last underscore, so "X_OFFSET" gives "X".
            if (tempRecord.name.contains("OFFSET") || tempRecord.name.contains("OST")) {
                if (records.size() > 0) {
                    String[] tempOffsetString = tempRecord.address.split(";");
                    byte[] tempOffsetBytes = new byte[4];
                    int counters = 0;
                    for (String item : tempOffsetString) {
                        tempOffsetBytes[counters] = (byte) Integer.parseInt(item, 16);
                        counters++;
                    }

                    if (tempRecord.name.contains("OFFSET")) {

                        if (!records.get(records.size() - 16).name.contains("STATUS")) {
                            records.get(records.size() - 16).offsetName = tempRecord.name.substring(0, tempRecord.name.lastIndexOf("_"));
                            records.get(records.size() - 16).offsetAddress = tempOffsetBytes;
                            MeterPointProvider.save(records.get(records.size() - 16));
                        }

                    } else {
                        if (!records.get(records.size() - 1).name.contains("STATUS")) {
                            records.get(records.size() - 1).offsetName = tempRecord.name.substring(0, tempRecord.name.lastIndexOf("_"));
                            records.get(records.size() - 1).offsetAddress = tempOffsetBytes;
                            MeterPointProvider.save(records.get(records.size() - 1));
                        }
                    }
                }
            }

            if (!tempRecord.name.contains("OFFSET") && !tempRecord.name.contains("OST")) {

                if (tempRecord.name.contains("T1_EXTERNAL1_PULSES")) {
                    tempRecord.energyType = EnergyType.electricity;
                    tempRecord.unit = "kWh";
                    tempRecord.visible = true;
                }
                if (tempRecord.name.contains("RFTM1_VALUE")) {
                    tempRecord.energyType = EnergyType.coldWater;
                    tempRecord.unit = "m3";
                    tempRecord.visible = true;
                }
                if (tempRecord.name.contains("T1_EXTERNAL2_PULSES")) {

                    if (tempRecord.address.equals("01;10;01;01")) {
                        tempRecord.energyType = EnergyType.gas;
                        tempRecord.unit = "m3";
                        tempRecord.visible = true;
                    }
                }
            }

            // Offset entries are collected too, so the "16 positions back" count above includes
            // them.
            records.add(tempRecord);

            //PERSISTENCE
            MeterPointProvider.save(tempRecord);
        }

        // Any collected record triggers uploadOffsets, which performs a network exchange from
        // inside this parse.
        if (records.size() > 0) {

            AppPreferences.INSTANCE.putString("used_type", "FORW_ACTIVE_ENERGY");
            AppPreferences.INSTANCE.putString("used_tarif", "T1");

            uploadOffsets();
        }

        return true;
    }

    /**
     * Rebuilds the stored prices from price.imm. It checks version 00000002 and the trailing
     * crc32, reads the currency, then walks the sections: type code, default price, count and
     * 12-byte entries. Electricity entries with equal from/to dates merge into one PriceEntry
     * holding several tariffs. Version or checksum mismatch returns true and changes nothing.
     */
    private boolean parsePriceFile(String fileContent) {

        String[] stringArray = fileContent.split(" ");
        // list holds the same hex pairs, so a list index equals a byte offset in the file.
        List<String> list = Arrays.asList(stringArray);

        String version = stringArray[0] + stringArray[1] + stringArray[2] + stringArray[3];

        Log.d("IMM Export version:", "0x" + version);

        if (!version.equals("00000002")) {
            return true;
        }

        // The last 4 bytes must equal crc32 of everything before them, the same checksum
        // uploadPrices appends.
        boolean check = verifyChecksum(priceFileBytes, intByteCount);

        if (check) {

            int counter = 0;

            //get currency
            byte[] nameBytes = new byte[maxCurrencyLength];

            // The currency ends at the first zero byte of the 128-byte field starting at byte 4. A
            // 3-byte name followed by zeros gives counter 3; a full field without a zero gives
            // 128.
            for (int i = 0; i < nameBytes.length; i++) {

                if (priceFileBytes[i + intByteCount] == 0x00) {
                    break;
                }

                counter++;
            }

            byte[] tempBytesSmall = new byte[counter];

            System.arraycopy(priceFileBytes, intByteCount, tempBytesSmall, 0, tempBytesSmall.length);

            String currency = bytesToUtf8(tempBytesSmall);

            AppPreferences.INSTANCE.putString("currency", currency);

            // Sections start at byte 132 (4 + 128). The loop stops 8 bytes before the end, leaving
            // out the length field and the checksum.
            int i = (intByteCount + maxCurrencyLength);
            List<PriceEntry> prices = new ArrayList<>();

            while (i < list.size() - 8) {

                PriceEntry price = new PriceEntry();

                if (!isHexNumber(concatStrings(list.subList(i, i + intByteCount)).trim(), 16)) {
                    showToast(getString(R.string.error));
                    return false;
                }

                int b = Integer.parseInt(concatStrings(list.subList(i, i + intByteCount)).trim(), 16);

                // Codes 0–3 are electricity tariffs T1–T4; 4 and above map to
                // EnergyType.values()[b − 4], the inverse of the ordinal + 4 written on upload.
                if (b <= 3) {
                    price.energyType = EnergyType.electricity;
                } else {
                    price.energyType = EnergyType.values()[b - 4];
                }

                i += intByteCount;

                // Prices are stored in hundredths: 1250 becomes 12.5.
                price.defaultPrice = Integer.parseInt(concatStrings(list.subList(i, i + intByteCount)).trim(), 16) / 100.0;

                i += intByteCount;

                int counter2 = Integer.parseInt(list.get(i).trim(), 16);
                i++;

                for (int k = 0; k < counter2; k++) {

                    PriceEntry newPrice = new PriceEntry();

                    Calendar tempStart = Calendar.getInstance(Locale.getDefault());
                    Calendar tempEnd = Calendar.getInstance(Locale.getDefault());

                    // At least 13 items must remain from i, or this section's remaining entries
                    // are abandoned and the outer loop reads on from the current position.
                    if (list.size() <= i + 12) {
                        break;
                    }

                    newPrice.energyType = price.energyType;
                    newPrice.defaultPrice = price.defaultPrice;

                    // After clear(), only the fields set here count, so validFrom and validTo
                    // become midnight of that day in the default time zone, the same form
                    // getTariffPrice compares against.
                    tempStart.clear();
                    tempStart.set(Calendar.HOUR_OF_DAY, 0);
                    tempStart.set(Calendar.MINUTE, 0);
                    tempStart.set(Calendar.SECOND, 0);

                    tempEnd.clear();
                    tempEnd.set(Calendar.HOUR_OF_DAY, 0);
                    tempEnd.set(Calendar.MINUTE, 0);
                    tempEnd.set(Calendar.SECOND, 0);

                    tempStart.set(Calendar.DAY_OF_MONTH, Integer.parseInt(list.get(i).trim(), 16));
                    i++;
                    // The month is zero-based, exactly as uploadPrices wrote it.
                    tempStart.set(Calendar.MONTH, Integer.parseInt(list.get(i).trim(), 16));
                    i++;
                    tempStart.set(Calendar.YEAR, Integer.parseInt(concatStrings(list.subList(i, i + 2)).trim(), 16));
                    i += 2;

                    newPrice.validFrom = tempStart.getTimeInMillis();

                    tempEnd.set(Calendar.DAY_OF_MONTH, Integer.parseInt(list.get(i).trim(), 16));
                    i++;
                    tempEnd.set(Calendar.MONTH, Integer.parseInt(list.get(i).trim(), 16));
                    i++;
                    tempEnd.set(Calendar.YEAR, Integer.parseInt(concatStrings(list.subList(i, i + 2)).trim(), 16));
                    i += 2;

                    newPrice.validTo = tempEnd.getTimeInMillis();

                    newPrice.price = Integer.parseInt(concatStrings(list.subList(i, i + intByteCount)).trim(), 16) / 100.0;

                    i += intByteCount;

                    switch (b) {
                        case 0:
                            newPrice.priceT1 = newPrice.price;
                            break;
                        case 1:
                            newPrice.priceT2 = newPrice.price;
                            break;
                        case 2:
                            newPrice.priceT3 = newPrice.price;
                            break;
                        case 3:
                            newPrice.priceT4 = newPrice.price;
                            break;
                    }

                    // An electricity entry with the same from and to dates as an existing one only
                    // fills that entry's tariff field; otherwise it is added. Non-electricity
                    // entries are always added.
                    if (newPrice.energyType == EnergyType.electricity) {

                        boolean found = false;

                        for (int m = 0; m < prices.size(); m++) {

                            PriceEntry tempPriceEntry = prices.get(m);

                            if (tempPriceEntry.energyType == EnergyType.electricity && tempPriceEntry.validFrom == newPrice.validFrom && tempPriceEntry.validTo == newPrice.validTo) {

                                switch (b) {
                                    case 0:
                                        tempPriceEntry.priceT1 = newPrice.priceT1;
                                        break;
                                    case 1:
                                        tempPriceEntry.priceT2 = newPrice.priceT2;
                                        break;
                                    case 2:
                                        tempPriceEntry.priceT3 = newPrice.priceT3;
                                        break;
                                    case 3:
                                        tempPriceEntry.priceT4 = newPrice.priceT4;
                                        break;
                                }

                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            prices.add(newPrice);
                        }

                    } else {
                        prices.add(newPrice);
                    }
                }
            }

            //CLEAR ALL PREVIOUS PRICE ENTRIES, THEN WRITE NEW IMPORTED
            if (prices.size() > 0) {
                // Stored prices are deleted only when the file produced at least one entry, so an
                // empty price file leaves the old prices in place.
                PriceProvider.deleteAll();
            }

            for (PriceEntry price : prices) {
                PriceProvider.save(price);
            }

            Log.d("parsePriceFileData", "finish - counter: " + prices.size());

            return true;

        } else {
            return true;
        }
    }

    /**
     * Turns cumulative hourly readings into per-hour consumption: each hour minus the latest
     * earlier positive reading, or the raw value when the counter went down. For an adjacent-day
     * file, it then moves hours across midnight by the device timezone offset and adds the moved
     * total to the neighbouring weekValues day. The record is saved at the end.
     */
    private void adjustHistoryValues(EnergyRecord record, int timeType) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        // RECALCULATE DATA FROM SORTED INCREMENTAL VALUES -----------------------------------------

        if (timeType == 0) {

            float[] hourlyPrice = new float[24];
            float tempMinus = 0;

            for (int i = 0; i < record.hourValues.length; i++) {

                if (i == 0) {

                    // Hour 0 subtracts the last positive weekValues entry before today.
                    // DAY_OF_WEEK maps Sunday from 1 to 8, so Monday is 2 and Sunday 8, and minus
                    // 2 gives days since Monday. On Wednesday (4 → 2), weekValues[1] and then [0]
                    // are scanned; on Monday nothing is subtracted.
                    int day = calendar.get(Calendar.DAY_OF_WEEK);

                    if (day == 1) {
                        day = 8;
                    }

                    //FOR MONDAY NO TEMP_OLD AVAILABLE
                    if (day > 2) {

                        day -= 2;

                        if (day > 0) {

                            for (int j = day - 1; j >= 0; j--) {
                                if (record.weekValues[j] > 0) {
                                    tempMinus = record.weekValues[j];
                                    // An earlier reading larger than the current one is dropped
                                    // (tempMinus becomes 0), so the result never goes negative
                                    // from it.
                                    if (tempMinus > record.hourValues[0]) {
                                        tempMinus = 0;
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    hourlyPrice[0] = record.hourValues[0] - tempMinus;

                } else {

                    // For example, hours reading 100 then 130 give 30, while 130 then 50 gives 50,
                    // because a drop keeps the raw value.
                    if (record.hourValues[i - 1] <= record.hourValues[i]) {

                        tempMinus = record.hourValues[i - 1];

                        // When the previous hour is 0, the scan goes back to the latest positive
                        // hour: 100, 0, 160 gives hour 2 a value of 60.
                        if (i - 1 >= 0 && tempMinus <= 0) {

                            for (int j = i - 1; j >= 0; j--) {
                                if (record.hourValues[j] > 0) {
                                    tempMinus = record.hourValues[j];
                                    if (tempMinus > record.hourValues[i]) {
                                        tempMinus = 0;
                                    }
                                    break;
                                }
                            }
                        }

                        hourlyPrice[i] = record.hourValues[i] - tempMinus;

                    } else {
                        hourlyPrice[i] = record.hourValues[i];
                    }
                }

            }

            record.hourValues = hourlyPrice;

        } else {

            float[] hourlyPrice = new float[24];

            for (int i = 0; i < record.adjacentDayHourValues.length; i++) {

                if (i != 0) {

                    float tempMinus = 0;

                    if (record.adjacentDayHourValues[i - 1] <= record.adjacentDayHourValues[i]) {

                        tempMinus = record.adjacentDayHourValues[i - 1];

                        if (i - 1 >= 0 && tempMinus <= 0) {

                            for (int j = i - 1; j >= 0; j--) {
                                if (record.adjacentDayHourValues[j] > 0) {
                                    tempMinus = record.adjacentDayHourValues[j];
                                    if (tempMinus > record.adjacentDayHourValues[i]) {
                                        tempMinus = 0;
                                    }
                                    break;
                                }
                            }
                        }

                        hourlyPrice[i] = record.adjacentDayHourValues[i] - tempMinus;

                    } else {
                        hourlyPrice[i] = record.adjacentDayHourValues[i];
                    }
                }
            }

            //SKIP ZERO VALUE BEFORE ANY DAY
            hourlyPrice[0] = 0;

            record.adjacentDayHourValues = hourlyPrice;

            //TIMEZONE SHIFT -> MOVE HOURS FROM ADJACENT DAY -------------------------------

            if (unitInfo != null) {

                // The offset in minutes is rounded to whole hours: 90 → 1.5 → 2.
                int timeSteps = Math.round(unitInfo.timezoneOffset / 60.0f);

                if (timeSteps > 0) {
                    float[] tempArray;
                    float summing;

                    tempArray = new float[24];

                    // Positive offset: today's hours move later by timeSteps and the last ones
                    // drop off. The adjacent day's last timeSteps hours fill slots 1 to timeSteps.
                    // With 2 steps, adjacent hours 22 and 23 land in slots 1 and 2, and slot 0
                    // stays 0.
                    for (int i = 0; i < record.hourValues.length; i++) {
                        if (i + timeSteps < record.hourValues.length) {
                            tempArray[i + timeSteps] = record.hourValues[i];
                        }
                    }

                    record.hourValues = tempArray;

                    summing = 0;

                    for (int i = record.adjacentDayHourValues.length - timeSteps, stepCounter = 1; i < record.adjacentDayHourValues.length; i++, stepCounter++) {
                        record.hourValues[stepCounter] = record.adjacentDayHourValues[i];
                        summing += record.hourValues[stepCounter];
                    }

                    //send moved hours to weekly values
                    if (summing > 0) {

                        // The moved total goes to the previous day in Monday-first order: on
                        // Wednesday (2 after the shift), weekValues[1]; on Monday nothing is
                        // added.
                        int day = calendar.get(Calendar.DAY_OF_WEEK);

                        if (day == 1) {
                            day = 8;
                        }

                        if (day > 2) {

                            day -= 2;

                            if (day > 0) {
                                record.weekValues[day - 1] += summing; //monday in array have order 0
                            }
                        }
                    }
                }

                if (timeSteps < 0) {
                    float[] tempArray;
                    float summing;

                    // Negative offset: hours timeSteps+1 to 23 move down to slots 1 to
                    // 23−timeSteps. The adjacent day's hours 1 to timeSteps then fill the last
                    // slots. With 2 steps, adjacent hours 1 and 2 land in slots 22 and 23.
                    timeSteps = timeSteps * -1;

                    tempArray = new float[24];

                    for (int i = record.hourValues.length - 1; i > 0; i--) {
                        if (i - timeSteps > 0) {
                            tempArray[i - timeSteps] = record.hourValues[i];
                        }
                    }

                    record.hourValues = tempArray;

                    summing = 0;

                    for (int i = record.adjacentDayHourValues.length - timeSteps, stepCounter = 1; i < record.adjacentDayHourValues.length; i++, stepCounter++) {
                        record.hourValues[i] = record.adjacentDayHourValues[stepCounter];
                        summing += record.hourValues[i];
                    }

                    //send moved hours to weekly values
                    if (summing > 0) {

                        int day = calendar.get(Calendar.DAY_OF_WEEK);

                        if (day == 1) {
                            day = 8;
                        }

                        if (day > 2) {

                            day -= 2;

                            // The moved total goes to the next day in Monday-first order: on
                            // Wednesday, weekValues[3]; on Saturday, [6]; on Sunday nothing is
                            // added.
                            if (day < 6) {
                                record.weekValues[day + 1] += summing; //monday in array have order 0
                            }
                        }
                    }
                }
            }
        }

        //RESAVE ALL VALUES
        MeterPointProvider.save(record);
    }

    /**
     * Turns the cumulative month and day readings from a yearly file into per-period consumption,
     * using the first day's reading as the baseline. It rebuilds weekValues for the current week
     * from currentWeekSlots and saves the record. dayValues must not be empty.
     */
    private void adjustWeekValues(EnergyRecord record) {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        // RECALCULATE DATA FROM SORTED INCREMENTAL VALUES -----------------------------------------

        float lastMonthValueFirst = record.dayValues.get(0);
        // The baseline is the first day's reading (January 1); it is subtracted from month 0 and
        // from the first day of the first month.
        float[] monthPriceArray = new float[12];

        for (int i = 0; i < monthPriceArray.length; i++) {
            if (i == 0) {
                monthPriceArray[i] = record.monthValues[i] - lastMonthValueFirst;
            } else {

                // The same rule as for hours: subtract the latest earlier positive value, and keep
                // the raw value when the counter dropped.
                if (record.monthValues[i - 1] <= record.monthValues[i]) {

                    float lastMonthValue = record.monthValues[i - 1]; //TEMP_OLD

                    if (i - 1 >= 0 && lastMonthValue <= 0) {

                        for (int j = i - 1; j >= 0; j--) {
                            if (record.monthValues[j] > 0) {
                                lastMonthValue = record.monthValues[j];
                                if (lastMonthValue > record.monthValues[i]) {
                                    lastMonthValue = 0;
                                }
                                break;
                            }
                        }
                    }

                    monthPriceArray[i] = record.monthValues[i] - lastMonthValue;

                } else {
                    monthPriceArray[i] = record.monthValues[i];
                }
            }
        }

        record.monthValues = monthPriceArray;

        //-------------

        List<float[]> allValues = new ArrayList<>();
        float[] dailyPriceArray_currentWeek = new float[7];

        for (int i = 0; i < record.monthDayValues.size(); i++) {

            float[] tempArray = new float[record.monthDayValues.get(i).length];

            for (int j = 0; j < record.monthDayValues.get(i).length; j++) {

                if (i == 0 && j == 0) {
                    tempArray[j] = record.monthDayValues.get(i)[j] - lastMonthValueFirst;
                } else {

                    if (j == 0) {

                        //first day inner array month, must get value from previous month of last day increment
                        if (record.monthDayValues.get(i - 1)[record.monthDayValues.get(i - 1).length - 1] <= record.monthDayValues.get(i)[j]) {
                            // Day 1 of a month compares against the previous month's last day: 500
                            // then 520 gives 20.
                            tempArray[j] = record.monthDayValues.get(i)[j] - record.monthDayValues.get(i - 1)[record.monthDayValues.get(i - 1).length - 1];
                        } else {
                            tempArray[j] = record.monthDayValues.get(i)[j];
                        }

                    } else {

                        if (record.monthDayValues.get(i)[j - 1] <= record.monthDayValues.get(i)[j]) {

                            float lastDayValue = record.monthDayValues.get(i)[j - 1]; //TEMP_OLD

                            if (j - 1 >= 0 && lastDayValue <= 0) {

                                for (int k = j - 1; k >= 0; k--) {
                                    if (record.monthDayValues.get(i)[k] > 0) {
                                        lastDayValue = record.monthDayValues.get(i)[k];
                                        if (lastDayValue > record.monthDayValues.get(i)[j]) {
                                            lastDayValue = 0;
                                        }
                                        break;
                                    }
                                }
                            }

                            tempArray[j] = record.monthDayValues.get(i)[j] - lastDayValue;

                        } else {
                            tempArray[j] = record.monthDayValues.get(i)[j];
                        }
                    }
                }
            }

            allValues.add(tempArray);
        }

        record.monthDayValues = allValues;

        //-------------

        //receiving incremental, must displaying sorted (as on panel LCD)
        List<Float> currentDate = new ArrayList<>();

        for (int i = 0; i < record.dayValues.size(); i++) {

            if (i == 0) {

                // The first day keeps the baseline itself rather than a difference.
                currentDate.add(lastMonthValueFirst);

            } else {

                if (record.dayValues.get(i - 1) <= record.dayValues.get(i)) {

                    float lastMinusValue = record.dayValues.get(i - 1); //TEMP_OLD

                    if (i - 1 >= 0 && lastMinusValue <= 0) {

                        for (int k = i - 1; k >= 0; k--) {
                            if (record.dayValues.get(k) > 0) {
                                lastMinusValue = record.dayValues.get(k);
                                if (lastMinusValue > record.dayValues.get(i)) {
                                    lastMinusValue = 0;
                                }
                                break;
                            }
                        }
                    }

                    currentDate.add(record.dayValues.get(i) - lastMinusValue);
                } else {
                    currentDate.add(record.dayValues.get(i));
                }
            }

            //FILL CURRENT WEEK DAYS
            if (currentWeekSlots.size() > 0 && currentWeekSlots.contains(i)) {
                // The position in currentWeekSlots, not the weekday, picks the slot: with slots
                // [180, 181, 182], those days fill weekValues[0] to [2], and at most 7 are used.
                int index = currentWeekSlots.indexOf(i);
                if (index < dailyPriceArray_currentWeek.length) {
                    dailyPriceArray_currentWeek[index] = currentDate.get(i);
                }
            }
        }

        // This replaces the weekday-indexed array from the yearly parse with differences ordered
        // by appearance.
        record.weekValues = dailyPriceArray_currentWeek;

        record.dayValues = currentDate;

        //RESAVE ALL VALUES
        MeterPointProvider.save(record);
    }

    /**
     * Reads current offset values from the unit for every record that carries a 4-byte offset
     * address and is not itself an offset, phase or period record. It runs only when the token
     * check passes.
     */
    private void uploadOffsets() {

        if (checkAuthorization()) {

            EnergyRecord[] records = MeterPointProvider.getAll();

            if (records != null) {

                List<EnergyRecord> list = new ArrayList<>();

                for (EnergyRecord record : records) {

                    // Only an all-zero address is rejected here, so 00 10 01 01 passes, unlike in
                    // loadAllOffsets, which needs all four bytes non-zero.
                    if (record.offsetAddress != null && !record.name.contains("OFFSET") && !record.name.contains("OST") &&
                            !record.name.contains("_L1") && !record.name.contains("_L2") && !record.name.contains("_L3") &&
                            !record.name.contains("LH") && !record.name.contains("BLH") && !record.name.contains("2LH") &&
                            !record.name.contains("LD") && !record.name.contains("BLD") && !record.name.contains("2LD") &&
                            !record.name.contains("LW") && !record.name.contains("BLW") && !record.name.contains("2LW") &&
                            !record.name.contains("LM") && !record.name.contains("BLM") && !record.name.contains("2LM") &&
                            !record.name.contains("LY") && !record.name.contains("BLY") && !record.name.contains("2LY") &&
                            record.offsetAddress.length == 4 && !Arrays.equals(record.offsetAddress, new byte[4])) {
                        list.add(record);
                    }
                }

                EnergyRecord[] array = new EnergyRecord[list.size()];
                records = list.toArray(array);

                if (records.length > 0) {
                    requestActualValues(records, true);
                }
            }
        }

    }

    /**
     * For each history record, multiplies every hour, weekday and month-day value, divided by
     * ratio, by the tariff price for that slot. Results are stored in hourPrices, weekPrices and
     * monthDayPrices, with per-month sums in monthPrices, and each record is saved.
     */
    private void recalculateAllHistoryPrices() {

        EnergyRecord[] energyRecords = MeterPointProvider.getHistoryRecords();

        if (energyRecords != null) {

            for (EnergyRecord energyRecord : energyRecords) {

                int count;
                String shortcutTarif;

                shortcutTarif = null;

                // Later checks win, so a name containing both T1 and T2 gets T2; null means the
                // default price.
                if (energyRecord.name.contains("T1") || energyRecord.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T1"))) {
                    shortcutTarif = "T1";
                }
                if (energyRecord.name.contains("T2") || energyRecord.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T2"))) {
                    shortcutTarif = "T2";
                }
                if (energyRecord.name.contains("T3") || energyRecord.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T3"))) {
                    shortcutTarif = "T3";
                }
                if (energyRecord.name.contains("T4") || energyRecord.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T4"))) {
                    shortcutTarif = "T4";
                }

                //HISTORY DAYS X HOURS
                energyRecord.hourPrices = new float[energyRecord.hourValues.length];

                count = 0;

                for (float activeData : energyRecord.hourValues) {
                    // Mode 0 ignores the index, so every hour is priced at today's tariff.
                    energyRecord.hourPrices[count] = ((float) (activeData / energyRecord.ratio)) * getTariffPrice(0, count, -1, energyRecord.energyType, shortcutTarif, false);
                    count++;
                }

                //HISTORY WEEKS X DAYS
                count = 0;

                energyRecord.weekPrices = new float[energyRecord.weekValues.length];

                for (float activeData : energyRecord.weekValues) {
                    // Mode 1 maps index 0–6 to Monday–Sunday of the current week: 0 → DAY_OF_WEEK
                    // 2, and 6 → 8, which becomes 1 (Sunday).
                    energyRecord.weekPrices[count] = ((float) (activeData / energyRecord.ratio)) * getTariffPrice(1, count, -1, energyRecord.energyType, shortcutTarif, false);
                    count++;
                }

                //HISTORY YEARS X MONTHS X DAYS
                int count2;
                energyRecord.monthDayPrices = new ArrayList<>();
                energyRecord.monthPrices = new float[energyRecord.monthValues.length];

                count = 0;

                for (float[] array : energyRecord.monthDayValues) {

                    count2 = 0;

                    float[] tempArray = new float[array.length];

                    float tempValue = 0;

                    for (float activeData : array) {

                        // Mode 2 places day count2 + 1 in the current month, so every month's days
                        // are priced with current-month dates. Day 31 in a 30-day month rolls into
                        // the next month under Calendar's lenient default.
                        tempArray[count2] = ((float) (activeData / energyRecord.ratio)) * getTariffPrice(2, count2, -1, energyRecord.energyType, shortcutTarif, false);
                        tempValue += tempArray[count2];
                        count2++;
                    }

                    energyRecord.monthDayPrices.add(tempArray);
                    // The month index is the position of the day array, which matches the block
                    // order of the yearly parse.
                    energyRecord.monthPrices[count] = tempValue;

                    count++;
                }

                Log.d("IMM", "recalculateAllHistoryPrices END");
                MeterPointProvider.save(energyRecord);
            }
        }
    }

    /**
     * Recomputes actualData for the main records. For each period (day, week, month, year) it
     * takes consumption since the period start and over the previous period, divides by ratio, and
     * prices them with averaged tariffs. Values go to actualData[0–7] and prices to [8–15], and
     * the record is saved after each period.
     */
    private void recalculateAllActualData() {

        Calendar calendar;
        // A local copy read fresh from the provider; it shadows the field.
        DeviceInfo unitInfo = DeviceProvider.getActive();
        float tempHours = 0;

        if (unitInfo != null) {
            // The offset is in minutes and is added as minutes to the GMT clock below: 120 shifts
            // it two hours later.
            tempHours = unitInfo.timezoneOffset;
        }

        EnergyRecord[] energyRecords = MeterPointProvider.getMainRecords(true);

        if (energyRecords != null) {

            for (EnergyRecord energyRecord : energyRecords) {

                // i runs from 0 to 3, and 0 takes the default branch (the day).
                for (int i = 0; i <= 3; i++) {

                    calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());

                    // Phase records (L1–L3) are skipped unless the name also contains EXTERNAL.
                    if (energyRecord.name.contains("L1") || energyRecord.name.contains("L2") || energyRecord.name.contains("L3")) {
                        if (!energyRecord.name.contains("EXTERNAL")) {
                            continue;
                        }
                    }

                    double tariffCurrentVal, tariffDayVal, tariffHoursFULL, tariffHoursDAY, tariffDayFROM;

                    switch (i) {
                        default:
                            tariffCurrentVal = energyRecord.dayCurrent - energyRecord.dayStart;
                            tariffDayVal = energyRecord.dayStart - energyRecord.previousDayStart;
                            if (energyRecord.previousDayStart <= 0) {
                                tariffDayVal = 0;
                            }
                            // tariffHoursDAY is hours elapsed in the period on the GMT clock, and
                            // tariffHoursFULL is the same after the offset. tariffDayFROM is the
                            // hours in a whole period: 24, 168, 732 (30.5 × 24) or 8784 (366 ×
                            // 24).
                            tariffHoursDAY = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 60.0f);
                            calendar.add(Calendar.MINUTE, (int) tempHours);
                            tariffHoursFULL = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 60.0f);
                            tariffDayFROM = 24;
                            break;

                        case 1:
                            tariffCurrentVal = energyRecord.weekCurrent - energyRecord.weekStart;
                            tariffDayVal = energyRecord.weekStart - energyRecord.previousWeekStart;
                            if (energyRecord.previousWeekStart <= 0) {
                                tariffDayVal = 0;
                            }
                            tariffHoursDAY = (getWeekdayIndex(calendar) - 1.0) * 24.0 + (calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 60.0f));
                            calendar.add(Calendar.MINUTE, (int) tempHours);
                            tariffHoursFULL = (getWeekdayIndex(calendar) - 1.0) * 24.0 + (calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 60.0f));
                            tariffDayFROM = 168;
                            break;

                        case 2:
                            tariffCurrentVal = energyRecord.monthCurrent - energyRecord.monthStart;
                            tariffDayVal = energyRecord.monthStart - energyRecord.previousMonthStart;
                            if (energyRecord.previousMonthStart <= 0) {
                                tariffDayVal = 0;
                            }
                            tariffHoursDAY = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 60.0f) + (calendar.get(Calendar.DAY_OF_MONTH) - 1.0) * 24.0;
                            calendar.add(Calendar.MINUTE, (int) tempHours);
                            tariffHoursFULL = (calendar.get(Calendar.DAY_OF_MONTH) - 1.0) * 24.0 + (calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 60.0f));
                            tariffDayFROM = 732;
                            break;

                        case 3:
                            tariffCurrentVal = energyRecord.yearCurrent - energyRecord.yearStart;
                            tariffDayVal = energyRecord.yearStart - energyRecord.previousYearStart;
                            if (energyRecord.previousYearStart <= 0) {
                                tariffDayVal = 0;
                            }
                            // Year hours assume 30.5-day months: the second day of the third month
                            // (MONTH 2) at 06:00 gives (2 × 30.5 + 1) × 24 + 6 = 1494.
                            tariffHoursDAY = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 60.0f) + (calendar.get(Calendar.MONTH) * 30.5 + (calendar.get(Calendar.DAY_OF_MONTH) - 1)) * 24.0;
                            calendar.add(Calendar.MINUTE, (int) tempHours);
                            tariffHoursFULL = (calendar.get(Calendar.MONTH) * 30.5 + (calendar.get(Calendar.DAY_OF_MONTH) - 1)) * 24.0 + (calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) / 60.0f));
                            tariffDayFROM = 8784;
                            break;

                        case 4:
                            if (TextUtils.isEmpty(energyRecord.value)) {
                                energyRecord.value = "0";
                            }
                            tariffCurrentVal = Double.parseDouble(energyRecord.value);
                            tariffDayVal = 0;
                            tariffHoursDAY = 1;
                            tariffHoursFULL = 1;
                            tariffDayFROM = 1;
                            break;
                    }

                    double currentValue, dayValue, currentPrice, dayPrice;

                    if (energyRecord.energyType == EnergyType.electricity) {

                        String shortcutTarif = null;

                        if (energyRecord.name.contains("T1") || energyRecord.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T1"))) {
                            shortcutTarif = "T1";
                        }
                        if (energyRecord.name.contains("T2") || energyRecord.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T2"))) {
                            shortcutTarif = "T2";
                        }
                        if (energyRecord.name.contains("T3") || energyRecord.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T3"))) {
                            shortcutTarif = "T3";
                        }
                        if (energyRecord.name.contains("T4") || energyRecord.name.equals(AppPreferences.INSTANCE.getString("RFTM_ELE_T4"))) {
                            shortcutTarif = "T4";
                        }

                        currentValue = 0.0 + tariffCurrentVal / energyRecord.ratio;

                        double currentTariff;
                        if (i == 0) {
                            currentTariff = getTariffPrice(i, -1, -1, energyRecord.energyType, shortcutTarif, false);
                        } else {
                            double tariffSum = 0.0;
                            // Electricity averages the daily tariffs from j = 0 up to the whole
                            // days elapsed, inclusive, and divides by fractional days: 3.5 days
                            // gives a sum of 4 prices / 3.5. Below one day, it uses the day-0
                            // price with no tariff (defaultPrice).
                            for (int j = 0; j <= (int) (tariffHoursDAY / 24.0); j++) {
                                tariffSum = getTariffPrice(i, j, -1, energyRecord.energyType, shortcutTarif, false) + tariffSum;
                            }
                            currentTariff = tariffSum / (tariffHoursDAY / 24.0);
                            if ((int) (tariffHoursDAY / 24.0) == 0) {
                                currentTariff = getTariffPrice(i, 0, -1, energyRecord.energyType, null, false);
                            }
                        }

                        currentPrice = 0.0 + currentTariff * (tariffCurrentVal / energyRecord.ratio);
                        dayValue = 0.0 + tariffDayVal / energyRecord.ratio;

                        double dayTariff;
                        if (i == 0) {
                            dayTariff = getTariffPrice(i, -1, -1, energyRecord.energyType, shortcutTarif, true);
                        } else {
                            double tariffSum = 0.0;
                            // The previous period sums (int)(FROM / 24) daily prices with from =
                            // true (1, 7, 30 or 366) and divides by FROM / 24 (1, 7, 30.5 or 366).
                            for (int j = 0; j < (int) (tariffDayFROM / 24.0); j++) {
                                tariffSum = getTariffPrice(i, j, -1, energyRecord.energyType, shortcutTarif, true) + tariffSum;
                            }
                            dayTariff = tariffSum / (tariffDayFROM / 24.0);
                        }

                        dayPrice = dayTariff * (tariffDayVal / energyRecord.ratio) + 0.0;

                    } else {

                        currentValue = 0.0 + tariffCurrentVal / energyRecord.ratio;

                        double currentTariff;
                        if (i == 0) {
                            currentTariff = getTariffPrice(i, -1, -1, energyRecord.energyType, null, false);
                        } else {
                            double tariffSum = 0.0;
                            // For other types the loop is exclusive and divides by whole days.
                            // getTariffPrice returns a fixed number for each of these types, so
                            // the averages equal that number.
                            for (int j = 0; j < (int) (tariffHoursDAY / 24.0); j++) {
                                tariffSum = getTariffPrice(i, j, -1, energyRecord.energyType, null, false) + tariffSum;
                            }
                            currentTariff = tariffSum / (int) (tariffHoursDAY / 24.0);
                            if ((int) (tariffHoursDAY / 24.0) == 0) {
                                currentTariff = getTariffPrice(i, 0, -1, energyRecord.energyType, null, false);
                            }
                        }

                        currentPrice = 0.0 + currentTariff * (tariffCurrentVal / energyRecord.ratio);
                        dayValue = 0.0 + tariffDayVal / energyRecord.ratio;

                        double dayTariff;
                        if (i == 0) {
                            dayTariff = getTariffPrice(i, -1, -1, energyRecord.energyType, null, true);
                        } else {
                            double tariffSum = 0.0;
                            for (int j = 0; j < (int) (tariffDayFROM / 24.0); j++) {
                                tariffSum = getTariffPrice(i, j, -1, energyRecord.energyType, null, true) + tariffSum;
                            }
                            dayTariff = tariffSum / (int) (tariffDayFROM / 24.0);
                        }

                        dayPrice = dayTariff * (tariffDayVal / energyRecord.ratio) + 0.0;
                    }

                    // Period i writes value slots 2i and 2i+1 and price slots 8+2i and 9+2i.
                    switch (i) {
                        case 0:
                            energyRecord.actualData[0] = currentValue; // CURRENT VAL
                            energyRecord.actualData[1] = dayValue; // DAY VAL
                            energyRecord.actualData[8] = currentPrice; // CURRENT PRICE
                            energyRecord.actualData[9] = dayPrice; // PREV DAY PRICE
                            break;

                        case 1:
                            energyRecord.actualData[2] = currentValue; // CURRENT VAL
                            energyRecord.actualData[3] = dayValue; // DAY VAL
                            energyRecord.actualData[10] = currentPrice; // CURRENT PRICE
                            energyRecord.actualData[11] = dayPrice; // PREV DAY PRICE
                            break;

                        case 2:
                            energyRecord.actualData[4] = currentValue; // CURRENT VAL
                            energyRecord.actualData[5] = dayValue; // DAY VAL
                            energyRecord.actualData[12] = currentPrice; // CURRENT PRICE
                            energyRecord.actualData[13] = dayPrice; // PREV DAY PRICE
                            break;

                        case 3:
                            energyRecord.actualData[6] = currentValue; // CURRENT VAL
                            energyRecord.actualData[7] = dayValue; // DAY VAL
                            energyRecord.actualData[14] = currentPrice; // CURRENT PRICE
                            energyRecord.actualData[15] = dayPrice; // PREV DAY PRICE
                            break;
                    }

                    Log.d("IMM", "recalculateAllActualData END");

                    MeterPointProvider.saveActualData(energyRecord);
                }
            }
        }
    }

    /**
     * Returns a unit price. Water, gas and any other non-electricity type get fixed numbers.
     * Electricity gets the chosen tariff field (or defaultPrice when tariff is empty) of the first
     * stored price whose range contains the date, else the last entry's defaultPrice, else 0 with
     * no entries. val builds the date: 0 today, 1 weekday valA, 2 day valA+1 of this month, 3 day
     * valB+1 of month valA. from moves it back a day (0, 1), a month (2) or a year (3).
     */
    private float getTariffPrice(int val, int valA, int valB, EnergyType type, String tariff, boolean from) {

        float price;
        double costValue;

        if (type == EnergyType.coldWater || type == EnergyType.hotWater) {
            price = 81.04f;
        } else if (type == EnergyType.gas) {
            price = 8.26f;
        } else if (type == EnergyType.electricity) {
            costValue = 0f;

            Calendar calendarTemp = Calendar.getInstance(Locale.getDefault());

            switch (val) {
                // 0 today, 1 current week, 2 current month, 3 current months year

                case 0:

                    //day
                    if (from) {
                        calendarTemp.add(Calendar.DAY_OF_MONTH, -1);
                    }

                    break;

                case 1:

                    //weeks
                    calendarTemp.set(
                            Calendar.DAY_OF_WEEK,
                            valA + 2 > 7 ? 1 : valA + 2 // 2 -> MONDAY - 7 SATURDAY, 1 -> SUNDAY
                    );

                    if (from) {
                        calendarTemp.add(Calendar.DAY_OF_WEEK, -1);
                    }

                    break;

                case 2:

                    //days (set in calendar current months days)
                    calendarTemp.set(Calendar.DAY_OF_MONTH, valA + 1);

                    if (from) {
                        calendarTemp.add(Calendar.MONTH, -1);
                    }

                    break;

                case 3:

                    //months (set in calendar current months days)
                    calendarTemp.set(Calendar.DAY_OF_MONTH, valB + 1);

                    calendarTemp.set(Calendar.MONTH, valA);

                    if (from) {
                        calendarTemp.add(Calendar.YEAR, -1);
                    }
                    break;
            }

            // The date is reduced to midnight by clearing and resetting day, month and year, the
            // same form as the validFrom and validTo values built in parsePriceFile.
            int date = calendarTemp.get(Calendar.DAY_OF_MONTH);
            int month = calendarTemp.get(Calendar.MONTH);
            int year = calendarTemp.get(Calendar.YEAR);

            calendarTemp.clear();
            calendarTemp.set(Calendar.DAY_OF_MONTH, date);
            calendarTemp.set(Calendar.MONTH, month);
            calendarTemp.set(Calendar.YEAR, year);

            List<PriceEntry> tempList = PriceProvider.getPrices(type);

            // GET MonthPrice FOR current date
            int r = 0;
            // The first matching entry wins. r counts misses, so the fallback fires only when the
            // last entry also misses.
            for (PriceEntry price1 : tempList) {
                if (calendarTemp.getTimeInMillis() >= price1.validFrom && calendarTemp.getTimeInMillis() <= price1.validTo) {
                    if (type == EnergyType.electricity) {
                        if (!TextUtils.isEmpty(tariff)) {
                            switch (tariff) {
                                case "T1":
                                    costValue = price1.priceT1;
                                    break;
                                case "T2":
                                    costValue = price1.priceT2;
                                    break;
                                case "T3":
                                    costValue = price1.priceT3;
                                    break;
                                case "T4":
                                    costValue = price1.priceT4;
                                    break;
                            }
                        } else {
                            costValue = price1.defaultPrice;
                        }
                    } else {
                        costValue = price1.price;
                    }
                    break;
                } else {
                    r++;
                    if (tempList.size() == r) {
                        // use last MonthPrice from list of Prices
                        costValue = price1.defaultPrice;
                    }
                }
            }

            price = (float) costValue;

        } else {
            price = 3.71f;
        }

        return price;
    }

    /**
     * Returns Monday-first numbering 1–7 (Sunday is 7) when the calendar's week starts on Monday;
     * otherwise returns DAY_OF_WEEK unchanged (Sunday 1 to Saturday 7).
     */
    private int getWeekdayIndex(Calendar calendar) {

        int day, index;

        if (calendar.getFirstDayOfWeek() == Calendar.MONDAY) {
            day = calendar.get(Calendar.DAY_OF_WEEK);
            switch (day) {
                case 1:
                    index = 7; //sunday
                    break;
                case 2:
                    index = 1; //monday
                    break;
                case 3:
                    index = 2; //tuesday
                    break;
                case 4:
                    index = 3; //wednesday
                    break;
                case 5:
                    index = 4; //thursday
                    break;
                case 6:
                    index = 5; //friday
                    break;
                case 7:
                    index = 6; //saturday
                    break;
                default:
                    index = day;
            }
            return index;
        } else {
            index = calendar.get(Calendar.DAY_OF_WEEK);
            return index;
        }
    }

    /**
     * Source of the 4-byte packet ids; only nextPacketId reads or changes it.
     */
    private int packetCounter = 0;

    /**
     * Returns the counter as 4 big-endian bytes, then adds 2. After id 65554 the counter reaches
     * 65556 and resets to 0, so ids are the even numbers 0–65554.
     */
    private byte[] nextPacketId() {

        byte[] bytes = new byte[4];

        bytes[0] = (byte) ((packetCounter & 0xFF000000) >> 24);
        bytes[1] = (byte) ((packetCounter & 0x00FF0000) >> 16);
        bytes[2] = (byte) ((packetCounter & 0x0000FF00) >> 8);
        bytes[3] = (byte) (packetCounter & 0x000000FF);

        packetCounter += 2;

        if (packetCounter >= 65555) {
            packetCounter = 0;
        }

        Log.e("generatePacketId", toHexString(bytesToLatin1(bytes)));

        return bytes;
    }

    /**
     * Reads an unsigned big-endian 32-bit length: 00 00 0a 00 → 2560. It returns −1 at 262144
     * bytes or more.
     */
    private int readFileLength(byte[] lengthBytes) {

        long length = ((lengthBytes[0] & 0xFFL) << 24) | ((lengthBytes[1] & 0xFFL) << 16) | ((lengthBytes[2] & 0xFFL) << 8) | (lengthBytes[3] & 0xFFL);

        // block numbers are sent as a single byte, so only maxFileBlocks blocks of 1024 bytes can be requested
        if (length >= (long) maxFileBlocks * 1024) {
            return -1;
        }

        return (int) length;
    }

    /**
     * Big-endian 4 bytes: 1250 → 00 00 04 e2.
     */
    private byte[] intToBytes(int data) {

        byte[] bytes = new byte[4];

        bytes[0] = (byte) ((data & 0xFF000000) >> 24);
        bytes[1] = (byte) ((data & 0x00FF0000) >> 16);
        bytes[2] = (byte) ((data & 0x0000FF00) >> 8);
        bytes[3] = (byte) (data & 0x000000FF);

        return bytes;
    }

    /**
     * Feeds each byte, least significant bit first, into a register that starts at 1, XORing
     * 0x1083 after the shift whenever bit 15 was set. It returns the low 16 bits, high byte first,
     * and is appended to every request.
     */
    static byte[] crc16(byte[] data) {

        byte[] bytes = new byte[2];

        int polynomial = 0x00001083;
        int reg = 0x00000001;
        int dat;

        for (int i = 0; i < data.length; i++) {

            dat = data[i];

            for (int j = 0; j < 8; j++) {

                if ((reg & 0x00008000) != 0) {
                    // Operator precedence makes this (reg << 1) | (dat & 1). The register is never
                    // masked, but bits above 15 never reach the output.
                    reg = (reg << 1 | dat & 0x00000001) ^ polynomial;
                } else {
                    reg = reg << 1 | dat & 0x00000001;
                }

                dat >>= 1;
            }
        }

        bytes[1] = (byte) (reg & 0xFF);
        bytes[0] = (byte) ((reg >> 8) & 0xFF);

        return bytes;
    }

    /**
     * Uses the same register steps and start value as crc16 but returns all 32 bits, high byte
     * first. Since the register is never masked, the upper bytes hold earlier register bits
     * shifted up.
     */
    static byte[] crc32(byte[] bytes) {

        byte[] temp = new byte[4];

        int polynomial = 0x00001083;
        int reg = 0x00000001;
        int dat;

        for (int i = 0; i < bytes.length; i++) {

            dat = bytes[i];

            for (int j = 0; j < 8; j++) {

                if ((reg & 0x00008000) != 0) {
                    reg = (reg << 1 | dat & 0x00000001) ^ polynomial;
                } else {
                    reg = reg << 1 | dat & 0x00000001;
                }

                dat >>= 1;
            }
        }

        temp[3] = (byte) (reg & 0xFF);
        temp[2] = (byte) ((reg >> 8) & 0xFF);
        temp[1] = (byte) ((reg >> 16) & 0xFF);
        temp[0] = (byte) ((reg >> 24) & 0xFF);

        return temp;
    }

    /**
     * Splits data into payload and a trailing checksum of lengthCheksum bytes. A length of 4
     * compares against crc32, 2 against crc16, and any other length against zeros. Data shorter
     * than the checksum throws NegativeArraySizeException.
     */
    private boolean verifyChecksum(byte[] data, int lengthCheksum) {

        byte[] checkSumBytes = new byte[lengthCheksum];
        byte[] crcFileBytes = new byte[lengthCheksum];
        byte[] fileBytes = new byte[data.length - lengthCheksum];

        for (int i = 0; i < data.length; i++) {
            if (i < data.length - checkSumBytes.length) {
                fileBytes[i] = data[i];
            } else {
                checkSumBytes[i - fileBytes.length] = data[i];
            }
        }

        if (crcFileBytes.length == 4) {
            crcFileBytes = crc32(fileBytes);
        }

        if (crcFileBytes.length == 2) {
            crcFileBytes = crc16(fileBytes);
        }

        for (int i = 0; i < crcFileBytes.length; i++) {
            if (crcFileBytes[i] != checkSumBytes[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when Integer.parseInt accepts the text in the given radix; "ffffffff" is out of int
     * range and counts as not a number.
     */
    private boolean isHexNumber(String cadena, int hex) {
        boolean resultado;

        try {
            Integer.parseInt(cadena, hex);
            resultado = true;
        } catch (NumberFormatException excepcion) {
            excepcion.printStackTrace();
            resultado = false;
        }

        return resultado;
    }

    /**
     * Packs 4 bytes per record: the offsetAddress when offset is true, otherwise the "xx;xx;xx;xx"
     * address parsed as hex. Each address must give exactly 4 bytes.
     */
    private byte[] packActualValues(EnergyRecord[] records, boolean offset) {

        byte[] byteArray = new byte[4 * records.length];
        int count = 0;

        for (EnergyRecord energyRecord : records) {

            if (offset) {

                for (byte data : energyRecord.offsetAddress) {
                    byteArray[count] = data;
                    count++;
                }

            } else {

                String[] tempString = energyRecord.address.split(";");

                for (String string : tempString) {
                    byteArray[count] = (byte) Integer.parseInt(string, 16);
                    count++;
                }
            }
        }
        return byteArray;
    }

    /**
     * Packs 8 bytes per record: the 4-byte address as in packActualValues, then offsetValue ×
     * ratio truncated to int, big-endian. For example, 12.5 × 100 gives 1250 → 00 00 04 e2.
     */
    private byte[] packPriceValues(EnergyRecord[] records, boolean offset) {

        byte[] byteArray = new byte[(4 * 2) * records.length];
        int count = 0;

        for (EnergyRecord energyRecord : records) {

            byte[] tempBytes = new byte[4];

            int tempPrice = (int) ((energyRecord.offsetValue * energyRecord.ratio));

            tempBytes[0] = (byte) ((tempPrice & 0xFF000000) >> 24);
            tempBytes[1] = (byte) ((tempPrice & 0x00FF0000) >> 16);
            tempBytes[2] = (byte) ((tempPrice & 0x0000FF00) >> 8);
            tempBytes[3] = (byte) (tempPrice & 0x000000FF);

            if (offset) {

                for (byte data : energyRecord.offsetAddress) {
                    byteArray[count] = data;
                    count++;
                }

            } else {

                String[] tempString = energyRecord.address.split(";");

                for (String string : tempString) {
                    byteArray[count] = (byte) Integer.parseInt(string, 16);
                    count++;
                }
            }

            for (byte data : tempBytes) {
                byteArray[count] = data;
                count++;
            }
        }
        return byteArray;
    }

    //UTILITY CONVERSION FUNCTIONS

    public String joinWithSpaces(List<String> list) {
        // Adds a space after each string and collapses double spaces, so joined blocks form one
        // string of single-space-separated pairs.
        String s = "";
        for (String string : list) {
            s += string + " ";
        }
        return s.replaceAll("  ", " ");
    }

    /**
     * The parameters come in the order (bytes, end, start) and decode bytes start to end − 1.
     * ISO-8859-1 maps each byte to the char of the same unsigned value, so toHexString recovers
     * the bytes. A bad range is caught and yields "".
     */
    public String decodeLatin1Range(byte[] bytes, int end, int start) {
        String result = "";
        try {
            result = new String(bytes, start, end - start, "ISO-8859-1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Whole-array Latin-1 decoding; each char equals one unsigned byte value.
     */
    public String bytesToLatin1(byte[] bytes) {
        String result = "";
        try {
            result = new String(bytes, 0, bytes.length, "ISO-8859-1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public String bytesToUtf8(byte[] bytes) {
        String result = "";
        try {
            result = new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Writes two lowercase hex digits per char, separated by spaces, with no trailing space: 0x0A
     * 0xFF → "0a ff".
     */
    public String toHexString(String value) {
        String hexString = "";
        for (int i = 0; i < value.length(); i++) {
            String temp = Integer.toHexString(value.charAt(i));
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            hexString += temp;
            hexString += " ";
        }
        return hexString.endsWith(" ") ? hexString.substring(0, hexString.lastIndexOf(" ")) : hexString;
    }

    /**
     * Turns space-separated hex back into chars, skipping "0" and empty tokens; "00" is still
     * decoded as char 0, which is why callers strip zero pairs first.
     */
    public String hexToString(String hex) {

        String[] hexSplitted = hex.split(" ");
        String text = "";

        for (String s : hexSplitted) {

            if (s.equals("0") || s.equals("")) {
                continue;
            }

            text += (char) Integer.parseInt(s, 16);
        }
        return text;
    }

    public String concatStrings(List<String> list) {
        String s = "";
        for (String string : list) {
            s += string;
        }
        return s;
    }

    public byte[] sha1(String string) {
        byte[] data = new byte[20];
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(string.getBytes("ISO-8859-1"));
            data = digest.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Writes each char's low 8 bits followed by a zero terminator: "idm" → 69 64 6d 00.
     */
    private byte[] toNullTerminatedBytes(String string) {
        char[] chars = string.toCharArray();
        byte[] data = new byte[chars.length + 1];
        for (int i = 0; i <= chars.length; i++) {
            if (i == chars.length) data[i] = 0x00;
            else data[i] = (byte) chars[i];
        }
        return data;
    }

    /**
     * Posts the toast to the main looper, because jobs run on the executor thread, which has no
     * Looper for Toast.
     */
    private void showToast(final String message) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Application.getInstance(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Encodes value and copies it into a zero-filled array of exactly length bytes: longer text is
     * cut and shorter text is padded. An unsupported encoding leaves the result all zeros.
     */
    private byte[] toFixedBytes(String value, String encoding, int length) {

        byte[] bytes;
        byte[] fixedBytes = null;

        byte[] tempBytesFixed = new byte[length];

        try {
            bytes = value.getBytes(encoding);

            String tempString = new String(bytes, encoding);

            fixedBytes = bytes;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (fixedBytes != null) {

            for (int i = 0; i < length; i++) {
                if (i < fixedBytes.length) {
                    tempBytesFixed[i] = fixedBytes[i];
                } else {
                    tempBytesFixed[i] = 0;
                }
            }

        }

        return tempBytesFixed;
    }
}
