/*
 * Holds everything known about one accessory and its service as an InternalState record, and lets
 * Android Parcels carry that record between components. A record can be filled field by field
 * through AccessoryDataBuilder, taken from a MateData or FsAccessory, looked up in the database by
 * serial number, or copied from another AccessoryData. After that, the builder's null-tolerant
 * static helpers change single fields of the built object. InternalState exposes its fields only
 * through static getters and setters. Its Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. getServiceType may replace the stored type with the one in the
 * service database while a setup wizard runs for the accessory.
 */
package com.samsung.android.mateagent.model.beans;

import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.samsung.android.mateagent.dbaccess.DbManagerProvider;
import com.samsung.android.mateagent.model.deeplink.AppLinkInfo;
import com.samsung.android.mateagent.model.setup.SetupCompleteState;
import com.samsung.android.mateagent.model.setup.SplashInfo;
import com.samsung.android.mateagent.util.context.AppContextHolder;
import com.samsung.android.matecommon.data.MateData;
import com.samsung.android.matecommon.library.util.SecurityUtils;
import com.samsung.android.matecommon.model.database.DatabaseManager;
import com.samsung.android.matecommon.model.logic.services.policy.RepoGetPolicy;
import com.samsung.android.sdk.friends.fsl.FsAccessory;
import com.samsung.android.sdk.friends.fsl.FslException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * The outer object is a thin shell: all accessory values live in internalState, and the outer
 * class only adds the database handle needed to resolve the service type.
 */
public class AccessoryData implements Parcelable {
    /**
     * Public and shared by reference: getInternalState and the builder helpers hand out this same
     * object, so any write through them changes this accessory.
     */
    public InternalState internalState;
    /**
     * Set only by the serial-number constructor or lazily by getServiceType. The copy constructor
     * does not pass it on and it is not written to the Parcel, so copies and unparcelled objects
     * fetch it again on demand.
     */
    private DatabaseManager serviceLookup;

    /**
     * Each setter writes into one fresh InternalState and returns the builder for chaining. The
     * static helpers further down work on an already built AccessoryData, not on the builder.
     */
    public static final class AccessoryDataBuilder {
        public InternalState internalState;

        public AccessoryDataBuilder() {
            internalState = new InternalState();
        }

        public final AccessoryDataBuilder setServiceId(int serviceId) {
            internalState.serviceId = serviceId;
            return this;
        }

        public final AccessoryDataBuilder setServiceType(int serviceType) {
            InternalState.setServiceType(internalState, serviceType);
            return this;
        }

        /**
         * A null serial leaves both the serial and its code unset. Otherwise serialCode becomes
         * the second character, e.g. "R3X" gives '3'. A one-character serial makes charAt(1) throw
         * StringIndexOutOfBoundsException.
         */
        public final AccessoryDataBuilder setSerialNumber(String serialNumber) {
            if (serialNumber != null) {
                internalState.serialNumber = serialNumber;
                internalState.serialCode = serialNumber.charAt(1);
                return this;
            }

            return this;
        }

        public final AccessoryDataBuilder setLocale(String locale) {
            InternalState.setLocale(internalState, locale);
            return this;
        }

        public final AccessoryDataBuilder setReadyFlag(boolean z) {
            internalState.ready = z;
            return this;
        }

        public final AccessoryDataBuilder setEnabled(boolean z) {
            internalState.enabled = true;
            return this;
        }

        public final AccessoryDataBuilder setExpiry(long j) {
            internalState.expiry = j;
            return this;
        }

        public final AccessoryDataBuilder setConnectedFlag(boolean connected) {
            internalState.connected = connected;
            return this;
        }

        /**
         * Takes the same MateData fields as the MateData constructor. It does not decode a pairing
         * code from the extra bytes and does not touch the connected flag, so those keep their
         * builder values.
         */
        public final AccessoryDataBuilder applyAccessory(MateData mateData) {
            InternalState.setServiceType(internalState, mateData.type);
            internalState.serialNumber = mateData.serialNo;
            internalState.serialCode = mateData.getSecondSerialChar();
            internalState.serviceId = mateData.mServiceId;
            internalState.expiry = mateData.timeStamp;
            InternalState.setData(internalState, mateData.data);
            // The length follows the array, with 0 for a null array, so writeToParcel writes no
            // bytes for a missing payload.
            InternalState.setDataLength(internalState, mateData.data != null? mateData.data.length : 0);
            internalState.extra = mateData.extraData;
            internalState.extraLength = mateData.extraData != null? mateData.extraData.length: 0;
            return this;
        }

        public final AccessoryDataBuilder setScanResult(ScanResult scanResult) {
            InternalState.setScanResult(internalState, scanResult);
            return this;
        }

        /**
         * Accessory event data: whether the accessory passed authentication, the firmware version
         * it reported and its name.
         */
        public final AccessoryDataBuilder authenticated(boolean authenticated) {
            internalState.authenticated = authenticated;
            return this;
        }

        public final AccessoryDataBuilder firmwareVersion(int firmwareVersion) {
            internalState.firmwareVersion = firmwareVersion;
            return this;
        }

        public final AccessoryDataBuilder accessoryName(String name) {
            InternalState.setName(internalState, name);
            return this;
        }

        /**
         * The content type stored for the service, used while no policy is at hand.
         */
        public final AccessoryDataBuilder contentType(String contentType) {
            internalState.contentType = contentType;
            return this;
        }

        public final AccessoryDataBuilder setForcedAppUpdating(boolean forcedAppUpdating) {
            internalState.forcedAppUpdating = forcedAppUpdating;
            return this;
        }

        public final AccessoryDataBuilder setNeedInstall(boolean needInstall) {
            internalState.needInstall = needInstall;
            return this;
        }

        public final AccessoryDataBuilder setPairingCode(int pairingCode) {
            internalState.pairingCode = pairingCode;
            return this;
        }

        /**
         * A builder yields exactly one object. After build its state is null, so a second build
         * returns an AccessoryData with a null internalState, and any setter called afterwards
         * throws NullPointerException.
         */
        public final AccessoryData build() {
            try {
                return new AccessoryData(this.internalState);
            } finally {
                // Dropping the reference in finally keeps later builder calls from changing the
                // object that was just returned.
                this.internalState = null;
            }
        }

