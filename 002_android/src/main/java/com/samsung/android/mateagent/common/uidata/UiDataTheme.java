/*
 * Holds one theme package's details as strings and carries them across process boundaries as a
 * Parcelable. writeToParcel and the private Parcel constructor move the same nine fields in the
 * same order, and the two must stay in step. osHelper is not parcelled, so an unparcelled copy has
 * it null. Hashing is built from those nine fields.
 */
package com.samsung.android.mateagent.common.uidata;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.matecommon.library.util.SecurityUtils;
import com.samsung.android.matecommon.library.util.UtilBase;

import java.util.Objects;

/**
 * The type contain bean for theme apk.
 */

public class UiDataTheme implements Parcelable {
    public String pkgSize;
    public String packageName;
    public String packageUrl;
    public String apkPath;
    public String themeType;
    private String thName;
    private String revision;
    private String defaultTheme;
    private String os;
    private UtilBase osHelper;

    /**
     * Here apkPath starts null, whereas the other two public constructors set it to an empty
     * string and fill placeholder defaults.
     */
    public UiDataTheme(String thName, String pkgUrl, String pkgName, String revision, String pkgSize, String defaultTheme, String componentType, String os) {
        this.thName = thName;
        this.packageUrl = pkgUrl;
        this.packageName = pkgName;
        this.revision = revision;
        this.pkgSize = pkgSize;
        this.defaultTheme = defaultTheme;
        this.apkPath = null;
        this.themeType = componentType;
        this.os = os;
    }

    /**
     * Builds a placeholder theme for a package with no details yet: revision and size are "0" and
     * it is not the default. The OS version comes from SecurityUtils rather than from the caller.
     */
    public UiDataTheme(String pkgName, String componentType, UtilBase utilBase) {
        this.thName = "";
        this.packageUrl = "";
        this.packageName = pkgName;
        revision = "0";
        pkgSize = "0";
        defaultTheme = "no";
        apkPath = "";
        this.themeType = componentType;
        osHelper = utilBase;
        this.os = SecurityUtils.getOsVersion();
    }

    public UiDataTheme(String pkgName, String componentType, String os) {
        this.thName = "";
        this.packageUrl = "";
        this.packageName = pkgName;
        revision = "0";
        pkgSize = "0";
        defaultTheme = "no";
        apkPath = "";
        this.themeType = componentType;
        this.os = os;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * would shift every value.
     */
    private UiDataTheme(Parcel in) {
        this.thName = in.readString();
        this.packageUrl = in.readString();
        this.packageName = in.readString();
        this.revision = in.readString();
        this.pkgSize = in.readString();
        this.defaultTheme = in.readString();
        this.apkPath = in.readString();
        this.themeType = in.readString();
        this.os = in.readString();
    }

    public final String getThName() {
        return this.thName;
    }

    public final String getPkgName() {
        return this.packageName;
    }

    /**
     * Returns 0 when revision is not a number, for example "" or "1a". parseInt also throws
     * NumberFormatException on null, so a null revision gives 0 as well.
     */
    public final int getRevision() {
        try {
            return Integer.parseInt(this.revision);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A null value counts as "no".
     */
    private String getDefaultTheme() {
        return this.defaultTheme == null ? "no" : this.defaultTheme;
    }

    /**
     * True only for "yes" in any letter case, such as "YES". Anything else, null included, gives
     * false.
     */
    public final boolean isDefaultTheme() {
        return getDefaultTheme() != null && getDefaultTheme().equalsIgnoreCase("yes");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thName);
        dest.writeString(this.packageUrl);
        dest.writeString(this.packageName);
        dest.writeString(this.revision);
        dest.writeString(this.pkgSize);
        dest.writeString(this.defaultTheme);
        dest.writeString(this.apkPath);
        dest.writeString(this.themeType);
        dest.writeString(this.os);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UiDataTheme> CREATOR = new Creator<UiDataTheme>() {
        public UiDataTheme createFromParcel(Parcel in) {
            return new UiDataTheme(in);
        }

        public UiDataTheme[] newArray(int size) {
            return new UiDataTheme[size];
        }
    };

    public boolean equals(Object obj) {
        return obj instanceof UiDataTheme && obj.hashCode() == hashCode();
    }

    /**
     * Taken from the parcelled fields, so equal themes that were built or unparcelled apart match.
     */
    public int hashCode() {
        return Objects.hash(thName, packageUrl, packageName, revision, pkgSize, defaultTheme, apkPath, themeType, os);
    }

    /**
     * packageUrl is labelled pkgUrl and themeType is labelled componentType, matching the
     * constructor parameter names.
     */
    public String toString () {
        String buffer = "\n thName: " + thName + "\n" +
                " pkgUrl: " + packageUrl + "\n" +
                " pkgName: " + packageName + "\n" +
                " revision: " + revision + "\n" +
                " pkgSize: " + pkgSize + "\n" +
                " defaultTheme: " + defaultTheme + "\n" +
                " apkPath: " + apkPath + "\n" +
                " componentType: " + themeType + "\n" +
                " os: " + os + "\n";
        return buffer;
    }
}
