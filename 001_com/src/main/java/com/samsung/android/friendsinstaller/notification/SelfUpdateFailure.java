/*
 * Self-update outcomes; NotificationUtil posts notices for the four failure values only.
 */
package com.samsung.android.friendsinstaller.notification;

public enum SelfUpdateFailure
{
	ABNORMAL_TERMINATE,
	SW_UPDATE_AVAILABLE_UNKNOWN,
	SW_UPDATE_FAILED_NO_NETWORK,
	SW_UPDATE_FAILED_WRONG_APK,
	SW_UPDATE_FAILED_BAD_REQUEST,
	SW_UPDATE_FAILED_NOT_ENOUGH_MEMORY
}
