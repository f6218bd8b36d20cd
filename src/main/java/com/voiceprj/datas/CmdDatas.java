/*
 * Holds one voice command as a type code plus its string arguments, and writes it to a Parcel and
 * reads it back so it can travel inside a broadcast.
 */
package com.voiceprj.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parsed voice command: type 1 search (args[0] the text), 2 live or replay (args[0] "直播" /
 * "回看"), 4 player control (args[0] the command name, args[1] its value). It is carried by the
 * speech-result broadcast, so it is Parcelable.
 */
public class CmdDatas implements Parcelable {
    public int type;
    public String[] args;

    /**
     * Varargs store the array as passed: callers passing an existing array share it with this
     * object.
     */
    public CmdDatas(int type, String... args) {
        this.type = type;
        this.args = args;
    }

    /**
     * Reads in exactly the order writeToParcel writes: the int type first, then the string array;
     * changing one order without the other corrupts every command read back.
     */
    protected CmdDatas(Parcel in) {
        type = in.readInt();
        args = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeStringArray(args);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CmdDatas> CREATOR = new Creator<CmdDatas>() {
        @Override
        public CmdDatas createFromParcel(Parcel in) {
            return new CmdDatas(in);
        }

        @Override
        public CmdDatas[] newArray(int size) {
            return new CmdDatas[size];
        }
    };
}