        /**
         * Every static helper below returns its argument unchanged when it is null and otherwise
         * writes one field of the live state. The same instance comes back, so calls can be
         * chained without null checks in between.
         */
        public static AccessoryData setFileName(AccessoryData accessoryData, String fileName) {
            if (accessoryData != null) {
                InternalState.setFileName(accessoryData.internalState, fileName);
            }

            return accessoryData;
        }

        /**
         * Only exactly 1 sets the flag; 0, 2 or -1 all leave isNew false.
         */
        public static AccessoryData setNew(AccessoryData accessoryData, int flag) {
            if (accessoryData != null) {
                accessoryData.internalState.isNew = flag == 1;
            }

            return accessoryData;
        }

        public static AccessoryData setSecondary(AccessoryData accessoryData, int flag) {
            if (accessoryData != null) {
                accessoryData.internalState.secondary = flag == 1;
            }

            return accessoryData;
        }

        public static AccessoryData setTimestamp(AccessoryData accessoryData, long timestamp) {
            if (accessoryData != null) {
                accessoryData.internalState.timestamp = timestamp;
            }

            return accessoryData;
        }

        /**
         * Writes the name field, the same slot that setServiceName and accessoryName fill and that
         * getName, getServiceName and getResourceId read, so whichever of these runs last decides
         * all four readings.
         */
        public static AccessoryData setResourceId(AccessoryData accessoryData, String resourceId) {
            if (accessoryData != null) {
                accessoryData.internalState.name = resourceId;
            }

            return accessoryData;
        }

        /**
         * getInternalState returns the same object as the direct field access used by the
         * neighbouring helpers, so both forms write the same state.
         */
        public static AccessoryData setSourceName(AccessoryData accessoryData, String sourceName) {
            if (accessoryData != null) {
                getInternalState(accessoryData).sourceName = sourceName;
            }

            return accessoryData;
        }

        public static AccessoryData setModelName(AccessoryData accessoryData, String modelName) {
            if (accessoryData != null) {
                accessoryData.internalState.modelName = modelName;
            }

            return accessoryData;
        }

        /**
         * The setup-complete state travels through a Parcel as a Serializable; isSetupCompleted
         * compares it with COMPLETED.
         */
        public static AccessoryData setSetupCompleteState(AccessoryData accessoryData, SetupCompleteState state) {
            if (accessoryData != null) {
                getInternalState(accessoryData).setupCompleteState = state;
            }

            return accessoryData;
        }

        /**
         * The splash setup state is kept only in memory: writeToParcel does not write it, so an
         * unparcelled copy has it null.
         */
        public static AccessoryData setSetupState(AccessoryData accessoryData, SplashInfo state) {
            if (accessoryData != null) {
                getInternalState(accessoryData).setupState = state;
            }

            return accessoryData;
        }

        public static AccessoryData setConnectedState(AccessoryData accessoryData, boolean flag) {
            if (accessoryData != null) {
                accessoryData.internalState.connected = flag;
            }

            return accessoryData;
        }

        public static AccessoryData setPaired(AccessoryData accessoryData, boolean paired) {
            if (accessoryData != null) {
                accessoryData.internalState.paired = true;
            }

            return accessoryData;
        }

        public static AccessoryData setVisible(AccessoryData accessoryData, boolean visible) {
            if (accessoryData != null) {
                accessoryData.internalState.visible = true;
            }

            return accessoryData;
        }

        public static AccessoryData setUpdated(AccessoryData accessoryData, boolean updated) {
            if (accessoryData != null) {
                accessoryData.internalState.updated = true;
            }

            return accessoryData;
        }

        public static AccessoryData setReady(AccessoryData accessoryData, boolean ready) {
            if (accessoryData != null) {
                accessoryData.internalState.ready = ready;
            }

            return accessoryData;
        }

        /**
         * The target class is not parcelled either and is lost when the object crosses a Parcel.
         */
        public static AccessoryData setTargetClass(AccessoryData accessoryData, Class targetClass) {
            if (accessoryData != null) {
                InternalState.setTargetClass(accessoryData.internalState, targetClass);
            }

            return accessoryData;
        }

        public static AccessoryData clearExpiry(AccessoryData accessoryData, long expiryDate) {
            if (accessoryData != null) {
                accessoryData.internalState.expiry = -1;
            }

            return accessoryData;
        }

        /**
         * Flags of an accessory event: an update was asked for and is allowed (a self-update of
         * the agent sets both), and the server policy has to be checked before it is handled.
         */
        public static AccessoryData setUpdateRequested(AccessoryData accessoryData, boolean updateRequested) {
            if (accessoryData != null) {
                accessoryData.internalState.updateRequested = updateRequested;
            }

            return accessoryData;
        }

        public static AccessoryData setUpdateAllowed(AccessoryData accessoryData, boolean updateAllowed) {
            if (accessoryData != null) {
                accessoryData.internalState.updateAllowed = updateAllowed;
            }

            return accessoryData;
        }

        public static AccessoryData setPolicyRequired(AccessoryData accessoryData, boolean policyRequired) {
            if (accessoryData != null) {
                accessoryData.internalState.policyRequired = policyRequired;
            }

            return accessoryData;
        }

        public static AccessoryData setServiceName(AccessoryData accessoryData, String serviceName) {
            if (accessoryData != null) {
                InternalState.setName(accessoryData.internalState, serviceName);
            }

            return accessoryData;
        }

        public static AccessoryData setServiceId(AccessoryData accessoryData, int serviceId) {
            if (accessoryData != null) {
                accessoryData.internalState.serviceId = serviceId;
            }

            return accessoryData;
        }

        /**
         * Setup data from the guide step: whether the service limits how many accessories may
         * register, and the expiry time it gave (-1 for none).
         */
        public static AccessoryData setRegistrationLimited(AccessoryData accessoryData, boolean registrationLimited) {
            if (accessoryData != null) {
                accessoryData.internalState.registrationLimited = registrationLimited;
            }

            return accessoryData;
        }

        /**
         * The expiry given here is stored as is, so passing -1 makes isExpiryDisabled report true.
         */
        public static AccessoryData setExpiryTime(AccessoryData accessoryData, long expiryTime) {
            if (accessoryData != null) {
                accessoryData.internalState.expiry = expiryTime;
            }

            return accessoryData;
        }

