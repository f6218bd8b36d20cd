/*
 * copy writes the object out and reads it back as a new instance; null gives null, and any other
 * type throws IllegalArgumentException.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies of data objects: a Parcelable is copied through a Parcel, a Serializable through
 * object streams.
 */
public final class Cloner {
    private Cloner() {
    }

    public static Object copy(Object obj) {
        if (obj == null) {
            return null;
        }
        // Tested first, so an object that is both Parcelable and Serializable goes through a
        // Parcel.
        if (obj instanceof Parcelable) {
            Parcel parcel = Parcel.obtain();
            try {
                parcel.writeParcelable((Parcelable) obj, 0);
                // Rewinds so the read starts at what was just written.
                parcel.setDataPosition(0);
                return parcel.readParcelable(obj.getClass().getClassLoader());
            } finally {
                // Runs even when writing or reading throws, so the parcel always goes back to the
                // pool.
                parcel.recycle();
            }
        }
        if (obj instanceof Serializable) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(obj);
                // Closing flushes the stream, so the bytes hold the whole object before they are
                // read back.
                out.close();
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
                return in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("cannot copy " + obj.getClass().getName());
    }
}
