// Starts every server stand-in together (the VAS/REST backend with all its routes, the TAMS
// web API and the ISO 8583 card host) on this machine, and points the app's settings at them.
package standin;

import android.content.SharedPreferences;

public class StandIns {
    public final VasServer server;
    public final CardHost cardHost;

    private StandIns(VasServer server, CardHost cardHost) {
        this.server = server;
        this.cardHost = cardHost;
    }

    public static StandIns start() throws Exception {
        VasServer server = new VasServer(0);
        CardHost cardHost = new CardHost(0).start();
        LoginRoutes.register(server);
        RegisterRoutes.register(server);
        OldStackRoutes.register(server);
        CardDebitRoutes.register(server);
        HistoryRoutes.register(server);
        WalletRoutes.register(server);
        AirtimeRoutes.register(server);
        SmileJambLccRoutes.register(server);
        ElectricityRoutes.register(server);
        CableRoutes.register(server);
        TamsRoutes.register(server, cardHost);
        cardHost.vasSide = TransferRoutes.register(server).withdrawal(server);
        NqrRoutes.register(server);
        GenesisRoutes.register(server);
        return new StandIns(server.start(), cardHost);
    }

    /** Writes the app's server settings (util.Prefs keys, card host preferences) for these stand-ins. */
    public void pointAt(SharedPreferences preferences) {
        String url = server.url();
        preferences.edit()
                .putString("retrofit_base_url", url)
                .putString("payvice_base_url", url)
                .putString("genesis_url", url + "api/movies/")
                .putString("tams_url", url + "tams/webapi")
                .putString("ctms_url", url + "ctms/eftpos/devinterface/")
                .putString("transfer_base_url", url)
                .putString("key_ip_address", "127.0.0.1")
                .putString("key_pref_port", String.valueOf(cardHost.port()))
                .commit();
    }

    public void stop() throws Exception {
        server.stop();
        cardHost.stop();
    }
}