        /**
         * Choices from the legal step; as with setNew, only a flag of exactly 1 means true.
         */
        public static AccessoryData setWifiOnly(AccessoryData accessoryData, int flag) {
            if (accessoryData != null) {
                accessoryData.internalState.wifiOnly = flag == 1;
            }

            return accessoryData;
        }

        public static AccessoryData setAccessoryAgreed(AccessoryData accessoryData, int flag) {
            if (accessoryData != null) {
                accessoryData.internalState.accessoryAgreed = flag == 1;
            }

            return accessoryData;
        }
    }

    /**
     * Delegates to the private constructor; the byte argument is not read.
     */
    AccessoryData(InternalState internalState, byte b) {
        this(internalState);
    }

    /**
     * Returns the live state, not a copy, so callers that change it change this accessory.
     */
    public static InternalState getInternalState(AccessoryData data) {
        return data.internalState;
    }

    private AccessoryData(InternalState internalState) {
        this.internalState = internalState;
    }

    /**
     * Builds an accessory from the database alone; serviceLookup must not be null, because it is
     * dereferenced at once.
     */
    public AccessoryData(String serialNumber, DatabaseManager serviceLookup) {
        this.serviceLookup = serviceLookup;
        this.internalState = new InternalState();

        this.internalState.serialNumber = serialNumber;
        // The service id comes from the serial number; the -1 check below treats -1 as "no service
        // for this serial".
        this.internalState.serviceId = this.serviceLookup.getServiceIdBySerial(serialNumber);
        // The attached flag is only asked for while a setup wizard runs for this service id and
        // serial; in every other case connected keeps its default, false.
        if (InternalState.getServiceId2(this.internalState) != -1 && this.serviceLookup.isSetupWizardActive(InternalState.getServiceId2(this.internalState),
                InternalState.getSerialNumber2(this.internalState))) {
            this.internalState.connected = this.serviceLookup.isAccessoryAttached(InternalState.getServiceId2(this.internalState),
                    InternalState.getSerialNumber2(this.internalState));
        }
    }

    /**
     * Fills the state from an accessory event and takes the connected flag from the caller,
     * decoding a pairing code from the extra bytes for some services.
     */
    public AccessoryData(MateData mateData, boolean connected) {
        this.internalState = new InternalState();

        InternalState.setServiceType(this.internalState, mateData.type);
        this.internalState.serialNumber = mateData.serialNo;
        this.internalState.serialCode = mateData.getSecondSerialChar();
        this.internalState.serviceId = mateData.mServiceId;
        this.internalState.expiry = mateData.timeStamp;
        InternalState.setData(this.internalState,  mateData.data);
        InternalState.setDataLength(this.internalState,  mateData.data != null? mateData.data.length: 0);
        this.internalState.extra = mateData.extraData;

        // serviceId must already be assigned, because the isInSetD test reads it from the state.
        // The first four extra bytes then form the pairing code, e.g. 00 00 01 02 gives 258. With
        // fewer than four bytes, getInt throws BufferUnderflowException.
        if (InternalState.getExtra(this.internalState) != null && MateData.isInSetD(InternalState.getServiceId2(this.internalState))) {
            ByteBuffer byteBuffer = ByteBuffer.wrap(InternalState.getExtra(this.internalState));
            // Big-endian is already ByteBuffer's default order; setting it makes the byte order of
            // the code explicit.
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            this.internalState.pairingCode = byteBuffer.getInt();
        }

        // The extra length is set only after the decode; the decode reads the array directly, not
        // this length.
        this.internalState.extraLength = mateData.extraData != null? mateData.extraData.length: 0;
        this.internalState.connected = connected;
    }

    /**
     * Copies field by field from another accessory. The byte arrays, the policy and the scan
     * result are shared by reference, not duplicated, and only the fields listed here are carried
     * over.
     */
    public AccessoryData(AccessoryData originAccessoryData) {
        this.internalState = new InternalState();

        this.internalState.serviceId = InternalState.getServiceId2(originAccessoryData.internalState);
        // Goes through getServiceType, so the copy can receive the database's service type instead
        // of the stored one while a setup wizard runs for the accessory.
        InternalState.setServiceType(this.internalState, originAccessoryData.getServiceType());
        this.internalState.serialNumber = InternalState.getSerialNumber2(originAccessoryData.internalState);
        this.internalState.timestamp = InternalState.getTimestamp(originAccessoryData.internalState);
        InternalState.setData(this.internalState, InternalState.getData(originAccessoryData.internalState));
        // The data length is recomputed from the source array rather than copied from the source's
        // dataLength.
        InternalState.setDataLength(this.internalState, InternalState.getData(originAccessoryData.internalState) != null? InternalState.getData(originAccessoryData.internalState).length: 0);
        this.internalState.extra = InternalState.getExtra(originAccessoryData.internalState);
        this.internalState.extraLength = InternalState.getExtra(originAccessoryData.internalState) != null? InternalState.getExtra(originAccessoryData.internalState).length: 0;
        // flags is read straight from the field because InternalState has no plain getter for it
        // (getFeatureFlags returns the same value).
        InternalState.setFlags(this.internalState, originAccessoryData.internalState.flags);
        this.internalState.enabled = InternalState.isEnabled(originAccessoryData.internalState);
        this.internalState.expiry = InternalState.getExpiry(originAccessoryData.internalState);
        InternalState.setPolicy(this.internalState, InternalState.getPolicy(originAccessoryData.internalState));
        this.internalState.sourceName = InternalState.getSourceName(originAccessoryData.internalState);
        InternalState.setTitle(this.internalState, InternalState.getTitle(originAccessoryData.internalState));
        InternalState.setActive(this.internalState, InternalState.isActive(originAccessoryData.internalState));
        this.internalState.modelName = InternalState.getModelName(originAccessoryData.internalState);
        InternalState.setIconUrl(this.internalState, InternalState.getIconUrl(originAccessoryData.internalState));
        InternalState.setColorName(this.internalState, InternalState.getColorName(originAccessoryData.internalState));
        InternalState.setFileName(this.internalState, InternalState.getFileName(originAccessoryData.internalState));
        this.internalState.serialCode = InternalState.getSerialCode(originAccessoryData.internalState);
        this.internalState.connected = InternalState.isConnected(originAccessoryData.internalState);
        InternalState.setCreatedAt(this.internalState, InternalState.getCreatedAt(originAccessoryData.internalState));
        InternalState.setPending(this.internalState, originAccessoryData.internalState.pending);
        this.internalState.paired = InternalState.isPaired(originAccessoryData.internalState);
        this.internalState.visible = InternalState.isVisible(originAccessoryData.internalState);
        this.internalState.updated = InternalState.isUpdated(originAccessoryData.internalState);
        this.internalState.locked = InternalState.isLocked(originAccessoryData.internalState);
        this.internalState.ready = InternalState.isReady(originAccessoryData.internalState);
        InternalState.setLocale(this.internalState, InternalState.getLocale(originAccessoryData.internalState));
        this.internalState.version = InternalState.getVersion(originAccessoryData.internalState);
        InternalState.setName(this.internalState, InternalState.getName(originAccessoryData.internalState));
        InternalState.setPath(this.internalState, InternalState.getPath(originAccessoryData.internalState));
        InternalState.setDescription(this.internalState, InternalState.getDescription(originAccessoryData.internalState));
        InternalState.setHidden(this.internalState, InternalState.isHidden(originAccessoryData.internalState));
        InternalState.setScanResult(this.internalState, InternalState.getScanResult(originAccessoryData.internalState));
        this.internalState.pairingCode = InternalState.getPairingCode(originAccessoryData.internalState);
        this.internalState.revision = originAccessoryData.internalState.revision;
        this.internalState.isNew = InternalState.isNew(originAccessoryData.internalState);
    }

