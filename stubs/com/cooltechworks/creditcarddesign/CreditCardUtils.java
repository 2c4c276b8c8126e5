// Stand-in for the credit card design library's CreditCardUtils (JitPack only, no registry
// here): groups a card number's digits in fours separated by a space.
package com.cooltechworks.creditcarddesign;

public class CreditCardUtils {
    public static String handleCardNumber(String input) {
        String digits = input.replaceAll("\\D", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) grouped.append(' ');
            grouped.append(digits.charAt(i));
        }
        return grouped.toString();
    }
}
