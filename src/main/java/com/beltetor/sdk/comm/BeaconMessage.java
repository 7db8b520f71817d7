package com.beltetor.sdk.comm;

import com.beltetor.sdk.utilities.StringUtility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * Serialized form is custom (see writeObject), so keep serialVersionUID fixed while that form
 * stays compatible.
 */
public class BeaconMessage implements Serializable {
    private static final long serialVersionUID = 7326616245128045476L;

    public static enum BeaconState {
        CREATED,
        SENT
    }

    public static enum BeaconType {
        AD_ATTEMPT_SHOWN, // when we checked if we'd show and told ourself we should show
        AD_SHOWN, // when about to show the ad
        AD_NOT_SHOWN,
        AD_TRIGGERED, // When the controller decides to show an ad
        AD_INSTALLED, // when we know the ad was installed
        AD_OPENED, // when we know the ad app was opened
        AD_CANCELLED, // when the ad was cancelled
        AD_EXPIRED_NOT_SHOWN, // When the ad expired prior to being shown
        AD_EXPIRED_NOT_TRIGGERED, // When the ad expired prior to being triggered
        AD_BAD, // When the ad creative could not be downloaded
        AD_FETCH_BAD; // When the ad index could not be downloaded
    }

    private String _data;
    private String _id;
    private BeaconType _type;
    private BeaconState _beaconState;

    public BeaconMessage() {

    }

    public BeaconMessage(BeaconType type, String data) {
        if (null == type) {
            throw new IllegalArgumentException("'type' cannot be null");
        }

        if (StringUtility.isNullOrEmpty(data)) {
            throw new IllegalArgumentException("'data' cannot be null or empty");
        }

        this._data = data;
        // Each message gets a random UUID as its id; the serialized id survives a round trip
        // unchanged.
        this._id = UUID.randomUUID().toString();
        this._type = type;
        this._beaconState = BeaconState.CREATED;
    }

    private void readObject(ObjectInputStream aInputStream) throws IOException,
            ClassNotFoundException {

        // Fields are read in the same order writeObject writes them (id, data, type, state);
        // changing either order alone corrupts every stored message.
        _id = aInputStream.readUTF();
        _data = aInputStream.readUTF();
        // Enums are stored by name, so renaming or removing a constant makes valueOf throw
        // IllegalArgumentException for messages saved earlier, while reordering constants is
        // harmless.
        _type = BeaconType.valueOf(aInputStream.readUTF());
        _beaconState = BeaconState.valueOf(aInputStream.readUTF());

    }

    private void writeObject(ObjectOutputStream aOutputStream)
            throws IOException {

        // writeUTF throws NullPointerException on null, so a message made with the no-argument
        // constructor cannot be serialized until its fields are set.
        aOutputStream.writeUTF(_id);
        aOutputStream.writeUTF(_data);
        aOutputStream.writeUTF(_type.name());
        aOutputStream.writeUTF(_beaconState.name());
    }

    public String getData() {
        return this._data;
    }

    public String getId() {
        return this._id;
    }

    public BeaconState getState() {
        return this._beaconState;
    }

    public BeaconType getType() {
        return this._type;
    }

    /**
     * State may be set to any non-null value, including back to CREATED.
     */
    public void setState(BeaconState newState) {
        if (null == newState) {
            throw new IllegalArgumentException("newState cannot be null");
        }

        this._beaconState = newState;
    }
}
