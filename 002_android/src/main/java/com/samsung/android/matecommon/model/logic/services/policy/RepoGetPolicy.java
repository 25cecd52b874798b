/*
 * Holds a policy response that Gson fills from JSON and that can pass between Android components
 * as a Parcelable. Per-service settings sit in an array of services, each with named plan entries
 * whose values are strings. Every per-service getter goes through findPolicy to pick one entry by
 * service id and plan name. It then reads that entry's value as raw text, as a "1" flag or as an
 * integer. App-level and terms getters read the app and tnp blocks, giving 0, false or null when a
 * block is absent. Each type writes and reads its fields in one fixed order that both sides must
 * share.
 */
package com.samsung.android.matecommon.model.logic.services.policy;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RepoGetPolicy implements Parcelable {

    @SerializedName("country")
    private String country;

    /**
     * Each entry's name holds a service id as a decimal string. findPolicy compares it exactly
     * with Integer.toString of the requested id, so "7" matches 7 but "07" does not.
     */
    @SerializedName("svc")
    private Svc[] services;

    @SerializedName("last_modified")
    private long lastModified;

    @SerializedName("tnp")
    private TnP tnP;

    @SerializedName("app")
    private App app;

    @SerializedName("revision")
    private int revision;

    /**
     * Reads fields in exactly the order writeToParcel writes them: country, lastModified,
     * services, tnP, app, revision. Changing one side alone shifts every later read.
     */
    protected RepoGetPolicy(Parcel in) {
        country = in.readString();
        lastModified = in.readLong();
        // A null array written by writeTypedArray comes back as null here, which is why
        // hasServices and findPolicy check for null.
        services = in.createTypedArray(Svc.CREATOR);
        // The class loader lets the parcel find the nested type's creator. A block written as null
        // is read back as null.
        tnP = in.readParcelable(TnP.class.getClassLoader());
        app = in.readParcelable(App.class.getClassLoader());
        revision = in.readInt();
    }

    public static final Creator<RepoGetPolicy> CREATOR = new Creator<RepoGetPolicy>() {
        @Override
        public RepoGetPolicy createFromParcel(Parcel in) {
            return new RepoGetPolicy(in);
        }

        @Override
        public RepoGetPolicy[] newArray(int size) {
            return new RepoGetPolicy[size];
        }
    };

    /**
     * 0 when the response had no app block; otherwise the server's value is passed through
     * unchanged.
     */
    public final int getPollPeriod() {
        return (app != null) ? app.pollPeriod : 0;
    }

    public final boolean isAppVersionTypeTwo() {
        return app != null && app.appVersionType == 2;
    }

    /**
     * Only the lowercase string "y" counts, so "Y", "yes" or a null value give false.
     */
    public final boolean isAppInUse() {
        return app != null && "y".equals(app.appUse);
    }

    /**
     * Treats a stored "0" like a missing entry, so "0" gives null while "3" comes back as "3".
     */
    public final String getServiceType(int serviceId) {
        SvcPolicy svcPolicy = findPolicy(serviceId, "serviceType");
        return svcPolicy != null && !"0".equals(svcPolicy.planValue) ? svcPolicy.planValue : null;
    }

    /**
     * Returns the stored string with no parsing. This can be null both when the entry is missing
     * and when it exists without a value.
     */
    public final String getPortalVersion(int serviceId) {
        SvcPolicy svcPolicy = findPolicy(serviceId, "portalVer");
        return svcPolicy != null ? svcPolicy.planValue : null;
    }

    public final String getContentVersion(int serviceId) {
        SvcPolicy svcPolicy = findPolicy(serviceId, "contentVer");
        return svcPolicy != null ? svcPolicy.planValue : null;
    }

    public final String getContentStart(int serviceId) {
        SvcPolicy svcPolicy = findPolicy(serviceId, "contentStart");
        return svcPolicy != null ? svcPolicy.planValue : null;
    }

    public final String getContentEnd(int serviceId) {
        SvcPolicy svcPolicy = findPolicy(serviceId, "contentEnd");
        return svcPolicy != null ? svcPolicy.planValue : null;
    }

    /**
     * A flag is on only for the exact string "1"; "true", " 1" or a missing entry all give false.
     */
    public final boolean isActivated(int serviceId) {
        SvcPolicy svcPolicy = findPolicy(serviceId, "activated");
        return svcPolicy != null && "1".equals(svcPolicy.planValue);
    }

    /**
     * Uses the same "1" rule as isActivated, read from the posEnabled entry.
     */
    public final boolean isPosEnabled(int serviceId) {
        SvcPolicy svcPolicy = findPolicy(serviceId, "posEnabled");
        return svcPolicy != null && "1".equals(svcPolicy.planValue);
    }

    /**
     * The app block's version type as the update mode (2 is the forced update); 0 without one.
     */
    public final int getUpdateMode() {
        return (app != null) ? app.appVersionType : 0;
    }

    /**
     * The revision of the agent policy the server sent.
     */
    public final int getAgentPolicy() {
        return revision;
    }

    /**
     * Parsed through getIntPlan, so a stored "abc" and a stored "0" both give 0.
     */
    public final int getServiceStatus(int serviceId) {
        return getIntPlan(serviceId, "serviceStatus");
    }

    public final int getServiceLevel(int serviceId) {
        return getIntPlan(serviceId, "serviceLevel");
    }

    /**
     * Only the exact string "1" counts as free, like the other flags.
     */
    public final boolean isFreeService(int serviceId) {
        SvcPolicy svcPolicy = findPolicy(serviceId, "freeService");
        return svcPolicy != null && "1".equals(svcPolicy.planValue);
    }

    // A missing or non-numeric plan value reads as 0.
    private int getIntPlan(int serviceId, String planName) {
        SvcPolicy svcPolicy = findPolicy(serviceId, planName);
        try {
            // Trimming first lets padded values parse, so " 12 " gives 12. A signed "-1" gives -1.
            // A value beyond int range such as "99999999999" makes parseInt throw, which lands in
            // the catch and gives 0.
            return svcPolicy != null && svcPolicy.planValue != null ? Integer.parseInt(svcPolicy.planValue.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * False for both a missing array and an empty one. A non-empty array can still hold null
     * entries, which findPolicy skips.
     */
    public final boolean hasServices() {
        return services != null && services.length > 0;
    }

    // Only the first service whose name matches the id is searched.
    private SvcPolicy findPolicy(int serviceId, String planName) {
        if (services == null) {
            return null;
        }
        for (Svc svc : services) {
            if (svc != null && svc.serviceName != null) {
                // Compared case by case as text, so a name with spaces or leading zeros never
                // matches.
                if (Integer.toString(serviceId).equals(svc.serviceName)) {
                    if (svc.policies != null) {
                        for (SvcPolicy policy : svc.policies) {
                            // Plan names are compared case-sensitively. If a service lists the
                            // same plan name twice, the first one wins.
                            if (policy != null && planName.equals(policy.planName)) {
                                return policy;
                            }
                        }
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Null when there is no tnp block; otherwise the string is returned exactly as parsed.
     */
    public final String getTnc() {
        return (tnP != null) ? tnP.tnc : null;
    }

    public final String getPp() {
        return (tnP != null) ? tnP.pp : null;
    }

    public final String getPdu() {
        return (tnP != null) ? tnP.pdu : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeLong(lastModified);
        // The flags value is passed on to the nested writes so the element types receive the same
        // context.
        dest.writeTypedArray(services, flags);
        dest.writeParcelable(tnP, flags);
        dest.writeParcelable(app, flags);
        dest.writeInt(revision);
    }

    /**
     * One named plan entry of a service. findPolicy reads only its name and value, while the
     * version is just carried through parceling.
     */
    static class SvcPolicy implements Parcelable {
        @SerializedName("plc_nm")
        private String planName;

        @SerializedName("plc_val")
        private String planValue;

        @SerializedName("plc_ver")
        private int planVersion;

        /**
         * Reads name, value, then version, matching writeToParcel below.
         */
        protected SvcPolicy(Parcel in) {
            planName = in.readString();
            planValue = in.readString();
            planVersion = in.readInt();
        }

        public static final Creator<SvcPolicy> CREATOR = new Creator<SvcPolicy>() {
            @Override
            public SvcPolicy createFromParcel(Parcel in) {
                return new SvcPolicy(in);
            }

            @Override
            public SvcPolicy[] newArray(int size) {
                return new SvcPolicy[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(planName);
            dest.writeString(planValue);
            dest.writeInt(planVersion);
        }
    }

    /**
     * Holds the three terms strings read by getTnc, getPp and getPdu. When built from a parcel,
     * the empty defaults are replaced by whatever was written, which may be null.
     */
    static class TnP implements Parcelable {
        @SerializedName("tnc")
        private String tnc = "";

        @SerializedName("pp")
        private String pp = "";

        @SerializedName("pdu")
        private String pdu = "";

        protected TnP(Parcel in) {
            tnc = in.readString();
            pp = in.readString();
            pdu = in.readString();
        }

        public static final Creator<TnP> CREATOR = new Creator<TnP>() {
            @Override
            public TnP createFromParcel(Parcel in) {
                return new TnP(in);
            }

            @Override
            public TnP[] newArray(int size) {
                return new TnP[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tnc);
            dest.writeString(pp);
            dest.writeString(pdu);
        }
    }

    /**
     * App-level settings. Of these, the outer getters read only appUse, pollPeriod and
     * appVersionType. appVersion and appName are only carried through parceling.
     */
    static class App implements Parcelable {
        @SerializedName("app_use")
        private String appUse;

        @SerializedName("poll_period")
        private int pollPeriod;

        @SerializedName("app_version")
        private String appVersion;

        @SerializedName("app_version_type")
        private int appVersionType;

        @SerializedName("app_name")
        private String appName;

        /**
         * Field order here mirrors writeToParcel: string, int, string, int, string. Moving one
         * read breaks every read after it.
         */
        protected App(Parcel in) {
            appUse = in.readString();
            pollPeriod = in.readInt();
            appVersion = in.readString();
            appVersionType = in.readInt();
            appName = in.readString();
        }

        public static final Creator<App> CREATOR = new Creator<App>() {
            @Override
            public App createFromParcel(Parcel in) {
                return new App(in);
            }

            @Override
            public App[] newArray(int size) {
                return new App[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appUse);
            dest.writeInt(pollPeriod);
            dest.writeString(appVersion);
            dest.writeInt(appVersionType);
            dest.writeString(appName);
        }
    }

    /**
     * One service entry. findPolicy uses only its name and its policies; svcCode and svcUse are
     * kept for parceling.
     */
    static class Svc implements Parcelable {
        @SerializedName("svc_cd")
        private int svcCode;

        @SerializedName("svc_nm")
        private String serviceName;

        @SerializedName("svc_use")
        private String svcUse;

        @SerializedName("policy")
        private SvcPolicy[] policies;

        /**
         * The policies array is read last, matching writeToParcel. A null array round-trips as
         * null, which findPolicy checks before looping.
         */
        protected Svc(Parcel in) {
            svcCode = in.readInt();
            serviceName = in.readString();
            svcUse = in.readString();
            policies = in.createTypedArray(SvcPolicy.CREATOR);
        }

        public static final Creator<Svc> CREATOR = new Creator<Svc>() {
            @Override
            public Svc createFromParcel(Parcel in) {
                return new Svc(in);
            }

            @Override
            public Svc[] newArray(int size) {
                return new Svc[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(svcCode);
            dest.writeString(serviceName);
            dest.writeString(svcUse);
            dest.writeTypedArray(policies, flags);
        }
    }
}
