/*
 * Sends a GET request with the given parameters and turns the XML reply into a TamsResponse.
 * processRequest builds a RestWrapper and turns any exception thrown while sending or parsing into
 * a generic error response rather than letting it escape. This includes runtime exceptions from
 * getTamsResponse. getTamsResponse treats any reply containing the text "errmsg" as a decline
 * carrying the errcode and errmsg values; otherwise it reads the child elements of the first tran
 * element.
 */
package com.quavirex.payvicegamesdk;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class TamsRequestProcessor {

    TamsResponse processRequest(String url, Map<String, String> params) {
        RestWrapper wrapper = new RestWrapper(url);
        wrapper.setParams(params);

        Log.d("OkHRequest", url);
        Log.d("OkHRequest", params.toString());

        TamsResponse response;
        try {
            String resp = wrapper.processRequest(RestWrapper.Request.GET);

            // An empty body is reported as a communication error without being parsed.
            if(!resp.isEmpty()) {
                response = getTamsResponse(resp);
            }else{
                response = new TamsResponse("Server communication error. Please try again later.");
            }

        } catch (Exception e) {
            e.printStackTrace();

            Log.d("tamsException", String.valueOf(e.getLocalizedMessage()));
            response = new TamsResponse("An error occurred. Please try again later");
        }

        // the key is left out of the log
        Log.d("responTAMS", response.result + " " + response.resultCode + " " + response.message);
        return response;
    }

    private static TamsResponse getTamsResponse(String response) {
        TamsResponse tamsResponse = new TamsResponse("");
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // Rejecting DOCTYPE declarations stops the parser from processing DTDs or external
                // entities in the reply; parsers that lack the feature go on without it.
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser does not support this feature
            }
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            InputSource inputSource = new InputSource(new StringReader(response.trim()));
            Element element = documentBuilder.parse(inputSource).getDocumentElement();

            // A plain substring test on the raw text, so the word appearing anywhere in the reply
            // selects this branch; a missing errcode element or a non-numeric code throws, and
            // processRequest catches it.
            if (response.contains("errmsg")) {
                String errorCode = ((Element) element.getElementsByTagName("errcode")
                        .item(0))
                        .getTextContent();

                String errorMessage = ((Element) element.getElementsByTagName("errmsg")
                        .item(0))
                        .getTextContent();
                tamsResponse.message = errorMessage;
                tamsResponse.result = TamsResponse.Status.DECLINED;
                tamsResponse.resultCode = Integer.parseInt(errorCode);

            } else {
                // Throws NullPointerException when there is no tran element, which processRequest
                // also catches.
                NodeList nlist = ((Element) element.getElementsByTagName("tran").item(0)).getChildNodes();
                String resultCode = "";
                String responseMsg = "";
                String balance = "";
                String token = "";
                String key = "";

                for (int ii = 0; ii < nlist.getLength(); ii++) {
                    // Whitespace text and other non-element children are skipped.
                    if (!(nlist.item(ii) instanceof Element)) {
                        continue;
                    }
                    Element item = (Element) nlist.item(ii);

                    if(item.getNodeName().equals("result")) {
                        resultCode = item.getTextContent();
                    }

                    if(item.getNodeName().equals("message")) {
                        responseMsg = item.getTextContent();
                    }

                    if(item.getNodeName().equals("balance")) {
                        balance = item.getTextContent();
                    }

                    if(item.getNodeName().equals("macros_tid")) {
                        token = item.getTextContent();
                    }

                    if(item.getNodeName().equals("key")) {
                        key = item.getTextContent();
                    }

                    // The decision is redone after every element, so the final state reflects all
                    // values read up to the last element; e.g. children result=0, message, balance
                    // end as APPROVED with message and balance filled.
                    if(resultCode.equals("0")) {
                        tamsResponse.resultCode = 0;
                        tamsResponse.result = TamsResponse.Status.APPROVED;
                        tamsResponse.message = responseMsg;
                        tamsResponse.balance = balance;
                        tamsResponse.macrosTID = token;
                        tamsResponse.key = key;

                    }else{
                        tamsResponse.result = TamsResponse.Status.DECLINED;
                        tamsResponse.message = responseMsg;
                        try {
                            // An empty or missing result is not a number, so it is recorded as -1.
                            tamsResponse.resultCode = Integer.parseInt(resultCode);
                        }catch (NumberFormatException e){
                            tamsResponse.resultCode = -1;
                        }
                    }

                    // the key is left out of the log
                    Log.d("responseFRomTAMS", tamsResponse.result + " " + tamsResponse.resultCode + " " + tamsResponse.message);
                }
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            // Only these three checked exceptions are handled here; they change just the message
            // and leave the other fields as they were.
            tamsResponse.message = "An error has occurred. Please try again later.";
        } catch (SAXException e) {
            e.printStackTrace();
            tamsResponse.message = "An error has occurred. Please try again later.";
        } catch (IOException e) {
            e.printStackTrace();
            tamsResponse.message = "Server communication error. Please try again later.";
        }

        return tamsResponse;
    }

}
