/*
 * Robolectric tests that run the GTMS, POSVAS and TAMS host flows against a CardHost that listens
 * on a local port and holds per-terminal keys, card balances and transaction records. Each test
 * makes a ConnectionData for a terminal id and fetches keys, then configuration, through
 * HostInteractor in setUp. It then runs purchases or reversals with a card built by card() and
 * checks response codes and the card host's balances. For the TAMS tests, a VasServer with TAMS
 * routes sits in front of the same card host. stopHost resets the static
 * IsoTransactionExecutor.timeoutMillis, which one test lowers.
 */
package com.quavirex.poslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import com.quavirex.poslib.ISO.GTMS.GtmsHost;
import com.quavirex.poslib.ISO.GTMS.GtmsKeyProcessor;
import com.quavirex.poslib.ISO.POSVAS.PosvasHost;
import com.quavirex.poslib.ISO.POSVAS.PosvasKeyProcessor;
import com.quavirex.poslib.ISO.common.IsoReversalProcessData;
import com.quavirex.poslib.ISO.common.IsoReversalTransactionData;
import com.quavirex.poslib.ISO.common.IsoTransactionExecutor;
import com.quavirex.poslib.TAMS.TamsHost;
import com.quavirex.poslib.commons.Utility;
import com.quavirex.poslib.commons.emv.EmvCard;
import com.quavirex.poslib.host.Host;
import com.quavirex.poslib.host.HostInteractor;
import com.quavirex.poslib.host.dao.PosLibDatabase;
import com.quavirex.poslib.host.entities.ConfigData;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.KeyHolder;
import com.quavirex.poslib.host.entities.TransactionResult;
import com.quavirex.poslib.utils.AccountType;
import com.quavirex.poslib.utils.InputData;
import com.quavirex.poslib.utils.TransactionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CardHost;
import standin.TamsRoutes;
import standin.VasServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardHostTest {
    /**
     * The ICC data that card() passes unchanged into every card.
     */
    private static final String ICC = "5F340101950500000080009B02E8004F07A0000000041010";
    private final Context context = RuntimeEnvironment.getApplication();
    private CardHost cardHost;

    @Before
    public void startHost() throws Exception {
        // A fresh card host per test, so balances start over. 5399830000000011 starts at 500,000
        // (less 300,000 leaves 200,000; less 70,000 in the TAMS test leaves 430,000), and
        // 5061040000000022 starts at 150,000.
        cardHost = new CardHost(0).start();
    }

    @After
    public void stopHost() throws Exception {
        cardHost.stop();
        // timeoutMillis is static and one test lowers it to 1000 ms. Resetting it here, whatever
        // the test's outcome, keeps later tests at 60,000 ms.
        IsoTransactionExecutor.timeoutMillis = 60000;
    }

    /**
     * Fetches the terminal's keys, then its configuration using those keys, so the order is fixed.
     * The results come back through one-element arrays because the method returns the interactor.
     * blockingGet() holds the test thread until each Single finishes and rethrows its error.
     */
    private HostInteractor setUp(Host host, ConnectionData connection, KeyHolder[] keys, ConfigData[] config) {
        HostInteractor interactor = HostInteractor.getInstance(host);
        keys[0] = interactor.getKeyHolder(connection).blockingGet();
        config[0] = interactor.getConfigData(connection, keys[0]).blockingGet();
        return interactor;
    }

    /** A card as the reader hands it over: PIN block under the reader's key, that key under the transport key. */
    private static EmvCard card(String pan, String pin) {
        String readerKey = "0123456789ABCDEFFEDCBA9876543210";
        // The ISO 9564 format-0 PIN field. For PIN 1234 this is "04" + "1234" + F padding, cut to
        // 16 digits: 041234FFFFFFFFFF.
        String pinField = Utility.padLeft("0" + pin.length() + pin + "FFFFFFFFFFFFFF", 16, '0').substring(0, 16);
        // The PAN field is four zeros and the 12 digits before the check digit, which are
        // positions 3 to 14 only for a 16-digit PAN. For 5399830000000011 that gives
        // 0000983000000001.
        String clearBlock = Utility.xorHexString(pinField, "0000" + pan.substring(3, 15));
        // The clear block is encrypted under the reader key, and the reader key itself is
        // encrypted under PosvasKeyProcessor.TRANSPORT_KEY.
        EmvCard.PinInfo pinInfo = new EmvCard.PinInfo(Utility.hexToByteArray(Utility.tripleDesEncrypt(readerKey, clearBlock)), null,
                Utility.hexToByteArray(Utility.tripleDesEncrypt(PosvasKeyProcessor.TRANSPORT_KEY, readerKey)), false);
        // Track 2 is the PAN, the D separator and fixed trailing digits.
        return new EmvCard("ADA OBI", pan + "D30122210000000000F", ICC, pinInfo);
    }

    /** The TAMS interface on the card host, for a device whose id it knows. */
    private VasServer tamsServer() throws Exception {
        // Written on every call, so both servers in the sequence-number test run with the same id
        // set.
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        VasServer server = new VasServer(0);
        // Registered with the card host, so TAMS purchases move the same balances that the tests
        // read from cardHost.
        TamsRoutes.register(server, cardHost);
        server.start();
        return server;
    }

    private static TransactionData purchase(long amount, EmvCard card, KeyHolder keys, ConfigData config) {
        // A purchase from savings with no other amount. Amounts match the card host's balances one
        // to one: 300000 debits 300000.
        return new TransactionData(new InputData(amount, 0, AccountType.SAVINGS), card, config, keys);
    }

    @Test
    public void terminalSetupStoresKeysAndParameters() {
        // The terminal id plus the card host's local port; the card host keeps keys by terminal
        // id, as cardHost.keys.get shows.
        ConnectionData connection = new ConnectionData("2070GT01", "127.0.0.1", cardHost.port(), false);
        KeyHolder[] keys = new KeyHolder[1];
        ConfigData[] config = new ConfigData[1];
        setUp(new GtmsHost(context), connection, keys, config);

        // Robolectric runs tests on the main thread, where Room refuses queries unless
        // allowMainThreadQueries is set.
        PosLibDatabase db = Room.inMemoryDatabaseBuilder(context, PosLibDatabase.class).allowMainThreadQueries().build();
        db.getKeyHolderDao().save(keys[0]);
        db.getConfigDataDao().save(config[0]);
        db.getConnectionDataDao().save(connection);

        // Reads back what was saved, so the checks below cover the entity round trip as well as
        // the download.
        KeyHolder stored = db.getKeyHolderDao().get();
        assertTrue(stored.isTestPlatform());
        // The stored master key is encrypted. Unwrapping it with true must give the card host's
        // master key, and the session key must decrypt under that clear master to the host's
        // session key.
        String clearMaster = GtmsKeyProcessor.getMasterKey(stored.getMasterKey(), true);
        assertEquals(cardHost.keys.get("2070GT01").master, clearMaster);
        assertEquals(cardHost.keys.get("2070GT01").session, GtmsKeyProcessor.decryptKey(stored.getSessionKey(), clearMaster));
        // The TAMS test expects 2070LA000000103 under the same key.
        assertEquals("2070LA000000101", db.getConfigDataDao().get().getConfigData("03015"));
        assertEquals("5999", db.getConfigDataDao().get().getConfigData("08004"));
        assertEquals("2070GT01", db.getConnectionDataDao().get().getTerminalID());
    }

    @Test
    public void purchaseIsApprovedAndOnePastTheBalanceDeclined() {
        ConnectionData connection = new ConnectionData("2070PV01", "127.0.0.1", cardHost.port(), false);
        KeyHolder[] keys = new KeyHolder[1];
        ConfigData[] config = new ConfigData[1];
        HostInteractor interactor = setUp(new PosvasHost(context), connection, keys, config);
        // Unlike the GTMS key holder checked in the setup test, the POSVAS one is not flagged as
        // test platform.
        assertFalse(keys[0].isTestPlatform());
        EmvCard card = card("5399830000000011", "1234");

        // 300,000 out of 500,000 is approved, leaving 200,000.
        TransactionResult first = interactor.getTransactionResult(Host.TransactionType.PURCHASE, connection,
                purchase(300000, card, keys[0], config[0]), null, null).blockingGet();
        assertEquals("00", first.responseCode);
        assertEquals("Approved", first.transactionStatus);
        assertEquals(200000L, (long) cardHost.balances.get("5399830000000011"));

        // A second 300,000 is more than the 200,000 left. The response is 51 and Declined, and the
        // balance does not change.
        TransactionResult second = interactor.getTransactionResult(Host.TransactionType.PURCHASE, connection,
                purchase(300000, card, keys[0], config[0]), null, null).blockingGet();
        assertEquals("51", second.responseCode);
        assertEquals("Declined", second.transactionStatus);
        assertEquals(200000L, (long) cardHost.balances.get("5399830000000011"));
    }

    @Test
    public void wrongPinIsDeclined() {
        ConnectionData connection = new ConnectionData("2070GT01", "127.0.0.1", cardHost.port(), false);
        KeyHolder[] keys = new KeyHolder[1];
        ConfigData[] config = new ConfigData[1];
        HostInteractor interactor = setUp(new GtmsHost(context), connection, keys, config);
        // PIN 9999 on a card whose purchase with PIN 4321 is debited in the reversal test; here
        // the result is 55 and the 150,000 is untouched.
        TransactionResult result = interactor.getTransactionResult(Host.TransactionType.PURCHASE, connection,
                purchase(1000, card("5061040000000022", "9999"), keys[0], config[0]), null, null).blockingGet();
        assertEquals("55", result.responseCode);
        assertEquals(150000L, (long) cardHost.balances.get("5061040000000022"));
    }

    @Test
    public void reversalRestoresTheBalance() {
        ConnectionData connection = new ConnectionData("2070GT01", "127.0.0.1", cardHost.port(), false);
        KeyHolder[] keys = new KeyHolder[1];
        ConfigData[] config = new ConfigData[1];
        HostInteractor interactor = setUp(new GtmsHost(context), connection, keys, config);
        EmvCard card = card("5061040000000022", "4321");
        // The 50,000 purchase takes the card from 150,000 to 100,000.
        TransactionResult purchase = interactor.getTransactionResult(Host.TransactionType.PURCHASE, connection,
                purchase(50000, card, keys[0], config[0]), null, null).blockingGet();
        assertEquals(100000L, (long) cardHost.balances.get("5061040000000022"));

        // The reversal names the purchase by its STAN, transmission date-time and RRN, and gives
        // the same amount as a string.
        IsoReversalProcessData original = new IsoReversalProcessData("50000", purchase.STAN, purchase.isoTransmissionDateTime,
                "", purchase.RRN, IsoReversalProcessData.ReversalReasonCode.CUSTOMER_CANCELLATION);
        TransactionResult reversal = interactor.getTransactionResult(Host.TransactionType.REVERSAL, connection,
                new IsoReversalTransactionData(new InputData(50000, 0, AccountType.SAVINGS), card, config[0], keys[0], original),
                null, null).blockingGet();
        assertEquals("00", reversal.responseCode);
        // 100,000 + 50,000 restores 150,000.
        assertEquals(150000L, (long) cardHost.balances.get("5061040000000022"));
    }

    @Test
    public void timeoutLeadsToTheAutomaticReversal() throws Exception {
        ConnectionData connection = new ConnectionData("2070GT01", "127.0.0.1", cardHost.port(), false);
        KeyHolder[] keys = new KeyHolder[1];
        ConfigData[] config = new ConfigData[1];
        HostInteractor interactor = setUp(new GtmsHost(context), connection, keys, config);
        // One second to wait for the host's answer; stopHost puts the default back.
        IsoTransactionExecutor.timeoutMillis = 1000;
        TransactionResult result = interactor.getTransactionResult(Host.TransactionType.PURCHASE, connection,
                purchase(40000, card("4187450000000033", "0000"), keys[0], config[0]), null, null).blockingGet();

        // The result is flagged rolled back and Declined, the card shows 900,000, and the card
        // host's first record, the purchase, is marked reversed, so the automatic reversal reached
        // the host.
        assertTrue(result.isRolledBack());
        assertEquals("Declined", result.transactionStatus);
        assertEquals(900000L, (long) cardHost.balances.get("4187450000000033"));
        assertTrue(cardHost.records.get(0).get("reversed").getAsBoolean());
    }

    @Test
    public void tamsPurchaseDebitsTheCard() throws Exception {
        VasServer server = tamsServer();
        // The TAMS server is stopped in finally so that a failed assertion does not leave it
        // running; stopHost stops the card host.
        try {
            ConnectionData connection = new ConnectionData("2070TM01", "127.0.0.1", server.port(), false);
            KeyHolder[] keys = new KeyHolder[1];
            ConfigData[] config = new ConfigData[1];
            HostInteractor interactor = setUp(new TamsHost(context), connection, keys, config);
            // TAMS returns its own value for this key, unlike the 2070LA000000101 that GTMS gives.
            assertEquals("2070LA000000103", config[0].getConfigData("03015"));
            TransactionResult result = interactor.getTransactionResult(Host.TransactionType.PURCHASE, connection,
                    purchase(70000, card("5399830000000011", "1234"), keys[0], config[0]), null, null).blockingGet();
            assertEquals("00", result.responseCode);
            // 500,000 − 70,000 = 430,000, debited on the same card host that sits behind the TAMS
            // routes.
            assertEquals(430000L, (long) cardHost.balances.get("5399830000000011"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTamsRequestThatFailsIsRolledBackAndTheNextOneGetsAFreshSequenceNumber() throws Exception {
        VasServer server = tamsServer();
        ConnectionData connection = new ConnectionData("2070TM01", "127.0.0.1", server.port(), false);
        KeyHolder[] keys = new KeyHolder[1];
        ConfigData[] config = new ConfigData[1];
        HostInteractor interactor = setUp(new TamsHost(context), connection, keys, config);
        // Stopping the only server makes the purchase's request fail.
        server.stop();
        TransactionResult failed = interactor.getTransactionResult(Host.TransactionType.PURCHASE, connection,
                purchase(70000, card("5399830000000011", "1234"), keys[0], config[0]), null, null).blockingGet();
        assertEquals("06", failed.responseCode);

        // The new server has its own port(), so reconnecting needs a new ConnectionData. The same
        // interactor is reused so that its sequence numbering carries over.
        VasServer again = tamsServer();
        try {
            ConnectionData reconnected = new ConnectionData("2070TM01", "127.0.0.1", again.port(), false);
            TransactionResult next = interactor.getTransactionResult(Host.TransactionType.PURCHASE, reconnected,
                    purchase(70000, card("5399830000000011", "1234"), keys[0], config[0]), null, null).blockingGet();
            // the rollback took the number after the failed request's
            assertEquals(Integer.parseInt(failed.STAN) + 2, Integer.parseInt(next.STAN));
        } finally {
            again.stop();
        }
    }
}