    /**
     * Takes the fields the FsAccessory reports. Only the data length is stored, not the data
     * bytes, so data stays null here.
     */
    public AccessoryData(FsAccessory fsAccessory) throws FslException {
        this.internalState = new InternalState();

        this.internalState.serviceId = fsAccessory.getServiceId();
        InternalState.setServiceType(this.internalState, fsAccessory.getServiceType());
        this.internalState.serialNumber = fsAccessory.getSerialNumber();
        // The serial must have at least two characters, or charAt(1) throws.
        this.internalState.serialCode = this.internalState.serialNumber.charAt(1);
        this.internalState.expiry = fsAccessory.getTimestamp();
        InternalState.setDataLength(this.internalState, fsAccessory.getDataLength());
        this.internalState.connected = fsAccessory.isAttached();
    }

    /**
     * Two accessories match when both serials are non-null, the service ids are equal and the
     * serials are equal ignoring case. For example, service 5 with "ab12" matches service 5 with
     * "AB12", but not service 6 with "AB12". A null serial on either side never matches.
     */
    public final boolean isSameAccessory(AccessoryData anotherAccessoryData) {
        return anotherAccessoryData != null && InternalState.getSerialNumber2(this.internalState) != null &&
               InternalState.getSerialNumber2(anotherAccessoryData.internalState) != null && InternalState.getServiceId2(this.internalState) == InternalState.getServiceId2(anotherAccessoryData.internalState) &&
               InternalState.getSerialNumber2(this.internalState).equalsIgnoreCase(InternalState.getSerialNumber2(anotherAccessoryData.internalState));
    }

    /**
     * Flat record of every accessory value. Fields are reached only through the static accessors
     * below, and Parcel order is fixed by the constructor and writeToParcel.
     */
    public static class InternalState implements Parcelable {
        private int revision;
        private int serviceId;
        /**
         * displayName and deviceModel are not written to a Parcel; they are lost when the state is
         * unparcelled.
         */
        private String displayName;
        private long timestamp;
        private byte[] data;
        /**
         * -1 means the service has no expiry (see isExpiryDisabled); clearExpiry also writes -1.
         */
        private long expiry;
        private String sourceName;
        private AppLinkInfo deviceModel;
        private Class<?> targetClass;
        private SplashInfo setupState;
        private String title;
        private boolean active;
        private int serviceType;
        /**
         * Written to the Parcel ahead of data and decides whether any bytes follow, so it must
         * match data.length for a round trip to read back the same array.
         */
        private int dataLength;
        /**
         * Returned by both getFeatureFlags and setFlags; it is the only store for those flags.
         */
        private int flags;
        /**
         * When present, it answers the content queries for this serviceId; when null, those
         * queries fall back to defaults.
         */
        private RepoGetPolicy policy;
        private int extraLength;
        private byte[] extra;
        private String subtitle;
        private boolean enabled;
        private long lastSeen;
        private boolean hidden;
        private String serialNumber;
        private int pairingCode;
        private String modelName;
        private String iconUrl;
        private String colorName;
        private String fileName;
        /**
         * Second character of the serial; it is written to the Parcel as a single byte.
         */
        private char serialCode;
        private boolean isNew;
        private boolean secondary;
        private long createdAt;
        private boolean connected;
        private int state;
        private boolean pending;
        private boolean paired;
        private boolean visible;
        private boolean updated;
        private boolean ready;
        private boolean locked;
        private String locale;
        /**
         * Shared slot for the service name, the accessory name and the server resource id (see
         * setResourceId).
         */
        private String name;
        private String version;
        private String path;
        private ScanResult scanResult;
        private String description;
        private SetupCompleteState setupCompleteState;
        private int retryCount;
        private String privacyUrl;
        private String termsUrl;
        private String providerName;
        private String registerResponse;
        private String failReason;
        private boolean forcedAppUpdating;
        private boolean needInstall;
        private boolean removeRequested;
        private boolean authenticated;
        private int firmwareVersion;
        private boolean updateRequested;
        private boolean updateAllowed;
        private boolean policyRequired;
        private boolean themeNotSet;
        private boolean setupSkipped;
        private long featureState;
        private long supportedFeature;
        /**
         * Used by getContentType only when no policy is set.
         */
        private String contentType;
        private boolean registrationLimited;
        private String packageName;
        private String appName;
        private String contentUrl;
        private int serviceLevel;
        private boolean termsRequired;
        private boolean wifiOnly;
        private boolean accessoryAgreed;
        private String registeredResourceId;

        InternalState() {
        }

