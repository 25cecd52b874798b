// The platform's declaration of Bundle for the aidl tool (the SDK's framework.aidl holds it); no
// code is generated from it.
package android.os;

parcelable Bundle;
