/*
 * Lists the home-screen services and the hint for each one's beneficiary field. A static block
 * fills both maps when the class loads, through add, which keys both maps by the service's name.
 * LinkedHashMap keeps the order of the add calls, so iteration follows the order of the static
 * block.
 */
package com.quavirex.payvice.util;

import com.quavirex.payvice.commons.Service;
import com.quavirex.payvice.commons.Service.Product;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The services the home screen offers, keyed by their tile titles (the "SERVICE" extra), and the
 * hint for each one's beneficiary field, keyed by service name.
 */
public class VasServices {
    /**
     * Keyed by service name, so adding the same name again replaces the earlier entry in both
     * maps.
     */
    public static final Map<String, Service> SERVICES = new LinkedHashMap<>();
    public static final Map<String, String> VAS_SERVICE_INPUT_TEXT_DESC = new LinkedHashMap<>();

    private static void add(Service service, String inputHint) {
        SERVICES.put(service.name, service);
        VAS_SERVICE_INPUT_TEXT_DESC.put(service.name, inputHint);
    }

    /**
     * Builds three products from the code: plain airtime with code plus "VTU" and "" as its third
     * field, data with code plus "DATA", and PIN with code plus "PIN". For "MTN", that gives
     * "MTNVTU", "MTNDATA" and "MTNPIN".
     */
    private static void airtime(String name, String code) {
        add(new Service(name,
                new Product(name + " Airtime", code + "VTU", ""),
                new Product(name + " Data", code + "DATA", "DATA"),
                new Product(name + " Airtime PIN", code + "PIN", "PIN")), "Phone number");
    }

    /**
     * Both products share one code and differ only in the "prepaid" or "postpaid" third field.
     */
    private static void electricity(String name, String code, String prepaid, String postpaid) {
        add(new Service(name,
                new Product(prepaid, code, "prepaid"),
                new Product(postpaid, code, "postpaid")), "Meter / account number");
    }

    static {
        airtime("Mtn", "MTN");
        airtime("Glo", "GLO");
        airtime("Airtel", "AIRTEL");
        // 9mobile uses the "ETISALAT" code, which gives "ETISALATVTU", "ETISALATDATA" and
        // "ETISALATPIN".
        airtime("9mobile", "ETISALAT");
        // Two JAMB products carry null as their third field; only Requery has one.
        add(new Service("JAMB",
                new Product("UTME", "UTME", null),
                new Product("Direct Entry", "DE", null),
                new Product("Requery", "JAMB", "requery")), "Confirmation code");
        add(new Service("transfer", new Product("Transfer", "TRANSFER", "transfer")), "Account number");
        // GOTV and DSTV share the "MULTICHOICE" code and differ in the third field.
        add(new Service("GOTV", new Product("GOtv Subscription", "MULTICHOICE", "GOTV")), "IUC number");
        add(new Service("DSTV", new Product("DStv Subscription", "MULTICHOICE", "DSTV")), "Smartcard number");
        add(new Service("Star Times",
                new Product("StarTimes Bundle", "STARTIMES", null),
                new Product("StarTimes Top-up", "STARTIMES", "topup")), "Smartcard number");
        add(new Service("Smile 4G LTE",
                new Product("Smile Top-up", "SMILE", "account"),
                new Product("Smile Bundle", "SMILE", "bundle")), "Smile account number");
        add(new Service("Lcc Toll", new Product("LCC Toll", "LCC", "account")), "LCC account number");
        electricity("Ikeja Electric", "IKEDC", "Ikeja Electric Prepaid Token", "Ikeja Electric Postpaid");
        // The trailing space is part of the key, so lookups must include it; "Eko Electricity"
        // without it gets the "Beneficiary" hint.
        electricity("Eko Electricity ", "EKEDC", "Eko Electricity DC Prepaid", "Eko Electricity DC Postpaid");
        electricity("Ibadan Electricity", "IBEDC", "Ibadan Electricity Prepaid", "Ibadan Electricity Postpaid");
        electricity("Enugu Electric", "EEDC", "Enugu Electric Prepaid", "Enugu Electric Postpaid");
        electricity("Abuja Electric", "AEDC", "Abuja Electric Prepaid", "Abuja Electric Postpaid");
        electricity("Portharcourt Electricity", "PHED", "Portharcourt Electricity Prepaid", "Portharcourt Electricity Postpaid");
        electricity("Kano Electric", "KEDCO", "Kano Electric Prepaid", "Kano Electric Postpaid");
        add(new Service("Genesis Movie Tickets", new Product("Movie Ticket", "GENESIS", "ticket")), "Phone number");
    }
}
