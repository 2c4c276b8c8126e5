/*
 * Turns the callback-based EMV card reader into RxJava streams: a shared Flowable of reader
 * statuses, and a Single for the card that the reader reports when it requests online processing.
 * Each stream stores its emitter in a field when it is subscribed. The single emvCallback pushes
 * into whichever emitter is stored at that moment. The host's answer goes back to the reader
 * through processOnlineResponse.
 */
package com.quavirex.poslib.deviceinterface.interactors;

import android.util.Log;

import com.quavirex.poslib.commons.emv.EmvCard;
import com.quavirex.poslib.commons.emv.EmvTransactionType;
import com.quavirex.poslib.deviceinterface.EmvCardReader;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Wrapper around {@link com.quavirex.poslib.deviceinterface.EmvCardReader} to make it usable in reactive way
 * Statuses reach every subscriber; the card Single serves the latest one
 */
public class EmvInteractor {

    /**
     * Built eagerly, so both streams exist before any reader is set; getInstance only swaps the
     * reader.
     */
    private static final EmvInteractor ourInstance = new EmvInteractor();
    private EmvCardReader cardReader;
    private Flowable<EmvCardReader.Status> status;
    private Single<EmvCard> emvCard;
    /**
     * Set only when the card Single is subscribed, and null until then, so a card reported before
     * the first subscription is dropped.
     */
    private SingleEmitter<EmvCard> emvCardEmitter;
    private FlowableEmitter<EmvCardReader.Status> statusEmitter;

    private EmvInteractor() {

        // share() keeps one upstream subscription (one statusEmitter) while anyone listens, so
        // every subscriber receives the statuses.
        status = Flowable.create(new FlowableOnSubscribe<EmvCardReader.Status>() {
            @Override
            public void subscribe(FlowableEmitter<EmvCardReader.Status> emitter) throws Exception {
                statusEmitter = emitter;
            }
        }, BackpressureStrategy.BUFFER).share();


        emvCard = Single.create(new SingleOnSubscribe<EmvCard>() {
            @Override
            public void subscribe(SingleEmitter<EmvCard> emitter) throws Exception {
                emvCardEmitter = emitter;
            }
        });
    }

    public static EmvInteractor getInstance(EmvCardReader cardReader) {
        // Each call replaces the reader for every user of the shared instance, so later
        // startEmvTransaction and processOnlineResponse calls go to the new reader.
        ourInstance.cardReader = cardReader;
        return ourInstance;
    }

    public Single<EmvCard> startEmvTransaction(long amount, long otherAmount, EmvTransactionType type) {
        // The reader must already be set through getInstance. It is started before anyone can
        // subscribe to the returned Single, so the card reaches a subscriber only if the reader
        // reports it after that subscription.
        cardReader.startEmvTransaction(amount, otherAmount, type, emvCallback);

        return emvCard;
    }

    public void processOnlineResponse(String approveOrDecline, String hostResponseCode, String authorizationCode, String script) {
        cardReader.executeEmvOnlineResponse(approveOrDecline, hostResponseCode, authorizationCode, script);
    }

    public Flowable<EmvCardReader.Status> observeStatus() {
        return status;
    }

    private EmvCardReader.EmvCallback emvCallback = new EmvCardReader.EmvCallback() {
        @Override
        public void onRequestOnlineProcessing(EmvCard card) {
            if (emvCardEmitter != null)
                emvCardEmitter.onSuccess(card);
        }

        @Override
        public void onNotifyEmvStatus(EmvCardReader.Status status) {
            Log.d("Device Callback", status.getState() + ": " + status.getMessage());

            // Null until observeStatus has been subscribed once; statuses reported before then are
            // only logged.
            if (statusEmitter != null) {
                statusEmitter.onNext(status);
            }
        }
    };
}