        /**
         * Reads back what writeToParcel wrote, in the same order. Adding, removing or reordering a
         * field on only one side shifts every later read and corrupts the rest of the object.
         */
        protected InternalState(Parcel source) {
            this.serviceId = source.readInt();
            this.serviceType = source.readInt();
            this.serialNumber = source.readString();
            this.timestamp = source.readLong();
            this.dataLength = source.readInt();

            // Bytes are read only when a positive length was written; otherwise data stays null,
            // matching the writer that skips the array.
            if (this.dataLength > 0) {
                this.data = new byte[this.dataLength];
                source.readByteArray(this.data);
            }

            this.extraLength = source.readInt();
            if (this.extraLength > 0) {
                this.extra = new byte[this.extraLength];
                source.readByteArray(this.extra);
            }

            this.flags = source.readInt();
            this.enabled = source.readByte() != 0;
            this.expiry = source.readLong();
            // Nested parcelables need their class's loader, so that an unparcel in another
            // component can find RepoGetPolicy.
            this.policy = source.readParcelable(RepoGetPolicy.class.getClassLoader());
            this.sourceName = source.readString();
            this.title = source.readString();
            this.active = source.readByte() != 0;
            this.modelName = source.readString();
            this.iconUrl = source.readString();
            this.colorName = source.readString();
            this.fileName = source.readString();
            // Single byte back to char, mirroring the byte write in writeToParcel.
            this.serialCode = (char) source.readByte();
            this.connected = source.readByte() != 0;
            this.createdAt = source.readLong();
            this.retryCount = source.readInt();
            // Read as Serializable and cast; it may come back null when none was set.
            this.setupCompleteState = (SetupCompleteState) source.readSerializable();
            this.isNew = source.readByte() != 0;
            this.secondary = source.readByte() != 0;
            this.pending = source.readByte() != 0;
            this.paired = source.readByte() != 0;
            this.visible = source.readByte() != 0;
            this.updated = source.readByte() != 0;
            this.locked = source.readByte() != 0;
            this.ready = source.readByte() != 0;
            this.locale = source.readString();
            this.version = source.readString();
            this.name = source.readString();
            this.path = source.readString();
            this.state = source.readInt();
            this.description = source.readString();
            this.subtitle = source.readString();
            this.hidden = source.readByte() != 0;
            // Platform scan result, read with the class loader of ScanResult.
            this.scanResult = source.readParcelable(ScanResult.class.getClassLoader());
            this.pairingCode = source.readInt();
            this.lastSeen = source.readLong();
            this.revision = source.readInt();
            this.privacyUrl = source.readString();
            this.termsUrl = source.readString();
            this.providerName = source.readString();
            this.registerResponse = source.readString();
            this.failReason = source.readString();
            this.forcedAppUpdating = source.readByte() != 0;
            this.needInstall = source.readByte() != 0;
            this.removeRequested = source.readByte() != 0;
            this.authenticated = source.readByte() != 0;
            this.firmwareVersion = source.readInt();
            this.updateRequested = source.readByte() != 0;
            this.updateAllowed = source.readByte() != 0;
            this.policyRequired = source.readByte() != 0;
            this.themeNotSet = source.readByte() != 0;
            this.setupSkipped = source.readByte() != 0;
            this.featureState = source.readLong();
            this.supportedFeature = source.readLong();
            this.contentType = source.readString();
            this.registrationLimited = source.readByte() != 0;
            this.packageName = source.readString();
            this.appName = source.readString();
            this.contentUrl = source.readString();
            this.serviceLevel = source.readInt();
            this.termsRequired = source.readByte() != 0;
            this.wifiOnly = source.readByte() != 0;
            this.accessoryAgreed = source.readByte() != 0;
            this.registeredResourceId = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Each field is written in the order the Parcel constructor reads it. A new field has to
         * be appended at the same position in both methods.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(serviceId);
            dest.writeInt(serviceType);
            dest.writeString(serialNumber);
            dest.writeLong(timestamp);
            dest.writeInt(dataLength);

            // Writes the array only for a positive length, so the reader knows from the length
            // alone whether bytes follow.
            if (dataLength > 0) {
                dest.writeByteArray(data);
            }

            dest.writeInt(extraLength);
            if (extraLength > 0) {
                dest.writeByteArray(extra);
            }

            dest.writeInt(this.flags);
            dest.writeByte((byte) (this.enabled ? 1 : 0));
            dest.writeLong(this.expiry);
            dest.writeParcelable(this.policy, flags);
            dest.writeString(this.sourceName);
            dest.writeString(this.title);
            dest.writeByte((byte) (this.active ? 1 : 0));
            dest.writeString(this.modelName);
            dest.writeString(this.iconUrl);
            dest.writeString(this.colorName);
            dest.writeString(this.fileName);
            // Only the low byte of serialCode is written.
            dest.writeByte((byte) this.serialCode);
            dest.writeByte((byte) (this.connected ? 1 : 0));
            dest.writeLong(this.createdAt);
            dest.writeInt(this.retryCount);
            dest.writeSerializable(this.setupCompleteState);
            dest.writeByte((byte) (this.isNew ? 1 : 0));
            dest.writeByte((byte) (this.secondary ? 1 : 0));
            dest.writeByte((byte) (this.pending ? 1 : 0));
            dest.writeByte((byte) (this.paired ? 1 : 0));
            dest.writeByte((byte) (this.visible ? 1 : 0));
            dest.writeByte((byte) (this.updated ? 1 : 0));
            dest.writeByte((byte) (this.locked ? 1 : 0));
            dest.writeByte((byte) (this.ready ? 1 : 0));
            dest.writeString(this.locale);
            dest.writeString(this.version);
            dest.writeString(this.name);
            dest.writeString(this.path);
            dest.writeInt(this.state);
            dest.writeString(this.description);
            dest.writeString(this.subtitle);
            dest.writeByte((byte) (this.hidden ? 1 : 0));
            dest.writeParcelable(this.scanResult, flags);
            dest.writeInt(this.pairingCode);
            dest.writeLong(this.lastSeen);
            dest.writeInt(this.revision);
            dest.writeString(this.privacyUrl);
            dest.writeString(this.termsUrl);
            dest.writeString(this.providerName);
            dest.writeString(this.registerResponse);
            dest.writeString(this.failReason);
            dest.writeByte((byte) (this.forcedAppUpdating ? 1 : 0));
            dest.writeByte((byte) (this.needInstall ? 1 : 0));
            dest.writeByte((byte) (this.removeRequested ? 1 : 0));
            dest.writeByte((byte) (this.authenticated ? 1 : 0));
            dest.writeInt(this.firmwareVersion);
            dest.writeByte((byte) (this.updateRequested ? 1 : 0));
            dest.writeByte((byte) (this.updateAllowed ? 1 : 0));
            dest.writeByte((byte) (this.policyRequired ? 1 : 0));
            dest.writeByte((byte) (this.themeNotSet ? 1 : 0));
            dest.writeByte((byte) (this.setupSkipped ? 1 : 0));
            dest.writeLong(this.featureState);
            dest.writeLong(this.supportedFeature);
            dest.writeString(this.contentType);
            dest.writeByte((byte) (this.registrationLimited ? 1 : 0));
            dest.writeString(this.packageName);
            dest.writeString(this.appName);
            dest.writeString(this.contentUrl);
            dest.writeInt(this.serviceLevel);
            dest.writeByte((byte) (this.termsRequired ? 1 : 0));
            dest.writeByte((byte) (this.wifiOnly ? 1 : 0));
            dest.writeByte((byte) (this.accessoryAgreed ? 1 : 0));
            dest.writeString(this.registeredResourceId);
        }

