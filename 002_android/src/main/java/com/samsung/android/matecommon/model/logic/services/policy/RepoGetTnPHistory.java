/*
 * Holds a history of terms documents in three arrays, each filled by Gson from its own JSON key.
 * Each entry in these arrays carries a version string and a date string. Parcel constructors are
 * private, so other classes create parceled instances through the CREATOR fields. Parceling writes
 * the three arrays in one fixed order that the constructor reads back in the same order.
 */
package com.samsung.android.matecommon.model.logic.services.policy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RepoGetTnPHistory implements Parcelable {

    @SerializedName("tnc")
    private TnC[] mTnC;

    @SerializedName("pp")
    private PP[] mPP;

    @SerializedName("pdu")
    private PDU[] mPDU;

    public static final Parcelable.Creator<RepoGetTnPHistory> CREATOR = new Parcelable.Creator<RepoGetTnPHistory>() {
        @Override
        public RepoGetTnPHistory createFromParcel(Parcel in) { return new RepoGetTnPHistory(in); }

        @Override
        public RepoGetTnPHistory[] newArray(int size) { return new RepoGetTnPHistory[size]; }
    };

    /**
     * Reads tnc, pp, then pdu, mirroring writeToParcel; swapping any two would feed one type's
     * data to another's creator.
     */
    private RepoGetTnPHistory(Parcel parcel) {
        // An array written as null is read back as null, so callers of the getters must handle a
        // missing history.
        mTnC = parcel.createTypedArray(TnC.CREATOR);
        mPP = parcel.createTypedArray(PP.CREATOR);
        mPDU = parcel.createTypedArray(PDU.CREATOR);
    }

    /**
     * Returns the internal array itself, so changes a caller makes to its elements show up in this
     * object as well.
     */
    public TnC[] getTnC() {
        return mTnC;
    }

    public PP[] getPP() {
        return mPP;
    }

    public PDU[] getPDU() {
        return mPDU;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each array is written with its length first, or a null marker, which createTypedArray in
        // the constructor relies on.
        dest.writeTypedArray(mTnC, 0);
        dest.writeTypedArray(mPP, 0);
        dest.writeTypedArray(mPDU, 0);
    }

    /**
     * A terms-and-conditions history entry whose public fields are read directly by other code.
     */
    public static class TnC implements Parcelable {
        @SerializedName("version")
        public String version;

        @SerializedName("date")
        public String date;

        /**
         * Reads version then date, the order writeToParcel uses. Either value may be null.
         */
        private TnC(Parcel parcel) {
            this.version = parcel.readString();
            this.date = parcel.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.version);
            parcel.writeString(this.date);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TnC> CREATOR = new Creator<TnC>() {
            public TnC createFromParcel(Parcel parcel) {
                return new TnC(parcel);
            }

            public TnC[] newArray(int size) {
                return new TnC[size];
            }
        };
    }

    /**
     * Has the same shape and parcel order as TnC, with getters over its public fields.
     */
    public static class PP implements Parcelable {
        @SerializedName("version")
        public String version;

        @SerializedName("date")
        public String date;

        private PP(Parcel parcel) {
            this.version = parcel.readString();
            this.date = parcel.readString();
        }

        public final String getVersion() {
            return version;
        }

        public final String getDate() {
            return date;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.version);
            parcel.writeString(this.date);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PP> CREATOR = new Creator<PP>() {
            public PP createFromParcel(Parcel parcel) {
                return new PP(parcel);
            }

            public PP[] newArray(int size) {
                return new PP[size];
            }
        };
    }

    /**
     * Has the same two fields and parcel order as TnC, but private and with no accessors in this
     * class.
     */
    public static class PDU implements Parcelable {
        @SerializedName("version")
        private String version;

        @SerializedName("date")
        private String date;

        private PDU(Parcel parcel) {
            this.version = parcel.readString();
            this.date = parcel.readString();
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.version);
            parcel.writeString(this.date);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PDU> CREATOR = new Creator<PDU>() {
            public PDU createFromParcel(Parcel parcel) {
                return new PDU(parcel);
            }

            public PDU[] newArray(int size) {
                return new PDU[size];
            }
        };
    }
}
