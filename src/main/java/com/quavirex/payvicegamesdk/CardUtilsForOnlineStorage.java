/*
 * Maps a card number's leading digits to a brand logo and name, masks a card number, and packs
 * card details into an encrypted hex string and back. generateOnlineCard wraps each field in a
 * length-value form (a three-digit decimal length followed by the text), joins the fields in a
 * fixed order, wraps the whole again and encrypts it with a key taken from the SHA-512 digest of
 * refCode. getCardData reverses this with the same key: it decrypts, strips the outer wrapper,
 * then peels fields off one at a time and picks them out by position. The field order in both
 * methods must therefore match.
 */
package com.quavirex.payvicegamesdk;

import com.quavirex.payvice.securestorage.KeyCrypto;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardUtilsForOnlineStorage {

	/**
	 * Filled by the static block; keys are one- or two-digit prefixes and values are drawable
	 * resource ids. It is public and mutable, so addMiiItem can add or replace entries.
	 */
	public static Map<String, Integer> MiiMap = new HashMap<>();

	public static Map<String, String> MiiNameMap = new HashMap<>();

	static {
		addMiiItem("50", R.drawable.verve_logo);
		addMiiItem("51", R.drawable.master_card_logo);
		addMiiItem("52", R.drawable.master_card_logo);
		addMiiItem("53", R.drawable.master_card_logo);
		addMiiItem("54", R.drawable.master_card_logo);
		addMiiItem("55", R.drawable.master_card_logo);
		addMiiItem("4", R.drawable.visa_logo);

		addMiiNameItem("50", "Verve");
		addMiiNameItem("51", "Mastercard");
		addMiiNameItem("52", "Mastercard");
		addMiiNameItem("53", "Mastercard");
		addMiiNameItem("54", "Mastercard");
		addMiiNameItem("55", "Mastercard");
		addMiiNameItem("4", "Visa");
	}

	/**
	 * Any PAN starting with 4 gets the Visa entry; otherwise the first two digits are looked up,
	 * so a PAN starting "53" gives the Mastercard logo, while an unknown prefix or a PAN shorter
	 * than two characters gives -1.
	 */
	public static final int getCardLogo(String pan) {
		if (pan.length() < 2) {
			return -1;
		}

		// treat visa cards first
		if (pan.charAt(0) == '4') {
			return MiiMap.get("4");
		}

		pan = pan.substring(0, 2);
		if (MiiMap.containsKey(pan)) {
			return MiiMap.get(pan);
		}

		return -1;
	}

	/**
	 * Same prefix rules as getCardLogo, returning an empty string instead of -1 when nothing
	 * matches.
	 */
	public static final String getCardMiiName(String pan) {
		if (pan.length() < 2) {
			return "";
		}

		// treat visa cards first
		if (pan.charAt(0) == '4') {
			return MiiNameMap.get("4");
		}

		pan = pan.substring(0, 2);
		if (MiiNameMap.containsKey(pan)) {
			return MiiNameMap.get(pan);
		}

		return "";
	}


	public static void addMiiItem(String key, int drawableResourceId) {
		MiiMap.put(key, drawableResourceId);
	}

	public static void addMiiNameItem(String key, String value) {
		MiiNameMap.put(key, value);
	}

	public static String generateOnlineCard(String processedPan, Cards card, String refCode) throws Exception {
		String pan = card.getPan();
		String exp = card.getExpiryMonth() + "";
		String year = card.getExpiryYear() + "";
		String cvv = card.getCvv();

		// Requires a PAN of at least eight characters; the two halves are stored as separate
		// fields that getCardData joins back.
		String firstEight = pan.substring(0, 8);
		String rest = pan.substring(8, pan.length());

		String lvFirstEight = turnToLV(firstEight);
		String lvRest = turnToLV(rest);
		String lvExp = turnToLV(exp);
		String lvYear = turnToLV(year);
		String lvCVV = turnToLV(cvv);
		String lvRef = turnToLV(processedPan);
		String lvRefCode = turnToLV(refCode);

		// turnToLV rejects null, so a missing holder is replaced with an empty string on the
		// passed card object itself.
		if (card.getCardHolder() == null) {
			card.setCardHolder("");
		}
		String lvName = turnToLV(card.getCardHolder());

		// Positions in this order are 0 year, 1 masked PAN, 2 first eight digits, 3 refCode, 4
		// CVV, 5 rest of PAN, 6 month, 7 holder; getCardData reads them by these indexes.
		String data = lvYear + lvRef + lvFirstEight + lvRefCode + lvCVV + lvRest + lvExp + lvName;

		// This outer wrapper is what getCardData strips with its first decodeLV call.
		data = turnToLV(data);
		KeyCrypto cipher = getKeyCrypto(refCode);
		byte[] encData = cipher.encryptData(data);

		return KeyCrypto.hex(encData);
	}

	public static final KeyCrypto getKeyCrypto(String key) throws Exception {
		/**
		 * get the key by digesting the SHA-512 bytes of the key array
		 */
		byte[] b = hash512(key);
		// The cipher key is the first 16 bytes of the 64-byte SHA-512 digest of the key's UTF-8
		// bytes.
		byte[] eKey = Arrays.copyOf(b, 16);

		return new KeyCrypto(eKey, ENCRYPTION_ALGORITHM, ENCRYPTION_ALGORITHM);
	}

	/**
	 * turn a string to to length-value format so that it can decoded properly
	 * during decryption
	 * 
	 * @param str
	 * @return
	 */
	public static String turnToLV(String str) {
		if (str == null) {
			throw new IllegalArgumentException("input cannot be null");
		} else {
			int len = str.length();

			// Example: "1234" becomes "0041234". Lengths must stay below 1000, since pad leaves a
			// four-digit length as it is while decodeLV reads exactly three digits.
			return pad("" + len, PLVHeaderLen, '0', true) + str;
		}
	}

	/**
	 * pad string to a specified length with the specified padChar
	 * 
	 * @param str
	 * @param totalLen
	 * @param padChar
	 * @param isLeft
	 * @return
	 */
	public static final String pad(String str, int totalLen, char padChar, boolean isLeft) {
		if (str == null) {
			throw new IllegalArgumentException("input cannot be null");
		} else {
			// Input already at or over totalLen is returned untrimmed; otherwise it is trimmed
			// before padding, e.g. pad("7", 3, '0', true) gives "007".
			if (str.length() >= totalLen) {
				return str;
			}

			String padding = "";
			int leftToLen = totalLen - str.length();

			for (int i = 0; i < leftToLen; i++) {
				padding += padChar;
			}

			if (isLeft) {
				return padding + str.trim();
			} else {

				return str.trim() + padding;
			}
		}
	}

	public static final Cards getCardData(String cardData, String cardKey) throws Exception {

		if (cardData == null) {
			throw new IllegalArgumentException("input cannot be null");
		}

		KeyCrypto keyCrypto = getKeyCrypto(cardKey);
		byte[] decryptedBytes = keyCrypto.decryptData(cardData);
		String str = new String(decryptedBytes).trim();

		str = decodeLV(str, PLVHeaderLen);

		List<String> items = new ArrayList<>();

		// Each pass decodes the leading field and cuts its header and value off the front; the
		// loop ends when nothing is left.
		while (str.isEmpty() == false) {
			String newStr = decodeLV(str, PLVHeaderLen);
			items.add(newStr);
			String lvStr = str.substring(0, PLVHeaderLen) + newStr;
			str = str.substring(str.indexOf(lvStr) + lvStr.length(), str.length());
		}

		// The PAN is rebuilt from items 2 and 5; items 6 and 0 are parsed as the expiry month and
		// year, with item 4 the CVV and item 7 the holder.
		return new Cards(items.get(2) + items.get(5), Integer.parseInt(items.get(6)), Integer.parseInt(items.get(0)),
				items.get(4), items.get(7), "");
	}

	/**
	 * decode length-value string that was passed to crypto module
	 * 
	 * @param str
	 * @param headerLen
	 * @return
	 */
	public static final String decodeLV(String str, int headerLen) {
		if (str == null) {
			throw new IllegalArgumentException("input cannot be null");
		}

		String lenStr = str.substring(0, headerLen);
		int len = Integer.parseInt(lenStr);

		// A header such as "004" is read as 4 and the next four characters are returned; anything
		// after them is ignored.
		return str.substring(headerLen, headerLen + len);
	}

	/**
	 * A private internal method that uses the SHA algorithm to hash the passed
	 * string
	 *
	 * @param value
	 *            String value to be hashed
	 * @return byte array
	 */
	public static byte[] hash512(String value) {
		try {
			MessageDigest digester = MessageDigest.getInstance("SHA-512");
			byte[] digest = digester.digest(value.getBytes("UTF-8"));

			return digest;
		} catch (Exception e) {
			// On failure the stack trace is printed and null is returned.
			e.printStackTrace();
		}

		return null;
	}


	private static final int PLVHeaderLen = 3;

	private static final String ENCRYPTION_ALGORITHM = "RC4";

	public static String processPan(String pan) {
		String first6 = pan.substring(0, 6);
		String last4 = pan.substring(pan.length() - 4, pan.length());

		// For a 16-character PAN, pad("*", 6, '*', true) yields six asterisks, so the first six
		// and last four characters stay visible; the PAN needs at least ten characters for the
		// substrings above.
		String str = first6 + pad("*", pan.length() - first6.length() - last4.length(), '*', true) + last4;

		return str;
	}
}
