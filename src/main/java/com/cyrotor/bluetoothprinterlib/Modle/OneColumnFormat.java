/*
 * Value holder for one line of text; its setter takes an Integer and stores the number's decimal
 * string.
 */
package com.cyrotor.bluetoothprinterlib.Modle;

public class OneColumnFormat {

    private String content = null;

    public OneColumnFormat(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    /**
     * setContent(42) makes getContent() return "42", and a null Integer is stored as the text
     * "null".
     */
    public void setContent(Integer content) {
        this.content = String.valueOf(content);
    }

    @Override
    public String toString() {
        return "Mode{" +
                ", content ='" + content + '\'' +
                '}';
    }
}