        /**
         * Lets Android recreate InternalState from a Parcel; AccessoryData's own Parcel
         * constructor uses it through readParcelable.
         */
        public static final Creator<InternalState> CREATOR = new Creator<InternalState>() {
            public final InternalState createFromParcel(Parcel source) {
                return new InternalState(source);
            }

            public final InternalState[] newArray(int size) {
                return new InternalState[size];
            }
        };

        public static boolean isActive(InternalState data) {
            return data.active;
        }

        public static long getTimestamp(InternalState data) {
            return data.timestamp;
        }

        public static byte[] getData(InternalState data) {
            return data.data;
        }

        public static boolean isEnabled(InternalState data) {
            return data.enabled;
        }

        public static String getModelName(InternalState data) {
            return data.modelName;
        }

        public static String getIconUrl(InternalState data) {
            return data.iconUrl;
        }

        public static String getColorName(InternalState data) {
            return data.colorName;
        }

        public static String getFileName(InternalState data) {
            return data.fileName;
        }

        public static long getLastSeen(InternalState data) {
            return data.lastSeen;
        }

        public static int getRetryCount(InternalState data) {
            return data.retryCount;
        }

        public static boolean isNew(InternalState data) {
            return data.isNew;
        }

        public static boolean isSecondary(InternalState data) {
            return data.secondary;
        }

        public static SetupCompleteState getSetupCompleteState(InternalState data) {
            return data.setupCompleteState;
        }

        public static int getState(InternalState data) {
            return data.state;
        }

        public static Class getTargetClass(InternalState data) {
            return data.targetClass;
        }

        public static String getSubtitle(InternalState data) {
            return data.subtitle;
        }

        public static String getDisplayName(InternalState data) {
            return data.displayName;
        }

        public static AppLinkInfo getDeviceModel(InternalState data) {
            return data.deviceModel;
        }

        public static SplashInfo getSetupState(InternalState data) {
            return data.setupState;
        }

        /**
         * getServiceId below is a plain alias for this getter; both return the same field.
         */
        public static int getServiceId2(InternalState data) {
            return data.serviceId;
        }

        public static int getServiceId(InternalState data) { return getServiceId2(data); }

        public static ScanResult setScanResult(InternalState data, ScanResult anotherScanResult) {
            data.scanResult = anotherScanResult;
            return anotherScanResult;
        }

        public static AppLinkInfo setDeviceModel(InternalState data, AppLinkInfo deviceModel) {
            data.deviceModel = deviceModel;
            return deviceModel;
        }

        public static RepoGetPolicy setPolicy(InternalState data, RepoGetPolicy policy) {
            data.policy = policy;
            return policy;
        }

        public static Class setTargetClass(InternalState data, Class targetClass) {
            data.targetClass = targetClass;
            return targetClass;
        }

        public static byte[] setData(InternalState data, byte[] bytes) {
            data.data = bytes;
            return bytes;
        }

        public static int setServiceType(InternalState data, int serviceType) {
            data.serviceType = serviceType;
            return serviceType;
        }

        public static String getSerialNumber2(InternalState data) {
            return data.serialNumber;
        }

        /**
         * getSerialNumber and toHeaderParam both just return the serial number.
         */
        public static String getSerialNumber(InternalState data) { return getSerialNumber2(data); }

        public static String toHeaderParam(InternalState data) { return getSerialNumber2(data); }

        /**
         * Returns the model name, not the name field that getResourceId returns.
         */
        public static String toResourceId(InternalState data) { return getModelName(data); }

        public static int setDataLength(InternalState data, int length) {
            data.dataLength = length;
            return length;
        }

        public static long setCreatedAt(InternalState data, long createdAt) {
            data.createdAt = createdAt;
            return createdAt;
        }

        public static String setTitle(InternalState data, String title) {
            data.title = title;
            return title;
        }

        public static boolean setActive(InternalState data, boolean value) {
            data.active = value;
            return value;
        }

        public static byte[] getExtra(InternalState data) {
            return data.extra;
        }

        public static char getSerialCode(InternalState data) {
            return data.serialCode;
        }

        public static long setLastSeen(InternalState data, long anotherLastSeen) {
            data.lastSeen = anotherLastSeen;
            return anotherLastSeen;
        }

        public static boolean setPending(InternalState data, boolean value) {
            data.pending = value;
            return value;
        }

        public static String setIconUrl(InternalState data, String iconUrl) {
            data.iconUrl = iconUrl;
            return iconUrl;
        }

        public static boolean isConnected(InternalState data) {
            return data.connected;
        }

        public static int setFlags(InternalState data, int flags) {
            data.flags = flags;
            return flags;
        }

        public static long getCreatedAt(InternalState data) {
            return data.createdAt;
        }

