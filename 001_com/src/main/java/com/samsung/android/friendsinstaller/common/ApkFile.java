/*
 * Locates, deletes and checks a downloaded APK kept under a fixed name in the app's private files
 * directory. The check accepts the archive only when its package name matches and the signature
 * bytes of its first signing certificate, written out as text, equal the expected string.
 */
package com.samsung.android.friendsinstaller.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class ApkFile
{
	public static String getDownloadPath2(Context context)
	{
		String result = context.getFilesDir() + File.separator + "com.samsung.android.mateagent.apk";
		Log.d("ApkFile", "getDownloadPath() " + result);
		return result;
	}
	
	public static void deleteDownloadedApk(Context context)
	{
		// Logs only when the file existed and was deleted; a failed delete is silent.
		File file = new File(getDownloadPath2(context));
		if((file.exists()) && (file.delete())) {
			Log.d("ApkFile", "deleted: " + file.getAbsolutePath());
		}
	}
	
	public static boolean validateSignature2(Context context, String apkPath, String certificate)
	{
		try
		{
			// 64 = PackageManager.GET_SIGNATURES
			 PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 64);
			if ((packageInfo != null) && (packageInfo.packageName.equals("com.samsung.android.mateagent")))
			{
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				Signature signature = packageInfo.signatures[0];
				X509Certificate x509Certificate = (X509Certificate)certificateFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
				if (x509Certificate != null)
				{
					// The expected value is the certificate's signature bytes written out as decimal numbers
					StringBuilder stringBuilder = new StringBuilder();
					byte[] xSignature = x509Certificate.getSignature();
					int i = xSignature.length;
					for (int j = 0; j < i; j++)
					{
						// Bytes are signed, so each appends as a value from -128 to 127 with no
						// separator; bytes 48, -126, 3 produce "48-1263".
						byte xInt = xSignature[j];
						stringBuilder.append(xInt);
					}
					if (certificate.equals(stringBuilder.toString()))
					{
						Log.d("ApkFile", "validateSignature() - true");
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			// Catches exceptions from reading the archive, indexing the signatures, parsing the
			// certificate or comparing against a null expected string, then falls through to the
			// false return.
			Log.e("ApkFile", e.getMessage());
		}
		Log.d("ApkFile", "validateSignature() - false");
		return false;
	}
}
