package com.quavirex.poslib.TAMS.tams;

import com.quavirex.poslib.commons.TerminalParameter;
import com.quavirex.poslib.commons.Utility;
import com.quavirex.poslib.host.entities.ConfigData;
import com.quavirex.poslib.host.entities.ConnectionData;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The TAMS operations: form posts to the host's device interface, answered in XML
 * (&lt;efttran&gt;...&lt;/efttran&gt;, or &lt;errcode&gt;/&lt;errmsg&gt; on failure). The master key comes
 * ARC4-encrypted under the terminal id, the session keys under the clear master key; requests
 * after key download are signed with the clear TWK.
 */
public class TerminalOperations {
    public static final String CONTEXT_ROOT = "/tams/eftpos/devinterface/";

    public static String getMasterKey(ConnectionData connectionData) {
        Element reply = post(connectionData, "masterkey.php", "ver=3.8.26", null);
        return text(reply, "masterkey");
    }

    /**
     * [0] session key, [1] TWK, [2] BDK, each encrypted under the clear master key.
     */
    public static String[] getSessionKeys(ConnectionData connectionData) {
        Element reply = post(connectionData, "sessionkeys.php", "ver=3.8.26", null);
        return new String[]{text(reply, "key1"), text(reply, "key2"), text(reply, "key3")};
    }

    /**
     * The key holder's session keys in clear, in the holder's order ([1] is the TWK).
     */
    public static String[] decryptSessionKeys(String terminalId, TamsKeyHolder keyHolder) {
        String clearMasterKey = arc4(keyHolder.getMasterKey(), terminalId.getBytes(StandardCharsets.US_ASCII));
        String[] keys = keyHolder.getSessionKeys();
        String[] clear = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            clear[i] = keys[i] == null ? null : arc4(keys[i], Utility.hexToByteArray(clearMasterKey));
        }
        return clear;
    }

    /**
     * The parameters, stored under the same keys as the ISO hosts' (tag and length).
     */
    public static ConfigData getTerminalParameters(ConnectionData connectionData, String deviceId, String twk) {
        Element reply = post(connectionData, "getparams.php", "serial=" + encode(deviceId), twk);
        ConfigData configData = new ConfigData();
        String[][] keys = {{"mid", "03", "15"}, {"timeout", "04", "2"}, {"currency", "05", "3"}, {"country", "06", "3"},
                {"mcc", "08", "4"}, {"name", "52", "40"}};
        for (String[] key : keys) {
            configData.storeConfigData(key[1] + Utility.padLeft(key[2], 3, '0'), text(reply, key[0]));
        }
        return configData;
    }

    /**
     * Closes the batch on the host and returns the number of the batch that follows.
     */
    public static String performEFTTotals(ConnectionData connectionData, String batchNo, String twk) {
        String data = batchNo.isEmpty() ? "" : "batchno=" + encode(batchNo);
        return text(post(connectionData, "efttotals.php", data, twk), "batchno");
    }

    /**
     * The transaction's reply values (status, message, refno, authid, balance, available). A reply
     * with an error gives status "declined" and the error text as message.
     */
    public static TerminalParameter performEFTTransaction(ConnectionData connectionData, String request, String sessionKey) throws Exception {
        String reply = new PostRequest(connectionData.getIpAddress(), connectionData.getIpPort(), sessionKey)
                .post(connectionData.getTerminalID(), CONTEXT_ROOT + "transaction.php", request);
        Element root = parse(reply);
        TerminalParameter parameter = new TerminalParameter();
        if (root.getElementsByTagName("errmsg").getLength() > 0) {
            parameter.setParameter("status", "declined");
            parameter.setParameter("message", text(root, "errmsg"));
            return parameter;
        }
        NodeList fields = ((Element) root.getElementsByTagName("tran").item(0)).getChildNodes();
        for (int i = 0; i < fields.getLength(); i++) {
            Node field = fields.item(i);
            if (field instanceof Element) parameter.setParameter(field.getNodeName(), field.getTextContent());
        }
        return parameter;
    }

    private static Element post(ConnectionData connectionData, String operation, String data, String key) {
        PostRequest request = key == null ? new PostRequest(connectionData.getIpAddress(), connectionData.getIpPort())
                : new PostRequest(connectionData.getIpAddress(), connectionData.getIpPort(), key);
        Element root = parse(request.post(connectionData.getTerminalID(), CONTEXT_ROOT + operation, data));
        if (root.getElementsByTagName("errmsg").getLength() > 0) {
            throw new RuntimeException(text(root, "errmsg"));
        }
        return root;
    }

    private static Element parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim()))).getDocumentElement();
        } catch (Exception e) {
            throw new RuntimeException("Unreadable reply from the host", e);
        }
    }

    private static String text(Element root, String name) {
        NodeList nodes = root.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private static String arc4(String hex, byte[] key) {
        byte[] data = Utility.hexToByteArray(hex);
        Arc4Key arc4Key = new Arc4Key();
        ARC4 arc4 = new ARC4();
        arc4.ARC4Init(key, key.length, arc4Key);
        arc4.ARC4Update(data, data.length, arc4Key);
        return Utility.toHexString(data);
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
