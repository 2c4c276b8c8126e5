/*
 * Card helpers. Two lookup tables, filled once in the static block, turn a card number's leading
 * digits into a logo resource or a scheme name. generateOnlineCard builds a record in which every
 * field carries a three-digit length prefix, encrypts it with a key derived from a password, and
 * hex-encodes it. getCardData reverses this, using the same field order. processPan masks the
 * middle of a card number.
 */
package com.quavirex.payvice.external;

import com.quavirex.payvice.data.source.local.entitiy.Card;
import com.quavirex.payvice.securestorage.KeyCrypto;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardUtils {

    /**
     * Keys are either a two-digit prefix or the single digit "4". The getters check "4" first and
     * then fall back to the first two characters.
     */
    public static Map<String, Integer> MiiMap = new HashMap<>();
    public static Map<String, String> MiiNameMap = new HashMap<>();

    static {
        addMiiItem("50", com.quavirex.payvice.R.drawable.verve_logo);
        addMiiItem("51", com.quavirex.payvice.R.drawable.master_card_logo);
        addMiiItem("52", com.quavirex.payvice.R.drawable.master_card_logo);
        addMiiItem("53", com.quavirex.payvice.R.drawable.master_card_logo);
        addMiiItem("54", com.quavirex.payvice.R.drawable.master_card_logo);
        addMiiItem("55", com.quavirex.payvice.R.drawable.master_card_logo);
        addMiiItem("4", com.quavirex.payvice.R.drawable.visa_logo);

        addMiiNameItem("50", "Verve");
        addMiiNameItem("51", "Mastercard");
        addMiiNameItem("52", "Mastercard");
        addMiiNameItem("53", "Mastercard");
        addMiiNameItem("54", "Mastercard");
        addMiiNameItem("55", "Mastercard");
        addMiiNameItem("4", "Visa");
    }

    public static final int getCardLogo(String pan) {
        int logo = -1;
        // Input shorter than two characters returns -1, even a lone "4". For example, "53..."
        // finds "53" and gives the master_card_logo resource, while "37..." finds no key and stays
        // -1.
        if (pan.length() < 2) {
            return logo;
        }

        if (pan.charAt(0) == '4') {
            return MiiMap.get("4");
        }
        String key = pan.substring(0, 2);
        if (MiiMap.containsKey(key)) {
            logo = MiiMap.get(key);
        }
        return logo;
    }

    public static final String getCardMiiName(String pan) {
        String miiName = "";
        // Works like getCardLogo but returns an empty string for short or unknown input.
        if (pan.length() < 2) {
            return miiName;
        }

        if (pan.charAt(0) == '4') {
            return MiiNameMap.get("4");
        }

        String key = pan.substring(0, 2);
        if (MiiNameMap.containsKey(key)) {
            miiName = MiiNameMap.get(key);
        }
        return miiName;
    }

    public static void addMiiItem(String key, int item) {
        MiiMap.put(key, item);
    }

    public static void addMiiNameItem(String key, String item) {
        MiiNameMap.put(key, item);
    }

    public static String generateOnlineCard(String chipStr, Card card, String password) throws Exception {
        String pan = card.PAN;
        String expiryMonth = card.expiryMonth;
        String expiryYear = card.expiryYear;
        String cvv = card.CVV;
        // The PAN is split at position 8, so it must have at least eight characters or substring
        // throws.
        String PANLeft = pan.substring(0, 8);
        String PANRight = pan.substring(8, pan.length());
        PANLeft = turnToLV(PANLeft);
        PANRight = turnToLV(PANRight);

        expiryMonth = turnToLV(expiryMonth);
        expiryYear = turnToLV(expiryYear);
        cvv = turnToLV(cvv);
        chipStr = turnToLV(chipStr);
        String passwordLV = turnToLV(password);
        // A null holder is replaced on the passed Card itself, because turnToLV rejects null.
        if (card.cardHolder == null) {
            card.cardHolder = "";
        }
        String cardHolderLV = turnToLV(card.cardHolder);

        // The order of the eight fields fixes their positions 0–7, which getCardData reads back by
        // index.
        String unencryptedCard = expiryYear + chipStr + PANLeft + passwordLV + cvv + PANRight + expiryMonth + cardHolderLV;

        // The whole record gets one more length prefix, which getCardData removes before splitting
        // the fields.
        unencryptedCard = turnToLV(unencryptedCard);
        return KeyCrypto.hex(getKeyCrypto(password).encryptData(unencryptedCard));
    }

    public static final KeyCrypto getKeyCrypto(final String key) throws Exception {

        byte[] sha512Hash = hash512(key);
        // The AES-named key is the first 16 bytes of the 64-byte SHA-512 digest of the key string.
        // If hash512 returns null, Arrays.copyOf throws NullPointerException.
        byte[] aesKey = Arrays.copyOf(sha512Hash, 16);
        return new KeyCrypto(aesKey, "RC4", "RC4");
    }

    public static String turnToLV(String text) {
        if (text == null) {
            throw new IllegalArgumentException("input cannot be null");
        }
        // Prefixes the text with its length as three zero-padded digits. For example, "1234"
        // becomes "0041234". Text of 1000 or more characters gets a four-digit prefix that
        // decodeLV with width 3 does not read back.
        return pad(text.length() + "", 3, '0', true) + text;
    }

    public static final String pad(final String input, int length, final char paddingChar, boolean prepend) {

        if (input == null) {
            throw new IllegalArgumentException("input cannot be null");
        }

        // Input already at or beyond the target length is returned untouched and not trimmed.
        if (input.length() >= length) {
            return input;
        }

        String pad = "";
        int lengthOfPad = length - input.length();
        for (int i = 0; i < lengthOfPad; i++) {
            pad += paddingChar;
        }
        // The pad count comes from the untrimmed length, while the result uses the trimmed input.
        // For example, pad("7", 3, '0', true) gives "007".
        return prepend ? pad + input.trim() : input.trim() + pad;
    }


    public static final Card getCardData(String encryptedCard, String key) throws Exception {

        if (encryptedCard == null) {
            throw new IllegalArgumentException("input cannot be null");
        }
        KeyCrypto keyCrypto = getKeyCrypto(key);

        byte[] cardData = keyCrypto.decryptData(encryptedCard);
        String cardStr = new String(cardData);

        // The trim runs before decoding, so any leading or trailing whitespace in the decrypted
        // text is dropped before its outer length prefix is read.
        cardStr = cardStr.trim();
        cardStr = decodeLV(cardStr, 3);

        List<String> separated = new ArrayList<>();

        String cardItem = null;

        // Each pass reads one field, then cuts the text just past the first occurrence of that
        // field's prefix and value. For example, "0041234002ab" yields "1234" and leaves "002ab".
        while (!cardStr.isEmpty()) {
            cardItem = decodeLV(cardStr, 3);
            separated.add(cardItem);
            String delim = cardStr.substring(0, 3) + cardItem;
            int delimIndex = cardStr.indexOf(delim);
            cardStr = cardStr.substring(delimIndex + delim.length(), cardStr.length());

        }
        Card card = new Card();
        // Indices follow the order used in generateOnlineCard: 0 expiry year, 2 and 5 the two PAN
        // halves, 4 the CVV, 6 the expiry month and 7 the holder. An empty holder, encoded as
        // "000", still produces an eighth item.
        card.PAN = separated.get(2) + separated.get(5);
        card.CVV = separated.get(4);
        card.expiryYear = separated.get(0);
        card.expiryMonth = separated.get(6);
        if (separated.size() == 8) {
            card.cardHolder = separated.get(7);
        }
        return card;
    }

    public static final String decodeLV(String input, int length) {

        if (input == null) {
            throw new IllegalArgumentException("input cannot be null");
        }

        String lvStr = input.substring(0, length);

        // Reads the first length characters as a decimal count and returns that many characters
        // after them. Non-digits throw NumberFormatException, and a count longer than the
        // remaining text throws StringIndexOutOfBoundsException.
        int i = Integer.parseInt(lvStr);

        input = input.substring(length, (i + length));

        return input;
    }

    /**
     * Utility method that computes the sha-512 hash of the input data
     *
     * @param data
     * @return
     */
    public static byte[] hash512(String data) {

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");

            // The data is hashed as its UTF-8 bytes, which gives a 64-byte digest.
            byte[] bytes = digest.digest(data.getBytes("UTF-8"));

            return bytes;

        } catch (Exception e) {

            // On any failure the stack trace is printed and the method falls through to return
            // null instead of throwing.
            e.printStackTrace();
        }

        return null;
    }

    public static String processPan(String pan) {
        String firstsix = pan.substring(0, 6);
        String lastfour = pan.substring(pan.length() - 4, pan.length());
        // Keeps the first six and last four characters and fills the middle with '*'. For example,
        // "1234567890123456" becomes "123456******3456". Since pad returns "*" unchanged when the
        // fill length is 0 or 1, a 10-character PAN still gets one star, and a PAN shorter than
        // six characters throws.
        String mid = CardUtils.pad("*", pan.length() - firstsix.length() - lastfour.length(), '*', true);
        return firstsix + mid + lastfour;
    }
}