        public static String setColorName(InternalState data, String colorName) {
            data.colorName = colorName;
            return colorName;
        }

        public static String setFileName(InternalState data, String fileName) {
            data.fileName = fileName;
            return fileName;
        }

        public static boolean isPaired(InternalState data) {
            return data.paired;
        }

        public static int setState(InternalState data, int state) {
            data.state = state;
            return state;
        }

        public static String setLocale(InternalState data, String locale) {
            data.locale = locale;
            return locale;
        }

        public static boolean isVisible(InternalState data) {
            return data.visible;
        }

        public static boolean isUpdated(InternalState data) {
            return data.updated;
        }

        public static String setName(InternalState data, String name) {
            data.name = name;
            return name;
        }

        public static boolean setHidden(InternalState data, boolean hidden) {
            data.hidden = hidden;
            return hidden;
        }

        public static boolean isLocked(InternalState data) {
            return data.locked;
        }

        public static String setPath(InternalState data, String path) {
            data.path = path;
            return path;
        }

        public static boolean isReady(InternalState data) {
            return data.ready;
        }

        public static String setDescription(InternalState data, String description) {
            data.description = description;
            return description;
        }

        public static String getLocale(InternalState data) {
            return data.locale;
        }

        public static String setSubtitle(InternalState data, String subtitle) {
            data.subtitle = subtitle;
            return subtitle;
        }

        public static String getVersion(InternalState data) {
            return data.version;
        }

        public static String getServiceName(InternalState data) { return getName(data); }

        public static int getServiceType(InternalState data) {
            return data.serviceType;
        }

        public static String getName(InternalState data) {
            return data.name;
        }

        public static String getPath(InternalState data) {
            return data.path;
        }

        public static String getDescription(InternalState data) {
            return data.description;
        }

        public static boolean isHidden(InternalState data) {
            return data.hidden;
        }

        public static ScanResult getScanResult(InternalState data) {
            return data.scanResult;
        }

        public static int getPairingCode(InternalState data) {
            return data.pairingCode;
        }

        public static long getExpiry(InternalState data) {
            return data.expiry;
        }

        public static RepoGetPolicy getPolicy(InternalState data) {
            return data.policy;
        }

        public static String getTitle(InternalState data) {
            return data.title;
        }

        public static String getSourceName(InternalState data) {
            return data.sourceName;
        }

        /**
         * Setup data the wizard and the update service keep with the accessory: the CP's policy
         * and terms URLs and provider name, the register response (JSON), the last setup failure
         * text and the install, forced-update and removal flags. The server's resource id is the
         * name, as the setup completion writes and deregisters it.
         */
        public static String getResourceId(InternalState data) {
            return data.name;
        }

        public static String getPrivacyUrl(InternalState data) {
            return data.privacyUrl;
        }

        public static String setPrivacyUrl(InternalState data, String privacyUrl) {
            data.privacyUrl = privacyUrl;
            return privacyUrl;
        }

        public static String getTermsUrl(InternalState data) {
            return data.termsUrl;
        }

        public static String setTermsUrl(InternalState data, String termsUrl) {
            data.termsUrl = termsUrl;
            return termsUrl;
        }

        public static String getProviderName(InternalState data) {
            return data.providerName;
        }

        public static String setProviderName(InternalState data, String providerName) {
            data.providerName = providerName;
            return providerName;
        }

        public static String getRegisterResponse(InternalState data) {
            return data.registerResponse;
        }

        public static String setRegisterResponse(InternalState data, String registerResponse) {
            data.registerResponse = registerResponse;
            return registerResponse;
        }

        public static String getFailReason(InternalState data) {
            return data.failReason;
        }

        public static String setFailReason(InternalState data, String failReason) {
            data.failReason = failReason;
            return failReason;
        }

        public static boolean isForcedAppUpdating(InternalState data) {
            return data.forcedAppUpdating;
        }

        public static boolean isAppInstallRequired(InternalState data) {
            return data.needInstall;
        }

        /**
         * Same field as setFlags writes and the copy constructor copies.
         */
        public static int getFeatureFlags(InternalState data) {
            return data.flags;
        }

        public static boolean isPending(InternalState data) {
            return data.pending;
        }

        /**
         * Apps are not installed for an accessory on a retail (shop mode) device.
         */
        public static boolean isAppInstallSupported(InternalState data) {
            // The data argument is not read: the answer depends only on whether the device runs in
            // retail mode.
            return !SecurityUtils.isRetailMode2(AppContextHolder.getContext());
        }

        public static boolean isRemoveRequested(InternalState data) {
            return data.removeRequested;
        }

        public static boolean setRemoveRequested(InternalState data, boolean removeRequested) {
            data.removeRequested = removeRequested;
            return removeRequested;
        }

        public static boolean isSetupCompleted(InternalState data) {
            // A null setup-complete state counts as not completed.
            return data.setupCompleteState == SetupCompleteState.COMPLETED;
        }

        public static boolean hasSerialNumber(InternalState data) {
            // Both null and "" count as having no serial number.
            return data.serialNumber != null && !data.serialNumber.isEmpty();
        }

        /**
         * Service id and serial together; used where one accessory must not be mistaken for
         * another, e.g. as a PendingIntent request code.
         */
        public static String getUniqueId(InternalState data) {
            // For example, service 12 with serial "R3X" gives "12:R3X"; a null serial gives
            // "12:null".
            return data.serviceId + ":" + data.serialNumber;
        }

        /**
         * True unless the locale's script is written right to left.
         */
        public static boolean isLtrLanguage(InternalState data) {
            // A null locale falls back to the device default. A tag such as "ar" has a
            // right-to-left layout and gives false.
            Locale locale = data.locale != null ? Locale.forLanguageTag(data.locale) : Locale.getDefault();
            return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_LTR;
        }

        /**
         * The Bluetooth address the accessory advertised with, or null without a scan result.
         */
        public static String getBluetoothAddress(InternalState data) {
            // Guards both a missing scan result and a result without a device before the address
            // is read.
            if (data.scanResult == null || data.scanResult.getDevice() == null) {
                return null;
            }
            return data.scanResult.getDevice().getAddress();
        }

