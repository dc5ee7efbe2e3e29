package com.android.mznote.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Pulls the RSA modulus text from this app's signing certificate.
 */
public class SignPublicKey
{
	private static byte[] getSign(Context context)
	{
		byte[] sign = null;
		
		PackageManager pm = context.getPackageManager();
		
		// Scans every installed package for com.android.mznote. sign stays null if none is found.
		List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
				
		for (PackageInfo app: apps)//AND ALL Package ,Find out our APK Signature
		{					
				if (app.packageName.equals("com.android.mznote")) 
				{
					// Only the first signing certificate is used.
					sign = app.signatures[0].toByteArray();
					
					break;
				}
						
		}
		
		return sign;
	}
	
	public static String getPublicKey(Context context)
	{
		String publickey = null;
		
		String result = null;
		
		try 
		{
			CertificateFactory certFac = CertificateFactory.getInstance("X.509");
			
			ByteArrayInputStream bIn = new ByteArrayInputStream(getSign(context));
			
			X509Certificate cert = (X509Certificate) certFac.generateCertificate(bIn);
						
			publickey = cert.getPublicKey().toString();	

			// Takes the text after "modulus: " up to the next newline in the key's toString
			// output; without them the result stays null. Only CertificateException is caught. A
			// null sign throws to the caller.
			int start = publickey.indexOf("modulus: ");
			
			int end = publickey.indexOf("\n", publickey.indexOf("modulus:"));
		
			if (start >= 0 && end >= 0) {
				result = publickey.substring(start+9, end);
			}
							
			RecordTrack.d("public key="+result);

		} 
		catch (CertificateException e) 
		{
			result = null;
		}
		
		return result;
	}
}