        /**
         * The content values below come from the service policy for this service id; null (or -1
         * for the polling period, the stored content type for the type) without a policy.
         */
        public static String getContentVersion(InternalState data) {
            return data.policy != null ? data.policy.getContentVersion(data.serviceId) : null;
        }

        public static String getContentType(InternalState data) {
            // Unlike the other content getters, the no-policy case returns the stored contentType
            // instead of null.
            return data.policy != null ? data.policy.getServiceType(data.serviceId) : data.contentType;
        }

        public static String getContentStart(InternalState data) {
            return data.policy != null ? data.policy.getContentStart(data.serviceId) : null;
        }

        public static String getContentEnd(InternalState data) {
            return data.policy != null ? data.policy.getContentEnd(data.serviceId) : null;
        }

        public static String getPortalVersion(InternalState data) {
            return data.policy != null ? data.policy.getPortalVersion(data.serviceId) : null;
        }

        public static int getPolicyPollingPeriod(InternalState data) {
            // The polling period is policy-wide, so serviceId is not passed.
            return data.policy != null ? data.policy.getPollPeriod() : -1;
        }

        /**
         * Read from the service row; false when the service is not in the database yet.
         */
        public static boolean isMultiResolutionEnabled(InternalState data) {
            DatabaseManager dbManager = DbManagerProvider.getDbManager(AppContextHolder.getContext());
            // Queries the database on every call. A missing database manager also yields false.
            return dbManager != null && dbManager.isMultiResolutionEnabled(data.serviceId);
        }

        /**
         * Event and activation data: no theme is set for the accessory yet, its setup was
         * skipped, the length of its data, and the feature state and supported features read from
         * the database for the activated accessory.
         */
        public static boolean setThemeNotSet(InternalState data, boolean themeNotSet) {
            data.themeNotSet = themeNotSet;
            return themeNotSet;
        }

        public static boolean isSetupSkipped(InternalState data) {
            return data.setupSkipped;
        }

        public static int getDataLength(InternalState data) {
            return data.dataLength;
        }

        public static long getFeatureState(InternalState data) {
            return data.featureState;
        }

        public static long setFeatureState(InternalState data, long featureState) {
            data.featureState = featureState;
            return featureState;
        }

        public static boolean isRegistrationLimited(InternalState data) {
            return data.registrationLimited;
        }

        /**
         * An expiry of -1 marks an accessory whose service has no expiry; it then keeps -1.
         */
        public static boolean isExpiryDisabled(InternalState data) {
            // Compares only with -1; 0 or any other negative value counts as an expiry.
            return data.expiry == -1;
        }

        public static String setPackageName(InternalState data, String packageName) {
            data.packageName = packageName;
            return packageName;
        }

        public static String setAppName(InternalState data, String appName) {
            data.appName = appName;
            return appName;
        }

        public static String setContentUrl(InternalState data, String contentUrl) {
            data.contentUrl = contentUrl;
            return contentUrl;
        }

        public static int setServiceLevel(InternalState data, int serviceLevel) {
            data.serviceLevel = serviceLevel;
            return serviceLevel;
        }

        public static boolean setTermsRequired(InternalState data, boolean termsRequired) {
            data.termsRequired = termsRequired;
            return termsRequired;
        }

        public static boolean isWifiOnly(InternalState data) {
            return data.wifiOnly;
        }

        public static boolean isAccessoryAgreed(InternalState data) {
            return data.accessoryAgreed;
        }

        /**
         * The resource id the server gave when the accessory was registered; the UI data of the
         * registered accessory is requested with it.
         */
        public static String getRegisteredResourceId(InternalState data) {
            return data.registeredResourceId;
        }

        public static String setRegisteredResourceId(InternalState data, String resourceId) {
            data.registeredResourceId = resourceId;
            return resourceId;
        }

        public static long setSupportedFeature(InternalState data, long supportedFeature) {
            data.supportedFeature = supportedFeature;
            return supportedFeature;
        }
    }

    public final String getSerialNumber() {
        return InternalState.getSerialNumber2(this.internalState);
    }

    public final int getServiceId() {
        return InternalState.getServiceId2(this.internalState);
    }

    /**
     * Returns the stored type, or the database's type while a setup wizard runs for this service
     * id and serial. The database is fetched lazily and kept in serviceLookup.
     */
    public final int getServiceType() {
        int serviceType = this.internalState.serviceType;
        // Types for which isType256 holds are returned as stored, without any database access.
        if (MateData.isType256(serviceType)) {
            return serviceType;
        } else {
            int serviceType2;
            // The manager is fetched only once and kept for later calls; when none is available,
            // the stored type is returned.
            if (this.serviceLookup == null) {
                this.serviceLookup = DbManagerProvider.getDbManager(AppContextHolder.getContext());
            }
            if (this.serviceLookup == null) {
                return serviceType;
            } else if (this.serviceLookup.isSetupWizardActive(InternalState.getServiceId2(this.internalState), InternalState.getSerialNumber2(this.internalState))) {
                serviceType2 = this.serviceLookup.getServiceType(InternalState.getServiceId2(this.internalState));
                // A database type of 0 is treated as "not recorded" and falls back to the stored
                // type. For example, stored 3 with database 0 returns 3, while database 7 returns
                // 7.
                if (serviceType2 == 0) {
                    serviceType2 = this.internalState.serviceType;
                }
                return serviceType2;
            } else {
                return serviceType;
            }
        }
    }

    /**
     * Writes the live state, so any holder of the same InternalState sees the change.
     */
    public final void setConnected(boolean connected) {
        this.internalState.connected = connected;
    }

    public final boolean isConnected() {
        return InternalState.isConnected(this.internalState);
    }

    /**
     * Only the InternalState is restored. serviceLookup starts null and getServiceType fetches it
     * again when needed.
     */
    protected AccessoryData(Parcel source) {
        this.internalState = source.readParcelable(InternalState.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All data travels inside the nested InternalState; nothing else of the outer object is
        // written.
        dest.writeParcelable(internalState, flags);
    }

    public static final Parcelable.Creator<AccessoryData> CREATOR = new Parcelable.Creator<AccessoryData>() {
        public final AccessoryData createFromParcel(Parcel in) {
            return new AccessoryData(in);
        }

        public final AccessoryData[] newArray(int size) {
            return new AccessoryData[size];
        }
    };
}
